package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.resource.Resources;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * XML client host interface: heartbeat, time stamps, definitions of an application and a
 * session request go from an XML client interface to an XML gateway port of the running server,
 * whose own XML client interface passes them on to the SAP host stand-in. The client talks to the
 * port plain, compressed and with the RSA handshake (Blowfish session key). The server's own
 * heartbeat also serves an interface, key, whose Blowfish key its gateway port does not share.
 */
public class VtiHostXmlClientInterfaceTest {
	private static int httpPort;

	@BeforeClass
	public static void start () throws Exception {
		Resources.addBundle ("vti");
		int hostPort = VtiTestServer.startHost ();
		String[] rsaKeys = Encryptor.generateKey ("RSA", 512, false);
		int plain = VtiTestServer.freePort ();
		int compressed = VtiTestServer.freePort ();
		int handshake = VtiTestServer.freePort ();
		String zlib = "UseCompression=yes\nCompressionAlgorithm=ZLIB\n";
		// The clients are called by the test only: a heartbeat of this server through its own
		// gateway port would wait for its own heartbeat.
		String client = "Type=xml\nHost=127.0.0.1\nHeartbeatSupport=no\n";
		String rsa = "UseEncryption=yes\nHandshakeEncryptionAlgorithm=RSA\nHandshakeEncryptionKey=";
		int blowfish = VtiTestServer.freePort ();
		httpPort = VtiTestServer.freePort ();
		String key = "UseEncryption=yes\nEncryptionAlgorithm=BLOWFISH\nEncryptionKey=";
		VtiTestServer.start ("[General]\nServerId=XMLTEST\nApplication=1\nVersion=1\n"
			+ "[Log]\nLogFileDirectory=${dir}/log\n[Heartbeat]\nHeartbeatInterval=1\n"
			+ "[Storage]\nStorageType=file\nRootDirectory=${dir}/storage\n"
			+ "[Network]\nUseNativeSockets=no\n"
			+ "[HostFunctionalitySupport]\nBinaryFilesSupport=no\n"
			+ "LocalDatabaseSupport=no\nPackagesSupport=no\n"
			+ "[HostInterface:key]\nType=xml\nHost=127.0.0.1\nPort=" + blowfish + "\n" + key + "client-key\n"
			+ "[HostInterface:sap]\nType=xml\nHost=127.0.0.1\nPort=" + hostPort + "\n"
			+ "[HostInterface:sapZip]\nType=xml\nHost=127.0.0.1\nPort=" + hostPort + "\n" + zlib
			+ "[XmlGatewayPort:plain]\nPort=" + plain + "\nHostInterface=sap\n"
			+ "[XmlGatewayPort:compressed]\nPort=" + compressed + "\nHostInterface=sapZip\n" + zlib
			+ "[XmlGatewayPort:blowfish]\nPort=" + blowfish + "\nHostInterface=sap\n" + key + "gateway-key\n"
			+ "[HttpApplicationPort:web]\nPort=" + httpPort + "\nHostInterface=sap\n"
			+ "[XmlGatewayPort:rsa]\nPort=" + handshake + "\nHostInterface=sap\n" + rsa + rsaKeys[1] + "\n"
			+ "[HostInterface:viaPlain]\n" + client + "Port=" + plain + "\n"
			+ "[HostInterface:viaCompressed]\n" + client + "Port=" + compressed + "\n"
			+ "UseCompression=yes\nCompressionAlgorithm=GZIP\n"
			+ "[HostInterface:viaRsa]\n" + client + "Port=" + handshake + "\n" + rsa + rsaKeys[0] + "\n");
		// The gateway ports pass requests on once the heartbeat has found the host.
		long end = System.currentTimeMillis () + 20000;
		while (!(VtiHostInterface.getClientInterface ("sap").isConnectedToHost ()
			&& VtiHostInterface.getClientInterface ("sapZip").isConnectedToHost ())
			&& System.currentTimeMillis () < end)
			Thread.sleep (100);
	}

	@Test(timeout = 60000)
	public void plain () throws Exception {
		callsComeBack ("viaPlain");
	}

	@Test(timeout = 60000)
	public void compressed () throws Exception {
		callsComeBack ("viaCompressed");
	}

	@Test(timeout = 60000)
	public void rsaHandshake () throws Exception {
		callsComeBack ("viaRsa");
	}

