/*
 * Maps Retrofit failures to the SDK's numeric error codes, and bundles a message with internal and
 * external codes into an ErrorHolder.
 */
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

import retrofit.RetrofitError;

public class ErrorUtil {

    public static int getErrorCode(RetrofitError error) {
        // any failure other than an HTTP error status
        int errorCode = 70003;

        // Only the HTTP kind, an error status from the server, switches the code to 70004; the
        // network, conversion and unexpected kinds keep 70003.
        switch (error.getKind()) {
            case HTTP:
                errorCode = 70004;
                break;
        }
        return errorCode;
    }


    public static ErrorHolder createErrorHolder(String incomingMessage, int internalError,  int externalError) {
        ErrorHolder returnError = new ErrorHolder();
        returnError.setInternalError(internalError);
        returnError.setExternalError(externalError);
        returnError.setInternalErrorMessage(incomingMessage);
        return returnError;
    }
}
