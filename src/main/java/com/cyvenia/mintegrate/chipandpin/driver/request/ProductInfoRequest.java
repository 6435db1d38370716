package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  ProductInfoRequest
 *
 * @brief  Class for building MIURA product information requests.
 * 
 */

public class ProductInfoRequest extends RequestPacket
{
  /* Get product information */
  public ProductInfoRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E3");
    header.setByte3("00");
    header.setByte4("00");

    // Now the data
    data = new TlvItem();
    // The tag slot carries length "02" for this two-byte value.
    data.setValue("5A57");
    data.setTag("02");

    // Counts header, the length byte and two data bytes.
    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
