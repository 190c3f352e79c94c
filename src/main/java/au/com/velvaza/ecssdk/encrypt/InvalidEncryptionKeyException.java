package au.com.velvaza.ecssdk.encrypt;

import au.com.velvaza.ecssdk.util.EnhancedException;

/**!
 *  The exception thrown when a key is not suitable as a key for the
 *  encryption algorithm specified.
 *  @see Encryptor#makeEncryptor(String,String,boolean)
 */
public final class InvalidEncryptionKeyException extends EnhancedException {

	public InvalidEncryptionKeyException() {
		super();
	}

	public InvalidEncryptionKeyException(String messageCode) {
		super(messageCode);
	}

	public InvalidEncryptionKeyException(String messageCode, String p1) {
		super(messageCode, p1);
	}

	public InvalidEncryptionKeyException(String messageCode, String p1, String p2) {
		super(messageCode, p1, p2);
	}

	public InvalidEncryptionKeyException(String messageCode, String[] p1) {
		super(messageCode, p1);
	}

}
