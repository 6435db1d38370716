/*
 * Names the setting types Setting.isValid understands, each with its lowercase label.
 */
package com.printer.setting.validation;

public enum SettingType {
    
    INTEGER("integer"),
    ENUM("enum"),
    STRING("string"),
    BOOL("bool"),
    DOUBLE("double"),
    IPV4ADDRESS("ipv4-address");

    private final String label;

    private SettingType(String label) {
        this.label = label;
    }

    /**
     * Compares ignoring case, so "IPv4-Address" gives IPV4ADDRESS. Null or unknown text returns
     * null instead of throwing.
     */
    static public SettingType fromLabel(String label) {

       if (label != null) {

           for (SettingType s : SettingType.values()) {
               if (label.equalsIgnoreCase(s.label)) {
                   return s;
               }
           }
       }
        
        return null;
    }

    /**
     * Returns the lowercase label, which Setting.getType uses to normalise stored type text.
     */
    @Override
    public String toString() {
        return this.label;
    }

}
