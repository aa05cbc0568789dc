/*
 * Takes card payments through Stripe. A CreditCardDialog collects the card, the Stripe client
 * turns it into a token with the publishable key, and ChargeAsyncTask posts that token with the
 * order ID to the charge URL off the main thread. A response state of 1 dismisses the dialog and
 * reports a PayResult built from the stored parameters. Any other outcome shows a toast and
 * reports code 11. A progress indicator stays up from the buy click until the token fails or the
 * charge response arrives.
 */
package com.cw.sdk.pay;

import android.os.AsyncTask;
import android.widget.Toast;

import com.cw.sdk.CWSDK;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.R;
import com.cw.sdk.SDKParams;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.view.loading.KProgressHUD;
import com.cw.sdk.view.pay.CreditCardDialog;
import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StripePaySDK {
    private String publishKey;
    private static StripePaySDK instance;
    /**
     * Replaced on every pay call; the charge response dismisses whichever dialog is current.
     */
    private CreditCardDialog creditCardDialog;
    private String chargeUrl;
    /**
     * Stored after the dialog is shown and read when the charge succeeds to build the PayResult.
     */
    private PayParams payParams;
    /**
     * Created on the first buy click and reused for later payments.
     */
    private KProgressHUD hud;

    private StripePaySDK(){

    }

    public static StripePaySDK getInstance(){

        if(instance == null){
            instance = new StripePaySDK();
        }
        return instance;
    }

    public void init(SDKParams params){
        publishKey = params.getString("stripe_publish_key");
        chargeUrl = params.getString("stripe_charge_url");
    }


    public void pay(final PayParams params){
        creditCardDialog = new CreditCardDialog(CWSDK.getInstance().getContext(), params, new CreditCardDialog.BtnClickListener() {
            @Override
            public void onBuyClick(Card card) {
                // The indicator is built once and its show call is posted to the UI thread.
                if(hud == null) {
                    hud = KProgressHUD.create(CWSDK.getInstance().getContext())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

                }
                CWSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hud.show();
                    }
                });
                try {
                    Stripe stripe = new Stripe(CWSDK.getInstance().getContext(), publishKey);
                    // Tokenisation is asynchronous; exactly one of the two callbacks below runs
                    // for each request.
                    stripe.createToken(card, new TokenCallback() {
                        @Override
                        public void onSuccess(Token token) {
                            String tokenId = token.getId();
                            String orderId = params.getOrderID();
                            // Arguments are passed in the order tokenId, orderId, which
                            // doInBackground reads as params[0] and params[1].
                            new ChargeAsyncTask().execute(tokenId, orderId);
                        }

                        @Override
                        public void onError(Exception error) {
                            hud.dismiss();
                            Toast.makeText(CWSDK.getInstance().getContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            CWSDK.getInstance().onResult(11, "stripe pay failed");
                        }
                    });
                } catch (AuthenticationException e) {
                    e.printStackTrace();
                    hud.dismiss();
                    Toast.makeText(CWSDK.getInstance().getContext(), R.string.cw_toast_stripe_pay_failed, Toast.LENGTH_SHORT).show();
                    CWSDK.getInstance().onResult(11, "stripe pay failed");
                }
            }
        });
        creditCardDialog.show();
        this.payParams = params;
    }
    /**
     * Posts the token and order ID to chargeUrl in the background and interprets the response on
     * the main thread.
     */
    private class ChargeAsyncTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            String tokenId = params[0];
            String orderId = params[1];

            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("tokenID",tokenId);
            paramsMap.put("orderID",orderId);

            // Blocking HTTP call, so it runs in the background step of the task.
            return CWHttpUtils.httpPost(chargeUrl, paramsMap);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                if(hud.isShowing()) {
                    CWSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hud.dismiss();
                        }
                    });

                }
                // A null or non-JSON response throws into the catch below; a missing state parses
                // as 0 and counts as failure.
                JSONObject jsonObject = new JSONObject(s);
                int state = jsonObject.optInt("state");
                // Success reports only onPayResult and no onResult code; on failure the card
                // dialog stays open.
                if(state == 1) {
                    creditCardDialog.dismiss();
                    if(payParams != null) {
                        PayResult payResult = new PayResult();
                        payResult.setProductID(payParams.getProductId());
                        payResult.setProductName(payParams.getProductName());
                        payResult.setExtension(new Gson().toJson(payParams));
                        CWSDK.getInstance().onPayResult(payResult);
                    }
                } else {
                    CWSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CWSDK.getInstance().getContext(), R.string.cw_toast_stripe_pay_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                    CWSDK.getInstance().onResult(11, "stripe pay failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CWSDK.getInstance().getContext(), R.string.cw_toast_stripe_pay_failed, Toast.LENGTH_SHORT).show();
                CWSDK.getInstance().onResult(11, "stripe pay failed");
            }
        }
    }
}
