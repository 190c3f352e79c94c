package au.com.velvaza.ecssdk.hash;

import au.com.velvaza.ecssdk.encode.HexEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Computes MD5 digests (checksums) of arbitrary data, following the
 * MD5 Message Digest Algorithm (RFC 1321). Data can be added incrementally
 * with the update methods.
 */
public final class MD5 {
	/**
	 * Number of bits of hash input received so far. Bytes that do not fill a
	 * complete 64 byte block are kept in the input buffer and are not yet
	 * reflected in the state vector.
	 */
	private long byteCount;

	/**
	 * Holds the next 64 bytes of input.
	 */
	private byte[] buffer = new byte[64];

	/**
	 * Shared buffer for the transform function.
	 */
	private int[] words = new int[16];

	/**
	 * Constant padding block for the end of the input.
	 */
	static private final byte[] padding;
	static {
		// Padding starts with a single 1 bit (0x80) followed by zeros; getHash feeds a prefix of
		// this block as the end-of-message filler.
		padding = new byte[64];
		padding[0] = (byte) 0x80;
	}

	/**
	 * State vector.
	 */
	private int[] state = new int[4];

	/**
	 * Reset the object so it can be used again.
	 */
	public final void reset() {
		// MD5 initial chaining values; changing any of them changes every hash produced.
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;

		// The buffer is not cleared because a zero count means the next input is written from
		// index 0, and any stale bytes are overwritten before use.
		byteCount = 0;
	}

	/**
	 * @return the current hash as string
	 * @see MD5#getHashString()
	 */
	public final String toString() {
		return getHashString();
	}

	/** Create a new MD5 object. */
	public MD5() {
		reset();
	}

	/** Encodes a long value in Little-Endian order. */
	static private final byte[] encode(long value) {
		byte[] encoding = new byte[8];

		encoding[0] = (byte) (value & 0xFF);
		encoding[1] = (byte) ((value >>> 8) & 0xFF);
		encoding[2] = (byte) ((value >>> 16) & 0xFF);
		encoding[3] = (byte) ((value >>> 24) & 0xFF);
		encoding[4] = (byte) ((value >>> 32) & 0xFF);
		encoding[5] = (byte) ((value >>> 40) & 0xFF);
		encoding[6] = (byte) ((value >>> 48) & 0xFF);
		encoding[7] = (byte) ((value >>> 56) & 0xFF);

		return encoding;
	}

	/** Encodes an integer buffer in Little-Endian order. */
	static private final byte[] encode(int[] ints, int len) {
		byte[] encoding = new byte[len];

		// len must be a multiple of 4, and ints must hold at least len / 4 values.
		for (int i = 0, j = 0; j < len; i++, j += 4) {
			encoding[j] = (byte) (ints[i] & 0xFF);
			encoding[j + 1] = (byte) ((ints[i] >>> 8) & 0xFF);
			encoding[j + 2] = (byte) ((ints[i] >>> 16) & 0xFF);
			encoding[j + 3] = (byte) ((ints[i] >>> 24) & 0xFF);
		}

		return encoding;
	}

	/**
	 * Returns the current hash for all input data received, as a hex string.
	 * The state of the object is left unchanged.
	 */
	public final String getHashString() {
		return HexEncoder.staticEncode( getHash() );
	}

	/**
	 * Directly computes a hash for the given array of bytes.
	 * This includes creation and updating of a MD5 object, so avoid
	 * unnecessary creation of MD5 objects in heavy use.
	 *
   * @see MD5#getHashString()
   * @see MD5#update(byte[], int)
   */
	static final public String getHashString(byte[] data) {
		return HexEncoder.staticEncode( getHash( data ) );
	}

	/** Directly computes a hash for the given stream.
   * @see MD5#getHashString()
   * @see MD5#getHash(InputStream)
   */
	static final public String getHashString(InputStream in) throws IOException {
		return HexEncoder.staticEncode( getHash( in ) );
	}

	/**
	 * Directly computes a hash for the given file.
	 *
   * @see MD5#getHashString()
   * @see MD5#getHash(File)
   */
	static final public String getHashString(File file) throws IOException {
		return HexEncoder.staticEncode( getHash( file ) );
	}

	/** Directly computes a hash for the given String.
   * @see MD5#getHashString()
   * @see MD5#getHash(String)
   */
	static final public String getHashString(String input) {
		return HexEncoder.staticEncode( getHash( input ) );
	}

