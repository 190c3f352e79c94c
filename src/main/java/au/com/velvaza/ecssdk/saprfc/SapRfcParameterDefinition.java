package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

/**
* Describes a parameter to a SAP call.
*/
public abstract class SapRfcParameterDefinition
{
	protected String	name_;		// name of parameter (remote)
	protected int	length_;		// length of parameter in bytes (remote)
	protected int	precision_;		// number of chars after decimal point (remote)
	protected int	hostFormat_;	// host format of the parameter
	protected boolean	numeric_;		// is a numeric field?

	// the following fields are only held for range checking
	protected boolean negativeValues_;
	/**
	 * A value of 0 means the limits are not yet computed. checkValue fills them in lazily on first
	 * use.
	 */
	protected long maximumValue_;

	/**
	* Constructor that takes in values for all of the described fields.
	*
	* @param hostFormat The host format of this parameter. This type is used to determine rules on how
	* the data is stored.
	* @param name The name of the described parameter.
	* @param length The length of the described parameter.
	* @param isNumeric if true then the parameter is a numeric field type
	* @param precision The precision of the decimal part of the described parameter.
	*/
	public SapRfcParameterDefinition(int hostFormat, String name, int length, boolean isNumeric, int precision)
	{
		super();

		hostFormat_ = hostFormat;
		name_ = name;
		length_ = length;
		numeric_ = isNumeric;
		precision_ = precision;

		maximumValue_ = 0;		// not initialised
	}

	/**
	* Returns a new parameter described by the definition.
	*
	* @return a new parameter described by the definition.
	*/
	public abstract SapRfcParameter getNewParameter();

	/**
	* Returns true if these parameter property should be treated as a numeric value
	*
	* @return the isNumeric property.
	*/
	public final boolean isNumeric() { return numeric_; }

	/**
	* Initialises limits values based on type information.
	*/
	private final void checkInitialise()
	{
		// Formats not listed here, such as CHARACTER and HEX, keep a limit of 0 and
		// negativeValues_ false. Because the limit stays 0, this method runs again on every check.
		switch(hostFormat_)
		{
			case SapRfcParameter.NUMERIC_CHARACTER:	// numeric characters, negative values not permitted
			case SapRfcParameter.DATE:
			case SapRfcParameter.TIME:
				// Length 5 gives 10^5 - 0.5 = 99999.5, truncated to 99999. Subtracting 0.5 keeps a
				// pow result slightly above the exact power from adding one.
				maximumValue_ = (long)(Math.pow(10.0, (double)length_) - 0.5); // rounding
				negativeValues_ = false;
				break;

			case SapRfcParameter.PACKED:		// packed bytes, always signed
				// Length bytes hold length*2 nibbles, one of which is the sign. Length 3 therefore
				// allows 5 digits, so the limit is 99999.
				maximumValue_ = (long)(Math.pow(10.0, (double)((length_ * 2) - 1)) - 0.5); // rounding
				negativeValues_ = true;
				break;

			case SapRfcParameter.INTEGER:		// integer, always signed
				// Negative values are checked as -value > maximum, so the lowest accepted value is
				// -2147483647, not -2147483648.
				maximumValue_ = 0x7FFFFFFFL;
				negativeValues_ = true;
				break;

			case SapRfcParameter.INTEGER2:		// integer, always signed
				maximumValue_ = 0x7FFFL;
				negativeValues_ = true;
				break;

			case SapRfcParameter.INTEGER1:		// integer,always unsigned
				maximumValue_ = 0xFFL;
				negativeValues_ = false;
				break;
		}
	}

