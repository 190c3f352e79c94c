package au.com.velvaza.ecssdk.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Handlers come and go while the server runs, for example the command port's transient one.
 */
public class LogTest {
	@Test
	public void removingAHandlerTwiceLeavesNoHandler() {
		LogHandler handler = new LogHandler() {
			public void handleLogMessage(int messageType, int messageId, int messageNumber,
					String messageText, Throwable throwable, Object[] params) {
			}
		};
		Log.addHandler(handler);
		Log.removeHandler(handler);
		Log.removeHandler(handler);
		assertEquals(0, Log.getHandlerCount());
	}
}
