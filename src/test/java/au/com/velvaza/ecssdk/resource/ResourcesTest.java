package au.com.velvaza.ecssdk.resource;

import static org.junit.Assert.assertEquals;

import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every message id the sources name resolves in the bundles, and formats with arguments.
 */
public class ResourcesTest {
	/**
	 * Quoted literals that look like ids but are LDB table and RFC field names.
	 */
	private static final List NOT_IDS = Arrays.asList (new String[] { "VTI_BINARY_HEADER", "VTI_GROUP",
		"VTI_NUMBER_RANGE", "VTI_SERVER_GROUP", "VTI_SERVER_ID" });

	private static final Pattern ID = Pattern.compile ("\"!?((?:VTI|ECSSDK)_[A-Z0-9_]+)\"");

	private static final Pattern PLACEHOLDER = Pattern.compile ("\\{\\d");

	@Test
	public void everyIdResolvesAndFormats () throws Exception {
		Resources.addBundle ("vti");
		TreeSet ids = new TreeSet ();
		Vector dirs = new Vector ();
		dirs.addElement (new File ("src/main/java"));
		while (!dirs.isEmpty ()) {
			File[] files = ((File) dirs.remove (0)).listFiles ();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory ()) {
					dirs.addElement (files[i]);
				} else if (files[i].getName ().endsWith (".java")) {
					// Literals joined with + form one id, as in "!VTI_X" + "_Y".
					String text = FileUtil.readFile (files[i], false).replaceAll ("\"\\s*\\+\\s*\"", "");
					Matcher m = ID.matcher (text);
					while (m.find ()) {
						if (!NOT_IDS.contains (m.group (1))) {
							ids.add (m.group (1));
						}
					}
				}
			}
		}
		Object[] args = new Object[10];
		for (int i = 0; i < args.length; i++) {
			args[i] = "a" + i;
		}
		Vector failed = new Vector ();
		for (Iterator it = ids.iterator (); it.hasNext ();) {
			String id = (String) it.next ();
			try {
				// A stray quote in a value leaves a placeholder unformatted.
				if (PLACEHOLDER.matcher (Resources.getWithExceptions (id, args)).find ()) {
					failed.addElement (id + " (placeholder not formatted)");
				}
			} catch (ResourceNotFoundException e) {
				failed.addElement (id);
			} catch (IllegalArgumentException e) {
				failed.addElement (id + " (" + e.getMessage () + ")");
			}
		}
		assertEquals (failed.size () + " of " + ids.size () + " ids fail: " + failed, 0, failed.size ());
	}
}
