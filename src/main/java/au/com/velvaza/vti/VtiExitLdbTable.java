package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;

import java.util.Enumeration;

/**
 * Provides facilities for accessing and manipulating LDB tables at a
 * relatively high level.
 */

public class VtiExitLdbTable {
    
	/**
	 * Flag indicating to perform the LDB download task.
	 */
	public static final int DOWNLOAD = 2;
	/**
	 * Flag indicating to perform the LDB refresh task.
	 */
	public static final int REFRESH = 3;
	/**
	 * Flag indicating to perform the LDB upload task.
	 */
	public static final int UPLOAD = 4;
	/**
	 * Flag indicating that the LDB is undergoing an internal task.
	 */
	public static final int INTERNAL_TASK = -1;
	/**
	 * Flag indicating that no LDB task is being performed.
	 */
	public static final int NO_TASK = 0;
	/**
	 * The underlying table definition. Name, description, field count, field index, task state,
	 * error state and storage table name all come from it.
	 */
	private VtiLdbTable ldbTable;
	/**
	 * Kept ordered by sequence number by addField. While it is empty, getField returns null and
	 * getFieldAt throws ArrayIndexOutOfBoundsException.
	 */
	private VtiExitLdbTableField [] fields = new VtiExitLdbTableField[0];
	/**
	 * Filled lazily by getStorageHandler. Every later call reuses whatever handler this holder
	 * returns.
	 */
	private ObjectHandle storageHandlerHolder;
	/**
	 * When true, a transaction is begun once, at the moment a handler is first obtained for the
	 * holder.
	 */
	private boolean transactionEnabled;

	/**
	 * Inserts the field so the array stays ordered by sequence number, then binds the field to
	 * this table. Fields with equal sequence numbers keep the order they were added in, because
	 * the scan stops only at a strictly greater number. Example: numbers 10, 20, 30 plus a new 20
	 * give 10, 20, 20 (new), 30.
	 */
	final void addField(VtiExitLdbTableField field) {
		int seq = field.getSequenceNumber();
		// Get an index position for the next field
		int i;
		// If no existing field has a larger number, i ends at fields.length and the field is
		// appended. On an empty array i is 0.
		for (i = 0; i < fields.length; i++) {
			if (fields[i].getSequenceNumber() > seq) {
				break;
			}
		}

		// A new array is built rather than the old one changed, so an array handed out earlier by
		// getFields keeps its old contents.
		VtiExitLdbTableField [] newFields = new VtiExitLdbTableField[fields.length + 1];
		int i2 = 0;
		// Copies the old fields around slot i. Once the slot is passed, i2 trails n by one.
		for (int n = 0; n < newFields.length; n++) {
			if (n == i) {
				newFields[n] = field;
			} else {
				newFields[n] = fields[i2++];
			}
		}
		fields = newFields;
		field.setTable(this);
	}
	
	/**
	 * Iterates over the set of all rows in this table and passes each row to the 
	 * processor in sequence.
	 * @param order the sequence in which to process the rows in the table
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbOrderSpecification orderSpec = new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING);
	 * table.processAllRows(orderSpec, rowProcessor);
	 * </pre>
	 */

	public void processAllRows(VtiExitLdbOrderSpecification order, VtiExitLdbRowProcessor processor) throws VtiExitException {
		// A null order becomes a null array, so the rows are processed in no particular order.
		processMatchingRows(null, order == null ? null : new VtiExitLdbOrderSpecification[] { order }, processor);
	}
	
	/**
	 * Walks a criterion tree and rewrites each condition's value into storage format for the field
	 * it names. The condition object is modified in place. Conditions naming no field of this
	 * table are left unchanged, as are criterion types other than condition and group. An
	 * IllegalArgumentException is propagated, and the callers log and wrap it.
	 */
	private final void formatSelectCriterion(StorageSelectCriterion selectCriterion, VtiLdbTableField [] fields) throws IllegalArgumentException {
		if (selectCriterion instanceof StorageSelectCondition) {
			StorageSelectCondition condition = (StorageSelectCondition) selectCriterion;
			String sqlFieldName = condition.getFieldName();
			int i;
			for (i = 0; i < fields.length; i++) {
				// Only the first field with an equal ID is used, and the match is case-sensitive.
				if (fields[i].getFieldId().equals(sqlFieldName)) {
					String origValue = condition.getFieldValue();
					condition.setFieldValue(fields[i].getStorageValue(origValue, false, true));
					break;
				}
			}
		} else if (selectCriterion instanceof StorageSelectConditionGroup) {
			// Groups may contain groups, so the recursion reaches conditions at any depth.
			StorageSelectConditionGroup group = (StorageSelectConditionGroup) selectCriterion;
			StorageSelectCriterion [] subCriteria = group.getCriteria();
			for (int i = 0; i < subCriteria.length; i++) {
				formatSelectCriterion(subCriteria[i], fields);
			}
		}
	}
	
