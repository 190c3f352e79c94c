package au.com.velvaza.vti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.hash.MD5;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Application cache by function, local database with number ranges, binary
 * files and packages against the SAP host stand-in, run by the managers' own threads on
 * SkyDb storage. The host data gets a number range table, a binary file header table (a host file
 * to fetch) and a package of one file. The application version is dropped last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VtiHostDataTest {
	/**
	 * Host data directory; each host table is the file "<name>.txt" in it, one row per line.
	 */
	private static File host;
	private static VtiHostClientInterface sap;

	@BeforeClass
	public static void start () throws Exception {
		int hostPort = VtiTestServer.startHost ();
		// The directory is read only after startHost, so the rows below go into the data of the
		// host that was just started.
		host = VtiTestServer.hostData;
		// The host sends table definitions and their fields in table name order.
		append ("IT_CHKHDR", "CHECK_NAME=VTI_BINARY_HEADER|DWNLOADALL=X|TIMESTAMP=20240101120000\n"
			+ "CHECK_NAME=VTI_NUMBER_RANGE|DWNLOADALL=X|TIMESTAMP=20240101120000\n");
		String fields = "";
		String[] names = {"VTI_BINARY_HEADER:FILE_NAME,FILE_VERS,FILE_TYPE,FILE_DESC,TIMESTAMP,FILE_SIZE,ORIG_FILE,"
			+ "FILE_EXTN,FILE_LOCN,PHYS_NAME,KEEP_DAYS,VTI_GROUP,MD5HASH,DOWNLOADED,UPLOADED,DELETED,ERROR_DATE,ERROR_TIME",
			"VTI_NUMBER_RANGE:NRO_ID,NRO_START,NRO_END,NRO_VALUE"};
		for (int i = 0; i < names.length; i++) {
			String[] table = names[i].split (":");
			String[] field = table[1].split (",");
			for (int j = 0; j < field.length; j++) {
				// Only the first 2 - i fields get a key sequence, so VTI_BINARY_HEADER is keyed on
				// FILE_NAME and FILE_VERS, and VTI_NUMBER_RANGE on NRO_ID alone, e.g.
				// "CHECK_NAME=VTI_NUMBER_RANGE|FIELD_ID=NRO_ID|...|FIELD_SEQ=1|KEY_SEQ=1".
				fields += "CHECK_NAME=" + table[0] + "|FIELD_ID=" + field[j] + "|FIELD_TYPE=C|LENGTH=40|LOWERCASE=X|FIELD_SEQ="
					+ (j + 1) + (j < 2 - i ? "|KEY_SEQ=" + (j + 1) : "") + "\n";
			}
		}
		append ("IT_CHKFLD", fields);
		// Range 100 to 105 with current value 104, so three more numbers must run to the end and
		// wrap (see test b).
		append ("ldb/VTI_NUMBER_RANGE", "NRO_ID=ORDERS|NRO_START=100|NRO_END=105|NRO_VALUE=104\n");
		// PHYS_NAME, FILE_EXTN and the DYNAMIC location together make the dynamic/fetched.gif path
		// that test c reads.
		append ("ldb/VTI_BINARY_HEADER", "FILE_NAME=LOGO|FILE_VERS=0|FILE_TYPE=IMAGES|TIMESTAMP=20240101120000|FILE_SIZE=43"
			+ "|FILE_EXTN=gif|FILE_LOCN=DYNAMIC|PHYS_NAME=fetched\n");
		append ("IT_PKGH", "PKGNUMBER=7|PKGNAME=DEMO|PKGDESC=Demo package|PKGREL=1|TIMESTAMP=20240101120000\n");
		append ("IT_PKGF", "PKGNUMBER=7|FILENAME=LOGO|FILEVERS=0|FILESEQ=001|FILELOCN=DYNAMIC\n");
		VtiTestServer.start ("[Storage]\nStorageType = skydb\nDatabaseFileName = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + hostPort + "\n"
			+ "[ApplicationCache]\nRefreshByFunction = yes\n[BinaryFiles]\nDownloadDirectory = ${dir}/downloads\n"
			+ "FileLocation:IMAGES = ${dir}/images\nFileLocation:DYNAMIC = ${dir}/dynamic\nDynamicBinaryRefreshInterval = 1\n");
		sap = VtiHostInterface.getClientInterface ("sap");
		assertTrue (VtiTestServer.waitForApplications (30000));
	}

	/**
	 * CREATE plus APPEND lets repeated calls for one table add rows instead of replacing them.
	 */
	private static void append (String name, String rows) throws Exception {
		Files.write (new File (host, name + ".txt").toPath (), rows.getBytes (), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** Reads the rows of a storage table. */
	private static Storable[] stored (String table) throws Exception {
		StorageHandler storage = VtiStorage.getStorageHandler ();
		Storable[] rows = storage.fetchAll (table, null);
		// Each call borrows its own handler and returns it before handing back the rows.
		VtiStorage.releaseStorageHandler (storage);
		return rows;
	}

	/** Reads the value of a field of an LDB row stored locally, by its key. */
	private static String ldbValue (String table, String field, String key) throws Exception {
		VtiLdbTable ldbTable = VtiLdbManager.getTable (sap.getHostInterfaceId (), table);
		Storable[] rows = stored (ldbTable.getRowStorageTableName ());
		for (int i = 0; i < rows.length; i++) {
			((VtiLdbTableRow)rows[i]).setTable (ldbTable);
			// Field 0 is the first key field, so the key is matched against it; when no row
			// matches, null is returned and callers keep polling.
			if (((VtiLdbTableRow)rows[i]).getFieldValueAt (0).trim ().equals (key)) {
				return ((VtiLdbTableRow)rows[i]).getFieldValue (field).trim ();
			}
		}
		return null;
	}

	private static String hostFile (String name) throws Exception {
		return new String (Files.readAllBytes (new File (host, name).toPath ()));
	}

	@Test(timeout = 60000)
	public void a_localDatabaseDownloadRefreshAndUpload () throws Exception {
		while (ldbValue ("MATERIALS", "MAKTX", "M-200") == null) {
			Thread.sleep (100);
		}
		assertEquals ("Washer 8 mm", ldbValue ("MATERIALS", "MAKTX", "M-200"));
		// The host file is edited in place, so only a new request can bring the changed
		// description into local storage.
		String changed = hostFile ("ldb/MATERIALS.txt").replace ("Washer 8 mm", "Washer 10 mm");
		Files.write (new File (host, "ldb/MATERIALS.txt").toPath (), changed.getBytes ());
		VtiLdbRequest refresh = new VtiLdbRequest (sap.getHostInterfaceId (), "MATERIALS", 3);
		VtiLdbManager.scheduleRequest (refresh, true);
		// The flag and the stored value are read straight after scheduling, with no polling loop.
		assertTrue (refresh.getSuccessfulFlag ());
		assertEquals ("Washer 10 mm", ldbValue ("MATERIALS", "MAKTX", "M-200"));
		VtiLdbRequest upload = new VtiLdbRequest (sap.getHostInterfaceId (), "MATERIALS", 4);
		VtiLdbManager.scheduleRequest (upload, true);
		assertTrue (upload.getSuccessfulFlag ());
		// Rows end with a newline, so a split length of 3 means the text appears exactly twice in
		// the host file after the upload.
		assertEquals (3, hostFile ("ldb/MATERIALS.txt").split ("Washer 10 mm").length);
		// A host that no longer knows the description field fails the upload with an error.
		VtiTestServer.editHostData ("IT_CHKFLD", "MATERIALS|FIELD_ID=MAKTX", "MATERIALS_OLD|FIELD_ID=MAKTX");
		VtiLdbRequest failed = new VtiLdbRequest (sap.getHostInterfaceId (), "MATERIALS", 4);
		VtiLdbManager.scheduleRequest (failed, true);
		// The host field is renamed back before the assertion, so a failure here does not leave
		// broken host data for the later tests.
		VtiTestServer.editHostData ("IT_CHKFLD", "MATERIALS_OLD|FIELD_ID=MAKTX", "MATERIALS|FIELD_ID=MAKTX");
		assertFalse (failed.getSuccessfulFlag ());
	}

	@Test(timeout = 60000)
	public void b_numberRangeAssignsWrapsAndStores () throws Exception {
		while (ldbValue ("VTI_NUMBER_RANGE", "NRO_VALUE", "ORDERS") == null) {
			Thread.sleep (100);
		}
		ObjectHandle storage = new ObjectHandle ();
		// Starting after 104, the numbers go 105 (the end), then wrap to the start, 100, then 101;
		// the handle carries back the storage handler that the call used, and it is released on
		// the next line.
		assertArrayEquals (new long[] {105, 100, 101}, VtiNumberRange.getNextNumbers (sap, "ORDERS", storage, 3));
		VtiStorage.releaseStorageHandler ((StorageHandler)storage.get ());
		// The stored current value catches up to the last number assigned, 101, without the test
		// waiting for it directly.
		while (!"101".equals (ldbValue ("VTI_NUMBER_RANGE", "NRO_VALUE", "ORDERS"))) {
			Thread.sleep (100);
		}
	}

	@Test(timeout = 60000)
	public void c_binaryFilesDownloadHashAndUpload () throws Exception {
		byte[] logo = Files.readAllBytes (new File ("stubs/saphost-data/files/LOGO").toPath ());
		File fetched = new File (VtiTestServer.directory, "dynamic/fetched.gif");
		while (hostFile ("IT_FILEH.txt").indexOf ("MD5HASH=") < 0) {
			Thread.sleep (100);
		}
		assertArrayEquals (logo, Files.readAllBytes (fetched.toPath ()));
		// The test checks for a match at an index above 0 because the hash is written after other
		// fields of the row, never at the start of the file.
		assertTrue (hostFile ("IT_FILEH.txt").indexOf ("MD5HASH=" + MD5.getHashString (logo)) > 0);
		byte[] captured = "captured signature".getBytes ();
		assertTrue (VtiBinaryFileManager.writeDynamicBinaryFile (new VtiBinaryFile (sap.getHostInterfaceId (), "SIGN", 0,
			"IMAGES", "Signature", "", 0, "", "txt", "DYNAMIC", "sign", 0, "", ""), captured, true));
		VtiBinaryFileManager.checkBinaryFiles (sap, true, false);
		File uploaded = new File (host, "upload/SIGN");
		// The length check keeps the file from being compared while it is only partly written.
		while (!uploaded.exists () || uploaded.length () < captured.length) {
			Thread.sleep (100);
		}
		assertArrayEquals (captured, Files.readAllBytes (uploaded.toPath ()));
	}

	@Test(timeout = 60000)
	public void d_packageIsFetchedDeliveredAndDropped () throws Exception {
		// The test waits for both the package table to empty and the status file to appear, since
		// either one alone can come first.
		while (stored ("vti_pkg").length > 0 || !new File (host, "PACKAGE_STATUSES.txt").exists ()) {
			Thread.sleep (100);
		}
		// (?s) lets .* cross newlines, so the three statuses must appear in this order, each at
		// the end of a line.
		assertTrue (hostFile ("PACKAGE_STATUSES.txt").matches ("(?s).*=I\n.*=D\n.*=C\n"));
		String delivered = VtiBinaryFileManager.getBinaryFile (sap.getHostInterfaceId (), "LOGO").getFullFileName ();
		assertTrue (new File (VtiTestServer.directory, "dynamic/" + delivered).exists ());
	}

	@Test(timeout = 60000)
	public void e_applicationCacheResyncsAndDropsVersions () throws Exception {
		VtiApplicationVersion version = VtiApplicationCacheManager.getApplicationVersion (sap.getHostInterfaceId (), 1, 1);
		assertEquals ("Stand-in demo version 1", version.getDescription ());
		assertTrue (stored ("vti_sline").length > 0);
		// A newer timestamp and a new description replace the only version row, so the next check
		// must fetch it again.
		String versions = "APPID=1|VERID=1|VERDS=Changed|LINES=12|CLMNS=40|TIMESTAMP=20250101120000\n";
		Files.write (new File (host, "IT_VERS.txt").toPath (), versions.getBytes ());
		VtiApplicationCacheManager.checkApplications (sap);
		while (!((VtiApplicationVersion)stored ("vti_appver")[0]).getDescription ().equals ("Changed")) {
			Thread.sleep (100);
		}
		// An empty version table makes the host list no versions, so the cached version and its
		// stored rows should be dropped.
		Files.write (new File (host, "IT_VERS.txt").toPath (), new byte[0]);
		VtiApplicationCacheManager.checkApplications (sap);
		while (stored ("vti_appver").length > 0) {
			Thread.sleep (100);
		}
		assertNull (VtiApplicationCacheManager.getApplicationInfo (sap.getHostInterfaceId (), 1, 1));
		assertEquals (0, stored ("vti_sline").length);
	}
}
