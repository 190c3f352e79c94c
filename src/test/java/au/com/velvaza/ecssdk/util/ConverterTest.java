/*
 * Checks that Converter parses number text strictly, rejecting every bad text with
 * NumberFormatException, and formats numbers to a fixed count of decimals. Rounding goes half away
 * from zero on the decimal value: 2.675 is stored as a double slightly below 2.675, yet "2.68" is
 * expected.
 */
package au.com.velvaza.ecssdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Number text is read strictly (callers catch NumberFormatException to fall back) and written
 * rounded half up with a '.' point.
 */
public class ConverterTest {
	@Test
	public void badNumberTextThrowsNumberFormatException() {
		// Leading or trailing spaces and a decimal point are refused. 99999999999 exceeds the int
		// maximum of 2147483647.
		String[] integers = {"", " 42", "42 ", "4.2", "x", "99999999999"};
		for (int i = 0; i < integers.length; i++) {
			try {
				Converter.stringToInteger(integers[i]);
				fail("stringToInteger accepted '" + integers[i] + "'");
			} catch (NumberFormatException expected) {
			}
		}
		// Several of these, such as " 1.5", "1.5f", "2d", "NaN" and "Infinity", are accepted by
		// Double.parseDouble, so both converters must check more strictly than it does.
		String[] decimals = {"", " 1.5", "1,5", "1.5f", "2d", "NaN", "Infinity", "0x10", "12.50-"};
		for (int i = 0; i < decimals.length; i++) {
			try {
				Converter.stringToDouble(decimals[i]);
				fail("stringToDouble accepted '" + decimals[i] + "'");
			} catch (NumberFormatException expected) {
			}
			try {
				Converter.stringToFloat(decimals[i]);
				fail("stringToFloat accepted '" + decimals[i] + "'");
			} catch (NumberFormatException expected) {
			}
		}
		try {
			Converter.hexStringToInteger("11223g");
			fail("hexStringToInteger accepted a non-hex digit");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void goodNumberTextIsRead() {
		assertEquals(-42, Converter.stringToInteger("-42"));
		assertEquals(9876543210L, Converter.stringToLong("9876543210"));
		assertEquals(-12.5, Converter.stringToDouble("-12.50"), 0.0);
		assertEquals(1500.0, Converter.stringToDouble("1.5e3"), 0.0);
		assertEquals(0x112233, Converter.hexStringToInteger("112233"));
	}

	@Test
	public void numbersAreWrittenRoundedHalfUp() {
		assertEquals("2.68", Converter.doubleToString(2.675, 2));
		assertEquals("-2.68", Converter.doubleToString(-2.675, 2));
		assertEquals("5.00", Converter.doubleToString(5, 2));
		assertEquals("13", Converter.doubleToString(12.5, 0));
		// 0.1F is slightly above 0.1 as a float; two decimals still give "0.10".
		assertEquals("0.10", Converter.floatToString(0.1F, 2));
		// Double.toString would give exponent form here; the output keeps plain digits.
		assertEquals("12345678.9", Converter.doubleToString(12345678.9, 1));
	}
}
