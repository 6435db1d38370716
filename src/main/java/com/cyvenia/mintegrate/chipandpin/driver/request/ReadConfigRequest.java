/*
 * Builds a fixed request carrying header bytes EE E5 00 00 and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class ReadConfigRequest extends RequestPacket
{
  /* Get reader configuration */
  public ReadConfigRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E5");
    header.setByte3("00");
    header.setByte4("00");

    // The header is the only content, so its hex length halved into bytes is the length.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
