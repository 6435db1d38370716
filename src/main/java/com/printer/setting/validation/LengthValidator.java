/*
 * Checks a string's character count against an inclusive "min-max" range. For example, "1-32"
 * rejects "" and accepts 32 characters.
 */
package com.printer.setting.validation;

import com.draterel.printer.common.util.RegexUtils;

import java.util.List;

public class LengthValidator implements SettingValidator {

    private int minLength = 0;
    private int maxLength = Integer.MAX_VALUE;

    public LengthValidator(String range) {
        // Non-integer bounds make Integer.parseInt throw from the constructor. Without a match,
        // the length may be anything from 0 up.
        List<String> minMax = RegexUtils.matchGroups("^(.+)-(.+)$", range);
        if (minMax.size() == 3) {
            minLength = Integer.parseInt(minMax.get(1));
            maxLength = Integer.parseInt(minMax.get(2));
        }
    }

    @Override
    public boolean isValid(String val) {
        int length = val.length();
        return length >= minLength && length <= maxLength;
    }
}
