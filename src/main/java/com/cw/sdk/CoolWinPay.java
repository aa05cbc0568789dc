/*
 * Adapts CoolWinPaySDK to IPay: construction initializes it from the global SDK parameters, pay
 * delegates to it, and every method name is reported as supported.
 */
package com.cw.sdk;

import android.app.Activity;

public class CoolWinPay implements IPay {
    public CoolWinPay(Activity context) {
        CoolWinPaySDK.getInstance().init(CWSDK.getInstance().getSDKParams());
    }

    @Override
    public void pay(PayParams payParams) {
        CoolWinPaySDK.getInstance().pay(payParams);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