	/**
	 * Returns the current hash for all input data received. The state of the
	 * object is left unchanged.
	 * The hash is returned as an array of bytes - you might like to use a hex
	 * converter on this.
	 */
	public final byte[] getHash() {
		// make a copy of the relevant state so it can be restored after finishing
		// this hash
		long t_byteCount = byteCount;
		// update() below changes the buffer, state and count, so they are saved here and restored
		// afterwards. This lets input continue after a hash is read.
		byte[] t_buffer = new byte[64];
		System.arraycopy(buffer, 0, t_buffer, 0, 64);
		int[] t_state = new int[4];
		System.arraycopy(state, 0, t_state, 0, 4);

		// create and process the filler bytes
		int bufferIndex = (int) ((byteCount >>> 3) & 0x3f);
		// Pads so the data ends 8 bytes short of a block boundary. For example, index 10 pads 46
		// bytes, and 56 plus 8 fills 64. Index 60 pads 60 bytes, and 120 plus 8 fills 128.
		int padLen = bufferIndex < 56 ? 56 - bufferIndex : 120 - bufferIndex;
		update(padding, 0, padLen);
		// Appends the bit count from before padding, little-endian. The padding update has already
		// advanced byteCount.
		update(encode(t_byteCount), 0, 8);
		// The digest is the four state words, serialised as 16 little-endian bytes.
		byte[] hash = encode(state, 16);

		// restore the state of the object
		byteCount = t_byteCount;
		// Restores the saved copies so this object keeps hashing only the real input.
		System.arraycopy(t_buffer, 0, buffer, 0, 64);
		System.arraycopy(t_state, 0, state, 0, 4);

		return hash;
	}

	/**
	 * Directly computes a hash for the given array of bytes.
	 * This includes creation and updating of a MD5 object, so avoid
	 * unnecessary creation of MD5 objects in heavy use.
	 *
   * @see MD5#getHash()
   * @see MD5#update(byte[], int)
   */
	static final public byte[] getHash(byte[] data) {
		// A fresh object is built for each call, so calls share no state.
		MD5 md5 = new MD5();
		md5.update(data);
		return md5.getHash();
	}

	/**
	 * Directly computes a hash for the given file.
	 *
   * @see MD5#getHash()
   * @see MD5#getHash(InputStream)
   */
	static final public byte[] getHash(File file) throws IOException {
		// try-with-resources closes the file even when reading throws.
		try (InputStream in = new FileInputStream(file)) {
			return getHash(in);
		}
	}

	/**
	 * Directly computes a hash for the given stream.
	 *
   * @see MD5#getHash()
   * @see MD5#update(byte[], int)
   */
	static final public byte[] getHash(InputStream in) throws IOException {
		MD5 md5 = new MD5();
		byte[] buffer = new byte[1024];
		int bytesRead;
		// read may return fewer than 1024 bytes, so only bytesRead bytes are hashed each time.
		while ((bytesRead = in.read(buffer)) != -1)
			md5.update(buffer, bytesRead);
		return md5.getHash();
	}

	/** Directly computes a hash for the given String.
   * @see MD5#getHash()
   * @see MD5#update(String)
   */
	static final public byte[] getHash(String input) {
		MD5 md5 = new MD5();
		md5.update(input);
		return md5.getHash();
	}

	/**
	 * Updates this object's state with the data given in input at the given
	 * offset and maximum length.
	 *
	 * @param input
	 *            the input to append to this object's state.
	 * @param offset
	 *            the position in the input buffer to start with.
	 * @param length
	 *            the number of bytes to take from the input buffer for updating
	 *            the state.
	 */
	public final void update(byte[] input, int offset, int length) {
		// Clamps length so it never reads past the end of input.
		if (length + offset > input.length)
			length = input.length - offset;

		// byteCount is in bits. Shifting right by 3 gives bytes, and & 0x3f gives the fill level
		// of the buffer, 0 to 63.
		int bufferIndex = (int) (byteCount >>> 3) & 0x3f;
		// Counts the new data in bits, length * 8.
		byteCount += (long) length << 3;
		int partLen = 64 - bufferIndex;
		int i = 0;

		// If the input completes the pending block, that block is finished first, then whole
		// blocks are processed, and the rest is buffered. For example, index 60 and length 70
		// copies 4 bytes and transforms 1 block from input, leaving 2 bytes at index 0.
		if (length >= partLen) {
			System.arraycopy(input, offset, buffer, bufferIndex, partLen);
			transform(decode(buffer, 64, 0));

			for (i = partLen; i + 63 < length; i += 64)
				transform(decode(input, 64, i + offset));

			bufferIndex = 0;
		}

		if (i < length) {
			int start = i;
			for (; i < length; i++)
				buffer[bufferIndex + i - start] = input[i + offset];
		}
	}

