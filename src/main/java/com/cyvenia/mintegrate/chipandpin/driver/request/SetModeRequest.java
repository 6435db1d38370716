package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  SetModeRequest
 *
 * @brief  Class for MIURA mode setting requests
 */

public class SetModeRequest extends RequestPacket
{
  public SetModeRequest(boolean debug)
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("00");
    
    
    if (debug)
    {
      header.setByte3("00"); // Debug
    }
    else
    {
      header.setByte3("01"); // Real
    }
    
    header.setByte4("00");

    // Header-only request; mode travels in the third header byte.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
