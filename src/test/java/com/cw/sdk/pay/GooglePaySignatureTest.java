package com.cw.sdk.pay;

import static com.cw.sdk.pay.GooglePayTest.callbacks;
import static com.cw.sdk.pay.GooglePayTest.codes;
import static com.cw.sdk.pay.GooglePayTest.owned;
import static org.junit.Assert.*;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;

import com.cw.sdk.Player;
import org.junit.Test;

import java.security.KeyPairGenerator;
import java.util.Base64;

import standin.Device;
import standin.PlayBillingService;

/** A purchase whose signature does not match public_key is refused: pay fails, nothing is verified. */
public class GooglePaySignatureTest extends Player {

    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        CWSDK.getInstance().getSDKParams().put("public_key", Base64.getEncoder().encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded()));
        GooglePayTest.listen();
        PlayBillingService.setPaid(true);
        startAndLogin().CWSDKPay(GooglePayTest.pay("o9"));
        assertTrue(Device.runUntil(() -> codes.contains(11), 10000));
        Device.run(1000);
        assertFalse(codes.contains(10));
        assertEquals(0, callbacks());
        assertEquals(1, owned().size()); // paid at the store, but neither granted nor consumed
    }
}
