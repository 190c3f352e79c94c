package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;
import au.com.velvaza.ecssdk.io.UnicodeCapableOutputStreamWriter;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Hashtable;

/**
* The FileStorageHandler class provides the file-system-backed implementation for the StorageHandler
* class.
*/
public final class FileStorageHandler extends StorageHandler {
	/**
	 * Layout under rootDirectory: each table is a directory named after its lowercased name,
	 * holding one file per row named by makeTableKey. Each index is a directory named after its
	 * lowercased index name, holding one file per index key (makeIndexKey) that lists its row
	 * names, one per line. The TYPE_ values are matched against StorageField.getType() in
	 * sortCompare.
	 */
	private static final int TYPE_STRING = 0;
	private static final int TYPE_LONG = 1;
	private static final int TYPE_DOUBLE = 2;
	/**
	 * These are never written into; eliminateRowsUsingIndices replaces them with new arrays when
	 * it adds key sections.
	 */
	private static final int[] EMPTY_INTS = new int[0];
	private static final String[] EMPTY_STRINGS = new String[0];
	// An internal unique ID for this file storage handler instance
	private int instanceId = 0;
	// The current state of the transaction
	private boolean transactionOpen = false;
	// Are we to rebuild indexes when we open the storage handler?
	private boolean rebuildIndexes = false;
	// A counter used to help assign unique IDs to FileStorageHandler instances
	private static int instanceCount = 0;
	// The name of the root directory in which we keep our files
	private String rootDirectory = "";
	// Flag indicating whether non-ASCII text is to be saved as Unicode or UTF-8
	private boolean unicodeEnabled = false;

