package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
  * A binary file cross-reference
  */

public final class VtiBinaryFileXref implements Storable
{	
  /** Class storage table */

  private static StorageTable storageTable = new StorageTable("vti_bfilexref", 					// table name
                                                                "au.com.velvaza.vti.VtiBinaryFileXref",			// class name (StorageTable::getClassName)
                                                                new StorageField[]				// fields								
  											   { 
                                                                 new StorageField("hostInterfaceId", 	4, 1, 1),
                                                                 new StorageField("applicationNumber", 	3, 1, 2),
								 new StorageField("versionNumber", 		3, 1, 3),
                                                                 new StorageField("fileName", 			32, 0, 4),
                                                                 new StorageField("refreshId",                  3, 1, 5)
  											   }
    											);
  // host interface ID
  
  private int hostInterfaceId; 
  
  // application number
  
  private int applicationNumber;
   	
  // version number

  private int versionNumber;
   	
  // file name (eg. 00800920)
   	
  private String fileName; 
    											
  // refresh ID
  										
  private int refreshId; 
  
  /**
    * Returns the host interface ID
    * 
    * @return The host interface ID
    */
    
  public final int getHostInterfaceId() 
    { return hostInterfaceId; }

  /**
    * Returns the application number
    * 
    * @return The application number
    */
  	 
  public final int getApplicationNumber()
    { return applicationNumber; }

  /**
    * Returns the refresh ID
    * 
    * @return The refresh ID
    */
    
  public final int getRefreshId()
    { return refreshId; }
  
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
 	// Keys must match the StorageField names in storageTable, and setStorageProperties must read
 	// back the same keys.
 	p.setInteger("applicationNumber",		applicationNumber);
 	p.setInteger("versionNumber",			versionNumber);
 	p.setString("fileName",				fileName);
 	p.setInteger("refreshId",			refreshId);
 	
 	// All five table columns are written. This class has no other state, so a loaded object equals
 	// the stored row.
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
 	
	hostInterfaceId 		= sp.getInteger("hostInterfaceId",  sp.getInteger("sapInterfaceId"));		
	// Keys mirror getStorageProperties. The hostInterfaceId read above also looks up
	// "sapInterfaceId" as its argument, before the primary key is consulted.
	applicationNumber		= sp.getInteger("applicationNumber");
	versionNumber			= sp.getInteger("versionNumber");
	fileName 				= sp.getString("fileName");
	refreshId				= sp.getInteger("refreshId");
  }

  /**
   * Returns the version number
   *
   * @return The version number
   */
  
  public final int getVersionNumber()
    {
      return versionNumber;
    }

  /**
    * Constructor
    */
    
  public VtiBinaryFileXref(int hostInterfaceId,
  					                   int applicationNumber,
  					                   int versionNumber,
  					                   String fileName,
  					                   int refreshId)
    { 
  	// All five values are stored as given, with no range or length checks against the column
  	// widths.
  	this.hostInterfaceId = hostInterfaceId;
	this.applicationNumber = applicationNumber;
	this.versionNumber = versionNumber;
	this.fileName = fileName;
	this.refreshId = refreshId;
    }
  
  /**
   * Returns the storage table for this Storable object
   * 
   * @return The storage table
   */
  	
  public final StorageTable getStorageTable()
  	{ return storageTable; } 
  
  /**
    * Constructor
    */
    
  public VtiBinaryFileXref()
    { }
  
  /**
    * Returns the file name
    * 
    * @return The file name
    */

  public final String getFileName() 
    { return fileName; }
}
