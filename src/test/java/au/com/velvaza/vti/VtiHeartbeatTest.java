package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.storage.StorageHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Heartbeat and host commands: commands queued at the SAP host stand-in run and their
 * status goes back with the next heartbeat; the server id and group the host sets are kept. The
 * commands that end the server run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VtiHeartbeatTest {
	/** The data folder of the SAP host stand-in. */
	private static File host;

	/** The storage folder, which holds a command from before the start. */
	private static File storage;

	@BeforeClass
	public static void start () throws Exception {
		int relayPort = VtiTestServer.freePort ();
		int hostPort = VtiTestServer.startHost ();
		host = VtiTestServer.hostData;
		// The host gives the server its id and group with each heartbeat.
		Files.write (new File (host, "HEARTBEAT.txt").toPath (), "SERVERID=HOSTID|SERVGROUP=HOSTGRP\n".getBytes ());
		// A command the host sent before a restart is still pending in storage.
		storage = Files.createTempDirectory ("vtistorage").toFile ();
		ConfigFile storageConfig = new ConfigFile ();
		storageConfig.setString ("Storage", "!ECSSDK_CFGKEY_STORAGE_TYPE", "file");
		storageConfig.setString ("Storage", "!ECSSDK_CFGKEY_STORAGE_ROOT_DIRECTORY", storage.getPath ());
		StorageHandler handler = StorageHandler.makeFromConfigFile (storageConfig, "Storage", "Storage");
		VtiHeartbeatCommand pending = new VtiHeartbeatCommand (1, 50, "CONFIG_SAVE", new String[] {"", "", ""}, "PENDING");
		handler.checkTable (pending.getStorageTable (), true, false);
		handler.store (pending);
		handler.close (true);
		VtiTestServer.start ("[Storage]\nStorageType = file\nRootDirectory = " + storage + "\n"
			+ "[Network]\nUseNativeSockets = no\n[Heartbeat]\nHeartbeatInterval = 1\n"
			+ "[HostInterface:sap]\nType = xml\nHost = 127.0.0.1\nPort = " + hostPort + "\n"
			+ "[BinaryFiles]\nFileLocation:IMAGES = ${dir}/images\nDownloadDirectory = ${dir}/downloads\n"
			+ "[RelayPort:hub]\nPort = " + relayPort + "\n[RelayConnection]\nRelayHost = 127.0.0.1\nRelayPort = " + relayPort + "\n");
	}

	/** Queues the commands at the host and waits until each has gone back as completed. */
	private static void runCommands (String[] commands) throws Exception {
		StringBuffer queue = new StringBuffer ();
		for (int i = 0; i < commands.length; i++) {
			queue.append ("COMMAND_NUMBER=" + (i + 1) + "|COMMAND=" + commands[i] + "|STATUS=PENDING\n");
		}
		Files.write (new File (host, "COMMANDS.txt").toPath (), queue.toString ().getBytes ());
		for (int i = 0; i < commands.length; i++) {
			awaitCompleted (i + 1, commands[i].split ("\\|")[0]);
		}
	}

	/** Waits until the command has gone back to the host as completed. */
	private static void awaitCompleted (int number, String command) throws Exception {
		File statuses = new File (host, "STATUSES.txt");
		String sent = "(?s).*COMMAND_NUMBER=0*" + number + "\\|COMMAND=" + command + "\\|[^\n]*STATUS=COMPLETED\n.*";
		while (!statuses.exists () || !new String (Files.readAllBytes (statuses.toPath ())).matches (sent)) {
			Thread.sleep (100);
		}
	}

	@Test(timeout = 60000)
	public void a_commandsRunAndReportTheirStatus () throws Exception {
		String[] commands = {"APP_CHECK", "APP_SYNCH|PARAMETER1=1|PARAMETER2=1", "BINARY_CHECK",
			"CONFIG_CHANGE|PARAMETER1=General|PARAMETER2=Application|PARAMETER3=7", "CONFIG_SAVE",
			"LDB_DOWNLOAD|PARAMETER1=MATERIALS", "LDB_REFRESH|PARAMETER1=MATERIALS", "LDB_UPLOAD|PARAMETER1=MATERIALS",
			"RELAY_OPEN", "RELAY_CLOSE", "TRACE_PLUS", "TRACE_MINUS"};
		runCommands (commands);
		awaitCompleted (50, "CONFIG_SAVE");
		String config = new String (Files.readAllBytes (new File (VtiTestServer.directory, "vti.cfg").toPath ()));
		assertTrue (config, config.matches ("(?s).*Application *= *7.*"));
		assertTrue (config, config.matches ("(?s).*ServerId *= *HOSTID.*") && config.matches ("(?s).*ServerGroup *= *HOSTGRP.*"));
		assertEquals ("HOSTID", VtiServer.getServerId ());
		String ldb = new String (Files.readAllBytes (new File (host, "ldb/MATERIALS.txt").toPath ()));
		assertTrue (ldb, ldb.split ("MATNR=M-100").length == 3);
		while (new File (storage, "vti_hbcmd").list ().length > 0) {
			Thread.sleep (100);
		}
	}

	@Test(timeout = 60000)
	public void b_restartDisableAndStopEndTheServer () throws Exception {
		VtiTestServer.setField ("licenseFileName", new File (VtiTestServer.directory, "license.dat").getPath ());
		runCommands (new String[] {"RESTART", "DISABLE", "STOP"});
		while (!VtiServer.finished ()) {
			Thread.sleep (100);
		}
		Field restart = VtiServer.class.getDeclaredField ("restart");
		restart.setAccessible (true);
		assertTrue (restart.getBoolean (null));
		String config = new String (Files.readAllBytes (new File (VtiTestServer.directory, "vti.cfg").toPath ()));
		assertTrue (config, config.matches ("(?s).*Disabled *= *true.*"));
	}
}
