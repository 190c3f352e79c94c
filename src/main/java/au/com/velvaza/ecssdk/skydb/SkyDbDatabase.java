package au.com.velvaza.ecssdk.skydb;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
	Provides methods for manipulating a database, which is a set
	of interrelated data stored in a file and accessed through
	SkyDbConnection objects.<p>
	Each SkyDbDatabase object represents a distinct database
	accessible via a file path.<br>
	@see SkyDbConnection
	@see SkyDbTable
	@see SkyDbColumn
	@see SkyDbRow
	@see SkyDbRowIterator
	@see SkyDbCriterion
	@see SkyDbIndex
	@see SkyDbSortField
*/
public final class SkyDbDatabase {

	/**
	 * A page's place in the file is its XREF index times 4096. Page numbers are logical and reach
	 * a slot only through xrefEntries. A changed page is written to a free slot, not over its live
	 * copy. The XREF switches to the new slot only when the page ending a commit is written,
	 * followed by a new temp XREF file. In the shown code locks are taken in this order:
	 * masterLock, metadataLock, then a table's lock; updateQueueLock comes before pageCacheLock.
	 */
	private boolean compressOnShutdownFlag = true;
	// Will the database compress itself during close()?

	private boolean delayedWriteFlag = false;
	// Will commits to database write changes delayed?
	
	private File databaseFile;
	// File which contains database

	private int commitCount = 0;
	// # of commits since DB was opened - used to generate 
	// name of temp XREF file.

	private int lastObjectId = 0;
	// ID of last object created within the database

	private int lastPageNo = 0;
	// # of last page written to database

	private int pageCacheSize = 0;
	// # of pages to be cached (0 = disable cache)
	
	private SkyDbPageHash pageCache = null;
	// Cache containing data pages.

	private SkyDbPage lruHead = null;
	// Pages are kept in a doubly-linked list, most recently
	// used first.

	private SkyDbPage lruTail = null;
	// Pages are kept in a doubly-linked list, most recently
	// used first.

	private RandomAccessFile dataFile = null;
	// Data file (null if unopened)

	private Hashtable tables = null;
	// Table name -> SkyDbTable object associations

	private boolean traceFlag = false;
	// Flag set if trace is active	

	private Vector delayedPages = new Vector();
	// Pages which have been committed by a transaction but not yet
	// been written to the DB on disk.

	private SkyDbWriteThread writeThread = null;
	// Thread that is writing committed pages to DB (delayed write mode)

	private SkyDbXrefEntry[] xrefEntries = null;
	// Cross-reference entries for db pages

	private int xrefCount = 0;
	// Cross-reference, highest used entry + 1

	private String tempFileBaseName;
	// Portion of name of file used to store backup XREF entries,
	// with a number appended to it to distinguish different backups
	// Ends in a '.'

	private String tempFilePath;
	// Portion of name of file used to store backup XREF entries
	// Ends in a '.' and includes the leading path.

	private final SkyDbLock fileLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_FILE");
	// Lock on data file

	private SkyDbLock masterLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_MASTER");
	// Database-wide lock - shared, except for open, create, close

	private final SkyDbLock metadataLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_METADATA");
	// Lock on metadata stored in this database

	private final SkyDbLock pageCacheLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_PAGE_CACHE");
	// Lock on page cache - exclusive

	private final SkyDbLock updateQueueLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_UPDATE_QUEUE");
	// Lock on queue of page updates
	
	private final SkyDbLock crossReferenceLock = new SkyDbLock("!ECSSDK_LOCK_NAME_DB_CROSS_REFERENCE");
	// Lock on cross-reference

	// Read the page stored at the given XREF position of the data file.
	private final SkyDbPage readPage(int xrefIndex)
		throws SkyDbException {
		// Multiplying in a long avoids int overflow: index 600000 gives 2,457,600,000, beyond
		// Integer.MAX_VALUE. seek() and readFully() share one file pointer, so callers in the
		// shown code hold fileLock, or masterLock exclusively, around this.
		long pos = xrefIndex;
		pos *= 4096;
		byte[] pageData = new byte[4096];
		try {
			dataFile.seek(pos);
			dataFile.readFully(pageData); 
		} catch (IOException ioe) {
			throw new SkyDbException(
				15, ioe);
		}
		SkyDbPage page = new SkyDbPage(pageData);
		// Low and high keys come from the XREF entry, not the page bytes, so the entry at
		// xrefIndex must describe this slot.
		page.setLowKey(xrefEntries[xrefIndex].getLowKey());
		page.setHighKey(xrefEntries[xrefIndex].getHighKey());
		return page;
	}

	/**
	 * Same offset rule as readPage. The slot is overwritten, so callers pass a slot reserved in
	 * writeChangedPages or, as compress does, a free one under an exclusive masterLock.
	 */
	private final void writePage(SkyDbPage page, int xrefIndex)
		throws SkyDbException {
		long pos = xrefIndex;
		pos *= 4096;
		try {
			dataFile.seek(pos);
			dataFile.write(page.getData());
		} catch (IOException ioe) {
			throw new SkyDbException(
				15, ioe);
		}
	}

	// Write all pending updates out to disk.
	final void delayedWrite()
		throws SkyDbException {
		// Each pass takes the queue prefix up to the newest page with the commit flag, writes it
		// as one batch and drops it from the queue. Pages after the last commit flag belong to a
		// commit not yet complete and stay queued. The loop ends when no commit flag is left.
		while (true) {
			// Find the last committed page
			int maxNo = -1;
			int todoCount = delayedPages.size();
			while (todoCount-- > 0) {
				SkyDbPage page = 
					(SkyDbPage) delayedPages.elementAt(todoCount);
				if (page.getCommitFlag()) {
					maxNo = todoCount;
					break;
				}
			}
			if (maxNo < 0)
				break;
			int count = maxNo + 1;
			// Make a set of the pages queued up to and including
			// the last committed one.
			SkyDbPageSet pages = new SkyDbPageSet(count);
			// Scanning from maxNo down to 0 meets the newest version of a page first; containsPage
			// decides which later copies are skipped.
			for (int i = maxNo; i >= 0; i--) {
				SkyDbPage page =
					(SkyDbPage) delayedPages.elementAt(i);
				// Ensure no duplicate pages in set
				if (!pages.containsPage(page))
	                                pages.appendPage(page);
			}
	             	SkyDbPage[] pageArray = pages.getPages();
	                int pageCount = pageArray.length;
	                // Clear commit flags in all pages
	                todoCount = pageCount;
	                // Several commits may be merged here. Only the last page keeps the commit
	                // flag, so writeChangedPages updates the XREF and writes one temp file for the
	                // whole batch.
	                while (todoCount-- > 0)
	                        pageArray[todoCount].setCommitFlag(false);
	                // Set commit flag in the last page
	                pageArray[pageCount - 1].setCommitFlag(true);
			writeChangedPages(pageArray);
			try {
				// The prefix is removed and the cache filled under both locks, so getPage finds
				// each written page in the queue or in the cache. Going from the end of pageArray
				// to its start applies the oldest pages first.
				updateQueueLock.acquireExclusiveLock();
				pageCacheLock.acquireExclusiveLock();
				todoCount = pageCount;
				while (todoCount-- > 0)
					updatePageCache(pageArray[todoCount]);
				// Only the first maxNo + 1 entries are removed; commits queued meanwhile were
				// appended behind them.
				for (int i = 0; i <= maxNo; i++)
					delayedPages.removeElementAt(0);
	                } finally {
				pageCacheLock.release();
				updateQueueLock.release();
			}
		}
	}

