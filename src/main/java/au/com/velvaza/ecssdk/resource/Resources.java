package au.com.velvaza.ecssdk.resource;

import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runtime messages catalog.
 */
public final class Resources {
	/**
	 * Held while addBundle grows bundleNames and bundleLoaded; lookups hold it only to read both
	 * arrays together.
	 */
	private static Object lock = new Object ();

	/**
	 * Get a resource.
	 * 
	 * @param msgId
	 * @return String
	 */
	public static final String get (String msgId) {
		// A missing id is reported through Log.abort, not thrown; if Log.abort returns, the result
		// is null.
		String val = null;

		try {
			val = getWithExceptions (msgId);
		} catch (ResourceNotFoundException e) {
			Log.abort (e.getMessage ());
		}
		return val;
	}

	/**
	 * Get a new resource.
	 * 
	 * @param msgId
	 * @param param0
	 * @return String
	 */
	public static final String get (String msgId, Object param0) {
		String val = null;

		try {
			val = getWithExceptions (msgId, new Object[] { param0 });
		} catch (ResourceNotFoundException e) {
			Log.abort (e.getMessage ());
		}
		return val;
	}

	/**
	 * Get 2 new resources.
	 * 
	 * @param msgId
	 * @param param0
	 * @param param1
	 * @return String
	 */
	public static final String get (String msgId, Object param0, Object param1) {
		String val = null;

		try {
			val = getWithExceptions (msgId, new Object[] { param0, param1 });
		} catch (ResourceNotFoundException e) {
			Log.abort (e.getMessage ());
		}
		return val;
	}

	/**
	 * Get a number new resources.
	 * 
	 * @param msgId
	 * @param arguments
	 * @return String
	 */
	public static final String get (String msgId, Object[] arguments) {
		String val = null;

		try {
			val = getWithExceptions (msgId, arguments);
		} catch (ResourceNotFoundException e) {
			Log.abort (e.getMessage ());
		}
		return val;
	}

	/**
	 * Get the stream that can be used to read a named resource
	 * file from the current directory or the class path.
	 * 
	 * @param resourceName
	 *            resource path and name, for example
	 *            "../skyjms/messages.properties"
	 * @param checkCurrentDirectory
	 *            if true the current directory (i.e. the directory where the
	 *            user was when the user started this java process) will be
	 *            checked before the class path;
	 *            for example the file could be read from the "." directory
	 * @param includeTheoreticalCurrentDirectory
	 *            if true the current directory will be checked
	 *            after the class path
	 * @return Stream, or null if not found
	 */
	public static final InputStream getResourceStream (String resourceName, boolean checkCurrentDirectory,
		boolean includeTheoreticalCurrentDirectory) {
		// First check the current directory
		if (checkCurrentDirectory) {
			// A file under the working directory wins over any class-path copy of the same name.
			InputStream is = getResourceStreamFromCurrentDir (resourceName);
			if (is != null) {
				return is;
			}
		}

		// Check all directories and all JAR/ZIP files in the class path
		String classPath = System.getProperty ("java.class.path");
		String delimiters = System.getProperty ("path.separator");

		if (classPath != null) {
			StringTokenizer sTok = new StringTokenizer (classPath, delimiters);
			while (sTok.hasMoreTokens ()) {
				String classPathElem = sTok.nextToken ();
				classPathElem = classPathElem.trim ();
				// Empty entries and "." are skipped; the working directory is searched only
				// through the two flags, before or after the class path.
				if (classPathElem.length () == 0 || classPathElem.equals (".")) {
					continue;
				}
				File file = new File (classPathElem);
				if (!file.exists ()) {
					continue;
				} else if (file.isDirectory ()) {
					String absPath = file.getAbsolutePath ();
					// Avoids a doubled separator when the absolute path already ends with one, as
					// a root directory does.
					if (!absPath.endsWith (File.separator)) {
						absPath = absPath + File.separator;
					}
					String fileName =
						absPath + resourceName.replace ('/', File.separatorChar);
					file = new File (fileName);
					if (file.exists () && !file.isDirectory ()) {
						try {
							FileInputStream fileStream = new FileInputStream (file);
							return fileStream;
						} catch (IOException e) {
							// Do nothing
						}
					}
				} else {
					try {
						// Any existing entry that is not a directory is opened as a ZIP/JAR; if it
						// cannot be opened, the entry is skipped. Entry names keep '/' unchanged.
						final ZipFile zip = new ZipFile (file);
						boolean handedOff = false;
						try {
							ZipEntry entry = zip.getEntry (resourceName);
							if (entry != null) {
								// The first match in class-path order wins; the caller owns the
								// returned stream and must close it.
								InputStream zis = zip.getInputStream (entry);
								handedOff = true;
								return new FilterInputStream (zis) {
									public void close () throws IOException {
										try {
											super.close ();
										} finally {
											zip.close ();
										}
									}
								};
							}
						} finally {
							if (!handedOff) {
								zip.close ();
							}
						}
					} catch (IOException e) {
						// Do nothing
					}
				}
			}
		}

		// Not found; check the current directory again if requested
		if (includeTheoreticalCurrentDirectory) {
			InputStream is = getResourceStreamFromCurrentDir (resourceName);
			if (is != null) {
				return is;
			}
		}

		// Not found
		return null;
	}

