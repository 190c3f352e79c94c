package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.hash.MD5;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
  * A binary file
  */

public final class VtiBinaryFile implements Storable
{	
  /** Class storage table */

  private static StorageTable storageTable = new StorageTable("vti_bfile", 					// table name
  															  "au.com.velvaza.vti.VtiBinaryFile",			// class name (StorageTable::getClassName)
  															  new StorageField[]				// fields								
  											   { 
  											   	 new StorageField("hostInterfaceId", 	4, 1, 1),
											   	 new StorageField("fileName", 			32, 0, 2),
  											   	 new StorageField("fileVersion", 		2, 1, 3),
  											   	 new StorageField("fileType", 			15, 0),
  											   	 new StorageField("fileDescription",	60, 0),
  											   	 new StorageField("timeStampField", 	14, 0),
  											   	 new StorageField("fileSize", 			10, 1),
  											   	 new StorageField("originalFileName", 	128, 0),
  											   	 new StorageField("fileExtension", 		8, 0),
  											   	 new StorageField("fileLocation", 		15, 0),
  											   	 new StorageField("physicalFileName", 	32, 0),
  											   	 new StorageField("keepDays", 			3, 1),
  											   	 new StorageField("group", 				20, 0),
  											   	 new StorageField("md5Hash", 			32, 0),
  											   	 new StorageField("downloaded", 		1, 0),
  											   	 new StorageField("permanent", 			1, 0),
  											   	 new StorageField("usedByApplication", 	1, 0),
  											   	 new StorageField("usedByPackage", 		1, 0),
  											   	 new StorageField("usedDynamically", 	1, 0)
  											   }
    											);
    											
  // host interface ID
  
  private int hostInterfaceId; 
   	
  // VTI file name (eg. 00800920)
   	
  private String fileName; 

  // file version
   	
  private int fileVersion; 

  // VTI file type
   	
  private String fileType; 
 	
  // file description
   	
  private String fileDescription; 

  // time stamp
   	
  private String timeStamp;
    
  // file size
   	
  private long fileSize;
   	
  // original file name
   	
  private String originalFileName;
    											
  // file extension
   	
  private String fileExtension;
  	
  // file location
  										
  private String fileLocation; 

  // physical file name
   	
  private String physicalFileName;
  
  // number of days to keep the file for

  private int keepDays;
  
  // file group    
  								
  private String group;
  
  // MD5 hash
  														
  private String md5Hash;
  
   	
  // downloaded flag
   	
  private boolean downloadedFlag;  
   	
  // permanent flag
   	
  private boolean permanentFlag; 
  
  // used dynamically flag

  private boolean usedDynamicallyFlag;

  // used by application flag
   
  private boolean usedByApplicationFlag; 

  // used by package flag
   
  private boolean usedByPackageFlag;
   	
  // file data
   	
  private byte[] data; 

  // file data hash

  private String dataHash;

  // transient variable: download attempted flag
  
  private boolean downloadAttemptedFlag = false;
  
  // transient variable: error state until (unless file succeeds prior to this time)
  
  private long errorStateUntil = -1;
  
  // transient variable: last used time as number of milliseconds since midnight 1 Jan 1970
  
  private long lastUsedTime = -1;
  
  // transient variable: host interface

  private VtiHostClientInterface hostInterface = null;
  
  /**
  	* Returns true if the file is used dynamically
  	*
  	* @return true if used dynamically
  	*/
  
  public final boolean getUsedDynamicallyFlag() 
  	{ return usedDynamicallyFlag; }
  
  /**
   * Returns the storage properties for this Storable object in the given table
   * 
   * @param table The table
   * @return The storage properties
   */
  	
