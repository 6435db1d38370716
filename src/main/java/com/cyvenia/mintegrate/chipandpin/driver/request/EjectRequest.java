/*
 * Builds a fixed request carrying header bytes D0 61 01 FF and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  EjectRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class EjectRequest extends RequestPacket
{
  public EjectRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("61");
    header.setByte3("01");
    header.setByte4("FF");

    // No data item is created, so the header's hex length, halved into bytes, is the whole length.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
