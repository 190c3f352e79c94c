package au.com.velvaza.ecssdk.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip compressor java interface into the java.zip library.
 */
public final class ZipCompressor extends Compressor {
	/**
	 * level is only used when defaultLevel is false.
	 */
	private int level;

	private boolean defaultLevel;

	/**
	 * Creates a Zip compressor using default compression
	 */
	public ZipCompressor() {
		defaultLevel = true;
	}

	/**
	 * Creates a Zip compressor using the specified level of compression
	 * 
	 * @param level
	 *            Compression level; 0=store, 1=best speed... 9=best compression
	 */
	public ZipCompressor(int level) {
		// Out-of-range levels are clamped, so 12 becomes 9 and -3 becomes 0.
		this.level = Math.min(9, Math.max(0, level));
		defaultLevel = false;
	}

	/**
	 * Compress the input array.
	 * 
	 * @param raw
	 *            The uncompressed data to be compressed
	 * @return The compressed data
	 */
	public final byte[] compress(byte[] raw) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length * 2 / 3);
			ZipOutputStream zip = new ZipOutputStream(out);
			if (!defaultLevel) {
				zip.setLevel(level);
			}

			// The data is stored as a single entry named "DATA". decompress reads only the first
			// entry, whatever its name.
			zip.putNextEntry(new ZipEntry("DATA"));
			zip.write(raw);
			// finish() writes the central directory before the bytes are copied out.
			zip.finish();

			byte[] compressed = out.toByteArray();
			zip.close();
			out.close();
			return compressed;
		}
		catch (IOException e) {
			return null;
		}
	}

	/**
	 * Retruns the associated file compress extension
	 * 
	 * @return The associated file compress extension
	 */
	public final String getFileExtension() {
		return "zip";
	}

	/**
	 * Main method for testing the algorithm<br>
	 * 
	 * @param args
	 *            A bunch of arguments
	 */
	public static void main(String[] args) {
		if (args != null) {
			Compressor compressor = new ZipCompressor(9);
			for (int i = 0; i < args.length; i++) {
				compressor.compressFile(args[i]);
			}
		}
	}

	/**
	 * Uncompress the input array.
	 * 
	 * @param compressed
	 *            The compressed data to be uncompressed
	 * @return The uncompressed data
	 */
	public final byte[] decompress(byte[] compressed) {
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(compressed);
			ZipInputStream zip = new ZipInputStream(in);
			try {

			ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 3 / 2);
			// This positions the stream at the first entry. With no entries, read returns -1 at
			// once and the result is an empty array.
			zip.getNextEntry();
			for (;;) {
				byte[] buffer = new byte[Math.max(1024, zip.available())];
				int n = zip.read(buffer);
				if (n < 0) {
					break;
				}
				else {
					out.write(buffer, 0, n);
				}
			}
			byte[] decompressed = out.toByteArray();

			in.close();
			zip.close();
			out.close();

			return decompressed;
			}
			finally {
				zip.close();
			}
		}
		catch (IOException e) {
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
		ZipOutputStream zip = new ZipOutputStream(in);

		if (!defaultLevel) {
			zip.setLevel(level);
		}
		// The entry is opened here so callers can write data straight away. Closing the returned
		// stream completes the archive.
		zip.putNextEntry(new ZipEntry("DATA"));
		return zip;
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
		ZipInputStream zip = new ZipInputStream(in);
		// Reads stop at the end of the first entry; later entries are never returned.
		zip.getNextEntry();
		return zip;
	}

	/**
	 * Must be implemented by subclasses; returns a human-readable code
	 * identifying this algorithm, must never be null
	 * 
	 * @return The algorithm code
	 */
	public final String getAlgorithmCode() {
		// These codes are the ones makeCompressor parses, so "ZIP-9" recreates ZipCompressor(9).
		if (defaultLevel) {
			return "ZIP";
		}
		else {
			return "ZIP-" + level;
		}
	}
}
