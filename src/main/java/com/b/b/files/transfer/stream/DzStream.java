/*
 * Decodes a "~DZ" download. The header is parsed first, and the payload is then read raw or
 * through CompressedStream over TerminatorStream, with GzipInputStream added for ":Z64:". A
 * fixed-length prefix is skipped before the checksummed bytes begin, and once the payload ends the
 * original stream is read to its end.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.error.ProfileException;
import com.draterel.printer.util.FileHelper;
import com.draterel.printer.util.FileNameParts;
import com.draterel.printer.util.GzipInputStream;
import com.draterel.printer.util.CompressedStream;

import java.io.IOException;
import java.io.InputStream;

public class DzStream extends ChecksumStream {
	
	private InputStream source2;

	public DzStream(InputStream source) throws IOException {
		
		this.source2 = source;
		
		if (source2 == null) {
			throw new IOException("input stream is null");
		}
		
		DzHeaderStream dhs = new DzHeaderStream(this.source2);
		
		
		if (dhs.getFormat() == DataFormat.MIME_UNCOMPRESSED) {
			this.source = new CompressedStream(new TerminatorStream(dhs), 0);
		} else if (dhs.getFormat() == DataFormat.MIME_COMPRESSED) {
			this.source = new GzipInputStream(new CompressedStream(new TerminatorStream(dhs), 0));
		} else {
			this.source = dhs;
		}
		
		try {
			FileNameParts fileNameParts = FileHelper.parseFileName(dhs.getName());
			String extension = fileNameParts.getExtension();
			this.fileType = FileType.forExtension(extension);
			
			// Skip the leading bytes; the count depends on the base name length
			if (fileNameParts.getBaseName().length() > 8) {
				// A base name longer than eight characters takes 24 bytes and a shorter one takes
				// 16. The skip reads source directly, bypassing ChecksumStream.read(), so these
				// bytes count toward neither byteCount nor the sums.
				skipPrefix24();
			} else {
				skipPrefix16();
			}
		} catch (ProfileException e) {
			// A failure to parse the file name surfaces as an IOException with the original as its
			// cause.
			throw new IOException (e);
		}
		
		// name keeps the full token, such as "R:LOGO.GRF", not just the base name.
		name = dhs.getName();
	}
	
	private void skipPrefix16() throws IOException {
		for (int i = 0; i < 16; i++) source.read();
	}

	private void skipPrefix24() throws IOException {
		for (int i = 0; i < 24; i++) source.read();
	}

	@Override
	protected DataType getDataType() {
		return DataType.DZ;
	}
	
	@Override
	public int read() throws IOException {
		int result = super.read();
		
		// Once the decoded data ends, the raw stream is drained so any bytes left after the
		// payload are consumed; -1 is still returned.
		if (-1 == result) {
			do {
				result = source2.read();
			} while (-1 != result);
		}
		
		return result;
	}
}
