package au.com.velvaza.ecssdk.encode;

/*********************************************************************
 * Classic uuencoding, without the "begin" and "end" lines. Each line
 * encodes up to 45 bytes: a length character (32 plus the byte count)
 * followed by four characters for every three bytes, each character
 * being 32 plus six bits of data, and ends with '\n'. The last group of
 * a line is filled up with zero bits. A value of 0 is written as '`'
 * rather than a space, so no line ends in blanks.
 *********************************************************************/
public final class Uuencoder
{
	public static final String staticEncode(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer((bytes.length + 2) / 3 * 4 + (bytes.length / 45 + 1) * 2);

		for (int lineStart = 0; lineStart < bytes.length; lineStart += 45)
		{
			int lineLength = Math.min(45, bytes.length - lineStart);
			sb.append(encodeSixBits(lineLength));

			for (int i = lineStart; i < lineStart + lineLength; i += 3)
			{
				int b0 = bytes[i] & 0xFF;
				int b1 = (i + 1 < lineStart + lineLength) ? bytes[i + 1] & 0xFF : 0;
				int b2 = (i + 2 < lineStart + lineLength) ? bytes[i + 2] & 0xFF : 0;

				sb.append(encodeSixBits(b0 >> 2));
				sb.append(encodeSixBits(((b0 << 4) | (b1 >> 4)) & 0x3F));
				sb.append(encodeSixBits(((b1 << 2) | (b2 >> 6)) & 0x3F));
				sb.append(encodeSixBits(b2 & 0x3F));
			}

			sb.append('\n');
		}

		return sb.toString();
	}

	private static final char encodeSixBits(int n)
	{
		return (n == 0) ? '`' : (char)(n + 32);
	}
}
