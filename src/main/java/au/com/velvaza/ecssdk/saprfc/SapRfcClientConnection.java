package au.com.velvaza.ecssdk.saprfc;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.thread.BusyFlag;

/**
 * A class that represents a connection to an SAP system from a client-style API
 * program.
 */
public final class SapRfcClientConnection extends SapRfcConnection {
	/**
	 * The RFC connection handle returned by the native library.
	 */
	private long handle;
	
	/**
	 * Has the connection been opened yet?
	 */
	private boolean connected;
	
	/**
	 * The global trace flag for this connection, used when no explicit
	 * trace flag is given.
	 */
	private boolean traceFlag;
	
	/**
	 * True for Unicode mode.
	 */
	private boolean unicode;
	
	/**
	 * Busy flag.
	 */
	private BusyFlag busyFlag = new BusyFlag();

	/**
	 * Opens an SAP RFC connection with a tracing option.
	 * 
	 * @param options the SAP RFC connection options.
	 * 
	 * @param uni true for Unicode mode
	 * 
	 * @param traceFlag <code>true</code> to turn tracing on, otherwise
	 *   <code>false</code>
	 */
	public SapRfcClientConnection(final SapRfcConnectionOptions options, final boolean uni, final boolean traceFlag) {
		super();
		
		// Ensure that the library is loaded
		loadLibrary();
		
		// Store unicode flag
		this.unicode = uni;
		
		// Store the trace flag and try to connect to SAP
		this.traceFlag = traceFlag;
		// The native libraries must be loaded before open. A failed open does not throw; it leaves
		// isConnected() false.
		open(options, traceFlag);
	}

	/**
	 * Opens an SAP RFC connection with tracing "off".
	 * 
	 * @param options
	 *          the SAP RFC connection options.
	 * 
	 * @param uni
	 *          true for Unicode mode
	 */
	public SapRfcClientConnection(final SapRfcConnectionOptions options, final boolean uni) {
		this (options, uni, false);
	}

	/**
	 * Closes the connection, if it has been opened.
	 */
	@Override
	protected final void finalize() throws Throwable {
		// Uses the connection's own trace flag; close does nothing when not connected, so an
		// earlier explicit close is harmless.
		close(traceFlag);
	}
	
	/**
	 * Determine if this connection object has been opened yet.
	 * 
	 * @return true if the connection has been opened, otherwise false
	 */
	public final boolean isConnected() {
		return connected;
	}
	
	/**
	 * Closes the connection based upon the global trace flag.
	 */
	// Close the connection.
	public final void close() {
		close(traceFlag);
	}

	/**
	 * Opens a connection based upon the global trace flag.
	 * 
	 * @param options
	 *          the SAP RFC connection options.
	 */
	public final void open(final SapRfcConnectionOptions options) {
		open(options, traceFlag);
	}

	/**
	 * Executes an RFC_CALL_RECEIVE function based upon the global trace flag.
	 * 
	 * @param functionName
	 *          the name of the RFC function to call.
	 * 
	 * @param importParameters
	 *          the parameters and their values to pass to the function.
	 * 
	 * @param exportParameters
	 *          the parameters which should be filled by the called function.
	 * 
	 * @param tables
	 *          the tables (importing or exporting) which should be passed to the
	 *          called function.
	 * 
	 * @param refRfcException
	 *          a reference to an exception string. The exception thrown by the
	 *          RFC will be returned in this string.
	 * 
	 * @return the RFC return code.
	 */
	public final int callReceive(final String functionName, final SapRfcParameter[] importParameters, final SapRfcParameter[] exportParameters, final SapRfcTable[] tables, final StringHandle refRfcException) {
		return callReceive(functionName, importParameters, exportParameters, tables, refRfcException, traceFlag);
	}

