/*
 * Validator that accepts every value. Its toString is empty, so it adds no text where validators
 * are printed.
 */
package com.printer.setting.validation;

public class AnyValueValidator implements SettingValidator {

    private final boolean enabled;

    public AnyValueValidator() {
        this.enabled = true;
    }

    @Override
    public boolean isValid(String value) {
        return true;
    }

    @Override
    public String toString() {
        return "";
    }
}
