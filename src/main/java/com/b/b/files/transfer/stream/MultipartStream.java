/*
 * Extracts the file content of a multipart form upload. The first read consumes the opening
 * delimiter line and the part headers, keeping the filename. Content then passes through a
 * lookahead window as long as the closing delimiter, so the delimiter is not returned. The count
 * and two 16-bit sums cover returned bytes only.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.error.ProfileException;
import com.b.b.files.util.ChecksumUtil;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileMetadata;
import com.draterel.printer.util.FileNameParts;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultipartStream extends SummarizingStream {
	private InputStream source;
	private String boundary;
	/**
	 * Holds header text while parsing, then the lookahead of upcoming content bytes.
	 */
	private StringBuffer window = new StringBuffer();
	private boolean headerDone = false;
	private String fileName = "UNKNOWN.GRF";
	private long byteCount = 0L;
	private char sum = 0;
	private char checksum = 0;

	public MultipartStream(InputStream source) throws IOException {
		if (source == null) throw new IOException("input stream is null");
		
		this.source = source;
	}
	
	private FileType detectFileType() {
		FileType result = FileType.UNSUPPORTED;
		
		try {
			FileNameParts parts = FileHelper.parseFileName(this.fileName);
			result = FileType.forExtension(parts.getExtension());
		} catch (ProfileException e) {
			// Gracefully default to UNSUPPORTED
		}
		
		return result;
	}
	
	/**
	 * Returns the oldest window character and pulls in one new source byte. When the window then
	 * equals the closing delimiter it is emptied, so the next call returns -1; a source that ends
	 * first is rejected as malformed.
	 */
	private int nextChar() throws IOException {
		int result = -1;
		
		if (window.length() == 0 || window.toString().equals(boundary)) {
			result = -1;
		} else {
			result = window.charAt(0);
			window.deleteCharAt(0);
			int next = source.read();
			
			if (-1 == next) {
				// Stream ended before the closing boundary
				throw new IOException ("Malformed Multipart Form Data");
			} else {
				window.append((char) next);
				
				if (window.toString().equals(boundary)) {
					window.delete(0, window.length());
				}
			}
		}
		
		return result;
	}
	
	private void readFileName() throws IOException {
		int next = source.read();
		
		// Read until we see '\r\n\r\n'
		
		while (next != -1) {
			window.append((char) next);
			
			if (window.toString().endsWith("\r\n\r\n")) {
				// Takes the quoted value after filename=, so filename="logo.grf" gives logo.grf;
				// without a match, the default name stays.
				Pattern pattern = Pattern.compile("\\s+filename\\s*=\\s*\"([^\"]+)");
				Matcher matcher = pattern.matcher(window.toString());
				if (matcher.find()) {
					this.fileName = matcher.group(1);
				}

			    break;
			} else {
				next = source.read();
			}
		}
	}

	/**
	 * Fills the window with exactly as many bytes as the delimiter has, which primes the lookahead
	 * that nextChar slides forward.
	 */
	private void skipBoundary() throws IOException {
		if (boundary != null) {
			window.delete(0, window.length());
			
			while (window.length() != boundary.length()) {
				window.append((char) source.read());
			}
		}
	}
	
	private void findBoundary() throws IOException {
		int next = source.read();
		
		while (next != -1) {
			window.append((char) next);
			
			// Matches the opening "--token" line, which may follow whitespace, and stores the
			// closing form: "--abc" gives "\r\n--abc--\r\n", so only that closing delimiter ends
			// the content.
			Pattern pattern = Pattern.compile("^[\\s]*--([^\\s]+)\\r\\n");
			Matcher matcher = pattern.matcher(window.toString());
			if (matcher.find()) {
				boundary = String.format("\r\n--%s--\r\n", matcher.group(1));
				window.delete(0, window.length());
			    break;
			} else {
				next = source.read();
			}
		}
	}
	
	@Override
	public FileMetadata describe() {
		String checksumHex = String.format("%04X", (int) checksum);
		// Here sum is the additive total and checksum comes from ChecksumUtil, the reverse of
		// ChecksumStream's field roles, yet the two hex strings land in the same positions.
		int two_sum = (sum ^ 0xffff) + 1;
		String sumHex = String.format("%04X", two_sum);

		FileMetadata metadata = new FileMetadata(byteCount, checksumHex, sumHex, fileName);
		metadata.setFileType(detectFileType());
		metadata.setTransferType(DataType.MPF);
		
		return metadata;
	}


	@Override
	public int read() throws IOException {
		if (! headerDone) {
			findBoundary();
			readFileName();
			skipBoundary();
			headerDone = true;
		}
		
		int result = nextChar();
		
		if (result != -1) {
			this.byteCount++;
			this.sum += result;
			this.checksum = ChecksumUtil.update(this.checksum, result);
		}

		return result;
	}

}
