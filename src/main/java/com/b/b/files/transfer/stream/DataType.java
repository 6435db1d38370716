/*
 * Transfer command kinds, either recognized from a job's start or declared by callers.
 */
package com.b.b.files.transfer.stream;

import java.io.Serializable;

public enum DataType implements Serializable {
	UNSUPPORTED,
	CISDF,
	DY,
	DG,
	DZ,
	DC,
	HZO,
	MPF
}
