package com.draterel.printer.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 * Reads and writes entries of a zip archive file. Every change rewrites the whole archive.
 */
public class ZipArchive 
{
	private FileInputStream fileStream = null;
	private ZipInputStream zipStream = null;
	private BufferedInputStream bufferedStream = null;

	private final String path;
	
	/*
	 * Contains data which can be a byte[] or a File, along with the zip entry name.
	 */
	class ArchiveItem
	{
		String name = null;
		File file = null;
		byte[] data = null;
		byte[] extra = null;
		
		public ArchiveItem(String name)
		{
			super();
			this.name = name;
		}

		public ArchiveItem(String name, File file)
		{
			this(name);
			this.file = file;
		}

		public ArchiveItem(String name, File file, byte[] extra)
		{
			this(name);
			this.file = file;
			this.extra = extra;
		}

		public ArchiveItem(String name, byte[] data)
		{
			this(name);
			this.data = data;
		}

		public ArchiveItem(String name, byte[] data, byte[] extra)
		{
			this(name, data);
			this.extra = extra;
		}

		@Override
		public boolean equals(Object obj)
		{
			// Only the name is compared; the cast assumes the argument is an ArchiveItem.
			return ((ArchiveItem) obj).name.equals(this.name);
		}

		@Override
		public int hashCode()
		{
			return name.hashCode();
		}
	}
	
	/**
	 * Constructor.
	 * @param fileName	path to an existing zip file or to an empty one.
	 */
	public ZipArchive(String fileName)
	{
		path = fileName;	
	}
	
