/*
 * Decodes the status value stored under tag DFAE01 in a flat list that alternates TLV tag names
 * and values, and records either an error message or the low flag bits of its first byte.
 * parseTagDFAE01 finds the tag, decodes the value and then calls the setters, so the getters show
 * the result of the last successful parse. State persists between calls, and fields that a parse
 * does not touch keep their earlier values.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.ArrayList;

public class ErrorStatusParser
{
  private String tagId = "DFAE01";
  private final String TAG = ErrorStatusParser.class.getSimpleName();
  private boolean nonZero;
  private boolean hasError;
  private String errorMessage;
  private boolean bit0;
  private boolean bit1;
  private boolean bit2;
  
  public void setErrorFromCode(int errorCode) {
    String message = "Unknown error";
    
    // Negative codes map the same way as their positive counterparts, and any code outside 129 to
    // 133 keeps the "Unknown error" text.
    switch (Math.abs(errorCode)) {
      case 129: 
        message = "Root certificate error";
        break;
      case 130: 
        message = "Product certificate error";
        break;
      case 131: 
        message = "Terminal certificate error";
        break;
      case 132: 
        message = "Key signing key error";
        break;
      case 133: 
        message = "Internal error";
        break;
    }
    
    this.errorMessage = message;
  }
  
  public void setNonZero(boolean nonZero)
  {
    this.nonZero = nonZero;
  }
  
  public boolean isNonZero() {
    return this.nonZero;
  }
  
  public boolean parseTagDFAE01(ArrayList<String> tlvTagArray) {
    if (tlvTagArray.contains(this.tagId)) {
      // If the tag is the last element of the list, the value lookup below throws
      // IndexOutOfBoundsException.
      int tagIndex = tlvTagArray.indexOf(this.tagId);
      
      // The tag's value follows the tag name in the list
      String dataOfTagDFAE01 = tlvTagArray.get(tagIndex + 1);
      byte[] byteStatus = HexUtils.hexToBytes(dataOfTagDFAE01);
      
      // A null or empty decode returns false and leaves every field unchanged.
      if ((byteStatus != null) && (byteStatus.length >= 1)) {
        byte byteValue = byteStatus[0];
        
        // A set high bit marks the value as an error code
        int bit7 = byteValue >> 7;
        
        if ((bit7 != 1) && (bit7 != -1)) {
          setHasError(false);
        }
        else {
          setHasError(true);
          // The whole value string is converted, not just its first byte; a value "81" read as hex
          // gives 129 and so the root certificate message.
          setErrorFromCode(HexUtils.hexToInt(dataOfTagDFAE01));
        }
        
        // When there is an error, nonZero and the three bit flags keep the values from any earlier
        // parse.
        if (!isHasError()) {
          if (byteValue == 0) {
            setNonZero(false);
          }
          else {
            setNonZero(true);
          }
          
          if ((byteValue & 0x1) == 1) {
            setBit0(true);
          }
          else {
            setBit0(false);
          }
          
          if ((byteValue & 0x2) == 2) {
            setBit1(true);
          }
          else {
            setBit1(false);
          }
          
          if ((byteValue & 0x4) == 4) {
            setBit2(true);
          }
          else {
            setBit2(false);
          }
        }
        return true;
      }
    }
    return false;
  }
  
  public void setBit0(boolean bit0) {
    this.bit0 = bit0;
  }
  
  public boolean isBit0() {
    return this.bit0;
  }
  
  public void setBit1(boolean bit1) {
    this.bit1 = bit1;
  }
  
  public boolean isBit1() {
    return this.bit1;
  }
  
  public void setBit2(boolean bit2) {
    this.bit2 = bit2;
  }
  
  public boolean isBit2() {
    return this.bit2;
  }
  
  public void setHasError(boolean hasError) {
    this.hasError = hasError;
  }
  
  public boolean isHasError() {
    return this.hasError;
  }
  
  public String getErrorMessage() {
    return this.errorMessage;
  }
}
