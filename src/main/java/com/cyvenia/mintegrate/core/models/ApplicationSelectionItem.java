package com.cyvenia.mintegrate.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ApplicationSelectionItem
 *
 * This class defines the information about the selectable AID. The AID could be for credit account
 * or debit account; a list of ApplicationSelectionItem is passed in the callback onCardApplicationSelection(session, items)
 * of the ChipnPinCallback.
 *
 */
public class ApplicationSelectionItem implements Parcelable {

    // region Private fields
    private String applicationLabel;
    private String aidICC;
    // endregion

    // region Constructor and accessors
    public ApplicationSelectionItem() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; reordering either side corrupts
     * both strings.
     */
    public ApplicationSelectionItem(Parcel parcel) {
        this.applicationLabel = parcel.readString();
        this.aidICC = parcel.readString();
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getAidICC() {
        return aidICC;
    }

    public void setAidICC(String aidICC) {
        this.aidICC = aidICC;
    }
    //endregion

    // region Parcelable implementation
    public static final Parcelable.Creator<ApplicationSelectionItem> CREATOR = new ApplicationSelectionItemCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.applicationLabel);
        dest.writeString(this.aidICC);
    }
    //endregion
}
