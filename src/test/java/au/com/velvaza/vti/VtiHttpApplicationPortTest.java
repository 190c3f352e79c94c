package au.com.velvaza.vti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HTTP application port: a browser runs the SAP host stand-in's demo application as HTML
 * pages (gzip-compressed when the browser takes it), posting the form's session id, fields and
 * pressed key; /bfiles/ serves binary files.
 */
public class VtiHttpApplicationPortTest {
	private static int port;

	@BeforeClass
	public static void start () throws Exception {
		port = VtiTestServer.freePort ();
		VtiTestServer.start ("[General]\nServerId=HTTPTEST\nApplication=1\nVersion=1\n"
			+ "[Storage]\nStorageType=file\nRootDirectory=${dir}/storage\n[Network]\nUseNativeSockets=no\n"
			+ "[HostInterface:sap]\nType=xml\nHost=127.0.0.1\nPort=" + VtiTestServer.startHost () + "\n"
			+ "[BinaryFiles]\nFileLocation:IMAGES=${dir}/images\n"
			+ "[HttpApplicationPort:main]\nPort=" + port + "\nHostInterface=sap\n");
		assertTrue (VtiTestServer.waitForApplications (60000));
	}

	@Test
	public void browserRunsTheApplication () throws Exception {
		String page = get ("/", null, 200);
		assertEquals ("MAIN", value (page, "functionId"));
		String session = "localSessionId=" + value (page, "localSessionId") + "&htmlPageCount=";
		page = get ("/", session + value (page, "htmlPageCount") + "&SLINE_MATNR=M-200&SLINE_QTY=7&fkey=ENTER", 200);
		assertEquals ("RESULT", value (page, "functionId"));
		assertEquals ("M-200", value (page, "SLINE_MATNR"));
		assertEquals ("7", value (page, "SLINE_QTY"));
		assertTrue (page.contains ("value=\"120\""));
		// A form from an older page gets the current page back without being submitted.
		assertEquals ("RESULT", value (get ("/", session + "1&fkey=ENTER", 200), "functionId"));
	}

	@Test
	public void binaryFiles () throws Exception {
		assertArrayEquals (FileUtil.readFileBytes ("stubs/saphost-data/files/LOGO"),
			get ("/bfiles/LOGO", null, 200).getBytes ("ISO-8859-1"));
		get ("/bfiles/NONE", null, 404);
		get ("/vti.cfg", null, 403);
	}

	/** Returns the value of the named input on the page. */
	private static String value (String page, String name) {
		Matcher matcher = Pattern.compile ("name=\"" + name + "\"[^>]*value=\"([^\"]*)\"").matcher (page);
		assertTrue (name, matcher.find ());
		return matcher.group (1);
	}

	/** Sends a GET, or a form POST when there is a form, checks the status and returns the body. */
	private static String get (String file, String form, int status) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL ("http://127.0.0.1:" + port + file).openConnection ();
		connection.setRequestProperty ("Accept-Encoding", "gzip");
		if (form != null) {
			connection.setDoOutput (true);
			OutputStream output = connection.getOutputStream ();
			output.write (form.getBytes ("UTF-8"));
			output.close ();
		}
		assertEquals (status, connection.getResponseCode ());
		InputStream input = status == 200 ? connection.getInputStream () : connection.getErrorStream ();
		if ("gzip".equals (connection.getContentEncoding ()))
			input = new GZIPInputStream (input);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream ();
		for (int b; (b = input.read ()) >= 0;)
			bytes.write (b);
		return bytes.toString ("ISO-8859-1");
	}
}