	/**
	 * Set to true once we have tried to find resources in
	 * each specified resource bundle.
	 */
	private static boolean[] bundleLoaded = new boolean[2];

	/**
	 * The names of the resource bundle, such as "ecssdk".
	 */
	private static String[] bundleNames = new String[] { "ecssdk", "skyjni" };

	/**
	 * Adds an extra resource bundle name, unless it is already
	 * registered, so that its messages catalogs will be accessed also.
	 * 
	 * @param msgsFileName
	 *                         resource bundle id, such as "module2"
	 *                         for the files "module2_xx_YY_ZZZ.properties"
	 */
	public static final void addBundle (String msgsFileName) {
		synchronized (lock) {
			int oldCount = bundleNames.length;
			// A name that is already registered is ignored, so each bundle is loaded at most once.
			for (int i = oldCount; i-- > 0;) {
				if (bundleNames[i].equals (msgsFileName)) {
					return;
				}
			}
			// The arrays are replaced rather than changed in place, so names and loaded flags stay
			// index-aligned. The new bundle starts unloaded, so it is read on the next lookup
			// miss.
			String[] newNames = new String[oldCount + 1];
			boolean[] newLoaded = new boolean[oldCount + 1];
			System.arraycopy (bundleNames, 0, newNames, 0, oldCount);
			System.arraycopy (bundleLoaded, 0, newLoaded, 0, oldCount);
			newNames[oldCount] = msgsFileName;
			newLoaded[oldCount] = false;
			bundleNames = newNames;
			bundleLoaded = newLoaded;
		}
	}

	/**
	 * Load a single resource bundle from the file
	 * "<name>.properties".
	 * If the method cannot read the file, it assumes it is missing
	 * and silently continues. The absence of a file is valid,
	 * as resources may be spread across one or more files.
	 * 
	 * @param fullyQualifiedName resource filename prefix,
	 *        such as "module2_xx";
	 *        the filename is built from that
	 */
	private static final void loadResourceBundle (String fullyQualifiedName) {
		String resourceName = fullyQualifiedName + ".properties";
		// Checks the working directory first, then the class path; the working directory is not
		// checked again afterwards.
		InputStream iStream = getResourceStream (resourceName, true, false);
		if (iStream != null) {
			loadResourceBundleInputStream (iStream);
		}
	}

