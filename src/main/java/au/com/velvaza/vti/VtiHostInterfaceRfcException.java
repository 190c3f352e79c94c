package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Host interface exception indicating that a non-error RFC return code was
 * returned.
 */
public final class VtiHostInterfaceRfcException extends EnhancedException {

  /** Initalises an exception object. */
  public VtiHostInterfaceRfcException(int rc, String errMsg) {
    rfcReturnCode = rc;
    rfcErrorMessage = errMsg;
  }

  /**
   * Gets the RFC error message.
   * @return The RFC error message.
   */
  public final String getRfcErrorMessage() {
    return(rfcErrorMessage);
  }

  /**
   * Gets the RFC return code
   * @return The RFC return code.
   */
  public final int getRfcReturnCode() {
    return(rfcReturnCode);
  }

  // The RFC return code.
  private int rfcReturnCode;

  // The RFC error message.
  private String rfcErrorMessage;
}
