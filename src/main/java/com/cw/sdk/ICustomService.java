package com.cw.sdk;

/**
 * Customer-service plugin contract.
 */
public interface ICustomService extends IPlugin {
    void show();

    void close();
}
