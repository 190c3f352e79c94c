package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageIndex;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

import java.util.Calendar;

/**
 *	Contains the definition of a Local Database (LDB) table.
 *
 *	@see VtiLdbIndex
 *	@see VtiLdbManager
 */

public final class VtiLdbTable implements Storable {
    
    //	The storage table details.
    
    private static StorageTable tableDefinition = new StorageTable("vti_ldbtbl", "au.com.velvaza.vti.VtiLdbTable", new StorageField[] {

	    		new StorageField("hostInterfaceId", 4, 1, 1),
	    		new StorageField("tableName", 32, 0, 2),
	    		new StorageField("description", 60, 0),
	    		new StorageField("hostTableName", 40, 0),
	    		new StorageField("notFoundErrorMessage", 79, 0),
	    		new StorageField("notFoundReturnCode", 3, 0),
	    		new StorageField("noDownload", 1, 0),
	    		new StorageField("downloadAll", 1, 0),
	    		new StorageField("downloadFunction", 40, 0),
	    		new StorageField("noRefresh", 1, 0),
	    		new StorageField("refreshAll", 1, 0),

	    		new StorageField("refreshFunction", 40, 0),
	    		new StorageField("refreshInterval", 6, 1),
	    		new StorageField("tableTimeStamp", 14, 0),
	    		new StorageField("hostDataSource", 1, 0),
	    		new StorageField("vtiDataSource", 1, 0),
	    		new StorageField("externalDataSource", 1, 0),
	    		new StorageField("noUpload", 1, 0),
	    		new StorageField("uploadFunction", 40, 0),
	    		new StorageField("uploadInterval", 6, 1),
	    		new StorageField("downloadAtStart", 1, 0),

	    		new StorageField("uploadTime", 6, 1),
	    		new StorageField("alwaysCreate", 1, 0),
	    		new StorageField("uploadTimeStampField", 32, 0),
		    	new StorageField("uploadSeqNoField", 32, 0),
	    		new StorageField("refreshTime", 6, 1),
	    		new StorageField("refreshTimeIndicator", 1, 0),
	    		new StorageField("uploadTimeIndicator", 1, 0),
	    		new StorageField("notFoundPopUpStyle", 1, 0),

	    		new StorageField("refreshTimeStampField", 32, 0),
	    		new StorageField("refreshDelIndField", 32, 0),
	    		new StorageField("downloadDelIndField", 32, 0),
	    		new StorageField("uploadDelIndField", 32, 0),
	    		new StorageField("ignoreUploadIfNoData", 1, 0),

	    		new StorageField("downloaded", 1, 0),
	    		new StorageField("lastRefreshTime", 20, 0),
	    		new StorageField("lastUploadTime", 20, 0),
	    		new StorageField("nextRefreshTime", 20, 0),
	    		new StorageField("nextUploadTime", 20, 0),
	    		new StorageField("transferTimeStamp", 20, 0),
	    		new StorageField("transferSequenceNumber", 10, 0),
	    		new StorageField("refreshTimeStamp", 20, 0),
	    		new StorageField("refreshSequenceNumber", 10, 1),
	    		new StorageField("uploadTimeStamp", 20, 0),
		    	new StorageField("uploadSequenceNumber", 10, 1),
	    		new StorageField("lastBufferRow", 6, 1),
	    		new StorageField("transferId", 10, 1),
	    		new StorageField("incompleteDownload", 1, 0),
	    		new StorageField("incompleteRefresh", 1, 0),
	    		new StorageField("incompleteUpload", 1, 0)
    		});

    //	Host interface id for the table
    
    private int hostInterfaceId;

    //	LDB table name
    
    private String tableName;

    //	Table decsription

    private String description;
    
    //	Host table name
    
    private String hostTableName;

    //	Table not found error message and return code
    
    private String notFoundErrorMessage;
    private String notFoundReturnCode;

    //	Download, refresh and upload flags
    
    private boolean noDownload;
    private boolean downloadAll;
    private String downloadFunction;
    
    private boolean noRefresh;
    private boolean refreshAll;
    private String refreshFunction;
    
    /**
     * The refresh interval is in seconds; setNextRefreshTime adds it to the current time in
     * milliseconds, so 900 gives now + 900000 ms. The time of day indicator takes precedence. When
     * that indicator is off and the interval is zero or negative, the next refresh time is left
     * unchanged.
     */
    private int refreshInterval;
    
    private String tableTimeStamp;

    private boolean hostDataSource;
    private boolean vtiDataSource;
    private boolean externalDataSource;
    
    private boolean noUpload;
    private String uploadFunction;
    /**
     * The upload interval is in seconds and is used by setNextUploadTime in the same way as
     * refreshInterval.
     */
    private int uploadInterval;
    
    private boolean downloadAtStart;
    
    /**
     * The upload time of day is an HHMMSS integer, e.g. 93000 for 09:30:00. It is used only when
     * uploadTimeIndicator is set.
     */
    private int uploadTime;
    
    private boolean alwaysCreate;
    
    private String uploadTimeStampField;
    private String uploadSeqNoField;
    
    /**
     * The refresh time of day uses the same HHMMSS form and is used only when refreshTimeIndicator
     * is set.
     */
    private int refreshTime;
    private boolean refreshTimeIndicator;
    private boolean uploadTimeIndicator;
    
    private String notFoundPopUpStyle;

    private String refreshTimeStampField;
    
    private String refreshDelIndField;
    private String downloadDelIndField;
    private String uploadDelIndField;
    
    private boolean ignoreUploadIfNoData;

    //	Table downloaded flag and last/next refresh and upload date/times
    
    private boolean downloadAttempted = false;
    /**
     * downloadAttempted, errorUntilTime, taskInProgress, taskStartLogged and numberRangeTable are
     * neither written by getStorageProperties nor read by setStorageProperties, so loading leaves
     * them at whatever the instance already holds. downloaded is stored.
     */
    private boolean downloaded = false;
    
    /**
     * -1 means the time has not been set. Set values are milliseconds since the epoch, taken from
     * System.currentTimeMillis or given by the caller.
     */
    private long lastRefreshTime = -1L;
    private long lastUploadTime = -1L;
    