	/**
	 * Creates and returns a single row of this table in a database independent way.
	 * The row is not associated with any existing data in the table.
	 * @return the row 
	 */
	public VtiExitLdbTableRow newRow() {
		// The row belongs to this table's definition but is not stored until it is passed to
		// saveRow.
		VtiLdbTableRow underlyingRow = new VtiLdbTableRow(ldbTable, false /*addFlag*/);
		return new VtiExitLdbTableRow(this, underlyingRow);
	}

	/**
	 * Returns the number of rows in the table.
	 * @return the number of rows in the table
	 * @throws VtiExitException if an error occurs while retrieving the count
	 */

	public int countAllRows() throws VtiExitException {
		return countMatchingRows(null);
	}

	/**
	 * Deletes all the rows from the table.  <b>Use this method with caution.</b>
	 * @throws VtiExitException if an error occurs while deleting the rows
	 */

	public void deleteAllRows() throws VtiExitException {
		deleteMatchingRows(null);
	}

	/**
	 * Returns an array of matching rows in the table which meets
	 * the conditions specified by the given select criterion.  The rows in the array will not be in any 
     * particular order.
	 * @param selectCriterion the criterion that selects the rows to be returned.
	 * A null criterion will select all rows.
	 * @return zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * VtiExitLdbTableRows [] rows = table.getMatchingRows(selection);
	 * </pre>
	 */

	public VtiExitLdbTableRow [] getMatchingRows(VtiExitLdbSelectCriterion selectCriterion) throws VtiExitException {
		// The cast picks the array overload. A bare null would be ambiguous between the single and
		// array order overloads and would not compile.
		return getMatchingRows(selectCriterion, (VtiExitLdbOrderSpecification [])null);
	}

	/**
	 * Returns an array of matching rows in the table which meets
	 * the conditions specified by the given select criterion and which are sorted
	 * according to the order specified by the given order specification.
	 * @param selectCriterion the criterion that selects the rows to be returned.
	 * A null criterion will select all rows.
	 * @param order specifies the order in which the rows are to be sorted
	 * @return zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * VtiExitLdbOrderSpecification order = new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING);
	 * VtiExitLdbTableRows [] rows = table.getMatchingRows(selection, order);
	 * </pre>
	 */

	public VtiExitLdbTableRow [] getMatchingRows(VtiExitLdbSelectCriterion selectCriterion, VtiExitLdbOrderSpecification order) throws VtiExitException {
		// A null order becomes a null array, so no ordering at all reaches the storage layer,
		// rather than an array holding null.
		return getMatchingRows(selectCriterion,
				order == null ? null : new VtiExitLdbOrderSpecification[] { order });
	}

	/**
	 * Returns an array of matching rows in the table which meets
	 * the conditions specified by the given select criterion and which are sorted
	 * according to the order specification array.
	 * @param selectCriterion a criterion that picks out the rows to be returned.
	 * A null criterion will select all rows.
	 * @param order an array of one or more order specification objects that determines
	 * the order in which the rows are to be sorted
	 * @return zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * VtiExitLdbOrderSpecification [] order = new VtiExitLdbOrderSpecification[]{
	 * new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING)};
	 * VtiExitLdbTableRows [] rows = table.getMatchingRows(selection, order);
	 */
	
