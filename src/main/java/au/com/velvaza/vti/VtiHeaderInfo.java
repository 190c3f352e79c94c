/*
 * Holds the header values of one call as a mutable bean: login strings, function and next-function
 * ids, verify return codes, dates and times held as ints, counters, version strings and client
 * formatting flags. Every field starts as an empty string, zero or false, so an instance made with
 * the no-argument constructor returns no null from its getters until a setter or the full
 * constructor stores one. Callers fill it either all at once through the full constructor or field
 * by field through the setters, and read it back through the matching getters. None of these
 * methods check or convert values. makeClone gives a separate copy that can be changed without
 * touching the source.
 */
package au.com.velvaza.vti;

public final class VtiHeaderInfo implements Cloneable
{
	/**
	 * Each String field is initialised to "" rather than left null, so code reading a fresh
	 * instance can call String methods on the result without a null check; the setters and the
	 * full constructor can still replace these values with null.
	 */
	private String userId = "";
	private String password = "";
	private String werks = "";
	private String functionId = "";
	private String process = "";
	private String actionCode = "";
	private String exitSuffix = "";
	private String verifyExitSuffix = "";
	private String verifyReturnCode1 = "";
	private String verifyReturnCode2 = "";
	private String verifyReturnCode3 = "";
	private String nextFunctionId = "";
	/**
	 * The date, time, counter and size fields are plain ints defaulting to 0; no method here
	 * parses, validates or range-checks them, so their format is whatever the caller stores.
	 */
	private int systemDate = 0;
	private int systemTime = 0;
	private String title = "";
	private String returnCode = "";
	private String message = "";
	private int totalCalls = 0;
	private int sessionId = 0;
	private int totalLines = 0;
	private int totalColumns = 0;
	private int startDate = 0;
	private int startTime = 0;
	private int applicationNumber = 0;
	private int versionNumber = 0;
	private String serverVersion = "";
	private String clientVersion = "";
	private String workArea = "";
	private String clientProcessId = "";
	private int traceCount = 0;
	private int deviceNumber = 0;
	private String localSessionId = "";
	/**
	 * Plain booleans defaulting to false, so a fresh instance has both of these switched off.
	 */
	private boolean storeAndForwardFlag = false;
	private boolean postLocalHostFlag = false;
	private String serverId = "";
	
	// Client control flags
	private boolean cacheSessionFlag = false;
	/**
	 * Client control flags, all false by default. They change only through their setters or the
	 * full constructor, and no method here checks one flag against another.
	 */
	private boolean noHeaderFlag = false;
	private boolean noFooterFlag = false;
	private boolean noFrameFlag = false;
	private boolean noFormatInputDates = false;
	private boolean noFormatInputTimes = false;
	/**
	 * Client network identity strings, stored exactly as passed to setRemoteAddress and
	 * setRemoteHostname, with no parsing or lookup.
	 */
	private String remoteAddress = "";
	private String remoteHostname = "";
	private String popUpStyle = "";
	private String serverGroup = "";
	private boolean dontFormatFlag = false;

	/**
	 * Getters return the stored reference or value directly; a String field set to null through a
	 * setter or the full constructor comes back as null.
	 */
	public final String getNextFunctionId()
	{
		return nextFunctionId;
	}

	public final int getSessionId()
	{
		return sessionId;
	}

	public final String getLocalSessionId()
	{
		return localSessionId;
	}

	public final boolean getNoFormatInputDates()
	{
		return noFormatInputDates;
	}

	/**
	 * Setters store the argument as is, including null or an empty string, and replace the default
	 * or any earlier value the field held.
	 */
	public final void setNextFunctionId(String nextFunctionId)
	{
		this.nextFunctionId = nextFunctionId;
	}

	public final String getPopUpStyle()
	{
		return popUpStyle;
	}

	public final void setSessionId(int sessionId)
	{
		this.sessionId = sessionId;
	}

	public final void setLocalSessionId(String localSessionId)
	{
		this.localSessionId = localSessionId;
	}

	public final void setNoFrameFlag(boolean noFrameFlag)
	{
		this.noFrameFlag = noFrameFlag;
	}

	public final void setNoFormatInputDates(boolean noFormatInputDates)
	{
		this.noFormatInputDates = noFormatInputDates;
	}

	public final void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public final void setPopUpStyle(String popUpStyle)
	{
		this.popUpStyle = popUpStyle;
	}

	public final int getSystemTime()
	{
		return systemTime;
	}

	public final String getRemoteHostname()
	{
		return remoteHostname;
	}

	public final void setSystemTime(int systemTime)
	{
		this.systemTime = systemTime;
	}

	public final void setRemoteHostname(String remoteHostname)
	{
		this.remoteHostname = remoteHostname;
	}

	public final String getMessage()
	{
		return message;
	}

	public final String getServerVersion()
	{
		return serverVersion;
	}

	public final String getClientVersion()
	{
		return clientVersion;
	}

	public final void setMessage(String message)
	{
		this.message = message;
	}

	public final void setServerVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public final void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public final int getTraceCount()
	{
		return traceCount;
	}