	/**
	 * Retrieves and processes each row in a table subject to certain criteria.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows should be mapped.
	 * @param criterion
	 * 		An optional selection criterion.
	 * @param order
	 * 		An optional ordering specification.
	 * @param processor
	 * 		The handler that is to process rows as they are created from the storage handler.
	 *
	 * @return
	 * 		The number of rows that were processed.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred reading or mapping the row.
	 */
	public final int processWhere(String mappingClassName, StorageSelectCriterion criterion, StorageOrderSpecification[] order, StorageItemProcessor processor)
		throws StorageException
	{
		int retval = 0;
		try {
			StorageTable table;
			table = StorageHandler.getTable(mappingClassName); // Determine the table and index information
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			// Directory names are lowercased, so tables whose names differ only in case share a
			// directory; index directories sit beside them under the same root.
			String tableDir = rootDirectory + tableName.toLowerCase();

			File directory = new File(tableDir); // Locate the directory holding the table's rows
			// A table with no directory yet has no rows.
			if (!directory.exists())
				return 0;

			StorageField[] savedFieldList = table.getFields();
			String[] filenameList = directory.list(new StorageFileFilter());
			// list returns null when the path cannot be listed as a directory; this is treated as
			// no rows.
			if (filenameList == null)
				filenameList = new String[0];
			int itemCount = filenameList.length;

			// Get rid of the rows that don't match the selection criterion
			if (criterion != null) {
				ObjectHandle filenameListHandle = new ObjectHandle(filenameList);
				eliminateRows(savedFieldList, table.getIndices(), criterion, tableDir, filenameListHandle, null);
				filenameList = (String[])filenameListHandle.get();
				itemCount = filenameList.length;
			}

			// Sort the remaining rows in the correct order
			if (order != null && order.length > 0)
				sortRows(savedFieldList, order, tableDir, true, filenameList, null);

			StringBuffer pathName = new StringBuffer();
			pathName.append(tableDir);
			pathName.append(File.separator);
			int pathName_BaseLen = pathName.length();

			// Process each row in the list
			for (int i = 0; i < itemCount; i++) {
				pathName.setLength(pathName_BaseLen);
				pathName.append(filenameList[i]);
				String fileNameStr = pathName.toString();

				File rowFile = new File(fileNameStr);
				StorageProperties properties = new StorageProperties(savedFieldList.length);
				String rowData;
				try {
					rowData = FileUtil.readFile(rowFile, unicodeEnabled); // Read the disk file and create a Storable object
				}
				catch (Exception e) {
					// Only an entry that is a directory may fail to read and be skipped; any other
					// read failure ends the call.
					if (rowFile.isDirectory())
						continue;
					throw e;
				}
				properties.loadFromString(rowData);
				Storable object = reconstruct(table, properties);
				retval++;

				// Returning false stops the scan; the count includes the row that stopped it.
				if (!(processor.process(table, object)))
					return retval;
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}

		return retval;
	}

	/* end-of-subroutine processWhere() */
	/**
	 * Retrieves multiple rows from a table subject to certain criteria.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows should be mapped.
	 * @param criterion
	 * 		An optional selection criterion.
	 * @param order
	 * 		An optional ordering specification.
	 *
	 * @return
	 * 		An array of mapped objects representing the rows that were retrieved from the
	 * 		storage handler.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred reading or mapping the row.
	 */
	public final Storable[] fetchWhere(String mappingClassName, StorageSelectCriterion criterion, StorageOrderSpecification[] order)
		throws StorageException
	{
		try {
			StorageTable table;
			// Determine the table and index information
			table = StorageHandler.getTable(mappingClassName);
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			String tableDir = rootDirectory + tableName.toLowerCase();

			// Locate the directory holding the table's rows
			File directory = new File(tableDir);
			if (!directory.exists())
				return (new Storable[0]);

			StorageField[] savedFieldList = table.getFields();
			String[] filenameList = directory.list(new StorageFileFilter());
			if (filenameList == null)
				filenameList = new String[0];
			int itemCount = filenameList.length;
			// propertiesList runs parallel to filenameList, and an entry stays null until its row
			// is loaded. eliminateRows fills in the rows it had to read, and sortRows (called with
			// keysOnlyPermitted false) loads the rest.
			StorageProperties[] propertiesList = new StorageProperties[itemCount];

			// Get rid of the rows that don't match the selection criterion
			if (criterion != null) {
				ObjectHandle filenameListHandle = new ObjectHandle(filenameList), rowsHandle = new ObjectHandle(propertiesList);
				eliminateRows(savedFieldList, table.getIndices(), criterion, tableDir, filenameListHandle, rowsHandle);
				filenameList = (String[])filenameListHandle.get();
				propertiesList = (StorageProperties[])rowsHandle.get();
				itemCount = filenameList.length;
			}

			// Sort the remaining rows in the correct order
			if (order != null && order.length > 0)
				sortRows(savedFieldList, order, tableDir, false, filenameList, propertiesList);

			StringBuffer pathName = new StringBuffer();
			pathName.append(tableDir);
			pathName.append(File.separator);
			int pathName_BaseLen = pathName.length();

			// Ensure that we have every record's properties in an array
			for (int i = itemCount; i-- > 0;) {
				if (propertiesList[i] == null) {
					pathName.setLength(pathName_BaseLen);
					pathName.append(filenameList[i]);
					String fileNameStr = pathName.toString();

					File rowFile = new File(fileNameStr);
					// Read the disk file and load the properties with its contents
					propertiesList[i] = new StorageProperties(savedFieldList.length);
					String rowData;
					try {
						rowData = FileUtil.readFile(rowFile, unicodeEnabled);
					}
					catch (Exception e) {
						// A directory is not a row, so drop it from the lists
						if (rowFile.isDirectory()) {
							for (int j = i + 1; j < itemCount; j++) {
								filenameList[j - 1] = filenameList[j];
								propertiesList[j - 1] = propertiesList[j];
							}
							itemCount--;
							continue;
						}
						throw e;
					}
					propertiesList[i].loadFromString(rowData);
				}
			}

			// Convert each StorageProperties object in the list into a Storable object
			Storable[] itemList = new Storable[itemCount];
			// itemCount already excludes removed directory entries.
			for (int i = itemCount; i-- > 0;)
				itemList[i] = reconstruct(table, propertiesList[i]);

			return itemList;
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine fetchWhere() */
	/**
	 * Deletes multiple rows from a table subject to certain criteria.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows are mapped.
	 * @param criterion
	 * 		An optional selection criterion.
	 *
	 * @return
	 * 		The number of rows that were deleted.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred writing the table to disk.
	 */
	public final int deleteWhere(String mappingClassName, StorageSelectCriterion criterion) throws StorageException
	{
		int deleteCount = 0;
		try {
			StorageTable table;
			// Determine the table and index information
			table = StorageHandler.getTable(mappingClassName);
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			// These locks ensure only a single file storage handler can update the table at a time
			synchronized (table) {
				String tableDir = rootDirectory + tableName.toLowerCase();
				File fileObj = new File(tableDir);
				// A missing table directory lists as null and deletes nothing.
				String[] filenameList = fileObj.list(new StorageFileFilter());
				if (filenameList == null)
					filenameList = new String[0];

				StorageIndex[] indexList = table.getIndices(); // Determine whether we need to keep our indexes up to date
				// Rows are read only when the table has indexes, to remove their index entries;
				// otherwise the name is all that is needed.
				StorageProperties[] properyList = indexList == null ? null : new StorageProperties[filenameList.length];

				// Get rid of the rows that don't match the selection criterion
				if (criterion != null) {
					ObjectHandle filenameListHandle = new ObjectHandle(filenameList), rowsHandle = indexList == null ? null : new ObjectHandle(properyList);
					eliminateRows(table.getFields(), table.getIndices(), criterion, tableDir, filenameListHandle, rowsHandle);
					filenameList = (String[])filenameListHandle.get();
					if (indexList != null)
						properyList = (StorageProperties[])rowsHandle.get();
				}

				StringBuffer pathName = new StringBuffer();
				pathName.append(tableDir);
				pathName.append(File.separator);
				int baseLen = pathName.length();

				// Delete each of the rows that are to be deleted
				int itemCount = filenameList.length;
				for (int i = itemCount; i-- > 0;) {
					pathName.setLength(baseLen);
					pathName.append(filenameList[i]);
					String fileNameStr = pathName.toString();

					File rowFile = new File(fileNameStr);
					// Update the row's index key values before we delete it
					if (properyList != null) {
						StorageProperties properties = properyList[i];
						if (properties == null) {
							String rowData;
							try {
								rowData = FileUtil.readFile(rowFile, unicodeEnabled);
							}
							catch (Exception e) {
								// A directory is not a row, so skip it
								if (rowFile.isDirectory())
									continue;
								throw e;
							}
							properties = new StorageProperties(table.getFields().length);
							properties.loadFromString(rowData);
						}
						// Index entries are removed before the file, using the row's values on
						// disk.
						updateIndices(table, filenameList[i], properties, null);
					}
					rowFile.delete();
					deleteCount++;
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}

		return deleteCount;
	}

	/* end-of-subroutine deleteWhere() */
	/**
	 * Deletes every row from the table.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows are mapped.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred writing the table to disk.
	 */
	public final void destroyTable(String mappingClassName) throws StorageException
	{
		try {
			StorageTable table;
			// Determine the table and index information
			table = StorageHandler.getTable(mappingClassName);
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			// Destroy the indexes first
			StorageIndex[] indexList = table.getIndices();
			if (indexList != null) {
				// Index directories are removed first. Each is named after its lowercased index
				// name under the same root as the table directory, so an index name and a table
				// name that match after lowercasing share a directory.
				for (int i = indexList.length; i-- > 0;) {
					String indexName = indexList[i].getName();
					FileUtil.recursiveDelete(rootDirectory + indexName.toLowerCase());
				}
			}
			FileUtil.recursiveDelete(rootDirectory + tableName.toLowerCase());
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine destroyTable() */
	/**
	 * Updates multiple rows in the table subject to certain criteria.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows are mapped.
	 * @param updates
	 * 		An array of the field updates that are to be made to all of the matching rows.
	 * @param criterion
	 * 		An optional selection criterion.
	 *
	 * @return
	 * 		The number of rows that were updated.
	 *
	 * @exception StorageException
	 * 		Thrown if a field was specified that does not exist.
	 */
	public final int updateWhere(String mappingClassName, StorageUpdateValue[] updates, StorageSelectCriterion criterion) throws StorageException
	{
		int updateCount = 0;
		try {
			StorageTable table;
			table = StorageHandler.getTable(mappingClassName); // Determine the table and index information
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			// These locks ensure only a single file storage handler can update the table at a time
			synchronized (table) {
				String tableDir = rootDirectory + tableName.toLowerCase();
				File fileObj = new File(tableDir);
				if (!fileObj.exists())
					return 0;

				StorageField[] savedFieldList = table.getFields();

				// Check whether we need to change the row's key fields or its index keys
				boolean updateRowKey = false;
				// Every update field is checked before any file is touched, so an unknown field
				// changes nothing.
				for (int i = updates.length; i-- > 0;) {
					String fieldName = updates[i].getFieldName();
					boolean matchFound = false;
					for (int j = savedFieldList.length; j-- > 0;) {
						if (savedFieldList[j].getName().equals(fieldName)) {
							matchFound = true;
							// Once any updated field has a key sequence number above 0,
							// updateRowKey stays true, and each row file is renamed to its new
							// key.
							updateRowKey = updateRowKey == false && savedFieldList[j].getKeySequenceNumber() <= 0 ? false : true;
							break;
						}
					}

					// Since this field does not exist, don't carry out the update
					if (!matchFound)
						throw new StorageException("!ECSSDK_MSGFMT_STORAGE_COLUMN_NOT_FOUND", fieldName, tableName);
				}

				// Determine which indexes will be involved in this update
				StorageIndex[] indexList = table.getIndices();
				// An index is involved when any of its fields is updated; other indexes keep their
				// entries unless the row key changes.
				boolean[] indexInvolved = null;
				if (indexList != null) {
					indexInvolved = new boolean[indexList.length];
					for (int i = indexList.length; i-- > 0;) {
						indexInvolved[i] = false;
						String[] indexFields = indexList[i].getFieldNames();
						for (int j = indexFields.length; j-- > 0;) {
							for (int k = updates.length; k-- > 0;) {
								if (updates[k].getFieldName().equals(indexFields[j])) {
									indexInvolved[i] = true;
									break;
								}
							}
							if (indexInvolved[i])
								break;
						}
					}
				}

				String[] filenameList = fileObj.list(new StorageFileFilter());
				if (filenameList == null)
					filenameList = new String[0];
				int itemCount = filenameList.length;

				// Get rid of the rows that don't match the selection criterion
				if (criterion != null) {
					ObjectHandle filenameListHandle = new ObjectHandle(filenameList);
					eliminateRows(savedFieldList, table.getIndices(), criterion, tableDir, filenameListHandle, null);
					filenameList = (String[])filenameListHandle.get();
					itemCount = filenameList.length;
				}

				StringBuffer pathName = new StringBuffer();
				pathName.append(tableDir);
				pathName.append(File.separator);
				int tableDir_baseLen = pathName.length();

				// Process each row in the resulting list
				for (int i = itemCount; i-- > 0;) {
					pathName.setLength(tableDir_baseLen);
					pathName.append(filenameList[i]);
					String fileName = pathName.toString();

					File rowFile = new File(fileName);
					// Read the disk file and create a Storable object
					StorageProperties properties = new StorageProperties(savedFieldList.length);
					String rowData;
					try {
						rowData = FileUtil.readFile(rowFile, unicodeEnabled);
					}
					catch (Exception e) {
						if (rowFile.isDirectory())
							continue;
						throw e;
					}
					properties.loadFromString(rowData);
					// properties keeps the values read from disk as the old index values; the
					// updates are applied to newProperties.
					StorageProperties newProperties = new StorageProperties(properties);
					for (int k = updates.length; k-- > 0;)
						newProperties.setString(updates[k].getFieldName(), updates[k].getFieldValue());

					// Determine the row's (possibly, new) key value
					String rowKey = filenameList[i], newRowKey = rowKey;
					if (updateRowKey)
						newRowKey = makeTableKey(tableName, table.getKeyFields(), newProperties);

					// Update any indexes (if the row key is changed, remove then re-add)
					if (indexList != null) {
						for (int k = indexList.length; k-- > 0;) {
							if (indexInvolved[k] || updateRowKey) {
								// A renamed row must leave the old key file under its old name and
								// join the new one under its new name, so removal and addition are
								// separate calls.
								if (updateRowKey) {
									updateIndex(table, indexList[k], rowKey, properties, null);
									updateIndex(table, indexList[k], newRowKey, null, newProperties);
								}
								else
									updateIndex(table, indexList[k], rowKey, properties, newProperties);
							}
						}
					}

					StorageProperties storableToWrite = newProperties;

					// Create a temporary file
					pathName.setLength(tableDir_baseLen);
					// Same temporary naming as store(): "<instanceId>.tmp" never matches a row
					// name, which always ends in '_'.
					pathName.append(instanceId);
					pathName.append(".tmp");
					String tempFileName = pathName.toString();
					File tempFile = new File(tempFileName);
					Writer writer;
					if (unicodeEnabled) {
						FileOutputStream stream = new FileOutputStream(tempFile);
						writer = new UnicodeCapableOutputStreamWriter(stream, 1);
					}
					else
						writer = new FileWriter(tempFile);
					try {
						writer.write(storableToWrite.saveToString());
					}
					finally {
						// The writer is closed before the old row is deleted, so a write failure
						// leaves the old row in place.
						writer.close();
					}

					/* Delete the old row file */
					rowFile.delete();

					// Determine the object's target file name
					String targetFileName;
					File targetFileSpec;
					// With a changed key the row is written under its new name; an existing row
					// with that name is replaced by the rename fallback below.
					if (updateRowKey) {
						pathName.setLength(tableDir_baseLen);
						pathName.append(newRowKey);
						targetFileName = pathName.toString();
						targetFileSpec = new File(targetFileName);
					}
					else {
						targetFileName = fileName;
						targetFileSpec = rowFile;
					}

					// Rename the temporary file
					if (!tempFile.renameTo(targetFileSpec)) {
						// Same fallback as store(): delete the target and retry; if that fails,
						// remove the temporary file and throw.
						if (tempFile.exists() && targetFileSpec.exists()) {
							targetFileSpec.delete();
							if (targetFileSpec.exists()) {
								tempFile.delete();
								throw new StorageException("!ECSSDK_MSGFMT_STORAGE_FILE_NOT_DELETED", targetFileName);
							}
						}
						tempFile.renameTo(targetFileSpec);
						if (tempFile.exists() || !targetFileSpec.exists()) {
							tempFile.delete();
							throw new StorageException("!ECSSDK_MSGFMT_STORAGE_FILE_NOT_CREATED", targetFileName);
						}
					}

					updateCount++;
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}

		return updateCount;
	}

	/* end-of-subroutine updateWhere() */
	/**
	 * Counts the number of rows in a table that match certain criteria.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows are mapped.
	 * @param criterion
	 * 		An optional selection criterion.
	 *
	 * @return
	 * 		The number of rows that matched the criteria.
	 *
	 * @exception StorageException
	 * 		Thrown if the criteria contains an unreferenced field or an invalid value type.
	 */
	public final int countRows(String mappingClassName, StorageSelectCriterion criterion) throws StorageException
	{
		int itemCount = 0;
		try {
			StorageTable table;
			// Determine the table and index information
			table = StorageHandler.getTable(mappingClassName);
			if (table == null)
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_NOT_REGISTERED", mappingClassName);
			String tableName = mappingClassName;
			String tableDir = rootDirectory + tableName.toLowerCase();

			// Locate the directory holding the table's rows
			File fileObj = new File(tableDir);
			if (fileObj.exists()) {
				String[] filenameList = fileObj.list(new StorageFileFilter());
				if (filenameList == null)
					itemCount = 0;
				else if (criterion == null)
					itemCount = filenameList.length;
				else {
					ObjectHandle filenameListHandle = new ObjectHandle(filenameList);
					eliminateRows(table.getFields(), table.getIndices(), criterion, tableDir, filenameListHandle, null);
					itemCount = ((String[])filenameListHandle.get()).length;
				}
			}
			else
				itemCount = 0;
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}

		return itemCount;
	}

	/* end-of-subroutine countRows() */
	/**
	 * Deletes a table index from the storage handler. This operation must be implemented by the
	 * storage handler; however, it is optional for the storage handler to actually drop the
	 * index.
	 *
	 * @param mappingClassName
	 * 		The name of the Storable-derived class to which the rows are mapped.
	 * @param indexStorageName
	 * 		The internal name of the storage index.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred trying to drop the table index.
	 */
	public final void destroyIndex(String mappingClassName, String indexStorageName) throws StorageException
	{
		try {
			// mappingClassName is not used; the index directory is found from its name alone.
			FileUtil.recursiveDelete(rootDirectory + indexStorageName.toLowerCase()); // Delete the index directory and its files
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine destroyIndex() */
	/**
	 * Makes sure that the directories for the table and its indexes exist and can be written,
	 * and rebuilds the indexes if that is required.
	 *
	 * @param table
	 * 		The description of the table that has to be created or modified.
	 * @param interactivePermitted
	 * 		Are we permitted to prompt the user for assistance?
	 * @param isRegistration
	 * 		Are we creating the table in response to a table registration request?
	 *
	 * @return
	 * 		Always false.
	 *
	 * @exception StorageException
	 * 		Thrown if a directory cannot be accessed or created, or an index cannot be rebuilt.
	 */
	public final boolean checkTable(StorageTable table, boolean interactivePermitted, boolean isRegistration) throws StorageException
	{
		try {
			// Perform a sanity check to ensure the root directory exists and can be accessed
			File rdirObj = new File(rootDirectory);
			if (rdirObj.exists()) {
				if (!rdirObj.canWrite())
					throw new StorageException("!ECSSDK_MSGFMT_STORAGE_ROOT_DIR_ACCESS", rootDirectory);
			}
			else if (!rdirObj.mkdirs())
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_ROOT_DIR_CREATE", rootDirectory);

			// Make sure that a directory exists in which the table can store its rows
			String tableName = table.getName();
			String tableDir = rootDirectory + tableName.toLowerCase();
			File fileObj = new File(tableDir);
			if (fileObj.exists()) {
				if (!fileObj.canWrite())
					throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_DIR_ACCESS", tableDir);
			}
			else if (!fileObj.mkdirs())
				throw new StorageException("!ECSSDK_MSGFMT_STORAGE_TABLE_DIR_CREATE", tableDir);

			// Make sure that a directory also exists in which each of the table's indexes can store details
			StorageIndex[] indexList = table.getIndices();
			if (indexList != null) {
				for (int i = 0; i < indexList.length; i++) {
					String indexName = indexList[i].getName();
					String indexDir = rootDirectory + indexName.toLowerCase();
					File indexObj = new File(indexDir);
					if (indexObj.exists()) {
						if (!indexObj.canWrite())
							throw new StorageException("!ECSSDK_MSGFMT_STORAGE_INDEX_DIR_ACCESS", indexDir);
					}
					else if (!indexObj.mkdirs())
						throw new StorageException("!ECSSDK_MSGFMT_STORAGE_INDEX_DIR_CREATE", indexDir);
				}
			}

			// Finally, rebuild the indexes, if required
			if (interactivePermitted & rebuildIndexes) {
				// The primary pass runs first because it may rename row files, and the secondary
				// indexes record row file names.
				buildPrimaryIndex(table);
				if (indexList != null) {
					for (int i = 0; i < indexList.length; i++)
						buildSecondaryIndex(table, indexList[i]);
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}

		return false;
	}

	/* end-of-subroutine checkTable() */
	/**
	 * Builds a primary table index.
	 *
	 * @param table
	 * 		The table for which the primary index is required.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurs creating the index.
	 */
	public final void buildPrimaryIndex(StorageTable table) throws StorageException
	{
		try {
			String tableName = table.getName();
			synchronized (table) {
				String tableDir = rootDirectory + tableName.toLowerCase();
				File fileObj = new File(tableDir);
				if (fileObj.exists()) {
					// Get a list of the files in the table directory
					String[] filenameList = fileObj.list(new StorageFileFilter());
					if (filenameList == null)
						filenameList = new String[0];
					StorageField[] fields = table.getFields();

					StringBuffer pathName = new StringBuffer();
					pathName.append(tableDir);
					pathName.append(File.separator);
					int prefixLen = pathName.length();
					// Names are listed once up front, so renamed files are not visited again.
					for (int i = filenameList.length; i-- > 0;) {
						pathName.setLength(prefixLen);
						pathName.append(filenameList[i]);
						String fileName = pathName.toString();

						// Initialize the object with the contents of the file
						File rowObj = new File(fileName);
						String rdata;
						try {
							rdata = FileUtil.readFile(rowObj, unicodeEnabled);
						}
						catch (Exception e) {
							// A file that vanished or a directory is skipped; any other read
							// failure is rethrown.
							if (!rowObj.isDirectory() && rowObj.exists())
								throw e;
							continue;
						}
						// Initialize the properties with the contents of the file
						StorageProperties properties = new StorageProperties(fields.length);
						properties.loadFromString(rdata);

						// Determine whether we need to rename the file
						String newFilename = makeTableKey(tableName, table.getKeyFields(), properties);
						// A row whose name differs from the key computed from its own values is
						// renamed to that key.
						if (!newFilename.equals(filenameList[i])) {
							pathName.setLength(prefixLen);
							pathName.append(newFilename);
							String newFileName = pathName.toString();
							File newRowFileSpec = new File(newFileName);
							rowObj.renameTo(newRowFileSpec);
						}
					}
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine buildPrimaryIndex() */
	/**
	 * Creates (again, if necessary) a secondary table index.
	 *
	 * @param table
	 * 		The table with which the index is associated.
	 * @param index
	 * 		The description of the desired index.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred rebuilding the index.
	 */
	public final void buildSecondaryIndex(StorageTable table, StorageIndex index) throws StorageException
	{
		try {
			String tableName = table.getName();
			synchronized (table) {
				String tableDir = rootDirectory + tableName.toLowerCase();
				String indexName = index.getName();
				String indexDir = rootDirectory + indexName.toLowerCase();
				File directory = new File(indexDir);

				// If the directory and/or its files are missing, create them
				if (directory.exists()) {
					if (!directory.canWrite())
						throw new StorageException("!ECSSDK_MSGFMT_STORAGE_INDEX_DIR_ACCESS", indexDir);
					// Wipe the slate clean
					String[] fileList = directory.list();
					if (fileList == null)
						fileList = new String[0];
					StringBuffer pathName = new StringBuffer();
					pathName.append(indexDir);
					pathName.append(File.separator);
					int prefixLen = pathName.length();
					for (int i = 0; i < fileList.length; i++) {
						pathName.setLength(prefixLen);
						pathName.append(fileList[i]);
						String fileNameStr = pathName.toString();
						File fileObj = new File(fileNameStr);
						fileObj.delete();
					}
				}
				else
				if (!directory.mkdirs())
					throw new StorageException("!ECSSDK_MSGFMT_STORAGE_INDEX_DIR_CREATE", indexDir);

				// Read from all of the rows and determine the value of their indexed fields
				StorageFileFilter tableFileFilter = new StorageFileFilter();
				String[] filenameList = new File(tableDir).list(tableFileFilter);
				if (filenameList == null)
					filenameList = new String[0];
				StringBuffer pathName = new StringBuffer();
				pathName.append(tableDir);
				pathName.append(File.separator);
				int prefixLen = pathName.length();
				int fieldCount = table.getFields().length;

				for (int i = filenameList.length; i-- > 0;) {
					pathName.setLength(prefixLen);
					pathName.append(filenameList[i]);
					String fileName = pathName.toString();

					File rowFile = new File(fileName);
					// Load the properties with the contents of this row
					StorageProperties properties = new StorageProperties(fieldCount);
					String rdata;
					try {
						rdata = FileUtil.readFile(rowFile, unicodeEnabled);
					}
					catch (Exception e) {
						// A row that vanished since the listing, or a directory, is skipped; other
						// read failures stop the rebuild.
						if (rowFile.exists()) {
							if (!rowFile.isDirectory())
								throw new StorageException(e);
						}
						continue;
					}
					properties.loadFromString(rdata);
					String indexKey = makeIndexKey(indexName, index.getFieldNames(), properties);

					// Add the file name to the specific key file
					String keyFileName = indexDir + File.separator + indexKey;
					// Append mode adds one line per row to its key file; the directory was emptied
					// above, so no old names remain.
					FileWriter recordFile = new FileWriter(keyFileName, true);
					recordFile.write((String)filenameList[i]);
					recordFile.write('\n');
					recordFile.flush();
					recordFile.close();
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine buildSecondaryIndex() */
	/**
	 * Marks a transaction as open.
	 *
	 * @exception StorageException
	 * 		Not thrown by this storage handler.
	 */
	public final void beginTransaction() throws StorageException
	{
		// Only a flag is kept; every write goes straight to disk, and rollback undoes nothing.
		transactionOpen = true;
	}

	/* end-of-subroutine beginTransaction() */
	/**
	 * Marks the current transaction as closed. The changes are already on disk.
	 *
	 * @exception StorageException
	 * 		Not thrown by this storage handler.
	 */
	public final void commitTransaction() throws StorageException
	{
		transactionOpen = false;
	}

	/* end-of-subroutine commitTransaction() */
	/**
	 * Returns an indicator of whether the storage handler still has an open transaction.
	 *
	 * @return
	 * 		True if the instance still has an open transaction.
	 */
	public final boolean hasOpenTransaction()
	{
		return transactionOpen;
	}

	/* end-of-subroutine hasOpenTransaction() */
	/**
	 * Marks the current transaction as closed. No changes are undone.
	 *
	 * @exception StorageException
	 * 		Not thrown by this storage handler.
	 */
	public final void rollbackTransaction() throws StorageException
	{
		transactionOpen = false;
	}

	/* end-of-subroutine rollbackTransaction() */
	/**
	 * Closes the storage handler. Nothing needs to be released.
	 *
	 * @param commitOK
	 * 		Should we permit the committing of any part-completed operation?
	 *
	 * @exception StorageException
	 * 		Not thrown by this storage handler.
	 */
	public final void close(boolean commitOK) throws StorageException
	{
	}

	/* end-of-subroutine close() */
	/**
	 * Indicates whether the storage handler is valid, according to the implementation.
	 *
	 * @return
	 * 		Always true.
	 */
	public final boolean isStillValid()
	{
		return true;
	}

	/* end-of-subroutine isStillValid() */
	/**
	 * Stores a single row in the table. If the row already exists, it is replaced.
	 *
	 * @param object
	 * 		The object containing the data for the row.
	 * @param canCreate
	 * 		Should the row (or table) be created if it does not yet exist?
	 * @param canUpdate
	 * 		Should the row be replaced if it already exists?
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurs writing the table to disk or it is not possible to
	 * 		comply with the requested create/update permissions.
	 */
	public final void store(Storable object, boolean canCreate, boolean canUpdate) throws StorageException
	{
		try {
			// Determine the table and index information
			StorageTable table = object.getStorageTable();
			// Locking on the StorageTable serialises this with deleteWhere, updateWhere and the
			// index builders, which lock their table the same way.
			synchronized (table) { // Obtain mutual exclusion to ensure atomic storage
				String tableName = table.getName();
				StorageIndex[] indexList = table.getIndices();
				StorageField[] savedFieldList = table.getKeyFields();

				// Determine the name of the file in which to store the row
				StorageProperties properties = object.getStorageProperties(table);
				String rowKey = makeTableKey(tableName, savedFieldList, properties);

				StringBuffer pathName = new StringBuffer();
				pathName.append(rootDirectory);
				pathName.append(tableName.toLowerCase());
				pathName.append(File.separator);
				int baseLen = pathName.length();

				pathName.append(rowKey);
				String fileNameStr = pathName.toString();

				File rowFile = new File(fileNameStr);
				boolean fileExists = false;
				StorageProperties oldProperties = null;

				// The existence check enforces canCreate and canUpdate and fetches old index
				// values; with both allowed and no indexes, the row is written without it.
				if (!canCreate || !canUpdate || indexList != null) {
					if (rowFile.exists()) {
						// If we are only supposed to create the row, indicate the error
						if (!canUpdate)
							throw new StorageDuplicateItemException("!ECSSDK_MSGFMT_STORAGE_ITEM_ALREADY_EXISTS", fileNameStr);
						fileExists = true;
					}
					else if (!canCreate)
						// Otherwise, if only updating is allowed, indicate an error if the rows does not actually exist in the storage
						throw new StorageMissingItemException("!ECSSDK_MSGFMT_STORAGE_ITEM_NOT_FOUND", fileNameStr);

					// Read the old property values from the row, if necessary
					if (indexList != null) {
						// The old row is read so its previous index keys can be removed; for a new
						// row oldProperties stays null and only new keys are added.
						if (fileExists) {
							String srow = FileUtil.readFile(rowFile, unicodeEnabled); // Convert the storage row into a Storable object
							oldProperties = new StorageProperties(table.getFields().length);
							oldProperties.loadFromString(srow);
						}

						// Make the necessary amendments to the indexes
						updateIndices(table, rowKey, oldProperties, properties);
					}
				}

				/* Finally, write the new row to disk */
				pathName.setLength(baseLen);
				// The temporary name "<instanceId>.tmp" never matches a row name, since row names
				// end in '_', and each handler instance has its own id.
				pathName.append(instanceId);
				pathName.append(".tmp");
				String tempFileName = pathName.toString();

				File tempFile = new File(tempFileName);
				Writer writer;
				if (unicodeEnabled)
					writer = new UnicodeCapableOutputStreamWriter(new FileOutputStream(tempFile), 1);
				else
					writer = new FileWriter(tempFile);
				try {
					writer.write(properties.saveToString());
				}
				finally {
					// The writer is closed before the old row is touched, so a failure up to here
					// leaves the old row intact.
					writer.close();
				}

				/*
				 * When we've written successfully to the .tmp file, remove the old row data and
				 * rename the temporary file back to the base name
				 */
				if (fileExists)
					rowFile.delete();

				// If the rename fails, an existing target is deleted and the rename retried. This
				// covers a row that was not checked because both flags were true and there were no
				// indexes. If the target cannot be deleted or the retry fails, the temporary file
				// is removed and an exception thrown.
				if (!tempFile.renameTo(rowFile)) {
					if (tempFile.exists() && rowFile.exists()) {
						rowFile.delete();
						if (rowFile.exists()) {
							tempFile.delete();
							throw new StorageException("!ECSSDK_MSGFMT_STORAGE_FILE_NOT_DELETED", fileNameStr);
						}
					}
					tempFile.renameTo(rowFile);
					if (tempFile.exists() || !rowFile.exists()) {
						tempFile.delete();
						throw new StorageException("!ECSSDK_MSGFMT_STORAGE_FILE_NOT_CREATED", fileNameStr);
					}
				}
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine store() */
	/**
	 * Deletes a single row from the table.
	 *
	 * @param object
	 * 		The object containing the data for the row.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred writing the table to disk.
	 */
	public final void delete(Storable object) throws StorageException
	{
		try {
			StorageTable table = object.getStorageTable(); // Determine the table and index information
			synchronized (table) {
				String tableName = table.getName();
				StorageField[] savedFieldList = table.getKeyFields();

				// Determine the primary storage key for the row
				StorageProperties oldProperties = object.getStorageProperties(table);
				// The row key and the index keys come from the object's current values, not from the
				// row on disk.
				String rowKey = makeTableKey(tableName, savedFieldList, oldProperties);

				StringBuffer pathName = new StringBuffer();
				pathName.append(rootDirectory);
				pathName.append(tableName.toLowerCase());
				pathName.append(File.separator);
				pathName.append(rowKey);
				String fileNameStr = pathName.toString();

				// Delete the row from any indexes
				if (table.getIndices() != null)
					updateIndices(table, rowKey, oldProperties, null);

				File rowFileSpec = new File(fileNameStr);
				// File.delete reports failure by returning false, so a missing row raises no error.
				rowFileSpec.delete(); // Remove the actual row
			}
		}
		catch (StorageException e) {
			throw e;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-subroutine delete() */
	/**
	 * Stores multiple rows in the table, one after the other.
	 *
	 * @param objectArray
	 * 		The objects containing the data for the rows.
	 * @param canCreate
	 * 		Should the row (or table) be created if it does not yet exist?
	 * @param canUpdate
	 * 		Should the rows be replaced if they already exist in the table?
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred writing the table to disk or it was not possible
	 * 		to comply with the requested create/update permissions.
	 */
	public final void storeMany(Storable[] objectArray, boolean canCreate, boolean canUpdate) throws StorageException
	{
		// Each row is stored on its own; an exception stops the loop and leaves earlier rows
		// stored.
		for (int i = 0; i < objectArray.length; i++)
			store(objectArray[i], canCreate, canUpdate);
	}

	/* end-of-subroutine storeMany() */
	/**
	 * Deletes multiple rows from the table, one after the other.
	 *
	 * @param objectArray
	 * 		An array containing the objects whose rows are to be deleted.
	 *
	 * @exception StorageException
	 * 		Thrown if an error occurred writing the table to disk.
	 */
	public final void deleteMany(Storable[] objectArray) throws StorageException
	{
		// Each row is deleted on its own; an exception stops the loop and leaves earlier rows
		// deleted.
		for (int i = 0; i < objectArray.length; i++)
			delete(objectArray[i]);
	}

	/* end-of-subroutine deleteMany() */
	/**
	 * Constructor.
	 *
	 * @param rootDir
	 * 		The name of the root directory in which the file storage handler is to operate.
	 * @param unicodeEnabled
	 * 		Should all text be written as Unicode instead of UTF-8?
	 * @param useRebuild
	 * 		Are the indexes to be rebuilt when a table is checked?
	 */
	public FileStorageHandler(String rootDir, boolean unicodeEnabled, boolean useRebuild) {
		super();
		// Initialize the object with the passed root directory
		rootDirectory = rootDir;
		// rootDirectory must end with a separator because every path is built by appending a name
		// to it.
		if (!rootDirectory.endsWith(File.separator))
			rootDirectory += File.separator;
		this.unicodeEnabled = unicodeEnabled;
		rebuildIndexes = useRebuild;

		// Calculate a unique ID for this file storage handler object
		instanceId = getNextFileStorageHandlerNumber();
	}

	/* end-of-method Constructor */
	/**
	 * Retrieves the details of the root directory in which this handler is to operate from a
	 * configuration file.
	 *
	 * @param config
	 * 		The configuration file.
	 * @param optionsSection
	 * 		The options section within that file.
	 * @param storageSection
	 * 		The section for the specific storage handler.
	 *
	 * @return
	 * 		The newly-created storage handler object.
	 *
	 * @exception StorageException
	 * 		Thrown if a required configuration value is not present.
	 */
	public static final StorageHandler makeFromConfigFile(ConfigFile config, String optionsSection, String storageSection)
		throws StorageException
	{
		try {
			// Retrieve the root directory from the configuration file
			String rootDirectory = FileUtil.fixFileName(config.getString(storageSection, "!ECSSDK_CFGKEY_STORAGE_ROOT_DIRECTORY", "storage"));

			// Get other common information from the configuration file
			boolean unicodeFlag = config.getBoolean(optionsSection, "!ECSSDK_CFGKEY_UNICODE_ENABLED", false);
			boolean rebuildFlag = config.getBoolean(optionsSection, "!ECSSDK_CFGKEY_STORAGE_INDEX_REBUILD", false);

			// Create the object based on this information
			StorageHandler fileHandler = new FileStorageHandler(rootDirectory, unicodeFlag, rebuildFlag);
			return fileHandler;
		}
		catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/* end-of-method makeFromConfigFile() */
	/**
	 * A private method that returns the next unique integer.
	 *
	 * @return
	 * 		The next integer in the sequence.
	 */
	private static final synchronized int getNextFileStorageHandlerNumber() {
		// Synchronised so handlers built on different threads get distinct ids; the first id is 1.
		return ++instanceCount;
	}

	/**
	 * A private method that encodes the string so it is a valid path name but does not contain
	 * any underscore characters.
	 *
	 * @param inbuf
	 * 		The string to be encoded.
	 *
	 * @return
	 * 		The encoded string.
	 */
	private static final String stringEncode(String inbuf) {
		// Encoding rules, which stringDecode reverses. Uppercase letters and digits are kept, a
		// space becomes '+', other ASCII becomes "%XX" in uppercase hex, and any char above 127
		// becomes its UTF-8 bytes, each written as "%XX". A lone lowercase letter is written as
		// '#' plus its uppercase form. Two or more in a row open a run with '$' and are written in
		// uppercase; the run is closed by '$' only before the next uppercase letter. So "Hello"
		// gives "H$ELLO", "a_b" gives "#A%5F#B" and "aBc" gives "#AB#C". The output never contains
		// '_', which the key builders use as the field separator. It never contains a lowercase
		// letter either, so two encoded names cannot differ only in letter case.
		int readChar, writeChar;
		int inbuf_len = inbuf.length();
		StringBuffer retval = new StringBuffer(inbuf_len * 5 / 4);
		boolean isUppercaseMode = false;

		for (int i = 0; i < inbuf_len; i++) {
			readChar = inbuf.charAt(i);
			// Convert any alphabetic characters into the uppercase escape where necessary
			if (readChar >= 'A' && readChar <= 'Z') {
				/* If we were in a lowercase run, end it. */
				if (isUppercaseMode) {
					// The run must be closed here because the decoder lowercases every A-Z while a
					// run is open.
					retval.append('$');
					isUppercaseMode = false;
				}
				/* Uppercase letters are written as they are. */
				retval.append((char)readChar);
				continue;
			}
			else if (readChar >= 'a' && readChar <= 'z') {
				/*
				 * If we were not in a lowercase run we need to see if we need to start one or if
				 * we should use the single-character '#' escape.
				 */
				if (!isUppercaseMode) {
					// A run is only started when the next character is also lowercase
					if (i < inbuf_len - 1) {
						// A run is opened only when the following char is also lowercase; the last
						// char of the string can only take '#'.
						writeChar = inbuf.charAt(i + 1);
						if (writeChar >= 'a' && writeChar <= 'z')
							isUppercaseMode = true;
					}
					retval.append(isUppercaseMode ? '$' : '#');
				}
				// Shift to uppercase: 'a' (97) becomes 'A' (65).
				writeChar = readChar + 'A' - 'a';
				retval.append((char)writeChar);
			}
			else if (readChar >= '0' && readChar <= '9')
				retval.append((char)readChar); // Numbers do not need to be escaped
			else if (readChar == ' ')
				retval.append('+'); // Spaces are written as '+'
			else if (readChar <= 127)
				encodeChar(retval, readChar);
			else if (readChar <= 0x7ff) {
				// Two-byte UTF-8 for 0x80-0x7FF: 'é' (0xE9) gives bytes 0xC3 0xA9, written
				// "%C3%A9".
				encodeChar(retval, 0xc0 | (readChar >> 6));
				encodeChar(retval, 0x80 | (readChar & 0x3f));
			}
			else {
				// Three-byte UTF-8 for 0x800-0xFFFF; a surrogate pair is encoded as two separate
				// 16-bit units. Every byte here is below 256, so encodeChar always writes exactly
				// two hex digits.
				encodeChar(retval, (0xe0 | (readChar >> 12)));
				encodeChar(retval, (0x80 | ((readChar >> 6) & 0x3f)));
				encodeChar(retval, (0x80 | (readChar & 0x3f)));
			}

		}

		return retval.toString();
	}

	/* end-of-method stringEncode() */
	/**
	 * A private method that decodes an encoded string and returns the original contents of that
	 * string.
	 *
	 * @param inbuf
	 * 		The encoded string.
	 *
	 * @return
	 * 		The decoded string.
	 */
	private static final String stringDecode(String inbuf) {
		int readChar, tempChar;
		int inbuf_len = inbuf.length();
		StringBuffer retval = new StringBuffer(inbuf_len);
		boolean isUppercaseMode = false;
		// in_utf8 counts the continuation bytes still expected for the current UTF-8 sequence. It
		// starts at -1, so a stray continuation byte never brings it to 0 and is dropped.
		int in_utf8 = -1;
		int utf8_val = 0;

		for (int i = 0; i < inbuf_len; i++) {
			readChar = inbuf.charAt(i);
			switch (readChar) {
				case '+' :
					tempChar = ' ';
					break;
				case '$' :
					// '$' only toggles the lowercase run and produces no character.
					isUppercaseMode = !isUppercaseMode;
					continue;
				case '#' :
					// Handle safety escape
					if (i + 1 < inbuf_len) {
						// '#' followed by a letter yields that letter in lowercase; any other '#'
						// is kept literally.
						tempChar = inbuf.charAt(i + 1);
						if (tempChar >= 'A' && tempChar <= 'Z') {
							tempChar = 'a' + tempChar - 'A';
							i++;
						}
						else if (tempChar >= 'a' && tempChar <= 'z')
							i++;
						else
							tempChar = readChar;
					}
					else
						tempChar = readChar;
					break;
				case '%' :
					// Handle percent escape
					if (i + 2 < inbuf_len) {
						tempChar = inbuf.charAt(i + 1);
						// "%uXXXX" gives a 16-bit char directly and skips the UTF-8 assembly. It
						// needs all four hex digits; otherwise the '%' is kept and the following
						// chars are decoded on their own. stringEncode never writes this form.
						if (tempChar == 'u' || tempChar == 'U') {
							// Handle unicode escape.
							if (i + 5 < inbuf_len) {
								tempChar = inbuf.charAt(i + 2);
								int tempChar2 = inbuf.charAt(i + 3);
								int tempChar3 = inbuf.charAt(i + 4);
								int tempChar4 = inbuf.charAt(i + 5);
								int utf16hn = decodeDigit(tempChar);
								int utf16hl = decodeDigit(tempChar2);
								int utf16ln = decodeDigit(tempChar3);
								int utf16ll = decodeDigit(tempChar4);
								if (utf16hn >= 0 && utf16hl >= 0 && utf16ln >= 0 && utf16ll >= 0) {
									tempChar = utf16hn << 12 | utf16hl << 8 | utf16ln << 4 | utf16ll;
									i += 5;
									retval.append((char)tempChar);
									continue;
								}
							}
							tempChar = readChar;
						}
						else {
							// "%XX" yields one byte value, which then goes through the UTF-8
							// assembly below; a '%' without two hex digits is kept literally.
							int val1 = decodeDigit(tempChar);
							int val2 = decodeDigit(inbuf.charAt(i + 2));
							if (val1 < 0 || val2 < 0)
								tempChar = readChar;
							else {
								tempChar = val1 << 4 | val2;
								i += 2;
							}
						}
					}
					else
						tempChar = readChar;
					break;
				default :
					tempChar = readChar;
					// Inside a run only A-Z are lowered; digits and escapes pass unchanged, which
					// is why the encoder need not close a run before them.
					if (isUppercaseMode && (readChar >= 'A' && readChar <= 'Z'))
						tempChar = readChar + 'a' - 'A';
					break;
			}

			// Handle UTF-8 translation
			if ((tempChar & 0xc0) == 0x80) {
				// A continuation byte (10xxxxxx) shifts in its six bits, and the char is appended
				// once the expected count reaches 0. For "%C3%A9": 0xC3 expects one more byte with
				// value 0x03, then 0xA9 gives 0x03 << 6 | 0x29 = 0xE9, 'é'.
				utf8_val = tempChar & 0x3f | (utf8_val << 6);
				in_utf8--;
				if (in_utf8 == 0)
					retval.append((char)utf8_val);
			}
			else if ((tempChar & 0x80) == 0)
				retval.append((char)tempChar);
			else if ((tempChar & 0xe0) == 0xc0) {
				// A lead byte sets how many continuation bytes follow and keeps its own payload
				// bits.
				in_utf8 = 1;
				utf8_val = tempChar & 0x1f;
			}
			else if ((tempChar & 0xf0) == 0xe0) {
				in_utf8 = 2;
				utf8_val = tempChar & 0xf;
			}
			else if ((tempChar & 0xf8) == 0xf0) {
				in_utf8 = 3;
				utf8_val = tempChar & 0x7;
			}
			else if ((tempChar & 0xfc) == 0xf8) {
				in_utf8 = 4;
				utf8_val = tempChar & 0x3;
			}
			else {
				in_utf8 = 5;
				utf8_val = tempChar & 0x1;
			}
		}

		return retval.toString();
	}

	/* end-of-method stringDecode() */
	private static final int encodeDigit(int val) {
		// Maps 0-15 to an uppercase hex digit; anything else gives '?'.
		switch (val) {
			case 0 : return '0';
			case 1 : return '1';
			case 2 : return '2';
			case 3 : return '3';
			case 4 : return '4';
			case 5 : return '5';
			case 6 : return '6';
			case 7 : return '7';
			case 8 : return '8';
			case 9 : return '9';
			case 10 : return 'A';
			case 11 : return 'B';
			case 12 : return 'C';
			case 13 : return 'D';
			case 14 : return 'E';
			case 15 : return 'F';
			default : return '?';
		}
	} /* end-of-method encodeDigit() */
	private static final int decodeDigit(int val) {
		// Accepts either case; -1 marks a non-hex char, which the decoder uses to keep a '%'
		// literally.
		switch (val) {
			case '0' : return 0;
			case '1' : return 1;
			case '2' : return 2;
			case '3' : return 3;
			case '4' : return 4;
			case '5' : return 5;
			case '6' : return 6;
			case '7' : return 7;
			case '8' : return 8;
			case '9' : return 9;
			case 'A' :
			case 'a' : return 10;
			case 'B' :
			case 'b' : return 11;
			case 'C' :
			case 'c' : return 12;
			case 'D' :
			case 'd' : return 13;
			case 'E' :
			case 'e' : return 14;
			case 'F' :
			case 'f' : return 15;
			default : return -1;
		}
	} /* end-of-method decodeDigit() */
	private static final void encodeChar(StringBuffer appendBuf, int val) {
		// Writes val as '%' plus two hex digits, so val must be in 0-255; 95 gives "%5F".
		appendBuf.append('%');
		appendBuf.append((char)encodeDigit(val / 16));
		appendBuf.append((char)encodeDigit(val % 16));
	} /* end-of-method encodeChar() */
	/**
	 * A private method that returns a canonicalised string to be used as the row key for the
	 * specified table.
	 *
	 * @param mappingClassName
	 * 		The name of the table for which the key is required.
	 * @param fields
	 * 		A list of the fields comprising the key.
	 * @param properties
	 * 		The properties containing the actual field values.
	 *
	 * @return
	 * 		The canonicalised string containing the values of the specified table key fields.
	 *
	 * @exception StorageException
	 * 		Thrown if no key fields were specified, or an invalid field type was found.
	 */
	private static final String makeTableKey(String mappingClassName, StorageField[] fields, StorageProperties properties)
		throws StorageException
	{
		StringBuffer retval = new StringBuffer();

		for (int i = 0; i < fields.length; i++) {
			String value = properties.getString(fields[i].getName());
			// Each value is encoded and followed by '_', so a key always ends in '_' and has one
			// section per key field. Values "42" and "ab" give "42_$AB_". Because stringEncode
			// never writes '_', splitting a name on '_' recovers the values in key-field order,
			// which sortRows and eliminateRows rely on. An empty value still adds "_", so the key
			// is empty only when there are no key fields.
			retval.append(stringEncode(value)).append('_');
		}
		if (retval.length() == 0)
			throw new StorageException("!ECSSDK_MSGFMT_STORAGE_NO_KEY_FIELDS", mappingClassName);

		return retval.toString();
	}

	/* end-of-subroutine makeTableKey() */
	/**
	 * A private method that returns a canonicalised string to be used as an index key.
	 *
	 * @param indexStorageName
	 * 		The name of the table index for which the key is required.
	 * @param fields
	 * 		A list of the fields comprising the key.
	 * @param properties
	 * 		The properties containing the actual field values.
	 *
	 * @return
	 * 		The canonicalised string containing the values of the specified index keys.
	 *
	 * @exception StorageException
	 * 		Thrown if a field is not defined.
	 */
	private static final String makeIndexKey(String indexStorageName, String[] fields, StorageProperties properties)
		throws StorageException
	{
		StringBuffer retval = new StringBuffer();

		for (int i = 0; i < fields.length; i++) {
			String value = properties.getString(fields[i]);
			// Same layout as makeTableKey, over the index's field names; the result names a key
			// file in the index directory.
			retval.append(stringEncode(value)).append('_');
		}
		if (retval.length() == 0)
			throw new StorageException("!ECSSDK_MSGFMT_STORAGE_NO_INDEX_FIELDS", indexStorageName);

		return retval.toString();
	}

	/* end-of-subroutine makeIndexKey() */
	/**
	 * A private method that reads an index key file and records each row name listed in it,
	 * together with the given selection result. A missing file, or one that cannot be opened, is
	 * ignored.
	 *
	 * @param tableDir
	 * 		The directory containing the index.
	 * @param key
	 * 		The base key name for the index key file to be read.
	 * @param ht
	 * 		The table into which each row name is put.
	 * @param selectResult
	 * 		A result of a prior selection inquiry.
	 */
	private final void processIndexKey(String tableDir, String key, Hashtable ht, int selectResult) {
		BufferedReader reader = null;
		try {
			// tableDir here is an index directory path ending in a separator, so appending the key
			// gives the key file path.
			tableDir += key;
			Integer selectObj = new Integer(selectResult);
			if (unicodeEnabled)
				reader = new BufferedReader(new UnicodeCapableInputStreamReader(new FileInputStream(tableDir)));
			else
				reader = new BufferedReader(new FileReader(tableDir));
			String temp;
			while ((temp = reader.readLine()) != null) {
				// Every listed row name gets the same result. A name already present is
				// overwritten, so when several key files list a row, the last one read wins.
				ht.put(temp, selectObj);
			}
			reader.close();
		}
		catch (FileNotFoundException e) {
			// A missing key file means no rows have that key, so nothing is added.
			return;
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		finally {
			try {
				if (reader != null)
					reader.close();
			}
			catch (IOException e1) {
			}
		}

	}

	/* end-of-subroutine processIndexKey() */
	/**
	 * A private method that compares two storage objects and returns a positive value if the
	 * first is greater, negative if second is greater, or zero if they are identical.
	 *
	 * @param obj1
	 * 		The first object to be compared.
	 * @param obj2
	 * 		The second object to be compared.
	 * @param fields
	 * 		The fields to be compared.
	 * @param ascendingFlag
	 * 		An array of flags indicating whether each field is to be compared in ascending order.
	 *
	 * @return
	 * 		The result of the comparison.
	 *
	 * @exception StorageException
	 * 		Thrown if an incorrect field type is found.
	 */
	private static final int sortCompare(StorageProperties obj1, StorageProperties obj2, StorageField[] fields, boolean[] ascendingFlag)
		throws StorageException
	{
		try {
			// Iterate through each of the specified fields in turn
			for (int i = 0; i < fields.length; i++) {
				// Fields are compared in order and the first difference decides; a descending
				// field flips the sign. Fields of a type other than the three TYPE_ constants
				// compare as equal.
				int compareAmount = 0, rc;
				// Obtain descending order by reversing the comparison value
				if (ascendingFlag[i] == true)
					compareAmount = 1;
				else
					compareAmount = -1;

				// Carry out a comparison to determine the result of the comparison
				switch (fields[i].getType()) {
					case TYPE_STRING : // Compare alphabetically
						rc = obj1.getString(fields[i].getName()).compareTo(obj2.getString(fields[i].getName()));
						if (rc > 0)
							return compareAmount;
						if (rc < 0)
							return -compareAmount;
						break;
					case TYPE_LONG : // Compare as two long integers
						long obj1long = obj1.getLong(fields[i].getName(), 0), obj2long = obj2.getLong(fields[i].getName(), 0);
						if (obj1long > obj2long)
							return compareAmount;
						if (obj1long < obj2long)
							return -compareAmount;
						break;
					case TYPE_DOUBLE : // Compare as two double precision floating point values
						double obj1double = obj1.getDouble(fields[i].getName(), 0), obj2double = obj2.getDouble(fields[i].getName(), 0);
						if (obj1double > obj2double)
							return compareAmount;
						if (obj1double < obj2double)
							return -compareAmount;
						break;
				}
			}
		}
		catch (NullPointerException e) {
			// A null row sorts before any other; sortRows leaves a null entry for each directory
			// it skipped. Any other NullPointerException is rethrown.
			if (obj1 == null)
				return -1;
			if (obj2 == null)
				return 1;
			throw e;
		}

		// If we get to here, every field is the same
		return 0;
	}

	/* end-of-subroutine sortCompare() */
	/**
	 * A private method that swaps two entries in an array of names and their Storable objects.
	 *
	 * @param filenameList
	 * 		The array of names.
	 * @param rowsList
	 * 		The array of Storable objects.
	 * @param rowsList2
	 * 		An optional second array of Storable objects kept in step with the first.
	 * @param i
	 * 		The index of the first entry to be swapped.
	 * @param j
	 * 		The index of the second entry to be swapped.
	 */
	private static final void sortSwap(String[] filenameList, StorageProperties[] rowsList, StorageProperties[] rowsList2, int i, int j) {
		String temp1 = filenameList[i];
		filenameList[i] = filenameList[j];
		filenameList[j] = temp1;

		StorageProperties temp2 = rowsList[i];
		rowsList[i] = rowsList[j];
		rowsList[j] = temp2;

		// rowsList2 must be a different array from rowsList; if both were the same array, the
		// second swap would undo the first.
		if (rowsList2 != null) {
			StorageProperties temp3 = rowsList2[i];
			rowsList2[i] = rowsList2[j];
			rowsList2[j] = temp3;
		}
	}

	/* end-of-subroutine sortSwap() */
	/**
	 * A private method that quicksorts a range of the names and their Storable objects.
	 *
	 * @param filenameList
	 * 		The array of names.
	 * @param rowsList
	 * 		The array of Storable objects holding the values to be compared.
	 * @param rowsList2
	 * 		An optional second array of Storable objects kept in step with the first.
	 * @param fields
	 * 		The fields to be compared.
	 * @param ascendingFlag
	 * 		An array of flags indicating whether each field is to be compared in ascending order.
	 * @param first
	 * 		The index of the first entry in the range.
	 * @param last
	 * 		The index of the last entry in the range.
	 *
	 * @exception StorageException
	 * 		Thrown if an incorrect field type is found.
	 */
	private static final void sortRecursive(String[] filenameList, StorageProperties[] rowsList, StorageProperties[] rowsList2, StorageField[] fields, boolean[] ascendingFlag, int first, int last)
		throws StorageException
	{
		// Sorts the inclusive range first..last. An empty list arrives as 0 and -1 and returns at
		// once, as does a single entry.
		int lo = first, hi = last - 1;
		if (first < last) {
			// Ranges of three or more are partitioned; a two-entry range falls through to the
			// direct compare below.
			if (last != first + 1) {
				// Move the middle entry to the end and use it as the pivot
				int middle = (first + last) / 2;
				// The pivot object is held before it moves to last, so comparisons use its values
				// while the array is rearranged.
				StorageProperties pivot = rowsList[middle];
				sortSwap(filenameList, rowsList, rowsList2, last, middle);
				while (true) {
					while (lo <= hi && sortCompare(rowsList[lo], pivot, fields, ascendingFlag) <= 0)
						lo++;
					while (lo <= hi && sortCompare(rowsList[hi], pivot, fields, ascendingFlag) > 0)
						hi--;
					// When the scans meet, lo is where the pivot belongs: it is swapped back from
					// last and both sides are sorted, leaving lo out.
					if (lo >= hi) {
						sortSwap(filenameList, rowsList, rowsList2, lo, last);
						sortRecursive(filenameList, rowsList, rowsList2, fields, ascendingFlag, first, lo - 1);
						sortRecursive(filenameList, rowsList, rowsList2, fields, ascendingFlag, lo + 1, last);
						return;
					}
					sortSwap(filenameList, rowsList, rowsList2, lo, hi);
				}
			}
			// Only two entries: swap them if they are out of order
			if (sortCompare(rowsList[first], rowsList[last], fields, ascendingFlag) > 0)
				sortSwap(filenameList, rowsList, rowsList2, last, first);
		}
	}

	/* end-of-subroutine sortRecursive() */
	/**
	 * A private method that sorts the rows of a table into the requested order.
	 *
	 * @param fields
	 * 		A list of the fields mapped in from the storage areas.
	 * @param order
	 * 		The ordering specification.
	 * @param tableDir
	 * 		The directory in which the mapping class's objects are stored.
	 * @param keysOnlyPermitted
	 * 		May the order be taken from the row names alone when every ordering field is a key field?
	 * @param filenameList
	 * 		The array of row names, sorted in place.
	 * @param propertiesList
	 * 		An optional array of the loaded rows, kept in step with the row names.
	 *
	 * @exception StorageException
	 * 		Thrown if an ordering field does not exist or a row could not be read.
	 */
	private final void sortRows(StorageField[] fields, StorageOrderSpecification[] order, String tableDir, boolean keysOnlyPermitted, String[] filenameList, StorageProperties[] propertiesList)
		throws StorageException
	{
		// Locate the field description for each of the ordering fields
		StorageField[] sortFieldList = new StorageField[order.length];
		boolean[] ascendingFlag = new boolean[order.length];
		for (int i = 0; i < order.length; i++) {
			String fieldName = order[i].getFieldName();
			boolean matchFound = false;
			for (int j = 0; j < fields.length; j++) {
				if (fields[j].getName().equals(fieldName)) {
					sortFieldList[i] = fields[j];
					ascendingFlag[i] = order[i].getAscendingFlag();
					matchFound = true;
					break;
				}
			}
			if (!matchFound)
				throw new StorageMissingFieldException(fieldName);
		}

		// The rows must be read unless every ordering field is part of the row key
		boolean mustReadRows = !keysOnlyPermitted;
		if (keysOnlyPermitted) {
			for (int i = sortFieldList.length; i-- > 0;) {
				// A key sequence number of 0 means the field is not part of the row key, so its
				// value is not in the row name and the rows must be read.
				if (sortFieldList[i].getKeySequenceNumber() == 0) {
					mustReadRows = true;
					break;
				}
			}
		}

		int itemCount = filenameList.length;
		StorageProperties[] sortKeyList;
		StorageProperties[] syncList;
		if (mustReadRows) {
			StringBuffer pathName = new StringBuffer();
			pathName.append(tableDir);
			pathName.append(File.separator);
			int pathName_BaseLen = pathName.length();
			sortKeyList = new StorageProperties[itemCount];
			for (int i = itemCount; i-- > 0;) {
				// Reuse any row that has already been loaded
				if (propertiesList != null && propertiesList[i] != null) {
					sortKeyList[i] = propertiesList[i];
					continue;
				}
				pathName.setLength(pathName_BaseLen);
				pathName.append(filenameList[i]);
				String fileNameStr = pathName.toString();

				File rowFile = new File(fileNameStr);
				String rowData;
				try {
					rowData = FileUtil.readFile(rowFile, unicodeEnabled);
				}
				catch (Exception e) {
					if (!rowFile.isDirectory())
						throw new StorageException(e);
					// A directory entry leaves a null sort key, which sortCompare puts first.
					continue;
				}
				StorageProperties properties = new StorageProperties(fields.length);
				properties.loadFromString(rowData);
				// With no caller list, each sort key holds only the ordering fields; otherwise the
				// full row is also stored in propertiesList so the caller need not read it again.
				if (propertiesList == null) {
					// Keep only the ordering fields
					StorageProperties sortProperties = new StorageProperties(sortFieldList.length);
					for (int j = sortFieldList.length; j-- > 0;) {
						String name = sortFieldList[j].getName();
						sortProperties.setString(name, properties.getString(name));
					}
					sortKeyList[i] = sortProperties;
					continue;
				}
				sortKeyList[i] = properties;
				propertiesList[i] = properties;
			}
			syncList = propertiesList;
		}
		else {
			// Take the ordering values from the key values encoded in each row's name
			StorageField[] keyFieldList = StorageUtil.getKeyFields(fields);
			sortKeyList = new StorageProperties[filenameList.length];
			syncList = propertiesList;
			for (int i = 0; i < itemCount; i++) {
				if (propertiesList == null || propertiesList[i] == null) {
					StorageProperties keyProperties = new StorageProperties(keyFieldList.length);
					for (int j = 0; j < keyFieldList.length; j++)
						keyProperties.setString(keyFieldList[j].getName(), "");
					// Each '_' moves to the next key field, so "42__$AB_" gives field 0 "42",
					// field 1 "" and field 2 "ab"; fields with no section stay "".
					StringTokenizer tokenizer = new StringTokenizer(filenameList[i], "_", true);
					int token_index = 0;
					while (tokenizer.hasMoreTokens()) {
						String token = tokenizer.nextToken();
						if (token.equals("_")) {
							token_index++;
							continue;
						}
						if (token_index < keyFieldList.length)
							keyProperties.setString(keyFieldList[token_index].getName(), stringDecode(token));
					}
					sortKeyList[i] = keyProperties;
				}
				else
					sortKeyList[i] = propertiesList[i];
			}
		}
		// sortKeyList is always a new array, as sortSwap requires; syncList is the caller's list
		// (possibly null), so loaded rows move with their names.
		sortRecursive(filenameList, sortKeyList, syncList, sortFieldList, ascendingFlag, 0, filenameList.length - 1);
	}

	/* end-of-subroutine sortRows() */
	/**
	 * A private method that eliminates rows in a file storage using the contents of the table's
	 * index.
	 *
	 * @param indexList
	 * 		The table's indexes.
	 * @param criterion
	 * 		The criterion to be used to KEEP rows.
	 * @param filenameList
	 * 		The list of names of the selected files.
	 * @param selectResult
	 * 		The selection decision for each filename.
	 *
	 * @return
	 * 		True if it was possible to determine the selection state of every filename, false
	 * 		if it was not possible.
	 */
	private final boolean eliminateRowsUsingIndices(StorageIndex[] indexList, StorageSelectCriterion criterion, String[] filenameList, int[] selectResult) {
		/* Count the rows whose selection is still undecided. */
		int decidedCount = 0;
		// decidedCount holds the number of rows whose result is still 0 (undecided) and drops as
		// rows are decided; 0 means every row is settled.
		for (int i = selectResult.length; i-- > 0;) {
			if (selectResult[i] == 0)
				decidedCount++;
		}
		String[] indexDir = new String[indexList.length];
		String[][] indexKey = new String[indexList.length][];
		int[][] indexKeyMode = new int[indexList.length][], indexKeyPosition = new int[indexList.length][];
		// Carry out a preliminary scan of the indexes to see which are likely useful
		for (int idx = indexList.length; idx-- > 0;) {
			StorageIndex index = indexList[idx];
			// Key sections are prepared only for indexes the criterion uses; indexDir stays null
			// for the others, and the second pass skips them.
			if (criterion.usesIndex(index)) { // Scan the table's index to see if there is candidate from which we can retrieve information
				indexDir[idx] = rootDirectory + index.getName().toLowerCase() + File.separator;
				String[] indexFields = index.getFieldNames();
				String[] indexMand = new String[indexFields.length];
				int mandCount = 0;
				for (int j = 0; j < indexFields.length; j++) {
					indexMand[j] = criterion.getMandatoryValue(indexFields[j]);
					if (indexMand[j] != null)
						mandCount++;
				}
				// Start with no key sections
				indexKey[idx] = EMPTY_STRINGS;
				indexKeyMode[idx] = EMPTY_INTS;
				indexKeyPosition[idx] = EMPTY_INTS;

				if (mandCount != 0) { // Build the index key that can be used as a prefix, suffix, or sandwich
				/* A section starting at field 0 is a prefix; one ending at the last field is a suffix; any other is a sandwich */
					StringBuffer buf = new StringBuffer();
					// Each run of consecutive mandatory fields becomes one section of encoded
					// values. indexKeyMode holds the run's first field (0 means prefix) and
					// indexKeyPosition its last field (the final index field means suffix); any
					// other run may match anywhere in the key file name. With fields (A, B, C) and
					// mandatory A = "x" and C = "y", the sections are "#X_" (mode 0) and "_#Y_"
					// (mode 2, position 2).
					int indexMode = 0, indexLast = 0;
					for (int j = 0; j < indexFields.length; j++) {
						if (indexMand[j] != null) {
							// The leading '_' stops "#Y_" from matching the tail of a longer value
							// such as "Z#Y_".
							if (buf.length() == 0 && j > 0)
								buf.append('_'); // Insert separating characters for the sandwich middle
							buf.append(stringEncode(indexMand[j])).append('_');
							indexLast = j; // Note that the search key has been set
							// The last field always falls through so that a run ending there is
							// recorded.
							if (j < (indexFields.length - 1))
								continue;
						}
						if (buf.length() > 0) {
							String temp = buf.toString();
							int temp_len = indexKey[idx].length;
							String[] temp_indexKey = new String[temp_len + 1];
							int[] temp_indexKeyMode = new int[temp_len + 1], temp_indexKeyPosition = new int[temp_len + 1];
							for (int k = temp_len; k-- > 0;) {
								temp_indexKey[k] = indexKey[idx][k];
								temp_indexKeyMode[k] = indexKeyMode[idx][k];
								temp_indexKeyPosition[k] = indexKeyPosition[idx][k];
							}
							temp_indexKey[temp_len] = temp;
							temp_indexKeyMode[temp_len] = indexMode;
							temp_indexKeyPosition[temp_len] = indexLast;
							indexKey[idx] = temp_indexKey;
							indexKeyMode[idx] = temp_indexKeyMode;
							indexKeyPosition[idx] = temp_indexKeyPosition;
							buf.setLength(0);
						}
						// After a non-mandatory field, the next run can start no earlier than the
						// following field.
						indexMode = indexLast = j + 1;
					} // end-of-for(j...)

					// If all indexed fields are mandatory, then we can perform an exact match
					if (mandCount == indexMand.length) { // Get the index details
						StorageProperties dummyStorableObj = new StorageProperties(indexFields.length);
						for (int j = indexFields.length; j-- > 0;)
							dummyStorableObj.setString(indexFields[j], indexMand[j]);
						// The criterion is asked about the index values alone. Only a definite
						// keep (2) decides the listed rows; any other result leaves them for later
						// checks.
						int selectNew = criterion.matches(dummyStorableObj, false);

						// A capacity equal to the row count with load factor 1.0 lets the table
						// hold that many names without rehashing.
						Hashtable ht = new Hashtable(filenameList.length, 1.0f);
						/*
						* Process each row in this key file, updating the specific entry in the
						* selectResult array
						*/
						processIndexKey(indexDir[idx], indexKey[idx][0], ht, selectNew);
						for (int j = filenameList.length; j-- > 0;) {
							if (selectResult[j] == 0) { // This should be an inexpensive retrieval from an in-memory Hashtable
								Integer filenameObj = (Integer)ht.get(filenameList[j]);
								// A row missing from this key file differs in some indexed field
								// from the values the criterion requires, so it is discarded.
								if (filenameObj == null) {
									selectResult[j] = 1;
									decidedCount--;
								}
								else if (selectNew == 2) {
									selectResult[j] = 2;
									decidedCount--;
								}
							}
						} // end-of-for(j...)
						// Stop once every row is decided, or if this is the only index
						if (decidedCount == 0 || indexList.length == 1) { // Return a flag indicating whether every entry in selectResult[] was decided
							// With a single index there is nothing else to try, so undecided rows
							// are left for the row reads in eliminateRows.
							if (decidedCount != 0)
								return false;
							return true;
						}
					}
				} // end-of-if(mandCount!=0)
			} // end-of-if(criterion.usesIndex(...))
		} // end-of-for(idx...)

		/*
		 * We successively add the file names to a Hashtable, with the selection result being the
		 * data value.
		 */
		for (int idx = indexList.length; idx-- > 0;) {
			StorageIndex index = indexList[idx];
			String tableDir = indexDir[idx];
			if (tableDir == null)
				continue; // This index is not used by the criterion
			File indexFileObj = new File(tableDir);

			String[] indexEntries = indexFileObj.list(new StorageFileFilter());
			if (indexEntries == null)
				indexEntries = new String[0];

			// If likely to address most of the decisions...
			if (indexEntries.length / 5 <= decidedCount) { // Read from each of the index files in the directory and add their contents to our master hashtable
				// This branch runs only when the index has at most about five key files per
				// undecided row, using integer division. With 9 undecided rows, 49 files pass (49
				// / 5 = 9) but 50 do not.
				String[] indexField = index.getFieldNames();
				int[] indexSelectResult = new int[indexEntries.length];
				int eliminationCount = 0, selectedCount = 0;
				// Pass 1: Carry out a preliminary check to see if the keys satisfy the criterion or not
				for (int j = indexEntries.length; j-- > 0;) {
					// A key file is discarded if its name fails any section: a mode 0 section must
					// be a prefix, a section ending at the last field must be a suffix, and any
					// other must occur somewhere in the name. With no sections, every key file
					// goes to the criterion.
					for (int k = 0; k < indexKey[idx].length; k++) {
						if (indexKeyMode[idx][k] == 0) {
							if (indexEntries[j].startsWith(indexKey[idx][k]) == false) {
								indexSelectResult[j] = 1;
								eliminationCount++;
								break;
							}
						}
						else if (indexKeyPosition[idx][k] >= (indexField.length - 1)) {
							if (indexEntries[j].endsWith(indexKey[idx][k]) == false) {
								indexSelectResult[j] = 1;
								eliminationCount++;
								break;
							}
						}
						else if (indexEntries[j].indexOf(indexKey[idx][k]) < 0) {
							indexSelectResult[j] = 1;
							eliminationCount++;
							break;
						}
					}
					if (indexSelectResult[j] == 1) // Skip to the next index entry
						continue;

					// For anything remaining, run it through the selection criterion
					StorageProperties dummyStorableObj = new StorageProperties(indexField.length);
					// Index fields with no section in the name stay "" when the criterion sees
					// them.
					for (int k = indexField.length; k-- > 0;)
						dummyStorableObj.setString(indexField[k], "");

					/*
					* Iterate through the entry name, picking out each of the component index
					* values
					*/
					StringTokenizer tokenizer = new StringTokenizer(indexEntries[j], "_", true);
					int token_index = 0;
					while (tokenizer.hasMoreTokens()) {
						String token = (String)tokenizer.nextToken();
						if (token.equals("_")) {
							token_index++;
							continue;
						}
						else if (token_index < indexField.length)
							dummyStorableObj.setString(indexField[token_index], stringDecode(token));
					}

					/* Run the extracted data through the selection engine */
					indexSelectResult[j] = criterion.matches(dummyStorableObj, false);
					// A result other than 1 or 2 leaves the key file undecided, and it counts
					// towards nonDecidedCount.
					switch (indexSelectResult[j]) {
						case 1 :
							eliminationCount++;
							break;
						case 2 :
							selectedCount++;
							break;
					}
				}

				// Pass 2: Count the index entries that are still undecided
				int nonDecidedCount = indexEntries.length - eliminationCount - selectedCount;

				// Carry out a rough survey on the size of the files that would delete or select the rows
				int mostDivisor = 100;
				// mostDivisor is the sample count: at most 100, and never more than the key file
				// count. With no key files the sampling loop does not run, so there is no division
				// by zero.
				if (mostDivisor > indexEntries.length)
					mostDivisor = indexEntries.length;

				/* Denotes the totals for the different options. */
				long l_discardCount = 0, l_selectCount = 0, l_undecidedCount = 0;
				// The sizes of the sampled key files are summed per result as a rough measure of
				// how many row names each result covers; a missing file counts as 0 bytes.
				for (int k = mostDivisor; k-- > 0;) {
					int l = (k * mostDivisor) / indexEntries.length;
					long l_len = Math.max(0, (new File(indexFileObj, indexEntries[l])).length());
					switch (indexSelectResult[l]) {
						case 1 :
							l_discardCount += l_len;
							break;
						case 2 :
							l_selectCount += l_len;
							break;
						default :
							l_undecidedCount += l_len;
							break;
					}
				}

				/*
				* Decide the best course of action needed to carry out the process. The result
				* with the largest surveyed files is the one that is not read from the index,
				* and it becomes the default for rows that are not listed.
				*/
				int discardCount = 0;
			/* Default result: 0 = Undecided, 1 = Discarded, 2 = Kept */
				int tableMode = 0;
				// The result with the most sampled bytes becomes tableMode, the default for rows
				// not listed in any key file read, so its own key files need not be read. Ties
				// favour undecided, then discarded.
				if (l_undecidedCount >= l_discardCount && l_undecidedCount >= l_selectCount) {
				/*
				* We count down if the unselected/unvisited rows are the bulk of the files
				*/
					discardCount = indexEntries.length - nonDecidedCount;
				}
				else if (l_discardCount >= l_selectCount) {
					tableMode = 1;
					discardCount = indexEntries.length - eliminationCount;
				}
				else {
					tableMode = 2;
					discardCount = indexEntries.length - selectedCount;
				} // end-of-if(l_undecidedCount>...)

				// discardCount is the number of key files that will be read; the index is used
				// only when that is fewer than the undecided rows.
				if (discardCount < decidedCount) { // Add every element in the selection result into our master hashtable
					Hashtable ht2 = new Hashtable(filenameList.length, 1.0f);
					for (int j = indexEntries.length; j-- > 0;) {
						// Files with result 0 are still read when tableMode is 1 or 2, so their
						// rows stay undecided instead of taking the default.
						if (indexSelectResult[j] != tableMode)
							processIndexKey(tableDir, indexEntries[j], ht2, indexSelectResult[j]);
					}
					// Only rows still undecided are touched, so earlier decisions stand; a row
					// counts as decided only when its new result is not 0.
					for (int j = filenameList.length; j-- > 0;) { // A filename that is not listed takes the default result
						if (selectResult[j] == 0) {
							Integer filenameObj = (Integer)ht2.get(filenameList[j]);
							if (filenameObj == null)
								selectResult[j] = tableMode;
							else
								selectResult[j] = filenameObj.intValue();
							if (selectResult[j] != 0)
								decidedCount--;
						} // end-of-if(...)
					} // end-of-for(j...)
					// Stop once every row is decided
					if (decidedCount == 0)
						return true;
				} // end-of-if(...)
			} // endof-if(indexEntries.length/5<=...)
		} // end-of-for(idx...)

		if (decidedCount != 0)
			return false;
		return true;
	}

	/* end-of-subroutine eliminateRowsUsingIndices() */
	/**
	 * A private method that removes from the lists the rows that the selection criterion does
	 * not keep.
	 *
	 * @param fields
	 * 		A list of the fields mapped in from the storage areas.
	 * @param indexList
	 * 		The table's indexes.
	 * @param criterion
	 * 		The criterion to be used to KEEP rows.
	 * @param tableDir
	 * 		The directory in which the mapping class's objects are stored.
	 * @param filenameListHandle
	 * 		An array of row names from the table's storage area.
	 * @param rowsHandle
	 * 		An array of the objects for the loaded rows.
	 *
	 * @exception StorageException
	 * 		Thrown if a field was not defined or was not found, or some other error occurred
	 * 		reading a row from disk.
	 */
	private final void eliminateRows(StorageField[] fields, StorageIndex[] indexList, StorageSelectCriterion criterion, String tableDir, ObjectHandle filenameListHandle, ObjectHandle rowsHandle)
		throws StorageException
	{
		String[] filenameList = (String[])filenameListHandle.get();
		StorageProperties[] propertiesList = rowsHandle == null ? null : (StorageProperties[])rowsHandle.get();
		int itemCount = filenameList.length;
		// Selection result for each row
	/* 0 = Undecided, 1 = Discarded, 2 = Kept */
		int[] selectResult = new int[itemCount];
		// Every row starts at 0 (undecided). Only rows that end at 2 are returned, so rows left at
		// 0 or 1 are dropped.
		boolean decided = false;
		criterion.setFields(fields);
		// Attempt to come to a decision based on the row key
		if (criterion.usesKeyValues()) { // For each key field, see whether it has a known value
			StorageField[] keyFieldList = StorageUtil.getKeyFields(fields);
			int knownCount = 0;
			String[] tableKeyValue = new String[keyFieldList.length];
			for (int i = keyFieldList.length; i-- > 0;) {
				String temp = criterion.getMandatoryValue(keyFieldList[i].getName());
				if (temp != null) {
					knownCount++;
					// Values are encoded so they compare directly with the row file names.
					tableKeyValue[i] = stringEncode(temp);
				}
			}
			if (knownCount > 0) { // Build the primary storage key sections we can use to retrieve rows
				// When usesOnlyKnownKeyValues() holds, a row that passes every key section is
				// taken as kept without reading it.
				boolean altDecided = criterion.usesOnlyKnownKeyValues();
				StringBuffer buf = new StringBuffer();
				int keySection = 0, lastKeySection = 0;
				for (int i = 0; i < keyFieldList.length; i++) {
					// With key fields (A, B, C) and known A = "x" and C = "y", rows must start
					// with "#X_" and end with "_#Y_", so "#X_#Q_#Y_" passes both. A run that does
					// not start at field 0 gets a leading '_' so it can only match on a field
					// boundary.
					if (tableKeyValue[i] != null) {
						if (buf.length() == 0 && i > 0)
							buf.append('_'); // Insert separating character
						buf.append(tableKeyValue[i]).append('_');
						lastKeySection = i;
						if (i < (keyFieldList.length - 1))
							continue;
					}
					/* Check the key to see if we need to process it. */
					if (buf.length() > 0) { // Mark the elements we don't want to be returned
						String keyString = buf.toString();
						// decided is reset for each section and cleared as soon as one row
						// survives it. If no row survives, every row is already discarded and the
						// loop stops.
						decided = true; // Assume we will be working only with unique keys
						// A run covering every key field is the whole row name, so it is compared
						// for equality.
						if (keySection == 0 && lastKeySection >= (keyFieldList.length - 1)) {
							if (altDecided) {
								for (int j = itemCount; j-- > 0;) {
									if (filenameList[j].equals(keyString))
										selectResult[j] = 2;
									else
										selectResult[j] = 1;
								}
							}
							else {
								for (int j = itemCount; j-- > 0;) {
									if (filenameList[j].equals(keyString))
										decided = false; // But we may need to filter on other criteria too
									else
										selectResult[j] = 1;
								}
							} // end-of-if(altDecided)
						}
						else if (keySection == 0) {
							for (int j = itemCount; j-- > 0;) {
								if (filenameList[j].startsWith(keyString))
									decided = false;
								else
									selectResult[j] = 1;
							} // end-of-for(j...)
						}
						else if (lastKeySection >= (keyFieldList.length - 1)) {
							for (int j = itemCount; j-- > 0;) {
								if (selectResult[j] == 0) { // Not previously discarded
									if (filenameList[j].endsWith(keyString))
										decided = false;
									else
										selectResult[j] = 1;
								} // end-of-if(selectResult[j]...)
							} // end-of-for(j...)
						}
						else {
							for (int j = itemCount; j-- > 0;) {
								if (selectResult[j] == 0) { // Not previously discarded
									// A middle section starts with '_', and a match at position 0
									// counts as a miss, so it must occur after the start of the
									// name.
									if (filenameList[j].indexOf(keyString) > 0)
										decided = false;
									else
										selectResult[j] = 1;
								} // end-of-if(selectResult[j]...)
							} // end-of-for(j...)
						} // end-of-if(keySection...)
						if (decided)
							break;
						buf.setLength(0);
					} // end-of-if(buf.length()>0)
					keySection = lastKeySection = i + 1;
				} // end-of-for(i...)
				// With altDecided, rows that passed every section are kept.
				if (!decided && altDecided) {
					decided = true;
					for (int i = itemCount; i-- > 0;)
						if (selectResult[i] == 0)
							selectResult[i] = 2;
				}
			}
			if (!decided) {
				decided = true;
				for (int i = itemCount; i-- > 0;) {
					// Rows still undecided are judged on key values parsed from their names, with
					// fields that have no section set to "". A result of 0 leaves the row for a
					// full read below.
					if (selectResult[i] == 0) { // This row is not guaranteed to be excluded, so parse the row name into its component parts
						StorageProperties dummyStorableObj = new StorageProperties(keyFieldList.length);
						for (int j = keyFieldList.length; j-- > 0;)
							dummyStorableObj.setString(keyFieldList[j].getName(), "");
						StringTokenizer tokenizer = new StringTokenizer(filenameList[i], "_", true);
						int token_index = 0;
						while (tokenizer.hasMoreTokens()) {
							String token = (String)tokenizer.nextToken();
							// Note that each separator character has its own token
							if (token.equals("_")) {
								token_index++;
								continue;
							}
							else if (token_index < keyFieldList.length) {
								token = stringDecode(token);
								dummyStorableObj.setString(keyFieldList[token_index].getName(), token);
							}
						}
						selectResult[i] = criterion.matches(dummyStorableObj, false);
						if (selectResult[i] == 0)
							decided = false;
					}
				}
			} // end-of-if(!decided)
		} // end-of-if(criterion.usesKeyValues())
		// Figure out whether we can take any options based on the table's index
		if (!decided && indexList != null)
			decided = eliminateRowsUsingIndices(indexList, criterion, filenameList, selectResult);
		// Retrieve and process each of the undecided rows
		if (!decided) {
			StringBuffer pathName = new StringBuffer();
			pathName.append(tableDir);
			pathName.append(File.separator);
			int pathName_baseLen = pathName.length();
			for (int i = itemCount; i-- > 0;) {
				if (selectResult[i] == 0) {
					// It is now necessary to read in every selected row
					StorageProperties properties = new StorageProperties(fields.length);
					pathName.setLength(pathName_baseLen);
					pathName.append((String)filenameList[i]);
					String fileNameStr = pathName.toString();

					// Rows are read only when key values and indexes left them undecided. A
					// directory entry is skipped and stays at 0, so it is dropped. Kept rows are
					// stored in propertiesList, so fetchWhere need not read them again.
					File fileObj = new File(fileNameStr);
					String rowData;
					try {
						rowData = FileUtil.readFile(fileObj, unicodeEnabled);
					}
					catch (Exception e) {
						if (fileObj.isDirectory())
							continue;
						throw new StorageException(e);
					}

					// Load the properties with the retrieved data
					properties.loadFromString(rowData);

					/* Run the extracted data through the selection engine. */
					selectResult[i] = criterion.matches(properties, true);

					// Save this value if we are interested in it
					if (selectResult[i] == 2 && propertiesList != null)
						propertiesList[i] = properties;
				}
			} // end-of-foor(i...)
		}

		// Modify the lists we have been passed, eliminating any marked rows
		int selectCount = 0;
		for (int i = itemCount; i-- > 0;) {
			if (selectResult[i] == 2)
				selectCount++;
		}
		// When every row is kept, the caller's arrays are handed back as they are; otherwise new
		// arrays hold the kept rows in their original order.
		if (selectCount < itemCount) {
			if (propertiesList == null) {
				String[] newFilenameList = new String[selectCount];
				for (int i = 0, j = 0; i < itemCount; i++) {
					if (selectResult[i] == 2)
						newFilenameList[j++] = filenameList[i];
				}
				filenameList = newFilenameList;
			}
			else { // Create the new list
				String[] newFilenameList = new String[selectCount];
				StorageProperties[] newPropertiesList = new StorageProperties[selectCount];
				for (int i = 0, j = 0; i < itemCount; i++) {
					if (selectResult[i] == 2) {
						newFilenameList[j] = filenameList[i];
						newPropertiesList[j] = propertiesList[i];
						j++;
					}
				}
				filenameList = newFilenameList;
				propertiesList = newPropertiesList;
			} // end-of-if(propertiesList==null)
		}

		// Return the modified lists to our caller
		filenameListHandle.set(filenameList);
		if (rowsHandle != null)
			rowsHandle.set(propertiesList);
	}

	/* end-of-subroutine eliminateRows() */
	/**
	 * A private method that adds a selection entry to the specified index, removing any pre-existing
	 * entry if it does nto match.
	 *
	 * @param table
	 * 		The table containing the entry.
	 * @param index
	 * 		The table's index.
	 * @param filename
	 * 		The name of the file containing the entry.
	 * @param oldProperties
	 * 		The previous values of the fields.
	 * @param newProperties
	 * 		The new values of the fields.
	 *
	 * @exception StorageException
	 * 		Thrown if it was not possible to update the index.
	 */
	private final void updateIndex(StorageTable table, StorageIndex index, String filename, StorageProperties oldProperties, StorageProperties newProperties) throws StorageException
	{
		String indexName = index.getName();
		String indexDir = rootDirectory + indexName.toLowerCase() + File.separator;
		String oldKey = oldProperties == null ? null : makeIndexKey(indexName, index.getFieldNames(), oldProperties);
		String newKey = newProperties == null ? null : makeIndexKey(indexName, index.getFieldNames(), newProperties);

		// The row leaves its old key file only when the key changes or the row is being removed
		// (newProperties null).
		if (oldKey != null && (newKey == null || !newKey.equals(oldKey))) { // Update the old file so it no longer contains the specified file
			String fileName = indexDir + oldKey;
			File indexFileObj = new File(fileName);
			if (indexFileObj.exists()) { // Create a temporary version of the file
				// The temporary copy sits beside the key file as "<key>.tmp"; index keys end in
				// '_', so this name never matches a key.
				String tempFileName = fileName + ".tmp";
				File tempFileObj = new File(tempFileName);
				BufferedReader indexReader = null;
				BufferedWriter indexWriter = null;
				FileInputStream fis = null;
				FileOutputStream fos = null;
				Reader fr = null;
				Writer fw = null;
				// isEmpty stays true if the row was the file's only line. The key file is then
				// removed instead of replaced, so the index directory lists only keys that have
				// rows, which the file counts in eliminateRowsUsingIndices rely on.
				boolean isEmpty = true;
				try {
					if (unicodeEnabled) {
						fis = new FileInputStream(indexFileObj);
						fr = new UnicodeCapableInputStreamReader(fis);
						fos = new FileOutputStream(tempFileObj);
						fw = new UnicodeCapableOutputStreamWriter(fos, 1);
					}
					else {
						fr = new FileReader(indexFileObj);
						fw = new FileWriter(tempFileObj);
					}
					indexReader = new BufferedReader(fr);
					indexWriter = new BufferedWriter(fw);
					String temp;
					/*
					 * Read the original file, removing the selected filename as it does so
					 */
					while ((temp = indexReader.readLine()) != null) {
						// Lines equal to the row name are dropped; the rest keep their order.
						if (temp.equals(filename) == false) {
							indexWriter.write(temp);
							indexWriter.write("\n");
							isEmpty = false;
						}
					}
					indexReader.close();
					indexWriter.flush();
					indexWriter.close();
				}
				catch (IOException e) {
					try {
						if (fis != null)
							fis.close();
					}
					catch (IOException e1) {
					}
					try {
						if (fos != null)
							fos.close();
					}
					catch (IOException e1) {
					}
					try {
						if (fr != null)
							fr.close();
					}
					catch (IOException e1) {
					}
					try {
						if (fw != null)
							fw.close();
					}
					catch (IOException e1) {
					}
					try {
						if (indexReader != null)
							indexReader.close();
					}
					catch (IOException e1) {
					}
					try {
						if (indexWriter != null)
							indexWriter.close();
					}
					catch (IOException e1) {
					}
					tempFileObj.delete();
					throw new StorageException(e);
				}

				// Replace the key file with the filtered copy, or remove it if nothing remains
				indexFileObj.delete();
				if (isEmpty)
					tempFileObj.delete();
				else
					tempFileObj.renameTo(indexFileObj);
			}
		}
		if (newKey != null) { // Create (if does not yet exist) the index key file
			String fileName = indexDir + newKey;
			File indexFileObj = new File(fileName);
			String tempFileName = indexDir + instanceId + ".tmp";
			File tempFileObj = new File(tempFileName);
			BufferedReader indexReader = null;
			BufferedWriter indexWriter = null;
			FileInputStream fis = null;
			FileOutputStream fos = null;
			Reader fr = null;
			Writer fw = null;
			boolean isEntryWritten = false;
			try {
				if (unicodeEnabled) {
					fos = new FileOutputStream(tempFileObj);
					fw = new UnicodeCapableOutputStreamWriter(fos, 1);
				}
				else
					fw = new FileWriter(tempFileObj);
				indexWriter = new BufferedWriter(fw);
				if (indexFileObj.exists()) { // Scan the original file and copy it to the new file
					if (unicodeEnabled) {
						fis = new FileInputStream(indexFileObj);
						fr = new UnicodeCapableInputStreamReader(fis);
					}
					else
						fr = new FileReader(indexFileObj);
					indexReader = new BufferedReader(fr);

					String temp;
					while ((temp = indexReader.readLine()) != null) {
						// Lines are copied in order, and the row name is inserted before the first
						// line that is not smaller. An equal line is dropped so the name appears
						// once. Adding "b_" to "a_", "c_" gives "a_", "b_", "c_"; adding "c_"
						// leaves the content unchanged.
						int temp_i = temp.compareTo(filename);
						if (temp_i >= 0 && !isEntryWritten) {
							indexWriter.write(filename);
							indexWriter.write("\n");
							isEntryWritten = true;
						}
						if (temp_i != 0) {
							indexWriter.write(temp);
							indexWriter.write("\n");
						}
					} // end-of-while(...)
					indexReader.close();
				}
				// With no existing file, or when every line is smaller, the name goes at the end.
				if (!isEntryWritten) {
					indexWriter.write(filename);
					indexWriter.write("\n");
				}
				indexWriter.flush();
				indexWriter.close();
			}
			catch (IOException e) {
				try {
					if (fis != null)
						fis.close();
				}
				catch (IOException e1) {
				}
				try {
					if (fos != null)
						fos.close();
				}
				catch (IOException e1) {
				}
				try {
					if (fr != null)
						fr.close();
				}
				catch (IOException e1) {
				}
				try {
					if (fw != null)
						fw.close();
				}
				catch (IOException e1) {
				}
				try {
					if (indexReader != null)
						indexReader.close();
				}
				catch (IOException e1) {
				}
				try {
					if (indexWriter != null)
						indexWriter.close();
				}
				catch (IOException e1) {
				}
				tempFileObj.delete();
				throw new StorageException(e);
			}

			// Replace the key file with the updated copy
			indexFileObj.delete();
			// The old key file is deleted first because File.renameTo may not replace an existing
			// file.
			tempFileObj.renameTo(indexFileObj);
		}

	}

	/* end-of-subroutine updateIndex() */
	/**
	 * A private method that adds or updates the specified table indexes.
	 *
	 * @param table
	 * 		The table containing the entry.
	 * @param filename
	 * 		The name of the file containing the entry.
	 * @param oldProperties
	 * 		The previous value of the object's fields.
	 * @param newProperties
	 * 		The new value of the object's fields.
	 *
	 * @exception StorageException
	 * 		Thrown if one of the indexes could not be updated.
	 */
	private final void updateIndices(StorageTable table, String filename, StorageProperties oldProperties, StorageProperties newProperties) throws StorageException
	{
		StorageIndex[] indexList = table.getIndices();
		// table.getIndices() must not be null; every caller checks for indexes first.
		for (int i = 0; i < indexList.length; i++)
			updateIndex(table, indexList[i], filename, oldProperties, newProperties);
	}

	/* end-of-subroutine updateIndices() */

}

/* end-of-class FileStorageHandler */
