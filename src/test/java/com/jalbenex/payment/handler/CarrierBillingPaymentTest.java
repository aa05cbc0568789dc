package com.jalbenex.payment.handler;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.ui.LoadingDialog;
import com.jalbenex.payment.ui.PaymentDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.CarrierBillingApi;
import standin.Device;
import standin.StandInServer;

/** The carrier-billing flow's rules: status codes, answer signature, confirmation retries, cancel steps. */
public class CarrierBillingPaymentTest extends Player {
    private final List<String> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void startGame() {
        StandInServer.reset();
        CarrierBillingApi.setUnpaidStatus(null);
        activity = Device.startGame();
    }

    /** Starts a flow for that order (5 MYR); the confirm dialog shows. */
    private void start(String orderId, boolean testMode) {
        MOLPayment.setTestMode(testMode);
        Bundle order = new Bundle();
        order.putString("referenceId", orderId);
        order.putLong("amount", 5);
        order.putString("currencyCode", "MYR");
        new MOLPayment(activity, CWSDK.getInstance().getSDKParams().getString("mol_secret_key"), "standin-mol-app")
                .pay(activity, order, (stage, info) -> results.add(stage + " " + info.getString("result")));
    }

    private static void press(int button) {
        ((AlertDialog) Device.topDialog()).getButton(button).performClick();
        Device.run(100);
    }

    private static String message() {
        return String.valueOf(shadowOf((AlertDialog) Device.topDialog()).getMessage());
    }

    private static void idle(long ms) { // moves the looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static long confirmations(String orderId) {
        return StandInServer.get().requests().stream()
                .filter(r -> r.startsWith("GET /mol/payments?") && r.contains("referenceId=" + orderId)).count();
    }

    /** Confirms, lets the simulated SMS go and waits for the first confirmation's answer. */
    private void payInTestMode(String orderId) {
        start(orderId, true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof LoadingDialog, 10000));
        idle(5000);
        assertTrue(Device.runUntil(() -> confirmations(orderId) == 1 && Device.topDialog() != null, 10000));
    }

    private static TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void statusCodesDecideTheResult() {
        String[][] cases = {{"00", "A10000", "Thank you. You have successfully paid MYR 5.00"},
                {"02", "A10006", "Sorry"}, {"03", "A10007", "Sorry"}};
        for (String[] c : cases) {
            StandInServer.setPaid(c[0].equals("00"));
            CarrierBillingApi.setUnpaidStatus(c[0]);
            payInTestMode("status" + c[0]);
            assertTrue(message(), message().startsWith(c[2]));
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("1 " + c[1], results.remove(0));
            assertNull(Device.topDialog());
        }
    }

    @Test
    public void inProcessIsPolledAfter10_10_20_20_30s_upTo5MinutesThenEnds() {
        CarrierBillingApi.setUnpaidStatus("01");
        payInTestMode("poll");
        int[] delays = {10, 10, 20, 20, 30, 30, 30, 30, 30, 30, 30, 30};
        for (int i = 0; i < delays.length; i++) {
            assertTrue(Device.topDialog() instanceof LoadingDialog);
            idle(delays[i] * 1000 - 100);
            assertEquals(i + 1, confirmations("poll"));
            idle(100);
            int n = i + 2;
            assertTrue(Device.runUntil(() -> confirmations("poll") == n && Device.topDialog() != null, 10000));
        }
        assertTrue(message().startsWith("Sorry"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[1 A10005]", results.toString());
    }

    @Test
    public void badlySignedAnswerIsRefused() {
        StandInServer.get().handle("/mol/payments/carrierbilling", ex -> {
            byte[] body = "{\"orderId\":\"CB1\",\"smsNumber\":\"32255\",\"smsText\":\"PAY CB1\",\"signature\":\"00\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        start("forged", false);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof PaymentDialog, 10000));
        CarrierBillingApi.install(StandInServer.get());
        assertTrue(message().startsWith("Sorry"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[1 40103]", results.toString());
        assertNull(lastSms());
    }

    @Test
    public void smsFailureOffersRetryAndEveryCancelAsksFirst() throws Exception {
        start("sms", false);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Device.runUntil(() -> lastSms() != null, 10000));
        assertEquals("32255", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().startsWith("PAY CB"));
        lastSms().getSentIntent().send(Activity.RESULT_FIRST_USER); // not sent
        Device.run(100);
        assertTrue(message().startsWith("SMS Messages Fail to Send"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Cancel the payment?", message());
        press(AlertDialog.BUTTON_NEGATIVE); // no: back to the retry
        press(AlertDialog.BUTTON_POSITIVE); // retry sends again
        lastSms().getSentIntent().send(Activity.RESULT_OK);
        idle(10000);
        assertTrue(Device.runUntil(() -> confirmations("sms") == 1 && Device.topDialog() instanceof PaymentDialog, 10000));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[1 A10007]", results.toString());

        results.clear();
        start("cancel", true);
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_NEGATIVE); // no: back to the confirm dialog
        assertTrue(message().contains("MYR 5.00"));
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_POSITIVE); // yes, cancel
        assertEquals("[1 A10002]", results.toString());
        assertNull(Device.topDialog());
    }
}
