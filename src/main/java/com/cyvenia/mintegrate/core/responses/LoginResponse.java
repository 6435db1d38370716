/*
 * Carries a login reply: a user ID, an auth token, a PIN and a list of user settings, each null
 * until its setter runs, on top of the inherited response code and error message.
 */
package com.cyvenia.mintegrate.core.responses;

import com.cyvenia.mintegrate.core.models.UserSetting;

import java.util.List;

public class LoginResponse extends BaseResponse{

	private String mUserID;
	private String mAuthToken;
	private String mPin;
	/**
	 * Unlike the list in KeyInjectionResponse, this one starts null, so check it before iterating.
	 */
	private List<UserSetting> settings;
	
	public String getAuthToken() {
		return mAuthToken;
	}
	public String getPin() {
		return mPin;
	}
	public String getUserID() {
		return mUserID;
	}
	public List<UserSetting> getUserSettings() {
		return settings;
	}
	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}
	public void setPin(String pin) {
		mPin = pin;
	}
	public void setUserID(String userID) {
		mUserID = userID;
	}
	public void setUserSettings(List<UserSetting> settings) {
		this.settings = settings;
	}
}
