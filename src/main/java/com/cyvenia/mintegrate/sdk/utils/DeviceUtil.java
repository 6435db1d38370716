/*
 * Formats reader serial numbers, keeps a JSON list of serial records, and checks a card reader's
 * test or live firmware against the app's mode. The three static methods share no state.
 */
package com.cyvenia.mintegrate.sdk.utils;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtil {
    /**
     * Adds one leading zero to serials of eight characters or fewer, then inserts a dash after the
     * third character. For example "12345678" becomes "012345678" and then "012-345678", while
     * "123456789" becomes "123-456789".
     */
    public static String formatSerial(String serial) {
        StringBuilder formattedSerial = new StringBuilder(serial);
        if (serial.length() <= 8) {
            formattedSerial.insert(0, "0");
        }
        formattedSerial.insert(3, "-");
        return formattedSerial.toString();
    }

    /**
     * Returns a new array with every input entry whose "serialnumber" differs from serialNumber,
     * then appends a fresh entry for serialNumber. The fresh entry holds the current epoch
     * milliseconds and the signature as a string. Entries without a "serialnumber" key are
     * dropped, and a null or empty input gives a one-entry array. The input array is not changed,
     * but the kept entries are the same JSONObject instances.
     */
    public static JSONArray appendSerialEntry(JSONArray array, int maskedSignature, String serialNumber) throws JSONException {
        JSONArray filtered = null;

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.has("serialnumber")) {
                    String serial = obj.getString("serialnumber");
                    if (!serial.equals(serialNumber)) {
                        if (filtered == null) {
                            filtered = new JSONArray();
                        }

                        filtered.put(array.getJSONObject(i));
                    }
                }
            }
        }

        JSONObject obj = new JSONObject();
        obj.put("serialnumber", serialNumber);
        obj.put("date", System.currentTimeMillis());
        obj.put("signature", String.valueOf(maskedSignature));

        if (filtered == null) {
            filtered = new JSONArray();
        }

        filtered.put(obj);
        return filtered;
    }

    /**
     * Returns true when the device's test status differs from inTestMode, a mismatch, and false
     * when the two agree.
     */
    public static boolean matchesTestMode(MIURAGetDeviceInfoResponse response, boolean inTestMode) {
        boolean testModeDevice = false;
        ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> configFileArray = response.getConfigFileArray();

        String mpiEntryVersion = "";
        String osEntryVersion = "";

        // Scans values in lower case. A value containing "mpi" counts as the MPI version even if
        // it also contains "os". Later matches overwrite earlier ones, and the scan stops once
        // both versions are set.
        ListIterator<MIURAGetDeviceInfoResponse.ConfigFileEntry> iterator = configFileArray.listIterator();
        while (iterator.hasNext()) {
            MIURAGetDeviceInfoResponse.ConfigFileEntry item = iterator.next();
            if (item.getValue().toLowerCase().contains("mpi")) {
                mpiEntryVersion = item.getValue().toLowerCase();
            } else if (item.getValue().toLowerCase().contains("os")) {
                osEntryVersion = item.getValue().toLowerCase();
            }

            if (!mpiEntryVersion.isEmpty() && !osEntryVersion.isEmpty()) {
                break;
            }
        }

        // Either version mentioning "test" marks a test device. For example "mpi-test 1" with
        // inTestMode false sets testModeDevice to true and returns true.
        if (mpiEntryVersion.contains("test") || osEntryVersion.contains("test")) {
            testModeDevice = true;
        }

        if (inTestMode && !testModeDevice) {
            return true;
        }

        if (!inTestMode && testModeDevice) {
            return true;
        }

        return false;
    }
}
