/*
 * Logs in with a single login type, then calls CWSDKLogout twice: cancelling the confirmation
 * keeps the saved account and tells no listener, while confirming clears the Facebook token and
 * the account file, calls onLogout once and tries to exit the process.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cw.sdk.ui.SignInScreen;
import com.cw.sdk.utils.FileUtils;
import com.facebook.AccessToken;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

public class LogoutTest extends SignInScreen {

    @Test
    public void confirmedLogoutSignsOutClearsTheAccountTellsTheListenersAndExits() throws Exception {
        StandInServer.setAgreementVersion(0);
        StandInServer.setLoginTypes("3"); // one login type: its button is clicked at once
        UnityPlayerActivity game = Device.startGame();
        login(game);
        unityMessage(1);
        assertNotNull(AccessToken.getCurrentAccessToken());
        // A one-element array so the anonymous listener can count its calls.
        final int[] loggedOut = {0};
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onLogout() {
                loggedOut[0]++;
            }
        });

        game.CWSDKLogout("{}");
        assertEquals(game.getString(R.string.cw_dialog_logout_information),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Device.tap("button2");
        assertTrue(!FileUtils.read("account").isEmpty() && loggedOut[0] == 0);

        game.CWSDKLogout("{}");
        final List<Integer> exits = new ArrayList<>();
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but records the status of System.exit and turns it
        // into a SecurityException, so the JVM keeps running the test.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            Device.tap("button1");
        } catch (SecurityException expected) {
            // the process would end here
        } finally {
            // Restored in finally so later tests run without the exit trap.
            System.setSecurityManager(before);
        }
        // The checks below pass after the refused exit, so sign-out, clearing and the listener
        // call all happen before the exit is attempted.
        assertEquals(1, exits.size());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", FileUtils.read("account"));
        assertEquals(1, loggedOut[0]);
    }
}
