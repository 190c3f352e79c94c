package au.com.velvaza.vti;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Assume;
import org.junit.Test;

/**
 * The server's parts start on JDBC storage (PostgreSQL, URL from VTI_TEST_JDBC_URL) and load the
 * application and its local table from the SAP host stand-in into it.
 */
public class VtiJdbcStorageServerTest {
	@Test(timeout = 120000)
	public void serverLoadsTheApplicationIntoJdbcStorage () throws Exception {
		String url = System.getProperty ("VTI_TEST_JDBC_URL", System.getenv ("VTI_TEST_JDBC_URL"));
		Assume.assumeTrue ("VTI_TEST_JDBC_URL is not set", url != null);
		// A schema of its own, new each run, apart from the storage test's tables.
		Connection connection = DriverManager.getConnection (url);
		connection.createStatement ().execute ("DROP SCHEMA IF EXISTS vti_server_test CASCADE; CREATE SCHEMA vti_server_test");
		connection.close ();
		url += (url.indexOf ('?') < 0 ? "?" : "&") + "currentSchema=vti_server_test";
		VtiTestServer.start ("[General]\nServerId=JDBCTEST\n[Log]\nLogFileDirectory=${dir}/log\n"
			+ "[Storage]\nStorageType=jdbc\nDatabaseUrl=" + url + "\n[Network]\nUseNativeSockets=no\n"
			+ "[HostInterface:sap]\nType=xml\nHost=127.0.0.1\nPort=" + VtiTestServer.startHost () + "\n");
		assertTrue (VtiTestServer.waitForApplications (60000));
		VtiLdbTable table = null;
		while (table == null || VtiStorage.getStorageHandler ().countRows (table.getRowStorageTableName ()) < 3) {
			Thread.sleep (200);
			table = VtiLdbManager.getTable (VtiHostInterface.getInterface ("sap").getHostInterfaceId (), "MATERIALS");
		}
	}
}
