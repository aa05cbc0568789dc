/*
 * Implements every ICWSDKListener callback as an empty method. A subclass, such as the one in
 * CoolWinGameSDK, can override only the callbacks it needs, and the rest do nothing.
 */
package com.cw.sdk;

import com.cw.sdk.verify.UToken;

public class DefaultCWSDKListener implements ICWSDKListener {
    @Override
    public void onAuthResult(UToken accessToken) {

    }

    @Override
    public void onAddedToCart(PayParams payParams) {

    }

    @Override
    public void onResult(int code, String msg) {

    }

    @Override
    public void onInvite() {

    }

    @Override
    public void onLoginResult(String loginResult) {

    }

    @Override
    public void onSwitchAccount() {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onUpdateRole(RoleExtraData roleInfo) {

    }

    @Override
    public void onSwitchAccount(String accountResult) {

    }

    @Override
    public void onPayResult(PayResult payresult) {

    }

}
