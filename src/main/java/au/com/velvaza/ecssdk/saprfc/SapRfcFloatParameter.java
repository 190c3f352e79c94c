package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
* Represents a floating point type parameter to a SAP call.
*/
public final class SapRfcFloatParameter extends SapRfcParameter implements Cloneable
{
	/**
	 * Held unscaled, e.g. 1.5. It is multiplied by 10^precision only when written out as digits.
	 */
	private double doubleValue;

	/**
	 * Object.clone copies fields one by one, so the clone shares the same definition_ object as
	 * this parameter. This class implements Cloneable, so the null branch is not reached from
	 * here.
	 */
	public final SapRfcParameter makeClone()
	{
		SapRfcParameter cloneAsParam = null;

		try
		{
			Object clone = clone();
			cloneAsParam = (SapRfcFloatParameter) clone;
		}
		catch(CloneNotSupportedException e)
		{
			cloneAsParam = null;
		}

		return cloneAsParam;
	}

	/**
	* Sets the value of the parameter to the specified string. If the value cannot be converted to
	* a float value an IllegalArgumentException will be thrown.
	*
	* @param setValue The value to set the parameter to.
	*/
	public final void setValue(String setValue) throws IllegalArgumentException
	{
		// A null argument throws NullPointerException here. Blank or all-space text is taken as
		// zero, not rejected.
		setValue = setValue.trim();
		if (setValue.equals(""))
			setValue = "0";

		double doubleValue = 0.0d;

		try
		{
			// The text holds digits with an implied decimal point, as getStringValue writes them,
			// so the value is divided by 10^precision below, as in setValue(char[], int).
			doubleValue = Converter.stringToDouble(setValue);
		}
		catch(NumberFormatException exception)
		{
			// Parse failures are rethrown as IllegalArgumentException carrying the parameter name,
			// the same exception type that range failures raise.
			String message = Resources.get(
				"ECSSDK_MSGFMT_SAPRFC_NON_NUMERIC_VALUE", getName(), setValue);
			throw new IllegalArgumentException(message);
		}

		// Routed through setValue(double) so that the range check applies.
		setValue(doubleValue / Math.pow(10, (double)getPrecision()));
	}

	/**
	* Sets the value of the parameter to the specified array of bytes. RFC values are not stored as bytes
	* so this method is provided only for completeness. If it is called an IllegalArgumentException will
	* be thrown.
	*
	* @param setValue Ignored.
	*/
	public final void setValue(byte[] setValue) throws IllegalArgumentException
	{
		throw new IllegalArgumentException();
	}

	/**
	* Sets the value of the parameter to the specified char[] array. For packed and integer host
	* formats the value is set to zero.
	*
	* @param setValue The array of chars containing the numeric value of the parameter.
	* @param ignoredRfcType Not used.
	*/
	public final void setValue(char[] setValue, int ignoredRfcType)
	{
		String valueString = null;
		long longValue = 0L;

		// For packed and integer host formats the char content is ignored. The value becomes 0,
		// because 0 / 10^precision is still 0.
		switch (getHostFormat())
		{
			case SapRfcParameter.PACKED:
			case SapRfcParameter.INTEGER:
			case SapRfcParameter.INTEGER2:
			case SapRfcParameter.INTEGER1:
				longValue = 0L;
				break;

			default:
				// In the other formats the chars hold digits with an implied decimal point. For
				// example, "15" with precision 1 gives 15 / 10 = 1.5.
				valueString = new String(setValue).trim();
				if (valueString.equals(""))
					valueString = "0";

				try
				{
					longValue = Converter.stringToLong(valueString);
				}
				catch(NumberFormatException exception)
				{
					String message = Resources.get(
						"ECSSDK_MSGFMT_SAPRFC_NON_NUMERIC_VALUE",
						getName(), valueString);
					throw new IllegalArgumentException(message);
				}
				break;
		}

		// change the long value into a floating point one using precision rules
		double doubleValue = (double) longValue / Math.pow(10, (double) getPrecision());

		setValue(doubleValue);
	}

	/**
	* Sets the value of the parameter to the specified long. The long is converted directly
	* to a double.
	*
	* @param setValue The value to set the parameter to.
	*/
	public final void setValue(long setValue) { setValue((double)setValue); }

	/**
	* Default constructor.
	*/
	public SapRfcFloatParameter() { ; }

	/**
	* Constructor taking the name and length of the paramter.
	*
	* @param name The name of the parameter.
	* @param length The length (in character bytes) of the parameter.
	* @param precision The precision (number of digits after the decimal point) of this parameter.
	*/
	public SapRfcFloatParameter(String name, int length, int precision)
	{
		// A negative precision is clamped to 0, so 10^precision is never below 1.
		super(new SapRfcFloatParameterDefinition(name, length, Math.max(0, precision)));

		// Every instance passes through the range check once, even when it starts at zero.
		setValue(0.0d);
	}

