package com.cyvenia.mintegrate.sdk.dto;

/**
 * An error on its way to a callback: the server's (internal) code and message, and the SDK's
 * (external) error code.
 */
public class ErrorHolder {

    /**
     * Set to 0 on the key injection path when the server gave no response code.
     */
    private int internalError;
    /**
     * For example, 45008 when the key set from the server is incomplete.
     */
    private int externalError;
    private String internalErrorMessage;

    public int getInternalError() {
        return internalError;
    }

    public void setInternalError(int internalError) {
        this.internalError = internalError;
    }

    public int getExternalError() {
        return externalError;
    }

    public void setExternalError(int externalError) {
        this.externalError = externalError;
    }

    public String getInternalErrorMessage() {
        return internalErrorMessage;
    }

    public void setInternalErrorMessage(String internalErrorMessage) {
        this.internalErrorMessage = internalErrorMessage;
    }
}
