/*
 * Builds a fixed request carrying header bytes DE C2 00 00 and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  KeyRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class KeyRequest extends RequestPacket
{
  public KeyRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("C2");
    header.setByte3("00");
    header.setByte4("00");

    // The length field covers the header alone: its hex length halved into bytes, since no data is
    // attached.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
