package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

/**
 * @class  StartTransactionRequest
 *
 * @brief  Starts a contactless transaction: type, amount and currency (the country code)
 */

public class StartTransactionRequest extends RequestPacket
{
  public StartTransactionRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("DE");
    header.setByte2("D8");
    header.setByte3("00");
    header.setByte4("00");

    data = new TlvItem();
  }

  public void build(String amount, String countryCode, boolean refundOrVoid)
  {
    String value = "9C01" + (refundOrVoid ? "20" : "00")
        + "9F0206" + String.format("%12s", amount).replace(" ", "0")
        + "5F2A02" + countryCode;

    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue(value);
    data.setValue(wrapForm.encode());
    data.setTag(HexUtils.toHex(data.getValue().length() / 2));
    data.setTrailer("00");

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
