package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;

import java.util.Vector;

/**
 * SAP custom function exit module:
 * VTI Refresh Local Data, to refresh the contents
 * of a local database table in the relay server.
 */
public final class VtiRefreshLocalDataFunction extends VtiHostCustomFunctionExit
	implements VtiExitLdbRowProcessor {


	/**
	 * Rows gathered by processRow while processMatchingRows runs; execute copies them out once the
	 * select finishes.
	 */
	private Vector collectedRows = new Vector();
	/**
	 * Zero means no limit on rows per call; otherwise it is the number of rows per buffer, set by
	 * execute before the select starts.
	 */
	private int maxRowsPerBuffer;

	/**
	 * Process a row retrieved during a local database select operation.
	 * This method implements the abstract method defined in interface {@link VtiExitLdbRowProcessor}.
	 *
	 * @param   table  The VTI Exit module local database table
	 * @param   row    The VTI Exit module local database table row
	 * @return  True to continue with the next row, false to stop processing rows.
	 */

	public final boolean processRow(VtiExitLdbTable table, VtiExitLdbTableRow row) {
		// Store the row found in our vector.
		collectedRows.addElement(row);
		// Stop when we have found one more than the buffer size, just to see if it is needed
		// to arrange for a follow-up call.
		// Only if there is a maximum buffer size specified.
		if (maxRowsPerBuffer > 0) {
			// Keeps going while no more than the limit has been collected, so the select stops
			// once the limit plus one row is held. With a limit of 3, rows 1 to 3 return true and
			// row 4 returns false. The extra row only shows that another call is needed.
			return ((collectedRows.size() < (maxRowsPerBuffer + 1)));
		}
		else {
			return true;
		}
	}

	/**
	 * Execute the VTI Refresh Local Data operation.
	 *
	 * @throws  VtiExitException  if a processing error occurs
	 */

	public final void execute() throws VtiExitException {
		// Get objects to access the relevant SAP data.
		SapRfcStructure inputHeader = (SapRfcStructure)getMandatoryInputParameter("I_HEADER");
		// The whole input header is copied into the output header, so any field not set below is
		// echoed back to the caller unchanged.
		SapRfcStructure outputHeader = (SapRfcStructure)getMandatoryOutputParameter("E_HEADER");
		SapRfcTable dataTable = getMandatoryTable("IT_DATA");
		// Initialise the caller output header from the caller input header, which
		// will pass back all the values we don't otherwise set.
		outputHeader.setValue(inputHeader);
		// Get passed-in fields to perform the refresh.
		String localDbTableName = inputHeader.getAttributeValue("LOCALDB").trim();
		// Check that this table is defined on the relay server.
		VtiExitLdbTable localDbTable = getLocalDatabaseTable(localDbTableName);
		// Return code 002: the named table is not defined on this server, and nothing else is
		// done.
		if (localDbTable == null) {
			outputHeader.setAttributeValue("RC", "002");
			outputHeader.setAttributeValue("MSG", Resources.get
				("VTI_MSGFMT_LDB_TABLE_NOT_FOUND", localDbTableName));
			return;
		}
		// Retrieve additional information about the table directly from the underlying
		// VTI LDB table table object, which defines the host interface and the
		// names of the timestamp and deletion indicatoir fields, if any.
		VtiLdbTable ldbTable = localDbTable.getUnderlyingTable();
		int hostInterfaceId = ldbTable.getHostInterfaceId();
		String delIndFieldName = ldbTable.getRefreshDelIndField();
		String timestampFieldName = ldbTable.getRefreshTimeStampField();
		// Get other arguments passed in for the refresh.
		String lastTimestamp = inputHeader.getAttributeValue("LASTTMSTMP").trim();
		// Taken before the select and returned as LASTTMSTMP, so it becomes the next call's lower
		// bound.
		String thisTimestamp = DateFormatter.format("yyyyMMddHHmmss");
		int delIndFieldIndex;
		// An empty field name gives index -1, which turns off deletion handling below.
		if (delIndFieldName.length() > 0) {
			// Get the position of the field in the local table.
			delIndFieldIndex = ldbTable.getFieldIndex(delIndFieldName);
		}
		else {
			// No deletion indicator field.
			delIndFieldIndex = -1;
		}
		String vtiServer = inputHeader.getAttributeValue("VTISERVER").trim();
		// With MAXBUFFER 30000, a row size of 100 and 10 fields, integer division gives 30 rows
		// per buffer. A result of 0 is raised to 1.
		int bufferSize = (int)inputHeader.getIntegerAttributeValue("MAXBUFFER");
		int lastBufferRow = (int)inputHeader.getIntegerAttributeValue("LASTBUFROW");
		int transferId = (int)inputHeader.getIntegerAttributeValue("TRANSFERID");
		// Set the maximum number of rows to retrieve.
		if ((bufferSize > 0) && (ldbTable.getFieldCount() > 0) && (dataTable.getRowSize() > 0)) {
			// Divide the maximum transfer buffer size by the size of a line to be transferred
			// including enough space to allow for every column to be included. More columns
			// may mean space is left over, but the transfer buffer size ensures that enough rows
			// will always be transferred.
			maxRowsPerBuffer = (bufferSize / dataTable.getRowSize() / ldbTable.getFieldCount());
			// Ensure that at least one row in total will be transferred.
			maxRowsPerBuffer = Math.max(1, maxRowsPerBuffer);
		}
		else {
			// If the buffer size, field count or row size is not positive, all matching rows are
			// returned in one call.
			maxRowsPerBuffer = 0;
		}
		// Get or create an instance of the storage handler (per interface resource).
		ObjectHandle interfaceHandle = getStorageHandlerHandle();
		// The handler is cached in the interface handle and created only on first use. If creation
		// fails, nothing is cached and return code 011 is sent.
		StorageHandler handler = (StorageHandler)interfaceHandle.get();
		if (handler == null) {
			try {
				handler = VtiStorage.getStorageHandler();
			}
			catch (Exception e) {
				outputHeader.setAttributeValue("RC", "011");
				outputHeader.setAttributeValue("MSG", Resources.get
					("VTI_MSGFMT_STORAGE_INIT_ERROR", localDbTableName));
				return;
			}
			interfaceHandle.set(handler);
		}
		// When a partial transfer has been previously requested, retrieve the row that
		// was found last last time from the VTI LDB table stored key table,
		// based on the LDB table name, server name, and a provided row number.
		VtiExitLdbSelectConditionGroup selectCriteria;
		VtiLdbTableField[] keyFields = ldbTable.getKeyFields();
		// A positive LASTBUFROW marks a follow-up call that resumes after the keys stored by the
		// previous call.
		if (lastBufferRow > 0) {
			StorageSelectCondition[] conditions = new StorageSelectCondition[] {
				new StorageSelectCondition("hostInterfaceId",
					0,
					Converter.integerToString(hostInterfaceId)),
				new StorageSelectCondition("serverId",
					0,
					vtiServer),
				new StorageSelectCondition("tableName",
					0,
					localDbTableName),
				// Row number matches the caller-supplied value.
				new StorageSelectCondition("lastBufferRow",
					0,
					Converter.integerToString(lastBufferRow))
			};
			StorageSelectConditionGroup group = new StorageSelectConditionGroup(conditions, true);
			Storable[] rows;
			try {
				// The stored keys match on interface, server, table and the row number the
				// previous call sent back as LASTBUFROW.
				rows = handler.fetchWhere("vti_ldbtblskey", group);
			}
			catch (Exception e) {
				outputHeader.setAttributeValue("RC", "009");
				outputHeader.setAttributeValue("MSG", Resources.get
					("VTI_MSGFMT_TRANSFER_BUFFER_KEY_FETCH_ERROR"));
				return;
			}
			// Construct the selection criteria from the retrieved stored key values.
			// An error is returned if any key field value is missing.
			String[] keyFieldVals = new String[keyFields.length];
			// Every key field must have a stored value. This includes the case where no stored
			// rows were found, which also gives return code 009.
			for (int i = keyFields.length; i-- > 0; ) {
				String keyField = keyFields[i].getFieldId();
				boolean hasFieldValue = false;
				for (int j = rows.length; j-- > 0; ) {
					VtiLdbTableStoredKey keyInfo = (VtiLdbTableStoredKey)rows[j];
					if (keyInfo.getFieldId().equals(keyField)) {
						keyFieldVals[i] = keyInfo.getFieldValue();
						hasFieldValue = true;
						break;
					}
				}
				if (!hasFieldValue) {
					outputHeader.setAttributeValue("RC", "009");
					outputHeader.setAttributeValue("MSG", Resources.get
						("VTI_MSGFMT_TRANSFER_BUFFER_KEY_FETCH_ERROR"));
					return;
				}
			}
			// Using key values saved in the key table, set up an additional condition
			// to continue a previously interrupted file transfer.
			selectCriteria = new VtiExitLdbSelectConditionGroup(false /* OR */);
			for (int i = 0; i < keyFields.length; i++) {
				if (i == 0) {
					selectCriteria.addCriterion(new VtiExitLdbSelectCondition(
						keyFields[i].getFieldId(),
						2,
						keyFieldVals[i]));
				}
				else {
					// Set up an ANDed criterion for this loop, plus ORed criteria for earlier loops.
					VtiExitLdbSelectConditionGroup subSelectCriteria = new VtiExitLdbSelectConditionGroup(
						true /* AND */);
					for (int j = 0; j <= i; j++) {
						subSelectCriteria.addCriterion(new VtiExitLdbSelectCondition(
							keyFields[j].getFieldId(),
							(j < i ?
							0 :
							2),
							keyFieldVals[j]));
					}
					selectCriteria.addCriterion(subSelectCriteria);
				}
			}
		}
		else {
			selectCriteria = null;
		}
		// If a timestamp field is provided, select only rows with a timestamp
		// within the refresh range. Otherwise select all rows.
		if (timestampFieldName.length() > 0) {
			// Combine the timestamp range with any criteria for resuming a partial transfer.
			VtiExitLdbSelectConditionGroup subSelectCriteria = new VtiExitLdbSelectConditionGroup(true);
			// The timestamp range is bounded by the caller's last timestamp and this call's
			// timestamp. It is ANDed with the resume group when there is one, and stands alone
			// otherwise.
			subSelectCriteria.addCriterion(new VtiExitLdbSelectCondition(
				timestampFieldName, 4,
				lastTimestamp));
			subSelectCriteria.addCriterion(new VtiExitLdbSelectCondition(
				timestampFieldName, 3,
				thisTimestamp));
			if (selectCriteria != null) {
				subSelectCriteria.addCriterion(selectCriteria);
			}
			selectCriteria = subSelectCriteria;
		}
		// Order the selection so that key order can be compared between new and buffered rows.
		VtiExitLdbOrderSpecification[] orderSpec = new VtiExitLdbOrderSpecification[keyFields.length];
		// The order follows the key field sequence. The resume criteria above compare keys in that
		// same sequence, so the two must stay aligned.
		for (int i = 0; i < keyFields.length; i++) {
			orderSpec[i] = new VtiExitLdbOrderSpecification(keyFields[i].getFieldId());
		}
		// Save rows found on the local database, up to one more than the buffer size,
		// which will be used to allow a follow-up call to be made if needed.
		try {
			// This method will use the processRow() method above to process the results.
			localDbTable.processMatchingRows(selectCriteria, orderSpec, this);
		}
		catch (VtiExitException e) {
			// Send back a non-zero return code.
			outputHeader.setAttributeValue("RC", "011");
			outputHeader.setAttributeValue("MSG", Resources.get
				("VTI_MSGFMT_LDB_SELECT_ERROR", localDbTableName));
			return;
		}
		// Retrieve the rows stored together with their field order.
		VtiExitLdbTableRow[] rows = new VtiExitLdbTableRow[collectedRows.size()];
		collectedRows.copyInto(rows);
		// Set the row count for this buffer, which may be less than the number retrieved.
		// If so, record that a follow-up call will be needed.
		int rowCount;
		boolean moreBuffer;
		// With a limit of 3 and 4 rows collected, rowCount is 3 and moreBuffer is true. Without a
		// limit there is never a follow-up call.
		if (maxRowsPerBuffer > 0) {
			rowCount = Math.min(rows.length, maxRowsPerBuffer);
			moreBuffer = ((rowCount < rows.length));
		}
		else {
			rowCount = rows.length;
			moreBuffer = false;
		}
		// Retrieve information about the fields in the table.
		VtiExitLdbTableField[] fields = localDbTable.getFields();
		VtiExitLdbTableRow lastRow = null;
		// Clear the output table, ready for data.
		dataTable.removeAllRows();
		// Counts every row written to the output table, up to rowCount. It is
		// returned as TOTALROWS.
		int rowNumber = 0;
		// Process the stored table rows retrieved, up to the row count for this buffer.
		for (int i = 0; i < rowCount; i++) {
			VtiExitLdbTableRow row = rows[i];
			// Advance the transferred row number to be sent back.
			rowNumber++;
			// If a deletion indicator field is used, and this row is marked for deletion,
			// return only the primary key for this row.
			if ((delIndFieldIndex >= 0) && (row.getFieldValueAt(delIndFieldIndex).equals("X"))) {
				// A deleted row sends only its key columns, each flagged "D". COLUMNNUM still
				// follows the full field list, so key columns keep their normal positions.
				for (int j = 0; j < fields.length; j++) {
					// If the key sequence number of the field is non-zero, it is a key field.
					if (fields[j].getKeySequenceNumber() > 0) {
						SapRfcTableRow outputRow = dataTable.appendRow();
						String fieldValue = row.getFieldValueAt(j);
						// Use 1-based column numbering to match SAP dynamic table usage.
						outputRow.setAttributeValue("ROWNUMBER", rowNumber);
						outputRow.setAttributeValue("COLUMNNUM", j + 1);
						outputRow.setAttributeValue("FIELDVAL", fieldValue);
						outputRow.setAttributeValue("UPDATEIND", "D");
					}
				}
			}
			else {
				// Otherwise return all fields related to the row.
				for (int j = 0; j < fields.length; j++) {
					SapRfcTableRow outputRow = dataTable.appendRow();
					String fieldValue = row.getFieldValueAt(j);
					// Use 1-based column numbering to match SAP dynamic table usage.
					outputRow.setAttributeValue("ROWNUMBER", rowNumber);
					outputRow.setAttributeValue("COLUMNNUM", j + 1);
					outputRow.setAttributeValue("FIELDVAL", fieldValue);
				}
			}
			// Retain a reference to the final row for preparing the follow-up call.
			lastRow = rows[i];
			// Reduce memory use while processing the rows.
			rows[i] = null;
		}
		int nextLastBufferRow;
		// If a transfer buffer size was specified, remove any previous stored keys,
		// based on the LDB table name, server name, and a provided row number.
		if (maxRowsPerBuffer > 0) {
			// A resulting buffer size exceeds the specified size if it retrieved more than
			// was needed to determine whether a further transfer is needed.
			try {
				// Stored keys for this interface, server and table, selected against the incoming
				// LASTBUFROW, are deleted before any new keys are written.
				StorageSelectCondition[] conditions = new StorageSelectCondition[] {
					new StorageSelectCondition("hostInterfaceId",
						0,
						Converter.integerToString(hostInterfaceId)),
					new StorageSelectCondition("serverId",
						0,
						vtiServer),
					new StorageSelectCondition("tableName",
						0,
						localDbTableName),
					new StorageSelectCondition("lastBufferRow",
						3,
						Converter.integerToString(lastBufferRow))
				};
				StorageSelectConditionGroup group = new StorageSelectConditionGroup(conditions, true);
				handler.deleteWhere("vti_ldbtblskey", group);
				if (moreBuffer) {
					// Check that the call ID to be used for recording keys has been set up.
					if (transferId == 0) {
						// A zero TRANSFERID gets a new identifier when the first follow-up is
						// needed.
						transferId = VtiDownloadLocalDataFunction.getNextTransferId();
					}
					// Set up a row number that identifies the last row in this group
					// of rows to be returned.
					nextLastBufferRow = lastBufferRow + rowCount;
					// Take the field IDs from key fields and wrap them into stored-format keys,
					// which will be saved in the stored key table.
					VtiLdbTableStoredKey[] storableKeys =
						new VtiLdbTableStoredKey[keyFields.length];
					// Time-stamp all the key values the same.
					long thisTime = System.currentTimeMillis();
					// Keys come from the last row written and share one time value. They are
					// stored under the new row number, which the caller passes back as LASTBUFROW.
					// For example, LASTBUFROW 0 and rowCount 30 store under 30, and the next call
					// stores under 60.
					for (int i = keyFields.length; i-- > 0; ) {
						String keyField = keyFields[i].getFieldId();
						String keyFieldValue = lastRow.getFieldValue(keyField);
						storableKeys[i] = new VtiLdbTableStoredKey(hostInterfaceId, vtiServer,
							localDbTableName, nextLastBufferRow,
							keyField, keyFieldValue, thisTime);
					}
					handler.storeMany(storableKeys);
				}
				else {
					// A final buffer sends zero TRANSFERID and LASTBUFROW back, so the caller's
					// next call starts a fresh refresh.
					transferId = 0;
					nextLastBufferRow = 0;
				}
			}
			catch (Exception e) {
				// Return code 010. The output table has already been filled at this point, but the
				// other output fields are not set.
				outputHeader.setAttributeValue("RC", "010");
				outputHeader.setAttributeValue("MSG", Resources.get
					("VTI_MSGFMT_TRANSFER_BUFFER_KEY_STORE_ERROR"));
				return;
			}
		}
		else {
			transferId = 0;
			nextLastBufferRow = 0;
		}
		// Set other parameters passed back to the caller,
		// and return blank message text and a zero return code to indicate success.
		outputHeader.setAttributeValue("TOTALROWS", rowNumber);
		outputHeader.setAttributeValue("RC", "000");
		outputHeader.setAttributeValue("MSG", "");
		outputHeader.setAttributeValue("LASTTMSTMP", thisTimestamp);
		outputHeader.setAttributeValue("LASTBUFROW", nextLastBufferRow);
		outputHeader.setAttributeValue("TRANSFERID", transferId);
		// "X" asks the caller for a follow-up call; a blank means this was the last buffer.
		outputHeader.setAttributeValue("MOREBUFFER",
			(moreBuffer ? "X" : " "));
		// Log that the refresh was completed, and how many rows were returned to the host server.
		Log.info("!VTI_MSGFMT_REFRESHED_LOCAL_DATA", new String[] {
			vtiServer, localDbTableName, Converter.integerToString(rowNumber)
		});
	}

}
