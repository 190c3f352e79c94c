package au.com.velvaza.vti;

/************************************************************************************************************
* <p><b>Description: VTI Client Application Version Time-stamp Class.</b></p>
*
/********************************************************************************************************<br>**/
public final class VtiApplicationVersionTimeStamp
{

    private int applicationNumber;
    private int versionNumber;
    private String timeStamp;
    private boolean manualDownloadFlag;


	/************************************************************************************************************
	* Constructor
	* @param applicationNumber The Application Number
	* @param versionNumber The Version Number
	* @param timeStamp The Latest Version Time Stamp
	* @param manualDownloadFlag True if manual download
	********************************************************************************************************<br>**/
	public VtiApplicationVersionTimeStamp(int applicationNumber, int versionNumber, String timeStamp, boolean manualDownloadFlag)
	{
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.timeStamp = timeStamp;
		this.manualDownloadFlag = manualDownloadFlag;
	}

	/************************************************************************************************************
	* Retrieve Application Number
	* @return The Application Number
	********************************************************************************************************<br>**/
	public final int getApplicationNumber() { return applicationNumber; }

	/************************************************************************************************************
	* Retrieve Version Number
	* @return The Version Number
	********************************************************************************************************<br>**/
	public final int getVersionNumber() { return versionNumber; }

	/************************************************************************************************************
	* Retrieve Manual Download Flag
	* @return True represents a Manual Download
	********************************************************************************************************<br>**/
	public final boolean getManualDownloadFlag() { return manualDownloadFlag; }

	/************************************************************************************************************
	* Retrieve Time-stamp
	* @return The Time-stamp
	********************************************************************************************************<br>**/
	public final String getTimeStamp() { return timeStamp; }


}	//End of Class Definition for VtiApplicationVersionTimeStamp
