package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.util.ByteArrayUtil;

/**
 * A binary parameter in an SAP RFC function.
 * It is given a length, and values are padded with spaces or
 * truncated to match this length.
 */
public final class SapRfcBinaryParameter extends SapRfcParameter implements Cloneable {

	/**
	 * Create an SAP RFC binary parameter with an initial value. The value
	 * is stored as a byte array.
	 * 
	 * @param name the name
	 * 
	 * @param length the size the fixed field should be, or
	 *   <code>0</code> for a variable-length field
	 * 
	 * @param value the initial value; it will be padded
	 * with spaces or truncated to the defined length
	 */
	public SapRfcBinaryParameter(final String name, final byte[] value, final int length) throws IllegalArgumentException {
		// setValue reads getLength() from this definition, so the definition must be set before
		// the value.
		super(new SapRfcStringParameterDefinition(name, length));
		setValue(value);
	}

	/**
	 * Create an SAP RFC binary parameter.
	 * 
	 * @param name the name
	 * 
	 * @param length the size the fixed field should be, or
	 *   <code>0</code> for a variable-length field
	 */
	public SapRfcBinaryParameter(final String name, final int length) {
		super(new SapRfcStringParameterDefinition(name, length));
		// Make the object's value consistent
		setValue(new byte[0]);
	}

	/**
	 * Create an SAP RFC binary parameter with an initial value and an explicit
	 * target host binary format.
	 * 
	 * @param hostFormat
	 *          the target host format for binary parameters.
	 * 
	 * @param name
	 *          the name
	 * 
	 * @param length
	 *          the size that the fixed field should be, or <code>0</code> for a
	 *          variable-length field
	 * 
	 * @param value
	 *          the initial value; it will be padded with spaces or
	 *          truncated to the defined length
	 */
	public SapRfcBinaryParameter(final int hostFormat, final String name, final byte[] value, final int length) {
		super(new SapRfcStringParameterDefinition(hostFormat, name, length));
		setValue(value);
	}

	/**
	 * Create an SAP RFC binary parameter with an explicit target host binary format.
	 * 
	 * @param hostFormat the target host format for binary parameters.
	 * 
	 * @param name the name
	 * 
	 * @param length the size that the fixed field should be, or
	 *   <code>0</code> for a variable-length field
	 */
	public SapRfcBinaryParameter(final int hostFormat, final String name, final int length) {
		super(new SapRfcStringParameterDefinition(hostFormat, name, length));
		// Make the object's value consistent
		setValue(new byte[0]);
	}

	/**
	 * Empty constructor.
	 *
	 */
	public SapRfcBinaryParameter() {
		super();
	}

	/**
	 * String values are not supported by binary parameters.
	 * 
	 * @param value
	 *          the new value
	 * 
	 * @exception IllegalArgumentException
	 *              always; string values cannot be set
	 */
	// Set the value.
	public final void setValue(final String value) throws IllegalArgumentException {
		throw new IllegalArgumentException();
	}

	/**
	 * Sets the parameter's value to a given byte array.
	 * 
	 * @param newValue
	 *          the new value, padded with spaces or truncated to the
	 *          parameter length
	 */
	// Set the value.
	public final void setValue(final byte[]newValue) {
		final int length = getLength();
		if (newValue.length < length) {
			// Example: length 4 and value {1,2} gives 4 bytes, the extra two being the space byte
			// 0x20 rather than zero.
			this.value = ByteArrayUtil.pad(newValue, length, (byte)' ', false);
		} else if (length > 0 && newValue.length > length) {
			// Truncation keeps the leading bytes in a new array.
			this.value = new byte[length];
			System.arraycopy(newValue, 0, this.value, 0, length);
		} else {
			// At exactly the right length, the caller's own array is stored, so later changes to
			// it show through in this parameter.
			this.value = newValue;
		}
	}
	
	/**
	 * Sets the parameter's value to a given char array.
	 * Characters above 255 are stored as '?'.
	 * 
	 * @param newValue
	 *          the new value
	 */
	// Set the value.
	public final void setValue(final char[] newValue, final int dummy) {
		// The dummy argument only tells this overload apart. Each char becomes one byte: 'é' (233)
		// is kept, '€' (8364) becomes '?'.
		final byte[] byteArrayValue = new byte[newValue.length];
		for (int i = newValue.length; i-- > 0;) {
			if (newValue[i] > 255) {
				byteArrayValue[i] = '?';
			} else {
				byteArrayValue[i] = (byte)newValue[i];
			}
		}
		setValue(byteArrayValue);
	}
	
	/**
	 * Sets the parameter's value to a given long.
	 * @param newValue the new value
	 * @exception IllegalArgumentException always; integer values cannot be set
	 */
	public final void setValue(final long newValue) throws IllegalArgumentException {
		throw new IllegalArgumentException();
	}
	
	/**
	 * Sets the parameter's value to a given double.
	 * @param newValue the new value
	 * @exception IllegalArgumentException always; floating point values cannot be set
	 */
	public final void setValue(final double newValue) throws IllegalArgumentException {
		throw new IllegalArgumentException();
	}
	
	/**
	 * Gets the value as a byte array.
	 * 
	 * @return the value
	 */
	public final byte[] getByteArrayValue() {
		return value;
	}
	
	/**
	 * Gets the value as a string.
	 * @return the value
	 */
	public final String getStringValue() {
		// Decodes with the platform default charset.
		return new String(value);
	}
	
	/**
	 * Gets the value as a char array.
	 * @return the value
	 */
	public final char[] getCharArrayValue(final int dummy) {
		final char[] charArrayValue = new char[value.length];
		for (int i = value.length; i-- > 0;) {
			// Masking with 0xff maps bytes back to 0–255, so (byte)0xE9 becomes char 233 rather
			// than a negative value.
			charArrayValue[i] = (char)(((int)value[i]) & 0xff);
		}
		return charArrayValue;
	}
	
	/**
	 * Integer values are not supported by binary parameters.
	 * 
	 * @return always 0
	 */
	public final long getIntegerValue() {
		return 0;
	}

	/**
	 * Floating point values are not supported by binary parameters.
	 * 
	 * @return always 0.0
	 */
	public final double getFloatValue() {
		return 0.0;
	}

	/**
	 * Clones the parameter.
	 */
	@Override
	public final SapRfcParameter makeClone() {
		SapRfcBinaryParameter newObject;
		try {
			// Shallow copy: the clone shares the value array until either side calls setValue.
			newObject = (SapRfcBinaryParameter)this.clone();
		} catch (final CloneNotSupportedException e) {
			// Not expected, since the class implements Cloneable.
			newObject = null;
		}
		return newObject;
	}
	
	/** The value of the parameter. */
	private byte[] value = {};

}
