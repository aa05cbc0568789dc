package com.cw.sdk;

import com.cw.sdk.verify.UToken;

/**
 * Callbacks the SDK raises toward the game for login, payment, auth and account changes.
 */
public interface ICWSDKListener {

	/**
	 *  user switch account. Platform notice
	 */
	void onSwitchAccount();
	/**
	 * This overload also carries the user ID that was in effect before the switch.
	 */
	void onSwitchAccount(String beforeuserid);

	public void onLoginResult(String jsonObject);
	void onResult(int code, String msg);
	void onPayResult(PayResult payResult);

	void onAuthResult(UToken token);

	/**
	 *  user logout. Platform notice
	 */
	void onLogout();


	/**
	 *  user add 2 cart
	 */
    void onAddedToCart(PayParams payParams);

	/**
	 *  user open share plugin
	 */
    void onInvite();

	void onUpdateRole(RoleExtraData extraData);

}
