/*
 * Plays a Google Play purchase through the game with PlayBillingService first unpaid, then paid,
 * and checks the listener codes, the verify request to the server and that the purchase ends up
 * consumed. Its static helpers and lists are also used by the other Google Pay tests.
 */
package com.cw.sdk.pay;

import static org.junit.Assert.*;

import com.cw.sdk.CWSDK;
import com.cw.sdk.DefaultCWSDKListener;
import com.cw.sdk.PayResult;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Device;
import standin.PlayBillingService;
import standin.StandInServer;

/** A Google Play purchase from the game: cancelled, then paid, verified by the server and consumed. */
public class GooglePayTest extends Player {

    /**
     * Copy-on-write lists can be read by runUntil's checks while the listener adds to them.
     */
    static final List<Integer> codes = new CopyOnWriteArrayList<>();
    static final List<PayResult> payResults = new CopyOnWriteArrayList<>();

    static void listen() {
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                codes.add(code);
            }

            @Override
            public void onPayResult(PayResult result) {
                payResults.add(result);
            }
        });
    }

    /**
     * pay("o1") gives ProductID as an escaped JSON string holding productId gem_60.
     */
    static String pay(String order) {
        return "{\"OrderID\":\"" + order + "\",\"ProductID\":\"{\\\"productId\\\":\\\"gem_60\\\"}\"}";
    }

    static List<String> owned() {
        // Purchases still owned at the store; a consumed purchase drops out of this list.
        return PlayBillingService.binder(Device.app()).getPurchases(3, Device.app().getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    static long callbacks() {
        return StandInServer.get().requests().stream().filter(r -> r.startsWith("POST /pay/google/callback")).count();
    }

    @Test
    public void cancelledPurchaseFailsAndPaidOneIsVerifiedAndConsumed() {
        UnityPlayerActivity game = startAndLogin();
        listen();
        game.CWSDKPay(pay("o1"));
        // Unpaid, the store cancels: code 11 and no callback to the server.
        assertTrue(Device.runUntil(() -> codes.contains(11), 10000));
        assertEquals(0, callbacks());

        PlayBillingService.setPaid(true);
        Device.run(2100); // the routing refuses a second pay within 2 s
        game.CWSDKPay(pay("o2"));
        assertTrue(Device.runUntil(() -> codes.contains(10) && callbacks() == 1 && owned().isEmpty(), 10000));
        String verify = request("POST /pay/google");
        assertTrue(verify, verify.contains("userID=" + CWSDK.getInstance().getUToken().getUserID()));
        // The purchase data is sent URL-encoded, and its developerPayload is the order id.
        assertTrue(verify, verify.contains("%22developerPayload%22%3A%22o2%22"));
        assertTrue(payResults.isEmpty()); // only an order granted again is reported
    }
}
