package au.com.velvaza.ecssdk.compress;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * filename: Compressor.java
 * 
 * <p>
 * Abstract parent class for all compressor java interfaces into the compression
 * algorithms.
 * 
 * @see Compressor
 * <p>
 * @see GzipCompressor
 * <p>
 * @see ZipCompressor
 * <p>
 * @see ZlibCompressor
 */
public abstract class Compressor {

	/**
	 * Uses the file suffix of the given file name to make a compressor of the
	 * same type to compress the file
	 * 
	 * @param extension
	 *            The extension, must not be null
	 * @return The compressor if possible, otherwise null
	 */
	public static Compressor makeCompressorFromExtension(String extension) {
		Compressor compressor = null;

		// Matching ignores case and accepts the suffix with or without a leading dot, so "GZ" and
		// ".gz" both give a GzipCompressor. A null extension throws NullPointerException.
		if (extension.equalsIgnoreCase("gz") || extension.equalsIgnoreCase(".gz")) {
			compressor = new GzipCompressor();
		}
		else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase(".zip")) {
			compressor = new ZipCompressor();
		}
		else if (extension.equalsIgnoreCase("z") || extension.equalsIgnoreCase(".z")) {
			compressor = new ZlibCompressor();
		}
		// Any suffix not listed above, such as "tar", returns null.
		return compressor;
	}

	/**
	 * The abstract compress method<br>
	 * All of the algorithm execution is done in this method.<br>
	 * 
	 * @param raw
	 *            The raw data in byte array form
	 * @return The compressed data in byte array form
	 */
	public abstract byte[] compress(byte[] raw);

	/**
	 * Compress a file in place - in most cases should not be used.
	 * 
	 * @param fileName
	 *            The fileName of the file to compress.
	 * @return <tt>true</tt> if all ok; <tt>false</tt> otherwise.
	 */
	public boolean compressFile(String fileName) {
		File inFile = new File(fileName);
		return transformFile(inFile, true);
	}

	/**
	 * Compress a file in place - in most cases should not be used.
	 * 
	 * @param inFile
	 *            The file to compress.
	 * @return <tt>true</tt> if all ok; <tt>false</tt> otherwise.
	 */
	public boolean compressFile(File inFile) {
		return transformFile(inFile, true);
	}

	/**
	 * The abstract decompress method<br>
	 * All of the algorithm execution is done in this method.<br>
	 * 
	 * @param compressed
	 *            The compressed data in byte array form
	 * @return The raw data in byte array form
	 */
	public abstract byte[] decompress(byte[] compressed);

	/**
	 * Decompress a file in place - in most cases should not be used.
	 * 
	 * @param fileName
	 *            The fileName of the compressed file.
	 * @return <tt>true</tt> if all ok; <tt>false</tt> otherwise.
	 */
	public boolean decompressFile(String fileName) {
		File inFile = new File(fileName);
		return transformFile(inFile, false);
	}

	/**
	 * Decompress a file in place - in most cases should not be used.
	 * 
	 * @param inFile
	 *            The compressed file.
	 * @return <tt>true</tt> if all ok; <tt>false</tt> otherwise.
	 */
	public boolean decompressFile(File inFile) {
		return transformFile(inFile, false);
	}

	/**
	 * Retruns the associated file compress extension
	 * 
	 * @return The associated file compress extension
	 */
	public abstract String getFileExtension();

	/**
	 * Compress or decompress a file in place - in most cases should not be
	 * used.
	 * 
	 * @param inFile
	 *            The compressed file.
	 * @param compress
	 *            <tt>true</tt> for compress; <tt>false</tt> for decompress.
	 * @return <tt>true</tt> if all ok; <tt>false</tt> otherwise.
	 */
	private boolean transformFile(File inFile, boolean compress) {
		String str;
		// A missing or non-writable path fails before anything is read. For a directory, this
		// check applies to the directory itself.
		if (!inFile.exists() || !inFile.canWrite()) {
			return false;
		}

		if (inFile.isDirectory()) {
			boolean rc = true;
			// list() returns null if the directory cannot be read, and that case still reports
			// success.
			String[] files = inFile.list();
			if (files != null) {
				str = inFile.getPath() + File.separator;
				// Each child goes back through compressFile or decompressFile, so subdirectories
				// are walked too. One failing child sets the result to false but does not stop the
				// loop.
				for (int i = 0; i < files.length; i++) {
					if (compress) {
						if (!compressFile(str + files[i])) {
							rc = false;
						}
					}
					else {
						if (!decompressFile(str + files[i])) {
							rc = false;
						}
					}
				}
				return rc;
			}
			else {
				return rc;
			}
		}
		else {
			byte[] inData, outData;
			try {
				inData = FileUtil.readFileBytes(inFile);
			}
			catch (FileNotFoundException fnfex) {
				return false;
			}
			catch (IOException e) {
				return false;
			}

			if (compress) {
				outData = compress(inData);
			}
			else {
				outData = decompress(inData);
			}
			// The subclasses return null on IOException, so the original file is left untouched.
			if (outData == null) {
				return false;
			}

			// Output goes to a sibling "<path>.tmp" first. Any existing file with that name is
			// deleted.
			str = inFile.getPath() + ".tmp";
			File tempFile = new File(str);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				out.write(outData, 0, outData.length);
				out.flush();
				out.close();
			}
			catch (IOException e) {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException ioex) {
						// ignore
					}
				}
				// On a write failure the temp file is removed and the original is unchanged.
				tempFile.delete();
				return false;
			}

			// The original is deleted first, then the temp file takes its path.
			if (!inFile.delete()) {
				tempFile.delete();
				return false;
			}
			if (!tempFile.renameTo(inFile)) {
				return false;
			}

			return true;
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
	public abstract OutputStream getCompressionStream(OutputStream in) throws IOException;

	/**
	 * Gets the compression algorithm for the decompression stream
	 * 
	 * @param in
	 *            The input stream
	 * @return The decompression stream
	 * @throws IOException
	 */
	public abstract InputStream getDecompressionStream(InputStream in) throws IOException;

	/**
	 * Must be implemented by subclasses; returns a human-readable code
	 * identifying this algorithm, must never be null
	 * 
	 * @return The algorithm code
	 */
	public abstract String getAlgorithmCode();

	/**
	 * Makes a new compressor instance to support the specified code.<br>
	 * 
	 * @param code
	 *            A compression algorithm code. One code is specified for each
	 *            different supported algorithm.
	 * @return An instance of the compressor that was requested otherwise null
	 *         if the code is not supported
	 */
	public static final Compressor makeCompressor(String code) {
		Compressor compressor = null;

		// Codes are matched case-insensitively. A null code throws NullPointerException.
		code = code.toUpperCase();

		if (code.equals("GZIP")) {
			compressor = new GzipCompressor();
		}
		else if (code.equals("ZLIB")) {
			compressor = new ZlibCompressor();
		}
		else if (code.equals("ZIP")) {
			compressor = new ZipCompressor();
		}
		else if (code.startsWith("ZIP-") && code.length() > 4) {
			String levelStr = code.substring(4);
			// -1 lies outside 0..9, so an unparsable suffix such as "ZIP-x" returns null, as does
			// "ZIP-12".
			int level = -1;
			try {
				level = Converter.stringToInteger(levelStr);
			}
			catch (java.lang.NumberFormatException numex) {
				// ignore
			}
			if (level >= 0 && level <= 9) {
				compressor = new ZipCompressor(level);
			}
		}

		return compressor;
	}
}
