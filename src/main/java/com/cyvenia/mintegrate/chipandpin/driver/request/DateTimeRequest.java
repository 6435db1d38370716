package com.cyvenia.mintegrate.chipandpin.driver.request;

import com.cyvenia.mintegrate.chipandpin.driver.tlv.TlvElement;
import com.cyvenia.mintegrate.chipandpin.driver.util.DateUtils;
import com.cyvenia.mintegrate.chipandpin.driver.util.HexUtils;

import java.util.Calendar;

/**
 * @class  DateTimeRequest
 *
 * @brief  Reads (P1 00) or sets (P1 01) the reader's clock
 */

public class DateTimeRequest extends RequestPacket
{
  public DateTimeRequest()
  {
    setClassCode("01");
    setInstructionCode("00"); // Outgoing

    header = new ApduHeader();
    header.setByte1("D0");
    header.setByte2("10");
    header.setByte4("00");
  }

  public void buildDefault()
  {
    header.setByte3("00");
    setExpectedLength(HexUtils.toHex(header.getLength() / 2));
  }

  public void buildWithCalendar(Calendar calendar)
  {
    header.setByte3("01");

    TlvElement wrapForm = new TlvElement();
    wrapForm.setTag("E0");
    wrapForm.setValue("9A03" + DateUtils.formatDate(calendar) + "9F2103" + DateUtils.formatTime(calendar));
    data = new TlvItem();
    data.setValue(wrapForm.encode());
    data.setTag(HexUtils.toHex(data.getValue().length() / 2));

    setExpectedLength(HexUtils.toHex((header.getLength() + data.length2()) / 2));
  }
}
