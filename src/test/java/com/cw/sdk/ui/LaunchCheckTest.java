/*
 * Launches through PermissionRequestActivity and checks each branch of the startup chain by
 * setting up StandInServer before launch. A granted permission makes the launcher call check_ip,
 * then version, and then reach the game. A refused IP, a newer version or an unreachable server
 * each end in a dialog, identified by its message text, whose buttons either start the game or
 * retry. A denied permission shows the settings message and never calls check_ip. Request
 * positions are taken relative to the log size counted before launch.
 */
package com.cw.sdk.ui;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import standin.Device;
import standin.StandInServer;

/** The launcher asks for storage, checks the IP, then the version, and ends in the game or a dialog. */
public class LaunchCheckTest extends Player {

    @Before
    public void reset() {
        // Each test starts from the server's default answers and changes only the setting its
        // branch needs.
        StandInServer.reset();
    }

    @Test
    public void grantedPermissionChecksIpThenVersionAndStartsTheGame() {
        int before = StandInServer.get().requests().size();
        assertNotNull(Device.startGame());
        Device.run(100);
        List<String> calls = StandInServer.get().requests().subList(before, StandInServer.get().requests().size());
        // indexOf returns the first match, so version > ip means the version call came after the
        // first IP check.
        int ip = indexOf(calls, "/app/check_ip"), version = indexOf(calls, "/app/version");
        assertTrue(ip >= 0 && version > ip);
        // The client reports version 3, so the server's version 4 in the update test counts as
        // newer.
        assertTrue(calls.get(version).contains("clientVersion=3"));
        assertNull(Device.find(PermissionRequestActivity.class));
    }

    @Test
    public void refusedIpShowsTheRegionDialog() {
        StandInServer.setIpRefused(true);
        assertDialogAfterLaunch(R.string.ip_dialog_message);
        assertNull(Device.find(UnityPlayerActivity.class));
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseCancelStartsTheGame() {
        StandInServer.setNewerVersion(4, "winter_v4");
        assertDialogAfterLaunch(R.string.cw_update_msg);
        assertNull(Device.find(UnityPlayerActivity.class));
        Device.tap("button2");
        // button2 is the update dialog's negative button; canceling skips the update, and the game
        // activity must appear within 5 s.
        assertTrue(Device.runUntil(() -> Device.find(UnityPlayerActivity.class) != null, 5000));
    }

    @Test
    public void unreachableIpCheckOffersARetryThatStartsTheGame() {
        // Stopping the server makes the IP check fail; restarting it in finally lets the retry
        // below reach the server.
        StandInServer.get().stop();
        try {
            assertDialogAfterLaunch(R.string.cw_network_error);
        } finally {
            StandInServer.start();
        }
        Device.tap("button1");
        assertTrue(Device.runUntil(() -> Device.find(UnityPlayerActivity.class) != null, 10000));
    }

    @Test
    public void deniedPermissionShowsTheSettingsDialog() {
        int before = StandInServer.get().requests().size();
        Device.prepare(false);
        PermissionRequestActivity activity = Device.launch(PermissionRequestActivity.class);
        Device.run(100);
        Intent ask = null;
        for (Intent i : Device.outsideIntents()) {
            // Keeps the last request-permissions intent, so a repeated ask is the one that gets
            // answered.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) ask = i;
        }
        assertNotNull(ask);
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested name is answered as denied, whatever the number of names.
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        Device.run(100);
        assertEquals(activity.getString(R.string.cw_permission_request_message), message(Device.topDialog()));
        List<String> calls = StandInServer.get().requests();
        // -1 means no check_ip call after launch: a denial stops the chain before the IP check.
        assertEquals(-1, indexOf(calls.subList(before, calls.size()), "/app/check_ip"));
    }

    private static void assertDialogAfterLaunch(int messageId) {
        Device.prepare(true);
        Device.launch(PermissionRequestActivity.class);
        String expected = Device.app().getString(messageId);
        // Polls for up to 10 s because the dialog appears only after the launch steps finish.
        assertTrue(Device.runUntil(() -> expected.equals(message(Device.topDialog())), 10000));
    }

    private static String message(Dialog dialog) {
        // A null dialog, or one without the standard message view, yields null, which never equals
        // the expected text, so runUntil keeps polling.
        TextView view = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return view == null ? null : view.getText().toString();
    }

    private static int indexOf(List<String> calls, String path) {
        for (int i = 0; i < calls.size(); i++) {
            // The leading space anchors the path right after the method in a log line such as POST
            // /login/verify, so the same text elsewhere in the line does not match.
            if (calls.get(i).contains(" " + path)) return i;
        }
        return -1;
    }
}
