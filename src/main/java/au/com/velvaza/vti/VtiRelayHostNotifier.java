package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

import java.util.Enumeration;

/**
 * Relays host notifications for all server manager instances.
 */

public final class VtiRelayHostNotifier extends EnhancedThread {


	// All client interface host objects being monitored.
	private static VtiHostClientInterface[] clientInterfaces = new VtiHostClientInterface[0];
	// Flags indicating if updates to hosts have to be performed for each client interface.
	private static boolean[] pendingFlags = new boolean[0];
	// Last one of these threads created.
	private static VtiRelayHostNotifier notifierThread = null;
	// Retry times after failure for all client interfaces being monitored.
	private static long[] retryTimes = new long[0];

	// Static class data.
	private static boolean initialised = false;
	private static int threadCounter = 0;
	/**
	 * Guards the replacement of the three parallel arrays and all writes to pendingFlags made
	 * under it.
	 */
	private static Object lock = new Object();


	/**
	 * Constructor:  Instances are normally created via the process method,
	 * which makes sure that only one thread of the class is running at a time.
	 */

	public VtiRelayHostNotifier() {
		super("!VTI_THREAD_NAME_RELAY_HOST_NOTIFIER", Converter.integerToString(getNextThreadNumber()));
	}

	private final static synchronized int getNextThreadNumber() {
		return ++threadCounter;
	}

	/**
	 * Initialise all available host interfaces to be monitored.
	 */

	public final static void initialise() {
		Enumeration enum1 = VtiHostInterface.getClientInterfaces();
		while (enum1.hasMoreElements()) {
			VtiHostClientInterface hostInterface = (VtiHostClientInterface)enum1.nextElement();
			// Only add interfaces when they are marked for relay support.
			if (hostInterface.getHostRelayUpdateFlag()) {
				synchronized (lock) {
					// Append this interface to the monitored arrays.
					int oldLen = clientInterfaces.length;
					// The three arrays grow together, one slot at a time, so index i refers to the
					// same interface in each.
					VtiHostClientInterface[] newClientInterfaces = new VtiHostClientInterface[oldLen + 1];
					boolean[] newPendingFlags = new boolean[oldLen + 1];
					long[] newRetryTimes = new long[oldLen + 1];
					System.arraycopy(clientInterfaces, 0, newClientInterfaces, 0, oldLen);
					System.arraycopy(pendingFlags, 0, newPendingFlags, 0, oldLen);
					System.arraycopy(retryTimes, 0, newRetryTimes, 0, oldLen);
					newClientInterfaces[oldLen] = hostInterface;
					newPendingFlags[oldLen] = true;  // relay host changes on first invocation
					newRetryTimes[oldLen] = 0;  // not retrying yet
					clientInterfaces = newClientInterfaces;
					pendingFlags = newPendingFlags;
					retryTimes = newRetryTimes;
				}
			}
		}
		// Set after the loop, so process calls initialise only until one run completes.
		initialised = true;
	}

	/**
	 * Mark all hosts as needing to be relayed again to servers,
	 * because a configuration change has been made to one of them.
	 */

	public final static void changesMade() {
		synchronized (lock) {
			int i = pendingFlags.length;
			while (i-- > 0) {
				pendingFlags[i] = true;
			}
		}
	}

	/**
	 * Poke this class with a stick to let it decide whether it must run its relay(s).
	 */

	public final static void process() {
		// Only one notifier thread is started at a time; a finished thread is dropped so a new one
		// can be created.
		if (notifierThread != null) {
			if (notifierThread.isAlive()) {
				// A thread of these objects is already running.
				return;
			}
			else {
				// Tidy up.
				notifierThread = null;
			}
		}
		if (!initialised) {
			initialise();
		}
		// Create a notifier thread only if changes have been flagged as pending,
		// and no retry for them is scheduled in the future.
		boolean anyChanges = false;
		int i = pendingFlags.length;
		while (i-- > 0) {
			// Only if we are still connected to the same host.
			if (VtiHeartbeat.isBeating() && clientInterfaces[i].isConnectedToHost()) {
				// A retry time of 0 means no retry is scheduled.
				if (pendingFlags[i] && ((retryTimes[i] <= 0) || (retryTimes[i] <= System.currentTimeMillis()))) {
					anyChanges = true;
					break;
				}
			}
		}
		if (anyChanges) {
			notifierThread = new VtiRelayHostNotifier();
			notifierThread.start();
		}
	}