    private long nextRefreshTime = -1L;
    private long nextUploadTime = -1L;

    //	Error state end time, zero if always in error, negative if not in error

    private long errorUntilTime = -1L;
    
    //	Task in progress status
    
    private int taskInProgress = 0;

    //	Refresh timestamp and sequence number
    
    private String refreshTimeStamp = "";
    private int refreshSequenceNumber = 0;
    
    //	Upload timestamp and sequence number
    
    private String uploadTimeStamp = "";
    private int uploadSequenceNumber = 0;
    
    //	Last buffer row sent to the table
    
    private int lastBufferRow = 0;
    
    //	Transfer id
    
    private long transferId = 0;
    
    //	Incomplete download/refresh/upload flags
    
    private boolean incompleteDownload = false;
    private boolean incompleteRefresh = false;
    private boolean incompleteUpload = false;

    //	Task start logged flag
    
    private boolean taskStartLogged = false;

    //      Number range table flag
    
    private boolean numberRangeTable = false;
    
    //	Host interface client class
    
    private VtiHostClientInterface hostInterface = null;
    
    //	List of table fields/indexes
    
    private VtiLdbTableField[] tableFields = new VtiLdbTableField[0];
    
    //	List of key fields and indexes
    
    private VtiLdbTableField[] keyFields = new VtiLdbTableField[0];
    private VtiLdbIndex[] indexes = new VtiLdbIndex[0];
    
    //	Storage record format for the table row records
    
    private StorageField[] rowStorageFields = new StorageField[0];

    /**
     * Return the next date/time for a time of day given as an integer, in format HHMMSS.
     * <p>
     * Used to convert the refresh and upload times of day to the next date and time.
     * 
     * @param timeOfDay int
     * @return long
     */
    
    private static final long getNextTime(int timeOfDay) {
    	
    	//	Get the current date/time
    	
    	Calendar cal = Calendar.getInstance();
		// The current time is put into the same HHMMSS integer form so the two can be compared
		// directly, e.g. 14:05:10 becomes 140510.
		int timeNow = (cal.get(Calendar.HOUR_OF_DAY) * 10000) + (cal.get(Calendar.MINUTE) * 100) + cal.get(Calendar.SECOND);
		// A time of day already passed today moves to tomorrow: at 14:05:10 a timeOfDay of 93000
		// gives tomorrow at 09:30:00. When the two are equal the result is today at that second,
		// which is less than a second in the past once milliseconds are cleared.
		if ( timeNow > timeOfDay)
			cal.add(Calendar.DAY_OF_MONTH, 1);
		
    	//	Set the next date and time
    	
    	cal.set(Calendar.HOUR_OF_DAY, timeOfDay / 10000);
    	// The middle two digits give the minute: 93000 / 100 = 930, and 930 % 100 = 30.
    	cal.set(Calendar.MINUTE, (timeOfDay / 100) % 100);
    	cal.set(Calendar.SECOND, timeOfDay % 100);
    	// Milliseconds are cleared so scheduled times fall on a whole second.
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	//	Return the scheduled time
    	
    	return cal.getTime().getTime();
    }

    /**
     * Return the date/time for the next upload processing interval
     * 
     * @return long
     */
    
    public final long getNextUploadTime() { return nextUploadTime; }
    
    /**
	 * Return the storage properties for the table
	 * 
	 * @param schema StorageTable
	 * @return StorageProperties
	 */
    
    public final StorageProperties getStorageProperties(StorageTable schema) {
	
    	//	Allocate storage properties
    	
		StorageProperties storageProps = new StorageProperties(schema.getFields().length);
    	
    	//	Fill in the table properties

	    storageProps.setInteger("hostInterfaceId", hostInterfaceId);
	    storageProps.setString("tableName", tableName);
	    storageProps.setString("description", description);
	    storageProps.setString("hostTableName", hostTableName);
	    storageProps.setString("notFoundErrorMessage", notFoundErrorMessage);
	    storageProps.setString("notFoundReturnCode", notFoundReturnCode);
	    storageProps.setBoolean("noDownload", noDownload);
	    storageProps.setBoolean("downloadAll", downloadAll);
	    storageProps.setString("downloadFunction", downloadFunction);
	    storageProps.setBoolean("noRefresh", noRefresh);
	    storageProps.setBoolean("refreshAll", refreshAll);
	    storageProps.setString("refreshFunction", refreshFunction);
	    storageProps.setInteger("refreshInterval", refreshInterval);
	    storageProps.setString("tableTimeStamp", tableTimeStamp);
	    storageProps.setBoolean("hostDataSource", hostDataSource);
	    storageProps.setBoolean("vtiDataSource", vtiDataSource);
	    storageProps.setBoolean("externalDataSource", externalDataSource);
	    storageProps.setBoolean("noUpload", noUpload);
	    storageProps.setString("uploadFunction", uploadFunction);
	    storageProps.setInteger("uploadInterval", uploadInterval);
	    storageProps.setBoolean("downloadAtStart", downloadAtStart);
	    storageProps.setInteger("uploadTime", uploadTime);
	    storageProps.setBoolean("alwaysCreate", alwaysCreate);
	    storageProps.setString("uploadTimeStampField", uploadTimeStampField);
	    storageProps.setString("uploadSeqNoField", uploadSeqNoField);
	    storageProps.setInteger("refreshTime", refreshTime);
	    storageProps.setBoolean("refreshTimeIndicator", refreshTimeIndicator);
	    storageProps.setBoolean("uploadTimeIndicator", uploadTimeIndicator);
	    storageProps.setString("notFoundPopUpStyle", notFoundPopUpStyle);
	    storageProps.setString("refreshTimeStampField", refreshTimeStampField);
	    storageProps.setString("refreshDelIndField", refreshDelIndField);
	    storageProps.setString("downloadDelIndField", downloadDelIndField);
	    storageProps.setString("uploadDelIndField", uploadDelIndField);
	    storageProps.setBoolean("ignoreUploadIfNoData", ignoreUploadIfNoData);
	    storageProps.setBoolean("downloaded", downloaded);
	    
	    //	Set the date/time fields as long values
	    
	    storageProps.setLong("lastRefreshTime", lastRefreshTime);
	    storageProps.setLong("lastUploadTime", lastUploadTime);
	    storageProps.setLong("nextRefreshTime", nextRefreshTime);
	    storageProps.setLong("nextUploadTime", nextUploadTime);
	    
	    //	Old combined transfer timestamp and sequence number fields, always stored empty

	    storageProps.setString("transferTimeStamp", "");
	    storageProps.setInteger("transferSequenceNumber", 0);
	    
	    storageProps.setString("refreshTimeStamp", refreshTimeStamp);
	    storageProps.setInteger("refreshSequenceNumber", refreshSequenceNumber);
	    storageProps.setString("uploadTimeStamp", uploadTimeStamp);
	    storageProps.setInteger("uploadSequenceNumber", uploadSequenceNumber);
	    storageProps.setInteger("lastBufferRow", lastBufferRow);
	    storageProps.setLong("transferId", transferId);
	    storageProps.setBoolean("incompleteDownload", incompleteDownload);
	    storageProps.setBoolean("incompleteRefresh", incompleteRefresh);
	    storageProps.setBoolean("incompleteUpload", incompleteUpload);
	    
	    //	Return the storage properties for the table
	    
	    return storageProps;
    }
    