	/*
	 * Write the zip file from scratch with the given items.
	 */
	private void writeArchive(Set<ArchiveItem> items) throws IOException
	{
		// Opening the output truncates the archive, so every item must already be held in memory
		// or in a separate file before this call.
		FileOutputStream fileOut = new FileOutputStream(path);
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fileOut));

		for (ArchiveItem item : items)
		{
			ZipEntry entry = new ZipEntry(item.name);
			if (item.extra != null) entry.setExtra(item.extra);
			out.putNextEntry(entry);

			// Inline bytes take priority; an item with neither data nor file is written as an
			// empty entry.
			if (item.data != null)
			{
				out.write(item.data);
			}
			else if (item.file != null)
			{
				FileInputStream in = new FileInputStream(item.file);
				byte[] buffer = new byte[16*1024];
				// The loop stops once available() reports zero.
				while (in.available() > 0)
				{
					int bytesRead = in.read(buffer);
					out.write(buffer, 0, bytesRead);
				}
				in.close();
			}

			out.closeEntry();
		}
		
		out.close();
		fileOut.close();
	}
	
	private void openStreams() throws IOException
	{
		// Any streams left open by an earlier read are closed first, so only one read pass is open
		// at a time.
		closeStreams();
		fileStream = new FileInputStream(path);
		bufferedStream = new BufferedInputStream(fileStream);
		zipStream = new ZipInputStream(bufferedStream);
	}
	
	/*
	 * Read the content of every entry of the archive into memory.
	 */
	private Set<ArchiveItem> readAllEntries() throws IOException
	{
		// An entry or listing that fails to read stops the operation before the next rewrite.
		List<String> list = listEntriesOrFail();
		Set<ArchiveItem> set = new HashSet<ArchiveItem>();
		Iterator<String> it = list.iterator();
		while (it.hasNext())
		{
			String entryName = it.next();

			byte[] bytes = readEntry(entryName);
			set.add(new ArchiveItem(entryName, bytes));
		}
		return set;
	}

	private List<String> listEntriesOrFail() throws IOException
	{
		List<String> out = new ArrayList<String>();
		try
		{
			openStreams();
		}
		catch (FileNotFoundException e)
		{
			return out;
		}
		ZipEntry ze = null;
		while ((ze = zipStream.getNextEntry()) != null)
		{
			out.add(ze.getName());
		}
		closeStreams();
		return out;
	}
	
	public void closeStreams() throws IOException
	{
		if (zipStream != null) { zipStream.close(); zipStream = null; }
		if (bufferedStream != null) { bufferedStream.close(); bufferedStream = null; }
		if (fileStream != null) { fileStream.close(); fileStream = null; }
	}
	
	/**
	 * Copy a file into the archive.
	 * @param intoZipName	entry name inside the archive. If the entry already exists, it is overwritten.
	 * @param sourceFile	File to be inserted into archive.
	 * @throws IOException
	 */
	public void addFile(String intoZipName, File sourceFile) throws IOException
	{
		addFile(intoZipName, sourceFile, null);
	}

	public void addFile(String intoZipName, File sourceFile, byte[] extra) throws IOException
	{
		if (path == null || path.isEmpty() || intoZipName == null || intoZipName.isEmpty() || sourceFile == null)
			throw new IllegalArgumentException();

		// This rewrites the archive without the old entry before reading it back; the name-keyed
		// set would otherwise keep the old item and ignore the new one.
		removeEntry(intoZipName);

		Set<ArchiveItem> set = readAllEntries();
		set.add(new ArchiveItem(intoZipName, sourceFile, extra));
		this.writeArchive(set);
	}
	
	public void extractEntry(String destinationFile, String inZipName) throws IOException
	{
		openStreams();
		ZipEntry ze = null;
		// The scan goes on after a match, so with duplicate names the last match wins and
		// overwrites the destination file.
		while ((ze = zipStream.getNextEntry()) != null)
		{
			if (ze.getName().equals(inZipName))
			{
				FileOutputStream fout = new FileOutputStream(destinationFile);
				byte data[] = new byte[16384];
				int count;
				while ((count = zipStream.read(data)) != -1)
				{
					fout.write(data, 0, count);
				}
				fout.close();
			}
		}
		closeStreams();
	}
	
	/**
	 * Add bytes as an entry of the archive. If the entry already exists, it is overwritten.
	 * @param intoZipName entry name inside the archive.
	 * @param data entry content.
	 * @throws IOException
	 */
	public void addBytes(String intoZipName, byte[] data) throws IOException
	{
		addBytes(intoZipName, data, null);
	}

	public void addBytes(String intoZipName, byte[] data, byte[] extra) throws IOException
	{
		// A zero-length array passes this check and gives an empty entry.
		if (path == null || path.isEmpty() || intoZipName == null || intoZipName.isEmpty() || data == null)
			throw new IllegalArgumentException();

		removeEntry(intoZipName);

		Set<ArchiveItem> set = readAllEntries();
		set.add(new ArchiveItem(intoZipName, data, extra));
		this.writeArchive(set);
	}
	
	/**
	 * Checks for a given entry name in the archive.
	 * @param name
	 * @return true if the entry exists.
	 */
	public boolean containsEntry(String name)
	{
		boolean exists = false;
		
		try
		{
			openStreams();
			ZipEntry ze = null;
			while ((ze = zipStream.getNextEntry()) != null)
			{
				// Every entry is read through to the end even after a match.
				if (ze.getName().equals(name)) exists = true;
			}
			closeStreams();
		}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}
		return exists;
	}
	
	/**
	 * Retrieves a list of zip entries as strings.
	 * @return the entry names, empty if the archive cannot be read.
	 */
	public List<String> listEntries()
	{
		List<String> out = new ArrayList<String>();
		
		try
		{
			openStreams();
			ZipEntry ze = null;
			while ((ze = zipStream.getNextEntry()) != null)
			{
				out.add(ze.getName());
			}
			closeStreams();
		}
		catch (FileNotFoundException e) {}
		catch (IOException e) {}		return out;
	}
	
	/*
	 * Read the whole content of an entry and close the streams.
	 */
	public byte[] readEntry(String name) throws IOException
	{
		InputStream stream = openEntry(name);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024*16];
		// When the entry is not found, openEntry returns null and the result is an empty array.
		while (stream != null)
		{
			int len = stream.read(buf);
			if (len == -1) break;
			out.write(buf, 0, len);
		}
		byte[] result = out.toByteArray();
		closeStreams();

		return result;
	}
	
	public byte[] readExtra(String entryName) throws IOException
	{
		openStreams();
		ZipEntry ze = null;
		while ((ze = zipStream.getNextEntry()) != null)
		{
			if (ze.getName().equals(entryName))
			{
				// On a match the method returns with the archive streams still open; they stay
				// open until the next openStreams or closeStreams call.
				return ze.getExtra();
			}
		}
		closeStreams();
		return null;
	}
	
	/**
	 * Open a named entry as a stream for input.
	 * @param name
	 * @return the archive stream positioned on the entry, or null if not found.
	 * @throws IOException
	 */
	public InputStream openEntry(String name) throws IOException
	{
		openStreams();
		ZipEntry ze;
		while ((ze = zipStream.getNextEntry()) != null)
		{
			if (ze.getName().equals(name))
			{
				// The shared zip stream is returned, not a copy; closeStreams or the next read on
				// this archive makes it unusable.
				return zipStream;
			}
		}
		closeStreams();
		return null;
	}
	
	/**
	 * Read an entry content as a String.
	 * @param name
	 * @return The entry bytes converted as a UTF8 string.
	 * @throws IOException
	 */
	public String readEntryText(String name) throws IOException
	{
		byte[] bytes = readEntry(name);
		// A missing entry gives an empty string, because readEntry returns an empty array.
		return new String(bytes, "utf8");
	}
	
	/**
	 * Read the extra field of an entry.
	 * @param name
	 * @return The extra field converted as a UTF8 string, or an empty string if it was not set.
	 * @throws IOException
	 */
	public String readExtraText(String name) throws IOException
	{
		byte[] bytes = readExtra(name);
		return bytes == null ? "" : new String(bytes, "utf8");
	}
	
	/**
	 * Remove an entry from the archive.
	 * @param name
	 * @throws IOException 
	 */
	public void removeEntry(String name) throws IOException
	{
		if (path == null || path.isEmpty() || name == null || name.isEmpty()) throw new IllegalArgumentException();
		
		Set<ArchiveItem> set = readAllEntries();
		// A name that is not present leaves the set unchanged, but the archive is still rewritten.
		set.remove(new ArchiveItem(name));
		this.writeArchive(set);
	}
}
