/*
 * Builds a fixed request carrying header bytes DE 01 00 00 and no data item.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  ConfigRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class ConfigRequest extends RequestPacket
{
  public ConfigRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("01");
    header.setByte3("00");
    header.setByte4("00");

    // The length counts only the header, since no data item is created; the header's hex length is
    // halved into bytes.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
