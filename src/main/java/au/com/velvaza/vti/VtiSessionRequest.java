/*
 * Holds one host session request (header info, function keys, screen lines, screen tables and
 * transfer headers) and maps it to rows for the queue/database. getStorageProperties flattens the
 * inherited request id, the host interface id and every header field into one vti_sreq row.
 * setStorageProperties does the reverse: it rebuilds the header from such a row and clears the
 * per-call state from VtiClientRequest. getStorableData expands the request into an ordered list
 * of Storable rows that all carry the same request id, with values longer than 40 characters split
 * out into object headers and fixed-size data blocks.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Vector;

/**
 * The VtiSessionRequest object wraps all of the data needed for communication
 * with a host server.
 * @see au.com.velvaza.vti.VtiHostClientInterface
**/

public final class VtiSessionRequest
	extends VtiClientRequest
{
	//
	// Storage Support
	//

	private static StorageTable storageTable = new StorageTable(
		"vti_sreq", //Table Name
		"au.com.velvaza.vti.VtiSessionRequest", //Factory Name
		new StorageField[] {
			new StorageField("requestId", 25, 0, 1),
			new StorageField("hostInterfaceId", 4, 1),
			new StorageField("userId", 12, 0),
			new StorageField("werks", 4, 0),
			new StorageField("userPassword", 8, 0),
			new StorageField("functionId", 15, 0),
		    new StorageField("process", 15, 0),
		    new StorageField("actionCode", 15, 0),
		    new StorageField("exitSuffix", 3, 0),
		    new StorageField("verifyExitSuffix", 3, 0),
		    new StorageField("verifyReturnCode1", 3, 0),
		    new StorageField("verifyReturnCode2", 3, 0),
		    new StorageField("verifyReturnCode3", 3, 0),
		    new StorageField("nextFunctionId", 15, 0),
			new StorageField("systemDate", 8, 0),
			new StorageField("systemTime", 6, 0),
			new StorageField("title", 80, 0),
			new StorageField("returnCode", 3, 0),
			new StorageField("message", 79, 0),
			new StorageField("totalCalls", 8, 1),
			new StorageField("sessionId", 8, 0),
			new StorageField("totalLines", 3, 1),
			new StorageField("totalColumns", 3, 1),
			new StorageField("startDate", 8, 0),
			new StorageField("startTime", 6, 0),
			new StorageField("applicationNumber", 3, 1),
			new StorageField("versionNumber", 3, 1),
			new StorageField("serverVersion", 8, 0),
			new StorageField("clientVersion", 8, 0),
			new StorageField("workArea", 8, 0),
			new StorageField("clientProcessId", 15, 0),
			new StorageField("traceCount", 8, 1),
		    new StorageField("deviceNumber", 3, 1),
		    new StorageField("localSessionId", 20, 0),
		    new StorageField("storeAndForward", 1, 0),
		    new StorageField("postLocalHost", 1, 0),
		    new StorageField("serverId", 15, 0),
		    new StorageField("cacheSession", 1, 0),
		    new StorageField("noHeader", 1, 0),
		    new StorageField("noFooter", 1, 0),
		    new StorageField("noFrame", 1, 0),
		    new StorageField("noFmtInputDates", 1, 0),
		    new StorageField("noFmtInputTimes", 1, 0),
		    new StorageField("remoteAddress", 15, 0),
		    new StorageField("remoteHostname", 15, 0),
		    new StorageField("popUpStyle", 1, 0),
		    new StorageField("serverGroup", 32, 0),
		    new StorageField("dontFormat", 1, 0)
		}
	);

    /** @see au.com.velvaza.ecssdk.storage.Storable */
	public final StorageProperties getStorageProperties(StorageTable table) {
		// The property set is sized from the table passed in. Every header value is read through
		// headerInfo, so that field must be set first; on an object built with the no-arg
		// constructor, only setStorageProperties or setHeaderInfo sets it.
		StorageProperties storageProperties = new StorageProperties(table.getFields().length);
		storageProperties.setString("requestId", requestId_);
		// requestId_ and hostInterfaceId_ come from VtiClientRequest. Everything after these two
		// lines is read from headerInfo.
		storageProperties.setInteger("hostInterfaceId", hostInterfaceId_);
		storageProperties.setString("userId", headerInfo.getUserId());
		storageProperties.setString("userPassword", headerInfo.getPassword());
		storageProperties.setString("werks", headerInfo.getWerks());
		storageProperties.setString("functionId", headerInfo.getFunctionId());
		storageProperties.setString("process", headerInfo.getProcess());
		storageProperties.setString("actionCode", headerInfo.getActionCode());
		storageProperties.setString("exitSuffix", headerInfo.getExitSuffix());
		storageProperties.setString("verifyExitSuffix", headerInfo.getVerifyExitSuffix());
		storageProperties.setString("verifyReturnCode1", headerInfo.getVerifyReturnCode1());
		storageProperties.setString("verifyReturnCode2", headerInfo.getVerifyReturnCode2());
		storageProperties.setString("verifyReturnCode3", headerInfo.getVerifyReturnCode3());
		storageProperties.setString("nextFunctionId", headerInfo.getNextFunctionId());
		storageProperties.setInteger("systemDate", headerInfo.getSystemDate());
		storageProperties.setInteger("systemTime", headerInfo.getSystemTime());
		storageProperties.setString("title", headerInfo.getTitle());
		storageProperties.setString("returnCode", headerInfo.getReturnCode());
		storageProperties.setString("message", headerInfo.getMessage());
		storageProperties.setInteger("totalCalls", headerInfo.getTotalCalls());
		storageProperties.setInteger("sessionId", headerInfo.getSessionId());
		storageProperties.setInteger("totalLines", headerInfo.getTotalLines());
		storageProperties.setInteger("totalColumns", headerInfo.getTotalColumns());
		storageProperties.setInteger("startDate", headerInfo.getStartDate());
		storageProperties.setInteger("startTime", headerInfo.getStartTime());
		storageProperties.setInteger("applicationNumber", headerInfo.getApplicationNumber());
		storageProperties.setInteger("versionNumber", headerInfo.getVersionNumber());
		storageProperties.setString("serverVersion", headerInfo.getServerVersion());
		storageProperties.setString("clientVersion", headerInfo.getClientVersion());
		storageProperties.setString("workArea", headerInfo.getWorkArea());
		storageProperties.setString("clientProcessId", headerInfo.getClientProcessId());
		storageProperties.setInteger("traceCount", headerInfo.getTraceCount());
		storageProperties.setInteger("deviceNumber", headerInfo.getDeviceNumber());
		storageProperties.setString("localSessionId", headerInfo.getLocalSessionId());
		// This column takes the header's flag, not this object's own storeAndForwardFlag field.
		// The two can differ, and only the header's value is stored.
		storageProperties.setBoolean("storeAndForward", headerInfo.getStoreAndForwardFlag());
		storageProperties.setBoolean("postLocalHost", headerInfo.getPostLocalHostFlag());
		storageProperties.setString("serverId", headerInfo.getServerId());
		storageProperties.setBoolean("cacheSession", headerInfo.getCacheSessionFlag());
		storageProperties.setBoolean("noHeader", headerInfo.getNoHeaderFlag());
		storageProperties.setBoolean("noFooter", headerInfo.getNoFooterFlag());
		storageProperties.setBoolean("noFrame", headerInfo.getNoFrameFlag());
		storageProperties.setBoolean("noFmtInputDates", headerInfo.getNoFormatInputDates());
		storageProperties.setBoolean("noFmtInputTimes", headerInfo.getNoFormatInputTimes());
		storageProperties.setString("remoteAddress", headerInfo.getRemoteAddress());
		storageProperties.setString("remoteHostname", headerInfo.getRemoteHostname());
		storageProperties.setString("popUpStyle", headerInfo.getPopUpStyle());
		storageProperties.setString("serverGroup", headerInfo.getServerGroup());
		storageProperties.setBoolean("dontFormat", headerInfo.getDontFormatFlag());
		return storageProperties;
	}

	/**
	 * Gets the function keys passed to the host.
	 * @see au.com.velvaza.vti.VtiFunctionKey
	 * @return VtiFunctionKey array
	**/
	public final VtiFunctionKey[] getFunctionKeys() {
		return functionKeys;
	}

		/**
		 * Gets the screen lines.
		 * @see au.com.velvaza.vti.VtiScreenLine
		 * @return VtiScreenLine array
		**/
	public final VtiScreenLine[] getScreenLines() {
		return screenLines;
	}

		/**
		 * Sets the function keys passed to the host.
		 * @see au.com.velvaza.vti.VtiFunctionKey
		 * @param functionKeys VtiFunctionKey array
		**/
	public final void setFunctionKeys(VtiFunctionKey[] functionKeys) {
		this.functionKeys = functionKeys;
	}

		/**
		 * Sets the screen lines.
		 * @see au.com.velvaza.vti.VtiScreenLine
		 * @param screenLines VtiScreenLine array
		**/
	public final void setScreenLines(VtiScreenLine[] screenLines) {
		this.screenLines = screenLines;
	}

		/** @see au.com.velvaza.ecssdk.storage.Storable */
	public final void setStorageProperties(StorageTable table, StorageProperties storageProperties)
		throws StorageFieldFormatException
	{
		this.requestId_ = storageProperties.getString("requestId");
		// The value under the sapInterfaceId name is read first and passed as the second argument
		// of the hostInterfaceId read. postLocalHost and postLocalSap below use the same two-name
		// pattern.
		this.hostInterfaceId_ = storageProperties.getInteger("hostInterfaceId", storageProperties.getInteger("sapInterfaceId"));
		String userId = storageProperties.getString("userId");
		String password = storageProperties.getString("userPassword");
		String werks = storageProperties.getString("werks");
		String functionId = storageProperties.getString("functionId");
		String process = storageProperties.getString("process");
		String actionCode = storageProperties.getString("actionCode");
		String exitSuffix = storageProperties.getString("exitSuffix");
		String verifyExitSuffix = storageProperties.getString("verifyExitSuffix");
		String verifyReturnCode1 = storageProperties.getString("verifyReturnCode1");
		String verifyReturnCode2 = storageProperties.getString("verifyReturnCode2");
		String verifyReturnCode3 = storageProperties.getString("verifyReturnCode3");
		String nextFunctionId = storageProperties.getString("nextFunctionId");
		int systemDate = storageProperties.getInteger("systemDate");
		int systemTime = storageProperties.getInteger("systemTime");
		String title = storageProperties.getString("title");
		String returnCode = storageProperties.getString("returnCode");
		String message = storageProperties.getString("message");
		int totalCalls = storageProperties.getInteger("totalCalls");
		int sessionId = storageProperties.getInteger("sessionId");
		int totalLines = storageProperties.getInteger("totalLines");
		int totalColumns = storageProperties.getInteger("totalColumns");
		int startDate = storageProperties.getInteger("startDate");
		int startTime = storageProperties.getInteger("startTime");
		int applicationNumber = storageProperties.getInteger("applicationNumber");
		int versionNumber = storageProperties.getInteger("versionNumber");
		String serverVersion = storageProperties.getString("serverVersion");
		String clientVersion = storageProperties.getString("clientVersion");
		String workArea = storageProperties.getString("workArea");
		String clientProcessId = storageProperties.getString("clientProcessId");
		int traceCount = storageProperties.getInteger("traceCount");
		int deviceNumber = storageProperties.getInteger("deviceNumber");
		String localSessionId = storageProperties.getString("localSessionId");
		boolean storeAndForwardFlag = storageProperties.getBoolean("storeAndForward");
		boolean postLocalHostFlag = storageProperties.getBoolean("postLocalHost", storageProperties.getBoolean("postLocalSap"));
		String serverId = storageProperties.getString("serverId");
		boolean cacheSessionFlag = storageProperties.getBoolean("cacheSession");
		boolean noHeaderFlag = storageProperties.getBoolean("noHeader");
		boolean noFooterFlag = storageProperties.getBoolean("noFooter");
		boolean noFrameFlag = storageProperties.getBoolean("noFrame");
		boolean noFmtInputDates = storageProperties.getBoolean("noFmtInputDates");
		boolean noFmtInputTimes = storageProperties.getBoolean("noFmtInputTimes");
		String remoteAddress = storageProperties.getString("remoteAddress");
		String remoteHostname = storageProperties.getString("remoteHostname");
		String popUpStyle = storageProperties.getString("popUpStyle");
		String serverGroup = storageProperties.getString("serverGroup");
		boolean dontFormat = storageProperties.getBoolean("dontFormat");
		// Per-call state is not part of the stored row. A request loaded from storage therefore
		// starts unprocessed, with no host interface, requesting thread, exception or timeout.
		exception_ = null;
		hostInterface_ = null;
		processed_ = false;
		requestingThread_ = null;
		timeout_ = 0;
		// The header is rebuilt from scratch, with the values passed by position. The argument
		// order must match the VtiHeaderInfo constructor, and any new column needs a matching slot
		// here and in getStorageProperties. Function keys, screen lines, screen tables and
		// transfer headers are left untouched by this method.
		headerInfo = new VtiHeaderInfo(userId, password, werks, functionId, process, actionCode, exitSuffix,
				verifyExitSuffix, verifyReturnCode1, verifyReturnCode2, verifyReturnCode3,
				nextFunctionId, systemDate, systemTime, title, returnCode, message,
				totalCalls, sessionId, totalLines, totalColumns, startDate, startTime,
				applicationNumber, versionNumber, serverVersion, clientVersion, workArea,
				clientProcessId, traceCount, deviceNumber, localSessionId, storeAndForwardFlag, 
				postLocalHostFlag, serverId, cacheSessionFlag, noHeaderFlag, noFooterFlag,
				noFrameFlag, noFmtInputDates, noFmtInputTimes, remoteAddress, remoteHostname,
				popUpStyle, serverGroup, dontFormat);
		// After loading, this object's own flag is always true, whatever the stored
		// storeAndForward column held. That column only feeds headerInfo's flag.
		this.storeAndForwardFlag = true;
	}

	/**
	 * Leaves requestId_, headerInfo and every array at their defaults until setStorageProperties
	 * or the setters fill them.
	 */
	public VtiSessionRequest()
	{
	}

	//============================================================================
	// Non-Storage Related Methods and data
	//============================================================================

	private VtiHeaderInfo headerInfo;
	/**
	 * Read by getStorableData, which walks its length without a null check. Each entry's field id
	 * is compared with "", so it must not be null.
	 */
	private VtiScreenLine[] screenLines;
	/**
	 * Also walked by getStorableData without a null check, so it must be at least an empty array
	 * before storing.
	 */
	private VtiScreenTable[] screenTables;
	private VtiFunctionKey[] functionKeys;
	/**
	 * The only array that getStorableData checks for null. When it is null, transfer rows are left
	 * out.
	 */
	private VtiTransferHeader[] transferHeaders;
	/**
	 * Separate from headerInfo's store-and-forward flag. The constructor sets it and
	 * setStorageProperties forces it to true. setHeaderStoreAndForwardFlag does not change it.
	 */
	private boolean storeAndForwardFlag;

		/**
		 * Constructs a session request object for passing to the
		 * VtiHostClientInterface object methods.
		 * @param requestingThread Thread invoking the method
		 * @param hostClientInterface VtiHostClientInterface processing the request
		 * @param headerInfo containing the information needed to run a host method
		 * @param functionKeys containing the function keys to send to the host
		 * @param screenLines containing the screen lines
		 * @param screenTables containing the screen tables
		 * @param transferHeaders containing the transfer headers
		 * @param storeAndForwardFlag the store and forward flag
		**/
	public VtiSessionRequest(
		Thread requestingThread,
		VtiHostClientInterface hostClientInterface,
		VtiHeaderInfo headerInfo,
		VtiFunctionKey[] functionKeys,
		VtiScreenLine[] screenLines,
		VtiScreenTable[] screenTables,
		VtiTransferHeader[] transferHeaders,
		boolean storeAndForwardFlag)
	{
		super(requestingThread, hostClientInterface);
		// The id is the letter S, then the current time in milliseconds, an underscore and the
		// next request sequence number. A 13-digit millisecond reading plus the S and underscore
		// uses 15 characters, which leaves 10 for the sequence number within the 25-character
		// requestId column.
		requestId_ = "S" + System.currentTimeMillis()+ "_" + getNextRequestSequenceNumber();
		this.headerInfo = headerInfo;
		this.functionKeys = functionKeys;
		this.screenLines = screenLines;
		this.screenTables = screenTables;
		this.transferHeaders = transferHeaders;
		this.storeAndForwardFlag = storeAndForwardFlag;
	}

		/**
		 * Gets the storeAndForwardFlag.
		 * @return boolean
		**/
	public final boolean getStoreAndForwardFlag() {
		// Returns this object's flag, which may differ from
		// getHeaderInfo().getStoreAndForwardFlag().
		return storeAndForwardFlag;
	}

		/**
		 * Sets the store and forward flag of the header info.
		 * @param flag boolean
		**/
	public final void setHeaderStoreAndForwardFlag(boolean flag) {
		// Only the header copy changes. That copy is what getStorageProperties writes to the
		// storeAndForward column.
		headerInfo.setStoreAndForwardFlag( flag );
	}

		/**
		 * Gets the data to be stored in the queue/database.
		 * @return Storable array
		**/
	public final Storable[] getStorableData() {
		// Row order is: this request, activated function keys, screen lines with their object
		// headers, screen tables with their cells, transfer headers with their fields and data,
		// and finally the data blocks.
		Vector v = new Vector();
		v.addElement(this);
		VtiFunctionKey[] functionKeys = this.getFunctionKeys();
		// functionKeys must not be null here; an empty array simply adds no key rows.
		for (int i=0; i<functionKeys.length; i++) {
			// Only activated keys are stored. Each wrapper takes the next value of a static
			// counter in VtiSessionRequestFunctionKey as its sequence number.
			if (functionKeys[i].getActivatedFlag()) {
				v.addElement(new VtiSessionRequestFunctionKey(
					requestId_, functionKeys[i]));
			}
		}
		// dataLength is the running offset into sb. Each object header records where its full
		// value starts in the joined text, and how long it is.
		int dataLength = 0;
		StringBuffer sb = new StringBuffer();
		//When formatting the request, we must format further by the
		//data encountered. The contents of the data depend on its length.
		//Fields up to a certain size are flagged as "not in the object queue."
		//Fields greater than this amount are truncated and flagged as
		//"in the object queue" and appear in the object queue.
		for (int i=0; i<screenLines.length; i++) {
			// Lines with an empty field id are skipped entirely. They produce neither a screen
			// line row nor an object header.
			if (!screenLines[i].getFieldId().equals("")) {
				//Only screen lines with a field id are stored
				VtiSessionRequestScreenLine sreqScreenLine =
					new VtiSessionRequestScreenLine(requestId_, screenLines[i]);
				String fieldData = sreqScreenLine.getFieldValue();
				int size = fieldData.length();
				if (size > 40) {
					sreqScreenLine.setFieldValue(
						fieldData.substring(0, 40));
					sreqScreenLine.setObjectDataFlag(true);
					// Line and column are each padded to three characters with '0', which gives
					// the six-character id this header carries.
					String strLine = Converter.integerToString( sreqScreenLine.getLine() );
					String strColumn = Converter.integerToString( sreqScreenLine.getStartColumn() );
					String id = StringUtil.stringPad(strLine, 3, '0', true) +
							 StringUtil.stringPad(strColumn, 3, '0', true);
					v.addElement(new VtiSessionRequestObjectHeader(
						requestId_, id, "S", dataLength, size));
					sb.append(fieldData);
					dataLength += size; //Next block inserted next
				}
				// The screen line row is added after its object header. It is added whether or not
				// its value was cut.
				v.addElement(sreqScreenLine);
			}
		}
		// Each table adds one table row, then one cell row for every row and column, visited row
		// by row.
		for (int i=0; i<screenTables.length; i++) {
			VtiScreenTable st = screenTables[i];
			VtiSessionRequestScreenTable sreqScreenTable =
				new VtiSessionRequestScreenTable(requestId_, st);
			v.addElement(sreqScreenTable);
			int columns = st.getColumnCount();
			int rows = st.getRowCount();
			// The table's sequence number is shared by all its cell rows and forms the first three
			// characters of each long cell's 'T' id.
			int sequence = sreqScreenTable.getSequenceNumber();
			for (int j=0; j<rows; j++) {
				VtiScreenTableRow tr = st.getRow(j);
				for (int k=0; k<columns; k++) {
					String fieldValue = tr.getFieldValueAt(k);
					int size = fieldValue.length();
					boolean isObject = false;
					// Row and column here are 1-based, while the loop indexes start at 0. For
					// example, a 60-character value in table 2, row index 0, column index 3 gets
					// an id built from 2, 1 and 4, each padded to three characters. Its header
					// holds offset dataLength and length 60, and the cell keeps its first 40
					// characters with isObject true.
					if (size > 40) {
						String strSequenceNumber = Converter.integerToString( sequence );
						String strLine = Converter.integerToString( j+1 );
						String strColumn = Converter.integerToString( k+1 );
						String strId =
							StringUtil.stringPad(strSequenceNumber, 3, '0', true) +
							StringUtil.stringPad(strLine, 3, '0', true) +
							StringUtil.stringPad(strColumn, 3, '0', true);
						v.addElement(new VtiSessionRequestObjectHeader(
							requestId_, strId, "T", dataLength, size));
						sb.append(fieldValue);
						dataLength += size; //Next block inserted next
						// The cut is made only after the full value has been appended to sb, so
						// the buffer keeps all of it.
						fieldValue = fieldValue.substring(0, 40);
						isObject = true;
					}
					v.addElement(new VtiSessionRequestScreenTableData(
						requestId_, sequence, j+1, k+1, fieldValue, isObject));
				}
			}
		}
		if (transferHeaders != null) {
			for (int i=0; i<transferHeaders.length; i++) {
				// Keys are assigned before the transfer sequence is read. That sequence is then
				// passed with the request id to each field and data row of this header.
				transferHeaders[i].assignStorageKeys(requestId_);
				v.addElement(transferHeaders[i]);
				int transferSequence = transferHeaders[i].getTransferSequence();
				VtiTransferField[] fields = transferHeaders[i].getFields();
				VtiTransferData[] tData = transferHeaders[i].getData();
				for (int j=0; j<fields.length; j++) {
					fields[j].assignStorageKeys(requestId_, transferSequence);
					v.addElement(fields[j]);
				}
				for (int j=0; j<tData.length; j++) {
					tData[j].assignStorageKeys(requestId_, transferSequence);
					v.addElement(tData[j]);
				}
			}
		}
		// All long values share one buffer, joined in the same order as their headers. Splicing
		// the blocks back together in sequence order gives back this text, which the header
		// offsets index.
		String data = sb.toString();
		int size = data.length();
		// When no value exceeded 40 characters, the buffer is empty and no data blocks are added.
		if (size > 0) {
			// Block count rounds up. For example, 230 characters with BLOCK_SIZE 128 gives 230/128
			// = 1, and the remainder of 102 adds one more, so 2 blocks.
			int blocks = size/VtiSessionRequestObjectData.BLOCK_SIZE;
			if ( (size%VtiSessionRequestObjectData.BLOCK_SIZE)>0 ) blocks++;
			for (int i=0; i<blocks; i++) {
				// Block i starts at i*BLOCK_SIZE and is cut to at most BLOCK_SIZE characters. In
				// the 230-character example, block 1 holds characters 0 to 127 and block 2 holds
				// the last 102 characters.
				String s = data.substring(i*VtiSessionRequestObjectData.BLOCK_SIZE);
				if (s.length() > VtiSessionRequestObjectData.BLOCK_SIZE) {
					s = s.substring(0, VtiSessionRequestObjectData.BLOCK_SIZE);
				}
				// Block sequence numbers start at 1.
				v.addElement(new VtiSessionRequestObjectData(requestId_, i+1, s));
			}
		}
		Storable[] sa = new Storable[v.size()];
		// copyInto keeps the Vector's order, so the returned array follows the row order built
		// above.
		v.copyInto(sa);
		return sa;
	}

		/**
		 * Gets the headerInfo containing the header information needed by the
		 * host to perform a method.
		 * @see au.com.velvaza.vti.VtiHeaderInfo
		 * @return VtiHeaderInfo
		**/
	public final VtiHeaderInfo getHeaderInfo() { return headerInfo; }

		/**
		 * Sets the headerInfo containing the header information needed by the
		 * host to perform a method.
		 * @see au.com.velvaza.vti.VtiHeaderInfo
		 * @param headerInfo VtiHeaderInfo
		**/
	public final void setHeaderInfo(VtiHeaderInfo headerInfo) {
		// Replacing the header replaces every value that getStorageProperties writes except the
		// request id and host interface id.
		this.headerInfo = headerInfo;
	}

		/**
		 * Gets the storage table for this object type.
		 * @return StorageTable
		**/
	public final StorageTable getStorageTable() { return storageTable; }

		/**
		 * Gets the screenTables.
		 * @see au.com.velvaza.vti.VtiScreenTable
		 * @return VtiScreenTable[]
		**/
	public final VtiScreenTable[] getScreenTables() { return screenTables; }

		/**
		 * Sets the screenTables.
		 * @see au.com.velvaza.vti.VtiScreenTable
		 * @param tables VtiScreenTable[]
		**/
	public final void setScreenTables(VtiScreenTable[] tables) {
		// The array reference is kept as given, so changes the caller makes to it later show up in
		// getStorableData.
		this.screenTables = tables;
	}

		/**
		 * Gets the transferHeaders.
		 * @see au.com.velvaza.vti.VtiTransferHeader
		 * @return VtiTransferHeader[]
		**/
	public final VtiTransferHeader[] getTransferHeaders() { return transferHeaders; }

		/**
		 * Sets the transferHeaders.
		 * @see au.com.velvaza.vti.VtiTransferHeader
		 * @param tHeaders VtiTransferHeader[]
		**/
	public final void setTransferHeaders(VtiTransferHeader[] tHeaders) {
		// Passing null here makes getStorableData leave out all transfer rows.
		this.transferHeaders = tHeaders;
	}

}
