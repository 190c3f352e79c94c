/*
 * A StorageException subclass for inserting an item that is already present;
 * SkyDbStorageHandler.store throws it when an insert is rejected as a duplicate and no update was
 * requested. Each constructor forwards its arguments unchanged to the matching StorageException
 * constructor, so messages and nested causes behave the same way.
 */
package au.com.velvaza.ecssdk.storage;

// ====================================================================================================================
// Thrown when attempting to insert a new storage item into a table that is already present.
// ====================================================================================================================

public final class StorageDuplicateItemException
  extends StorageException {

// ---- CONSTRUCTORS --------------------------------------------------------------------------------------------------

public  StorageDuplicateItemException () {

  super();

}

public  StorageDuplicateItemException (String resourceId) {

  super(resourceId);

}

public  StorageDuplicateItemException (String resourceId, String arg0) {

  super(resourceId,arg0);

}

/**
 * store uses this form, with the table name and the row's text as the two message arguments.
 */
public  StorageDuplicateItemException (String resourceId, String arg0, String arg1) {

  super(resourceId,arg0,arg1);

}

public  StorageDuplicateItemException (String resourceId, String[] args) {

  super(resourceId,args);

}

public  StorageDuplicateItemException (Throwable e) {

  super(e);

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
