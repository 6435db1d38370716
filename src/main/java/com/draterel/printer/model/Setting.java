/*
 * Holds one printer setting: its current value, a type name, a range string, access text and
 * separate readable and writable flags. isValid picks a validator from the type and builds it from
 * the range. How the range is read depends on the type: "min-max" for numbers and string lengths,
 * a comma list for enum and bool, and nothing at all for IPv4 addresses.
 */
package com.draterel.printer.model;

import com.printer.setting.validation.DoubleRangeValidator;
import com.printer.setting.validation.IpAddressValidator;
import com.printer.setting.validation.ListValidator;
import com.printer.setting.validation.LengthValidator;
import com.printer.setting.validation.LongRangeValidator;
import com.printer.setting.validation.SettingType;
import com.printer.setting.validation.SettingValidator;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.ANY, setterVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Setting implements Serializable {

    private static final long serialVersionUID = -7840487209755339898L;
    private String value;
    private String type;
    /**
     * Free text whose meaning depends on type. For example, "0-100" for an integer, or "on,off"
     * for an enum.
     */
    private String range;
    /**
     * Readable and writable are set only through their setters. They are never derived from the
     * access text.
     */
    private boolean readable;
    private boolean writable;
    private String access;

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setReadable(boolean flag) {
        readable = flag;
    }

    public void setWritable(boolean flag) {
        writable = flag;
    }

    public boolean isReadable() {
        return readable;
    }

    @JsonIgnore
    public boolean isValid(String val) {
        // A null or unrecognised type leaves validator null, and then every value is accepted. For
        // example, with type "integer" and range "0-10", "11" is rejected and "7" passes. With
        // type "widget", any value passes.
        SettingValidator validator = null;
         SettingType settingType = SettingType.fromLabel(this.type);
         if (settingType!= null) {
            switch(settingType) {
                case DOUBLE:  validator = new DoubleRangeValidator(range);
                              break;
                case INTEGER: validator = new LongRangeValidator(range);
                              break;
                case ENUM: case BOOL: validator = new ListValidator(range);
                              break;
                case STRING: validator = new LengthValidator(range);
                              break;
                case IPV4ADDRESS: validator = new IpAddressValidator(range);
            }
        }

        return validator == null || validator.isValid(val);

    }

    public void setAccess(String access){
        this.access = access;
    }

    public boolean isWritable() {
        return writable;
    }

    public String getAccess() {
        return access;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
     // Normalises known types to their lowercase label, so "INTEGER" is returned as "integer".
     // Unknown type text is returned exactly as stored.
     SettingType settingType = SettingType.fromLabel(this.type);
     if (settingType != null) {
        return settingType.toString();
     }
        return type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @JsonIgnore
    public boolean isReadOnly(){
        // Needs access to be set first. Access "R" makes this true, and "RW" makes it false.
        return !access.contains("W");
    }

    @JsonIgnore
    public boolean isWriteOnly(){
        // Access "W" makes this true, while "RW" and "R" make it false. Access must be non-null.
        return !access.contains("R");
    }

    @Override
    public String toString() {
        return "Setting [settingData=value= " + this.value + " type= " + this.type + " range= " + this.range + "]";
    }

}
