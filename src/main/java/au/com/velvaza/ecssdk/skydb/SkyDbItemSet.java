package au.com.velvaza.ecssdk.skydb;

/**
 * Class SkyDbItemSet -- a synchronized array list of <code>SkyDbItem</code> instances.
 */
final class SkyDbItemSet implements Cloneable
{
    /**
     * Slots from count up to capacity are null. Every constructor gives at least 10 slots.
     */
    private SkyDbItem items[];
    private int count;


    /**
     * Add an item
     *
     * @param a_Item <code>SkyDbItem</code> instance
     */
    final synchronized void appendItem(SkyDbItem a_Item)
    {
        // Check capacity
        if (count >= items.length) {
            // Increase capacity
            SkyDbItem tempArray[] = new SkyDbItem[count * 2];
            // Capacity doubles, e.g. 10 to 20. Count is at least 10 when this runs, so the new
            // size is never zero.
            System.arraycopy(items, 0, tempArray, 0, count);
            items = tempArray;
        }

        // Add item
        items[count++] = a_Item;
    }


    /**
     * Retrieve the item at a given index in the array list
     *
     * @param a_Index Specify the index of the desired item in the array
     * @return <code>SkyDbItem</code> instance
     */
    final synchronized SkyDbItem getItem(int a_Index)
    {
        // The index is checked only against capacity, not count, so a slot past count returns
        // null.
        return items[a_Index];
    }


    /**
     * Create a default list
     */
    SkyDbItemSet()
    {
        count = 0;
        items = new SkyDbItem[10];
    }


    /**
     * Create a list with a specified capacity 
     *
     * @param a_Capacity Specify the initial capacity of the array list
     */
    SkyDbItemSet(int a_Capacity)
    {
        count = 0;
        // Capacity is at least 10 even when a smaller, zero or negative capacity is asked for.
        items = new SkyDbItem[Math.max(10, a_Capacity)];
    }


    /**
     * Create a list from an existing item
     *
     * @param a_Item Starter <code>SkyDbItem</code> instance
     */
    SkyDbItemSet(SkyDbItem a_Item)
    {
        count = 1;
        items = new SkyDbItem[10];
        items[0] = a_Item;
    }


    /**
     * Create a list from an existing array
     *
     * @param a_Array Starter <code>SkyDbItem[]</code> instance
     */
    SkyDbItemSet(SkyDbItem a_Array[])
    {
        // The argument array is copied, so later changes to it do not affect the set.
        count = a_Array.length;
        items = new SkyDbItem[Math.max(10, count)];
        System.arraycopy(a_Array, 0, items, 0, count);
    }


    /**
     * Remove a item at a given index in the array list
     *
     * @param a_Index Specify the index of the desired item in the array
     * @return <code>SkyDbItem</code> instance
     */
    final synchronized SkyDbItem removeItem(int a_Index)
    {
        // Save item
        SkyDbItem item = items[a_Index];

        // Compress remaining items
        int move_Count = count - a_Index - 1;
        // Later items shift left by one. The vacated last slot is then nulled so the set does not
        // keep the reference.
        if (move_Count > 0) {
            System.arraycopy(items, a_Index + 1, items, a_Index, move_Count);
        }

        // Adjust list
        count--;

        // Erase
        items[count] = null;

        return item;
    }


    /**
     * Replace an item at a given index in the array list
     *
     * @param a_Item Item to replace.  Specify <code>null</code> to clear.
     * @param a_Index Specify the index of the desired item in the array
     * @return Previous <code>SkyDbItem</code> instance, or <code>null</code> 
     *         if no item was present
     */
    final synchronized SkyDbItem replaceItem(SkyDbItem a_Item, int a_Index)
    {
        // Save item
        SkyDbItem item = items[a_Index];

        // Replace item
        items[a_Index] = a_Item;

        return item;
    }


    /**
     * Retrieve the number of items in the array list
     *
     * @return Number of items in the array list
     */
    final int size()
    {
        // count is read without the lock, so the value may be stale while another thread changes
        // the set.
        return count;
    }


    /**
     * Retrieve a copy of the items in this array list
     *
     * @return <code>SkyDbItem</code> array
     */
    final synchronized SkyDbItem[] getItems()
    {
        SkyDbItem item_Array[] = new SkyDbItem[count];
        // The copy holds only the live items, sized to count.
        System.arraycopy(items, 0, item_Array, 0, count);
        return item_Array;
    }


    /**
     * Clear this <code>SkyDbItemSet</code> instance
     */
    final synchronized void clear()
    {
        // Slots are nulled so removed items can be collected. Capacity stays as it was.
        for (int iter = count; iter -- > 0; ) {
            items[iter] = null;
        }
        count = 0;
    }


    /**
     * Add an item to the array list at a specified position.  This method is
     * used to place the item at a place in the array other than the end of
     * the array.
     *
     * @param a_Item <code>SkyDbItem</code> instance
     * @param a_Index Position in the array for inserting the item
     */
    final synchronized void insertItem(SkyDbItem a_Item, int a_Index)
    {
        // Ensure capacity
        if (count >= items.length) {
            // Increase capacity
            SkyDbItem tempArray[] = new SkyDbItem[count * 2];
            // a_Index may equal count, which appends. Items from a_Index onwards shift right by
            // one.
            System.arraycopy(items, 0, tempArray, 0, count);
            items = tempArray;
        }

        // Make room for the item
        System.arraycopy(items, a_Index, items, a_Index + 1, count - a_Index);

        // Place the item
        items[a_Index] = a_Item;

        // Increase the count
        count++;
    }


    /**
     * Make a copy of this object
     *
     * @param a_DeepCopyFlag If <code>true</code>, then the item array is copied.
     *                       If <code>false</code>, the copy shares the item
     *                       array with this instance.
     *
     * @return <code>SkyDbItemSet</code> copy 
     */
    final synchronized SkyDbItemSet makeCopy(boolean a_DeepCopyFlag)
    {
        // Make a copy
        SkyDbItemSet copy;
        try {
            // clone is shallow. The copy has its own count but shares the item array unless the
            // deep flag is set.
            copy = (SkyDbItemSet)clone();
        }
        catch (CloneNotSupportedException exception_) {
            // This statement will never be executed
            copy = null;
        }
        if (a_DeepCopyFlag) {
            // A deep copy keeps the same capacity but still shares the item objects themselves.
            copy.items = new SkyDbItem[items.length];
            System.arraycopy(items, 0, copy.items, 0, count);
        }
        return copy;
    }
}
