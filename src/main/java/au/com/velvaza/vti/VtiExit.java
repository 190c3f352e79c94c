package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.comm.SerialDevice;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.config.ConfigSection;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.ResourceNotFoundException;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;

import java.util.Enumeration;
import java.util.Vector;

/**
  * User Exit base class.
  * 
  */
public abstract class VtiExit
{
	/** Whether this exit was submitted via the MST process */
	protected boolean insideMST_;

	/** Storage handler associated with this exit */
	protected ObjectHandle hStorageHandler_ = new ObjectHandle();

	/**
	  * Constructor.
	  * 
	  * @param insideMST  <CODE>true</CODE> if called within MST
	  */
	VtiExit(boolean insideMST)
	{
		// Package-private, so exits are only created from within this package. The flag is passed
		// on to every table that getLocalDatabaseTable returns.
		this.insideMST_ = insideMST;
	}

	/**
	 * Replaces the handle object itself rather than its content. Tables already returned by
	 * getLocalDatabaseTable keep the old handle object and do not see this one.
	 */
	final void setStorageHandlerHandle(ObjectHandle hStorageHandler)
	{
		this.hStorageHandler_ = hStorageHandler;
	}

	/**
	 * Returns the live handle object, which tables created from this exit also hold.
	 */
	final ObjectHandle getStorageHandlerHandle()
	{
		return hStorageHandler_;
	}

	/**
	  * Commits the current local database transaction, if any, and
	  * releases its storage handler.
	  * 
	  * @throws VtiExitException  if the commit fails
	  */
	public void commitTransaction() throws VtiExitException
	{
		// An empty handle means no transaction has begun, so this call does nothing.
		StorageHandler sh = (StorageHandler)hStorageHandler_.get();
		if (sh != null)
		{
			// The commit runs before the release. If the commit throws, the handler stays in the
			// handle, so rollbackTransaction can still reach and release it.
			try { sh.commitTransaction(); }
			catch(Exception e) { throw new VtiExitException(e); }
			// Releasing and clearing the handle makes the next beginTransaction obtain a new
			// handler.
			VtiStorage.releaseStorageHandler(sh);
			hStorageHandler_.set(null);
		}
	}

	/**
	  * Retrieves the VTI Server ID.
	  * 
	  * @return the VTI Server ID
	  */
	public static String getServerId()
	{
		return VtiServer.getServerId();
	}

	/**
	  * Retrieves the VTI Server ID.
	  * 
	  * @return the VTI Server ID
	  */
	public static String getVtiServerId()
	{
		return VtiServer.getServerId();
	}

	/**
	  * Return value of language resource.
	  * 
	  * @param key  resource key
	  * @return resource value (may be <CODE>null</CODE> if not found)
	  */
	public static String getResource(String key)
	{
		// The cast picks the array overload. A bare null would match both the String and the
		// String[] overloads and would not compile.
		return VtiExit.getResource(key, (String[])null);
	}

	/**
	  * Return value of language resource.
	  * 
	  * @param key   resource key
	  * @param arg1  resource argument 1
	  * @return resource value (may be <CODE>null</CODE> if not found)
	  */
	public static String getResource(String key, String arg1)
	{
		return VtiExit.getResource(key, new String[] { arg1 });
	}

	/**
	  * Return value of language resource.
	  * 
	  * @param key   resource key
	  * @param arg1  resource argument 1
	  * @param arg2  resource argument 2
	  * @return resource value (may be <CODE>null</CODE> if not found)
	  */
	public static String getResource(String key, String arg1, String arg2)
	{
		return VtiExit.getResource(key, new String[] { arg1, arg2 });
	}

