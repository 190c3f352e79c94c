package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Host interface exception indicating that a stored-only transaction has
 * been received.
 */
public final class VtiHostInterfaceStoredTransactionException extends
  EnhancedException {
}
