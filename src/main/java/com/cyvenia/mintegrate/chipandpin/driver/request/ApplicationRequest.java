package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  ApplicationRequest
 *
 * @brief  Class for MIURA application packet requests
 * 
 */

public class ApplicationRequest extends RequestPacket
{
  public ApplicationRequest()
  {
    setClassCode("01");
    setInstructionCode("00");

    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D2");
    header.setByte3("00");
    header.setByte4("00");
    // No data item, so the expected length covers only the header: its hex length halved into a
    // byte count.
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }
  
  
  /**
   * Gets the available applications
   * 
   * @param appSum the application summary
   */
  public ApplicationRequest(MIURAApplicationSummary appSum)
  {
    // Class code
    setClassCode("01");
    // Instruction code
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D2");
    header.setByte3("00");
    header.setByte4("00");

    // Now the data
    data = new TlvItem();
    StringBuffer sb = new StringBuffer();

    // Application Id
    sb.append("9F06");
    // Length byte is the application id's byte count: a 14-character hex id gives "07".
    sb.append(HexUtils.toHex(appSum.getApplicationId().length() / 2));
    sb.append(appSum.getApplicationId());
    this.data.setValue(sb.toString());

    /*
     * ---------------------------------------------------------- The whole data
     * needs to be wrapped with a E0 tag
     */

    // Wrap it up
    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(data.getValue());
    // Value now holds the E0-wrapped form, replacing the bare 9F06 element built above.
    this.data.setValue(wrapForm.encode());

    // Set the length
    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    this.data.setTag(hexTag);
    // Trailer "00" is appended after the data and counted by length2(), so it is included in the
    // expected length.
    this.data.setTrailer("00");

    // Expected length is header plus tag, value and trailer, in bytes.
    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
  
  
  /**
   * Gets the available applications with no data
   * @param noData the data
   */
  public ApplicationRequest(String noData)
  {
    // Class code
    setClassCode("01");
    // Instruction code
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D2");
    header.setByte3("00");
    header.setByte4("00");

    // Now the data
    data = new TlvItem();

    // Application Id
    this.data.setValue(noData);

    /*
     * ---------------------------------------------------------- The whole data
     * needs to be wrapped with a E0 tag
     */

    // Wrap it up
    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(data.getValue());
    this.data.setValue(wrapForm.encode());

    // Set the length
    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    // Unlike the other constructors, no "00" trailer is set here.
    this.data.setTag(hexTag);

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }

  
  /**
   * Gets the available applications
   * @param clear
   */
  public ApplicationRequest(boolean clear)
  {
    // Class code
    setClassCode("01");
    // Instruction code
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D2");
    header.setByte3("00");
    header.setByte4("00");

    // Now the data
    data = new TlvItem();
    StringBuffer sb = new StringBuffer();

    // Single-byte element: length "01" then 00 when clearing, 01 otherwise.
    sb.append("DFA20B");
    sb.append("01");
    if (clear)
    {
      sb.append("00");
    }
    else
    {
      sb.append("01");
    }

    this.data.setValue(sb.toString());

    /*
     * ---------------------------------------------------------- The whole data
     * needs to be wrapped with a E0 tag
     */

    // Wrap it up
    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(data.getValue());
    this.data.setValue(wrapForm.encode());

    // Set the length
    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    this.data.setTag(hexTag);
    this.data.setTrailer("00");

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
  

  /**
   * Cancels the current operation
   * 
   */
  public void cancel()
  {
    // DOL (data Object List)
    this.data = new TlvItem();

    StringBuffer sb = new StringBuffer();

    // Tag C0: mode
    sb.append("C0");
    // Single-byte element: length "01" then the value byte.
    sb.append("01");
    sb.append("00"); // cancel

    this.data.setValue(sb.toString());

    // Wrap all this in a E0 tag
    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(data.getValue());
    this.data.setValue(wrapForm.encode());

    // Set the length
    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    this.data.setTag(hexTag);
    this.data.setTrailer("00");

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }

}