    /**
	 * Set the properties for the table
	 * 
	 * @param schema StorageTable
	 * @param props StorageProperties
	 */
    
    public final void setStorageProperties(StorageTable schema, StorageProperties props)
    
    	throws StorageFieldFormatException {
    
    	//	Extract the standard stored fields from the storage properties
	   
	    hostInterfaceId = props.getInteger("hostInterfaceId", props.getInteger("sapInterfaceId"));
	    tableName = props.getString("tableName");
	    description = props.getString("description");
	    hostTableName = props.getString("hostTableName");
	    notFoundErrorMessage = props.getString("notFoundErrorMessage");
	    notFoundReturnCode = props.getString("notFoundReturnCode");
	    noDownload = props.getBoolean("noDownload");
	    downloadAll = props.getBoolean("downloadAll");
	    downloadFunction = props.getString("downloadFunction");
	    noRefresh = props.getBoolean("noRefresh");
	    refreshAll = props.getBoolean("refreshAll");
	    refreshFunction = props.getString("refreshFunction");
	    refreshInterval = props.getInteger("refreshInterval");
	    tableTimeStamp = props.getString("tableTimeStamp");
	    hostDataSource = props.getBoolean("hostDataSource", props.getBoolean("sapDataSource"));
	    vtiDataSource = props.getBoolean("vtiDataSource");
	    externalDataSource = props.getBoolean("externalDataSource");
	    noUpload = props.getBoolean("noUpload");
	    uploadFunction = props.getString("uploadFunction");
	    uploadInterval = props.getInteger("uploadInterval");
	    downloadAtStart = props.getBoolean("downloadAtStart");
	    uploadTime = props.getInteger("uploadTime");
	    alwaysCreate = props.getBoolean("alwaysCreate");
	    uploadTimeStampField = props.getString("uploadTimeStampField", props.getString("timeStampField"));
	    uploadSeqNoField = props.getString("uploadSeqNoField", props.getString("seqNoField"));
	    refreshTime = props.getInteger("refreshTime");
	    refreshTimeIndicator = props.getBoolean("refreshTimeIndicator");
	    uploadTimeIndicator = props.getBoolean("uploadTimeIndicator");
	    notFoundPopUpStyle = props.getString("notFoundPopUpStyle");
	    refreshTimeStampField = props.getString("refreshTimeStampField");
	    refreshDelIndField = props.getString("refreshDelIndField");
	    downloadDelIndField = props.getString("downloadDelIndField");
	    uploadDelIndField = props.getString("uploadDelIndField");
	    // The default for a missing flag depends on uploadFunction, so uploadFunction must be read
	    // before this line. With an empty upload function the flag defaults to true.
	    ignoreUploadIfNoData = props.getBoolean("ignoreUploadIfNoData", uploadFunction.length() == 0 ? true : false);
	    
	    downloaded = props.getBoolean("downloaded");
	    
	    lastRefreshTime = props.getLong("lastRefreshTime");
	    lastUploadTime = props.getLong("lastUploadTime");
	    
	    nextRefreshTime = props.getLong("nextRefreshTime");
	    nextUploadTime = props.getLong("nextUploadTime");
	    
	    refreshTimeStamp = props.getString("refreshTimeStamp");
	    refreshSequenceNumber = props.getInteger("refreshSequenceNumber");
	    uploadTimeStamp = props.getString("uploadTimeStamp");
	    uploadSequenceNumber = props.getInteger("uploadSequenceNumber");
	    
	    lastBufferRow = props.getInteger("lastBufferRow");
	    transferId = props.getLong("transferId");
	    
	    incompleteDownload = props.getBoolean("incompleteDownload");
	    incompleteRefresh = props.getBoolean("incompleteRefresh");
	    incompleteUpload = props.getBoolean("incompleteUpload");
	    
	    //	Fill in the new timestamp and sequence number fields from the old fields if necessary
	    
	    String xferTimeStamp = props.getString("transferTimeStamp");
	    int xferSeqNo = props.getInteger("transferSequenceNumber");

	    // The combined fields only fill separate timestamps and sequence numbers that are still
	    // empty or zero; a value already held in a separate field wins. With
	    // transferSequenceNumber 57, refreshSequenceNumber 0 and uploadSequenceNumber 12, the
	    // result is refresh 57 and upload 12.
	    if (xferTimeStamp.equals("") == false) {
	    	
	      //	If necessary set the separate timestamp fields from the combined field
	    	
	      if (refreshTimeStamp.equals("") == true)
	    	  refreshTimeStamp = xferTimeStamp;
	      if (uploadTimeStamp.equals("") == true)
	    	  uploadTimeStamp = xferTimeStamp;
	    }
	    if (xferSeqNo != 0) {
	    	
	      //	If necessary set the separate sequence number fields from the combined seq no field
	    	
	      if (refreshSequenceNumber == 0)
	    	  refreshSequenceNumber = xferSeqNo;
	      if (uploadSequenceNumber == 0)
	    	  uploadSequenceNumber = xferSeqNo;
	    }
    }
    
