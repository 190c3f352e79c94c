package au.com.velvaza.ecssdk.util;

import java.util.Arrays;

/**
 * Helpers for byte arrays.
 */
public final class ByteArrayUtil
{
	/**
	 * A copy of the array; null gives null.
	 */
	public static final byte[] copy(byte[] data)
	{
		return (data == null) ? null : (byte[])data.clone();
	}

	/**
	 * A new array holding length bytes of data from offset on.
	 */
	public static final byte[] copy(byte[] data, int offset, int length)
	{
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	/**
	 * The position of the first b in data, or -1.
	 */
	public static final int indexOf(byte[] data, byte b)
	{
		for (int i = 0; i < data.length; i++)
			if (data[i] == b)
				return i;
		return -1;
	}

	/**
	 * A new array of the given length holding data and filled up with pad: after data, or before
	 * it if rightJustify is true. data must not be longer than length.
	 */
	public static final byte[] pad(byte[] data, int length, byte pad, boolean rightJustify)
	{
		byte[] result = new byte[length];
		int start = rightJustify ? length - data.length : 0;
		Arrays.fill(result, pad);
		System.arraycopy(data, 0, result, start, data.length);
		return result;
	}

	/**
	 * A new array holding data without any byte equal to b.
	 */
	public static final byte[] strip(byte[] data, byte b)
	{
		byte[] result = new byte[data.length];
		int length = 0;
		for (int i = 0; i < data.length; i++)
			if (data[i] != b)
				result[length++] = data[i];
		return copy(result, 0, length);
	}
}
