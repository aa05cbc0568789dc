package com.quatator.winter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.unity3d.player.UnityPlayer;
import com.up.ads.UPAdsSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;


/** The game activity initialises the SDK and passes its lifecycle to the SDK's callbacks and to Unity. */
public class UnityPlayerActivityTest extends Player {

    @Test
    public void lifecycleReachesTheSdkCallbacksAndTheUnityPlayer() {
        UnityPlayer.clearCalls();
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        assertSame(game.get(), CWSDK.getInstance().getContext());
        game.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("resume", "pause", "resume", "pause"), UPAdsSdk.events());
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "start", "resume", "pause", "stop", "quit"),
                UnityPlayer.calls().stream().filter(c -> !c.startsWith("windowFocus")).collect(java.util.stream.Collectors.toList()));
    }
}
