package au.com.velvaza.ecssdk.skydb;

/**
 * This class represents an index on a database table
 */
public final class SkyDbIndex implements Cloneable
{
    /**
     * objectId is -1 until the index is stored. addColumn(String) is refused once it is positive.
     */
    private int         objectId;
    private String      name;
    /**
     * columns, columnIndexes and columnLengths are parallel arrays. Only prepare fills the last
     * two, so prepare must run after columns change and before makeKey or getPartialKey.
     */
    private String      columns[] = new String[0];
    private int         columnIndexes[] = new int[0];
    private int         columnLengths[] = new int[0];
    private boolean     unique;
    /**
     * The lock guards replacement of the column array. Readers take the reference without locking.
     */
    private Object      lock = new Object();


    
    /**
     * Constructs a new index having a specified name and having the specified
     * unique index flag.
     *
     * @param a_Name Index name
     * @param a_Unique Unique index flag
     */
    public SkyDbIndex(String a_Name, boolean a_Unique)
    {
        objectId = -1;
        name = a_Name;
        unique = a_Unique;
    }
    
    
    /**
     * Constructs a new index having a specified id, name, and unique index 
     * flag.  This method is package visible only.
     *
     * @param a_ObjectId Object id
     * @param a_Name Index name
     * @param a_Unique Unique index flag
     */
    SkyDbIndex(int a_ObjectId, String a_Name, boolean a_Unique)
    {
        objectId = a_ObjectId;
        name = a_Name;
        unique = a_Unique;
    }
    

