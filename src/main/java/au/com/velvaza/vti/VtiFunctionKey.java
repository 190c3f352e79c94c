/*
 * Holds one function key's settings and maps them to and from the vti_fkey storage table through
 * the Storable methods. Its header fields mirror VtiFunction's, plus functionKeyId, which
 * VtiFunction.addFunctionKey uses to order its keys. After construction or setStorageProperties,
 * only the action code, the activated flag and the refresh id can change through setters.
 * makeClone gives a separate copy, whose refresh id VtiFunction.copyDependentData then overwrites.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

//
// Class: VtiFunctionKey
//
public class VtiFunctionKey implements Cloneable, Storable {
    /**
     * Static and shared by every instance and returned by getStorageTable. Its field names must
     * stay in step with the keys in getStorageProperties and setStorageProperties.
     */
    protected static StorageTable storageTable_ = new StorageTable("vti_fkey",
        "au.com.velvaza.vti.VtiFunctionKey",
            new StorageField[] {
                new StorageField("hostInterfaceId", 4, 1, 1),
                new StorageField("applicationNumber", 3, 1, 2),
                new StorageField("versionNumber", 3, 1, 3),
                new StorageField("functionId", 15, 0, 4),
                new StorageField("functionKeyId", 15, 0, 5),
                new StorageField("refreshId", 3, 1, 6),
                new StorageField("actionCode", 15, 0),
                new StorageField("activated", 1, 0),
                new StorageField("fkeyShow", 1, 0),
                new StorageField("fkeyText", 15, 0),
                new StorageField("menuGroup", 15, 0),
                new StorageField("menuSequence", 3, 1),
            });

    private int hostInterfaceId;
    private int applicationNumber;
    private int versionNumber;
    private String functionId;
    private String functionKeyId;
    /**
     * Public, so it can be read or written directly as well as through getRefreshId and
     * setRefreshId. It is stored under the name refreshId, without the underscore.
     */
    public  int refreshId_;
    private String actionCode;
    private boolean activated;
    private boolean fkeyShow;
    private String fkeyText;
    private String menuGroup;
    private int menuSequence;

    //
    // Constructors
    //
    
    public VtiFunctionKey() {
    }

    public VtiFunctionKey(int _hostInterfaceId,
                        int _applicationNumber,
                        int _versionNumber,
                        String _functionId,
                        String _functionKeyId,
                        int _refreshId,
                        String _actionCode,
                        boolean _activated,
                        boolean _fkeyShow,
                        String _fkeyText,
                        String _menuGroup,
                        int _menuSequence) {
        
        hostInterfaceId = _hostInterfaceId;
        applicationNumber = _applicationNumber;
        versionNumber =  _versionNumber;
        functionId = _functionId;
        functionKeyId = _functionKeyId;
        refreshId_ = _refreshId;
        actionCode = _actionCode;
        activated = _activated;
        fkeyShow = _fkeyShow;
        fkeyText = _fkeyText;
        menuGroup = _menuGroup;
        menuSequence = _menuSequence;
    }

    
    //
    // Methods
    //
    public final VtiFunctionKey makeClone() {
        try {
            // Object.clone copies each field. Every field is a primitive or a String, and the
            // setters replace values rather than change them, so setting a value on the clone
            // leaves the original as it was.
            return (VtiFunctionKey)super.clone();

        } catch (CloneNotSupportedException e) {
            return null;
        }

    }

    /**
    * getActionCode
    */
    public final String getActionCode() {
        return actionCode;
    }

    /**
    * getActivatedFlag
    */
    public final boolean getActivatedFlag() {
        return activated;
    }

    /**
    * getApplicationNumber
    */
    public final int getApplicationNumber() {
        return applicationNumber;
    }

    /**
    * getFkeyText
    */
    public final String getFkeyText() {
        return fkeyText;
    }

    /**
    * getFunctionId
    */
    public final String getFunctionId() {
        return functionId;
    }

    /**
    * getFunctionKeyId
    */
    public final String getFunctionKeyId() {
        // Compared with String.compareTo in VtiFunction.addFunctionKey, so it must be non-null for
        // keys added there.
        return functionKeyId;
    }

    /**
    * getHostInterfaceId
    */
    public final int getHostInterfaceId() {
        return hostInterfaceId;
    }

    /**
    * getMenuGroup
    */
    public final String getMenuGroup() {
        return menuGroup;
    }

    /**
    * getMenuSequence
    */
    public final int getMenuSequence() {
        return menuSequence;
    }

    /**
    * getRefreshId
    */
    public final int getRefreshId() {
        return refreshId_;
    }

    /**
    * getShowFlag
    */
    public final boolean getShowFlag() {
        return fkeyShow;
    }

    /**
    * getVersionNumber
    */
    public final int getVersionNumber() {
        return versionNumber;
    }

    /**
    * setActionCode
    */
    public final void setActionCode(final String value) {
        actionCode = value;
    }

    /**
    * setActivatedFlag
    */
    public final void setActivatedFlag(final boolean value) {
        activated = value;
    }

    /**
    * setRefreshId
    */
    public final void setRefreshId(final int value) {
        // VtiFunction.copyDependentData calls this on each fresh clone to give it the owning
        // function's refresh id.
        refreshId_ = value;
    }


	/**
	* getStorageTable
	*/
	public StorageTable getStorageTable() {
		return storageTable_;
	}


	/**
	* getStorageProperties
	*/
	public StorageProperties getStorageProperties(StorageTable table) {
		// Sized from the given table's field count; each of the twelve vti_fkey fields is set
		// once.
		StorageProperties sp = new StorageProperties(table.getFields().length);
		sp.setInteger("hostInterfaceId", hostInterfaceId);
		sp.setInteger("applicationNumber", applicationNumber);
		sp.setInteger("versionNumber", versionNumber);
		sp.setString("functionId", functionId);
		sp.setString("functionKeyId", functionKeyId);
		sp.setInteger("refreshId", refreshId_);
		sp.setString("actionCode", actionCode);
		sp.setBoolean("activated", activated);
		sp.setBoolean("fkeyShow", fkeyShow);
		sp.setString("fkeyText", fkeyText);
		sp.setString("menuGroup", menuGroup);
		sp.setInteger("menuSequence", menuSequence);
		return sp;
	}


	/**
	* setStorageProperties
	*/
	public void setStorageProperties(StorageTable table, StorageProperties sp) throws StorageFieldFormatException {
		// Same lookup as in VtiFunction: the sapInterfaceId value is read first and passed as the
		// second argument of the hostInterfaceId read. Fields are assigned in order, so if a read
		// throws, earlier fields already hold new values.
		hostInterfaceId = sp.getInteger("hostInterfaceId", sp.getInteger("sapInterfaceId"));
		applicationNumber = sp.getInteger("applicationNumber");
		versionNumber = sp.getInteger("versionNumber");
		functionId = sp.getString("functionId");
		functionKeyId = sp.getString("functionKeyId");
		refreshId_ = sp.getInteger("refreshId");
		actionCode = sp.getString("actionCode");
		activated = sp.getBoolean("activated");
		fkeyShow = sp.getBoolean("fkeyShow");
		fkeyText = sp.getString("fkeyText");
		menuGroup = sp.getString("menuGroup");
		menuSequence = sp.getInteger("menuSequence");
	}


}
