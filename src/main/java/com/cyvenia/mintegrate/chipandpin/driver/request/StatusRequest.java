package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  StatusRequest
 *
 * @brief  Class for sending MIURA status packet requests
 * 
 */

public class StatusRequest extends RequestPacket
{
  public StatusRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing
    
    // The Header
    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("62");
    header.setByte3("00");
    header.setByte4("00");
    
    // Header-only request; expected length is the header's byte count.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