	public VtiExitLdbTableRow [] getMatchingRows(VtiExitLdbSelectCriterion selectCriterion, VtiExitLdbOrderSpecification [] order) throws VtiExitException {
		// The handler is obtained first, so an enabled transaction is begun before the criterion
		// is converted or any row is read.
		StorageHandler handler = getStorageHandler();
		StorageSelectCriterion sqlSelectCriterion = null;
		if (selectCriterion != null) {
			// Values are converted before the fetch so they are compared in the same format the
			// rows are stored in.
			sqlSelectCriterion = selectCriterion.getUnderlyingCriterion();
			//transform the main parameters of the criterion to SQL format
			try {
				formatSelectCriterion(sqlSelectCriterion, ldbTable.getFields());
			} catch (IllegalArgumentException e) {
				Log.error("!VTI_MSGFMT_INVALID_SELECT_CRITERION_VALUE", e);
				throw new VtiExitException(e);
			}
		}
		StorageOrderSpecification [] sqlOrder = null;
		if (order != null) {
			// Each order specification is mapped to its storage form in the same array position.
			sqlOrder = new StorageOrderSpecification[order.length];
			for (int i = 0; i < order.length; i++) {
				sqlOrder[i] = order[i].getUnderlyingOrderSpecification();
			}
		}
		Storable [] storables;
		try {
			// Catching Exception covers runtime failures too. Every storage failure is logged and
			// rethrown as VtiExitException.
			storables = handler.fetchWhere(ldbTable.getRowStorageTableName(), sqlSelectCriterion, sqlOrder);
		} catch (Exception e) {
			Log.error("!VTI_MSGFMT_EXIT_LDB_SELECTION_ERROR", e);
			throw new VtiExitException(e);
		}
		VtiExitLdbTableRow [] rows = new VtiExitLdbTableRow[storables.length];
		for (int i = 0; i < storables.length; i++) {
			// The cast is outside the try, so a stored object that is not a VtiLdbTableRow is not
			// wrapped. Each row is attached to this table's definition before it is wrapped.
			VtiLdbTableRow underlyingRow = (VtiLdbTableRow)storables[i];
			underlyingRow.setTable(ldbTable);
			rows[i] = new VtiExitLdbTableRow(this, underlyingRow);
		}
		return rows;
	}
	