  public final StorageProperties getStorageProperties(StorageTable table)
  {
  	// create the storage properties
  	
  	StorageProperties p = new StorageProperties(table.getFields().length);
 
 	// set them from the internal object members
 		
 	p.setInteger("hostInterfaceId",			hostInterfaceId);
 	// Each key must match a StorageField name in storageTable exactly, and setStorageProperties
 	// must read back the same keys.
 	p.setString("fileName",					fileName);
 	p.setInteger("fileVersion",				fileVersion);
 	p.setString("fileType",					fileType);
 	p.setString("fileDescription",			fileDescription);
 	// The key is the column name "timeStampField", not the member name timeStamp.
 	p.setString("timeStampField",			timeStamp);
 	p.setLong("fileSize",					fileSize);
 	p.setString("originalFileName",			originalFileName);
 	p.setString("fileExtension",			fileExtension);
 	p.setString("fileLocation",			fileLocation);
 	p.setString("physicalFileName",		physicalFileName);
 	p.setInteger("keepDays",				keepDays);
 	p.setString("group",					group);
 	p.setString("md5Hash",					md5Hash);
 	// The boolean flags go into the 1-character columns declared in storageTable.
 	p.setBoolean("downloaded",				downloadedFlag);
 	p.setBoolean("permanent",				permanentFlag);
 	p.setBoolean("usedByApplication",		usedByApplicationFlag);
 	p.setBoolean("usedByPackage",			usedByPackageFlag);
 	p.setBoolean("usedDynamically",		usedDynamicallyFlag);
 	
 	// Only the nineteen table columns are written. data, dataHash, downloadAttemptedFlag,
 	// errorStateUntil, lastUsedTime and hostInterface are never stored.
 	return p; 
  }
    
  /**
   * Sets the internal object members from the given storage properties in the given table
   * 
   * @param table The table
   * @param sp The storage properties
   * @throws StorageFieldFormatException If there's an error with one of the fields
   */
  	
  public final void setStorageProperties(StorageTable table, StorageProperties sp) throws StorageFieldFormatException
  {
  	// set our internal object members from the storage properties
 	
	hostInterfaceId 		= sp.getInteger("hostInterfaceId", sp.getInteger("sapInterfaceId"));		
	// Keys mirror those written in getStorageProperties; renaming one side alone breaks loading of
	// that field.
	fileName				= sp.getString("fileName");
	fileVersion				= sp.getInteger("fileVersion");
	fileType 				= sp.getString("fileType");
	fileDescription			= sp.getString("fileDescription");
	timeStamp 				= sp.getString("timeStampField");
	fileSize				= sp.getLong("fileSize");
	originalFileName		= sp.getString("originalFileName");
	fileExtension 			= sp.getString("fileExtension");
	fileLocation 			= sp.getString("fileLocation");
	physicalFileName		= sp.getString("physicalFileName");
	keepDays				= sp.getInteger("keepDays");
	group					= sp.getString("group");
	md5Hash					= sp.getString("md5Hash");
	downloadedFlag			= sp.getBoolean("downloaded");
	permanentFlag			= sp.getBoolean("permanent");
	usedByApplicationFlag	= sp.getBoolean("usedByApplication");
	usedByPackageFlag 		= sp.getBoolean("usedByPackage");
	usedDynamicallyFlag		= sp.getBoolean("usedDynamically");
	
	// Loading clears any file contents and their hash held from before, so they cannot be paired
	// with the newly loaded row. The transient members are not reset here.
	data					= null;
	dataHash				= null;
  }

  /**
   * Returns the file size
   *
   * @return The file size
   */
  
  public final long getFileSize()
    {
      return fileSize;
    }

  /**
   * Returns the file extension
   *
   * @return The file extension
   */
  
  public final String getFileExtension()
    {
      return fileExtension;
    }

  /**
   * Sets the file size
   *
   * @param fileSize The file size
   */
  
  public final void setFileSize(long fileSize)
    {
      this.fileSize = fileSize;
    }

  /**
   * Returns the timestamp
   *
   * @return The timestamp
   */
  
  public final String getTimeStamp()
    {
      return timeStamp;
    }

