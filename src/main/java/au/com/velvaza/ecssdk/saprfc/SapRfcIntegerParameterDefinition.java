package au.com.velvaza.ecssdk.saprfc;

/**
* Definition of a parameter of ABAP integer type.
*/
public final class SapRfcIntegerParameterDefinition extends SapRfcParameterDefinition
{
	/**
	 * The new parameter copies the host format, name and length, and starts at 0 without a range
	 * check.
	 */
	public final SapRfcParameter getNewParameter()
	{
		return new SapRfcIntegerParameter(hostFormat_, name_, length_);
	}

	/**
	* Constructor that takes in the name and length in bytes of the described parameter.
	*
	* @param name The name of the described parameter.
	* @param length The length of the described parameter.
	*/
	public SapRfcIntegerParameterDefinition(String name, int length)
	{
		// Precision is always 0. With no explicit type the format is NUMERIC_CHARACTER, which
		// rejects negative values.
		super(SapRfcParameter.NUMERIC_CHARACTER, name, length, true, 0);
	}

	/**
	* Constructor that takes in the host format, name and length in bytes of the described parameter.
	*
	* @param rfcType The SapRfcParameter type of this parameter. This type is used to determine rules on how
	* the data is stored.
	* @param name The name of the described parameter.
	* @param length The length of the described parameter.
	*/
	public SapRfcIntegerParameterDefinition(int rfcType, String name, int length)
	{
		super(rfcType, name, length, true, 0);
	}
}
