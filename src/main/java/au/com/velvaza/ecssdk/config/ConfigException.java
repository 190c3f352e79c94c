/*
 * Signals configuration errors; each constructor passes its arguments unchanged to the matching
 * EnhancedException constructor.
 */
package au.com.velvaza.ecssdk.config;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 * Thrown when a configuration errors occur
 */
public class ConfigException extends EnhancedException {

	public ConfigException() {
		super();
	}

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, String cause) {
		super(message, cause);
	}

	public ConfigException(String message, String cause, String additionalInfo) {
		super(message, cause, additionalInfo);
	}

	public ConfigException(String message, String[] additionalInfo) {
		super(message, additionalInfo);
	}

	/**
	 * Takes the underlying Throwable itself, unlike the constructors above, whose cause is given
	 * only as a String.
	 */
	public ConfigException(Throwable cause) {
		super(cause);
	}
}
