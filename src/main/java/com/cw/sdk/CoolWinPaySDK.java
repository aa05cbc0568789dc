/*
 * Routes a purchase request to a payment screen. init reads a currency rate and initializes each
 * payment backend. pay throttles calls, sets the currency code, and decodes the product ID, which
 * holds a JSON object, into a PayWay method list and gating fields. Depending on the show flag and
 * role level, the purchase goes either straight to GooglePaySDK or to PayListDialog. The list can
 * sit behind a notice dialog and a PayConfirmDialog controlled by SDK parameters. Failures inside
 * pay report code 11 to CWSDK.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.cw.sdk.pay.AdyenSDK;
import com.cw.sdk.pay.GooglePaySDK;
import com.cw.sdk.pay.MolSDK;
import com.cw.sdk.pay.PayPalNativeSDK;
import com.cw.sdk.pay.PluginPaySDK;
import com.cw.sdk.pay.StripePaySDK;
import com.cw.sdk.pay.bean.PayWay;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.view.pay.PayConfirmDialog;
import com.cw.sdk.view.pay.PayListDialog;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CoolWinPaySDK {

    private final String TAG = getClass().getName();

    /**
     * Time of the last accepted pay call; starting at 0 lets the first call through.
     */
    private long lastPayTime = 0;
    private static CoolWinPaySDK instance;
    /**
     * Passed to PayConfirmDialog; it is reset to 1.0 only when reading default_amount_rate throws.
     */
    private Double mCurrencyRate = 1.0;

    private CoolWinPaySDK() {
    }

    public static CoolWinPaySDK getInstance() {
        if (instance == null) {
            instance = new CoolWinPaySDK();
        }
        return instance;
    }


    public void init(SDKParams params) {
        try {
            mCurrencyRate = params.getDouble("default_amount_rate");
        } catch (Exception ex) {
            mCurrencyRate = 1.0;
        }
        // Every backend is initialized here from the same params.
        GooglePaySDK.getInstance().initSDK(params);
        MolSDK.getInstance().initSDK(params);
        PayPalNativeSDK.INSTANCE.init(params);
        PluginPaySDK.getInstance().init(params);
        StripePaySDK.getInstance().init(params);
        AdyenSDK.getInstance().init(params);
    }

    /**
     * Created on first use and then reused, so later purchases show the same dialog object bound
     * to the activity it was first built with.
     */
    private PayListDialog mPayListDialog;


    public void pay(final PayParams payParams) {

        // Calls within 2000 ms of the last accepted one are dropped silently, so a second tap 1500
        // ms later does nothing.
        if ((System.currentTimeMillis() - lastPayTime) < 2000) return;
        lastPayTime = System.currentTimeMillis();

        Log.d("CWSDK", payParams.toString());

        String currency = CWSDK.getInstance().getSDKParams().getString("default_currency");
        String showPayConfirmDialog = CWSDK.getInstance().getSDKParams().getString("pay_show_pravicy");
        // The configured default_currency overrides whatever currency the caller set; without one,
        // USD is used.
        if (!TextUtils.isEmpty(currency)) {
            payParams.setCurrencyCode(currency);
        } else {
            payParams.setCurrencyCode("USD");
        }

        try {
            String paramsProductId = payParams.getProductId();
            // 去掉包裹在外层的引号和转义符
            if (paramsProductId != null && paramsProductId.length() > 2 && paramsProductId.startsWith("\"")) {
                paramsProductId = paramsProductId.replace("\\", "");
                paramsProductId = paramsProductId.substring(1, paramsProductId.length());
                paramsProductId = paramsProductId.substring(0, paramsProductId.length() - 1);
                payParams.setProductId(paramsProductId);
            }

            // The whole JSON string is kept as the extension, and Gson reads the payment method
            // list from it into PayWay.
            payParams.setExtension(paramsProductId);
            Log.d("CWSDK", paramsProductId);
            final PayWay payWay = new Gson().fromJson(paramsProductId, PayWay.class);

            // The same JSON is read again for the gating fields, where missing keys give "", 0 or
            // false. The product ID is then replaced by the inner productId value.
            JSONObject object = new JSONObject(payParams.getProductId());
            String productId = object.optString("productId");
            int level = object.optInt("level");
            boolean show = object.optBoolean("show");
            String pay_notice_msg = object.optString("pay_notice_msg");
            payParams.setProductId(productId);

            // With show true, level 10 and role level 12, the gate passes: a notice message shows
            // the dialog first, otherwise the payment dialog opens below. With show false, or role
            // level 5, the purchase goes straight to GooglePaySDK and add-to-cart is reported.
            if (show && payParams.getRoleLevel() >= level) {
                if (!TextUtils.isEmpty(pay_notice_msg)) {
                    Log.d(TAG, "游戏处于公测阶段。。。");
                    final Activity activity = CWSDK.getInstance().getContext();
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setMessage(pay_notice_msg)
                            .setNegativeButton(activity.getResources().getString(R.string.cw_contact_service), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    CWCustomService.getInstance().show();
                                }
                            })
                            .setPositiveButton(activity.getResources().getString(R.string.cw_dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Confirming continues to the same payment dialog the ungated
                                    // path uses, while contact service dismisses and opens
                                    // customer service instead.
                                    showPayDialog(activity, payParams, payWay, showPayConfirmDialog);
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    return;
                }

            } else {
                GooglePaySDK.getInstance().pay(payParams);
                CWSDK.getInstance().onAddedToCart(payParams);
                return;
            }
            final Activity activity = CWSDK.getInstance().getContext();
            showPayDialog(activity, payParams, payWay, showPayConfirmDialog);

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including invalid JSON in the product ID, reports code 11 with "pay
            // failed" through CWSDK.
            CWSDK.getInstance().onResult(11, "pay failed");
        }
    }

    private void showPayDialog(Activity activity, final PayParams payParams, final PayWay payWay, String showPayConfirmDialog) {

        //通过SDK参数中的pay_show_pravicy参数来控制购买询问框的显示与否
        //当pay_show_pravicy为false表示不显示，true表示显示询问框
        if (showPayConfirmDialog.isEmpty() || !"true".equals(showPayConfirmDialog)) {
            if (mPayListDialog == null)
                mPayListDialog = new PayListDialog(activity);

            // On every call, the cached dialog is given this purchase's method list and parameters
            // before it is shown.
            mPayListDialog.setPayList(payWay.getList()).setPayParams(payParams).show();
        } else {
            final PayConfirmDialog payConfirmDialog = new PayConfirmDialog(activity, payParams, mCurrencyRate);

            payConfirmDialog.setOnBuyNowListener(new PayConfirmDialog.BuyNowListener() {
                @Override
                public void onBuyNow() {
                    payConfirmDialog.dismiss();
                    if (mPayListDialog == null)
                        mPayListDialog = new PayListDialog(activity);

                    // After "buy now", the confirmation closes and the same list dialog is shown.
                    mPayListDialog.setPayList(payWay.getList()).setPayParams(payParams).show();
                }
            });
            payConfirmDialog.show();
        }
    }
}
