/*
 * Adds one string id, stored and returned as given, to the inherited response data.
 */
package com.cyvenia.mintegrate.core.responses;

public class UpdateTransactionsResponse extends BaseResponse {

    private String updateId;

    public String getUpdateId() {
        return updateId;
    }

    public void setUpdateId(String updateId) {
        this.updateId = updateId;
    }
}
