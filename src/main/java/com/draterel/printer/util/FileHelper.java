package com.draterel.printer.util;

import com.draterel.printer.link.Connection;
import com.draterel.printer.link.ConnectionException;
import com.draterel.printer.error.ProfileException;
import com.draterel.printer.error.ProgressListener;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File name handling and sending to Printer.
 */
public class FileHelper 
{
	/**
	 * Transform any string as a valid file name.
	 * @param s
	 * @return Formatted and space-replaced string.
	 */
	static private String toSafeName(String s)
	{
		return StringUtils.formatName(s).replace(" ", "_");
	}
	
	/**
	 * Breaks a file name into parts : scheme, name and extension.
	 * <p>
	 * File name is expected to have a name without ':' or '.' characters.<br>
	 * An optional dot character may follow, with up to 3 characters other than '.' for suffix.
	 * </p>
	 * <ul>
	 * <li>"", "." are not allowed.</li>
	 * <li>":" and "." are not allowed in name.</li>
	 * <li>spaces are allowed in name but will be replaced by '_'.</li>
	 * </ul>
	 * @param fileName may contain a scheme of letters followed by ':' at start
	 * @return a FileNameParts object.
	 * @throws ProfileException when name is incorrect.
	 */
	static public FileNameParts parseFileName(String fileName) throws ProfileException
	{
		// Groups: 2 is the letter scheme without its colon, 3 is the name, 4 is the suffix
		// including its dot. For example, "E:my label.zpl" gives scheme "E", name "my_label" and
		// suffix ".zpl".
		Pattern pattern = Pattern.compile("^(([A-Za-z]+):)?([^.:]+)(\\.[^.]{0,3})?$");
		String scheme = null, name = null, suffix = null;

		if (fileName == null || fileName.length() <= 0) throw new ProfileException("Incorrect file name : ");
		
		Matcher matcher = pattern.matcher(fileName);
		if (matcher.matches())
		{
			scheme = matcher.group(2);
			name = toSafeName(matcher.group(3));
			suffix = matcher.group(4);
		}
		else
		{
			throw new ProfileException("Incorrect file name : " + fileName);
		}
		return new FileNameParts(scheme, name, suffix);
	}

	/**
	 * Ensure a suffix exists and exactly corresponds to given extension.<br>
	 * If suffix exists with a different dot-extension, this extension is replaced.
	 * 
	 * @param pathNoExt path to check
	 * @param ext extension, with or without the dot
	 * @return the path ending with the extension
	 */
	public static String ensureExtension(String pathNoExt, String ext) 
	{
		// Any ext containing a dot is used as given, so "zpl" and ".zpl" both give ".zpl".
		String dotExt = ext.contains(".") ? ext : "." + ext;
		if (!pathNoExt.trim().endsWith(dotExt))
		{
			// Only a dot in the file name itself counts, so "dir.v1/file" with "zpl" becomes
			// "dir.v1/file.zpl".
			int i = pathNoExt.lastIndexOf('.');
			if (i <= Math.max(pathNoExt.lastIndexOf('/'), pathNoExt.lastIndexOf(File.separatorChar)))
			{
				pathNoExt = pathNoExt + dotExt;
			} 
			else 
			{
				pathNoExt = pathNoExt.substring(0, i) + dotExt;
			}
		}
		return pathNoExt;
	}

	
	/**
	 * Sends a file as a stream, reporting progress through a listener.
	 * @param connection to printer
	 * @param progressListener on progress call back
	 * @param stream file imputStream
	 * @param length number of bytes to send from the stream
	 * @throws ConnectionException pb on connection.
	 */
	@SneakyThrows
	static public void sendStream(Connection connection, ProgressListener progressListener, InputStream stream, int length) 
	{
		if (!connection.isConnected()) throw new ConnectionException("Connection is not open.");
		
		// Exactly length bytes are requested; a length of zero or less sends nothing.
		int pending = length;
		while (pending > 0) 
		{
			int chunkSize = 4096 > pending ? pending : 4096;
			try 
			{
				byte[] bytes = new byte[chunkSize];
				// read may return fewer bytes than chunkSize, and pending tracks this; if the
				// stream ends early, read returns -1 and sending stops with an error.
				int read = stream.read(bytes);
				if (read < 0) throw new ConnectionException("Stream ended before " + length + " bytes were sent.");
				connection.write(bytes, 0, read);
				pending -= read;
				// Reports the cumulative bytes sent and the total. For example, sending 10000
				// bytes gives progress calls at 4096, 8192 and 10000.
				progressListener.onProgress(length - pending, length);
			} 
			catch (IOException ex) 
			{
				throw new ConnectionException(ex.getMessage());
			}
		}
	}
	
	/**
	 * Sends a stream, without feed back to progress listener.
	 * @param connection
	 * @param inputStream
	 * @throws ConnectionException
	 */
	@SneakyThrows
	static public void sendStream(Connection connection, InputStream inputStream) 
	{
		if (!connection.isConnected()) throw new ConnectionException("Connection is not open.");
		
		try 
		{
			byte[] bytes = new byte[4096];
			int read;
			// A zero-byte read ends the loop just as end of stream does.
			for (read = inputStream.read(bytes); read > 0; read = inputStream.read(bytes)) 
			{
				connection.write(bytes, 0, read);
			}
		} 
		catch (IOException ex) 
		{
			throw new ConnectionException(ex.getMessage());
		}
	}
	
	/**
	 * Build a file key from its path.
	 * Key starts with "E:" then followed by the file name only, upper-cased.
	 * @param path path of the file
	 * @return the key.
	 * @throws ProfileException when path is invalid.
	 */
	static public String buildKey(String path) throws ProfileException
	{
		if (path == null) throw new ProfileException("Invalid file path");
		String fileName = new File(path).getName();
		if (fileName.equals(""))  throw new ProfileException("Invalid file path");
		// The name is truncated before being upper-cased; the directory part of the path is
		// dropped.
		return "E:" + StringUtils.truncateTo16(fileName).toUpperCase();
	}

}
