/*
 * Builds a request with the fixed header D2 04 01 01 whose data comes only from applyLimits: an
 * E0-wrapped body holding DFA206 with three 2-byte limits, then DFA207 with value 0100. The
 * constructor leaves the data item empty and sets no length, so applyLimits must run before the
 * packet is sent.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

public class SetLimitsRequest extends RequestPacket
{

  public SetLimitsRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("D2");
    header.setByte2("04");
    header.setByte3("01");
    header.setByte4("01");

    // Now the data
    data = new TlvItem();
  }

  /**
   * Build the data to send.
   */
  public void applyLimits(boolean paramRP, int maxRP, boolean paramShort, int maxShort, boolean paramImmediate, int maxImmediate)
  {

    StringBuffer sb = new StringBuffer();

    sb.append("DFA206");

    StringBuffer lim = new StringBuffer();

    // RP limit
    if (paramRP)
    {
      // An enabled limit is left-padded with zeros to four hex characters, e.g. "12C" becomes
      // "012C"; a string already four or more characters long is appended unchanged.
      String maxRPStr = HexUtils.toHex(maxRP);
      // The length should be 4 (2 bytes hex)
      int zeros = 4 - maxRPStr.length();
      while (zeros > 0)
      {
        lim.append("0");
        zeros--;
      }
      lim.append(maxRPStr);
    }
    else
    {
      // A disabled limit is still written as 0000, so all three positions are always present.
      lim.append("0000");
    }

    // Short limit
    if (paramShort)
    {
      String maxShortStr = HexUtils.toHex(maxShort);
      // The length should be 4 (2 bytes hex)
      int zeros = 4 - maxShortStr.length();
      while (zeros > 0)
      {
        lim.append("0");
        zeros--;
      }
      lim.append(maxShortStr);
    }
    else
    {
      lim.append("0000");
    }

    // Immediate
    if (paramImmediate)
    {
      String maxImmediateStr = HexUtils.toHex(maxImmediate);
      // The length should be 4 (2 bytes hex)
      int zeros = 4 - maxImmediateStr.length();
      while (zeros > 0)
      {
        lim.append("0");
        zeros--;
      }
      lim.append(maxImmediateStr);
    }
    else
    {
      lim.append("0000");
    }

    // With three four-character limits this length byte is 06.
    sb.append(HexUtils.toHex(lim.length() / 2));
    sb.append(lim);

    // Activate limits
    sb.append("DFA207");
    // Fixed one-element activation: length 02, value 0100.
    sb.append("02"); // length
    sb.append("0100"); // Active

    // Wrap
    TlvElement wrapForm = new TlvElement();
    wrapForm.setValue(sb.toString());
    wrapForm.setTag("E0");

    // The data value becomes the full E0 encoding, and its byte count then becomes the item's tag.
    data.setValue(wrapForm.encode());

    String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
    data.setTag(hexTag);


    // Sums the header and data hex lengths and halves them into bytes; no trailer is set.
    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
