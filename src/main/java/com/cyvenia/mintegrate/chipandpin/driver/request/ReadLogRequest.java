/*
 * Builds a fixed request carrying header bytes EE E1 00 00 and no data.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class ReadLogRequest extends RequestPacket
{
  /* Read log */
  public ReadLogRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); 
    
    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E1");
    header.setByte3("00");
    header.setByte4("00");
    
    // Without a data item, the header's hex length halved into bytes is all that is counted.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
}
