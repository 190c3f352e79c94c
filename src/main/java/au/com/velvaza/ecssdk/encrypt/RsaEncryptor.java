package au.com.velvaza.ecssdk.encrypt;

import au.com.velvaza.ecssdk.encode.HexEncoder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;

/**!
*  RSA encryption implementation. Data is processed in blocks one byte smaller
*  than the modulus in bytes; each block encrypts to the size of the modulus in bytes.
*  <br>By default a 6-byte trailer holding the original data length is appended
*  (and the data padded to a whole number of blocks) before encryption, so the
*  data can be restored to its original length when it is decrypted.
*  @see Encryptor
*/
public final class RsaEncryptor extends Encryptor {
	/**!
	*  Encrypts the specified data, adding the length trailer.
	*/
	public byte[] encrypt(byte[] data) {
		return encrypt(data, true);
	}

	/**!
	*  Encrypts the specified data.
	*  @param addHeader If this is set to true, the data is padded to a whole number
	*  of blocks and a trailer holding the original length is added.
	*/
	public byte[] encrypt(byte[] data, boolean addHeader) {
		if (addHeader) {
			// Room for the data plus the 6-byte trailer (0xff, 4 length bytes, 0xff).
			int length = data.length;
			int preparedSize = length + 6;
			byte[] newData;
			if (preparedSize % plainBlockSize != 0)
				// Round up to a whole number of plain blocks.
				newData = new byte[(preparedSize / plainBlockSize + 1) * plainBlockSize];
			else
				newData = new byte[preparedSize];
			System.arraycopy(data, 0, newData, 0, length);
			newData[newData.length-5] = (byte)((length >>> 24) & 0xff);
			newData[newData.length-4] = (byte)((length >>> 16) & 0xff);
			newData[newData.length-3] = (byte)((length >>> 8) & 0xff);
			newData[newData.length-2] = (byte)(length & 0xff);
			newData[newData.length-1] = 0xffffffff;
			newData[newData.length-6] = 0xffffffff;
			data = newData;
		}
		ByteArrayOutputStream result = new ByteArrayOutputStream(data.length+encryptedBlockSize);
		int blockOffset = 0;
		byte[] block = null;
		while (blockOffset < data.length) {
			block = new byte[Math.min(plainBlockSize, data.length-blockOffset)];
			System.arraycopy(data, blockOffset, block, 0, block.length);
			block = encryptBlock(block);
			result.write(block, 0, block.length);
			blockOffset += plainBlockSize;
		}
		return result.toByteArray();
	}
	/**!
	*  Returns the encryption algorithm code of the encryptor, "RSA".
	*/
	public String getAlgorithmCode() {
		return "RSA";
	}

	/**!
	 *  Decrypts the specified data, reading the length trailer.
	 */
	public byte[] decrypt(byte[] data) {
		return decrypt(data, true);
	}

	/**!
	 *  Decrypts the specified data.
	 *  @param useHeader If this is set to true, the length trailer written by
	 *  encrypt is read and the result truncated to the original length. If the
	 *  stored length is implausibly large, <b>null</b> is returned.
	 */
	public byte[] decrypt(byte[] data, boolean useHeader) {
		ByteArrayOutputStream result = new ByteArrayOutputStream(data.length+decryptedBlockSize);
		int blockOffset = 0;
		byte[] block = null;
		while (blockOffset < data.length) {
			block = new byte[Math.min(cipherBlockSize, data.length-blockOffset)];
			System.arraycopy(data, blockOffset, block, 0, block.length);
			block = decryptBlock(block);
			result.write(block, 0, block.length);
			blockOffset += cipherBlockSize;
		}
		byte[] decResult = result.toByteArray();
		
		// Read the length from the trailer.
		if (useHeader) {
			int resLen = decResult.length;
			if (resLen < 6) {
				// Too short to hold a trailer.
				return null;
			}
			int headerNumber = ((decResult[resLen-5] & 0xff) << 24)
			               | ((decResult[resLen-4] & 0xff) << 16)
						   | ((decResult[resLen-3] & 0xff) << 8)
						   | (decResult[resLen-2] & 0xff);
			if (headerNumber < 0 || headerNumber > resLen-6) {
				// Wrong decode.
				return null;
			} else {
				byte[] decNewResult = new byte[headerNumber];
				System.arraycopy(decResult, 0, decNewResult, 0, Math.min(headerNumber, resLen-6));
				decResult = decNewResult;
			}
		}
		return decResult;
	}
	/**!
	*  RSA keys are never considered weak, so this always returns false.
	*/
	public boolean hasWeakKey() {
		// Our keys cannot be weak.
		return false;
	}

	/**!
	*  Creates an encryptor from a key that is not hex encoded.
	*  @param key The modulus and exponent in decimal, separated with a semicolon.
	*/
	public RsaEncryptor(String key) throws InvalidEncryptionKeyException {
		this(key, false);
	}

