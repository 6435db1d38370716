/*
 * Holds the response code and error message that the other response classes inherit; both are
 * plain strings and stay null until set.
 */
package com.cyvenia.mintegrate.core.responses;

public class BaseResponse {

	private String responseCode;
	private String errorMessage;
	
	public String getErrorMessage() {
		return errorMessage;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
}
