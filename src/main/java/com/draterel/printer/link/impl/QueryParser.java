/*
 * Turns the query part of a string into a map, for example "dev?a=1&b=2" into {a=1, b=2}; null or
 * query-less input gives an empty map.
 */
package com.draterel.printer.link.impl;

import java.util.HashMap;
import java.util.Map;

public class QueryParser {
	public Map<String, String> parseParams(String params) {
		Map<String, String> map = new HashMap<String, String>();
		if (params != null) {
			params = params.trim();
			String[] items = params.split("\\?");
			if (items.length >= 2) {
				String[] queries = items[1].split("&");

				for (String query : queries) {
					// Pairs that do not split into exactly two parts are dropped: "a=b=c" gives
					// three parts, and "k=" gives one because trailing empties vanish.
					String[] keyValuePair = query.split("=");
					if (keyValuePair.length == 2) {
						map.put(keyValuePair[0], keyValuePair[1]);
					}
				}
			}
		}

		return map;
	}
}
