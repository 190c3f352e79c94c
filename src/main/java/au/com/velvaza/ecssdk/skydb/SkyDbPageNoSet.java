package au.com.velvaza.ecssdk.skydb;

/**
* Provides an expanding collection of 4-byte int values (presumed to be page numbers), used
* internally by the database class.
*/
final class SkyDbPageNoSet {
	/* An array of page numbers held in the set. */
	private int pageNos[];
	/* The number of elements (page numbers) in the set. */
	private int count;
	/*
	* Object public interface.
	*/
	/* Append a page number to the set. */
	final void appendPageNo(int pageNo) {
		// Doubles when full. The capacity is always at least 10, so count * 2 is never 0.
		if (count >= pageNos.length) {
			int[] newPageNos = new int[count * 2];
			System.arraycopy(pageNos, 0, newPageNos, 0, count);
			pageNos = newPageNos;
		}
		pageNos[count] = pageNo;
		count++;
	}

	/* Return a page number from the set. */
	final int getPageNo(int index) {
		return pageNos[index];
	}

	/* Instantiator with default initial capacity of 10. */
	SkyDbPageNoSet() {
		count = 0;
		pageNos = new int[10];
	}

	/* Instantiator. */
	SkyDbPageNoSet(int initialCapacity) {
		count = 0;
		pageNos = new int[Math.max(10, initialCapacity)];
	}

	/* Instantiator with a specified array of ints. */
	SkyDbPageNoSet(int[] newPageNos) {
		count = newPageNos.length;
		pageNos = new int[Math.max(10, count)];
		System.arraycopy(newPageNos, 0, pageNos, 0, count);
	}

	/* Return the size of the set. */
	final int size() {
		return count;
	}

	/* Remove all instances of a page number from the set. */
	final void removePageNo(int pageNo) {
		// Scans backwards so that shifting the tail never skips an unchecked entry. Every
		// occurrence is removed.
		int i = count - 1;
		while (i >= 0) {
			if (pageNos[i] == pageNo) {
				for (int j = i + 1; j < count; j++) {
					pageNos[j - 1] = pageNos[j];
				}
				count--;
			}
			i--;
		}
	}

	/* Return an array of the page numbers. */
	final int[] getPageNos() {
		// Returns only the first count entries, in a new array.
		int newPageNos[] = new int[count];
		System.arraycopy(pageNos, 0, newPageNos, 0, count);
		return newPageNos;
	}

	/* Clear the set. */
	final void clear() {
		// Old values stay in the array and are overwritten by later appends.
		count = 0;
	}

	/* Check whether an item is contained in the set. */
	final boolean containsPageNo(int item) {
		int i = count;
		while (i-- > 0) {
			if (pageNos[i] == item) {
				return true;
			}
		}
		return false;
	}
}