	/**
	* Constructor taking the name, length, precision and initial value of the paramter. If the value
	* cannot be stored using the specified length and precision an IllegalArgumentException will be
	* thrown.
	*
	* @param name The name of the parameter.
	* @param initialValue The initial value of this parameter.
	* @param length The length (in character bytes) of the parameter.
	* @param precision The precision (number of digits after the decimal point) of this parameter.
	*/
	public SapRfcFloatParameter(String name, double initialValue, int length, int precision)
		throws IllegalArgumentException
	{
		super(new SapRfcFloatParameterDefinition(name, length, precision));

		setValue(initialValue);
	}

	/**
	* Constructor taking the host format, name and length of the paramter.
	*
	* @param rfcType The host format of the parameter.
	* @param name The name of the parameter.
	* @param length The length (in character bytes) of the parameter.
	* @param precision The precision (number of digits after the decimal point) of this parameter.
	*/
	public SapRfcFloatParameter(int rfcType, String name, int length, int precision)
	{
		super(new SapRfcFloatParameterDefinition(rfcType, name, length, Math.max(0, precision)));

		setValue(0.0d);
	}

	/**
	* Constructor taking the host format, name, length, precision and initial value of the paramter.
	* If the value cannot be stored using the specified length and precision an IllegalArgumentException
	* will be thrown.
	*
	* @param rfcType The host format of the parameter.
	* @param name The name of the parameter.
	* @param initialValue The initial value of this parameter.
	* @param length The length (in character bytes) of the parameter.
	* @param precision The precision (number of digits after the decimal point) of this parameter.
	*/
	public SapRfcFloatParameter(int rfcType, String name, double initialValue, int length, int precision)
	{
		super(new SapRfcFloatParameterDefinition(rfcType, name, length, Math.max(0, precision)));

		setValue(initialValue);
	}

	/**
	* Sets the value of the parameter to the specified double.
	*
	* @param setValue The value to set.
	*/
	public final void setValue(double setValue)
	{
		// The check runs before the assignment, so a rejected value leaves the previous value in
		// place.
		definition_.checkValue(setValue);  // throws exception on error

		doubleValue = setValue;
	}

	/**
	* Returns the value of the parameter. By default it is returned as a string.
	*
	* @return The value of the parameter as a string.
	*/
	public final String getStringValue()
	{
		// The sign goes before the padding. For example, -1.5 with precision 1 scales to -15 and
		// is written as "-" and the digits "15", padded with '0' to getLength().
		long scaledValue = Math.round(doubleValue * Math.pow(10, (double)getPrecision()));

		return ((scaledValue < 0) ? "-" : "") + StringUtil.stringPad(Converter.longToString(Math.abs(scaledValue)), getLength(), '0');
	}

	/**
	* Returns the value of the parameter as an array of char. For packed and integer host formats
	* this is a zero filled array of getCharArrayWidth(declarationWidth) elements. Otherwise the out
	* value is of length getLength and is right justified as numeric.
	*
	* @param declarationWidth The size of a char element, used for packed and integer host formats.
	*
	* @return The value of the parameter as an array of char.
	*/
	public final char[] getCharArrayValue(int declarationWidth)
	{
		// Math.round rounds halves toward positive infinity.
		long scaledValue = Math.round(doubleValue * Math.pow(10, (double)getPrecision()));

		switch(getHostFormat())
		{
			// Binary host formats return only zeros sized by getCharArrayWidth; the stored value
			// is not encoded.
			case SapRfcParameter.PACKED:
			case SapRfcParameter.INTEGER:
			case SapRfcParameter.INTEGER2:
			case SapRfcParameter.INTEGER1:
				{
					char[] arrayValue =
						new char[getCharArrayWidth(declarationWidth)];
					for (int loop = arrayValue.length; loop-- > 0; )
						arrayValue[loop] = (char)0;
					return arrayValue;
				}

			default:
				return StringUtil.stringPad(Converter.longToString(scaledValue), getLength(), '0', true).toCharArray();
		}
	}

	/**
	* Returns the value of the parameter.
	*
	* @return The value of the parameter as a double.
	*/
	public final double getFloatValue() { return doubleValue; }

	/**
	* Returns the value of the parameter. RFC values are not stored as bytes. So this method is
	* provided only for completeness. It returns null
	*
	* @return null.
	*/
	public final byte[] getByteArrayValue() { return null; }

	/**
	* Returns the value of the parameter truncated to a long.
	*
	* @return The value of the parameter as a long.
	*/
	public final long getIntegerValue() { return (long)doubleValue; }
}
