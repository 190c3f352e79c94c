package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
  * Storable SAP exit definition.
  *
  */
public final class VtiExitDefinition implements Cloneable, Storable
{
	/**
	 * One static table, "vti_exit", is bound to this class name and shared by all instances. Field
	 * names are matched as strings by getStorageProperties and setStorageProperties. Renaming or
	 * adding a field means changing this table, both methods, the constructor and the member list
	 * together. Only the first seven fields carry a fourth argument, numbered 1 to 7.
	 */
	private static StorageTable storageTable = new StorageTable(
		"vti_exit",
		"au.com.velvaza.vti.VtiExitDefinition",
		new StorageField[]
	{
		new StorageField("hostInterfaceId", 4, 1, 1),
		new StorageField("applicationNumber", 3, 1, 2),
		new StorageField("versionNumber", 3, 1, 3),
		new StorageField("functionId", 15, 0, 4),
		new StorageField("process", 15, 0, 5),
		new StorageField("exitSuffix", 3, 0, 6),
		new StorageField("refreshId", 3, 1, 7),
		new StorageField("exitDescription", 40, 0),
		new StorageField("javaExit", 1, 0),
		new StorageField("javaExitComp", 1, 0),
		new StorageField("javaClass", 32, 0),
		new StorageField("dontGenerateCode", 1, 0),
		new StorageField("noDbCommit", 1, 0),
		new StorageField("noAbap", 1, 0),
		new StorageField("abapName", 40, 0),
		new StorageField("ecsApi", 1, 0),
		new StorageField("ecsAsync", 1, 0),
		new StorageField("ecsName", 20, 0),
		new StorageField("ecsReplace", 1, 0),
		new StorageField("objectType", 15, 0),
		new StorageField("objectName", 40, 0),
	});

	/**
	 * Every member below is stored through the table above. Only refreshId has a setter, so the
	 * rest change only through the constructor or setStorageProperties.
	 */
	private int hostInterfaceId;
	private int applicationNumber;
	private int versionNumber;
	private String functionId;
	private String process;
	private String exitSuffix;
	private int refreshId;
	private String exitDescription;
	private boolean javaExit;
	private boolean javaExitComp;
	private String javaClass;
	private boolean dontGenerateCode;
	private boolean noDbCommit;
	private boolean noAbap;
	private String abapName;
	private boolean ecsApi;
	private boolean ecsAsync;
	private String ecsName;
	private boolean ecsReplace;
	private String objectType;
	private String objectName;

	/**
	  * Returns value of host interface id.
	  * 
	  * @return host interface id
	  */
	public final int getHostInterfaceId()
	{
		return hostInterfaceId;
	}

	/**
	  * Returns value of version number.
	  * 
	  * @return version number
	  */
	public final int getVersionNumber()
	{
		return versionNumber;
	}

	/**
	  * Returns value of application number.
	  * 
	  * @return application number
 	  */
	public final int getApplicationNumber()
	{
		return applicationNumber;
	}

	/**
	  * Returns exit process.
	  * 
	  * @return exit process
	  */
	public final String getProcess()
	{
		return process;
	}

	/**
	  * Returns value of refresh id.
	  * 
	  * @return refresh Id
	  */
	public final int getRefreshId()
	{
		return refreshId;
	}

	/**
	  * Sets refresh id.
	  * 
	  * @param refId  refresh ID
	  */
	public final void setRefreshId(int refId)
	{
		// This is the only mutator, so a clone can be given a new refresh id without touching the
		// other fields.
		this.refreshId = refId;
	}

	/**
	  * Makes a clone copy of this object.
	  * 
	  * @return clone of this object
	  */
	public final VtiExitDefinition makeClone()
	{
		// The class implements Cloneable, so this is a shallow field copy. It shares only the
		// String references, and Strings are immutable. The null branch is not expected to be
		// taken for that reason.
		try { return (VtiExitDefinition)clone(); }
		catch (CloneNotSupportedException e) { return null; }
	}

	/**
	  * Returns function key.
	  * 
	  * @return function key
	  */
	public final String getFunctionId()
	{
		return functionId;
	}

	/**
	  * Returns exit suffix.
	  * 
	  * @return exit suffix
	  */
	public final String getExitSuffix()
	{
		return exitSuffix;
	}

	/**
	  * Returns java class.
	  * 
	  * @return java class
	  */
	public final String getJavaClass()
	{
		return javaClass;
	}

	/**
	  * Returns no database commit flag.
	  * 
	  * @return true if no DB commit is performed
	  */
	public final boolean getNoDbCommitFlag()
	{
		return noDbCommit;
	}

	/**
	  * Constructor.
	  */
	public VtiExitDefinition()
	{
	}
	
