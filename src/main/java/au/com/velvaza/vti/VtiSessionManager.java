/*
 * Runs one request/reply cycle of a client session. submitRequest finds the application version,
 * the current function and the event chosen by the activated function key. It then runs input
 * formatting, host calls, local database processing, Java exits, binary file handling,
 * logoff/logon handling and the build of the next screen, and writes the results back into the
 * session. Every step reports its outcome through three StringHandles (return code, pop-up style,
 * message), which later steps may overwrite, and through a processedFlag holding one of the
 * TRANSACTION_ codes. Local database work shares one StorageHandler held in an ObjectHandle;
 * commitLdbProcessing and rollbackLdbProcessing both release it and empty the handle, so whichever
 * runs first ends the transaction, and screenTableInputProcessing and screenTableOutputProcessing
 * copy between the flat screen lines and the table row data before and after processing.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.handle.BooleanHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds only static methods and the status constants below; there are no other fields, so
 * everything a method works on arrives as an argument or through a handle.
 */
public final class VtiSessionManager {

	// data items
	public static final int TRANSACTION_NOT_PROCESSED    = 0;
	/**
	 * Status codes returned by processAgainstHost and kept in submitRequest's processedFlag.
	 * TRANSACTION_NOT_PROCESSED is never returned by the host path, so it means no host call has
	 * been made yet, and submitRequest runs its local stages only while the flag still holds it.
	 * FAILED covers host errors, a non-zero or non-numeric host return code, a failed LDB reply
	 * update and an exception caught in processAgainstHost.
	 */
	public static final int TRANSACTION_FAILED           = 1;
	/**
	 * Returned only when the host interface is unavailable and the event does not allow
	 * store-and-forward; submitRequest rolls back for it and, except from INIT, refuses to move to
	 * a host function.
	 */
	public static final int TRANSACTION_FAILED_HOST_DOWN = 2;
	/**
	 * Returned when the request was queued by VtiStoreAndForwardManager or the host reported it
	 * stored; submitRequest commits for it, lets a logoff event log off locally and, in the
	 * next-screen stage, reports "000" like local processing.
	 */
	public static final int TRANSACTION_STORED           = 3;
	/**
	 * Returned when the host answered "OFF", or answered with an empty or zero-valued return code
	 * after any LDB reply data was applied.
	 */
	public static final int TRANSACTION_PROCESSED        = 4;
	
	/**
	 * Builds a copy of value with every & directive replaced. The directive name is matched
	 * case-insensitively by upper-casing the rest of the string, and each branch advances i by the
	 * directive's length so that the loop's own i++ steps past its last character. Example:
	 * "LOT&plant-&(qty)" with header werks "1000" and screen field QTY holding "5" becomes
	 * "LOT1000-5".
	 */
	public static final String performVariableSubstitutions(VtiHeaderInfo headerInfo, VtiScreenLine[] screenLines, String value) {
		StringBuffer substitutionResult = new StringBuffer();
		char key;
		String directiveData;
		VtiScreenLine screenLine;
		String lineValue;

		// Substitutions:
		// 
		// &(<SF>)     		substitute screen field <SF> value
		// &PLANT      		header werks
		// &WORKAREA   		header work area
		// &DEVID      		header device number
		// &APPID      		header application number
		// &VERID      		header version number
		// &FUNCTION   		header function ID
		// &USERID     		header user ID
		// &SERVERGROUP		VTI server group name
		// &SERVERID   		VTI server name
		// &DATE			yyyyMMdd
		// &TIME			HHmmss
		// &TIMESTAMP		yyyyMMddHHmmss
		// &SESSIONID      	header session ID
		// &AMPERSAND		write &
		// &AMP				write &

		int len = value.length();
		int i;

		// Get the current date
		long now = System.currentTimeMillis();

		// Do it
		for (i=0; i<len; i++) {
			key = value.charAt(i);
			// A '&' that is the last character has no directive after it and is copied unchanged
			// by the else branch.
			if ((key == '&') && (i<len-1)) {
				// directiveData runs to the end of value, so the startsWith tests see the
				// directive name plus whatever text follows it; the upper-casing also means field
				// ids inside &( ) are looked up in upper case.
				directiveData = value.substring(i+1).toUpperCase();
				if (directiveData.startsWith("(")) {
					int kindexclose = directiveData.indexOf(")");
					// kindexclose is the index of ")" within directiveData, where index 0 is "(";
					// it must be above 1, so "&()" and a missing ")" both fall to the else branch,
					// which writes only the '&' and leaves the rest to be copied as plain text.
					if (kindexclose>1) {
						// An unknown field writes nothing, but the whole &(...) directive is still
						// consumed.
						screenLine = VtiUtilities.getScreenLine(screenLines, directiveData.substring(1,kindexclose));
						if (screenLine!=null) {
							lineValue = screenLine.getFieldValue();
							substitutionResult.append(lineValue);				
						}
						// Skips the field name and both brackets: for "&(QTY)" kindexclose is 4,
						// so i moves from the '&' to the ')' and the loop increment passes it.
						i += kindexclose+1;						
					}
					else {
						substitutionResult.append(key); // missing ")"
					}
				}
				else if (directiveData.startsWith("AMPERSAND")) {
					// AMPERSAND is tested before AMP because "&AMPERSAND" also starts with AMP; in
					// the other order it would come out as "&ERSAND".
					substitutionResult.append('&');
					i += 9;
				}
				else if (directiveData.startsWith("AMP")) {
					substitutionResult.append('&');
					i += 3;
				}
				else if (directiveData.startsWith("APPID")) {
					// Numeric header values are converted to text and padded to three characters
					// with '0' by StringUtil.stringPad, as DEVID and VERID are below.
					substitutionResult.append(StringUtil.stringPad(Converter.integerToString(headerInfo.getApplicationNumber()), 3, '0', true));
					i += 5;
				}
				else if (directiveData.startsWith("DATE")) {
					// DATE and TIME both format the single instant captured in now, so the &DATE
					// and &TIME results of one call come from the same moment.
					substitutionResult.append(DateFormatter.format("yyyyMMdd", now));
					i += 4;
				}
				else if (directiveData.startsWith("DEVID")) {
					substitutionResult.append(StringUtil.stringPad(Converter.integerToString(headerInfo.getDeviceNumber()), 3, '0', true));
					i += 5;
				}
				else if (directiveData.startsWith("FUNCTION")) {
					substitutionResult.append(headerInfo.getFunctionId());
					i += 8;
				}
				else if (directiveData.startsWith("PLANT")) {
					substitutionResult.append(headerInfo.getWerks());
					i += 5;
				}
				else if (directiveData.startsWith("SERVERGROUP")) {
					// SERVERGRP below is a shorter spelling that writes the same server group.
					substitutionResult.append(VtiServer.getServerGroup());
					i += 11;
				}
				else if (directiveData.startsWith("SERVERGRP")) {
					substitutionResult.append(VtiServer.getServerGroup());
					i += 9;
				}
				else if (directiveData.startsWith("SERVERID")) {
					substitutionResult.append(VtiServer.getServerId());
					i += 8;
				}
				else if (directiveData.startsWith("SESSIONID")) {
					substitutionResult.append(headerInfo.getSessionId());
					i += 9;
				}
				else if (directiveData.startsWith("TIMESTAMP")) {
					// TIMESTAMP must be tested before TIME, otherwise "&TIMESTAMP" would produce
					// the time followed by the literal text "STAMP".
					substitutionResult.append(DateFormatter.format("yyyyMMddHHmmss"));
					i += 9;
				}
				else if (directiveData.startsWith("TIME")) {
					substitutionResult.append(DateFormatter.format("HHmmss", now));
					i += 4;
				}
				else if (directiveData.startsWith("USERID")) {
					substitutionResult.append(headerInfo.getUserId());
					i += 6;
				}
				else if (directiveData.startsWith("VERID")) {
					substitutionResult.append(StringUtil.stringPad(Converter.integerToString(headerInfo.getVersionNumber()), 3, '0', true));
					i += 5;
				}
				else if (directiveData.startsWith("VTISERVER")) {
					// VTISERVER writes the same server id as SERVERID.
					substitutionResult.append(VtiServer.getServerId());
					i += 9;
				}
				else if (directiveData.startsWith("WORKAREA")) {
					substitutionResult.append(headerInfo.getWorkArea());
					i += 8;
				}
				else {
					// An unrecognised directive keeps its '&', and the characters after it are
					// copied as ordinary text, so "&FOO" stays "&FOO".
					substitutionResult.append('&');
				}
			}
			else {
				substitutionResult.append(key);
			}
		}

		return substitutionResult.toString();
	}
	
	/**
	 * Catches exceptions around processTransactionAgainstHost() so that we never lose the
	 * VTI transaction through an uncaught exception.
	 */
	public static final int processAgainstHost(VtiSession session, VtiSessionState sessionState, ObjectHandle transferHeadersHandle, ObjectHandle storageHandlerHandle, boolean storeAndForwardFlag, String okMessage, String okPopUpStyle, BooleanHandle requestSentHandle, StringHandle returnCodeHandle, StringHandle popUpStyleHandle, StringHandle messageHandle) {

		// Shown before the call because processTransactionAgainstHost can block, first waiting for
		// the heartbeat and then for the host reply.
		session.getConnection().displayMessage("!VTI_MSGFMT_WAITING_FOR_HOST");

		// Starts as FAILED so that an exception leaves the caller with a failure status;
		// submitRequest rolls back the LDB work for that status.
		int processedFlag = VtiSessionManager.TRANSACTION_FAILED;
		try {
			processedFlag = processTransactionAgainstHost(session, sessionState, transferHeadersHandle, storageHandlerHandle, storeAndForwardFlag, okMessage, okPopUpStyle, requestSentHandle, returnCodeHandle, popUpStyleHandle, messageHandle);			
		} catch (Exception ex) {
			// Only Exception subclasses are caught here and Errors propagate; the handles get the
			// standard 999 return code with pop-up style E, the same pair every failure path in
			// this class uses.
			String errMsg = Resources.get("VTI_MSGFMT_HOST_TRANSACTION_UNCAUGHT_EX");
			Log.error(errMsg, ex);
			returnCodeHandle.set("999");
			popUpStyleHandle.set("E");
			messageHandle.set(errMsg);
		}

		return processedFlag;
	}
	
	/**
	 * Moves the cursor to the first line whose field id equals cursorFieldId and whose in/out
	 * indicator is "I"; if no line matches, every cursor flag is left as it was.
	 */
	public static final void setCursorPosition(VtiScreenLine[] screenLines, String cursorFieldId) {
		int i;
				
		for (i=0; i<screenLines.length; i++) {
			if (screenLines[i].getFieldId().equals(cursorFieldId) && screenLines[i].getInOutIndicator().equals("I")) {
				setCursorPosition(screenLines, i);
				return;
			}
		}
	}
	
	/**
	 * Sets the cursor flag on the line at cursorLineNumber and clears it on every other line, so
	 * at most one line carries it; an index outside the array clears them all.
	 */
	public static final void setCursorPosition(VtiScreenLine[] screenLines, int cursorLineNumber) {
		int i;
		
		for (i=0; i<screenLines.length; i++) {
			screenLines[i].setCursorPosFlag(i==cursorLineNumber);
		}
	}
	
