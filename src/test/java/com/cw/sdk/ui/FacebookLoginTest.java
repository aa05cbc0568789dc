/*
 * Taps the second login button twice on the sign-in screen. With agreement version 0, no agreement
 * dialog appears. A canceled sign-in leaves no dialog, keeps SignInActivity open and sends nothing
 * to verify. An OK result then verifies with loginType 3 and an openID that is the Facebook id
 * with a tfb- prefix, and Unity receives user 10001.
 */
package com.cw.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import standin.Device;
import standin.StandInServer;

public class FacebookLoginTest extends SignInScreen {

    @Test
    public void aCanceledSignInOnlyClosesTheProgressThenFacebookLoginIsVerified() throws Exception {
        StandInServer.setAgreementVersion(0);
        UnityPlayerActivity game = Device.startGame();
        login(game);
        assertNull(Device.topDialog());
        assertTrue(shown("loginBtn_2"));

        Device.signInResultCode = Activity.RESULT_CANCELED;
        Device.tap("loginBtn_2");
        assertNull(Device.topDialog());
        assertNotNull(Device.find(SignInActivity.class));
        assertTrue(verifications().isEmpty());

        Device.signInResultCode = Activity.RESULT_OK;
        Device.tap("loginBtn_2");
        assertEquals(10001, unityMessage(1).getInt("UserID"));
        assertTrue(verifications().get(0).contains("loginType=3&"));
        assertTrue(verifications().get(0).contains("openID=tfb-" + Device.facebookId));
    }
}
