package com.cw.sdk;

/**
 * Base of every plugin: tells whether a method is supported.
 */
public interface IPlugin {
    boolean isSupportMethod(String methodName);
}
