package au.com.velvaza.ecssdk.storage;

/**
 * Storage exception for reporting missing field.
 */
public final class StorageMissingFieldException extends StorageException {
  /**
   * Default constructor for the StorageMissingFieldException class.
   * Uses the default exception text
   */
  public StorageMissingFieldException()  {
    // Every constructor forwards unchanged to StorageException, so message lookup, formatting and
    // cause handling are the superclass's.
    super();
  }
  /**
   * Constructor for the StorageMissingFieldException class.
   * Creates a new exception with the specified message.
   *
   * @param msg detailed exception message
   */
  public StorageMissingFieldException(String msg)  {
    // This type exists only so callers can catch a missing field separately from other storage
    // errors.
    super(msg);
  }
  /**
   * Constructor for the StorageMissingFieldException class.
   * Creates a new exception using a message format ID and its correspondent
   * parameter value.
   *
   * @param msgID message format ID
   * @param msg parameter to the message format
   */
  public StorageMissingFieldException(String msgID, String msg) {
    // The msgID selects a message format; msg fills its single parameter.
    super(msgID, msg);
  }
  /**
   * Constructor for the StorageMissingFieldException class.
   * Creates a new exception using a message format ID and its correspondent
   * parameter values.
   *
   * @param msgID message format ID
   * @param msg1 1st parameter to the message format
   * @param msg2 2nd parameter to the message format
   */
  public StorageMissingFieldException(String msgID, String msg1, String msg2) {
    super(msgID, msg1, msg2);
  }

  /**
   * Constructor for the StorageMissingFieldException class.
   * Creates a new exception using a message format ID and its correspondent
   * parameter values.
   *
   * @param msgID message format ID
   * @param fields parameters to the message format
   */
  public StorageMissingFieldException(String msgID, String[] fields) {
    // The array supplies the format parameters in order.
    super(msgID, fields);
  }

  /**
   * Constructor for the StorageMissingFieldException class.
   * Creates a new exception by specifying the cause of the exception.
   *
   * @param cause information on the reason for this exception
   */
  public StorageMissingFieldException(Throwable cause) {
    super(cause);
  }

}
