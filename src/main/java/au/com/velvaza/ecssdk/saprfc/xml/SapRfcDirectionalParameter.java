package au.com.velvaza.ecssdk.saprfc.xml;

import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;

/**
 * Class to show the usage of a parameter on a function call
 */
public final class SapRfcDirectionalParameter
{
	/**
	 * Constants to describe the usage of a parameter on a function call
	 */
	public final static int DIRECTION_NONE = 0;

	public final static int DIRECTION_IN = 1;

	public final static int DIRECTION_OUT = 2;

	/**
	 * These are bit flags: IN | OUT is 3, so a direction holding both bits matches either flag
	 * when tested with &.
	 */
	public final static int DIRECTION_BOTH = (DIRECTION_IN | DIRECTION_OUT);

	/**
	 * Actual parameter which may be used on a function call
	 */
	private Object parameter;

	/**
	 * Direction the parameter may be used e.g. DIRECTION_OUT
	 */
	private int direction;

	/**
	 * The two constructors limit the stored object to a parameter or a table. getParameter returns
	 * Object, so callers sort it with instanceof.
	 */
	public SapRfcDirectionalParameter(SapRfcParameter parameter, int direction)
	{
		this.parameter = parameter;
		this.direction = direction;
	}

	public SapRfcDirectionalParameter(SapRfcTable parameter, int direction)
    {
        this.parameter = parameter;
        this.direction = direction;
    }

	public final Object getParameter()
	{
		return this.parameter;
	}

	public final int getDirection()
	{
		return this.direction;
	}
}
