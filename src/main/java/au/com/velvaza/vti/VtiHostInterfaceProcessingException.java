package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Host interface exception indicating that an unexpected value is returned
 * from a call-back.
 */
public final class VtiHostInterfaceProcessingException extends EnhancedException {

  /** Initialises an exception. */
  public VtiHostInterfaceProcessingException() {
  }

  /**
   * Initialises an exception.
   * @param msgResourceId Resource id for message.
   */
  public VtiHostInterfaceProcessingException(String msgResourceId) {
    super(msgResourceId);
  }

  /**
   * Initialises an exception.
   * @param msgResourceId Resource id for message.
   * @param arg1 First message argument.
   */
  public VtiHostInterfaceProcessingException(
    String msgResourceId, String arg1) {
    super(msgResourceId, arg1);
  }

  /**
   * Initialises an exception.
   * @param msgResourceId Resource id for message.
   * @param arg1 First message argument.
   * @param arg2 Second message argument.
   */
  public VtiHostInterfaceProcessingException(
    String msgResourceId, String arg1, String arg2) {
    super(msgResourceId, arg1, arg2);
  }

  /**
   * Initialises an exception.
   * @param msgResourceId Resource id for message.
   * @param args Message arguments.
   */
  public VtiHostInterfaceProcessingException(
    String msgResourceId, String[] args) {
    super(msgResourceId, args);
  }

  /**
   * Initialises an exception.
   * @param ex The exception to chain from.
   */
  public VtiHostInterfaceProcessingException(Throwable ex) {
    super(ex);
  }
}
