package com.cw.sdk.pay;

import static com.cw.sdk.pay.GooglePayTest.callbacks;
import static com.cw.sdk.pay.GooglePayTest.codes;
import static com.cw.sdk.pay.GooglePayTest.owned;
import static com.cw.sdk.pay.GooglePayTest.payResults;
import static org.junit.Assert.*;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.cw.sdk.verify.UToken;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import standin.Device;
import standin.PlayBillingService;

/**
 * A granted purchase whose consume fails stays owned; after the next login it is verified again
 * (state 5), consumed, and reported to the listeners with the pay params saved under its payload (the order id).
 */
public class GooglePayRedeliveryTest extends Player {

    @Test
    public void purchaseLeftOwnedIsGrantedAgainAfterLogin() {
        UnityPlayerActivity game = startAndLogin();
        GooglePayTest.listen();
        PlayBillingService.setPaid(true);
        PlayBillingService.setConsumeResponse(6);
        game.CWSDKPay(GooglePayTest.pay("o7"));
        assertTrue(Device.runUntil(() -> codes.contains(10) && callbacks() == 1, 10000));
        Device.run(1000);
        assertEquals(1, owned().size());

        PlayBillingService.setConsumeResponse(0);
        UToken before = CWSDK.getInstance().getUToken();
        game.CWSDKLogin("{}");
        signIn(before);
        assertTrue(Device.runUntil(() -> callbacks() == 2 && owned().isEmpty() && payResults.size() == 1, 10000));
        assertEquals("gem_60", payResults.get(0).getProductID());
        assertTrue(payResults.get(0).getExtension().contains("\"orderID\":\"o7\""));
    }
}
