package com.cyvenia.mintegrate.core.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * UserSetting
 *
 * This class defines a setting identified by the 'property' field. The current value is in the
 * 'value' field, in the format defined by the 'type' field. Further definition in the format is
 * contained in the 'subType' field.
 *
 */
public class UserSetting implements Parcelable {

    // region Enum Types
    public enum Type {NUMERIC, BOOLEAN, TEXT, UNKNOW}
    public enum SubType {PERCENTAGE, AMOUNT, UNKNOW}
    //endregion

    // region Private fields
    private String property;
    /**
     * Type and subType default to UNKNOW rather than null, so an unset setting still has a usable
     * format.
     */
    private Type type = Type.UNKNOW;
    private SubType subType = SubType.UNKNOW;
    private boolean enabled;
    private boolean editAllowed;
    /**
     * Value is untyped; its Java type should agree with the 'type' field, because nothing here
     * checks it.
     */
    private Object value;
    //endregion

    // region Constructor and accessors

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public SubType getSubType() {
        return subType;
    }

    public void setSubType(SubType subType) {
        this.subType = subType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEditAllowed() {
        return editAllowed;
    }

    public void setEditAllowed(boolean editAllowed) {
        this.editAllowed = editAllowed;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
    // endregion

    // region Parcelable implementation
    public static final Creator<UserSetting> CREATOR = new UserSettingCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(property);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeSerializable(type);
        dest.writeSerializable(subType);
        // writeValue only accepts types Parcel knows, so value must be one of them or writing
        // fails.
        dest.writeValue(value);
        dest.writeByte((byte) (editAllowed ? 1 : 0));

    }
    //endregion

}