	/**
	  * Return value of language resource.
	  * 
	  * @param key   resource key
	  * @param args  resource arguments (may be <CODE>null</CODE>)
	  * @return resource value (may be <CODE>null</CODE> if not found)
	  */
	public static String getResource(String key, String[] args)
	{
		try
		{
			// Null args use the lookup without arguments. An empty array still goes through the
			// argument form.
			return (args == null)
				? Resources.getWithExceptions(key)
				: Resources.getWithExceptions(key, args);
		} 
		catch (ResourceNotFoundException e) { return null; }
	}

	/**
	  * Logs at the specified trace level.
	  * 
	  * @param traceLevel  trace level
	  * @see Log#trace
	  */
	public static void logTrace(int traceLevel)
	{
		Log.trace(traceLevel);
	}

	/**
	  * Fires the specified print template using the table field values
	  * passed through.
	  * 
	  * @param printTemplateName  name of the print template to fire
	  * @param tableFields        table field values
	  * @return output of print template
	  * @throws VtiExitException  if error occurs
	  */
	public static VtiExitPrintTemplateOutput invokePrintTemplate(
		String printTemplateName, VtiExitKeyValuePair[] tableFields)
		throws VtiExitException
	{
		// The given fields go in the secondary position and the primary fields are null.
		return VtiExit.invokePrintTemplate(printTemplateName, null,tableFields);
	}


	/**
	  * Fires the specified print template using the primary and secondary
	  * table field values passed in.
	  * 
	  * @param printTemplateName    name of the print template to fire
	  * @param primaryTableFields   primary table field values
	  * @param secondaryTableFields secondary table field values
	  * @return output of print template
	  * @throws VtiExitException    if error occurs
	  */
	public static VtiExitPrintTemplateOutput invokePrintTemplate(
		String printTemplateName, VtiExitKeyValuePair[] primaryTableFields, VtiExitKeyValuePair[] secondaryTableFields)
		throws VtiExitException
	{
		return new VtiExitPrintTemplateOutput(VtiPrintTemplate.invoke(printTemplateName, primaryTableFields, secondaryTableFields));
	}


	/**
	  * Logs a trace message.
	  * 
	  * @param traceLevel  trace level to log at
	  * @param message     message text
	  * @see Log#trace
	  */
	public static void logTrace(int traceLevel, String message)
	{
		Log.trace(traceLevel, message);
	}

	/**
	  * Returns the host name for this computer.
	  * 
	  * @return host name
	  */
	public static String getHostName()
	{
		return VtiServer.getHostName();
	}

	/**
	  * Returns the IP address for this computer.
	  * 
	  * @return host IP address
	  */
	public static String getHostAddress()
	{
		return VtiServer.getHostAddress();
	}

	/**
	  * Returns the name of the main configuration file.
	  * 
	  * @return config file name
	  */
	public static String getConfigFileName()
	{
		return VtiServer.getConfigFileName();
	}

	/**
	  * Returns the array of configuration section names.
	  * 
	  * @return section names array
	  */
	public static String[] getConfigSectionNames()
	{
		ConfigFile cf = VtiServer.getConfigFile();
		// Names come out in the config file's section index order. An empty file gives an empty
		// array.
		String[] sectionNames = new String[cf.getSectionCount()];
		for (int i = 0; i < sectionNames.length; i++)
			sectionNames[i] = cf.getSectionAt(i).getName();
		return sectionNames;
	}

	/**
	  * Returns the array of configuration keywords within the
	  * specified section.
	  * 
	  * @param sectionName  section name
	  * @return keyword array
	  */
	public static String[] getConfigKeywords(String sectionName)
	{
		ConfigFile cf = VtiServer.getConfigFile();
		ConfigSection cs = cf.getSection(sectionName);
		// An unknown section gives null, while a section with no items gives an empty array.
		if (cs == null)
			return null;
		String[] keywords = new String[cs.getItemCount()];
		for (int i = 0; i < keywords.length; i++)
			keywords[i] = cs.getItemAt(i).getKeyword();
		return keywords;
	}

