/*
 * Query parameters for listing transactions, added to the RequestBase fields. They cover paging by
 * page number and record count, a latest flag, and text filters for search string, request id,
 * card holder name, sales notes, card number and a start and end date. The Parcel constructor and
 * writeToParcel mirror each other value by value. That parcel order differs from the field
 * declaration order, so a new field must go into both methods at the same position. None of the
 * setters parses, checks or combines its input.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * GetTransactionsRequest
 *
 * Request class for requesting the list of payment transactions through the GetTransactions API feature.
 *
 */
public final class GetTransactionsRequest extends RequestBase {

    // region Private fields
    private String transactionsRequestId, salesNotes, searchString, cardHolderName, cardNumber,startDate, endDate;
    /**
     * Both default to 0 and are stored unchecked, so zero or negative page numbers and record
     * counts pass through unchanged.
     */
    private int requestWithPageNumber, numberofRecords;
    /**
     * Defaults to false and is parceled as an int.
     */
    private boolean latest;

    // endregion

    // region Constructor and accessors
    public GetTransactionsRequest() {
    }

    public GetTransactionsRequest(Parcel source) {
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
        // The two paging ints come straight after the map, matching where writeToParcel puts them.
        this.setRequestWithPageNumber(source.readInt());
        this.setNumberofRecords(source.readInt());
        this.setSearchString(source.readString());
        this.setTransactionsRequestId(source.readString());
        // Only the value 1 reads as true; writeToParcel writes either 1 or 0.
        this.setLatest(source.readInt() == 1);
        this.setCardHolderName(source.readString());
        this.setSalesNotes(source.readString());
        this.setCardNumber(source.readString());
        this.setStartDate(source.readString());
        this.setEndDate(source.readString());
    }

    public int getRequestWithPageNumber() {
        return requestWithPageNumber;
    }

    public void setRequestWithPageNumber(int requestWithPageNumber) {
        this.requestWithPageNumber = requestWithPageNumber;
    }

    public int getNumberofRecords() {
        return numberofRecords;
    }

    public void setNumberofRecords(int numberofRecords) {
        this.numberofRecords = numberofRecords;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getTransactionsRequestId() {
        return transactionsRequestId;
    }

    public void setTransactionsRequestId(String transactionsRequestId) {
        this.transactionsRequestId = transactionsRequestId;
    }

    public boolean isLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public String getSalesNotes() {
        return salesNotes;
    }

    public void setSalesNotes(String salesNotes) {
        this.salesNotes = salesNotes;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * Kept as the caller's string. Nothing parses the date or checks that it comes before endDate.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Stored as given, and null is allowed.
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    // endregion

    // region Parcelable implementation
    public static final Parcelable.Creator<GetTransactionsRequest> CREATOR = new GetTransactionsRequestCreator();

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
        // Paging ints are written right after the external data, in the order the Parcel
        // constructor reads them.
        dest.writeInt(this.getRequestWithPageNumber());
        dest.writeInt(this.getNumberofRecords());
        dest.writeString(this.getSearchString());
        dest.writeString(this.getTransactionsRequestId());
        // Written as 1 or 0 to match the == 1 test used when reading.
        dest.writeInt(this.isLatest() ? 1 : 0);
        dest.writeString(this.getCardHolderName());
        dest.writeString(this.getSalesNotes());
        dest.writeString(this.getCardNumber());
        dest.writeString(this.getStartDate());
        // Last value written; it must stay last so it lines up with setEndDate in the Parcel
        // constructor.
        dest.writeString(this.getEndDate());
    }
    //endregion
}
