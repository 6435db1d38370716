/*
 * Builds a request with header 00 A4, a third byte picked by the mode, and a data item holding the
 * file name as hex, preceded by its character count and followed by a 00 trailer.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  SelectFileRequest
 *
 * @brief  Class for MIURA packet requests
 * 
 */

public class SelectFileRequest extends RequestPacket
{
  public enum SelectFileMode
  {
    MIURASelectFilePacketModeAppend,
    MIURASelectFilePacketModeTruncate
  };

  
  public SelectFileRequest(SelectFileMode mode, String fileName)
  {
    setClassCode("01");
    setInstructionCode("00");

    header = new ApduHeader();
    header.setByte1("00");
    header.setByte2("A4");

    // Any mode other than append, including null, writes 01.
    if (mode == SelectFileMode.MIURASelectFilePacketModeAppend)
    {
      header.setByte3("00"); // Append
    }
    else
    {
      header.setByte3("01"); // Clear, truncate
    }

    header.setByte4("00");

    data = new TlvItem();
    data.setValue(HexUtils.asciiToHex(fileName));
    // The count comes from the name's character length, e.g. a 7-character name gives 07.
    data.setTag(HexUtils.toHex(fileName.length()));
    data.setTrailer("00");

    // Sums the header, count, name and trailer hex lengths and halves them into bytes.
    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
