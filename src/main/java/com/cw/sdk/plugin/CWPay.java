/*
 * Holds one shared IPay, created by init from the CWSDK context, and forwards isSupport and pay to
 * it.
 */
package com.cw.sdk.plugin;

import com.cw.sdk.CWSDK;
import com.cw.sdk.CoolWinPay;
import com.cw.sdk.IPay;
import com.cw.sdk.PayParams;

/**
 * 支付接口
 */
public class CWPay {

    private static CWPay instance;
    private IPay payPlugin;

    private CWPay() {
    }

    public static CWPay getInstance() {
        if (instance == null) {
            instance = new CWPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = new CoolWinPay(CWSDK.getInstance().getContext());
    }

    public boolean isSupport(String methodName) {
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod(methodName);
    }

    /**
     * Before init a payment request is dropped silently: no error is logged and nothing is
     * reported back to the caller.
     */
    public void pay(PayParams payParams) {
        if (payPlugin == null) {
            return;
        }
        payPlugin.pay(payParams);
    }
}
