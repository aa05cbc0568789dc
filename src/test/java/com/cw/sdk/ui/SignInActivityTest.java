/*
 * Exercises the sign-in screen through the game's CWSDKLogin with StandInServer answers. The first
 * test accepts the agreement, logs in with the first button and checks the Login message sent to
 * Unity and the verify request. It then follows the auth link prompt. A second login uses the
 * saved account with no buttons and no new prompt, and clearing the saved account brings the
 * buttons back. The second test shows that with a single login type, verification waits for the
 * agreement and happens once. The third shows that unreadable login data still leaves the guest
 * button visible.
 */
package com.cw.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cw.sdk.CWSDK;
import com.cw.sdk.R;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.agreement.AgreementDialog;
import com.quatator.winter.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;
import standin.StandInServer;

public class SignInActivityTest extends SignInScreen {

    @Test
    public void googleLoginIsVerifiedForUnityThenTheCachedAccountLogsInAlone() throws Exception {
        String link = "http://127.0.0.1:18931/agreement/user";
        // The auth answer carries this link and message, which the screen offers in an AlertDialog
        // after login.
        StandInServer.setAuthLink(link, "Bind your account on the web.", false);
        UnityPlayerActivity game = Device.startGame();
        login(game);
        // The server's agreement (version 1) is newer than the accepted one (none).
        assertTrue(Device.topDialog() instanceof AgreementDialog);
        Device.tap("agreement_accept");
        assertTrue(shown("loginBtn_1") && shown("loginBtn_2") && shown("loginBtn_guest"));

        Device.tap("loginBtn_1");
        // unityMessage waits until the first message arrives, so no extra run is needed here.
        JSONObject msg = unityMessage(1);
        assertEquals("Login", msg.getString("Action"));
        assertEquals(0, msg.getInt("Code"));
        assertEquals(CWSDK.getInstance().getUToken().getToken(), msg.getString("Token"));
        assertEquals(10001, msg.getInt("UserID"));
        assertTrue(verifications().get(0).contains("loginType=6&"));
        // The openID is the account email, URL-encoded in the form body.
        assertTrue(verifications().get(0).contains("openID=player%40example.com"));

        // The link in the auth answer is offered; confirming opens it.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bind your account on the web.", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the view intent a second to be recorded before it is read.
        Device.run(1000);
        // Index 0 relies on no earlier outside intent having been recorded in this test.
        assertEquals(Uri.parse(link), Device.outsideIntents().get(0).getData());

        // Next login: the saved account logs in without buttons or agreement; no second link prompt.
        login(game);
        assertEquals(10001, unityMessage(2).getInt("UserID"));
        // Two verifications in total, because the cached login still goes through the verify call.
        assertEquals(2, verifications().size());
        assertTrue(verifications().get(1).contains("loginType=6&"));
        // assertSame shows that the second login created no new AlertDialog.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

        // Without the saved account a new sign-in screen shows the buttons, and Google answers it.
        FileUtils.save("", "account");
        game.CWSDKLogin("{}");
        assertTrue(Device.runUntil(() -> shown("loginBtn_1"), 5000));
        Device.tap("loginBtn_1");
        assertEquals(10001, unityMessage(3).getInt("UserID"));
    }

    @Test
    public void aSingleLoginTypeWaitsForTheAgreementThenLogsInOnce() throws Exception {
        StandInServer.setLoginTypes("6");
        login(Device.startGame());
        assertTrue(Device.topDialog() instanceof AgreementDialog);
        // A full second passes with no verification, so the single login type does not start
        // before the agreement is accepted.
        Device.run(1000);
        assertTrue(verifications().isEmpty());
        Device.tap("agreement_accept");
        assertEquals(0, unityMessage(1).getInt("Code"));
        Device.run(1000);
        // Still exactly one verification after another second, so accepting did not start a second
        // login.
        assertEquals(1, verifications().size());
    }

    @Test
    public void unreadableLoginDataStillShowsTheGuestButton() {
        // Built directly with a non-JSON loginData extra; setup must complete, and the guest
        // button must stay visible.
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, new Intent(Device.app(), SignInActivity.class)
                .putExtra("loginData", "not json")).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginBtn_guest).getVisibility());
    }
}
