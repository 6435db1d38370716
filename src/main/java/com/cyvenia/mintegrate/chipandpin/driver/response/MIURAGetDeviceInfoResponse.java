/*
 * Collects device information reported by the reader: battery level, identity and version strings,
 * an error string, a free-form key/value map and a list of configuration file entries. Scalar
 * fields are plain get/set pairs, so any field never set stays null, or 0 for the battery level.
 * The map and the list are created up front and their getters return the live collections, so
 * callers fill them in place.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

import java.util.ArrayList;
import java.util.HashMap;

public class MIURAGetDeviceInfoResponse {
  private int batteryLevel;
  /**
   * Never null; entries are added through the returned list because there is no setter or add
   * method for it.
   */
  private ArrayList<ConfigFileEntry> configFileArray = new ArrayList<>();
  private HashMap<String, String> deviceInfo = new HashMap<>();
  private String deviceKsn;
  private String deviceName;
  private String deviceSerialNumber;
  private String errorString;
  private String mpiVersion;
  private String osVersion;
  
  /**
   * A repeated key replaces the earlier value, as HashMap.put does.
   */
  public void addDeviceInfo(String paramString1, String paramString2) {
    this.deviceInfo.put(paramString1, paramString2);
  }
  
  public int getBatteryLevel() {
    return this.batteryLevel;
  }
  
  public ArrayList<ConfigFileEntry> getConfigFileArray() {
    return this.configFileArray;
  }
  
  /**
   * Returns the internal map itself, so changes made through it change this response.
   */
  public HashMap<String, String> getDeviceInfo() {
    return this.deviceInfo;
  }
  
  public String getDeviceKSN() {
    return this.deviceKsn;
  }
  
  public String getDeviceName() {
    return this.deviceName;
  }
  
  public String getDeviceSerialNumber() {
    return this.deviceSerialNumber;
  }
  
  public String getErrorString() {
    return this.errorString;
  }
  
  public String getMPIVersion() {
    return this.mpiVersion;
  }
  
  public String getOSVersion() {
    return this.osVersion;
  }
  
  public void setBatteryLevel(int paramInt) {
    this.batteryLevel = paramInt;
  }
  
  public void setDeviceKSN(String paramString) {
    this.deviceKsn = paramString;
  }
  
  public void setDeviceName(String paramString) {
    this.deviceName = paramString;
  }
  
  public void setDeviceSerialNumber(String paramString) {
    this.deviceSerialNumber = paramString;
  }
  
  public void setErrorString(String paramString) {
    this.errorString = paramString;
  }
  
  public void setMPIVersion(String paramString) {
    this.mpiVersion = paramString;
  }
  
  public void setOSVersion(String paramString) {
    this.osVersion = paramString;
  }
  
  /**
   * Name/value pair for one configuration file; the fields are public, so the accessors are
   * optional.
   */
  public static class ConfigFileEntry {
    public String name;
    public String value;
    
    public String getName() {
      return this.name;
    }
    
    public String getValue() {
      return this.value;
    }
    
    public void setName(String param1String) {
      this.name = param1String;
    }
    
    public void setValue(String param1String) {
      this.value = param1String;
    }
  }
}
