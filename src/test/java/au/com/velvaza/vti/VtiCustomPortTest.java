package au.com.velvaza.vti;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.Socket;

import org.junit.Test;

/**
 * Custom port: four ports with the exit below, one per input message type; each message
 * the port's input handler cuts out reaches the exit, whose reply goes back on the connection.
 */
public class VtiCustomPortTest {
	/** Replies to each message with the message in angle brackets. */
	public static final class BracketExit extends VtiCustomPortExit {
		public int processInput (String input, byte[] rawInput) {
			write ("<" + input + ">");
			return 0;
		}
	}

	@Test(timeout = 30000)
	public void exitAnswersEachMessageOfEveryInputType () throws Exception {
		String[] types = {"delimited", "fixed\nInputFixedLength = 3", "offset\nInputOffsetStart = 0\nInputOffsetLength = 2", "unformatted"};
		int[] ports = new int[types.length];
		StringBuffer config = new StringBuffer ("[Log]\nLogFileDirectory = ${dir}/log\n[Storage]\nStorageType = file\n"
			+ "RootDirectory = ${dir}/storage\n[Network]\nUseNativeSockets = no\n");
		for (int i = 0; i < types.length; i++) {
			ports[i] = VtiTestServer.freePort ();
			config.append ("[CustomPort:" + i + "]\nPort = " + ports[i] + "\nCustomPortExit = " + BracketExit.class.getName ()
				+ "\nInputMessageType = " + types[i] + "\n");
		}
		VtiTestServer.start (config.toString ());
		assertEquals ("<ab><cd>", exchange (ports[0], "ab\r\ncd\n", 8));
		assertEquals ("<abc><def>", exchange (ports[1], "abcdef", 10));
		assertEquals ("<05abc><04xy>", exchange (ports[2], "05abc04xy", 13));
		assertEquals ("<hello>", exchange (ports[3], "hello", 7));
	}

	/** Writes the text to a new connection and reads the given number of characters back. */
	private static String exchange (int port, String text, int length) throws Exception {
		Socket socket = new Socket ("127.0.0.1", port);
		socket.setSoTimeout (10000);
		socket.getOutputStream ().write (text.getBytes ());
		InputStream in = socket.getInputStream ();
		StringBuffer reply = new StringBuffer ();
		while (reply.length () < length) {
			reply.append ((char)in.read ());
		}
		socket.close ();
		return reply.toString ();
	}
}
