package au.com.velvaza.ecssdk.handle;

public final class StringHandle {

	/**!
	Gets the member variable field.
	*/	
	public final String get() {
		return value;
	}

	/**!
	Gets the member variable field.
	*/	
	public final String getValue() {
		return value;
	}

	private String value;

	/**!
	Sets the member variable field.
	*/	
	public final void set(String newValue) {
		value = newValue;
	}

	/**!
	Sets the member variable field.
	*/	
	public final void setValue(String newValue) {
		value = newValue;
	}

	/**!
	Creates a handle holding null.
	*/	
	public StringHandle() {
		this(null);
	}
	/**!
	Creates a handle holding newValue.
	*/	
	public StringHandle(String newValue) {
		value = newValue;
	}
}
