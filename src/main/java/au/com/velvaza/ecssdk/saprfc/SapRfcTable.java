package au.com.velvaza.ecssdk.saprfc;

/**
 * Holds a table parameter.
 */
public final class SapRfcTable implements Cloneable
{

private SapRfcTable(){}

/**
 * A table without columns.
 * @param name Name of the parameter in the SAP parameter list.
 */
public  SapRfcTable(String name)
{
  this(name, new SapRfcParameterDefinition[0]);
}

 /**
  * @param name Name of the parameter in the SAP parameter list.
  * @param definition Column definitions.
  * @see au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition
  */  
public  SapRfcTable(String name, SapRfcParameterDefinition[] definition) 
{
  this.name = name;
  // The caller's array is kept, not copied.
  columnDefinitions = definition;
}

/**
 * Create a copy of this table with cloned rows.
 * @return The cloned object.
 */
public final SapRfcTable makeClone()
{
  SapRfcTable sapr = null;
  try { sapr  = (SapRfcTable)clone(); }
  catch (CloneNotSupportedException cnse)
  { //Will never happen for an object that implements cloneable
  }
  // The copy gets the same capacity. The column definitions and the template row are shared, but
  // every non-null row is cloned.
  sapr.rows = new SapRfcTableRow[rows.length];
  //Slots beyond the appended rows are empty
  for (int i = rows.length; i-- > 0;) if (rows[i] != null) sapr.rows[i] = rows[i].makeClone();
  return sapr;
}


/**
 * Get the size of the result.
 */
public final int getCharArrayWidth(int flags)
{
  int len = columnDefinitions.length;
  int result = 0;
  while (len-- > 0)  result += columnDefinitions[len].getCharArrayWidth(flags);
  return result;
}

/**
 * Add a column definition to the table.
 * Resets the row count to zero.
 */
public final void addAttributeDefinition(SapRfcParameterDefinition sapRfcParameterDef)
{
  int currentLen = columnDefinitions.length;
  int newLen = currentLen + 1;
  SapRfcParameterDefinition[] defs = new SapRfcParameterDefinition[newLen];
  System.arraycopy(columnDefinitions, 0, defs, 0, currentLen);
  defs[currentLen] = sapRfcParameterDef;
  columnDefinitions = defs;
  templateRow = null;
  // Existing rows lack the new column, so the row count drops to zero. The stored rows are not
  // cleared.
  rowCount = 0;
}

/**
 * Get the definition of an attribute given by index.
 */
public final SapRfcParameterDefinition getAttributeDefinition(int index)
{ return columnDefinitions[index];  }

/**
 * Get the number of attributes associated with the object.
 */
public final int getAttributeCount()
{ return columnDefinitions.length;  }

/**
 * Clears all rows.
 */
public final void removeAllRows()
{ rowCount = 0;  }

/**
 * Get the name of the referenced table.
 */
public final String getName()
{  return name; }

/**
 * Get the size of a table row.
 */
public final int getRowSize()
{
  int result = 0;
  int i = columnDefinitions.length;
  while(i-- > 0) result += columnDefinitions[i].getLength();
  return result;
}

/**
 * Get the number of existing rows in the table.
 */
public final int getRowCount() { return rowCount;  }

/**
 * Append a row cloned from the template row.
 * @return The appended row thereby allowing direct setting of values.
 */
public final SapRfcTableRow appendRow()
{
  // Create the row
  if (templateRow == null) templateRow = new SapRfcTableRow(columnDefinitions);
  // Every appended row is a separate clone, so rows never share values.
  SapRfcTableRow row = templateRow.makeClone();
  //
  //Grow the storage when it is full
  int minRequestedRows = rowCount + 1;
  // For example, with capacity 10 and 10 rows, appending the 11th row doubles the capacity to 20.
  if (minRequestedRows > rows.length)
  {
    growCapacity(minRequestedRows);
  }
  rows[rowCount++] = row;
  return row;
}

/**
 * Get the rownumber-th row.
 */
public final SapRfcTableRow getRow(int rowNumber)
{
  // Only the upper bound is checked here. A negative index fails on the array access and is
  // rethrown with its own message.
  if (rowNumber >= rowCount)
  {
    throw new ArrayIndexOutOfBoundsException("" + rowNumber + " >= " + rowCount);
  }
  try
  {
    return rows[rowNumber];
  }
  catch (ArrayIndexOutOfBoundsException oob)
  {
    throw new ArrayIndexOutOfBoundsException("" + rowNumber + " < 0");
  }
}

/**
 * Make room for at least the given number of rows.
 */
public final void ensureCapacity(int minCapacity)
{
  if (minCapacity > rows.length)
   {
  growCapacity(minCapacity);
   }

}

/**
 * Increases the row storage to double its size, or to the requested size if that is larger.
 */
private final void growCapacity(int minRequestedRows)
{
  // Doubling keeps appends cheap, and a larger request wins. For example, ensureCapacity(50) on
  // capacity 10 gives 50.
  int requestedSize = rows.length * 2;
  if (requestedSize < minRequestedRows) requestedSize = minRequestedRows;
  SapRfcTableRow[] newRows = new SapRfcTableRow[requestedSize];
  // Only the first rowCount entries are copied, so stale rows past the count are dropped.
  System.arraycopy(rows, 0, newRows, 0, rowCount);
  rows = newRows;
}

private SapRfcParameterDefinition[] columnDefinitions;
  
/**
 * Starts with capacity 10. removeAllRows leaves the old entries in place.
 */
private SapRfcTableRow rows[] = new SapRfcTableRow[10];

private int rowCount = 0;
private String name;
/**
 * Built on appendRow from the current column definitions, and dropped when a column is added.
 */
private SapRfcTableRow templateRow = null;
}
