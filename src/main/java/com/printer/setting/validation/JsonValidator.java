package com.printer.setting.validation;

import com.draterel.printer.link.ByteMatcher;

/**
 * Reports that a reply is complete once the bytes read so far form parseable JSON.
 */
public class JsonValidator implements ByteMatcher {


    /**
     * Indicate the bytes in question match what is expected.
     *
     * @param soFar bytes to check
     * @return true if they match.
     */
    @Override public boolean matches(byte[] soFar) {
        return JsonUtil.isJsonBytes(soFar);
    }
}
