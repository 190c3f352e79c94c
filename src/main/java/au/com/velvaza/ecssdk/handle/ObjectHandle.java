package au.com.velvaza.ecssdk.handle;

public final class ObjectHandle {

	/**!
	Gets the member variable field.
	*/	
	public final Object get() {
		return value;
	}

	/**!
	Gets the member variable field.
	*/	
	public final Object getValue() {
		return value;
	}

	private Object value;

	/**!
	Sets the member variable field.
	*/	
	public final void set(Object newValue) {
		value = newValue;
	}

	/**!
	Sets the member variable field.
	*/	
	public final void setValue(Object newValue) {
		value = newValue;
	}

	/**!
	Creates a handle holding null.
	*/	
	public ObjectHandle() {
		this(null);
	}
	/**!
	Creates a handle holding newValue.
	*/	
	public ObjectHandle(Object newValue) {
		value = newValue;
	}
}
