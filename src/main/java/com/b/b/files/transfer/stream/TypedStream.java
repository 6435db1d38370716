/*
 * Chooses a summarizing reader for a transfer type declared by the caller and forwards every read
 * to it. describe() overwrites the delegate's transfer type with the declared one, for example HZO
 * rather than the DZ that DzStream reports.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.util.FileMetadata;

import java.io.IOException;
import java.io.InputStream;

public class TypedStream extends SummarizingStream {
	private SummarizingStream delegate;
	private DataType type;
	
	public TypedStream(InputStream source, DataType type) throws IOException {
		this.type = type;
		
		if (source == null) throw new IOException("Input stream is null");
		
		// A null type fails here with a NullPointerException, after the source check has passed.
		switch (type) {
			case DY:
				delegate = new DyReader(source);
				break;
			case DG:
				delegate = new DyReader(new DgHeaderStream(source));
				break;
			case DZ:
				delegate = new DzStream(source);
				break;
			case MPF:
				delegate = new MultipartStream(source);
				break;
			case HZO:
				// Contents are wrapped in CDATA section tags
				delegate = new DzStream(new CdataStream(source));
				break;
			case CISDF:
				delegate = new HeaderParser(source);
				break;
			default:
				// DC and UNSUPPORTED
				delegate = new PrintDataStream(source);
				break;
		}
	}

	@Override
	public FileMetadata describe() {
		FileMetadata metadata = delegate.describe();
		metadata.setTransferType(this.type);
		
		return metadata;
	}
	
	@Override
	public int read() throws IOException {
		return delegate.read();
	}
}
