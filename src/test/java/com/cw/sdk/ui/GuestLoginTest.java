/*
 * A canceled first-button sign-in with no saved account shows the server's error text. Two
 * positive taps then pass through the guest notice into a guest login. That login is verified with
 * loginType 9 and an openID equal to the id saved in the device file, and Unity receives user
 * 10001.
 */
package com.cw.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cw.sdk.R;
import com.cw.sdk.utils.FileUtils;

import org.junit.Test;

import standin.Device;
import standin.StandInServer;

public class GuestLoginTest extends SignInScreen {

    @Test
    public void aFailedSignInWithoutSavedAccountShowsTheServersErrorAndOffersGuestLogin() throws Exception {
        StandInServer.setAgreementVersion(0);
        login(Device.startGame());
        Device.signInResultCode = Activity.RESULT_CANCELED; // Google answers without an account
        Device.tap("loginBtn_1");
        assertEquals("Login failed. Try again or play as guest.", text("message"));

        Device.tap("btn_pos");
        assertEquals(Device.app().getString(R.string.guest_notice_msg), text("message"));
        Device.tap("btn_pos");
        assertEquals(10001, unityMessage(1).getInt("UserID"));
        String device = FileUtils.read("device");
        // Checking isEmpty first keeps an empty id from matching any request that merely contains
        // openID=.
        assertTrue(!device.isEmpty() && verifications().get(0).contains("openID=" + device));
        assertTrue(verifications().get(0).contains("loginType=9&"));
    }
}
