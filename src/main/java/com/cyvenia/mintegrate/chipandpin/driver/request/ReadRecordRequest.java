package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/*
 * Read binary
 * Allows reading of data.
 */

public class ReadRecordRequest extends RequestPacket
{
  private static final String logTag = ReadRecordRequest.class.getSimpleName();

  public ReadRecordRequest()
  {
    setClassCode("01");
    setInstructionCode("00");
    
    header = new ApduHeader();
    header.setByte1("00");
    header.setByte2("B0");
    
    data = new TlvItem();
  }

  /**
   * Builds a read request for the given offset and length.
   *
   * @return false if the length is over 255 or the offset needs more than 3 bytes
   */
  public boolean readRecord(int offset, int len)
  {
    boolean success = false;
    
    // Trailer is one byte, so lengths above 255 are refused and false is returned.
    if (len > 255)
    {
      DebugLog.log(logTag, "Max length to read is 255");
    }
    else
    {
      String offsetStr = HexUtils.toHex(offset);
      // Offsets needing more than three bytes are refused.
      if ((offsetStr.length() / 2) <= 3)
      {
        byte[] binPart = HexUtils.hexToBytes(offsetStr);
        if (binPart.length == 3)
        {
          // Offset is int
          
          byte temp    = (byte)0xFFFFFF80;
          // Sets bit 8 of the first offset byte to mark the three-byte form; e.g. 0x01 becomes
          // 0x81.
          byte byteVal = (byte)(binPart[0] | temp);

          // Now set values for P1, P2, Data (int)
          
          String p1Str = HexUtils.toHex(byteVal); // first offset byte with bit 8 set
          String p2Str = HexUtils.toHex(binPart[1]);
          String p3Str = HexUtils.toHex(binPart[2]);
          header.setByte3(p1Str);
          header.setByte4(p2Str);
          data.setValue(p3Str); // 3rd byte of the offset
          data.setTag(HexUtils.toHex(data.getValue().length() / 2));
        }
        else if (binPart.length == 2)
        {
          // Offset is short int
          
          if (binPart[0] < 128 && binPart[0] > -128)
          {
            // Normal values
            
            String p1Str = HexUtils.toHex(binPart[0]);
            String p2Str = HexUtils.toHex(binPart[1]);
            header.setByte3(p1Str);
            header.setByte4(p2Str);
          }
          else
          {
            // P1 is set to 0x80 and the first offset byte goes to P2
            
            byte byteVal = binPart[0];
            String p2Str = HexUtils.toHex(byteVal);
            
            header.setByte3("80");
            header.setByte4(p2Str);
            
            // The second offset byte goes to the data field.
            String p3Str = HexUtils.toHex(binPart[1]);
            data.setValue(p3Str);
            
            data.setTag(HexUtils.toHex(data.getValue().length() / 2));
          }
        }
        else if (binPart.length == 1)
        {
          // Offset is byte
          
          header.setByte3("00");
          header.setByte4(HexUtils.toHex(binPart[0]));
        }
        
        // Expected length for this response
        data.setTrailer(HexUtils.toHex(len));
        setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
        
        success = true;
      }
    }

    return (success);
  }
}
