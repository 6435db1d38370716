package com.draterel.printer.util;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {
	private StringUtils() {
	}

	public static String formatName(String name) {
		return name.trim();
	}

	public static String truncateTo16(String s) {
		return s.length() > 16 ? s.substring(0, 16) : s;
	}

	public static String truncateTo8(String s) {
		return s.length() > 8 ? s.substring(0, 8) : s;
	}

	/**
	 * Pads s with copies of pad up to length, on the right or on the left.
	 */
	public static String padWithString(int length, String pad, String s, boolean right) {
		StringBuilder padding = new StringBuilder();
		// Only whole copies of pad are added, so a longer pad can overshoot: padLeft(6, "ab", "x")
		// gives "abababx", seven characters.
		while (padding.length() + s.length() < length) {
			padding.append(pad);
		}
		return right ? s + padding : padding + s;
	}

	public static String padLeft(int length, String pad, String s) {
		return padWithString(length, pad, s, false);
	}

	public static String padWithChar(int length, char pad, String s, boolean right) {
		return padWithString(length, String.valueOf(pad), s, right);
	}

	/**
	 * The bytes right-aligned in an array of length, zeros in front; longer input keeps its last
	 * length bytes.
	 */
	public static byte[] padBytes(int length, byte[] data) {
		byte[] result = new byte[length];
		int count = Math.min(length, data.length);
		// padBytes(4, {1,2}) gives {0,0,1,2}; padBytes(2, {1,2,3}) gives {2,3}.
		System.arraycopy(data, data.length - count, result, length - count, count);
		return result;
	}

	/**
	 * The value under key as an int, 0 when it is missing or not a number.
	 */
	public static int getInt(Map<String, String> map, String key) {
		try {
			// A missing key gives null, and trimming it throws; that and a failed parse both end
			// in the catch.
			return Integer.parseInt(map.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static Map<String, String> parseJsonBytes(byte[] json) throws IOException {
		// The bytes are decoded with the platform's default charset.
		return parseJsonMap(new String(json));
	}

	/**
	 * The members of a JSON object, each value as text (objects and arrays as JSON text).
	 */
	public static Map<String, String> parseJsonMap(String json) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		JsonNode root = JsonMappers.mapper().readTree(json);
		// fields() yields nothing for a root that is not an object, so an array or scalar gives an
		// empty map.
		for (Iterator<Map.Entry<String, JsonNode>> it = root.fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> field = it.next();
			JsonNode value = field.getValue();
			// A JSON null becomes a null value; numbers and booleans become their text, so 5
			// becomes "5".
			map.put(field.getKey(), value.isNull() ? null : value.isContainerNode() ? value.toString() : value.asText());
		}
		return map;
	}

	public static String repeat(String s, int count) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < count; i++) {
			result.append(s);
		}
		return result.toString();
	}

	public static String toHex(byte[] data) {
		return ByteUtils.toHexString(data, 0, data.length);
	}

	public static int countOccurrences(String s, String part) {
		int count = 0;
		// The search resumes after each match, so overlaps are not counted: "aaa" holds "aa" once.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + part.length())) {
			count++;
		}
		return count;
	}

	public static boolean startsWithAny(String[] prefixes, String s) {
		for (String prefix : prefixes) {
			if (s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Splits at each literal separator, keeping empty fields.
	 */
	public static String[] split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// The separator is literal, not a regex, and trailing empty fields stay: split("a,,b,",
		// ",") gives "a", "", "b", "".
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}
}
