// Stand-in for the UPAds SDK's application hooks: records onApplicationResume / onApplicationPause
// ("resume", "pause") in events().
package com.up.ads;

import java.util.ArrayList;
import java.util.List;

public class UPAdsSdk {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void onApplicationResume() {
        record("resume");
    }

    public static void onApplicationPause() {
        record("pause");
    }

    public static List<String> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }

    private static void record(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }
}
