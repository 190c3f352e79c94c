package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * SAP RFC host interface through the "skyrfc" native stand-in: the heartbeat reaches the
 * SAP host stand-in, which listens on the SAP gateway port of the configured system number, and a
 * session request comes back with the next function of its event.
 */
public class VtiHostSapRfcClientInterfaceTest {
	@Test(timeout = 30000)
	public void heartbeatAndSessionRequestReachTheHost () throws Exception {
		int system = freeSystemNumber ();
		File data = VtiTestServer.hostData = Files.createTempDirectory ("saphost").toFile ();
		Files.write (new File (data, "IT_EVENT.txt").toPath (), "FUNCTION=LOGIN|ACTION=ENTER|NEXT_FUNC=MENU\n".getBytes ());
		Files.write (new File (data, "IT_FUNC.txt").toPath (), "FUNCTION=MENU|TITLE=Main menu\n".getBytes ());
		Files.write (new File (data, "IT_VERS.txt").toPath (), "LINES=16|CLMNS=20\n".getBytes ());
		VtiTestServer.runHost (3300 + system);
		VtiTestServer.start ("[Log]\nLogFileDirectory = ${dir}/log\n[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = saprfc\nHost = 127.0.0.1\nSapSystem = " + system + "\nSapClient = 100\nSapUser = vti\nSapPassword = vti\nSapUseLoadBalancing = no\n");
		VtiHostClientInterface sap = VtiHostInterface.getClientInterface ("sap");
		while (!sap.isConnectedToHost ()) {
			Thread.sleep (100);
		}
		assertTrue (sap.isConnectedToHost ());

		VtiHeaderInfo header = new VtiHeaderInfo ();
		header.setFunctionId ("LOGIN");
		header.setActionCode ("ENTER");
		VtiSessionRequest request = new VtiSessionRequest (Thread.currentThread (), sap, header, new VtiFunctionKey[0],
			new VtiScreenLine[0], new VtiScreenTable[0], new VtiTransferHeader[0], false);
		sap.submitRequest (null, request);
		assertNull (request.getException ());
		assertEquals ("MENU", request.getHeaderInfo ().getFunctionId ().trim ());
		assertEquals ("Main menu", request.getHeaderInfo ().getTitle ().trim ());
	}

	/** Returns a system number whose SAP gateway port (3300 + number) is free. */
	private static int freeSystemNumber () {
		for (int system = 0;; system++) {
			try {
				new ServerSocket (3300 + system).close ();
				return system;
			} catch (IOException e) {
			}
		}
	}
}
