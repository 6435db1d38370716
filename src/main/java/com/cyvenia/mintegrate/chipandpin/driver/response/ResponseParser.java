/*
 * Reassembles response frames from the reader and publishes each complete response on the default
 * EventBus as a TransactionResult. feed must be called with a frame's hex string before parse.
 * feed keeps only that frame and records whether it is chained. parse appends the frame's declared
 * payload to the shared result, and only when the frame is not chained does it split off the
 * status words, TLV-parse the remainder, post a copy and reset. The shared result and the chained
 * flag carry state from one frame to the next.
 */
package com.cyvenia.mintegrate.chipandpin.driver.response;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvNode;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvParser;
import com.cyvenia.mintegrate.chipandpin.driver.util.DebugLog;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import de.greenrobot.event.EventBus;

public class ResponseParser {
  private final String TAG = ResponseParser.class.getSimpleName();
  
  /**
   * The header is three bytes written as six hex characters: class code, instruction code and data
   * length.
   */
  private final int headerLength = 6;
  
  private TransactionResult result;
  
  private TlvParser responseBuilder;
  private boolean chained = false;
  /**
   * Holds only the most recent frame, because feed clears it; payload from chained frames
   * accumulates in result instead.
   */
  private StringBuffer buffer = new StringBuffer();
  
  public ResponseParser() { this.result = new TransactionResult();
    this.responseBuilder = new TlvParser();
  }
  
  /**
   * The copy is taken before the reset because the reset clears the buffers of the shared result.
   */
  private void reportParseError() { TransactionResult pRes = this.result.copy(this.result);
    
    TlvNode error = new TlvNode();
    error.setData("Response parsing error.");
    

    resetState();
    
    EventBus.getDefault().post(pRes);
  }
  
  private void resetState() {
    this.result.reset();
    setChained(false);
  }
  
  /**
   * Also appends the raw frame to the result's log, so the log covers every frame of a chained
   * response.
   */
  public void feed(String data) {
    this.buffer.delete(0, this.buffer.length());
    this.result.appendLog(data);
    
    // The second header byte carries the chaining bit
    String classCode = data.substring(2, 4);
    
    // For example, "01" in that position marks a chained frame and "00" marks the last or only
    // frame.
    if (this.result.isFlagBit0(classCode)) {
      setChained(true);
    } else {
      setChained(false);
    }
    this.buffer.append(data);
  }
  
  public void setChained(boolean chained) {
    this.chained = chained;
  }
  
  public boolean isChained()
  {
    return this.chained;
  }
  
  /**
   * Checks bit 0 of the instruction code held in the shared result.
   */
  public boolean hasResult() {
    return (this.result != null) && (this.result.hasBit0Set());
  }
  
  public void parse() {
    boolean parseError = false;
    try {
      // A frame of six characters or fewer has no payload, so nothing is parsed or posted.
      if ((this.buffer != null) && (this.buffer.length() > 6)) {
        String classCode = this.buffer.substring(0, 2);
        this.result.setClassCode(classCode);
        
        String instructionCode = this.buffer.substring(2, 4);
        this.result.setInstructionCode(instructionCode);
        
        String dataFieldString = this.buffer.substring(4, 6);
        this.result.setDataField(dataFieldString);
        
        int expectedNumberOfBytes = HexUtils.hexToInt(dataFieldString);
        // The length byte counts bytes, and each byte is two hex characters.
        int toIndex = expectedNumberOfBytes * 2;
        
        String temp = this.buffer.substring(6);
        
        // Throws StringIndexOutOfBoundsException when the frame holds fewer characters than the
        // header declares; the catch below then posts what was collected and resets.
        this.result.appendData(temp.substring(0, toIndex));
        
        if (isChained()) {
          DebugLog.log(this.TAG, "Is Chained - Not processing");

        }
        else
        {
          // Covers the payload of every chained frame collected so far, not just this frame.
          int dataLength = this.result.getDataBuffer().length();
          
          // The last two bytes of the data are the status words
          this.result.setStatusWord1(this.result.getDataBuffer().substring(dataLength - 4, dataLength - 2));
          // For example, for the frame "010005AABBCC9000" the payload is "AABBCC9000", giving
          // status words "90" and "00", the data "AABBCC" after trimming, and extra data "AA".
          this.result.setStatusWord2(this.result.getDataBuffer().substring(dataLength - 2, dataLength));
          
          if (this.result.getDataBuffer().length() >= 4) {
            this.result.getDataBuffer().setLength(this.result.getDataBuffer().length() - 4);
          }
          
          if (this.result.getDataBuffer().length() >= 2) {
            this.result.setExtraData(this.result.getDataBuffer().substring(0, 2));
          }
          
          // A status other than 9000, or fewer than two bytes of data, skips TLV parsing, and the
          // posted result has null request info.
          if ((this.result.getDataBuffer().length() < 4) || (this.result.isError()))
          {
            DebugLog.log(this.TAG, "Nothing to parse!");
            parseError = true;
          }
          
          this.responseBuilder.clear();
          
          if (!parseError) {
            // dataLength was taken before the status words were trimmed, so this substring equals
            // the trimmed data.
            this.responseBuilder.setData(this.result.getDataBuffer().substring(0, dataLength - (this.result.getStatusWord1().length() + this.result.getStatusWord2().length())));
            

            this.responseBuilder.parse();
          }
          

          // The copy gets its own buffers, so the reset below does not empty the posted object.
          TransactionResult pRes = this.result.copy(this.result);
          
          pRes.setRequestInfo(parseError ? null : this.responseBuilder.getResult());
          
          this.result.reset();
          
          EventBus.getDefault().post(pRes);
          
          // Besides resetting the result again, this clears the chained flag before the next
          // frame.
          resetState();
        }
      }
    } catch (StringIndexOutOfBoundsException e) {
      e.printStackTrace();
      reportParseError();
    }
  }
}