    /**
     * Append a column name to the column array for this index.
     *
     * @param a_Column Column name
     * @exception SkyDbException invalid operation on a loaded index
     */
    public final void addColumn(String a_Column)
        throws SkyDbException
    {
        // Only a positive id is refused, so an index with id 0 or -1 can still take columns.
        if (objectId > 0) {
            throw new SkyDbException(SkyDbException.OPERATION_NOT_PERMITTED, 
                                     "!ECSSDK_MSGFMT_SKYDB_OPERATION_NOT_PERMITTED");
        }
        synchronized(lock) {
            // Copy-on-write: a reader holding the old array from getColumns never sees it change.
            String copy_Array[] = new String[columns.length + 1];
          
            // Copy old values
            System.arraycopy(columns, 0, copy_Array, 0, columns.length);
          
            // Add new value
            copy_Array[columns.length] = a_Column;
          
            // Set reference
            columns = copy_Array;
        }
    }
    
    
    /**
     * Add a column name at the indicated index in the column name array.  
     * Package visible, not to be called externally
     *
     * @param a_Column Column name
     * @param a_Index Column index
     */
    final void addColumn(String a_Column, int a_Index)
    {
        synchronized(lock) {
            // Columns may arrive at any position while loading. The array grows to a_Index + 1,
            // and gaps stay null until filled. For example, index 3 on an empty array gives length
            // 4.
            if (columns.length <= a_Index) {
                String copyArray[] = new String[a_Index + 1];
          
                // Copy old values
                System.arraycopy(columns, 0, copyArray, 0, columns.length);
                
                // Set reference
                columns = copyArray;
            }

            columns[a_Index] = a_Column;
        }
    }
    
    
    /**
     * Retrieve the column at a given index
     *
     * @param a_Index Column index
     */
    public final String getColumnAt(int a_Index)
    {
        return columns[a_Index];
    }
    
    
    /**
     * Retrieve the number of columns used in the index.
     *
     * @return Number of columns
     */
    public final int getColumnCount()
    {
        return columns.length;
    }
    
    
    /**
     * Retrieve the column names of this index
     *
     * @return <code>String[]</code> containing the column names of the index
     */
    public final String[] getColumns()
    {
        // This returns the internal array, so callers must not modify it.
        return columns;
    }
    
    
    /**
     * Drop the indicated column from this index.
     *
     * @param a_Column Column name
     */
    final void dropColumn(String a_Column)
    {
        synchronized(lock) {
            // The scan runs backwards and returns after the first hit, so only the last matching
            // column is removed.
            for (int iter = columns.length; iter -- > 0; ) {
                if (columns[iter].equals(a_Column)) {
                    String tempArray[] = new String[columns.length - 1];
                    int index = 0;
                    for (int iter2 = 0; iter2 < columns.length; iter2++) {
                        if (iter2 != iter) {
                            tempArray[index++] = columns[iter2];
                        }
                    }
                    columns = tempArray;
                    return;
                }
            }
        }
    }
    
    
    /**
     * Retrieve the name of this index.
     *
     * @return <code>String</code> containing the name of the index
     */
    public final String getName()
    {
        return name;
    }
    
    
    /**
     * Retrieve the unique flag of this index
     *
     * @return <code>true</code> if the index is unique, otherwise <code>false</code>
     */
    public final boolean getUniqueFlag()
    {
        return unique;
    }
    
    
    /**
     * Create a partial key.  This is done by testing each column on the 
     * encapsulated index to see if its value is known.  Known values are
     * added into the partial key.
     *
     * @param a_Criterion <code>SkyDbCriterion</code> object containing
     *                     parameters for retrieval of a set of rows.
     *
     * @return Partial key
     */
    final SkyDbPartialKey getPartialKey(SkyDbCriterion a_Criterion)
    {
        int start = 0;
        int end = columns.length;
        String columnValue_Array[] = new String[end];
        int knownEntries = 0;
        String knownValue;
        
        // Get column values
        for (int iter = end; iter -- > start; ) {
            knownValue = a_Criterion.getKnownValue(columns[iter]);
            if (knownValue != null) {
                // Fixed-length values are zero-padded. Variable values are escaped with the tilde
                // flag so that a '~' in the data cannot be read as a separator.
                if (columnLengths[iter] > 0) {
                    // Fixed length
                    knownValue = SkyDbUtilities.zeroPad(knownValue, columnLengths[iter]);
                }
                else {
                    // Variable length
                    knownValue = SkyDbEncoding.encodeDataToString(knownValue, true);
                }
                knownEntries++;
            }
            columnValue_Array[iter] = knownValue;
        }
        // No known columns means no partial key, so null is returned.
        if (knownEntries == 0) {
            // No columns matched -- return a null partial key
            return null;
        }
        
        // Get completeKey, first, last in index partial key
        String completeKey = null;
        String first = null;
        String last = null;
        // With every column known, the key takes the makeKey form, e.g. "~a~b~c~".
        if (knownEntries == end) {
            // Complete key
            StringBuffer key = new StringBuffer();
            key.append('~');
            for (int iter = start; iter < end; iter++) {
                key.append(columnValue_Array[iter]);
                key.append('~');
            }
            completeKey = key.toString();
        }
        else {
            // Partial key
            if (columnValue_Array[0] != null) {
                StringBuffer key = new StringBuffer();
                key.append('~');
                for (int iter = start; iter < end; iter++) {
                    if (columnValue_Array[iter] == null) {
                        break;
                    }
                    key.append(columnValue_Array[iter]);
                    key.append('~');
                }
                first = key.toString();
            }
            // last holds the trailing known columns after the last unknown one. For A and C known
            // with B unknown, first is "~a~" and last is "~c~".
            if (columnValue_Array[columnValue_Array.length - 1] != null) {
                StringBuffer key = new StringBuffer();
                key.append('~');
                for (int iter = end; iter -- > start; ) {
                    if (columnValue_Array[iter] == null) {
                        for (int iter2 = iter + 1; iter2 < end; iter2++) {
                            key.append(columnValue_Array[iter2]);
                            key.append('~');
                        }
                        break;
                    }
                }
                last = key.toString();
            }
        }
        // When only middle columns are known, e.g. only B of A, B, C, neither end is usable and
        // null is returned.
        if (completeKey == null && first == null && last == null) {
            return null;
        }
        else {
            return new SkyDbPartialKey(completeKey, first, last);
        }
    }
    
    
    /**
     * Make a key based on the content of the row for this index.
     *
     * @param a_Row Row used to make key
     *
     * @return Constructed key
     */
    final String makeKey(SkyDbRow a_Row)
    {
        if (a_Row == null) {
            return null;
        }
        // The format is '~' followed by each value and then '~'. Variable columns "x" and "y" give
        // "~x~y~", matching getPartialKey.
        StringBuffer key = new StringBuffer();
        key.append('~');
        String value;
        for (int iter = 0; iter < columns.length; iter++) {
            value = a_Row.getValue(columnIndexes[iter]);
            if (columnLengths[iter] > 0) {
                // Fixed length
                value = SkyDbUtilities.zeroPad(value, columnLengths[iter]);
            }
            else {
                // Encode value
                value = SkyDbEncoding.encodeDataToString(value, true);
            }
            key.append(value);
            key.append('~');
        }
        String newKey = key.toString();
        // Only non-unique keys are interned, since those can repeat across rows.
        if (!unique && SkyDbEnvironment.getInternalizeStringsFlag()) {
            newKey = newKey.intern();
        }
        return newKey;
    }
    
    
    /**
     * Prepare the index for use with the database.  This method sets up column
     * indexes and column lengths for indexed columns.
     *
     * @param a_Table Table object for the index
     * @exception SkyDbException execution error
     */
    final void prepare(SkyDbTable a_Table)
        throws SkyDbException
    {
        columnIndexes = new int[columns.length];
        columnLengths = new int[columns.length];
        int columnIndex;
        SkyDbColumn column;
        for (int iter = columns.length; iter -- > 0; ) {
            columnIndex = a_Table.getColumnIndex(columns[iter]);
            // An unknown column stops preparation. The two arrays have already been replaced and
            // may be only partly filled.
            if (columnIndex < 0) {
                throw new SkyDbException(SkyDbException.COLUMN_NOT_FOUND, 
                                         "!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND",
                                         columns[iter], a_Table.getName());
            }
            column = a_Table.getColumnAt(columnIndex);
            columnIndexes[iter] = columnIndex;
            // Type 2 columns are fixed length
            if (column.getType() == 2) {
                columnLengths[iter] = column.getLength();
            }
            else {
                columnLengths[iter] = 0;
            }
        }
    }
    
    
    /**
     * Set the object id of this index.  This value uniquely identifies an 
     * index in the database.  It is not public.
     *
     * @param a_ObjectId Unique id
     */
    final void setObjectId(int a_ObjectId)
    {
        objectId = a_ObjectId;
    }
    
    
    /**
     * Retrieve the object id of this index.  This value uniquely identifies an 
     * index in the database.  It is not public.
     *
     * @return Unique id
     */
    final int getObjectId()
    {
        return objectId;
    }
    
    
    /**
     * Make a copy of this object
     *
     * @param a_DeepCopyFlag If <code>true</code>, then the lock and the column
     *                       arrays are copied.  If <code>false</code>, the copy
     *                       shares them with this instance.
     *
     * @return <code>SkyDbIndex</code> copy 
     */
    final SkyDbIndex makeCopy(boolean a_DeepCopyFlag)
    {
        // Make a copy
        SkyDbIndex copy;
        try {
            // clone is shallow. Without the deep flag, the copy shares the lock and all three
            // arrays with this index.
            copy = (SkyDbIndex)clone();
        }
        catch (CloneNotSupportedException exception_) {
            // This statement will never be executed
            copy = null;
        }
        if (a_DeepCopyFlag) {
            // A separate lock stops the copy's column changes from contending with this instance.
            copy.lock = new Object();
            copy.columns = new String[columns.length];
            System.arraycopy(columns, 0, copy.columns, 0, columns.length);
            copy.columnIndexes = new int[columnIndexes.length];
            System.arraycopy(columnIndexes, 0, copy.columnIndexes, 0, columnIndexes.length);
            copy.columnLengths = new int[columnLengths.length];
            System.arraycopy(columnLengths, 0, copy.columnLengths, 0, columnLengths.length);
        }
        return copy;
    }
}
