/*
 * Turns the reply to a forgotten-PIN request into one listener call. success casts the body and
 * passes it to handleResponse, which sends code 200, and also code 1031, to onSuccess. It maps the
 * other codes to SDK codes for onError. failure sends again through forgotPin while the transport
 * error mentions an EOFException and requestCount is at most 2. ForgetPinRequest raises that
 * counter before each send, and any received body resets it.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.AuthenticationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ForgetPinCallback implements Callback {

    final ForgetPinRequest request;
    final ForgetPinRequest.ForgetPinListener listener;

    ForgetPinCallback(ForgetPinRequest request, ForgetPinRequest.ForgetPinListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void handleResponse(AuthenticationResponse authenticationResponse, Response response) {
        // Reset before the body is checked, so a null body or an error code still leaves the next
        // forgotPin call with the full retry budget.
        request.requestCount = 0;
        if (authenticationResponse == null) {
            listener.onError(ErrorUtil.createErrorHolder("ForgetPin Empty Response", 0, 25008));
            return;
        }
        // A missing or non-numeric code parses to 0 and falls into the default 25008 branch.
        int responseCode = NumberParser.parseIntOrZero(authenticationResponse.getResponseCode());
        ErrorHolder errorHolder = new ErrorHolder();
        if (responseCode == 200) {
            listener.onSuccess(authenticationResponse);
        } else {
            if (responseCode == 1030) {
                errorHolder.setExternalError(25009);
            } else if (responseCode == 1031) {
                // Code 1031 counts as success: the listener gets the body through onSuccess and no
                // error holder is filled.
                listener.onSuccess(authenticationResponse);
                return;
            } else if (responseCode == 1032) {
                errorHolder.setExternalError(25008);
            } else if (responseCode == 1041) {
                errorHolder.setExternalError(25000);
            } else if (responseCode == 1042) {
                errorHolder.setExternalError(25011);
            } else {
                errorHolder.setExternalError(25008);
            }
            // For code 1042, the listener gets external 25011, internal 1042 and the server's
            // error message.
            errorHolder.setInternalError(responseCode);
            errorHolder.setInternalErrorMessage(authenticationResponse.getErrorMessage());
            listener.onError(errorHolder);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // The counter is 1 after the first send, so EOF failures retry at counts 1 and 2, giving
        // at most three sends before onError.
        if (error.toString().contains("java.io.EOFException") && request.requestCount <= 2) {
            request.forgotPin(listener);
        } else {
            request.requestCount = 0;
            // Without a cause the fixed text is used; the error code comes from
            // ErrorUtil.getErrorCode.
            String errorMsg = error.getCause() != null ? error.getCause().getMessage() : "ForgetPin Network Failed";
            int errorCode = ErrorUtil.getErrorCode(error);
            listener.onError(ErrorUtil.createErrorHolder(errorMsg, 0, errorCode));
        }
    }

    @Override
    public void success(Object o, Response response) {
        AuthenticationResponse responseObj = (AuthenticationResponse) o;
        handleResponse(responseObj, response);
    }
}
