package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  AbortRequest
 *
 * @brief  Aborts the reader's current command
 */

public class AbortRequest extends RequestPacket
{
  public AbortRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("0F");
    header.setByte3("00");
    header.setByte4("00");

    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
