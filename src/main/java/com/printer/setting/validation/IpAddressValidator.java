/*
 * Accepts a value only if AddressUtils.isIpv4 does. The range argument is ignored.
 */
package com.printer.setting.validation;

import com.draterel.printer.common.util.AddressUtils;

public class IpAddressValidator implements SettingValidator {

    public IpAddressValidator(String range) {
    }

    @Override
    public boolean isValid(String value) {
        return AddressUtils.isIpv4(value);
    }
}
