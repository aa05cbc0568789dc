/*
 * Implements the user plugin by passing login, logout, the account center, sharing and the terms,
 * privacy and refund screens on to the CoolWinGameSDK singleton. init hands CWSDK's parameters to
 * that SDK, so it must run before the other calls.
 */
package com.cw.sdk;

import android.app.Activity;

import com.cw.sdk.utils.Arrays;

public class GoogleGameUser  extends CWUserAdapter {
    public GoogleGameUser() {  
    } 
    
    public GoogleGameUser(Activity context) {
    }

	/**
	 * isSupportMethod answers true only for these four names, even though methods such as
	 * showUserTerms are also overridden.
	 */
	private String[] supportedMethods = {"login", "logout", "showAccountCenter", "showShareUI"};

	@Override
	public void init() {
		CoolWinGameSDK.getInstance().initSDK(CWSDK.getInstance().getSDKParams());
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}

	@Override
	public void login() {

			CoolWinGameSDK.getInstance().login();
	}

	
	@Override
	public boolean showAccountCenter() {
		CoolWinGameSDK.getInstance().showAccountCenter();
		// Always true, because the call is forwarded without any result being checked.
		return true;
	}
	
	@Override
	public void logout() {
		CoolWinGameSDK.getInstance().logout();
	}


	@Override
	public void showShareUI() {
		CoolWinGameSDK.getInstance().showShareUI();
	}

	
	
	@Override
	public void showUserTerms() {
		CoolWinGameSDK.getInstance().showUserTerms();
	}
	
	@Override
	public void showPrivacyPolicy() {
		CoolWinGameSDK.getInstance().showPrivacyPolicy();
	}
	
	
	@Override
	public void showRefundPolicy(){
		CoolWinGameSDK.getInstance().showRefundPolicy();
	}

	@Override
	public void showOperatPolicy() {
	}


	
}
