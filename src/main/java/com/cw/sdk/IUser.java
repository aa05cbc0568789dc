package com.cw.sdk;

/**
 * User plugin contract, identified by PLUGIN_TYPE 1. A plugin may leave methods beyond login and
 * logout unsupported. The showAccountCenter doc requires checking isSupportMethod first, and
 * GoogleGameUser lists only four supported names.
 */
public interface IUser extends IPlugin {
	/**
	 * plugin type
	 */
	public static final int PLUGIN_TYPE = 1;
	/**
	 * Plugin Initialization
	 */
	public void init();


	
	/**
	 * login
	 */
	void login();
	/**
	 * loginCustom --- login with the given auth info
	 */
	void loginCustom(String authInfo);
	/**
	 * switch account
	 */
	void switchLogin();
	/**
	 *  exit practiced by plugins
	 */
	void exit();

	/**
	 * do logout operation.
	 */
	void logout();
	/**
	 * This method shall be called only if method isSupportMethod("showAccountCenter") return true.
	 */
	boolean showAccountCenter();

	/**
	 *  Do the user agreement operation.
	 */

	void showUserTerms();
	/**
	 *  Do the privacy Policy dialog.
	 */
	void showPrivacyPolicy();
	/**
	 *  Do the refund Policy dialog.
	 */
	void showRefundPolicy();
	/**
	 *  Do the Operat Policy dialog.
	 */
	void showOperatPolicy();


	/**
	 * do the anti-addiction check.
	 */
	void queryAntiAddiction();
	/**
	 *     post the GiftCode
	 */
	void postGiftCode( String giftCode);

	/**
	 *       do the realNameRegister.
	 */
	void realNameRegister();
	/**
	 *      submit extra data
	 */
	void submitExtraData(UserExtraData extraData);

	/**
	 *   show the current plt share dialog.
	 */
	void showShareUI();


}
