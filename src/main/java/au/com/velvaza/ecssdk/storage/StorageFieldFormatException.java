/*
 * A StorageException subclass for a value that does not fit a field's format;
 * Storable.setStorageProperties declares it, so loading properties into an item can fail with it.
 * Each constructor hands its arguments unchanged to the matching StorageException constructor, and
 * since this is a StorageException, callers that catch StorageException also catch it.
 */
package au.com.velvaza.ecssdk.storage;

// ====================================================================================================================
// Thrown when attempting to set a field to a value that does not fit the field format specifications.
// ====================================================================================================================

public final class StorageFieldFormatException
  extends StorageException {

// ---- CONSTRUCTORS --------------------------------------------------------------------------------------------------

public  StorageFieldFormatException () {

  super();

}

public  StorageFieldFormatException (String resourceId) {

  super(resourceId);

}

public  StorageFieldFormatException (String resourceId, String arg0) {

  super(resourceId,arg0);

}

public  StorageFieldFormatException (String resourceId, String arg0, String arg1) {

  super(resourceId,arg0,arg1);

}

public  StorageFieldFormatException (String resourceId, String[] args) {

  super(resourceId,args);

}

public  StorageFieldFormatException (Throwable e) {

  super(e);

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
