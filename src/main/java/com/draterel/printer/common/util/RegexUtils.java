package com.draterel.printer.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	private RegexUtils() {
	}

	/**
	 * Group 0 and every group of the first match, or an empty list when nothing matches.
	 */
	public static List<String> matchGroups(String regex, String s) {
		// The pattern is compiled again on every call.
		return groups(Pattern.compile(regex).matcher(s));
	}

	/**
	 * As matchGroups, with ^ and $ matching at each line.
	 */
	public static List<String> findGroups(String regex, String s) {
		return groups(Pattern.compile(regex, Pattern.MULTILINE).matcher(s));
	}

	private static List<String> groups(Matcher matcher) {
		List<String> groups = new ArrayList<String>();
		// Only the first match is used. A group that took no part in it is added as null.
		if (matcher.find()) {
			for (int i = 0; i <= matcher.groupCount(); i++) {
				groups.add(matcher.group(i));
			}
		}
		return groups;
	}
}