    /**
     * Get the not found pop up style setting
     * 
     * @return String
     */
    
    public final String getNotFoundPopUpStyle() { return notFoundPopUpStyle; }
    
    /**
     * Return the storage table name used to store the row records for the table.
     * 
     * @return String
     */
    
    public final String getRowStorageTableName() {
    	
    	//	Generate the row storage table name
    	
    	StringBuffer str = new StringBuffer();

    	// The row table name is "LDB", the host interface id and "_" before the table name, so
    	// host 3 and table ITEMS give LDB3_ITEMS.
    	str.append("LDB");
    	str.append(hostInterfaceId);
    	str.append("_");
    	str.append(tableName);
    	
    	//	Return the row storage table name
    	
    	return str.toString();
    }
    
    /**
     * Set the next date/time for refresh processing 
     */
    
    public final void setNextRefreshTime() {
    	
    	//	If the no refresh flag is set then exit, not refreshed
    	
    	if ( noRefresh == true)
    		return;
 
    	//	Check if the refresh is scheduled at a time of day
    	
    	if ( refreshTimeIndicator == true) {
    		
    		//	Calculate the next refresh date/time from the time of day
    		
    		nextRefreshTime = getNextTime(refreshTime);
    	}
    	else if ( refreshInterval > 0) {
    	
    		//	Calculate the next refresh time
    	
    		nextRefreshTime = System.currentTimeMillis() + ( refreshInterval * 1000L);
    	}
    }
    
    /**
     * Set the next date/time for refresh processing 
     * 
     * @param nextTime long
     */
    
    public final void setNextRefreshTime( long nextTime) {
    	// Stores the given time as it is, without regard to noRefresh, the interval or the time of
    	// day setting.
    	nextRefreshTime = nextTime;
    }
    
    /**
     * Set the next date/time for upload processing
     */
    
    public final void setNextUploadTime() {
    	
    	//	If the no upload flag is set then exit, not uploaded
    	
    	if ( noUpload == true)
    		return;
 
    	//	Check if the upload is scheduled at a time of day
    	
    	if ( uploadTimeIndicator == true) {
    		
    		//	Calculate the next upload date/time from the time of day
    		
    		nextUploadTime = getNextTime(uploadTime);
    	}
    	else if ( uploadInterval > 0) {
    	
    		//	Calculate the next upload time
    	
    		nextUploadTime = System.currentTimeMillis() + ( uploadInterval * 1000L);
    	}
    }
    
    /**
     * Set the next date/time for upload processing 
     * 
     * @param nextTime long
     */
    
    public final void setNextUploadTime( long nextTime) {
    	// Stores the given time as it is, without regard to noUpload, the interval or the time of
    	// day setting.
    	nextUploadTime = nextTime;
    }

    /**
     * Set the task in progress status
     * 
     * @param stat int
     */
    
    public final void setTaskInProgress( int stat) { taskInProgress = stat; }

    /**
     * Set the task start logged flag
     * 
     * @param logged boolean
     */
    
    public final void setTaskStartLoggedFlag( boolean logged) { taskStartLogged = logged; }
    
    /**
     * Return the host interface ID of the table
     * 
     * @return int
     */
    
    public final int getHostInterfaceId() { return hostInterfaceId; }

    /**
     * Return the last refresh time as a long value 
     * 
     * @return long
     */
    
    public final long getLastRefreshTime() { return lastRefreshTime; }

    /**
     * Return the last upload time as a long value 
     * 
     * @return long
     */
    
    public final long getLastUploadTime() { return lastUploadTime; }
    
    /**
     * Set the last refresh processing date/time to the current time
     */
    
    public final void setLastRefreshTime() {
    	lastRefreshTime = System.currentTimeMillis();
    }
    
    /**
     * Set the last refresh processing date/time 
     * 
     * @param lastTime long
     */
    
    public final void setLastRefreshTime( long lastTime) {
    	lastRefreshTime = lastTime;
    }
    
    /**
     * Set the last upload processing date/time to the current time
     */
    
    public final void setLastUploadTime() {
    	lastUploadTime = System.currentTimeMillis();
    }
    
    /**
     * Set the last upload processing date/time 
     * 
     * @param lastTime long
     */
    
    public final void setLastUploadTime( long lastTime) {
    	lastUploadTime = lastTime;
    }
    
    /**
     * Return the refresh interval for this table
     * 
     * @return int
     */
    
    public final int getRefreshInterval() { return refreshInterval; }
    
    /**
     * Return the upload interval for this table
     * 
     * @return int
     */
    
    public final int getUploadInterval() { return uploadInterval; }
    
    /**
     * Return the storage table that describes the main table fields.
     * 
     * @return StorageTable
     */
    
    public final StorageTable getStorageTable() {
    	return tableDefinition;
    }
    
    /**
     * Return the table field for the specified field id
     * 
     * @param id String
     * @return VtiLdbTableField
     */
    
    public final VtiLdbTableField getField(String id) {
    	
    	//	Search the field list for the required field
    	
    	int idx = getFieldIndex(id);
    	// The result is null when no field has that id. Ids are compared case-sensitively, and a
    	// null id matches nothing.
    	if ( idx < 0)
    		return null;
    	
    	//	Return the specified field
    	
    	return tableFields[idx];
    }
    
    /**
     * Return the refresh sequence number
     * 
     * @return int
     */
    
    public final int getRefreshSequenceNumber() { return refreshSequenceNumber; }
    
    /**
     * Return the upload sequence number
     * 
     * @return int
     */
    
    public final int getUploadSequenceNumber() { return uploadSequenceNumber; }
    
    /**
     * Set the refresh sequence number 
     * 
     * @param seq int
     */
    
    public final void setRefreshSequenceNumber(int seq) { refreshSequenceNumber = seq; }
    
    /**
     * Set the upload sequence number 
     * 
     * @param seq int
     */
    
