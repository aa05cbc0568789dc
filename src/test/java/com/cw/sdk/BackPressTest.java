/*
 * Both tests press back, give the UI 100 ms to show its dialog, then check through
 * assertExitDialog that a TipsDialog with the back-press message and a visible confirm button is
 * on top while the screen keeps running.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.view.TipsDialog;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;

import standin.Device;
import standin.StandInServer;

/** Back on the game or the login screen asks whether to exit (confirming would end the process). */
public class BackPressTest extends Player {

    @Before
    public void reset() {
        // Server state is reset for each test so an earlier test's settings do not change the
        // login flow.
        StandInServer.reset();
    }

    @Test
    public void backOnTheGameAsksToExit() {
        UnityPlayerActivity game = Device.startGame();
        game.onBackPressed();
        Device.run(100);
        assertExitDialog(game);
    }

    @Test
    public void backOnTheLoginScreenAsksToExit() {
        StandInServer.setAgreementVersion(0);
        UnityPlayerActivity game = Device.startGame();
        game.CWSDKLogin("{}");
        // The login screen opens asynchronously after CWSDKLogin, hence the wait before looking it
        // up.
        assertTrue(Device.runUntil(() -> Device.find(SignInActivity.class) != null, 10000));
        SignInActivity login = Device.find(SignInActivity.class);
        login.onBackPressed();
        Device.run(100);
        assertExitDialog(login);
    }

    private static void assertExitDialog(Activity screen) {
        assertTrue(Device.topDialog() instanceof TipsDialog);
        assertEquals(screen.getString(R.string.cw_dialog_back_press), ((TextView) Device.find("message")).getText().toString());
        assertNotNull(Device.find("btn_pos"));
        assertEquals(View.VISIBLE, Device.find("btn_pos").getVisibility());
        // The screen is not finishing, so pressing back only raised the dialog.
        assertFalse(screen.isFinishing());
    }
}