  /**
   * Sets the timestamp
   *
   * @param timeStamp The timestamp
   */
  
  public final void setTimeStamp(String timeStamp)
    {
      this.timeStamp = timeStamp;
    }
  
  /**
   * Returns the last used time as number of milliseconds since midnight 1 Jan 1970
   *
   * @return The last used time
   */
  
  public final long getLastUsedTime()
    {
      // Not a stored column, so an object built by the no-argument constructor starts at -1 until
      // setLastUsedTime is called.
      return lastUsedTime;
    }

  /**
   * Sets the last used time as number of milliseconds since midnight 1 Jan 1970
   *
   * @param lut The last used time
   */
  
  public final void setLastUsedTime(long lut)
    {
      lastUsedTime = lut;
    }

  /**
    * Returns the file description
    * 
    * @return The file description
    */

  public final String getFileDescription() 
    { return fileDescription; }
    
  /**
    * Returns the host interface (transient variable)
    *
    * @return The host interface (null if transient has not been set)
    */

  public final VtiHostClientInterface getHostInterface() 
    { return hostInterface; }

  /**
    * Sets the host interface (transient variable)
    * 
    * @param val  The new value
    */
  	 
  public final void setHostInterface(VtiHostClientInterface val)
    { hostInterface = val; }
    
  /**
    * Returns the file data
    * 
    * @return The file data (null if it contains no data)
    */
    
  public final byte[] getData()
    { return data; }
    
  /**
    * Sets the file data
    *
    * @param data  The value
    * @param updateHash  Update the hash value
    */
    
  public final void setData(byte[] data, boolean updateHash)
  { 
    // The array reference is kept, not copied, so later changes the caller makes to the array show
    // through here.
    this.data = data;
    // With updateHash false, dataHash keeps its previous value and can stop matching data.
    // setDataHash sets it directly.
    if(updateHash)
      dataHash = MD5.getHashString(data);
  }

  /**
    * Sets the error state of the file at the current time plus the error retry interval
    */
    
  public final void setErrorState()
  {
    // get the error retry interval
    
    int eri = VtiBinaryFileManager.getErrorRetryInterval();
    
    // if it is greater than 0, set the time value to the current time in milliseconds plus eri seconds
    
    if(eri > 0)
      errorStateUntil = System.currentTimeMillis()+((long)eri)*1000L;
    
    // otherwise set the time value to 0 (ie. the error state is always treated as being in force)
    
    else
      errorStateUntil = 0;
  }
  
  /**
    * Returns the permanent flag
    * 
    * @return The flag
    */

  public final boolean getPermanentFlag() 
    { return permanentFlag; }

  /**
    * Sets the permanent flag
    *
    * @param val  The flag value
    */

  public final void setPermanentFlag(boolean val) 
    { permanentFlag = val; }
  
  /**
    * Sets the used dynamically flag
    *
    * @param val  The flag value
    */

  public final void setUsedDynamicallyFlag(boolean val) 
    { usedDynamicallyFlag = val; }
  
  /**
   * Returns the storage table for this Storable object
   * 
   * @return The storage table
   */
  	
  public final StorageTable getStorageTable()
  	{ return storageTable; } 
  
  /**
    * Returns the full file name
    * 
    * @return The full file name (physical file name, or file name if there is none, plus extension, in lower case)
    */

  public final String getFullFileName() 
  { 
    
  	// create a string buffer
  	
  	StringBuffer str = new StringBuffer();
  	
  	
  	// add the file name if there is no physical file name, otherwise the physical file name,
  	// appending it in lower case
  	
  	if(physicalFileName.length()==0)
  		str.append(fileName.toLowerCase());
  	else
  		str.append(physicalFileName.toLowerCase());
  	
  	// add the file extension (if there is one) appending it in lower case
  	
  	if(!fileExtension.equals(""))
  	{
  		// The dot is added only for a non-empty extension. For example, file name "ABC", no
  		// physical name and extension "TXT" give "abc.txt"; with an empty extension the result is
  		// "abc". physicalFileName, fileName and fileExtension must be non-null here.
  		str.append(".");
  		str.append(fileExtension.toLowerCase());
  	}
  	
  	// return the string as a string
  	
  	return str.toString();
  }
  
