package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.dialup.Dialup;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.DateFormatter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Dial-up connections through the "skydial" native stand-in: the manager dials a
 * connection while the current time is inside its window and hangs it up once the window is over.
 */
public class VtiDialupManagerTest {
	@Test
	public void connectsOnlyInsideTheTimeWindow() throws Exception {
		Resources.addBundle ("vti");
		long now = System.currentTimeMillis ();
		String from = DateFormatter.format ("HHmmss", now);
		String to = DateFormatter.format ("HHmmss", now + 4000);
		// A window cannot pass midnight.
		assumeTrue (to.compareTo (from) > 0);
		File config = Files.createTempFile ("dialup", ".cfg").toFile ();
		Files.write (config.toPath (), ("[DialupConnection:Office]\nDialupSettingsName=Office line\nAutoConnectionTimes=" + from + "-" + to
			+ "\n[DialupConnection:Night]\nDialupSettingsName=Night line\nAutoConnectionTimes=0-002359\n").getBytes ("UTF-8"));
		VtiDialupManager.processConfigFile (new ConfigFile (config));
		// "002359" is 00:23:59 (not 23:59:00 as its value 2359 would read as HHMM).
		assertEquals (from.compareTo ("002359") <= 0, VtiDialupManager.getDialupConnection ("Night").shouldBeConnected ());
		VtiDialupConnection connection = VtiDialupManager.getDialupConnection ("Office");
		new VtiDialupManager ().start ();

		waitForStatus (connection, VtiDialupConnection.AUTO_CONNECT_COMPLETE, 3000);
		assertEquals (Dialup.CONNECTED, Dialup.getStatus ("Office line"));
		waitForStatus (connection, VtiDialupConnection.DISCONNECTED, 8000);
		assertEquals (Dialup.DISCONNECTED, Dialup.getStatus ("Office line"));
	}

	private static void waitForStatus (VtiDialupConnection connection, int status, long millis) throws Exception {
		long end = System.currentTimeMillis () + millis;
		while (connection.getConnectionStatus () != status && System.currentTimeMillis () < end) {
			Thread.sleep (100);
		}
		assertEquals (status, connection.getConnectionStatus ());
	}
}
