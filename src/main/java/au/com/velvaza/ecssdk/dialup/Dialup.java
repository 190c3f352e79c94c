package au.com.velvaza.ecssdk.dialup;

/*****************************************************************
 * This class provides the capability to drive modem connections
 * through the native "skydial" library.
 ******************************************************************/
public final class Dialup
{
	/**
	 * Set only after System.loadLibrary returns. If the load throws, the flag stays false and the
	 * next call tries the load again.
	 */
	private static boolean libraryLoaded = false;

	// Status constants.
	/** The dialup connection status is unknown. Call getStatus() to get an updated value. */
	public static final int UNKNOWN = -1;
	/** The dialup connection is disconnected. */
	public static final int DISCONNECTED = 0;
	/** The dialup connection is being established. */
	public static final int CONNECTING = 1;
	/** The dialup connection is connected. */
	public static final int CONNECTED = 2;
	
	/******************************************************************
	 * Connect to the Internet.
	 *****************************************************************/
	public static final void connect(String phonebookEntryName, final String username,
							    final String password, boolean connectSilently) throws DialupException
	{
		// The native library has to be loaded before any jni* call. Otherwise the native method is
		// not linked and the call throws UnsatisfiedLinkError.
		loadLibrary();
		
		// Call JNI method to connect. Failures are reported as exceptions.
		jniConnect(phonebookEntryName, username, password, connectSilently);
	}

	/******************************************************************
	 * Disconnect from the Internet.
	 *****************************************************************/
	public static final void disconnect(String phonebookEntryName, boolean disconnectSilently) throws DialupException
	{
		loadLibrary();
		
		// Call JNI method to disconnect. Failures are reported as exceptions.
		jniDisconnect(phonebookEntryName, disconnectSilently);
	}
	
	/***************************************************************************
	 * Get the connection status.
	 **************************************************************************/
	public static final int getStatus(String phonebookEntryName) throws DialupException
	{
		loadLibrary();
		// The int comes straight from native code, and callers compare it against the status
		// constants above.
		return jniGetStatus(phonebookEntryName);
	}
	
	/***************************************************************************
	 * Load the library. This method might be repeatedly called within the lifetime
	 * of the application via the methods within this class.
	 **************************************************************************/
	public static final void loadLibrary()
	{
		// This guard lets every public method call loadLibrary on each use, while the load itself
		// happens once.
		if (!libraryLoaded)
		{
			System.loadLibrary("skydial");
			libraryLoaded = true;
		}
	}
	
	// Native JNI methods.
	
    private static final native void jniConnect(final String phonebookEntryName, final String username,
    										 final String password, boolean connectSilently) throws DialupException;
    
	private static final native void jniDisconnect(final String phonebookEntryName, boolean disconnectSilently) throws DialupException;

	private static final native int jniGetStatus(String phonebookEntryName) throws DialupException;
}
