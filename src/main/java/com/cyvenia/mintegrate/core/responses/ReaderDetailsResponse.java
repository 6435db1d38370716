/*
 * Holds reader details and carries three of them across a Parcel. writeToParcel and the Parcel
 * constructor move the serial number, battery status and reader model in the same order, and
 * CREATOR rebuilds objects through that constructor.
 */
package com.cyvenia.mintegrate.core.responses;

import android.os.Parcel;
import android.os.Parcelable;

public class ReaderDetailsResponse extends BaseResponse implements Parcelable {

    private String mSerialNumber;
    private String mBatteryStatus;
    private String mReaderModel;
    private String mHardwareName;
    private boolean mSupportsContactless;

    public ReaderDetailsResponse() {

    }

    /**
     * Reads in the order writeToParcel writes. After this the hardware name is still null and the
     * contactless flag is still false, because neither is in the stream.
     */
    public ReaderDetailsResponse(Parcel in) {
        setSerialNumber(in.readString());
        setBatteryStatus(in.readString());
        setReaderModel(in.readString());
    }

    /**
     * Android reads this static field to rebuild instances; ReaderDetailsResponseCreator calls the
     * Parcel constructor above.
     */
    public static final Creator<ReaderDetailsResponse> CREATOR = new ReaderDetailsResponseCreator();

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getBatteryStatus() {
        return mBatteryStatus;
    }

    public String getReaderModel() {
        return mReaderModel;
    }

    public String getHardwareName() {
        return mHardwareName;
    }

    public boolean isContactlessSupported() {
        return mSupportsContactless;
    }

    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    public void setBatteryStatus(String mBatteryStatus) {
        this.mBatteryStatus = mBatteryStatus;
    }

    public void setReaderModel(String mReaderModel) {
        this.mReaderModel = mReaderModel;
    }

    public void setHardwareName(String mHardwareName) {
        this.mHardwareName = mHardwareName;
    }

    public void setContactlessSupported(boolean isSupported) {
        mSupportsContactless = isSupported;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor. A new field has to be written and read at
        // the same position in both, or every later read shifts.
        dest.writeString(mSerialNumber);
        dest.writeString(mBatteryStatus);
        dest.writeString(mReaderModel);
    }
}
