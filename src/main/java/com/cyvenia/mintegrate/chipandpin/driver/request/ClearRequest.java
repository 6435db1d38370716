/*
 * Builds a fixed request carrying header bytes D0 02 00 00 and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  ClearRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class ClearRequest extends RequestPacket
{
  public ClearRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("02");
    header.setByte3("00");
    header.setByte4("00");

    // With no data item, only the header's hex length, halved into bytes, goes into the length
    // field.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
