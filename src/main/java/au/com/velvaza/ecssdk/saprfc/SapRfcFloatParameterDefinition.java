package au.com.velvaza.ecssdk.saprfc;

/**
* Definition of a parameter of floating point type.
*/
public final class SapRfcFloatParameterDefinition extends SapRfcParameterDefinition
{
	/**
	 * The new parameter copies the host format, name, length and precision, and starts at 0.0.
	 */
	public final SapRfcParameter getNewParameter()
	{
		return new SapRfcFloatParameter(hostFormat_, name_, length_, precision_);
	}

	/**
	* Constructor that takes in the name, length in bytes and precision of the described parameter.
	*
	* @param name The name of the described parameter.
	* @param length The length of the described parameter.
	* @param precision The precision of the decimal part of the described parameter.
	*/
	public SapRfcFloatParameterDefinition(String name, int length, int precision)
	{
		// With no explicit type the format is NUMERIC_CHARACTER, whose range check rejects
		// negative values.
		super(SapRfcParameter.NUMERIC_CHARACTER, name, length, true, precision);
	}

	/**
	* Constructor that takes in the host format, name, length in bytes and precision of the described parameter.
	*
	* @param rfcType The SapRfcParameter type of this parameter. This type is used to determine rules on how
	* the data is stored.
	* @param name The name of the described parameter.
	* @param length The length of the described parameter.
	* @param precision The precision of the decimal part of the described parameter.
	*/
	public SapRfcFloatParameterDefinition(int rfcType, String name, int length, int precision)
	{
		// The numeric flag is always true, whatever rfcType is given.
		super(rfcType, name, length, true, precision);
	}
}
