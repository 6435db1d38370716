/*
 * Holds the server's reply to an authorisation request: an authorisation data string, a response
 * code, a transaction id, a decline reason and an abort flag. All fields are plain get/set values
 * with no checks.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

public class MiuraServerResponse
{
  private String authorisationDataString;
  /**
   * Stays false and the response code stays 0 until they are set.
   */
  private boolean abort;
  private int serverResponseCode;
  private String transactionId;
  private String declineReason;
  
  public String getAuthorisationDataString() {
    return this.authorisationDataString;
  }
  
  public String getDeclineReason() {
    return this.declineReason;
  }
  
  public int getServerResponseCode() {
    return this.serverResponseCode;
  }
  
  public String getTransactionId() {
    return this.transactionId;
  }
  
  public boolean isAbort() {
    return this.abort;
  }
  
  public void setAbort(boolean paramBoolean) {
    this.abort = paramBoolean;
  }
  
  public void setAuthorisationDataString(String paramString) {
    this.authorisationDataString = paramString;
  }
  
  public void setDeclineReason(String paramString) {
    this.declineReason = paramString;
  }
  
  public void setServerResponseCode(int paramInt) {
    this.serverResponseCode = paramInt;
  }
  
  public void setTransactionId(String paramString) {
    this.transactionId = paramString;
  }
}