	/**
	 * Executes an RFC_CALL_RECEIVE function with a specific trace flag.
	 * 
	 * @param functionName
	 *          the name of the RFC function to call.
	 * 
	 * @param importParameters
	 *          the parameters and their values to pass to the function.
	 * 
	 * @param exportParameters
	 *          the parameters which should be filled by the called function.
	 * 
	 * @param tables
	 *          the tables (importing or exporting) which should be passed to the
	 *          called function.
	 * 
	 * @param refRfcException
	 *          a reference to an exception string. The exception raised by the
	 *          RFC will be returned in this string.
	 * 
	 * @param traceFlag
	 *          the trace flag.
	 * 
	 * @return the RFC return code.
	 */
	public final int callReceive(final String functionName, final SapRfcParameter[] importParameters, final SapRfcParameter[] exportParameters, final SapRfcTable[] tables, final StringHandle refRfcException,
			final boolean traceFlag) {
		// The busy flag serialises open, close and calls on this connection. The finally block
		// frees it even if the native call throws, and ThreadDeath is rethrown unchanged.
		busyFlag.getBusyFlag();
		try {
			int rc;
			// The unicode flag fixed at construction selects the native family, so open, call and
			// close always use the same family for a handle.
			if (unicode) {
				rc = rfcCallReceiveU(handle, functionName, importParameters, exportParameters, tables, refRfcException, traceFlag);
			} else {
				rc = rfcCallReceive(handle, functionName, importParameters, exportParameters, tables, refRfcException, traceFlag);
			}
			return rc;
		} catch (final ThreadDeath t) {
			throw t;
		} finally {
			busyFlag.freeBusyFlag();
		}
	}
	
	/**
	 * Closes the connection with a given trace flag.
	 * 
	 * @param traceFlag
	 *          <code>true</code> to turn tracing on, otherwise
	 *          <code>false</code>
	 */
	// Close the connection.
	public final void close(final boolean traceFlag) {
		busyFlag.getBusyFlag();
		try {
			// If the connection has been made
			if (connected) {
				// Close the connection to SAP.
				if (unicode) {
					rfcCloseU(handle, traceFlag);
				} else {
					rfcClose(handle, traceFlag);
				}
				
				// The handle is no longer valid.
				handle = RFC_HANDLE_NULL;
				// After the handle is reset, a second close finds connected false and does
				// nothing.
				connected = false;
			}
		} catch (final ThreadDeath t) {
			throw t;
		} finally {
			busyFlag.freeBusyFlag();
		}
	}
	
	/**
	 * Opens the connection with a given trace flag.
	 * 
	 * @param options
	 *          the SAP RFC connection options.
	 * 
	 * @param traceFlag
	 *          <code>true</code> to turn tracing on, otherwise
	 *          <code>false</code>
	 */
	// Open the connection to SAP.
	public final void open(final SapRfcConnectionOptions options, final boolean traceFlag) {
		busyFlag.getBusyFlag();
		try {
			// If already connected, close the connection.
			if (connected) {
				// Closes the old handle before it is overwritten by the new open.
				if (unicode) {
					rfcCloseU(handle, traceFlag);
				} else {
					rfcClose(handle, traceFlag);
				}

				// Nothing is connected at the moment
				handle = RFC_HANDLE_NULL;
				connected = false;
			}
			
			// Open the connection.
			if (unicode) {
				handle = rfcOpenU(options, traceFlag);
			} else {
				handle = rfcOpen(options, traceFlag);
			}
			
			// Record status as connected only if a valid handle was returned.
			if (handle != SapRfcConnection.RFC_HANDLE_NULL) {
				// A failed open leaves the handle as RFC_HANDLE_NULL and connected false.
				connected = true;
			}
		} catch (final ThreadDeath t) {
			throw t;
		} finally {
			busyFlag.freeBusyFlag();
		}
	}
	
	/**
	 * Determines whether the connection object is busy in another thread.
	 * 
	 * @return true if the connection object is busy, otherwise false
	 */
	public final boolean isBusy() {
		// Busy means held by another thread; no holder, or a hold by the calling thread, counts as
		// not busy.
		final Thread owner = busyFlag.getBusyFlagOwner();
		if (owner == null) {
			return false;
		} else if (owner == Thread.currentThread()) {
			return false;
		} else {
			return true;
		}
	}

}
