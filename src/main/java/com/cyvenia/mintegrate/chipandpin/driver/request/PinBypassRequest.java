package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  PinBypassRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class PinBypassRequest extends RequestPacket
{
  /** Whether to bypass the PIN requirement or not */
  private boolean pinBypass;

  
  /**
   * Constructor for building a PIN Bypass request for MIURA.
   */
  public PinBypassRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("00");
    // Byte3 and byte4 are only set by build(), so it must run before the packet is sent.
    header.setByte2("CA");
  }


  /**
   * Prepares the PIN bypass enable/disable request
   * 
   */
  public void build()
  {
    if (pinBypass)
    {
      header.setByte3("01"); // Bypass
    }
    else
    {
      header.setByte3("00"); // Don't bypass
    }
    
    // Expected length is only set here; without build() the header carries nulls.
    header.setByte4("FF");
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }

  
  /**
   * Setter for the  PIN bypass state 
   * 
   * @param pinBypass : enables / disables the PIN bypass requirement
   * 
   */
  public void setPinBypass(boolean pinBypass)
  {
    this.pinBypass = pinBypass;
  }
}
