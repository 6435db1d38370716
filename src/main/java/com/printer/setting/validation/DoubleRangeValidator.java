/*
 * Checks that a decimal value lies within an inclusive "min-max" range, comparing as BigDecimal to
 * avoid binary rounding.
 */
package com.printer.setting.validation;

import com.draterel.printer.common.util.RegexUtils;

import java.math.BigDecimal;
import java.util.List;

public class DoubleRangeValidator implements SettingValidator {

    /**
     * With no parsable range, the bounds default to the whole finite double range.
     */
    private String min = String.valueOf( -Double.MAX_VALUE );
    private String max = String.valueOf( Double.MAX_VALUE );

    public DoubleRangeValidator(String range) {
        // The first group is greedy and takes everything up to the last hyphen. "1.5-2.5" gives
        // 1.5 and 2.5, and "-5-10" gives -5 and 10.
        List<String> minMax = RegexUtils.matchGroups("^(.+)-(.+)$", range);
        if (minMax.size() == 3) {
            min = minMax.get(1);
            max = minMax.get(2);
        }
    }

    @Override
    public boolean isValid(String val) {

        new BigDecimal(0);
        boolean valid = false;

        try {
            // Non-numeric input, or non-numeric bounds, raise NumberFormatException, and the
            // method returns false.
            BigDecimal value =  new BigDecimal(val);
            valid = true;
            BigDecimal tmpMin = new BigDecimal(min);
            BigDecimal tmpMax = new BigDecimal(max);
            if (value.compareTo(tmpMin) < 0 || value.compareTo(tmpMax) > 0) valid = false;
        } catch (NumberFormatException e) {
        }
        return valid;
    }

}
