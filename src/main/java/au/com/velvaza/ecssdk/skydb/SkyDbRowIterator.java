package au.com.velvaza.ecssdk.skydb;

/**
 * <p>
 * Provides iteration services for rows in a row set (represented by SkyDbRowSet).  This
 * is used to provide a consistent way to iterate over rows, regardless of whether they 
 * are being retrieved from the database itself, or being generated in memory.  By "hiding" 
 * the internal structure of each row set in the SkyDb, the application is simplified and the 
 * same logic can be used to interrogate all SkyDb data structures which are logically tabular
 * (but internally implemented very differently).
 * </p>
 */
public final class SkyDbRowIterator
{
    /**
     * Each iterator uses only one source: rowSet for in-memory rows, or pageIterator with an
     * optional criterion for paged rows. getNextRow checks rowSet first.
     */
    private SkyDbPageIterator pageIterator = null;
    private SkyDbPage currentPage = null;
    private SkyDbCriterion criterion = null;
    private int index = 0;	
	private SkyDbRowSet rowSet;
	
	
	/**
	 * Reset the iterator, meaning it will start over.
	 */
	public final void reset()
	{
		if(pageIterator != null)
			pageIterator.reset();
			
		currentPage = null;
		index = 0;
	}
	
	/**
	 * Create a row iterator in order to traverse a table which is in memory 
	 * (SkyDbRowSet).  The iterator is created to traverse a rowset.
	 * 
	 * @param rowSet The row set to iterator over.
	 */
	SkyDbRowIterator( SkyDbRowSet rowSet )
	{
		this.pageIterator = null;
		this.criterion = null;	
		this.rowSet = rowSet;
	}
	
	//-----------------------------------------------------------------------
	// CONSTRUCTOR
	//-----------------------------------------------------------------------	
	SkyDbRowIterator( SkyDbPageIterator pageIterator, SkyDbCriterion criterion )
	{
		this.pageIterator = pageIterator;
		this.criterion = criterion;
		this.rowSet = null;
	}
	
	//-----------------------------------------------------------------------
	// GET NEXT
	//-----------------------------------------------------------------------
	public final SkyDbRow getNextRow() throws SkyDbException
	{
		SkyDbRow row = null;

		if(rowSet != null)
		{
			// Any rows left?
			if(index < rowSet.size())
			{
				// If so, get the next row
				row = rowSet.getRow(index++);
				return row;
			}

			return null;
		}
		else if(pageIterator != null)
		{
			do
			{
				// Automatically iterate through pages, loading chunks of the
				// table into memory as needed.
			    while(currentPage == null || index >= currentPage.getItemCount())
			    {
			    	currentPage = pageIterator.getNextPage();
			    	
			    	if(currentPage == null)
			    	{
			    		return null;
			    	}
			    	else
			    	{
						// Skip empty pages.
						if(currentPage.getItemCount() > 0)
	     		    		index = 0;
			    	}
			    } 
			    
			    // Clone the current row.
			    row = (SkyDbRow) currentPage.getItemAt(index);
			    // The copy is shallow, so it shares its values array with the row held by the
			    // page.
			    row = row.makeCopy(false);
			    
			    index++;
			}
			// Skip rows which do not pass the criterion.
			while(criterion != null && criterion.check(row) != 2);
			
			return row;
		}
		
		return row;
	}
	
} // SkyDbRowIterator
