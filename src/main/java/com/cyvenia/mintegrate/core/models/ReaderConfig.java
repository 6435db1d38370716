/*
 * Mutable description of a payment reader. It holds identifying strings such as model, id, display
 * name, firmware version and serial number, plus a record count, a list of option strings and one
 * boolean flag per capability. Each value is set and read on its own through its accessor. Nothing
 * derives one field from another or checks that the flags agree with each other or with the
 * options list.
 */
package com.cyvenia.mintegrate.core.models;

import java.util.ArrayList;

/**
 * ReaderConfig
 *
 * This class holds the information that a payment reader has: its identification and the
 * transaction options it supports.
 *
 */
public class ReaderConfig {
    private String modelName, readerId, displayName, readerName;
    /**
     * Every capability flag defaults to false. A reader therefore reports no support for a feature
     * until the matching setter marks it true.
     */
    private boolean supportsChip, supportsSwipe, supportsContactless, supportsManualEntry, supportsSignature, supportsPin, supportsPrinter;
    private boolean supportsRefund, supportsVoid, supportsTip;
    private String firmwareVersion, serialNumber;
    /**
     * Defaults to 0 and is stored exactly as given by setRecordCount, with no range check, so
     * negative values are kept.
     */
    private int recordCount;
    /**
     * Starts as an empty list, so getOptions returns a non-null list unless setOptions has been
     * given null.
     */
    private ArrayList<String> options = new ArrayList<String>();

    public String getDisplayName() {
        return displayName;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOptions(ArrayList<String> options) {
        // Keeps the caller's list itself rather than a copy. Later changes to that list show
        // through getOptions, and passing null replaces the default empty list with null.
        this.options = options;
    }

    public void setSupportsChip(boolean supportsChip) {
        this.supportsChip = supportsChip;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setSupportsSwipe(boolean supportsSwipe) {
        this.supportsSwipe = supportsSwipe;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSupportsContactless(boolean supportsContactless) {
        this.supportsContactless = supportsContactless;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setSupportsManualEntry(boolean supportsManualEntry) {
        this.supportsManualEntry = supportsManualEntry;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setSupportsSignature(boolean supportsSignature) {
        this.supportsSignature = supportsSignature;
    }

    public void setSupportsPin(boolean supportsPin) {
        this.supportsPin = supportsPin;
    }

    public boolean isSupportsChip() {
        return supportsChip;
    }

    public void setSupportsPrinter(boolean supportsPrinter) {
        this.supportsPrinter = supportsPrinter;
    }

    public boolean isSupportsSwipe() {
        return supportsSwipe;
    }

    public void setSupportsRefund(boolean supportsRefund) {
        this.supportsRefund = supportsRefund;
    }

    public boolean isSupportsContactless() {
        return supportsContactless;
    }

    public void setSupportsVoid(boolean supportsVoid) {
        this.supportsVoid = supportsVoid;
    }

    public boolean isSupportsManualEntry() {
        return supportsManualEntry;
    }

    public void setSupportsTip(boolean supportsTip) {
        this.supportsTip = supportsTip;
    }

    public boolean isSupportsSignature() {
        return supportsSignature;
    }

    public boolean isSupportsPin() {
        return supportsPin;
    }

    public boolean isSupportsPrinter() {
        return supportsPrinter;
    }

    public boolean isSupportsRefund() {
        return supportsRefund;
    }

    public boolean isSupportsVoid() {
        return supportsVoid;
    }

    public boolean isSupportsTip() {
        return supportsTip;
    }

    public ArrayList<String> getOptions() {
        // Returns the stored list itself, so adding or removing entries through it changes this
        // config directly.
        return options;
    }

}
