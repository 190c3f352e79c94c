/*
 * Holds one stored row of default data for a screen line and converts it to and from the generic
 * storage layer's property sets. The row is identified by host interface, application, version,
 * function id, line, start column and refresh id, with its text in data. getStorageProperties and
 * setStorageProperties write and read the same eight names, which must match the StorageField
 * names in the static table exactly. The no-argument constructor lets a blank object be created
 * and then filled by setStorageProperties.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiScreenLineDefaultData
    implements Storable
    {
    /**
     * One table description shared by every instance, built once in the static block and returned
     * by getStorageTable.
     */
    private static StorageTable storageTable;
    
    /**
     * These seven identification fields have the same names as the identification fields of
     * VtiScreenLineParameters.
     */
    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String functionId;
    private int line;
    private int startColumn;
    private int refreshId;
    private String data;
    
    //
    // storageTableName = vti_sdata
    //
    static
        {
        // Table vti_sdata with eight fields; the second argument spells out this class's fully
        // qualified name, so it has to stay in step with the package and class name. The first
        // seven fields carry a trailing number from 1 to 7, and data carries none.
        storageTable = new StorageTable
            (
            "vti_sdata", 
            "au.com.velvaza.vti.VtiScreenLineDefaultData",
            new StorageField[]
                {
                new StorageField("hostInterfaceId", 4, 1, 1),
                new StorageField("applicationNumber", 3, 1, 2),
                new StorageField("versionNumber", 3, 1, 3),
                new StorageField("functionId", 15, 0, 4),
                new StorageField("line", 3, 1, 5),
                new StorageField("startColumn", 3, 1, 6),
                new StorageField("refreshId", 3, 1, 7),
                new StorageField("data", 255, 0)
                }
            );
        }
    
    //
    // getHostInterfaceId()
    //
    public final int getHostInterfaceId()
        {
        return hostInterfaceId;
        }

    //
    // getApplicationNumber()
    //
    public final int getApplicationNumber()
        {
        return applicationNumber;
        }

    //
    // getRefreshId()
    //
    public final int getRefreshId()
        {
        return refreshId;
        }

    //
    // getStorageProperties(StorageTable)
    //
    public final StorageProperties getStorageProperties(StorageTable storageTable)
        {
        // Create new StorageProperties object
        StorageProperties storageProperties = new StorageProperties((storageTable.getFields()).length);
        
        // Set properties
        storageProperties.setInteger("hostInterfaceId", hostInterfaceId);
        storageProperties.setInteger("applicationNumber", applicationNumber);
        storageProperties.setInteger("versionNumber", versionNumber);
        storageProperties.setString("functionId", functionId);
        storageProperties.setInteger("line", line);
        storageProperties.setInteger("startColumn", startColumn);
        storageProperties.setInteger("refreshId", refreshId);
        // The data value is passed on as held, which is null when the object came from the empty
        // constructor and was never filled.
        storageProperties.setString("data", data);
        
        // Return newly created StorageProperties object
        return storageProperties;
        }

    //
    // setStorageProperties(StorageTable, StorageProperties)
    //
    public final void setStorageProperties(StorageTable storageTable, StorageProperties storageProperties)
        throws StorageFieldFormatException
        {
        // If a StorageFieldFormatException is thrown, the copy stops partway: fields assigned
        // before the failing call are already overwritten and the later ones keep their old
        // values.
        hostInterfaceId = storageProperties.getInteger("hostInterfaceId");
        applicationNumber = storageProperties.getInteger("applicationNumber");
        versionNumber = storageProperties.getInteger("versionNumber");
        functionId = storageProperties.getString("functionId");
        line = storageProperties.getInteger("line");
        startColumn = storageProperties.getInteger("startColumn");
        refreshId = storageProperties.getInteger("refreshId");
        data = storageProperties.getString("data");
        }

    //
    // getVersionNumber()
    //
    public final int getVersionNumber()
        {
        return versionNumber;
        }

    //
    // getLine()
    //
    public final int getLine()
        {
        return line;
        }

    //
    // VtiScreenLineDefaultData() constructor
    //
    public VtiScreenLineDefaultData()
        {
        // Empty constructor
        }
    
    //
    // VtiScreenLineDefaultData(int, int, int, String, int, int, int, String) constructor
    //
    public VtiScreenLineDefaultData(int hostInterfaceId, int applicationNumber, int versionNumber, String functionId, int line, int startColumn, int refreshId, String data)
        {
        // Copy all constructor data to local storage
        this.hostInterfaceId = hostInterfaceId;
        // Values are stored as given, with no range or null checks.
        this.applicationNumber = applicationNumber;
        this.versionNumber = versionNumber;
        this.functionId = functionId;
        this.line = line;
        this.startColumn = startColumn;
        this.refreshId = refreshId;
        this.data = data;
        }

    //
    // getFunctionId()
    //
    public final String getFunctionId()
        {
        return functionId;
        }

    //
    // getStartColumn()
    //
    public final int getStartColumn()
        {
        return startColumn;
        }

    //
    // getData()
    //
    public final String getData()
        {
        return data;
        }

    //
    // getStorageTable()
    //
    public final StorageTable getStorageTable()
        {
        return storageTable;
        }
    }
