package com.cw.sdk;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cw.sdk.verify.UToken;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.StandInServer;

/** Base of the game tests (Robolectric, the stand-in server): starts the game, logs in the player's way. */
@RunWith(RobolectricTestRunner.class)
public class Player {

    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    public static UnityPlayerActivity startAndLogin() {
        UnityPlayerActivity game = Device.startGame();
        game.CWSDKLogin("{}");
        signIn(null);
        return game;
    }

    /** On the login screen (a saved account logs in by itself): accepts the agreement, taps the first login button. */
    public static void signIn(UToken before) {
        Device.runUntil(() -> Device.find("loginBtn_1") != null || CWSDK.getInstance().getUToken() != before, 10000);
        Device.tap("agreement_accept");
        View button = Device.find("loginBtn_1");
        if (CWSDK.getInstance().getUToken() == before && button != null && button.isShown()) Device.tap("loginBtn_1");
        assertTrue(Device.runUntil(() -> CWSDK.getInstance().getUToken() != before
                && CWSDK.getInstance().getUToken().getUserID() > 0, 15000));
        Device.run(500);
    }

    public static void role(UnityPlayerActivity game, int vip) {
        game.CWSDKUpdateRole("{\"RoleID\":\"r1\",\"RoleName\":\"Hero\",\"Level\":12,\"ChannelID\":\"54\",\"ServerID\":\"s1\","
                + "\"ServerName\":\"North\",\"Society\":\"none\",\"Power\":100,\"Vip\":" + vip + "}");
        Device.run(500);
    }

    /** The first request to the stand-in server that starts with "METHOD path". */
    public static String request(String start) {
        return StandInServer.get().requests().stream().filter(r -> r.startsWith(start)).findFirst().orElse(null);
    }
}
