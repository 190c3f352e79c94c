/*
 * Implements the storage handler operations on a SkyDB database. All instances share one static
 * database, opened by the first constructor under a lock, and each handler holds its own
 * connection to it. The static make helpers translate storage fields, criteria, update values and
 * sort orders into SkyDB objects before each call on the connection. checkTable brings a table's
 * columns in line with its StorageTable and rebuilds indices when columns change. Fetch, store and
 * delete then move rows as string arrays matched by column name. Transactions switch the
 * connection's auto-commit off and back on, and close ends the connection and can also close the
 * shared database.
 */
package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.skydb.SkyDbColumn;
import au.com.velvaza.ecssdk.skydb.SkyDbCondition;
import au.com.velvaza.ecssdk.skydb.SkyDbConditionGroup;
import au.com.velvaza.ecssdk.skydb.SkyDbConnection;
import au.com.velvaza.ecssdk.skydb.SkyDbCriterion;
import au.com.velvaza.ecssdk.skydb.SkyDbDatabase;
import au.com.velvaza.ecssdk.skydb.SkyDbEnvironment;
import au.com.velvaza.ecssdk.skydb.SkyDbException;
import au.com.velvaza.ecssdk.skydb.SkyDbIndex;
import au.com.velvaza.ecssdk.skydb.SkyDbRow;
import au.com.velvaza.ecssdk.skydb.SkyDbRowIterator;
import au.com.velvaza.ecssdk.skydb.SkyDbSortField;
import au.com.velvaza.ecssdk.skydb.SkyDbTable;
import au.com.velvaza.ecssdk.skydb.SkyDbUpdateValue;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.util.Vector;

// ====================================================================================================================
// The <code>SkyDbStorageHandler</code> class extends the <code>StorageHandler</code> class on top of a SkyDB
// database.
// ====================================================================================================================

