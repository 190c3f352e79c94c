package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.saprfc.SapRfcFloatParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XML gateway port, spoken to over a socket: a request goes on to the SAP host stand-in
 * through an XML host interface and is counted; a second port stands before a host that is down,
 * with the heartbeat host custom function, and a request stored there reaches the host once it is
 * up. Compressed and handshake framing: see VtiHostXmlClientInterfaceTest.
 */
public class VtiXmlGatewayPortTest {
	private static int plainPort;
	private static int downPort;
	private static int downHostPort;

	@BeforeClass
	public static void startServer () throws Exception {
		int sapHostPort = VtiTestServer.startHost ();
		plainPort = VtiTestServer.freePort ();
		downPort = VtiTestServer.freePort ();
		downHostPort = VtiTestServer.freePort ();
		VtiTestServer.start ("[Log]\nLogFileDirectory = ${dir}/log\n[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + sapHostPort + "\n"
			+ "[HostInterface:down]\nType = xml\nHost = 127.0.0.1\nPort = " + downHostPort + "\n"
			+ "CustomFunction:/SKY/VTI_HEARTBEAT = au.com.velvaza.vti.VtiHeartbeatFunction\n"
			+ "[XmlGatewayPort:plain]\nPort = " + plainPort + "\nHostInterface = sap\n"
			+ "[XmlGatewayPort:down]\nPort = " + downPort + "\nHostInterface = down\n");
		while (!VtiHeartbeat.isBeating ()) {
			Thread.sleep (100);
		}
	}

	@Test(timeout = 60000)
	public void requestIsForwardedToTheHostAndCounted () throws Exception {
		long before = timedCount ("/SKY/VTI_HEARTBEAT");
		// A negative packed quantity without decimals (DECIMALS="0"), a negative integer and an
		// amount with decimals go to the host and back.
		SapRequest request = heartbeatRequest (SapRequest.SF_FAIL);
		request.addParameter (new SapRfcFloatParameter (SapRfcParameter.PACKED, "E_QTY", -42, 7, 0), SapRfcDirectionalParameter.DIRECTION_BOTH);
		request.addParameter (new SapRfcIntegerParameter (SapRfcParameter.INTEGER, "E_COUNT", -7, 10), SapRfcDirectionalParameter.DIRECTION_BOTH);
		request.addParameter (new SapRfcFloatParameter (SapRfcParameter.PACKED, "E_AMOUNT", 1.5, 7, 2), SapRfcDirectionalParameter.DIRECTION_BOTH);
		SapResponse response = call (plainPort, request);
		assertNull (response.getError ());
		assertEquals ("PING", ((SapRfcStructure)response.getParameters ()[0]).getAttributeValue ("SERVERID").trim ());
		assertEquals ("E_QTY", response.getParameters ()[1].getName ());
		assertEquals (-42, response.getParameters ()[1].getIntegerValue ());
		assertEquals (-7, response.getParameters ()[2].getIntegerValue ());
		assertEquals (1.5, response.getParameters ()[3].getFloatValue (), 0);
		// The port counts a request just after it has sent the response.
		while (timedCount ("/SKY/VTI_HEARTBEAT") == before) {
			Thread.sleep (10);
		}
		assertEquals (before + 1, timedCount ("/SKY/VTI_HEARTBEAT"));
	}

	@Test(timeout = 60000)
	public void hostDownAnswersUnavailableStoresOrRunsCustomFunction () throws Exception {
		assertEquals ("<!pong>", exchange (downPort, "<?ping>\r\n", "<!pong>").trim ());
		SapResponse echo = call (downPort, heartbeatRequest (SapRequest.SF_FAIL));
		assertEquals ("PING", ((SapRfcStructure)echo.getParameters ()[0]).getAttributeValue ("SERVERID").trim ());
		SapRequest timestamps = new SapRequest ("/SKY/VTI_SELECT_TIMESTAMPS", SapRequest.SF_FAIL);
		assertEquals ("HOST_NOT_AVAIL", call (downPort, timestamps).getError ().getErrorCode ());

		SapRfcStructure gateway = new SapRfcStructure ("I_GWYHD", VtiHostParameters.GATEWAY_INFO_DEFINITION);
		gateway.setAttributeValue ("SERVER_ID", "STORED");
		SapRfcTable relays = new SapRfcTable ("IT_GWYRL", VtiHostParameters.GATEWAY_RELAY_CONNECTIONS_DEFINITION);
		relays.appendRow ().setAttributeValue ("SERVER_ID", "R1");
		SapRequest relayConnections = new SapRequest ("/SKY/JAVA_RELAY_CONNECTIONS", SapRequest.SF_STORE,
			new SapRfcParameter[] {gateway}, new SapRfcParameter[0], new SapRfcTable[] {relays});
		assertTrue (call (downPort, relayConnections).getStoredFlag ());
		while (timedCount ("/SKY/JAVA_RELAY_CONNECTIONS") == 0) {
			Thread.sleep (10);
		}
		assertEquals (1, timedCount ("/SKY/JAVA_RELAY_CONNECTIONS"));
		// Once the host is up, the stored request is forwarded to it.
		VtiTestServer.startHost (downHostPort);
		File reported = new File (VtiTestServer.hostData, "RELAYS.txt");
		while (!reported.exists () || new String (Files.readAllBytes (reported.toPath ())).indexOf ("STORED") < 0) {
			Thread.sleep (100);
		}
	}

