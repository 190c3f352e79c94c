package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Print templates, server exits and user exits. A server exit named in the config
 * hears the start, the host interfaces connecting and failing, a backup and the stop. A browser
 * session on the HTTP application port runs the stand-in host's application, whose check event
 * (given a Java exit in a copy of the data) calls a user exit; the exit fills a print template from
 * the screen, which is written to a work file and printed by a command (cat standing in for the
 * printer).
 */
public class VtiExitTest {
	/** The events heard by the exits, in order. */
	static final Vector events = new Vector ();

	private static File folder;
	private static int httpPort;

	/** Records every event it hears. */
	public static class Recorder extends VtiServerExit {
		public void start () {
			events.addElement ("start");
		}

		public void stop () {
			events.addElement ("stop");
		}

		public void connected (String hostInterface) {
			events.addElement ("connected " + hostInterface);
		}

		public void disconnected (String hostInterface) {
			events.addElement ("disconnected " + hostInterface);
		}

		public void backupRestoreStart (int task) {
			events.addElement ("backup start " + task);
		}

		public void backupRestoreFinish (int task, boolean isBackupInError) {
			events.addElement ("backup finish " + task + (isBackupInError ? " error" : " ok"));
		}
	}

	@BeforeClass
	public static void start () throws Exception {
		folder = Files.createTempDirectory ("exits").toFile ();
		new File (folder, "data").mkdirs ();
		Files.write (new File (folder, "label.txt").toPath (), "&MATNR& qty &QTY:5ZR& plant &PLANT&\n".getBytes ());
		// The stand-in's data, with an exit prefix and package for the version and a Java exit on
		// the check event: the exit class is prefix + process letter + suffix, "Testvchk".
		int hostPort = VtiTestServer.startHost ();
		VtiTestServer.editHostData ("IT_VERS", "|VERDS=", "|EXIT_PFX=Test|JAVA_PKG=au.com.velvaza.vti|VERDS=");
		VtiTestServer.editHostData ("IT_EVENT", "ACTION=CHECK|", "ACTION=CHECK|JAVA_EXIT=X|EXIT_SFX=chk|");
		httpPort = VtiTestServer.freePort ();
		VtiTestServer.start ("[Storage]\nStorageType = file\nRootDirectory = ${dir}/storage\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + hostPort + "\n"
			+ "[HostInterface:down]\nType = xml\nHost = 127.0.0.1\nPort = " + VtiTestServer.freePort () + "\n"
			+ "[HttpApplicationPort:main]\nPort = " + httpPort + "\nHostInterface = sap\n"
			+ "[ServerExits]\n" + Recorder.class.getName () + " = yes\n"
			+ "[Backup]\nBackupDirectory = " + folder + "/backups\nFullBackupItems = " + folder + "/data\n"
			+ "[PrintTemplate:label]\nTemplateFileName = " + folder + "/label.txt\nWorkDirectory = " + folder + "/work\n"
			+ "PrintCommand = cat &filepath& > " + folder + "/&PRINTER&.out\nSubstitutionVariable:PLANT = 1000\n");
	}

	/** Stops the server as its main thread does when the main loop ends. */
	@AfterClass
	public static void stop () throws Exception {
		VtiServer.shutdown ();
		VtiServer.finalise ();
		assertTrue (events.contains ("stop"));
	}

	/** Waits up to 20 seconds for an exit to hear the event. */
	private static boolean heard (String event) throws Exception {
		for (int i = 0; i < 200 && !events.contains (event); i++)
			Thread.sleep (100);
		return events.contains (event);
	}

	@Test
	public void serverExitHearsStartConnectionsAndBackup () throws Exception {
		assertTrue (heard ("connected sap"));
		assertTrue (heard ("disconnected down"));
		assertTrue (heard ("start"));
		VtiExitBackupRestoreRequest backup = new VtiExitBackupRestoreRequest (VtiExitBackupRestoreRequest.BACKUP_FULL, true);
		backup.submit (true, true);
		assertTrue (backup.getSuccessfulFlag ());
		assertTrue (heard ("backup finish 1 ok"));
		assertTrue (events.indexOf ("backup start 1") < events.indexOf ("backup finish 1 ok"));
	}

	@Test(expected = VtiExitException.class)
	public void unknownVariableFailsThePrint () throws Exception {
		VtiExit.invokePrintTemplate ("label", new VtiExitKeyValuePair[] {new VtiExitKeyValuePair ("QTY", "1")});
	}

	@Test
	public void checkKeyCallsUserExitThatPrintsInBrowserSession () throws Exception {
		assertTrue (VtiTestServer.waitForApplications (20000));
		String page = http ("appNum=1&verNum=1");
		page = http ("localSessionId=" + hidden (page, "localSessionId") + "&htmlPageCount=" + hidden (page, "htmlPageCount")
			+ "&SLINE_MATNR=M-100&fkey=F2");
		assertTrue (events.contains ("user exit M-100"));
		assertTrue (events.toString (), events.contains ("materials 3"));
		assertTrue (page, page.toUpperCase ().indexOf ("VALUE=\"HEX BOLT M8 CHECKED\"") >= 0);
		assertEquals ("M-100 qty 00001 plant 1000\n", new String (Files.readAllBytes (new File (folder, "lp1.out").toPath ())));
		assertEquals (0, new File (folder, "work").list ().length);
	}

	/** Posts the form to the HTTP application port and returns the page. */
	private static String http (String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL ("http://127.0.0.1:" + httpPort + "/").openConnection ();
		connection.setDoOutput (true);
		OutputStream out = connection.getOutputStream ();
		out.write (form.getBytes ());
		out.close ();
		InputStream in = connection.getInputStream ();
		String page = new String (in.readAllBytes ());
		in.close ();
		return page;
	}

	private static String hidden (String page, String name) {
		Matcher matcher = Pattern.compile ("name=\"?" + name + "\"?[^>]*value=\"?([^\" >]*)").matcher (page);
		assertTrue (page, matcher.find ());
		return matcher.group (1);
	}
}

/**
 * The user exit on the check event: marks the description the local database check found and
 * prints a label from the screen's fields on printer "lp1", then counts the local database's
 * materials.
 */
class Testvchk extends VtiUserExit {
	public VtiUserExitResult execute () throws VtiExitException {
		VtiExitTest.events.addElement ("user exit " + getScreenField ("MATNR").getFieldValue ());
		VtiUserExitScreenField description = getScreenField ("MAKTX");
		description.setFieldValue (description.getFieldValue () + " checked");
		VtiUserExitScreenField[] fields = getScreenFields ();
		VtiExitKeyValuePair[] values = new VtiExitKeyValuePair[fields.length];
		for (int i = 0; i < fields.length; i++)
			values[i] = new VtiExitKeyValuePair (fields[i].getFieldId (), fields[i].getFieldValue ());
		invokePrintTemplate ("label", new VtiExitKeyValuePair[] {new VtiExitKeyValuePair ("PRINTER", "lp1")}, values);
		// Counts the local database's materials, in no particular order (no order given).
		final int[] materials = new int[1];
		getLocalDatabaseTable ("MATERIALS").processAllRows ((VtiExitLdbOrderSpecification)null, new VtiExitLdbRowProcessor () {
			public boolean processRow (VtiExitLdbTable table, VtiExitLdbTableRow row) {
				materials[0]++;
				return true;
			}
		});
		VtiExitTest.events.addElement ("materials " + materials[0]);
		return null;
	}
}
