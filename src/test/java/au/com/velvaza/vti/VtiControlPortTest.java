/*
 * Starts one server for the whole class and drives it over plain sockets. The server has two HTTP
 * control ports (one with credentials and every web-page permission, one bare), a command port, an
 * XML gateway port, a relay port with a relay connection back to it, a poll directory and a backup
 * section. Each request opens a fresh socket through exchange, writes ISO-8859-1 text and reads
 * until an end mark or until the server closes, so HTTP/1.0 replies end at the close. Tests share
 * the server, its log and its config file. Name ordering keeps the stop test, which ends the
 * server, last.
 */
package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;
import au.com.velvaza.ecssdk.util.DateFormatter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * HTTP control port driven as a browser drives it, and the command port driven as
 * a telnet client does, against a server started behind the licence check with the SAP host
 * stand-in (a copy of stubs/saphost-data) as its host. The stop and restart test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VtiControlPortTest {
	private static int httpPort, readOnlyPort, commandPort, gatewayPort;

	@BeforeClass
	public static void startServer () throws Exception {
		int hostPort = VtiTestServer.startHost ();
		httpPort = VtiTestServer.freePort ();
		readOnlyPort = VtiTestServer.freePort ();
		commandPort = VtiTestServer.freePort ();
		gatewayPort = VtiTestServer.freePort ();
		// Used only in the config: the relay connection points at this same server's relay port.
		int relayPort = VtiTestServer.freePort ();
		VtiTestServer.start ("[Log]\nLogFileDirectory = ${dir}/log\n[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + hostPort + "\n"
			+ "[Backup]\nBackupDirectory = ${dir}/backups\nFullBackupItems = ${dir}/storage\n"
			+ "[PollDirectory:p]\nIncomingDirectory = " + Files.createTempDirectory ("vtipoll") + "\nPollFrequency = 1\nSystemCommand = true\n"
			+ "[HttpControlPort:c]\nPort = " + httpPort + "\nAuthorisationUsername = admin\nAuthorisationPassword = secret\n"
			+ "AllowConfigChangesFromWebPage = yes\nAllowFileEnquiryFromWebPage = yes\nAllowFileUpdatesFromWebPage = yes\n"
			+ "AllowLdbEnquiryFromWebPage = yes\nAllowLdbUpdatesFromWebPage = yes\nShowLdbRowCounts = yes\n"
			+ "[HttpControlPort:readonly]\nPort = " + readOnlyPort + "\n[CommandPort:c]\nPort = " + commandPort + "\n[XmlGatewayPort:x]\nPort = " + gatewayPort + "\nHostInterface = sap\n"
			+ "[RelayPort:r]\nPort = " + relayPort + "\n[RelayConnection]\nRelayHost = 127.0.0.1\nRelayPort = " + relayPort + "\n");
		// Setup fails if the host's applications have not arrived in time.
		assertTrue (VtiTestServer.waitForApplications (20000));
		// Searching from 0 covers the whole log, so the startup download of MATERIALS must finish
		// before any test reads its rows.
		waitForLdbTask (VtiLdbRequest.DOWNLOAD, 0);
		// Polls up to 100 times at 100 ms, about ten seconds, and does not fail if polling has not
		// started.
		for (int wait = 0; wait < 100 && VtiPollDirectoryManager.getPollDirectory ("p").getStatus () != VtiPollDirectory.STATUS_POLLING; wait++)
			Thread.sleep (100);
	}

	@Test
	public void statusAndListPages () throws Exception {
		// An unauthenticated GET shows the login form.
		assertTrue (http (httpPort, "GET /", "").contains ("value=\"Authorisation\""));
		String page = post ("screen=Authorisation&command=Login&username=admin&password=wrong");
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_INVALID_USER_OR_PASSWORD")));
		page = post ("screen=Authorisation&command=Login&username=admin&password=secret");
		// The status page lists the host interface, the command port and the poll directory, each
		// quoted.
		assertTrue (page.contains ("value=\"Status\"") && page.contains ("'sap'") && page.contains ("'" + commandPort + "'") && page.contains ("'p'"));

		// The error count is raised first so that the reset can be seen.
		Log.error ("a test error");
		assertTrue (Log.getErrorCount () > 0);
		post ("screen=Status&command=Status&errorReset=Y");
		assertEquals (0, Log.getErrorCount ());
		// The flag is saved so that TraceMinus after TracePlus is checked against the earlier
		// state rather than a fixed value.
		boolean trace = VtiServer.getTraceFlag ();
		post ("screen=Status&command=TracePlus");
		assertTrue (VtiServer.getTraceFlag ());
		post ("screen=Status&command=TraceMinus");
		assertEquals (trace, VtiServer.getTraceFlag ());
		post ("screen=Status&command=StopPolling&pollDirectory=p&stopPolling=Y");
		assertEquals (VtiPollDirectory.STATUS_NOT_POLLING, VtiPollDirectoryManager.getPollDirectory ("p").getStatus ());
		post ("screen=Status&command=StartPolling&pollDirectory=p");
		assertEquals (VtiPollDirectory.STATUS_POLLING, VtiPollDirectoryManager.getPollDirectory ("p").getStatus ());

		assertTrue (post ("screen=Status&command=Applications&hostInterface=sap").contains ("Stand-in demo version 1"));
		page = post ("screen=Applications&command=SynchronizeApplication&hostInterface=sap&applicationNumber=1&versionNumber=1");
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_APPL_SYNCHRONIZATION_SCHEDULED")));

		// The session is made directly on the host interface, with no client. Closing it from the
		// page removes it from the connection manager.
		String sessionId = new VtiSession (VtiHostInterface.getClientInterface ("sap"), 5).getLocalSessionId ();
		assertTrue (post ("screen=Status&command=Sessions").contains ("'" + sessionId + "'"));
		post ("screen=Sessions&command=Sessions&closeSessionId=" + sessionId);
		assertNull (VtiConnectionManager.getSession (sessionId));

		// The loop re-posts with no limit until the idle connection's id shows up in the
		// connections page.
		Socket idle = new Socket ("127.0.0.1", commandPort);
		idle.setSoTimeout (10000);
		Matcher close;
		do
			close = Pattern.compile ("closeConnectionId.value='(\\d+)'").matcher (post ("screen=Status&command=Connections&portNumber=" + commandPort));
		while (!close.find ());
		post ("screen=Connections&command=Connections&portNumber=" + commandPort + "&closeConnectionId=" + close.group (1));
		// After the close by id, a read returns end of stream instead of timing out after 10 s.
		assertEquals (-1, idle.getInputStream ().read ());
		idle.close ();

		assertTrue (post ("screen=Status&command=Threads&showAll=Y").contains ("Heartbeat"));
		// The end mark makes exchange return once the response arrives. The function then shows up
		// in the gateway statistics.
		exchange (gatewayPort, SapRfcXmlConverter.rfcToXml (new SapRequest ("/SKY/VTI_SELECT_TIMESTAMPS", SapRequest.SF_FAIL)), "</SAPRESPONSE>");
		assertTrue (post ("screen=Status&command=XmlGatewayStatistics").contains ("/SKY/VTI_SELECT_TIMESTAMPS"));
		// The reply is headers, a blank line, then the image bytes starting with the GIF
		// signature.
		assertTrue (http (httpPort, "GET /images/skylogo.gif", "").contains ("\r\n\r\nGIF89a") && http (httpPort, "GET /favicon.ico", "").startsWith ("HTTP/1.0 200"));
		assertTrue (http (httpPort, "GET /images/none.gif", "").startsWith ("HTTP/1.0 404"));
	}

	@Test
	public void configPageShowsAndSaves () throws Exception {
		File configFile = new File (VtiTestServer.directory, "vti.cfg");
		String page = post ("screen=Status&command=Config");
		// Before any save, the page shows no modified-file notice.
		assertTrue (page.contains ("[HttpControlPort:c]") && !page.contains (Resources.get ("VTI_HTML_MSGFMT_CONFIG_FILE_MODIFIED")));
		String text = read (configFile);
		// The whole text plus a new section is sent URL-encoded as one form field.
		page = post ("screen=Config&command=Save&configText=" + URLEncoder.encode (text + "[Extra]\nName = value\n", "UTF-8"));
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_CONFIG_FILE_SAVED")));
		text = read (configFile);
		assertTrue (text.contains ("[Extra]"));
		// A section header with no closing bracket is not saved, and the file keeps the text from
		// the earlier save.
		assertFalse (post ("screen=Config&command=Save&configText=%5BBroken").contains (Resources.get ("VTI_HTML_MSGFMT_CONFIG_FILE_SAVED")));
		assertEquals (text, read (configFile));
	}

	@Test
	public void readOnlyPortRefusesSavesAndFiles () throws Exception {
		File configFile = new File (VtiTestServer.directory, "vti.cfg");
		String text = read (configFile);
		// The bare port offers no Save button, and a save posted anyway leaves the file unchanged.
		assertFalse (postTo (readOnlyPort, "screen=Status&command=Config").contains ("'Save'"));
		postTo (readOnlyPort, "screen=Config&command=Save&configText=%5BGeneral%5D");
		assertEquals (text, read (configFile));
		// Downloads are refused with 403, and a delete gets no 200.
		assertTrue (postTo (readOnlyPort, "screen=Files&command=FileDownload&downloadFile=" + configFile).startsWith ("HTTP/1.0 403"));
		assertFalse (postTo (readOnlyPort, "screen=Files&command=FileDelete&directory=" + VtiTestServer.directory + "&fileName1=vti.cfg").contains ("HTTP/1.0 200"));
		assertTrue (configFile.exists ());
	}

	@Test
	public void filesPages () throws Exception {
		File folder = new File (VtiTestServer.directory, "files");
		folder.mkdir ();
		// Carries the screen and directory for each file command below.
		String at = "screen=Files&directory=" + folder;
		assertTrue (post ("screen=Files&command=FileChangeDir&directoryChange=" + folder).contains ("value=\"" + folder + "\""));
		post (at + "&command=FileCreateDir&fileName1=sub");
		assertTrue (new File (folder, "sub").isDirectory ());
		// Boundary "B0" matches the delimiter upload always writes.
		String page = upload (at + "&command=FileUpload", "uploadFile", "a.txt", "uploaded\r\ntext", "B0");
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_FILE_UPLOADED", "a.txt")));
		// The downloaded body follows the header gap with its CRLF line end kept.
		assertTrue (post (at + "&command=FileDownload&downloadFile=" + new File (folder, "a.txt")).endsWith ("\r\n\r\nuploaded\r\ntext"));
		post (at + "&command=FileRename&fileName1=a.txt&fileName2=b.txt");
		assertEquals ("uploaded\r\ntext", read (new File (folder, "b.txt")));
		post (at + "&command=FileDelete&fileName1=sub");
		// The empty-folder check at the end relies on both deletes, and on the rename having
		// removed a.txt.
		post (at + "&command=FileDelete&fileName1=b.txt");
		// A quoted boundary, as several browsers send it
		page = upload (at + "&command=FileUpload", "uploadFile", "c.txt", "quoted", "\"B0\"");
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_FILE_UPLOADED", "c.txt")) && read (new File (folder, "c.txt")).equals ("quoted"));
		post (at + "&command=FileDelete&fileName1=c.txt");
		assertEquals (0, folder.list ().length);
	}

	@Test
	public void logPages () throws Exception {
		Log.info ("control port log line");
		assertTrue (post ("screen=Status&command=LogSearch").contains ("vti.log"));
		String search = "screen=LogSearch&logFileName=vti.log&timeframe=all&infoMsgs=Y&messageText=control+port+log";
		assertTrue (post (search + "&command=LogDetail").contains ("control port log line"));
		String download = post (search + "&command=LogDownload");
		// exchange read each byte as one ISO-8859-1 character, so encoding the body back through
		// ISO-8859-1 restores the zip bytes.
		ZipInputStream zip = new ZipInputStream (new ByteArrayInputStream (download.substring (download.indexOf ("\r\n\r\n") + 4).getBytes ("ISO-8859-1")));
		assertEquals ("vti.log", zip.getNextEntry ().getName ());
		assertTrue (new String (zip.readAllBytes (), "UTF-8").contains ("control port log line"));
		assertFalse (download.contains ("HTTP/1.0 500"));
		// Since restart: a line of the next day, earlier in the day than the start
		String nextDay = DateFormatter.format (VtiServer.getDateFormat (), new Date (VtiServer.getStartDateTime ().getTime () + 86400000L));
		Files.write (new File (VtiTestServer.directory, "log/later.log").toPath (), (nextDay + " 00:00:01 INFO:    [Heartbeat] after midnight line\n").getBytes ("UTF-8"));
		assertTrue (post ("screen=LogSearch&logFileName=later.log&timeframe=restart&infoMsgs=Y&command=LogDetail").contains ("after midnight line"));
	}

	@Test
	public void ldbEditPages () throws Exception {
		String table = "screen=LdbDetail&hostInterface=sap&table=MATERIALS";
		assertTrue (post (table + "&command=LdbSearch").contains ("FLDFROM_MAKTX"));
		String rows = table + "&command=LdbDetail&FLDINC_MATNR=Y&FLDINC_MAKTX=Y";
		// The range M-200 to M-300 must leave out M-100.
		String range = post (rows + "&FLDFROM_MATNR=M-200&FLDTO_MATNR=M-300");
		assertTrue (range.contains ("M-300") && !range.contains ("M-100"));
		assertTrue (post (table + "&command=LdbInsert").contains ("FLD_MATNR"));
		assertTrue (post (table + "&command=Save&screen=LdbInsert&FLD_MATNR=M-400&FLD_MAKTX=Spring+pin").contains (Resources.get ("VTI_HTML_MSGFMT_ROW_INSERTED")));
		// Compared in upper case, so the check holds whatever case the page shows.
		assertTrue (post (rows).toUpperCase ().contains ("SPRING PIN"));
		assertTrue (post (table + "&command=LdbUpdate&KEY_MATNR=M-400").toUpperCase ().contains ("VALUE=\"SPRING PIN\""));
		post (table + "&command=Save&screen=LdbUpdate&KEY_MATNR=M-400&FLD_MATNR=M-400&FLD_MAKTX=Roll+pin");
		assertTrue (post (rows).toUpperCase ().contains ("ROLL PIN"));
		assertTrue (post (table + "&command=LdbDelete&KEY_MATNR=M-400").toUpperCase ().contains ("VALUE=\"ROLL PIN\""));
		post (table + "&command=Save&screen=LdbDelete&KEY_MATNR=M-400&FLD_MATNR=M-400&FLD_MAKTX=ROLL+PIN");
		assertFalse (post (rows).contains ("M-400"));
		// Not editable: delete-all leaves the rows
		assertTrue (postTo (readOnlyPort, rows + "&deleteAllRows=Y").contains ("M-100"));
		assertTrue (post (table + "&command=LdbIndices&rebuildIndexId=BYTEXT").contains (Resources.get ("VTI_HTML_MSGFMT_INDEX_REBUILT", "BYTEXT")));
	}

	@Test
	public void ldbTableListExportImportAndHostRequests () throws Exception {
		String list = "screen=LdbTableList&hostInterface=sap";
		assertTrue (post (list + "&command=LdbTableList").contains ("TBLINC_MATERIALS"));
		// Only the body after the header gap is kept, and it is uploaded again as the import zip.
		String export = post (list + "&command=LdbExport&TBLINC_MATERIALS=Y");
		export = export.substring (export.indexOf ("\r\n\r\n") + 4);
		String key = "screen=LdbDelete&hostInterface=sap&table=MATERIALS&command=Save&KEY_MATNR=M-100&FLD_MATNR=M-100&FLD_MAKTX=x";
		// Removing M-100 lets the import be seen to bring it back.
		post (key);
		String rows = "screen=LdbDetail&hostInterface=sap&table=MATERIALS&command=LdbDetail&FLDINC_MATNR=Y";
		assertFalse (post (rows).contains ("M-100"));
		String page = upload (list + "&command=LdbImport", "importFile", "vti_ldb_data.zip", export, "B0");
		assertTrue (page.contains (Resources.get ("VTI_HTML_MSGFMT_LDB_IMPORT_SUCCESS")));
		assertTrue (post (rows).contains ("M-100"));

		// Waits start from this length, so the startup download's finish line does not satisfy
		// them.
		int logLength = log ().length ();
		String[] actions = {"DownloadTable", "RefreshTable", "UploadTable"};
		// Task codes from DOWNLOAD to UPLOAD are taken as consecutive, so task - DOWNLOAD indexes
		// actions: DOWNLOAD maps to "DownloadTable". Each wait searches from the same logLength.
		for (int task = VtiLdbRequest.DOWNLOAD; task <= VtiLdbRequest.UPLOAD; task++) {
			assertTrue (post (list + "&command=" + actions[task - VtiLdbRequest.DOWNLOAD] + "&table=MATERIALS").contains ("TBLINC_MATERIALS"));
			waitForLdbTask (task, logLength);
		}
	}

	@Test
	public void commandPortStatusThreadsTraceAndUnknown () throws Exception {
		assertTrue (exchange (commandPort, "STATUS\r\n", null).startsWith ("Server "));
		// Lower-case "threads" is accepted too.
		assertTrue (exchange (commandPort, "threads\r\n", null).contains ("Heartbeat ("));
		assertTrue (exchange (commandPort, "TRACEPLUS\r\n", null).contains (Resources.get ("VTI_MSGFMT_TRACE_ENABLED", Integer.toString (VtiServer.getTraceLevel ()))));
		// The test expects the flag to be off after two decrements following the one increment.
		exchange (commandPort, "TRACEMINUS\r\n", null);
		exchange (commandPort, "TRACEMINUS\r\n", null);
		assertFalse (VtiServer.getTraceFlag ());
		// Command port replies end with "\n\r" in that order.
		assertEquals (Resources.get ("VTI_MSGFMT_UNKNOWN_COMMAND", "BOGUS") + "\n\r", exchange (commandPort, "BOGUS\r\n", null));
	}

	@Test
	public void commandPortGetAndPutConfig () throws Exception {
		assertTrue (exchange (commandPort, "GETCONFIG\r\n", null).contains ("[CommandPort:c]"));
		// A file name given goes into the folder of the active config.
		File target = new File (VtiTestServer.directory, "put.cfg");
		String config = "[General]\nServerId = PUT\n";
		// The command line gives the body length and a file name, and the body follows on the same
		// connection. length() equals the byte count because the text is ASCII.
		assertTrue (exchange (commandPort, "PUTCONFIG " + config.length () + " put.cfg\r\n" + config, null).contains (Resources.get ("VTI_MSGFMT_CONFIG_FILE_WRITTEN")));
		assertTrue (read (target).contains ("ServerId = PUT"));
	}

	@Test
	public void commandPortRelayOpenAndClose () throws Exception {
		// With no end mark, exchange returns only when the server closes, so each command has been
		// answered before the connection list is checked.
		exchange (commandPort, "RELAYOPEN\r\n", null);
		assertTrue (hasRelayConnection ());
		exchange (commandPort, "RELAYCLOSE\r\n", null);
		assertFalse (hasRelayConnection ());
	}

	@Test
	public void commandPortBackups () throws Exception {
		assertEquals ("START\n\rFINISH\n\r", exchange (commandPort, "BACKUP\r\n", null));
		assertEquals ("START\n\rFINISH\n\r", exchange (commandPort, "BACKUPINCR\r\n", null));
		// Backup names include "_full".
		assertTrue (java.util.Arrays.toString (new File (VtiTestServer.directory, "backups").list ()).contains ("_full"));
	}

	/** Runs last: Stop and Restart end the main loop; finalise then leaves the marker file. */
	@Test
	public void zStopAndRestartLeaveTheirMarkerFile () throws Exception {
		// Marker files are looked for in the working directory.
		File restart = new File ("restart.vti"), shutdown = new File ("shutdown.vti");
		try {
			assertTrue (post ("screen=Status&command=Stop").contains (Resources.get ("VTI_HTML_MSGFMT_STOPPED")));
			// After the web Stop, the command port still answers STOP.
			assertEquals (Resources.get ("VTI_MSGFMT_STOPPING") + "\n\r", exchange (commandPort, "STOP\r\n", null));
			assertTrue (VtiServer.finished ());
			// The flag is read by reflection, since no getter is used for it.
			Field restartFlag = VtiServer.class.getDeclaredField ("restart");
			restartFlag.setAccessible (true);
			assertFalse (restartFlag.getBoolean (null));
			assertTrue (post ("screen=Status&command=Restart").contains (Resources.get ("VTI_HTML_MSGFMT_RESTARTING")));
			assertTrue (restartFlag.getBoolean (null));
			assertEquals (Resources.get ("VTI_MSGFMT_RESTARTING") + "\n\r", exchange (commandPort, "RESTART\r\n", null));
			VtiServer.finalise ();
			// Restart set the flag, so finalise leaves restart.vti and no shutdown.vti.
			assertTrue (restart.exists () && !shutdown.exists ());
		} finally {
			// Deleted in finally so that a later run starts without a leftover marker.
			restart.delete ();
		}
	}

	/** Waits until the log, from the given length on, tells that the task on MATERIALS finished. */
	private static void waitForLdbTask (int task, int from) throws Exception {
		// Built from the same resource and arguments the server logs with, so it matches whatever
		// text the bundle holds.
		String finished = Resources.get ("VTI_MSGFMT_LDB_TASK_FINISH", new Object[] {VtiLdbRequest.getTaskDescription (task), "MATERIALS", "sap"});
		while (!log ().substring (from).contains (finished))
			Thread.sleep (100);
	}

	private static String log () throws Exception {
		return read (new File (VtiTestServer.directory, "log/vti.log"));
	}

	private static String read (File file) throws Exception {
		return new String (Files.readAllBytes (file.toPath ()), "UTF-8");
	}

	private static boolean hasRelayConnection () {
		for (java.util.Enumeration connections = VtiConnectionManager.getConnections (); connections.hasMoreElements ();)
			if (connections.nextElement () instanceof VtiRelayConnection)
				return true;
		return false;
	}

	/** Posts a url-encoded form to the control port as a browser does and returns the whole response. */
	private static String post (String form) throws Exception {
		return postTo (httpPort, form);
	}

	private static String postTo (int port, String form) throws Exception {
		// form.length() is the byte count because URL-encoded forms are ASCII.
		return http (port, "POST /", "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length () + "\r\n\r\n" + form);
	}

	/** Posts the form fields and one file as multipart/form-data, with the boundary parameter as given. */
	private static String upload (String form, String field, String fileName, String content, String boundary) throws Exception {
		StringBuffer body = new StringBuffer ();
		// replaceFirst turns the first '=' into the closing quote and blank line, so
		// "screen=Files" becomes part name "screen" with body "Files". Any later '=' stays in the
		// value.
		for (String pair : form.split ("&"))
			body.append ("--B0\r\nContent-Disposition: form-data; name=\"" + pair.replaceFirst ("=", "\"\r\n\r\n") + "\r\n");
		// The body always uses --B0 delimiters; the boundary argument changes only the header,
		// quoted or not.
		body.append ("--B0\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + content + "\r\n--B0--\r\n");
		// body.length() counts characters, which match bytes since exchange sends one ISO-8859-1
		// byte per character.
		return http (httpPort, "POST /", "Content-Type: multipart/form-data; boundary=" + boundary + "\r\nContent-Length: " + body.length () + "\r\n\r\n" + body);
	}

	private static String http (int port, String requestLine, String rest) throws Exception {
		// An empty rest ends the headers with a blank line; otherwise rest supplies its own
		// headers, blank line and body.
		return exchange (port, requestLine + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\n" + (rest.length () == 0 ? "\r\n" : rest), null);
	}

	/** Sends the text (ISO-8859-1) and reads until the end mark, or until the server closes. */
	private static String exchange (int port, String text, String endMark) throws Exception {
		Socket socket = new Socket ("127.0.0.1", port);
		socket.setSoTimeout (20000);
		socket.getOutputStream ().write (text.getBytes ("ISO-8859-1"));
		InputStream input = socket.getInputStream ();
		ByteArrayOutputStream output = new ByteArrayOutputStream ();
		// Each step decodes the whole output so far; the loop stops when the end mark appears or
		// read returns -1 at close.
		for (int c; (endMark == null || output.toString ("ISO-8859-1").indexOf (endMark) < 0) && (c = input.read ()) >= 0;)
			output.write (c);
		socket.close ();
		return output.toString ("ISO-8859-1");
	}
}
