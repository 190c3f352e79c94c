package au.com.velvaza.ecssdk.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * ZLib compressor java interface into the java.zip library.
 */
public final class ZlibCompressor extends Compressor {
	/**
	 * Compress the input byte array.
	 * 
	 * @param raw
	 *            The uncompressed data to be compressed
	 * @return The compressed data
	 */
	public final byte[] compress(byte[] raw) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 2 / 3);
			// nowrap=true produces raw deflate with no zlib header or Adler-32 checksum. Only an
			// Inflater created with nowrap=true, as in decompress, can read it.
			Deflater level = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
			DeflaterOutputStream zip = new DeflaterOutputStream(out, level);
			zip.write(raw);
			// finish() flushes the remaining deflated data. The bytes are taken after close, which
			// does not clear a ByteArrayOutputStream.
			zip.flush();
			zip.finish();
			zip.close();
			level.end();
			byte[] compressed = out.toByteArray();
			out.close();
			return compressed;
		}
		catch (IOException e) {
			// Null signals failure to callers such as transformFile.
			return null;
		}
	}

	/**
	 * Retruns the associated file compress extension
	 * 
	 * @return The associated file compress extension
	 */
	public final String getFileExtension() {
		return "z";
	}

	/**
	 * Main method for testing the algorithm<br>
	 * 
	 * @param args
	 *            A bunch of arguments
	 */
	public static final void main(String[] args) {
		if (args != null) {
			Compressor compressor = new ZlibCompressor();
			for (int i = 0; i < args.length; i++) {
				compressor.compressFile(args[i]);
			}
		}
	}

	/**
	 * Uncompress the input array.
	 * 
	 * @param compressed
	 *            The compressed data to be decompressed
	 * @return The uncompressed data
	 */
	public final byte[] decompress(byte[] compressed) {
		// nowrap must match the Deflater in compress, or the input is rejected as malformed.
		Inflater level = new Inflater(true);
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(compressed);
			FilterInputStream inflater = new InflaterInputStream(in, level);
			ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 3 / 2);
			for (;;) {
				// The buffer is at least 1024 bytes, because available() here reports only 0 or 1.
				byte[] buffer = new byte[Math.max(1024, inflater.available())];
				int n = inflater.read(buffer);
				if (n < 0) {
					break;
				}
				else {
					out.write(buffer, 0, n);
				}
			}
			byte[] raw = out.toByteArray();
			in.close();
			inflater.close();
			out.close();

			return raw;
		}
		catch (IOException e) {
			// Unlike the other compressors, this one prints the stack trace before returning null.
			e.printStackTrace();
			return null;
		}
		finally {
			level.end();
		}
	}

	/**
	 * Gets the compression algorithm for the compression stream
	 * 
	 * @param in
	 *            The output stream to wrap
	 * @return The compression stream
	 * @throws IOException
	 */
	public final OutputStream getCompressionStream(OutputStream in) throws IOException {
		// This uses the same raw deflate format as compress, so streamed and array output are
		// interchangeable.
		// The stream does not end a deflater it was given, so its close does.
		return new DeflaterOutputStream(in, new Deflater(Deflater.DEFAULT_COMPRESSION, true)) {
			public void close() throws IOException {
				try {
					super.close();
				}
				finally {
					def.end();
				}
			}
		};
	}

	/**
	 * Gets the compression algorithm for the decompression stream
	 * 
	 * @param in
	 *            The input stream
	 * @return The decompression stream
	 * @throws IOException
	 */
	public final InputStream getDecompressionStream(InputStream in) throws IOException {
		// nowrap=true matches getCompressionStream and compress.
		return new InflaterInputStream(in, new Inflater(true)) {
			public void close() throws IOException {
				try {
					super.close();
				}
				finally {
					inf.end();
				}
			}
		};
	}

	/**
	 * Must be implemented by subclasses; returns a human-readable code
	 * identifying this algorithm, must never be null
	 * 
	 * @return The algorithm code
	 */
	public final String getAlgorithmCode() {
		return "ZLIB";
	}
}
