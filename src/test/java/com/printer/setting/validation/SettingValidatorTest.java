/*
 * Checks each SettingValidator kind on values at and just past its bounds.
 */
package com.printer.setting.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The range checks that settings pass before they are sent. */
public class SettingValidatorTest {
	@Test
	public void numberRanges() {
		SettingValidator tone = new LongRangeValidator("0-30");
		assertTrue(tone.isValid("0") && tone.isValid("30"));
		assertFalse(tone.isValid("31") || tone.isValid("-1"));
		SettingValidator speed = new DoubleRangeValidator("2.0-12.0");
		// Integer text such as "2" passes a decimal range; non-numeric text fails.
		assertTrue(speed.isValid("12.0") && speed.isValid("2"));
		assertFalse(speed.isValid("12.5") || speed.isValid("fast"));
	}

	@Test
	public void listsLengthsAndAddresses() {
		SettingValidator languages = new ListValidator("zpl, line_print");
		assertTrue(languages.isValid("line_print"));
		// The list match is case-sensitive, and the space after the comma in the list does not
		// stop "line_print" from matching.
		assertFalse(languages.isValid("ZPL"));
		SettingValidator name = new LengthValidator("1-17");
		assertTrue(name.isValid("a") && name.isValid("12345678901234567"));
		// Both length bounds are inclusive: 1 and 17 characters pass, 0 and 18 fail.
		assertFalse(name.isValid("") || name.isValid("123456789012345678"));
		SettingValidator ip = new IpAddressValidator("");
		assertTrue(ip.isValid("10.0.0.255") && ip.isValid("0.0.0.0"));
		// Each part must be 0 to 255, there must be exactly four numeric parts, and a trailing dot
		// fails.
		assertFalse(ip.isValid("10.0.0.256") || ip.isValid("10.0.0") || ip.isValid("a.b.c.d") || ip.isValid("1.2.3.4."));
	}
}
