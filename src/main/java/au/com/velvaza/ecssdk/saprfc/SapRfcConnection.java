package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.File;

/**
 * A class that represents a connection to an SAP system.
 */
public abstract class SapRfcConnection {
	/** The handle value when an RFC connection has not been made yet */
	public static final long RFC_HANDLE_NULL = 0;

	/** True if we have loaded the library. */
	private static boolean loaded = false;

	/**
	 * Opens a connection to SAP.
	 * 
	 * @param options
	 *          the SAP RFC connection options.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the JNI handle.
	 */
	protected static native long rfcOpen(final SapRfcConnectionOptions options, final boolean traceFlag);

	/**
	 * Calls an SAP RFC function.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param functionName
	 *          the name of the function.
	 * 
	 * @param importParameters
	 *          the import parameters and their values.
	 * 
	 * @param exportParameters
	 *          the export parameters.
	 * 
	 * @param tables
	 *          the tables.
	 * 
	 * @param refRfcException
	 *          a StringHandle to hold an RFC exception.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcCallReceive(long handle, final String functionName, final SapRfcParameter[] importParameters, final SapRfcParameter[] exportParameters, final SapRfcTable[] tables, final StringHandle refRfcException, final boolean traceFlag);

	/**
	 * Receives data from an SAP RFC function.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param parameters
	 *          the export parameters.
	 * 
	 * @param tables
	 *          the tables.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcGetData(long handle, final SapRfcParameter[] parameters, final SapRfcTable[] tables, final boolean traceFlag);

	/**
	 * Sends data to an SAP RFC function.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param parameters
	 *          the export parameters.
	 * 
	 * @param tables
	 *          the tables.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcSendData(long handle, final SapRfcParameter[] parameters, final SapRfcTable[] tables, final boolean traceFlag);
	
	/**
	 * Closes a connection to SAP.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 */
	protected static native void rfcClose(long handle, final boolean traceFlag);

	/**
	 * Gets the name of the function handled by this connection.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param refName
	 *          a string handle to return the function name.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcGetName(long handle, final StringHandle refName, final boolean traceFlag);

	/**
	 * Listens for incoming requests.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcListen(long handle, final boolean traceFlag);

	/**
	 * Raises an exception.
	 * 
	 * @param handle
	 *          the JNI handle.
	 * 
	 * @param message
	 *          the exception to be raised.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the RFC return code.
	 */
	protected static native int rfcRaise(long handle, String message, final boolean traceFlag);

	/**
	 * Waits for the next request and then accepts the connection.
	 * 
	 * @param requiredFunctions
	 *          the supported function names.
	 * 
	 * @param traceFlag
	 *          the trace facility.
	 * 
	 * @return the JNI handle.
	 */
	protected static native long rfcAccept(final String[] requiredFunctions, final boolean traceFlag);
	
	/*
	 * Unicode versions of the above methods.
	 */
	protected static native long rfcOpenU(final SapRfcConnectionOptions options, final boolean traceFlag);

	protected static native int rfcCallReceiveU(long handle, final String functionName, final SapRfcParameter[] importParameters, final SapRfcParameter[] exportParameters, final SapRfcTable[] tables, final StringHandle refRfcException, final boolean traceFlag);

	protected static native int rfcGetDataU(long handle, final SapRfcParameter[] parameters, final SapRfcTable[] tables, final boolean traceFlag);

	protected static native int rfcSendDataU(long handle, final SapRfcParameter[] parameters, final SapRfcTable[] tables, final boolean traceFlag);
	
	protected static native void rfcCloseU(long handle, final boolean traceFlag);

	protected static native int rfcGetNameU(long handle, final StringHandle refName, final boolean traceFlag);

	protected static native int rfcListenU(long handle, final boolean traceFlag);

	protected static native int rfcRaiseU(long handle, String message, final boolean traceFlag);

	protected static native long rfcAcceptU(final String[] requiredFunctions, final boolean traceFlag);
	
	/**
	 * Load the native libraries: first the supporting libraries found in the
	 * library path, then "skyrfc" via the system library path.
	 */
	public static final void loadLibrary() {
		// Once loading has succeeded, later calls return here at once.
		if (loaded) {
			return;
		}
		for (int i = 0; i < libraryNames.length; i++) {
			// The result is ignored: a supporting library that is not found does not stop loading.
			controlledLoadLibrary(libraryNames[i]);
		}
		// Loaded after the supporting libraries. If this throws UnsatisfiedLinkError, loaded stays
		// false and the next call retries the whole sequence.
		System.loadLibrary("skyrfc");
		loaded = true;
	}
	
	/**
	 * Checks the list of library-path directories for a given library.
	 * 
	 * @param libraryNameBase
	 *          the short name of the library.
	 * 
	 * @return <code>true</code> if successful.
	 */
	private static final boolean controlledLoadLibrary(final String libraryNameBase) {
		// Directories are relative to the working directory and are tried in order: ../skyjni,
		// ../skyjni/win32, then '.'. The search stops at the first file that loads.
		final StringTokenizer sTok = new StringTokenizer(libraryPath, ";");
		while (sTok.hasMoreTokens()) {
			// Set the tokenised directory name
			final String baseDirectory = FileUtil.fixFileName(sTok.nextToken());
			
			// Check for a candidate directory
			final File baseDir = new File(baseDirectory);
			if (baseDir.exists() && baseDir.isDirectory()) {
				for (int i = 0; i < libraryPrefixes.length; i++) {
					for (int j = 0; j < librarySuffixes.length; j++) {
						// Check with this prefix/suffix
						final String libraryName = libraryPrefixes[i] + libraryNameBase + librarySuffixes[j];
						final File candidate = new File(baseDir, libraryName);
						if ((!candidate.exists()) || candidate.isDirectory()) {
							continue;
						}
						
						// Expand into the absolute form and try to load
						final String canonicalPath = FileUtil.getAbsolutePath(candidate);
						try {
							System.load(canonicalPath);
							return true;
						} catch (final ThreadDeath e) {
							// ThreadDeath is passed on. Any other failure, such as a file built
							// for another platform, is printed and the next candidate is tried.
							throw e;
						} catch (final Throwable e) {
							// Ignore it
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Reached when no candidate in any directory could be loaded.
		return false;
	}
	
	/** The directories searched for the supporting libraries, separated by ';' */
	private static final String libraryPath = "../skyjni;../skyjni/win32;.";
	
	/**
	 * A list of valid prefixes for libraries.
	 */
	private static final String[] libraryPrefixes =
		{"lib", ""};

	/**
	 * A list of valid suffixes for libraries.
	 */
	private static final String[] librarySuffixes =
		{".dll", ".so", ".sl", ""};

	/**
	 * The names of the supporting libraries that this class tries to load;
	 * libraries that cannot be found are skipped.
	 */
	private static final String[] libraryNames =
		{"msvcp71", "msvcr71", "rfc32", "rfc32u", "rfccm", "rfccu", "rfccum"};
	
}
