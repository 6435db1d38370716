/*
 * Builds ConfigureRequest objects from a Parcel through that class's Parcel constructor, and
 * allocates typed arrays for Android's Parcelable unmarshalling; both Creator overrides delegate
 * to the typed helpers.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class ConfigureRequestCreator implements Parcelable.Creator {

    public ConfigureRequest createRequest(Parcel source) {
        return new ConfigureRequest(source);
    }

    public ConfigureRequest[] createRequestArray(int size) {
        return new ConfigureRequest[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createRequest(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createRequestArray(size);
    }
}