	public final void setTraceCount(int traceCount)
	{
		this.traceCount = traceCount;
	}

	public final int getDeviceNumber()
	{
		return deviceNumber;
	}

	public final void setDeviceNumber(int deviceNumber)
	{
		this.deviceNumber = deviceNumber;
	}

	public final String getServerGroup()
	{
		return serverGroup;
	}

	public final void setServerGroup(String serverGroup)
	{
		this.serverGroup = serverGroup;
	}

	public final String getClientProcessId()
	{
		return clientProcessId;
	}

	public final void setClientProcessId(String clientProcessId)
	{
		this.clientProcessId = clientProcessId;
	}

	public final String getVerifyReturnCode1()
	{
		return verifyReturnCode1;
	}

	public final void setVerifyReturnCode1(String verifyReturnCode1)
	{
		this.verifyReturnCode1 = verifyReturnCode1;
	}

	public final boolean getCacheSessionFlag()
	{
		return cacheSessionFlag;
	}

	public final int getSystemDate()
	{
		return systemDate;
	}

	public final void setSystemDate(int systemDate)
	{
		this.systemDate = systemDate;
	}

	public final void setCacheSessionFlag(boolean cacheSessionFlag)
	{
		this.cacheSessionFlag = cacheSessionFlag;
	}

	public final boolean getStoreAndForwardFlag()
	{
		return storeAndForwardFlag;
	}

	public final boolean getPostLocalHostFlag()
	{
		return postLocalHostFlag;
	}

	public final boolean getDontFormatFlag()
	{
		return dontFormatFlag;
	}

	public final String getFunctionId()
	{
		return functionId;
	}

	public final void setFunctionId(String functionId)
	{
		this.functionId = functionId;
	}

	public final void setStoreAndForwardFlag(boolean storeAndForwardFlag)
	{
		this.storeAndForwardFlag = storeAndForwardFlag;
	}

	public final void setPostLocalHostFlag(boolean postLocalHostFlag)
	{
		this.postLocalHostFlag = postLocalHostFlag;
	}

	public final void setDontFormatFlag(boolean dontFormatFlag)
	{
		this.dontFormatFlag = dontFormatFlag;
	}

	public final String getExitSuffix()
	{
		return exitSuffix;
	}

	public final void setExitSuffix(String exitSuffix)
	{
		this.exitSuffix = exitSuffix;
	}

	public final String getVerifyReturnCode2()
	{
		return verifyReturnCode2;
	}

	public final void setVerifyReturnCode2(String verifyReturnCode2)
	{
		this.verifyReturnCode2 = verifyReturnCode2;
	}

	public final String getServerId()
	{
		return serverId;
	}

	public final int getApplicationNumber()
	{
		return applicationNumber;
	}

	public final int getVersionNumber()
	{
		return versionNumber;
	}

	public final void setApplicationNumber(int applicationNumber)
	{
		this.applicationNumber = applicationNumber;
	}

	public final void setVersionNumber(int versionNumber)
	{
		this.versionNumber = versionNumber;
	}

