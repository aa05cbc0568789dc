package com.cw.sdk.gpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product, read from the details JSON of the billing service.
 */
public class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final String mCurrencyCode;
    private final long mAmountMicros;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mCurrencyCode = o.optString("price_currency_code");
        mAmountMicros = o.optLong("price_amount_micros");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /** Formatted price, e.g. "$0.99". */
    public String getPrice() {
        return mPrice;
    }

    /** ISO 4217 currency code, e.g. "USD". */
    public String getCurrency_code() {
        return mCurrencyCode;
    }

    /** Price in micro-units of the currency (0.99 -> 990000). */
    public long getAmount_micros() {
        return mAmountMicros;
    }
}
