/*
 * Contract for streams that report FileMetadata about the data read through them.
 */
package com.b.b.files.transfer.stream;

import com.draterel.printer.util.FileMetadata;

public interface Describable {
	public FileMetadata describe();
}
