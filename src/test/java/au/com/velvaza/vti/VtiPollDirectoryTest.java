package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.resource.Resources;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Poll directories: files dropped into an incoming directory are handled by an exit or by a system
 * command and moved to the archive or error directory, with the manager started from a config the
 * way VtiServer starts it.
 */
public class VtiPollDirectoryTest {
	private static File directory;

	/**
	 * Fails a file whose content is "bad", stops polling of its own directory on "stop", and
	 * passes anything else.
	 */
	public static class TestExit extends VtiPollDirectoryExit {
		public VtiPollDirectoryExitResult execute() throws VtiExitException {
			String content;
			try {
				content = new String(Files.readAllBytes(getFile().toPath()), "UTF-8");
			} catch (Exception x) {
				throw new VtiExitException(x);
			}
			if (content.equals("bad"))
				return new VtiPollDirectoryExitResult(4, "bad content", 0);
			if (content.equals("stop"))
				stopPolling(getPollDirectory().getName(), true);
			return null;
		}
	}

	/**
	 * Orders files by modification time alone, so files of the same time are ties.
	 */
	public static class TimeOrderExit extends TestExit {
		public boolean filePrecedes(File file1, File file2) {
			return file1.lastModified() < file2.lastModified();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Resources.addBundle("vti");
		directory = Files.createTempDirectory("vtipoll").toFile();
		new File(directory, "exitIn").mkdirs();
		new File(directory, "commandIn").mkdirs();
		new File(directory, "copied").mkdirs();
		String section = "[" + Resources.get("VTI_CFGSECT_POLL_DIRECTORY") + ":";
		String common = Resources.get("VTI_CFGKEY_POLL_FREQUENCY") + "=0\n"
			+ Resources.get("VTI_CFGKEY_POLL_FREQUENCY_MILLISECONDS") + "=100\n";
		String config = "[" + Resources.get("VTI_CFGSECT_GENERAL") + "]\n"
			+ section + "exit]\n" + common
			+ key("VTI_CFGKEY_INCOMING_DIRECTORY", "exitIn")
			+ key("VTI_CFGKEY_ARCHIVE_DIRECTORY", "exitArchive")
			+ key("VTI_CFGKEY_ERROR_DIRECTORY", "exitError")
			+ Resources.get("VTI_CFGKEY_POLL_DIRECTORY_EXIT") + "=" + TestExit.class.getName() + "\n"
			+ section + "command]\n" + common
			+ key("VTI_CFGKEY_INCOMING_DIRECTORY", "commandIn")
			+ key("VTI_CFGKEY_ARCHIVE_DIRECTORY", "commandArchive")
			+ Resources.get("VTI_CFGKEY_SYSTEM_COMMAND") + "=cp &filepath& " + new File(directory, "copied") + "\n";
		ConfigFile configFile = new ConfigFile();
		configFile.read(new StringReader(config));
		VtiPollDirectoryManager.processConfigFile(configFile);
		if (VtiPollDirectoryManager.isRequired())
			new VtiPollDirectoryManager().start();
	}

	@AfterClass
	public static void stop() {
		VtiPollDirectoryManager.halt();
	}

	private static String key(String id, String folder) {
		return Resources.get(id) + "=" + new File(directory, folder) + "\n";
	}

	/**
	 * Makes a poll directory from its section as the manager does, but for the test to poll, so
	 * a poll that hangs cannot block the manager.
	 */
	private static VtiPollDirectory pollDirectory(String name, String settings) throws Exception {
		String section = Resources.get("VTI_CFGSECT_POLL_DIRECTORY") + ":" + name;
		ConfigFile configFile = new ConfigFile();
		configFile.read(new StringReader("[" + section + "]\n"
			+ Resources.get("VTI_CFGKEY_POLL_FREQUENCY") + "=0\n"
			+ key("VTI_CFGKEY_INCOMING_DIRECTORY", name + "In")
			+ key("VTI_CFGKEY_ARCHIVE_DIRECTORY", name + "Archive") + settings));
		new File(directory, name + "In").mkdirs();
		return VtiPollDirectory.makeFromConfigFile(configFile, section);
	}

	/**
	 * Writes the file beside the folder and moves it in, so the poller never sees it half written.
	 */
	private static void drop(String folder, String name, String content) throws Exception {
		File temp = new File(directory, name);
		Files.write(temp.toPath(), content.getBytes("UTF-8"));
		assertTrue(temp.renameTo(new File(new File(directory, folder), name)));
	}

	private static boolean waitFor(String folder, String name) throws Exception {
		File file = new File(new File(directory, folder), name);
		for (int i = 0; i < 100 && !file.exists(); i++)
			Thread.sleep(100);
		return file.exists();
	}

	@Test
	public void exitPassesFileToArchive() throws Exception {
		drop("exitIn", "good.txt", "good");
		assertTrue(waitFor("exitArchive", "good.txt"));
		assertFalse(new File(directory, "exitIn/good.txt").exists());
	}

	@Test
	public void exitFailureMovesFileToError() throws Exception {
		drop("exitIn", "bad.txt", "bad");
		assertTrue(waitFor("exitError", "bad.txt"));
		assertFalse(new File(directory, "exitArchive/bad.txt").exists());
	}

	@Test
	public void commandCopiesFile() throws Exception {
		drop("commandIn", "data.txt", "data");
		assertTrue(waitFor("copied", "data.txt"));
		assertTrue(waitFor("commandArchive", "data.txt"));
		assertEquals("data", new String(Files.readAllBytes(new File(directory, "copied/data.txt").toPath()), "UTF-8"));
	}

	@Test
	public void exitStopsAndStartsPolling() throws Exception {
		drop("exitIn", "stop.txt", "stop");
		assertTrue(waitFor("exitArchive", "stop.txt"));
		VtiPollDirectory pollDirectory = VtiPollDirectoryManager.getPollDirectory("exit");
		assertEquals(VtiPollDirectory.STATUS_NOT_POLLING, pollDirectory.getStatus());
		drop("exitIn", "later.txt", "later");
		Thread.sleep(500);
		assertTrue(new File(directory, "exitIn/later.txt").exists());
		new TestExit().startPolling("exit");
		assertTrue(waitFor("exitArchive", "later.txt"));
	}

	@Test(timeout = 20000)
	public void exitOrderWithTiesHandlesAllFiles() throws Exception {
		VtiPollDirectory pollDirectory = pollDirectory("batch",
			Resources.get("VTI_CFGKEY_POLL_DIRECTORY_EXIT") + "=" + TimeOrderExit.class.getName() + "\n");
		// three files of one batch share their time
		String[] names = {"a.txt", "b.txt", "c.txt"};
		for (String name : names) {
			drop("batchIn", name, "good");
			assertTrue(new File(directory, "batchIn/" + name).setLastModified(1700000000000L));
		}
		pollDirectory.poll();
		for (String name : names)
			assertTrue(new File(directory, "batchArchive/" + name).exists());
	}

	@Test(timeout = 20000)
	public void commandWithMuchOutputFinishes() throws Exception {
		// more on stdout and stderr than a pipe holds
		VtiPollDirectory pollDirectory = pollDirectory("loud",
			Resources.get("VTI_CFGKEY_SYSTEM_COMMAND") + "=cat &filepath&; cat &filepath& 1>&2\n");
		drop("loudIn", "big.txt", "a line of command output\n".repeat(8000));
		pollDirectory.poll();
		assertTrue(new File(directory, "loudArchive/big.txt").exists());
		assertFalse(new File(directory, "loudIn/big.txt").exists());
	}
}
