package com.draterel.printer.util;

/**
 * Checksums written in printer file headers.
 */
public class Checksums {
	private Checksums() {
	}

	/**
	 * One byte into a CRC-16 (polynomial 0x1021).
	 */
	public static char updateCrc16(char crc, int b) {
		// The byte enters the top 8 bits. Each of the 8 shifts xors in 0x1021 when bit 15 was set.
		int value = crc ^ ((b & 0xFF) << 8);
		for (int i = 0; i < 8; i++) {
			value = (value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1;
		}
		// Bits above 16 left by the shifts are dropped.
		return (char) (value & 0xFFFF);
	}

	public static String sumChecksum(String text) {
		// Uses the platform default charset.
		return sumChecksum(text.getBytes());
	}

	/**
	 * The sum of the bytes as 4 hex digits.
	 */
	public static String sumChecksum(byte[] data) {
		return String.format("%04x", sum(data) & 0xFFFF);
	}

	/**
	 * The two's complement of the sum of the bytes as 4 hex digits.
	 */
	public static String complementChecksum(byte[] data) {
		// Example: bytes summing to 0x0102 give "fefe". Adding the two values mod 0x10000 gives 0.
		return String.format("%04x", (-sum(data)) & 0xFFFF);
	}

	private static int sum(byte[] data) {
		int sum = 0;
		for (byte b : data) {
			sum += b & 0xFF;
		}
		return sum;
	}
}
