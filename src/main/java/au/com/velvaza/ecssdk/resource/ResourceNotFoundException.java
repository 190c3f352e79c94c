/*
 * Signals a message key with no catalog entry, optionally carrying text describing the missing
 * key.
 */
package au.com.velvaza.ecssdk.resource;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Cannot find a resource to read.
 */
public final class ResourceNotFoundException extends EnhancedException {
      /**
       * Resources.get passes this message to Log.abort when a lookup fails.
       */
      public ResourceNotFoundException(final String message) {
            super(message);
      }

      public ResourceNotFoundException() {
            super();
      }
}
