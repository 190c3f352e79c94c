package au.com.velvaza.ecssdk.saprfc;

/**
* Represents a parameter to a SAP call.
*/
public abstract class SapRfcParameter
{
	/**
	* Host formats of SapRfcParameter's, used to determine how the data is stored.
	*/
	public static final int CHARACTER = 0;			// CHAR, STRING - numeric or not
	public static final int NUMERIC_CHARACTER = 1;	// NUMERIC CHAR 
	public static final int PACKED = 2;				// BCD
	public static final int INTEGER = 3;			// INT4
	/**
	 * Same value as INTEGER, so a switch can list only one of the two as a case label. Listing
	 * both is a duplicate-label compile error.
	 */
	public static final int INTEGER4 = 3;			// INT4
	public static final int INTEGER2 = 4;			// INT2
	/**
	 * checkInitialise limits this format to 0..255.
	 */
	public static final int INTEGER1 = 5;			// INT1, unsigned (0 - 255)
	public static final int DATE = 6;
	public static final int TIME = 7;
	public static final int HEX = 8;
	
	/**
	 * Every getter delegates to this field, so it must be set before any of them is called.
	 */
	protected SapRfcParameterDefinition definition_;  // all parameters must have definitions

	/**
	* Returns the value of the parameter.  The default is to return the string representation of the value.
	*
	* @return The value of the parameter.
	*/
	public final String getValue() { return getStringValue(); }

	/**
	* Returns a shallow (or deep, if the implementing class so chooses) copy of this parameter.
	*
	* @return A clone of this object.
	*/
	public abstract SapRfcParameter makeClone();

	/**
	* Sets the value of the parameter to the specified string.
	*
	* @param setValue The value to set the parameter to.
	*/
	public abstract void setValue(String setValue) throws IllegalArgumentException;

	/**
	* Sets the value of the parameter to the specified array of bytes.
	*
	* @param setValue The value to set the parameter to as an array of bytes.
	*/
	public abstract void setValue(byte[] setValue) throws IllegalArgumentException;

	/**
	* Returns the number of char elements needed to hold this parameter for the given char size.
	*
	* @param charSize The size of a char element.
	* @return The width in char elements.
	*/
	public int getCharArrayWidth(int charSize)
	{
		return definition_.getCharArrayWidth(charSize);
	}

	/**
	 * Leaves definition_ null; the subclass must assign it before use.
	 */
	protected SapRfcParameter() {
	}

	public SapRfcParameter(SapRfcParameterDefinition definition) {
		definition_ = definition;
	}

	/**
	* Creates a string parameter whose length is the sum of the lengths of the component definitions.
	*/
	public SapRfcParameter(String name, SapRfcParameterDefinition[] componentDefinitions) {
		// The components' lengths are summed. For example, components of 10 and 4 give a string
		// definition of length 14. An empty array gives length 0; a null array throws
		// NullPointerException.
		int length = 0;

		for (int loop = 0; loop < componentDefinitions.length; loop ++)
		{
			length += componentDefinitions[loop].getLength();
		}

		// Only the total length is kept; the component formats and precisions are not carried
		// over.
		definition_ = new SapRfcStringParameterDefinition(name, length);
	}

	/**
	* Sets the value of the parameter to the specified char[] array.
	*
	* @param setValue The array of chars containing the value of the parameter. This may contain
	* data to represent many different SAP types so check the specific parameter requirements before
	* using it.
	* @param rfcType The rfc type that the char array represents or the SapRfcParameter type.
	*/
	public abstract void setValue(char[] setValue, int rfcType);

	/**
	* Sets the value of the parameter to the specified long.
	*
	* @param setValue The value to set the parameter to.
	*/
	public abstract void setValue(long setValue) throws IllegalArgumentException;

	/**
	* Sets the value of the parameter to the specified double.
	*
	* @param setValue The value to set the parameter to.
	*/
	public abstract void setValue(double setValue) throws IllegalArgumentException;

	/**
	* Returns true if this parameter describes a numeric type.
	*
	* @return true if this parameter is numeric.
	*/
	public final boolean isNumeric() { return definition_.isNumeric(); }

	/**
	* Returns the value of the parameter. By default it is returned as a string.
	*
	* @return The value of the parameter as a string.
	*/
	public abstract String getStringValue();

	/**
	* Returns the host format of this parameter.
	*
	* @return The host format of the parameter.
	*/
	public final int getHostFormat() { return definition_.getHostFormat(); }

	/**
	* Returns the value of the parameter as an array of char.
	*
	* @param declarationWidth The size of a char element, used by some host formats.
	*
	* @return The value of the parameter as an array of char.
	*/
	public abstract char[] getCharArrayValue(int declarationWidth);

	/**
	* Returns the value of the parameter as a double.
	*
	* @return The value of the parameter as a double.
	*/
	public abstract double getFloatValue();

	/**
	* Returns the parameter definition for this parameter.
	*
	* @return The parameter's definition.
	*/
	public final SapRfcParameterDefinition getDefinition() { return definition_; }

	/**
	* Returns the name of the parameter.
	*
	* @return The name of the parameter.
	*/
	public final String getName() { return definition_.getName(); }

	/**
	* Returns the value of the parameter as an array of bytes.
	*
	* @return The value returned as an array of bytes.
	*/
	public abstract byte[] getByteArrayValue();

	/**
	* Returns the value of the parameter as a long.
	*
	* @return The value of the parameter as a long.
	*/
	public abstract long getIntegerValue();

	/**
	* Returns the length of the parameter in bytes as declared.
	*
	* @return The length of the parameter in bytes.
	*/
	public final int getLength() { return definition_.getLength(); }

	/**
	* Returns the precision of the parameter in characters after the decimal point.
	*
	* @return The precision of the parameter.
	*/
	public final int getPrecision() { return definition_.getPrecision(); }
}
