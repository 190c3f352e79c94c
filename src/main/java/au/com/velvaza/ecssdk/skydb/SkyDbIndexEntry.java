package au.com.velvaza.ecssdk.skydb;

/**
 * An index entry for the SkyDb database system
 */
final class SkyDbIndexEntry extends SkyDbItem
{
    private String  indexKey;
    private int     pageNo;
    private int     referenceCount;
    /**
     * -1 means the size is not yet computed. setIndexKey resets it because the key length drives
     * the size.
     */
    private int     sizeInBytes = -1;
    
    
    /**
     * Return the page number for this index entry
     */
    final int getPageNo()
    {
        return pageNo;
    }
    
    
    /**
     * Set the page number for this index entry
     */
    final void setPageNo(int a_PageNo)
    {
        pageNo = a_PageNo;
    }
    
    
    /**
     * Return the reference count for this index entry
     */
    final int getReferenceCount()
    {
        return referenceCount;
    }
    
    
    /**
     * Set the reference count for this index entry
     */
    final void setReferenceCount(int a_ReferenceCount)
    {
        referenceCount = a_ReferenceCount;
    }
    
    
    /**
     * Return the index key
     */
    final String getIndexKey()
    {
        return indexKey;
    }
    
    
    /**
     * Set the index key
     */
    final void setIndexKey(String a_IndexKey)
    {
        indexKey = a_IndexKey;
        sizeInBytes = -1;
    }
    
    
    /**
     * Return a string representation of this instance
     *
     * @return <code>String</code> instance
     */
    public final String toString()
    {
        // Fields are separated by '|'. Variable key parts are escaped, so '|' never appears inside
        // them.
        StringBuffer builder = new StringBuffer();
        builder.append(indexKey);
        builder.append('|');
        builder.append(pageNo);
        builder.append('|');
        builder.append(referenceCount);
        return builder.toString();
    }
    
    
    /**
     * Convert this instance into a byte array
     *
     * @return <code>byte[]</code> instance
     */
    final byte[] toByteArray()
    {
        int index;
        byte array[];
        byte bytes[] = SkyDbUtilities.stringToBytes(indexKey);
        // The layout is key bytes, '|', a 4-byte pageNo, a 4-byte referenceCount and '\n': 10
        // bytes beyond the key. A 6-byte key gives 16 bytes.
        array = new byte[bytes.length + 10];
        index = 0;
        System.arraycopy(bytes, 0, array, index, bytes.length);
        index += bytes.length;
        array[index++] = (byte)'|';
        SkyDbUtilities.writeIntToByteArray(pageNo, array, index);
        index += 4;
        SkyDbUtilities.writeIntToByteArray(referenceCount, array, index);
        index += 4;
        array[index++] = (byte)'\n';
        // The size is cached here as a side effect, which getSizeInBytes relies on.
        sizeInBytes = array.length;
        return array;
    }
    
    
    /**
     * Return the size in bytes of this item
     */
    final int getSizeInBytes()
    {
        if (sizeInBytes < 0) {
            // The size is found by serializing once. Later calls use the cached value until the
            // key changes.
            toByteArray();
        }
        return sizeInBytes;
    }
    
    
    /**
     * Constructor
     */
    SkyDbIndexEntry(String a_IndexKey, int a_PageNo, int a_ReferenceCount)
    {
        indexKey = a_IndexKey;
        pageNo = a_PageNo;
        referenceCount = a_ReferenceCount;
    }
    

    /**
     * Internalize strings
     */
    final void internalize()
    {
        // This needs a non-null key; a null key throws here.
        indexKey = indexKey.intern();
    }
    
    
    /**
     * Compare this instance with another
     *
     * @param a_Object Test instance
     * @return Returns 0 if the instances have the same key and the same page
     *         number.  Returns a negative value if this instance's key is
     *         lesser, or -1 if it has the same key but a lesser page number.
     *         Returns a positive value if this instance's key is greater, or
     *         1 if it has the same key but a greater page number.
     */
    protected final int compareTo(SkyDbItem a_Object)
    {
        SkyDbIndexEntry recordIndex = (SkyDbIndexEntry)a_Object;
        // Entries are ordered by key, then page number. referenceCount is ignored, so entries
        // differing only in count compare as 0.
        int result = indexKey.compareTo(recordIndex.indexKey);
        if (result == 0) {
            if (pageNo > recordIndex.pageNo) {
                result = 1;
            }
            else if (pageNo < recordIndex.pageNo) {
                result = -1;
            }
        }
        return result;
    }
}
