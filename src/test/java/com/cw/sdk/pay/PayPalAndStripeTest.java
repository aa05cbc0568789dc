/*
 * Calls PayPalNativeSDK.pay and StripePaySDK.pay directly with one order and checks what the
 * listener, the server requests, toasts and dialogs show. A paid checkout or card makes one
 * transaction or charge and reports the pay result, while a cancel, a declined card, a refused
 * transaction or an unreadable server answer pays nothing and reports code 11 or shows the
 * failure. Endpoint URLs and the amount rate are changed through use, which re-inits both SDKs.
 */
package com.cw.sdk.pay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.braintreepayments.api.BraintreeFragment;
import com.cw.sdk.*;
import com.cw.sdk.Player;
import com.cw.sdk.view.pay.CreditCardDialog;
import com.google.gson.Gson;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

/** PayPal (pay way 5) and Stripe (pay way 6), started as the pay-way list starts them. */
public class PayPalAndStripeTest extends Player {
    private final List<PayResult> paid = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // The SDK keeps the spinner of its first card pay, but each test has its own activity and windows.
        java.lang.reflect.Field hud = StripePaySDK.class.getDeclaredField("hud");
        hud.setAccessible(true);
        // Clearing the private field through reflection lets the next card pay make a spinner for
        // this test's activity.
        hud.set(StripePaySDK.getInstance(), null);
        StandInServer.reset();
        BraintreeFragment.setPaid(false);
        // Each test starts unpaid at checkout, card and server; tests set paid only where needed.
        Stripe.setPaid(false);
        assertNotNull(Device.startGame());
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onPayResult(PayResult result) {
                paid.add(result);
            }

            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
    }

    /**
     * Price 5 and productName "100 Gold"; the card dialog shows that name in productDesc.
     */
    private static PayParams order(String orderId) {
        return new Gson().fromJson("{\"orderID\":\"" + orderId
                + "\",\"productId\":\"gold_100\",\"productName\":\"100 Gold\",\"price\":5}", PayParams.class);
    }

    private static long count(String path, String orderId) {
        // A request counts when it contains both the path and orderID=<id>, so part of a path is
        // enough.
        return StandInServer.get().requests().stream()
                .filter(r -> r.contains(path) && r.contains("orderID=" + orderId)).count();
    }

    @Test
    public void paidPayPalCheckoutMakesTheTransactionAndReportsThePayment() {
        BraintreeFragment.setPaid(true);
        StandInServer.setPaid(true);
        PayPalNativeSDK.INSTANCE.pay(order("pp-1"));
        assertTrue(Device.runUntil(() -> !paid.isEmpty(), 10000));
        assertEquals("gold_100", paid.get(0).getProductID());
        assertEquals(1, count("/pay/braintree/transaction", "pp-1"));
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPayPalCheckoutPaysNothingAndARefusedTransactionOffersTheService() {
        PayPalNativeSDK.INSTANCE.pay(order("pp-2")); // the buyer cancels after the token
        assertTrue(Device.runUntil(() -> count("/pay/braintree/token?", "pp-2") == 1, 10000));
        Device.run(1000);
        // After the cancel, a second's wait shows no transaction was attempted.
        assertEquals(0, count("/pay/braintree/transaction", "pp-2"));

        BraintreeFragment.setPaid(true); // the buyer approves, the unpaid server refuses
        PayPalNativeSDK.INSTANCE.pay(order("pp-3"));
        assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Payment failed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 10000));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payment failed", String.valueOf(shadowOf(failed).getMessage()));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // contact service
        Device.run(300);
        assertNotNull(ELvaChatServiceSdk.lastScreen());
        assertTrue(paid.isEmpty());
    }

    /**
     * Fills a card expiring 12/2040 with CVC 123 and taps confirm; the assert fails if the button
     * is missing.
     */
    private static void buyWith(String number) {
        CardInputWidget card = (CardInputWidget) Device.find("card_input_widget");
        card.setCardNumber(number);
        card.setExpiryDate(12, 2040);
        card.setCvcCode("123");
        assertTrue(Device.tap("btn_confirm"));
    }

    @Test
    public void paidCardIsChargedAndReportedAndTheDialogCloses() {
        Stripe.setPaid(true);
        CWSDK.getInstance().getSDKParams().put("default_amount_rate", "100");
        StripePaySDK.getInstance().pay(order("st-1"));
        Device.run(300);
        assertEquals("100 Gold", ((TextView) Device.find("productDesc")).getText().toString());
        // Price 5 times rate 100 gives 500, shown as $500.0.
        assertEquals("$500.0", ((TextView) Device.find("money")).getText().toString());
        buyWith("4242 4242 4242 4242");
        assertTrue(Device.runUntil(() -> !paid.isEmpty(), 10000));
        assertEquals("gold_100", paid.get(0).getProductID());
        assertEquals(1, count("POST /pay/stripe/charge", "st-1"));
        Device.run(300);
        assertNull(Device.topDialog());
    }

    @Test
    public void invalidCardIsRefusedAndADeclinedCardChargesNothing() {
        StripePaySDK.getInstance().pay(order("st-2"));
        Device.run(300);
        buyWith("4242 4242 4242 4241"); // fails the Luhn check
        assertEquals("Please check the card details.", ShadowToast.getTextOfLatestToast());
        // The bad number is caught before any request: the toast shows and the card dialog stays
        // for a retry.
        assertTrue(Device.topDialog() instanceof CreditCardDialog);

        buyWith("4242 4242 4242 4242"); // valid, but the unpaid card is declined
        assertTrue(Device.runUntil(() -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Device.run(500);
        // The decline is seen without any charge request for the order.
        assertEquals(0, count("/pay/stripe/charge", "st-2"));
        assertTrue(paid.isEmpty());
        assertTrue(Device.topDialog() instanceof CreditCardDialog); // no spinner left over it
    }

    /**
     * Puts url under key, re-inits both pay SDKs so they read the new value, and returns the old
     * value for the caller to restore.
     */
    private static String use(String key, String url) {
        String old = CWSDK.getInstance().getSDKParams().getString(key);
        CWSDK.getInstance().getSDKParams().put(key, url);
        PayPalNativeSDK.INSTANCE.init(CWSDK.getInstance().getSDKParams());
        StripePaySDK.getInstance().init(CWSDK.getInstance().getSDKParams());
        return old;
    }

    private long failures() {
        // Code 11 is the failure code the listener receives.
        return results.stream().filter(c -> c == 11).count();
    }

    private static boolean failureShown(AlertDialog before) {
        // A failure dialog counts only when it is showing and differs from before; null accepts
        // any.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != before && d != null && d.isShowing() && "Payment failed".equals(String.valueOf(shadowOf(d).getTitle()));
    }

    @Test
    public void unreadableTokenOrTransactionAnswerShowsTheFailureAndReportsIt() {
        // A path on the test server that gives no readable answer.
        String none = "http://127.0.0.1:" + StandInServer.get().port() + "/none";
        String old = use("braintree_get_client_token", none);
        PayPalNativeSDK.INSTANCE.pay(order("pp-4"));
        boolean shown = Device.runUntil(() -> failureShown(null), 10000);
        // The URL is put back before asserting so a failed wait does not leave it changed for
        // later tests.
        use("braintree_get_client_token", old);
        assertTrue(shown);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissed and passed as before, so the second wait needs a new dialog.
        first.dismiss();
        old = use("braintree_create_transaction", none);
        BraintreeFragment.setPaid(true); // approved, then the answer is unreadable
        PayPalNativeSDK.INSTANCE.pay(order("pp-5"));
        shown = Device.runUntil(() -> failureShown(first), 10000);
        use("braintree_create_transaction", old);
        assertTrue(shown);
        // Both the token and the transaction failure reported code 11.
        assertEquals(2, failures());
    }

    @Test
    public void payPalAmountWithARateHasTwoDecimals() {
        String old = use("default_amount_rate", "0.14");
        PayPalNativeSDK.INSTANCE.pay(order("pp-6")); // price 5
        Device.runUntil(() -> count("/pay/braintree/token?", "pp-6") == 1, 10000);
        Device.run(500);
        use("default_amount_rate", old);
        // Price 5 at rate 0.14 is logged with two decimals as 0.70.
        assertTrue(ShadowLog.getLogsForTag("PayPal").stream().anyMatch(l -> l.msg.startsWith("one-time payment 0.70 ")));
    }

    @Test
    public void declinedCardOrUnreadableChargeIsReportedAsFailed() {
        StripePaySDK.getInstance().pay(order("st-3"));
        Device.run(300);
        buyWith("4242 4242 4242 4242"); // declined
        // The declined card reports one failure while the dialog stays for another try.
        assertTrue(Device.runUntil(() -> failures() == 1, 5000));
        Stripe.setPaid(true);
        String old = use("stripe_charge_url", "http://127.0.0.1:" + StandInServer.get().port() + "/none");
        buyWith("4242 4242 4242 4242"); // the charge answer is unreadable
        boolean reported = Device.runUntil(() -> failures() == 2, 10000);
        use("stripe_charge_url", old);
        assertTrue(reported);
        // An unreadable charge answer reports the second failure with its own toast, pays nothing
        // and keeps the card dialog.
        assertEquals("Card payment failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(paid.isEmpty() && Device.topDialog() instanceof CreditCardDialog);
    }
}
