package au.com.velvaza.ecssdk.skydb;

/**
* Provides the internal representation of a page in a database file.
*/
final class SkyDbPage
implements Cloneable {
	/* Internal constants. */
	static final byte TILDE_BYTE = (byte)'~';
	static final byte LINE_FEED_BYTE = (byte)'\n';
	static final byte PIPE_BYTE = (byte)'|';
	static final char TILDE_CHAR = '~';
	static final char NEWLINE_CHAR = '\n';
	static final char PIPE_CHAR = '|';
	/*
	* All numeric fields in the page header consume 4 bytes.
	*/
	/* Page offsets. */
	private static final int OFFSET_PAGE_NO = 0;
	/**
	 * Header layout: five 4-byte ints at offsets 0, 4, 8, 12 and 16, so the header ends at
	 * HEADER_SIZE (20) and items start there.
	 */
	private static final int OFFSET_PAGE_TYPE = 4;
	private static final int OFFSET_OBJECT_ID = 8;
	private static final int OFFSET_ITEM_COUNT = 12;
	private static final int OFFSET_BYTES_USED = 16;
	/*
	* Page types.
	*/
	/* A free page. */
	static final int TYPE_FREE = 0x00000000;
	/**
	 * Each page type is a distinct bit, but the code here compares types only with equality.
	 */
	static final int TYPE_XREF = 0x00000001;
	static final int TYPE_TABLE = 0x00000002;
	static final int TYPE_INDEX = 0x00000004;
	static final int TYPE_TABLE_COLUMN = 0x00000008;
	static final int TYPE_INDEX_COLUMN = 0x00000010;
	static final int TYPE_TABLE_DATA = 0x00000020;
	static final int TYPE_INDEX_DATA = 0x00000040;
	static final int PAGE_SIZE = 4096;
	static final int HEADER_SIZE = 20;
	/* The maximum number of bytes that can be stored in a single data page. */
	static final int MAX_ITEM_BYTES = PAGE_SIZE - HEADER_SIZE;
	/**
	 * UNSET marks a cached header field that must be reread from the buffer. As a position, it
	 * means the start of the item area. END_POSITION means the end of the used bytes.
	 */
	private static final int UNSET = -1;
	private static final int END_POSITION = -2;
	/*
	* Internal data representation.
	*/
	/* The page number. */
	private int pageNo;
	/* The page type. */
	private int pageType;
	/* The number of bytes used on the page. */
	private int bytesUsed;
	/* The byte buffer containing data read from the database file. */
	private byte[] data;
	/* Transaction status information. */
	private boolean commitFlag = false;
	/* Run-time links to previous and next pages in the least-recently-used cache queue. */
	private SkyDbPage lruPrevious;
	private SkyDbPage lruNext;
	/* What object is this a page belonging to? */
	private int objectId;
	/* The items held on the page. */
	private SkyDbItemSet items = null;
	/* This is the number of items on the page. */
	private int itemCount;
	/* Byte offset for writing and reading on a page. */
	private int position = HEADER_SIZE;
	/* The low key on a data page. */
	private String lowKey = null;
	/* The high key on a data page. */
	private String highKey = null;
	/*
	* Object public interface.
	*/
	/* Set the page type without setting the commit flag. */
	final void setPageType(int pageType) {
		// Freeing a page empties a loaded item set, but the header's item count and bytes-used are
		// left as they are.
		this.pageType = pageType;
		writeInt(pageType, OFFSET_PAGE_TYPE, false);
		if (pageType == TYPE_FREE && items != null) {
			items.clear();
		}
	}

	/* Return an item from the page. */
	final SkyDbItem getItemAt(int index) {
		// Loading and lookup happen under the page lock, so another thread cannot load the item
		// set halfway through.
		SkyDbItem item;
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			item = items.getItem(index);
		}
		return item;
	}

	/* Load up the item set. */
	final void loadItems() {
		// Item parsing is done once, on first use. The caller's position is saved and restored, so
		// loading never moves an in-progress read or write cursor. XREF and FREE pages leave the
		// set empty.
		if (items == null) {
			// Save the caller's position.
			int savedPosition = position;
			// Load an appropriate keys-set.
			setPosition(UNSET);
			int itemCount = getItemCount();
			// Create the item set.
			items = new SkyDbItemSet();
			switch (getPageType()) {
			case TYPE_TABLE:
			case TYPE_TABLE_COLUMN:
			case TYPE_TABLE_DATA:
			case TYPE_INDEX:
			case TYPE_INDEX_COLUMN:
				int valueCount = -1;
				int i = itemCount;
				while (i-- > 0) {
					SkyDbRow row;
					if (valueCount < 0) {
						// The first row is read with a column count of 10. Its actual value count
						// is then used for every later row on the page.
						row = readRow(10);
						valueCount = row.getValueCount();
					} else {
						row = readRow(valueCount);
					}
					items.appendItem(row);
				}
				break;
			case TYPE_INDEX_DATA:
				i = itemCount;
				while (i-- > 0) {
					SkyDbIndexEntry indexEntry = readIndexEntry();
					items.appendItem(indexEntry);
				}
				break;
			}
			// Restore the caller's position.
			setPosition(savedPosition);
		}
	}

	/* This method should only be called from the page cache object. */
	final SkyDbPage getLruPrevious() {
		return lruPrevious;
	}

	/* This method is intended to be called only from the page cache object. */
	final void setLruPrevious(SkyDbPage lruPrevious) {
		this.lruPrevious = lruPrevious;
	}

	/* Read a row object beginning at the current position. */
	final SkyDbRow readRow(int columnCount) {
		return readRow(columnCount, position, true);
	}

	/* Read a row object bounded by position and the next LINE_FEED_BYTE. */
	final SkyDbRow readRow(int columnCount, int position) {
		return readRow(columnCount, position, true);
	}

	/* Read a row object beginning at the given position, and optionally update the position. */
	final SkyDbRow readRow(int columnCount, int beginPos, boolean updatePosition) {
		SkyDbRow row = new SkyDbRow(columnCount);
		int valuePos = beginPos;
		int pos = beginPos;
		while (true) {
			boolean append = false;
			switch (data[pos]) {
			// Falls through on purpose: a line feed also ends the current value.
			case LINE_FEED_BYTE:
				append = true;
			case PIPE_BYTE:
				String value;
				if (pos > valuePos) {
					value = SkyDbEncoding.decodeData(data, valuePos, pos - valuePos);
				} else {
					value = "";
				}
				row.addValue(value);
				pos++;
				valuePos = pos;
				if (append) {
					if (updatePosition) {
						position = pos;
					}
					if (SkyDbEnvironment.getInternalizeStringsFlag()) {
						row.internalize();
					}
					return row;
				}
				break;
			default:
				pos++;
				break;
			}
		}
	}

	/* Get the number of items on the page. */
	final int getItemCount() {
		// The count is cached. A loaded item set is taken as the source; otherwise the header
		// field is used.
		if (itemCount < 0) {
			SkyDbPage page = this;
			synchronized (page) {
				if (items != null) {
					itemCount = items.size();
				} else {
					itemCount = readInt(OFFSET_ITEM_COUNT, false);
				}
			}
		}
		return itemCount;
	}

	/* Set the number of items found on the page, without setting the commit flag. */
	final void setItemCount(int itemCount) {
		this.itemCount = itemCount;
		writeInt(itemCount, OFFSET_ITEM_COUNT, false);
	}

	/* Check whether this object is for the same page as an object passed in. */
	final boolean equals(SkyDbPage otherPage) {
		// This overloads equals(SkyDbPage) and does not override equals(Object). It compares page
		// numbers only.
		if (otherPage.pageNo != pageNo) {
			return false;
		}
		return true;
	}

	/* Delete an item. */
	final void deleteItem(int index) {
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			// Remove the item.
			SkyDbItem item = items.getItem(index);
			items.removeItem(index);
			// Set the number of items.
			setItemCount(getItemCount() - 1);
			// Set the number of bytes used.
			setBytesUsed(getBytesUsed() - item.getSizeInBytes());
		}
	}

	/* Insert an item. */
	final void insertItem(SkyDbItem item, int index) {
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			// Insert the item.
			items.insertItem(item, index);
			// Set the number of items.
			setItemCount(getItemCount() + 1);
			// Set the number of bytes used.
			setBytesUsed(getBytesUsed() + item.getSizeInBytes());
		}
	}

	/* Read a string of specified size from the position marker. */
	final String readString(int length) {
		return readString(position, length, true);
	}

	/* Read a string of specified size from a specific position. */
	final String readString(int beginPos, int length) {
		return readString(beginPos, length, true);
	}

	/* Read a string. */
	final String readString(int beginPos, int length, boolean updatePosition) {
		String value = new String(data, beginPos, length);
		if (updatePosition) {
			position = beginPos + length;
		}
		return value;
	}

	/* Write a string at the position marker. */
	final void writeString(String value) {
		writeString(value, position, true);
	}

	/* Write a string at a specified position. */
	final void writeString(String value, int beginPos) {
		writeString(value, beginPos, true);
	}

	/* Write a string at the given position, and optionally update the position marker. */
	final void writeString(String value, int beginPos, boolean updatePosition) {
		// getBytes uses the platform default charset, as readString's new String does, so reads
		// and writes agree only on the same platform.
		byte[] byteArray = value.getBytes();
		writeByteArray(byteArray, beginPos, updatePosition);
	}

	/* Return a page type as a short description. */
	static final String getPageTypeDesc(int pageType) {
		String value;
		switch (pageType) {
		case TYPE_FREE:
			value = "FREE";
			break;
		case TYPE_XREF:
			value = "XREF";
			break;
		case TYPE_TABLE:
			value = "TABL";
			break;
		case TYPE_INDEX:
			value = "INDX";
			break;
		case TYPE_TABLE_COLUMN:
			value = "TCOL";
			break;
		case TYPE_INDEX_COLUMN:
			value = "ICOL";
			break;
		case TYPE_TABLE_DATA:
			value = "TDAT";
			break;
		case TYPE_INDEX_DATA:
			value = "IDAT";
			break;
		default:
			value = "????";
			break;
		}
		return value;
	}

	/* Add a key to the page's indexed set. */
	final void addKey(String key) {
		// Widens the page's key range by lexicographic compareTo. The first key added sets both
		// bounds.
		if (lowKey == null || lowKey.compareTo(key) > 0) {
			lowKey = key;
		}
		if (highKey == null || highKey.compareTo(key) < 0) {
			highKey = key;
		}
	}

	/* Check whether a partial key matches the page. */
	final boolean excludesPartialKey(SkyDbPartialKey partialKey) {
		// Returns true only when no matching key can be on the page. Without both bounds it never
		// excludes. For example, with low "b" and high "d", a complete key "e" is excluded.
		if (lowKey != null && highKey != null) {
			String key = partialKey.getCompleteKey();
			if (key != null) {
				// Make sure that the key can exist between lowKey and highKey.
				if (lowKey.compareTo(key) > 0 || highKey.compareTo(key) < 0) {
					return true;
				}
			}
			key = partialKey.getPrefixKey();
			if (key != null) {
				// Make sure that the prefix could match a key between lowKey and highKey.
				if (!lowKey.startsWith(key)) {
					if (lowKey.compareTo(key) > 0 || highKey.compareTo(key) < 0) {
						return true;
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/* Append an item. */
	final void appendItem(SkyDbItem item) {
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			// Append the item.
			items.appendItem(item);
			// Increment the number of items.
			setItemCount(getItemCount() + 1);
			// Increment the number of bytes used.
			setBytesUsed(getBytesUsed() + item.getSizeInBytes());
		}
	}

	/* Return the commit flag. */
	final boolean getCommitFlag() {
		return commitFlag;
	}

	/* Get the page number. */
	final int getPageNo() {
		if (pageNo < 0) {
			pageNo = readInt(OFFSET_PAGE_NO, false);
		}
		return pageNo;
	}

	/* Replace an item in the item set. */
	final void replaceItem(SkyDbItem item, int index) {
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			// Replace the old item.
			SkyDbItem replacedItem = items.replaceItem(item, index);
			// Adjust the bytes-used value.
			setBytesUsed(getBytesUsed() + item.getSizeInBytes() - replacedItem.getSizeInBytes());
		}
	}

	/* This server method is for use by the transaction manager only. */
	final void setCommitFlag(boolean newCommitFlag) {
		commitFlag = newCommitFlag;
	}

	/* Set the page number. */
	final void setPageNo(int pageNo) {
		this.pageNo = pageNo;
		writeInt(pageNo, OFFSET_PAGE_NO, false);
	}

	/* Get the page item set. */
	final SkyDbItem[] getItems() {
		SkyDbItem[] returnArray;
		SkyDbPage page = this;
		synchronized (page) {
			// Load up the item set.
			loadItems();
			// Return an array of items.
			returnArray = items.getItems();
		}
		return returnArray;
	}

	/* Read the next XREF entry beginning at the position marker. */
	final SkyDbXrefEntry readXrefEntry() {
		return readXrefEntry(position, true);
	}

	/* Read the XREF entry beginning at the given position. */
	final SkyDbXrefEntry readXrefEntry(int beginPos) {
		return readXrefEntry(beginPos, true);
	}

	/* Read the next XREF entry beginning at the given position. */
	final SkyDbXrefEntry readXrefEntry(int beginPos, boolean updatePosition) {
		// Record layout: five 4-byte ints in header order, then "low|high\n", or just "\n" when
		// there are no keys. An empty field leaves that key null. A single key with no pipe is
		// stored as highKey. For example, "aa|zz\n" gives low "aa" and high "zz".
		int pos = beginPos;
		int pageNo = readInt(pos, false);
		pos += 4;
		int pageType = readInt(pos, false);
		pos += 4;
		int objectId = readInt(pos, false);
		pos += 4;
		int itemCount = readInt(pos, false);
		pos += 4;
		int bytesUsed = readInt(pos, false);
		pos += 4;
		/*
		* In the xref record, the lowest and highest keys are stored as strings separated by a pipe
		* character and terminated by a line feed.
		*/
		String lowKey = null;
		String highKey = null;
		if (data[pos] != LINE_FEED_BYTE) {
			int valuePos = pos;
			boolean isHigh = true;
			loop: while (true) {
				switch (data[pos]) {
				case PIPE_BYTE:
					if (pos > valuePos) {
						lowKey = SkyDbUtilities.bytesToString(data, valuePos, pos - valuePos);
					}
					pos++;
					valuePos = pos;
					isHigh = true;
					break;
				case LINE_FEED_BYTE:
					if (pos > valuePos) {
						if (isHigh) {
							highKey = SkyDbUtilities.bytesToString(data, valuePos, pos - valuePos);
						} else {
							lowKey = SkyDbUtilities.bytesToString(data, valuePos, pos - valuePos);
						}
					}
					pos++;
					break loop;
				default:
					pos++;
					break;
				}
			}
		} else {
			pos++;
		}
		if (updatePosition) {
			position = pos;
		}
		SkyDbXrefEntry entry = new SkyDbXrefEntry(pageNo, pageType, objectId, itemCount, bytesUsed, lowKey, highKey);
		if (SkyDbEnvironment.getInternalizeStringsFlag()) {
			entry.internalize();
		}
		return entry;
	}

	/* Get an object ID. */
	final int getObjectId() {
		if (objectId < 0) {
			objectId = readInt(OFFSET_OBJECT_ID, false);
		}
		return objectId;
	}

	/* Set the object ID without setting the commit flag. */
	final void setObjectId(int objectId) {
		this.objectId = objectId;
		writeInt(objectId, OFFSET_OBJECT_ID, false);
	}

	/* Return the current position marker. */
	final int getPosition() {
		return position;
	}

	/* Explicitly set the position marker. */
	final void setPosition(int position) {
		// Any value other than the two sentinels is used as a raw byte offset.
		switch (position) {
		case UNSET:
			this.position = HEADER_SIZE;
			break;
		case END_POSITION:
			this.position = getBytesUsed();
			break;
		default:
			this.position = position;
			break;
		}
	}

	/* Return the number of bytes free. */
	final int getBytesFree() {
		// bytesUsed includes the 20-byte header, so a fresh page has 4096 - 20 = 4076 free, which
		// equals MAX_ITEM_BYTES.
		return PAGE_SIZE - getBytesUsed();
	}

	/* Change the position marker by a number of bytes. */
	final void movePosition(int offset) {
		position += offset;
	}

	/* This method should only be called from the page cache object. */
	final SkyDbPage getLruNext() {
		return lruNext;
	}

	/* This method is intended to be called only from the page cache object. */
	final void setLruNext(SkyDbPage lruNext) {
		this.lruNext = lruNext;
	}

	/* Write a byte array at the position marker. */
	final void writeByteArray(byte[] byteArray) {
		writeByteArray(byteArray, position, true);
	}

	/* Write a byte array at a specified position, updating the position marker. */
	final void writeByteArray(byte[] byteArray, int beginPos) {
		writeByteArray(byteArray, beginPos, true);
	}

	/* Write a byte array at a specified position. */
	final void writeByteArray(byte[] byteArray, int beginPos, boolean updatePosition) {
		// bytesUsed grows to the end of the write but never shrinks. Overwriting inside the used
		// region leaves it unchanged.
		System.arraycopy(byteArray, 0, data, beginPos, byteArray.length);
		int newEndPos = beginPos + byteArray.length;
		if (updatePosition) {
			position = newEndPos;
		}
		// After setData the cached value is UNSET, so it is read from the header before comparing.
		if (bytesUsed < 0) {
			bytesUsed = readInt(OFFSET_BYTES_USED, false);
		}
		if (newEndPos > bytesUsed) {
			bytesUsed = newEndPos;
			writeInt(bytesUsed, OFFSET_BYTES_USED, false);
		}
	}

	/* Return the byte buffer containing data read from the database file. */
	final byte[] getData() {
		return data;
	}

	/* Set the data buffer of the page. */
	final void setData(byte[] data) {
		// Every cached header field is reset, so each getter rereads its value from the new
		// buffer.
		pageNo = UNSET;
		pageType = UNSET;
		objectId = UNSET;
		itemCount = UNSET;
		bytesUsed = UNSET;
		this.data = data;
	}

	/*
	* Split this page, moving the overflow items onto a set of new pages. In this method the class's
	* lock must NOT already be held.
	*/
	final SkyDbPageSet split() {
		// Find a break point within the first two thirds of the items that still fits on one page.
		int itemCount = getItemCount();
		// At most two thirds of the items stay: 9 items give lowerLimit 6. The page keeps fewer if
		// their bytes would exceed MAX_ITEM_BYTES. With one item, lowerLimit is 0, so that item
		// moves out. With no items, null is returned.
		int lowerLimit = (itemCount * 2) / 3;
		int bytesAccumulated = 0;
		int breakIndex = 0;
		while (breakIndex < lowerLimit) {
			// Get the item at breakIndex.
			SkyDbItem item = getItemAt(breakIndex);
			int itemSizeInBytes = item.getSizeInBytes();
			if (bytesAccumulated + itemSizeInBytes > MAX_ITEM_BYTES) {
				break;
			}
			bytesAccumulated += itemSizeInBytes;
			breakIndex++;
		}
		// Add items to a new overflow page set.
		SkyDbPageSet overflowPages = null;
		SkyDbPage workPage = null;
		int i = breakIndex;
		while (i < itemCount) {
			SkyDbItem item = getItemAt(i);
			// A new page is started when there is none yet, or when the item does not fit in the
			// current page's free bytes.
			if (workPage == null || workPage.getBytesFree() < item.getSizeInBytes()) {
				// We need to create a new page.
				if (overflowPages == null) {
					overflowPages = new SkyDbPageSet();
				}
				// Overflow pages get page number 0 and share this page's type and object ID.
				workPage = new SkyDbPage(0, getPageType(), getObjectId());
				overflowPages.appendPage(workPage);
			}
			workPage.appendItem(item);
			i++;
		}
		// Remove the overflow items and adjust the header. Work from the end to the beginning.
		i = itemCount;
		// Deleting from the end keeps the indexes of the remaining lower items valid.
		while (i-- > breakIndex) {
			deleteItem(i);
		}
		// Return the overflow page set.
		return overflowPages;
	}

	/* Get the high key. */
	final String getHighKey() {
		return highKey;
	}

	/* Set the high key. */
	final void setHighKey(String highKey) {
		this.highKey = highKey;
	}

	/* Build an XREF entry describing this page. */
	final SkyDbXrefEntry getXrefEntry() {
		return new SkyDbXrefEntry(getPageNo(), getPageType(), getObjectId(), getItemCount(), getBytesUsed(), lowKey, highKey);
	}

	/* Return a copy of the page. */
	final SkyDbPage makeCopy(boolean includeData) {
		SkyDbPage newPage;
		SkyDbPage page = this;
		synchronized (page) {
			try {
				// The class implements Cloneable, so clone cannot fail here. Without includeData,
				// the copy shares this page's buffer and item set.
				newPage = (SkyDbPage)clone();
			} catch (CloneNotSupportedException e) {
				newPage = null;
			}
			if (includeData) {
				newPage.data = new byte[PAGE_SIZE];
				System.arraycopy(data, 0, newPage.data, 0, PAGE_SIZE);
				if (items != null) {
					newPage.items = items.makeCopy(true);
				}
			}
		}
		return newPage;
	}

	/* Read the next index entry beginning at the position marker. */
	final SkyDbIndexEntry readIndexEntry() {
		return readIndexEntry(position, true);
	}

	/* Read the index entry beginning at the given position. */
	final SkyDbIndexEntry readIndexEntry(int beginPos) {
		return readIndexEntry(beginPos, true);
	}

	/* Read the next index entry beginning at the given position. */
	final SkyDbIndexEntry readIndexEntry(int beginPos, boolean updatePosition) {
		// Entry layout: key bytes, a pipe, a 4-byte page number, a 4-byte ref count, then a line
		// feed. For example, key "ab" takes 2 + 1 + 4 + 4 + 1 = 12 bytes.
		int pos = beginPos;
		int valuePos = pos;
		while (true) {
			if (data[pos] == PIPE_BYTE) {
				break;
			}
			pos++;
		}
		String key;
		if (pos > valuePos) {
			key = SkyDbUtilities.bytesToString(data, valuePos, pos - valuePos);
		} else {
			key = "";
		}
		pos++;
		int pageNo = readInt(pos, false);
		pos += 4;
		int refCount = readInt(pos, false);
		pos += 4;
		if (updatePosition) {
			position = pos + 1;
		}
		// Remember to increment the position marker past the trailing LINE_FEED_BYTE.
		SkyDbIndexEntry indexEntry = new SkyDbIndexEntry(key, pageNo, refCount);
		if (SkyDbEnvironment.getInternalizeStringsFlag()) {
			indexEntry.internalize();
		}
		return indexEntry;
	}

	/* Unload the key and item sets. */
	final void unloadItems() {
		// Rebuilds the buffer from the header plus each serialized item, packed from byte 20. A
		// page that is not free must already have its items loaded. A free page keeps only its
		// header.
		byte[] newData = new byte[PAGE_SIZE];
		System.arraycopy(data, 0, newData, 0, HEADER_SIZE);
		int numItems;
		int pos;
		if (getPageType() != TYPE_FREE) {
			numItems = getItemCount();
			pos = HEADER_SIZE;
			for (int i = 0; i < numItems; i++) {
				SkyDbItem item = items.getItem(i);
				byte[] itemByteArray = item.toByteArray();
				System.arraycopy(itemByteArray, 0, newData, pos, itemByteArray.length);
				pos += itemByteArray.length;
			}
		} else {
			numItems = 0;
			pos = HEADER_SIZE;
		}
		data = newData;
		setItemCount(numItems);
		setBytesUsed(pos);
	}

	/* Return the number of bytes used. */
	final int getBytesUsed() {
		if (bytesUsed < 0) {
			bytesUsed = readInt(OFFSET_BYTES_USED, false);
		}
		return bytesUsed;
	}

	/* Set the bytes-used value without setting the commit flag. */
	final void setBytesUsed(int bytesUsed) {
		this.bytesUsed = bytesUsed;
		writeInt(bytesUsed, OFFSET_BYTES_USED, false);
	}

	/* Create an empty page with a blank data buffer. */
	SkyDbPage() {
		// The cached header fields start at 0, not UNSET, so the getters return 0 without reading
		// the blank buffer.
		data = new byte[PAGE_SIZE];
	}

	/*
	* Create a fresh page with a specified number, type and object identifier. Notice that this
	* constructor does not set the commit flag.
	*/
	SkyDbPage(int pageNo, int pageType, int objectId) {
		this.pageNo = pageNo;
		this.pageType = pageType;
		this.objectId = objectId;
		itemCount = 0;
		// A fresh page uses only its header, so bytesUsed is 20.
		bytesUsed = HEADER_SIZE;
		data = new byte[PAGE_SIZE];
		writeInt(this.pageNo, OFFSET_PAGE_NO, false);
		writeInt(this.pageType, OFFSET_PAGE_TYPE, false);
		writeInt(this.objectId, OFFSET_OBJECT_ID, false);
		writeInt(itemCount, OFFSET_ITEM_COUNT, false);
		writeInt(bytesUsed, OFFSET_BYTES_USED, false);
	}

	/* Create a page using an existing byte array. */
	SkyDbPage(byte[] data) {
		setData(data);
	}

	/* Get the low key. */
	final String getLowKey() {
		return lowKey;
	}

	/* Read an integer value from the position marker. */
	final int readInt() {
		return readInt(position, true);
	}

	/* Read an integer value from the given position. */
	final int readInt(int beginPos) {
		return readInt(beginPos, true);
	}

	/* Read an integer. */
	final int readInt(int beginPos, boolean updatePosition) {
		// Reads 4 bytes; when requested, the position moves to just past them.
		int intValue = SkyDbUtilities.readIntFromByteArray(data, beginPos);
		beginPos += 4;
		if (updatePosition) {
			position = beginPos;
		}
		return intValue;
	}

	/* Set the low key. */
	final void setLowKey(String lowKey) {
		this.lowKey = lowKey;
	}

	/* Write an integer value at the position marker. */
	final void writeInt(int value) {
		writeInt(value, position, true);
	}

	/* Write an integer value at a specified position, updating the position marker. */
	final void writeInt(int value, int beginPos) {
		writeInt(value, beginPos, true);
	}

	/* Write an integer value at a specified position. */
	final void writeInt(int value, int beginPos, boolean updatePosition) {
		// Extends bytesUsed the same way writeByteArray does.
		SkyDbUtilities.writeIntToByteArray(value, data, beginPos);
		beginPos += 4;
		if (updatePosition) {
			position = beginPos;
		}
		if (bytesUsed < 0) {
			bytesUsed = readInt(OFFSET_BYTES_USED, false);
		}
		if (beginPos > bytesUsed) {
			bytesUsed = beginPos;
			// This nested write ends at byte 20, which is never past bytesUsed here, so it does
			// not recurse again.
			writeInt(bytesUsed, OFFSET_BYTES_USED, false);
		}
	}

	/* Get the page type. */
	final int getPageType() {
		if (pageType < 0) {
			pageType = readInt(OFFSET_PAGE_TYPE, false);
		}
		return pageType;
	}
}
