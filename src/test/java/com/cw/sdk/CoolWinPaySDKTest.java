/*
 * Drives CWSDKPay with the product payload Unity sends and checks the path taken: Google Play when
 * the product is hidden or above the role level, a pay notice first when pay_notice_msg is set,
 * the confirm dialog unless pay_show_pravicy is "false", then the pay-way list, or a single way
 * started at once. Paths are told apart by the top dialog, the add-to-cart events counted by
 * carts, and the order id saved in shared preferences.
 */
package com.cw.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.cw.sdk.util.SharedPreferencesUtils;
import com.cw.sdk.view.pay.CreditCardDialog;
import com.facebook.appevents.AppEventsLogger;
import com.jalbenex.payment.ui.ConfirmDialog;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.quatator.winter.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.StandInServer;

/** CWSDKPay routes the pay JSON to Google Play, or the notice / confirm dialog / pay-way list. */
public class CoolWinPaySDKTest extends Player {
    /**
     * Two ways with distinct ids for one product, so an opened list shows two rows.
     */
    private static final String TWO_WAYS = "\"list\":[{\"id\":\"51\",\"productId\":\"gem_1\"},{\"id\":\"52\",\"productId\":\"gem_1\"}]";
    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        StandInServer.reset();
        AppEventsLogger.clearLogged();
        game = Device.startGame();
    }

    /** Pays as Unity does (ProductID: JSON text or object), after the 2 s repeat guard (wall clock). */
    private void pay(String orderId, Object product) throws Exception {
        // The 2100 ms wait keeps this pay from being dropped by the guard, and the 300 ms after it
        // lets its dialog show before the test looks.
        Device.run(2100);
        game.CWSDKPay(new JSONObject().put("OrderID", orderId).put("ProductID", product).toString());
        Device.run(300);
    }

    /**
     * A payload with exactly one way: way("6") lists id 6 with product gem_6.
     */
    private static JSONObject way(String id) throws Exception {
        return new JSONObject("{\"show\":true,\"list\":[{\"id\":\"" + id + "\",\"productId\":\"gem_" + id + "\"}]}");
    }

    private boolean toGooglePlay(String orderId) {
        // The Google Play path stores a value under the order id; the empty default means it has
        // not started yet.
        return Device.runUntil(() -> !"".equals(SharedPreferencesUtils.getParam(game, orderId, "")), 5000);
    }

    private static long carts(String currency) {
        // Matches logged cart lines ending in the given currency, for example
        // fb_mobile_add_to_cart ... fb_currency=USD}.
        return AppEventsLogger.logged().stream().filter(l -> l.matches("fb_mobile_add_to_cart .*fb_currency=" + currency + "}")).count();
    }

    private static int ways() {
        RecyclerView list = (RecyclerView) Device.find("recycler_pay_list");
        // -1 means no way list is showing at all, unlike an empty list's 0.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void escapedPayJsonGoesThroughTheConfirmDialogToTheWayList() throws Exception {
        String product = "{\"productId\":\"gem_1\",\"show\":true,\"level\":0," + TWO_WAYS + "}";
        // ProductID is passed as a quoted JSON string with escaped quotes, as Unity sends it.
        pay("o-1", "\"" + product.replace("\"", "\\\"") + "\"");
        assertEquals("USD", ((TextView) Device.find("text_pay_confirm_unit")).getText().toString());
        Device.tap("btn_pay_confirm_buy");
        // Buying before ticking the accept box only toasts and stays on the dialog.
        assertEquals("Please accept protocol", ShadowToast.getTextOfLatestToast());
        String[][] links = {{"text_pay_confirm_terms_service", "/Terms"}, {"text_pay_confirm_ds", "/Privacy"}, {"text_pay_confirm_pp", "#rfd"}};
        for (String[] link : links) {
            Device.tap(link[0]);
            assertTrue(shadowOf((WebView) Device.find("agreement_web")).getLastLoadedUrl().endsWith(link[1]));
            Device.tap("agreement_web_close");
        }
        Device.tap("check_pay_confirm_accept");
        Device.tap("btn_pay_confirm_buy");
        assertEquals(2, ways());
        // One cart event, in USD since no default_currency is set.
        assertEquals(1, carts("USD"));
    }

    @Test
    public void hiddenOrAboveTheRoleLevelGoesToGooglePlay() throws Exception {
        pay("g-1", new JSONObject("{\"productId\":\"gem_1\",\"show\":false," + TWO_WAYS + "}"));
        pay("g-2", new JSONObject("{\"productId\":\"gem_1\",\"show\":true,\"level\":5," + TWO_WAYS + "}"));
        // Neither payload shows a dialog, both orders reach Google Play, and each still logs a
        // cart.
        assertTrue(toGooglePlay("g-1") && toGooglePlay("g-2") && Device.topDialog() == null);
        assertEquals(2, carts("USD"));
    }

    @Test
    public void noticeComesFirstAndTheSettingsPickCurrencyAndConfirm() throws Exception {
        CWSDK.getInstance().getSDKParams().put("default_currency", "EUR");
        CWSDK.getInstance().getSDKParams().put("pay_show_pravicy", "false");
        JSONObject product = new JSONObject("{\"productId\":\"gem_1\",\"show\":true,\"pay_notice_msg\":\"Open beta\"," + TWO_WAYS + "}");
        pay("n-1", product);
        assertEquals("Open beta", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Device.tap("button2"); // contact service
        assertTrue(ELvaChatServiceSdk.lastScreen() != null);
        // Contacting service leaves the order without a way list; the second pay confirms the
        // notice with button1 and, with the confirm dialog off, lands directly on the list.
        assertEquals(-1, ways());
        pay("n-2", product);
        Device.tap("button1");
        assertEquals(2, ways());
        assertEquals(1, carts("EUR"));
    }

    @Test
    public void oneWayStartsAtOnceNoneOnlyLogsAndAnIncompleteCallPaysNothing() throws Exception {
        CWSDK.getInstance().getSDKParams().put("pay_show_pravicy", "false");
        // One call lacks OrderID, the other ProductID; neither logs any cart event.
        game.CWSDKPay("{\"ProductID\":\"{}\"}");
        game.CWSDKPay("{\"OrderID\":\"x\"}");
        Device.run(300);
        assertTrue(AppEventsLogger.logged().isEmpty());

        pay("w-0", new JSONObject("{\"show\":true,\"list\":[]}"));
        assertNull(Device.topDialog());
        // An empty way list opens no dialog and only writes the fixed message under the CWSDK log
        // tag.
        assertTrue(ShadowLog.getLogsForTag("CWSDK").stream().anyMatch(l -> l.msg.equals("支付列表为空！")));

        // Single ways start at once: 6 opens the card dialog, 3 the ConfirmDialog, 1 Google Play
        // and 5 a token request for the order; each dialog is dismissed so topDialog reflects the
        // next pay.
        pay("w-6", way("6"));
        assertTrue(Device.topDialog() instanceof CreditCardDialog);
        Device.topDialog().dismiss();
        pay("w-3", way("3"));
        assertTrue(Device.topDialog() instanceof ConfirmDialog);
        Device.topDialog().dismiss();
        pay("w-1", way("1"));
        assertTrue(toGooglePlay("w-1"));
        pay("w-5", way("5"));
        assertTrue(Device.runUntil(() -> StandInServer.get().requests().stream().anyMatch(r -> r.contains("/pay/braintree/token") && r.contains("orderID=w-5")), 5000));
    }
}
