package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  ReadKeysRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class ReadKeysRequest extends RequestPacket
{
  /* Used to read the encryption/decryption key information */
  public ReadKeysRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E2");
    header.setByte3("00");
    header.setByte4("00");

    // Header-only request with no data; only the header bytes are counted.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
