package com.cw.sdk.view.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.cw.sdk.CWSDK;
import com.cw.sdk.DefaultCWSDKListener;
import com.cw.sdk.Player;
import com.cw.sdk.R;
import com.cw.sdk.view.WebViewDialog;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Device;
import standin.StandInServer;

/** Adyen (way 9) and PaymentWall (ways 51-59): the server's pay page in one WebViewDialog named as the way. */
public class PayListDialogTest extends Player {
    private UnityPlayerActivity game;

    @Before
    public void startGame() {
        game = Device.startGame();
    }

    /** Pays through the confirm dialog, taps the way at row (if any), waits for the order's page. */
    private void pay(String orderId, String ways, int row) {
        Device.run(2100); // the 2 s repeat guard
        game.CWSDKPay("{\"OrderID\":\"" + orderId + "\",\"ProductID\":{\"productId\":\"gem_1\",\"show\":true,\"list\":[" + ways + "]}}");
        Device.run(300);
        Device.tap("check_pay_confirm_accept");
        Device.tap("btn_pay_confirm_buy");
        if (row >= 0) ((RecyclerView) Device.find("recycler_pay_list")).findViewHolderForAdapterPosition(row).itemView.performClick();
        Device.runUntil(() -> url().contains("orderID=" + orderId), 5000);
    }

    private static String url() {
        return shadowOf((WebView) Device.find("webview_web")).getLastLoadedUrl();
    }

    private static String title() {
        return ((TextView) Device.find("webview_title")).getText().toString();
    }

    private static long pages() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WebViewDialog && d.isShowing()).distinct().count();
    }

    @Test
    public void aChosenPaymentWallWayShowsItsPageUnderItsNameInOneDialog() {
        String ways = "{\"id\":\"51\",\"name\":\"T-money\",\"productId\":\"gem_51\",\"shortCode\":\"tmoney\"},"
                + "{\"id\":\"58\",\"name\":\"Credit card\",\"productId\":\"gem_58\",\"shortCode\":\"cc\"}";
        pay("pw-1", ways, 0);
        assertEquals("T-money", title());
        assertTrue(url().contains("way=paymentwall") && url().contains("psCode=tmoney") && Device.find("recycler_pay_list") == null);

        pay("pw-2", ways, 1);
        assertEquals("Credit card", title());
        assertTrue(url().contains("psCode=cc"));
        assertEquals(1, pages());
    }

    @Test
    public void adyenShowsItsPageUnderTheWaysNameInOneDialog() {
        String way = "{\"id\":\"9\",\"name\":\"Card (Adyen)\",\"productId\":\"gem_9\"}";
        pay("a-1", way, -1);
        assertEquals("Card (Adyen)", title());
        assertTrue(url().contains("way=adyen") && url().contains("productId=gem_9"));

        pay("a-2", way, -1);
        assertEquals(1, pages());

        Device.topDialog().dismiss();
        pay("", way, -1); // the server gives no page for an empty order
        assertEquals(0, pages());
    }

    @Test
    public void aFailedPaymentWallRequestIsShownAndReported() {
        List<Integer> results = new ArrayList<>();
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code);
            }
        });
        String old = CWSDK.getInstance().getSDKParams().getString("paymentwall_payment_url");
        CWSDK.getInstance().getSDKParams().put("paymentwall_payment_url", "http://127.0.0.1:" + StandInServer.get().port() + "/none");
        pay("pw-3", "{\"id\":\"51\",\"name\":\"T-money\",\"productId\":\"gem_51\",\"shortCode\":\"tmoney\"}", -1);
        Device.runUntil(() -> results.contains(11), 5000);
        CWSDK.getInstance().getSDKParams().put("paymentwall_payment_url", old);
        assertTrue(results.contains(11));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPayWaysShowAnEmptyList() {
        PayListDialog dialog = new PayListDialog(game).setPayList(null);
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.recycler_pay_list)).getAdapter().getItemCount());
    }
}
