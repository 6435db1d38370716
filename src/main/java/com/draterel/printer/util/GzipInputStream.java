package com.draterel.printer.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.InflaterInputStream;

/**
 * Inflating input stream that keeps a CRC-32 of the uncompressed data read.
 */
public class GzipInputStream extends InflaterInputStream 
{
	/**
	 * CRC-32 for uncompressed data.
	 */
	protected CRC32 crc = new CRC32();
	/**
	 * Indicates end of input stream.
	 */
	protected boolean reachedEnd;
	/**
	 * GZIP magic number.
	 */
	public static final int gzipMagic = 0x8b1f;
	
	/**
	 * Closed
	 */
	private boolean closed = false;

	/**
	 * Creates a new input stream with a default buffer size.
	 * @param in the input stream
	 */
	public GzipInputStream(InputStream in) 	{ this(in, 512); }

	/**
	 * Creates a new input stream.
	 * @param in   the input stream
	 * @param size not used; the default buffer size applies
	 */
	public GzipInputStream(InputStream in, int size) 
	{
		super(in);
		crc.reset();
	}

	/*
	 * Ensure that this stream is not closed.
	 */
	private void ensureOpen() throws IOException 
	{
		if (closed)  throw new IOException("Stream Closed");
	}
	
	@Override
	public void close() throws IOException
	{
		if (!closed)
		{
			super.close();
			// Closing also marks the end, so reads after close fail in ensureOpen before any
			// inflation takes place.
			reachedEnd = true;
			closed = true;
		}
	}

	/**
	 * Reads uncompressed data into an array of bytes. If <code>len</code> is not
	 * zero, the method will block until some input can be decompressed; otherwise,
	 * no bytes are read and <code>0</code> is returned.
	 * @param buf the buffer into which the data is read
	 * @param off the start offset in the destination array <code>buf</code>
	 * @param len the maximum number of bytes read
	 * @return  the actual number of bytes read, or -1 if the end of the
	 *          compressed input stream is reached
	 * @exception  NullPointerException If <code>buf</code> is <code>null</code>.
	 * @exception  IndexOutOfBoundsException If <code>off</code> is negative,
	 * <code>len</code> is negative, or <code>len</code> is greater than
	 * <code>buf.length - off</code>
	 * @exception IOException if an I/O error has occurred, the stream is closed
	 *                        or the compressed input data is corrupt
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException 
	{
		int result = -1;
		ensureOpen();
		
		// Once -1 has been seen, later reads return -1 without calling the inflater again.
		if (!reachedEnd) 
		{
			result = super.read(buf, off, len);
			if (result == -1)
				reachedEnd = true;
			else
				crc.update(buf, off, result);
			
		}
		return result;
	}
}
