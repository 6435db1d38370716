/*
 * Pulls device details out of a TransactionResult whose request-info TlvNode flattens its content
 * into a list of strings, each tag followed by its value. setResult must be called before any
 * lookup, since every method dereferences the stored result. parseDeviceInfo reads the serial
 * number, then parseConfigFiles records config file entries both in the response and in the
 * entries list, which parseDeviceInfo scans for OS and MPI versions. Each parse method and
 * has*Error wrapper returns true on failure and false on success.
 */
package com.cyvenia.mintegrate.chipandpin.driver.parser;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.TransactionResult;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.ArrayList;

public class DeviceInfoValidator {
    private TransactionResult result;
    /**
     * Each parseConfigFiles call appends to this list and nothing here clears it, so reusing one
     * validator makes later scans see earlier entries too.
     */
    private ArrayList<ParsedEntry> entries = new ArrayList<ParsedEntry>();

    private final String serialTag = "9F1E", configNameTag = "DF0D";
    private final String configValueTag = "DF7F", batteryTag = "DFA20A";


    public DeviceInfoValidator(){}

    private TransactionResult getResult() {
        return result;
    }

    /**
     * Find the config file names and versions.
     * */

    private boolean parseConfigFiles(MIURAGetDeviceInfoResponse info){
        // Example: for [configNameTag, n1, configValueTag, v1, configNameTag, n2, ...] the match
        // at 0 yields one entry, k jumps by 3 plus the loop step to 4, and the next name tag
        // matches there. The value after the name tag becomes the entry's value and the one after
        // the value tag its name, while ParsedEntry stores them the other way round.
        boolean failed = true;
        TlvNode node = result.getRequestInfo();

        if (node != null){
            ArrayList<String> values = node.getChildren();
            for (int k = 0; k < values.size(); k++) {
                try {
                    if (values != null && values.contains(configNameTag)) {

                        ParsedEntry parsedEntry = new ParsedEntry();

                        // Tags match case-insensitively here, although the contains check above is
                        // case-sensitive.
                        if (values.get(k).compareToIgnoreCase(configNameTag) == 0) {
                            MIURAGetDeviceInfoResponse.ConfigFileEntry entry = new MIURAGetDeviceInfoResponse.ConfigFileEntry();
                            String value = values.get(k + 1);
                            parsedEntry.setName(HexUtils.hexToString(value));
                            entry.setValue(HexUtils.hexToString(value));

                            //further look for value named tag
                            if (values.get(k + 2).compareToIgnoreCase(configValueTag) == 0) {
                                value = values.get(k + 3);
                                parsedEntry.setValue(HexUtils.hexToString(value));
                                entry.setName(HexUtils.hexToString(value));
                            }

                            info.getConfigFileArray().add(entry);
                            entries.add(parsedEntry);
                            //skip past the name and value tags
                            k += 3;
                            failed = false;
                        }
                    }
                }catch (RuntimeException ex){
                    // When the name tag sits so near the end that k + 2 or k + 3 is out of range,
                    // the add is skipped and failed is set, but a later successful match resets
                    // failed to false.
                    failed = true;
                }

            }
        }

        return failed;
    }


    /**
     * Return the next value of the provided tag. Assumes a working TLV module and iterates through
     * all available values and returns the first with the given tag.
     *
     * @param key - the tag as a hexadecimal string such as "9F1E"
     * @return String - the next value associated with the first matching tag.
     * Target values will be the enclosed by TLV objects which are the next in line.
     * Returns null if the tag was not found
     *
     * */

