/*
 * Lets Android's Parcelable machinery rebuild SubmitRefundRequest objects from a Parcel and
 * allocate typed arrays of them.
 */
package com.cyvenia.mintegrate.core.requests;

import android.os.Parcel;
import android.os.Parcelable;

final class SubmitRefundRequestCreator implements Parcelable.Creator<SubmitRefundRequest> {

	@Override
	public SubmitRefundRequest createFromParcel(Parcel source)
	{
		return readSubmitRefundRequest(source);
	}

	public SubmitRefundRequest readSubmitRefundRequest(Parcel pcl)
	{
		// The refund request's Parcel constructor reads the fields, and this class adds no checks
		// of its own.
		return new SubmitRefundRequest(pcl);
	}

	public SubmitRefundRequest[] newSubmitRefundRequestArray(int size)
	{
		return new SubmitRefundRequest[size];
	}

	@Override
	public SubmitRefundRequest[] newArray(int size)
	{
		return newSubmitRefundRequestArray(size);
	}
}
