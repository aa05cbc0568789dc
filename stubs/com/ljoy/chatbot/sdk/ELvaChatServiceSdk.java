// Stand-in for the ELva customer-service chat SDK: showFAQList / showElvaChatService show a plain
// AlertDialog on the activity given to init, titled "FAQ" or "Chat", listing what it was given. The
// last screen and its values stay readable (lastScreen(), lastValues()).
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ELvaChatServiceSdk {

    public static final String SCREEN_FAQ = "FAQ";
    public static final String SCREEN_CHAT = "Chat";

    private static Activity activity;
    private static String appId;
    private static String language;
    private static String userName;
    private static String userId;
    private static String serverId;
    private static String lastScreen;
    private static Map<String, Object> lastValues;

    public static void init(Activity activity, String appSecret, String domain, String appId) {
        ELvaChatServiceSdk.activity = activity;
        ELvaChatServiceSdk.appId = appId;
    }

    public static void setSDKLanguage(String language) {
        ELvaChatServiceSdk.language = language;
    }

    public static void setUserName(String userName) {
        ELvaChatServiceSdk.userName = userName;
    }

    public static void setUserId(String userId) {
        ELvaChatServiceSdk.userId = userId;
    }

    public static void setServerId(String serverId) {
        ELvaChatServiceSdk.serverId = serverId;
    }

    public static void showFAQList(HashMap<String, Object> config) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("userName", userName);
        values.put("userId", userId);
        values.put("serverId", serverId);
        show(SCREEN_FAQ, values, config);
    }

    public static void showElvaChatService(String botName, String userName, String userId, String extra,
                                           String serverId, String showConversationFlag,
                                           HashMap<String, Object> config) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("userName", userName);
        values.put("userId", userId);
        values.put("serverId", serverId);
        values.put("showConversationFlag", showConversationFlag);
        show(SCREEN_CHAT, values, config);
    }

    /** "FAQ" or "Chat", null before any screen was shown. */
    public static synchronized String lastScreen() {
        return lastScreen;
    }

    /** What the last screen was given: user and server fields, language, then the config entries. */
    public static synchronized Map<String, Object> lastValues() {
        return lastValues == null ? null : new LinkedHashMap<>(lastValues);
    }

    private static void show(final String screen, Map<String, Object> values, HashMap<String, Object> config) {
        values.put("language", language);
        values.put("appId", appId);
        if (config != null) {
            values.putAll(config);
        }
        final StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        synchronized (ELvaChatServiceSdk.class) {
            lastScreen = screen;
            lastValues = values;
        }
        final Activity a = activity;
        if (a == null || a.isFinishing()) {
            return;
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(a)
                        .setTitle(screen)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
