/*
 * Base for streams that pass bytes through from a source set by a subclass while counting them and
 * keeping two 16-bit running sums, which describe() turns into file metadata. Subclasses assign
 * source, name and fileType before reading or describing.
 */
package com.b.b.files.transfer.stream;

import com.b.b.files.util.ChecksumUtil;
import com.draterel.printer.util.FileMetadata;

import java.io.IOException;
import java.io.InputStream;

public abstract class ChecksumStream extends SummarizingStream {
	InputStream source;
	long byteCount = 0L;
	char sum = 0;
	char checksum = 0;
	String name;
	FileType fileType;

	@Override
	public FileMetadata describe() {
		String checksumHex = String.format("%04X", (int) sum);
		// This is the two's complement of the additive total, so adding the two gives zero modulo
		// 65536; for example, a total of 0x0005 yields 0xFFFB.
		int two_sum = (checksum ^ 0xffff) + 1;
		String sumHex = String.format("%04X", two_sum);
		
		FileMetadata metadata = new FileMetadata(this.byteCount, checksumHex, sumHex, this.name);
		metadata.setFileType(this.fileType);
		metadata.setTransferType(this.getDataType());
		
		return metadata;
	}
	
	protected abstract DataType getDataType();
	
	@Override
	public int read() throws IOException {
		int result = source.read();
		
		if (result != -1) {
			this.byteCount++;
			// The char compound addition wraps modulo 65536.
			this.checksum += result;
			this.sum = ChecksumUtil.update(this.sum, result);
		}
		
		return result;
	}
}
