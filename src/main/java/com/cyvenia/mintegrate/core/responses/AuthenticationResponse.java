/*
 * Carries an authentication reply: an auth token and an activation flag, on top of the inherited
 * response code and error message.
 */
package com.cyvenia.mintegrate.core.responses;

public class AuthenticationResponse extends BaseResponse{

	private boolean isActivationRequired;
	private String authToken;
	public boolean IsActivationRequired() {
		return isActivationRequired;
	}
	public String getAuthToken() {
		return authToken;
	}
	public void setActivationRequired(boolean isActivationRequired) {
		this.isActivationRequired = isActivationRequired;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
}
