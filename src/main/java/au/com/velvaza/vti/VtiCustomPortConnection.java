package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;

// This class is a connection object used to receive data from and send data to
// a VTI custom port.

public final class VtiCustomPortConnection extends TcpIpConnection {

// The custom exit object used for this connection.

	private VtiCustomPortExit exit;

// Pass the input received on this connection to the exit object and return
// its result. Without an exit object, 0 is returned. If the exit object
// throws, the error is logged and the connection is closed.

	public final int processInput(byte[] rawInput) throws
			ConnectionClosingException {
		String in;

// If there's no exit object, do nothing

		if (exit == null) {
			// With no exit, the input is dropped and 0 is returned.
			return 0;
		}

// Process the input with the exit object

		try {
			in = new String(rawInput);
			// The string was decoded with the platform default charset. rawInput keeps the exact
			// bytes for exits that need another encoding.
			return exit.processInput(in, rawInput);
		} catch (ThreadDeath e) {
			// ThreadDeath passes through. Any other Throwable from the exit is logged and closes
			// this connection.
			throw e;
		} catch (Throwable e) {
			Log.error("!VTI_MSGFMT_CUSTOM_PORT_EXIT_UNCAUGHT_EX", exit
					.getClass().getName(), e);
			throw new ConnectionClosingException();
		}
	}

////////////////////////////////////////////////////////////////////////////
////////////////////////// Assignment Methods //////////////////////////////
////////////////////////////////////////////////////////////////////////////

// Set the custom exit object used for this connection, and this connection as
// the one the exit writes to.

	public final void setExit(VtiCustomPortExit item) {
		exit = item;
		if (item != null) {
			item.setConnection(this);
		}
	}

////////////////////////////////////////////////////////////////////////////
///////////////////////////// Constructor Method //////////////////////////
////////////////////////////////////////////////////////////////////////////

// The constructor. This object is named after the port number and the next
// connection thread number of the VtiCustomPort object that creates it.

	public VtiCustomPortConnection(VtiCustomPort port, Object socket) {
		// The thread name is built from the port number and the port's next connection thread
		// number, which is taken when this object is constructed.
		super("!VTI_THREAD_NAME_CUSTOM_PORT_CONNECTION", Converter
				.integerToString(port.getPortNumber()), Converter
				.integerToString(port.getNextConnectionThreadNumber()), port,
				socket, port.getInputHandler(), true);
	}

	public final String getConnectionTypeNameResourceId() {
		return "VTI_CONN_TYPE_CUSTOM_PORT";
	}
}
