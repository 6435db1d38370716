/*
 * Builds a fixed request carrying header bytes EE E0 00 00 and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class ReadStatusRequest extends RequestPacket
{
  /* Read back status */
  public ReadStatusRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E0");
    header.setByte3("00");
    header.setByte4("00");

    // The header alone is counted: its hex length halved into bytes, with no data attached.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
