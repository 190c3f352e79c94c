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
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;

/**
 * a vti html document for displaying a web page prompt
 * for inserting a row into a vti ldb table
 */
public final class VtiHtmlLdbInsertPage extends VtiHtmlDocument {

	/* error message */
	private String errorMessage = null;

	/* flag to inhibit insert function if row inserted successfully */
	private boolean rowInserted = false;

	/**
	 * constructor
	 */
	public VtiHtmlLdbInsertPage(HttpRequest request, boolean isSecure,
	        int screenButtonLocation,
            boolean allowInserts, 
            boolean allowUpdates, 
            boolean performInsert) 
		throws HttpBadRequestException {
		/* initialise */
		super(request, isSecure);
		/* if ldb updates are not enabled */
		if (!allowUpdates) {
			/* reject request */
			throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_LDB_UPDATE_DISABLED");
		}
		/* get host interface */
		VtiHostClientInterface hostInterface = VtiHtmlDocument.getHostInterface(request);
		/* get ldb table */
		VtiLdbTable ldbTable = VtiHtmlDocument.getLdbTable(request, hostInterface);
        /* get show number of rows flag */
        String showRowCountsParm = request.getParameter("showRowCounts", "N");
        // Echoed back unchanged through the hidden field so the other LDB pages keep the setting.
        boolean showRowCounts = showRowCountsParm.equals("Y");
        /* get show all flag */
        String showAllFlag = request.getParameter("showAll", "N");
        // Echoed back unchanged, like pageNumber, so going back restores the listing state.
        boolean showAll = showAllFlag.equals("Y");
        /* get page number */
        int pageNumber = VtiHtmlDocument.getPageNumber(request);
		/* create page form */
		HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));
		/* add hidden fields */
		/* relay target */
		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		/* screen */
		form.add(new HtmlInputHidden(form, "screen", "LdbInsert"));
		/* command */
		form.add(new HtmlInputHidden(form, "command"));
		/* hostInterface */
		form.add(new HtmlInputHidden(form, "hostInterface", hostInterface.getName()));
		/* table */
		form.add(new HtmlInputHidden(form, "table", ldbTable.getName()));
        /* show row counts */
        form.add(new HtmlInputHidden(form, "showRowCounts", showRowCounts ? "Y" : "N"));
		/* show all */
		form.add(new HtmlInputHidden(form, "showAll", showAll ? "Y" : "N"));
		/* page number */
		form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(pageNumber)));
		/* loop thru parameters */
		Enumeration e = request.getParameterKeys();
		/* while there are more parameters */
		while (e.hasMoreElements()) {
			/* get key */
			String key = (String) e.nextElement();
			/* if ginb field */
			if (key.startsWith("FLDINC_") || key.startsWith("FLDFROM_") || key.startsWith("FLDTO_")) {
				/* get hidden parameter */
				String hiddenParameterValue = request.getParameter(key);
				/* if hidden parameter value exists */
				if (hiddenParameterValue != null && !hiddenParameterValue.equals("")) {
					/* add hidden parameter */
					form.add(new HtmlInputHidden(form, key, hiddenParameterValue));
				}
			}
		}
		/* get parent header table */
		HtmlTable headerTable = super.getHeaderTable();
		/* get insert table */
		HtmlTable insertTable = getInsertTable(form, request, hostInterface, ldbTable, performInsert);
		/* get button table */
		HtmlTable buttonTable = getButtonTable(form);
		/* get error table */
		HtmlTable errorTable = getErrorTable();
		/* create outer table */
		HtmlTable table = new HtmlTable();
		// The insert runs inside getInsertTable, which is called above before getButtonTable and
		// getErrorTable. Both read rowInserted or errorMessage, which only the insert sets.
		table.setAlignmentCenter();
		table.addCell(headerTable);
		/* if buttons at top */
		if (screenButtonLocation != 1) {
			/* add buttons to form */
			table.addRow();
			// The same button table instance is placed at the top and at the bottom. Buttons
			// appear at the top unless the location is 1 and at the bottom unless it is 2.
			table.addCell(buttonTable);
		}
		/* add insert table to form */
		table.addRow();
		table.addCell(insertTable);
		/* if buttons at bottom */
		if (screenButtonLocation != 2) {
			/* add buttons to form */
			table.addRow();
			table.addCell(buttonTable);
		}
		/* if error message */
		if (errorTable != null) {
			/* add error message table */
			table.addRow();
			table.addCell(errorTable);
		}
		/* add table to form */
		form.add(table);
		/* add form to document */
		this.add(form);
	}

	/**
	 * Method getButtonTable.
	 * @param form
	 * @return HtmlTable
	 */
	private final HtmlTable getButtonTable(HtmlForm form) {
		/* create button table */
		HtmlTable table = new HtmlTable();
		table.setWidth("100%");
		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();
		/* if row was not inserted */
		if (!rowInserted) {
			/* create insert button */
			HtmlInputButton button = makeStandardButton(form, "VTI_HTML_WIDGET_INSERT", "Save");
			table.currentCell().add(button);
			/* add spacer */
			table.currentCell().add("&nbsp;");
			/* create refresh button */
			button = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "LdbInsert");
			table.currentCell().add(button);
			/* add spacer */
			table.currentCell().add("&nbsp;");
		}
		/* create back button */
		HtmlInputButton backButton = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "LdbDetail");
		table.currentCell().add(backButton);
		return table;
	}

	/**
	 * Method getErrorTable.
	 * @return HtmlTable
	 */
	private final HtmlTable getErrorTable() {
		/* if no error */
		if (errorMessage == null) {
			/* return null table */
			return null;
		}
		/* create error table */
		HtmlTable errorTable = new HtmlTable();
		// errorMessage also carries the success message, so it is shown the same way.
		errorTable.setWidth("100%");
		errorTable.addRow();
		errorTable.addCell(new HtmlBold(errorMessage));
		errorTable.currentCell().setAlignmentCenter();
		/* return error table */
		return errorTable;
	}

	/**
	 * Method insertRow.
	 * @param request
	 * @param table
	 * @return VtiLdbTableRow
	 * @throws HttpBadRequestException
	 */
	private final VtiLdbTableRow insertRow(HttpRequest request, VtiLdbTable table) throws HttpBadRequestException {
		/* create ldb table row */
		VtiLdbTableRow tableRow = new VtiLdbTableRow(table, false);
		/* get fields for row */
		VtiLdbTableField[] fields = table.getFields();
		/* loop thru fields */
		for (int fieldCount = 0; fieldCount < fields.length; fieldCount++) {
			/* get field */
			String fieldId = fields[fieldCount].getFieldId();
			/* get field value */
			String fieldValue = StringUtil.stringTrimRight(request.getParameter("FLD_" + fieldId));
			/* if field value is unspecified */
			if (fieldValue == null) {
				/* complain */
				throw new HttpBadRequestException("!VTI_HTML_MSGFMT_FIELD_HAS_NO_VALUE", fieldId);
			}
			/* if field is a key field */
			if (fields[fieldCount].getKeySequenceNumber() > 0) {
				/* if value of field is empty */
				if (fieldValue.equals("")) {
					/* complain */
					errorMessage = Resources.get("VTI_HTML_MSGFMT_FIELD_MUST_HAVE_VALUE", fieldId);
					// Key fields (key sequence above zero) must be non-blank after right-trimming;
					// other fields may be empty. A parameter missing altogether fails the whole
					// request above instead.
					return null;
				}
			}
			/* try set field value */
			try {
				/* set field value */
				tableRow.setFieldValueAt(fieldCount, fieldValue, true, true);
			}
			/* catch value errors */
			catch (IllegalArgumentException e) {
				/* complaint */
				errorMessage = e.getMessage();
				// The row rejected the value; its exception message is shown as-is and nothing is
				// stored.
				return null;
			}
		}
		/* initialise storage handler */
		StorageHandler storageHandler = null;
		/* try to */
		try {
			/* get storage handler */
			storageHandler = VtiStorage.getStorageHandler();
			/* store record */
			storageHandler.store(tableRow, true, false);
            /* if table is a number range table */
            if (table.getNumberRangeTableFlag()) {
                /* flush number range row */
                VtiNumberRange.flushNumberRange(table.getHostInterfaceId(), tableRow);
            }
			/* release storage handler */
			VtiStorage.releaseStorageHandler(storageHandler);
		} catch (StorageException e) {
			/* if storage handler exists */
			if (storageHandler != null) {
				/* release handler */
				VtiStorage.releaseStorageHandler(storageHandler);
			}
			/* log error */
			Log.error("!VTI_MSGFMT_ERROR_INSERTING_ROW", table.getName(), e);
			/* complaint */
			errorMessage = Resources.get("VTI_HTML_MSGFMT_ERROR_INSERTING_ROW");
			// On a storage failure the handler has been released and the error logged. Returning
			// null redisplays the form with the typed values.
			return null;
		}
		/* set row insert message */
		errorMessage = Resources.get("VTI_HTML_MSGFMT_ROW_INSERTED");
		/* set inhibit flag */
		rowInserted = true;
		/* return ldb table row */
		return tableRow;
	}

	/**
	 * Method getInsertTable.
	 * @param form
	 * @param request
	 * @param hostInterface
	 * @param table
	 * @param insertRequested
	 * @return HtmlTable
	 */
	private final HtmlTable getInsertTable(
		HtmlForm form,
		HttpRequest request,
		VtiHostClientInterface hostInterface,
		VtiLdbTable table,
		boolean insertRequested)
		throws HttpBadRequestException {
		/* create insert table */
		HtmlTable table1 = new HtmlTable();
		table1.setWidth("100%");
		// tableRow stays null unless the insert succeeded. Below, null means inputs are refilled
		// from the raw request values; a stored row means its display values are shown read-only.
		VtiLdbTableRow tableRow = null;
		/* if insert requested */
		if (insertRequested) {
			/* insert row */
			tableRow = insertRow(request, table);
		}
		/* create insert table heading */
		String tableHeading = Resources.get("VTI_HTML_HEADING_LDB_INSERT", table.getName());
		/* add insert heading */
		table1.addRow();
		table1.addCell(new HtmlBold(tableHeading));
		table1.currentCell().setAlignmentCenter();
		// Spans the two columns used by every field row: field id and input.
		table1.currentCell().setColumnSpan(2);
		/* add title row */
		table1.addRow();
		table1.addCell("&nbsp;");
		/* get fields for row */
		VtiLdbTableField[] fields = table.getFields();
		/* loop thru fields */
		for (int fieldCount = 0; fieldCount < fields.length; fieldCount++) {
			/* get field */
			String fieldId = fields[fieldCount].getFieldId();
			/* get field type */
			String fieldDescription = fields[fieldCount].getFieldType();
			// Date and time fields size to the server format's length, others to the field length.
			// The box gets one extra character, so a 10-character date format gives an 11-wide
			// box.
			int fieldDisplayLength;
			/* if field is a date field */
			if (fieldDescription.equals("D")) {
				/* set field length */
				fieldDisplayLength = VtiServer.getDateFormat().length();
			}
			/* if field is a time field */
			else if (fieldDescription.equals("T")) {
				/* set field length */
				fieldDisplayLength = VtiServer.getTimeFormat().length();
			} else {
				/* set field length */
				fieldDisplayLength = fields[fieldCount].getLength();
			}
			/* variable to hold input */
			HtmlInput input;
			/* if is field is a high security field */
			if (fields[fieldCount].getEncryptedFlag()) {
				/* allow password input */
				input =
					new HtmlInputPassword(form, "FLD_" + fieldId, fieldDisplayLength + 1);
			} else {
				/* allow standard input */
				input =
					new HtmlInputText(form, "FLD_" + fieldId, fieldDisplayLength + 1);
			}
			/* if insert requested */
			if (insertRequested) {
				/* variable to hold field value */
				String fieldValue;
				/* if field not inserted yet */
				if (tableRow == null) {
					/* get field value */
					fieldValue = request.getParameter("FLD_" + fieldId);
				} else {
					/* get row field value */
					String inputRowValue = tableRow.getFieldValueAt(fieldCount);
					/* get display value */
					fieldValue = fields[fieldCount].getDisplayValue(inputRowValue);
				}
				/* if input is a password input */
				if (input instanceof HtmlInputPassword) {
					/* cast to password */
					HtmlInputPassword passwordInput = (HtmlInputPassword) input;
					/* set input value */
					passwordInput.setValue(fieldValue);
					/* if row has been inserted */
					if (rowInserted) {
						/* lock input */
						passwordInput.setReadOnly(true);
					}
				}
				/* input is a text input */
				else {
					/* cast to text */
					HtmlInputText textInput = (HtmlInputText) input;
					/* set input value */
					textInput.setValue(fieldValue);
					/* if row has been inserted */
					if (rowInserted) {
						/* lock input */
						textInput.setReadOnly(true);
					}
				}
			}
			/* add field description */
			table1.addRow();
			// The raw field id serves as the label.
			table1.addCell(new HtmlBold(fieldId));
			/* add field value */
			table1.addCell(input);
		}
		/* return table */
		return table1;
	}

}