    public String findValue (String key){
        // Only the first occurrence of key counts, matched case-sensitively by List.indexOf; a key
        // that is the last element throws inside the try and yields null.
        String result = null;
        TlvNode node = getResult().getRequestInfo();

        if(node != null) {
            ArrayList<String> values = node.getChildren();

            if (values != null) {
                try{
                    if (values != null && values.contains(key)) {
                        int index = values.indexOf(key);
                        //index + 1 holds the value of requested key
                        result = values.get(index + 1);
                    }
                }catch (RuntimeException ex){
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Private class for convenience
     * */
    private static class ParsedEntry{
        private String name, value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public void setResult(TransactionResult result) {
        this.result = result;
    }

    public boolean parseDeviceInfo(MIURAGetDeviceInfoResponse info){
        boolean failed = false;

        // Holds the same string as serialTag.
        String serialNumberTag = "9F1E";
        String serialNumber = findValue(serialNumberTag);
        if(serialNumber == null) failed = true;
        else{
            info.setDeviceSerialNumber(HexUtils.hexToString(serialNumber));
            // A true result here skips the OS/MPI scan, although the serial number is already set.
            failed = parseConfigFiles(info);

            //move the version numbers of OS and MPI to the required positions
            int OSFile = -1, MPIFile = -1;
            if (!failed) {
                for (int o = 0; o < entries.size(); o++) {
                    ParsedEntry entry = entries.get(o);
                    String id = entry.getName();

                    //Check for the OS version
                    if (id.contains("OS") || id.contains("os")) {
                        info.setOSVersion(entry.getValue());
                        OSFile = o;
                    } else if (id.contains("MPI") || id.contains("mpi")) {
                        info.setMPIVersion(entry.getValue());
                        MPIFile = o;
                    }
                }
            }

            //replace Os version and MPI in correct arrays
            if(OSFile != -1 && MPIFile != -1){
                ArrayList<MIURAGetDeviceInfoResponse.ConfigFileEntry> array = info.getConfigFileArray();
                MIURAGetDeviceInfoResponse.ConfigFileEntry OSentry = array.get(OSFile);
                MIURAGetDeviceInfoResponse.ConfigFileEntry mpiEntry = array.get(MPIFile);

                info.getConfigFileArray().set(MPIFile, OSentry);
                info.getConfigFileArray().set(OSFile, mpiEntry);
            }
        }

        // Carries the parseConfigFiles result when the serial was found, otherwise true.
        return failed;
    }


    public boolean parseBattery(MIURAGetDeviceInfoResponse info){
        boolean failed = true;
        String batteryLevel = findValue(batteryTag);

        if(batteryLevel != null){
            failed = false;
            // Nothing here catches a failure of HexUtils.hexToInt, so it propagates to the caller.
            info.setBatteryLevel(HexUtils.hexToInt(batteryLevel));
        }

        return failed;
    }

    /**
     * Runs the same scan as parseConfigFiles but adds only to the response, so no OS or MPI
     * versions are derived.
     */
    public boolean parseConfigFilesSimple(MIURAGetDeviceInfoResponse info){
        boolean failed = true;
        TlvNode node = result.getRequestInfo();

        if (node != null){
            ArrayList<String> values = node.getChildren();
            for (int k = 0; k < values.size(); k++) {
                try {
                    if (values != null && values.contains(configNameTag)) {

                        MIURAGetDeviceInfoResponse.ConfigFileEntry entry = new MIURAGetDeviceInfoResponse.ConfigFileEntry();

                        if (values.get(k).compareToIgnoreCase(configNameTag) == 0) {
                            String value = values.get(k + 1);
                            entry.setValue(HexUtils.hexToString(value));

                            //further look for value named tag
                            if (values.get(k + 2).compareToIgnoreCase(configValueTag) == 0) {
                                value = values.get(k + 3);
                                entry.setName(HexUtils.hexToString(value));
                            }

                            info.getConfigFileArray().add(entry);
                            //skip past the name and value tags
                            k += 3;
                            failed = false;
                        }
                    }
                }catch (RuntimeException ex){
                    failed = true;
                }

            }
        }
        return failed;
    }

    public boolean hasResetError(MIURAGetDeviceInfoResponse info) {
        // Fills info with the serial, config files and versions as a side effect of the check.
        return parseDeviceInfo(info);
    }

    public boolean hasBatteryError(MIURAGetDeviceInfoResponse info) {
        return parseBattery(info);
    }

    public boolean hasConfigError(MIURAGetDeviceInfoResponse info) {
        return parseConfigFilesSimple(info);
    }
}
