/*
 * Holds a hex tag and a hex value and joins them into one TLV hex string, with a length field
 * between them.
 */
package com.cyvenia.mintegrate.chipandpin.driver.tlv;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * Represents a TLV element.
 */
public class TlvElement {

    private String tag;
    private String value;
    private String label;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Encode values into hex TLV pairs.
     * @return TLV data as hex string
     */
    public String encode() {
        // The length is the value's byte count at two hex characters per byte. An odd character
        // count is rounded down, and a null value throws NullPointerException.
        int length = value.length() / 2;
        String tlv;
        // Up to 127 bytes the length fits in one byte; for example, a 5-byte value of ten hex
        // characters is written as the tag, the hex of 5, then the value.
        if (length <= 0x7F) {
            String temp = HexUtils.toHex(length);
            tlv = tag + temp + value;
        } else {
            String temp = HexUtils.toHex(length);
            String lengthOfLength = HexUtils.toHex(temp.length() / 2 | 0x80);
            tlv = tag + lengthOfLength + temp + value;
        }
        return tlv;
    }

}