	/**
	  * Returns value of specified boolean configuration item.
	  * 
	  * @param sectionName  section name
	  * @param keyword      sought keyword
	  * @return value of configuration item
	  * @throws VtiExitConfigMissingItemException
	  *                           if item not present and no default provided
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getBoolean(String, String)
	  */
	public static boolean getConfigBoolean(String sectionName, String keyword)
		throws VtiExitConfigMissingItemException, VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getBoolean(sectionName, keyword); }
		catch(ConfigMissingItemException e) { throw new VtiExitConfigMissingItemException(e); }
		catch(ConfigSyntaxException e)  { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified boolean configuration item.
	  * 
	  * @param sectionName   section name
	  * @param keyword       sought keyword
	  * @param defaultValue  default value
	  * @return value of configuration item
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getBoolean(String, String, boolean)
	  */
	public static boolean getConfigBoolean(
		String sectionName, String keyword, boolean defaultValue)
		throws VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		// With a default there is no missing-item case to wrap, so only the syntax failure is
		// translated.
		try { return cf.getBoolean(sectionName, keyword, defaultValue); }
		catch(ConfigSyntaxException e) { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified integer configuration item.
	  * 
	  * @param sectionName  section name
	  * @param keyword      sought keyword
	  * @return value of configuration item
	  * @throws VtiExitConfigMissingItemException
	  *                           if item not present and no default provided
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getInteger(String, String)
	  */
	public static int getConfigInteger(String sectionName, String keyword)
		throws VtiExitConfigMissingItemException, VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getInteger(sectionName, keyword); }
		catch(ConfigMissingItemException e) { throw new VtiExitConfigMissingItemException(e); }
		catch(ConfigSyntaxException e)  { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified integer configuration item.
	  * 
	  * @param sectionName   section name
	  * @param keyword       sought keyword
	  * @param defaultValue  default value
	  * @return value of configuration item
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getInteger(String, String, int)
	  */
	public static int getConfigInteger(
		String sectionName, String keyword, int defaultValue)
		throws VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getInteger(sectionName, keyword, defaultValue); }
		catch(ConfigSyntaxException e) { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified double configuration item.
	  * 
	  * @param sectionName  section name
	  * @param keyword      sought keyword
	  * @return value of configuration item
	  * @throws VtiExitConfigMissingItemException
	  *                           if item not present and no default provided
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getDouble(String, String)
	  */
	public static double getConfigDouble(String sectionName, String keyword)
		throws VtiExitConfigMissingItemException, VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getDouble(sectionName, keyword); }
		catch(ConfigMissingItemException e) { throw new VtiExitConfigMissingItemException(e); }
		catch(ConfigSyntaxException e)  { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified double configuration item.
	  * 
	  * @param sectionName   section name
	  * @param keyword       sought keyword
	  * @param defaultValue  default value
	  * @return value of configuration item
	  * @throws VtiExitConfigSyntaxException
	  *                           if config item has invalid value 
	  * @see ConfigFile#getDouble(String, String, double)
	  */
	public static double getConfigDouble(
		String sectionName, String keyword, double defaultValue)
		throws VtiExitConfigSyntaxException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getDouble(sectionName, keyword, defaultValue); }
		catch(ConfigSyntaxException e) { throw new VtiExitConfigSyntaxException(e); }
	}

	/**
	  * Returns value of specified string configuration item.
	  * 
	  * @param sectionName  section name
	  * @param keyword      sought keyword
	  * @return value of configuration item
	  * @throws VtiExitConfigMissingItemException
	  *                           if item not present and no default provided
	  * @see ConfigFile#getString(String, String)
	  */
	public static String getConfigString(String sectionName, String keyword) throws
		VtiExitConfigMissingItemException
	{
		ConfigFile cf = VtiServer.getConfigFile();
		try { return cf.getString(sectionName, keyword); }
		catch(ConfigMissingItemException e) { throw new VtiExitConfigMissingItemException(e); }
	}

	/**
	  * Returns value of specified string configuration item.
	  * 
	  * @param sectionName   section name
	  * @param keyword       sought keyword
	  * @param defaultValue  default value
	  * @return value of configuration item
	  * @see ConfigFile#getString(String, String, String)
	  */
	public static String getConfigString(
		String sectionName, String keyword, String defaultValue)
	{
		ConfigFile cf = VtiServer.getConfigFile();
		// The ConfigFile call declares no checked exception, so nothing is wrapped here.
		return cf.getString(sectionName, keyword, defaultValue);
	}

	/**
	  * Retrieves the server group of the server.
	  * 
	  * @return the server group of the local server group
	  */
	public static String getServerGroup()
	{
		return VtiServer.getServerGroup();
	}

	/**
	  * Returns array of print template names known to this server.
	  * 
	  * @return print template names array
	  */
	public static String[] getPrintTemplateNames()
	{
		VtiPrintTemplate[] pts = VtiPrintTemplate.getPrintTemplates();
		String[] ptNames = new String[pts.length];
		for (int i = 0; i < pts.length; i++)
			ptNames[i] = pts[i].getPrintTemplateName();
		return ptNames;
	}

	/**
	  * Returns array of all dialup connections.
	  * 
	  * @return dialup connection array
	  */
	public static VtiExitDialupConnection[] getDialupConnections()
	{
		// The enumeration is copied into a Vector first so the result array can be sized. An
		// element that is not a VtiDialupConnection fails the cast below.
		Enumeration e = VtiDialupManager.getDialupConnections();
		Vector v = new Vector();
		while(e.hasMoreElements())
			v.addElement(e.nextElement());
		VtiExitDialupConnection[] dcs = new VtiExitDialupConnection[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			VtiDialupConnection dc = (VtiDialupConnection)v.elementAt(i);
			// Each wrapper holds the manager's connection object, so its status and actions act on
			// that live connection.
			dcs[i] = new VtiExitDialupConnection(dc);
		}
		return dcs;
	}

	/**
	  * Returns the dialup connection with the specified name.
	  * 
	  * @param name  connection name
	  * @return dialup connection, or <CODE>null</CODE> if not found
	  */
	public static VtiExitDialupConnection getDialupConnection(String name)
	{
		VtiDialupConnection dc = VtiDialupManager.getDialupConnection(name);
		if (dc == null)
			return null;
		else
			return new VtiExitDialupConnection(dc);
	}

	/**
	  * Returns array of all serial devices.
	  * 
	  * @return serial device connection array
	  */
	public static VtiExitSerialDevice[] getSerialDevices()
	{
		Enumeration e = VtiConnectionManager.getSerialDevices();
		Vector v = new Vector();
		while(e.hasMoreElements())
			v.addElement(e.nextElement());
		VtiExitSerialDevice[] sds = new VtiExitSerialDevice[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			// Every element must be a SerialDevice, or the cast throws ClassCastException.
			SerialDevice sd = (SerialDevice)v.elementAt(i);
			sds[i] = new VtiExitSerialDevice(sd);
		}
		return sds;
	}

	/**
	  * Returns the serial device with the specified name.
	  * 
	  * @param name  serial device name
	  * @return serial device, or <CODE>null</CODE> if not found
	  */
	public static VtiExitSerialDevice getSerialDevice(String name)
	{
		SerialDevice sd = VtiConnectionManager.getSerialDevice(name);
		if (sd == null)
			return null;
		else
			return new VtiExitSerialDevice(sd);
	}

	/**
	  * Converts a host interface name array from an enumeration of host interfaces.
	  * 
	  * @param e  enumeration of host interfaces
	  * @return host interface names array
	  */
	private final static String[] makeHostInterfaceNameArray(Enumeration e)
	{
		// The array grows by one slot per element and copies the old contents each time, so the
		// work is quadratic in the interface count. Names keep enumeration order, and an empty
		// enumeration gives an empty array, not null.
		String[] sa = new String[0];
		while (e.hasMoreElements())
		{
			// Every element must be a VtiHostInterface, or the cast throws ClassCastException.
			String hiName = ((VtiHostInterface)e.nextElement()).getName();
			String[] newSa = new String[sa.length + 1];
			for (int i = 0; i < sa.length; i++)
				newSa[i] = sa[i];
			newSa[sa.length] = hiName;
			sa = newSa;
		}
		return sa;
	}

	/**
	  * Retrieve all host interface connections.
	  * 
	  * @return array of host interface names
	  */
	public static String[] getSapInterfaceNames()
	{
		// This Sap-named alias just delegates to the host-named method. The other Sap-named
		// methods follow the same pattern.
		return getHostInterfaceNames();
	}

	/**
	  * Retrieve all host interface connections.
	  * 
	  * @return array of host interface names
	  */
	public static String[] getHostInterfaceNames()
	{
		return makeHostInterfaceNameArray(VtiHostInterface.getInterfaces());
	}

	/**
	  * Retrieve all the host client interface connections.
	  * 
	  * @return array of host client interface names
	  */
	public static String[] getSapClientInterfaceNames()
	{
		return getHostClientInterfaceNames();
	}

	/**
	  * Retrieve all the host client interface connections.
	  * 
	  * @return array of host client interface names
	  */
	public static String[] getHostClientInterfaceNames()
	{
		return makeHostInterfaceNameArray(
			VtiHostInterface.getClientInterfaces());
	}

	/**
	  * Retrieve all the host server interface connections.
	  * 
	  * @return array of host server interface names
	  */
	public static String[] getSapServerInterfaceNames()
	{
		return getHostServerInterfaceNames();
	}

	/**
	  * Retrieve all the host server interface connections.
	  * 
	  * @return array of host server interface names
	  */
	public static String[] getHostServerInterfaceNames()
	{
		return makeHostInterfaceNameArray(
			VtiHostInterface.getServerInterfaces());
	}

	/**
	  * Retrieves details of the specified local database class.
	  * 
	  * @param localDatabaseName  local database name
	  * @param className          class name
	  * @return details of the specified local database class (<CODE>null</CODE>
	  *   if class does not exist in the specified local database)
	  */
	public VtiExitLdbTable getLocalDatabaseTable(
		String localDatabaseName, String className)
	{
		// The local database name is looked up as a client interface name. An unknown name or an
		// unknown class gives null.
		VtiHostInterface hostInterface =
			VtiHostInterface.getClientInterface(localDatabaseName);
		if (hostInterface == null)
			return null;
		VtiLdbTable ldbTable = VtiLdbManager.getTable(
			hostInterface.getHostInterfaceId(), className);
		if (ldbTable == null)
			return null;
		VtiLdbTableField[] ft = ldbTable.getFields();
		// The table receives this exit's handle object itself, so a handler set later by
		// beginTransaction is visible to it.
		VtiExitLdbTable etbd = new VtiExitLdbTable(
			ldbTable, hStorageHandler_, insideMST_);
		for (int i = 0; i < ft.length; i++)
			etbd.addField(new VtiExitLdbTableField(ft[i]));
		return etbd;
	}

	/**
	  * Rollback changes of a local database transaction.
	  * 
	  * @throws VtiExitException if the rollback fails
	  */
	public void rollbackTransaction() throws VtiExitException
	{
		// This mirrors commitTransaction. It does nothing without a handler and keeps the handler
		// if the rollback throws.
		StorageHandler sh = (StorageHandler)hStorageHandler_.get();
		if (sh != null)
		{
			try { sh.rollbackTransaction(); } 
			catch(Exception e){ throw new VtiExitException(e); }
			VtiStorage.releaseStorageHandler(sh);
			hStorageHandler_.set(null);
		}
	}

	/**
	  * Begin a local database transaction.
	  * 
	  * @throws VtiExitException if error occurs
	  */
	public void beginTransaction() throws VtiExitException
	{
		// An existing handler is reused. A new one is obtained and stored only when the handle is
		// empty.
		StorageHandler sh = (StorageHandler)hStorageHandler_.get();
		if (sh == null)
		{
			try { sh = VtiStorage.getStorageHandler(); } 
			catch(Exception e){ throw new VtiExitException(e); }
			hStorageHandler_.set(sh);
		}

		// If this throws, the handler stays in the handle, so a later commit or rollback still
		// releases it.
		try { sh.beginTransaction(); }
		catch(Exception e) { throw new VtiExitException(e); }
	}

	/**
	  * Returns whether host interface is connected to host.
	  * 
	  * @param hostInterfaceName  host interface name
	  * @return <CODE>true</CODE> if connected to host
	  * @throws VtiExitException  if error occurs
	  */
	public static boolean isHostInterfaceConnected(String hostInterfaceName)
		throws VtiExitException
	{
		VtiHostInterface vhi = VtiHostInterface.getInterface(hostInterfaceName);
		if (vhi == null)
			throw new VtiExitException("!VTI_MSGFMT_HOST_INTERFACE_NOT_FOUND", hostInterfaceName);

		// Check connectivity and that no requests are stored.
		boolean connected = vhi.isConnectedToHost();
		// A client interface counts as connected only when no stored requests are waiting. A live
		// link with a backlog reports false.
		if (connected && vhi instanceof VtiHostClientInterface)
			connected = ((VtiHostClientInterface)vhi).getStoredRequestCount() == 0;

		return connected;
	}

	/**
	  * Returns whether host interface is connected to host.<br>
	  * Same as isHostInterfaceConnected.
	  * 
	  * @param hostInterfaceName  host interface name
	  * @return <CODE>true</CODE> if connected to host
	  * @throws VtiExitException  if error occurs
	  */
	public static boolean isSapInterfaceConnected(String hostInterfaceName)
		throws VtiExitException
	{
		return isHostInterfaceConnected(hostInterfaceName);
	}

	/**
	  * Gets the next number(s) from the specified number range.
	  * 
	  * @param hostInterfaceName  host interface name to get next number(s) from
	  * @param numberRangeName    number range name
	  * @param numberCount        number of numbers to lock and fetch
	  * @return array of next numbers
	  * @throws VtiExitException  if error occurs
	  */
	public long[] getNextNumbersFromNumberRange(
		String hostInterfaceName, String numberRangeName, int numberCount)
		throws VtiExitException
	{
		VtiHostClientInterface vhi = VtiHostInterface.getClientInterface(hostInterfaceName);
		if (vhi == null)
			throw new VtiExitException("!VTI_MSGFMT_HOST_INTERFACE_NOT_FOUND", hostInterfaceName);
		// Passes this exit's own storage handle object along with the request.
		try { return VtiNumberRange.getNextNumbers(vhi, numberRangeName, hStorageHandler_, numberCount); }
		catch(StorageException e)
		{
			// Resources.get is used here rather than getWithExceptions. The storage cause is
			// logged, but the thrown exception carries only the text.
			String text = Resources.get("VTI_MSGFMT_NUMBER_RANGE_FETCH_ERROR", numberRangeName);
			Log.error(text, e);
			throw new VtiExitException(text);
		}

	}

	/**
	  * Gets the next number from the specified number range.
	  * 
	  * @param hostInterfaceName  host interface name to get next number from
	  * @param numberRangeName    number range name
	  * @return next number
	  * @throws VtiExitException  if error occurs
	  */
	public long getNextNumberFromNumberRange(
		String hostInterfaceName, String numberRangeName)
		throws VtiExitException
	{
		// Index 0 assumes getNextNumbers returns at least one number for a count of 1.
		return getNextNumbersFromNumberRange(
			hostInterfaceName, numberRangeName, 1)[0];
	}

	/**
	  * Log an 'info' message.
	  * 
	  * @param message  message text
	  */
	public static void logInfo(String message)
	{
		Log.info(message);
	}

	/**
	  * Logs a 'warning' message.
	  * 
	  * @param message  error message
	  */
	public static void logWarn(String message)
	{
		Log.warn(message);
	}

	/**
	  * Logs a 'warning' message and exception.
	  * 
	  * @param message  message
	  * @param t        throwable
	  */
	public static void logWarn(String message, Throwable t)
	{
		Log.warn(message, t);
	}

	/**
	  * Logs a 'error' message.
	  * 
	  * @param message  error message
	  */
	public static void logError(String message)
	{
		Log.error(message);
	}

	/**
	  * Logs a 'error' message and exception.
	  * 
	  * @param message  message
	  * @param t        throwable
	  */
	public static void logError(String message, Throwable t)
	{
		Log.error(message, t);
	}

	/**
	  * Logs an 'abort' message.
	  * 
	  * @param message  error message
	  */
	public static void logAbort(String message)
	{
		Log.abort(message);
	}

	/**
	  * Logs an 'abort' message and exception.
	  * 
	  * @param message  error message
	  * @param t        throwable
	  */
	public static void logAbort(String message, Throwable t)
	{
		Log.abort(message, t);
	}

	/**
	  * Starts polling a polling directory.
	  * 
	  * @param directoryId      polling directory identifier
	  * @throws VtiExitException  if polling directory not found
	  */
	public void startPolling(String directoryId) throws VtiExitException
	{
		VtiPollDirectory vpd =
			VtiPollDirectoryManager.getPollDirectory(directoryId);
		// An unknown directory raises an exception carrying the message key and the directory id.
		// Nothing is started in that case.
		if (vpd == null)
			throw new VtiExitException(
				"!VTI_MSGFMT_POLL_DIR_NOT_FOUND", directoryId);
		vpd.startPolling();
	}

	/**
	  * Stops polling a polling directory.
	  * 
	  * @param directoryId      polling directory identifier
	  * @param waitForCompletion not acted on: a poll in progress always completes, and
	  *                          polling stops from the next one
	  * @throws VtiExitException  if polling directory not found
	  */
	public void stopPolling(String directoryId, boolean waitForCompletion) 
		throws VtiExitException
	{
		VtiPollDirectory vpd =
			VtiPollDirectoryManager.getPollDirectory(directoryId);
		// An unknown directory raises an exception before any stop is attempted. A stop asked
		// for by an exit is a plain stop, not the error status.
		if (vpd == null)
			throw new VtiExitException(
				"!VTI_MSGFMT_POLL_DIR_NOT_FOUND", directoryId);
		vpd.stopPolling(false);
	}

	/**
	  * Gets a global saved object variable.
	  * 
	  * @param name  variable name
	  * @return variable object
	  */
	public static Object getGlobalSavedObject(String name)
	{
		return VtiSession.getGlobalSavedObject(name);
	}

	/**
	  * Removes a global saved object variable.
	  * 
	  * @param name  variable name
	  */
	public static void removeSavedGlobalObject(String name)
	{
		VtiSession.removeGlobalSavedObject(name);
	}

	/**
	  * Returns an enumeration of global saved object variables.
	  * 
	  * @return enumeration of saved objects
	  */
	public static Enumeration getGlobalSavedObjects()
	{
		return VtiSession.getGlobalSavedObjects();
	}

	/**
	  * Adds a saved object variable.
	  * 
	  * @param name  variable name
	  * @param o     variable object
	  */
	public static final void addGlobalSavedObject(String name, Object o)
	{
		// Null is always passed as the second argument.
		VtiSession.addGlobalSavedObject(name, null, o);
	}

}
