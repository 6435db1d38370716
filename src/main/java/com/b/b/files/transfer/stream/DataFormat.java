/*
 * Payload encodings that DzHeaderStream detects from its probe bytes.
 */
package com.b.b.files.transfer.stream;

import java.io.Serializable;

public enum DataFormat implements Serializable {
	MIME_COMPRESSED,
	MIME_UNCOMPRESSED,
	RAW_BINARY,
	ASCII_HEX,
	OTHER
}
