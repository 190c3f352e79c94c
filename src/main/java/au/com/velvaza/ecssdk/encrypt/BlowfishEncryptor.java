package au.com.velvaza.ecssdk.encrypt;

import au.com.velvaza.ecssdk.encode.HexEncoder;

import java.security.GeneralSecurityException;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**!
*  Blowfish encryption implementation (javax.crypto "Blowfish/ECB/PKCS5Padding").
*  The data is padded to a whole number of 8-byte blocks as PKCS #5 describes, so
*  it is restored to its original length when it is decrypted. Keys are 1 to 56 bytes,
*  as javax.crypto takes them.
*  <br>A new cipher is made for each call, so one encryptor can serve several threads.
*  @see Encryptor
*/
public final class BlowfishEncryptor extends Encryptor {
	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

	private SecretKeySpec key;

	/**!
	*  Creates an encryptor from a key.
	*  @param key The key text, whose bytes (platform charset) are the key, or the key bytes in hex.
	*  @param useHex true if the key is hex encoded.
	*/
	public BlowfishEncryptor(String key, boolean useHex) throws InvalidEncryptionKeyException {
		this((key == null) ? null : (useHex ? HexEncoder.staticDecode(key) : key.getBytes()));
	}

	/**!
	*  Creates an encryptor from the key bytes.
	*/
	public BlowfishEncryptor(byte[] key) throws InvalidEncryptionKeyException {
		super();
		if (key == null || key.length == 0)
			throw new InvalidEncryptionKeyException();
		this.key = new SecretKeySpec(key, "Blowfish");
		// The cipher checks the key length.
		if (makeCipher(Cipher.ENCRYPT_MODE) == null)
			throw new InvalidEncryptionKeyException();
	}

	/**!
	*  Returns the encryption algorithm code of the encryptor, "BLOWFISH".
	*/
	public String getAlgorithmCode() {
		return "BLOWFISH";
	}

	/**!
	*  Encrypts the specified data.
	*/
	public byte[] encrypt(byte[] data) {
		return transform(Cipher.ENCRYPT_MODE, data);
	}

	/**!
	*  Decrypts the specified data. If it was not encrypted with this key (its
	*  length or padding is wrong), <b>null</b> is returned.
	*/
	public byte[] decrypt(byte[] data) {
		return transform(Cipher.DECRYPT_MODE, data);
	}

	/**!
	*  No check is made for weak Blowfish keys, so this always returns false.
	*/
	public boolean hasWeakKey() {
		return false;
	}

	private final byte[] transform(int mode, byte[] data) {
		try {
			return makeCipher(mode).doFinal(data);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**!
	*  Returns a cipher set up with the key, or null if the key is refused.
	*/
	private final Cipher makeCipher(int mode) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**!
	*  Generates a random key of keyLen / 8 bytes.
	*  @param keyLen the length of the key in bits (8 to 448).
	*  @param encodeResult true to hex encode the key. Otherwise each key byte is a
	*	printable ASCII character ('!' to '~'), so the key can be written in a configuration file.
	*  @return A two element array holding the key twice, as it both encrypts and decrypts.
	*/
	public static String[] generateKey(Random rand, int keyLen, boolean encodeResult) {
		byte[] key = new byte[keyLen / 8];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte)(encodeResult ? rand.nextInt(256) : '!' + rand.nextInt(94));
		String k = encodeResult ? HexEncoder.staticEncode(key) : new String(key);
		return new String[] {k, k};
	}
}
