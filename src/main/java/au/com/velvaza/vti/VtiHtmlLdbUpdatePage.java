package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInput;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputPassword;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;

/**
 * HTML utility to update a row of a Local Database (LDB) table.
 * <p>
 * The input document contains the following parameters. Filter fields (FLDINC_, FLDFROM_, FLDTO_)
 * are passed through as well:
 * <ul>
 * <li>command
 * <li>hostInterface
 * <li>table
 * <li>KEY_keyfield
 * </ul>
 * See: VtiHtmlDocument.java
 */
final public class VtiHtmlLdbUpdatePage extends VtiHtmlDocument {

	private String errorMessage = null;
	private boolean rowUpdated = false;
	private StorageSelectConditionGroup keyCondition;		//	Key condition for this display

	
	/**
	 * Fetches the currently selected row.
	 * 
	 * @param table Table
	 * @return <code>VtiLdbTableRow</code>
	 */
	private final VtiLdbTableRow fetchRow
		(VtiLdbTable table)
	{
		Storable[] storables;

		//	Find the existing row
		
		StorageHandler storageHandler = null;
		
		try {
			storageHandler = VtiStorage.getStorageHandler();
			storables = storageHandler.fetchWhere(table.getRowStorageTableName(), keyCondition);
			// The handler is released on both the success and error paths. Any new exit must
			// release it too.
			VtiStorage.releaseStorageHandler(storageHandler);
		}
		catch (StorageException e) {
			if (storageHandler != null) VtiStorage.releaseStorageHandler(storageHandler);
			Log.error("!VTI_MSGFMT_ERROR_FETCHING_ROW", table.getName(), e);
			errorMessage = Resources.get("VTI_HTML_MSGFMT_ERROR_FETCHING_ROW");
			return null;
		}

		//	Remember the row, if found
		
		if (storables.length == 0) {
			errorMessage = Resources.get("VTI_HTML_MSGFMT_ROW_NOT_FOUND");
			return null;
		}
		else {
			// Only the first match is used, since the full key is expected to match at most one
			// row.
			VtiLdbTableRow row = (VtiLdbTableRow) storables[0];
			row.setTable(table);
			return row;
		}
	}

	
	/**
	 * Constructor.
	 * 
	 * @param requestFromUser An object encapsulating the HTTP request document passed to the servlet
	 *        from the user
	 * @param refresh Refresh flag passed to the base document
	 * @param buttonMode 1 for buttons at the bottom only, 2 for buttons at the top only, otherwise
	 *        buttons at both top and bottom
	 * @param showDetail Not used
	 * @param isLdbUpdateAllowed True if Local Database update allowed, false if not
	 * @param haveUserUpdate True to display the user's updated row, false if to display the row
	 *         fetched from database
	 * @throws HttpBadRequestException Update disabled, or a key field has no value
	 */
	public VtiHtmlLdbUpdatePage
		(HttpRequest requestFromUser, boolean refresh, int buttonMode,
		 boolean showDetail, boolean isLdbUpdateAllowed, boolean haveUserUpdate)
		throws HttpBadRequestException
	{
		super(requestFromUser, refresh);
		// This is checked before anything else, so a disabled update never reads the table or the
		// storage.
		if (!isLdbUpdateAllowed) {
			throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_LDB_UPDATE_DISABLED");
		}

		//	Get the host interface and the table
		
		VtiHostClientInterface hostInterface = getHostInterface(requestFromUser);
		VtiLdbTable ldbTable = getLdbTable(requestFromUser, hostInterface);

		boolean showRowCounts = (requestFromUser.getParameter("showRowCounts","N").equals("Y"));
		boolean showAll = (requestFromUser.getParameter("showAll","N").equals("Y"));
		int pageNumber = getPageNumber(requestFromUser);

		//	Build the HTML form to send back to the browser
			
		HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));
		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		form.add(new HtmlInputHidden(form, "screen", "LdbUpdate"));
		form.add(new HtmlInputHidden(form, "command"));
		form.add(new HtmlInputHidden(form, "hostInterface", hostInterface.getName()));
		form.add(new HtmlInputHidden(form, "table", ldbTable.getName()));
		form.add(new HtmlInputHidden(form, "showRowCounts", (showRowCounts ? "Y" : "N")));
		form.add(new HtmlInputHidden(form, "showAll", (showAll ? "Y" : "N")));
		form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(pageNumber)));

		//	Get the key field values of the row to update

		keyCondition = new StorageSelectConditionGroup(true);
		VtiLdbTableField[] keyFields = ldbTable.getKeyFields();
		for (int i = 0; i < keyFields.length; ++i) {
			String keyFieldId = keyFields[i].getFieldId();
			// A missing key parameter rejects the whole request. An empty value is accepted and
			// matched as it is.
			String keyFieldValue = requestFromUser.getParameter("KEY_" + keyFieldId);
			if (keyFieldValue == null) {
				throw new HttpBadRequestException("!VTI_HTML_MSGFMT_FIELD_HAS_NO_VALUE", keyFieldId);
			}
			// Each key field adds one criterion to the group. The select therefore matches on the
			// full key from the request.
			StorageSelectCondition keyCriterion = new StorageSelectCondition(keyFieldId,
				0, keyFieldValue);
			keyCondition.addCriterion(keyCriterion);
		}

		//	Those fields that are included in the filter must be passed through

		for (Enumeration e = requestFromUser.getParameterKeys(); e.hasMoreElements(); ) {
			String fieldName = (String)e.nextElement();
			if (!(fieldName.startsWith("FLDINC_") || fieldName.startsWith("FLDFROM_") ||
			 	fieldName.startsWith("FLDTO_")))
			{
				continue;
			}
			String fieldValue = requestFromUser.getParameter(fieldName);
			// Filter parameters with empty values are dropped and are not passed on to the next
			// page.
			if (fieldValue != null && !fieldValue.equals("")) {
				form.add(new HtmlInputHidden(form, fieldName, fieldValue));
			}
		}

		//	Create the page's parts	

		HtmlTable headerTable = super.getHeaderTable();
		// This must run before the key fields are added and before the error table is built,
		// because it sets rowUpdated and errorMessage, which both of those steps read.
		HtmlTable updateTable = getUpdateTable(form, requestFromUser, hostInterface, ldbTable, haveUserUpdate);
		HtmlTable buttonTable = getButtonTable(form);
		HtmlTable errorTable = getErrorTable();

		//	Add key fields to the form

		for (int i = 0; i < keyFields.length; ++i) {
			String keyFieldId = keyFields[i].getFieldId();
			String keyFieldValue;
			// After a successful save, the hidden keys take the submitted values converted to
			// storage form, so the next request finds the row under its new key. Otherwise the
			// original KEY_ values are passed back unchanged.
			if (rowUpdated) {
				String updatedValue = requestFromUser.getParameter("FLD_" + keyFieldId);
				keyFieldValue = keyFields[i].getStorageValue(updatedValue, false, false);
			}
			else {
				keyFieldValue = requestFromUser.getParameter("KEY_" + keyFieldId);
			}
			form.add(new HtmlInputHidden(form, "KEY_" + keyFieldId, keyFieldValue));
		}
		
		//	Build the page

		HtmlTable outerTable = new HtmlTable();
		outerTable.setAlignmentCenter();
		outerTable.addCell(headerTable);
		// buttonMode 1 puts buttons only below the fields, 2 only above, and any other value puts
		// them in both places.
		if (buttonMode != 1) {
			outerTable.addRow();
			outerTable.addCell(buttonTable);
		}
		outerTable.addRow();
		outerTable.addCell(updateTable);
		if (buttonMode != 2) {
			outerTable.addRow();
			outerTable.addCell(buttonTable);
		}
		
		//	Add the error table, if an error occurred
		
		if (errorTable != null) {
			outerTable.addRow();
			outerTable.addCell(errorTable);
		}
		form.add(outerTable);
		this.add(form);
	}

	
	/**
	 * Returns a table of buttons to be displayed at the top and/or bottom of the page.
	 * <p>
	 * The buttons are:
	 * <ul>
	 * <li>Update = save and continue on
	 * <li>Refresh = display again
	 * <li>Back = return without saving
	 * </ul>
	 * 
	 * @param form Instance of HTML form
	 * @return Button table
	 */
	private final HtmlTable getButtonTable
		(HtmlForm form)
	{
		HtmlTable table = new HtmlTable();
		table.setWidth("100%");

		//	Column 1
		
		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();
		HtmlInputButton help = makeStandardButton(form, "VTI_HTML_WIDGET_UPDATE", "Save");
		table.currentCell().add(help);
		table.currentCell().add("&nbsp;");
		HtmlInputButton refreshButton = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "LdbUpdate");
		table.currentCell().add(refreshButton);
		table.currentCell().add("&nbsp;");
		HtmlInputButton backButton = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "LdbDetail");
		table.currentCell().add(backButton);
		return table;
	}


	/**
	 * Returns a table of fields for updating, including a heading.
	 * 
	 * @param form Instance of HTML form
	 * @param requestFromUser Object encapsulating the request from the user's browser. If doUpdate is
	 *        true, the parameters describe the row to update, otherwise the row is fetched from the
	 *        database
	 * @param hostInterface Host interface
	 * @param table Table with the rows to update
	 * @param doUpdate True to update the row using the values in the user's request, false to fetch
	 *        the row to update
	 * @return Field table, including heading
	 * @throws HttpBadRequestException A field has no value in the request
	 */
	private final HtmlTable getUpdateTable
		(HtmlForm form, HttpRequest requestFromUser, VtiHostClientInterface hostInterface,
		 VtiLdbTable table, boolean doUpdate)
		throws HttpBadRequestException
	{
		HtmlTable updateTable = new HtmlTable();
		updateTable.setWidth("100%");

		//	If updating, create a LdbTableRow from POST parameters and store it

		VtiLdbTableRow row = null;
		if (doUpdate) {
			row = updateRow(requestFromUser, table);
		}
		
		//	Otherwise, fetch the row and copy the fields
		
		else {
			row = fetchRow(table);
			// fetchRow returns null on failure and sets errorMessage. In that case the page shows
			// only the message and no input fields.
			if (errorMessage != null) {
				updateTable.addCell(errorMessage);
				updateTable.currentCell().setAlignmentCenter();
				return updateTable;
			}
		}

		//	Add heading

		String heading = Resources.get("VTI_HTML_HEADING_LDB_UPDATE", table.getName());
		updateTable.addRow();
		updateTable.addCell(new HtmlBold(heading));
		updateTable.currentCell().setAlignmentCenter();
		updateTable.currentCell().setColumnSpan(2);
		updateTable.addRow();
		updateTable.addCell("&nbsp;");

		VtiLdbTableField[] fields = table.getFields();
		for (int i = 0; i < fields.length; ++i) {
			String fieldId = fields[i].getFieldId();

			//	Get the maximum length of the field's value

			String fieldType = fields[i].getFieldType();
			int fieldLength;
			// Date and time inputs are sized from the server's format pattern. For example, a
			// 10-character date format gives an input width of 11.
			if (fieldType.equals("D")) {
				fieldLength = VtiServer.getDateFormat().length();
			}
			else if (fieldType.equals("T")) {
				fieldLength = VtiServer.getTimeFormat().length();
			}
			else {
				fieldLength = fields[i].getLength();
			}
			
			//	Get the display value
			
			String fieldValue;
			// The row is null when the save was refused or failed. The user's submitted values are
			// shown again so they can be corrected.
			if (row == null) {
				fieldValue = requestFromUser.getParameter("FLD_" + fieldId);
			}
			else {
				String fieldValueOnTable = row.getFieldValueAt(i);
				fieldValue = fields[i].getDisplayValue(fieldValueOnTable);
			}
			
			//	Create the fields object
			
			HtmlInput updateField;
			if (fields[i].getEncryptedFlag()) {
				// Encrypted fields use a password input, so their value is not shown on screen.
				updateField = new HtmlInputPassword(form, "FLD_"+fieldId,
					fieldLength + 1, fieldValue);
			}
			else {
				updateField = new HtmlInputText(form, "FLD_"+fieldId,
					fieldLength + 1, fieldValue);
			}

			//	Create the row for this field

			updateTable.addRow();
			updateTable.addCell(new HtmlBold(fieldId));
			updateTable.addCell(updateField);
		}

		return updateTable;
	}


	/**
	 * Updates the database with a row defined by the POST parameters, and returns that row object.
	 * 
	 * @param requestFromUser Object encapsulating the request from the user's browser containing the
	 *        fields of the row to update
	 * @param table Table containing the row to update
	 * @return <code>VtiLdbTableRow</code>
	 * @throws HttpBadRequestException Illegal parameter supplied by user
	 */
	private final VtiLdbTableRow updateRow
		(HttpRequest requestFromUser, VtiLdbTable table)
		throws HttpBadRequestException
	{
		//	Create a empty row

		VtiLdbTableRow row = new VtiLdbTableRow(table, false);

		//	Copy field values from the user's request into the row
		
		VtiLdbTableField[] fields = table.getFields();

		for (int i = 0; i < fields.length; ++i) {
			String fieldId = fields[i].getFieldId();
			String fieldValue = StringUtil.stringTrimRight(requestFromUser.getParameter("FLD_" + fieldId));
			// Values are trimmed on the right before they are checked. A field missing from the
			// request is treated as a malformed request.
			if (fieldValue == null) {
				throw new HttpBadRequestException("!VTI_HTML_MSGFMT_FIELD_HAS_NO_VALUE", fieldId);
			}
			else if (fields[i].getKeySequenceNumber() > 0 && fieldValue.equals("")) {
				errorMessage = Resources.get("VTI_HTML_MSGFMT_FIELD_MUST_HAVE_VALUE", fieldId);
				return null;
			}

			try {
				row.setFieldValueAt(i, fieldValue, true, true);
			}
			catch (IllegalArgumentException e) {
				// The conversion's own message is shown, and nothing is written to storage.
				errorMessage = e.getMessage();
				return null;
			}
		}

		//	Update the table with the row object's values
			
		StorageHandler storageHandler = null;
		
		try {
			storageHandler = VtiStorage.getStorageHandler();
			storageHandler.beginTransaction();

			//	Delete the existing row

			storageHandler.deleteWhere(table.getRowStorageTableName(), keyCondition);

			//	Add the row with the updated values
			
			storageHandler.store(row, true, false);
			storageHandler.commitTransaction();

			//	Flush the number range if this is a number range table

			if (table.getNumberRangeTableFlag()) {
				// This runs only after the commit, so the number range is flushed only when the
				// new row is stored.
				VtiNumberRange.flushNumberRange(table.getHostInterfaceId(), row);
			}
			VtiStorage.releaseStorageHandler(storageHandler);
		}
		catch (StorageException e) {
			if (storageHandler != null) {
				// A failure to roll back is ignored so that the original storage error is the one
				// logged and reported.
				try { storageHandler.rollbackTransaction(); } catch (StorageException e1) {}
				VtiStorage.releaseStorageHandler(storageHandler);
			}
			Log.error("!VTI_MSGFMT_ERROR_UPDATING_ROW", table.getName(), e);
			errorMessage = Resources.get("VTI_HTML_MSGFMT_ERROR_UPDATING_ROW");
			return null;
		}
		// The success notice reuses errorMessage, so the page's error table also shows it.
		errorMessage = Resources.get("VTI_HTML_MSGFMT_ROW_UPDATED");
		rowUpdated = true;
		return row;
	}
			

	/**
	 * Returns a table displaying an error message, or null if errorMessage is null.
	 * 
	 * @return Error table
	 */
	private final HtmlTable getErrorTable() {
		if (errorMessage == null) {
			return null;
		}
		HtmlTable errorTable = new HtmlTable();
		errorTable.setWidth("100%");
		errorTable.addRow();
		errorTable.addCell(new HtmlBold(errorMessage));
		errorTable.currentCell().setAlignmentCenter();
		return errorTable;
	}
}
