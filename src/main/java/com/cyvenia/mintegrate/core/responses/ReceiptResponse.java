package com.cyvenia.mintegrate.core.responses;

/**
 * The user's receipt for one transaction, as a Base64 image the printer can take.
 */
public class ReceiptResponse extends BaseResponse {

    private String receipt;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
