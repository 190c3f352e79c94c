package au.com.velvaza.ecssdk.skydb;

/**
* Iterates over a set of pages identified by page number.
*/
final class SkyDbPageIterator {
	/* The parent database. */
	private SkyDbDatabase database = null;
	/* The currently-enlisted connection. */
	private SkyDbConnection connection = null;
	/* The set of page numbers to be iterated. */
	private SkyDbPageNoSet pageNoSet = new SkyDbPageNoSet(100);
	/* The next index to be read in the table. */
	private int pageIndex = 0;
	/*
	* Object public interface.
	*/
	/* Append a page no if it isn't already in the pageno set. */
	final void addPage(int pageNo) {
		// Duplicates are skipped by a linear scan, so each page number is visited at most once per
		// pass.
		if (!pageNoSet.containsPageNo(pageNo)) {
			pageNoSet.appendPageNo(pageNo);
		}
	}

	/* Reset the iterator. */
	final void reset() {
		// Only the cursor is rewound; the page number set is kept.
		pageIndex = 0;
	}

	/* Instantiator. */
	SkyDbPageIterator(SkyDbDatabase database, SkyDbConnection connection) {
		this.database = database;
		this.connection = connection;
	}

	/* Get a copy of the next page in the list. */
	final SkyDbPage getNextPage()
	throws SkyDbException {
		// Page numbers that the database returns null for are skipped. null is returned once the
		// set is exhausted. The copy shares the cached page's data buffer.
		SkyDbPage page;
		do {
			// Is there an item available?
			if (pageIndex >= pageNoSet.size()) {
				return null;
			}
			// Retrieve the next page in the set of pages.
			page = database.getPage(connection, pageNoSet.getPageNo(pageIndex));
			// Increment the index.
			pageIndex++;
			// Continue around until there is a page to return.
		} while (page == null);
		return page.makeCopy(false);
	}

	/* Remove a page no from the pageno set. */
	final void removePage(int pageNo) {
		pageNoSet.removePageNo(pageNo);
	}
}
