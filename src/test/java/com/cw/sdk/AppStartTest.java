/*
 * Checks that starting the app alone gets a signed device report to StandInServer with the app,
 * channel, package, version and device id, and turns on the app-events logger.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;

import java.util.Map;

import standin.Device;
import standin.StandInServer;

/** The Application from the manifest reports the device to the server and activates the app events. */
public class AppStartTest extends Player {

    @Test
    public void appStartReportsTheDeviceSignedAndActivatesAppEvents() {
        // The report is sent in the background, so the test polls for up to 10000 ms instead of
        // reading at once.
        assertTrue(Device.runUntil(() -> !StandInServer.get().deviceReports().isEmpty(), 10000));
        Map<String, String> report = StandInServer.get().deviceReports().get(0);
        assertEquals("true", report.get("_signOk"));
        assertEquals("1001", report.get("appID"));
        assertEquals("54", report.get("channelID"));
        assertEquals("com.wintersurvival.zombie", report.get("pkgName"));
        assertEquals("0.0.3", report.get("verName"));
        assertEquals(CWSDK.getInstance().getCWDeviceID(), report.get("deviceID"));
        assertTrue(AppEventsLogger.isActivated());
    }
}
