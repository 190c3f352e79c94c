/*
 * Stand-in for the maker's "skysys" JNI library (not in the tree): stubs/native/skysys.c forwards
 * the native methods of au.com.velvaza.ecssdk.system.SystemUtil that the server calls to this
 * class. Backup writes the files under the listed items that changed since a date into an archive
 * of its own (per file: path, modification time, length, bytes; an empty path ends it) and, for
 * an incremental backup, the paths of all existing files as an index, one a line. Restore writes
 * an archive's files back, or with an index deletes the files under the items it no longer lists.
 */
package standin;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public final class SkySys {
	public static int getProcessId () {
		return (int) ProcessHandle.current ().pid ();
	}

	public static String getDirPath (String qfName) {
		return new File (qfName).getParent ();
	}

	public static String[] listRootDirs () {
		File[] roots = File.listRoots ();
		String[] paths = new String[roots.length];
		for (int i = 0; i < roots.length; i++) {
			paths[i] = roots[i].getPath ();
		}
		return paths;
	}

	/**
	 * Archives the files under the items modified at or after "since" (GMT yyyyMMddHHmmss, null for
	 * all) into os, and lists every file under the items into es when es is not null. Returns
	 * whether any file was archived.
	 */
	public static boolean backup (OutputStream os, OutputStream es, String[] items, boolean incremental, String since) throws IOException {
		long sinceTime = 0;
		if (since != null) {
			SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
			format.setTimeZone (TimeZone.getTimeZone ("GMT"));
			try {
				sinceTime = format.parse (since).getTime ();
			} catch (ParseException e) {
				throw new IOException (e);
			}
		}
		Vector files = listFiles (items);
		DataOutputStream out = new DataOutputStream (os);
		boolean written = false;
		for (int i = 0; i < files.size (); i++) {
			File file = (File) files.elementAt (i);
			if (file.lastModified () >= sinceTime) {
				out.writeUTF (file.getPath ());
				out.writeLong (file.lastModified ());
				out.writeLong (file.length ());
				FileInputStream in = new FileInputStream (file);
				in.transferTo (out);
				in.close ();
				written = true;
			}
			if (es != null) {
				es.write ((file.getPath () + "\n").getBytes ("UTF-8"));
			}
		}
		out.writeUTF ("");
		out.flush ();
		return written;
	}

	/**
	 * Writes back the files of an archive, or, when the stream is an index, deletes the files under
	 * the items that the index does not list.
	 */
	public static void restore (InputStream is, String[] items, boolean incremental, boolean index) throws IOException {
		if (index) {
			Hashtable listed = new Hashtable ();
			BufferedReader reader = new BufferedReader (new InputStreamReader (is, "UTF-8"));
			for (String line = reader.readLine (); line != null; line = reader.readLine ()) {
				listed.put (line, line);
			}
			Vector files = listFiles (items);
			for (int i = 0; i < files.size (); i++) {
				File file = (File) files.elementAt (i);
				if (!listed.containsKey (file.getPath ())) {
					file.delete ();
				}
			}
			return;
		}
		DataInputStream in = new DataInputStream (is);
		for (String path = in.readUTF (); path.length () > 0; path = in.readUTF ()) {
			File file = new File (path);
			long modified = in.readLong ();
			byte[] data = new byte[(int) in.readLong ()];
			in.readFully (data);
			if (file.getParentFile () != null) {
				file.getParentFile ().mkdirs ();
			}
			FileOutputStream out = new FileOutputStream (file);
			out.write (data);
			out.close ();
			file.setLastModified (modified);
		}
	}

	/** Returns the files under the items (an item may be a file), depth first. */
	private static Vector listFiles (String[] items) {
		Vector files = new Vector ();
		for (int i = 0; i < items.length; i++) {
			addFiles (new File (items[i]), files);
		}
		return files;
	}

	private static void addFiles (File file, Vector files) {
		File[] children = file.listFiles ();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				addFiles (children[i], files);
			}
		} else if (file.isFile ()) {
			files.addElement (file);
		}
	}
}
