package au.com.velvaza.vti;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import au.com.velvaza.ecssdk.socket.Port;

/**
 * Relay port and relay connection in one server: the RELAY_OPEN host command opens the
 * server's relay connection to its own relay port (the relay code takes a server as hub and remote
 * alike), the relay host notifier reports the relayed server to the SAP host stand-in, and the
 * control port serves the remote's Status page through the relay when asked with relayTarget (told
 * apart from the hub's own page by the logo, suppressed for the relay connection only). After a
 * restart of the relay port the relay connection opens again; after RELAY_CLOSE it does not.
 */
public class VtiRelayTest {
	@Test(timeout = 60000)
	public void statusPageIsServedThroughTheRelay () throws Exception {
		int hostPort = VtiTestServer.startHost ();
		File data = VtiTestServer.hostData;
		Files.write (new File (data, "COMMANDS.txt").toPath (), "COMMAND_NUMBER=1|COMMAND=RELAY_OPEN|STATUS=PENDING\n".getBytes ());
		int controlPort = VtiTestServer.freePort ();
		int relayPort = VtiTestServer.freePort ();
		VtiTestServer.start ("[General]\nServerId = REMOTE\n[Log]\nLogFileDirectory = ${dir}/log\n"
			+ "[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n[Network]\nUseNativeSockets = no\n"
			+ "[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + hostPort + "\n"
			+ "[HttpControlPort:hub]\nPort = " + controlPort + "\nRelayRequestTimeout = 2\n[RelayPort:hub]\nPort = " + relayPort + "\n"
			+ "[RelayConnection]\nRelayHost = 127.0.0.1\nRelayPort = " + relayPort + "\nSuppressLogo = yes\nReconnectSeconds = 1\n");
		File relays = new File (data, "RELAYS.txt");
		while (!relays.exists () || new String (Files.readAllBytes (relays.toPath ())).indexOf ("REMOTE") < 0) {
			Thread.sleep (100);
		}
		String target = URLEncoder.encode ("VTI|" + VtiServer.getServerGroup () + "|" + VtiServer.getServerId (), "UTF-8");
		String relayed = get (controlPort, "/?command=Status&screen=Status&relayTarget=" + target);
		assertTrue (relayed, relayed.startsWith ("HTTP/1.0 200") && relayed.indexOf ("relayRequest=") > 0);
		assertTrue (relayed, relayed.indexOf ("REMOTE") > 0 && relayed.toLowerCase ().indexOf ("<img") < 0);
		assertTrue (get (controlPort, "/?command=Status&screen=Status").toLowerCase ().indexOf ("<img") > 0);
		String unknown = get (controlPort, "/?command=Status&screen=Status&relayTarget=VTI%7CX%7CY");
		assertTrue (unknown, unknown.indexOf ("Relay target not found") > 0);
		// The hub's relay port restarts: the remote opens again after ReconnectSeconds.
		Field field = VtiConnectionManager.class.getDeclaredField ("ports");
		field.setAccessible (true);
		Vector ports = (Vector) field.get (null);
		for (int i = 0; i < ports.size (); i++) {
			if (ports.elementAt (i) instanceof VtiRelayPort) {
				((Port) ports.elementAt (i)).halt ();
				VtiRelayPort port = VtiRelayPort.makeFromConfigFile (VtiServer.getConfigFile (), "RelayPort:hub");
				port.start ();
				ports.setElementAt (port, i);
			}
		}
		assertTrue (waitForRelay (controlPort, target, true));
		// After RELAY_CLOSE the remote stays away.
		Files.write (new File (data, "COMMANDS.txt").toPath (), "COMMAND_NUMBER=2|COMMAND=RELAY_CLOSE|STATUS=PENDING\n".getBytes ());
		assertTrue (waitForRelay (controlPort, target, false));
		Thread.sleep (3000);
		assertTrue (get (controlPort, "/?command=Status&screen=Status&relayTarget=" + target).indexOf ("Relay target not found") > 0);
	}

	/** Waits up to 10 s for the hub to serve, or to refuse, the remote's Status page. */
	private static boolean waitForRelay (int port, String target, boolean served) throws Exception {
		for (int i = 0; i < 100; i++) {
			String page = get (port, "/?command=Status&screen=Status&relayTarget=" + target);
			if (page.indexOf (served ? "relayRequest=" : "Relay target not found") > 0) {
				return true;
			}
			Thread.sleep (100);
		}
		return false;
	}

	/** Sends a GET to the control port and reads the whole response. */
	private static String get (int port, String file) throws Exception {
		Socket socket = new Socket ("127.0.0.1", port);
		socket.setSoTimeout (20000);
		socket.getOutputStream ().write (("GET " + file + " HTTP/1.0\r\n\r\n").getBytes ());
		InputStream in = socket.getInputStream ();
		ByteArrayOutputStream out = new ByteArrayOutputStream ();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read (buffer)) > 0;) {
			out.write (buffer, 0, n);
		}
		socket.close ();
		return out.toString ("UTF-8");
	}
}
