package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/************************************************************************************************************
* <p><b>Description: VTI Application Version Class.</b></p>
*
/********************************************************************************************************<br>**/
public final class VtiApplicationVersion implements Storable
{
	private int hostInterfaceId;

	private int applicationNumber;
	private int versionNumber;
	private int refreshId;
	private int lines;
	private int columns;
	private String description;
	private String javaExitPackageName;
	private String exitPrefix;
	private String timeStamp;
	private String binaryGroup;

	private boolean localApplication;
	private boolean noHeader;
	private boolean noFooter;
	private boolean noFrame;

	// The host interface
	private VtiHostClientInterface hostInterface = null;

	// The array of ldb table cross references.
	private VtiLdbTableXref[] ldbTableXrefs = new VtiLdbTableXref[0];

	// The array of function definitions.
	private VtiFunction[] functions = new VtiFunction[0];

	// The array of style definitions.
	private VtiStyleXref[] styleXrefs = new VtiStyleXref[0];

	// The array of color definitions.
	private VtiColorXref[] colorXrefs = new VtiColorXref[0];

	// The array of binary file cross references.
	private VtiBinaryFileXref[] binaryFileXrefs = new VtiBinaryFileXref[0];

	private static StorageTable storageTable =
		new StorageTable(
			"vti_appver",
			"au.com.velvaza.vti.VtiApplicationVersion",
			new StorageField[] {
				new StorageField("hostInterfaceId", 4, 1, 1),
				new StorageField("applicationNumber", 3, 1, 2),
				new StorageField("versionNumber", 3, 1, 3),
				new StorageField("refreshId", 3, 1, 4),
				new StorageField("description", 40, 0),
				new StorageField("appLines", 3, 1),
				new StorageField("appColumns", 3, 1),
				new StorageField("exitPrefix", 4, 0),
				new StorageField("appVerTimeStamp", 14, 0),
				new StorageField("javaExitPackageName", 80, 0),
				new StorageField("localApplication", 1, 0),
				new StorageField("noHeader", 1, 0),
				new StorageField("noFooter", 1, 0),
				new StorageField("noFrame", 1, 0),
				new StorageField("binaryGroup", 20, 0)
	});

	/************************************************************************************************************
	* Default Constructor
	********************************************************************************************************<br>**/
	public VtiApplicationVersion() { }

