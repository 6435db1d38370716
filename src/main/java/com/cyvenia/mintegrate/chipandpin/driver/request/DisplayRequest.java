package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  DisplayRequest
 *
 * @brief  Asks the reader to wait for a card and report its status
 */

public class DisplayRequest extends RequestPacket
{
  public DisplayRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("63");
    header.setByte3("01");
    header.setByte4("00");

    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
