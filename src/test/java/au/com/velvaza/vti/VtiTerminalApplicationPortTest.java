package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import saphost.SapHostStandIn;

/**
 * Terminal application port and store and forward: a telnet client runs the SAP
 * host stand-in's demo application over a terminal type of the config's own, and reads the screen
 * back from that type's sequences.
 */
public class VtiTerminalApplicationPortTest {
	private static final String TAB = "\t", UP = "\033[A", F2 = "\033OQ", F3 = "\033OR", F8 = "\033[19~";
	private static int mainPort;
	private static int enquiryPort;
	private static int fixedPort;
	private static int hostPort;

	@BeforeClass
	public static void start () throws Exception {
		// The stand-in's data with the POST event stored and forwarded while the host is down.
		VtiTestServer.copyHostData ();
		// POST is stored while the host is down; MAIN has no FORMAT event, so the host takes a
		// replay only with the key pressed.
		VtiTestServer.editHostData ("IT_EVENT", "PROCESS=POST|", "PROCESS=POST|STRANDFWD=X|");
		VtiTestServer.editHostData ("IT_EVENT", "APPID=1|VERID=1|FUNCTION=MAIN|ACTION=FORMAT|PROCESS=FORMAT|NEXT_FUNC=MAIN|LOCAL=X\n", "");
		// MAIN has a background colour (NAVY, VT220 colour 4: green).
		VtiTestServer.editHostData ("IT_FUNC", "FUNCTION=MAIN|", "FUNCTION=MAIN|BCOLOUR_ID=NAVY|");
		// The stock table shows two rows a page and pages down with F8, a local event.
		VtiTestServer.editHostData ("IT_TBCTL", "OCCURS=3", "OCCURS=2|FKEY_DOWN=F8");
		VtiTestServer.editHostData ("P_TBLCT", "OCCURS=3", "OCCURS=2");
		VtiTestServer.editHostData ("IT_FKEY", "FUNCTION=RESULT|FKEY=F3|", "FUNCTION=RESULT|FKEY=F8|ACTION=DOWN|SHOW=Y\nAPPID=1|VERID=1|FUNCTION=RESULT|FKEY=F3|");
		VtiTestServer.editHostData ("IT_EVENT", "FUNCTION=RESULT|ACTION=BACK|", "FUNCTION=RESULT|ACTION=DOWN|PROCESS=FORMAT|NEXT_FUNC=RESULT|LOCAL=X\nAPPID=1|VERID=1|FUNCTION=RESULT|ACTION=BACK|");
		hostPort = VtiTestServer.runHost (VtiTestServer.freePort ());
		mainPort = VtiTestServer.freePort ();
		enquiryPort = VtiTestServer.freePort ();
		fixedPort = VtiTestServer.freePort ();
		VtiTestServer.start ("[General]\nServerId=TERMTEST\n[Storage]\nStorageType=file\nRootDirectory=${dir}/storage\n"
			+ "[Network]\nUseNativeSockets=no\n[Heartbeat]\nHeartbeatInterval=1\n"
			+ "[HostInterface:sap]\nType=xml\nHost=127.0.0.1\nPort=" + hostPort + "\n"
			+ "[TerminalType:vt100]\nDisplaySequence:CLEAR=\\027[H\\027[2J\nDisplaySequence:SETCURSOR=\\027[<Y>;<X>H\n"
			+ "DisplaySequence:TERMENQ=\\027[c\nDisplaySequence:BGGREEN=\\027[42m\nDisplaySequence:UNDERLINE=\\027[4m\nDisplaySequence:NOUNDERLINE=\\027[24m\n"
			+ "KeySequence:UP=\\027[A\nKeySequence:TAB=\\009\nFunctionKeySequence:F2=\\027OQ\nFunctionKeySequence:F3=\\027OR\nFunctionKeySequence:F8=\\027[19~\n"
			+ "[TerminalPort:main]\nPort=" + mainPort + "\nHostInterface=sap\nTerminalType=vt100\nTerminalEnquiry=no\nApplication=1\nVersion=1\nExitDelay=0\n"
			+ "[TerminalPort:enquiry]\nPort=" + enquiryPort + "\nHostInterface=sap\nTerminalType=vt100\nApplication=7\nVersion=1\n"
			+ "[TerminalPort:fixed]\nPort=" + fixedPort + "\nHostInterface=sap\nTerminalType=vt100\nApplication=1\nVersion=1\nClientCanRequestApplication=no\n");
		assertTrue (VtiTestServer.waitForApplications (60000));
	}

