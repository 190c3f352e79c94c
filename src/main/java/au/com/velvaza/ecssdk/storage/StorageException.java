package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.util.EnhancedException;

// ====================================================================================================================
// The <code>StorageException</code> class encapsulates errors that occur while trying to store or retrieve
// information from a storage service. Common causes for errors include missing or incompatible storage files.
// ====================================================================================================================

public class StorageException
  extends EnhancedException {

////////////////////////////////////////////////////////////////  constructors  ////////////////////////////////////////
// --------------------------------------------------------------------------------------------------------------------
// Create a new {@code StorageException} object.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException () {

  // Carries neither a message resource nor a cause.
  super();

}

// --------------------------------------------------------------------------------------------------------------------
// Create a new <code>StorageException</code> object.
//
// @param    resourceId   the resource ID of the message.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException (String resourceId) {

  super(resourceId);

}

// --------------------------------------------------------------------------------------------------------------------
// Create a new <code>StorageException</code> object.
//
// @param    resourceId   the resource ID of the message.
// @param    arg          parameter 1.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException (String resourceId, String arg) {

  // SkyDbStorageHandler.processWhere uses this form with the table name when a table is not
  // registered.
  super(resourceId,arg);

}

// --------------------------------------------------------------------------------------------------------------------
// Create a new <code>StorageException</code> object.
//
// @param    resourceId   the resource ID of the message.
// @param    arg0         parameter 1.
// @param    arg1         parameter 2.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException (String resourceId, String arg0, String arg1) {

  super(resourceId,arg0,arg1);

}

// --------------------------------------------------------------------------------------------------------------------
// Create a new <code>StorageException</code> object.
//
// @param    resourceId   the resource ID of the message.
// @param    args         parameter array.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException (String resourceId, String[] args) {

  super(resourceId,args);

}

// --------------------------------------------------------------------------------------------------------------------
// Create a new <code>StorageException</code> object.
//
// @param    e         the nested exception.
// --------------------------------------------------------------------------------------------------------------------

public  StorageException (Throwable e) {

  // SkyDbStorageHandler wraps lower-level failures through this constructor. checkTable,
  // fetchWhere and processWhere catch StorageException first and rethrow it unchanged, so their
  // errors are not nested twice. Other handler methods wrap every exception, including
  // StorageException subclasses, in a new StorageException.
  super(e);

}

}
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
