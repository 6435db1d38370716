/*
 * Holds an application's label and identifier as two independent strings, each null until its
 * setter is called.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

public class MIURAApplicationSummary {
  private String applicationLabel;
  private String applicationId;
  
  public String getApplicationId() {
    return this.applicationId;
  }
  
  public String getApplicationLabel() {
    return this.applicationLabel;
  }
  
  public void setApplicationId(String paramString) {
    this.applicationId = paramString;
  }
  
  public void setApplicationLabel(String paramString) {
    this.applicationLabel = paramString;
  }
}
