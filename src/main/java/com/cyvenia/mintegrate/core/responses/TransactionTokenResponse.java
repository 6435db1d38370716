package com.cyvenia.mintegrate.core.responses;

/**
 * The one-use token that the next online authorisation or cancel sends.
 */
public class TransactionTokenResponse extends BaseResponse {

    private String transactionToken;

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }
}
