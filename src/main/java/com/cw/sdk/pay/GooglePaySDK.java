/*
 * Runs Google Play in-app billing through an IabHelper held by a lazily created singleton that
 * hooks into CWSDK for setup, login and activity callbacks. A payment first queries the products
 * the user already owns. Owned purchases are posted to the server callback URL on a background
 * thread. A nonzero server state consumes them, and state 5 also re-reports them as paid from
 * parameters saved before checkout. If the requested product is not owned, the purchase flow
 * starts, and a successful purchase triggers another query that sends it down the same
 * verify-and-consume path. Inventory queries, and so pay, do nothing until setup has succeeded.
 */
package com.cw.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cw.sdk.ActivityCallbackAdapter;
import com.cw.sdk.CWSDK;
import com.cw.sdk.DefaultCWSDKListener;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.SDKParams;
import com.cw.sdk.gpay.IabHelper;
import com.cw.sdk.gpay.IabResult;
import com.cw.sdk.gpay.Inventory;
import com.cw.sdk.gpay.Purchase;
import com.cw.sdk.gpay.SkuDetails;
import com.cw.sdk.util.SharedPreferencesUtils;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.verify.UToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePaySDK {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static GooglePaySDK googleSDK;
    /**
     * Null until the private initSDK runs, which is why the activity-result and consume callbacks
     * check it before use.
     */
    private IabHelper mHelper;
    //回调到服务器验证支付信息的回调地址
    private String notifyServerUrl;
    /**
     * Read from the public_key SDK parameter and passed to the IabHelper constructor, so it must
     * be parsed before the helper is built.
     */
    private String publicKey;

    /**
     * Set only when setup reports success; nothing in this class sets it back to false, not even
     * dispose.
     */
    private boolean isInit;

    private GooglePaySDK() {
    }

    public static GooglePaySDK getInstance() {
        if (googleSDK == null) {
            googleSDK = new GooglePaySDK();
        }
        return googleSDK;
    }

    /**
     * Parses the parameters before creating the helper, because the helper is built from publicKey
     * and the server calls use notifyServerUrl.
     */
    public void initSDK(SDKParams params) {
        parseSDKParams(params);

        initSDK(CWSDK.getInstance().getContext());
    }

    /**
     * Starts the asynchronous helper setup and registers the login and activity listeners; setup
     * reports code 1 on success and 22 on failure through CWSDK.onResult.
     */
    private void initSDK(Activity activity) {


        logDebug("start init");
        mHelper = new IabHelper(activity, publicKey);
        mHelper.enableDebugLogging(true);
        // The callback arrives later, so isInit stays false and queries are dropped until it
        // reports success.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                logDebug(result.getMessage());
                if (!result.isFailure()) {
                    logDebug("init suc！");
                    CWSDK.getInstance().onResult(1, "init success" + result);
                    isInit = true;
                } else {
                    logDebug("init failed！");
                    CWSDK.getInstance().onResult(22, "there was a problem" + result);
                }
            }
        });

        // After each login result, once setup has succeeded, owned purchases are queried with no
        // product so that purchases left unconsumed earlier are sent for verification again.
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onAuthResult(UToken result) {
                if (isSDKInit()) {
                    queryInventoryAsync(null);
                }
            }
        });

        CWSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onStart() {
                logDebug("start called");
                super.onStart();
            }

            // Releases the billing helper when the host activity goes away.
            public void onDestroy() {
                logDebug("destroy called");
                dispose();
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (mHelper == null) {
                    return;
                }
                // handleActivityResult returns true when the result belongs to the purchase flow;
                // other results are handed to the adapter.
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Both values come from SDKParams; the callback key is the same one PluginPaySDK reads.
     */
    private void parseSDKParams(SDKParams params) {
        notifyServerUrl = params.getString("callback_url_google");
        publicKey = params.getString("public_key");
    }

    private void logDebug(String str) {
        Log.d("CWSDK", str);
    }


    /**
     * Does not launch checkout directly: the inventory query first verifies and consumes an owned
     * copy of the product, then starts the purchase.
     */
    public void pay(final PayParams params) {
        queryInventoryAsync(params);
    }

    /**
     * Runs on a worker thread because httpPost blocks. Purchase i is paired with skuDetailsList i,
     * and queryInventoryAsync builds both lists in the same order. For example, two owned
     * purchases become a JSON array of two objects, each merging product text and price fields
     * with order and token fields.
     */
    private void notifyServerPayment(final List<Purchase> infos, List<SkuDetails> skuDetailsList, final PayParams data){
        JSONArray jsonInfos = new JSONArray();
        int status = 0;
        try {
            for(int i = 0; i < infos.size(); i++){
                JSONObject productObj = new JSONObject();
                productObj.put("title", skuDetailsList.get(i).getTitle());
                productObj.put("description", skuDetailsList.get(i).getDescription());
                productObj.put("currency_code", skuDetailsList.get(i).getCurrency_code());
                productObj.put("amount_micros", skuDetailsList.get(i).getAmount_micros());
                productObj.put("price", skuDetailsList.get(i).getPrice());

                productObj.put("developerPayload", infos.get(i).getDeveloperPayload());
                productObj.put("orderId", infos.get(i).getOrderId());
                productObj.put("packageName", infos.get(i).getPackageName());
                productObj.put("productId", infos.get(i).getSku());
                productObj.put("purchaseState", infos.get(i).getPurchaseState());
                productObj.put("purchaseTime", infos.get(i).getPurchaseTime());
                productObj.put("purchaseToken", infos.get(i).getToken());
                jsonInfos.put(productObj);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("channelID", "" + CWSDK.getInstance().getCurrChannel());
        params.put("purchaseJsonData", jsonInfos.toString());
        params.put("userID", ""+ CWSDK.getInstance().getUToken().getUserID());
        String vertifyResult = CWHttpUtils.httpPost(notifyServerUrl,  params);
        logDebug(vertifyResult);
        logDebug("vertify response:" + vertifyResult);
        // status stays 0 when the response is not JSON or has no state field. The purchases are
        // then not consumed, so they remain owned and are sent again on the next query.
        try {
            JSONObject vertifyObj = new JSONObject(vertifyResult);
            status = vertifyObj.getInt("state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any nonzero state consumes every purchase that was sent; the consume call is posted to
        // the UI thread because this method runs on a background thread.
        if (status != 0) {
            CWSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    consumeAsync(infos, data);
                }
            });
            // 补发的登记到统计里面去
            if (status == 5) {
                try {
                    // The developer payload carries the order ID that startPay passed to the
                    // purchase flow, so it is the key for the PayParams JSON stored at checkout; a
                    // purchase is reported only when that JSON parses to an object.
                    for (Purchase info : infos) {
                        try {
                            PayResult payResult = new PayResult();
                            String orderId = info.getDeveloperPayload();
                            String savedPayParams = (String) SharedPreferencesUtils.getParam(CWSDK.getInstance().getContext(), orderId, "");
                            Gson gson = new Gson();
                            PayParams payParams = gson.fromJson(savedPayParams, PayParams.class);
                            if (payParams != null) {
                                payResult.setProductID(payParams.getProductId());
                                payResult.setProductName(payParams.getProductName());
                                payResult.setExtension(gson.toJson(payParams));
                                CWSDK.getInstance().onPayResult(payResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * With null data it only verifies owned purchases; with data it also starts checkout unless
     * that product is already owned. If the helper is busy with another async operation, the
     * exception is logged and the query is dropped.
     */
    private void queryInventoryAsync(final PayParams data) {
        if (!isSDKInit()) {
            return;
        }
        try {
            mHelper.queryInventoryAsync(true, null, null, new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (!result.isFailure()) {
                        final List<Purchase> purchases = inventory.getAllPurchases();
                        logDebug("all products counts:" + purchases.size());
                        List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
                        // true when the requested product is already among the owned purchases
                        boolean alreadyOwned = false;
                        for (int i = 0; i < purchases.size(); i++) {
                            Purchase purchase = purchases.get(i);
                            // The details for each owned product are looked up so that
                            // skuDetailsList lines up index by index with purchases.
                            SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
                            logDebug(skuDetails.getSku());
                            skuDetailsList.add(i, skuDetails);
                            // Example: the user requests a product that is still owned, so
                            // alreadyOwned becomes true and no checkout starts here. After the
                            // server verifies it, consumeAsync sees that product consumed and
                            // queries again with the same data, which now finds it not owned and
                            // calls startPay.
                            if (data != null && data.getProductId().equals(purchase.getSku())) {
                                alreadyOwned = true;
                            }

                        }

                        if (purchases.size() > 0) {
                            // The inventory callback does not block on the network; verification
                            // runs on its own thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyServerPayment(purchases, skuDetailsList, data);
                                }
                            }).start();
                        }

                        if (data != null && !alreadyOwned) {
                            startPay(data);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
    /**
     * Saves the PayParams as JSON under the order ID before checkout and passes the same order ID
     * as the developer payload, so notifyServerPayment can find the parameters again later. 2048
     * is the request code the helper matches in handleActivityResult.
     */
    public void startPay(final PayParams payParams) {
        //支付前保存支付参数，补单登记时按订单号取回
        String configobj = new Gson().toJson(payParams);
        SharedPreferencesUtils.setParam(CWSDK.getInstance().getContext(), payParams.getOrderID(), configobj);

        try {
            mHelper.launchPurchaseFlow(CWSDK.getInstance().getContext(), payParams.getProductId(), 2048,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                            // On success it queries with null data, so the new purchase goes to
                            // server verification and consumption without starting another
                            // checkout.
                            if (result.isFailure()) {
                                logDebug("pay failed！");
                                CWSDK.getInstance().onResult(11, "error purchasing" + result);
                            } else {
                                logDebug("pay suc！");
                                CWSDK.getInstance().onResult(10, "success purchasing" + result);
                                queryInventoryAsync(null);
                            }
                        }
                    }, payParams.getOrderID());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every purchase given. Only the result for the product named in data has an effect:
     * a successful consume restarts the query with data so that checkout can proceed. With null
     * data, results are ignored.
     */
    private void consumeAsync(List<Purchase> purchases, final PayParams data) {
        if (mHelper == null || purchases == null) {
            return;
        }
        try {
            mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    if (mHelper == null) {
                        return;
                    }
                    for (IabResult result : results) {
                        // Each result is paired with the purchase at the same position in the
                        // list.
                        if (data != null && data.getProductId().equals(purchases.get(results.indexOf(result)).getSku())) {
                            if (result.isSuccess()) {
                                logDebug("consume suc！");
                                queryInventoryAsync(data);
                            } else {
                                logDebug("consume failed！");
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The helper can refuse while an async operation is running; that exception is only logged.
     */
    private void dispose() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isSDKInit() {
        return isInit;
    }
}
