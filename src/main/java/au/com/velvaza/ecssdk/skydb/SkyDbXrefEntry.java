/*
 * Holds one cross-reference entry for a page: its number, type, object id, item count, free space
 * within a 4096-byte page, and an optional low/high key range. The range lets excludesPartialKey
 * rule out pages that cannot hold a key. toByteArray turns the entry into a newline-terminated
 * record of five 4-byte integers followed by the keys. getSizeInBytes caches that record's length
 * in cachedSize, and setLowKey and setHighKey reset it to -1 so the next call measures the record
 * again.
 */
package au.com.velvaza.ecssdk.skydb;

final class SkyDbXrefEntry extends SkyDbItem implements Cloneable
 // Xref Entry ( see SkyDbPage )
{
	/**
	 * Stored as free space, not used space; the constructor and getBytesUsed convert with a fixed
	 * page size of 4096, so both must change together if that size does.
	 */
	private int bytesFree;
	private String highKey;
	private int itemCount;
	private String lowKey;
	private int objectId;
	private int pageNo;
	private int pageType;
	
	/*
	 * Indicates if the page connected to this dirExtent is
	 * available (or has been removed)
	 */
	private boolean unavailableFlag;
	
	/*
	 * Cache the size of this entry to avoid serialising it
	 */
	private int cachedSize = -1;
	
	/**
	 * Returns true only when the key is sure to fall outside lowKey..highKey; with either bound
	 * null nothing is excluded. Example: with low "b" and high "d", complete key "e" is excluded
	 * because "d" sorts before "e".
	 */
	final boolean excludesPartialKey(SkyDbPartialKey key)
	{
      if(lowKey == null || highKey == null)
         return false;
      String fullKey = key.getCompleteKey();
      if(fullKey != null && (lowKey.compareTo(fullKey) > 0 ||
         highKey.compareTo(fullKey) < 0))
         return true;
      // A prefix is excluded only when the low key does not start with it and it sorts outside the
      // range. Prefix "a" against low "b" gives true, while prefix "b" never excludes because "b"
      // starts with "b".
      String partialKey = key.getPrefixKey();
      if(partialKey != null && lowKey.startsWith(partialKey) == false &&
         (lowKey.compareTo(partialKey) > 0 || highKey.compareTo(partialKey) <
         0))
         return true;
      else
         return false;
	}
	
	/**
	 * With bytesFree 96 this gives 4000; it is the value written as the fifth integer of the byte
	 * record.
	 */
	final int getBytesUsed()
	{
		return (4096 - bytesFree);
	}
	
	final int getPageNo()
	{
		return pageNo;
	}
	
	final void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}
	
	SkyDbXrefEntry()
	{
		// bytesUsed 20 makes bytesFree 4076; both keys are null, so the serialised size is the
		// fixed 21 bytes.
		this(0, 0, 0, 0, 20, null, null);
	}
	
	SkyDbXrefEntry( int pageNo
	              , int pageType
	              , int objectId
	              , int itemCount
	              , int bytesUsed
	              , String lowKey
	              , String highKey
	              )
	{
		this.pageNo = pageNo;
		this.pageType = pageType;
		this.objectId = objectId;
		this.itemCount = itemCount;
		// Converted so that getBytesUsed later returns exactly the bytesUsed passed here.
		this.bytesFree = 4096 - bytesUsed;
		this.lowKey = lowKey;
		this.highKey = highKey;
		this.unavailableFlag = false;
	}
	
	public final String toString()
	{
		// Same field order and '|' separator as toByteArray, but as text; a high key with no low
		// key yields two adjacent '|' characters, e.g. "3|...|0|20||x".
		StringBuffer pBuffer = new StringBuffer();
		pBuffer.append(getPageNo());
		pBuffer.append('|');
		pBuffer.append(SkyDbPage.getPageTypeDesc(getPageType()));
		pBuffer.append('|');
		pBuffer.append(getObjectId());
		pBuffer.append('|');
		pBuffer.append(getItemCount());
		pBuffer.append('|');
		pBuffer.append(4096 - getBytesFree()); // bytes used
		if(lowKey != null || highKey != null)
		{
			pBuffer.append('|');
			if(lowKey != null)
				pBuffer.append(lowKey);
			if(highKey != null)
			{
				pBuffer.append('|');
				pBuffer.append(highKey);
			}
		}
		return pBuffer.toString();
	}
	
	/**
	 * Interning makes equal key strings held by many entries share one String instance.
	 */
	final void internalize()
	{
		if(lowKey != null)
			lowKey = lowKey.intern();
		if(highKey != null)
			highKey = highKey.intern();
	}
	
	final int getItemCount()
	{
		return itemCount;
	}
	
	final void setItemCount(int itemCount)
	{
		this.itemCount = itemCount;
	}
	
	final boolean getUnavailableFlag() {
		return unavailableFlag;
	}
	
	final void setUnavailableFlag(boolean unavailableFlag) {
		this.unavailableFlag = unavailableFlag;
	}
	
	final int getObjectId()
	{
		return objectId;
	}
	
	final void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}
	
	final String getHighKey()
	{
		return highKey;
	}
	
	final void setHighKey(String newHigh)
	{
		this.highKey = newHigh;
		// invalidate the cache
		this.cachedSize = -1;
	}
	
	// we know from the size of the key strings exactly how much we need
	// to allocate
	final byte[] toByteArray()
	{
		byte[] lowByteArr;
		byte[] highByteArr;
		int lowLen, highLen;
		if(lowKey == null)
		{
			lowByteArr = null;
			lowLen = 0;
		}
		else
		{
			lowByteArr = SkyDbUtilities.stringToBytes(lowKey);
			lowLen = lowByteArr.length;
		}
		if(highKey == null)
		{
			highByteArr = null;
			highLen = 0;
		}
		else
		{
			highByteArr = SkyDbUtilities.stringToBytes(highKey);
			highLen = highByteArr.length;
		}
		// Fixed part first, then the keys; with keys converting to 2 and 3 bytes the total is 21 +
		// 2 + 1 + 3 = 27.
		int retArrayLen = 21; // 5 int x 4 bytes, one for '\n'
		if(lowLen > 0 || highLen > 0)
		{
			retArrayLen += lowLen; // one string
			if(highLen > 0) // and maybe another plus a name separator
				retArrayLen += (1 + highLen);
		}
		byte[] retByteArray = new byte[retArrayLen];
		int pos = 0;
		// Write the integer values to the array : 5 integer x 4 bytes = 20
		SkyDbUtilities.writeIntToByteArray(getPageNo(), retByteArray, pos);
		pos += 4;
		SkyDbUtilities.writeIntToByteArray(getPageType(), retByteArray, pos);
		pos += 4;
        SkyDbUtilities.writeIntToByteArray(getObjectId(), retByteArray, pos);
        pos += 4;
		SkyDbUtilities.writeIntToByteArray(getItemCount(), retByteArray, pos);
		pos += 4;
		SkyDbUtilities.writeIntToByteArray(getBytesUsed(), retByteArray, pos);
		pos += 4;
		if(lowLen > 0 || highLen > 0)
		{
			if(lowLen > 0)
			{
				System.arraycopy(lowByteArr, 0, retByteArray, pos, lowLen);
				pos += lowLen;
			}
			if(highLen > 0)
			{
				// The separator goes in only with a high key: a lone low key has none, and a lone
				// high key gets '|' straight after the integers.
				retByteArray[pos++] = 124; // '|'
				System.arraycopy(highByteArr, 0, retByteArray, pos, highLen);
				pos += highLen;
			}
		}
		// Here pos is the last index, because retArrayLen already counted this byte.
		retByteArray[pos] = 10; // '\n'
		// set the cached size
		this.cachedSize = retByteArray.length;
		// return the array
		return retByteArray;
	}
	
	final int getSizeInBytes()
	{
		// With both keys null the size is known without building the array; otherwise toByteArray
		// is called only for its side effect of setting cachedSize.
		if(this.cachedSize < 0)
		{
			// If there is no low and high, the size is :
			// 5 int x 4 bytes = 20 + 1 byte = 21
			if(lowKey == null && highKey == null)
				cachedSize = 21;
			else
				toByteArray(); // sets the cached size
		}
		return this.cachedSize;
	}
	
	final int getBytesFree()
	{
		return bytesFree;
	}
	
	final String getLowKey()
	{
		return lowKey;
	}
	
	final void setBytesFree(int bytesFree)
	{
		// No cache reset is needed here or in the other integer setters, since the integers always
		// take 4 bytes each.
		this.bytesFree = bytesFree;
	}
	
	final void setLowKey(String newLow)
	{
		this.lowKey = newLow;
		// invalidate the cache
		this.cachedSize = -1;
	}
	
	final SkyDbXrefEntry makeCopy(boolean x) {
      SkyDbXrefEntry veCopy = null;
      try {
         // clone copies every field, including cachedSize and the key references, so the copy
         // reports the same size until its keys change; null is returned if clone throws.
         veCopy = (SkyDbXrefEntry) clone();
		} catch(CloneNotSupportedException cle) {
         veCopy = null;
		}
		return veCopy;  
	}  
  	
	final int getPageType()
	{
		return pageType;
	}
	
	final void setPageType(int pageType)
	{
		this.pageType = pageType;
	}
}