	/**!
	*  Creates an encryptor from a key.
	*  @param key The modulus and exponent in decimal, separated with a semicolon.
	*  @param useHex true if the key is hex encoded.
	*/
	public RsaEncryptor(String key, boolean useHex) throws InvalidEncryptionKeyException {
		super();
		if (key == null || key.length() == 0)
			throw new InvalidEncryptionKeyException();
		
		if (useHex) {
			key = HexEncoder.staticDecodeToString(key);
			if (key == null) {
				throw new InvalidEncryptionKeyException();
			}
		}
		
		// Find the semicolon separator
		int sep1 = key.indexOf(';');
		if (sep1 <= 0 || sep1 >= (key.length()-1)) {
			throw new InvalidEncryptionKeyException();
		}
		String m = key.substring(0, sep1);
		String e = key.substring(sep1+1);
		BigInteger am = null;
		BigInteger ae = null;
		try {
			am = new BigInteger(m, 10);
			ae = new BigInteger(e, 10);
		} catch (NumberFormatException nfe) {
			throw new InvalidEncryptionKeyException();
		}
		initialise(am, ae);
	}
	
	/**!
	*  Creates an encryptor for the specified modulus and exponent.
	*  No check is made that they form a valid key.
	*/
	public RsaEncryptor(BigInteger modulus, BigInteger exponent) {
		super();
		initialise(modulus, exponent);
	}

	/**!
	*  Encrypts a block of data with the current key.
	*  It returns the encrypted block.
	*/
	private final byte[] encryptBlock(byte[] data) {
		data = processBlock(data);
		if (data[0] == 0 && data.length > encryptedBlockSize) {
			// Drop the leading sign byte.
			byte[] nData = new byte[data.length-1];
			System.arraycopy(data, 1, nData, 0, nData.length);
			data = nData;
		}
		if (data.length < encryptedBlockSize) {
			// Left-pad the output to the block size.
			byte[] nData = new byte[encryptedBlockSize];
			System.arraycopy(data, 0, nData, (nData.length-data.length), data.length);
			data = nData;
		}
		return data;
	}

	/**!
	*  Raises the block to the exponent modulo the modulus.
	*/
	private final byte[] processBlock(byte[] data) {
		return (new BigInteger(1, data)).modPow(exponent, modulus).toByteArray();
	}

	/**!
	*  Decrypts a block of data with the current key.
	*  It returns the decrypted block.
	*/
	private final byte[] decryptBlock(byte[] data) {
		data = processBlock(data);
		if (data[0] == 0 && data.length > decryptedBlockSize) {
			// Drop the leading sign byte.
			byte[] nData = new byte[data.length-1];
			System.arraycopy(data, 1, nData, 0, nData.length);
			data = nData;
		}
		if (data.length < decryptedBlockSize) {
			// Left-pad the output to the block size.
			byte[] nData = new byte[decryptedBlockSize];
			System.arraycopy(data, 0, nData, (nData.length-data.length), data.length);
			data = nData;
		}
		return data;
	}

	private final void initialise(BigInteger m, BigInteger e) {
		modulus = m;
		exponent = e;
		int bl = modulus.bitLength();
		cipherBlockSize = ((bl + 7) / 8);
		decryptedBlockSize = ((bl + 7) / 8) - 1; // Plain blocks are one byte smaller than the modulus.
		plainBlockSize = ((bl + 7) / 8) - 1;
		encryptedBlockSize = ((bl + 7) / 8);
	}
	
	private BigInteger modulus;
	private BigInteger exponent;
	private int encryptedBlockSize;
	private int cipherBlockSize;
	private int decryptedBlockSize;
	private int plainBlockSize;

	/**!
	*  Generates a random RSA key pair with public exponent 65537.
	*  @param keyLen the length of the modulus in bits.
	*  @param encodeResult true to hex encode the keys.
	*  @return A two element array, where the first element is the public key
	*	and the second is the private key, each as "modulus;exponent" in decimal.
	*/
	public static String[] generateKey(Random rand, int keyLen, boolean encodeResult) {
		final BigInteger E = BigInteger.valueOf(65537);
		final BigInteger ONE = BigInteger.valueOf(1);

		BigInteger a = null;
		int numBitsA = (keyLen + 1) / 2;

		// Pick the first prime p, with p-1 coprime to E.
		do {
			a = new BigInteger(numBitsA, 1, rand);
		} while	(a.mod(E).compareTo(ONE)==0
			||	!a.isProbablePrime(100)
			||	E.gcd(a.subtract(ONE)).compareTo(ONE)!=0);
			
		// Pick the second prime q so that the modulus has exactly keyLen bits.
		BigInteger b = null;
		while (true) {
			b = new BigInteger(keyLen-numBitsA, 1, rand);
			if (b.compareTo(a)==0
				||	b.mod(E).compareTo(ONE)==0
				||	!b.isProbablePrime(100)
				||	E.gcd(b.subtract(ONE)).compareTo(ONE)!=0)
				continue;
			if (a.multiply(b).bitLength() == keyLen)
				break;
			// Keep the larger prime and try again.
			a = a.max(b);
		}

		if (a.compareTo(b)<0) {
			BigInteger t = a;
			a = b;
			b = t;
		}

		// The totient of the modulus is (p-1)(q-1).
		BigInteger totient = a.subtract(ONE);
		totient = totient.multiply(b.subtract(ONE));

		// The private exponent is the inverse of E modulo the totient.
		BigInteger d = E.modInverse(totient);
		
		String ak = null;
		String bk = null;
		ak = a.multiply(b).toString(10);
	
		bk = ak + ";" +d.toString(10);
		ak = ak + ";" +E.toString(10);

		// Encode results where necessary.
		if (encodeResult) {
			ak = HexEncoder.staticEncode(ak);
			bk = HexEncoder.staticEncode(bk);
		}

		String[] result = new String[] {ak, bk};
		return result;
	}
}
