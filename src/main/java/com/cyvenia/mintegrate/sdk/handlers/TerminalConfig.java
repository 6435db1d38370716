/*
 * Holds terminal and app settings set by callers, and derives a device code from three of its
 * flags. Bluetooth, debug, card reader and force update start false, logging starts true, and
 * sandbox is fixed when the object is built.
 */
package com.cyvenia.mintegrate.sdk.handlers;

public class TerminalConfig {

    private String terminalModel;
    private String serialNumber;
    private String firmwareVersion;
    private boolean bluetoothEnabled = false;
    private boolean debugEnabled = false;
    private boolean cardReaderEnabled = false;
    private boolean forceUpdate = false;
    private boolean logEnabled = true;
    private boolean sandbox;
    private String deviceAddress;
    private String appVersion;
    /**
     * Stays 0 until setConnectionType is called, and the class puts no limits on the value.
     */
    private int connectionType;
    private String region;
    private String countryCode;
    private String languageCode;
    /**
     * Stored and returned as is; getDeviceCode does not read it.
     */
    private String serialPrefix;

    /**
     * Sandbox has no setter, so it keeps the value given here, and it only affects getDeviceCode.
     */
    public TerminalConfig(boolean sandbox)
    {
        this.sandbox = sandbox;
    }

    /**
     * Model, serial number and firmware version can be read and set only from within this package.
     */
    String getTerminalModel() {
        return terminalModel;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    void setTerminalModel(String terminalModel) {
        this.terminalModel = terminalModel;
    }

    public void setBluetoothEnabled(boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    String getSerialNumber() {
        return serialNumber;
    }

    void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCardReaderEnabled(boolean cardReaderEnabled) {
        this.cardReaderEnabled = cardReaderEnabled;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }

    void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setRegion(String region) { this.region = region; }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isCardReaderEnabled() {
        return cardReaderEnabled;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setSerialPrefix(String serialPrefix) {
        this.serialPrefix = serialPrefix;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getRegion() { return region; }

    /**
     * Checks the flags in a fixed order, so card reader wins over Bluetooth and both win over
     * debug; for example, card reader and Bluetooth both on give "005", and only debug with
     * sandbox on gives "006".
     */
    public String getDeviceCode() {

        if(isCardReaderEnabled()){

            return "005";

        }else if(isBluetoothEnabled()){

            return "004";

        } else{

            // Debug alone is not enough: with sandbox false the result is "003", the same as when
            // debug is off.
            return isDebugEnabled()? sandbox? "006" :"003" : "003" ;
        }
    }

    public String getCountryCode() { return countryCode; }

    public String getLanguageCode() {
        return languageCode;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public String getSerialPrefix() {
        return serialPrefix;
    }
}