  /**
    * Returns the physical file name
    * 
    * @return The physical file name
    */

  public final String getPhysicalFileName() 
    { return physicalFileName; }
  
  /**
    * Returns the group
    * 
    * @return The group
    */

  public final String getGroup() 
    { return group; }
  
  /**
    * Returns the file location
    * 
    * @return The file location
    */

  public final String getFileLocation() 
    { return fileLocation; }
  
  /**
    * Returns true if a download has already been attempted 
    * 
    * @return True if a download has already been attempted 
    */

  public final boolean getDownloadAttemptedFlag() 
    { return downloadAttemptedFlag; }
  
  /**
    * Constructor
    */
    
  public VtiBinaryFile()
    { }
  
  /**
    * Constructor
    */
    
  public VtiBinaryFile(int hostInterfaceId,
  					   String fileName,
  					   int fileVersion,
  					   String fileType,
  					   String fileDescription,
  					   String timeStamp,
  					   int fileSize,
  					   String originalFileName,
  					   String fileExtension,
  					   String fileLocation,
  					   String physicalFileName,
  					   int keepDays,
  					   String group,
                                           String mdhash)
    { 
  	// Values are stored as given, without checks against the column widths in storageTable.
  	this.hostInterfaceId = hostInterfaceId;
	this.fileName = fileName;
	this.fileVersion = fileVersion;
	this.fileType = fileType;
	this.fileDescription = fileDescription;
	this.timeStamp = timeStamp;
	// fileSize arrives as an int and is widened to the long member, so this constructor cannot
	// carry sizes above Integer.MAX_VALUE; setFileSize takes a long.
	this.fileSize = fileSize;
	this.originalFileName = originalFileName;
	this.fileExtension = fileExtension;
	this.fileLocation = fileLocation;
	this.physicalFileName = physicalFileName;
	this.keepDays = keepDays;
	this.group = group;
        // md5Hash is the hash supplied with the file's details. dataHash stays null until setData
        // with updateHash true or setDataHash fills it.
        this.md5Hash = mdhash;
	
	// A new object holds no contents; they are attached afterwards through setData.
	data = null;
        dataHash = null;
	
	// All stored flags start false; the row and constructor arguments do not set them, so callers
	// set them afterwards.
	downloadedFlag = false;
	permanentFlag = false;
	usedByApplicationFlag = false;
	usedByPackageFlag = false;
	usedDynamicallyFlag = false;
    }
  
  /**
    * Returns true if the file is used by a package
    *
    * @return true if used by package
    */
  
  public final boolean getUsedByPackageFlag() 
  	{ return usedByPackageFlag; }
  
  /**
    * Sets the download attempted flag
    *
    * @param val  The flag value
    */

  public final void setDownloadAttemptedFlag(boolean val) 
    { downloadAttemptedFlag = val; }
  
  /**
  	* Returns the downloaded flag
  	*
  	* @return true if downloaded
  	*/
  
  public final boolean getDownloadedFlag() 
  	{ return downloadedFlag; }
  
  /**
    * Returns the used by application flag
    *
    * @return true if used by application
    */
  
  public final boolean getUsedByApplicationFlag() 
  	{ return usedByApplicationFlag; }
  
  /**
    * Sets the downloaded flag
    *
    * @param val  The flag value
    */

  public final void setDownloadedFlag(boolean val) 
    { downloadedFlag = val; }

  /**
    * Sets the used by application flag
    *
    * @param val  The flag value
    */

  public final void setUsedByApplicationFlag(boolean val) 
    { usedByApplicationFlag = val; }
  
