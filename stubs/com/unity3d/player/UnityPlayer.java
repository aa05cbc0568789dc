// Stand-in for Unity's UnityPlayer: an empty view for the game activity. It records the lifecycle
// calls it gets (calls()), consumes no input event, and UnitySendMessage prints each message to the
// game and keeps it (sentMessages()).
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final List<String> SENT = new ArrayList<>();
    private static final List<String> CALLS = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        record("create");
    }

    public void quit() { record("quit"); }
    public void pause() { record("pause"); }
    public void resume() { record("resume"); }
    public void start() { record("start"); }
    public void stop() { record("stop"); }
    public void lowMemory() { record("lowMemory"); }

    public void configurationChanged(Configuration newConfig) { record("configurationChanged"); }

    public void windowFocusChanged(boolean hasFocus) { record("windowFocusChanged:" + hasFocus); }

    public boolean injectEvent(KeyEvent event) { return false; }

    public boolean injectEvent(MotionEvent event) { return false; }

    /** Message from the app to a game object's method; printed and kept. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        synchronized (SENT) {
            SENT.add(message);
        }
    }

    /** Messages sent to the game, oldest first. */
    public static List<String> sentMessages() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    public static void clearSentMessages() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    /** Lifecycle calls received by any player, oldest first (e.g. "resume", "windowFocusChanged:true"). */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clearCalls() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    private static void record(String call) {
        synchronized (CALLS) {
            CALLS.add(call);
        }
    }
}
