package com.draterel.printer.util;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;

import java.util.ArrayList;
import java.util.List;

/*
 * Send files to printer through a connection.
 */
public class FileSender 
{
	private Connection connection;
	private List<PrinterFile> files;
	
	/**
	 * Constructor.
	 * @param connection
	 * @param files
	 */
	public FileSender(Connection connection, List<PrinterFile> files) 
	{
		super();
		this.connection = connection;
		this.files = files;
	}
	
	/*
	 * Send files list to printer.
	 */
	private void sendAll() throws ConnectionException 
	{
		// An empty or null list is rejected as a caller error, not as a connection error.
		if (files == null || files.isEmpty()) 
		{
			throw new IllegalArgumentException("No files to send");
		}
		for (PrinterFile pf : files) 
		{
			sendFile(pf);
		}
	}
	
	/**
	 * Send a single file to printer.
	 * @param connection
	 * @param file
	 * @throws ConnectionException
	 */
	static public void send(Connection connection, PrinterFile file) throws ConnectionException 
	{
		List<PrinterFile> files = new ArrayList<PrinterFile>();
		files.add(file);
		send(connection, files);
	}
	
	/**
	 * Send a list of files to printer.
	 * @param connection
	 * @param files
	 * @throws ConnectionException
	 */
	static public void send(Connection connection, List<PrinterFile> files) throws ConnectionException 
	{
		// Files are sent in list order; a failure stops the loop and leaves the rest unsent.
		new FileSender(connection, files).sendAll();
	}
	
	/*
	 * Send a single file to printer: header record, file content, terminator.
	 */
	private void sendFile(PrinterFile file) throws ConnectionException 
	{
		// Each file is framed as a header record, then its content, then the terminator bytes; the
		// printer side relies on this order.
		String header = PrinterFiles.buildRecord(file);
		// The header is encoded with the platform default charset.
		connection.write(header.getBytes());
		FileHelper.sendStream(connection, file.getStream());
		byte end[] = PrinterFiles.terminatorBytes();
		connection.write(end);
	}
}