	/**
	 * Updates this object's state with the first bytes of the given input.
	 *
	 * @param input
	 *            the input to append to this object's state.
	 * @param length
	 *            the number of bytes to take from the input buffer for updating
	 *            the state.
	 */
	public final void update(byte[] input, int length) {
		update(input, 0, length);
	}

	/** Decodes len bytes from buffer at pos into little-endian words. */
	private final int[] decode(byte[] buffer, int len, int pos) {
		// Results go into the shared words array, which the next decode overwrites. transform must
		// consume it first.
		for (int i = 0, j = 0; j < len; i++, j += 4)
			words[i] = ((buffer[j + pos] & 0xff)) |
							(((buffer[j + pos + 1] & 0xff)) << 8) |
							(((buffer[j + pos + 2] & 0xff)) << 16) |
							(((buffer[j + pos + 3] & 0xff)) << 24);

		return words;
	}

	/**
	 * Updates this object's state with the data given in input.
	 *
	 * @param input
	 *            the input to append to this object's state.
	 */
	public final void update(byte[] input) {
		update(input, 0, input.length);
	}

	/**
	 * Updates this object's state with the data given in input.
	 *
	 * @param input
	 *            the input to append to this object's state.
	 */
	public final void update(byte input) {
		byte buffer[] = new byte[1];
		buffer[0] = input;
		update(buffer, 1);
	}

	/**
	 * Updates this object's state with the data given in input.
	 *
	 * @param input
	 *            the input to append to this object's state.
	 */
	public final void update(String input) {
		// getBytes() uses the platform default charset, so the digest depends on that charset.
		update(input.getBytes());
	}

	/**
	 * One MD5 step: a + f(b,c,d) + word + constant, rotated left by s, plus b. Int overflow wraps
	 * modulo 2^32 as the algorithm needs.
	 */
	static private final int stepF(int a, int b, int c, int d, int x, int s, int ac) {
		// F picks bits of c where b is 1, and of d where b is 0.
		a += (b & c | ~b & d) + x + ac;
		return (a << s | a >>> (32 - s)) + b;
	}

	static private final int stepH(int a, int b, int c, int d, int x, int s, int ac) {
		a += (b ^ c ^ d) + x + ac;
		return (a << s | a >>> (32 - s)) + b;
	}

	static private final int stepI(int a, int b, int c, int d, int x, int s, int ac) {
		a += (c ^ (b | ~d)) + x + ac;
		return (a << s | a >>> (32 - s)) + b;
	}

	static private final int stepG(int a, int b, int c, int d, int x, int s, int ac) {
		// G picks bits of b where d is 1, and of c where d is 0.
		a += (b & d | c & ~d) + x + ac;
		return (a << s | a >>> (32 - s)) + b;
	}

