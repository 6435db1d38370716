/*
 * Receives the Retrofit result of a terminal upgrade post sent by TerminalUpgradeRequest and turns
 * it into one listener call. Codes 200 and 201 are a success, and 201 marks the reply as bringing
 * new files. Any other code, or a missing body, becomes an ErrorHolder whose SDK reason comes from
 * a fixed table. A failure caused by an early end of stream resends through the request. Both use
 * the retryCount kept on the request, which handleResponse sets back to zero whenever a body
 * arrives.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.TMSResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.ErrorUtil;
import com.cyvenia.mintegrate.sdk.utils.NumberParser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class TerminalUpgradeCallback implements Callback {
    final TerminalUpgradeRequest request;
    final TerminalUpgradeRequest.UpgradeListener listener;

    TerminalUpgradeCallback(TerminalUpgradeRequest req, TerminalUpgradeRequest.UpgradeListener listener){
        this.request=req;
        this.listener=listener;
    }

    public void handleResponse(TMSResponse response, retrofit.client.Response response1) {
        request.retryCount = 0;
        // A null body gives code 0, which lands in the default reason 45003 below.
        int code = (response != null) ? NumberParser.parseIntOrZero(response.getResponseCode()) : 0;
        if (listener!=null && response!=null && (code == 200 || code == 201)) {
            // hasNewFiles is true only when the code text equals "201"; a 200 reports false.
            if (response.getResponseCode().equalsIgnoreCase(String.valueOf(201))) {
                listener.onSuccess(response, true);
            } else
                listener.onSuccess(response, false);
        } else {
            int reason;
            // Server codes 1017 to 1021 map to fixed SDK reasons, with 1019 and 1020 sharing
            // 45002; every other code becomes 45003.
            switch (code) {
                case 1017:
                    reason = 45004;
                    break;
                case 1018:
                    reason = 45005;
                    break;
                case 1019:
                case 1020:
                    reason = 45002;
                    break;
                case 1021:
                    reason = 45001;
                    break;
                default:
                    reason = 45003;
                    break;
            }
            // Without a body there is no server message, so a fixed network-failure text is used.
            String message = (response != null) ? response.getErrorMessage() : "TMS Network failed";
            ErrorHolder error = ErrorUtil.createErrorHolder(message, 0, reason);
            listener.onError(error);
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // With no listener the failure is dropped and no resend happens.
        if (listener!=null) {
            // A connection closed early is retried a limited number of times
            if (retrofitError.toString().contains("java.io.EOFException") && request.retryCount <= 2) {
                // requestUpgrade adds one to retryCount per send, so counts 1 and 2 resend and
                // count 3 reports the error: at most three sends in a row.
                request.requestUpgrade(listener);
            } else {
                // The reason comes from ErrorUtil's reading of the Retrofit error; the message
                // prefers the cause's text.
                int reason = ErrorUtil.getErrorCode(retrofitError);
                String message = (retrofitError.getCause()!=null)? retrofitError.getCause().getMessage() : "TMS Network failed";
                ErrorHolder error = ErrorUtil.createErrorHolder(message, 0, reason);
                listener.onError(error);
            }
        }
    }

    @Override
    public void success(Object o, Response response) {
        // The cast relies on the adapter's converter producing a TMSResponse.
        handleResponse((TMSResponse) o, response);
    }
}
