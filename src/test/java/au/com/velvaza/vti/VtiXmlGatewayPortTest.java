package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcDirectionalParameter;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XML gateway port (job 6): XML client host interfaces of the same server talk to three gateway
 * ports (plain, GZIP responses to ZIP requests, RSA handshake then Blowfish session), which
 * forward to an XML host interface on the SAP host stand-in. A fourth port stands before a host
 * that is down, with the heartbeat host custom function.
 */
public class VtiXmlGatewayPortTest {
	private static int plainPort;
	private static int downPort;

	@BeforeClass
	public static void startServer () throws Exception {
		startSapHost ();
		plainPort = VtiTestServer.freePort ();
		int zipPort = VtiTestServer.freePort ();
		int rsaPort = VtiTestServer.freePort ();
		downPort = VtiTestServer.freePort ();
		String[] rsaKeys = Encryptor.generateKey ("RSA", 512, true);
		VtiTestServer.start ("[Log]\nLogFileDirectory = ${dir}/log\n[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + sapHostPort + "\n"
			+ "[HostInterface:down]\nType = xml\nHost = 127.0.0.1\nPort = " + VtiTestServer.freePort () + "\n"
			+ "CustomFunction:/SKY/VTI_HEARTBEAT = au.com.velvaza.vti.VtiHeartbeatFunction\n"
			+ "[XmlGatewayPort:plain]\nPort = " + plainPort + "\nHostInterface = sap\n"
			+ "[XmlGatewayPort:zip]\nPort = " + zipPort + "\nHostInterface = sap\nUseCompression = yes\nCompressionAlgorithm = GZIP\n"
			+ "[XmlGatewayPort:rsa]\nPort = " + rsaPort + "\nHostInterface = sap\nUseEncryption = yes\n"
			+ "HandshakeEncryptionAlgorithm = RSA\nHandshakeEncryptionKey = " + rsaKeys[1] + "\nHandshakeEncryptionKeyHexEncoded = yes\n"
			+ "[XmlGatewayPort:down]\nPort = " + downPort + "\nHostInterface = down\n"
			+ "[HostInterface:gwplain]\nType = xml\nHost = 127.0.0.1\nPort = " + plainPort + "\nHeartbeatSupport = no\n"
			+ "[HostInterface:gwzip]\nType = xml\nHost = 127.0.0.1\nPort = " + zipPort + "\nUseCompression = yes\nCompressionAlgorithm = ZIP\nHeartbeatSupport = no\n"
			+ "[HostInterface:gwrsa]\nType = xml\nHost = 127.0.0.1\nPort = " + rsaPort + "\nUseEncryption = yes\n"
			+ "HandshakeEncryptionAlgorithm = RSA\nHandshakeEncryptionKey = " + rsaKeys[0] + "\nHandshakeEncryptionKeyHexEncoded = yes\nHeartbeatSupport = no\n");
	}

	/** The port of the SAP host stand-in, started in this JVM. */
	static int sapHostPort;

	/** Starts the SAP host stand-in on a free port with an empty data folder of its own, returned. */
	static File startSapHost () throws Exception {
		sapHostPort = VtiTestServer.freePort ();
		File data = Files.createTempDirectory ("saphost").toFile ();
		final String[] arguments = {Integer.toString (sapHostPort), data.getPath ()};
		Thread host = new Thread () {
			public void run () {
				try {
					saphost.SapHostStandIn.main (arguments);
				} catch (IOException e) {
				}
			}
		};
		host.setDaemon (true);
		host.start ();
		return data;
	}

	@Test(timeout = 60000)
	public void clientsReachTheHostThroughPlainCompressedAndHandshakePorts () throws Exception {
		String[] clients = {"gwplain", "gwzip", "gwrsa"};
		for (int i = 0; i < clients.length; i++) {
			SapRfcDirectionalParameter[] parameters = heartbeatRequest (SapRequest.SF_FAIL).getDirectionalParameters ();
			SapRfcParameter[] exports = {(SapRfcParameter)parameters[1].getParameter ()};
			VtiHostInterface.getClientInterface (clients[i]).makeCallToHost (new ObjectHandle (), "/SKY/VTI_HEARTBEAT",
				new ObjectHandle (new SapRfcParameter[] {(SapRfcParameter)parameters[0].getParameter ()}), new ObjectHandle (exports),
				new ObjectHandle (new SapRfcTable[] {(SapRfcTable)parameters[2].getParameter ()}));
			assertEquals (clients[i], "PING", ((SapRfcStructure)exports[0]).getAttributeValue ("SERVERID").trim ());
		}
		VtiXmlGatewayStatisticsEntry[] entries = VtiXmlGatewayStatistics.getFunctionStatistics ();
		long heartbeats = 0;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getFunction ().equals ("/SKY/VTI_HEARTBEAT")) {
				for (int j = 0; j < entries[i].getTimingCounts ().length; j++) {
					heartbeats += entries[i].getTimingCounts ()[j];
				}
			}
		}
		assertTrue (heartbeats >= 3);
	}

	@Test(timeout = 60000)
	public void hostDownAnswersUnavailableStoresOrRunsCustomFunction () throws Exception {
		while (!VtiHeartbeat.isBeating ()) {
			Thread.sleep (100);
		}
		assertEquals ("<!pong>", exchange (downPort, "<?ping>\r\n", "<!pong>").trim ());
		SapResponse echo = call (downPort, heartbeatRequest (SapRequest.SF_FAIL));
		assertEquals ("PING", ((SapRfcStructure)echo.getParameters ()[0]).getAttributeValue ("SERVERID").trim ());
		SapRequest timestamps = new SapRequest ("/SKY/VTI_SELECT_TIMESTAMPS", SapRequest.SF_FAIL);
		assertEquals ("HOST_NOT_AVAIL", call (downPort, timestamps).getError ().getErrorCode ());
		SapResponse stored = call (downPort, new SapRequest ("/SKY/VTI_SELECT_TIMESTAMPS", SapRequest.SF_STORE));
		assertTrue (stored.getStoredFlag ());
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
