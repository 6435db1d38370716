package com.draterel.printer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtils 
{
	static public byte[] readBytes(File file)
	{
		return readBytes(file.getAbsolutePath());
	}

	/**
	 * Reads the given file into a bytes array.
	 * @param path to read into the array.
	 * @return The file bytes. null If path is not found.
	 */
	static public byte[] readBytes(String path) 
	{
		return readBytes(path, Integer.MAX_VALUE);
	}

	/**
	 * Reads the given file into an array of bytes if the file is not too large.
	 * @param path
	 * @param maxSize file size in bytes that must not be reached.
	 * @return The file bytes, or null if the file is too large or could not be read.
	 */
	static public byte[] readBytes(String path, int maxSize) 
	{
		byte[] out = null;
		if (path != null)
		{
			File file = new File(path);

			// A missing file has length 0, which gives an empty array, not null, if the stream
			// later opens.
			long length = file.length();
			// The comparison is strict, so a file exactly maxSize bytes long is refused; with
			// MAX_VALUE, files of 2 GiB or more are refused.
			if (length < maxSize)
			{
				byte[] data = new byte[(int) length];
				FileInputStream fileInputStream = null;
				int bytesRead = 0;
				try 
				{
					fileInputStream = new FileInputStream(file);
					bytesRead = fileInputStream.read(data);
				} 
				catch (FileNotFoundException e) 
				{ 	return out; 	} 
				catch (IOException e) 
				{ 	return out; 	}
				finally
				{
					if (fileInputStream != null)
					{
						try  { fileInputStream.close(); } 
						catch (IOException e) { }
					}
				}
				// A single read call may return fewer bytes than requested; a short read gives
				// null, never partial data.
				if (bytesRead == data.length) out = data;
			}
		}
		return out;
	}
	
	
	static public String readText(File file)
	{
		return readText(file.getPath());
	}

	/**
	 * Reads the given file into a string using the platform default charset.
	 * @param path
	 */
	static public String readText(String path) 
	{
		return readText(path, Integer.MAX_VALUE);
	}

	/**
	 * Reads the given file into a string if it is smaller than the requested size.
	 * @return contents of the file, or an empty string if reading was not possible.
	 */
	static public String readText(String path, int maxSize)
	{
		byte[] data = readBytes(path, maxSize);
		// This uses the platform default charset, unlike readUtf8Text.
		return data == null ? "" : new String(data);
	}

	
	static public String readUtf8Text(String path) 
	{
		return readUtf8Text(path, Integer.MAX_VALUE);
	}

	/**
	 * Reads the given UTF-8 file into a string if it is smaller than the requested size.
	 * @return contents of the file, or an empty string if reading was not possible.
	 */
	static public String readUtf8Text(String path, int maxSize)
	{
		String result = null;
		byte[] data = readBytes(path, maxSize);
		if (data == null) 
		{
			result = "";
		} 
		else 
		{
			try 
			{
				result = new String(data, "utf8");
			} 
			catch (UnsupportedEncodingException e) {}
		}
		return result;
	}
}
