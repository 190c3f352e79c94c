package au.com.velvaza.ecssdk.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * filename: GzipCompressor.java
 * 
 * <p>
 * GZip compressor java interface into the java.zip algorithms.
 * 
 * @see Compressor
 * @see ZlibCompressor
 * @see ZipCompressor
 */
public final class GzipCompressor extends Compressor {
	/**
	 * Compress the input array.<br>
	 * 
	 * @param raw
	 *            The uncompressed data
	 * @return The compressed data
	 */
	public final byte[] compress(byte[] raw) {
		try {
			// The initial capacity is only a size hint that grows as needed; 3000 input bytes
			// start at 2000.
			ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 2 / 3);
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(raw);
			// finish() writes the gzip trailer. Taking the bytes before this would give a
			// truncated stream.
			gzip.finish();
			byte[] compressed = out.toByteArray();
			gzip.close();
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
		return "gz";
	}

	/**
	 * Main method for testing the algorithm<br>
	 * 
	 * @param args
	 *            A bunch of arguments
	 */
	public static final void main(String[] args) {
		if (args != null) {
			Compressor compressor = new GzipCompressor();
			for (int i = 0; i < args.length; i++) {
				compressor.compressFile(args[i]);
			}
		}
	}

	/**
	 * Uncompress the input array.
	 * 
	 * @param compressed
	 *            The compressed data
	 * @return The uncompressed data
	 */
	public final byte[] decompress(byte[] compressed) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(compressed);
			GZIPInputStream gzip = new GZIPInputStream(in);
			try {

			ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 3 / 2);
			for (;;) {
				// The buffer is at least 1024 bytes, because available() on an inflater stream
				// reports only 0 or 1.
				byte[] buffer = new byte[Math.max(1024, gzip.available())];
				int n = gzip.read(buffer);
				// read returns -1 only at end of stream. Any other count, even 0, continues the
				// loop.
				if (n < 0) {
					break;
				}
				else {
					out.write(buffer, 0, n);
				}
			}
			byte[] decompressed = out.toByteArray();
			in.close();
			gzip.close();
			out.close();

			return decompressed;
			}
			finally {
				gzip.close();
			}
		}
		catch (IOException e) {
			// Corrupt or non-gzip input ends here as null.
			return null;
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
		return new GZIPOutputStream(in);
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
		return new GZIPInputStream(in);
	}

	/**
	 * Must be implemented by subclasses; returns a human-readable code
	 * identifying this algorithm, must never be null
	 * 
	 * @return The algorithm code
	 */
	public final String getAlgorithmCode() {
		return "GZIP";
	}
}
