package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  RequestPacket
 *
 * @brief  Base class for individual MIURA packet type requests
 * 
 *         Outlines the header and data format for sending data to the MIURA.
 *         Assumes that each request must include:
 *         -> Class Code (byte)
 *         -> Instruction Code (byte)
 *         -> Header
 *         -> TLV item (optional)
 *         
 */

public class RequestPacket
{
  private String classCode;
  private String instructionCode;
  private String expectedLength;
  
  protected TlvItem   data;
  protected ApduHeader    header;
  
  /**
   * Getter for the instruction code
   * 
   * @return String - instructionCode
   * 
   */
  protected String   getInstructionCode()
  {
    return (instructionCode);
  }
  

  /**
   * getter for the class code
   * 
   * @return String - classCode 
   * 
   */
  protected String getClassCode()
  {
    return (classCode);
  }
  

  /**
   * Getter for the header of the Packet
   * 
   * @return String - packet header
   * 
   */
  protected String getHeader()
  {
    // Class code, instruction code and expected length form the leading bytes before the header.
    return (getClassCode() + getInstructionCode() + getExpectedLength());
  }

  
  /**
   * Setter for the class code
   * 
   * @param classCode : the class code of the request
   * 
   */
  protected void setClassCode(String classCode)
  {
    this.classCode = classCode;
  }
  

  /**
   * Getter for expected length of the header
   * 
   * @return String - expectedLength 
   * 
   */
  protected String getExpectedLength()
  {
    return (expectedLength);
  }

  
  /**
   * Setter for instruction code
   * 
   * @param instructionCode : the instruction code for the MIURA request 
   * 
   */
  protected void setInstructionCode(String instructionCode)
  {
    this.instructionCode = instructionCode;
  }
  

  /**
   * Setter for the the expected length of the header
   * 
   * @param expectedLength : Length of the header
   * 
   */
  protected void setExpectedLength(String expectedLength)
  {
    // Callers pass the byte count as hex, e.g. a 4-byte header plus 5 data bytes gives "09".
    this.expectedLength = expectedLength;
  }
  
  
  /**
   * Converts the command to a byte array
   * 
   * @return byte[] : byte array of the request
   * 
   */
  public byte[] toBytes()
  {
    String dir;
    
    dir  = getHeader();
    // Order is fixed: prefix, header, data, then a checksum over everything before it.
    dir += header.encode();
    if(data != null)
    {
      // If build() returns null, concatenation appends the text "null", which is not hex.
      dir += data.build();
    }
    dir += HexUtils.checksum(dir);

    return (HexUtils.hexToBytes(dir));
  }
}
