/*
 * Rebuilds ApplicationSelectionItem objects from a Parcel by passing the parcel to the item's
 * Parcel constructor, which reads the label and AID in the order writeToParcel wrote them.
 * newArray only allocates a typed array.
 */
package com.cyvenia.mintegrate.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * This class creates full ApplicationSelectionItem object from Parcel object
 *
 * This class is not exported.
 *
 */
final class ApplicationSelectionItemCreator implements Parcelable.Creator {
    @Override
    public ApplicationSelectionItem createFromParcel(Parcel source) {
        return createItem(source);
    }

    @Override
    public ApplicationSelectionItem[] newArray(int i) {
        return createArray(i);
    }

    public ApplicationSelectionItem createItem(Parcel parcel) {
        return new ApplicationSelectionItem(parcel);
    }

    public ApplicationSelectionItem[] createArray(int size) {
        // Every slot starts null; the caller fills the array.
        return new ApplicationSelectionItem[size];
    }
}
