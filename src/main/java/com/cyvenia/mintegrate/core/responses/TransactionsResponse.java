/*
 * Holds a total kept as text and a list of transaction summaries, on top of the inherited response
 * data.
 */
package com.cyvenia.mintegrate.core.responses;

import java.util.ArrayList;
import java.util.List;

public class TransactionsResponse extends BaseResponse {

    private String total;
    /**
     * Starts empty, so getTransactionList returns a list rather than null unless the setter is
     * given null. The getter returns the held list itself, so a caller's changes show here.
     */
    private List<GetTransactionsResponse.TransactionSummary> transactionList = new ArrayList<>();

    public String getTotal() {
        return total;
    }

    public List<GetTransactionsResponse.TransactionSummary> getTransactionList() {
        return transactionList;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setTransactionList(List<GetTransactionsResponse.TransactionSummary> transactionList) {
        this.transactionList = transactionList;
    }
}
