/*
 * Checks the server's start from example/vti.cfg in two ways. The first test runs VtiServer in its
 * own JVM from a temp folder holding a copy of the config, expects exit code 1, and reads the log
 * for the licence message. The second maps the example's ports to free ones, starts the parts
 * through VtiTestServer and connects to each port.
 */
package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The server's start from the example config: the real start stops at the licence check, and the
 * parts behind it open every port the example names.
 */
public class VtiServerStartTest {
	@Test(timeout = 60000)
	public void startStopsAtTheLicenceCheck () throws Exception {
		File directory = Files.createTempDirectory ("vtistart").toFile ();
		Files.copy (new File ("example/vti.cfg").toPath (), new File (directory, "vti.cfg").toPath (),
			StandardCopyOption.REPLACE_EXISTING);
		Process process = new ProcessBuilder (new File (System.getProperty ("java.home"), "bin/java").getPath (),
			"-cp", System.getProperty ("java.class.path"), "au.com.velvaza.vti.VtiServer", "vti.cfg")
			.directory (directory).redirectErrorStream (true).start ();
		// Reading all output before waitFor keeps the child from blocking on a full pipe.
		String output = new String (process.getInputStream ().readAllBytes (), "UTF-8");
		assertEquals (output, 1, process.waitFor ());
		String log = new String (Files.readAllBytes (new File (directory, "log").listFiles ()[0].toPath ()), "UTF-8");
		assertTrue (log, log.contains ("Java version") && log.contains ("Licence file not found."));
	}

	@Test(timeout = 60000)
	public void partsBehindTheLicenceOpenTheExamplePorts () throws Exception {
		String config = new String (Files.readAllBytes (new File ("example/vti.cfg").toPath ()), "UTF-8");
		int[] ports = new int[8];
		for (int i = 0; i < ports.length; i++) {
			ports[i] = VtiTestServer.freePort ();
			// For i = 3, "Port = 20103" becomes a free port.
			config = config.replace ("Port = 2010" + i, "Port = " + ports[i]);
		}
		// The escaped dollar writes a literal "${dir}", so "= log" becomes "= ${dir}/log", which
		// start replaces with its folder.
		config = config.replaceAll ("= (log|storage|images|backup|poll|print)", "= \\${dir}/$1")
			.replace ("= label.txt", "= " + new File ("example/label.txt").getAbsolutePath ());
		VtiTestServer.start (config);
		for (int i = 1; i < ports.length; i++) {
			new Socket ("127.0.0.1", ports[i]).close ();
		}
	}
}
