/*
 * Carries one payment request as plain fields. There are getters for all of them but setters for
 * only four, so the other fields are filled only when Gson sets the fields directly by reflection
 * while restoring the object from JSON. Keep stops shrinking from removing or renaming the fields
 * and the constructor.
 */
package com.cw.sdk;

import android.support.annotation.Keep;

/**
 * One payment request; saved and restored as JSON with Gson.
 */
@Keep
public class PayParams {
    /**
     * Gson uses these field names as JSON keys, so renaming a field stops JSON that was already
     * saved from restoring into it.
     */
    private String orderID;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * A whole number; nothing here converts or scales it.
     */
    private int price;
    private String currencyCode;
    private String extension;
    private String roleId;
    private int roleLevel;

    public PayParams() {
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public int getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }
}