	/** A message the port cannot decompress gets an ERROR reply; the connection then reads on. */
	@Test(timeout = 30000)
	public void connectionReadsOnAfterAMessageItCannotRead () throws Exception {
		Socket socket = new Socket ("127.0.0.1", plainPort);
		socket.setSoTimeout (5000);
		InputStream in = socket.getInputStream ();
		socket.getOutputStream ().write ("<?xmlcompressed algorithm=\"GZIP\" length=\"5\" ?>\r\nABCDE".getBytes ());
		StringBuffer reply = new StringBuffer ();
		int c;
		while (reply.toString ().toLowerCase ().indexOf ("</sapresponse>") < 0 && (c = in.read ()) >= 0)
			reply.append ((char)c);
		assertEquals ("ERROR", ((SapResponse)SapRfcXmlConverter.xmlToRfc (reply.toString ())).getError ().getErrorCode ());
		socket.getOutputStream ().write ("<?ping>\r\n".getBytes ());
		reply.setLength (0);
		while (reply.indexOf ("<!pong>") < 0 && (c = in.read ()) >= 0)
			reply.append ((char)c);
		assertEquals ("<!pong>", reply.toString ().trim ());
		socket.close ();
	}

	/** The number of requests of a function the gateway statistics counted with a time (no error). */
	private static long timedCount (String function) {
		VtiXmlGatewayStatisticsEntry[] entries = VtiXmlGatewayStatistics.getFunctionStatistics ();
		long count = 0;
		for (int i = 0; i < entries.length; i++) {
			for (int j = 0; entries[i].getFunction ().equals (function) && j < entries[i].getTimingCounts ().length; j++) {
				count += entries[i].getTimingCounts ()[j];
			}
		}
		return count;
	}

	/** A heartbeat request whose I_HEARTBEAT carries the server id PING. */
	private static SapRequest heartbeatRequest (int sfAction) {
		SapRfcStructure in = new SapRfcStructure ("I_HEARTBEAT", VtiHostParameters.HEARTBEAT_INFO_DEFINITION);
		in.setAttributeValue ("SERVERID", "PING");
		SapRfcStructure out = new SapRfcStructure ("E_HEARTBEAT", VtiHostParameters.HEARTBEAT_INFO_DEFINITION);
		return new SapRequest ("/SKY/VTI_HEARTBEAT", sfAction, new SapRfcParameter[] {in}, new SapRfcParameter[] {out},
			new SapRfcTable[] {new SapRfcTable ("IT_COMMAND", VtiHostParameters.HEARTBEAT_COMMAND_DEFINITION)});
	}

	/** Sends a plain request document to a gateway port and reads the response. */
	private static SapResponse call (int port, SapRequest request) throws Exception {
		return (SapResponse)SapRfcXmlConverter.xmlToRfc (exchange (port, SapRfcXmlConverter.rfcToXml (request), "</sapresponse>"));
	}

	/** Writes the text to a new connection and reads until the end mark (any case). */
	private static String exchange (int port, String text, String endMark) throws Exception {
		Socket socket = new Socket ("127.0.0.1", port);
		socket.setSoTimeout (20000);
		socket.getOutputStream ().write (text.getBytes ());
		InputStream in = socket.getInputStream ();
		StringBuffer reply = new StringBuffer ();
		int c;
		while (reply.toString ().toLowerCase ().indexOf (endMark) < 0 && (c = in.read ()) >= 0) {
			reply.append ((char)c);
		}
		socket.close ();
		return reply.toString ();
	}
}
