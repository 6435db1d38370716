/*
 * Rebuilds SubmitVoidRequest objects from a Parcel for Android's Parcelable machinery and
 * allocates typed arrays for them.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitVoidRequestCreator implements Parcelable.Creator<SubmitVoidRequest> {

	@Override
	public SubmitVoidRequest createFromParcel(Parcel source)
	{
		return readSubmitVoidRequest(source);
	}

	public SubmitVoidRequest readSubmitVoidRequest(Parcel pcl)
	{
		// Reading the fields is left entirely to the void request's Parcel constructor.
		return new SubmitVoidRequest(pcl);
	}

	public SubmitVoidRequest[] newSubmitVoidRequestArray(int size)
	{
		return new SubmitVoidRequest[size];
	}

	@Override
	public SubmitVoidRequest[] newArray(int size)
	{
		return newSubmitVoidRequestArray(size);
	}
}
