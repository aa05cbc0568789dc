package com.cw.sdk.view.ad;

import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.quatator.winter.UnityPlayerActivity;
import com.up.ads.UPRewardVideoAd;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Device;
import standin.StandInServer;

/** The game opens the watch-ad dialog (the README example); each reward is watched, then claimed, to the last. */
public class WatchAdDialogTest extends Player {

    static final String REWARDS = "{\"rewards\":["
            + "{\"productId\":\"ad_reward_1\",\"adId\":\"ad-1\",\"claimed\":true},"
            + "{\"productId\":\"ad_reward_2\",\"adId\":\"ad-2\",\"items\":[{\"icon\":\"http://127.0.0.1:18931/img/gold.png\",\"count\":50},"
            + "{\"icon\":\"http://127.0.0.1:18931/img/food.png\",\"count\":20}]},"
            + "{\"productId\":\"ad_reward_3\",\"adId\":\"ad-3\",\"items\":[{\"icon\":\"http://127.0.0.1:18931/img/gem.png\",\"count\":5}]}]}";

    static String text(String id) {
        return ((TextView) Device.find(id)).getText().toString();
    }

    static String notice(int n) {
        return Device.app().getString(R.string.cw_watch_ad_notice, n, 3);
    }

    static WatchAdDialog open(JSONObject data) {
        WatchAdDialog dialog = new WatchAdDialog(data, Device.top());
        dialog.show();
        Device.run(300);
        return dialog;
    }

    /** Watches the ad, then taps again to claim. */
    static void watchAndClaim() {
        Device.tap("btnWatchAndClaim");
        assertEquals("Claim", text("btnWatchAndClaim"));
        Device.run(1000);
        Device.tap("btnWatchAndClaim");
        Device.run(1500);
    }

    @Test
    public void rewardsAreWatchedAndClaimedToTheLast() throws Exception {
        UnityPlayerActivity game = startAndLogin();
        role(game, 2);
        JSONObject data = new JSONObject(REWARDS);
        WatchAdDialog dialog = open(data);
        assertEquals(notice(2), text("tvWatchToGetNotice"));
        RecyclerView items = (RecyclerView) Device.find("productRecyclerView");
        assertEquals(2, items.getChildCount());
        assertEquals("x20", ((TextView) items.getChildAt(1).findViewById(R.id.tvNum)).getText().toString());

        watchAndClaim();
        assertTrue(Device.topDialog() instanceof WatchAdDialog.RewardsDialog);
        String claim = request("GET /ad/claim");
        for (String p : Arrays.asList("userID=" + CWSDK.getInstance().getUToken().getUserID(), "roleID=r1", "serverID=s1",
                "productId=ad_reward_2", "deviceID=" + CWSDK.getInstance().getCWDeviceID())) {
            assertTrue(claim, claim.contains(p));
        }
        Device.tap("tvTabClose");
        assertEquals(notice(3), text("tvWatchToGetNotice"));
        assertEquals("Watch", text("btnWatchAndClaim"));

        Device.run(1000);
        watchAndClaim();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("ad-2", "ad-3"), UPRewardVideoAd.shownAdIds());
        assertEquals(game.getString(R.string.cw_watch_ad_today_used), ShadowToast.getTextOfLatestToast());
        assertFalse(open(data).isShowing()); // all claimed now: closes at once
        assertEquals(2, ShadowToast.shownToastCount());

        // A reward without items: its claim shows an empty rewards dialog, then the dialog closes (the last reward).
        WatchAdDialog noItems = open(new JSONObject("{\"rewards\":[{\"productId\":\"ad_reward_4\",\"adId\":\"ad-4\"}]}"));
        watchAndClaim();
        assertTrue(Device.topDialog() instanceof WatchAdDialog.RewardsDialog);
        assertFalse(noItems.isShowing());
        Device.topDialog().dismiss();

        StandInServer.reset(); // the server forgets the session: a claim answers state 0 and the claim button stays
        WatchAdDialog refused = open(new JSONObject(REWARDS));
        watchAndClaim();
        assertSame(refused, Device.topDialog());
        assertEquals("Claim", text("btnWatchAndClaim"));
        assertEquals(notice(2), text("tvWatchToGetNotice"));
    }
}
