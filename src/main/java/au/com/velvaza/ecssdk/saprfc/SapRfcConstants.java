package au.com.velvaza.ecssdk.saprfc;

/**
* Various constant values for SAP RFC return codes.
*/
public class SapRfcConstants
{
	public static final int RFC_UNKNOWN	= -1;
	public static final int RFC_OK					= 0;
	public static final int RFC_FAILURE				= 1;
	public static final int RFC_EXCEPTION			= 2;
	public static final int RFC_SYS_EXCEPTION		= 3;
	public static final int RFC_CALL					= 4;
	public static final int RFC_INTERNAL_COM		= 5;
	public static final int RFC_CLOSED				= 6;
	public static final int RFC_RETRY				= 7;
	public static final int RFC_NO_TID				= 8;
	public static final int RFC_EXECUTED				= 9;
	public static final int RFC_SYNCHRONIZE			= 10;
	public static final int RFC_MEMORY_INSUFFICIENT	= 11;
	public static final int RFC_VERSION_MISMATCH	= 12;
	public static final int RFC_NOT_FOUND			= 13;
	public static final int RFC_CALL_NOT_SUPPORTED	= 14;
	public static final int RFC_NOT_OWNER			= 15;
	public static final int RFC_NOT_INITIALIZED		= 16;
	public static final int RFC_SYSTEM_CALLED		= 17;
	public static final int RFC_INVALID_HANDLE		= 18;
	public static final int RFC_INVALID_PARAMETER	= 19;
	public static final int RFC_CANCELED				= 20;

	/**
	 * Indexed directly by return code, so entry i must name the constant whose value is i, from
	 * RFC_OK (0) to RFC_CANCELED (20). A new code needs its name appended at the matching
	 * position. RFC_UNKNOWN (-1) has no entry.
	 */
	private static final String[] rfcDescriptions =
	{
		"RFC_OK", "RFC_FAILURE", "RFC_EXCEPTION", "RFC_SYS_EXCEPTION", "RFC_CALL",
		"RFC_INTERNAL_COM", "RFC_CLOSED", "RFC_RETRY", "RFC_NO_TID", "RFC_EXECUTED",
		"RFC_SYNCHRONIZE", "RFC_MEMORY_INSUFFICIENT", "RFC_VERSION_MISMATCH", "RFC_NOT_FOUND",
		"RFC_CALL_NOT_SUPPORTED", "RFC_NOT_OWNER", "RFC_NOT_INITIALIZED", "RFC_SYSTEM_CALLED",
		"RFC_INVALID_HANDLE", "RFC_INVALID_PARAMETER", "RFC_CANCELED"
	};

	/**
	* Returns a string description of a common SAP RFC return code. If the return code is not one
	* of the well known ones ("RFC_OK", etc), "RFC_UNKNOWN" will be returned.
	*
	* @param rfcReturnCode The original return code from the SAP RFC function call.
	*
	* @return A string representing the return code.
	*/
	public static String getRfcReturnCodeDescription(int rfcReturnCode)
	{
		// Negative codes, including RFC_UNKNOWN, and codes past the last entry all map to
		// "RFC_UNKNOWN" instead of indexing outside the array.
		if ((rfcReturnCode >= 0) && (rfcReturnCode < rfcDescriptions.length))
			return rfcDescriptions[rfcReturnCode];
		else
			return "RFC_UNKNOWN";
	}
}
