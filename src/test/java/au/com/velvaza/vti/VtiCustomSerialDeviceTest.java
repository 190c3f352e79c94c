package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Custom serial device through the javax.comm stand-in: socat joins two pseudo-terminals,
 * the server opens one as its device and its exit answers each line the test writes on the other.
 */
public class VtiCustomSerialDeviceTest {
	/** Answers each line with "got " and the line. */
	public static class EchoExit extends VtiCustomSerialDeviceExit {
		public int processInput (String input, byte[] rawInput) {
			write ("got " + input + "\n");
			return 0;
		}
	}

	@Test(timeout = 20000)
	public void exitAnswersWhatArrivesOnTheLine () throws Exception {
		File directory = Files.createTempDirectory ("serial").toFile ();
		File device = new File (directory, "device");
		File line = new File (directory, "line");
		Process socat = socat (device, line);
		try {
			openNetwork (directory, "[CustomSerialDevice:Scanner]\nCommPort=" + device + "\n");
			assertEquals ("got hello", exchange (line, "hello"));
		} finally {
			socat.destroy ();
		}
	}

	@Test(timeout = 20000)
	public void deviceMissingAtStartConnectsWhenItAppears () throws Exception {
		File directory = Files.createTempDirectory ("serial").toFile ();
		File device = new File (directory, "device");
		File line = new File (directory, "line");
		openNetwork (directory, "[CustomSerialDevice:Late]\nCommPort=" + device + "\nInitialConnect=no\nReconnectInterval=500\n");
		// The device's thread tries the missing device first; it connects on a later try.
		Thread.sleep (500);
		Process socat = socat (device, line);
		try {
			assertEquals ("got again", exchange (line, "again"));
		} finally {
			socat.destroy ();
		}
	}

	/** Joins two pseudo-terminals at the two paths and waits for both. */
	private static Process socat (File device, File line) throws Exception {
		Process socat = new ProcessBuilder ("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + line).start ();
		while (!device.exists () || !line.exists ()) {
			Thread.sleep (50);
		}
		return socat;
	}

	/** Opens the serial devices of a config holding the section, with the echo exit. */
	private static void openNetwork (File directory, String section) throws Exception {
		Resources.addBundle ("vti");
		File config = new File (directory, "vti.cfg");
		Files.write (config.toPath (), (section + "CustomSerialDeviceExit=" + EchoExit.class.getName () + "\n").getBytes ("UTF-8"));
		VtiTestServer.setField ("configFile", new ConfigFile (config));
		VtiConnectionManager.openNetwork ();
	}

	/** Writes the text as a line on the other end and returns the line the exit answers. */
	private static String exchange (File line, String text) throws Exception {
		FileOutputStream output = new FileOutputStream (line);
		FileInputStream input = new FileInputStream (line);
		output.write ((text + "\n").getBytes ("UTF-8"));
		ByteArrayOutputStream answer = new ByteArrayOutputStream ();
		for (int b = input.read (); b != '\n'; b = input.read ()) {
			answer.write (b);
		}
		return answer.toString ("UTF-8");
	}
}
