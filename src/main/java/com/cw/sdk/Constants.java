package com.cw.sdk;

/**
 * @Description SDK 相关的常量
 */
public class Constants {
    /**
     * 账号登录插件
     */
    static final int PLUGIN_TYPE_USER = 1;
    /**
     * 支付插件
     */
    static final int PLUGIN_TYPE_PAY = 2;
    /**
     * 统计插件
     */
    static final int PLUGIN_TYPE_ANALYTICS = 5;
    /**
     * 客服插件
     */
    static final int PLUGIN_TYPE_CUSTOMSERVICE = 8;
}
