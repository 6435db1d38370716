package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  TransactionOptionsRequest
 *
 * @brief  Starts a contact (EMV chip) transaction: type, amount and options
 */

public class TransactionOptionsRequest extends RequestPacket
{
  public TransactionOptionsRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D4");
    header.setByte3("00");
    header.setByte4("00");

    data = new TlvItem();
  }

  /**
   * @param amount minor units
   * @param deviceHandlesAppSelection the reader picks the application itself (option bit 0)
   * @param contactless the card was first offered contactless (option bit 1)
   * @param refundOrVoid transaction type 20 instead of 00
   */
  public void build(String amount, boolean deviceHandlesAppSelection, boolean contactless, boolean refundOrVoid)
  {
    int options = (deviceHandlesAppSelection ? 1 : 0) | (contactless ? 2 : 0);
    String value = "9C01" + (refundOrVoid ? "20" : "00")
        + "9F0206" + String.format("%12s", amount).replace(" ", "0")
        + "DFA20C01" + HexUtils.toHex(options);

    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(value);
    data.setValue(wrapForm.encode());
    data.setTag(HexUtils.toHex(data.getValue().length() / 2));
    data.setTrailer("00");

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
