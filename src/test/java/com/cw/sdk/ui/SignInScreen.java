package com.cw.sdk.ui;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cw.sdk.Player;
import com.quatator.winter.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

/** Test support for the login job: the stand-in server, and the sign-in screen opened from the game as Unity does. */
public abstract class SignInScreen extends Player {

    @Before
    public void reset() {
        StandInServer.reset();
        UnityPlayer.clearSentMessages();
        Device.signInResultCode = Activity.RESULT_OK;
    }

    /** Calls CWSDKLogin and runs until the sign-in screen shows its buttons or a dialog. */
    public static void login(UnityPlayerActivity game) {
        game.CWSDKLogin("{}");
        assertTrue(Device.runUntil(() -> Device.topDialog() != null || shown("loginBtn_guest"), 5000));
    }

    public static boolean shown(String id) {
        View v = Device.find(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    public static String text(String id) {
        return ((TextView) Device.find(id)).getText().toString();
    }

    /** The n-th message (from 1) sent to Unity, once it came. */
    public static JSONObject unityMessage(int n) throws Exception {
        assertTrue(Device.runUntil(() -> UnityPlayer.sentMessages().size() >= n, 5000));
        return new JSONObject(UnityPlayer.sentMessages().get(n - 1));
    }

    /** The login verifications the server got. */
    public static List<String> verifications() {
        List<String> found = new ArrayList<>();
        for (String r : StandInServer.get().requests()) if (r.startsWith("POST /login/verify")) found.add(r);
        return found;
    }
}