	/**
	 * Scrolls screenTable to the page holding cursorRow, a 1-based row of the whole table, and
	 * puts the cursor on that row. With cursorFieldId null the cursor goes to the row's input cell
	 * with the lowest table column; otherwise it goes to the cell in the column whose field id
	 * matches. The top row is set even when no matching line is found, and in that case the cursor
	 * flags are unchanged.
	 */
	public static final void setCursorPosition(VtiScreenLine[] screenLines, VtiScreenTable screenTable, int cursorRow, String cursorFieldId) {
		int i;
		int kcurs;
		VtiScreenLine screenLine;
		
		int tableNumber = screenTable.getTableNumber();
		int occurs = screenTable.getOccurs();
		
		// Set the top row if necessary
		int topRow = 1;
		// With occurs 0 the table is not paged and the top row stays 1.
		if (occurs > 0) {
			// Example: with occurs 5 and cursorRow 7, topRow is 7 - 1 = 6 and tableRow is 7 -
			// 6 + 1 = 2.
			topRow = cursorRow - ((cursorRow - 1) % occurs);
		}
		screenTable.setTopRow(topRow);

		// Transform onto page
		int tableRow = cursorRow - topRow + 1;

		// Try and handle it
		int kcursCol = -1;

		int scrLineNum = -1;
		// Candidates are the expanded row lines of this table for visible row tableRow; template
		// lines have table row 0 and never match.
		if (cursorFieldId==null) {
			for (i=0; i<screenLines.length; i++) {
				screenLine = screenLines[i];
				if ((screenLine.getTableNumber()==tableNumber) && (screenLine.getTableRow()==tableRow)) {
					if (screenLine.getInOutIndicator().equals("I")) {
						kcurs = screenLine.getTableColumn();
						// kcursCol below zero means no candidate yet, so the first input cell is
						// taken; a later one replaces it only if its column is smaller.
						if ((kcurs<kcursCol) || (kcursCol<0)) {
							scrLineNum = i;
							kcursCol = kcurs;
						}
					}
				}
			}
			if (scrLineNum>=0) {
				setCursorPosition(screenLines, scrLineNum);
			}
		}
		else {
			// The field id is resolved to a table column through the table's column definitions;
			// the row line found for that column gets the cursor whether or not it is an input
			// field.
			VtiScreenTableColumn[] screenTableColumns = screenTable.getColumns();
			for (i=0; i<screenTableColumns.length; i++) {
				if (screenTableColumns[i].getFieldId().equals(cursorFieldId)) {
					kcursCol = screenTableColumns[i].getTableColumn();
					break;
				}
			}
			// If no column has that field id, kcursCol stays -1 and nothing further is changed.
			if (kcursCol>=0) {
				for (i=0; i<screenLines.length; i++) {
					screenLine = screenLines[i];
					if ((screenLine.getTableNumber()==tableNumber) && (screenLine.getTableRow()==tableRow) && (screenLine.getTableColumn()==kcursCol)) {
						VtiSessionManager.setCursorPosition(screenLines, i);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * For every table with an active row, passes the field values of the third array, together
	 * with the first array as templates, to VtiSessionManagerLdb.restoreTableWorkFields.
	 * submitRequest passes the current lines first and the clone taken before processing third, so
	 * the values handed over are those from before processing.
	 */
	private static final void restoreActiveRowTableWorkFields(VtiScreenLine[] templateScreenLines, VtiScreenTable[] screenTables, VtiScreenLine[] screenLines) {
		int i;
		String[] fieldValues;
		int activeRow;

		for (i=0; i<screenTables.length; i++) {
			activeRow = screenTables[i].getActiveRow();
			// Active rows are set by screenTableInputProcessing and reset to 0 at the end of every
			// submitRequest, so only tables given an active row during this request are touched.
			if (activeRow>0) {
				fieldValues = VtiUtilities.getScreenLineFieldValues(screenLines);
				VtiSessionManagerLdb.restoreTableWorkFields(screenTables[i], templateScreenLines, fieldValues);
			}
		}
	}
	
	/**
	 * Loads className by reflection, hands it the session, header, keys, screen lines, tables,
	 * this host interface's styles and the storage handle, and runs it. Its VtiUserExitResult is
	 * turned into the three output handles. The method returns true only when the exit's return
	 * code is zero; a load failure, a wrong type or a thrown exception sets 999/E and returns
	 * false.
	 */
	private static final boolean invokeUserExit(String className, boolean noCommitFlag, VtiSession session, VtiHeaderInfo headerInfo, VtiFunctionKey[] functionKeys, VtiScreenLine[] screenLines, VtiScreenTable[] screenTables, ObjectHandle storageHandlerHandle, StringHandle returnCodeHandle, StringHandle popUpStyleHandle, StringHandle messageHandle) {
		String returnCode;
		String popUpStyle;
		String message;

		VtiUserExit userExit = null;
		Throwable resultException = null;
		try {
			// The class needs a public no-argument constructor. NoClassDefFoundError is an Error,
			// not an Exception, so it is caught separately, and a missing dependent class is
			// reported the same way as a missing class.
			Object exitObj = Class.forName(className).newInstance();
			// A loaded class that does not implement VtiUserExit is rejected without being run.
			if (exitObj instanceof VtiUserExit) {
				userExit = (VtiUserExit)exitObj;
			}
			else {
				Log.error("!VTI_MSGFMT_WRONG_ANCESTOR", className, "au.com.velvaza.vti.VtiUserExit.");
				returnCodeHandle.set("999");
				popUpStyleHandle.set("E");
				messageHandle.set(Resources.get("VTI_MSGFMT_USER_EXIT_LOAD"));
				return false;					
			}
		}
		catch (NoClassDefFoundError ex) {
			resultException = ex;
		}
		catch (Exception ex) {
			resultException = ex;
		}

		if (resultException!=null) {
			Log.error("!VTI_MSGFMT_USER_EXIT_LOAD_FOR_CLASS", className, resultException);
			returnCodeHandle.set("999");
			popUpStyleHandle.set("E");
			messageHandle.set(Resources.get("VTI_MSGFMT_USER_EXIT_LOAD"));
			return false;	
		}

		// No DB commit?
		if (!noCommitFlag) {
			// Commits and releases any open LDB transaction before the exit runs and leaves the
			// handle empty, so a later rollback in submitRequest cannot undo work done before this
			// point. With noCommitFlag the transaction stays open, and earlier work remains in the
			// same transaction as anything done later through the handle.
			commitLdbProcessing(storageHandlerHandle);
		}

		// Set up all the stuff on the User-Exit object

		// Style and colours that apply to this host interface
		Enumeration styles = VtiStyleAndColorManager.getStyles();
		// Only styles whose host interface id equals this session's are passed to the exit along
		// with the screen lines.
		Vector hostStyles = new Vector();
		int hostInterfaceId = session.getHostInterface().getHostInterfaceId();
		VtiStyle style;
		while (styles.hasMoreElements()) {
			style = (VtiStyle)styles.nextElement();
			if (style.getHostInterfaceId() == hostInterfaceId) {
				hostStyles.addElement(style);
			}
		}
		VtiStyle[] styleArray = new VtiStyle[hostStyles.size()];
		hostStyles.copyInto(styleArray);
		
		// Objects
		userExit.setSession(session);
		userExit.setHeaderInfo(headerInfo);
		userExit.setFunctionKeys(functionKeys);
		userExit.setScreenLines(screenLines, styleArray);
		userExit.setScreenTables(screenTables);

		// StorageHandler handle
		userExit.setStorageHandlerHandle(storageHandlerHandle);

		// Execute the code!
		VtiUserExitResult result = null;
		Throwable exitException = null;
		try {
			// The objects passed in are the same ones submitRequest goes on to use, so changes the
			// exit makes to them remain after it returns.
			result = userExit.execute();
		}
		catch (ThreadDeath ex) {
			// ThreadDeath is rethrown so a stopped thread still ends; every other Throwable,
			// Errors included, becomes a logged 999 failure.
			throw ex;
		}
		catch (Throwable ex) {
			exitException = ex;
		}
		
		// Deal with exceptions
		if (exitException!=null) {
			// VtiExitException and other throwables differ only in the log message; the client
			// sees the same user-exit error text for both.
			if (exitException instanceof VtiExitException) {
				Log.error("!VTI_MSGFMT_USER_EXIT_ERROR_FOR_CLASS", className, exitException);
			}
			else {
				Log.error("!VTI_MSGFMT_USER_EXIT_UNCAUGHT_EX", className, exitException);
			}
			returnCodeHandle.set("999");
			popUpStyleHandle.set("E");
			messageHandle.set(Resources.get("VTI_MSGFMT_USER_EXIT_ERROR"));
			return false;
		}

		// Process the result directly or interpret a null as success
		int returnCodeInt = 0;
		String returnCodeString = "";
		// A null result is replaced by a new VtiUserExitResult, so that object's default values
		// decide the outcome.
		if (result==null) {
			result = new VtiUserExitResult();
		}
		returnCodeInt = result.getReturnCode();
		int popUpStyleInt = result.getPopUpStyle();
		message = result.getMessage();
		VtiUserExitScreenField cursorPosition = result.getCursorField();

		// Set the return code cleanly according to the rules
		returnCodeString = Converter.integerToString(returnCodeInt);

		// The return code is forced to three characters: 1234 becomes "123", and shorter text such
		// as "5" is padded with '0' by StringUtil.stringPad.
		if (returnCodeString.length()>3) { returnCodeString = returnCodeString.substring(0, 3); }	
		else if (returnCodeString.length()<3) { returnCodeString = StringUtil.stringPad(returnCodeString, 3, '0', true); }

		// NULL message is OK
		if (message==null) {
			message = "";
		}
		
		// No message means no pop-up style
		message = message.trim();
		// An empty message, after trimming, clears the pop-up style whatever the exit asked for;
		// otherwise 1, 2 and 3 map to "I", "W" and "E", and any other number maps to "".
		if (message.equals("")) {
			popUpStyle = "";
		}
		else {
			switch (popUpStyleInt) {
			case 1:
				popUpStyle = "I";
				break;
			case 2:
				popUpStyle = "W";
				break;
			case 3:
				popUpStyle = "E";
				break;
			default:
				popUpStyle = "";	
			}
		}

		returnCode = returnCodeString;

		returnCodeHandle.set(returnCode);
		popUpStyleHandle.set(popUpStyle);

		messageHandle.set(message);

		// The cursor moves only when the result names a field; otherwise the screen keeps its
		// current cursor.
		if (cursorPosition!=null) {
			userExit.setCursorPosition(cursorPosition);
		}
		
		// Return success in case the caller wants to know
		return returnCodeInt==0;
	}
	
	/*
	 * Description		: submit the current session to the host system and process the reply.  This is the main
	 * 					: processing function of the VTI server.
	 * 
	 * Input parameters : session
	 * 
	 * Return parameters: false if the client session has been ended, true otherwise
	 */

	public static final boolean submitRequest(VtiSession session) {
		int i;
		String lineValue;
		String actionCode;
		String errorMessage;

		// The session is marked as used before any early return, so even a request that is turned
		// away updates it.
		session.setLastAccessed();

		// These locals start as the session's current objects and may be replaced by the host
		// reply, a restored saved state or the next function's templates; they are written into
		// the session only at the end or at logoff.
		VtiHostClientInterface hostClientInterface = session.getHostInterface(); 
		VtiApplicationConnection screenConnection = session.getConnection(); 
		VtiHeaderInfo headerInfo = session.getHeaderInfo(); 
		VtiFunctionKey[] functionKeys = session.getFunctionKeys();
		VtiScreenLine[] screenLines = session.getScreenLines();
		VtiScreenTable[] screenTables = session.getScreenTables();

		// Each failing step sets "999", "E" and a message and usually leaves through break
		// processing, while successful steps may set "000" or the host's values; whatever the
		// handles hold at the end is copied into the header.
		StringHandle returnCodeHandle = new StringHandle("");
		StringHandle popUpStyleHandle = new StringHandle("");
		StringHandle messageHandle = new StringHandle("");

		// localProcFlag means the next screen is built here from function templates rather than
		// taken from a host reply. hostProcFlag is true after a direct host call, and after a
		// post-local-host call only if a reply came back; while it is true, table work fields are
		// not restored.
		int processedFlag = TRANSACTION_NOT_PROCESSED;
		boolean localProcFlag = true;
		boolean hostProcFlag = false;

		// Is the application list still being loaded?
		if (!VtiApplicationCacheManager.hasApplicationList()) {
			// Until the application cache holds its list nothing can be resolved, so the client is
			// told to try again and its connection is ended; returning false tells the caller the
			// session is over.
			screenConnection.displayErrorMessage("!VTI_MSGFMT_STILL_INITIALISING");
			screenConnection.displayErrorMessage("!VTI_MSGFMT_TRY_AGAIN_LATER");
			screenConnection.dieWhenReady();
			return false;
		}

		// Application group, appl and version
		int hostInterfaceId = hostClientInterface.getHostInterfaceId();
		int applicationNumber = headerInfo.getApplicationNumber();
		int versionNumber = headerInfo.getVersionNumber();
		VtiApplicationVersion applicationVersion = null;
		
		try {
			applicationVersion = VtiApplicationCacheManager.getApplicationVersion(hostInterfaceId, applicationNumber, versionNumber);
		} catch (VtiApplicationNotLoadedException appNotLoadedEx) {
			// Status 0 is reported as application not found and 1 to 5 as not ready yet; every
			// path here ends the client connection.
			switch (appNotLoadedEx.getApplicationStatus()) {
				case 0:
					screenConnection.displayErrorMessage("!VTI_MSGFMT_APPL_NOT_FOUND");			
				break;
				case 1: 
				case 2:
				case 3:
				case 4:
				case 5:
					screenConnection.displayErrorMessage("!VTI_MSGFMT_APPL_NOT_READY");
					screenConnection.displayErrorMessage("!VTI_MSGFMT_TRY_AGAIN_LATER");
				break;
				default:
					screenConnection.displayErrorMessage("!VTI_MSGFMT_APPL_NOT_AVAILABLE");			
				break;					
			}
			
			screenConnection.dieWhenReady();
			
			return false;
		}

		// Work out the activated function key
		VtiFunctionKey activatedFKey = null;
		String activatedFKeyId = "";
		String activatedFKeyActionCode = null;
		
		// Scan the array for an activated function key
		for (i=0; i<functionKeys.length; i++) {
			// The first activated key wins; its id is used later for binary fields and table
			// scrolling.
			if (functionKeys[i].getActivatedFlag()) {
				activatedFKey = functionKeys[i];
				activatedFKeyId = activatedFKey.getFunctionKeyId();
				activatedFKeyActionCode = activatedFKey.getActionCode();
				break;
			}
		}
		
		// No activated function key means default to FORMAT
		actionCode = activatedFKeyActionCode;
		// With no activated key, or a key without an action code, the event looked up is FORMAT.
		if (actionCode==null) {
			actionCode = "FORMAT";
		}
		
		// Work out the current function
		String functionId = headerInfo.getFunctionId();
		VtiFunction[] functions = applicationVersion.getFunctions();
		VtiFunction currentFunction = VtiUtilities.getFunction(applicationVersion.getFunctions(), functionId);
		VtiFunction nextFunction;

		// Any "break processing" falls through to the output formatting and session update below
		processing:
		if (currentFunction!=null) {
			// load the function if necessary						
			if (!currentFunction.getLoadedFlag()) {
				// loadFunction works through handles because it may replace both the version and
				// the function objects; after a successful load the locals are read back from the
				// handles.
				screenConnection.displayMessage("!VTI_MSGFMT_LOADING_FUNCTION", functionId);
				
				// Load the function
				ObjectHandle applicationVersionHandle = new ObjectHandle(applicationVersion);
				ObjectHandle functionHandle = new ObjectHandle(currentFunction);
				if (VtiApplicationCacheManager.loadFunction(applicationVersionHandle, functionHandle)) {
					applicationVersion = (VtiApplicationVersion)applicationVersionHandle.get();
					currentFunction = (VtiFunction)functionHandle.get();
				}
				else {
					// A load failure for INIT ends the connection and returns false; for any other
					// function it becomes a 999 error on the current screen.
					if (functionId.equalsIgnoreCase("INIT")) {
						screenConnection.displayErrorMessage("!VTI_MSGFMT_FUNCTION_LOAD_ERROR", functionId);
						screenConnection.dieWhenReady();
						return false;
					}
					else {
						returnCodeHandle.set("999");
						popUpStyleHandle.set("E");
						messageHandle.set(Resources.get("VTI_MSGFMT_FUNCTION_LOAD_ERROR", functionId));
						break processing;
					}
				}
			}

			// Mark the function as used now
			currentFunction.setLastUsed();

			// Got the event?
			VtiEvent[] events = currentFunction.getEvents();
			// The event is the first one of the function whose action code equals actionCode
			// exactly.
			VtiEvent event = null;
			for (i=0; i<events.length; i++) {
				if (events[i].getActionCode().equals(actionCode)) {
					event = events[i];
					break;
				}
			}
			if (event==null) {
				Log.error("!VTI_MSGFMT_EVENT_NOT_FOUND_FOR_APPL", new String[] {actionCode, functionId, Converter.integerToString(applicationNumber), Converter.integerToString(versionNumber)});
				errorMessage = Resources.get("VTI_MSGFMT_EVENT_NOT_FOUND", actionCode, functionId);
				returnCodeHandle.set("999");
				popUpStyleHandle.set("E");
				messageHandle.set(errorMessage);
				
				// Fall down and return from the method below
			}
			// Got the event now - process it
			else if ((event.getLocalEventFlag() && !event.getPostLocalHostFlag()) || !session.isBusy()) {				
				// The next function
				String nextFunctionId = event.getNextFunction();
				// An event runs when it is purely local (local and not posted to the host) or when
				// the session is not busy; otherwise the else branch near the end reports that a
				// host transaction is already under way.
				boolean functionChanged = false;
				// An empty or "N/A" next function means staying on the current one; the same rule
				// is applied again if an exit changes the next function id.
				if (nextFunctionId.equals("") || nextFunctionId.equalsIgnoreCase("N/A")) {
					nextFunctionId = functionId; // this will be used by default in most cases
				}
				nextFunction = VtiUtilities.getFunction(applicationVersion.getFunctions(), nextFunctionId);
				if (nextFunction==null) {
					Log.error("!VTI_MSGFMT_FUNCTION_NOT_FOUND_FOR_APPL", new String[] {nextFunctionId, Converter.integerToString(applicationNumber), Converter.integerToString(versionNumber)});
					errorMessage = Resources.get("VTI_MSGFMT_FUNCTION_NOT_FOUND", nextFunctionId);
					returnCodeHandle.set("999");
					popUpStyleHandle.set("E");
					messageHandle.set(errorMessage);

					// Fall down and return from the method below
				}
				else {
					String process = event.getProcess();

					// Handle format of input fields
					boolean[] forceFormatFields = new boolean[screenLines.length];
					// forceFormatFields[i] stays true unless converting line i from its input
					// format threw; lines skipped because of the no-format flags also stay true.
					VtiScreenLine screenLine;
					String formatErrorMessage = null;
					int formatErrorLine = -1;
					for (i=0; i<screenLines.length; i++) {
						screenLine = screenLines[i];
						forceFormatFields[i] = true;
						// When the header asks for unformatted input dates or times, input fields
						// of type D or T keep their raw text.
						if (screenLine.getInOutIndicator().equals("I") && ((headerInfo.getNoFormatInputDates() && screenLine.getFieldType().equals("D")) || (headerInfo.getNoFormatInputTimes() && screenLine.getFieldType().equals("T")))) {
							// Leave the input dates/times alone
						}
						else {
							try {
								screenLine.convertFromInputFormat();
							}
							catch (IllegalArgumentException iaEx) {
								// Every bad field is marked, but only the first one's index and
								// message are kept for the cursor and the error shown.
								forceFormatFields[i] = false;
								if (formatErrorLine<0) {
									formatErrorLine = i;
									formatErrorMessage = iaEx.getMessage();
								}
							}
						}
					}
					if (formatErrorLine>=0) {
						// A format error stops the event unless it is a FORMAT process without
						// import-screen-on-format, or a logoff event; in those two cases the bad
						// fields are cleared below and processing goes on.
						if ((!process.equals("FORMAT") || event.getImportScreenOnFormatFlag()) && !event.getLogoffFlag()) {
							returnCodeHandle.set("999");
							popUpStyleHandle.set("E");
							messageHandle.set(formatErrorMessage);								
							// The cursor goes to the first bad field. The fields that converted
							// are turned back into output format, and the bad ones keep the text
							// the user typed.
							setCursorPosition(screenLines, formatErrorLine);
							// Format the lines
							for (i=0; i<screenLines.length; i++) {
								// Because && binds tighter than ||, a line is reformatted if it is
								// not an input field, or if it is neither an input date nor an
								// input time kept raw; formatOutputFields uses the same test.
								if (forceFormatFields[i] && (!screenLines[i].getInOutIndicator().equals("I") || (!headerInfo.getNoFormatInputDates() || !screenLines[i].getFieldType().equals("D")) && (!headerInfo.getNoFormatInputTimes() || !screenLines[i].getFieldType().equals("T")))) {
									screenLines[i].convertToOutputFormat();
								}
							}
							break processing;
						}
						else {
							// Suppress the formatting errors for FORMAT and logoff events
							for (i=0; i<screenLines.length; i++) {
								// The bad values are cleared, so later processing sees empty
								// fields rather than text that cannot be converted.
								if (!forceFormatFields[i]) {
									screenLines[i].setFieldValue("");
								}
							}
						}
					}

					// A clone of the screen lines before processing
					VtiScreenLine[] originalScreenLines = VtiUtilities.cloneScreenLines(screenLines);

					// Save the session if necessary
					if (event.getSaveSessionFlag()) {
						// Clones are stored so later changes to the live objects do not alter the
						// saved copy; the copy is kept under the event's save id for a later
						// restore event.
						VtiHeaderInfo savedHeaderInfo = VtiUtilities.cloneHeaderInfo(headerInfo);
						VtiFunctionKey[] savedFunctionKeys = VtiUtilities.cloneFunctionKeys(functionKeys);
						VtiScreenLine[] savedScreenLines = VtiUtilities.cloneScreenLines(screenLines);
						VtiScreenTable[] savedScreenTables = VtiUtilities.cloneScreenTables(screenTables);
						VtiSessionState sessionState = new VtiSessionState(savedHeaderInfo, savedFunctionKeys, savedScreenLines, savedScreenTables);
						session.setSavedSessionState(event.getSaveId(), sessionState);
					}

					// screen table input processing
					if (screenTables.length>0) {
						// May throw away scroll events when building local data
						screenTableInputProcessing(screenTables, screenLines, activatedFKeyId, event.getLocalEventFlag());
					}

					// Create a handles
					ObjectHandle storageHandlerHandle = new ObjectHandle();
					// Both handles start empty. The storage handle is filled by whichever LDB step
					// first opens a transaction, and the transfer headers handle is passed to
					// ldbProcess and read by processTransactionAgainstHost when it builds the
					// request.
					ObjectHandle transferHeadersHandle = new ObjectHandle();
					
					// Non-local events are processed against the host
					if (!event.getLocalEventFlag()) {
						// A direct host call clears both flags; the post-local path below sets
						// them instead.
						headerInfo.setPostLocalHostFlag(false);
						headerInfo.setDontFormatFlag(false);
						
						// It's a non-local event
						VtiSessionState sessionState = new VtiSessionState(headerInfo, functionKeys, screenLines, screenTables);
						// The session state wraps the current objects; on a reply
						// processTransactionAgainstHost replaces them with the host's, and they
						// are read back right after the call.
						BooleanHandle requestSentHandle = new BooleanHandle(false);
						processedFlag = 
							processAgainstHost(
								session, 
								sessionState, 
								transferHeadersHandle, 
								storageHandlerHandle, 
								event.getStoreAndForwardFlag(), 
								event.getOkMessage(), 
								event.getOkPopUpStyle(), 
								requestSentHandle, 
								returnCodeHandle, 
								popUpStyleHandle, 
								messageHandle);
						// From here the host reply is the screen. localProcFlag false keeps the
						// template stage from replacing it, and the local stages below are skipped
						// because processAgainstHost never returns TRANSACTION_NOT_PROCESSED.
						headerInfo = sessionState.getHeaderInfo();
						functionKeys = sessionState.getFunctionKeys();
						screenLines = sessionState.getScreenLines();
						screenTables = sessionState.getScreenTables();
						localProcFlag = false;
						hostProcFlag = true;
					} // end of hand off to host
					
					// Execute the local processing
					if ((processedFlag==TRANSACTION_NOT_PROCESSED) && (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag())) {
						// Local processing runs only for events that made no host call, and for
						// restore-session events only with import-screen-on-format. On failure the
						// transaction is rolled back, the table rows are rebuilt for display and
						// the block is left.
						if (!VtiSessionManagerLdb.ldbProcess(screenConnection, currentFunction, event, headerInfo, screenLines, screenTables, transferHeadersHandle, storageHandlerHandle, returnCodeHandle, popUpStyleHandle, messageHandle)) {
							rollbackLdbProcessing(storageHandlerHandle);
							if (!hostProcFlag) {
								restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
							}
							// screenTableOutputProcessing returns a new array, so its result must
							// be assigned back to screenLines.
							screenLines = screenTableOutputProcessing(screenTables, screenLines);
							break processing;
						}						
					}
					
					if ((processedFlag==TRANSACTION_NOT_PROCESSED) && (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag())) {
						// Java verify/exit
						String javaExitPackageName = applicationVersion.getJavaExitPackageName();
						String javaExitClassName = event.getJavaExitClass();
						String javaVerifyExitClassName = event.getJavaVerifyExitClass();

						// Set the next function ID correctly
						String nextFunctionIdSave = headerInfo.getNextFunctionId();
						// The header carries the event's next function while the exits run, so
						// they can read or change it; the previous value is put back after the
						// exits and whenever an exit fails.
						headerInfo.setNextFunctionId(nextFunctionId);

						// Verify/exit
						boolean exitFlagOK;
						// The verify exit runs before the main exit and uses the event's verify
						// no-commit flag; the package name is prefixed when the application
						// version defines one.
						if (javaVerifyExitClassName!=null && !javaVerifyExitClassName.equals("")) {
							String exitClass;
							if (javaExitPackageName!=null && !javaExitPackageName.equals("")) {
								exitClass = javaExitPackageName + "." + javaVerifyExitClassName;
							}
							else {
								exitClass = javaVerifyExitClassName;
							}
							
							exitFlagOK = invokeUserExit(exitClass, event.getNoDbCommitVerifyFlag(), session, headerInfo, functionKeys, screenLines, screenTables, storageHandlerHandle, returnCodeHandle, popUpStyleHandle, messageHandle);									
							if (!exitFlagOK) {
								// put back the originally requested "next function ID"	
								headerInfo.setNextFunctionId(nextFunctionIdSave);								
								rollbackLdbProcessing(storageHandlerHandle);
								if (!hostProcFlag) {
									restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
								}
								screenLines = screenTableOutputProcessing(screenTables, screenLines);
								break processing;
							}
						}

						// User exit not used on FORMATs
						if (!process.equals("FORMAT") && (javaExitClassName!=null && !javaExitClassName.equals(""))) {								
							// The main exit is skipped for FORMAT processes even when the event
							// names one.
							String exitClass;
							if (javaExitPackageName!=null && !javaExitPackageName.equals("")) {
								exitClass = javaExitPackageName + "." + javaExitClassName;
							}
							else {
								exitClass = javaExitClassName;
							}

							exitFlagOK = invokeUserExit(exitClass, event.getNoDbCommitFlag(), session, headerInfo, functionKeys, screenLines, screenTables, storageHandlerHandle, returnCodeHandle, popUpStyleHandle, messageHandle);									
							if (!exitFlagOK) {
								// put back the originally requested "next function ID"									
								headerInfo.setNextFunctionId(nextFunctionIdSave);								
								rollbackLdbProcessing(storageHandlerHandle);
								if (!hostProcFlag) {
									restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
								}									
								screenLines = screenTableOutputProcessing(screenTables, screenLines);
								break processing;
							}									
						}

						// Did the function change?
						String newNextFunctionId = headerInfo.getNextFunctionId();
						// A changed next function id is resolved again. functionChanged is set
						// only here, and it later lets a restore-session event build the new
						// function's screen instead of restoring.
						if (newNextFunctionId==null) {
							newNextFunctionId = "";
						}
						if (!newNextFunctionId.equals(nextFunctionId)) {
							nextFunctionId = newNextFunctionId;
							if (nextFunctionId.equals("") || nextFunctionId.equalsIgnoreCase("N/A")) {
								nextFunctionId = functionId; // this will be used by default in most cases
							}
							nextFunction = VtiUtilities.getFunction(applicationVersion.getFunctions(), nextFunctionId);
							if (nextFunction==null) {
								Log.error("!VTI_MSGFMT_FUNCTION_NOT_FOUND_FOR_APPL", new String[] {nextFunctionId, Converter.integerToString(applicationNumber), Converter.integerToString(versionNumber)});
								errorMessage = Resources.get("VTI_MSGFMT_FUNCTION_NOT_FOUND", nextFunctionId);
								returnCodeHandle.set("999");
								popUpStyleHandle.set("E");
								messageHandle.set(errorMessage);
								rollbackLdbProcessing(storageHandlerHandle);
								if (!hostProcFlag) {
									restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
								}								
								screenLines = screenTableOutputProcessing(screenTables, screenLines);
								break processing;
							}
							functionChanged = true;
						}

						// put back the originally requested "next function ID"
						headerInfo.setNextFunctionId(nextFunctionIdSave);
					}

					// Write out the binary files
					if (processedFlag==TRANSACTION_NOT_PROCESSED && (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag())) {
						VtiScreenLine screenLine1;
						String kfKey;
						String fieldValue;
						String defaultValue;
						VtiScreenLine nextScreenLine;
						String binaryName;
						String binaryData;
						String binaryParentId;
						VtiBinaryFile binaryFile;						
						byte[] binaryHexData;
						boolean binarySaveOccurred =  false;
						// An input field of type Z belongs to this request if its aid key is empty
						// or matches the activated key. Its value is hex text, and the file name
						// comes from the current function's template value for the same field
						// after variable substitution. Both the value and that template value must
						// be non-empty.
						for (i=0; i<screenLines.length; i++) {
							screenLine1 = screenLines[i];
							if (screenLine1.getFieldType().equals("Z") && screenLine1.getInOutIndicator().equals("I")) {
								// This is a binary field - is it selected?
								kfKey = screenLine1.getAidFkey();
								if ((kfKey.length()<=0) || (kfKey.equals(activatedFKeyId))) {
									fieldValue = screenLine1.getFieldValue();
									nextScreenLine = VtiUtilities.getScreenLine(currentFunction.getScreenLines(), screenLine1.getFieldId());
									if (nextScreenLine==null) {
										defaultValue = "";
									}
									else {
										defaultValue = nextScreenLine.getFieldValue();
									}
									if (fieldValue.length()!=0 && defaultValue.length()!=0) {
										binaryName = performVariableSubstitutions(headerInfo, screenLines, defaultValue);
										binaryData = fieldValue;
										// A null decode result is logged as bad hex data and that
										// field is skipped; the other fields are still written.
										binaryHexData = HexEncoder.staticDecode(binaryData);
										if (binaryHexData==null) {
											Log.error("!VTI_MSGFMT_BAD_SLINE_BINARY_HEX_DATA", screenLine1.getFieldId());
										}
										else {
											// The parent id falls back from the line's own parent,
											// to the application's binary group, to the configured
											// default group.
											binaryParentId = screenLine1.getParentId();
											if (binaryParentId.length()==0) {
												binaryParentId = applicationVersion.getBinaryGroup();
												if (binaryParentId.length()==0) {
													binaryParentId = VtiServer.getConfigFile().getString("!VTI_CFGSECT_BINARY_FILES", "!VTI_CFGKEY_DEFAULT_BINARY_GROUP", "");
												}
											}
											binaryFile = new VtiBinaryFile(hostInterfaceId, binaryName, 0, "DOCUMENTS", currentFunction.getTitle(), "", binaryHexData.length, "", "BMP", "DOCUMENTS", binaryName, 0, binaryParentId, "");
											VtiBinaryFileManager.writeDynamicBinaryFile(binaryFile, binaryHexData, screenLine1.getBinaryManagerFlag());
											binarySaveOccurred = true;
										}
									}
								}
							}
						}
						
						// If any binary saves occurred then check the binary files
						if (binarySaveOccurred) {
							// The binary files are checked once after all writes, not once per
							// file.
							VtiBinaryFileManager.checkBinaryFiles(hostClientInterface, true, false);
						}
					}
					
					// POST local host event?
					if (processedFlag==TRANSACTION_NOT_PROCESSED && (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag())) {							
						// After local processing the event is still sent to the host, with the
						// header's post flag set. localProcFlag now follows the next function: for
						// a local next function the screen is still built here, and postIgnoreFlag
						// may discard the host's result.
						if (event.getPostLocalHostFlag()) {
							headerInfo.setPostLocalHostFlag(true);
							localProcFlag = nextFunction.getLocalFunctionFlag();
							headerInfo.setDontFormatFlag(localProcFlag);
							boolean postIgnoreFlag = event.getPostIgnoreFlag();
							if (!localProcFlag) {
								postIgnoreFlag = false;
							}
							
							VtiSessionState sessionState = new VtiSessionState(headerInfo, functionKeys, screenLines, screenTables);
							BooleanHandle requestSentHandle = new BooleanHandle(false);
							// The current outcome is saved so it can be put back if the host's
							// result is ignored.
							String savedReturnCode = returnCodeHandle.get();
							String savedPopUpStyle = popUpStyleHandle.get();
							String savedMessage = messageHandle.get();
							processedFlag = processAgainstHost(session, sessionState, transferHeadersHandle, storageHandlerHandle, event.getStoreAndForwardFlag(), event.getOkMessage(), event.getOkPopUpStyle(), requestSentHandle, returnCodeHandle, popUpStyleHandle, messageHandle);							
							// Ignoring does not apply when the host answered "OFF", so a host
							// logoff still takes effect; otherwise the status becomes PROCESSED
							// even if the call failed.
							if (postIgnoreFlag && !returnCodeHandle.get().equals("OFF")) {
								// Ignore the current return code
								returnCodeHandle.set(savedReturnCode);
								popUpStyleHandle.set(savedPopUpStyle);
								messageHandle.set(savedMessage);
								processedFlag = TRANSACTION_PROCESSED;
							}
							else if (localProcFlag && (processedFlag==TRANSACTION_PROCESSED) && !nextFunctionId.equalsIgnoreCase(functionId)) {
								// Manually update the session ID when we need to create a session - 
								// don't pass other processing directly back
								VtiHeaderInfo postHeaderInfo = sessionState.getHeaderInfo();							
								// The next function is local and differs from the current one, so
								// only the session id, return code and message of the host reply
								// are taken; the screen is built from templates below.
								int newSessionId = postHeaderInfo.getSessionId();
								String newReturnCode = postHeaderInfo.getReturnCode();
								String newMessage = postHeaderInfo.getMessage();
								headerInfo.setSessionId(newSessionId);
								headerInfo.setReturnCode(newReturnCode);
								headerInfo.setMessage(newMessage);
								returnCodeHandle.set(newReturnCode);
								messageHandle.set(newMessage);
							}
							else {
								// Any other outcome adopts the reply's objects; hostProcFlag
								// becomes true only when a reply actually came back.
								headerInfo = sessionState.getHeaderInfo();
								functionKeys = sessionState.getFunctionKeys();
								screenLines = sessionState.getScreenLines();
								screenTables = sessionState.getScreenTables();
								hostProcFlag = requestSentHandle.get();
							}
						}
					}

					// Commit or rollback?
					if (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag()) {
						// Both failure statuses undo the local database changes; NOT_PROCESSED,
						// STORED and PROCESSED commit them. Either call empties the handle.
						if (processedFlag==TRANSACTION_FAILED_HOST_DOWN || processedFlag==TRANSACTION_FAILED) {
							rollbackLdbProcessing(storageHandlerHandle);
						}
						else {
							commitLdbProcessing(storageHandlerHandle);
						}
					}

					// Return code check
					if (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag()) {
						// A logoff event that got no host reply, either because it was never sent
						// or because it was stored, logs off locally.
						if ((processedFlag==TRANSACTION_NOT_PROCESSED || processedFlag==TRANSACTION_STORED) && (event.getLogoffFlag())) {
							headerInfo.setActionCode("$LOGOFF");
							headerInfo.setMessage(Resources.get("VTI_MSGFMT_LOGGING_OFF"));
						}
						
						// A $LOGOFF action or a host return code of "OFF" ends the session. The
						// state is stored, the host is disconnected, the session is removed and
						// the message is shown, and false is returned so the caller stops serving
						// it.
						if ((headerInfo.getActionCode().equals("$LOGOFF") || headerInfo.getReturnCode().equals("OFF"))) {
							// Update the session
							session.setHeaderInfo(headerInfo);
							session.setFunctionKeys(functionKeys);
							session.setScreenLines(screenLines);
							session.setScreenTables(screenTables);
							
							// Logoff received from the host
							if (processedFlag==TRANSACTION_PROCESSED) {
								// Only a PROCESSED status means the logoff came from the host.
								Log.info("!VTI_MSGFMT_RECEIVED_LOGOFF_FROM_HOST");
								session.setSessionManagerLogoffNotified(true);
							}
							
							session.disconnectFromHost(true);
							VtiConnectionManager.removeSession(session);
							String message = headerInfo.getMessage();
							if (message==null || message.equals("")) {
								message = Resources.get("VTI_MSGFMT_LOGGING_OFF");
							}
							screenConnection.displayMessage(message);
							screenConnection.dieWhenReady();
							return false;
						}
					}

					// LOGON event
					if ((!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag()) && processedFlag!=TRANSACTION_FAILED) {
						// $LOGON reconnects to the host with the user id and password now in the
						// header, which are first copied into the session's own header. A failed
						// reconnect puts back the session's stored objects and reports 999.
						if (headerInfo.getActionCode().equals("$LOGON")) {
							// Force a disconnect and reconnect (poss new user/pwd details)
							String newUserId = headerInfo.getUserId();
							String newPassword = headerInfo.getPassword();
							VtiHeaderInfo connectHeaderInfo = session.getHeaderInfo();
							connectHeaderInfo.setUserId(newUserId);	
							connectHeaderInfo.setPassword(newPassword);
							session.disconnectFromHost(false);
							session.connectToHost();
							headerInfo.setSessionId(0);

							if (!session.isConnectedToHost()) {
								headerInfo = session.getHeaderInfo();
								functionKeys = session.getFunctionKeys();
								screenLines = session.getScreenLines();
								screenTables = session.getScreenTables();
									
								returnCodeHandle.set("999");
								popUpStyleHandle.set("E");
								messageHandle.set(Resources.get("VTI_MSGFMT_HOST_LOGON_FAILED"));

								break processing;
							}
						}
					}
										
					// Set any parameters
					VtiScreenLine templateLine;
					// Lines flagged as set-parameter store their trimmed value as a session
					// parameter under their parameter id; get-parameter lines of later screens
					// read these values back.
					if ((!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag()) && processedFlag!=TRANSACTION_FAILED) {
						for (i=0; i<screenLines.length; i++) {
							screenLine = screenLines[i];
							if (screenLine.getSetParameterFlag()) {
								session.setParameter(screenLine.getParameterId(), screenLine.getFieldValue().trim());
							}							
						}
					}
					// Template building runs only when the screen is built locally and the status
					// is not FAILED; otherwise the current objects, from the host or from local
					// processing, are what is displayed.
					if (localProcFlag && (processedFlag!=TRANSACTION_FAILED)) {
						VtiFunctionKey[] templateFkeys;
						VtiScreenLine[] templateLines;
						VtiScreenTable[] templateTables;
						String fieldValue;

						// Over to next function?
						int j;
						// Non-restore events, and restore events whose exit changed the function,
						// move on normally; other restore events take the saved session state in
						// the else branch.
						if (!event.getRestoreSessionFlag() || functionChanged) {
							// Staying on the same function keeps the current screen lines: only
							// header fields are refreshed, recalculated defaults are rewritten and
							// the table rows are rebuilt before the block is left.
							if (nextFunctionId.equalsIgnoreCase(functionId)) {
								headerInfo.setExitSuffix(event.getExitSuffix());
								headerInfo.setVerifyExitSuffix(event.getVerifyExitSuffix());
								headerInfo.setTotalLines(applicationVersion.getLines());	
								headerInfo.setTotalColumns(applicationVersion.getColumns());								
								headerInfo.setApplicationNumber(applicationNumber);
								headerInfo.setVersionNumber(versionNumber);
								headerInfo.setNoHeaderFlag(applicationVersion.getNoHeaderFlag());
								headerInfo.setNoFooterFlag(applicationVersion.getNoFooterFlag());
								headerInfo.setNoFrameFlag(applicationVersion.getNoFrameFlag());

								// Recalculate default values from the current function's template lines
								for (j=0; j<screenLines.length; j++) {
									screenLine = screenLines[j];

									// Recalculate?
									if (screenLine.getRecalculateDefaultFlag()) {
										// A recalculated line takes its text from the current
										// function's template line with the same id, or "" if
										// there is none, and then goes through variable
										// substitution.
										templateLine = VtiUtilities.getScreenLine(currentFunction.getScreenLines(), screenLines[j].getFieldId());
								
										// Not a template line?
										if (templateLine==null) {
											lineValue = "";
										}
										else {
											// Retrieve the text from the template line
											lineValue = templateLine.getFieldValue();
										}
										
										// Rewrite the value
										lineValue = performVariableSubstitutions(headerInfo, screenLines, lineValue);
										screenLine.setFieldValue(lineValue);
									}
								}

								// Update the table rows
								if (!hostProcFlag) {
									restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
								}
								screenLines = screenTableOutputProcessing(screenTables, screenLines);
								
								// Default to a return code of zero
								if ((processedFlag==TRANSACTION_NOT_PROCESSED) || (processedFlag==TRANSACTION_STORED)) {
									// A host reply's return code is kept; local and stored
									// outcomes are reported as "000".
									returnCodeHandle.set("000");
								}
								
								break processing;
							}
							else {
								// Get hold of the new function
								if (!nextFunction.getLoadedFlag()) {
									// The next function is loaded on demand like the current one
									// above; a load failure leaves the already committed changes
									// in place and reports 999.
									screenConnection.displayMessage("!VTI_MSGFMT_LOADING_FUNCTION", nextFunctionId);
									
									// Load the function
									ObjectHandle versionHandle = new ObjectHandle(applicationVersion);
									ObjectHandle functionHandle = new ObjectHandle(nextFunction);
									if (VtiApplicationCacheManager.loadFunction(versionHandle, functionHandle)) {
										applicationVersion = (VtiApplicationVersion)versionHandle.get();
										nextFunction = (VtiFunction)functionHandle.get();
									}
									else {
										returnCodeHandle.set("999");
										popUpStyleHandle.set("E");
										messageHandle.set(Resources.get("VTI_MSGFMT_FUNCTION_LOAD_ERROR", nextFunctionId));
										if (!hostProcFlag) {
											restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
										}
										screenLines = screenTableOutputProcessing(screenTables, screenLines);
										break processing;
									}
								}

								// Mark when the function was last loaded/used
								nextFunction.setLastUsed();

								// Host functions need a usable host connection
								if (!nextFunction.getLocalFunctionFlag()) {
									// Moving to a host function needs the host. After a local step
									// the session is connected if the interface is up with no
									// stored requests, and disconnected otherwise; after a host
									// reply the move is allowed only if no error return code is
									// set. From INIT the move is allowed even when the host is
									// unavailable.
									boolean goodReturnCode = true;
									if ((processedFlag==TRANSACTION_FAILED_HOST_DOWN) && !functionId.equals("INIT")) {
										goodReturnCode = false;
									}
									if ((processedFlag==TRANSACTION_NOT_PROCESSED)) {
										if (hostClientInterface.isConnectedToHost() && hostClientInterface.getStoredRequestCount()==0) {
											if (!session.isConnectedToHost()) {
												session.connectToHost();
												headerInfo.setSessionId(0);
												if (session.isConnectedToHost()) {
													screenConnection.displayPriorityMessage(VtiConstants.ONLINE_MODE_MESSAGE);		
												}
												else if (!functionId.equals("INIT")) {
													returnCodeHandle.set("999");
													popUpStyleHandle.set("E");
													messageHandle.set(Resources.get("VTI_MSGFMT_HOST_NOT_AVAILABLE"));

													goodReturnCode = false;
												}
											}
										}
										else {
											if (session.isConnectedToHost()) {
												session.disconnectFromHost(false);
												screenConnection.displayPriorityMessage(VtiConstants.OFFLINE_MODE_MESSAGE);
											}
											if (!functionId.equals("INIT")) {
												returnCodeHandle.set("999");
												popUpStyleHandle.set("E");
												messageHandle.set(Resources.get("VTI_MSGFMT_HOST_NOT_AVAILABLE"));

												goodReturnCode = false;
											}
										}
									}
									if (processedFlag==TRANSACTION_PROCESSED) {
										// When VtiUtilities.returnCodeSet reports a return code in
										// the handle, the move to the host function is refused.
										goodReturnCode = !VtiUtilities.returnCodeSet(returnCodeHandle);
									}
									
									if (!goodReturnCode) {
										if (!hostProcFlag) {
											restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
										}
										screenLines = screenTableOutputProcessing(screenTables, screenLines);
										break processing;
									}
								}
								
								// Save the session if necessary
								if (functionChanged && nextFunction.getSaveSessionFlag()) {
									// When an exit switched functions and the new function saves
									// sessions, the current screen is saved under the new
									// function's save id; table work fields are restored into the
									// clones, not into the live objects.
									VtiHeaderInfo savedHeaderInfo = VtiUtilities.cloneHeaderInfo(headerInfo);
									
									VtiFunctionKey[] savedFunctionKeys = VtiUtilities.cloneFunctionKeys(functionKeys);
									VtiScreenLine[] savedScreenLines = VtiUtilities.cloneScreenLines(screenLines);
									VtiScreenTable[] savedScreenTables = VtiUtilities.cloneScreenTables(screenTables);

									// Reset the table active row state
									if (!hostProcFlag) {
										restoreActiveRowTableWorkFields(savedScreenLines, savedScreenTables, originalScreenLines);
									}

									VtiSessionState sessionState = new VtiSessionState(savedHeaderInfo, savedFunctionKeys, savedScreenLines, savedScreenTables);							
									session.setSavedSessionState(nextFunction.getSaveId(), sessionState);
								}
								
								// Populate the function-based stuff in the header
								headerInfo.setFunctionId(nextFunction.getFunctionId());
								// The header takes the process and action code of the event that
								// ran, not of the new function.
								headerInfo.setProcess(event.getProcess());
								headerInfo.setActionCode(event.getActionCode());
								headerInfo.setExitSuffix(event.getExitSuffix());
								headerInfo.setVerifyExitSuffix(event.getVerifyExitSuffix());
								headerInfo.setTitle(nextFunction.getTitle());
								headerInfo.setTotalLines(applicationVersion.getLines());
								headerInfo.setTotalColumns(applicationVersion.getColumns());
								headerInfo.setApplicationNumber(applicationNumber);
								headerInfo.setVersionNumber(versionNumber);
								headerInfo.setNoHeaderFlag(applicationVersion.getNoHeaderFlag());
								headerInfo.setNoFooterFlag(applicationVersion.getNoFooterFlag());
								headerInfo.setNoFrameFlag(applicationVersion.getNoFrameFlag());

								// Function keys, screen lines and screen tables for the next function
								templateFkeys = nextFunction.getFunctionKeys();
								// The templates are cloned so the session never edits the
								// function's own templates, which later visits to that function
								// start from.
								templateFkeys = VtiUtilities.cloneFunctionKeys(templateFkeys);
								templateLines = nextFunction.getScreenLines();
								templateLines = VtiUtilities.cloneScreenLines(templateLines);
								templateTables = nextFunction.getScreenTables();
								templateTables = VtiUtilities.cloneScreenTables(templateTables);
								// A next function without function keys or screen lines cannot be
								// shown, so it is reported as an error and the current screen
								// stays.
								if (templateFkeys.length==0) {
									errorMessage = Resources.get("VTI_MSGFMT_NO_FUNCTION_KEYS", nextFunctionId);
									returnCodeHandle.set("999");
									popUpStyleHandle.set("E");
									messageHandle.set(errorMessage);
									if (!hostProcFlag) {
										restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
									}
									screenLines = screenTableOutputProcessing(screenTables, screenLines);
									break processing;
								}
							
								if (templateLines.length==0) {
									errorMessage = Resources.get("VTI_MSGFMT_NO_SCREEN_LINES", nextFunctionId);
									returnCodeHandle.set("999");
									popUpStyleHandle.set("E");
									messageHandle.set(errorMessage);
									if (!hostProcFlag) {
										restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
									}
									screenLines = screenTableOutputProcessing(screenTables, screenLines);
									break processing;
								}
								
								// Binary fields start empty on a new screen; those that should
								// show a file are filled near the end of this stage.
								j = templateLines.length;
								while (j-- > 0) {
									screenLine = templateLines[j];
									if (screenLine.getFieldType().equals("Z")) {
										screenLine.setFieldValue("");
									}
								}
								// A get-parameter line takes the session parameter when one
								// exists; a missing parameter leaves the template's value.
								for (j=0; j<templateLines.length; j++) {
									screenLine = templateLines[j];
									if (screenLine.getGetParameterFlag()) {
										String paramValue = session.getParameter(screenLine.getParameterId());
										if (paramValue!=null) {
											screenLine.setFieldValue(paramValue);
										}
									}
								}									
							}
						}
						else {
							// Restore the saved session
							VtiSessionState savedSessionState = session.getSavedSessionState(event.getSaveId());
							// Restoring needs the state saved under this event's save id; without
							// it the current screen stays and an error is shown.
							if (savedSessionState==null) {
								errorMessage = Resources.get("VTI_MSGFMT_SESSION_DATA_NOT_FOUND");
								returnCodeHandle.set("999");
								popUpStyleHandle.set("E");
								messageHandle.set(errorMessage);
								if (!hostProcFlag) {
									restoreActiveRowTableWorkFields(screenLines, screenTables, originalScreenLines);
								}
								screenLines = screenTableOutputProcessing(screenTables, screenLines);
								break processing;
							}
							// The restored header keeps the current session id and call count, and
							// the saved objects are cloned, so the same saved state can be
							// restored again later.
							int currentSessionId = headerInfo.getSessionId();
							int totalCalls = headerInfo.getTotalCalls();
							headerInfo = VtiUtilities.cloneHeaderInfo(savedSessionState.getHeaderInfo());
							headerInfo.setSessionId(currentSessionId);
							headerInfo.setTotalCalls(totalCalls);
							nextFunction = VtiUtilities.getFunction(functions, headerInfo.getFunctionId());
							templateFkeys = VtiUtilities.cloneFunctionKeys(savedSessionState.getFunctionKeys());
							templateLines = VtiUtilities.cloneScreenLines(savedSessionState.getScreenLines());
							templateTables = VtiUtilities.cloneScreenTables(savedSessionState.getScreenTables());
						}
					
						// A named, non-table, dynamic template line that is not recalculated takes
						// the first non-empty value with the same field id on the current screen,
						// so such values carry over from screen to screen.
						if ((!event.getRestoreSessionFlag() || event.getRestoreGlobalVariablesFlag())) {
							// Global variables
							String fieldId;
							VtiScreenLine currentLine;
							for (j=0; j<templateLines.length; j++) {
								screenLine = templateLines[j];
								fieldId = screenLine.getFieldId();
								if (!fieldId.equals("") && screenLine.getTableNumber()<=0 && screenLine.isDynamic() && !screenLine.getRecalculateDefaultFlag()) {
									for (i=0; i<screenLines.length; i++) {
										currentLine = screenLines[i];
										if (currentLine.getFieldId().equals(fieldId) && !currentLine.getFieldValue().equals("")) {
											screenLine.setFieldValue(currentLine.getFieldValue());
											break;
										}
									}
								}
							}
						}
						
						// Now, loop through the screen lines...
						for (i=0; i<templateLines.length; i++) {
							screenLine = templateLines[i];

							// Each named line is rewritten once: recalculated lines from the next
							// function's template, the others from their present value, both
							// through variable substitution against the new lines.
							if (screenLine.getFieldId().length()>0) {
								fieldValue = "";
								
								// Get the value
								if (screenLine.getRecalculateDefaultFlag()) {
									templateLine = VtiUtilities.getScreenLine(nextFunction.getScreenLines(), screenLine.getFieldId());
							
									// Not a template line?
									if (templateLine==null) {
										fieldValue = "";
									}
									else {
										// Retrieve the text from the template line
										fieldValue = templateLine.getFieldValue();
									}										
								}
								else {
									fieldValue = screenLine.getFieldValue();
								}

								// Rewrite the value
								fieldValue = performVariableSubstitutions(headerInfo, templateLines, fieldValue);
								screenLine.setFieldValue(fieldValue);
							}
						}
						
						// Besides, if it's a local transaction then the return code has to be set to something!
						if (localProcFlag || processedFlag==TRANSACTION_STORED) {
							// Local and stored outcomes clear any earlier message and report
							// "000"; the format step below may still overwrite them.
							returnCodeHandle.set("000");
							messageHandle.set("");
						}
					
						// Format LDB processing and format exit
						boolean formatSuccessFlag = true;
						// Format stage: LDB format processing, then the next function's format
						// exit if that succeeded, then commit or rollback. Restore events run it
						// only with the restore-format-exit flag.
						if (!event.getRestoreSessionFlag() || event.getRestoreFormatExitFlag()) {
							if (localProcFlag || processedFlag==TRANSACTION_STORED) {
								formatSuccessFlag = VtiSessionManagerLdb.ldbProcessFormat(screenConnection, nextFunction, headerInfo, templateLines, templateTables, storageHandlerHandle, returnCodeHandle, popUpStyleHandle, messageHandle);									
							}

							if ((localProcFlag || processedFlag==TRANSACTION_STORED) && formatSuccessFlag) {
								String javaFormatExitClassName = nextFunction.getJavaFormatExitClass();
								if (javaFormatExitClassName!=null && !javaFormatExitClassName.equals("")) {
									if (formatSuccessFlag) {
										String formatExitClass;
										String javaExitPackageName = applicationVersion.getJavaExitPackageName();
										if (javaExitPackageName!=null && !javaExitPackageName.equals("")) {
											formatExitClass = javaExitPackageName + "." + javaFormatExitClassName;
										}
										else {
											formatExitClass = javaFormatExitClassName;
										}
										
										boolean noCommitFormatFlag;
										// For a non-restore FORMAT event the event's no-commit
										// flag applies; otherwise the function's own format
										// no-commit flag applies.
										if (event.getRestoreSessionFlag() || !process.equals("FORMAT")) {
											noCommitFormatFlag = nextFunction.getNoDbCommitFormatFlag();
										}
										else {
											noCommitFormatFlag = event.getNoDbCommitFlag();										
										}
										formatSuccessFlag = invokeUserExit(formatExitClass, noCommitFormatFlag, session, headerInfo, templateFkeys, templateLines, templateTables, storageHandlerHandle, returnCodeHandle, popUpStyleHandle, messageHandle);									
									}
								}
							}

							// Then rollback or commit!
							if (!formatSuccessFlag) {
								// ...so back out the database changes...
								rollbackLdbProcessing(storageHandlerHandle);
							}
							else {
								// ...otherwise commit them!
								commitLdbProcessing(storageHandlerHandle);
							}
						}

						// Screen table output processing
						if ((!event.getRestoreSessionFlag() || event.getRestoreFormatExitFlag() || functionChanged)) {
							// Table template lines are expanded into visible rows only for local
							// and stored outcomes.
							if ((localProcFlag || processedFlag==TRANSACTION_STORED) && templateTables.length>0) {
								templateLines = screenTableOutputProcessing(templateTables, templateLines);
							}
						}
						
						// Load binary files into empty binary fields
						if (!event.getRestoreSessionFlag() || event.getImportScreenOnFormatFlag() || functionChanged) {							
							// An empty binary field that is an output, or an input flagged
							// no-clear, is filled with the hex text of the file named by its
							// template value after substitution; if no data comes back the field
							// stays empty.
							j = templateLines.length;
							VtiScreenLine screenLine1;
							while (j-- > 0) {
								screenLine1 = templateLines[j];
								if (screenLine1.getFieldType().equals("Z") && screenLine1.getFieldValue().length()<=0) {
									if (!screenLine1.getInOutIndicator().equals("I") || screenLine1.getNoClearFlag()) {
										templateLine = VtiUtilities.getScreenLine(nextFunction.getScreenLines(), screenLine1.getFieldId());
										if (templateLine!=null) {
											fieldValue = templateLine.getFieldValue();
											if (fieldValue.length()!=0) {
												fieldValue = performVariableSubstitutions(headerInfo, templateLines, fieldValue);
												byte[] binaryData = VtiBinaryFileManager.readDynamicBinaryFile(new VtiBinaryFile(hostInterfaceId, fieldValue, 0, "DOCUMENTS", "", "", 0, "", "BMP", "DOCUMENTS", fieldValue, 0, "", ""));
												if (binaryData!=null) {
													screenLine1.setFieldValue(HexEncoder.staticEncode(binaryData));
												}
											}
										}
									}
								}
							}
						}

						// Update the "public" version of the header info, etc
						functionKeys = templateFkeys;
						// The built screen replaces the current objects and is written into the
						// session below.
						screenLines = templateLines;
						screenTables = templateTables;
					}
				}
			}
			else {
				// For a busy session the message names this server and, when the session already
				// has a host session id, that id too.
				int activeSessionId = session.getHeaderInfo().getSessionId();
				returnCodeHandle.set("999");
				popUpStyleHandle.set("E");
				if (activeSessionId>0) {
					messageHandle.set(Resources.get("VTI_MSGFMT_HOST_TRANS_UNDERWAY_WITH_SESSION_ID", VtiServer.getServerId(), Converter.integerToString(activeSessionId)));
				}
				else {
					messageHandle.set(Resources.get("VTI_MSGFMT_HOST_TRANS_UNDERWAY_NO_SESSION_ID", VtiServer.getServerId()));						
				}
			}
		}
		else {
			// The function named in the header does not exist in this application version.
			Log.error("!VTI_MSGFMT_FUNCTION_NOT_FOUND_FOR_APPL", new String[] {functionId, Converter.integerToString(applicationNumber), Converter.integerToString(versionNumber)});
			errorMessage = Resources.get("VTI_MSGFMT_FUNCTION_NOT_FOUND", functionId);
			returnCodeHandle.set("999");
			popUpStyleHandle.set("E");
			messageHandle.set(errorMessage);
		}

		// format output fields
		formatOutputFields(headerInfo, screenLines);
		
		// Only update the session if it still has the same connection
		if (session.getConnection()==screenConnection) {
			// Transfer update information into the public session properties
			headerInfo.setReturnCode(returnCodeHandle.get());
			// The results are copied into the header and the session only if the session still has
			// the connection this request came in on; otherwise nothing is written to the session.
			headerInfo.setPopUpStyle(popUpStyleHandle.get());
			headerInfo.setMessage(messageHandle.get());
			
			// Remember values only if no return code was set
			boolean goodReturnCode = !VtiUtilities.returnCodeSet(returnCodeHandle);

			// De-activate the function key
			for (i=0; i<functionKeys.length; i++) {
				// Activation flags are cleared so the next request starts with no key or field
				// active.
				functionKeys[i].setActivatedFlag(false);
			}
			
			// Deactivate the input fields and update remembers
			for (i=0; i<screenLines.length; i++) {
				screenLines[i].setActivatedFlag(false);
				// Values are remembered only when no error return code is set, so a failed request
				// does not replace the remembered values.
				if (goodReturnCode) {
					screenLines[i].rememberValue();						
				}
			}
			
			for (i=0; i<screenTables.length; i++) {
				// Active rows are reset to 0 after every request, so a table's active row is above
				// zero only during the request that set it.
				screenTables[i].setActiveRow(0);
				if (goodReturnCode) {
					screenTables[i].rememberValues();						
				}
			}
	
			// Update session
			session.setHeaderInfo(headerInfo);
			// The session takes the objects this request ended with.
			session.setFunctionKeys(functionKeys);
			session.setScreenLines(screenLines);
			session.setScreenTables(screenTables);
		}
		
		// Returns true even after errors; false comes only from the paths that end the client
		// connection.
		return true;
	}

	/**
	 * Commits the transaction in the handle, if there is one, and releases its StorageHandler. A
	 * StorageException from the commit is ignored and the handle is emptied either way, so later
	 * commit or rollback calls do nothing.
	 */
	public static final void commitLdbProcessing(ObjectHandle storageHandlerHandle) {
		StorageHandler storageHandler = (StorageHandler)storageHandlerHandle.get();
		if (storageHandler!=null) {
			try {
				storageHandler.commitTransaction();
			} catch (StorageException sex) {
				// Ignore
			}
			VtiStorage.releaseStorageHandler(storageHandler);
			storageHandlerHandle.set(null);					
		}
	}
	
	/**
	 * Rebuilds the screen lines from the table data. Lines with table row 0, which include the
	 * table templates, are kept, and the row lines of the previous build are dropped. Each
	 * template line of a table is cloned once per visible row, starting at the table's top row,
	 * and the result is a new sorted array.
	 */
	public static final VtiScreenLine[] screenTableOutputProcessing(VtiScreenTable[] screenTables, VtiScreenLine[] screenLines) {
		VtiScreenLine screenLine;	
		VtiScreenLine dupScreenLine;	
		int tableNumber;
		int i;

		Vector newScreenLines = new Vector();

		// Keep the lines that are not table rows and expand the table template lines into rows
		int j;
		int kline;
		boolean rowExists;
		String fieldValue;
		String rememberValue;
		String[] possibleValues;
		int cursorFlags;
		for (i=0; i<screenLines.length; i++) {
			screenLine = screenLines[i];
			// Lines with a table row other than 0 are rows of the previous build and are not
			// copied.
			if (screenLine.getTableRow()==0) {
				newScreenLines.addElement(screenLine);
				tableNumber = screenLine.getTableNumber();
				String fieldId;
				// A line with table row 0 that belongs to no table is kept as it is.
				VtiScreenTable screenTable = VtiUtilities.getScreenTable(screenTables, tableNumber);
				if (screenTable!=null) {
					fieldValue = "";
					rememberValue = null;
					rowExists = true;
					int tableLine = screenLine.getTableLine();
					int tableColumn = screenLine.getTableColumn();
					int tableFirstLine = screenTable.getStartLine(); 
					int occurs = screenTable.getOccurs();
					int tableLines = screenTable.getTableLines();
					int topRow = screenTable.getTopRow();
					
					// Loop through each screen table line copying attributes from the "template"
					for (j=0; j<occurs; j++) {
						int tableRow = j + 1;
						
						VtiScreenTableRow screenValues = null;
						// getRow is zero-based while topRow is 1-based: with top row 6, visible
						// row j=0 reads index 5, which is row 6.
						screenValues = screenTable.getRow(topRow + j - 1);
						
						// An output-only table gets no clone for a missing row; any other table
						// shows an empty row built from getBlankRow.
						if (screenValues==null) {
							if (screenTable.getOutputOnlyFlag()) {
								continue;
							}
							else {
								rowExists = false;
								screenValues = screenTable.getBlankRow();
							}
						}
						else {
							// Table columns are 1-based, so column 3 reads cell index 2.
							fieldValue = screenValues.getFieldValueAt(tableColumn-1);
							rememberValue = screenValues.getRememberedValueAt(tableColumn-1);
						}
						possibleValues = screenValues.getPossibleValuesAt(tableColumn - 1);

						dupScreenLine = screenLine.makeClone();

						fieldId = VtiUtilities.makeScreenTableFieldId(tableNumber, tableRow, tableLine, tableColumn);
						kline = 0;
						int kline2 = 0;
						if (tableFirstLine>0) {
							kline = tableFirstLine + (tableLines * j) + tableLine - 1;
							kline2 = screenLine.getEndLine();
							if (kline2>0) {
								kline2 += kline - screenLine.getLine();
							}
						}

						// Template line without a line number
						if (screenLine.getLine()==0) {
							// Clones of template lines that have no line number get the indicator
							// "W".
							dupScreenLine.setInOutIndicator("W");
						}
						
						dupScreenLine.setFieldId(fieldId);
						dupScreenLine.setLine(kline);
						dupScreenLine.setEndLine(kline2);						
						dupScreenLine.setTableRow(tableRow);

						// A negative style number keeps the template's style.
						int styleNumber = screenValues.getStyleNumberAt(tableColumn-1);
						if (styleNumber>=0) {
							dupScreenLine.setStyleNumber(styleNumber);
						}
						
						// Cell flag bits: 1 hides the field and 2 shows it, 4 makes it output and
						// 8 makes it input. 1 takes precedence over 2 and 4 over 8, and with
						// neither bit of a pair set the template's setting stays.
						cursorFlags = screenValues.getFlagsAt(tableColumn-1);
						if ((cursorFlags & 1)!=0) {
							dupScreenLine.setHiddenFlag(true);
						}
						else if ((cursorFlags & 2)!=0) {
							dupScreenLine.setHiddenFlag(false);
						}
						if ((cursorFlags & 4)!=0) {
							dupScreenLine.setInOutIndicator("O");
						}
						else if ((cursorFlags & 8)!=0) {
							dupScreenLine.setInOutIndicator("I");
						}				
						if (rowExists) {
							dupScreenLine.setFieldValue(fieldValue);
							dupScreenLine.setRememberedValue(rememberValue);
						}
						
						dupScreenLine.setPossibleValues(possibleValues);
						
						// Only the first visible row keeps a cursor flag copied from the template.
						if (j>0) {
							// no further CURSOR-POS
							dupScreenLine.setCursorPosFlag(false);
						}

						newScreenLines.addElement(dupScreenLine);
					}
				}
			}
		}
		// Each clone was added right after its template line rather than in screen order.
		VtiScreenLine[] newScreenLineArray = new VtiScreenLine[newScreenLines.size()];
		newScreenLines.copyInto(newScreenLineArray);
		
		// *MUST* sort the screen lines now
		VtiUtilities.sortScreenLines(newScreenLineArray);
		
		return newScreenLineArray;
	}

	/**
	 * Opens a transaction only if the handle is empty, so repeated calls within one request share
	 * one handler. On StorageException any handler obtained is released, the handle stays empty
	 * and false is returned.
	 */
	public static final boolean beginLdbProcessing(ObjectHandle storageHandlerHandle) {
		StorageHandler storageHandler = (StorageHandler)storageHandlerHandle.get();
		if (storageHandler==null) {
			try {
				storageHandler = VtiStorage.getStorageHandler();
				storageHandler.beginTransaction();
			}
			catch (StorageException sex) {
				Log.error("!VTI_MSGFMT_LDB_ACCESS_ERROR", sex);
				if (storageHandler!=null) {
					VtiStorage.releaseStorageHandler(storageHandler);
				}
				return false;
			}
			storageHandlerHandle.set(storageHandler);
		}
		return true;
	}

	/**
	 * Works like commitLdbProcessing but rolls back: a StorageException is ignored, the handler is
	 * released and the handle is left empty.
	 */
	protected static final void rollbackLdbProcessing(ObjectHandle storageHandlerHandle) {
		StorageHandler storageHandler = (StorageHandler)storageHandlerHandle.get();
		if (storageHandler!=null) {
			try {
				storageHandler.rollbackTransaction();
			} catch (StorageException sex) {
				// Ignore
			}
			VtiStorage.releaseStorageHandler(storageHandler);
			storageHandlerHandle.set(null);					
		}
	}
	
	/**
	 * Converts lines to output format, skipping only input date (D) and time (T) fields that the
	 * header asks to leave unformatted; with neither flag set every line is converted.
	 */
	private static final void formatOutputFields(VtiHeaderInfo headerInfo, VtiScreenLine[] screenLines) {
		int i;
		
		if (headerInfo.getNoFormatInputDates() || headerInfo.getNoFormatInputTimes()) {
			// Leave the input lines unformatted
			for (i=0; i<screenLines.length; i++) {
				// Leave input dates/times unformatted
				if (!screenLines[i].getInOutIndicator().equals("I") || (!headerInfo.getNoFormatInputDates() || !screenLines[i].getFieldType().equals("D")) && (!headerInfo.getNoFormatInputTimes() || !screenLines[i].getFieldType().equals("T"))) {
					screenLines[i].convertToOutputFormat();
				}
			}
		}
		else {
			// Format all lines
			for (i=0; i<screenLines.length; i++) {
				screenLines[i].convertToOutputFormat();
			}
		}
	}
	
	/**
	 * Sends the session state to the host through the session's host interface and maps the result
	 * to a TRANSACTION_ code. It fills the three output handles and, when a reply arrives,
	 * replaces the objects in sessionState. When the host cannot be reached, the request may be
	 * queued by store-and-forward.
	 */
	private static final int processTransactionAgainstHost(VtiSession session, VtiSessionState sessionState, ObjectHandle transferHeadersHandle, ObjectHandle storageHandlerHandle, boolean storeAndForwardFlag, String okMessage, String okPopUpStyle, BooleanHandle requestSentHandle, StringHandle returnCodeHandle, StringHandle popUpStyleHandle, StringHandle messageHandle) {		
		VtiApplicationConnection screenConnection = session.getConnection(); 
		VtiHostClientInterface hostClientInterface = session.getHostInterface();

		String returnCodeString;
		int returnCode;
		String popUpStyle;
		String message;

		// Extract info from the session state
		VtiHeaderInfo headerInfo = sessionState.getHeaderInfo(); 
		VtiFunctionKey[] functionKeys = sessionState.getFunctionKeys(); 
		VtiScreenLine[] screenLines = sessionState.getScreenLines(); 
		VtiScreenTable[] screenTables = sessionState.getScreenTables();
		// Transfer headers left in the handle by local processing, if any, travel with the
		// request.
		VtiTransferHeader[] transferHeaders = (VtiTransferHeader[])transferHeadersHandle.get();
		
		// Allocate memory
		VtiSessionRequest sessionRequest = new VtiSessionRequest(Thread.currentThread(), hostClientInterface, headerInfo, functionKeys, screenLines, screenTables, transferHeaders, storeAndForwardFlag);
		
		// Only add it if the manager has beaten recently
		while (!VtiHeartbeat.isBeating()) {
			// Waits in 250 ms naps, with no time limit, until the heartbeat is running, before
			// anything is sent.
			EnhancedThread.snoozeCurrentThread(250L);
		} 

		// Work out if we're connected
		boolean connectedFlag = session.isConnectedToHost();
		// The session connects only when the interface itself is connected and no stored requests
		// are waiting; otherwise an open session connection is dropped, which leads to the
		// unavailable case below.
		if (hostClientInterface.isConnectedToHost() && hostClientInterface.getStoredRequestCount()==0) {
			if (!session.isConnectedToHost()) {
				session.connectToHost();
				headerInfo.setSessionId(0);
				if (session.isConnectedToHost()) {
					// The online message is shown only on a change from disconnected to connected.
					if (!connectedFlag) {
						screenConnection.displayPriorityMessage(VtiConstants.ONLINE_MODE_MESSAGE);
					}
				}
			}
		}
		else {
			if (session.isConnectedToHost()) {
				session.disconnectFromHost(false);
			}
		}

		// Add the request	
		Throwable resultException = null;
		if (session.isConnectedToHost()) {
			// The reply or the failure is read from sessionRequest as soon as submitRequest
			// returns.
			hostClientInterface.submitRequest(session.getHostResourceHandle(), sessionRequest);
			resultException = sessionRequest.getException();
		}
		else {
			// The offline message is shown only if the session had been connected before this
			// call.
			if (connectedFlag) {
				screenConnection.displayPriorityMessage(VtiConstants.OFFLINE_MODE_MESSAGE);
			}
			resultException = new VtiHostInterfaceUnavailableException();
		}

		// If no error is set then it means the reply has been marshalled back into the session request object	
		if (resultException==null) {
			// Get the results
			VtiHeaderInfo resultHeaderInfo = sessionRequest.getHeaderInfo(); 
			VtiFunctionKey[] resultFunctionKeys = sessionRequest.getFunctionKeys(); 
			VtiScreenLine[] resultScreenLines = sessionRequest.getScreenLines(); 
			VtiScreenTable[] resultScreenTables = sessionRequest.getScreenTables();
			VtiTransferHeader[] resultTransferHeaders = sessionRequest.getTransferHeaders();

			// Set them in the session state
			sessionState.setHeaderInfo(resultHeaderInfo);
			sessionState.setFunctionKeys(resultFunctionKeys);
			sessionState.setScreenLines(resultScreenLines);
			sessionState.setScreenTables(resultScreenTables);
			
			// The request was sent
			requestSentHandle.set(true);

			// Process the return codes
			returnCodeString = resultHeaderInfo.getReturnCode();
			popUpStyle = resultHeaderInfo.getPopUpStyle();
			message = resultHeaderInfo.getMessage();
			
			returnCodeHandle.set(returnCodeString);
			popUpStyleHandle.set(popUpStyle);
			messageHandle.set(message);

			// "OFF" counts as processed at once; it is not parsed, and LDB reply data is not
			// applied.
			if (returnCodeString.equals("OFF")) {
				return TRANSACTION_PROCESSED;
			}
			// An empty return code counts as 0, and a non-numeric one stays -1 and ends as FAILED;
			// for example "000" parses to 0 and succeeds, while "E01" fails.
			returnCode = -1;
			try {
				if (returnCodeString.equals("")) {
					returnCode = 0;
				}
				else {
					returnCode = Integer.parseInt(returnCodeString);
				}
			}
			catch (NumberFormatException nfex) {
				// Ignore
			}
			
			// Write out the LDB incoming data
			if ((resultTransferHeaders!=null) && (resultTransferHeaders.length>0)) {
				Exception ldbUpdaterException = null;
				boolean ldbUpdaterResult = false;
				try {
					// The host's LDB data is applied through the shared storage handle. If the
					// update fails, the host's outcome is replaced by an LDB error only when the
					// host reported success, and the call fails either way.
					ldbUpdaterResult = VtiLdbUpdater.processLdbReplyData(hostClientInterface, storageHandlerHandle, resultTransferHeaders, 4);
				}
				catch (Exception ex) { 
					ldbUpdaterException = ex;
				}
				if (!ldbUpdaterResult) {
					if (ldbUpdaterException!=null) {
						Log.error("!VTI_MSGFMT_SESSION_MANAGER_LDB_UPDATE_ERROR", ldbUpdaterException);
					}
					if (returnCode==0) {
						returnCodeString = "999";
						popUpStyle = "E";
						message = Resources.get("VTI_MSGFMT_SESSION_MANAGER_LDB_UPDATE_ERROR");
																		
						returnCodeHandle.set(returnCodeString);
						popUpStyleHandle.set(popUpStyle);
						messageHandle.set(message);
					}
					return TRANSACTION_FAILED;
				}
			}

			// Success?
			if (returnCode==0) {
				return TRANSACTION_PROCESSED;
			}
			else {
				return TRANSACTION_FAILED;
			}
		}
		// An exception occurred while trying to communicate with the interface...
		else if (resultException instanceof VtiHostInterfaceRfcException) {
			VtiHostInterfaceRfcException rfcex = (VtiHostInterfaceRfcException)resultException;
			// The RFC return code description and the host interface name are logged; the client
			// sees only "RFC error".
			int rfcReturnCode = rfcex.getRfcReturnCode();
			String rfcErrorMessage = rfcex.getRfcErrorMessage();
			Log.error("!VTI_MSGFMT_SESSION_MANAGER_RFC_ERROR", SapRfcConstants.getRfcReturnCodeDescription(rfcReturnCode), hostClientInterface.getName());
			if (rfcErrorMessage!=null) {
				Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", rfcErrorMessage);
			}

			// Construct an error message
			returnCodeString = "999";
			popUpStyle = "E";
			message = "RFC error";
			
			returnCodeHandle.set(returnCodeString);
			popUpStyleHandle.set(popUpStyle);
			messageHandle.set(message);

			return TRANSACTION_FAILED;
		}
		else if (resultException instanceof VtiHostInterfaceTimeoutException) {
			// Construct an error message
			returnCodeString = "999";
			popUpStyle = "E";
			message = "Request timeout";
			
			returnCodeHandle.set(returnCodeString);
			popUpStyleHandle.set(popUpStyle);
			messageHandle.set(message);

			return TRANSACTION_FAILED;
		}		
		else if (resultException instanceof VtiHostInterfaceUnavailableException) {
			// Check the host heartbeat
			VtiHeartbeat.checkHeartbeat(hostClientInterface, false);
			
			// Force the client to disconnect (could have been a broken connection)
			session.disconnectFromHost(false);
			
			// No host connection?
			if (storeAndForwardFlag) {
				// The request is queued through the storage handle, and the event's OK message (or
				// a default when it is empty) and pop-up style are shown; the return code handle
				// is not changed here.
				try {
					VtiStoreAndForwardManager.submitRequest(storageHandlerHandle, sessionRequest);
				}
				catch (StorageException sex) {
					String errMsg = Resources.get("VTI_MSGFMT_TRANSACTION_STORE_ERROR");
					Log.error(errMsg, sex);
					returnCodeString = "999";
					popUpStyle = "E";
					message = errMsg;
					returnCodeHandle.set(returnCodeString);
					popUpStyleHandle.set(popUpStyle);
					messageHandle.set(message);
					return TRANSACTION_FAILED;
				}
				if (okMessage.equals("")) {
					okMessage = Resources.get("VTI_MSGFMT_TRANSACTION_STORED");
				}
				message = okMessage;
				popUpStyle = okPopUpStyle;							
				messageHandle.set(message);
				popUpStyleHandle.set(popUpStyle);
				return TRANSACTION_STORED;
			}
			else {
				// Construct an error message
				returnCodeString = "999";
				popUpStyle = "E";
				message = Resources.get("VTI_MSGFMT_HOST_NOT_AVAILABLE");
				
				returnCodeHandle.set(returnCodeString);
				popUpStyleHandle.set(popUpStyle);
				messageHandle.set(message);
				return TRANSACTION_FAILED_HOST_DOWN;
			}
		}
		// The host stored the transaction
		else if (resultException instanceof VtiHostInterfaceStoredTransactionException) {
			// The host stored the request itself; the handles are left as they were.
			return TRANSACTION_STORED;
		}
		// This is Java's way of saying that it couldn't find the native host interface library
		else if (resultException instanceof UnsatisfiedLinkError) {
			// A missing native library is logged and reported, then falls through to the
			// TRANSACTION_FAILED return at the end.
			String errMsg = Resources.get("VTI_MSGFMT_NATIVE_RFC_MISSING_LIBRARY");
			Log.error(errMsg, resultException);
			returnCodeString = "999";
			popUpStyle = "E";
			message = errMsg;
			returnCodeHandle.set(returnCodeString);
			popUpStyleHandle.set(popUpStyle);
			messageHandle.set(message);
		}					
		// Failure!!!	
		else {
			// Any other exception type from the interface is logged with the interface name and
			// reported with a general error message.
			Log.error("!VTI_MSGFMT_SESSION_MANAGER_PROC_ERROR", hostClientInterface.getName(), resultException);
			returnCodeString = "999";
			popUpStyle = "E";
			message = Resources.get("VTI_MSGFMT_SESSION_MANAGER_ERROR");
			returnCodeHandle.set(returnCodeString);
			popUpStyleHandle.set(popUpStyle);
			messageHandle.set(message);
		}
			
		return TRANSACTION_FAILED;
	}
	
	/**
	 * Copies the values of the visible table row lines into the tables' row data and marks the row
	 * of the activated field as active. It then drops blank rows other than the active one, copies
	 * the active row into the table template lines and, for local events only, scrolls any table
	 * whose scroll key was pressed.
	 */
	private static final void screenTableInputProcessing(VtiScreenTable[] screenTables, VtiScreenLine[] screenLines, String activatedFKeyId, boolean localEventFlag) {
		VtiScreenLine screenLine;
		VtiScreenTable screenTable;
		VtiScreenTableRow tableData;
		int tableNumber;
		int i;
		VtiScreenTableColumn[] columns;
		String cellData;

		int row;
		int tableRow;		
		int kdelRow;
		int ktmpScrollTopRow = -1;
		int ktmpScrollTableRow = -1;
		int ktmpScrollTableNumber = -1;
		
		for (i=0; i<screenLines.length; i++) {
			screenLine = screenLines[i];
			tableNumber = screenLine.getTableNumber();
			// Lines outside tables and dynamic text lines of zero length are skipped.
			if ((tableNumber!=0) && !(screenLine.getDynamicTextFlag() && screenLine.getLength()==0)) {
				// Get the table					
				screenTable = VtiUtilities.getScreenTable(screenTables, tableNumber);
				if (screenTable!=null) {
					tableRow = screenLine.getTableRow();
					if (tableRow!=0) {
						// Row number of this line within the whole table
						row = screenTable.getTopRow() + tableRow - 1;
						// Top row 6 and visible row 2 give table row 7, stored at zero-based index
						// 6; a row not there yet is added with appendNewRow.
						if (row>=1) {
							tableData = screenTable.getRow(row - 1);
							if (tableData==null) {
								tableData = screenTable.appendNewRow();
							}
							// The activated line's row becomes the table's active row, and its
							// table number and visible row are kept for copying into the template
							// lines.
							if (screenLine.getActivatedFlag()) {
								screenTable.setActiveRow(row);
								ktmpScrollTopRow = row;

								// Save the other fiddly stuff that we'll use later...
								ktmpScrollTableNumber = tableNumber;
								ktmpScrollTableRow = tableRow;
							}
							// Update the table "workdata" (field values)
							tableData.setFieldValueAt(screenLine.getTableColumn()-1, screenLine.getFieldValue());
						}
					}
				}
			}
		}
		
		// With a single table showing one row per page, holding data and with no activated line,
		// the top row is made active.
		if (ktmpScrollTopRow<0 && screenTables.length==1 && screenTables[0].getOccurs()==1 && screenTables[0].getRowCount()>0) {
			// 1 row per structure and data exists - activate it
			ktmpScrollTopRow = screenTables[0].getTopRow();
			screenTables[0].setActiveRow(ktmpScrollTopRow);
			ktmpScrollTableNumber = screenTables[0].getTableNumber();
			ktmpScrollTableRow = 1;
		}
		
		// Delete blank rows other than the active row
		boolean deleteRowFlag;
		for (i=0; i<screenTables.length; i++) {
			screenTable = screenTables[i];
			columns = screenTable.getColumns();
			// Rows are scanned from the end, so deleting one does not shift rows still to be
			// checked. A row counts as blank when every column is empty or numerically zero, and
			// any non-numeric text keeps it; tableRow serves as the column index in this loop.
			for (row=screenTable.getRowCount()-1; row>=0; row--) {
				tableData = screenTable.getRow(row);
				deleteRowFlag = true;
				for (tableRow=0; tableRow<columns.length; tableRow++) {
					cellData = tableData.getFieldValueAt(columns[tableRow].getTableColumn()-1).trim();
					if (!cellData.equals("")) {
						try {
							// Allow non-numeric values in
							double dcellData = Converter.stringToDouble(cellData);
							if (dcellData!=0) {
								deleteRowFlag = false;
								break;														
							}
						}
						catch (NumberFormatException nfex) {
							deleteRowFlag = false;
							break;
						}
					}
				}
				// ktmpScrollTopRow is 1-based; deleting a row before it lowers it by one so it
				// still names the same row.
				if (deleteRowFlag && ((row + 1)!=ktmpScrollTopRow)) {
					screenTable.deleteRowAt(row);
					if (row + 1<ktmpScrollTopRow) {
						ktmpScrollTopRow--;
					}
				}
			}
		}
		
		// The active row's cell values are copied into the template lines (table row 0) of the
		// same table and column.
		if (ktmpScrollTableNumber>0) {
			// Insert what we got in the row into the main page
			for (i=0; i<screenLines.length; i++) {
				if (screenLines[i].getTableNumber()==ktmpScrollTableNumber && screenLines[i].getTableRow()==ktmpScrollTableRow) {
					for (kdelRow=0; kdelRow<screenLines.length; kdelRow++) {
						if (screenLines[kdelRow].getTableNumber()==ktmpScrollTableNumber && screenLines[kdelRow].getTableColumn()==screenLines[i].getTableColumn() && screenLines[kdelRow].getTableRow()==0) {
							String datum = screenLines[i].getFieldValue();
							screenLines[kdelRow].setFieldValue(datum);
							break;
						}
					}
				}					
			}
		}

		// Scroll control only runs for local events
		if (!localEventFlag) {
			// Events that go to the host leave scrolling alone.
			return;
		}
		
		// Screen table scrolling
		int kscroll;
		for (i=0; i<screenTables.length; i++) {
			if (screenTables[i].getFkeyDown().equals(activatedFKeyId)) {
				// Scrolling down: a requested new top row wins; otherwise the page moves down by
				// occurs rows. Past the last row a wrapping table goes back to row 1 and an
				// output-only one stays put, while any other table may move past the end and show
				// empty rows.
				kscroll = screenTables[i].getNewTopRow();
				if (kscroll==0) {
					kscroll = screenTables[i].getTopRow();
					kscroll += screenTables[i].getOccurs();
				}
				if (kscroll>screenTables[i].getRowCount()) {
					if (screenTables[i].getWrapAroundFlag()) {
						kscroll = 1;
					}
					else if (screenTables[i].getOutputOnlyFlag()) {
						kscroll = screenTables[i].getTopRow();
					}
				}
				screenTables[i].setTopRow(kscroll);
				screenTables[i].setNewTopRow(0);
			}
			else if (screenTables[i].getFkeyUp().equals(activatedFKeyId)) {
				// Scrolling up: a requested new top row wins; otherwise the page moves up by
				// occurs rows, and before row 1 a wrapping table jumps to the start of its last
				// page. With 12 rows and occurs 5, kocc is 2, raised to 3 for the partial page, so
				// the top row is 5 × 2 + 1 = 11; 10 rows give 6, and no rows give 1.
				kscroll = screenTables[i].getNewTopRow();
				if (kscroll==0) {
					kscroll = screenTables[i].getTopRow();
					kscroll -= screenTables[i].getOccurs();
					if (kscroll<1) {
						if (screenTables[i].getWrapAroundFlag()) {
							int numRows = screenTables[i].getRowCount();
							int numOccurs = screenTables[i].getOccurs();
							int kocc = numRows/numOccurs;
							if ((numRows % numOccurs)!=0 || kocc==0) {
								kocc++;
							}
							kscroll = (numOccurs*(kocc-1))+1;
						}
						else {
							kscroll = 1; // goto 1 means leave the user on the first occurrence
						}
					}
				}
				screenTables[i].setTopRow(kscroll);
				screenTables[i].setNewTopRow(0);
			}
		}
	}	
}