	public final void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	/**
	 * Returns a field-for-field copy made by Object.clone. Every field is a primitive or an
	 * immutable String, so later setter calls on the copy and on the source never affect each
	 * other.
	 */
	public final VtiHeaderInfo makeClone()
	{
		try
		{
			// The class implements Cloneable, so Object.clone does not throw
			// CloneNotSupportedException here and the catch branch returning null is not taken.
			return (VtiHeaderInfo)clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public final int getTotalCalls()
	{
		return totalCalls;
	}

	public final String getReturnCode()
	{
		return returnCode;
	}

	public final void setReturnCode(String returnCode)
	{
		this.returnCode = returnCode;
	}

	public final void setTotalCalls(int totalCalls)
	{
		this.totalCalls = totalCalls;
	}

	public final String getWerks()
	{
		return werks;
	}

	public final void setWerks(String werks)
	{
		this.werks = werks;
	}

	public final int getTotalColumns()
	{
		return totalColumns;
	}

	public final void setTotalColumns(int totalColumns)
	{
		this.totalColumns = totalColumns;
	}

	public final String getVerifyReturnCode3()
	{
		return verifyReturnCode3;
	}

	public final void setVerifyReturnCode3(String verifyReturnCode3)
	{
		this.verifyReturnCode3 = verifyReturnCode3;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final String getVerifyExitSuffix()
	{
		return verifyExitSuffix;
	}

	public final void setVerifyExitSuffix(String verifyExitSuffix)
	{
		this.verifyExitSuffix = verifyExitSuffix;
	}

	public final int getStartTime()
	{
		return startTime;
	}

	public final void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}

	public final int getTotalLines()
	{
		return totalLines;
	}

	public final void setTotalLines(int totalLines)
	{
		this.totalLines = totalLines;
	}

	public final String getWorkArea()
	{
		return workArea;
	}

	public final void setWorkArea(String workArea)
	{
		this.workArea = workArea;
	}

	/**
	 * Leaves every field at its declared default: "" for strings, 0 for ints and false for flags.
	 */
	public VtiHeaderInfo()
	{
	}

	/**
	 * Assigns every field from its parameter, in the same order as the field declarations. Many
	 * neighbouring parameters share a type (runs of String, int or boolean), so two arguments
	 * passed in the wrong order still compile and silently land in the wrong fields; check each
	 * position against the field list when editing a call. Null arguments are stored as null and
	 * override the "" defaults.
	 */
	public VtiHeaderInfo(
		String userId,
		String password,
		String werks,
		String functionId,
		String process,
		String actionCode,
		String exitSuffix,
		String verifyExitSuffix,
		String verifyReturnCode1,
		String verifyReturnCode2,
		String verifyReturnCode3,
		String nextFunctionId,
		int systemDate,
		int systemTime,
		String title,
		String returnCode,
		String message,
		int totalCalls,
		int sessionId,
		int totalLines,
		int totalColumns,
		int startDate,
		int startTime,
		int applicationNumber,
		int versionNumber,
		String serverVersion,
		String clientVersion,
		String workArea,
		String clientProcessId,
		int traceCount,
		int deviceNumber,
		String localSessionId,
		boolean storeAndForwardFlag,
		boolean postLocalHostFlag,
		String serverId,
		boolean cacheSessionFlag,
		boolean noHeaderFlag,
		boolean noFooterFlag,
		boolean noFrameFlag,
		boolean noFormatInputDates,
		boolean noFormatInputTimes,
		String remoteAddress,
		String remoteHostname,
		String popUpStyle,
		String serverGroup,
		boolean dontFormatFlag)
	{
		// Plain assignment only: the argument references are kept as given, with no trimming,
		// defaulting or validation.
		this.userId = userId;
		this.password = password;
		this.werks = werks;
		this.functionId = functionId;
		this.process = process;
		this.actionCode = actionCode;
		this.exitSuffix = exitSuffix;
		this.verifyExitSuffix = verifyExitSuffix;
		this.verifyReturnCode1 = verifyReturnCode1;
		this.verifyReturnCode2 = verifyReturnCode2;
		this.verifyReturnCode3 = verifyReturnCode3;
		this.nextFunctionId = nextFunctionId;
		this.systemDate = systemDate;
		this.systemTime = systemTime;
		this.title = title;
		this.returnCode = returnCode;
		this.message = message;
		this.totalCalls = totalCalls;
		this.sessionId = sessionId;
		this.totalLines = totalLines;
		this.totalColumns = totalColumns;
		this.startDate = startDate;
		this.startTime = startTime;
		this.applicationNumber = applicationNumber;
		this.versionNumber = versionNumber;
		this.serverVersion = serverVersion;
		this.clientVersion = clientVersion;
		this.workArea = workArea;
		this.clientProcessId = clientProcessId;
		this.traceCount = traceCount;
		this.deviceNumber = deviceNumber;
		this.localSessionId = localSessionId;
		this.storeAndForwardFlag = storeAndForwardFlag;
		this.postLocalHostFlag = postLocalHostFlag;
		this.serverId = serverId;
		this.cacheSessionFlag = cacheSessionFlag;
		this.noHeaderFlag = noHeaderFlag;
		this.noFooterFlag = noFooterFlag;
		this.noFrameFlag = noFrameFlag;
		this.noFormatInputDates = noFormatInputDates;
		this.noFormatInputTimes = noFormatInputTimes;
		this.remoteAddress = remoteAddress;
		this.remoteHostname = remoteHostname;
		this.popUpStyle = popUpStyle;
		this.serverGroup = serverGroup;
		this.dontFormatFlag = dontFormatFlag;
	}

	public final String getActionCode()
	{
		return actionCode;
	}

	public final void setActionCode(String actionCode)
	{
		this.actionCode = actionCode;
	}

	public final String getUserId()
	{
		return userId;
	}

	public final String getPassword()
	{
		return password;
	}

	public final void setUserId(String userId)
	{
		this.userId = userId;
	}

	/**
	 * The password is kept as a plain String like the other fields, and any copy made by makeClone
	 * carries the same value.
	 */
	public final void setPassword(String password)
	{
		this.password = password;
	}

	public final boolean getNoFormatInputTimes()
	{
		return noFormatInputTimes;
	}

	public final void setNoFormatInputTimes(boolean noFormatInputTimes)
	{
		this.noFormatInputTimes = noFormatInputTimes;
	}

	public final int getStartDate()
	{
		return startDate;
	}

	public final void setStartDate(int startDate)
	{
		this.startDate = startDate;
	}

	public final boolean getNoHeaderFlag()
	{
		return noHeaderFlag;
	}

	public final boolean getNoFooterFlag()
	{
		return noFooterFlag;
	}

	public final boolean getNoFrameFlag()
	{
		return noFrameFlag;
	}

	public final void setNoHeaderFlag(boolean noHeaderFlag)
	{
		this.noHeaderFlag = noHeaderFlag;
	}

	public final void setNoFooterFlag(boolean noFooterFlag)
	{
		this.noFooterFlag = noFooterFlag;
	}

	public final void setProcess(String process)
	{
		this.process = process;
	}

	public final String getProcess()
	{
		return process;
	}

	public final String getRemoteAddress()
	{
		return remoteAddress;
	}
}
