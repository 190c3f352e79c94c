package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/************************************************************************************************************
* <p><b>Description: VTI Application Not Loaded Exception class.</b></p>
*
<br>Notes:
<br>Dependencies:
<br>
/**********************************************************************************************************/
public final class VtiApplicationNotLoadedException
	extends EnhancedException
{
	private int applicationStatus;

////------------------------------------------------------------------------------------------------
//// Public Methods
////------------------------------------------------------------------------------------------------

	/************************************************************************************************************
	* Empty constructor.
	* @param applicationStatus The application status
	********************************************************************************************************<br>**/
	public VtiApplicationNotLoadedException(int applicationStatus) { super(); this.applicationStatus = applicationStatus; }

	/************************************************************************************************************
	* Full constructor.
	* @param message The exception message
	* @param applicationStatus The application status
	********************************************************************************************************<br>**/
	public VtiApplicationNotLoadedException(String message, int applicationStatus) { super(message); this.applicationStatus = applicationStatus; }

	/************************************************************************************************************
	* Intercepting constructor, chaining the given exception to this one.
	* @param baseException The Exception to chain to this exception
	* @param applicationStatus The application status
	********************************************************************************************************<br>**/
	public VtiApplicationNotLoadedException(Throwable baseException, int applicationStatus) { super(baseException); this.applicationStatus = applicationStatus; }

	/************************************************************************************************************
	* Retrieve application status
	* @return The application status
	********************************************************************************************************<br>**/
	public final int getApplicationStatus() {
 		return applicationStatus;
 	}

}	//End of Class Definition for VtiApplicationNotLoadedException
