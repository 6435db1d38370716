/*
 * Reads the value stored under tag "48" in a flat list that alternates TLV tag names and values,
 * and exposes three flag bits from its first two bytes plus a no-flags indicator. parseTag48 only
 * ever sets flags to true and never clears them, so a reused instance accumulates flags across
 * calls.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.ArrayList;

public class Tag48Flags
{
  private static final String TAG = Tag48Flags.class.getSimpleName();
  private final String tagId = "48";
  private boolean flagBit0 = false;
  
  public boolean isFlagBit0()
  {
    return this.flagBit0;
  }
  
  public boolean parseTag48(ArrayList<String> tlvTagArray)
  {
    if (tlvTagArray.contains("48")) {
      int tagIndex = tlvTagArray.indexOf("48");
      
      // The tag's value follows the tag name in the list
      String dataOfTag48 = tlvTagArray.get(tagIndex + 1);
      DebugLog.log(TAG, "dataOfTag48: " + dataOfTag48);
      byte[] bitsOfTag48 = HexUtils.hexToBytes(dataOfTag48);
      
      // A value shorter than two bytes returns false and changes no flag.
      if ((bitsOfTag48 != null) && (bitsOfTag48.length >= 2))
      {
        byte byteValue0 = bitsOfTag48[0];
        
        if ((byteValue0 & 0x1) == 1) {
          this.flagBit0 = true;
        }
        
        if ((byteValue0 & 0x2) == 2) {
          this.flagBit1 = true;
        }
        
        byte byteValue1 = bitsOfTag48[1];
        
        if ((byteValue1 & 0x1) == 1) {
          this.flagBit2 = true;
        }
        
        // Only bit 0 of each byte is checked here, so the value "0200" sets both flagBit1 and
        // noFlags.
        if (((byteValue0 & 0x1) == 0) && ((byteValue1 & 0x1) == 0)) {
          setNoFlags(true);
        }
        return true;
      }
    }
    return false;
  }
  
  public boolean isFlagBit1() {
    return this.flagBit1;
  }
  
  public void setNoFlags(boolean noFlags) {
    this.noFlags = noFlags;
  }
  
  public boolean isFlagBit2() {
    return this.flagBit2;
  }
  
  public boolean isNoFlags() {
    return this.noFlags;
  }
  
  /**
   * These fields start false like flagBit0, even though they are declared after the methods that
   * use them.
   */
  private boolean flagBit1 = false;
  private boolean flagBit2 = false;
  private boolean noFlags = false;
}