	/**
	  * Constructor.
	  * 
	  * @param hostInterfaceId id of host interface to install on.
	  * @param applicationNumber application number to install upon.
	  * @param versionNumber version number to install.
	  * @param functionId function to install upon.
	  * @param process process to install upon.
	  * @param exitSuffix exit suffix to install upon.
	  * @param refreshId server refresh id.
	  * @param exitDescription exit description.
	  * @param javaExit true if exit has java component.
	  * @param javaExitComp true if java component is compulsory.
	  * @param javaClass java class associated with exit.
	  * @param dontGenerateCode do not generate code for function.
	  * @param noDbCommit do not perform DB commit.
	  * @param noAbap do not generate ABAP module.
	  * @param abapName name to use for ABAP module.
	  * @param ecsApi whether to use VTI API.
	  * @param ecsAsync whether to use asynchronous method call.
	  * @param ecsName ABAP EC program name.
	  * @param ecsReplace whether to replace ABAP replacement code.
	  * @param objectType type of SAP object to replace.
	  * @param objectName name of SAP object to replace.
	  */
	public VtiExitDefinition(
		int hostInterfaceId,
		int applicationNumber,
		int versionNumber,
		String functionId,
		String process,
		String exitSuffix,
		int refreshId,
		String exitDescription,
		boolean javaExit,
		boolean javaExitComp,
		String javaClass,
		boolean dontGenerateCode,
		boolean noDbCommit,
		boolean noAbap,
		String abapName,
		boolean ecsApi,
		boolean ecsAsync,
		String ecsName,
		boolean ecsReplace,
		String objectType,
		String objectName)
	{
		this.hostInterfaceId = hostInterfaceId;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.functionId = functionId;
		this.process = process;
		this.exitSuffix = exitSuffix;
		this.refreshId = refreshId;
		this.exitDescription = exitDescription;
		this.javaExit = javaExit;
		this.javaExitComp = javaExitComp;
		this.javaClass = javaClass;
		this.dontGenerateCode = dontGenerateCode;
		this.noDbCommit = noDbCommit;
		this.noAbap = noAbap;
		this.abapName = abapName;
		this.ecsApi = ecsApi;
		this.ecsAsync = ecsAsync;
		this.ecsName = ecsName;
		this.ecsReplace = ecsReplace;
		this.objectType = objectType;
		this.objectName = objectName;
	}
	
	/**
	  * Returns relevant storage properties of this storable object.
	  * 
	  * @param table  table containing fields
	  * @return storage properties
	  */
	public final StorageProperties getStorageProperties(StorageTable table)
	{
		// Capacity is sized from the table's field count. The 21 keys set here match the 21 table
		// fields one for one.
		StorageProperties sp = new StorageProperties(table.getFields().length);
		sp.setInteger("hostInterfaceId", hostInterfaceId);
		sp.setInteger("applicationNumber", applicationNumber);
		sp.setInteger("versionNumber", versionNumber);
		sp.setString("functionId", functionId);
		sp.setString("process", process);
		sp.setString("exitSuffix", exitSuffix);
		sp.setInteger("refreshId", refreshId);
		sp.setString("exitDescription", exitDescription);
		sp.setBoolean("javaExit", javaExit);
		sp.setBoolean("javaExitComp", javaExitComp);
		sp.setString("javaClass", javaClass);
		sp.setBoolean("dontGenerateCode", dontGenerateCode);
		sp.setBoolean("noDbCommit", noDbCommit);
		sp.setBoolean("noAbap", noAbap);
		sp.setString("abapName", abapName);
		sp.setBoolean("ecsApi", ecsApi);
		sp.setBoolean("ecsAsync", ecsAsync);
		sp.setString("ecsName", ecsName);
		sp.setBoolean("ecsReplace", ecsReplace);
		sp.setString("objectType", objectType);
		sp.setString("objectName", objectName);
		return sp;
	}

	/**
	  * Sets relevant storage properties of this storable object.
	  * 
	  * @param table  table containing fields
	  * @param properties  storage properties to set
	  * @throws StorageFieldFormatException if storage field formatting error occurs
	  */
	public final void setStorageProperties(
		StorageTable table, StorageProperties properties)
		throws StorageFieldFormatException
	{
		// Every member is overwritten from the properties. Keys must use the same spelling as the
		// table fields.
		hostInterfaceId = properties.getInteger("hostInterfaceId");
		applicationNumber = properties.getInteger("applicationNumber");
		versionNumber = properties.getInteger("versionNumber");
		functionId = properties.getString("functionId");
		process = properties.getString("process");
		exitSuffix = properties.getString("exitSuffix");
		refreshId = properties.getInteger("refreshId");
		exitDescription = properties.getString("exitDescription");
		javaExit = properties.getBoolean("javaExit");
		javaExitComp = properties.getBoolean("javaExitComp");
		javaClass = properties.getString("javaClass");
		dontGenerateCode = properties.getBoolean("dontGenerateCode");
		noDbCommit = properties.getBoolean("noDbCommit");
		noAbap = properties.getBoolean("noAbap");
		abapName = properties.getString("abapName");
		ecsApi = properties.getBoolean("ecsApi");
		ecsAsync = properties.getBoolean("ecsAsync");
		ecsName = properties.getString("ecsName");
		ecsReplace = properties.getBoolean("ecsReplace");
		objectType = properties.getString("objectType");
		objectName = properties.getString("objectName");
	}

	/**
	  * Returns storage table associated with this class.
	  * 
	  * @return storage table
	  */
	public final StorageTable getStorageTable()
	{
		// The same static table is returned for every instance.
		return storageTable;
	}

}
