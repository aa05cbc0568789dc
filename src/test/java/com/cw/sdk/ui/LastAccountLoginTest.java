/*
 * Saves a user record under key 6 before launch, so a failed first-button sign-in offers the last
 * account. Accepting that offer verifies with the record's email, URL-encoded in the request. The
 * auth error set on the server beforehand then appears in the latest AlertDialog.
 */
package com.cw.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cw.sdk.R;
import com.cw.sdk.utils.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Device;
import standin.StandInServer;

public class LastAccountLoginTest extends SignInScreen {

    @Test
    public void aFailedSignInOffersTheLastAccountAndTheServersAuthErrorIsShown() throws Exception {
        // An earlier session logged in with Google, then logged out (the per-type copy stays).
        FileUtils.save(new UserResult(6, "Old", "Old", "old@example.com").toString(), "6");
        StandInServer.setAgreementVersion(0);
        StandInServer.setAuthError("This account is locked.");
        login(Device.startGame());
        // A result that is neither OK nor canceled still leads to the use-last-account prompt.
        Device.signInResultCode = Activity.RESULT_FIRST_USER;
        Device.tap("loginBtn_1");
        assertEquals(Device.app().getString(R.string.cw_dialog_login_failed_use_last), text("message"));

        Device.tap("btn_pos");
        // The error dialog comes only after the verify round trip, so it is polled for up to 5 s.
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertTrue(verifications().get(0).contains("openID=old%40example.com"));
        assertEquals("This account is locked.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