	/**
	 * Get the stream that can be used to read a named resource
	 * file relative to the current directory.
	 * 
	 * @param resourceName
	 *            resource path and name, for example
	 *            "../skyjms/messages.properties"
	 * @return Stream, or null if not found
	 */
	private static final InputStream getResourceStreamFromCurrentDir (String resourceName) {
		String fileName = resourceName.replace ('/', File.separatorChar);
		File file = new File (fileName);
		if (file.exists () && !file.isDirectory ()) {
			try {
				FileInputStream fileStream = new FileInputStream (file);
				return fileStream;
			} catch (IOException e) {
				// Do nothing
			}
		}
		return null;
	}

	/**
	 * Get the bytes of a named resource.
	 * 
	 * @param resourceName
	 *            resource path and name, for example
	 *            "../skyjms/messages.properties"
	 * @param checkCurrentDirectory
	 *            if true the current directory (i.e. the directory where the
	 *            user was when the user started this java process) will be
	 *            checked before the class path;
	 *            for example the file could be read from the "." directory
	 * @param includeTheoreticalCurrentDirectory
	 *            if true the current directory will be checked
	 *            after the class path
	 * @return byte array, or null if not found or not readable
	 */
	public static final byte[] getResourceBytes (String resourceName, boolean checkCurrentDirectory,
		boolean includeTheoreticalCurrentDirectory) {
		InputStream iStream = getResourceStream (resourceName, checkCurrentDirectory,
			includeTheoreticalCurrentDirectory);
		if (iStream == null) {
			return null;
		}
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream ();
			for (;;) {
				// available() only sizes the buffer. At least 4096 bytes are requested, so an
				// estimate of 0 still reads; the loop ends on the first read that returns 0 or -1.
				int available = iStream.available ();
				byte[] bytes = new byte[Math.max (available, 4096)];
				int read = iStream.read (bytes);
				if (read <= 0) {
					break;
				}
				output.write (bytes, 0, read);
			}
			byte[] outputArray = output.toByteArray ();
			return outputArray;
		} catch (IOException e) {
			// A read failure discards any partial data and returns null, the same as not found.
			return null;
		} finally {
			try {
				iStream.close ();
			} catch (IOException ioe) {
				// Ignore
			}
		}
	}

	/**
	 * Get a new resource.
	 * 
	 * @param msgId
	 * @return String
	 * @throws ResourceNotFoundException if missing resource
	 */
	public static final String getWithExceptions (String msgId) throws ResourceNotFoundException {
		return getWithExceptions (msgId, emptyArgs);
	}

	/**
	 * Hash table containing the runtime messages catalog.
	 */
	private static Hashtable messages = new Hashtable ();

	/**
	 * For efficiency create a single, shared empty array reference.
	 */
	private static final Object[] emptyArgs = new Object[0];

	/**
	 * Get a new resource.
	 * 
	 * @param msgId
	 * @param param0
	 * @return String
	 * @throws ResourceNotFoundException if missing resource
	 */
	public static final String getWithExceptions (String msgId, Object param0) throws ResourceNotFoundException {
		return getWithExceptions (msgId, new Object[] { param0 });
	}

	/**
	 * Get 2 new resources.
	 * 
	 * @param msgId
	 * @param param0
	 * @param param1
	 * @return String
	 * @throws ResourceNotFoundException if missing resource
	 */
	public static final String getWithExceptions (String msgId, Object param0, Object param1)
		throws ResourceNotFoundException {
		return getWithExceptions (msgId, new Object[] { param0, param1 });
	}

	/**
	 * Get a new resource.
	 * 
	 * @param msgId
	 * @param arguments
	 * @return String
	 * @throws ResourceNotFoundException if missing resource
	 */
	public static final String getWithExceptions (String msgId, Object[] arguments) throws ResourceNotFoundException {
		// Bundles are read only on a miss, and only those not yet marked loaded. The default
		// locale is taken when each bundle is first read, so a later locale change does not reread
		// loaded bundles.
		if (((String) messages.get (msgId)) == null) {
			// Necessary to load the resource bundles; find the
			// latest locale values
			Locale loc = Locale.getDefault ();
			String lang = loc.getLanguage ();
			String country = loc.getCountry ();
			String variant = loc.getVariant ();

			// Try to load the resource file
			String[] names;
			boolean[] loaded;
			synchronized (lock) {
				names = bundleNames;
				loaded = bundleLoaded;
			}
			for (int rbIx = names.length; rbIx-- > 0;) {
				if (!loaded[rbIx]) {
					// Load each resource file for this bundle. Try to lazy
					// load by just trying to load files, and doing it in order
					// from least specific to most specific. The desired
					// resources will be in the most specific resource for any
					// keys that appear multiple times, but keys that are in
					// less specific resources are also OK. So, just read them
					// all in order.
					//
					String fullyQualifiedName = names[rbIx];
					loadResourceBundle (fullyQualifiedName);
					// For "ecssdk" in locale en_AU the files tried are ecssdk, ecssdk_en,
					// ecssdk_en_AU. Underscores are added even when a part is empty: no language
					// with country US gives ecssdk__US.
					fullyQualifiedName = fullyQualifiedName + "_";
					if (lang != null && lang.length () > 0) {
						fullyQualifiedName = fullyQualifiedName + lang;
						loadResourceBundle (fullyQualifiedName);
					}
					fullyQualifiedName = fullyQualifiedName + "_";
					if (country != null && country.length () > 0) {
						fullyQualifiedName = fullyQualifiedName + country;
						loadResourceBundle (fullyQualifiedName);
					}
					fullyQualifiedName = fullyQualifiedName + "_";
					if (variant != null && variant.length () > 0) {
						fullyQualifiedName = fullyQualifiedName + variant;
						loadResourceBundle (fullyQualifiedName);
					}
					// Set even if none of the files existed, so repeated misses do not rescan this
					// bundle.
					loaded[rbIx] = true;
				}
			}
		}

		// Get the message itself
		String msgPat = (String) messages.get (msgId);
		if (msgPat != null) {
			// MessageFormat rules apply: a literal quote or brace in a catalog value must be
			// escaped, and a placeholder with no argument, such as {0}, is left in the text.
			return MessageFormat.format (msgPat, arguments);
		}
		// Missing resource
		if (msgId.equals ("ECSSDK_MSGFMT_RESOURCE_MISSING")) {
			// This is the one resource that we MUST have
			// in order to report any missing resource
			String text = "Missing resource: '" + msgId + "'.";
			throw new ResourceNotFoundException (text);
		}
		// Missing resource
		String text = getWithExceptions ("ECSSDK_MSGFMT_RESOURCE_MISSING", msgId);
		throw new ResourceNotFoundException (text);
	}

	/**
	 * Load a single resource from an input stream.
	 * Silently ignore any errors; there is nothing
	 * we can do.
	 * 
	 * @param iStream
	 */
	private static final void loadResourceBundleInputStream (InputStream iStream) {
		try {
			UnicodeCapableInputStreamReader in = new UnicodeCapableInputStreamReader (iStream);
			BufferedReader reader = new BufferedReader (in);
			for (;;) {
				String line = reader.readLine ();
				if (line == null) {
					break;
				}
				int eqIx = line.indexOf ('=');
				// A key is needed before '='. Lines without '=' or starting with it are skipped.
				// Comments, escapes and continuations are not handled as in java.util.Properties,
				// so "# a=b" stores the key "# a".
				if (eqIx > 0 && eqIx < line.length ()) {
					String name = line.substring (0, eqIx).trim ();
					// Splits at the first '=', so "k=a=b" stores "a=b" under "k"; "k=" stores an
					// empty value.
					String value =
						(eqIx == line.length () - 1) ?
							"" : line.substring (eqIx + 1).trim ();
					// A later file overwrites an earlier value for the same key, which is how the
					// most specific locale file wins.
					if (name.length () > 0) {
						// Save this pair
						messages.put (name, value);
					}
				}
			}
			// Close the reader
			reader.close ();
			iStream.close ();
		} catch (IOException e) {
			// Silently ignore errors; there is nothing
			// we can do.
		}
	}

}
