/*
 * Accepts a value only if it equals, case included, one entry of a comma-separated list.
 */
package com.printer.setting.validation;

import java.util.ArrayList;
import java.util.List;

public class ListValidator implements SettingValidator {

    private List<String> allowedValues = new ArrayList<>();

    public ListValidator(String range) {
        // Entries are trimmed, so "on, off" allows "on" and "off". The value tested is not
        // trimmed, so " on" is rejected.
        for (String elem: range.split(",")) {
            allowedValues.add(elem.trim());
        }
    }

    @Override
    public boolean isValid(String value) {
        return allowedValues.contains(value);
    }

}
