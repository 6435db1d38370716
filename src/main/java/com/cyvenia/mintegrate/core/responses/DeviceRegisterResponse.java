/*
 * Describes the outcome of a device registration as a status plus an error code and message, and
 * writes them to a Parcel in the order message, code, status. The accessor overrides keep the code
 * and message in this class's own fields, so reads and writes go through error_code and
 * error_message rather than the BaseResponse fields.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DeviceRegisterResponse contains device registration response.
 */
public class DeviceRegisterResponse extends BaseResponse implements Parcelable {

	public enum ResponseStatus { success, failed, failure, unknown };

	/**
	 * Stays unknown until setStatus is called.
	 */
	private ResponseStatus status = ResponseStatus.unknown;
	private String error_message;
	private String error_code;

	@Override
	public String getErrorMessage() {
		return error_message;
	}

	@Override
	public String getResponseCode() {
		return error_code;
	}

	public ResponseStatus getStatus() {
		return status;
	}

	@Override
	public void setErrorMessage(String error_message) {
		this.error_message = error_message;
	}

	@Override
	public void setResponseCode(String error_code) {
		this.error_code = error_code;
	}


	public void setStatus(ResponseStatus status) {
		this.status = status;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.getErrorMessage());
		out.writeString(this.getResponseCode());
		out.writeSerializable(this.status);
	}

	public static final Parcelable.Creator<DeviceRegisterResponse> CREATOR = new DeviceRegisterCreator();

}
