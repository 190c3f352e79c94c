package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.encode.Uuencoder;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BPC/WPC application port: a thin client runs the SAP host stand-in's demo application
 * through SCRREQ/SCRRSP XML screens, fetches the binary file with IMGREQ and carries its session on
 * over a new connection. The binary file comes from the host in chunks (a small transfer buffer).
 */
public class VtiBpcWpcApplicationPortTest {
	private static int port;

	@BeforeClass
	public static void start () throws Exception {
		port = VtiTestServer.freePort ();
		VtiTestServer.start ("[General]\nServerId=BPCTEST\nApplication=1\nVersion=1\n"
			+ "[Storage]\nStorageType=file\nRootDirectory=${dir}/storage\n[Network]\nUseNativeSockets=no\n"
			+ "[HostInterface:sap]\nType=xml\nHost=127.0.0.1\nPort=" + VtiTestServer.startHost () + "\n"
			+ "[BinaryFiles]\nFileLocation:IMAGES=${dir}/images\nTransferBufferSize=16\n"
			+ "[BpcWpcPort:main]\nPort=" + port + "\nHostInterface=sap\n");
		assertTrue (VtiTestServer.waitForApplications (60000));
	}

	@Test
	public void thinClientRunsTheApplication () throws Exception {
		Socket client = new Socket ("127.0.0.1", port);
		String screen = send (client, "<SCRREQ A=\"1\" V=\"1\">\r\n</SCRREQ>\r\n");
		assertEquals ("Stand-in host demo", value (screen, "H", "T"));
		String session = value (screen, "SCRRSP", "S");
		screen = send (client, "<SCRREQ S=\"" + session + "\">\r\n<SCR>\r\n<F ID=\"ENTER\"/>\r\n"
			+ "<S ID=\"MATNR\" V=\"M\\045200\"/>\r\n<S ID=\"QTY\" V=\"7\"/>\r\n</SCR>\r\n</SCRREQ>\r\n");
		assertEquals ("Posted", value (screen, "H", "T"));
		assertEquals ("M-200", value (screen, "S [^>]*ID=\"MATNR\"", "V"));
		assertEquals ("120", value (screen, "S [^>]*ID=\"STOCK\"", "V"));
		// The image comes uuencoded in an attribute escaped like the others.
		String image = send (client, "<IMGREQ>\r\n<IMG ID=\"LOGO\"/>\r\n</IMGREQ>\r\n");
		assertEquals (Uuencoder.staticEncode (FileUtil.readFileBytes ("stubs/saphost-data/files/LOGO")), value (image, "IMG", "DATA"));
		assertEquals ("NOT_KNOWN", value (send (client, "<IMGREQ>\r\n<IMG ID=\"NONE\"/>\r\n</IMGREQ>\r\n"), "ERR", "C"));
		client.close ();
		// A new connection carries the session on: BACK from the host's screen keeps the input.
		client = new Socket ("127.0.0.1", port);
		screen = send (client, "<SCRREQ S=\"" + session + "\">\r\n<SCR>\r\n<F ID=\"F3\"/>\r\n</SCR>\r\n</SCRREQ>\r\n");
		assertEquals (session, value (screen, "SCRRSP", "S"));
		assertEquals ("Stand-in host demo", value (screen, "H", "T"));
		assertEquals ("M-200", value (screen, "S [^>]*ID=\"MATNR\"", "V"));
		client.close ();
	}

	@Test(timeout = 20000)
	public void strayLineBeforeRequestIsSkipped () throws Exception {
		Socket client = new Socket ("127.0.0.1", port);
		// A bare line ending before the header is passed over, not the request.
		client.getOutputStream ().write ("\r\n".getBytes ("ISO-8859-1"));
		String screen = send (client, "<SCRREQ A=\"1\" V=\"1\">\r\n</SCRREQ>\r\n");
		assertEquals ("Stand-in host demo", value (screen, "H", "T"));
		client.close ();
	}

	/** Returns the decoded value of an attribute of the first element the pattern matches. */
	private static String value (String xml, String element, String name) {
		Matcher matcher = Pattern.compile ("<" + element + "[^>]* " + name + "=\"([^\"]*)\"").matcher (xml);
		assertTrue (element + " " + name, matcher.find ());
		return BackslashEscapeEncoder.staticDecodeToString (matcher.group (1));
	}

	/**
	 * Sends a request after an XML header line giving its length and returns the response read
	 * the same way, passing over messages (such as "waiting for host" on connecting).
	 */
	private static String send (Socket client, String request) throws Exception {
		client.getOutputStream ().write (("<?xml l=\"" + request.length () + "\" ?>\r\n" + request).getBytes ("ISO-8859-1"));
		client.setSoTimeout (30000);
		InputStream input = client.getInputStream ();
		String response;
		do {
			ByteArrayOutputStream header = new ByteArrayOutputStream ();
			for (int b; (b = input.read ()) != '\n';)
				header.write (b);
			byte[] body = new byte[Integer.parseInt (value (header.toString ("ISO-8859-1"), "\\?xml", "l"))];
			for (int read = 0; read < body.length;)
				read += input.read (body, read, body.length - read);
			response = new String (body, "ISO-8859-1");
		} while (response.startsWith ("<SCRRSP>\r\n<MSG "));
		return response;
	}
}
