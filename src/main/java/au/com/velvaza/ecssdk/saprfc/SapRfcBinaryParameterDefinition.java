package au.com.velvaza.ecssdk.saprfc;

/**
 * A parameter definition in an SAP RFC function.
 */
public final class SapRfcBinaryParameterDefinition extends SapRfcParameterDefinition {
	/**
	 * Creates a parameter with the same host format, name and length as
	 * this definition.
	 * 
	 * @return the parameter
	 */
	@Override
	public final SapRfcParameter getNewParameter() {
		// Each call builds a new, independent parameter from this definition's host format, name
		// and length.
		return new SapRfcBinaryParameter(hostFormat_, name_, length_);
	}
	
	/**
	 * Creates an SAP RFC binary parameter definition.
	 * 
	 * @param name the name
	 * 
	 * @param length the size the fixed field should be, or 0 for a variable-length field
	 */
	public SapRfcBinaryParameterDefinition(final String name, final int length) {
		// Passes a fixed host format of 8, where the other constructor takes it from the caller.
		super(8, name, length, false, 0);
	}
	
	/**
	 * Creates an SAP RFC binary parameter definition with an explicit
	 * target host format.
	 * 
	 * @param hostFormat the target host format
	 * @param name the name
	 * @param length the size the fixed field should be, or 0 for variable-length field
	 */
	public SapRfcBinaryParameterDefinition(final int hostFormat, final String name, final int length) {
		super(hostFormat, name, length, false, 0);
	}
	
}
