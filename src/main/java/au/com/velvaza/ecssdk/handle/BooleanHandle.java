package au.com.velvaza.ecssdk.handle;

/**!
 *  Storage for a boolean value.
 */
public final class BooleanHandle {

	/**!
	Gets the member variable field.
	*/	
	public final boolean get() {
		return value;
	}

	/**!
	Gets the member variable field.
	*/	
	public final boolean getValue() {
		return value;
	}

	private boolean value;

	/**!
	Sets the member variable field.
	*/	
	public final void set(boolean newValue) {
		value = newValue;
	}

	/**!
	Sets the member variable field.
	*/	
	public final void setValue(boolean newValue) {
		value = newValue;
	}

	/**!
	Creates a handle holding newValue.
	*/	
	public BooleanHandle(boolean newValue) {
		value = newValue;
	}

}
