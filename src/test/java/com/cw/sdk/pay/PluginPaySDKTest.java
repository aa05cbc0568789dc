/*
 * Drives a purchase through pay way 8 three times from the logged-in game and checks what leaves
 * the app each time. The pay helper sends CWSDKPay JSON that names the pay app's component and APK
 * link, then accepts and confirms the pay dialog. lastOutside reads the newest intent that Device
 * recorded. An installed component receives the order, user, channel and notify URL as extras. A
 * missing component with a link brings up a GPAlertDialog whose positive button views the link. A
 * missing component with an empty link shows no such dialog, and the test then looks for a log
 * entry instead.
 */
package com.cw.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.cw.sdk.view.pay.GPAlertDialog;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import standin.Device;

/** Pay way 8 starts the external pay app, or offers its APK when it is not installed. */
public class PluginPaySDKTest extends Player {
    /**
     * Registered as an installed activity in the test, so starting it succeeds.
     */
    private static final ComponentName PAY_APP = new ComponentName("com.example.pay", "com.example.pay.Pay");
    /**
     * Never registered, so while activity checking is on, starting it fails.
     */
    private static final ComponentName MISSING = new ComponentName("com.example.none", "com.example.none.Pay");
    private static final String APK = "http://127.0.0.1:18931/files/payapp.apk";
    private UnityPlayerActivity game;

    private void pay(String orderId, ComponentName app, String apkUrl) {
        Device.run(2100); // the 2 s repeat guard
        // The list entry with id 8 supplies productId gem_8, and that is what the pay app receives
        // in payparams instead of the outer gem_1.
        game.CWSDKPay("{\"OrderID\":\"" + orderId + "\",\"ProductID\":{\"productId\":\"gem_1\",\"show\":true,"
                + "\"packageName\":\"" + app.getPackageName() + "\",\"payClassName\":\"" + app.getClassName() + "\","
                + "\"apkUrl\":\"" + apkUrl + "\",\"list\":[{\"id\":\"8\",\"productId\":\"gem_8\"}]}}");
        Device.run(300);
        Device.tap("check_pay_confirm_accept");
        Device.tap("btn_pay_confirm_buy");
    }

    private static Intent lastOutside() {
        // Assumes at least one intent has been recorded; an empty list throws
        // IndexOutOfBoundsException.
        return Device.outsideIntents().get(Device.outsideIntents().size() - 1);
    }

    @Test
    public void theInstalledAppGetsTheOrderUserChannelAndNotifyUrlElseItsApkIsOfferedOrOnlyLogged() {
        game = Player.startAndLogin();
        shadowOf(Device.app()).checkActivities(true); // starting an app that is not installed fails
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(PAY_APP);
        pay("p-1", PAY_APP, APK);
        Intent intent = lastOutside();
        assertEquals(PAY_APP, intent.getComponent());
        // The key here is orderID with a lower-case d, unlike the OrderID key the game sends.
        assertTrue(intent.getStringExtra("payparams").contains("\"orderID\":\"p-1\",\"productId\":\"gem_8\""));
        assertEquals(CWSDK.getInstance().getUToken().getUserID(), intent.getIntExtra("userID", 0));
        assertEquals(CWSDK.getInstance().getCurrChannel(), intent.getIntExtra("channelID", -1));
        assertEquals("http://127.0.0.1:18931/pay/google/callback", intent.getStringExtra("notifyUrl"));

        pay("p-2", MISSING, APK);
        assertTrue(Device.topDialog() instanceof GPAlertDialog);
        shadowOf(Device.app()).checkActivities(false); // the browser takes the APK link
        Device.tap("btn_positive");
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals(APK, lastOutside().getDataString());

        // Dismissed so that the next topDialog check cannot see this leftover dialog.
        Device.topDialog().dismiss();
        shadowOf(Device.app()).checkActivities(true);
        // An empty apkUrl leaves no link to offer, so no GPAlertDialog is expected on top.
        pay("p-3", MISSING, "");
        assertFalse(Device.topDialog() instanceof GPAlertDialog);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "插件url为空".equals(l.msg)));
    }
}
