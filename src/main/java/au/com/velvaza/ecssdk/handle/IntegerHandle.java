package au.com.velvaza.ecssdk.handle;

/**!
 *  Simple object containing an integer value. This is used for some methods
 *  where a call by reference would be more suitable.
 *  <br>Please note that because the value variable is public, the accessor
 *  methods are redundant; the variable can be accessed directly.
 */
public final class IntegerHandle {

	/**!
	Gets the member variable field.
	*/	
	public final int get() {
		return value_;
	}

	/**!
	Gets the member variable field.
	*/	
	public final int getValue() {
		return value_;
	}

	public int value_;

	/**!
	 *  Stores the value specified.
	 */	
	public final void set(int newValue) {
		value_ = newValue;
	}

	/**!
	 *  Stores the value specified.
	 */	
	public final void setValue(int newValue) {
		value_ = newValue;
	}

	/**!
	*  Creates a new integer handle holding value.
	*/	
	public IntegerHandle(int value) {
		this.value_ = value;
	}
}
