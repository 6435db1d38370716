/*
 * Creator for the nested GetTransactionsResponse.TransactionSummary type: reading is delegated to
 * its Parcel constructor, and arrays are made with null slots.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

final class TransactionSummaryCreator implements Parcelable.Creator{

    @Override
    public GetTransactionsResponse.TransactionSummary createFromParcel(Parcel source) {
        return readTransactionSummary(source);
    }

    @Override
    public GetTransactionsResponse.TransactionSummary[] newArray(int size) {
        return newTransactionSummaryArray(size);
    }

    /**
     * Uses the nested class's Parcel constructor, so the field order is defined there, not here.
     */
    public GetTransactionsResponse.TransactionSummary readTransactionSummary(Parcel in) {
        return new GetTransactionsResponse.TransactionSummary(in);
    }

    public GetTransactionsResponse.TransactionSummary[] newTransactionSummaryArray(int size) {
        return new GetTransactionsResponse.TransactionSummary[size];
    }
}
