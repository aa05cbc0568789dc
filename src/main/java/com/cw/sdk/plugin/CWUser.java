/*
 * Routes account actions (login, switching account, logout, account center, gift codes, sharing,
 * and the terms, privacy, operating and refund policy pages) from one shared instance to an IUser
 * plugin. init must come first: it builds the plugin from the CWSDK context and then initialises
 * it. Every other method returns without effect while the plugin is null. isSupport lets callers
 * check a method name before calling it.
 */
package com.cw.sdk.plugin;

import com.cw.sdk.CWSDK;
import com.cw.sdk.GoogleGameUser;
import com.cw.sdk.IUser;
import com.cw.sdk.UserExtraData;

/**
 * 用户接口
 */
public class CWUser {

    private IUser userPlugin;
    private static CWUser instance;

    private CWUser() {

    }

    /**
     * The plugin object is created only on the first init; later calls keep the same object and
     * run its init again.
     */
    public void init() {
        if (userPlugin == null) {
            userPlugin = new GoogleGameUser(CWSDK.getInstance().getContext());
        }
        userPlugin.init();
    }

    public static CWUser getInstance() {
        if (instance == null) {
            instance = new CWUser();
        }
        return instance;
    }

    public boolean isSupport(String methodName) {
        // && short-circuits, so a null plugin yields false without calling anything.
        return null != userPlugin && userPlugin.isSupportMethod(methodName);
    }

    public void login() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.login();
    }

    /**
     * This overload forwards to loginCustom, not login, passing the string unchanged.
     */
    public void login(String params) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.loginCustom(params);
    }

    public void switchLogin() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.switchLogin();
    }

    /**
     * 展示用户中心
     */
    public void showAccountCenter() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.showAccountCenter();
    }

    public void logout() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.logout();
    }

    public void submitExtraData(UserExtraData userExtraData) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.submitExtraData(userExtraData);
    }

    public void exit() {
        if (userPlugin == null) {
            return;
        }
        userPlugin.exit();
    }

    /**
     * The code is forwarded as given; an empty or null code is not filtered here.
     */
    public void postGiftCode(String code) {
        if (userPlugin == null) {
            return;
        }
        userPlugin.postGiftCode(code);
    }

    public void showShareUI() {

        if (userPlugin == null) {
            return;
        }
        userPlugin.showShareUI();
    }

    public void showUserTerms() {

        if (userPlugin == null) {
            return;
        }
        userPlugin.showUserTerms();
    }

    public void showPrivacyPolicy() {

        if (userPlugin == null) {
            return;
        }
        userPlugin.showPrivacyPolicy();
    }

    public void showOperatPolicy() {

        if (userPlugin == null) {
            return;
        }
        userPlugin.showOperatPolicy();
    }

    public void showRefundPolicy() {

        if (userPlugin == null) {
            return;
        }
        userPlugin.showRefundPolicy();
    }

    public interface RequestPermissionCallback {
        void onSuc();

        void onFailed();
    }
}
