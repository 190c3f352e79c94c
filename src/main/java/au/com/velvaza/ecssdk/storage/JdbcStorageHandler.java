package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.config.ConfigFile;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// ====================================================================================================================
// The <code>JdbcStorageHandler</code> class extends the <code>StorageHandler</code> class on top of a relational
// database reached through JDBC. Each table becomes a database table, each field a column (NUMERIC for numeric fields,
// VARCHAR otherwise) and each index a database index. Every value is passed as a statement parameter.
// ====================================================================================================================

public final class JdbcStorageHandler
  extends StorageHandler
{

////////////////////////////////////////////////////////////  static fields  ///////////////////////////////////////////

/**
 * The SQL for each StorageSelectCondition operator, 0 to 11. Operators 8 to 11 close a
 * <code>POSITION(? IN column)</code> call. Patterns take no escape character, as in SimplePattern.
 */
private static final String[] OPERATORS = {" = ?"," <> ?"," > ?"," < ?"," >= ?"," <= ?"," LIKE ? ESCAPE ''",
  " NOT LIKE ? ESCAPE ''",") > 0",") = 0",") = 1",") <> 1"};

///////////////////////////////////////////////////////////////  fields  ///////////////////////////////////////////////

private Connection connection = null;
/**
 * checkTable rebuilds indices on an unchanged table only when this is true and the caller also
 * asks for it.
 */
private boolean indexRebuild = false;

////////////////////////////////////////////////////////////////  static methods  //////////////////////////////////////

//--------------------------------------------------------------------------------------------------------------------
// Create a <code>JdbcStorageHandler</code> instance from a <code>ConfigFile</code> object.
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

  try {

    // The URL is required; without user and password the driver uses its own defaults.
    return new JdbcStorageHandler(config.getString(area,"!ECSSDK_CFGKEY_STORAGE_DATABASE_URL"),
      config.getString(area,"!ECSSDK_CFGKEY_STORAGE_DATABASE_USER",null),
      config.getString(area,"!ECSSDK_CFGKEY_STORAGE_DATABASE_PASSWORD",null),
      config.getBoolean(area,"!ECSSDK_CFGKEY_STORAGE_INDEX_REBUILD",false));

  }
  catch (StorageException e) {

    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

/**
 * Identifiers are quoted, so names keep their case and may be reserved words.
 */
private static final String quote (String name) {

  return "\"" + name + "\"";

}

private static final String makeColumn (StorageField field) {

  // Lengths are not enforced, as in the file and SkyDB handlers. Strings compare by character code.
  return quote(field.getName()) + (field.getNumericFlag()? " NUMERIC DEFAULT 0" : " VARCHAR COLLATE \"C\" DEFAULT ''");

}

/**
 * A missing value is stored as the empty string, or as 0 in a numeric column. A numeric value
 * that does not parse counts as 0, as in StorageSelectCondition.
 */
private static final Object makeValue (StorageField field, String value) {

  if (value == null) value = "";

  if (field == null || !field.getNumericFlag()) return value;

  try {

    return new BigDecimal(value.trim());

  }
  catch (NumberFormatException e) {

    return BigDecimal.ZERO;

  }

}

private static final StorageField getField (StorageTable table, String fieldName) {

  StorageField[] fields = (table == null)? new StorageField[0] : table.getFields();

  for (int i = 0; i < fields.length; i++) {

    if (fields[i].getName().equals(fieldName)) return fields[i];

  }

  return null;

}

/**
 * Appends the SQL of a criterion, adding its values to the parameter list. An empty group passes
 * every row.
 */
private static final void appendCriterion (StringBuffer sql, Vector values, StorageTable table,
  StorageSelectCriterion criterion) {

  if (criterion instanceof StorageSelectConditionGroup) {

    StorageSelectConditionGroup group = (StorageSelectConditionGroup)criterion;
    StorageSelectCriterion[] criteria = group.getCriteria();

    sql.append('(');

    for (int i = 0; i < criteria.length; i++) {

      if (i > 0) sql.append(group.getMatchAllFlag()? " AND " : " OR ");
      appendCriterion(sql,values,table,criteria[i]);

    }

    sql.append((criteria.length == 0)? "1 = 1)" : ")");

  }
  else {

    StorageSelectCondition condition = (StorageSelectCondition)criterion;
    StorageField field = getField(table,condition.getFieldName());
    String value = condition.getFieldValue();
    int operator = condition.getOperator();

    // An unknown operator falls back to equality, as in the SkyDB handler. On numeric fields the
    // pattern operators compare for equality (6, 8, 10) or inequality (7, 9, 11).
    if (operator < 0 || operator >= OPERATORS.length) operator = 0;
    if (operator > 5 && field != null && field.getNumericFlag()) operator &= 1;
    if (operator == 6 || operator == 7) value = value.replace('*','%').replace('?','_');

    sql.append((operator < 8)? quote(condition.getFieldName()) : "POSITION(? IN " + quote(condition.getFieldName()));
    sql.append(OPERATORS[operator]);
    values.addElement(makeValue(field,value));

  }

}

private static final void appendWhere (StringBuffer sql, Vector values, StorageTable table,
  StorageSelectCriterion criterion) {

  if (criterion == null) return;

  sql.append(" WHERE ");
  appendCriterion(sql,values,table,criterion);

}

/**
 * All key fields are ANDed with the equality operator. A missing key value is matched as the
 * empty string.
 */
private static final StorageSelectCriterion makeKeyCriterion (StorageTable table, StorageProperties properties) {

  StorageField[] keyFields = table.getKeyFields();
  StorageSelectCriterion[] out = new StorageSelectCriterion[keyFields.length];

  for (int i = 0; i < keyFields.length; i++) {

    String fieldName = keyFields[i].getName();

    out[i] = new StorageSelectCondition(fieldName,StorageSelectCondition.EQUAL_TO_OPERATOR,properties.getString(fieldName,""));

  }

  return new StorageSelectConditionGroup(out,true);

}

////////////////////////////////////////////////////////////////  constructors  ////////////////////////////////////////
//--------------------------------------------------------------------------------------------------------------------
// Create a new <code>JdbcStorageHandler</code> object with its own connection.<p>
//--------------------------------------------------------------------------------------------------------------------

public  JdbcStorageHandler (String url, String user, String password, boolean indexRebuild)
  throws StorageException {

  try {

    connection = DriverManager.getConnection(url,user,password);
    this.indexRebuild = indexRebuild;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

////////////////////////////////////////////////////////////////  private methods  /////////////////////////////////////

private final PreparedStatement prepare (String sql, Vector values)
  throws SQLException {

  PreparedStatement statement = connection.prepareStatement(sql);

  for (int i = values.size(); i-- > 0; ) {

    statement.setObject(i + 1,values.elementAt(i));

  }

  return statement;

}

private final int execute (String sql, Vector values)
  throws SQLException {

  PreparedStatement statement = prepare(sql,values);

  try {

    return statement.executeUpdate();

  }
  finally {

    statement.close();

  }

}

/**
 * The old index is dropped first so it is rebuilt in place.
 */
private final void buildIndex (String tableName, String indexName, String[] fieldNames, boolean unique)
  throws StorageException {

  try {

    StringBuffer sql = new StringBuffer(unique? "CREATE UNIQUE INDEX " : "CREATE INDEX ");

    sql.append(quote(indexName)).append(" ON ").append(quote(tableName)).append(" (");

    for (int i = 0; i < fieldNames.length; i++) {

      sql.append((i > 0)? ", " : "").append(quote(fieldNames[i]));

    }

    execute("DROP INDEX IF EXISTS " + quote(indexName),new Vector());
    execute(sql.append(')').toString(),new Vector());

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

////////////////////////////////////////////////////////////////  public methods  //////////////////////////////////////

public final boolean hasOpenTransaction() {

  try {

    return connection != null && !connection.getAutoCommit();

  }
  catch (SQLException e) {

    return false;

  }

}

public final boolean isStillValid() {

  // False after close, or once the database no longer answers within 5 seconds.
  try {

    return connection != null && connection.isValid(5);

  }
  catch (SQLException e) {

    return false;

  }

}

public final void buildPrimaryIndex (StorageTable table)
  throws StorageException {

  // For example, table "orders" gives "orders_pkey".
  StorageField[] keyFields = table.getKeyFields();
  String[] fieldNames = new String[keyFields.length];

  for (int i = 0; i < keyFields.length; i++) {

    fieldNames[i] = keyFields[i].getName();

  }

  buildIndex(table.getName(),table.getName() + "_pkey",fieldNames,true);

}

public final void buildSecondaryIndex (StorageTable table, StorageIndex index)
  throws StorageException {

  buildIndex(table.getName(),index.getName(),index.getFieldNames(),false);

}

public final void destroyIndex (String tableName, String indexName)
  throws StorageException {

  try {

    execute("DROP INDEX " + quote(indexName),new Vector());

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final boolean checkTable (StorageTable storageTable, boolean rebuildIndices, boolean nullField)
  throws StorageException {

  try {

    String tableName = storageTable.getName();
    String quotedName = quote(tableName);
    StorageField[] fields = storageTable.getFields();

    // Read the existing columns of the table in the connection's schema, name to numeric flag.
    // The name is a pattern, so '_' is escaped.
    DatabaseMetaData metaData = connection.getMetaData();
    String escape = metaData.getSearchStringEscape();
    ResultSet rs = metaData.getColumns(null,connection.getSchema(),tableName.replace("_",escape + "_").replace("%",escape + "%"),null);
    Hashtable columns = new Hashtable();

    while (rs.next()) {

      columns.put(rs.getString("COLUMN_NAME"),Boolean.valueOf(rs.getInt("DATA_TYPE") == Types.NUMERIC));

    }

    rs.close();

    // A table without columns does not exist. A new table has no indices, so it counts as rebuilt.
    boolean rebuilt = columns.isEmpty();

    if (rebuilt) {

      StringBuffer sql = new StringBuffer("CREATE TABLE ").append(quotedName).append(" (");

      for (int i = 0; i < fields.length; i++) {

        sql.append((i > 0)? ", " : "").append(makeColumn(fields[i]));

      }

      execute(sql.append(')').toString(),new Vector());

    }
    else {

      // A missing field is added. A column of the wrong kind is dropped and added again, empty.
      for (int i = 0; i < fields.length; i++) {

        Boolean numeric = (Boolean)columns.remove(fields[i].getName());

        if (numeric == null || numeric.booleanValue() != fields[i].getNumericFlag()) {

          if (numeric != null) execute("ALTER TABLE " + quotedName + " DROP COLUMN " + quote(fields[i].getName()),new Vector());
          execute("ALTER TABLE " + quotedName + " ADD COLUMN " + makeColumn(fields[i]),new Vector());
          rebuilt = true;

        }

      }

      // Columns left over belong to no field and are dropped, with any index on them.
      for (Enumeration e = columns.keys(); e.hasMoreElements(); ) {

        execute("ALTER TABLE " + quotedName + " DROP COLUMN " + quote((String)e.nextElement()),new Vector());
        rebuilt = true;

      }

    }

    // A forced rebuild needs both the caller's request and the handler's configured flag.
    if (rebuilt || (rebuildIndices && indexRebuild)) {

      buildPrimaryIndex(storageTable);

      StorageIndex[] indexes = storageTable.getIndices();

      for (int i = 0; indexes != null && i < indexes.length; i++) {

        buildSecondaryIndex(storageTable,indexes[i]);

      }

    }

    // Only structural changes set this, so a forced rebuild of an unchanged table returns false.
    return rebuilt;

  }
  catch (StorageException e) {

    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void destroyTable (String tableName)
  throws StorageException {

  try {

    execute("DROP TABLE " + quote(tableName),new Vector());

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final int updateWhere (String tableName, StorageUpdateValue[] fieldUpdateValues, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    StorageTable table = StorageHandler.getTable(tableName);
    StringBuffer sql = new StringBuffer("UPDATE ").append(quote(tableName)).append(" SET ");
    Vector values = new Vector();

    for (int i = 0; i < fieldUpdateValues.length; i++) {

      String fieldName = fieldUpdateValues[i].getFieldName();

      sql.append((i > 0)? ", " : "").append(quote(fieldName)).append(" = ?");
      values.addElement(makeValue(getField(table,fieldName),fieldUpdateValues[i].getFieldValue()));

    }

    appendWhere(sql,values,table,criterion);
    return execute(sql.toString(),values);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final int deleteWhere (String tableName, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    StringBuffer sql = new StringBuffer("DELETE FROM ").append(quote(tableName));
    Vector values = new Vector();

    appendWhere(sql,values,StorageHandler.getTable(tableName),criterion);
    return execute(sql.toString(),values);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final int countRows (String tableName, StorageSelectCriterion criterion)
  throws StorageException {

  try {

    StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM ").append(quote(tableName));
    Vector values = new Vector();

    appendWhere(sql,values,StorageHandler.getTable(tableName),criterion);

    PreparedStatement statement = prepare(sql.toString(),values);

    try {

      ResultSet rs = statement.executeQuery();

      rs.next();
      return rs.getInt(1);

    }
    finally {

      statement.close();

    }

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final Storable[] fetchWhere (String tableName, StorageSelectCriterion criterion,
  StorageOrderSpecification[] orderSpecifications)
  throws StorageException {

  // Every matching row is held in memory before the array is built.
  StorageItemAggregationProcessor processor = new StorageItemAggregationProcessor();

  processWhere(tableName,criterion,orderSpecifications,processor);

  Vector items = processor.getItemVector();
  Storable[] returnArray = new Storable[items.size()];

  items.copyInto(returnArray);
  return returnArray;

}

public final int processWhere (String tableName, StorageSelectCriterion criterion,
  StorageOrderSpecification[] orderSpecifications, StorageItemProcessor consumer)
  throws StorageException {

  try {

    int returnCount = 0;
    StorageTable storageTable = StorageHandler.getTable(tableName);

    // Rows are rebuilt against the registered definition, so an unregistered table fails here.
    if (storageTable == null) throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED",tableName);

    StringBuffer sql = new StringBuffer("SELECT * FROM ").append(quote(tableName));
    Vector values = new Vector();

    appendWhere(sql,values,storageTable,criterion);

    for (int i = 0; orderSpecifications != null && i < orderSpecifications.length; i++) {

      sql.append((i > 0)? ", " : " ORDER BY ").append(quote(orderSpecifications[i].getFieldName()));
      sql.append(orderSpecifications[i].getAscendingFlag()? " ASC" : " DESC");

    }

    PreparedStatement statement = prepare(sql.toString(),values);

    try {

      ResultSet rs = statement.executeQuery();
      ResultSetMetaData metaData = rs.getMetaData();

      while (rs.next()) {

        StorageProperties properties = new StorageProperties(metaData.getColumnCount());

        // Values pair with the columns by name. Null and empty values are left out.
        for (int i = metaData.getColumnCount(); i > 0; i--) {

          String s = rs.getString(i);

          if (s != null) properties.setString(metaData.getColumnName(i),s);

        }

        // The count includes the row on which the consumer asked to stop.
        returnCount++;

        if (!consumer.process(storageTable,reconstruct(storageTable,properties))) break;

      }

    }
    finally {

      statement.close();

    }

    return returnCount;

  }
  catch (StorageException e) {

    throw e;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void beginTransaction ()
  throws StorageException {

  try {

    connection.setAutoCommit(false);

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void commitTransaction ()
  throws StorageException {

  try {

    // This acts only while a transaction is open.
    if (!connection.getAutoCommit()) {

      connection.commit();
      connection.setAutoCommit(true);

    }

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void rollbackTransaction ()
  throws StorageException {

  try {

    if (!connection.getAutoCommit()) {

      connection.rollback();
      connection.setAutoCommit(true);

    }

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

public final void deleteMany (Storable[] items)
  throws StorageException {

  // This stops at the first failure; earlier deletes remain unless a transaction is rolled back.
  for (int i = 0; i < items.length; i++) {

    delete(items[i]);

  }

}

public final void delete (Storable item)
  throws StorageException {

  StorageTable storageTable = item.getStorageTable();

  deleteWhere(storageTable.getName(),makeKeyCriterion(storageTable,item.getStorageProperties(storageTable)));

}

// --------------------------------------------------------------------------------------------------------------------
// Store a <code>Storable</code> object. The row is updated first, so no failed insert spoils an open transaction.
//
// @param      item        the <code>Storable</code> object.
// @param      doInsert    insert entry flag.
// @param      doUpdate    update entry flag.
// --------------------------------------------------------------------------------------------------------------------

public final void store (Storable item, boolean doInsert, boolean doUpdate)
  throws StorageException {

  StorageTable storageTable = item.getStorageTable();
  String tableName = storageTable.getName();
  StorageProperties storageProperties = item.getStorageProperties(storageTable);
  StorageField[] fields = storageTable.getFields();
  int count = 0;

  if (doUpdate) {

    // Every field is set, keys to their own values, so a table of key fields only still counts
    // its row.
    StorageUpdateValue[] updateValues = new StorageUpdateValue[fields.length];

    for (int i = 0; i < fields.length; i++) {

      updateValues[i] = new StorageUpdateValue(fields[i].getName(),storageProperties.getString(fields[i].getName()));

    }

    count = updateWhere(tableName,updateValues,makeKeyCriterion(storageTable,storageProperties));

    if (count == 0 && !doInsert) throw new StorageMissingItemException("!ECSSDK_MSGFMT_STORAGE_ITEM_NOT_FOUND",tableName);

  }

  if (doInsert && count == 0) {

    try {

      StringBuffer sql = new StringBuffer("INSERT INTO ").append(quote(tableName)).append(" (");
      StringBuffer marks = new StringBuffer(") VALUES (");
      Vector values = new Vector();

      for (int i = 0; i < fields.length; i++) {

        sql.append((i > 0)? ", " : "").append(quote(fields[i].getName()));
        marks.append((i > 0)? ", ?" : "?");
        values.addElement(makeValue(fields[i],storageProperties.getString(fields[i].getName())));

      }

      execute(sql.append(marks).append(')').toString(),values);

    }
    catch (SQLException e) {

      // SQL state class 23 is an integrity constraint violation: here the primary index.
      if (e.getSQLState() != null && e.getSQLState().startsWith("23")) {

        throw new StorageDuplicateItemException("!ECSSDK_MSGFMT_STORAGE_ITEM_ALREADY_EXISTS",tableName);

      }

      throw new StorageException(e);

    }

  }

}

public final void storeMany (Storable[] items, boolean doInsert, boolean doUpdate)
  throws StorageException {

  // Each item is stored on its own; an exception stops the loop and leaves earlier items stored.
  for (int i = 0; i < items.length; i++) {

    store(items[i],doInsert,doUpdate);

  }

}

public final void close (boolean waitForShutdown)
  throws StorageException {

  try {

    connection.close();
    // Nulling the connection makes isStillValid return false.
    connection = null;

  }
  catch (Exception e) {

    throw new StorageException(e);

  }

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