    public final void setUploadSequenceNumber(int seq) { uploadSequenceNumber = seq; }
    
    /**
     * Return the list of key fields for the table
     * 
     * @return VtiLdbTableField[]
     */
    
    public final VtiLdbTableField[] getKeyFields() { return keyFields; }
    
    /**
     * Add a new index to the list
     * 
     * @param idx VtiLdbIndex
     */
    
    public final synchronized void addIndex(VtiLdbIndex idx) {
    	
    	//	Get the new index id and the current index count
    	
    	String idxId = idx.getIndexId();
    	int idNum = indexes.length;
    	
    	//	Find the position in the list that the index will be inserted at
    	
    	int idxPos = 0;
    	
    	// Indexes are kept in ascending index id order. A new index goes after any existing one
    	// with an equal id, so duplicate ids are both kept, not replaced.
    	while ( idxPos < idNum && indexes[idxPos].getIndexId().compareTo( idxId) <= 0)
    		idxPos++;
    	
    	//	Allocate the temporary index list
    	
    	VtiLdbIndex[] newList = new VtiLdbIndex[idNum + 1];
    	
    	//	Copy the index to the new list
    	
    	int pos = 0;
    	int oldIdx = 0;
    	
    	// Old entries fill every slot except idxPos, so those at and after idxPos move up by one.
    	while ( pos < newList.length) {
    		if ( pos == idxPos)
    			newList[pos] = idx;
    		else
    			newList[pos] = indexes[oldIdx++];
    		pos++;
    	}
    	
    	//	Replace the index list
    	
    	indexes = newList;
    }
    
    /**
     * Return the refresh delete indicator field
     * 
     * @return String
     */
    
    public final String getRefreshDelIndField() { return refreshDelIndField; }
    
    /**
     * Return the refresh timestamp field
     * 
     * @return String
     */
    
    public final String getRefreshTimeStampField() { return refreshTimeStampField; }
    
    /**
     * Return the upload delete indicator field
     * 
     * @return String
     */
    
    public final String getUploadDelIndField() { return uploadDelIndField; }
    
    /**
     * Return the upload timestamp field
     * 
     * @return String
     */
    
    public final String getUploadTimeStampField() { return uploadTimeStampField; }
    
    /**
     * Return the download attempted flag
     * 
     * @return boolean
     */
    
    public final boolean getDownloadAttemptedFlag() { return downloadAttempted; }
    
    /**
     * Clear the error state
     */
    
    public final void clearErrorState() {
    	// Any negative value means not in error. An expired positive value also reads as not in
    	// error, but it stays stored until this call or setErrorState.
    	errorUntilTime = -1L;
    }
    
    /**
     * Return the ignore upload if no data flag
     * 
     * @return boolean
     */
    
    public final boolean getIgnoreUploadIfNoDataFlag() { return ignoreUploadIfNoData; }
    
    /**
     * Return the no download flag
     * 
     * @return boolean
     */
    
    public final boolean getNoDownloadFlag() { return noDownload; }
    
    /**
     * Return the refresh all flag
     * 
     * @return boolean
     */
    
    public final boolean getRefreshAllFlag() { return refreshAll; }
    
    /**
     * Return the always create flag
     * 
     * @return boolean
     */
    
    public final boolean getAlwaysCreateFlag() { return alwaysCreate; }
    
    /**
     * Return the download all flag
     * 
     * @return boolean
     */
    
    public final boolean getDownloadAllFlag() { return downloadAll; }
    
    /**
     * Return the downloaded flag
     * 
     * @return boolean
     */
    
    public final boolean getDownloadedFlag() { return downloaded; }

    /**
     * Return the host data source table flag
     * 
     * @return boolean
     */
    
    public final boolean getHostDataSourceFlag() { return hostDataSource; }

    /**
     * Return the refresh time of day flag
     * 
     * @return boolean
     */
    
    public final boolean getRefreshTimeFlag() { return refreshTimeIndicator; }

    /**
     * Return the upload time of day flag
     * 
     * @return boolean
     */
    
    public final boolean getUploadTimeFlag() { return uploadTimeIndicator; }

    /**
     * Return the VTI data source table flag
     * 
     * @return boolean
     */
    
    public final boolean getVtiDataSourceFlag() { return vtiDataSource; }

    /**
     * Return the host table name
     * 
     * @return String
     */
    
    public final String getHostTableName() { return hostTableName; }
    
    /**
     * Set the download attempted flag
     * 
     * @param ind boolean
     */
    
    public final void setDownloadAttemptedFlag( boolean ind) { downloadAttempted = ind; }
    
    /**
     * Set the downloaded flag
     * 
     * @param ind boolean
     */
    
    public final void setDownloadedFlag( boolean ind) { downloaded = ind; }
    
    /**
     * Return the refresh function id
     * 
     * @return String
     */
    
    public final String getRefreshFunction() { return refreshFunction; }
    
    /**
     * Return the upload function id
     * 
     * @return String
     */
    
    public final String getUploadFunction() { return uploadFunction; }
    
    /**
     * Return the storage table that describes the row storage fields.
     * 
     * @return StorageTable
     */
    
    public final StorageTable getRowStorageTable() {
    	
    	//	Check for an existing row storage table
    	
    	StorageTable table = StorageHandler.getTable(tableName);
    	// A table built here reflects only the fields and indexes added so far.
    	if ( table == null) {
    		
    		//	Create the row storage table
    		
    		table = new StorageTable( getRowStorageTableName(),
    								"au.com.velvaza.vti.VtiLdbTableRow",
    								rowStorageFields,
    								null,
    								false);
    		
    		//	Add the row storage table indexes
    		
    		for ( int i = 0; i < indexes.length; i++) {
    			
    			//	Build the row storage index field list
    			
    			VtiLdbIndexField[] idxFields = indexes[i].getFields();
    			String[] fldNames = new String[idxFields.length];
    			
    			for ( int j = 0; j < idxFields.length; j++)
    				fldNames[j] = idxFields[j].getFieldId();
    			
    			//	Build the row storage table index name
    			
    			StringBuffer str = new StringBuffer();

    			// Index names follow the same "LDB" + host interface id + "_" + id pattern as
    			// getRowStorageIndexName, which lets getRowStorageIndex find them. Host 3 and
    			// index ABC give LDB3_ABC.
    			str.append("LDB");
    			str.append(hostInterfaceId);
    			str.append("_");
    			str.append(indexes[i].getIndexId());
    			
    			String idxName = str.toString();
    			
    			//	Create the row storage table index
    			
    			StorageIndex rowIdx = new StorageIndex( idxName, fldNames);
    			
    			//	Add the row index to the storage table
    			
    			table.addIndex( rowIdx);
    		}
    	}
    	
    	//	Return the row storage table
    	
        return table;
    }
    
