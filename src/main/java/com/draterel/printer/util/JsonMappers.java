/*
 * Holds one ObjectMapper for the library; all three accessors return that same instance.
 */
package com.draterel.printer.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson mapper the library shares.
 */
public class JsonMappers {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JsonMappers() {
	}

	public static ObjectMapper mapper() {
		return MAPPER;
	}

	public static ObjectMapper getMapper() {
		return MAPPER;
	}

	public static ObjectMapper objectMapper() {
		return MAPPER;
	}
}
