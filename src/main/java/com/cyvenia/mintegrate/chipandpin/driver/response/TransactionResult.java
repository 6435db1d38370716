/*
 * Accumulates one reader response across frames: the raw log, the hex payload, the status words,
 * an extra data byte and the parsed TLV tree, on top of the class code, instruction code and
 * expected length kept by RequestPacket. ResponseParser appends to and resets a single shared
 * instance, and publishes snapshots made with copy. The flag helpers decode bits of a hex string
 * or of the stored instruction code.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.request.RequestPacket;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class TransactionResult
  extends RequestPacket
  implements Cloneable
{
  /**
   * 0x40, the bit tested by isChainedFlag.
   */
  private static final int CHAINED_FLAG_MASK = 64;
  private TlvNode requestInfo;
  private String extraData;
  private static final int CHECK_MASK = 1;
  private String statusWord1;
  private StringBuffer dataBuffer = new StringBuffer();
  private String statusWord2;
  private StringBuffer logBuffer = new StringBuffer();
  
  /**
   * The log and data text go into the new object's own buffers, but requestInfo is shared by
   * reference.
   */
  public TransactionResult copy(TransactionResult result) {
    TransactionResult copy = new TransactionResult();
    copy.setRequestInfo(result.getRequestInfo());
    copy.appendLog(result.getLogBuffer().toString());
    copy.appendData(result.getDataBuffer().toString());
    copy.setClassCode(result.getClassCode());
    copy.setInstructionCode(result.getInstructionCode());
    copy.setExpectedLength(result.getExpectedLength());
    copy.setExtraData(result.getExtraData());
    copy.setStatusWord1(result.getStatusWord1());
    copy.setStatusWord2(result.getStatusWord2());
    return copy;
  }
  
  public StringBuffer getDataBuffer() {
    return this.dataBuffer;
  }
  
  public void setRequestInfo(TlvNode requestInfo) {
    this.requestInfo = requestInfo;
  }
  
  public void appendData(String data) {
    this.dataBuffer.append(data);
  }
  
  public void appendLog(String data) {
    this.logBuffer.append(data);
  }
  
  public boolean isFlagBit0(String data)
  {
    boolean result = false;
    byte[] dataAsBytes = HexUtils.hexToBytes(data);
    
    if ((dataAsBytes != null) && (dataAsBytes.length > 0)) {
      byte byteValue = dataAsBytes[0];
      
      // For example, "01" and "41" give true, "02" gives false, and input that decodes to null or
      // no bytes gives false.
      result = (byteValue & 0x1) == 1;
    }
    
    return result;
  }
  

  @Override
  protected Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
  
  @Override
  public void setClassCode(String classCode)
  {
    super.setClassCode(classCode);
  }
  
  @Override
  public void setInstructionCode(String instructionCode)
  {
    super.setInstructionCode(instructionCode);
  }
  
  public StringBuffer getLogBuffer() {
    return this.logBuffer;
  }
  
  public void setStatusWord1(String statusWord1) {
    this.statusWord1 = statusWord1;
  }
  
  public void setStatusWord2(String statusWord2) {
    this.statusWord2 = statusWord2;
  }
  
  public boolean hasBit0Set()
  {
    boolean result = false;
    
    if (getInstructionCode() != null) {
      byte[] byteData = HexUtils.hexToBytes(getInstructionCode());
      
      if ((byteData != null) && (byteData.length > 0)) {
        byte byteValue = byteData[0];
        result = (byteValue & 0x1) == 1;
      }
    }
    
    return result;
  }
  
  public void setDataField(String dataField) {
    // The length field is stored in RequestPacket's expected length.
    super.setExpectedLength(dataField);
  }
  
  public boolean isChainedFlag()
  {
    byte[] dataAsBytes = HexUtils.hexToBytes(getInstructionCode());
    boolean result = false;
    
    if ((dataAsBytes != null) && (dataAsBytes.length > 0)) {
      byte classByte = dataAsBytes[0];
      
      // True when 0x40 is clear; for example, "00" gives true and "40" gives false.
      result = (classByte & CHAINED_FLAG_MASK) != CHAINED_FLAG_MASK;
    }
    
    return result;
  }
  
  public String getStatusWord1() {
    return this.statusWord1;
  }
  
  public void setExtraData(String extraData) {
    this.extraData = extraData;
  }
  
  public String getStatusWord2() {
    return this.statusWord2;
  }
  
  // Any status other than 9000 counts as an error
  public boolean isError()
  {
    // A missing status word also counts as an error; for example, "6A" plus "82" is an error, and
    // only "90" plus "00" is not.
    return (this.statusWord1 == null) || (this.statusWord2 == null) || ((this.statusWord1 + this.statusWord2).compareTo("9000") != 0);
  }
  
  public String getExtraData()
  {
    return this.extraData;
  }
  
  public TlvNode getRequestInfo() {
    return this.requestInfo;
  }
  
  /**
   * Status words become empty strings rather than null, so isError is true after a reset;
   * requestInfo is left as it was.
   */
  public void reset() {
    this.extraData = "";
    this.statusWord1 = "";
    this.statusWord2 = "";
    this.dataBuffer.setLength(0);
    setInstructionCode("");
    setClassCode("");
    setDataField("");
    this.logBuffer.delete(0, this.logBuffer.length());
  }
}
