package au.com.velvaza.ecssdk.util;

/**
Provides the version of this SDK.
*/

public final class Version
	{
		
	/**
	Gets the major version number of this SDK.
		
	@return	The major version number.
	*/

	public static final int getMajorRelease ()
		{
		return (majorRelease);
		}
		
		
	/**
	Gets the minor version number of this SDK.
		
	@return	The minor version number.
	*/

	public static final int getMinorRelease ()
		{
		return (minorRelease);
		}	
		
		
	/**
	Gets the patch level version number of this SDK.
		
	@return	The patch level version number.
	*/

	public static final int getPatchRelease ()
		{
		return (patchRelease);
		}
		
		
	/**
	Formats a version as 'major.minor.patch', with minor and patch padded to two digits.
		
	@param	majorRelease	The major version number.
	@param	minorRelease	The minor version number.
	@param	patchRelease	The patch level version number.
	@return	The formatted version.
	*/

	public static final String format (int majorRelease, int minorRelease, int patchRelease)
		{
		StringBuffer buffer = new StringBuffer ();
		buffer.append (majorRelease);
		buffer.append ('.');
		// Only minor and patch get a leading zero below 10, and major is written as is: format(15,
		// 0, 17) gives "15.00.17".
		if (minorRelease < 10)
			buffer.append ('0');
		buffer.append (minorRelease);
		buffer.append ('.');
		if (patchRelease < 10)
			buffer.append ('0');
		buffer.append (patchRelease);
		return (buffer.toString ());
		}
		
		
	/**
	Gets the version of this SDK.
		
	@return	A string in format 'major.minor.patch'.
	*/

	public static final String getVersion ()
		{
		return (format (majorRelease, minorRelease, patchRelease));
		}
			
		
	/**
	 * These three values feed getVersion, which yields "15.00.17".
	 */
	private static final int majorRelease = 15;
	private static final int minorRelease = 0;
	private static final int patchRelease = 17;
	}