    /**
     * Return the download function id
     * 
     * @return String
     */
    
    public final String getDownloadFunction() { return downloadFunction; }
    
    /**
     * Add a new field to the table
     * 
     * @param fld VtiLdbTableField
     */
    
    public final synchronized void addField(VtiLdbTableField fld) {
    	
    	//	Initialize the load keys sequence number and field sequence number
    	
    	int loadSeqNo = fld.getKeySequenceNumber();
    	int fldSeqNo = fld.getSequenceNumber();
    	
    	//	Find the position the new field should go in the field list
    	
    	int fldIdx = tableFields.length;
    	while ( fldIdx-- > 0 && tableFields[fldIdx].getSequenceNumber() >= fldSeqNo);
    	// After the backward scan fldIdx sits on the last field whose sequence number is below the
    	// new one, or on -1, so the increment gives the insert position. The new field goes ahead
    	// of every field with an equal or higher sequence number. With sequences 10, 20 and 30, a
    	// new 20 lands at position 1, before the existing 20. An empty list gives position 0.
    	fldIdx++;
    	
    	//	Allocate the temporary field list
    	
    	VtiLdbTableField[] newList = new VtiLdbTableField[tableFields.length + 1];
    	StorageField[] rowFields = new StorageField[newList.length];
    	
    	//	Copy the field info to the new list
    	
    	int pos = 0;
    	int oldFld = 0;
    	
    	while ( pos < newList.length) {
    		if ( pos == fldIdx) {
    			
    			//	Add the new field
    			
    			newList[pos] = fld;
    			
    			//	Build the row storage field
    			
    			String vtiType = fld.getFieldType();
    			
    			int storTyp;
    			char ch = '?';
    			
    			// An empty type string leaves '?' and falls to storage type 0, and so does any
    			// type letter not listed.
    			if ( vtiType.length() > 0)
    				ch = vtiType.charAt(0);
    			
    			int fldLen = fld.getLength();
    			int fldDec = 0;
    			
    			switch ( ch) {
    		
    			case 'D':
    			case 'N':
    			case 'T':
	    			storTyp = 1;
	    			break;
	    			
    			case 'I':
    				storTyp = 1;
    				fldLen = 10;
    				break;
	    			
    			case 'P':
	    			storTyp = 2;
	    			// The storage length becomes twice the declared length less one, so a declared
	    			// length of 5 gives 9. Decimals are taken from the field only for this type.
	    			fldLen = fldLen * 2;
	    			fldLen -= 1;
	    			fldDec = fld.getDecimals();
	    			break;
	    			
    			case '?':
    			default:
    				storTyp = 0;
    				break;
    			}
    			
    			// The key sequence number is passed on to the row storage field unchanged.
    			rowFields[pos] = new StorageField( fld.getFieldId(), fldLen, storTyp, fldDec, fld.getKeySequenceNumber());
    		}
    		else {
    			newList[pos] = tableFields[oldFld];
    			// rowStorageFields is kept parallel to tableFields, entry for entry, so the old
    			// row field at oldFld belongs to the old table field copied on the line before.
    			// Code that changes one array must change the other in the same way.
    			rowFields[pos] = rowStorageFields[oldFld];
    			oldFld++;
    		}
    		pos++;
    	}
    	
    	//	If the field is a load key add it to the keys list
    	
    	VtiLdbTableField[] newKeyFields = keyFields;
    	
    	// Only a key sequence number above zero puts the field in the key list. Zero or negative
    	// leaves the key list as it is.
    	if ( loadSeqNo > 0) {
    		
    		//	Find the position for the new field in the list
    		
    		int keyIdx = 0;
    		
    		// Key fields stay in ascending key sequence order, but a new key goes after any
    		// existing key with the same key sequence number, which is the opposite of the field
    		// list above.
    		while ( keyIdx < keyFields.length &&
    				keyFields[keyIdx].getKeySequenceNumber() <= loadSeqNo)
    			keyIdx++;
    		
    		//	Allocate the temporary keys list
    		
    		newKeyFields = new VtiLdbTableField[keyFields.length + 1];
    		
    		//	Copy the key fields to the new list
    		
    		pos = 0;
    		oldFld = 0;
    		
    		while ( pos < newKeyFields.length) {
    			if ( pos == keyIdx)
    				newKeyFields[keyIdx] = fld;
    			else
    				newKeyFields[pos] = keyFields[oldFld++];
    			pos++;
    		}
    	}
    	
    	//	Replace the field list and key list
    	
    	tableFields = newList;
    	keyFields = newKeyFields;
    	
    	//	Replace the storage record format for the table rows
    	
    	rowStorageFields = rowFields;
    }
    
    /**
     * Return the download delete indicator field
     * 
     * @return String
     */
    
    public final String getDownloadDelIndField() { return downloadDelIndField; }
    
    /**
     * Return the transfer id
     * 
     * @return long
     */
    
    public final long getTransferId() { return transferId; }
 
    /**
     * Return the upload sequence number field
     * 
     * @return String
     */
    
    public final String getUploadSeqNoField() { return uploadSeqNoField; }
    
    /**
     * Set the transfer id
     * 
     * @param id long
     */
    
    public final void setTransferId(long id) { transferId = id; }
    
    /**
     * Return the storage field format for the storage records used for this table
     * 
     * @return StorageField[]
     */
    
    public final StorageField[] getRowStorageFields() { return rowStorageFields; }
    
