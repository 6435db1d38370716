/*
 * Builds a request with header D2 01 00 00 whose data is the given text as hex, preceded by its
 * character count.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class StoreDataRequest extends RequestPacket
{
  public StoreDataRequest(String dataToBeStored)
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D2");
    header.setByte2("01");
    header.setByte3("00");
    header.setByte4("00");

    // Now the data
    data = new TlvItem();
    // Data as hex, with its length
    this.data.setValue(HexUtils.asciiToHex(dataToBeStored));
    // The count uses the original string's length, e.g. "ABC" gives 03 ahead of three hex-encoded
    // bytes.
    this.data.setTag(HexUtils.toHex(dataToBeStored.length()));

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }

}
