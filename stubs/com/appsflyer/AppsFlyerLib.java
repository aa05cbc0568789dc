// Stand-in for the AppsFlyer SDK: sends nothing; logEvent keeps (event name, values) readable with
// events().
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub keeps every logged event in one static list shared by all callers. A null values map
 * becomes empty, and the values are copied at logging time. events() returns a copy of the list,
 * and clearEvents() empties it.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Map.Entry<String, Map<String, Object>>> EVENTS = new ArrayList<>();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> copy = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        synchronized (EVENTS) {
            EVENTS.add(new AbstractMap.SimpleImmutableEntry<>(eventName, copy));
        }
    }

    /** Logged events as (name, values), oldest first. */
    public static List<Map.Entry<String, Map<String, Object>>> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