	@Test(timeout = 120000)
	public void terminalRunsLocalAndHostEventsLdbMapAndScreenTable () throws Exception {
		Terminal terminal = new Terminal (mainPort);
		terminal.waitFor ("Stock posting");
		assertTrue (terminal.received.indexOf ("\377\376\030") >= 0);
		assertEquals ("Stand-in host demo", terminal.row (0).trim ());
		assertEquals ("Material:", terminal.row (3).trim ());
		assertTrue (terminal.row (10), terminal.row (10).startsWith ("Post Check Exit"));
		// LDB map on the local CHECK event: a known material shows its text, an unknown one the message.
		terminal.type ("M-200" + F2).waitFor ("Washer 8 mm");
		terminal.type ("M-999" + F2).waitFor ("Unknown material");
		// The host checks the quantity; then the posting shows the host's screen and table.
		terminal.type (TAB + UP + "M-100" + TAB + "0\r").waitFor ("Quantity must not be zero");
		terminal.type ("5\r").waitFor ("Posted");
		assertEquals ("M-100", terminal.row (3).substring (10).trim ());
		assertEquals ("5", terminal.row (4).substring (10).trim ());
		assertEquals ("1000     120", terminal.row (6).trim ());
		assertEquals ("2000     45", terminal.row (7).trim ());
		terminal.type (F8).waitFor ("3000");
		assertEquals ("3000     0", terminal.row (6).trim ());
		assertEquals ("", terminal.row (7).trim ());
		terminal.type (F3).waitFor ("Stock posting");
		// EXIT logs off: the port closes the connection (a read timeout fails the test).
		terminal.type (F3).waitFor ("Logging off");
		while (terminal.socket.getInputStream ().read () >= 0)
			;
	}

	@Test(timeout = 120000)
	public void terminalEnquiryChoosesTheApplicationOnlyWhereAllowed () throws Exception {
		Terminal terminal = new Terminal (enquiryPort);
		terminal.waitFor ("[c");
		terminal.type ("VTI[A=1,V=1,C=1]").waitFor ("Stock posting");
		assertTrue (terminal.received.indexOf ("\033[42m") > 0);
		terminal.close ();
		terminal = new Terminal (fixedPort);
		terminal.waitFor ("[c");
		terminal.type ("VTI[A=7]").waitFor ("Stock posting");
		terminal.close ();
	}

	@Test(timeout = 120000)
	public void hostEventIsStoredWhileTheHostIsDownAndReplayedWhenItReturns () throws Exception {
		VtiHostClientInterface sap = VtiHostInterface.getClientInterface ("sap");
		SapHostStandIn.stopHost ();
		while (sap.isConnectedToHost ())
			Thread.sleep (100);
		Terminal terminal = new Terminal (mainPort);
		terminal.waitFor ("Stock posting");
		terminal.type ("M-300" + TAB + "7\r").waitFor ("Transaction stored");
		assertEquals (1, sap.getStoredRequestCount ());
		terminal.close ();
		VtiTestServer.runHost (hostPort);
		while (sap.getStoredRequestCount () > 0)
			Thread.sleep (100);
	}

	/**
	 * A telnet client reading the screen from the test terminal type's sequences: CLEAR, SETCURSOR,
	 * the attribute sequences (skipped) and plain text.
	 */
	private static final class Terminal {
		private static final Pattern SEQUENCE = Pattern.compile ("\033\\[H\033\\[2J|\033\\[(\\d+);(\\d+)H|\033\\[\\d*m|\\xff[\\xfb-\\xfe].");
		private final Socket socket;
		private final StringBuffer received = new StringBuffer ();
		private final char[][] screen = new char[12][40];

		Terminal (int port) throws Exception {
			socket = new Socket ("127.0.0.1", port);
			socket.setSoTimeout (60000);
			// A telnet client offers its terminal type first (IAC WILL 24); the port declines.
			type ("\377\373\030");
		}

		Terminal type (String keys) throws Exception {
			socket.getOutputStream ().write (keys.getBytes ("ISO-8859-1"));
			return this;
		}

		/** Reads what the server sends next, until the screen shows the text. */
		void waitFor (String text) throws Exception {
			InputStream in = socket.getInputStream ();
			byte[] data = new byte[4096];
			do {
				Thread.sleep (100);
				received.append (new String (data, 0, Math.max (in.read (data), 0), "ISO-8859-1"));
			} while (text ().indexOf (text) < 0);
		}

		String row (int y) {
			text ();
			return new String (screen[y]);
		}

		/** Replays everything received onto the screen and gives its rows. */
		private String text () {
			int x = 0, y = 0;
			clear ();
			Matcher matcher = SEQUENCE.matcher (received);
			for (int i = 0; i < received.length (); ) {
				if (matcher.region (i, received.length ()).lookingAt ()) {
					if (matcher.group (1) != null) {
						y = Integer.parseInt (matcher.group (1)) - 1;
						x = Integer.parseInt (matcher.group (2)) - 1;
					} else if (matcher.group ().endsWith ("2J")) {
						clear ();
					}
					i = matcher.end ();
				} else {
					if (y < screen.length && x < screen[0].length && received.charAt (i) >= ' ')
						screen[y][x++] = received.charAt (i);
					i++;
				}
			}
			StringBuffer text = new StringBuffer ();
			for (int j = 0; j < screen.length; j++)
				text.append (screen[j]).append ('\n');
			return text.toString ();
		}

		private void clear () {
			for (int y = 0; y < screen.length; y++)
				java.util.Arrays.fill (screen[y], ' ');
		}

		void close () throws Exception {
			socket.close ();
		}
	}
}
