/*
 * Reports a finished payment to the CWSDK.onPayResult listeners as three string fields with
 * getters and setters. Keep stops shrinking from renaming the fields, which would otherwise change
 * their names in any reflection-based JSON.
 */
package com.cw.sdk;

import android.support.annotation.Keep;

/**
 * Result of a payment; extension holds the PayParams as JSON.
 */
@Keep
public class PayResult {
    private String productID;
    private String productName;
    private String extension;

    public PayResult() {
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
