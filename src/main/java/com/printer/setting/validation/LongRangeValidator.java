/*
 * Checks that a value parses as a long and lies in an inclusive "min-max" range. Without a match,
 * the bounds default to the whole long range.
 */
package com.printer.setting.validation;

import com.draterel.printer.common.util.RegexUtils;

import java.util.List;

public class LongRangeValidator implements SettingValidator {

    private long min = Long.MIN_VALUE;
    private long max = Long.MAX_VALUE;

    public LongRangeValidator(String range) {
        // The greedy first group splits at the last hyphen. "-5-5" gives min -5 and max 5, and
        // non-integer bounds throw from parseLong.
        List<String> minMax = RegexUtils.matchGroups("^(.+)-(.+)$", range);
        if (minMax.size() == 3) {
            min = Long.parseLong(minMax.get(1));
            max = Long.parseLong(minMax.get(2));
        }
    }

    @Override
    public boolean isValid(String val) {

        long i;

        try {
            // Decimal text such as "1.5", or an out-of-range number, fails to parse and is
            // rejected.
            i = Long.parseLong(val);
        } catch (NumberFormatException e) {
            return false;
        }

        return (i < min || i > max) ? false : true;
    }

}
