// Stand-in for the Facebook SDK's AppEventsLogger: sends nothing; keeps each logged purchase and event
// as a line ("purchase <amount> <currency>", "<event> <value> {params}") readable with logged(), and
// whether activateApp ran (isActivated()).
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {

    private static final List<String> LOGGED = new ArrayList<>();
    private static volatile boolean activated;

    private AppEventsLogger() {
    }

    /**
     * Only sets a flag, unlike the SDK, which also starts logging app activations.
     */
    public static void activateApp(Application application) {
        activated = true;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Records a line for logged() in place of sending the purchase to Facebook as the SDK does.
     */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder params = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                if (params.length() > 1) {
                    params.append(", ");
                }
                params.append(key).append('=').append(parameters.get(key));
            }
        }
        record(eventName + " " + valueToSum + " " + params.append('}'));
    }

    public static boolean isActivated() {
        return activated;
    }

    /** Logged lines, oldest first. */
    public static List<String> logged() {
        synchronized (LOGGED) {
            return new ArrayList<>(LOGGED);
        }
    }

    public static void clearLogged() {
        synchronized (LOGGED) {
            LOGGED.clear();
        }
    }

    private static void record(String line) {
        synchronized (LOGGED) {
            LOGGED.add(line);
        }
    }
}
