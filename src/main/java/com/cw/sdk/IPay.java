package com.cw.sdk;

/**
 * Pay plugin contract.
 */
public interface IPay extends IPlugin {
    void pay(PayParams payParams);
}
