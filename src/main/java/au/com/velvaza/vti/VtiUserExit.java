/*
 * Base class for user exit code that works on one screen: package-private setters fill it with
 * wrapped function keys, header info, screen fields, screen tables, styles, a session and a
 * next-function-id handle, and a subclass implements execute to read and change them and return a
 * VtiUserExitResult. The setters must run before any public lookup, since the arrays and the
 * session start unset and the lookups loop over them directly. Saved objects, parameters, host
 * interface calls and messages pass straight through to the VtiSession. Number range fetches go
 * through VtiNumberRange with the storage handler inherited from VtiExit.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageException;

import java.util.Enumeration;

public abstract class VtiUserExit extends VtiExit {
	/**
	 * Popup style codes stored in VtiUserExitResult; NONE is what the result constructors use when
	 * no style is passed.
	 */
	public static final int POPUP_STYLE_NONE = 0;
	public static final int POPUP_STYLE_INFORMATION = 1;
	public static final int POPUP_STYLE_WARNING = 2;
	public static final int POPUP_STYLE_ERROR = 3;
	
	private VtiUserExitFunctionKey[] functionKeys;
	private VtiUserExitHeaderInfo headerInfo;
	/**
	 * Shared handle for the next function id; setNextFunctionId writes into it, so whoever passed
	 * it to setNextFunctionIdHandle sees the new value.
	 */
	protected StringHandle hNextFunctionId_;
	private VtiUserExitScreenField[] screenFields;
	private VtiUserExitScreenTable[] screenTables;
	private VtiSession session = null;
	private VtiUserExitStyle[] styles;

	/**
	 * Wraps each key into a new array of the same length and order; the wrappers read the
	 * activated flag from the underlying key, so later changes to it show through.
	 */
	final void setFunctionKeys(VtiFunctionKey[] functionKeys) {
		this.functionKeys = new VtiUserExitFunctionKey[functionKeys.length];
		for (int loop = 0; loop < functionKeys.length; loop++)
			this.functionKeys[loop] = new VtiUserExitFunctionKey(
				functionKeys[loop]);

		return;
	}

	final void setHeaderInfo(VtiHeaderInfo headerInfo) {
		this.headerInfo = new VtiUserExitHeaderInfo(headerInfo);
		return;
	}

	final void setNextFunctionIdHandle(StringHandle hNextFunctionId) {
		hNextFunctionId_ = hNextFunctionId;
		return;
	}

	/**
	 * Styles are built first because each screen field looks up its style by number in
	 * this.styles. Only lines with a non-empty field id and a field type other than "S" are
	 * wrapped: one pass counts them to size the array, a second fills it. A line whose style
	 * number matches no style gets a null style, and with duplicate style numbers the first match
	 * wins.
	 */
	final void setScreenLines(VtiScreenLine[] screenLines,
			VtiStyle[] styles) {
		this.styles = new VtiUserExitStyle[styles.length];
		for (int loop = 0; loop < styles.length; loop++)
			this.styles[loop] = new VtiUserExitStyle(styles[loop]);

		// The count and fill loops test the same condition, so index ends equal to count and the
		// array has no null slots.
		int count = 0;
		for (int loop = 0; loop < screenLines.length; loop++) {
			if (!screenLines[loop].getFieldId().equals("") &&
					!screenLines[loop].getFieldType().equals("S"))
				count++;
		}

		screenFields = new VtiUserExitScreenField[count];
		int index = 0;
		for (int loop = 0; loop < screenLines.length; loop++) {
			if (!screenLines[loop].getFieldId().equals("") &&
					!screenLines[loop].getFieldType().equals("S")) {
				int styleNumber = screenLines[loop].getStyleNumber();
				VtiUserExitStyle style = null;
				// The bound is the parameter's length, which equals this.styles length because
				// this.styles was built from it just above.
				for (int styleLoop = 0; styleLoop < styles.length; styleLoop++) {
					if (this.styles[styleLoop].getStyleNumber() == styleNumber) {
						style = this.styles[styleLoop];
						break;
					}
				}

				this.screenFields[index] = new VtiUserExitScreenField(
					screenLines[loop],style);
				index++;
			}
		}

		return;
	}

	final void setScreenTables(VtiScreenTable[] screenTables) {
		this.screenTables = new VtiUserExitScreenTable[screenTables.length];
		for (int loop = 0; loop < screenTables.length; loop++)
			this.screenTables[loop] = new VtiUserExitScreenTable(
				screenTables[loop]);

		return;
	}

	final void setSession(VtiSession session) {
		this.session = session;
	}

	/**
	 * Passes true to the VtiExit constructor.
	 */
	public VtiUserExit() { super(true); }

	public final void addSavedObject(String key,Object object) {
		session.addSavedObject(key,object);
		return;
	}

	/**
	 * Only fields whose underlying screen line reports itself dynamic are emptied; all others keep
	 * their values.
	 */
	public final void clearAllScreenFields() {
		for (int loop = 0; loop < screenFields.length; loop++)
			if (screenFields[loop].getUnderlyingScreenLine().
					isDynamic())
				screenFields[loop].setFieldValue("");

		return;
	}

	public final VtiUserExitFunctionKey getActivatedFunctionKey() {
		return getActivatedFunctionKey(functionKeys);
	}

	/**
	 * Returns the first activated key in array order, or null if none is activated or the array is
	 * empty.
	 */
	public final VtiUserExitFunctionKey getActivatedFunctionKey(
			VtiUserExitFunctionKey[] functionKeys) {
		for (int loop = 0; loop < functionKeys.length; loop++)
			if (functionKeys[loop].getActivatedFlag())
				return functionKeys[loop];

		return null;
	}

	public final VtiUserExitScreenField getActivatedScreenField() {
		return getActivatedScreenField(screenFields);
	}

	/**
	 * Returns the first field whose screen line has its activated flag set, or null when none has.
	 */
	public final VtiUserExitScreenField getActivatedScreenField(
			VtiUserExitScreenField[] screenFields) {
		for (int loop = 0; loop < screenFields.length; loop++)
			if (screenFields[loop].isActive())
				return screenFields[loop];

		return null;
	}

	/**
	 * Returns function key objects that can be used to check if a function
	 * key was pressed.
	 *
	 * @return an array of VtiUserExitFunctionKey objects
	 */
	public final VtiUserExitFunctionKey[] getFunctionKeys() {
		return functionKeys;
	}

	public final VtiUserExitHeaderInfo getHeaderInfo() {
		return headerInfo;
	}

	public final String getHostInterfaceName() {
		return session.getHostInterface().getName();
	}

	/**
	 * A StorageException from the fetch is logged and rethrown as VtiExitException with a resource
	 * message naming the range; other exceptions pass through unchanged.
	 */
	public final long[] getNextNumbersFromNumberRange(String rangeName,
			int quantity) throws VtiExitException {
		try {
			return VtiNumberRange.getNextNumbers(session.getHostInterface(),
				rangeName,hStorageHandler_,quantity);
		}
		catch (StorageException e) {
			String error = Resources.get(
				"VTI_MSGFMT_NUMBER_RANGE_FETCH_ERROR",rangeName);
			Log.error(error,e);
			throw new VtiExitException(error);
		}
	}

	/**
	 * Requests a quantity of one and returns element zero of the result.
	 */
	public final long getNextNumberFromNumberRange(String rangeName)
			throws VtiExitException {
		return getNextNumbersFromNumberRange(rangeName,1)[0];
	}

	public final Enumeration getSavedObjects() {
		return session.getSavedObjects();
	}

	/**
	 * A null message is sent as an empty string; when the session has no connection the message is
	 * dropped without error.
	 */
	public final void displayMessage(String message) {
		if (message == null) message = "";

		VtiApplicationConnection applicationConnection =
			session.getConnection();
		if (applicationConnection != null)
			applicationConnection.displayMessage(message);
		return;
	}

	public final Object getSavedObject(String key) {
		return session.getSavedObject(key);
	}

	/**
	 * Returns null when no session has been set, whereas the saved object methods call the session
	 * directly.
	 */
	public final String getSessionParameter(String name) {
		if (session == null) return null;

		return session.getParameter(name);
	}

	public final String getSapInterfaceName() {
		return getHostInterfaceName();
	}

	/**
	 * Exact, case-sensitive match on field id; the first match wins, and null is returned when
	 * none matches.
	 */
	public final VtiUserExitScreenField getScreenField(String fieldId) {
		for (int loop = 0; loop < screenFields.length; loop++)
			if (screenFields[loop].getFieldId().equals(fieldId))
				return screenFields[loop];

		return null;
	}

	public final VtiUserExitScreenField[] getScreenFields() {
		return screenFields;
	}

	public final VtiUserExitScreenTable getScreenTable(String tableId) {
		for (int loop = 0; loop < screenTables.length; loop++)
			if (screenTables[loop].getTableId().equals(tableId))
				return screenTables[loop];

		return null;
	}

	public final VtiUserExitScreenTable[] getScreenTables() {
		return screenTables;
	}

	public final VtiUserExitStyle getStyle(int styleNumber) {
		for (int loop = 0; loop < styles.length; loop++)
			if (styles[loop].getStyleNumber() == styleNumber)
				return styles[loop];

		return null;
	}

	/**
	 * The name match ignores case, unlike the lookups by style number and by field id.
	 */
	public final VtiUserExitStyle getStyle(String styleName) {
		for (int loop = 0; loop < styles.length; loop++)
			if (styles[loop].getStyleName().equalsIgnoreCase(styleName))
				return styles[loop];

		return null;
	}

	public final VtiUserExitStyle[] getStyles() { return styles; }

    public final boolean isHostInterfaceConnected() {
        return session.getHostInterface().isConnectedToHost();
    }

	public final boolean isSapInterfaceConnected() {
		return isHostInterfaceConnected();
	}

	public final void removeSavedObject(String key) {
		session.removeSavedObject(key);
		return;
	}

	/**
	 * Compares by reference, so the flag goes only to the same wrapper object held by this exit;
	 * every other field has its flag cleared, and so does every field when the argument is null or
	 * not one of these wrappers.
	 */
	public final void setCursorPosition(VtiUserExitScreenField screenField) {
		for (int loop = 0; loop < screenFields.length; loop++)
			if (screenFields[loop] == screenField)
				screenFields[loop].setCursorPosFlag(true);
			else
				screenFields[loop].setCursorPosFlag(false);

		return;
	}

	/**
	 * Does nothing when no session has been set.
	 */
	public final void setSessionParameter(String name,String value) {
		if (session != null)
			session.setParameter(name,value);

		return;
	}

	/**
	 * Requires setNextFunctionIdHandle to have been called first.
	 */
	public final void setNextFunctionId(String nextFunctionId) {
		hNextFunctionId_.set(nextFunctionId);
		return;
	}

	/**
	 * Passes the host interface name as the first argument of the inherited two-argument lookup.
	 */
	public final VtiExitLdbTable getLocalDatabaseTable(String tableName) {
		return getLocalDatabaseTable(getHostInterfaceName(),tableName);
	}

	/**
	 * Subclass work goes here; the returned result carries the return code, message, popup style
	 * and cursor field.
	 */
	public abstract VtiUserExitResult execute() throws VtiExitException;
}
