/*
 * Rebuilds a UserSetting from a Parcel by reading property, enabled, type, subType, value and
 * editAllowed in exactly the order UserSetting.writeToParcel writes them. Changing the order on
 * one side without the other shifts every later value.
 */
package com.cyvenia.mintegrate.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * This class creates full UserSetting object from Parcel object
 *
 * This class is not exported.
 *
 */
final class UserSettingCreator implements Parcelable.Creator {
    @Override
    public UserSetting createFromParcel(Parcel parcel) { return createSetting(parcel); }

    @Override
    public UserSetting[] newArray(int i) { return createArray(i); }

    public UserSetting createSetting(Parcel parcel) {
        UserSetting setting = new UserSetting();

        setting.setProperty(parcel.readString());
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        setting.setEnabled(parcel.readByte() != 0);
        setting.setType((UserSetting.Type) (parcel.readSerializable()));
        setting.setSubType((UserSetting.SubType) (parcel.readSerializable()));
        // UserSetting's class loader lets readValue resolve the class of the stored value object.
        setting.setValue(parcel.readValue(UserSetting.class.getClassLoader()));
        setting.setEditAllowed(parcel.readByte() != 0);

        return setting;
    }

    public UserSetting[] createArray(int size) {
        return new UserSetting[size];
    }
}