	/************************************************************************************************************
	* Constructor
	* @param hostInterfaceId The Host Interface Id
	* @param applicationNumber The Application Number
	* @param versionNumber The Version Number
	* @param refreshId The Refresh Id
	* @param description The Application Description
	* @param lines The Application Lines
	* @param columns The Application Columns
	* @param exitPrefix The Exit Prefix
	* @param timeStamp The Application/Version Time-Stamp
	* @param javaExitPackageName The Java Exit Name
	* @param localApplication True if it is a local application
	* @param noHeader No Header
	* @param noFooter No Footer
	* @param noFrame No Frame
	* @param binaryGroup The Binary Group
	********************************************************************************************************<br>**/
	public VtiApplicationVersion(int hostInterfaceId, int applicationNumber, int versionNumber, int refreshId, String description, int lines, int columns, String exitPrefix, String timeStamp, String javaExitPackageName, boolean localApplication, boolean noHeader, boolean noFooter, boolean noFrame, String binaryGroup) {
		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.refreshId = refreshId;
		this.description = description;
		this.lines = lines;
		this.columns = columns;
		this.exitPrefix = exitPrefix;
		this.timeStamp = timeStamp;
		this.javaExitPackageName = javaExitPackageName;
		this.localApplication = localApplication;
		this.noHeader = noHeader;
		this.noFooter = noFooter;
		this.noFrame = noFrame;
		this.binaryGroup = binaryGroup;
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
	* Retrieve StorageProperties for table operations.
	* @param table The StorageTable definition
	* @return The StorageProperties for the table operations
	********************************************************************************************************<br>**/
	public final StorageProperties getStorageProperties(StorageTable table) {
		StorageProperties props = new StorageProperties(table.getFields().length);
		props.setInteger("hostInterfaceId",hostInterfaceId);
		props.setInteger("applicationNumber", applicationNumber);
		props.setInteger("versionNumber", versionNumber);
		props.setInteger("refreshId",refreshId);
		props.setString("description",description);
		props.setInteger("appLines",lines);
		props.setInteger("appColumns",columns);
		props.setString("exitPrefix",exitPrefix);
		props.setString("appVerTimeStamp",timeStamp);
		props.setString("javaExitPackageName",javaExitPackageName);
		props.setBoolean("localApplication",localApplication);
		props.setBoolean("noHeader",noHeader);
		props.setBoolean("noFooter",noFooter);
		props.setBoolean("noFrame",noFrame);
		props.setString("binaryGroup", binaryGroup);
		return(props);
	}

	/************************************************************************************************************
	* Define Storage Properties retrieved from table operation.
	* @param table Table definition
	* @param props StorageProperties retrieved from table operation
	* @throws StorageFieldFormatException If a Field Format Exception occurs while settings properties
	********************************************************************************************************<br>**/
	public final void setStorageProperties(StorageTable table, StorageProperties props) throws StorageFieldFormatException {
		hostInterfaceId = props.getInteger("hostInterfaceId",props.getInteger("sapInterfaceId"));
		applicationNumber = props.getInteger("applicationNumber");
		versionNumber = props.getInteger("versionNumber");
		refreshId = props.getInteger("refreshId");
		description = props.getString("description");
		lines = props.getInteger("appLines");
		columns = props.getInteger("appColumns");
		exitPrefix = props.getString("exitPrefix");
		timeStamp = props.getString("appVerTimeStamp");
		javaExitPackageName = props.getString("javaExitPackageName");
		localApplication = props.getBoolean("localApplication");
		noHeader = props.getBoolean("noHeader");
		noFooter = props.getBoolean("noFooter");
		noFrame = props.getBoolean("noFrame");
		binaryGroup = props.getString("binaryGroup");
	}

	/************************************************************************************************************
	* Retrieve the Binary File Xref Array
	* @return The Binary File Xref Array
	********************************************************************************************************<br>**/
	public final VtiBinaryFileXref[] getBinaryFileXrefs() { return binaryFileXrefs; }

	/************************************************************************************************************
	* Retrieve the Color Xref Array
	* @return The Color Xref Array
	********************************************************************************************************<br>**/
	public final VtiColorXref[] getColorXrefs() { return colorXrefs; }

	/************************************************************************************************************
	* Retrieve the Style Xref Array
	* @return The Style Xref Array
	********************************************************************************************************<br>**/
	public final VtiStyleXref[] getStyleXrefs() { return styleXrefs; }

	/************************************************************************************************************
	* Retrieve Timestamp
	* @return The Timestamp
	********************************************************************************************************<br>**/
	public final String getTimeStamp() {
	    return(timeStamp);
        }

	/************************************************************************************************************
	* Retrieve the Host Interface
	* @return The Host Interface
	********************************************************************************************************<br>**/
	public final VtiHostClientInterface getHostInterface() { return hostInterface; }

	/************************************************************************************************************
	* Define the Host Interface
	* @param p_value The Host Interface
	********************************************************************************************************<br>**/
	public final void setHostInterface(VtiHostClientInterface p_value) { hostInterface = p_value; }

	/************************************************************************************************************
	* Retrieve the Binary Group
	* @return The Binary Group
	********************************************************************************************************<br>**/
	public final String getBinaryGroup() { return binaryGroup; }

	/************************************************************************************************************
	* Retrieve the Local Application Flag.
	* @return The Local Application Flag
	********************************************************************************************************<br>**/
	public final boolean getLocalApplicationFlag() { return localApplication; }

	/************************************************************************************************************
	* Retrieve Lines
	* @return The Lines
	********************************************************************************************************<br>**/
	public final int getLines() { return lines; }

	/************************************************************************************************************
	* Retrieve Functions
	* @return The Functions
	********************************************************************************************************<br>**/
	public final VtiFunction[] getFunctions() { return functions; }

	/************************************************************************************************************
	* Retrieve the No Footer Flag
	* @return The No Footer Flag
	********************************************************************************************************<br>**/
	public final boolean getNoFooterFlag() { return noFooter; }

	/************************************************************************************************************
	* Retrieve the No Frame Flag
	* @return The No Frame Flag
	********************************************************************************************************<br>**/
	public final boolean getNoFrameFlag() { return noFrame; }

	/************************************************************************************************************
	* Retrieve the No Header Flag
	* @return The No Header Flag
	********************************************************************************************************<br>**/
	public final boolean getNoHeaderFlag() { return noHeader; }

	/************************************************************************************************************
	* Retrieve the Java Exit Package Name
	* @return The Java Exit Package Name
	********************************************************************************************************<br>**/
	public final String getJavaExitPackageName() { return javaExitPackageName; }

	/************************************************************************************************************
	* Add a Binary File Xref
	* @param p_value The Binary File Xref
	********************************************************************************************************<br>**/
	public final synchronized void addBinaryFileXref(VtiBinaryFileXref p_value)
	{

		int index = binaryFileXrefs.length;
		VtiBinaryFileXref[] xrefs = new VtiBinaryFileXref[index + 1];

		System.arraycopy(binaryFileXrefs, 0, xrefs, 0, index);
		xrefs[index] = p_value;
		binaryFileXrefs = xrefs;
	}

	/************************************************************************************************************
	* Add a Color Xref
	* @param p_value The Color Xref
	********************************************************************************************************<br>**/
	public final synchronized void addColorXref(VtiColorXref p_value)
	{
		int index = colorXrefs.length;
		VtiColorXref[] xrefs = new VtiColorXref[index + 1];

		System.arraycopy(colorXrefs, 0, xrefs, 0, index);
		xrefs[index] = p_value;
		colorXrefs = xrefs;
	}

	/************************************************************************************************************
	* Add a Style Xref
	* @param p_value The Style Xref
	********************************************************************************************************<br>**/
	public final synchronized void addStyleXref(VtiStyleXref p_value)
	{
		int index = styleXrefs.length;
		VtiStyleXref[] xrefs = new VtiStyleXref[index + 1];

		System.arraycopy(styleXrefs, 0, xrefs, 0, index);
		xrefs[index] = p_value;
		styleXrefs = xrefs;
	}

	/************************************************************************************************************
	* Retrieve the storage table definition
	* @return The storage table definition
	********************************************************************************************************<br>**/
	public final StorageTable getStorageTable() { return storageTable; }

	/************************************************************************************************************
	* Retrieve Exit Prefix
	* @return The Exit Prefix
	********************************************************************************************************<br>**/
	public final String getExitPrefix() { return exitPrefix; }

	/************************************************************************************************************
	* Retrieve Columns
	* @return The Columns
	********************************************************************************************************<br>**/
	public final int getColumns() { return columns; }

	/************************************************************************************************************
	* Retrieve Refresh Id
	* @return The Refresh Id
	********************************************************************************************************<br>**/
	public final int getRefreshId() { return refreshId; }

	/************************************************************************************************************
	* Add a function definition
	* @param p_value The Function to add
	********************************************************************************************************<br>**/
	public final synchronized void addFunction(VtiFunction p_value)
	{
		int index = functions.length;
		VtiFunction[] temp = new VtiFunction[index + 1];

		System.arraycopy(functions, 0, temp, 0, index);
		temp[index] = p_value;
		functions = temp;
	}

	/************************************************************************************************************
	* Retrieve the Description
	* @return The Description
	********************************************************************************************************<br>**/
	public final String getDescription()
	{
		return description;
	}

	/************************************************************************************************************
	* Add a Ldb Table Xref Entry
	* @param p_value The Ldb Xref Entry to Add
	********************************************************************************************************<br>**/
	public final synchronized void addLdbTableXref(VtiLdbTableXref p_value)
	{
		int index = ldbTableXrefs.length;
		VtiLdbTableXref[] tempLdbTableXrefs = new VtiLdbTableXref[index + 1];

		System.arraycopy(ldbTableXrefs, 0, tempLdbTableXrefs, 0, index);
		tempLdbTableXrefs[index] = p_value;
		ldbTableXrefs = tempLdbTableXrefs;
	}

	/************************************************************************************************************
	* Retrieve Ldb Table Xref Entries
	* @return The Ldb Table Xref Entries
	********************************************************************************************************<br>**/
	public final VtiLdbTableXref[] getLdbTableXrefs()
	{
		return ldbTableXrefs;
	}

}	//End of Class Definition for VtiApplicationVersion
