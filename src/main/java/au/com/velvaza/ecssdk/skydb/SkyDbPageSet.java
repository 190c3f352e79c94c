package au.com.velvaza.ecssdk.skydb;

/**
* Provides an expanding collection of SkyDbPage objects.
*/
final class SkyDbPageSet
implements Cloneable {
	/* An array of pages held by the object. */
	private SkyDbPage pages[];
	/* The number of elements (pages) in the set. */
	private int count;
	/*
	* Object public interface.
	*/
	/* Check whether the page set contains a page. */
	final boolean containsPage(SkyDbPage page) {
		// Matches by page number, not by object identity.
		int pageNo = page.getPageNo();
		int i = count;
		while (i-- > 0) {
			if (pages[i].getPageNo() == pageNo) {
				return true;
			}
		}
		return false;
	}

	/* Instantiator with default initial capacity of 10. */
	SkyDbPageSet() {
		count = 0;
		pages = new SkyDbPage[10];
	}

	/* Instantiator. */
	SkyDbPageSet(int initialCapacity) {
		count = 0;
		pages = new SkyDbPage[Math.max(10, initialCapacity)];
	}

	/* Instantiator with a single item. */
	SkyDbPageSet(SkyDbPage newPage) {
		count = 1;
		pages = new SkyDbPage[10];
		pages[0] = newPage;
	}

	/* Instantiator with an array of pages. */
	SkyDbPageSet(SkyDbPage[] newPages) {
		count = newPages.length;
		pages = new SkyDbPage[Math.max(10, count)];
		System.arraycopy(newPages, 0, pages, 0, count);
	}

	/* Return the size of the set. */
	final int size() {
		return count;
	}

	/* Append a page to the set. */
	final void appendPage(SkyDbPage page) {
		if (count >= pages.length) {
			// Doubles when full. The capacity is always at least 10, so count * 2 is never 0.
			SkyDbPage[] newPages = new SkyDbPage[count * 2];
			System.arraycopy(pages, 0, newPages, 0, count);
			pages = newPages;
		}
		pages[count] = page;
		count++;
	}

	/* Return a page from the set. */
	final SkyDbPage getPage(int index) {
		return pages[index];
	}

	/* Return an array of the pages. */
	final SkyDbPage[] getPages() {
		SkyDbPage newPages[] = new SkyDbPage[count];
		System.arraycopy(pages, 0, newPages, 0, count);
		return newPages;
	}

	/* Clear the set. */
	final void clear() {
		// Page references stay in the array until they are overwritten.
		count = 0;
	}

	/* Create a copy of the SkyDbPageSet object. */
	final SkyDbPageSet makeCopy(boolean includeData) {
		SkyDbPageSet copySet;
		try {
			copySet = (SkyDbPageSet)clone();
		} catch (CloneNotSupportedException e) {
			copySet = null;
		}
		copySet.pages = new SkyDbPage[pages.length];
		int i = count;
		while (i-- > 0) {
			copySet.pages[i] = pages[i].makeCopy(includeData);
		}
		return copySet;
	}
}
