package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Backup and restore through the "skysys" native stand-in: a full and an incremental
 * backup requested from the running manager, as the command port's BACKUP and BACKUPINCR do, then
 * a restore through the offline VtiBackupRestoreManager.main.
 */
public class VtiBackupRestoreTest {
	@Test
	public void backupsAndRestoreBringBackTheLatestFiles() throws Exception {
		Resources.addBundle ("vti");
		File directory = Files.createTempDirectory ("backup").toFile ();
		File data = new File (directory, "data");
		File backups = new File (directory, "backups");
		new File (data, "sub").mkdirs ();
		write (new File (data, "a.txt"), "first");
		write (new File (data, "sub/b.txt"), "gone later");
		File config = new File (directory, "vti.cfg");
		write (config, "[Backup]\nBackupDirectory=" + backups.getAbsolutePath () + "\nFullBackupItems=" + data.getAbsolutePath () + "\n");
		VtiTestServer.setField ("configFile", new ConfigFile (config));
		new VtiBackupRestoreManager ().start ();

		assertTrue (request (VtiBackupRestoreRequest.BACKUP_FULL));
		write (new File (data, "a.txt"), "second");
		write (new File (data, "c.txt"), "new");
		new File (data, "sub/b.txt").delete ();
		assertTrue (request (VtiBackupRestoreRequest.BACKUP_INCREMENTAL_PREFERRED));
		assertEquals (3, backups.list ().length);

		write (new File (data, "a.txt"), "damaged");
		new File (data, "c.txt").delete ();
		VtiBackupRestoreManager.main (new String[] {"-restore", config.getAbsolutePath ()});
		assertEquals ("second", read (new File (data, "a.txt")));
		assertEquals ("new", read (new File (data, "c.txt")));
		assertFalse (new File (data, "sub/b.txt").exists ());
	}

	/** Schedules a backup request with the running manager and waits for its result. */
	private static boolean request (int task) {
		VtiBackupRestoreRequest request = new VtiBackupRestoreRequest (task, true);
		VtiBackupRestoreManager.scheduleRequest (request, true, true);
		return request.getSuccessfulFlag ();
	}

	private static void write (File file, String text) throws Exception {
		Files.write (file.toPath (), text.getBytes ("UTF-8"));
	}

	private static String read (File file) throws Exception {
		return new String (Files.readAllBytes (file.toPath ()), "UTF-8");
	}
}
