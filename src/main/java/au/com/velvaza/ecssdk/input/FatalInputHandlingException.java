package au.com.velvaza.ecssdk.input;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**
 *		An exception thrown by InputHandlers that encounter some error. An
 *		exception of this type will be thrown only when an error occurs that
 *		renders future calls to parseInput meaningless. For example, length-
 *		encoded input may throw FatalInputHandlingException if the length field
 *		is corrupted. If the "next" parseInput called on this message would
 *		have contained data thrown away due to mismatched length (e.g. the
 *		true length of the first message encoded purports to be shorter),
 *		then there is no way to recover and determine if that data should
 *		have been parsed.
 */

public final class FatalInputHandlingException
extends EnhancedException {

	/**
	 * Carries no message; OffsetInputHandler throws this form after logging the details itself.
	 */
	public FatalInputHandlingException() {
		super();
	}


	/**
	 * resourceKey is passed unchanged to EnhancedException, as are the substitution values in the
	 * forms below.
	 */
	public FatalInputHandlingException(String resourceKey) {
		super(resourceKey);
	}


	public FatalInputHandlingException(String resourceKey, String substitutionValue) {
		super(resourceKey, substitutionValue);
	}


	public FatalInputHandlingException(String resourceKey, String substitutionValue1, String substitutionValue2) {
		super(resourceKey, substitutionValue1, substitutionValue2);
	}


	public FatalInputHandlingException(String resourceKey, String[] substitutionValues) {
		super(resourceKey, substitutionValues);
	}


	public FatalInputHandlingException(Throwable backingException) {
		super(backingException);
	}

}
