package au.com.velvaza.ecssdk.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A writer for one of the UnicodeEncoding encodings. Every encoding but the default starts the
 * output with the byte-order mark, so that UnicodeCapableInputStreamReader recognises it again:
 * EF BB BF for UTF-8, FE FF for UTF-16 and UTF-16 big-endian, FF FE for UTF-16 little-endian.
 * The default encoding is the platform charset, with no mark. A stream opened for appending
 * therefore gets a further mark at each new writer.
 */
public class UnicodeCapableOutputStreamWriter extends OutputStreamWriter implements UnicodeEncoding
{
	public UnicodeCapableOutputStreamWriter(OutputStream out, int encoding) throws IOException
	{
		super(out, getCharset(encoding));
		if (encoding != UNICODE_ENCODING_DEFAULT)
			write(BYTE_ORDER_MARKER);
	}

	/**
	 * The charset of a UnicodeEncoding code; an unknown code gives the platform charset. UTF-16
	 * is written big-endian.
	 */
	static final Charset getCharset(int encoding)
	{
		switch (encoding)
		{
			case UNICODE_ENCODING_UTF8:
				return StandardCharsets.UTF_8;
			case UNICODE_ENCODING_UTF16:
			case UNICODE_ENCODING_UTF16_BIG_ENDIAN:
				return StandardCharsets.UTF_16BE;
			case UNICODE_ENCODING_UTF16_LITTLE_ENDIAN:
				return StandardCharsets.UTF_16LE;
			default:
				return Charset.defaultCharset();
		}
	}
}
