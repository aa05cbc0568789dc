/*
 * Serializable record of one signed-in user, which SignInActivity returns in the "userResult"
 * extra and caches as Gson JSON. Both constructors set the login type and three identity strings,
 * and the second also sets an access token. version and applicationID are set only through
 * setters. toString returns the Gson JSON of all fields.
 */
package com.cw.sdk.ui;

import android.support.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 用户实体（user）
 */
@Keep
public class UserResult implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String version;
	private String applicationID;


	/**
	 * SignInActivity uses this number as the name of the per-type cache file.
	 */
	private int loginType;

	private String openName;
	private String userNick;
	private String openID;
	private String access_token;

	/**
	 * access_token stays null here; the guest path passes the device id for all three strings.
	 */
	public UserResult(int loginType, String openName, String userNick,
			String openID) {
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
	}

	public UserResult(int loginType, String openName, String userNick,
			String openID, String access_token) {
		this.loginType = loginType;
		this.openName = openName;
		this.userNick = userNick;
		this.openID = openID;
		this.access_token=access_token;
	}


	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getOpenName() {
		return openName;
	}

	public void setOpenName(String openName) {
		this.openName = openName;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getOpenID() {
		return openID;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