    /**
     * Return the not found return code
     * 
     * @return String
     */
    
    public final String getNotFoundReturnCode() { return notFoundReturnCode; }
    
    /**
     * Return an index by name from the row storage table
     * 
     * @param indName String
     * @return StorageIndex
     */
    
    public final StorageIndex getRowStorageIndex(String indName) {
    	
    	//	Search the table storage index list for a matching key index name
    	
    	String idxName = getRowStorageIndexName( indName);
    	StorageIndex[] idxs = getRowStorageTable().getIndices();
    	
    	int idx = idxs.length;
    	// The search runs from the end, so with duplicate names the last index wins. The result is
    	// null when no name matches exactly.
    	while ( idx-- > 0) {
    		
    		//	Check if the current index matches the required index name
    		
    		if ( idxs[idx].getName().equals( idxName))
    			return idxs[idx];
    	}
    	
    	//	A matching index could not be found
    	
    	return null;
    }
    
    /**
     * Return the refresh timestamp
     * 
     * @return String
     */
    
    public final String getRefreshTimeStamp() { return refreshTimeStamp; }
    
    /**
     * Return the timestamp
     * 
     * @return String
     */
    
    public final String getTimeStamp() { return tableTimeStamp; }
    
    /**
     * Return the upload timestamp
     * 
     * @return String
     */
    
    public final String getUploadTimeStamp() { return uploadTimeStamp; }
    
    /**
     * Set the refresh timestamp
     * 
     * @param ts String
     */
    
    public final void setRefreshTimeStamp(String ts) { refreshTimeStamp = ts; }
    
    /**
     * Set the upload timestamp
     * 
     * @param ts String
     */
    
    public final void setUploadTimeStamp(String ts) { uploadTimeStamp = ts; }
    
    /**
     * Return the host interface client class
     * 
     * @return VtiHostClientInterface
     */
    
    public final VtiHostClientInterface getHostInterface() { return hostInterface; }
    
    /**
     * Set the host interface client class
     * 
     * @param hostIntf VtiHostClientInterface
     */
    
    public final void setHostInterface(VtiHostClientInterface hostIntf) { hostInterface = hostIntf; }
    
    /**
     * Set the error state for the table and set the processing back off time.
     */
    
    public final void setErrorState() {
    		
    	//	Get the error retry interval
    	
    	int retry = VtiLdbManager.getErrorRetryInterval();
    	
    	// The retry interval is in seconds. Zero or negative sets errorUntilTime to 0, which
    	// inErrorState treats as an error with no end until clearErrorState is called.
    	if ( retry > 0)
    		errorUntilTime = System.currentTimeMillis() + ( retry * 1000L);
    	else
    		errorUntilTime = 0L;
    }
    
    /**
     * Return the download at start up flag.
     * 
     * @return boolean
     */
    
    public final boolean getDownloadAtStartFlag() {
    	return downloadAtStart;
    }
    
    /**
     * Return the incomplete refresh flag
     * 
     * @return boolean
     */
    
    public final boolean getIncompleteRefreshFlag() { return incompleteRefresh; }
    
    /**
     * Return the incomplete upload flag
     * 
     * @return boolean
     */
    
    public final boolean getIncompleteUploadFlag() { return incompleteUpload; }
    
    /**
     * Return the number range table flag
     * 
     * @return boolean
     */
    
    public final boolean getNumberRangeTableFlag() { return numberRangeTable; }
    
    /**
     * Set the incomplete refresh flag
     * 
     * @param ind boolean
     */
    
    public final void setIncompleteRefreshFlag(boolean ind) { incompleteRefresh = ind; }
    
    /**
     * Set the incomplete upload flag
     * 
     * @param ind boolean
     */
    
    public final void setIncompleteUploadFlag(boolean ind) { incompleteUpload = ind; }
    
    /**
     * Set the number range table flag
     * 
     * @param ind boolean
     */
    
    public final void setNumberRangeTableFlag(boolean ind) { numberRangeTable = ind; }

    /**
     * Return the LDB table name
     * 
     * @return String
     */
    
    public final String getName() { return tableName; }
    
    /**
     * Return the not found error message
     * 
     * @return String
     */
    
    public final String getNotFoundErrorMessage() { return notFoundErrorMessage; }
    
    /**
     * Return the row storage table index name for the key sequence
     * 
     * @param keys String
     * @return String
     */
    
    public final String getRowStorageIndexName(String keys) {
    	
    	//	Build the row storage table index name
    	
    	StringBuffer str = new StringBuffer();

    	// This must stay in step with the index names built in getRowStorageTable, or
    	// getRowStorageIndex will find nothing.
    	str.append("LDB");
    	str.append(hostInterfaceId);
    	str.append("_");
    	str.append(keys);
    	
    	//	Return the name
    	
    	return str.toString();
    }
    
    /**
     * Return the table description
     * 
     * @return String
     */
    
    public final String getDescription() { return description; }
    
    /**
     * Return the last buffer row sent to the table
     * 
     * @return int
     */
    
    public final int getLastBufferRow() { return lastBufferRow; }
    
    /**
     * Set the last buffer row sent to the table
     * 
     * @param bufRow int
     */
    
    public final void setLastBufferRow( int bufRow) { lastBufferRow = bufRow; }
    
    /**
     * Return the number of fields in the table.
     * 
     * @return int
     */
    
    public final int getFieldCount() { return tableFields.length; }
    
    /**
     * Default Constructor.
     */
    
    public VtiLdbTable() {
    }
    
    /**
     * Class Constructor.
     * 
     * @param hostId int
     * @param tabName String
     * @param desc String
     * @param hostTabName String
     * @param notFoundMsg String
     * @param notFoundRC String
     * @param noDown boolean
     * @param downAll boolean
     * @param downFunc String
     * @param noRef boolean
     * @param refreshAll boolean
     * @param refFunc String
     * @param refInterval int
     * @param tabTime String
     * @param hostDS boolean
     * @param vtiDS boolean
     * @param extDS boolean
     * @param noUpl boolean
     * @param uplFunc String
     * @param uplInterval int
     * @param startDown boolean
     * @param uplTime int
     * @param alwaysCreate boolean
     * @param uplTimeStamp String
     * @param uplSeqNo String
     * @param refTime int
     * @param refTimeOfDay boolean
     * @param uplTimeOfDay boolean
     * @param notFoundPopUp String
     * @param refTimeStamp String
     * @param refDelInd String
     * @param downDelInd String
     * @param uplDelInd String
     * @param ignoreEmptyUpload boolean
     */
    
