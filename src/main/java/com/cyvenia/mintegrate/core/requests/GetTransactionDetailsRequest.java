/*
 * Names a previously processed transaction for a details lookup, either by invoice number or by a
 * TransactionSummary taken from a GetTransactions response, on top of the RequestBase fields.
 * writeToParcel writes nine inherited strings, the external-data map, the summary as a nested
 * Parcelable and then the invoice number. The Parcel constructor reads them back in that same
 * order.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvenia.mintegrate.core.responses.GetTransactionsResponse;

import java.util.HashMap;

/**
 * GetTransactionDetailsRequest
 *
 * Request class for the GetTransactionDetails API feature.
 * This class carries information identifying a previously processed transaction.
 *
 */
public class GetTransactionDetailsRequest extends RequestBase {

    // region Private fields
    private String invoiceNumber;
    /**
     * Package-private, so classes in this package can read or assign it directly without the
     * accessors.
     */
    GetTransactionsResponse.TransactionSummary transactionSummary;
    // endregion

    // region Constructor and accessors
    public GetTransactionDetailsRequest() {
    }

    public GetTransactionsResponse.TransactionSummary getTransactionSummary() {
        return transactionSummary;
    }

    public void setTransactionSummary(GetTransactionsResponse.TransactionSummary transactionSummary) {
        this.transactionSummary = transactionSummary;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public GetTransactionDetailsRequest(Parcel source) {
        this.setAmount(source.readString());
        this.setNotes(source.readString());
        this.setLatitude(source.readString());
        this.setLongitude(source.readString());
        this.setAltitude(source.readString());
        this.setAuthToken(source.readString());
        this.setUserID(source.readString());
        this.setUserPin(source.readString());
        this.setRefundableAmount(source.readString());
        this.setExternalData((HashMap) source.readSerializable());
        // The summary's class loader lets readParcelable find its creator. The cast relies on a
        // TransactionSummary, or null, being at this position in the parcel.
        this.setTransactionSummary((GetTransactionsResponse.TransactionSummary) source.readParcelable(GetTransactionsResponse.TransactionSummary.class.getClassLoader()));
        this.setInvoiceNumber(source.readString());
    }
    //endregion

    // region Parcelable implementation
    public static final Parcelable.Creator<GetTransactionDetailsRequest> CREATOR = new GetTransactionDetailsRequestCreator();

    /**
     * Returns 0 because nothing in this request is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getAmount());
        dest.writeString(this.getNotes());
        dest.writeString(this.getLatitude());
        dest.writeString(this.getLongitude());
        dest.writeString(this.getAltitude());
        dest.writeString(this.getAuthToken());
        dest.writeString(this.getUserID());
        dest.writeString(this.getUserPin());
        dest.writeString(this.getRefundableAmount());
        dest.writeSerializable(this.getExternalData());
        // Writes the summary nested with flags 0. A null summary is written as null and is read
        // back as null by the constructor.
        dest.writeParcelable(this.transactionSummary, 0);
        dest.writeString(this.getInvoiceNumber());
    }
    //endregion
}
