package au.com.velvaza.ecssdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Conversions between numbers and their text form. Numbers are written with a '.' decimal point
 * and no grouping. Text is read as given, with no trimming: blanks, "NaN", "Infinity", hex and
 * type suffixes such as "1f" are refused with a NumberFormatException.
 */
public final class Converter
{
	/**
	 * Writes d rounded half up to the given number of decimals, e.g. (2.675, 2) gives "2.68" and
	 * (5, 2) gives "5.00".
	 */
	public static final String doubleToString(double d, int decimals)
	{
		return BigDecimal.valueOf(d).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * Writes f like doubleToString, starting from the float's own shortest text so that 0.1F
	 * gives "0.10" and not the digits of its double widening.
	 */
	public static final String floatToString(float f, int decimals)
	{
		return doubleToString(Double.parseDouble(Float.toString(f)), decimals);
	}

	public static final String integerToString(int i)
	{
		return Integer.toString(i);
	}

	public static final String longToString(long l)
	{
		return Long.toString(l);
	}

	/**
	 * Lower-case hex digits with no leading zeros, e.g. 0x0000ff gives "ff".
	 */
	public static final String integerToHexString(int i)
	{
		return Integer.toHexString(i);
	}

	public static final int hexStringToInteger(String s) throws NumberFormatException
	{
		return Integer.parseInt(s, 16);
	}

	public static final int stringToInteger(String s) throws NumberFormatException
	{
		return Integer.parseInt(s);
	}

	public static final long stringToLong(String s) throws NumberFormatException
	{
		return Long.parseLong(s);
	}

	public static final double stringToDouble(String s) throws NumberFormatException
	{
		return new BigDecimal(s).doubleValue();
	}

	public static final float stringToFloat(String s) throws NumberFormatException
	{
		return new BigDecimal(s).floatValue();
	}
}
