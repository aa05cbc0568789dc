/*
 * Starts pay way 3 through MolSDK.pay twice, first with StandInServer unpaid and then paid, and
 * checks that the listener sees 11 for the first and the pay result then 10 for the second, with
 * one payment query per order.
 */
package com.cw.sdk.pay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.cw.sdk.*;
import com.cw.sdk.Player;
import com.google.gson.Gson;
import com.jalbenex.payment.ui.LoadingDialog;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

/** Pay way 3, carrier billing in its shipped test mode, from MolSDK.pay to MolSDK's listener. */
public class MolPayTest extends Player {
    /**
     * Codes and product ids share one list, so the order of the callbacks is checked too.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Confirms the pay prompt, waits for the loading dialog, lets five seconds of main-looper time
     * pass, then closes the result dialog; each step waits for the dialog the next one clicks.
     */
    private void payAndConfirm(String orderId) {
        MolSDK.getInstance().pay(new Gson().fromJson("{\"orderID\":\"" + orderId + "\",\"productId\":\"gold_100\","
                + "\"productDesc\":\"100 Gold\",\"price\":5,\"roleId\":\"r1\"}", PayParams.class));
        Device.run(100);
        ((AlertDialog) Device.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // confirm
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof LoadingDialog, 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the simulated SMS
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof AlertDialog, 10000));
        ((AlertDialog) Device.topDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // closing dialog
        Device.run(100);
    }

    @Test
    public void unpaidEndsInResult11AndPaidInPayResultAndResult10() {
        assertNotNull(Device.startGame());
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }

            @Override
            public void onPayResult(PayResult result) {
                results.add(result.getProductID());
            }
        });
        payAndConfirm("mol-1");
        assertEquals("[11]", results.toString());
        StandInServer.setPaid(true);
        payAndConfirm("mol-2");
        // The pay result comes before code 10.
        assertEquals("[11, gold_100, 10]", results.toString());
        assertNull(Device.topDialog());
        // One GET /mol/payments query per order, two in all, with no dialog left open.
        assertEquals(2, StandInServer.get().requests().stream().filter(r -> r.startsWith("GET /mol/payments?")).count());
    }
}