	/**
	 * An interface whose shared key the gateway port does not share logs the reply it cannot
	 * decrypt on each heartbeat and does not hold it: sap's application loads and a browser runs it.
	 */
	@Test(timeout = 90000)
	public void wrongKeyDoesNotHoldTheHeartbeat () throws Exception {
		assertTrue (VtiTestServer.waitForApplications (60000));
		URLConnection browser = new URL ("http://127.0.0.1:" + httpPort + "/").openConnection ();
		assertTrue (new String (browser.getInputStream ().readAllBytes (), "UTF-8").contains ("value=\"MAIN\""));
		File log = new File (VtiTestServer.directory, "log/vti.log");
		long end = System.currentTimeMillis () + 20000;
		while (new String (Files.readAllBytes (log.toPath ())).split ("Error decrypting the response").length < 3) {
			assertTrue (System.currentTimeMillis () < end);
			Thread.sleep (100);
		}
	}

	/**
	 * The host's error text comes back whole with its umlauts (several bytes each in UTF-8), here
	 * for a function and action it has no event for.
	 */
	@Test(timeout = 60000)
	public void hostErrorTextKeepsItsUmlauts () throws Exception {
		VtiHostClientInterface host = VtiHostInterface.getClientInterface ("sap");
		VtiHeaderInfo header = new VtiHeaderInfo ();
		header.setApplicationNumber (1);
		header.setVersionNumber (1);
		header.setFunctionId ("ÜBERGABE_PRÜFEN");
		header.setActionCode ("BESTÄTIGEN");
		ObjectHandle connection = new ObjectHandle ();
		try {
			host.processSessionRequest (connection, new VtiSessionRequest (Thread.currentThread (), host, header,
				new VtiFunctionKey[0], new VtiScreenLine[0], new VtiScreenTable[0], new VtiTransferHeader[0], false));
			fail ();
		} catch (VtiHostInterfaceProcessingException e) {
			assertTrue (e.getMessage (), e.getMessage ().endsWith ("No event BESTÄTIGEN in function ÜBERGABE_PRÜFEN"));
		}
		((VtiHostInterfaceResource) connection.get ()).release ();
	}

	/** Runs the calls through one client interface and checks what the stand-in host answered. */
	private static void callsComeBack (String name) throws Exception {
		VtiHostClientInterface host = VtiHostInterface.getClientInterface (name);
		ObjectHandle connection = new ObjectHandle ();
		VtiHeartbeatInfo heartbeat = new VtiHeartbeatInfo ("XMLTEST", "", "VTI", "1", "localhost",
			"127.0.0.1", 0, 0, "20240101", "120000", 60, null, false);
		host.heartbeat (connection, heartbeat);
		assertTrue (host.isConnectedToHost ());
		assertEquals ("XMLTEST", heartbeat.getHostServerId ());

		ObjectHandle timeStamps = new ObjectHandle ();
		host.selectTimeStamps (connection, "XMLTEST", "", timeStamps);
		VtiApplicationVersionTimeStamp[] stamps = (VtiApplicationVersionTimeStamp[]) timeStamps.get ();
		assertEquals (1, stamps.length);
		assertEquals (1, stamps[0].getApplicationNumber ());
		assertEquals ("20240101120000", stamps[0].getTimeStamp ());

		ObjectHandle version = new ObjectHandle ();
		host.selectDefinitions (connection, 1, 1, 1, false, version, new ObjectHandle (),
			new ObjectHandle (), new ObjectHandle (), new ObjectHandle ());
		VtiApplicationVersion definitions = (VtiApplicationVersion) version.get ();
		assertEquals ("Stand-in demo version 1", definitions.getDescription ());
		assertEquals (3, definitions.getFunctions ().length);

		VtiHeaderInfo header = new VtiHeaderInfo ();
		header.setApplicationNumber (1);
		header.setVersionNumber (1);
		header.setFunctionId ("MAIN");
		header.setActionCode ("POST");
		VtiSessionRequest request = new VtiSessionRequest (Thread.currentThread (), host, header,
			new VtiFunctionKey[0], new VtiScreenLine[0], new VtiScreenTable[0], new VtiTransferHeader[0], false);
		host.processSessionRequest (connection, request);
		assertEquals ("RESULT", request.getHeaderInfo ().getFunctionId ().trim ());
		assertEquals ("Posted", request.getHeaderInfo ().getTitle ().trim ());
		((VtiHostInterfaceResource) connection.get ()).release ();
	}
}
