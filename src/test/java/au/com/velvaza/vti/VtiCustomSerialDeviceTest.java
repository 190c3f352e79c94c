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
		Resources.addBundle ("vti");
		File directory = Files.createTempDirectory ("serial").toFile ();
		File device = new File (directory, "device");
		File line = new File (directory, "line");
		Process socat = new ProcessBuilder ("socat", "pty,raw,echo=0,link=" + device, "pty,raw,echo=0,link=" + line).start ();
		try {
			while (!device.exists () || !line.exists ()) {
				Thread.sleep (50);
			}
			File config = new File (directory, "vti.cfg");
			Files.write (config.toPath (), ("[CustomSerialDevice:Scanner]\nCommPort=" + device + "\nCustomSerialDeviceExit=" + EchoExit.class.getName () + "\n")
				.getBytes ("UTF-8"));
			VtiTestServer.setField ("configFile", new ConfigFile (config));
			VtiConnectionManager.openNetwork ();

			FileOutputStream output = new FileOutputStream (line);
			FileInputStream input = new FileInputStream (line);
			output.write ("hello\n".getBytes ("UTF-8"));
			ByteArrayOutputStream answer = new ByteArrayOutputStream ();
			for (int b = input.read (); b != '\n'; b = input.read ()) {
				answer.write (b);
			}
			assertEquals ("got hello", answer.toString ("UTF-8"));
		} finally {
			socat.destroy ();
		}
	}
}
