/*
 * Parses one purchase's JSON once in the constructor into immutable fields. Callers get public
 * getters for the order data, while the item type, raw JSON and signature stay package-private. A
 * string that is not a JSON object throws JSONException, but missing keys do not: missing strings
 * become "" and missing numbers become 0.
 */
package com.cw.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase JSON the billing service signs.
 */
public class Purchase {

    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // The raw JSON is kept exactly as received, next to its signature, rather than rebuilt
        // from the parsed object.
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken"; with neither key present the
        // token is "".
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    /** The extraData given to launchPurchaseFlow (the order id). */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    String getItemType() {
        return mItemType;
    }

    String getOriginalJson() {
        return mOriginalJson;
    }

    String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Prints the whole raw JSON, token included.
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