	/**
	 * Run the process of recreating the host interface files in the relay server.
	 */

	public final void runThread() {
		for (int i = 0; i < clientInterfaces.length; i++) {
			// Make sure we are still connected to the same host.
			if (clientInterfaces[i].isConnectedToHost()) {
				synchronized (lock) {
					// The flag is cleared under the lock before relaying, so a changesMade call
					// during the relay sets it again for the next pass.
					if (!pendingFlags[i]) {
						// No changes need be relayed to this server.
						continue;
					}
					// Set ready to make a new pass now.
					pendingFlags[i] = false;
				}
				// Do not attempt retries despite pendingFlags cleared, until
				// system time passes retry time.
				if ((retryTimes[i] > 0) && (retryTimes[i] > System.currentTimeMillis())) {
					// Maintain the earliest retry time for processing.
					retryTimes[i] = Math.min(retryTimes[i],
						(System.currentTimeMillis() + (1000 * clientInterfaces[i].getHostRelayRetryInterval())));
					pendingFlags[i] = true;
					continue;
				}
				retryTimes[i] = 0;
				VtiHostClientInterface hostInterface = clientInterfaces[i];
				String hostInterfaceId = hostInterface.getName();
				ObjectHandle connectionInfoHandle = new ObjectHandle();
				try {
					hostInterface.relayConnections(connectionInfoHandle);
				}
				// Log the known exceptions, and schedule a retry unless the host is unavailable.
				catch (Exception e) {
					if (e instanceof VtiHostInterfaceProcessingException) {
						Log.error("!VTI_MSGFMT_RELAY_CONNECTIONS_PROC_ERROR", hostInterfaceId, e);
					}
					else {
						if (e instanceof VtiHostInterfaceRfcException) {
							VtiHostInterfaceRfcException rfcException = (VtiHostInterfaceRfcException)e;
							int errorCode = rfcException.getRfcReturnCode();
							String errorMessage = rfcException.getRfcErrorMessage();
							Log.error("!VTI_MSGFMT_RELAY_CONNECTIONS_RFC_ERROR",
								SapRfcConstants.getRfcReturnCodeDescription(errorCode), hostInterfaceId);
							if (errorMessage != null) {
								Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", errorMessage);
							}
						}
						else {
							// The break skips the retry scheduling below, leaving this interface's
							// flag cleared and later interfaces unprocessed.
							if (e instanceof VtiHostInterfaceUnavailableException) {
								Log.error("!VTI_MSGFMT_RELAY_CONNECTIONS_HOST_UNAVAIL", hostInterfaceId);
								// Disconnect and indicate that the heartbeat needs to be checked.
								VtiHeartbeat.checkHeartbeat(hostInterface, false);
								// Stop relaying to any further host interfaces.
								break;
							}
							else {
								Log.error("!VTI_MSGFMT_RELAY_CONNECTIONS_PROC_ERROR", hostInterfaceId, e);
							}
						}
					}
					// With a retry interval of 60 seconds, the next attempt is allowed 60000 ms
					// from now. The flag is set again so process picks it up once that time
					// passes.
					retryTimes[i] = (System.currentTimeMillis() + (1000 * clientInterfaces[i].getHostRelayRetryInterval()));
					pendingFlags[i] = true;
					continue;
				}
				// Releases the resource that relayConnections left in the handle, if it left one.
				VtiHostInterfaceResource resource = (VtiHostInterfaceResource)connectionInfoHandle.get();
				if (resource != null) {
					resource.release();
				}
			}
		}
		// Clears the reference so the next process call can start a new thread.
		notifierThread = null;
	}

}