	/**
		Open the database.<br>
		@exception SkyDbException
	*/
	public final void open() 
		throws SkyDbException {
		RandomAccessFile tempDataFile = null;
		try {
			// Open, create and close hold masterLock exclusively, and every other operation shown
			// takes it shared, so none runs while the file or XREF is being set up or torn down.
			masterLock.acquireExclusiveLock();
			if (dataFile != null)
				throw new SkyDbException(
					5,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_IS_OPEN");
			if (!databaseFile.exists())
				throw new SkyDbException(
					6,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_FOUND");
			try {
				dataFile = new RandomAccessFile(
					databaseFile, "rw");
			} catch (IOException ioe) {
				throw new SkyDbException(
					15, ioe);
			}

			// Find latest temp file
			int lastIndex = -1;
			String tempFileName = null;
			String databaseDir = databaseFile.getAbsoluteFile().getParent();
			File databaseFolder = new File(databaseDir);
			String[] allTempFiles = databaseFolder.list();
			// Lower case for a case-insensitive file system
			String prefix = tempFileBaseName.toLowerCase();
			// Keeps the highest-numbered temp file, e.g. app.db.temp.7 over app.db.temp.3. Names
			// are compared in lower case. A name that is only the prefix, or has a non-numeric
			// tail, is ignored. A lower-numbered file is deleted only when met after a higher one.
			for (int i = allTempFiles.length; i-- > 0; ) {
				// Skip name of irrelevant file
				if (!allTempFiles[i].toLowerCase().
					startsWith(prefix))
					continue;
				// Skip a file whose name is just the prefix
	                        if (allTempFiles[i].length() == 
					prefix.length())
					continue;
	                        // Skip a file whose name is
					// not numeric
				int n;
				try {

					n = SkyDbUtilities.stringToInteger(
						allTempFiles[i].substring(
						prefix.length()));
				} catch (NumberFormatException nfe) {
					continue;
				}
				// If more than 1 temp file is found, keep
				// the highest-numbered one and delete
				// lower-numbered ones.
				if ((tempFileName != null) &&
					(lastIndex >= n)) {
					new File(databaseFolder, allTempFiles[i]).
						delete();
					continue;
				}
				tempFileName = allTempFiles[i];
				lastIndex = n;
			}
			// Rename latest temp file to number 0
			File tempFile;
			if (tempFileName == null) {
				tempFile = null;
			} else {
				tempFile = new File(databaseFolder, tempFileName);
				// Renamed to number 0 so that the first dumpXref after a fresh start, which writes
				// number 1 and deletes number 0, removes it. If the rename fails the file is read
				// under its old name.
				File renamedFile = new File(tempFilePath + "0");
				if (tempFile.renameTo(renamedFile))
					tempFile = renamedFile;
			}
			int pageCount;
			byte[] pageData = 
				new byte[4096];
			// A temp file left over means close(true) did not delete it. Its XREF, the last one
			// dumped, is used instead of the XREF pages at the end of the data file.
			if (tempFile == null) {
				// Locate the section of the database
				// file that stores the XREF entries.
				tempDataFile = dataFile;
				// Example: a newly created database is one 4096-byte type-1 page. lastPage is 1,
				// the scan stops at page 0, and one XREF page with no entries is read. If the last
				// page is not of type 1, pageNo stays at lastPage and the file is rejected.
				int lastPage = 
					(int) (databaseFile.length() / 
					4096);
				int pageNo = lastPage;
				while (pageNo != 0) {
					pageNo--;
					long pos = pageNo;
					pos *= 4096;
					tempDataFile.seek(pos);
					tempDataFile.readFully(pageData);
					SkyDbPage page =
						new SkyDbPage(pageData);
					// XREF pages are the last
					// contiguous pages of the database,
					// so stop at the first page
					// before them.
					if (page.getPageType() != 1) {
						pageNo++;
						break;
					}
				}
				if (pageNo >= lastPage) {
					throw new SkyDbException(
						16,
						"!ECSSDK_MSGFMT_SKYDB_MISSING_XREF");
				}
				// Make ready to read XREF entries
				// from dataFile.
				long pos = pageNo;
				pos *= 4096;
				tempDataFile.seek(pos);
				pageCount = lastPage - pageNo;
			} else {
				// Use last temp file for recovery
				tempDataFile = new RandomAccessFile(
					tempFile, "r");
				tempDataFile.seek(0);
				pageCount = (int)
					(tempFile.length() / 
					4096);
			}
			// Starts with room for 1000 entries; addXrefEntry doubles the array when full. Entry
			// order is slot order, since slot i lies at offset i * 4096.
			xrefEntries = new SkyDbXrefEntry[
				1000];
			xrefCount = 0;
			int pageNo = 0;
                        while (pageNo < pageCount) {
				tempDataFile.readFully(pageData);
				SkyDbPage page = new SkyDbPage(pageData);
				int entryCount = page.getItemCount();
				while (entryCount-- > 0) {
					SkyDbXrefEntry xrefEntry =
						page.readXrefEntry();
					// lastPageNo here and lastObjectId below continue from the highest numbers
					// found, so getNextPageNo() and getNextObjectId() count on from there.
					lastPageNo = Math.max(
						xrefEntry.getPageNo(),
						lastPageNo);
					addXrefEntry(xrefEntry); 
					if (traceFlag) {
	                                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_LOADED_PAGE",
							new String[] { SkyDbUtilities.integerToString(xrefEntry.getPageNo()),
							SkyDbUtilities.integerToString(xrefCount - 1),
							SkyDbPage.getPageTypeDesc(xrefEntry.getPageType()),
							SkyDbUtilities.integerToString(xrefEntry.getObjectId()),
							SkyDbUtilities.integerToString(xrefEntry.getItemCount()),
							SkyDbUtilities.integerToString(xrefEntry.getBytesUsed()) });						
					}
				}
				pageNo++;
			}
			if (tempDataFile != dataFile) {
				tempDataFile.close();
				tempDataFile = null;
			}
			// Load existing tables
			tables = new Hashtable();
			for (int i = xrefCount; i-- > 0; ) {
				if (xrefEntries[i].getPageType() != 
					2)
					continue;	
				SkyDbPage page = readPage(i);
				for (int j = page.getItemCount(); j-- > 0; ) {
					SkyDbRow row = (SkyDbRow)
						page.getItemAt(j);
					// Layout written by createTable: table name, object ID.
					String tableName = 
						row.getStringValue(0);
					int objectId = 
						row.getIntValue(1);
					SkyDbTable table = new SkyDbTable(
						objectId, tableName);
					tables.put(tableName, table);
					lastObjectId = Math.max(
						lastObjectId, objectId);
					if (traceFlag) {
						Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_LOADED_TABLE",
							tableName, SkyDbUtilities.integerToString(objectId));
					}
				}
			}
			// Load existing indices
			Hashtable indices = new Hashtable();
			for (int i = xrefCount; i-- > 0; ) {
				if (xrefEntries[i].getPageType() != 
					4)
					continue;	
				SkyDbPage page = readPage(i);
	                        for (int j = page.getItemCount(); j-- > 0; ) {
					SkyDbRow row = (SkyDbRow)
						page.getItemAt(j);
					// Layout written by createIndexInternal: table, index, object ID, "Y" or "N"
					// for unique.
					String tableName =
						row.getStringValue(0);
					String indexName =
						row.getStringValue(1);
					int objectId =
						row.getIntValue(2);
					boolean uniq = 
						(row.getStringValue(3)).
						equals("Y");
					SkyDbIndex index = new SkyDbIndex(
						objectId, indexName, uniq);
					SkyDbTable table = (SkyDbTable)
						tables.get(tableName);
					if (table != null) {
						table.addIndex(index);
	                                        indices.put(new Integer(objectId), index);
					}
					lastObjectId = Math.max(
						lastObjectId, objectId);
					if (traceFlag) {
						Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_LOADED_INDEX",
							new String[] { indexName, tableName, SkyDbUtilities.integerToString(objectId) });
					}
				}
	                }
			// Load existing columns
			for (int i = xrefCount; i-- > 0; ) {
				if (xrefEntries[i].getPageType() != 
					8)
					continue;	
				SkyDbPage page = readPage(i);
	                        for (int j = page.getItemCount(); j-- > 0; ) {
					SkyDbRow row = (SkyDbRow)
						page.getItemAt(j);
					// Layout written by createTable and alterTableAddColumn: table, column,
					// position, type, length, decimals.
					String tableName = 
						row.getStringValue(0);
					String colName =
						row.getStringValue(1);
					int columnNo = 
						row.getIntValue(2);
					int type = row.getIntValue(3);
					int length = row.getIntValue(4);
					int decimals = row.getIntValue(5);
					SkyDbColumn column = new SkyDbColumn(
						colName, type, length, 
						decimals);
					SkyDbTable table = (SkyDbTable)
						tables.get(tableName);
					if (table != null)
						table.addColumn(column, 
							columnNo);
				}
			}

			// Load existing index column associations
			for (int i = xrefCount; i-- > 0; ) {
				if (xrefEntries[i].getPageType() != 
					16)
					continue;	
				SkyDbPage page = readPage(i);
	                        for (int j = page.getItemCount(); j-- > 0; ) {
					SkyDbRow row = (SkyDbRow)
						page.getItemAt(j);
					// Layout written by createIndexInternal: table, index, column, position within
					// the index.
					String tableName = 
						row.getStringValue(0);
					String indexName =
						row.getStringValue(1);
					String colName =
						row.getStringValue(2);
					int colNo = row.getIntValue(3);
					SkyDbTable table = (SkyDbTable)
						tables.get(tableName);
					if (table == null)
						continue;
					if (table.getColumnIndex(colName) < 0)
						continue;
					SkyDbIndex[] tableIndices =
						table.getIndices();
					for (int k = tableIndices.length; k-- > 0; ) {
	                                        if (tableIndices[k].getName().equals(indexName)) {
							tableIndices[k].addColumn(colName, colNo);
							break;
						}
	                                }
				}
			}			
			// For each table, prepare indices for use.
			for (Enumeration e = tables.elements(); 
					e.hasMoreElements(); ) {
				SkyDbTable table = (SkyDbTable) 
					e.nextElement();
	                        SkyDbIndex[] tableIndices =
					table.getIndices();
				for (int i = tableIndices.length; i--    > 0; ) {
					tableIndices[i].prepare(table);
				}
			}
			// Initialize page cache
			pageCache = new SkyDbPageHash();
			// The write thread starts last, once the cache and queue it uses exist.
			delayedPages = new Vector();
			if (delayedWriteFlag) {
				writeThread = new SkyDbWriteThread(this);
				writeThread.start();
			}
                } catch (Exception ex) {
			if ((tempDataFile != null) && (tempDataFile != dataFile)) {
				try {
					tempDataFile.close();
				} catch (IOException ioe) {
					// Ignore failure to close the file
				}
			}
			// close(false) drops the data file without writing an XREF into it or deleting the
			// temp file.
			close(false);
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		} finally {
			masterLock.release();
		}
	}

	final void dropIndex(SkyDbConnection connection,
		String tableName, String name)
		throws SkyDbException {
		try {
			// Schema changes take metadataLock exclusively, row operations shared. Table locks use
			// the connection's timeout, and acquireLock records every lock on the connection.
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			SkyDbIndex index = table.getIndex(name);
			if (index == null)
				throw new SkyDbException(
					13,
					"!ECSSDK_MSGFMT_SKYDB_INDEX_NOT_FOUND",
					tableName, name);
			dropIndexInternal(connection, table, index);
			table.dropIndex(name);
			connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_DROPPED_INDEX",
					new String[] { name, tableName, SkyDbUtilities.integerToString(index.getObjectId()) });				
	                }
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}	
	}

	private static final void recalculateIndexPageKeys(
		SkyDbPage page) {
		// Bounds are rebuilt from scratch; a page with no entries keeps null bounds.
		page.setLowKey(null);
		page.setHighKey(null);
		int count = page.getItemCount();
		while (count-- > 0)
			page.addKey(((SkyDbIndexEntry) page.
				getItemAt(count)).getIndexKey());	
	}
	
	/**
		Get the delayedWriteFlag setting.<br>
		@return Whether or not commits return to the caller
			before the table changes they impose
			have been written to disk.
	*/
	public final boolean getDelayedWriteFlag() {
		return delayedWriteFlag;
	}
	
	/**
		Set the delayedWriteFlag setting.<br>
		Setting this flag makes the database start a separate
		thread on open that writes committed pages to disk.
		The flag can only be set while the database is closed.<br>
		@exception SkyDbException
	*/
	public final void setDelayedWriteFlag(boolean setting) 
		throws SkyDbException {
		try {
			masterLock.acquireSharedLock();
			if (dataFile != null)
				throw new SkyDbException(
					5,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_IS_OPEN");
			delayedWriteFlag = setting;
		} finally {
			masterLock.release();
		}		
	}
	
	final int updateRows(SkyDbConnection connection, 
		String tableName, SkyDbUpdateValue[] updateValues, 
		SkyDbCriterion criterion) 
		throws SkyDbException {
		int rowCount = 0;
		try {
			// Nothing to update?
			if ((updateValues == null) 
				|| (updateValues.length == 0))
				return 0;
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			// Prepare criterion for use
			if (criterion != null)
				criterion.prepare(table);
			// Prepare updateValues
			for (int i = updateValues.length; i-- > 0; )
				updateValues[i].prepare(table);
			SkyDbPageIterator pages = 
				getTablePageIterator(
				connection, table, criterion);
			SkyDbPage holdPage = null;
			SkyDbPage page;
			while ((page = pages.getNextPage()) != null) {
				boolean modified = false;
				int pageNo = page.getPageNo();
				// Rows are visited from the end, so deleteItem(i) and insertItem at i leave the
				// unvisited lower positions unchanged.
				for (int i = page.getItemCount(); i-- > 0; ) {
					SkyDbRow row = (SkyDbRow) 
						page.getItemAt(i);
					// 2 = criterion is true
					if ((criterion != null) && (criterion.check(row) != 
						2))
						continue;
					// The page is copied on its first change only, and the changes go to the copy
					// registered with the connection.
					if (!modified) {
						page = page.makeCopy(true);
						connection.addUncommittedPage(page);
						modified = true;
					}
					// Delete original row and reinsert
					// as copy containing updated data
					page.deleteItem(i);
					SkyDbRow newRow = row.makeCopy(true);
					for (int j = updateValues.length; 
						j-- > 0; ) {
						newRow.setStringValue(
						updateValues[j].getColumnIndex(),
							updateValues[j].getValue());
					}
					// 4076 leaves 20 of the 4096 page bytes, the same margin subtracted from
					// getBytesUsed() in the page merges.
					if (newRow.getSizeInBytes() > 
						4076) {
						throw new SkyDbException(
						    22,
						    "!ECSSDK_MSGFMT_SKYDB_ROW_TOO_LARGE",
							SkyDbUtilities.integerToString(newRow.getSizeInBytes()));
					}
					// Reinserting at i keeps the row's position. pageNo is the same on both sides,
					// so the index entry moves only if the key changed.
					if (page.getBytesFree() >= newRow.getSizeInBytes()) {
						page.insertItem(newRow, i);
						updateIndices(connection,
						table, row, newRow, pageNo, pageNo);
					} else {
						// Updated row no longer fits in its
						// page, so move it to another row page.
						if ((holdPage == null) || 
							holdPage.getBytesFree() < 
							newRow.getSizeInBytes()) {
							SkyDbPageNoSet excludePageNos =
								new SkyDbPageNoSet();
							excludePageNos.appendPageNo(pageNo);
							holdPage = findPageForUpdate(
							connection, 32,
							table.getObjectId(),
								newRow.getSizeInBytes(),
								excludePageNos, true);
							connection.addUncommittedPage(
								holdPage);
						}
						holdPage.appendItem(newRow);
						updateIndices(connection,
							table, row, newRow, pageNo,
							holdPage.getPageNo());
					}
					rowCount++;
				}
			}
			// Row changes end at safePoint() and stay with the connection; the schema changes in
			// this class call commit() themselves.
			connection.safePoint();
			return rowCount;
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	// This method adds page nos to a page iterator, based on 
	// objectId and pageType (as bitmask), and partial key (for pages
	// with objectId = index with which they are associated).

	private final SkyDbPageIterator addToPageIterator(
		SkyDbConnection connection, SkyDbPageIterator pages,
		SkyDbPartialKey partialKey, int pageTypes, int objectId)
		throws SkyDbException {
		try {
			crossReferenceLock.acquireSharedLock();
			// objectId or pageTypes below 0 mean no filter; pageTypes is a bitmask such as 4 | 16.
			// Sources go from oldest to newest: XREF, delayed queue, then the connection's own
			// pages. When pageTypes is set, a newer freed copy (type 0) removes the page number an
			// older source added.
			for (int i = 0; i < xrefCount; i++) {
				if ((objectId >= 0) 
					&& (xrefEntries[i].getObjectId()
					!= objectId))
					continue;
				if ((pageTypes >= 0) 
					&& ((xrefEntries[i].getPageType()
					& pageTypes) == 0))
					continue;
	                        if ((partialKey != null) 
					&& xrefEntries[i].
					excludesPartialKey(partialKey))
	                                continue;
	                        pages.addPage(xrefEntries[i].getPageNo());
			}
		} finally {
			crossReferenceLock.release();
		}
		try {
			updateQueueLock.acquireSharedLock();
			int count = delayedPages.size();
			for (int i = 0; i < count; i++) {
				SkyDbPage pendingPage = (SkyDbPage)
					delayedPages.elementAt(i);
				if ((objectId >= 0) && (pendingPage.getObjectId()
					!= objectId))
					continue;
				if ((pageTypes >= 0)
					&& ((pendingPage.getPageType() 
					& pageTypes) == 0)) {
					// Freed page
					if ((pendingPage.getPageType()
						== 0))
						pages.removePage(
							pendingPage.getPageNo());
					continue;
				}
				if ((partialKey != null)
					&& (pendingPage.excludesPartialKey(partialKey)))
					continue;
				pages.addPage(pendingPage.getPageNo());
			}
		} finally {
	                updateQueueLock.release();
	        }
		SkyDbPage[] pendingPages = 
	        	connection.getUncommittedPages();
		int count = pendingPages.length;
		while (count-- > 0) {
			SkyDbPage pendingPage = pendingPages[count];
			if ((objectId >= 0) && (pendingPage.getObjectId()
				!= objectId))
				continue;
			if ((pageTypes >= 0)
				&& ((pendingPage.getPageType() & pageTypes) == 0)) {
				// Freed page
				if ((pendingPage.getPageType()
					== 0))
					pages.removePage(pendingPage.getPageNo());
				continue;
			}
			if ((partialKey != null)
				&& (pendingPage.excludesPartialKey(partialKey)))
				continue;
			pages.addPage(pendingPage.getPageNo());
		}
		return pages;
	}
	
	// Get all pages containing rows of the specified
	// table, possibly restricted by a criterion which
	// could be evaluated with the assistance of an
	// index.
	private final SkyDbPageIterator getTablePageIterator(
		SkyDbConnection connection,
		SkyDbTable table, SkyDbCriterion criterion)
		throws SkyDbException {
		SkyDbPageIterator tablePages = 
			new SkyDbPageIterator(this, connection);
		if (criterion != null) {
			SkyDbIndex[] indices = table.getIndices();
			SkyDbPartialKey[] partialKeys = 
				new SkyDbPartialKey[indices.length];
			// Find an index which can be used for the
			// criterion, preferring an exact match on a
			// unique index.
			int bestIndex = -1;
			for (int i = partialKeys.length; i-- > 0; ) {
				partialKeys[i] = indices[i].getPartialKey(
					criterion);
	                        if (partialKeys[i] == null)
	                                continue;
				if (partialKeys[i].getCompleteKey() != null) {    
					if (indices[i].getUniqueFlag()) {
						bestIndex = i;
						break;
					}
					if (partialKeys[i].getCompleteKey()
						== null) {
						bestIndex = i;
						continue;
					}
				}
				if (bestIndex < 0)
					bestIndex = i;		
			}
			if (bestIndex >= 0) {
				SkyDbIndex index = indices[bestIndex];
				SkyDbPartialKey partialKey =
					partialKeys[bestIndex];
				SkyDbPageIterator indexPages = 
					new SkyDbPageIterator(this, connection);
				// 64 = index tree pages
				addToPageIterator(connection,
					indexPages, partialKey,
					64,
					index.getObjectId());
				// A unique index with a complete key matches at most one entry, so the scan stops
				// at the first match.
				boolean exactFlag = index.getUniqueFlag() && 
					(partialKey.getCompleteKey() != null); 
				// Now scan through index pages looking for
				// entries whose index key matches the
				// partialKey, and add the row pages they
				// refer to.
				SkyDbPage page;
				while ((page = indexPages.getNextPage()) != null) {
					for (int j = 0; j < page.getItemCount();
						j++) {
						SkyDbIndexEntry indexItem = (SkyDbIndexEntry)
							page.getItemAt(j);
						if (partialKey.matches(indexItem.getIndexKey())) {
							tablePages.addPage(indexItem.getPageNo());
							// If an exact match is possible based on
							// unique index, we are done now.
							if (exactFlag)
								return tablePages;
						}
					}
				}
				return tablePages;
			}
		}
		// 32 = row pages
		addToPageIterator(connection, tablePages, null,
			32, table.getObjectId());
		return tablePages;
	}

	final void insertRow(SkyDbConnection connection,
		String tableName, SkyDbRow row)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			// Ensure values in proper format.
			row.formatValues(table);
			// Optionally internalize values
			if (SkyDbEnvironment.getInternalizeStringsFlag())
				row.internalize();
			// Rejected before a page is looked for, so no page is registered for a row that cannot
			// be stored.
			if (row.getSizeInBytes() > 4076)
				throw new SkyDbException(
					22,
					"!ECSSDK_MSGFMT_SKYDB_ROW_TOO_LARGE",
					SkyDbUtilities.integerToString(row.getSizeInBytes()));
			SkyDbPage rowPage = findPageForUpdate(connection,
				32,
				table.getObjectId(), row.getSizeInBytes(),
				null, true);
			connection.addUncommittedPage(rowPage);
			rowPage.appendItem(row);
			// Also insert entries into all indices belonging
			// to this table
			updateIndices(connection, table, null, row,
				0, rowPage.getPageNo());
			connection.safePoint();
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	final void alterTableDropColumn(
		SkyDbConnection connection, String tableName,
		SkyDbColumn column)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable oldTable = getTable(tableName);
			acquireLock(connection, oldTable.getLock(),
				true, true);
			String colName = column.getName(); 
			// Verify the column exists - find 0-based index
			int colNo = 
				oldTable.getColumnIndex(colName);
			if (colNo < 0)
				throw new SkyDbException(
					3,
					"!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND",
					colName, oldTable.getName());
			// Make a list of pages (rows or columns) to be updated.	
			SkyDbPageIterator pagesToUpdate =
				new SkyDbPageIterator(this, connection);
			// Column catalog pages of all tables (object ID -1) are scanned since entries of
			// several tables share them; entries of other tables are skipped below.
			addToPageIterator(connection, pagesToUpdate,
				null, 8, -1);
			addToPageIterator(connection, pagesToUpdate,
				null, 32, oldTable.getObjectId());
			SkyDbPage page;
			// Update columns and rows corresponding to table.
			while ((page = pagesToUpdate.getNextPage()) != null) {
				boolean modified = false;
				// Update rows
				if (page.getPageType() == 
					32) {
	                        	// Every row page of the table is rewritten, since each row loses
	                        	// the value at colNo.
	                        	page = page.makeCopy(true);
					modified = true;
					for (int i = page.getItemCount(); i-- > 0; ) {
						SkyDbRow row = (SkyDbRow)
							page.getItemAt(i);
						SkyDbRow newRow = row.makeCopy(true);
						newRow.deleteValue(colNo);
						page.replaceItem(newRow, i);
					}
				// Update column entries
				} else {
					for (int i = page.getItemCount(); i-- > 0; ) {
						SkyDbRow columnEntry = 
							(SkyDbRow) page.getItemAt(i);
						// Is this column entry about
						// the table under revision?
						if (!(columnEntry.getStringValue(0)).equals(tableName))
							continue;
						// Is this column entry about
						// a column before or after
						// the column being deleted?
						int colIndex = columnEntry.getIntValue(2);
						// Entries before the dropped column keep their position; the dropped one
						// is removed and later ones move down by one. Example: dropping position 1
						// of columns 0..3 leaves positions 0, 1, 2.
						if (colIndex < colNo)
							continue;
						// copy page and entry
						page = page.makeCopy(true);
						SkyDbRow newEntry = 
							columnEntry.makeCopy(true);
	                                        modified = true;
						// If this column entry is for the
						// dropped column, delete entry
						// from page.
						if  (colIndex == colNo) {
							page.deleteItem(i);
							continue;
						// Replace columnEntry with a
						// modified copy
						} else {
							newEntry.setIntValue(2, colIndex - 1);
							page.replaceItem(newEntry, i);
						}
					}
				}
				if (modified)
					connection.addUncommittedPage(page);
			}
			SkyDbTable newTable = 
				oldTable.makeCopy(true);
			newTable.dropColumn(colName);
			// Now fix up the indices
			SkyDbIndex[] indices = newTable.getIndices();
			// Each index using the column is dropped and, if columns remain, rebuilt from the
			// rows. An index left with no columns is not recreated.
			for (int i = indices.length; i-- > 0; ) {
				String[] columns = indices[i].getColumns();
				boolean modifyFlag = false;
				for (int j = columns.length; j-- > 0; ) {
					if (columns[j].equals(colName)) {
						modifyFlag = true;
						break;
					}
				}
				if (modifyFlag) {
					dropIndexInternal(connection,
						newTable, indices[i]);
					indices[i].dropColumn(colName);
					if (indices[i].getColumnCount() > 0) {
						indices[i].prepare(newTable);
						createIndexInternal(connection,
						newTable, indices[i]);
					}
				}
			}
			tables.put(tableName, newTable);
                        connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_DROPPED_COLUMN",
					new String[] { colName, tableName, SkyDbUtilities.integerToString(newTable.getObjectId()) });
			}
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	/**
		Get the page cache size.<br>
		@return The number of bytes of database used
			for caching. The actual number of pages
			cached is this amount (bytes) divided by
			the page size (bytes).
	*/
	public final int getPageCacheSize() {
		return pageCacheSize * 4096;
	}
	
	/**
		Set the page cache size.<br>
		If a nonzero size is set, data
		pages read or written by live connections
		are cached in memory.
		@param pageCacheSize The number of bytes of database used
			for caching. The actual number of pages
			used by the cache is this value
			(bytes) divided by the page size (bytes).
	*/
	public final void setPageCacheSize(int pageCacheSize) 
		throws SkyDbException {
		// Sizes are whole pages: 10000 bytes gives 2 pages, and getPageCacheSize() then reports
		// 8192. Anything below 4096 disables the cache. Lowering it while open evicts down to the
		// new count at the next cache update.
		if (pageCacheSize <= 0) {
			this.pageCacheSize = 0;
		} else {
			this.pageCacheSize = pageCacheSize / 4096;
		}
	}
	
	// Put a page into the page cache (or remove it if it is
	// unused), keeping the LRU list in order.
	private final void updatePageCache(SkyDbPage page) {
		// Callers hold pageCacheLock exclusively. The list is doubly linked with the most recently
		// used page at lruHead. Passing a page that is already cached unlinks and relinks it,
		// which moves it to the head.
		if (pageCacheSize <= 0)
			return;
		int pageNo = page.getPageNo(); 
		SkyDbPage oldPage;
		// A freed page (type 0) is dropped from the cache rather than stored.
		if (page.getPageType() == 
			0) {
			oldPage = pageCache.remove(pageNo);
			page = null;
		} else {		
			oldPage = 
				pageCache.put(pageNo, page);
		}
		if (oldPage != null) {
			SkyDbPage lruNext = 
				oldPage.getLruNext();
			SkyDbPage lruPrevious =
				oldPage.getLruPrevious();
			if (lruPrevious == null)
				lruHead = lruNext;
			else
				lruPrevious.setLruNext(lruNext);
			if (lruNext == null)
				lruTail = lruPrevious;
			else
				lruNext.setLruPrevious(lruPrevious);
			oldPage.setLruNext(null);
			oldPage.setLruPrevious(null); 
		}
		if (page == null)
			return;
		if (lruHead == null) {
			lruHead = page;
			lruTail = page;
			page.setLruNext(null);
			page.setLruPrevious(null);
		} else {
			lruHead.setLruPrevious(page);
			page.setLruNext(lruHead);
			page.setLruPrevious(null);
			lruHead = page;
		}
		// Evicts from the tail until the count is back to pageCacheSize; with a size of 1 only the
		// newest page stays.
		while (pageCache.size() > pageCacheSize) {
			SkyDbPage tail = lruTail;
			SkyDbPage lruPrevious = tail.getLruPrevious();
			pageCache.remove(tail.getPageNo());
			if (lruPrevious == null) {
				// List is now empty
				lruHead = null;
				lruTail = null;
			} else {
				lruPrevious.setLruNext(null);
				lruTail = lruPrevious;
			}
			tail.setLruNext(null);
			tail.setLruPrevious(null); 
			if (traceFlag) {
				Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_FLUSHED_PAGE",
					new String[] { SkyDbUtilities.integerToString(tail.getPageNo()), 
						SkyDbPage.getPageTypeDesc(tail.getPageType()), 
						SkyDbUtilities.integerToString(tail.getObjectId()), 
						SkyDbUtilities.integerToString(tail.getItemCount()), 
						SkyDbUtilities.integerToString(tail.getBytesUsed()) });
			}
		}
	}
	
	// Method to acquire a lock and attach it to a connection.
	private final void acquireLock(SkyDbConnection connection,
		SkyDbLock lock, boolean timedFlag, boolean exclusiveFlag)
		throws SkyDbException {
		if (timedFlag) {
			if (exclusiveFlag)
				lock.acquireExclusiveLockWithTimeout(
					connection.getLockTimeout());
			else 
				lock.acquireSharedLockWithTimeout(
					connection.getLockTimeout());
		} else {
			if (exclusiveFlag)
				lock.acquireExclusiveLock();
			else
				lock.acquireSharedLock();
		}
		connection.addLock(lock);
	}
	
	// This method is responsible for commit(). 
	// the argument is a set of copies of pages changed and ready
	// to be written out to the database. In non-delayed mode 
	// they are written. In delayed write mode, they are queued
	// for the write thread.
	final void commit(SkyDbConnection connection, SkyDbPage[] pages)
		throws SkyDbException {
		try {
                	// Only the last page carries the commit flag; writeChangedPages relies on this
                	// to update the XREF once, after every page of the set has a slot.
                	if (pages.length == 0)
                        	return;
			// Clear commit flags in all pages
			for (int i = 0; i < pages.length; i++)
				pages[i].setCommitFlag(false);
			// Set commit flag in the last page
				pages[pages.length - 1].setCommitFlag(true);
			
			// In delayed mode the pages are queued and the call returns before anything reaches
			// disk. Readers find them in delayedPages until the write thread has written them.
			if (delayedWriteFlag) {
				try {
					updateQueueLock.acquireExclusiveLock();
					for (int i = 0; i < pages.length; i++)
		                        	delayedPages.addElement(pages[i]);
				} finally {
					updateQueueLock.release();
				}
				writeThread.wakeup(); 
                        	return; 
	                }
			// The cache is updated before the disk write, so readers see the new pages at once.
			try {
				pageCacheLock.acquireExclusiveLock();
				// Proceed in ascending index order as duplicate
				// entries (newer in higher-numbered positions)
				// could exist.
				for (int i = 0; i < pages.length; i++)
                        		updatePageCache(pages[i]);
			} finally {
				pageCacheLock.release();
			}	
			writeChangedPages(pages);	
	                } catch (SkyDbException sde) {
			throw sde;
                } catch (Exception ex) {
			throw new SkyDbException(
				26, ex);
		}
	}

	// Add the catalog entries for an index and build its
	// entries from the table's rows.
	private final void createIndexInternal(
		SkyDbConnection connection,
		SkyDbTable table, SkyDbIndex index) 
		throws SkyDbException {
		// add master entry
		SkyDbRow entry = new SkyDbRow(
			4);
		entry.addStringValue(table.getName());
		entry.addStringValue(index.getName());
		entry.addIntValue(index.getObjectId());
		entry.addStringValue(
			index.getUniqueFlag() ? "Y" : "N"); 
		SkyDbPage indexPage = findPageForUpdate(connection,
			4, -1, 
			entry.getSizeInBytes(), null, true);
		connection.addUncommittedPage(indexPage);
		indexPage.appendItem(entry);
		// add entries for columns
		String[] columns = index.getColumns();
		indexPage = null;
		for (int i = 0; i < columns.length; i++) {
			entry = new SkyDbRow(
				4);
			entry.addStringValue(table.getName());
			entry.addStringValue(index.getName());
			entry.addStringValue(columns[i]);
			entry.addIntValue(i);
			if ((indexPage == null) || (indexPage.getBytesFree()
				< entry.getSizeInBytes())) {
				indexPage = findPageForUpdate(connection,
					16,
					-1, entry.getSizeInBytes(), null, true);
				connection.addUncommittedPage(indexPage);
			}
			indexPage.appendItem(entry);
		}
		SkyDbPageIterator rowPages = 
			new SkyDbPageIterator(this, connection);
		addToPageIterator(connection, rowPages, null,
			32, table.getObjectId());
		SkyDbPage rowPage;
		while ((rowPage = rowPages.getNextPage()) != null) {
			int pageNo = rowPage.getPageNo();
			int count = rowPage.getItemCount();
			while (count-- > 0) {
				SkyDbRow row = 
					(SkyDbRow) rowPage.getItemAt(count);
				updateIndex(connection, index, null, row,
					0, pageNo);
			}	
		}
	}
	
	// Update a single index for changes in a table.
	private final void updateIndex(
		SkyDbConnection connection,
		SkyDbIndex index, SkyDbRow oldRow, 
		SkyDbRow newRow, int oldPageNo, 
		int newPageNo)
		throws SkyDbException {
		// One index entry stands for all rows with the same key on the same row page, with a
		// reference count. Example: three rows keyed A on page 7 share entry (A, 7, 3); deleting
		// one makes it (A, 7, 2). Entries within a page are in ascending key order.
		String oldKey = index.makeKey(oldRow);
		String newKey = (newRow == oldRow) ? 
			oldKey : index.makeKey(newRow);
		// Nothing to do if neither key nor page changed.
		if ((oldKey != null) && (newKey != null)
			&& oldKey.equals(newKey)
			&& (oldPageNo == newPageNo))
			return;
		// Here goes the deleting phase.
		if (oldKey != null) {
			SkyDbPageSet pages = 
				findIndexPagesForUpdate(connection,
					oldKey, index.getObjectId(), false);
			applyToIndexPageSet:
			for (int i = pages.size(); i-- > 0; ) {
				SkyDbPage indexPage = pages.getPage(i);
				int entryCount = indexPage.getItemCount();
				for (int j = 0; j < entryCount; j++) {
					SkyDbIndexEntry indexEntry = (SkyDbIndexEntry)
						indexPage.getItemAt(j);
					String entryKey = indexEntry.getIndexKey();
					// Past where entryKey could be?
					int compareResult = 
						entryKey.compareTo(oldKey);
					// Entries ascend, so a larger key means the old key is not on this page.
					if (compareResult > 0)
						break;
					if (compareResult < 0)
						continue;
					int entryPageNo = indexEntry.getPageNo();
					if (entryPageNo != oldPageNo)
						continue;
					int refCount = indexEntry.getReferenceCount();
	                                        SkyDbPage newIndexPage = indexPage.makeCopy(true);
					if (--refCount > 0) {
						newIndexPage.replaceItem(
						    new SkyDbIndexEntry(entryKey, entryPageNo, refCount), j);
					} else {
						// If this was the page's only
						// entry, make it an unused page.
						if (entryCount == 1) {
							newIndexPage.setPageType(
	                                                        0);
	                                                } else {
							newIndexPage.deleteItem(j);
							String pageLowKey = 
								newIndexPage.getLowKey();
							String pageHighKey = 
								newIndexPage.getHighKey();
							// Bounds are rebuilt only when the removed key was the page's low or
							// high key.
							if (((pageLowKey != null) &&
								pageLowKey.equals(entryKey)) ||
								((pageHighKey != null) && 
								 pageHighKey.equals(entryKey)))
								recalculateIndexPageKeys(newIndexPage);	
						}
					}
					connection.addUncommittedPage(
						newIndexPage);
					break applyToIndexPageSet;
				}
			}
		}	
		// Here goes the inserting phase
		if (newKey != null) {
			SkyDbPageSet indexPages = 
				findIndexPagesForUpdate(connection,
					newKey, index.getObjectId(), true);
			SkyDbPage chosenPage = null;
			int insertIndex = 0;
			boolean insertedFlag = false;
			
			applyToIndexPageSet:
			for (int i = indexPages.size(); i-- > 0; ) {
				SkyDbPage indexPage = indexPages.getPage(i);
				// Scanning each page from its end finds the last entry below newKey; the new entry
				// goes right after it.
				for (int j = indexPage.getItemCount(); j-- > 0; ) {
					SkyDbIndexEntry indexEntry = (SkyDbIndexEntry)
						indexPage.getItemAt(j);
					String entryKey = indexEntry.getIndexKey();
					int compareResult = 
						entryKey.compareTo(newKey);
					if (compareResult > 0)
						continue;
					if (compareResult < 0) {
						// Insert here.
						insertIndex = j + 1;
						chosenPage = indexPage;
						break applyToIndexPageSet;
					}
					// An equal key is refused for a unique index, whichever page the rows are on.
					if (index.getUniqueFlag()) 
						throw new SkyDbException(10);
					int entryPageNo = indexEntry.getPageNo();
					if (entryPageNo != newPageNo)
						continue;
					// Same key on the same page:
					// increment the reference count.
					int refCount = indexEntry.getReferenceCount();
					indexPage.replaceItem(
					    new SkyDbIndexEntry(entryKey, entryPageNo, refCount + 1), j);
					connection.addUncommittedPage(indexPage);
					insertedFlag = true;
					break applyToIndexPageSet;
				}
			}
			// Insert a new entry, by default into the
			// first page of the set.
			if (!insertedFlag) {
				SkyDbIndexEntry newEntry = new SkyDbIndexEntry(
					newKey, newPageNo, 1);
				// If no entry below newKey was found, the entry goes at position 0 of the first
				// page of the set.
				if (chosenPage == null)
					chosenPage = indexPages.getPage(0);
				chosenPage.insertItem(newEntry, insertIndex);
				// If the page now in memory is too big,
				// split it.
				if (chosenPage.getBytesUsed() > 4096) {
					SkyDbPageSet splitSet = chosenPage.split();
					if (splitSet != null) {
						SkyDbPage[] splitPages = splitSet.getPages();
						for (int i = splitPages.length; i-- > 0; ) {
							splitPages[i].setPageNo(getNextPageNo());
                         				// Recalculate each split page's low and high keys
                                 			// from the items it contains.
							recalculateIndexPageKeys(splitPages[i]);
                                                	connection.addUncommittedPage(splitPages[i]);
                                    		}
					}
		        		recalculateIndexPageKeys(chosenPage);
				} else
		        		chosenPage.addKey(newKey);
				connection.addUncommittedPage(chosenPage);
			}
		}
	}

	// Find a table by name.
	final SkyDbTable getTable(String tableName)
		throws SkyDbException {
		// Throws rather than returning null, so callers use the result directly.
		SkyDbTable table = (SkyDbTable) tables.get(tableName);
		if (table == null)
			throw new SkyDbException(
				24,
				"!ECSSDK_MSGFMT_SKYDB_TABLE_NOT_FOUND", 
				tableName);
		return table;
	}
	
	/**
		Test if database currently exists on disk<br>
		@return Whether or not the database 
			exists
	*/		
	public final boolean exists() {
		return databaseFile.exists();	
	}
		
	/**
		Close the database.<br>
		If the database was already closed, this 
		method does nothing.<br>
		@exception SkyDbException
	*/
	public final void close()
		throws SkyDbException {
		close(true);
	}
	
	// With saveFlag false the database is closed without saving
	// the cross-reference, e.g. if the open failed.
	final void close(boolean saveFlag) 
		throws SkyDbException {
		try {
			masterLock.acquireExclusiveLock();
			// The write thread is stopped and waited for, polling every 100 ms, before the XREF is
			// written.
			if (writeThread != null) {
                		writeThread.halt();
                		while (writeThread.isAlive())
                        		EnhancedThread.snoozeCurrentThread(100);
                		writeThread = null;
			}
			if (dataFile != null) {
				if (saveFlag) {
					// Move pages around in the database until
					// it is compact: no free pages intermingled
					// with used pages.
					if (compressOnShutdownFlag)
						compress();
					// The XREF goes right after the last used slot, at offset xrefCount * 4096,
					// where open() finds it by scanning back from the end.
					try {
						long pos =
							xrefCount;
						pos *= 4096;
						dataFile.seek(pos);
						SkyDbPage[] tempPages =
							getXrefDumpPageSet().getPages();
						for (int i = 0; i < tempPages.length; i++) {
							byte[] data = tempPages[i].getData();
							dataFile.write(data);
						}
						// Cut off the data file after the
						// XREF pages.
						long len = xrefCount + tempPages.length;
						len *= 4096;
						// Example: 10 slots and 2 XREF pages give a length of 49152 bytes;
						// anything beyond is cut off.
						if (dataFile.length() > len) {
							// Call setLength() through
							// reflection if it is available.
							try {
								// setLength is called through reflection; any failure other than
								// ThreadDeath falls back to padding.
								dataFile.getClass().
									getMethod("setLength",
									new Class[] {Long.TYPE}).
									invoke(dataFile,
									new Object[] {new Long(len)});
							} catch (ThreadDeath td) {
								// ThreadDeath is rethrown so a thread being stopped is not held up
								// here.
								throw td;
							} catch (Throwable t) {
								// setLength doesn't work for some reason
								// so to blank out the end part we
								// need to write out some empty pages.
								long inactiveLen = dataFile.length() - len;
								// Padding starts where the XREF writes left the file pointer.
								// Example: 10000 surplus bytes give 3 pages. They are empty type-1
								// pages, so open()'s backward scan treats them as XREF pages
								// holding no entries.
								int inactivePageCount = (int)
									(inactiveLen / 4096);
								if ((inactiveLen % 4096) != 0)
									inactivePageCount++;
								byte[] inactivePageData =
									(new SkyDbPage(0, 1,
									0)).getData();
								for (int pageNo = 0; pageNo < inactivePageCount; pageNo++)
									dataFile.write(inactivePageData);
							}
						}
					} catch (IOException ioe) {
						throw new SkyDbException(
							15);
					}
					// Delete temp file
					String tempFileName = 
						tempFilePath + commitCount;
					new File(tempFileName).delete();
				}
                       		try {
					dataFile.close();
                        	} catch (IOException ioe) {
                                	// Ignore failure to close the file
                        	}
				dataFile = null;
			}
			if (pageCache != null) {
				pageCache.clear();
				pageCache = null;
			}
			if (tables != null) {
				tables.clear();
				tables = null;			
			}
			xrefEntries = null;
		} finally {
			masterLock.release();
		}
	}
	
	// Update all indices for a single table for a row change
	final void updateIndices(SkyDbConnection connection,
		SkyDbTable table, SkyDbRow oldRow, SkyDbRow newRow,
		int oldPageNo, int newPageNo)
		throws SkyDbException {
		SkyDbIndex[] indices = table.getIndices();
                for (int i = indices.length; i-- > 0; )
			updateIndex(connection, indices[i], oldRow,
				 newRow, oldPageNo, newPageNo);
	}
	
	/* Write changed pages back to the database and update
		the cross-reference when a committed page is reached. */
	private final void writeChangedPages(SkyDbPage[] changedPages)
		throws SkyDbException {
		int pageNo;
		/* Unload the items of all pages about to be written. */
		for (int i = changedPages.length; i-- > 0; )
			changedPages[i].unloadItems();
		// Arrays hold XREF entry no's (arrays mentioned are parallel)
		int[] newXrefIndices = new int[changedPages.length];
		int[] oldXrefIndices = new int[changedPages.length];
		try {
			int xrefNo;
			// Delayed mode holds the lock shared and takes it exclusively only to pick slots and
			// to rewrite the XREF, so readers can use the XREF during the disk writes. Otherwise
			// it is held exclusively throughout.
			if (delayedWriteFlag)
				crossReferenceLock.acquireSharedLock();
			else
				crossReferenceLock.acquireExclusiveLock();
			/* Find an appropriate XREF entry for each 
				changed page. */
			for (int computeNo = 0; 
				computeNo < changedPages.length; 
				computeNo++) {
				pageNo = changedPages[computeNo].getPageNo();
				int newIndex = -1;
				int oldIndex = -1;
				// If page has been freed we do
				// not need to write it. We just need to get
				// rid of its old XREF entry (if any).
				if (changedPages[computeNo].getPageType()
					== 0) {
					// A freed page is not written; its old slot is cleared at the commit point.
					for (xrefNo = 0; xrefNo < xrefCount; 
						xrefNo++) {
						if (xrefEntries[xrefNo].getPageNo()
							== pageNo) {
							oldIndex = xrefNo;
							break;
						}
					}
					if (traceFlag && (oldIndex >= 0)) {
						Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_FREED_PAGE",
							SkyDbUtilities.integerToString(pageNo),
							SkyDbUtilities.integerToString(oldIndex));
					}
				// If page has been modified or added we need
				// to write it.
				} else {
					// Try to allocate space in the file for the page
					// by locating an unused entry in its XREF
					if (delayedWriteFlag)
						crossReferenceLock.acquireExclusiveLock();
					// A free slot has page type 0 and the page's live entry does not, so the page
					// is written away from its current copy. That copy stays valid on disk until
					// the XREF switches. The scan runs until both the first free slot and the old
					// slot are found.
					for (xrefNo = 0; xrefNo < xrefCount; xrefNo++) {
						if ((xrefEntries[xrefNo].getPageType()
							== 0)
							&& (xrefEntries[xrefNo]
							.getUnavailableFlag() == false)) {
							newIndex = xrefNo;
							if (oldIndex >= 0)
								break;
						}
						if (xrefEntries[xrefNo].getPageNo() 
							== pageNo) {
							oldIndex = xrefNo; 
							if (newIndex >= 0)
								break;
						}
					}
					// If no free entry exists, create
					// new database page.
					if (newIndex < 0) {
						// No free slot: the XREF grows by one entry, and so the file by one page.
						newIndex = xrefCount;
						addXrefEntry(new SkyDbXrefEntry());
					}
					// The XREF entry keeps type 0 until the commit point, so without this flag
					// every page of the batch would pick the same free slot.
					xrefEntries[newIndex].setUnavailableFlag(true);
					if (delayedWriteFlag)
						crossReferenceLock.downgradeToSharedLock();
					if (traceFlag) {
						Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_WRITING_PAGE",
							new String[] { SkyDbUtilities.integerToString(pageNo),
								SkyDbUtilities.integerToString(newIndex),
								SkyDbPage.getPageTypeDesc(changedPages[computeNo].getPageType()),
								SkyDbUtilities.integerToString(changedPages[computeNo].getObjectId()),
								SkyDbUtilities.integerToString(changedPages[computeNo].getItemCount()),
								SkyDbUtilities.integerToString(changedPages[computeNo].getBytesUsed()) });
					}
					try {
						// WRITE NEW PAGE TO DISK
						fileLock.acquireExclusiveLock();
						writePage(changedPages[computeNo], newIndex);
					} finally {
						fileLock.release();
					}
				}
				newXrefIndices[computeNo] = newIndex;
				oldXrefIndices[computeNo] = oldIndex;
				// At the commit point every page of the set is on disk. The XREF now points at the
				// new slots, old slots become empty entries, and dumpXref saves the result to a
				// new temp file. Until then the XREF in memory still describes the previous pages.
				if (changedPages[computeNo].getCommitFlag()) {
					// Update XREF to reflect write of new pages.
					if (delayedWriteFlag)
						crossReferenceLock.acquireExclusiveLock();
					for (int saveNo = 0; saveNo < changedPages.length; saveNo++) {
						if (newXrefIndices[saveNo] >= 0)
							xrefEntries[newXrefIndices[saveNo]] = changedPages[saveNo].getXrefEntry(); 
						if (oldXrefIndices[saveNo] >= 0)
							xrefEntries[oldXrefIndices[saveNo]] = new SkyDbXrefEntry();
					}
					crossReferenceLock.downgradeToSharedLock();
					dumpXref();
				}
			}
		} finally {
			crossReferenceLock.release();
		}
	}

	private final void dropIndexInternal(SkyDbConnection connection,
		SkyDbTable table, SkyDbIndex index)
		throws SkyDbException {
		String indexName = index.getName();
	        // Delete entries from the index catalogs (4 = index,
	        // 16 = index column) and free the index tree pages (64).
		SkyDbPageIterator pages = 
			new SkyDbPageIterator(this, connection);
		// Index and index column catalog pages are shared by all tables, and entries are matched
		// by the index name in column 1.
		addToPageIterator(connection, pages, null,
	        	4 | 16, -1);
		addToPageIterator(connection, pages, null,
	        	64, index.getObjectId());
	        SkyDbPage catPage;
		while ((catPage = pages.getNextPage()) != null) {
			// Mark all of this index's tree pages as unused
			if (catPage.getPageType() == 
	                	64) {
				SkyDbPage newCatPage = catPage.makeCopy(true);
				newCatPage.setPageType(
	                        	0);
				connection.addUncommittedPage(newCatPage);
				continue;
			}
			boolean modified = false;
			for (int i = catPage.getItemCount(); i-- > 0; ) {
				SkyDbRow entry = (SkyDbRow)
					catPage.getItemAt(i);
				if (!(entry.getStringValue(1)).
					equals(indexName)
					|| !(entry.getStringValue(0)).
					equals(table.getName()))
					continue;
				if (!modified) {
					catPage = catPage.makeCopy(true);
					modified = true;
				}
				catPage.deleteItem(i);
			}
			if (modified) {
				if (catPage.getItemCount() == 0)
					catPage.setPageType(
						0);
				else {
					// First see if we can consolidate the page's entries
					// with another page's.
					int bytesRequired = 
						catPage.getBytesUsed()
						- 20;
					SkyDbPageNoSet excludePageNos = 
						new SkyDbPageNoSet();
					excludePageNos.appendPageNo(
						catPage.getPageNo());
					SkyDbPage mergePage = findPageForUpdate(
						connection, catPage.getPageType(), -1,
	                                	bytesRequired, excludePageNos, false);
					if (mergePage != null) {
						int entryCount = catPage.getItemCount();
						for (int i = 0; i < entryCount; i++)
							mergePage.appendItem(
								catPage.getItemAt(i));	
						catPage.setPageType(
							0);
						connection.addUncommittedPage(
							mergePage);
					}
				}	
				connection.addUncommittedPage(catPage);
			}
	        }
	}

	/**
		Is trace option on?<br>
		@return Current trace state.
	*/
	public final boolean getTraceFlag() {
	        return traceFlag;
	}

	/**
		Construct a database object holding the specified file path.<br>
		Construction of this object does not create the 
		database unless create() is later called. The path
		of the temporary file used for persisting cross-reference
		data is formed by appending ".temp." and a number to the
		database file path.
		@param fileName Name of database file
	*/
	public SkyDbDatabase(String fileName) {
		this(new File(fileName));
	}

	/**
		Construct a database object holding the specified file path.<br>
		Construction of this object does not create the 
		database unless create() is later called. The path
		of the temporary file used for persisting cross-reference
		data is formed by appending ".temp." and a number to the
		database file path.
		@param databaseFile File object describing file (with its path)
	*/
	public SkyDbDatabase(File databaseFile) {
		this.databaseFile = databaseFile;
		// For database file data/app.db, tempFileBaseName is app.db.temp. and tempFilePath is
		// data/app.db.temp.; temp file names append the commit number.
		tempFileBaseName = 
			databaseFile.getName() + ".temp.";
		tempFilePath = databaseFile.getPath() + 
			".temp." ;
	}
		
	/**
		Create the database file, overwriting any existing
		file.<br>
		@exception SkyDbException
	*/
	public final void create() 
		throws SkyDbException {
		try {
			masterLock.acquireExclusiveLock();
			boolean createdOk;
			// Create empty cross-reference page - 
			// the 1st page of DB - page number 0
			SkyDbPage checkPage = new SkyDbPage(0,
				1, 0);
			// Make sure the directory path exists
			String databaseDir = databaseFile.getAbsoluteFile().getParent();
			File databaseFolder = new File(databaseDir);
			if (databaseFolder.exists())
				createdOk = databaseFolder.isDirectory();
			else
				createdOk = databaseFolder.mkdirs();
			if (!createdOk)
				throw new SkyDbException(
				1,
				"!ECSSDK_MSGFMT_SKYDB_CANNOT_CREATE_DATABASE");
			// Create the database
			try {
				FileOutputStream out = 
					new FileOutputStream(databaseFile);
				try {
					out.write(checkPage.getData());
					out.flush();
				} finally {
					out.close();
				}
			} catch (IOException ioe) {
				throw new SkyDbException(
					15, ioe);
			}
               	} catch (SkyDbException sde) {
			throw sde;
                } catch (Exception ex) {
			throw new SkyDbException(
				26, ex);
		} finally {
			masterLock.release();
		}
	}

	/**
	 * Counters are synchronized on this object, as dumpXref runs both from commit() and from
	 * delayedWrite().
	 */
	private final synchronized int getNextCommitCount() {
		return ++commitCount;
	}

	/**
		Check whether or not a database is open.<br>
		This method uses a database-wide lock and 
		so is relatively expensive to use.<br>
		@return Open state
		@exception SkyDbException
	*/
	public final boolean isOpen() 
		throws SkyDbException {
		try {
			// The shared master lock waits out an open or close in progress.
			masterLock.acquireSharedLock();
			return dataFile != null;
		} finally {
			masterLock.release();
		}
	}

	/**
		Set the trace option on or off.<br>
		If trace is on, progress messages
		are logged.
		@param traceFlag Show trace output (true) or not (false)?
	*/
	public final void setTraceFlag(boolean traceFlag) {
	        this.traceFlag = traceFlag;
	}

	final void alterTableModifyColumn(
		SkyDbConnection connection, String tableName,
		SkyDbColumn ncolumn)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable oldTable = getTable(tableName);
			acquireLock(connection, oldTable.getLock(),
				true, true);
			String colName = ncolumn.getName(); 
			// Verify the column exists - find 0-based index
			int colNo = oldTable.getColumnIndex(colName);
			if (colNo < 0)
				throw new SkyDbException(
					3,
					"!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND",
					colName, oldTable.getName());
			// Make a list of pages (rows or columns) to be updated.	
			SkyDbPageIterator pagesToUpdate =
				new SkyDbPageIterator(this, connection);
			addToPageIterator(connection, pagesToUpdate,
				null, 8, -1);
			addToPageIterator(connection, pagesToUpdate, null,
				32, 
				oldTable.getObjectId());
			SkyDbPage page;
			// Update columns and rows corresponding to table.
			while ((page = pagesToUpdate.getNextPage()) != null) {
				boolean modified = false;
				// Update rows
				if (page.getPageType() == 32) {
	                        	page = page.makeCopy(true);
					modified = true;
					for (int i = page.getItemCount(); i-- > 0; ) {
						SkyDbRow row = (SkyDbRow)
							page.getItemAt(i);
						// Each stored value is reformatted to the new column definition.
						row.setStringValue(colNo,
							ncolumn.format(row.getStringValue(colNo)));
						page.replaceItem(row, i);
					}
				// Update columns
				} else {
					for (int i = page.getItemCount(); i-- > 0; ) {
						SkyDbRow columnEntry = 
							(SkyDbRow) page.getItemAt(i);
						// Is this column entry about
						// the table under revision?
						if (!(columnEntry.getStringValue(0)).equals(tableName))
							continue;
						// Is it the modified column?
						if (!(columnEntry.getStringValue(1)).equals(colName))
							continue;
						// copy page and entry
						page = page.makeCopy(true);
						SkyDbRow newEntry = 
							columnEntry.makeCopy(true);
	                                        modified = true;
						// Delete the entry from the page
						// and replace it with an updated
						// copy.
						newEntry.setIntValue(3, ncolumn.getType());
						newEntry.setIntValue(4, ncolumn.getLength());
						newEntry.setIntValue(5, ncolumn.getDecimals());
						// The changed entry may no longer fit. In that case it goes to another
						// column catalog page, with the current page excluded.
						page.deleteItem(i);
						if (page.getBytesFree() < newEntry.getSizeInBytes()) {
			                                SkyDbPageNoSet excludePageNos =
								new SkyDbPageNoSet();
							excludePageNos.appendPageNo(
								page.getPageNo());
							SkyDbPage holdPage = 
								findPageForUpdate(
								connection, 8,
								-1, newEntry.getSizeInBytes(),
								excludePageNos, true);
							holdPage.appendItem(newEntry);
							connection.addUncommittedPage(holdPage);
						} else {
							page.insertItem(newEntry, i);
						}											
					}
				}
				if (modified)
					connection.addUncommittedPage(page);
			}
			SkyDbTable newTable = oldTable.makeCopy(true);
			newTable.modifyColumn(ncolumn);
			SkyDbIndex[] indices = newTable.getIndices();
			for (int i = indices.length; i-- > 0; ) {
				String[] columns = indices[i].getColumns();
				boolean modifyFlag = false;
				for (int j = columns.length; j-- > 0; ) {
					if (columns[j].equals(colName)) {
						modifyFlag = true;
						break;
					}
				}
				// Indices on the column are dropped and rebuilt from the reformatted rows.
				if (modifyFlag) {
					dropIndexInternal(connection,
						newTable, indices[i]);
					indices[i].prepare(newTable);
					createIndexInternal(connection,
						newTable, indices[i]);
				}
			}
			tables.put(tableName, newTable);
                        connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_MODIFIED_COLUMN",
					new String[] { colName, tableName, SkyDbUtilities.integerToString(newTable.getObjectId()) });
			}
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}
	
	final void createTable(SkyDbConnection connection,
		SkyDbTable table) 
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			String tableName = table.getName();
			if (tables.get(tableName) != null)
				throw new SkyDbException(
					23,
					"!ECSSDK_MSGFMT_SKYDB_TABLE_ALREADY_EXISTS",
					tableName);
			// Object IDs come from one counter shared by tables and indices.
			table.setObjectId(getNextObjectId());
			// add master entry
			SkyDbRow entry = new SkyDbRow(
				2);
			entry.addStringValue(table.getName());
			entry.addIntValue(table.getObjectId());		
			SkyDbPage catPage = findPageForUpdate(
				connection, 2,
				-1, entry.getSizeInBytes(), null, true);
			connection.addUncommittedPage(catPage);
			catPage.appendItem(entry);
			// add entries for columns
			SkyDbColumn[] columns = table.getColumns();
			catPage = null;
			// Column entries reuse the current catalog page while it has room and look for another
			// only when it fills.
			for (int i = 0; i < columns.length; i++) {
				entry = new SkyDbRow(
					6);
				entry.addStringValue(table.getName());
				entry.addStringValue(columns[i].getName());
				entry.addIntValue(i);
				entry.addIntValue(columns[i].getType());
				entry.addIntValue(columns[i].getLength());
				entry.addIntValue(columns[i].getDecimals());
				if ((catPage == null) || 
					(catPage.getBytesFree() < entry.getSizeInBytes())) {
						catPage = findPageForUpdate(
						    connection, 
						    8, -1,
						    entry.getSizeInBytes(), null, true);
					connection.addUncommittedPage(catPage);
				}
				catPage.appendItem(entry);
			}
			connection.commit();
			tables.put(table.getName(), table);
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_CREATED_TABLE",
					tableName, SkyDbUtilities.integerToString(table.getObjectId()));
			}
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	private final synchronized int getNextObjectId() {
		return ++lastObjectId;
	}

	/*
	Sort methods use the quicksort algorithm.
	*/
		
	private final static void xrefSort(SkyDbXrefEntry[] entries,
		int[] nos, int start, int end) {
		// Quicksort by low key, then high key. nos is swapped in step, so nos[k] keeps the
		// original position of the entry now at k. start and end are inclusive.
		int i = start;
		int j = end - 1;
		if (start >= end)
			return;
		if ((start + 1) == end) {
			if (xrefSortCompare(entries[start], entries[end]) > 0) {
				SkyDbXrefEntry entry = entries[start];
				entries[start] = entries[end];
				entries[end] = entry;
				int no = nos[start];
				nos[start] = nos[end];
				nos[end] = no;
			}
			return;
		}
		// Move the pivot to the end
		int pivot = (start + end) / 2;
		SkyDbXrefEntry pivotValue = entries[pivot];
		SkyDbXrefEntry pivotEntry = entries[pivot];
		entries[pivot] = entries[end];
		entries[end] = pivotEntry;
		int pivotNo = nos[pivot];
		nos[pivot] = nos[end];
		nos[end] = pivotNo;
		while (true) {
			while ((i <= j) && (xrefSortCompare(entries[i],
				pivotValue) <= 0))
				i++;
			while ((i <= j) && 
				(xrefSortCompare(entries[j], pivotValue) > 0))
				j--;
			if (i >= j)
				break;
			// Swap items to put a lesser value at i.
			SkyDbXrefEntry swapEntry = entries[j];
			entries[j] = entries[i];
			entries[i] = swapEntry;
			int swapNo = nos[j];
			nos[j] = nos[i];
			nos[i] = swapNo;
		}
		// Swap pivot value in where it fits proper order
		SkyDbXrefEntry swapEntry = entries[i];
		entries[i] = entries[end];
		entries[end] = swapEntry;
		int swapNo = nos[i];
		nos[i] = nos[end];
		nos[end] = swapNo;
		// Sort lower + upper portions of the list
		xrefSort(entries, nos, start, i - 1);
		xrefSort(entries, nos, i + 1, end);
	}
	
	// Compare method used in the above sort algorithm
	private final static int xrefSortCompare(SkyDbXrefEntry leftSkyDbXrefEntry,
		SkyDbXrefEntry rightSkyDbXrefEntry) {
		int result = (leftSkyDbXrefEntry.getLowKey()).
			compareTo(rightSkyDbXrefEntry.getLowKey());
		if (result == 0)
			result = (leftSkyDbXrefEntry.getHighKey()).
				compareTo(rightSkyDbXrefEntry.getHighKey());
		return result;
	}

	final void alterTableAddColumn(
		SkyDbConnection connection, String tableName,
		SkyDbColumn column)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable oldTable = 
				getTable(tableName);
			acquireLock(connection, oldTable.getLock(),
				true, true);
			String colName = column.getName(); 
			if (oldTable.getColumnIndex(colName) >= 0)
				throw new SkyDbException(
					2,
					"!ECSSDK_MSGFMT_SKYDB_COLUMN_ALREADY_EXISTS",
					colName, tableName);
			// The new column goes at the end, so existing positions are unchanged.
			int colNo = oldTable.getColumnCount();
			// Create a column catalog entry
			SkyDbRow entry = new SkyDbRow(
				6);
			entry.addStringValue(tableName);
			entry.addStringValue(colName);
			entry.addIntValue(colNo);
			entry.addIntValue(column.getType());
			entry.addIntValue(column.getLength());
			entry.addIntValue(column.getDecimals());			
			SkyDbPage catPage = findPageForUpdate(
				connection, 8,
				-1, entry.getSizeInBytes(), null, true);
			connection.addUncommittedPage(catPage);
			catPage.appendItem(entry);
		
			// Loop thru rows and add 1 column to each
			SkyDbPageIterator rowPages =
				new SkyDbPageIterator(this, connection);
			addToPageIterator(connection, rowPages, null,
				32, 
				oldTable.getObjectId());
			SkyDbPage holdPage = null;
			SkyDbPage rowPage;
			// Every existing row gets the formatted empty value.
			String newValue = column.format("");
			while ((rowPage = rowPages.getNextPage()) != null) {
	                        SkyDbPage newRowPage =
					rowPage.makeCopy(true);
				for (int i = 0; i < newRowPage.getItemCount(); i++) {
					SkyDbRow oldRow = (SkyDbRow)
						newRowPage.getItemAt(i);
					SkyDbRow newRow = oldRow.makeCopy(true);
					newRow.addValue(newValue);
					if (newRow.getSizeInBytes() > 4076)
						throw new SkyDbException(
	                                        	22,
	                                        	"!ECSSDK_MSGFMT_SKYDB_ROW_TOO_LARGE",
	                                        	SkyDbUtilities.integerToString(newRow.getSizeInBytes()));
					newRowPage.deleteItem(i);
	                                if (newRowPage.getBytesFree() < newRow.getSizeInBytes()) {
						if ((holdPage == null) ||
							(holdPage.getBytesFree() < newRow.getSizeInBytes())) {
							// Moved rows go to new row pages of the table rather than to pages
							// found by findPageForUpdate.
							holdPage = new SkyDbPage(getNextPageNo(), 32,
								oldTable.getObjectId());
							connection.addUncommittedPage(holdPage);
						}
						holdPage.appendItem(newRow);
						// The same row is passed as old and new, so one key is computed and only
						// the page number differs.
						updateIndices(connection,
							oldTable, newRow, newRow, newRowPage.getPageNo(),
							holdPage.getPageNo());
						// The next row shifted into position i, so i is held back to visit it.
						// Example: moving the row at 1 of three brings the third row to 1.
						i--;
					}
					else
	                                        newRowPage.insertItem(newRow, i);
				}
				connection.addUncommittedPage(newRowPage);
			}
			oldTable.addColumn(column, oldTable.getColumnCount());
			connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_ADDED_COLUMN",
					new String[] { colName, tableName, SkyDbUtilities.integerToString(oldTable.getObjectId()) });
			}
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}
	
	final SkyDbPage getPage(SkyDbConnection connection, int pageNo) 
		throws SkyDbException {
		try {
			// Versions are searched newest first: the connection's own pages, the delayed queue
			// from its end, the cache, then disk. Pages from the last three sources are returned
			// through makeCopy(false).
			SkyDbPage page = 
				connection.getUncommittedPage(pageNo);
			if (page != null)
				return page;
			try {
				updateQueueLock.acquireSharedLock();	
				int count = delayedPages.size();
				while (count-- > 0) {
					SkyDbPage pendingPage = (SkyDbPage)
						delayedPages.elementAt(count);
					if (pendingPage.getPageNo() == pageNo) 
						return pendingPage.makeCopy(false);
				}
			} finally {
				updateQueueLock.release();
			}		
			try {
				pageCacheLock.acquireExclusiveLock();
				page = pageCache.get(pageNo);	
				if (page != null) {
					// Move the page to the head of the LRU list
					SkyDbPage lruPrevious = 
						page.getLruPrevious();
					// A cache hit is relinked at the LRU head unless it is already there.
					if (lruPrevious != null) {
						SkyDbPage lruNext = 
							page.getLruNext();
						lruPrevious.setLruNext(lruNext);
						if (lruNext == null)
							lruTail = lruPrevious;
						else
							lruNext.setLruPrevious(lruPrevious);
						lruHead.setLruPrevious(page);
						page.setLruNext(lruHead);
						page.setLruPrevious(null);
						lruHead = page;
					}
					return page.makeCopy(false);
				}
			} finally {
				pageCacheLock.release();
			}		
			try {
				// The shared crossReferenceLock keeps the XREF from being rewritten during lookup
				// and read.
				crossReferenceLock.acquireSharedLock();
				for (int i = 0; i < xrefCount; i++) {
					if (xrefEntries[i].getPageNo() == pageNo) {
						try {
							fileLock.acquireExclusiveLock();
							page = readPage(i);
						} finally {
							fileLock.release();
						}
						try {
							pageCacheLock.acquireExclusiveLock();
							updatePageCache(page);
						} finally {
							pageCacheLock.release();
						}
						return page.makeCopy(false);
					}
				}
			} finally {
				crossReferenceLock.release();
			}
			// Null means no source knows this page number.
			return null;
		} catch (SkyDbException sde) {
			throw sde;
                } catch (Exception ex) {
			throw new SkyDbException(
				26, ex);
		}
	}

	private final SkyDbPageSet getXrefDumpPageSet()
	{
		// Entries are packed in slot order into type-1 pages, starting a new page when the next
		// entry does not fit. Each page's item count tells open() how many entries to read from
		// it. All pages carry page number 0.
		SkyDbPageSet xrefPages = new SkyDbPageSet();
		SkyDbPage page = new SkyDbPage(0, 1, 0);
		xrefPages.appendPage(page);
		for (int i = 0; i < xrefCount; i++) {
					byte[] data = xrefEntries[i].toByteArray();
			if (page.getBytesFree() < data.length) {
				page = new SkyDbPage(0, 1, 0);
				xrefPages.appendPage(page);
			}
			page.writeByteArray(data);
			page.setItemCount(page.getItemCount() + 1);
	                }
			return xrefPages;
	}

	private final void addXrefEntry(SkyDbXrefEntry entry)
		throws SkyDbException {
		// The caller's lock state is restored afterwards. A shared holder is downgraded back, and
		// an exclusive holder keeps its lock. Otherwise the lock is released.
		boolean hasSharedLock = crossReferenceLock.hasSharedLock(); 
		boolean hasExclusiveLock = crossReferenceLock.hasExclusiveLock(); 
		try {
			crossReferenceLock.acquireExclusiveLock();
			if (xrefEntries.length <= xrefCount) {
				// Doubling with a minimum of 1 also copes with an empty array.
				SkyDbXrefEntry[] newEntries = new SkyDbXrefEntry[Math.max(
					xrefEntries.length * 2,
					1)];
				System.arraycopy(xrefEntries, 0, 
					newEntries, 0, xrefEntries.length);
				xrefEntries = newEntries;
			}
			xrefEntries[xrefCount] = entry;
			xrefCount++;
                } finally {
			if (hasSharedLock)
				crossReferenceLock.downgradeToSharedLock();
			else if (!hasExclusiveLock)
				crossReferenceLock.release();
		}
	}
	
	// Move used pages from the end of the file into free
	// positions, then drop trailing unused entries.
	private final void compress() {		
		// Each free slot takes the last used entry, and xrefCount drops to that entry's old
		// position. Example with slots A, free, B, free, C: C moves to slot 1 and xrefCount
		// becomes 4, then the trailing trim leaves A, C, B with xrefCount 3. Entries change only
		// after writePage succeeds, so a failed move stops compression with the XREF unchanged for
		// that page.
		for (int i = 0; i < xrefCount; i++) {
			if (xrefEntries[i].getPageType() != 
				0)
				continue;
			int moveIndex = -1;
			// Find a page that can be moved to position i	
			for (int j = xrefCount - 1; j > i; j--) {
				if (xrefEntries[j].getPageType()
					!= 0) {
					moveIndex = j;
					break;
				}
			}
			if (moveIndex < 0)
				break;
			int movePageNo = xrefEntries[moveIndex].getPageNo();
			SkyDbPage movePage = pageCache.get(movePageNo);
			try {
				if (movePage == null)
					movePage = readPage(moveIndex);
				writePage(movePage, i);
				xrefEntries[i] = movePage.getXrefEntry();
				xrefEntries[moveIndex] = new SkyDbXrefEntry();
				xrefCount = moveIndex;
				if (traceFlag) {
					Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_MOVED_PAGE",
						new String[] { SkyDbUtilities.integerToString(movePageNo),
							SkyDbUtilities.integerToString(moveIndex),
							SkyDbUtilities.integerToString(i),
							SkyDbPage.getPageTypeDesc(movePage.getPageType()),
							SkyDbUtilities.integerToString(movePage.getObjectId()),
							SkyDbUtilities.integerToString(movePage.getItemCount()),
							SkyDbUtilities.integerToString(movePage.getBytesUsed()) });
				}
				continue;
			} catch (Exception ex) {}
			// Stop compressing if a page could not be moved
			break;
		}
		// Drop trailing unused entries.
		while ((xrefCount > 0) && (xrefEntries[xrefCount - 1].getPageType() == 
			0))
			xrefCount--;
	}

	/**
		Determine the number of rows in a table,
		optionally with restriction by criteria.<br>
		@param connection SkyDbConnection 
			object used for accessing the database
		@param tableName Name of table.
		@param criterion Criterion to be met by
			qualifying rows, or null to
			include all rows.
		@exception SkyDbException
	*/
	public final int countRows(
		SkyDbConnection connection, String tableName, 
		SkyDbCriterion criterion)
		throws SkyDbException {
		int rowCount = 0;
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			// The table lock is taken only when the connection asks for read locks.
			if (connection.getReadLocksFlag())
				acquireLock(connection, table.getLock(),
					true, true);
			int objectId = table.getObjectId();
			// Use a faster method for all rows
			if (criterion == null) {
				Hashtable xrefFigures = 
					new Hashtable();
				try {
					crossReferenceLock.acquireSharedLock();
					for (int i = 0; i < xrefCount; i++) {
						if ((xrefEntries[i].getObjectId()
							== objectId) 
							&& (xrefEntries[i].getPageType()
							== 32))
							xrefFigures.
							put(new Integer( 
							xrefEntries[i].getPageNo()), 
							new Integer(
							xrefEntries[i].getItemCount()));
					}
				} finally {
					crossReferenceLock.release();
				}			
				try {
					updateQueueLock.acquireSharedLock();
					int count = delayedPages.size();
					for (int i = 0; i < count; i++) {
						SkyDbPage pendingPage = (SkyDbPage)
							delayedPages.elementAt(i);
						if (pendingPage.getObjectId() != objectId)
							continue;
						Integer updateKey = new Integer(pendingPage.getPageNo());
						Integer updateFigure = new Integer(pendingPage.getItemCount());
						if (pendingPage.getPageType()
							== 32)
							xrefFigures.put(updateKey, updateFigure);
						else if (pendingPage.getPageType()
							== 0)
							xrefFigures.remove(updateKey);
					}
				} finally {
					updateQueueLock.release();
				}
				SkyDbPage[] tempPages =
	        	        	connection.getUncommittedPages();
				int count = tempPages.length;
				while (count-- > 0) {
					SkyDbPage tempPage = tempPages[count];
					if (tempPage.getObjectId() != objectId)
						continue;
					Integer updateKey = new Integer(tempPage.getPageNo());
					Integer updateFigure = new Integer(tempPage.getItemCount());
					if (tempPage.getPageType()
						== 32)
						xrefFigures.put(updateKey, updateFigure);
					else if (tempPage.getPageType()
						== 0)
						xrefFigures.remove(updateKey);
				}
				Enumeration figures = xrefFigures.elements();
				while (figures.hasMoreElements())
					rowCount += ((Integer) figures.nextElement()).intValue();
				return rowCount;
			}
			// Use general method with criterion
			criterion.prepare(table);
			SkyDbPageIterator pages = 
				getTablePageIterator(connection, table, criterion);
			SkyDbRowIterator rows =
				new SkyDbRowIterator(pages, criterion);
			SkyDbRow row;
			while ((row = rows.getNextRow()) != null) {
				if (criterion.check(row) == 2)
					rowCount++;
			}
			return rowCount;
                } catch (SkyDbException sde) {
			throw sde;
                } catch (Exception ex) {
			throw new SkyDbException(
				26, ex);
		}
	}

	final int deleteRows(SkyDbConnection connection,
		String tableName, SkyDbCriterion criterion)
		throws SkyDbException {
		int rowCount = 0;
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			if (criterion != null)
				criterion.prepare(table);
			SkyDbPageIterator pages = 
				getTablePageIterator(connection, table, 
					criterion);
			// When deleting all rows, the index tree pages
			// are freed as well.
			if (criterion == null) {
				SkyDbIndex[] indices = table.getIndices();
				for (int i = indices.length; i-- > 0; )
					addToPageIterator(connection, pages, null,
						64, 
						indices[i].getObjectId());
			}
			SkyDbPage page;
			while ((page = pages.getNextPage()) != null) {
				if (criterion == null) {
					SkyDbPage newPage = page.makeCopy(true);
					newPage.setPageType(0);
					connection.addUncommittedPage(newPage);
					continue;
				}
				int pageNo = page.getPageNo();
				boolean modified = false;
				// Rows are deleted from the end so lower positions stay valid.
				for (int i = page.getItemCount(); i-- > 0; ) {
					SkyDbRow row = (SkyDbRow)
						page.getItemAt(i);
					if ((criterion != null) 
						&& (criterion.check(row) 
						!= 2))
						continue;
					if (!modified) {
						page = page.makeCopy(true);
						modified = true;
	                                }
					page.deleteItem(i);
					rowCount++;
					// A null new row with page 0 only removes the row's index entries.
					updateIndices(connection, table, row,
						null, pageNo, 0);
				}
				if (modified) {
					if (page.getItemCount() == 0)
						page.setPageType(
							0);
					else {
						// First see if we can consolidate the page's entries
						// with another page's.
						int bytesRequired = 
							page.getBytesUsed()
							- 20;
						SkyDbPageNoSet excludePageNos = 
							new SkyDbPageNoSet();
						excludePageNos.appendPageNo(
							page.getPageNo());
						// Remaining rows may be merged into another row page of the table; each
						// moved row's index entries are repointed to that page.
						SkyDbPage mergePage = findPageForUpdate(
							connection, 32, table.getObjectId(),
	                                        		bytesRequired, excludePageNos, 
							false);
						if (mergePage != null) {
							int mergePageNo = mergePage.getPageNo();
							int entryCount = page.getItemCount();
							for (int i = 0; i < entryCount; i++) {
								SkyDbRow oldRow = 
									(SkyDbRow) page.getItemAt(i);
								mergePage.appendItem(
									oldRow);
								updateIndices(connection, table, oldRow,
									oldRow, pageNo, mergePageNo);
							}
	                                                page.setPageType(
								0);
							connection.addUncommittedPage(mergePage);
						}
					}
					connection.addUncommittedPage(page);
				}
			}
			connection.safePoint();
			return rowCount;
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	final void createIndex(
		SkyDbConnection connection, String tableName, 
		SkyDbIndex index)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			String indexName = index.getName();
			SkyDbIndex[] indices = table.getIndices();
			for (int i = indices.length; i-- > 0; ) {
				String thisName = indices[i].getName(); 
				if (thisName.equals(indexName))
					throw new SkyDbException(
						12,
						"!ECSSDK_MSGFMT_SKYDB_INDEX_ALREADY_EXISTS",
						indexName, table.getName());
			}
			// The object ID is set before the index is built, so its tree pages carry it.
			index.setObjectId(getNextObjectId());
			// Prepare index for use.
			index.prepare(table);
			createIndexInternal(connection, table, index);
			table.addIndex(index);
			connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_CREATED_INDEX",
					new String[] { indexName, tableName, SkyDbUtilities.integerToString(index.getObjectId()) });
		        }
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}
	
	final void insertRows(
		SkyDbConnection connection, String tableName,
		SkyDbRow[] rows)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");	
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
			SkyDbPage rowPage = null;
			for (int i = 0; i < rows.length; i++) {
				// Ensure values in proper format.
				rows[i].formatValues(table);
				// Optionally internalize values
				if (SkyDbEnvironment.getInternalizeStringsFlag())
					rows[i].internalize();
				if (rows[i].getSizeInBytes() > 4076)
					throw new SkyDbException(
						22,
						"!ECSSDK_MSGFMT_SKYDB_ROW_TOO_LARGE",
						SkyDbUtilities.integerToString(rows[i].getSizeInBytes()));
				// The last page used is kept while it has room, so consecutive rows fill one page
				// before another is sought.
				if ((rowPage == null) ||
					(rowPage.getBytesFree() < rows[i].getSizeInBytes())) {
					rowPage = findPageForUpdate(connection,
						32,
						table.getObjectId(), rows[i].getSizeInBytes(),
						null, true);
					connection.addUncommittedPage(rowPage);
				}
				rowPage.appendItem(rows[i]);
				// Also insert entries into all indices belonging
				// to this table
				updateIndices(connection, table, null, rows[i],
					0, rowPage.getPageNo());
			}
			connection.safePoint();
                } catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}
	
	/**
		Create a connection for the database.<br>
		@return SkyDbConnection object suitable for use
		with the database given as this object.
	*/
	public final SkyDbConnection getConnection() {
		return new SkyDbConnection(this);
	}
	
	// Get the index tree pages of an index which could
	// hold an entry with the key in question, optionally
	// creating a new page.
	private final SkyDbPageSet findIndexPagesForUpdate(
		SkyDbConnection connection, String key,
		int objectId, boolean createFlag)
		throws SkyDbException {
		// Candidates come from the connection's pages, then the delayed queue, then the XREF.
		// foundPageNos keeps an older version of a page out once a newer one has been seen, freed
		// ones included. A page whose bounds strictly enclose key is returned at once. Otherwise
		// the result is the pages with the greatest low key not above key. If every low key is
		// above key, it is the pages with the smallest low key. Failing all of these, a new index
		// tree page is made when createFlag is set, else null. Example with pages C..F and K..P:
		// key M returns K..P, key H returns C..F, and key A returns C..F.
		SkyDbPage lowPage = null;
		SkyDbPage highPage = null;
		SkyDbPage containingPage = null;
		SkyDbPageSet lowPages = new SkyDbPageSet();
		SkyDbPageSet highPages = new SkyDbPageSet();
		SkyDbPageSet containingPages = new SkyDbPageSet();
		SkyDbPageNoSet foundPageNos = new SkyDbPageNoSet();
		SkyDbPage[] pendingPages =
		        connection.getUncommittedPages();
		int count = pendingPages.length;
		while (count-- > 0) {
			SkyDbPage pendingPage = pendingPages[count];
			if (pendingPage.getObjectId() != objectId)
				continue;
			foundPageNos.appendPageNo(pendingPage.getPageNo());
			if (pendingPage.getPageType()
				!= 64)
				continue;
			String pageKeyLow = pendingPage.getLowKey();
			String pageKeyHigh = pendingPage.getHighKey();
			if (containingPage == null) {
				if (lowPage == null) {
					lowPage = pendingPage;
					lowPages.appendPage(pendingPage);
				} else {
					int compare = (lowPage.getLowKey()).
						compareTo(pageKeyLow);
					if (compare > 0) {
						lowPage = pendingPage;
						lowPages.clear();
					}
					if (compare >= 0)
						lowPages.appendPage(pendingPage);
                                }
				if (highPage == null) {
					highPage = pendingPage;
					highPages.appendPage(pendingPage);
				} else {
					int compare = (highPage.getHighKey()).
						compareTo(pageKeyHigh);
					if (compare < 0) {
						highPage = pendingPage;
						highPages.clear();
					}
					if (compare <= 0)
						highPages.appendPage(pendingPage);
				}
			}
                        int compareToKeyLow = pageKeyLow.compareTo(key);
			if (compareToKeyLow > 0)
				continue;
			int compareToKeyHigh = pageKeyHigh.compareTo(key);
			if ((compareToKeyLow < 0) && (compareToKeyHigh > 0)) {
				containingPages.clear();
				if (pendingPage.getCommitFlag())
					pendingPage = pendingPage.makeCopy(true); 
				containingPages.appendPage(pendingPage);
				return containingPages;
			}
			if (containingPage == null) {
				containingPage = pendingPage;
				containingPages.appendPage(pendingPage);
				continue;
			}
			int diff = (containingPage.getLowKey()).
				compareTo(pageKeyLow);
			if (diff < 0) {
				containingPage = pendingPage;
				containingPages.clear();
			}
			if (diff <= 0)
				containingPages.appendPage(pendingPage);
		}
		SkyDbPage nextPage;
		if (delayedWriteFlag) {
			try {
				updateQueueLock.acquireSharedLock();
				int todoCount = delayedPages.size();
				while (todoCount-- > 0) {
					nextPage = (SkyDbPage)
						delayedPages.elementAt(todoCount);
					int pageNo = nextPage.getPageNo();
					if (nextPage.getObjectId() != objectId)
						continue;
					if (nextPage.getPageType()
						!= 64) {
						foundPageNos.appendPageNo(pageNo);
						continue;
					}
					// Skip this index tree page if it's already been
					// scanned.
					if (foundPageNos.containsPageNo(pageNo))
						continue;
					foundPageNos.appendPageNo(pageNo);
					String nextPageKeyLow = nextPage.getLowKey();
					String nextPageKeyHigh = nextPage.getHighKey();
					if (containingPage == null) {
		                                if (lowPage == null) {
							lowPage = nextPage;
							lowPages.appendPage(nextPage);
						} else {
							int compare = (lowPage.getLowKey()).
								compareTo(nextPageKeyLow);
							if (compare > 0) {
								lowPage = nextPage;
								lowPages.clear();
							}
							if (compare >= 0) {
								if (!lowPages.containsPage(nextPage))
									lowPages.appendPage(nextPage);
							}
                                                }
						if (highPage == null) {
							highPage = nextPage;
							highPages.appendPage(nextPage);
						} else {
							int compare = (highPage.getHighKey()).
								compareTo(nextPageKeyHigh);
							if (compare < 0) {
								highPage = nextPage;
								highPages.clear();
							}
							if (compare <= 0) {
								if (!highPages.containsPage(nextPage))
									highPages.appendPage(nextPage);
							}
						}
					}				
					int compareToKeyLow = nextPageKeyLow.compareTo(key);
					if (compareToKeyLow > 0)
						continue;
					int compareToKeyHigh = nextPageKeyHigh.compareTo(key);
					if ((compareToKeyLow < 0) && (compareToKeyHigh > 0)) {
						containingPages.clear();
						containingPages.appendPage(nextPage.makeCopy(true));
						return containingPages;
					}
					if (containingPage == null) {
						containingPage = nextPage;
						containingPages.appendPage(nextPage);
						continue;
					}
					int diff = (containingPage.getLowKey()).
						compareTo(nextPageKeyLow);
					if (diff < 0) {
						containingPage = nextPage;
						containingPages.clear();
					}
					if (diff <= 0)
						containingPages.appendPage(nextPage);
				}
                        } finally {
				updateQueueLock.release();
			}
		}		
		boolean alreadyLocked = crossReferenceLock.hasLock(); 
		try {
			if (!alreadyLocked) {
				crossReferenceLock.acquireSharedLock();
			}
			for (int i = 0; i < xrefCount; i++) {
				int pageNo = xrefEntries[i].getPageNo();
				if ((xrefEntries[i].getObjectId() == objectId)
					&& (xrefEntries[i].getPageType()
					== 64)
					&& (!foundPageNos.containsPageNo(pageNo))) {
					try {
						pageCacheLock.acquireExclusiveLock();
						nextPage = pageCache.get(pageNo);
						if (nextPage != null)
							updatePageCache(nextPage);
					} finally {
						pageCacheLock.release();
					}
					if (nextPage == null) {
						try {
							fileLock.acquireExclusiveLock();
							nextPage = readPage(i);
                                                } finally {
							fileLock.release();
						}
						if (nextPage != null) {
							try {
								pageCacheLock.acquireExclusiveLock();
								updatePageCache(nextPage);
							} finally {
								pageCacheLock.release();
							}
						}
					}
					if (nextPage == null)
						continue;
					String nextPageKeyLow = nextPage.getLowKey();
					String nextPageKeyHigh = nextPage.getHighKey();
					if (containingPage == null) {
		                                if (lowPage == null) {
							lowPage = nextPage;
							lowPages.appendPage(nextPage);
						} else {
							int compare = (lowPage.getLowKey()).
								compareTo(nextPageKeyLow);
							if (compare > 0) {
								lowPage = nextPage;
								lowPages.clear();
							}
							if (compare >= 0) {
								if (!lowPages.containsPage(nextPage))
									lowPages.appendPage(nextPage);
							}
                                                }
						if (highPage == null) {
							highPage = nextPage;
							highPages.appendPage(nextPage);
						} else {
							int compare = (highPage.getHighKey()).
								compareTo(nextPageKeyHigh);
							if (compare < 0) {
								highPage = nextPage;
								highPages.clear();
							}
							if (compare <= 0) {
								if (!highPages.containsPage(nextPage))
									highPages.appendPage(nextPage);
							}
						}
					}
							
					int compareToKeyLow = nextPageKeyLow.compareTo(key);
					if (compareToKeyLow > 0)
						continue;
					int compareToKeyHigh = nextPageKeyHigh.compareTo(key);
					if ((compareToKeyLow < 0) && (compareToKeyHigh > 0)) {
						containingPages.clear();
						containingPages.appendPage(nextPage.makeCopy(true));
						return containingPages;
					}
					if (containingPage == null) {
						containingPage = nextPage;
						containingPages.appendPage(nextPage);
					} else {
						int diff = (containingPage.getLowKey()).
							compareTo(nextPageKeyLow);
						if (diff < 0) {
							containingPage = nextPage;
							containingPages.clear();
						}
						if (diff <= 0)
							containingPages.appendPage(nextPage);
					}
				}
			}
		} finally {
			if (!alreadyLocked)
				crossReferenceLock.release();
		}
		if (containingPage != null)
			return containingPages.makeCopy(true);
		if ((lowPage != null) && (lowPage.getLowKey().compareTo(key) > 0))
			return lowPages.makeCopy(true);
		if ((highPage != null) && (highPage.getHighKey().compareTo(key) < 0))
			return highPages.makeCopy(true);
		if (!createFlag)
			return null;
		// Here a new index page must be created.
		nextPage = 	
			new SkyDbPage(getNextPageNo(), 64, objectId);
		return new SkyDbPageSet(nextPage);
	}
	
	// Find a page of the specified type and object ID with at
	// least the specified number of bytes free, optionally
	// creating a new one.
	private final SkyDbPage findPageForUpdate(
		SkyDbConnection connection, int pageType,
		int objectId, int bytesRequired, 
		SkyDbPageNoSet excludePageNos,
		boolean createFlag)
		throws SkyDbException {
		// Sources are tried newest first: the connection's pages, the delayed queue, then the
		// XREF. A version failing the type or space test adds its number to excludePageNos, so an
		// older version of that page elsewhere is not used. The excludePageNos passed in is
		// changed by this. pageType or objectId below 0 match any; a new page gets 0 for either.
		if (excludePageNos == null)
			excludePageNos = new SkyDbPageNoSet();
		SkyDbPage[] pendingPages =
		        connection.getUncommittedPages();
		int count = pendingPages.length;
		while (count-- > 0) {
			SkyDbPage pendingPage = pendingPages[count];
			if ((objectId >= 0) && 
				(pendingPage.getObjectId() != objectId))
				continue;
			int pageNo = pendingPage.getPageNo();
			if (((pageType >= 0) &&
				(pendingPage.getPageType() != pageType))
				|| ((bytesRequired >= 0) && 
				(pendingPage.getBytesFree() < bytesRequired))) {
				excludePageNos.appendPageNo(pageNo);
				continue;
			}
			if (!excludePageNos.containsPageNo(pageNo)) {
				// A page carrying the commit flag is copied before being handed out for changes.
				if (pendingPage.getCommitFlag())
					pendingPage = pendingPage.makeCopy(true);
				return pendingPage;
			}
		}
		SkyDbPage nextPage;
		SkyDbPage thisPage;
		int nextPageNo;
		if (delayedWriteFlag) {
			try {
				updateQueueLock.acquireSharedLock();
				int todoCount = delayedPages.size();
				while (todoCount-- > 0) {
					nextPage = (SkyDbPage)
						delayedPages.elementAt(todoCount);
					nextPageNo = nextPage.getPageNo();
					if ((objectId >= 0) && 
						(nextPage.getObjectId() != objectId))
						continue;
					if (((pageType >= 0) &&
						(nextPage.getPageType() != pageType))
						|| ((bytesRequired >= 0) &&
						(nextPage.getBytesFree() < bytesRequired))) {
						excludePageNos.appendPageNo(nextPageNo);
						continue;
					}
					if (!excludePageNos.containsPageNo(nextPageNo))
						return nextPage.makeCopy(true);
				}
                        } finally {
				updateQueueLock.release();
			}
		}		
		boolean alreadyLocked = crossReferenceLock.hasLock(); 
		try {
			if (!alreadyLocked) {
				crossReferenceLock.acquireSharedLock();
			}
			for (int i = 0; i < xrefCount; i++) {
				nextPageNo = xrefEntries[i].getPageNo();
				// The XREF figures only pre-filter. The page is then taken from the cache or disk,
				// and its free space is checked again before use.
				if (((objectId >= 0) && 
					(xrefEntries[i].getObjectId() != objectId))
					|| ((pageType >= 0) && 
					(xrefEntries[i].getPageType() != pageType))
					|| ((bytesRequired >= 0) && 
					(xrefEntries[i].getBytesFree() < bytesRequired))
					|| ((excludePageNos.containsPageNo(nextPageNo))))
					continue;
				try {
					pageCacheLock.acquireExclusiveLock();		
					thisPage = pageCache.get(nextPageNo);
					// Use the cached copy of the page if
					// there is one.
					if (thisPage != null) {
						if (thisPage.getBytesFree() >= bytesRequired) {
							updatePageCache(thisPage);
							return thisPage.makeCopy(true);
						}
						continue;
					}
				} finally {
					pageCacheLock.release();
				}
				// Here we must read the disk page to
				// verify the cross-reference
				try {
					fileLock.acquireExclusiveLock();
					thisPage = readPage(i);
				} finally {
					fileLock.release();
				}
				if ((thisPage == null) || (thisPage.getBytesFree() < bytesRequired))
					continue;
				try {
					pageCacheLock.acquireExclusiveLock();
					updatePageCache(thisPage);
				} finally {
					pageCacheLock.release();
				}
				return thisPage.makeCopy(true);
			}
		} finally {
			if (!alreadyLocked)
				crossReferenceLock.release();
		}
		// Here optionally create a new page of 
		// the specified type and object ID.
		return (!createFlag) ? null : new SkyDbPage(getNextPageNo(),
			((pageType >= 0) ? pageType : 0),
			((objectId >= 0) ? objectId : 0));
	}

	private final void dumpXref()
		throws SkyDbException {
		// The previous temp file is deleted only after the new one has been flushed and closed.
		// Example: the dump numbered 5 writes app.db.temp.5, then deletes app.db.temp.4; open()
		// uses the highest number it finds.
		try {
			// Write the XREF pages to disk in a new temp file
			SkyDbPageSet xrefPages = getXrefDumpPageSet();
			int commitNo = getNextCommitCount();
			String rbFileName = tempFilePath + commitNo;
			File rbFilePath = new File(rbFileName);
			FileOutputStream out =
				new FileOutputStream(rbFilePath);
			try {
				SkyDbPage[] tempPages = xrefPages.getPages();
				for (int i = 0; i < tempPages.length; i++) {
					out.write((tempPages[i]).getData());
				}
				out.flush();
			} finally {
				out.close();
			}
			// Delete the previous temp file
			rbFileName = tempFilePath + (commitNo - 1);
			new File(rbFileName).delete();
        	} catch (IOException ioe) {
                   	throw new SkyDbException(
                       	15, ioe);
		}
	}

	private final synchronized int getNextPageNo() {
		return ++lastPageNo;
	}
	
	/**
		Set the compressOnShutdownFlag setting.<p>
		If set (the default), close() moves the last
		pages of the database to the positions of free
		pages so that the database file can be
		shortened.<p>
		@param compressOnShutdownFlag Whether or not the database 
			will compress itself when it is closed.
	*/
	public final void setCompressOnShutdownFlag(
		boolean compressOnShutdownFlag) {
		this.compressOnShutdownFlag = compressOnShutdownFlag;
	}
		
	final SkyDbRowIterator selectRows(
		SkyDbConnection connection,
		String tableName, 
		SkyDbCriterion criterion, 
		SkyDbSortField[] sortFields) 
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, false);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			if (connection.getReadLocksFlag())
				acquireLock(connection, table.getLock(),
					true, true);
			if (criterion != null)
				criterion.prepare(table);
			SkyDbPageIterator pages = 
				getTablePageIterator(connection, table, criterion);
			boolean sortRequired = false;
			if (sortFields != null) {
	                        for (int i = sortFields.length; i-- > 0; ) {
					if (sortFields[i] != null) {   
	                                        sortFields[i].prepare(table);
						sortRequired = true;
					}
	                        }
			}
			SkyDbRowIterator rows =
				new SkyDbRowIterator(pages, criterion);
			// Rows are read into a SkyDbRowSet when sorting or when the connection auto-commits;
			// otherwise pages are read as the iterator advances.
			if (!sortRequired && (!connection.getAutoCommitFlag()))
				return rows;
			SkyDbRowSet rowSet = new SkyDbRowSet();
			SkyDbRow row;
			while ((row = rows.getNextRow()) != null)
				rowSet.appendRow(row);
			if (sortRequired)
				rowSet.sort(sortFields);
			return new SkyDbRowIterator(rowSet);
                } catch (Exception ex) {
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}

	final void dropTable(SkyDbConnection connection,
		String tableName)
		throws SkyDbException {
		try {
			acquireLock(connection, masterLock, false, false);
			acquireLock(connection, metadataLock, false, true);
			if (dataFile == null)
				throw new SkyDbException(
					7,
					"!ECSSDK_MSGFMT_SKYDB_DATABASE_NOT_OPEN");
			SkyDbTable table = getTable(tableName);
			acquireLock(connection, table.getLock(),
				true, true);
	        	SkyDbPageIterator pagesToDelete =
				new SkyDbPageIterator(this, connection);
			// Catalog pages: table, index, column and index column
			addToPageIterator(connection, pagesToDelete,
				null, 
				2 | 4 | 8 | 16, -1);
			addToPageIterator(connection, pagesToDelete,
				null, 32,
				table.getObjectId());
			// Delete the index tree pages for all indices
	                // attached to the table.
			SkyDbIndex[] indices = table.getIndices();
			for (int i = indices.length; i-- > 0; )
				addToPageIterator(connection, pagesToDelete,
					null, 64,
					indices[i].getObjectId());
					SkyDbPage page;
					while ((page = pagesToDelete.
						getNextPage()) != null) {
					// Mark all of this table's rows 
					// and index tree pages as unused; catalog
					// pages only lose the entries belonging
					// to this table.
					if ((page.getPageType() == 32)
						|| (page.getPageType() == 64)) {
						SkyDbPage newPage = page.makeCopy(true);
						newPage.setPageType(
							0);
						connection.addUncommittedPage(newPage);
						continue;
					}
					boolean modified = false;
					for (int i = page.getItemCount(); i-- > 0; ) {
						SkyDbRow entry = 
							(SkyDbRow) page.getItemAt(i); 
						if (!(entry.getStringValue(0)).
							equals(tableName))
							continue;
						if (!modified) {
							page = page.makeCopy(true);
							modified = true;
						}
						page.deleteItem(i);
					}
					if (modified) {
						if (page.getItemCount() == 0)
							page.setPageType(
								0);
						else {
							// First see if we can consolidate
							// the page's entries with
							// another page's.
							int bytesRequired = 
								page.getBytesUsed()
								- 20;
							SkyDbPageNoSet excludePageNos =
								new SkyDbPageNoSet();
							excludePageNos.appendPageNo( 
								page.getPageNo());
							SkyDbPage mergePage = findPageForUpdate(
								connection, page.getPageType(), -1,
								bytesRequired, excludePageNos, false);
							if (mergePage != null) {
								int entryCount = page.getItemCount();
								for (int i = 0; i < entryCount; i++)
									mergePage.appendItem(
									page.getItemAt(i));
								page.setPageType(
									0);
								connection.addUncommittedPage(
									mergePage);
							}
						}
						connection.addUncommittedPage(page);
					}
				}
			tables.remove(table.getName());
			connection.commit();
			if (traceFlag) {
	                        Log.info("!ECSSDK_MSGFMT_SKYDB_TRACE_DROPPED_TABLE",
					table.getName(), SkyDbUtilities.integerToString(table.getObjectId()));
			}
				} catch (Exception ex) {
			connection.discardUnsafeChanges();
			if (ex instanceof SkyDbException)
				throw (SkyDbException) ex;
			throw new SkyDbException(
				26, ex);
		}
	}


}
