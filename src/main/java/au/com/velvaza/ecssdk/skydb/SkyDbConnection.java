package au.com.velvaza.ecssdk.skydb;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Exposes SkyDB services in a <em>connection-based</em> context.
 * <p>Instances of this class provide a logical connection context through which SkyDB can be accessed.
 * This class can also manage <em>transactions</em>, then commits or rolls back the overall set of changes.</p>
 * <p><strong>Auto-Commit Mode</strong></p>
 * <p>By default, the connection is in <i>auto-commit mode</i>. That is, all SkyDB changes such as inserting,
 * updating or deletion of rows are automatically <em>committed</em> then any locks are released.
 * When multiple changes need to be made as an atomic
 * transaction, auto-commit mode must be temporarily turned off by passing false into the
 * {@link #setAutoCommitFlag( boolean ) setAutoCommitFlag( boolean )} method.</p>
 * <p>For example, while auto-commit mode is off, multiple changes can be made to the database that are
 * logically related. If any of these changes fail, the {@link #rollback() rollback()} method can be used to
 * discard that set of uncommitted changes.</p>
 * <p>The {@link #commit() commit()} method can be used to commit all uncommitted changes and release the locks
 * held by this connection.</p>
 * <p>Structural changes (such as creating or dropping tables and altering columns) are rejected while a
 * transaction is open.</p>
 *
 * @see SkyDbDatabase
 * @see SkyDbTable
 */
public final class SkyDbConnection {
    /**
     * Auto-commit starts on. While it is on, each insert, update, delete and select is followed by
     * commit().
     */
    private boolean autoCommitFlag = true;
    private SkyDbDatabase database;
    /**
     * Starts at 0 and is stored as given. No range is checked here.
     */
    private int lockTimeout = 0;
    /**
     * Set before each insert, update or delete, and cleared only by commit() or rollback(). While
     * it is set, createTable, dropTable, dropIndex and the alter-table methods are refused.
     */
    private boolean transactionOpen = false;
    private Vector locks = new Vector();
    /**
     * Off by default. This class only stores and reports it.
     */
    private boolean readLocksFlag = false;
    /**
     * Both maps are keyed by page number. uncommittedPages holds every page changed since the last
     * commit. safePointPages holds the pages already marked by safePoint(), which is the set
     * discardUnsafeChanges() falls back to.
     */
    private SkyDbPageHash safePointPages = new SkyDbPageHash();
    private SkyDbPageHash uncommittedPages = new SkyDbPageHash();

    /**
     * Guards every structural change, raising error 17 while a data change is pending.
     */
    private final void checkForTransaction() throws SkyDbException {
        if (transactionOpen)
            throw new SkyDbException(17, "!ECSSDK_MSGFMT_SKYDB_OPEN_TRANSACTION");
    }

    /**
     * Same as
     * {@link #selectRows(java.lang.String, au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
     * au.com.velvaza.ecssdk.skydb.SkyDbSortField[]) selectRows(String, SkyDbCriterion, SkyDbSortField[])}
     * but takes a table and a single sort field.
     *
     * @param table the table that the rows will be selected from.
     * @param criterion a criterion that acts as a filter for the rows that are selected. Rows that don't meet this
     * criterion will not be included in the result set.
     * @param sortField the field that will be sorted.
     */
    public final synchronized SkyDbRowIterator selectRows(
        SkyDbTable table, SkyDbCriterion criterion, SkyDbSortField sortField
    ) throws SkyDbException {
        // A null sort field is passed on as a null array, not as an array holding null.
        return selectRows(table.getName(), criterion, sortField == null ? null : new SkyDbSortField[] { sortField });
    }

    /**
     * Releases each held lock and then forgets them all. Both commit() and rollback() call this.
     */
    final synchronized void releaseLocks() {
        Enumeration locksEnum = locks.elements();
        while (locksEnum.hasMoreElements()) {
            SkyDbLock lck = (SkyDbLock)locksEnum.nextElement();
            lck.release();
        }
        locks.removeAllElements();
    }

    /**
     * Creates a row iterator for accessing rows in a table that meet a criterion, optionally sorted by one or more
     * sort fields.
     *
     * @param tableName the name of the table that the rows will be selected from.
     * @param criterion a criterion that acts as a filter for the rows that are selected. Rows that don't meet this
     * criterion will not be included in the result set.
     * @param sortFields the fields that will be sorted.
     */
    public final synchronized SkyDbRowIterator selectRows(
        String tableName, SkyDbCriterion criterion, SkyDbSortField[] sortFields
    ) throws SkyDbException {
        // In auto-commit mode the select is followed by a commit, which releases every lock this
        // connection holds. The iterator is returned after that.
        SkyDbRowIterator iterator = database.selectRows(this, tableName, criterion, sortFields);

        if (autoCommitFlag)
            commit();

        return iterator;
    }

    /**
     * Creates a row iterator for accessing rows in this table that meet a criterion, optionally sorted by one or more
     * sort fields.
     *
     * @param table the table that the rows will be selected from.
     * @param criterion a criterion that acts as a filter for the rows that are selected. Rows that don't meet this
     * criterion will not be included in the result set.
     * @param sortFields the fields that will be sorted.
     */
    public final synchronized SkyDbRowIterator selectRows(
        SkyDbTable table, SkyDbCriterion criterion, SkyDbSortField[] sortFields
    ) throws SkyDbException {
        return selectRows(table.getName(), criterion, sortFields);
    }

    /**
     * Each page is marked uncommitted and recorded by its page number. A page number that is
     * already present is replaced.
     */
    final synchronized void addUncommittedPageSet(
        SkyDbPageSet pageSet
    ) {
        SkyDbPage[] dataPages = pageSet.getPages();
        int i = dataPages.length;
        while (i-- > 0) {
            dataPages[i].setCommitFlag(false);
            uncommittedPages.put(dataPages[i].getPageNo(), dataPages[i]);
        }
    }

    /**
     * Drops an index by using the index name.
     *
     * @param tableName the name of the table that the index will be removed from.
     * @param primaryIndexName the name of the index to drop.
     */
    public final synchronized void dropIndex(
        String tableName, String primaryIndexName
    ) throws SkyDbException {
        // Refused while a transaction is open, like the other structural changes.
        checkForTransaction();
        database.dropIndex(this, tableName, primaryIndexName);
    }

    /**
     * Drops an index by using the index name.
     *
     * @param table the table that the index will be removed from.
     * @param primaryIndexName the name of the index to drop.
     */
    public final synchronized void dropIndex(
        SkyDbTable table, String primaryIndexName
    ) throws SkyDbException {
        dropIndex(table.getName(), primaryIndexName);
    }

    /**
     * Drops an index given as an index object.
     *
     * @param tableName the name of the table that the index will be removed from.
     * @param skyDbIndex the index to drop.
     *
     */
    public final synchronized void dropIndex(
        String tableName, SkyDbIndex skyDbIndex
    ) throws SkyDbException {
        dropIndex(tableName, skyDbIndex.getName());
    }

    /**
     * Drops an index given as an index object.
     *
     * @param table the table that the index will be removed from.
     * @param skyDbIndex the index to drop.
     *
     */
    public final synchronized void dropIndex(
        SkyDbTable table, SkyDbIndex skyDbIndex
    ) throws SkyDbException {
        dropIndex(table.getName(), skyDbIndex.getName());
    }

    public final synchronized SkyDbPage[] getUncommittedPages() {
        return uncommittedPages.pages();
    }

    public final synchronized SkyDbPage getUncommittedPage(
        int pageNo
    ) {
        return uncommittedPages.get(pageNo);
    }

    /**
     * Returns the lock timeout of this connection.
     *
     * @return the lock timeout of this connection.
     *
     * @see #setLockTimeout(int) setLockTimeout( int )
     */
    public final synchronized int getLockTimeout() {
        return lockTimeout;
    }

    /**
     * Sets the lock timeout of this connection.
     *
     * @param timeout the lock timeout of this connection.
     */
    public final synchronized void setLockTimeout(
        int timeout
    ) {
        lockTimeout = timeout;
    }

    /**
     * Updates rows in this table that meet criteria with new values.
     *
     * @param tableName the name of the table that the rows will be updated in.
     * @param updateValues an array of column names and replacement values.
     * @param criterion a criterion that acts as a filter for the rows that are updated. Rows that don't meet this
     * criterion will not be updated.
     * @return the number of rows that were updated.
     * @see #selectRows(au.com.velvaza.ecssdk.skydb.SkyDbTable, au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
     * au.com.velvaza.ecssdk.skydb.SkyDbSortField) selectRows( SkyDbTable, SkyDbCriterion, SkyDbSortField )
     * @see SkyDbUpdateValue
     */
    public final synchronized int updateRows(
        String tableName, SkyDbUpdateValue[] updateValues, SkyDbCriterion criterion
    ) throws SkyDbException {
        // The flag is set before the database call. If the update throws, the flag stays set and
        // nothing is committed, even in auto-commit mode. Structural changes are then refused
        // until commit() or rollback().
        transactionOpen = true;

        int result = database.updateRows(this, tableName, updateValues, criterion);

        if (autoCommitFlag)
            commit();

        return result;
    }

    /**
     * Updates rows in this table that meet criteria with new values.
     *
     * @param table the table that the rows will be updated in.
     * @param updateValues an array of column names and replacement values.
     * @param criterion a criterion that acts as a filter for the rows that are updated. Rows that don't meet this
     * criterion will not be updated.
     */
    public final synchronized int updateRows(
        SkyDbTable table, SkyDbUpdateValue[] updateValues, SkyDbCriterion criterion
    ) throws SkyDbException {
        return updateRows(table.getName(), updateValues, criterion);
    }

    /**
     * Inserts a new row into the database.
     *
     * @param tableName the name of the table that the row will be inserted into.
     * @param row the row to insert.
     */
    public final synchronized void insertRow(
        String tableName, SkyDbRow row
    ) throws SkyDbException {
        // As in updateRows, the flag is set first and stays set if the insert throws.
        transactionOpen = true;

        database.insertRow(this, tableName, row);

        if (autoCommitFlag)
            commit();
    }

    /**
     * Drops a column from a table.
     * @param tableName the name of the table that this column will be dropped from.
     * @param droppedColumn the column to be dropped.
     */
    public final synchronized void alterTableDropColumn(
        String tableName, SkyDbColumn droppedColumn
    ) throws SkyDbException {
        checkForTransaction();
        database.alterTableDropColumn(this, tableName, droppedColumn);
    }

    /**
     * Same as addUncommittedPageSet, for a single page.
     */
    final synchronized void addUncommittedPage(
        SkyDbPage pg
    ) {
        pg.setCommitFlag(false);
        uncommittedPages.put(pg.getPageNo(), pg);
    }

    /**
     * Same as {@link #alterTableDropColumn(
     * java.lang.String, SkyDbColumn) alterTableDropColumn( String, SkyDbColumn )} but takes a table.
     *
     * @param table the table that this column will be dropped from.
     * @param drop the column to be dropped.
     *
     */
    public final synchronized void alterTableDropColumn(
        SkyDbTable table, SkyDbColumn drop
    ) throws SkyDbException {
        alterTableDropColumn(table.getName(), drop);
    }

    /**
     * Same as
     * {@link #insertRow(java.lang.String, au.com.velvaza.ecssdk.skydb.SkyDbRow)
     * insertRow( String, SkyDbRow )} but takes a table.
     *
     * @param table the table that the row will be inserted into.
     * @param row the row to insert.
     */
    public final synchronized void insertRow(
        SkyDbTable table, SkyDbRow row
    ) throws SkyDbException {
        insertRow(table.getName(), row);
    }

    /**
     * Commits the current transaction.
     * <p>This is mainly useful when auto-commit mode has been turned off with
     * {@link #setAutoCommitFlag( boolean ) setAutoCommitFlag( false )}. This method commits changes that have been
     * made during a transaction. In addition, any locks that are being held in this context are released.</p>
     *
     * @see #rollback() rollback()
     * @see #setAutoCommitFlag(boolean) setAutoCommitFlag( boolean )
     * @see #getAutoCommitFlag() getAutoCommitFlag()
     */
    public final synchronized void commit() throws SkyDbException {
        // The database receives the pages before anything is cleared. If database.commit throws,
        // the locks stay held and the transaction stays open, so rollback() is still possible.
        SkyDbPage[] pages = uncommittedPages.pages();
        database.commit(this, pages);
        releaseLocks();

        // The safe-point pages are cleared too, so calling discardUnsafeChanges() after a commit
        // leaves nothing uncommitted.
        uncommittedPages.clear();
        safePointPages.clear();
        transactionOpen = false;
    }

    /**
     * Returns the table with a matching name.
     *
     * @param tableName the name of the table to return.
     * @return the table with the specified name.
     * @see SkyDbDatabase#getTable(java.lang.String) getTable( String )
     */
    public final synchronized SkyDbTable getTable(
        String tableName
    ) throws SkyDbException {
        return database.getTable(tableName);
    }

    /**
     * Rebuilds the uncommitted set from the safe-point pages only, dropping pages added since the
     * last safePoint(). Locks and the transaction flag are left unchanged.
     */
    final synchronized void discardUnsafeChanges() {
        uncommittedPages.clear();

        SkyDbPage[] pages = safePointPages.pages();
        int i = pages.length;
        while (i-- > 0)
            uncommittedPages.put(pages[i].getPageNo(), pages[i]);
    }

    /**
     * Closes this connection.
     * <p>Uncommitted changes that have been executed using this connection are rolled back and the locks held by
     * this connection are released.</p>
     * <p>Applications must ensure that connections are closed when they are no longer needed. This is most easily done
     * in a <code><em>finally</em></code> block.</p>
     *
     * @see #rollback() rollback()
     */
    public final synchronized void close() throws SkyDbException {
        // Closing is exactly a rollback. No closed state is recorded, and the connection can still
        // be used.
        rollback();
    }

    /**
     * Gets the state of the <em>read locks flag</em>. See
     * {@link #setReadLocksFlag( boolean ) setReadLocksFlag( boolean )} for details.
     *
     * @return the state of the <em>read locks flag</em>.
     */
    public final synchronized boolean getReadLocksFlag() {
        return readLocksFlag;
    }

    /**
     * Only code in this package can create a connection, and each connection is bound to the given
     * database for its whole life.
     */
    SkyDbConnection(
        SkyDbDatabase database
    ) {
        this.database = database;
    }

    /**
     * Every uncommitted page not yet flagged as committed is copied into the safe-point set and
     * then flagged. A later safePoint() skips that page until addUncommittedPage clears its flag
     * again.
     */
    final synchronized void safePoint() {
        SkyDbPage[] pages = uncommittedPages.pages();
        int i = pages.length;
        while (i-- > 0) {
            SkyDbPage pg = pages[i];
            if (!pg.getCommitFlag()) {
                safePointPages.put(pg.getPageNo(), pg);
                pg.setCommitFlag(true);
            }
        }
    }

    /**
     * Sets the <em>read locks flag</em>.
     *
     * @param flag true to enable the <em>read locks flag</em>; false to disable it (the default).
     */
    public final synchronized void setReadLocksFlag(
        boolean flag
    ) {
        readLocksFlag = flag;
    }

    /**
     * Modifies a column of a table.
     * @param tableName the name of the table that this column will be modified in.
     * @param updatedColumn the column to be modified.
     */
    public final synchronized void alterTableModifyColumn(
        String tableName, SkyDbColumn updatedColumn
    ) throws SkyDbException {
        checkForTransaction();
        database.alterTableModifyColumn(this, tableName, updatedColumn);
    }

    /**
     * Same as {@link #alterTableModifyColumn(
     * java.lang.String, SkyDbColumn) alterTableModifyColumn( String, SkyDbColumn )} but takes a table.
     *
     * @param table the table that this column will be modified in.
     * @param modify the column to be modified.
     */
    public final synchronized void alterTableModifyColumn(
        SkyDbTable table, SkyDbColumn modify
    ) throws SkyDbException {
        alterTableModifyColumn(table.getName(), modify);
    }

    /**
     * Creates a new table.
     * @param skyDbTable the definition of the new table.
     */
    public final synchronized void createTable(
        SkyDbTable skyDbTable
    ) throws SkyDbException {
        checkForTransaction();
        database.createTable(this, skyDbTable);
    }

    /**
     * Adds a column to a table.
     * @param tableName the name of the table that this column will be added to.
     * @param addedColumn the column to be added.
     */
    public final synchronized void alterTableAddColumn(
        String tableName, SkyDbColumn addedColumn
    ) throws SkyDbException {
        checkForTransaction();
        database.alterTableAddColumn(this, tableName, addedColumn);
    }

    /**
     * Same as {@link #alterTableAddColumn(
     * java.lang.String, SkyDbColumn) alterTableAddColumn( String, SkyDbColumn )} but takes a table.
     *
     * @param table the table that this column will be added to.
     * @param added the column to be added.
     *
     */
    public final synchronized void alterTableAddColumn(
        SkyDbTable table, SkyDbColumn added
    ) throws SkyDbException {
        alterTableAddColumn(table.getName(), added);
    }

    /**
     * Rolls back the current transaction.
     * <p>This is mainly useful when auto-commit mode has been turned off with
     * {@link #setAutoCommitFlag( boolean ) setAutoCommitFlag( false )}. This method <em>discards</em> any uncommitted
     * changes that have been made during a transaction. In addition, any locks that are being held in this context
     * are released.</p>
     *
     * @see #commit() commit()
     * @see #setAutoCommitFlag( boolean ) setAutoCommitFlag( boolean )
     * @see #getAutoCommitFlag() getAutoCommitFlag()
     */
    public final synchronized void rollback() throws SkyDbException {
        // Rollback makes no database call. Releasing the locks and discarding both page sets is
        // all it does.
        releaseLocks();
        uncommittedPages.clear();
        safePointPages.clear();
        transactionOpen = false;
    }

    /**
     * Counts the rows in the table that meet the specified criterion.
     *
     * @param tableName the name of the table that will have its rows counted.
     * @param criterion a criterion that acts as a filter for the rows that are counted. Rows that don't meet this
     * criterion will not be counted.
     * @return the number of rows that met the criterion.
     * @see #selectRows(au.com.velvaza.ecssdk.skydb.SkyDbTable, au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
     * au.com.velvaza.ecssdk.skydb.SkyDbSortField) selectRows( SkyDbTable, SkyDbCriterion, SkyDbSortField )
     */
    public final synchronized int countRows(
        String tableName, SkyDbCriterion criterion
    ) throws SkyDbException {
        // Unlike selectRows, no commit follows here, even in auto-commit mode, and the transaction
        // flag is not touched.
        return database.countRows(this, tableName, criterion);
    }

    /**
     * Same as {@link #countRows( String,
     * au.com.velvaza.ecssdk.skydb.SkyDbCriterion ) countRows( String, SkyDbCriterion )} but takes a table.
     *
     * @param table the table that will have its rows counted.
     * @param criterion a criterion that acts as a filter for the rows that are counted. Rows that don't meet this
     * criterion will not be counted.
     */
    public final synchronized int countRows(
        SkyDbTable table, SkyDbCriterion criterion
    ) throws SkyDbException {
        return countRows(table.getName(), criterion);
    }

    /**
     * Deletes rows in this table that meet the specified criterion.
     *
     * @param tableName the name of the table that has its rows deleted.
     * @param criterion a criterion that acts as a filter for the rows that are deleted. Rows that don't meet this
     * criterion will not be deleted.
     * @return the number of rows that were deleted.
     * @see #selectRows(au.com.velvaza.ecssdk.skydb.SkyDbTable, au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
     * au.com.velvaza.ecssdk.skydb.SkyDbSortField) selectRows( SkyDbTable, SkyDbCriterion, SkyDbSortField )
     */
    public final synchronized int deleteRows(
        String tableName, SkyDbCriterion criterion
    ) throws SkyDbException {
        // As in updateRows, the flag is set first and stays set if the delete throws.
        transactionOpen = true;

        int result = database.deleteRows(this, tableName, criterion);

        if (autoCommitFlag)
            commit();

        return result;
    }

    /**
     * Adds a column index to a table.
     * @param tableName the name of the table that the new index will be added to.
     * @param index the column index to be added.
     */
    public final synchronized void createIndex(
        String tableName, SkyDbIndex index
    ) throws SkyDbException {
        // Unlike dropIndex, this is allowed while a transaction is open, and no commit follows.
        database.createIndex(this, tableName, index);
    }

    /**
     * Adds an index to a table.
     *
     * @param table the table that the new index will be added to.
     * @param index the index to be added.
     */
    public final synchronized void createIndex(
        SkyDbTable table, SkyDbIndex index
    ) throws SkyDbException {
        createIndex(table.getName(), index);
    }

    /**
     * Same as
     * {@link #deleteRows( String, au.com.velvaza.ecssdk.skydb.SkyDbCriterion )
     * deleteRows( String, SkyDbCriterion )} but takes a table.
     * @param table the table that has its rows deleted.
     * @param criterion a criterion that acts as a filter for the rows that are deleted. Rows that don't meet this
     * criterion will not be deleted.
     */
    public final synchronized int deleteRows(
        SkyDbTable table, SkyDbCriterion criterion
    ) throws SkyDbException {
        return deleteRows(table.getName(), criterion);
    }

    /**
     * Each lock is kept only once, compared with contains(), so releaseLocks() releases it only
     * once.
     */
    final synchronized void addLock(
        SkyDbLock lock
    ) {
        if (!locks.contains(lock))
            locks.addElement(lock);
    }

    /**
     * Inserts a set of new rows into the database.
     *
     * @param tableName the name of the table that the rows will be inserted into.
     * @param rows the set of rows to insert.
     */
    public final synchronized void insertRows(
        String tableName, SkyDbRow[] rows
    ) throws SkyDbException {
        // As in updateRows, the flag is set first and stays set if any insert throws.
        transactionOpen = true;

        database.insertRows(this, tableName, rows);

        if (autoCommitFlag)
            commit();
    }

    /**
     * Same as {@link #insertRows(
     * java.lang.String, SkyDbRow[]) insertRows( String, SkyDbRow[] )} but takes a table.
     *
     * @param table the table that the rows will be inserted into.
     * @param rows the array of the rows to insert.
     */
    public final synchronized void insertRows(
        SkyDbTable table, SkyDbRow[] rows
    ) throws SkyDbException {
        insertRows(table.getName(), rows);
    }

    /**
     * Gets the state of the <em>auto commit mode</em>.
     *
     * @return the state of the <em>auto commit mode</em>. When true, changes that are made using this connection are
     * committed immediately after an operation (i.e. committed after each action). When false, changes are not
     * committed until {@link #commit() commit()} is called.
     */
    public final synchronized boolean getAutoCommitFlag() {
        return autoCommitFlag;
    }

    /**
     * Sets the state of <em>auto commit mode</em>.
     *
     * @param flag when true, changes that are made using this connection are committed immediately after an operation
     * (i.e. committed after each action). When set to false, changes are not committed until commit()
     * is called and changes can be rolled back (i.e. discarded) by calling rollback().
     */
    public final synchronized void setAutoCommitFlag(
        boolean flag
    ) {
        autoCommitFlag = flag;
    }

    /**
     * Same as
     * {@link #selectRows(java.lang.String, au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
     * au.com.velvaza.ecssdk.skydb.SkyDbSortField[]) selectRows( String, SkyDbCriterion, SkyDbSortField[] )}
     * but takes a single sort field.
     * @param tableName the name of the table that the rows will be selected from.
     * @param criterion a criterion that acts as a filter for the rows that are selected. Rows that don't meet this
     * criterion will not be included in the result set.
     * @param sortField the field that will be sorted.
     */
    public final synchronized SkyDbRowIterator selectRows(
        String tableName, SkyDbCriterion criterion, SkyDbSortField sortField
    ) throws SkyDbException {
        return selectRows(tableName, criterion, sortField == null ? null : new SkyDbSortField[] { sortField });
    }

    /**
     * Same as {@link #dropTable( String ) dropTable( String )} but takes a table.
     * @param skyDbTable the table to be dropped.
     */
    public final synchronized void dropTable(
        SkyDbTable skyDbTable
    ) throws SkyDbException {
        dropTable(skyDbTable.getName());
    }

    /**
     * Drops a table.
     * @param tableName the name of the table to be dropped.
     */
    public final synchronized void dropTable(
        String tableName
    ) throws SkyDbException {
        checkForTransaction();
        database.dropTable(this, tableName);
    }
}
