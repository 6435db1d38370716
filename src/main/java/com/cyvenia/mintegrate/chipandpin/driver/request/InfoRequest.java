package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  InfoRequest
 *
 * @brief  Class for sending MIURA info packet requests
 * 
 */

public class InfoRequest extends RequestPacket
{
  public InfoRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("01");
    header.setByte3("00");
    header.setByte4("00");

    // Header-only request; the expected length covers the four header bytes alone.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }

}
