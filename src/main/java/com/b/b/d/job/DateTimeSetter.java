/*
 * Sets the printer's real-time clock from text holding a date in MM-dd-yy form and/or a time in
 * HH:mm:ss form, separated by a space. execute parses first, so malformed text throws
 * ProfileException before resolveConnection or any write. The parsed pieces are kept in rtcValues
 * and then sent as the rtc.date and rtc.time settings. Either piece may be absent, in which case
 * only the other setting is written.
 */
package com.b.b.d.job;

import com.draterel.printer.core.ConfigReader;
import com.draterel.printer.core.PrinterLanguage;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeSetter extends PrinterTask{
	private static final long serialVersionUID = -8919634753534371273L;
	/**
	 * Filled by execute and null until then, so setRtcClock must not run before parsing.
	 */
	DateTimeValues rtcValues;
	private String dateTimeText;

	public DateTimeSetter(String dateTimeText, Connection connection, PrinterLanguage printMode) {
		super(connection, printMode);
		this.dateTimeText = dateTimeText;
	}
	
	/**
	 * Walks the space-separated parts: a part containing '-' is treated as a date, one containing
	 * ':' as a time, and any other part is ignored. If several parts match, the last one of each
	 * kind wins.
	 */
	private DateTimeValues parseDateTime(String dateTimeText) throws ProfileException {
		String dateText = null;
		String timeText = null;
		
		String[] parts = splitDateTime(dateTimeText);
		for(String part: parts)
		{
			if(part.contains("-")) 
			{
				// Non-lenient, so out-of-range fields are rejected. A failed parse leaves the
				// index at 0, so the length check below catches both bad values and trailing
				// characters.
				SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yy");
				formatter.setLenient(false);
				ParsePosition parsePosition = new ParsePosition(0);
				Date date = formatter.parse(part, parsePosition);
				if(parsePosition != null && parsePosition.getIndex() != part.length()) 
				{
					throw new ProfileException("Invalid Date: \"" + part+"\"");
				}

				// Writes the date back out with a four-digit year; SimpleDateFormat expands the
				// two-digit year using its century window around the current time.
				dateText = new SimpleDateFormat("MM-dd-yyyy").format(date);
			} 
			else if(part.contains(":")) 
			{
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				formatter.setLenient(false);
				ParsePosition parsePosition = new ParsePosition(0);
				formatter.parse(part, parsePosition);
				if(parsePosition != null && parsePosition.getIndex() != part.length()) 
				{
					throw new ProfileException("Invalid Time: \"" + part+"\"");
				}
				
				// The time is passed on exactly as written, since only its shape was checked.
				timeText = part;
			}
		}
		
		return new DateTimeValues(dateText, timeText);
	}
	
	
	/**
	 * Splits on single spaces. Input with neither '-' nor ':', including an empty string, is
	 * rejected here rather than producing an empty result.
	 */
	private String[] splitDateTime(String dateTimeText) throws ProfileException {		
		boolean hasError = Boolean.FALSE;
		String[] dateTimeParts = dateTimeText.split(" ");
		if(!dateTimeText.contains("-") && 
		    !dateTimeText.contains(":")) hasError = Boolean.TRUE;

		if(hasError) {
			throw new ProfileException("Invalid Date/Time: \"" + dateTimeText+"\"");
		}
		
		return dateTimeParts;
	}
	
	/**
	 * Each setting is written only when its part was found in the input.
	 */
	private void setRtcClock() throws ConnectionException {
		if(this.rtcValues.date != null) {
			ConfigReader.setValue("rtc.date", rtcValues.date, connection);			
		}
		if(this.rtcValues.time != null) {
			ConfigReader.setValue("rtc.time", rtcValues.time, connection);			
		}
	}
	
	private Date defaultDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, 1998);
		cal.set(Calendar.MONTH, Calendar.FEBRUARY);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		Date d = cal.getTime();
		
		return d;
	}

	public Void execute() throws ConnectionException, ProfileException {
		this.rtcValues = parseDateTime(this.dateTimeText);
	    resolveConnection();        	
		setRtcClock();		
		return null;
	}
	
	@Override
	public Object call() throws ConnectionException, ProfileException 
	{
	    return execute();
	}
	
	/**
	 * Holder for the two formatted strings; a null field means that part was absent from the
	 * input.
	 */
	class DateTimeValues
	{
		public String date;
		public String time;
		
		public DateTimeValues(String date, String time) {
			this.date = date;
			this.time = time;
		}
	}

}
