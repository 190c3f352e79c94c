package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
* Represents an integer type parameter to a SAP call.
*/
public final class SapRfcIntegerParameter extends SapRfcParameter implements Cloneable
{
	/**
	 * Starts at 0, which the two constructors without an initial value never pass through
	 * checkValue.
	 */
	private long longValue = 0;

	/**
	 * Object.clone copies fields one by one, so the clone shares the same definition_ object. This
	 * class implements Cloneable, so the null branch is not reached from here.
	 */
	public final SapRfcParameter makeClone()
	{
		SapRfcParameter cloneAsParam = null;

		try
		{
			Object clone = clone();
			cloneAsParam = (SapRfcIntegerParameter) clone;
		}
		catch(CloneNotSupportedException e)
		{
			cloneAsParam = null;
		}

		return cloneAsParam;
	}

	/**
	* Sets the value of the parameter to the specified string. If the value cannot be converted to
	* an integer value an IllegalArgumentException will be thrown.
	*
	* @param setValue The value to set the parameter to.
	*/
	public final void setValue(String setValue) throws IllegalArgumentException
	{
		// A null argument throws NullPointerException here. Blank or all-space text is taken as
		// zero.
		setValue = setValue.trim();
		if (setValue.equals(""))
			setValue = "0";

		long longValue = 0;

		try
		{
			longValue = Converter.stringToLong(setValue);
		}
		catch(NumberFormatException exception)
		{
			String message = Resources.get(
				"ECSSDK_MSGFMT_SAPRFC_NON_NUMERIC_VALUE", getName(), setValue);
			// Parse failures become IllegalArgumentException carrying the parameter name, the same
			// exception type that range failures raise.
			throw new IllegalArgumentException(message);
		}

		// Routed through setValue(long) so that the range check applies.
		setValue(longValue);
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
		long longValue = 0;

		// For packed and integer host formats the char content is ignored and the value becomes 0.
		switch (getHostFormat())
		{
			case SapRfcParameter.PACKED:
			case SapRfcParameter.INTEGER:
			case SapRfcParameter.INTEGER2:
			case SapRfcParameter.INTEGER1:
				longValue = 0;
				break;

			default:
				// In the other formats the chars are parsed as decimal digits. There is no
				// precision scaling, since integer definitions always have precision 0.
				valueString = new String(setValue).trim();

				if (valueString.equals(""))
					valueString = "0";

				try
				{
					longValue = Converter.stringToLong(valueString);
				}
				catch(NumberFormatException exception)
				{
					String message =
						Resources.get(
							"ECSSDK_MSGFMT_SAPRFC_NON_NUMERIC_VALUE",
							getName(), valueString);
					throw new IllegalArgumentException(message);
				}
				break;
		}

		setValue(longValue);
	}

	/**
	* Sets the value of the parameter to the specified long.
	*
	* @param setValue The value to set the parameter to.
	*/
	public final void setValue(long setValue)
	{
		// The check runs before the assignment, so a rejected value leaves the previous value in
		// place.
		definition_.checkValue(setValue);  // throws exception on error

		longValue = setValue;
	}

	/**
	* Default constructor.
	*/
	private SapRfcIntegerParameter() { ; }

	/**
	* Constructor taking the name and length of the paramter.
	*
	* @param name The name of the parameter.
	* @param length The length (in character bytes) of the parameter.
	*/
	public SapRfcIntegerParameter(String name, int length)
	{
		// No range check runs here; the value stays at its field default of 0.
		super(new SapRfcIntegerParameterDefinition(name, length));
	}

	/**
	* Constructor taking the name, initial value and length of the paramter. If the value
	* cannot be stored using the specified length an IllegalArgumentException will be
	* thrown.
	*
	* @param name The name of the parameter.
	* @param initialValue The initial value of this parameter.
	* @param length The length (in character bytes) of the parameter.
	*/
	public SapRfcIntegerParameter(String name, long initialValue, int length)
		throws IllegalArgumentException
	{
		super(new SapRfcIntegerParameterDefinition(name, length));

		setValue(initialValue);
	}

	/**
	* Constructor taking the host format, name and length of the paramter.
	*
	* @param rfcType The host format of the parameter.
	* @param name The name of the parameter.
	* @param length The length (in character bytes) of the parameter.
	*/
	public SapRfcIntegerParameter(int rfcType, String name, int length)
	{
		super(new SapRfcIntegerParameterDefinition(rfcType, name, length));
	}

	/**
	* Constructor taking the host format, name, initial value and length of the paramter. If the value
	* cannot be stored using the specified length an IllegalArgumentException will be
	* thrown.
	*
	* @param rfcType The host format of the parameter.
	* @param name The name of the parameter.
	* @param initialValue The initial value of this parameter.
	* @param length The length (in character bytes) of the parameter.
	*/
	public SapRfcIntegerParameter(int rfcType, String name, long initialValue, int length)
	{
		super(new SapRfcIntegerParameterDefinition(rfcType, name, length));

		setValue(initialValue);
	}

	/**
	* Sets the value of the parameter to the specified double, truncated to a long.
	*
	* @param setValue The value to set the parameter to.
	*/
	public final void setValue(double setValue) throws IllegalArgumentException { setValue((long)setValue); }

	/**
	* Returns the value of the parameter. By default it is returned as a string.
	*
	* @return The value of the parameter as a string.
	*/
	public final String getStringValue()
	{ return ((longValue < 0) ? "-" : "") + StringUtil.stringPad(Converter.longToString(Math.abs(longValue)), getLength(), '0'); }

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
		// Binary host formats return only zeros sized by getCharArrayWidth; the stored value is
		// not encoded.
		switch(getHostFormat())
		{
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
				return StringUtil.stringPad(Converter.longToString(longValue), getLength(), '0', true).toCharArray();
		}
	}

	/**
	* Returns the value of the parameter.
	*
	* @return The value of the parameter as a double.
	*/
	public final double getFloatValue() { return longValue; }

	/**
	* Returns the value of the parameter. RFC values are not stored as bytes. So this method is
	* provided only for completeness. It returns null
	*
	* @return null.
	*/
	public final byte[] getByteArrayValue() { return null; }

	/**
	* Returns the value of the parameter.
	*
	* @return The value of the parameter as a long.
	*/
	public final long getIntegerValue() { return longValue; }
}
