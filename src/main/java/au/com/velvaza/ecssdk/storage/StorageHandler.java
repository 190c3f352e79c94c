package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each StorageHandler instance is associated with exactly one persistent
 * storage medium. There is a {@link FileStorageHandler} for use in flat file
 * implementations, a {@link JdbcStorageHandler} for use in relational
 * database implementations, and a {@link SkyDbStorageHandler} for the
 * SkyDb data store.
 */
public abstract class StorageHandler {
  /**
   * A single registry shared by every handler instance and subclass, keyed by table name.
   * Hashtable synchronizes each call and rejects null keys and values.
   */
  private static Hashtable tables = new Hashtable();

  /**
   * Create a StorageHandler instance using the information specified in a
   * configuration file.
   * 
   * @return an instance of a subclass of this class.
   * @param cfgFile the set of properties defined in a configuration file.
   * @param userId the user ID to validate.
   * @param password the password of the given user ID.
   */
  public static StorageHandler makeFromConfigFile(
    ConfigFile cfgFile, String userId, String password) throws
    StorageException {
    String storageType = cfgFile.getString(password,
      "!ECSSDK_CFGKEY_STORAGE_TYPE"
      , null);
    String fileType = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_FILE");
    String dbType = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_DATABASE");
    String jdbcType = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_JDBC");
    String skydbType = Resources.get("ECSSDK_CFGVAL_STORAGE_TYPE_SKYDB");

    // A missing storage type selects the flat-file handler. All comparisons ignore case, and the
    // file type is tested first.
    if (storageType == null || storageType.equalsIgnoreCase(fileType)) {
      return FileStorageHandler.makeFromConfigFile(cfgFile
        , userId
        , password);
    } else if (storageType.equalsIgnoreCase(dbType) ||
      storageType.equalsIgnoreCase(jdbcType)) {
      // The database and JDBC values are aliases; both select the JDBC handler.
      return JdbcStorageHandler.makeFromConfigFile(cfgFile
        , userId
        , password);
    } else if (storageType.equalsIgnoreCase(skydbType)) {
      return SkyDbStorageHandler.makeFromConfigFile(cfgFile
        , userId
        , password);
    } else {
      // Any other value is rejected, and the configured value is passed as the message parameter.
      throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TYPE_UNKNOWN", 
        storageType);
    }
  }

  /**
   * Cycle through a selection of the data items in a particular <i>table</i>.
   * The caller is passed each item in turn. Delegates the work to 
   * {@link #processWhere(String, StorageSelectCriterion, StorageOrderSpecification[], StorageItemProcessor)
   * processWhere(tableName, criterion, null, processor)}.
   * 
   * @param tableName name of the table.
   * @param criterion criterion to apply.
   * @param processor the controller of the processing.
   * @return the number of items processed.
   * @exception StorageException if an error occurred in the data store.
   */
  public final int processWhere(String tableName
    , StorageSelectCriterion criterion
    , StorageItemProcessor processor) throws StorageException {
    // A null ordering array means the items are passed without any requested order.
    return processWhere(tableName, criterion, null, processor);
  }

  /**
   * Cycle through a selection of the data items in a particular <i>table</i>.
   * The caller is passed each item in turn.
   * 
   * @param tableName name of the table.
   * @param criterion criterion to apply.
   * @param specifications the fields for ordering the items.
   * @param processor the controller of the processing.
   * @return the number of items processed.
   * @exception StorageException if an error occurred in the data store.
   */
  public abstract int processWhere(String tableName
    , StorageSelectCriterion criterion
    , StorageOrderSpecification[] specifications
    , StorageItemProcessor processor) throws StorageException;

  /**
   * Add a table to the list of known tables for later access.
   * 
   * @param table StorageTable which is being added to the table registry.
   */
  public static final void registerTable(StorageTable table) {
    // A second table registered under the same name silently replaces the first. A null table or
    // null name throws NullPointerException.
    tables.put(table.getName(), table);
  }

  /**
   * Destroy the storage table with the given name.
   * 
   * @param tableName name of table to destroy
   * @exception StorageException if an error occurred.
   */
  public abstract void destroyTable(String tableName) throws StorageException;

  /**
   * Delete a set of instances.
   * 
   * @param items the instances to delete.
   * @exception StorageException if an error occurs.
   */
  public abstract void deleteMany(Storable[] items) throws StorageException;

  /**
   * If the handler is currently managing a transaction, commit the transaction
   * now. This call should be made only after integrity checking has been
   * performed to ensure that all prerequisites have been met to make the
   * changes permanent and irrevocable.
   * 
   * @exception StorageException if a storage error occurs.
   */
  public abstract void commitTransaction() throws StorageException;

  /**
   * Store the given data item in the data store. Delegates the work to
   * {@link #store(Storable, boolean, boolean) store(item, true, true)}.
   * 
   * @param item the Storable instance to store.
   * @exception StorageException if a storage error occurs.
   */
  public final void store(Storable item) throws StorageException {
    // Defaults to the guaranteed insert operation and to storing outside any transaction.
    store(item, true, true);
  }

  /**
   * Store the given data item in the data store.
   * 
   * @param item the Storable instance to store.
   * @param guaranteed determines which insert operation is used.
   * @param notInTransaction <code>true</code> if the instance is to be stored
   * outside any transaction.
   * @exception StorageException if a storage error occurs.
   */
  public abstract void store(Storable item
    , boolean guaranteed
    , boolean notInTransaction) throws StorageException;

  /**
   * Ensure that a given index in a given table does not exist in the data
   * store.
   * 
   * @param tableName name of table.
   * @param indexName name of the index to destroy.
   * @exception StorageException if a storage error incurred.
   */
  public abstract void destroyIndex(String tableName, String indexName) throws
    StorageException;

  /**
   * Update a set of data items within a particular table, according to the
   * given set of update criteria, and optionally applying a selection
   * criterion.
   *  
   * @param tableName name of the table.
   * @param updates the set of update criteria to apply.
   * @param selectCriterion criterion to apply to the <code>UPDATE</code> 
   * command.
   * @return the number of rows updated.
   * @exception StorageException if an error occurs in the storage medium.
   */
  public abstract int updateWhere(String tableName, StorageUpdateValue[] updates
    , StorageSelectCriterion selectCriterion) throws StorageException;

  /**
   * Update a set of data items within a particular table, according to the
   * given set of update criteria.
   *  
   * @param tableName name of the table.
   * @param updates the set of update criteria to apply.
   * @return the number of rows updated.
   * @exception StorageException if an error occurs in the storage medium.
   */
  public final int updateAll(String tableName, StorageUpdateValue[] updates) throws
    StorageException {
    // A null selection criterion applies the updates to every item in the table.
    return updateWhere(tableName, updates, null);
  }

  /**
   * Determine if the handler is currently managing a transaction or not.
   * 
   * @return <code>true</code> if the handler is currently managing a 
   * transaction, or <code>false</code> if not.
   */
  public abstract boolean hasOpenTransaction();

  /**
   * Determine if the handler is still valid or not.
   * 
   * @return <code>true</code> if storage handler is still valid, or <b>false
   * </b> if not.
   */
  public abstract boolean isStillValid();

  /**
   * Check the given table in the data store.
   * 
   * @param table table to check.
   * @param uniqueFields first option flag.
   * @param makeIt second option flag.
   * @return the result of the check.
   * @exception StorageException if a storage error incurred.
   */
  public abstract boolean checkTable(StorageTable table
    , boolean uniqueFields
    , boolean makeIt) throws StorageException;

  /**
   * Delete all instances from a table.
   *  
   * @param tableName name of the table.
   * @return the count of items deleted.
   * @exception StorageException problem occurred in storage medium.
   */
  public final int deleteAll(String tableName) throws StorageException {
    // A null criterion selects every item, so this empties the table and returns the number
    // removed.
    return deleteWhere(tableName, null);
  }

  /**
   * Obtain an enumeration of all registered tables.
   * 
   * @return an enumeration of all registered tables.
   */
  public static final Enumeration getTables() {
    // Enumerates the registered StorageTable objects, not their names. Hashtable enumerations are
    // not fail-fast, so registrations made during the walk may or may not appear.
    return tables.elements();
  }

  /**
   * Store a set of instances. Delegates the work to
   * {@link #storeMany(Storable[], boolean, boolean)
   * storeMany(items, true, true)}.
   * 
   * @param items the instances to store.
   * @exception StorageException if an error occurs while storing the data.
   */
  public final void storeMany(Storable items[]) throws StorageException {
    // Same defaults as store(Storable): guaranteed insert, outside any transaction.
    storeMany(items, true, true);
  }

  /**
   * Store a set of instances.
   * 
   * @param items the instances to store.
   * @param guaranteed determines which insert operation is used.
   * @param notInTransaction <code>true</code> if the items are to be stored
   * outside any transaction.
   * @exception StorageException if an error occurs while storing the data.
   */
  public abstract void storeMany(
    Storable items[]
    , boolean guaranteed
    , boolean notInTransaction) throws StorageException;

  /**
   * Create a primary index for the storage table.
   * 
   * @param table data table object.
   * @exception StorageException if a storage error incurred.
   */
  public abstract void buildPrimaryIndex(StorageTable table) throws
    StorageException;

  /**
   * Obtain a table that corresponds to the given name.
   * 
   * @param tableName name of the table
   * @return table that corresponds to the given name.
   * <code>null</code> if table is not found.
   */
  public static final StorageTable getTable(String tableName) {
    // Returns null for a name that was never registered. A null name throws NullPointerException
    // from Hashtable.
    return (StorageTable)tables.get(tableName);
  }

  /**
   * Obtain all the data items from a particular table. Delegates the work to 
   * {@link #fetchWhere(String, StorageSelectCriterion, StorageOrderSpecification[]) 
   * fetchWhere(tableName, null, null)}.
   * 
   * @param tableName name of the table.
   * @return the set of data items fetched.
   * @exception StorageException problem occurred accessing the storage medium.
   */
  public final Storable[] fetchAll(String tableName) throws StorageException {
    // Both arguments are null: no selection and no ordering.
    return fetchWhere(tableName, null, null);
  }

  /**
   * Obtain all data items from a particular table. Delegates the work to
   * {@link #fetchWhere(String, StorageSelectCriterion, StorageOrderSpecification[]) 
   * fetchWhere(tableName, null, specifications)}.
   * 
   * @param tableName name of the table.
   * @param specifications the fields for ordering the items.
   * @return the set of data items fetched.
   * @exception StorageException problem occurred accessing the storage medium.
   */
  public final Storable[] fetchAll(String tableName
    , StorageOrderSpecification[] specifications) throws StorageException {
    // A null criterion fetches every item; only the ordering is taken from the caller.
    return fetchWhere(tableName, null, specifications);
  }

  /**
   * Cycle through each data item in a particular <i>table</i>.
   * The caller is passed each item in turn. Delegates the work to 
   * {@link #processWhere(String, StorageSelectCriterion, StorageOrderSpecification[], StorageItemProcessor)
   * processWhere(tableName, null, null, processor)}.
   * 
   * @param tableName name of the table.
   * @param processor the controller of the processing.
   * @return the number of items processed.
   * @exception StorageException if an error occurred in the data store.
   */
  public final int processAll(String tableName, StorageItemProcessor processor)
    throws StorageException {
    // No criterion and no ordering: every item is passed to the processor.
    return processWhere(tableName, null, null, processor);
  }

  /**
   * Start a transaction.
   * 
   * @exception StorageException if a storage error occurs.
   */
  public abstract void beginTransaction() throws StorageException;

  /**
   * Close the handler. Delegates the work to
   * {@link #close(boolean) close(false)}.
   * 
   * @exception StorageException if a storage medium error occurs.
   */
  public void close() throws StorageException {
    // This method is not final, so subclasses may override it. By default it performs a non-forced
    // close.
    close(false);
  }

  /**
   * Close the storage handler and release associated resources.
   *  
   * @param force <code>true</code> to force the close.
   * 
   * @exception StorageException if a storage error occurs.
   */
  public abstract void close(boolean force) throws StorageException;

  /**
   * Cycle through each data item in a particular <i>table</i>.
   * The caller is passed each item in turn. Delegates the work to 
   * {@link #processWhere(String, StorageSelectCriterion, StorageOrderSpecification[], StorageItemProcessor)
   * processWhere(tableName, null, specifications, processor)}.
   * 
   * @param tableName name of the table.
   * @param specifications the fields for ordering the items.
   * @param processor the controller of the processing.
   * @return the number of items processed.
   * @exception StorageException if an error occurred in the data store.
   */
  public final int processAll(String tableName
    , StorageOrderSpecification[] specifications
    , StorageItemProcessor processor) throws StorageException {
    // A null criterion passes every item, in the caller's requested order.
    return processWhere(tableName, null, specifications, processor);
  }

  /**
   * Reconstruct an object from its type, given a Table containing the type name
   * of the Storable instance and a set of StorageProperties representing a data
   * value structure. Uses reflection to dynamically instantiate the
   * Storable and associate it with the StorageProperties.
   * 
   * @param table StorageTable containing the type name of the Storable.
   * @param props Properties containing data values.
   * @return a Storable instance of the specified type reconstructed with
   * the proper data values
   * @exception StorageException storage exception
   */
  public final Storable reconstruct(StorageTable table, StorageProperties props)
    throws
    StorageException {
    // The table records the class name, and the class must have an accessible no-argument
    // constructor for newInstance to succeed.
    String typeName = table.getClassName();
    Object temp;
    try {
      temp = Class.forName(typeName).newInstance();
    } catch (NoClassDefFoundError e) {
      throw new StorageException("!ECSSDK_MSGFMT_STORAGE_CLASS_NOT_FOUND"
        , typeName);
    } catch (IllegalAccessException e) {
      throw new StorageException("!ECSSDK_MSGFMT_STORAGE_ILLEGAL_ACCESS"
        , typeName);
    } catch (InstantiationException e) {
      throw new StorageException("!ECSSDK_MSGFMT_STORAGE_INSTANTIATION_ERROR"
        , typeName);
    } catch (Exception e) {
      // Every other checked or runtime failure, including ClassNotFoundException from forName, is
      // wrapped as the cause.
      throw new StorageException(e);
    }
    // This is checked before the cast so that a class that is not Storable produces a
    // StorageException rather than a ClassCastException.
    if (!(temp instanceof Storable)) {
      throw new StorageException("!ECSSDK_MSGFMT_STORAGE_NOT_STORABLE");
    }
    Storable storable = (Storable)temp;
    // Field data is attached only after construction, so a constructor cannot see these
    // properties.
    storable.setStorageProperties(table, props);
    return storable;
  }

  /**
   * Rollback any changes made since the most recent 
   * {@link #beginTransaction()} call.
   *  
   * @exception StorageException if a problem occurred accessing the storage
   * medium.
   */
  public abstract void rollbackTransaction() throws StorageException;

  /**
   * Delete a selection of data items within a particular table.
   *  
   * @param tableName name of the table.
   * @param criterion criterion to apply to the <code>DELETE</code> command.
   * @return the number of items deleted.
   * @exception StorageException data store error occured.
   */
  public abstract int deleteWhere(String tableName
    , StorageSelectCriterion criterion) throws StorageException;

  /**
   * Create a secondary index for a storage table.
   * 
   * @param table data table object.
   * @param index secondary index of the data table
   * @exception StorageException if a storage error incurred.
   */
  public abstract void buildSecondaryIndex(StorageTable table
    , StorageIndex index) throws StorageException;

  /**
   * Count the number of data items in a particular table. Delegates
   * to {@link #countRows(String, StorageSelectCriterion) 
   * countRows(tableName, null)}.
   *  
   * @param tableName name of the table.
   * @return the number of data items in the particular table.
   * @exception StorageException problem occurred accessing the storage medium.
   */
  public int countRows(String tableName) throws StorageException {
    // A null criterion counts every item in the table.
    return countRows(tableName, null);
  }

  /**
   * Count the number of data items in a particular table.
   *  
   * @param tableName name of the table.
   * @param criterion criterion to apply to the <code>COUNT</code> command.
   * @return the number of data items in the particular table.
   * @exception StorageException problem occurred accessing the storage medium.
   */
  public abstract int countRows(String tableName, StorageSelectCriterion criterion)
    throws
    StorageException;

  /**
   * Delete the given data item from the data store.
   * 
   * @param item Storable instance to delete.
   * @exception StorageException if a storage error occurs.
   */
  public abstract void delete(Storable item) throws StorageException;

  /**
   * Fetch all items from the given storage table that satisfy the given 
   * selection criterion. Delegates the work to 
   * {@link #fetchWhere(String, StorageSelectCriterion, StorageOrderSpecification[]) 
   * fetchWhere(tableName, criterion, null)}.
   * 
   * @param tableName name of table from which to perform the fetch.
   * @param criterion criterion to apply to the <code>SELECT</code> command.
   * @return an array of Storable instances.
   * @exception StorageException data storage exception.
   */
  public final Storable[] fetchWhere(String tableName
    , StorageSelectCriterion criterion) throws StorageException {
    // A null ordering array leaves the order of the results unspecified by the caller.
    return fetchWhere(tableName, criterion, null);
  }

  /**
   * Fetch all items from the given storage table that 
   * satisfy the given selection criterion, and optionally sort the 
   * results.
   * 
   * @param tableName name of table from which to perform the fetch.
   * @param criterion criterion to apply to the <code>SELECT</code> 
   * command.
   * @param specifications the fields for ordering the items.
   * @return an array of Storable instances.
   * @exception StorageException data storage exception.
   */
  public abstract Storable[] fetchWhere(String tableName
    , StorageSelectCriterion criterion
    , StorageOrderSpecification[] specifications) throws StorageException;

}
