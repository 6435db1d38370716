package com.draterel.printer.util;

import static com.draterel.printer.util.PrinterObjectType.*;

/**
 * Represents a file type.
 */
public enum FileFormat
{	// suffix		printer type
	TXT		(TXTobj),
	CSV		(PrinterObjectType.CSVobj),
	BAS		(BASICobj),
	BAE		(PrinterObjectType.BAEobj),
	HTM		(HTMobj),
	WML		(WMLobj),
	EPL		(EFORMATobj),
	PAC		(PAC_FASTobj),
	NRD		(NRD_TLSobj),
	TTE		(PrinterObjectType.TTEobj),
	TTF		(PrinterObjectType.TTFobj),
	ASC		(ASCobj),
	IMG		(IMGobj),
	BMP		(PrinterObjectType.BMPobj),
	PCX		(PrinterObjectType.PCXobj),
	
	ZPL		(FORMATobj),
	DBC		(PrinterObjectType.DBCobj),
	PNG		(PrinterObjectType.PIMAGEobj),
	GRF		(PrinterObjectType.GIMAGEobj),
	KEY		(PrinterObjectType.KEYobj),
	FNT		(PrinterObjectType.FONTobj); 

	private FileFormat(PrinterObjectType type)
	{
		this.type = type;
	}
	
	/** 
	 * Gets the type index from suffix. For a suffix not found, gets ANYobj.
	 * @param suffix
	 * @return the type index
	 */
	static public int typeIndexOf(String suffix)
	{
		FileFormat format;
		try
		{
			// The match ignores case, so "png" maps to PNG. A null suffix throws
			// NullPointerException, which is not caught here.
			format = FileFormat.valueOf(suffix.toUpperCase());
		}
		catch (IllegalArgumentException e)
		{
			format = null;
		}
		// The result is an ordinal, so reordering PrinterObjectType changes the stored indexes.
		return format == null ? PrinterObjectType.ANYobj.ordinal() : format.getType().ordinal();
	}

	private PrinterObjectType type;

	public PrinterObjectType getType()
	{
		return type;
	}
}
