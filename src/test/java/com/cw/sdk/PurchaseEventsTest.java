/*
 * Checks that a one-way order, paid at checkout and on the server, logs a cart event then a
 * purchase, and that onPayResult and onAddedToCart scale the price by default_amount_rate and fall
 * back to USD.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braintreepayments.api.BraintreeFragment;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

import standin.Device;
import standin.StandInServer;

/** Purchases: each cart event and pay result reaches the app events, the rate applied. */
public class PurchaseEventsTest extends Player {

    /**
     * The extension carries the pay params JSON that onPayResult reads price and currencyCode
     * from.
     */
    private static PayResult result(String payParamsJson) {
        PayResult result = new PayResult();
        result.setExtension(payParamsJson);
        return result;
    }

    @Test
    public void cartAndPurchaseAreLoggedWithTheRateAndUsdByDefault() {
        CWSDK.getInstance().getSDKParams().put("default_amount_rate", "0.5");
        Device.startGame().CWSDKPay("{\"OrderID\":\"e-1\",\"ProductID\":{\"show\":true,\"list\":[{\"id\":\"5\",\"productId\":\"gem_5\"}]}}");
        AppEventsLogger.clearLogged();
        BraintreeFragment.setPaid(true);
        StandInServer.setPaid(true);
        Device.tap("check_pay_confirm_accept");
        Device.tap("btn_pay_confirm_buy"); // PayPal, paid
        // The order has no price, so both events carry 0.0.
        assertTrue(Device.runUntil(() -> AppEventsLogger.logged().contains("purchase 0.0 USD"), 10000));
        assertTrue(AppEventsLogger.logged().get(0).startsWith("fb_mobile_add_to_cart 0.0 {fb_content_id=gem_5,"));

        AppEventsLogger.clearLogged();
        CWSDK.getInstance().onPayResult(result("{\"price\":5}"));
        CWSDK.getInstance().onPayResult(result("{\"price\":8,\"currencyCode\":\"EUR\"}"));
        CWSDK.getInstance().onPayResult(result("not json"));
        CWSDK.getInstance().onAddedToCart(new Gson().fromJson("{\"productId\":\"gem_2\",\"price\":6}", PayParams.class));
        // With rate 0.5: price 5 gives 2.5 USD, 8 in EUR gives 4.0 EUR, the cart at price 6 gives
        // 3.0, and "not json" logs nothing.
        assertEquals(Arrays.asList("purchase 2.5 USD", "purchase 4.0 EUR",
                "fb_mobile_add_to_cart 3.0 {fb_content_id=gem_2, fb_content_type=null, fb_currency=USD}"), AppEventsLogger.logged());
    }
}
