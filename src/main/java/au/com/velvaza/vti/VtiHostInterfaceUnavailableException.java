package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Host interface exception indicating that the host interface is unavailable
 * for use.
 */
public final class VtiHostInterfaceUnavailableException extends
  EnhancedException {

  /** Initialises an exception. */
  public VtiHostInterfaceUnavailableException() {
  }

  /**
   * Initialises an exception.
   * @param msgResourceId Resource id for message.
   */
  public VtiHostInterfaceUnavailableException(String msgResourceId) {
    super(msgResourceId);
  }

  /**
   * Initialises an exception.
   * @param ex The exception to chain from.
   */
  public VtiHostInterfaceUnavailableException(Throwable ex) {
    super(ex);
  }
}
