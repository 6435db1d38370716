/*
 * Passes a print job through unchanged while counting bytes and keeping two 16-bit sums. It saves
 * up to 200 leading bytes so that describe() can recognize the command type from the job's start.
 * Only a ~DC job gets an alias and a file type, both taken from that saved text.
 */
package com.b.b.files.transfer.stream;

import com.b.b.d.render.FirmwareInfo;
import com.b.b.files.util.ChecksumUtil;
import com.draterel.printer.util.FileMetadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrintDataStream extends SummarizingStream {
	private InputStream source;
	private long byteCount = 0L;
	private char sum;
	private char checksum;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PrintDataStream(InputStream source) throws IOException {
		if (source == null) {
			throw new IOException("Input stream is null");
		}
		
		this.source = source;
		this.checksum = 0;
		this.sum = 0;
	}
	
	/**
	 * Prefix tests run before the tests that match anywhere in the text, so "~DG..." is DG even if
	 * "~DC" appears later. After upper-casing, "--x" followed by "Content-Disposition:" is MPF.
	 */
	private DataType detectType(String s) {
		DataType type = DataType.UNSUPPORTED;
		
		s = s.toUpperCase();
		
		if (s.startsWith("~DG")) {
			type = DataType.DG;
		} else if (s.startsWith("~DY")) {
			type = DataType.DY;
		} else if (s.startsWith("~DZ")) {
			type = DataType.DZ;
		} else if (s.startsWith("! CISDFCRC16")) {
			type = DataType.CISDF;
		} else if (s.startsWith("! CISDFRCRC16")) {
			type = DataType.CISDF;
		} else if (s.contains("~DC")) {
			type = DataType.DC;
		} else if (s.contains("<ZEBRA-OBJECT>")) {
			type = DataType.HZO;
		} else if (s.startsWith("--") && s.contains("CONTENT-DISPOSITION:")) {
			type = DataType.MPF;
		}
		
		return type;
	}
	
	private void appendByte(int b) {
		// Whitespace is dropped only while the buffer is empty; after the first other byte it is
		// kept, and byteCount still counts every byte that was skipped.
		if (buffer.size() < 200) {
			if (Character.isWhitespace(b) && (buffer.size() == 0)) {
				// Ignore leading whitespace
			} else {
				buffer.write(b);
			}
		}
	}
	
	private String extractText(String text) {
		InputStream inp = new ByteArrayInputStream(text.getBytes());
		return FirmwareInfo.readProgramName(inp);
	}

	@Override
	public FileMetadata describe() {
		String checksumHex = String.format("%04X", (int) checksum);
		// A running additive total of 0x0105 yields 0xFEFB, so the two add to zero modulo 65536.
		int two_sum = (sum ^ 0xffff) + 1;
		String sumHex = String.format("%04X", two_sum);
		
		FileMetadata metadata = new FileMetadata(this.byteCount, checksumHex, sumHex);
		
		// Only the saved leading bytes are inspected, and the counts reflect only what has been
		// read so far when describe() is called.
		String extractedText = buffer.toString();
		DataType t = detectType(extractedText);
		metadata.setTransferType(t);
		
		boolean isFwVersion = metadata.getTransferType() == DataType.DC;
		if (isFwVersion) {
			metadata.setAlias(extractText(extractedText));
			metadata.setFileType(FileType.FIRMWARE);
		}

		return metadata;
	}
	
	@Override
	public int read() throws IOException {
		int result = source.read();
		
		if (result > -1) {
			appendByte(result);
			this.byteCount++;
			this.sum += result;
			this.checksum = ChecksumUtil.update(this.checksum, result);
		}

		return result;
	}
}
