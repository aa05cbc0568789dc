/*
 * Runs the Adyen pay way: init stores the server URL from the SDK params, and pay posts the order
 * fields there and opens the returned page URL in a WebViewDialog. The dialog's title is the name
 * of pay way "9" found in the order's extension JSON, or a string resource when there is none. The
 * dialog is created in the work passed to runOnMainThread and kept in a field until dismissed, so
 * a second answer reuses the open dialog with the new URL. Failures are only logged; nothing is
 * reported back to the caller.
 */
package com.cw.sdk.pay;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cw.sdk.CWSDK;
import com.cw.sdk.PayParams;
import com.cw.sdk.R;
import com.cw.sdk.SDKParams;
import com.cw.sdk.http.HttpCallback;
import com.cw.sdk.http.HttpManager;
import com.cw.sdk.log.Log;
import com.cw.sdk.pay.bean.PayWay;
import com.cw.sdk.pay.bean.PayWayItem;
import com.cw.sdk.pay.bean.PaymentWallData;
import com.cw.sdk.view.WebViewDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Adyen pay way: the server answers {state, data: payment page URL}, shown in a WebViewDialog
 * titled with the way's name.
 */
public class AdyenSDK {

    private static final String TAG = "AdyenSDK";
    private static AdyenSDK instance;
    private String paymentUrl;
    private WebViewDialog mWebViewDialog;

    private AdyenSDK() {
    }

    public static AdyenSDK getInstance() {
        if (instance == null) {
            instance = new AdyenSDK();
        }
        return instance;
    }

    public void init(SDKParams params) {
        paymentUrl = params.getString("adyen_payment_url");
    }

    /**
     * Without init, or with an empty URL param, pay logs and returns without sending any request.
     */
    public void pay(PayParams payParams) {
        if (TextUtils.isEmpty(paymentUrl)) {
            Log.e(TAG, "adyen_payment_url is not set");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Every value goes through String.valueOf, so a null field is posted as the text "null".
        params.put("orderID", String.valueOf(payParams.getOrderID()));
        params.put("productId", String.valueOf(payParams.getProductId()));
        params.put("price", String.valueOf(payParams.getPrice()));
        params.put("currency", String.valueOf(payParams.getCurrencyCode()));
        // The way's name comes with the pay JSON (extension) that PayListDialog chose way 9 from.
        String name = null;
        try {
            for (PayWayItem way : new Gson().fromJson(payParams.getExtension(), PayWay.class).getList()) {
                // There is no break, so if several entries have id "9", the last one's name wins.
                if ("9".equals(way.getId())) name = way.getName();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "no pay ways in " + payParams.getExtension());
        }
        // Copied into a final local so the anonymous callback can read it.
        final String title = name;
        HttpManager.getInstance().doPost(paymentUrl, params, new HttpCallback() {
            @Override
            public void onResponse(@NonNull String resJson) {
                final PaymentWallData data;
                try {
                    data = new Gson().fromJson(resJson, PaymentWallData.class);
                } catch (Exception e) {
                    Log.e(TAG, "bad answer: " + resJson);
                    return;
                }
                // An answer without a data URL opens nothing.
                if (data == null || TextUtils.isEmpty(data.getData())) {
                    Log.e(TAG, "no payment url: " + resJson);
                    return;
                }
                CWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one dialog at a time; dismissing it clears the field.
                        if (mWebViewDialog == null) {
                            mWebViewDialog = new WebViewDialog(CWSDK.getInstance().getContext());
                            mWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Clearing the field lets the next payment build a fresh
                                    // dialog.
                                    mWebViewDialog = null;
                                }
                            });
                        }
                        mWebViewDialog.loadUrl(data.getData())
                                .setTitleText(title != null ? title : CWSDK.getInstance().getContext().getString(R.string.cw_dlg_adyen_title))
                                .show();
                    }
                });
            }

            @Override
            public void onError(@NonNull String msg) {
                Log.e(TAG, "pay failed: " + msg);
            }

            // Left empty, so no progress indicator is shown while the request runs.
            @Override
            public void showLoading() {
            }

            @Override
            public void loadedFinish() {
            }
        });
    }
}
