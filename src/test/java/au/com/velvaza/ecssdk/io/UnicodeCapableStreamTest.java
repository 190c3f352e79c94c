/*
 * Checks that the reader takes its character encoding from a leading byte-order mark, using the
 * platform default when there is none. It also checks that text written by the writer in each
 * supported encoding reads back unchanged. Each case wraps a byte array in a fresh reader and
 * reads it line by line through a BufferedReader, so the encoding is checked only after
 * determineEncoding or a full read has run.
 */
package au.com.velvaza.ecssdk.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * The encoding of config, storage and log files is found from the byte-order mark, and what
 * the writer writes is read back with the same text and encoding (so a rewrite keeps it).
 */
public class UnicodeCapableStreamTest implements UnicodeEncoding {
	/**
	 * The non-ASCII characters make any wrong decoding change the text. The final newline lets
	 * readAll, which adds '\n' after every line, rebuild it exactly.
	 */
	private static final String TEXT = "[GENERAL]\nname=Grüße € 日本\n";

	private static UnicodeCapableInputStreamReader reader(byte[] bytes) {
		return new UnicodeCapableInputStreamReader(new ByteArrayInputStream(bytes));
	}

	/**
	 * readLine drops line ends and '\n' is added after each line, so input without a final line
	 * end gains one: the single byte 'a' reads as "a\n".
	 */
	private static String readAll(UnicodeCapableInputStreamReader reader) throws Exception {
		StringBuffer sb = new StringBuffer();
		BufferedReader lines = new BufferedReader(reader);
		String line;
		while ((line = lines.readLine()) != null)
			sb.append(line).append('\n');
		return sb.toString();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	@Test
	public void encodingIsDetectedFromTheMark() throws Exception {
		// Each row gives the mark bytes, the charset that encodes TEXT after the mark, and the
		// expected encoding constant. The row with no mark encodes with the platform default.
		Object[][] cases = {
			{new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8", Integer.valueOf(UNICODE_ENCODING_UTF8)},
			{new byte[] {(byte) 0xFE, (byte) 0xFF}, "UTF-16BE", Integer.valueOf(UNICODE_ENCODING_UTF16_BIG_ENDIAN)},
			{new byte[] {(byte) 0xFF, (byte) 0xFE}, "UTF-16LE", Integer.valueOf(UNICODE_ENCODING_UTF16_LITTLE_ENDIAN)},
			{new byte[0], Charset.defaultCharset().name(), Integer.valueOf(UNICODE_ENCODING_DEFAULT)}};
		for (int i = 0; i < cases.length; i++) {
			byte[] bytes = concat((byte[]) cases[i][0], TEXT.getBytes((String) cases[i][1]));
			UnicodeCapableInputStreamReader probe = reader(bytes);
			probe.determineEncoding();
			assertEquals(cases[i][2], Integer.valueOf(probe.getEncoding()));
			// A fresh reader over the same bytes shows that plain reading, with no explicit
			// determineEncoding call, both keeps the mark out of the text and sets the encoding.
			UnicodeCapableInputStreamReader in = reader(bytes);
			assertEquals(TEXT, readAll(in));
			assertEquals(cases[i][2], Integer.valueOf(in.getEncoding()));
		}
		// Short input without a mark is passed on unchanged.
		assertEquals("a\n", readAll(reader(new byte[] {'a'})));
		assertEquals("", readAll(reader(new byte[0])));
	}

	@Test
	public void writtenTextReadsBackWithItsEncoding() throws Exception {
		int[] written = {UNICODE_ENCODING_DEFAULT, UNICODE_ENCODING_UTF8, UNICODE_ENCODING_UTF16,
			UNICODE_ENCODING_UTF16_LITTLE_ENDIAN, UNICODE_ENCODING_UTF16_BIG_ENDIAN};
		// Expected encodings after reading back, by position. Plain UTF16 is expected to read back
		// as big-endian.
		int[] read = {UNICODE_ENCODING_DEFAULT, UNICODE_ENCODING_UTF8, UNICODE_ENCODING_UTF16_BIG_ENDIAN,
			UNICODE_ENCODING_UTF16_LITTLE_ENDIAN, UNICODE_ENCODING_UTF16_BIG_ENDIAN};
		for (int i = 0; i < written.length; i++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Writer writer = new UnicodeCapableOutputStreamWriter(out, written[i]);
			writer.write(TEXT);
			// Closing flushes the writer's buffered output into the byte array before it is read.
			writer.close();
			UnicodeCapableInputStreamReader in = reader(out.toByteArray());
			assertEquals(TEXT, readAll(in));
			assertEquals(read[i], in.getEncoding());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Writer writer = new UnicodeCapableOutputStreamWriter(out, UNICODE_ENCODING_UTF8);
		writer.write("ü");
		writer.close();
		// Three mark bytes come before the two bytes of the character, so UTF8 output starts with
		// a mark.
		assertArrayEquals(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC3, (byte) 0xBC}, out.toByteArray());
	}
}
