/*
 * Checks one setting value as a string and reports whether it is acceptable.
 */
package com.printer.setting.validation;

public interface SettingValidator {
    boolean isValid(String value);
}