	/**
	 * Returns the field with the specified ID.
	 * @param fieldName the ID of the field
	 * @return the field, or null if there is no such field
	 */
	public VtiExitLdbTableField getField(String fieldName) {
		int i;
		// Linear scan by exact ID that returns the first match. A null name matches nothing and
		// gives null.
		for (i = 0; i < fields.length; i++) {
			if (fields[i].getFieldId().equals(fieldName)) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * Returns the handler held in storageHandlerHolder and obtains one on first use. With
	 * transactions enabled, the transaction is begun only at that first acquisition, and every
	 * later call that finds the handler in the holder shares it. If beginning the transaction
	 * fails, the handler is released and the holder stays empty, so the next call starts over.
	 */
	final StorageHandler getStorageHandler() throws VtiExitException {
		StorageHandler handler = (StorageHandler)storageHandlerHolder.get();
		if (handler == null) {
			try {
				handler = VtiStorage.getStorageHandler();
			} catch (Exception e) {
				throw new VtiExitException(e);
			}
			if (transactionEnabled) {
				try {
					handler.beginTransaction();
				} catch (Exception e) {
					VtiStorage.releaseStorageHandler(handler);
					throw new VtiExitException(e);
				}
			}
			// The holder is set only after the transaction has begun. With transactions enabled it
			// therefore never holds a handler whose transaction failed to start.
			storageHandlerHolder.set(handler);
		}
		return handler;
	}
			
	/**
	 * Deletes the specified row from the table.
	 * @param row the row to be deleted
	 * @exception VtiExitException if the row belongs to another table or if an error occurs while deleting the row
	 */
	
	public void deleteRow(VtiExitLdbTableRow row) throws VtiExitException {
		// The row is accepted if this wrapper created it, or if it came from another wrapper for a
		// table with the same name. It is rejected only when both tests fail.
		if (row.getTable() != this && !row.getTable().getName().equals(getName())) {
			throw new VtiExitException("!VTI_MSGFMT_ROW_WRONG_TABLE");
		}
		StorageHandler handler = getStorageHandler();
		try {
			handler.delete(row.getUnderlyingRow());
		} catch (Exception e) {
			throw new VtiExitException(e);
		}
	}
	
	/**
	 * Returns the name of this table.
	 * @return the name of this table
	 */

	public String getName() {
		return ldbTable.getName();
	}
	
	/**
	 * Returns the description of this table.
	 * @return the description of this table
	 */

	public String getDescription() {
		return ldbTable.getDescription();
	}
	
	/**
	 * Returns the number of fields in this table.
	 * @return the number of fields in this table
	 */

	public int getFieldCount() {
		return ldbTable.getFieldCount();
	}

	/**
	 * Schedules a manual task request for this LDB table.
	 * @param task the task to schedule
	 * @param wait true if the method may wait until the task is completed
	 * @throws VtiExitException if waiting and the task did not succeed
	 */
	
	public void scheduleLdbTask(int task, boolean wait) throws VtiExitException {
		VtiExitLdbRequest request = new VtiExitLdbRequest(this, task);
		request.submit(wait);
		// Without waiting, the result is not checked, so a failed task raises nothing here.
		if (wait && !request.getSuccessfulFlag()) {
			throw new VtiExitException("!VTI_MSGFMT_LDB_TASK_FAILED");
		}
	}
	
	/**
	 * Package-private. The holder and the transaction setting are supplied by code in this
	 * package.
	 */
	VtiExitLdbTable(VtiLdbTable ldbTable, ObjectHandle storageHandlerHolder, boolean transactionEnabled) {
		this.ldbTable = ldbTable;
		this.storageHandlerHolder = storageHandlerHolder;
		this.transactionEnabled = transactionEnabled;
	}

	/**
	 * Returns the number of rows in the table which meets
	 * the conditions specified by the given select criterion.
	 * @param selectCriterion the criterion that selects the rows to be counted.
	 * A null criterion will count all rows in this table.
	 * @return the number of rows
	 * @throws VtiExitException if an error occurs while retrieving the count
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.EQUAL_TO, value1)
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * int count = table.countMatchingRows(selection);
	 * </pre>
	 * <br>OR<br>
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition selectCond = new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.EQUAL_TO, value1)
	 * int count = table.countMatchingRows(selectCond);
	 * </pre>
	 */

	public int countMatchingRows(VtiExitLdbSelectCriterion selectCriterion) throws VtiExitException {
		StorageHandler handler = getStorageHandler();
		StorageSelectCriterion sqlSelectCriterion;
		if (selectCriterion == null) {
			sqlSelectCriterion = null;
		} else {
			// As in the fetch and process methods, the criterion values are converted to storage
			// format.
			sqlSelectCriterion = selectCriterion.getUnderlyingCriterion();
			try {
				formatSelectCriterion(sqlSelectCriterion, ldbTable.getFields());
			} catch (IllegalArgumentException e) {
				Log.error("!VTI_MSGFMT_INVALID_SELECT_CRITERION_VALUE", e);
				throw new VtiExitException(e);
			}
		}
		try {
			return handler.countRows(ldbTable.getRowStorageTableName(), sqlSelectCriterion);
		} catch (Exception e) {
			throw new VtiExitException(e);
		}
	}

	/**
	 * Deletes all rows in the table which meets
	 * the conditions specified by the given select criterion.
	 * @param selectCriterion the criterion that selects the rows to be deleted.
	 * A null criterion will delete all rows.
	 * @throws VtiExitException if an error occurs while deleting the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * table.deleteMatchingRows(selection);
	 * </pre>
	 */

	public void deleteMatchingRows(VtiExitLdbSelectCriterion selectCriterion) throws VtiExitException {
		StorageHandler handler = getStorageHandler();
		StorageSelectCriterion sqlSelectCriterion;
		if (selectCriterion == null) {
			sqlSelectCriterion = null;
		} else {
			// As in countMatchingRows, the criterion values are converted to storage format.
			sqlSelectCriterion = selectCriterion.getUnderlyingCriterion();
			try {
				formatSelectCriterion(sqlSelectCriterion, ldbTable.getFields());
			} catch (IllegalArgumentException e) {
				Log.error("!VTI_MSGFMT_INVALID_SELECT_CRITERION_VALUE", e);
				throw new VtiExitException(e);
			}
		}
		try {
			handler.deleteWhere(ldbTable.getRowStorageTableName(), sqlSelectCriterion);
		} catch (Exception e) {
			throw new VtiExitException(e);
		}
	}

	/**
	 * Returns an array of all fields in this table.
	 * @return an array of all fields in this table
	 */

	public VtiExitLdbTableField [] getFields() {
		// Returns the internal array itself. Because addField replaces the array, an array
		// obtained earlier does not include fields added later.
		return fields;
	}

	/**
	 * Returns the number of rows in the table.
	 * @return the number of rows in the table
	 * @throws VtiExitException if an error occurs while retrieving the count
	 */

	public int countRows() throws VtiExitException {
		return countMatchingRows(null);
	}

	/**
	 * Returns the number of rows in the table which meets
	 * the conditions specified by the given select criterion.
	 * @param selectCriterion the criterion that selects the rows to be counted.
	 * A null criterion will count all rows in this table.
	 * @return the number of rows
	 * @throws VtiExitException if an error occurs while retrieving the count
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.EQUAL_TO, value1)
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * int count = table.countMatchingRows(selection);
	 * </pre>
	 * <br>OR<br>
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition selectCond = new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.EQUAL_TO, value1)
	 * int count = table.countMatchingRows(selectCond);
	 * </pre>
	 */

	public int countRows(VtiExitLdbSelectCriterion selectCriterion) throws VtiExitException {
		return countMatchingRows(selectCriterion);
	}

	/**
	 * Returns an array of all rows in the table.  The rows in the array will not be in any 
     * particular order.
	 * @return an array of zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 */

	public VtiExitLdbTableRow [] getAllRows() throws VtiExitException {
		// Both casts select the criterion-and-array overload. Untyped nulls would be ambiguous.
		return getMatchingRows((VtiExitLdbSelectCriterion) null, (VtiExitLdbOrderSpecification []) null);
	}

	/**
	 * Returns an array of all rows in the table which 
	 * are sorted according to the order specified by the given order specification.
	 * @param order specifies the order in which the rows are to be sorted
	 * @return an array of zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbOrderSpecification order = new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING);
	 * VtiExitLdbTableRows [] rows = table.getAllRows(order);
	 */

	public VtiExitLdbTableRow [] getAllRows(VtiExitLdbOrderSpecification order) throws VtiExitException {
		return getMatchingRows(null,
							   order == null ? null : new VtiExitLdbOrderSpecification[] { order });
	}
	
	/**
	 * Returns an array of all rows in the table which are sorted
	 * according to the order specification array.
	 * @param order an array of one or more order specification objects that determines
	 * the order in which the rows are to be sorted
	 * @return an array of zero or more rows
	 * @throws VtiExitException if an error occurs while retrieving the rows
	 * <br><br> Example:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbOrderSpecification [] order = new VtiExitLdbOrderSpecification[]{
	 * new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING)};
	 * VtiExitLdbTableRows [] rows = table.getAllRows(order);
	 */
	
	public VtiExitLdbTableRow [] getAllRows(VtiExitLdbOrderSpecification [] order) throws VtiExitException {
		return getMatchingRows(null, order);
	}

	/**
	 * Returns the index of a field in this table.
	 * @param fieldId the symbolid that identifies this field within the LDB table
	 * @return the index of the field in the table.
	 */
	
	public int getFieldIndex(String fieldId) {
		// The index comes from the underlying table, not from the sequence-ordered array that
		// getFieldAt reads.
		return ldbTable.getFieldIndex(fieldId);
	}

	/**
	 * Iterates over the set of matching rows in this table which meet the conditions 
	 * specified by the given select criterion and passes each row to the processor 
	 * in sequence.
	 * @param selectCriterion a criterion that picks out the rows to
	 * be processed.  A null criterion will process all rows in the table.
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * table.processMatchingRows(selection, rowProcessor);
	 * </pre>
	 */
	
	public void processMatchingRows(VtiExitLdbSelectCriterion selectCriterion, VtiExitLdbRowProcessor processor) throws VtiExitException {
		// The cast selects the array overload, so a null array reaches the storage layer.
		processMatchingRows(selectCriterion, (VtiExitLdbOrderSpecification [])null, processor);
	}
	
	/**
	 * Iterates over the set of matching rows in this table which meet the conditions 
	 * specified by the given select criterion and passes each row to the processor 
	 * in sequence.
	 * @param selectCriterion a criterion that picks out the rows to
	 * be processed.  A null criterion will process all rows in the table.
	 * @param order an order specification object that determines
	 * the order in which the rows are to be processed
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * VtiExitLdbOrderSpecification order = new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING);
	 * table.processMatchingRows(selection, order, rowProcessor);
	 * </pre>
	 */
	
	public void processMatchingRows(VtiExitLdbSelectCriterion selectCriterion, VtiExitLdbOrderSpecification order, VtiExitLdbRowProcessor processor) throws VtiExitException {
		// A null order becomes a null array, so no ordering at all reaches the storage layer.
		processMatchingRows(selectCriterion, order == null ? null : new VtiExitLdbOrderSpecification[] { order }, processor);
	}
	
	/**
	 * Iterates over the set of matching rows in this table which meet the conditions
	 * specified by the given select criterion and passes each row to the processor
	 * in sequence.
	 * The order in which the rows are to be processed is defined by the order specification
	 * array.
	 * @param selectCriterion a criterion that picks out the rows to
	 * be processed.  A null criterion will process all rows in the table.
	 * @param order an array of zero or more order specification objects that determines
	 * the order in which the rows are to be processed
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbSelectCondition [] selectCond = new VtiExitLdbSelectCondition[]{
	 * new VtiExitLdbSelectCondition(table.getField(fieldName1), VtiExitLdbSelectCondition.LESS_THAN, value1),
	 * new VtiExitLdbSelectCondition(table.getField(fieldName2), VtiExitLdbSelectCondition.LESS_THAN, value2)};
	 * VtiExitLdbSelectConditionGroup selection = new VtiExitLdbSelectConditionGroup(selectCond);
	 * VtiExitLdbOrderSpecification [] order = new VtiExitLdbOrderSpecification[]{
	 * new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING)};
	 * table.processMatchingRows(selection, order, rowProcessor);
	 * </pre>
	 */
	
	public void processMatchingRows(VtiExitLdbSelectCriterion selectCriterion, VtiExitLdbOrderSpecification [] order, VtiExitLdbRowProcessor processor) throws VtiExitException {
		// Same conversion steps as getMatchingRows. The rows go to the caller's processor through
		// a VtiLdbRowProcessor that is given this table, instead of being collected into an array.
		StorageHandler handler = getStorageHandler();
		StorageSelectCriterion sqlSelectCriterion = null;
		if (selectCriterion != null) {
			sqlSelectCriterion = selectCriterion.getUnderlyingCriterion();
			//transform the main parameters of the criterion to SQL format
			try {
				formatSelectCriterion(sqlSelectCriterion, ldbTable.getFields());
			} catch (IllegalArgumentException e) {
				Log.error("!VTI_MSGFMT_INVALID_SELECT_CRITERION_VALUE", e);
				throw new VtiExitException(e);
			}
		}
		StorageOrderSpecification [] sqlOrder = null;
		if (order != null) {
			sqlOrder = new StorageOrderSpecification[order.length];
			for (int i = 0; i < order.length; i++) {
				sqlOrder[i] = order[i].getUnderlyingOrderSpecification();
			}
		}
		try {
			// Any exception escaping processWhere, whatever its source, is logged and rethrown as
			// VtiExitException.
			handler.processWhere(ldbTable.getRowStorageTableName(), sqlSelectCriterion, sqlOrder, 
								  new VtiLdbRowProcessor(this, processor));
		} catch (Exception e) {
			Log.error("!VTI_MSGFMT_EXIT_LDB_PROCESSING_ERROR", e);
			throw new VtiExitException(e);
		}
	}
	
	/**
	 * Saves or updates the specified row in the table.
	 * @param row the row to be saved
	 * @exception VtiExitException if the row belongs to another table or if an error occurs while saving the row
	 */
	
	public void saveRow(VtiExitLdbTableRow row) throws VtiExitException {
		if (row.getTable() != this && !row.getTable().getName().equals(getName())) {
			throw new VtiExitException("!VTI_MSGFMT_ROW_WRONG_TABLE");
		}
		StorageHandler handler = getStorageHandler();
		try {
			handler.store(row.getUnderlyingRow());
			//if this is a number range table, flush the current lastnumber
			if (!ldbTable.getNumberRangeTableFlag()) {
				return;
			}
			// The flush runs after the store and inside the same try. A flush failure is therefore
			// reported as VtiExitException even though store has already been called for the row.
			VtiNumberRange.flushNumberRange(ldbTable.getHostInterfaceId(), 
											row.getUnderlyingRow());
		} catch (Exception e) {
			throw new VtiExitException(e);
		}
	}
	
	/**
	 * Returns the ID of the LDB task currently in progress.
	 * @return NO_TASK, DOWNLOAD, REFRESH or UPLOAD, or INTERNAL_TASK for any other task
	 */

	public int getCurrentLdbTask() {
		int taskRequested = ldbTable.getTaskInProgress();
		// Only the four public task codes pass through. Any other value from the underlying table
		// is folded into INTERNAL_TASK (-1).
		switch (taskRequested) {
			case VtiExitLdbTable.NO_TASK:
			case VtiExitLdbTable.DOWNLOAD:
			case VtiExitLdbTable.REFRESH:
			case VtiExitLdbTable.UPLOAD:
				return taskRequested;
		}
		return VtiExitLdbTable.INTERNAL_TASK;
	}
	
	/**
	 * Returns the field at the specified index.
	 * @param index index of the field
	 * @return the field
	 */
	public VtiExitLdbTableField getFieldAt(int index) {
		// Reads the sequence-ordered array. An index outside 0 to fields.length - 1 throws
		// ArrayIndexOutOfBoundsException.
		return fields[index];
	}

	/**
	 * Returns the ID of a pending manual LDB task request for this table.  If no task
	 * is pending, zero is returned.
	 * @return one of the defined task request types or zero if no task is pending
	 */

	public int getScheduledLdbTask() {
		// Returns the task of the first pending request that matches both host interface ID and
		// table name. Later matches are ignored, and NO_TASK (0) is returned when nothing matches.
		Enumeration requests = VtiLdbManager.getScheduledManualRequests();
		while (requests.hasMoreElements()) {
			VtiLdbRequest request = (VtiLdbRequest)requests.nextElement();
			if (request.getHostInterfaceId() == ldbTable.getHostInterfaceId() &&
				request.getTableName().equals(ldbTable.getName())) {
				return request.getTask();
			}
		}
		return VtiExitLdbTable.NO_TASK;
	}
	
	/**
	 * Gets the error state of the LDB table.
	 * @return true if the error state is set for this table
	 */
	
	public boolean getErrorFlag() {
		return ldbTable.inErrorState();
	}
	
	/**
	 * Sets the error state of the LDB table.
	 * The given flag is not used; the error state is always set.
	 * @param errorFlag ignored
	 */
	
	public void setErrorFlag(boolean errorFlag) {
		ldbTable.setErrorState();
	}

	/**
	 * Iterates over the set of all rows in this table and passes each row to the 
	 * processor in sequence.
	 * The order in which the rows are to be processed is defined by the order specification
	 * array.
	 * @param order an array of zero or more order specification objects that determines
	 * the order in which the rows are to be processed
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitLdbTable table = VtiExitManager.getLdb().getTable(tableName);
	 * VtiExitLdbOrderSpecification [] order = new VtiExitLdbOrderSpecification[]{
	 * new VtiExitLdbOrderSpecification(table.getField(fieldName), VtiExitLdbOrderSpecification.ASCENDING)};
	 * table.processAllRows(order, rowProcessor);
	 * </pre>
	 */

	public void processAllRows(VtiExitLdbOrderSpecification [] order, VtiExitLdbRowProcessor processor) throws VtiExitException {
		processMatchingRows(null, order, processor);
	}
	
	/**
	 * Iterates over the set of all rows in this table and passes each row to the 
	 * processor in sequence.
	 * @param processor the processor that will be called for each row
	 * @throws VtiExitException if an error occurs while processing the rows
	 * <br><br> Example of use with an instance of an object implementing VtiExitLdbRowProcessor:
	 * <pre>
	 * VtiExitManager.getLdb().getTable(tableName).processAllRows(rowProcessor);
	 * </pre>
	 */

	public void processAllRows(VtiExitLdbRowProcessor processor) throws VtiExitException {
		processMatchingRows((VtiExitLdbSelectCriterion) null, (VtiExitLdbOrderSpecification []) null, processor);
	}
	
	final VtiLdbTable getUnderlyingTable() {
		return ldbTable;
	}
}
