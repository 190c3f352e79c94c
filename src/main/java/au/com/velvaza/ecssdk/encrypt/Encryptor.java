package au.com.velvaza.ecssdk.encrypt;

import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

/**!
 *  Base class for an encryption/decryption algorithm.
 *  The aim of this class is to hide the differences between encryption algorithms,
 *  so all use consistent methods.
 */
public abstract class Encryptor {

	/**!
	 *  Encrypts a file. This method will read the file referred to by
	 *  fileName, encrypt the data, then overwrite the file with the
	 *  encrypted version.
	 *  <br>If the path refers to a directory, this method will try to encrypt
	 *  all files in the directory, and any subdirectories. It returns false
	 *  if any of them could not be encrypted.
	 */
	public boolean encryptFile(String fileName) {
		return transformFile(new File(fileName), true);
	}
	/**!
	 *  Encrypts the file f. This method will read the file, encrypt the
	 *  data, then overwrite the file with the encrypted version.
	 *  <br>If the path refers to a directory, this method will try to encrypt
	 *  all files in the directory, and any subdirectories. It returns false
	 *  if any of them could not be encrypted.
	 */
	public boolean encryptFile(File f) {
		return transformFile(f, true);
	}
	
	/**!
	 *  If this returns true, the key is considered "weak".
	 */
	public abstract boolean hasWeakKey();

	/**!
	 *  Decrypts a file. This method will read the file referred to by
	 *  fileName, decrypt the data and then overwrite the file
	 *  with the decrypted version.
	 */
	public boolean decryptFile(String fileName) {
		return transformFile(new File(fileName), false);
	}
	
	/**!
	 *  Decrypts the file f. This method will read the file, decrypt the
	 *  data and then overwrite the file with the decrypted version.
	 */
	public boolean decryptFile(File f) {
		return transformFile(f, false);
	}
	
	/**!
	 *  Creates a new Encryptor for the specified encryption algorithm and key.
	 *  @param algorithmCode The encryption algorithm required ("BLOWFISH" or "RSA").
	 *  @param key The key to use. The key must be suitable for the encryption
	 *  algorithm required.
	 *  @param hexKey true if the key is hex encoded.
	 *  @return An encryptor for the algorithm, or null if the algorithm is not supported.
	 *  @throws InvalidEncryptionKeyException if the algorithm is supported,
	 *  but the key is invalid for that algorithm.
	 */
	public static Encryptor makeEncryptor(String algorithmCode, String key, boolean hexKey)
		throws InvalidEncryptionKeyException {
			Encryptor result = null;
			if (algorithmCode.equalsIgnoreCase("BLOWFISH"))
				result = new BlowfishEncryptor(key, hexKey);
			else if (algorithmCode.equalsIgnoreCase("RSA"))
				result = new RsaEncryptor(key, hexKey);
			return result;
		}
	
	/**!
	 *  This will transform the specified file. If encr is true, it will encrypt
	 *  the file. Otherwise, it will decrypt the file.
	 */
	private boolean transformFile(File fileToChange, boolean encr) {
		// Check if the specified file exists, and if it can be overwritten.
		if ( fileToChange.exists() && fileToChange.canWrite() ) {
			if (fileToChange.isDirectory()) {
				String[] contents = fileToChange.list();
				boolean isOk = true;
				if (contents != null) {
					String basePath = fileToChange.getPath().concat(File.separator);
					for (int i=0; i < contents.length; i++) {
						if (encr) {
							if (!encryptFile(basePath.concat(contents[i])))
								isOk = false;
						} else {
							if (!decryptFile(basePath.concat(contents[i])))
								isOk = false;
						}
					}
				}
				return isOk;
			} else {
				byte[] fileData = null;
				try {
					fileData = FileUtil.readFileBytes(fileToChange);
				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e2) {
					return false;
				}
			
				// Encrypt or decrypt the data.
				if (encr)
					fileData = encrypt(fileData);
				else
					fileData = decrypt(fileData);
				if (fileData == null)
					return false;
			
				// Write the data to a temporary file.
				String outputName = fileToChange.getPath().concat(".tmp");
				File outputFile = new File(outputName);
				if (outputFile.exists())
					// Delete the temporary file.
					outputFile.delete();
				FileOutputStream fout = null;
				try {
					fout = new FileOutputStream(outputFile);
					fout.write(fileData, 0, fileData.length);
					fout.flush();
					fout.close();
				} catch (IOException ioe){
					if (fout != null)
						try { fout.close(); } catch (IOException ioeioe) {}
					// Delete the temporary file.
					outputFile.delete();
					return false;
				}
			
				// Overwrite the previous file with the temporary file.
				// If the rename fails, the data is left in the temporary file.
				fileToChange.delete();
				return outputFile.renameTo(fileToChange);
			}
		} else {
			return false;
		}
	}

	/**!
	 *  Decrypts the specified data and returns the decrypted form.
	 */
	public abstract byte[] decrypt(byte[] data);
	
	/**!
	 *  Returns the encryption algorithm code of the encryptor, as accepted by
	 *  makeEncryptor and generateKey.
	 */
	public abstract String getAlgorithmCode();
	
	/**!
	 *  Gets a random number generator. This returns a SecureRandom, or a plain
	 *  Random if a SecureRandom cannot be created.
	 */
	protected static Random getRandom() {
		Random result;
		try {
			result = new SecureRandom();
		} catch (ThreadDeath td) {
			// Do not catch this, we need to let the cleanup happen!
			throw td;
		} catch (Throwable i) {
			// Use the normal randomizer instead.
			result = new Random();
		}
		return result;
	}
	
	/**!
	 *  Generates a key suitable for an encryption algorithm.
	 *  It uses the getRandom() method to get a random number generator, which is then
	 *  passed to the generateKey(Random,String,int,boolean) method.
	 *  @param algorithmCode The code of the encryption algorithm to generate a key for
	 *  ("BLOWFISH" or "RSA").
	 *  @param keyLength The length of the key to generate, in bits.
	 *  @param hexKey If this is set to true, the key is hex encoded.
	 *  @return A two element array with the generated key, or null if the
	 *  algorithm is not supported.
	 */
	public static String[] generateKey(String algorithmCode, int keyLength, boolean hexKey) {
		return generateKey(getRandom(), algorithmCode, keyLength, hexKey);
	}
	
	/**!
	 *  Generates a key suitable for an encryption algorithm, using the
	 *  random number generator rand.
	 *  @param algorithmCode The code of the encryption algorithm to generate a key for
	 *  ("BLOWFISH" or "RSA").
	 *  @param keyLength The length of the key to generate, in bits.
	 *  @param hexKey If this is set to true, the key is hex encoded.
	 *  @return A two element array with the generated key, or null if the
	 *  algorithm is not supported.
	 */
	public static String[] generateKey(Random rand, String algorithmCode, int keyLength, boolean hexKey) {
		String[] result = null;
		if (algorithmCode.equalsIgnoreCase("BLOWFISH")) {
			result = BlowfishEncryptor.generateKey(rand, keyLength, hexKey);
		} else if (algorithmCode.equalsIgnoreCase("RSA")) {
			result = RsaEncryptor.generateKey(rand, keyLength, hexKey);
		}
		return result;
	}

	/**!
	 *  Encrypts the specified data and returns the encrypted form.
	 */
	public abstract byte[] encrypt(byte[] data);

}
