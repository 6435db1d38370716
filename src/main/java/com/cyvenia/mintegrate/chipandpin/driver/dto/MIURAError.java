package com.cyvenia.mintegrate.chipandpin.driver.dto;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;

/**
 * Error reported by the driver to its listeners: a code, a text and, for reversals, the reason
 * and the second-generation cryptogram data.
 */
public class MIURAError {
    private int errorCode;
    private String errorMessage;
    private MIURATransactionResponse.ReversalReason reversalReasonCode;
    private String secondGenCryptoEMV;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public MIURATransactionResponse.ReversalReason getReversalReasonCode() {
        return reversalReasonCode;
    }

    public void setReversalReasonCode(MIURATransactionResponse.ReversalReason reversalReasonCode) {
        this.reversalReasonCode = reversalReasonCode;
    }

    public String getSecondGenCryptoEMV() {
        return secondGenCryptoEMV;
    }

    public void setSecondGenCryptoEMV(String secondGenCryptoEMV) {
        this.secondGenCryptoEMV = secondGenCryptoEMV;
    }
}
