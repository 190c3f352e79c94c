/*
 * Stand-in for the maker's "skydial" JNI library (not in the tree): stubs/native/skydial.c forwards
 * the native methods of au.com.velvaza.ecssdk.dialup.Dialup to this class. No modem is dialled: each
 * phonebook entry only keeps its state, connected from connect until disconnect.
 */
package standin;

import au.com.velvaza.ecssdk.dialup.Dialup;

import java.util.Hashtable;

public final class SkyDial {
	private static Hashtable connected = new Hashtable ();

	public static void connect (String phonebookEntryName, String username, String password, boolean connectSilently) {
		connected.put (phonebookEntryName, phonebookEntryName);
	}

	public static void disconnect (String phonebookEntryName, boolean disconnectSilently) {
		connected.remove (phonebookEntryName);
	}

	public static int getStatus (String phonebookEntryName) {
		return connected.containsKey (phonebookEntryName) ? Dialup.CONNECTED : Dialup.DISCONNECTED;
	}
}
