/*
 * Plain mutable holder of five string fields, set and read through paired accessors, with the
 * response code and error message coming from BaseResponse. Nothing here parses or checks a value,
 * so any field may be null.
 */
package com.cyvenia.mintegrate.core.responses;

public class OnlineAuthResponse extends BaseResponse {

    private String transactionId;
    private String merchantTradingName;
    private String data;
    private String cardHolderName;
    private String applicationLabel;

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getData() {
        return data;
    }

    public String getMerchantTradingName() {
        return merchantTradingName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMerchantTradingName(String merchantTradingName) {
        this.merchantTradingName = merchantTradingName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public String toString() {
        // Builds the text only from the transaction id, data and the inherited response code and
        // error message. The cardholder name, label and merchant name are not included, and null
        // fields print as "null".
        return "Response [transactionId=" + transactionId + ", data=" + data
                + ", responseCode=" + super.getResponseCode()
                + ", errorMessage=" + super.getErrorMessage() + "]";
    }

}