    public VtiLdbTable (int  hostId, 
    					String tabName, 
    					String desc, 
    					String hostTabName,
    					String notFoundMsg,
    					String notFoundRC,
    					boolean noDown,
    					boolean downAll,
    					String downFunc,
    					boolean noRef,
    					boolean refreshAll,
    					String refFunc,
    					int refInterval,
    					String tabTime,
    					boolean hostDS,
    					boolean vtiDS,
    					boolean extDS,
    					boolean noUpl,
    					String uplFunc,
    					int uplInterval,
    					boolean startDown,
    					int uplTime,
    					boolean alwaysCreate,
    					String uplTimeStamp,
    					String uplSeqNo,
    					int refTime,
    					boolean refTimeOfDay,
    					boolean uplTimeOfDay,
    					String notFoundPopUp,
    					String refTimeStamp,
    					String refDelInd,
    					String downDelInd,
    					String uplDelInd,
    					boolean ignoreEmptyUpload) {
    
    	//	Save the basic table information
    	
    	hostInterfaceId  = hostId;
	    // The constructor sets only the stored definition. Fields, keys and indexes stay empty
	    // until addField and addIndex are called, and the next refresh and upload times stay -1
	    // until set.
	    tableName        = tabName;
	    description      = desc;
	    hostTableName    = hostTabName;
	    notFoundErrorMessage = notFoundMsg;
	    notFoundReturnCode = notFoundRC;
	    noDownload       = noDown;
	    downloadAll      = downAll;
	    downloadFunction = downFunc;
	    noRefresh        = noRef;
	    this.refreshAll  = refreshAll;
	    refreshFunction  = refFunc;
	    refreshInterval  = refInterval;
	    
	    tableTimeStamp   = tabTime;
	    
	    hostDataSource   = hostDS;
	    vtiDataSource    = vtiDS;
	    externalDataSource = extDS;
	    
	    noUpload         = noUpl;
	    uploadFunction   = uplFunc;
	    uploadInterval   = uplInterval;
	    
	    downloadAtStart  = startDown;
	    
	    uploadTime       = uplTime;
	    
	    this.alwaysCreate = alwaysCreate;
	    
	    uploadTimeStampField  = uplTimeStamp;
	    uploadSeqNoField = uplSeqNo;
	    
	    refreshTime = refTime;
	    
	    refreshTimeIndicator = refTimeOfDay;
	    uploadTimeIndicator  = uplTimeOfDay;
	    
	    notFoundPopUpStyle = notFoundPopUp;
	    
	    refreshTimeStampField = refTimeStamp;
	    
	    refreshDelIndField   = refDelInd;
	    downloadDelIndField  = downDelInd;
	    uploadDelIndField    = uplDelInd;
	    
	    ignoreUploadIfNoData = ignoreEmptyUpload;
    }
    
    /**
     * Return the list of fields that make up the table.
     * 
     * @return VtiLdbTableField[]
     */
    
    public final VtiLdbTableField[] getFields() { return tableFields; }
    
    /**
     * Find the specified field
     * 
     * @param id String
     * @return int
     */
    
    public final int getFieldIndex(String id) {
    	
    	//	Search for the specified field in the table
    	
    	for ( int idx = 0; idx < tableFields.length; idx++) {
    		
    		//	Check if the current field id matches the string
    		
    		if ( tableFields[idx].getFieldId().equals(id))
    			return idx;
    	}
    	
    	//	Field not found
    	
    	return -1;
    }
    
    /**
     * Return the array of indexes that make up the table.
     * 
     * @return VtiLdbIndex[]
     */
    
    public final VtiLdbIndex[] getIndices() { return indexes; }
    
    /**
     * Return the specified field
     * 
     * @param idx int
     * @return VtiLdbTableField
     */
    
    public final VtiLdbTableField getFieldAt( int idx) { return tableFields[idx]; }
    
    /**
     * Check if the table is in the error state
     * 
     * @return boolean true if the table is in the error state, else false
     */
    
    public final boolean inErrorState() {
    	
    	//	Check for an always in error state
    	
    	if ( errorUntilTime == 0L)
    		return true;
    		
    	//	Check if there is an error state and it has not expired
    	
    	else if ( errorUntilTime > 0L && System.currentTimeMillis() < errorUntilTime)
    		return true;
    	
    	//	Table is not in the error state
    	
    	return false;
    }
    
    /**
     * Return the external data source table flag
     * 
     * @return boolean
     */
    
    public final boolean getExternalDataSourceFlag() { return externalDataSource; }
    
    /**
     * Return the incomplete download flag
     * 
     * @return boolean
     */
    
    public final boolean getIncompleteDownloadFlag() { return incompleteDownload; }
    
    /**
     * Return the no refresh flag
     * 
     * @return boolean
     */
    
    public final boolean getNoRefreshFlag() { return noRefresh; }
    
    /**
     * Return the no upload flag
     * 
     * @return boolean
     */
    
    public final boolean getNoUploadFlag() { return noUpload; }

    /**
     * Return the task start logged flag
     * 
     * @return boolean
     */
    
    public final boolean getTaskStartLoggedFlag() { return taskStartLogged; }

    /**
     * Return the task in progress status
     * 
     * @return int
     */
    
    public final int getTaskInProgress() { return taskInProgress; }
    
    /**
     * Set the incomplete download flag
     * 
     * @param ind boolean
     */
    
    public final void setIncompleteDownloadFlag(boolean ind) { incompleteDownload = ind; }
    
    /**
     * Return the next refresh time
     * 
     * @return long
     */
    
    public final long getNextRefreshTime() {
		return nextRefreshTime;
	}
}
