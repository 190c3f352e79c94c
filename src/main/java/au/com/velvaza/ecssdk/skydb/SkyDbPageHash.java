package au.com.velvaza.ecssdk.skydb;

/**
* Provides for the caching of recently-used pages.
*/
final class SkyDbPageHash {
	/**
	 * A chained hash of pages keyed by page number. Buckets are singly linked lists of
	 * SkyDbPageHashEntry.
	 */
	private int count;
	private SkyDbPageHashEntry table[];
	private int threshold;
	private float loadFactor;
	/*
	* Object public interface.
	*/
	/* Retrieve a value from the hash. */
	synchronized final SkyDbPage get(int pageNo) {
		// Page numbers must be non-negative. A negative remainder would be an invalid array index.
		int index = pageNo % table.length;
		SkyDbPageHashEntry entry = table[index];
		while (entry != null) {
			if (entry.key == pageNo) {
				return entry.value;
			}
			entry = entry.next;
		}
		return null;
	}

	/* Place a page within the cache. */
	synchronized final SkyDbPage put(int pageNo, SkyDbPage newValue) {
		// Make sure the value isn't null.
		if (newValue == null) {
			throw new NullPointerException();
		}
		// Does the item already exist in the hash?
		int index = pageNo % table.length;
		SkyDbPageHashEntry entry = table[index];
		while (entry != null) {
			if (entry.key == pageNo) {
				SkyDbPage oldValue = entry.value;
				entry.value = newValue;
				return oldValue;
			}
			entry = entry.next;
		}
		/*
		* The item does not exist, so we can proceed with the insertion. Check whether the table needs
		* rehashing.
		*/
		if (count > threshold) {
			rehash();
			index = pageNo % table.length;
		}
		// Create an entry for the new value.
		entry = new SkyDbPageHashEntry();
		entry.key = pageNo;
		entry.value = newValue;
		entry.next = table[index];
		table[index] = entry;
		count++;
		return null;
	}

	/* Instantiator. */
	SkyDbPageHash(int initialCapacity, float loadFactor) {
		if (initialCapacity <= 0 || loadFactor <= 0.0) {
			throw new IllegalArgumentException();
		}
		this.loadFactor = loadFactor;
		table = new SkyDbPageHashEntry[initialCapacity];
		threshold = (int)(initialCapacity * loadFactor);
	}

	/* Instantiator with a default load factor of 1.0. */
	SkyDbPageHash(int initialCapacity) {
		this(initialCapacity, 1.0f);
	}

	/* Instantiator with an initial capacity of 11. */
	SkyDbPageHash() {
		this(11, 1.0f);
	}

	/* Return the size of the hash. */
	final int size() {
		return count;
	}

	/* Clear the hash. */
	synchronized final void clear() {
		int i = table.length;
		while (i-- > 0) {
			table[i] = null;
		}
		count = 0;
	}

	/* Return an array of the pages in the hash. */
	synchronized final SkyDbPage[] pages() {
		SkyDbPage[] array = new SkyDbPage[count];
		int index = 0;
		for (int i = 0; i < table.length; i++) {
			SkyDbPageHashEntry entry = table[i];
			while (entry != null) {
				array[index++] = entry.value;
				entry = entry.next;
			}
		}
		return array;
	}

	/*
	* Rehash the table. We need to do the following:<ol> <li>Acquire a new table with size twice the
	* original plus one.</li> <li>Read in items one by one from the original table, calculate their new
	* index, and write them to the new table.</li> <li>Next, release the original table and place the
	* new table in its place.</li></ol>
	*/
	final void rehash() {
		int oldCapacity = table.length;
		SkyDbPageHashEntry oldTable[] = table;
		// Capacity grows to 2n + 1: 11, 23, 47.
		int newCapacity = oldCapacity * 2 + 1;
		SkyDbPageHashEntry newTable[] = new SkyDbPageHashEntry[newCapacity];
		threshold = (int)(newCapacity * loadFactor);
		table = newTable;
		// Entries are relinked, not copied, and each chain's order is reversed.
		for (int i = oldCapacity; i-- > 0;) {
			for (SkyDbPageHashEntry old = oldTable[i]; old != null;) {
				SkyDbPageHashEntry e = old;
				old = old.next;
				int index = e.key % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/* Remove a page from the hash. */
	synchronized final SkyDbPage remove(int key) {
		int index = key % table.length;
		SkyDbPageHashEntry previousEntry = null;
		SkyDbPageHashEntry entry = table[index];
		while (entry != null) {
			if (entry.key == key) {
				if (previousEntry == null) {
					table[index] = entry.next;
				} else {
					previousEntry.next = entry.next;
				}
				count--;
				SkyDbPage oldValue = entry.value;
				// The entry's value is nulled before it is dropped from its chain.
				entry.value = null;
				return oldValue;
			}
			previousEntry = entry;
			entry = entry.next;
		}
		return null;
	}
}
