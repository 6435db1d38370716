package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  TerminalConfigRequest
 *
 * @brief  Announces a chunk of the selected file: its offset and byte count (3 bytes each). The
 *         raw bytes follow unframed; P1 01 marks the last chunk.
 */

public class TerminalConfigRequest extends RequestPacket
{
  public TerminalConfigRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("00");
    header.setByte2("D0");
    header.setByte4("00");

    data = new TlvItem();
  }

  /**
   * @param offset where the chunk goes in the file
   * @param length the chunk's length in hex characters
   * @param lastPacket true for the file's last chunk
   */
  public void build(int offset, int length, boolean lastPacket)
  {
    header.setByte3(lastPacket ? "01" : "00");
    data.setValue(String.format("%06X%06X", offset, length / 2));
    data.setTag(HexUtils.toHex(data.getValue().length() / 2));

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
