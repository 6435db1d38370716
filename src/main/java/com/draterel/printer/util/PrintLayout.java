package com.draterel.printer.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a name, a format and a list of text lines.
 */
public class PrintLayout
{
	protected String name;
	protected FormatFields format;
	protected List<String> lines;

	/**
	 * With this constructor, lines and format stay null until their setters are called.
	 */
	public PrintLayout()
	{
		super();
	}

	/**
	 * Creates a layout with the given format and an empty list of lines.
	 * @param format
	 */
	public PrintLayout(FormatFields format)
	{
		this();
		this.setFormat(format);
		this.lines = new ArrayList<String>();
	}
	
	/**
	 * Layout name.
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(FormatFields format)
	{
		this.format = format;
	}

	/**
	 * Layout name.
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param lines the lines to set
	 */
	public void setLines(List<String> lines)
	{
		// The list is stored by reference, not copied.
		this.lines = lines;
	}

	/**
	 * @return the lines
	 */
	public List<String> getLines()
	{
		return lines;
	}
	/**
	 * @return the format
	 */
	public FormatFields getFormat()
	{
		return format;
	}
}
