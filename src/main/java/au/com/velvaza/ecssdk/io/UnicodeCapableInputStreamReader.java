package au.com.velvaza.ecssdk.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
 * A reader that takes the encoding from the byte-order mark at the start of the stream: EF BB BF
 * is UTF-8, FE FF UTF-16 big-endian and FF FE UTF-16 little-endian. The mark itself is not
 * returned. Without a mark the platform charset is used and the encoding is
 * UNICODE_ENCODING_DEFAULT. The mark is read on the first read, or earlier by determineEncoding.
 */
public class UnicodeCapableInputStreamReader extends Reader implements UnicodeEncoding
{
	private PushbackInputStream in;
	private Reader reader = null;
	private int encoding = UNICODE_ENCODING_DEFAULT;

	public UnicodeCapableInputStreamReader(InputStream in)
	{
		this.in = new PushbackInputStream(in, 3);
	}

	/**
	 * Reads the byte-order mark, if there is one, and sets the encoding. Later calls do nothing.
	 */
	public final void determineEncoding() throws IOException
	{
		if (reader != null)
			return;

		byte[] head = new byte[3];
		int length = 0;
		int count;
		while (length < 3 && (count = in.read(head, length, 3 - length)) > 0)
			length += count;

		int markLength = 0;
		int first = (length > 1) ? ((head[0] & 0xFF) << 8) | (head[1] & 0xFF) : -1;
		if (length == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)
		{
			encoding = UNICODE_ENCODING_UTF8;
			markLength = 3;
		}
		else if (first == BYTE_ORDER_MARKER)
		{
			encoding = UNICODE_ENCODING_UTF16_BIG_ENDIAN;
			markLength = 2;
		}
		else if (first == (((BYTE_ORDER_MARKER & 0xFF) << 8) | (BYTE_ORDER_MARKER >> 8)))
		{
			encoding = UNICODE_ENCODING_UTF16_LITTLE_ENDIAN;
			markLength = 2;
		}
		if (length > markLength)
			in.unread(head, markLength, length - markLength);

		reader = new InputStreamReader(in, UnicodeCapableOutputStreamWriter.getCharset(encoding));
	}

	/**
	 * The UnicodeEncoding code found by determineEncoding.
	 */
	public final int getEncoding()
	{
		return encoding;
	}

	public int read(char[] buffer, int offset, int length) throws IOException
	{
		determineEncoding();
		return reader.read(buffer, offset, length);
	}

	public void close() throws IOException
	{
		in.close();
	}
}
