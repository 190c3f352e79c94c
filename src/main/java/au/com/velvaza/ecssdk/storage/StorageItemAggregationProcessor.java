package au.com.velvaza.ecssdk.storage;

import java.util.Vector;

/**
 * Aggregates the data item references passed to it in an internal vector.
 */
public final class StorageItemAggregationProcessor implements StorageItemProcessor
{
    /** private instance of Vector to hold data items passed to process() */
    private Vector items = new Vector();


    //
    // Interface StorageItemProcessor implementation
    //

    /**
     * This method is used to cycle through data items passed to the
     * implementation object.
     *
     * @param table table containing the data items.
     * @param item one data item in the item series.
     */
    public final boolean process(StorageTable table, Storable item)
    {
        // The result is always true, so processing is never stopped early. If the processor is
        // reused, items from several runs accumulate.
        items.addElement(item);
        return true;
    }


    //
    // public methods for this class
    //

    /**
     * Return the vector of aggregated items.
     *
     * @return Vector of items passed to (i.e., aggregated by)
     * this object. The vector holds zero or more {@link Storable}
     * instances.
     */
    public final Vector getItemVector()
    {
        // Returns the live vector. Later calls to process keep adding to the same object.
        return items;
    }

}
