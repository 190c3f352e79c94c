package au.com.velvaza.ecssdk.skydb;

/**
 * <p>
 * Represents a set of rows in a table which is defined in memory in the
 * virtual process memory.
 * </p>
 *  
 * <p>
 * This allows us to manipulate the data in a consistent way (what class, rows
 * vs. pages) so that during the internal operation of SkyDb we need not worry
 * about the externally visible case, which is that the data is paged in and
 * out of memory.  This class wraps an in memory row set.
 * </p>
*/
final class SkyDbRowSet
{
	/**
	 * Only the first count entries are valid. The array starts at 100 slots and doubles when full.
	 */
	private SkyDbRow[] rows = null; 
	private int count;

	/**
	 * Initialize an empty row set.
	 */ 
	SkyDbRowSet()
	{
		this.count = 0;
		this.rows = new SkyDbRow[100];
	}

	/**
	 * Initialize a row set with one row.
	 */
	SkyDbRowSet(SkyDbRow row)
	{
		this.count = 1;
		this.rows = new SkyDbRow[100];
		this.rows[0] = row;
	}
	
	/**
	 * Initialize a row set with a given row collection.
	 */
	SkyDbRowSet(SkyDbRow[] rows)
	{
		this.count = rows.length;
		// The array is copied so later changes to the caller's array do not affect this set; the
		// rows themselves are shared. Math.max keeps at least 100 slots and room for every given
		// row, so appendRow never doubles a zero length.
		this.rows = new SkyDbRow[Math.max(100, this.count)];
		System.arraycopy(rows, 0, this.rows, 0, this.count);
	}

	/**
	 * Sort a rowset.  The rowset essentially holds on to a list of rows,
	 * from any data source (disk, in memory, etc.) 
	 */
	final synchronized void sort(SkyDbSortField[] sortFields)
	{
		// No fields to sort by?  Do nothing!  Or nothing to sort!
		if(sortFields == null || sortFields.length == 0 || count <= 1)
			return;
			
		// Quicksort is not stable: rows that compare equal on every sort field may change their
		// relative order. sort is synchronized with appendRow and getRows.
		sortRecursive(sortFields, 0, count - 1);
		
	} // sort
	
	//-----------------------------------------------------------------------------------------
	// SORT COMPARE
	//-----------------------------------------------------------------------------------------
	private static final int sortCompare(SkyDbRow r1, SkyDbRow r2, SkyDbSortField[] sortFields)
	{
		for(int i = 0; i < sortFields.length; i++)
		{
		    int result;
		    
			// Null sort fields are skipped, and the first field that gives a non-zero result
			// decides the order.
			if( (sortFields[i] != null) 
			 && ( (result = sortFields[i].compare(r1, r2)) != 0) )
			{
			    return result;
			}
		}
		
		return 0;
		
	} // sortCompare

	//-----------------------------------------------------------------------------------------
	// SIZE
	//-----------------------------------------------------------------------------------------
	final int size()
	{
		return count;
		
	} // size
	
	//-----------------------------------------------------------------------------------------
	// SORT RECURSIVE
	//-----------------------------------------------------------------------------------------
	private final void sortRecursive(SkyDbSortField[] sortFields, int leftMargin, int rightMargin)
	{
		// Quicksort.  The pivot row is moved to the right margin, and
		// the left and right cursors scan the remaining rows.
		// The right cursor starts one before the right margin.
		int pivot;
		// Rows equal to the pivot may go to either side. After the scan, rows before left are not
		// greater than the pivot and rows from left on are not less than it (or left is
		// rightMargin), so swapping it with rightMargin puts the pivot in its final place.
		int left = leftMargin;
		int right = rightMargin - 1;
		SkyDbRow centerRow;   // Center of array 
		
		if (leftMargin >= rightMargin)  
			return;
			
		// Implement a shortcut optimizatino
		if(rightMargin == leftMargin + 1)
		{
		    // Quick and simple!  We can simply swap these rows
		    // if they are out of order.  No fancy logic required!
		    if(SkyDbRowSet.sortCompare(rows[leftMargin], rows[rightMargin], sortFields) > 0)
		    	sortSwap(leftMargin, rightMargin);
		    
		    return;
		}
		    
		// Find the center of the array
		pivot = (int) ((leftMargin + rightMargin) / 2);
		
		// Fetch its value. 
		centerRow = rows[pivot]; 
		
		// Swap the pivot to the end of the array
		sortSwap(rightMargin, pivot); 
		
		// We'll now scan the array from the left and right edges,
		// comparing each value with the pivot value, and swapping
		// them until the cursors meet.
		while(left <= right)
		{
			// Scan from the left; stop when we find a row 
			// whose value is not lower than the center point's,
			// i.e. idea of center (may not be true center of
			// array).
	    	
			while((left <= right) && (SkyDbRowSet.sortCompare(rows[left], centerRow, sortFields) < 0))
			    left++;
	    	
			// Scan from the right side; stop once we find a row
			// whose value is not higher than the center point's.
			while((left <= right) && (SkyDbRowSet.sortCompare(rows[right], centerRow, sortFields) > 0))
			    right--;
	    	
	    	// Swap the out-of-place rows if the cursors
	    	// have not crossed, and move both cursors on.
			if (left <= right) 
			{
			    sortSwap(left, right);
			    left++;
			    right--;
			}
		}
		
		// Swap the pivot back into the middle of the array.
		sortSwap(left, rightMargin);  
		
		// Recursive calls
		sortRecursive(sortFields, leftMargin, left - 1); 
		// Recursion depth grows with unbalanced splits, up to one level per row in the worst case.
		sortRecursive(sortFields, left + 1, rightMargin);
		
	} // sortRecursive


	final synchronized void appendRow( SkyDbRow row )
	{
		if( count >= rows.length)
		{
			// count is at least 100 here, so doubling always adds room.
			SkyDbRow[] tempRows = new SkyDbRow[count * 2];
			System.arraycopy(rows, 0, tempRows, 0, count);
			rows = tempRows;
		}
		
		rows[count] = row;
		count++;
	}

	
	final SkyDbRow getRow(int index)
	{
		// index must be below size(); slots past count return null rather than throwing. This
		// method is not synchronized.
		return rows[index];
	}

	//----------------------------------------------------------------------------------------------------------------------	
	// SORT SWAP
	//-----------------------------------------------------------------------------------------
	final void sortSwap(int index1, int index2)
	{
		SkyDbRow temp = rows[index1];
		
		rows[index1] = rows[index2];
		rows[index2] = temp;
		
	} // sortSwap

	//----------------------------------------------------------------------------------------------------------------------	
	// GET ROWS
	//-----------------------------------------------------------------------------------------
	final synchronized SkyDbRow[] getRows()
	{
		// Returns a trimmed copy holding exactly count rows; the row objects are shared, not
		// copied.
		SkyDbRow[] results = new SkyDbRow[this.count];
		System.arraycopy(rows, 0, results, 0, count);
		
		return results;
	}

} // SkyDbRowSet
