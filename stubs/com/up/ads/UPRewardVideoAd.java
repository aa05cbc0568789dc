// Stand-in for the UPAds SDK's reward video: show(adId) plays a whole ad at once, posting to the main
// thread the listener's onVideoAdDisplayed, onVideoAdReward and onVideoAdClosed in that order. The
// ad ids shown are kept (shownAdIds()). destroy() releases the ad: pending plays and the listener, so
// a show after it reaches no listener until one is set again.
package com.up.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.up.ads.wrapper.video.UPRewardVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class UPRewardVideoAd {

    private static UPRewardVideoAd instance;
    private static final List<String> SHOWN = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UPRewardVideoAdListener listener;

    private UPRewardVideoAd() {
    }

    /** One ad object for the app; the activity is not needed here. */
    public static synchronized UPRewardVideoAd getInstance(Activity activity) {
        if (instance == null) {
            instance = new UPRewardVideoAd();
        }
        return instance;
    }

    public void setUpVideoAdListener(UPRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void show(String adId) {
        synchronized (SHOWN) {
            SHOWN.add(adId);
        }
        final UPRewardVideoAdListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onVideoAdDisplayed();
                l.onVideoAdReward();
                l.onVideoAdClosed();
            }
        });
    }

    /** Drops ads not yet played and the listener. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** Ad ids passed to show(), oldest first. */
    public static List<String> shownAdIds() {
        synchronized (SHOWN) {
            return new ArrayList<>(SHOWN);
        }
    }

    public static void clearShownAdIds() {
        synchronized (SHOWN) {
            SHOWN.clear();
        }
    }
}
