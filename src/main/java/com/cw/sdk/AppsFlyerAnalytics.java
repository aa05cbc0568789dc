/*
 * Turns each IAnalytics call into one AppsFlyer event. Every method packs its arguments under
 * fixed event keys through the shared log helper, which hands the map to AppsFlyerLib together
 * with whatever application CWSDK holds at that moment. isSupportMethod answers from a fixed name
 * set, so callers can ask before calling. The class keeps no state of its own, so events may be
 * sent in any order.
 */
package com.cw.sdk;

import com.appsflyer.AppsFlyerLib;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Analytics plugin over AppsFlyer: every call is logged as an event with its values.
 */
public class AppsFlyerAnalytics implements IAnalytics {

    /**
     * Names answered true by isSupportMethod; they match this class's event methods one for one,
     * so a new event method needs its name added here as well.
     */
    private static final Set<String> METHODS = new HashSet<>(Arrays.asList("startApp", "login", "logout",
            "register", "levelup", "pay", "use", "bonus", "buy", "costDiamond", "share", "gameEvaluate",
            "showProduct", "addToCart", "addPaymentInfo", "startTask", "finishTask", "failTask", "archivement",
            "startLevel", "finishLevel", "failLevel", "completeTutorial", "common"));

    // Logs one event; values are given as key, value pairs.
    private void log(String eventName, Object... keyValues) {
        Map<String, Object> values = new HashMap<>();
        // Reads the arguments two at a time as key then value, and the i + 1 bound stops at the
        // last full pair. For example, log("a", "k", 1, "x") stores only k=1, and no arguments
        // give an empty map. A repeated key keeps its later value, and a key that is not a String
        // fails the cast.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        AppsFlyerLib.getInstance().logEvent(CWSDK.getInstance().getApplication(), eventName, values);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return METHODS.contains(methodName);
    }

    @Override
    public void startApp() {
        log("start_app");
    }

    @Override
    public void login(String userId, String logintype) {
        log("af_login", "af_customer_user_id", userId, "login_type", logintype);
    }

    @Override
    public void logout() {
        log("logout");
    }

    @Override
    public void register() {
        log("af_complete_registration");
    }

    @Override
    public void levelup(int newLevel) {
        log("af_level_achieved", "af_level", newLevel);
    }

    @Override
    public void pay(double priceInDollar, int pid) {
        // Revenue is sent in dollars with the currency fixed to USD, and pid goes under
        // af_content_id.
        log("af_purchase", "af_revenue", priceInDollar, "af_content_id", pid, "af_currency", "USD");
    }

    @Override
    public void use(String item, int pid, double amount) {
        log("use_item", "item", item, "pid", pid, "amount", amount);
    }

    @Override
    public void bonus(String item, int pid, double amount, int bonusType) {
        log("bonus", "item", item, "pid", pid, "amount", amount, "bonus_type", bonusType);
    }

    @Override
    public void buy(String itemId, int itemNum, double priceInDollar) {
        log("buy", "af_content_id", itemId, "af_quantity", itemNum, "af_price", priceInDollar);
    }

    @Override
    public void costDiamond() {
        log("cost_diamond");
    }

    @Override
    public void share() {
        log("af_share");
    }

    @Override
    public void gameEvaluate() {
        log("af_rate");
    }

    @Override
    public void showProduct() {
        log("af_content_view");
    }

    @Override
    public void addToCart() {
        log("af_add_to_cart");
    }

    @Override
    public void addPaymentInfo() {
        log("af_add_payment_info");
    }

    @Override
    public void startTask(String task, String characterId) {
        log("start_task", "task", task, "character_id", characterId);
    }

    @Override
    public void finishTask(String task) {
        log("finish_task", "task", task);
    }

    @Override
    public void failTask(String task) {
        log("fail_task", "task", task);
    }

    @Override
    public void archivement() {
        log("af_achievement_unlocked");
    }

    @Override
    public void startLevel(String levelId) {
        log("start_level", "af_level", levelId);
    }

    @Override
    public void finishLevel(String levelId) {
        log("finish_level", "af_level", levelId);
    }

    @Override
    public void failLevel(String levelId) {
        log("fail_level", "af_level", levelId);
    }

    @Override
    public void completeTutorial() {
        log("af_tutorial_completion");
    }

    @Override
    public void common(HashMap<String, String> data) {
        // Copies the string pairs into an Object map because logEvent takes Map<String, Object>; a
        // null map still logs the common event, with no values.
        Map<String, Object> values = new HashMap<>();
        if (data != null) values.putAll(data);
        AppsFlyerLib.getInstance().logEvent(CWSDK.getInstance().getApplication(), "common", values);
    }
}
