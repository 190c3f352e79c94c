package au.com.velvaza.vti;

/************************************************************************************************************
* <p><b>Description: VTI Client Application Information Class.</b></p>
*
/********************************************************************************************************<br>**/
public final class VtiApplicationInfo
{

    //Application Status definitions
    public static final int APPL_NOT_KNOWN =0;      // unknown
    public static final int APPL_NOT_LOADED =1;     // The application is not loaded
    public static final int APPL_LOADING =2;        // In the process of loading
    public static final int APPL_LDB_INIT =3;       // Waiting to load the ldbs
    public static final int APPL_LDB_LOADING =4;    // ldbs are loading
    public static final int APPL_BFILE_LOADING =5;  // binary files are loading
    public static final int APPL_LOADED =6;         // The application is loaded
    public static final int APPL_LOAD_ERROR =7;     // apps that cannot be loaded



	private int hostInterfaceId;
	private int applicationNumber;
	private int versionNumber;
	private int applicationStatus;
        private boolean synchronizationInProgressFlag;
        private boolean synchronizationRequestedFlag;
        private VtiApplicationVersion applicationVersion;


	/************************************************************************************************************
	* Simple constructor
	* @param hostInterfaceId The Host Interface Id
	* @param applicationNumber The Application Number
	* @param versionNumber The Version Number
	* @param applicationStatus The Application Status
	********************************************************************************************************<br>**/
	public VtiApplicationInfo(int hostInterfaceId, int applicationNumber, int versionNumber, int applicationStatus)
	{
		this(hostInterfaceId, applicationNumber, versionNumber, applicationStatus, null);
	}

	/************************************************************************************************************
	* Alternate constructor.
	* @param hostInterfaceId The Host Interface Id
	* @param applicationNumber The Application Number
	* @param versionNumber The Version Number
	* @param applicationStatus The Application Status
	* @param appVersion The Application Version Information
	********************************************************************************************************<br>**/
	public VtiApplicationInfo(int hostInterfaceId, int applicationNumber, int versionNumber, int applicationStatus, VtiApplicationVersion appVersion)
	{
		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.applicationStatus = applicationStatus;
		applicationVersion = appVersion;
                synchronizationInProgressFlag = false;
                synchronizationRequestedFlag = false;
	}

	/************************************************************************************************************
	* Retrieve Host Interface Id
	* @return The Host Interface Id
	********************************************************************************************************<br>**/
	public final int getHostInterfaceId() { return hostInterfaceId; }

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
	* Retrieve Synchronization In Progress Flag
	* @return True if synchronization is in progress
	********************************************************************************************************<br>**/
	public final boolean getSynchronizationInProgressFlag() { return synchronizationInProgressFlag; }

	/************************************************************************************************************
	* Set Synchronization In Progress Flag
	* @param synchronizationInProgressFlag True if synchronization is in progress
	********************************************************************************************************<br>**/
	public final void setSynchronizationInProgressFlag(boolean synchronizationInProgressFlag) { this.synchronizationInProgressFlag = synchronizationInProgressFlag; }

	/************************************************************************************************************
	* Retrieve Application Version
	* @return The Application Version Information
	********************************************************************************************************<br>**/
	public final VtiApplicationVersion getApplicationVersion() { return applicationVersion; }

	/************************************************************************************************************
	* Set Application Version
	* @param applicationVersion The Application Version Information
	********************************************************************************************************<br>**/
	public final void setApplicationVersion(VtiApplicationVersion applicationVersion) { this.applicationVersion = applicationVersion; }

	/************************************************************************************************************
	* Retrieve Synchronization Requested Flag
	* @return True if synchronization has been requested
	********************************************************************************************************<br>**/
	public final boolean getSynchronizationRequestedFlag() { return synchronizationRequestedFlag; }

	/************************************************************************************************************
	* Set Synchronization Requested Flag
	* @param synchronizationRequestedFlag True if synchronization has been requested
	********************************************************************************************************<br>**/
	public final void setSynchronizationRequestedFlag(boolean synchronizationRequestedFlag) { this.synchronizationRequestedFlag = synchronizationRequestedFlag; }

	/************************************************************************************************************
	* Retrieve Application Status
	* @return The Application Status
	********************************************************************************************************<br>**/
	public final int getApplicationStatus() { return applicationStatus; }

	/************************************************************************************************************
	* Define Application Status
	* @param applicationStatus The Application Status
	********************************************************************************************************<br>**/
	public final void setApplicationStatus(int applicationStatus) { this.applicationStatus = applicationStatus; }


}	//End of Class Definition for VtiApplicationInfo
