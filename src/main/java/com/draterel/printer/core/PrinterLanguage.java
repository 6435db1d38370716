/*
 * Names the three printer languages and turns a language string into one of them, ignoring case.
 */
package com.draterel.printer.core;

public enum PrinterLanguage { 
	
	ZPL("ZPL"),
	CPCL("CPCL"),
	LINE_PRINT("LINE_PRINT");
	
	private final String label;
	
	PrinterLanguage( String label ) {
		this.label = label;
	}

	/**
	 * Input containing ZPL, such as "zpl ii", maps to ZPL; anything else must equal a constant's
	 * name once upper-cased, and null or unknown input becomes DeviceException.
	 */
	public static PrinterLanguage fromString(String language)  throws DeviceException{
		try{
			String upperLanguage = language.toUpperCase();
			if( upperLanguage.contains( ZPL.toString() ) )
				upperLanguage = ZPL.toString();
			
			return PrinterLanguage.valueOf( upperLanguage );
		} catch(Exception e){
			throw new DeviceException(language + " is not a valid Zebra printer language");
		}
	}
	
	@Override
	public String toString() {
		return this.label;
	}
}
