/*
 * Computes an int hash over a list of config file entries. The entries are sorted by value first,
 * so reordering entries with distinct values gives the same hash. Each entry's value and then its
 * name are joined into one string, and that string's String.hashCode is returned.
 */
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceInfoHasher implements Comparator {

    public static int computeHash(ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> entries) {

        ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> copy = new ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry>(entries);
        // An empty list hashes to 0.
        if (copy == null || copy.size() == 0) {
            return 0;
        }

        // Sorting compares values only, and Collections.sort is stable, so entries with equal
        // values keep their input order. Example: (name a, value 2) and (name b, value 1) produce
        // the string "1b2a".
        Collections.sort(copy, new DeviceInfoHasher());
        StringBuffer buffer = new StringBuffer();
        for (MIURAGetDeviceInfoResponse.ConfigFileEntry entry : copy) {
            buffer.append(entry.getValue());
            buffer.append(entry.getName());
        }
        return buffer.toString().hashCode();
    }

    public DeviceInfoHasher() {

    }

    public int compareDeviceInfo(MIURAGetDeviceInfoResponse.ConfigFileEntry a, MIURAGetDeviceInfoResponse.ConfigFileEntry b) {
        return a.getValue().compareTo(b.getValue());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDeviceInfo((MIURAGetDeviceInfoResponse.ConfigFileEntry) lhs, (MIURAGetDeviceInfoResponse.ConfigFileEntry) rhs);
    }
}
