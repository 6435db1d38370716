/*
 * Turns the key injection reply into one listener call. success casts the body to
 * KeyInjectionResponse and passes it to handleResponse, which calls onSuccess for code 200 and
 * onError with SDK code 45006 otherwise. failure logs the error and calls injectKeys again while
 * the message mentions an EOFException and requestCount is at most 2.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.KeyInjectionResponse;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.LogUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class KeyInjectionCallback implements Callback {

	final KeyInjectionRequest request;
	final KeyInjectionRequest.KeyInjectionListener listener;

	KeyInjectionCallback(KeyInjectionRequest request, KeyInjectionRequest.KeyInjectionListener listener) {
		this.request = request;
		this.listener = listener;
	}

	public void handleResponse(KeyInjectionResponse keyInjectionResponse, Response response) {
		// A null body is reported as an error.
		if (keyInjectionResponse != null) {
			int responseCode = NumberParser.parseIntOrZero(keyInjectionResponse.getResponseCode());

			if (responseCode == 200) {
				// Only a 200 reply resets the counter in this method; error replies and a null
				// body leave it as it is.
				request.requestCount = 0;
				listener.onSuccess(keyInjectionResponse);
			} else {
				// The server's message and parsed code travel with 45006; a non-numeric code is
				// passed as 0.
				listener.onError(ErrorUtil.createErrorHolder(keyInjectionResponse.getErrorMessage(), responseCode, 45006));
			}
		} else {
			listener.onError(ErrorUtil.createErrorHolder("KeyInjection Empty Response", 0, 45006));
		}
	}

	@Override
	public void failure(RetrofitError error) {
		// Logged before the retry decision, so each failed attempt appears in the log.
		LogUtil.logInfo(KeyInjectionRequest.TAG, error.toString());

		// Retry when the response body was cut short
		if (error.toString().contains("java.io.EOFException") && request.requestCount <= 2) {
			// At most three sends: the counter is 1 after the first send, and a retry needs it at
			// 2 or less.
			request.injectKeys(listener);
		} else {
			request.requestCount = 0;
			String errorMsg = error.getCause() != null ? error.getCause().getMessage() : "KeyInjection Network Failed";
			int errorCode = ErrorUtil.getErrorCode(error);
			listener.onError(ErrorUtil.createErrorHolder(errorMsg, 0, errorCode));
		}
	}

	@Override
	public void success(Object o, Response response) {
		KeyInjectionResponse responseObj = (KeyInjectionResponse) o;
		handleResponse(responseObj, response);
	}
}