	/**
	* Checks the passed in double value against the known maximum limits to see if it can be held
	* in this parameter. Throws an IllegalArgumentException if it cannot.
	*
	* @param value The value to test.
	*/
	public final void checkValue(double value)
	{
		// initialise limits if required
		if (maximumValue_ == 0)
			checkInitialise();

		// test negative values
		if (value < 0.0)
		{
			// Limits apply to the value as given; precision_ is used only to format the message.
			// -0.0 is not below 0.0, so it passes.
			if (!negativeValues_)
			{
				String message = Resources.get(
					"ECSSDK_MSGFMT_SAPRFC_NO_NEGATIVES", name_,
					Converter.doubleToString(value, precision_));
				throw new IllegalArgumentException(message);
			}
			else if ((0.0 - value) > (double)maximumValue_)
			{
				String message = Resources.get(
					"ECSSDK_MSGFMT_SAPRFC_NEGATIVE_OVERFLOW", name_,
					Converter.doubleToString(value, precision_));
				throw new IllegalArgumentException(message);
			}
		}
		else if (value > (double)maximumValue_)
		{
			String message = Resources.get(
				"ECSSDK_MSGFMT_SAPRFC_OVERFLOW", name_,
				Converter.doubleToString(value, precision_));
			throw new IllegalArgumentException(message);
		}

		return;
	}

	/**
	* Checks the passed in long value against the known maximum limits to see if it can be held
	* in this parameter. Throws an IllegalArgumentException if it cannot.
	*
	* @param value The value to test.
	*/
	public final void checkValue(long value)
	{
		// initialise limits if required
		if (maximumValue_ == 0)
			checkInitialise();

		// test negative values
		if (value < 0)
		{
			if (!negativeValues_)
			{
				String message = Resources.get(
					"ECSSDK_MSGFMT_SAPRFC_NO_NEGATIVES", name_,
					Converter.longToString(value));
				throw new IllegalArgumentException(message);
			}
			else if ((0L - value) > maximumValue_)
			{
				String message = Resources.get(
					"ECSSDK_MSGFMT_SAPRFC_NEGATIVE_OVERFLOW", name_,
					Converter.longToString(value));
				throw new IllegalArgumentException(message);
			}
		}
		else if (value > maximumValue_)
		{
			String message = Resources.get(
				"ECSSDK_MSGFMT_SAPRFC_OVERFLOW", name_,
				Converter.longToString(value));
			throw new IllegalArgumentException(message);
		}

		return;
	}

	/**
	* Returns the host format of the parameter. This corresponds with the SapRfcParameter constants.
	*
	* @return the host format property.
	*/
	public final int getHostFormat() { return hostFormat_; }

	/**
	 * charSize must be non-zero, since the packed and INT4 cases divide by it.
	 */
	public final int getCharArrayWidth(int charSize)
	{
		int characterWidth = 1;							// default to 1 byte

		switch (hostFormat_)
		{
			case SapRfcParameter.PACKED:
				{
					// Length 5 gives (5+1)/2 = 3, rounded up to an even 4. charSize 2 then gives 2
					// elements.
					int internalLength = (getLength() + 1) / 2;
					if ((internalLength % 2) != 0)
						++internalLength;
					characterWidth = internalLength / charSize;
					if ((internalLength % charSize) != 0)
						++characterWidth;
					break;
				}
			case SapRfcParameter.INTEGER:
				{
					// Four bytes: charSize 1 gives 4 elements, 2 gives 2 and 3 gives 2 after
					// rounding up.
					int internalLength = 4;
					characterWidth = internalLength / charSize;
					if ((internalLength % charSize) != 0)
						++characterWidth;
					break;
				}
			case SapRfcParameter.INTEGER2:
				// charSize 1 gives 2 elements; any other size gives 1.
				characterWidth = ((charSize == 1) ? 2 : 1);
				break;

			case SapRfcParameter.INTEGER1:
				characterWidth = 1;
				break;

			default:
				// All other formats take length_ elements regardless of charSize.
				characterWidth = length_;
				break;
		}

		return characterWidth;
	}

	/**
	* Returns the name of the described parameter.
	*
	* @return The name property.
	*/
	public final String getName() { return name_; }

	/**
	* Returns the length of the parameter in bytes as declared.
	*
	* @return The length of the parameter in bytes.
	*/
	public final int getLength() { return length_; }

	/**
	* Returns the precision of the parameter in characters after the decimal point.
	*
	* @return The precision of the parameter.
	*/
	public final int getPrecision() { return precision_; }
}
