package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Host interface exception indicating that there was a host timeout.
 */
public final class VtiHostInterfaceTimeoutException extends EnhancedException {
}
