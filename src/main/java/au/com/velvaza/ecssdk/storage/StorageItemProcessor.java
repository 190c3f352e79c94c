package au.com.velvaza.ecssdk.storage;

/**
 * Callback interface for objects that are passed the data items of a
 * table one at a time.
 */
public interface StorageItemProcessor
{
    /**
    * This method is used to cycle through data items passed to it.
    *
    * @param table table containing the data items.
    * @param item one storable item in the item series.
    * @return <code>true</code> to continue the processing, or
    * <code>false</code> to stop.
    */
    boolean process(StorageTable table, Storable item)
    throws Exception;

}
