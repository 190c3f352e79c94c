package au.com.velvaza.ecssdk.storage;

// ====================================================================================================================
// The <code>Storable</code> interface is implemented by classes that can be stored in the persistent storage
// {@link au.com.velvaza.ecssdk.storage.StorageHandler}.
// ====================================================================================================================

public interface Storable {

// ---- GET METHODS ---------------------------------------------------------------------------------------------------

public StorageProperties getStorageProperties (StorageTable storageTable);

/**
 * SkyDbStorageHandler.storeMany groups items by the identity of this result, so items batch
 * together only when they return the same instance.
 */
public StorageTable getStorageTable ();

// ---- SET METHODS ---------------------------------------------------------------------------------------------------

public void setStorageProperties (StorageTable storageTable, StorageProperties storageProperties)
  throws StorageFieldFormatException;

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