  /**
    * Sets the used by package flag
    *
    * @param val  The flag value
    */

  public final void setUsedByPackageFlag(boolean val) 
    { usedByPackageFlag = val; }
  
  /**
    * Returns the host interface ID
    * 
    * @return The host interface ID
    */

  public final int getHostInterfaceId() 
    { return hostInterfaceId; }
    
  /**
    * Returns the VTI file type
    * 
    * @return The file type
    */

  public final String getFileType() 
    { return fileType; }
    
  /**
    * Returns the original file name
    * 
    * @return The original file name
    */

  public final String getOriginalFileName() 
    { return originalFileName; }
    
  /**
    * Returns the file version
    * 
    * @return The file version 
    */

  public final int getFileVersion() 
    { return fileVersion; }
    
  /**
    * Returns the data hash
    *
    * @return The hash value
    */
  
  public final String getDataHash() 
  	{ return dataHash; }
  
  /**
    * Returns the number of days to keep the file for
    * 
    * @return The keep days
    */

  public final int getKeepDays() 
    { return keepDays; }
    
  /**
  	* Returns the MD5 hash
  	*
  	* @return The MD5 hash
  	*/
  
  public final String getMd5Hash()
  	{ return md5Hash; }
  
  /**
    * Returns true if the file is in error state
    * 
    * @return True if the file is in error state
    */

  public final boolean inErrorState()
  {
    // if the error state is 0 then there is always an error state
    
    if(this.errorStateUntil==0) return true;
    
    // if the error state is greater than 0 and the current time in milliseconds is less than this time value, we are in an error state
    
    if(this.errorStateUntil>0 && System.currentTimeMillis()<this.errorStateUntil) return true;
    
    // otherwise we aren't in an error state
    
    return false;
  }
  
  /**
    * Utility function: constructs and returns a binary file from an LDB table row
    * 
    * @param hostInterfaceId  The host interface Id
    * @param tr  The LDB table row
    * @return The binary file constructed
    */

  static public final VtiBinaryFile makeFromLdbRow(int hostInterfaceId, VtiLdbTableRow tr)
  {
    // acquire required members  
    
    String fn = tr.getFieldValue("FILE_NAME");
    // Column names must match the LDB table row. Version, size and keep days are read as integers,
    // and the stored flags are not taken from the row.
    int fv = tr.getIntegerFieldValue("FILE_VERS");
    String ft = tr.getFieldValue("FILE_TYPE");
    String desc = tr.getFieldValue("FILE_DESC");
    String ts = tr.getFieldValue("TIMESTAMP");
    int fs = tr.getIntegerFieldValue("FILE_SIZE");
    String of = tr.getFieldValue("ORIG_FILE");
    String fe = tr.getFieldValue("FILE_EXTN");
    String fl = tr.getFieldValue("FILE_LOCN");
    String pn = tr.getFieldValue("PHYS_NAME");
    int kd = tr.getIntegerFieldValue("KEEP_DAYS");
    String g = tr.getFieldValue("VTI_GROUP");
    String mdhash = tr.getFieldValue("MD5HASH");

    // create the binary file object
    
    VtiBinaryFile bf = new VtiBinaryFile(hostInterfaceId, fn, fv, ft, desc, ts, fs, of, fe, fl, pn, kd, g, mdhash);
    
    // return the binary file object
  	
    return bf;
  }
  
  /**
    * Sets the data hash
    *
    * @param dh  The data hash
    */
    
  public final void setDataHash(String dh)
    { dataHash = dh; }
    
  /**
  	* Sets the MD5 hash
  	*
  	* @param hash  The MD5 hash
  	*/
  
  public final void setMd5Hash(String hash)
  	{ md5Hash = hash; }
  
  /**
    * Returns the file name
    * 
    * @return The file name
    */

  public final String getFileName() 
    { return fileName; }
}
