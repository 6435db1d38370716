/*
 * Builds a request with header EE E4 00 00. The constructor sets a length that covers only the
 * header. When buildDataObject gets a purpose, it attaches an E0-wrapped body of tag 84 (the tag
 * list as ASCII hex) and DFAE06 (the purpose, used as given), then recomputes the length.
 */
package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  SetTagsRequest
 *
 * @brief  Class for building MIURA tag setting packets
 * 
 */

public class SetTagsRequest extends RequestPacket
{
  /* Set tags */
  public SetTagsRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    // The Header
    header = new ApduHeader();
    header.setByte1("EE");
    header.setByte2("E4");
    header.setByte3("00");
    header.setByte4("00");

    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }


  /**
   * Builds the data object to send
   * 
   */
  public void buildDataObject(String tagList, String purpose)
  {
    // A null purpose changes nothing: no data item is made and the header-only length stays.
    if (purpose != null)
    {
      data = new TlvItem();
      StringBuffer sb = new StringBuffer();

      String tagListHex = HexUtils.asciiToHex(tagList);

      sb.append("84"); // Tag id
      // Tag 84's length is the byte count of the hex text, i.e. half its characters.
      sb.append(HexUtils.toHex(tagListHex.length() / 2));
      sb.append(tagListHex);

      sb.append("DFAE06");
      // The purpose is taken to be hex already, so "0102" yields length 02 and is appended
      // unchanged.
      sb.append(HexUtils.toHex(purpose.length() / 2));
      sb.append(purpose);

      data.setValue(sb.toString());

      TlvElement wrapForm = new TlvElement();
      wrapForm.setTag("E0");
      wrapForm.setValue(data.getValue());
      data.setValue(wrapForm.encode());

      // Set the length
      String hexTag = HexUtils.toHex(this.data.getValue().length() / 2);
      // The tag holds the byte count of the whole E0 encoding; no trailer is set here.
      data.setTag(hexTag);

      setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
    }
  }
}