	/**
	 * Mixes the state vector and the 16 words buffer.
	 *
	 * @param buffer
	 *            the buffer which contains the 64 byte input decoded as 16
	 *            words in little-endian.
	 */
	private final void transform(int[] buffer) {
		// Works on local copies, then adds them back into the state at the end.
		int a = state[0];
		int b = state[1];
		int c = state[2];
		int d = state[3];

		// Round 1 uses the words in order 0 to 15.
		a = stepF(a, b, c, d, buffer[0], 7, 0xd76aa478);
		d = stepF(d, a, b, c, buffer[1], 12, 0xe8c7b756);
		c = stepF(c, d, a, b, buffer[2], 17, 0x242070db);
		b = stepF(b, c, d, a, buffer[3], 22, 0xc1bdceee);
		a = stepF(a, b, c, d, buffer[4], 7, 0xf57c0faf);
		d = stepF(d, a, b, c, buffer[5], 12, 0x4787c62a);
		c = stepF(c, d, a, b, buffer[6], 17, 0xa8304613);
		b = stepF(b, c, d, a, buffer[7], 22, 0xfd469501);
		a = stepF(a, b, c, d, buffer[8], 7, 0x698098d8);
		d = stepF(d, a, b, c, buffer[9], 12, 0x8b44f7af);
		c = stepF(c, d, a, b, buffer[10], 17, 0xffff5bb1);
		b = stepF(b, c, d, a, buffer[11], 22, 0x895cd7be);
		a = stepF(a, b, c, d, buffer[12], 7, 0x6b901122);
		d = stepF(d, a, b, c, buffer[13], 12, 0xfd987193);
		c = stepF(c, d, a, b, buffer[14], 17, 0xa679438e);
		b = stepF(b, c, d, a, buffer[15], 22, 0x49b40821);

		// Round 2 uses word (1 + 5i) mod 16.
		a = stepG(a, b, c, d, buffer[1], 5, 0xf61e2562);
		d = stepG(d, a, b, c, buffer[6], 9, 0xc040b340);
		c = stepG(c, d, a, b, buffer[11], 14, 0x265e5a51);
		b = stepG(b, c, d, a, buffer[0], 20, 0xe9b6c7aa);
		a = stepG(a, b, c, d, buffer[5], 5, 0xd62f105d);
		d = stepG(d, a, b, c, buffer[10], 9, 0x02441453);
		c = stepG(c, d, a, b, buffer[15], 14, 0xd8a1e681);
		b = stepG(b, c, d, a, buffer[4], 20, 0xe7d3fbc8);
		a = stepG(a, b, c, d, buffer[9], 5, 0x21e1cde6);
		d = stepG(d, a, b, c, buffer[14], 9, 0xc33707d6);
		c = stepG(c, d, a, b, buffer[3], 14, 0xf4d50d87);
		b = stepG(b, c, d, a, buffer[8], 20, 0x455a14ed);
		a = stepG(a, b, c, d, buffer[13], 5, 0xa9e3e905);
		d = stepG(d, a, b, c, buffer[2], 9, 0xfcefa3f8);
		c = stepG(c, d, a, b, buffer[7], 14, 0x676f02d9);
		b = stepG(b, c, d, a, buffer[12], 20, 0x8d2a4c8a);

		// Round 3 uses word (5 + 3i) mod 16.
		a = stepH(a, b, c, d, buffer[5], 4, 0xfffa3942);
		d = stepH(d, a, b, c, buffer[8], 11, 0x8771f681);
		c = stepH(c, d, a, b, buffer[11], 16, 0x6d9d6122);
		b = stepH(b, c, d, a, buffer[14], 23, 0xfde5380c);
		a = stepH(a, b, c, d, buffer[1], 4, 0xa4beea44);
		d = stepH(d, a, b, c, buffer[4], 11, 0x4bdecfa9);
		c = stepH(c, d, a, b, buffer[7], 16, 0xf6bb4b60);
		b = stepH(b, c, d, a, buffer[10], 23, 0xbebfbc70);
		a = stepH(a, b, c, d, buffer[13], 4, 0x289b7ec6);
		d = stepH(d, a, b, c, buffer[0], 11, 0xeaa127fa);
		c = stepH(c, d, a, b, buffer[3], 16, 0xd4ef3085);
		b = stepH(b, c, d, a, buffer[6], 23, 0x04881d05);
		a = stepH(a, b, c, d, buffer[9], 4, 0xd9d4d039);
		d = stepH(d, a, b, c, buffer[12], 11, 0xe6db99e5);
		c = stepH(c, d, a, b, buffer[15], 16, 0x1fa27cf8);
		b = stepH(b, c, d, a, buffer[2], 23, 0xc4ac5665);

		// Round 4 uses word 7i mod 16.
		a = stepI(a, b, c, d, buffer[0], 6, 0xf4292244);
		d = stepI(d, a, b, c, buffer[7], 10, 0x432aff97);
		c = stepI(c, d, a, b, buffer[14], 15, 0xab9423a7);
		b = stepI(b, c, d, a, buffer[5], 21, 0xfc93a039);
		a = stepI(a, b, c, d, buffer[12], 6, 0x655b59c3);
		d = stepI(d, a, b, c, buffer[3], 10, 0x8f0ccc92);
		c = stepI(c, d, a, b, buffer[10], 15, 0xffeff47d);
		b = stepI(b, c, d, a, buffer[1], 21, 0x85845dd1);
		a = stepI(a, b, c, d, buffer[8], 6, 0x6fa87e4f);
		d = stepI(d, a, b, c, buffer[15], 10, 0xfe2ce6e0);
		c = stepI(c, d, a, b, buffer[6], 15, 0xa3014314);
		b = stepI(b, c, d, a, buffer[13], 21, 0x4e0811a1);
		a = stepI(a, b, c, d, buffer[4], 6, 0xf7537e82);
		d = stepI(d, a, b, c, buffer[11], 10, 0xbd3af235);
		c = stepI(c, d, a, b, buffer[2], 15, 0x2ad7d2bb);
		b = stepI(b, c, d, a, buffer[9], 21, 0xeb86d391);

		// Adding to the prior state, rather than replacing it, chains each block onto the previous
		// ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}
}