public final class SkyDbStorageHandler
  extends StorageHandler
{

////////////////////////////////////////////////////////////  static fields  ///////////////////////////////////////////

private static SkyDbDatabase database = null;
/**
 * Guards the shared static database: the constructor checks and opens it, and close shuts it down,
 * only while holding this lock, so concurrent constructors open it just once.
 */
private static Object lock = new Object();

///////////////////////////////////////////////////////////////  fields  ///////////////////////////////////////////////

private boolean transactionOpen = false;
/**
 * Each handler has its own connection from the shared database; close sets it to null, and
 * isStillValid reports that.
 */
private SkyDbConnection connection = null;
/**
 * Set from configuration; checkTable only honours a caller's rebuildIndices request when this is
 * true.
 */
private boolean indexRebuild = false;

////////////////////////////////////////////////////////////////  static methods  //////////////////////////////////////

private static final SkyDbColumn makeStorageField (StorageField field) {

  // INTEGER and FLOAT both become column type 2, with only FLOAT keeping its decimals; STRING or
  // any other type becomes type 1 with no decimals. For example, a FLOAT field of length 10 with 2
  // decimals yields column (name, 2, 10, 2), and an INTEGER of length 10 yields (name, 2, 10, 0).
  int outType = 0;
  int outDecimals = 0;

  switch (field.getType()) {

    case StorageField.INTEGER:

      outType = 2;
      break;

    case StorageField.FLOAT:

      outType = 2;
      outDecimals = field.getDecimals();
      break;

    default:

      outType = 1;
      break;

  }

  // checkTable compares existing columns against this result on type, length and decimals, so
  // changing the mapping makes existing tables look altered on their next check.
  return new SkyDbColumn(field.getName(),outType,field.getLength(),outDecimals);

}

/**
 * Converts a storage criterion tree into SkyDB form recursively; a null criterion, or one of an
 * unrecognised class, yields null, which callers pass straight to the connection.
 */
private static final SkyDbCriterion makeCriterion (StorageSelectCriterion criterion) {

  if (criterion == null) return null;

  if (criterion instanceof StorageSelectCondition) {

    StorageSelectCondition sCond = (StorageSelectCondition)criterion;
    String fieldName = sCond.getFieldName();
    String fieldValue = sCond.getFieldValue();
    int condOp;

    // Storage operators map one to one onto SkyDB operators.

    switch (sCond.getOperator()) {

      case 1:

        condOp = 1;
        break;

      case 2:

        condOp = 2;
        break;

      case 3:

        condOp = 3;
        break;

      case 4:

        condOp = 4;
        break;

      case 5:

        condOp = 5;
        break;

      case 6:

        condOp = 6;
        break;

      case 7:

        condOp = 7;
        break;

      case 8:

        condOp = 8;
        break;

      case 9:

        condOp = 9;
        break;

      case 10:

        condOp = 10;
        break;

      case 11:

        condOp = 11;
        break;

      // Operators outside 1 to 11 become 0, the same operator that makeKeyConditions and store use
      // for key matches, rather than raising an error.
      default:

        condOp = 0;

    }

    return new SkyDbCondition(fieldName,condOp,fieldValue);

  }
  else if (criterion instanceof StorageSelectConditionGroup) {

    StorageSelectConditionGroup gCond = (StorageSelectConditionGroup)criterion;
    StorageSelectCriterion[] criteria = gCond.getCriteria();
    boolean matchAll = gCond.getMatchAllFlag();

    SkyDbCriterion[] outCriteria = new SkyDbCriterion[criteria.length];

    // Children are converted in place at their own indices, so the group keeps its original order
    // even though the loop runs backwards; a child that converts to null stays as a null entry.
    for (int i = criteria.length; i-- > 0; ) {

      outCriteria[i] = makeCriterion(criteria[i]);

    }

    return new SkyDbConditionGroup(outCriteria,matchAll);

  }
  else {

    return null;

  }

}

//--------------------------------------------------------------------------------------------------------------------
// Create a <code>SkyDbStorageHandler</code> instance from a <code>ConfigFile</code> object.
//
// @param    config         the <code>ConfigFile</code> object.
// @param    tag            the configuration file tag.
// @param    area           the area within the configuration file.
//
// @return   The <code>StorageHandler</code> object.
//
// @exception   StorageException
//                Thrown to indicate an error.
//--------------------------------------------------------------------------------------------------------------------

public static final StorageHandler makeFromConfigFile (ConfigFile config, String tag, String area)
  throws StorageException {

  // The page cache defaults to 5000000, compress on shutdown to true, and every other flag to
  // false. Any exception from reading the configuration or building the handler is wrapped in a
  // StorageException.
  try {

    String fileName = FileUtil.fixFileName(config.getString(area,"!ECSSDK_CFGKEY_STORAGE_DATABASE_FILE_NAME"));
    int pageCacheSize = config.getInteger(area,"!ECSSDK_CFGKEY_STORAGE_PAGE_CACHE_SIZE",5000000);
    boolean delayedWriteFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_DELAYED_WRITE",false);
    boolean readLocksFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_READ_LOCKS",false);
    boolean traceFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_INTERNAL_LOGGING",false);
    boolean compressOnShutdownFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_COMPRESS_ON_SHUTDOWN",true);
    boolean internalStringsFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_INTERNALIZE_STRINGS",false);
    boolean indexRebuildFlag = config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_INDEX_REBUILD",false);

    SkyDbStorageHandler out = new SkyDbStorageHandler(fileName,pageCacheSize,delayedWriteFlag,readLocksFlag,traceFlag,
      compressOnShutdownFlag,internalStringsFlag,indexRebuildFlag);

    return out;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

////////////////////////////////////////////////////////////////  constructors  ////////////////////////////////////////
//--------------------------------------------------------------------------------------------------------------------
// Create a new <code>SkyDbStorageHandler</code> object.<p>
//--------------------------------------------------------------------------------------------------------------------

public  SkyDbStorageHandler (String databaseFileName, final int pageCacheSize, final boolean delayedWriteFlag,
  final boolean readLocksFlag, final boolean traceFlag, final boolean compressOnShutdownFlag,
  final boolean internalizeStringsFlag, final boolean indexRebuild)
  throws StorageException {

  // Only the first handler, or the first one after the shared database was closed, builds the
  // database object, creates the file if it is absent, and applies the page cache, delayed write,
  // trace, compress and string settings. Later handlers reuse that database and their values for
  // these settings are ignored; only readLocksFlag and indexRebuild take effect per handler.
  try {

    synchronized (lock) {

      if (database == null || !database.isOpen()) {

        SkyDbDatabase db;

        SkyDbEnvironment.setInternalizeStringsFlag(internalizeStringsFlag);

        db = new SkyDbDatabase(databaseFileName);

        if (!db.exists()) {

          db.create();

        }

        db.setPageCacheSize(pageCacheSize);
        db.setDelayedWriteFlag(delayedWriteFlag);
        db.setTraceFlag(traceFlag);
        db.setCompressOnShutdownFlag(compressOnShutdownFlag);
        db.open();

        // The database is published only after open succeeds, so if opening throws, the static
        // field keeps its old null or closed value and the next constructor tries again.
        database = db;

      }

      // Each handler gets its own connection to the shared database, taken while the lock is held.
      connection = database.getConnection();

    }

    // This is applied outside the lock because it concerns only this handler's connection.
    connection.setReadLocksFlag(readLocksFlag);
    this.indexRebuild = indexRebuild;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

////////////////////////////////////////////////////////////////  private methods  /////////////////////////////////////

private final void destroyIndices (SkyDbTable table)
  throws StorageException {

  // Drops each index of the SkyDB table; a failure on one index is ignored so the rest are still
  // dropped before checkTable rebuilds them.
  String tableName = table.getName();
  SkyDbIndex[] indices = table.getIndices();

  for (int i = indices.length; i-- > 0; ) {

    try {

      destroyIndex(tableName,indices[i].getName());

    }
    catch (StorageException e) {
      // ignore
    }

  }

}

/**
 * Builds an all-must-match group with one condition per key field, so a row is addressed by its
 * full key, and a missing property value is matched as the empty string. For keys id and region
 * with id=7 and no region, the group holds conditions on id with '7' and region with ''.
 */
private static final SkyDbCriterion makeKeyConditions (StorageField[] keyFields, StorageProperties properties) {

  SkyDbCondition[] out = new SkyDbCondition[keyFields.length];

  for (int i = 0; i < keyFields.length; i++) {

    String fieldName = keyFields[i].getName();
    String fieldValue = properties.getString(fieldName);

    if (fieldValue == null) fieldValue = "";
    out[i] = new SkyDbCondition(fieldName,0,fieldValue);

  }

  return new SkyDbConditionGroup(out,true);

}

/**
 * Returns an empty array rather than null when there is nothing to update, so updateRows always
 * receives an array; the order of the values is kept.
 */
private static final SkyDbUpdateValue[] makeUpdateValues (StorageUpdateValue[] fieldUpdateValues) {

  if (fieldUpdateValues == null || fieldUpdateValues.length == 0) return new SkyDbUpdateValue[0];

  SkyDbUpdateValue[] out = new SkyDbUpdateValue[fieldUpdateValues.length];

  for (int i = out.length; i-- > 0; ) {

    out[i] = new SkyDbUpdateValue(fieldUpdateValues[i].getFieldName(),fieldUpdateValues[i].getFieldValue());

  }

  return out;

}

/**
 * Unlike makeUpdateValues, a null order list stays null so selectRows gets no sort fields;
 * otherwise each field name and ascending flag is copied in the same order.
 */
private static final SkyDbSortField[] makeSortFields (StorageOrderSpecification[] orderSpecifications) {

  if (orderSpecifications == null) return null;

  SkyDbSortField[] out = new SkyDbSortField[orderSpecifications.length];

  for (int i = out.length; i-- > 0; ) {

    out[i] = new SkyDbSortField(orderSpecifications[i].getFieldName(),orderSpecifications[i].getAscendingFlag());

  }

  return out;

}

////////////////////////////////////////////////////////////////  public methods  //////////////////////////////////////

public final boolean hasOpenTransaction() {

  // Reflects only calls made on this handler: begin sets it, and commit and rollback clear it even
  // when the connection was already auto-committing.
  return transactionOpen;

}

public final boolean isStillValid() {

  // Only checks whether close has been called; the state of the shared database is not consulted.
  if (connection == null) return false;

  return true;

}

/**
 * Replaces the table's primary index, named after the table with a '_pkey' suffix (table orders
 * gives orders_pkey), built with flag true and with its columns in key-field order. The old index
 * is dropped first; a SkyDB error with code 13 from that drop is ignored so creation proceeds,
 * while any other code is rethrown and wrapped.
 */
public final void buildPrimaryIndex (StorageTable table)
  throws StorageException {

  try {

    final String tableName = table.getName();
    final String indexName = tableName + "_pkey";

    StorageField[] keyFields = table.getKeyFields();
    SkyDbIndex index = new SkyDbIndex(indexName,true);

    for (int i = 0; i < keyFields.length; i++) {

      index.addColumn(keyFields[i].getName());

    }

    try {

      connection.dropIndex(tableName,indexName);

    }
    catch (SkyDbException e) {

      if (e.getCode() != 13) {

        throw e;

      }

    }

    connection.createIndex(tableName,index);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Uses the same drop-then-create sequence as buildPrimaryIndex, but takes the name and columns
 * from the index definition and builds the index with flag false.
 */
public final void buildSecondaryIndex (StorageTable table, StorageIndex indexDef)
  throws StorageException {

  try {

    final String tableName = table.getName();
    final String indexName = indexDef.getName();

    String[] fieldNames = indexDef.getFieldNames();
    SkyDbIndex index = new SkyDbIndex(indexName,false);

    for (int i = 0; i < fieldNames.length; i++) {

      index.addColumn(fieldNames[i]);

    }

    try {

      connection.dropIndex(tableName,indexName);

    }
    catch (SkyDbException e) {

      if (e.getCode() != 13) {

        throw e;

      }

    }

    connection.createIndex(tableName,index);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Unlike the index builders, this surfaces any drop failure, whatever its code, as a
 * StorageException; destroyIndices catches that to skip indices it cannot drop.
 */
public final void destroyIndex (String tableName, String indexName)
  throws StorageException {

  try {

    connection.dropIndex(tableName,indexName);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * A table that getTable rejects with code 24 is treated as absent and created. Otherwise missing
 * columns are added, surplus columns dropped, and columns whose type, length or decimals differ
 * from makeStorageField are modified. The first such change drops all indices once, and all
 * indices are rebuilt at the end. Returns true only when the table was created or altered; a
 * rebuild requested through rebuildIndices alone returns false.
 */
public final boolean checkTable (StorageTable storageTable, boolean rebuildIndices, boolean nullField)
  throws StorageException {

  try {

    SkyDbTable table;

    // Table exists?

    String tableName = storageTable.getName();

    try {

      table = connection.getTable(tableName);

    }
    catch (SkyDbException e) {

      if (e.getCode() == 24) {

        table = null;

      }
      else {

        throw e;

      }

    }

    // Make or adjust the table.

    StorageField[] fields = storageTable.getFields();

    // A rebuild needs both the caller's request and the handler's configured indexRebuild; if
    // either is false, indices are left alone unless the table changes.
    boolean rebuild = rebuildIndices;

    if (rebuild) {

      rebuild = indexRebuild;

    }

    // Set by the first structural change; it stops the indices being dropped more than once and
    // tells the final step whether they are already gone.
    boolean rebuilt = false;

    if (table == null) {

      // Table does not exist. Create it.

      table = new SkyDbTable(tableName);

      for (int i = 0; i < fields.length; i++) {

        table.addColumn(makeStorageField(fields[i]));

      }

      connection.createTable(table);
      // A new table has no indices to drop, so marking it rebuilt makes the final step build them
      // without destroying any first.
      rebuilt = true;

    }
    else {

      // Table exists. Make sure it has all necessary fields.
      // Adding a field forces a rebuild of all indices.

      SkyDbColumn[] columns = table.getColumns();

      for (int i = 0; i < fields.length; i++) {

        String fieldName = fields[i].getName();
        boolean fieldFound = false;

        // Names are compared exactly, including case, so a renamed field counts as one column
        // added here and another dropped below.
        for (int j = 0; j < columns.length; j++) {

          if (columns[j].getName().equals(fieldName)) {

            fieldFound = true;
            break;

          }

        }

        if (!fieldFound) {

          if (!rebuilt) {

            destroyIndices(table);
            rebuilt = true;

          }

          connection.alterTableAddColumn(tableName,makeStorageField(fields[i]));

        }

      }

      // Drop old fields and adjust changed ones.

      for (int i = 0; i < columns.length; i++) {

        String columnName = columns[i].getName();

        StorageField storageField = null;

        for (int j = 0; j < fields.length; j++) {

          if (fields[j].getName().equals(columnName)) {

            storageField = fields[j];
            break;

          }

        }

        if (storageField == null) {

          // column not found

          if (!rebuilt) {

            destroyIndices(table);
            rebuilt = true;

          }

          connection.alterTableDropColumn(tableName,columns[i]);

        }
        else {

          SkyDbColumn expectedColumn = makeStorageField(storageField);

          // For example, an INTEGER field whose stored column has 2 decimals differs from the
          // expected 0 decimals, so the column is modified.
          if (columns[i].getType() != expectedColumn.getType() ||
            columns[i].getLength() != expectedColumn.getLength() ||
            columns[i].getDecimals() != expectedColumn.getDecimals()) {

            if (!rebuilt) {

              destroyIndices(table);
              rebuilt = true;

            }

            connection.alterTableModifyColumn(tableName,expectedColumn);

          }

        }

      }

    }

    // Indices are dropped here only if no structural change already did so; then the primary index
    // and every secondary index are rebuilt, the secondary ones from last to first.
    if (rebuild || rebuilt) {

      if (!rebuilt) {

        // Indices have not been destroyed yet.

        destroyIndices(table);

      }

      // Rebuild the primary and secondary indices.

      buildPrimaryIndex(storageTable);

      StorageIndex[] indexes = storageTable.getIndices();

      if (indexes != null) {

        for (int i = indexes.length; i-- > 0; ) {

          buildSecondaryIndex(storageTable,indexes[i]);

        }

      }

    }

    return rebuilt;

  }
  catch (StorageException e) {

    // A StorageException from the index builders is rethrown as is, so it is not wrapped a second
    // time.
    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void destroyTable (String tableName)
  throws StorageException {

  try {

    connection.dropTable(tableName);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Applies the same update values to every row matching the criterion and returns the count the
 * connection reports; a null or empty update list is passed on as an empty array.
 */
public final int updateWhere (String tableName, StorageUpdateValue[] fieldUpdateValues, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    int out = 0;

    out = connection.updateRows(tableName,makeUpdateValues(fieldUpdateValues),makeCriterion(criterion));

    return out;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Returns the number of rows the connection reports as deleted; a null criterion reaches
 * deleteRows as null.
 */
public final int deleteWhere (String tableName, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    int out = 0;

    out = connection.deleteRows(tableName,makeCriterion(criterion));

    return out;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final int countRows (String tableName, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    int out = 0;

    out = connection.countRows(tableName,makeCriterion(criterion));

    return out;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Gathers the items through processWhere with an aggregation processor, then copies them into an
 * array in the order they were processed.
 */
public final Storable[] fetchWhere (String tableName, StorageSelectCriterion criterion,
  StorageOrderSpecification[] orderSpecifications)
  throws StorageException {

  try {

    StorageItemAggregationProcessor processor = new StorageItemAggregationProcessor();

    processWhere(tableName,criterion,orderSpecifications,processor);

    final Vector initialItemVector = processor.getItemVector();
    final Storable[] returnArray = new Storable[initialItemVector.size()];

    initialItemVector.copyInto(returnArray);
    return returnArray;

  }
  catch (StorageException e) {

    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Streams matching rows, in the requested order, to the consumer: each row's values are paired
 * with column names into properties, turned into an item by reconstruct, and handed over. The
 * returned count includes the row on which the consumer returned false to stop. The table must be
 * registered with StorageHandler, or a StorageException is thrown before SkyDB is queried.
 */
public final int processWhere (String tableName, StorageSelectCriterion criterion,
  StorageOrderSpecification[] orderSpecifications, StorageItemProcessor consumer)
  throws StorageException {

  try {

    int returnCount = 0;
    StorageTable storageTable = StorageHandler.getTable(tableName);

    if (storageTable == null) throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED",tableName);

    SkyDbTable table = connection.getTable(tableName);
    SkyDbRowIterator iterator = connection.selectRows(table,makeCriterion(criterion),
      makeSortFields(orderSpecifications));
    SkyDbColumn[] columns = table.getColumns();

    SkyDbRow row;

    while ((row = iterator.getNextRow()) != null) {

      String[] values = row.getValues();
      StorageProperties properties = new StorageProperties(values.length);
      // Only positions present in both the column list and the row are copied, so a row shorter or
      // longer than the column list cannot index past either array; with 5 columns and 4 values,
      // positions 3 down to 0 are copied.
      int i = Math.min(columns.length,values.length);

      while (i-- > 0) {

        // Columns that are null or have an empty name are skipped, and a null value is stored as
        // the empty string, so these properties hold no nulls.
        if (columns[i] != null) {

          String fieldName = columns[i].getName();

          if (fieldName.length() > 0) {

            String s = values[i];

            if (s == null) {

              s = "";

            }

            properties.setString(fieldName,s);

          }

        }

      }

      Storable storable = reconstruct(storageTable,properties);

      returnCount++;

      if (!consumer.process(storageTable,storable)) break;

    }

    return returnCount;

  }
  catch (StorageException e) {

    // Keeps the not-registered error and any StorageException from reconstruct or the consumer
    // unwrapped.
    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Turns auto-commit off; calling this again while a transaction is open changes nothing, so
 * transactions do not nest.
 */
public final void beginTransaction ()
  throws StorageException {

  try {

    if (connection.getAutoCommitFlag()) {

      connection.setAutoCommitFlag(false);

    }

    transactionOpen = true;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Commits and restores auto-commit only when auto-commit is off; when it is already on, only the
 * flag is cleared.
 */
public final void commitTransaction ()
  throws StorageException {

  try {

    if (!connection.getAutoCommitFlag()) {

      connection.commit();
      connection.setAutoCommitFlag(true);

    }

    transactionOpen = false;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Mirrors commitTransaction: rolls back and restores auto-commit only when auto-commit is off, and
 * always clears the flag.
 */
public final void rollbackTransaction ()
  throws StorageException {

  try {

    if (!connection.getAutoCommitFlag()) {

      connection.rollback();
      connection.setAutoCommitFlag(true);

    }

    transactionOpen = false;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Deletes items one at a time in array order and stops at the first failure, so earlier items have
 * already been deleted.
 */
public final void deleteMany (Storable[] items)
  throws StorageException {

  for (int i = 0; i < items.length; i++) {

    delete(items[i]);

  }

}

/**
 * Deletes by the item's full key only, through makeKeyConditions, without comparing other field
 * values; the count from deleteRows is discarded, so a missing item is not reported.
 */
public final void delete (Storable item)
  throws StorageException {

  try {

    StorageTable storageTable = item.getStorageTable();
    String tableName = storageTable.getName();
    StorageField[] keyFields = storageTable.getKeyFields();
    StorageProperties storageProperties = item.getStorageProperties(storageTable);

    connection.deleteRows(tableName,makeKeyConditions(keyFields,storageProperties));

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

// --------------------------------------------------------------------------------------------------------------------
// Store a <code>Storable</code> object.
//
// @param      item        the <code>Storable</code> object.
// @param      doInsert    insert entry flag.
// @param      doUpdate    update entry flag.
// --------------------------------------------------------------------------------------------------------------------

public final void store (Storable item, boolean doInsert, boolean doUpdate)
  throws StorageException {

  // With doInsert, the insert is tried first, and a successful insert returns at once, so no
  // update follows. Both flags give insert-or-update, doUpdate alone gives update-only, and with
  // neither flag nothing is written.
  try {

    StorageTable storageTable = item.getStorageTable();
    String tableName = storageTable.getName();
    SkyDbTable skyDbTable = connection.getTable(tableName);
    SkyDbColumn[] skyDbColumns = skyDbTable.getColumns();
    StorageProperties storageProperties = item.getStorageProperties(storageTable);

    if (doInsert) {

      SkyDbRow skyDbRow = null;

      try {

        // Values are laid out in the SkyDB table's own column order, looked up by column name, not
        // in the StorageTable's field order.
        String[] values = new String[skyDbColumns.length];

        for (int i = skyDbColumns.length; i-- > 0; ) {

          values[i] = storageProperties.getString(skyDbColumns[i].getName());

        }

        skyDbRow = new SkyDbRow(values);

        connection.insertRow(skyDbTable,skyDbRow);

        return;

      }
      catch (SkyDbException e) {

        // Code 10 signals a duplicate row.

        if (e.getCode() != 10) {

          throw e;

        }

        // If doUpdate is set, a duplicate falls through to the update below; otherwise the caller
        // gets StorageDuplicateItemException naming the table and the row.
        if (!doUpdate) {

          throw new StorageDuplicateItemException("!ECSSDK_MSGFMT_SKYDB_DUPLICATE_ROW",tableName,skyDbRow.toString());

        }

      }

    }

    // Fields are split by key sequence number into key conditions and update values; the two array
    // sizes assume getKeyFields returns exactly the fields with a positive key sequence number.
    // For fields id (key), name and qty, this gives one condition on id and update values for name
    // and qty.
    if (doUpdate) {

      StorageField[] allFields = storageTable.getFields();
      StorageField[] keyFields = storageTable.getKeyFields();

      SkyDbCriterion[] keyConditions = new SkyDbCriterion[keyFields.length];
      SkyDbUpdateValue[] updateValues = new SkyDbUpdateValue[allFields.length - keyFields.length];

      for (int i = 0, keyIndex = 0, otherIndex = 0; i < allFields.length; i++) {

        String fieldName = allFields[i].getName();
        String fieldValue = storageProperties.getString(fieldName);

        if (fieldValue == null) {

          fieldValue = "";

        }

        if (allFields[i].getKeySequenceNumber() > 0) {

          keyConditions[keyIndex++] = new SkyDbCondition(fieldName,0,fieldValue);

        }
        else {

          updateValues[otherIndex++] = new SkyDbUpdateValue(fieldName,fieldValue);

        }

      }

      SkyDbCriterion keyCondition = new SkyDbConditionGroup(keyConditions,true);
      int returnCount;

      // When every field is a key there is nothing to update, so the row's existence is checked
      // with a count instead.
      if (updateValues.length == 0) {

        returnCount = connection.countRows(tableName,keyCondition);

      }
      else {

        returnCount = connection.updateRows(tableName,updateValues,keyCondition);

      }

      // if returnCount is 0 then the row was not on file.

      if (returnCount == 0) {

        throw new StorageMissingItemException();

      }

    }

  }
  catch (StorageException e) {

    // Keeps StorageDuplicateItemException and other StorageException subclasses from being
    // wrapped.
    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Insert-only calls are grouped by StorageTable and written with one insertRows call per table;
 * with doUpdate each item goes through store, and with neither flag nothing happens. A duplicate
 * in a batch arrives as a wrapped StorageException, not as StorageDuplicateItemException.
 */
public final void storeMany (Storable[] items, boolean doInsert, boolean doUpdate)
  throws StorageException {

  // Rows that may already exist are stored one at a time, so that a duplicate is updated.
  if (doUpdate) {

    for (int i = 0; i < items.length; i++) {

      store(items[i],doInsert,doUpdate);

    }

    return;

  }

  if (!doInsert) return;

  try {

    final int itemCount = items.length;
    StorageTable[] uniqueStorageTables = new StorageTable[0];
    int[] uniqueRowCounts = new int[0];

    for (int i = 0; i < itemCount; i++) {

      StorageTable st = items[i].getStorageTable();
      int utIndex = uniqueStorageTables.length;

      // Searches the tables seen so far by identity; when a match is found the loop breaks with
      // utIndex on it, otherwise utIndex ends at -1 and the table is appended with a count of 1.
      // Items for tables A, B, A give tables [A, B] and counts [2, 1].
      while (utIndex-- > 0) {

        if (uniqueStorageTables[utIndex] == st) {

          uniqueRowCounts[utIndex]++;
          break;

        }

      }

      if (utIndex < 0) {

        int tl = uniqueStorageTables.length;
        StorageTable[] newUniqueStorageTables = new StorageTable[tl + 1];
        int[] newUniqueRowCounts = new int[tl + 1];

        System.arraycopy(uniqueStorageTables,0,newUniqueStorageTables,0,tl);
        System.arraycopy(uniqueRowCounts,0,newUniqueRowCounts,0,tl);

        newUniqueStorageTables[tl] = st;
        newUniqueRowCounts[tl] = 1;

        uniqueStorageTables = newUniqueStorageTables;
        uniqueRowCounts = newUniqueRowCounts;

      }

    }

    // Enter one batch per unique storage table.

    for (int i = 0; i < uniqueStorageTables.length; i++) {

      StorageTable storageTable = uniqueStorageTables[i];
      String tableName = storageTable.getName();
      SkyDbTable skyDbTable = connection.getTable(tableName);
      SkyDbColumn[] skyDbColumns = skyDbTable.getColumns();
      SkyDbRow[] skyDbRows = new SkyDbRow[uniqueRowCounts[i]];
      int irIndex = 0;

      // The second pass picks this table's items in their original order, so rows in a batch keep
      // the order of the items array, and the first pass's count sizes the row array exactly.
      for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {

        if (items[itemIndex].getStorageTable() == storageTable) {

          StorageProperties storageProperties = items[itemIndex].getStorageProperties(storageTable);
          String[] skyDbValues = new String[skyDbColumns.length];

          for (int j = skyDbColumns.length; j-- > 0; ) {

            skyDbValues[j] = storageProperties.getString(skyDbColumns[j].getName());

          }

          skyDbRows[irIndex++] = new SkyDbRow(skyDbValues);

        }

      }

      // Batches go out in the order each table was first seen; if one fails, earlier tables'
      // batches have already been submitted.
      connection.insertRows(skyDbTable,skyDbRows);

    }

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Closes this handler's connection. With waitForShutdown it also closes the shared database under
 * the lock, which affects every other handler using it; a later constructor opens it again once
 * isOpen reports it closed.
 */
public final void close (boolean waitForShutdown)
  throws StorageException {

  try {

    connection.close();
    connection = null;

    if (waitForShutdown) {

      synchronized (lock) {

        if (database != null) {

          database.close();

        }

      }

    }

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
