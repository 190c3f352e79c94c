package au.com.velvaza.vti;

// This class is the template to be extended by all custom port exit objects.

public abstract class VtiCustomPortExit extends VtiExit
		implements Cloneable {

// The VtiCustomPortConnection object associated with this object.

	private VtiCustomPortConnection connection;

// Return a duplicate of this object, or null if it can't be cloned.

	final VtiCustomPortExit makeClone() {
		// This class implements Cloneable, so Object.clone() only throws here if a subclass
		// overrides clone() to do so. The default copy is shallow, so fields that refer to mutable
		// objects are shared between the original and its clones.
		VtiCustomPortExit temp;

		try {
			temp = (VtiCustomPortExit) clone();
		} catch (CloneNotSupportedException e) {
			temp = null;
		}
		return temp;
	}

// Called with the input received at the port, both as a string and as raw
// bytes. The returned value is passed back by the connection's
// processInput() method.

	public abstract int processInput(String input, byte[] rawInput);

	public VtiCustomPortExit() {
		super(false);
	}

///////////////////////////////////////////////////////////////////////////////
///////////////////////////// Destructor Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Called when the port finalises. The default implementation returns true.

	public boolean finalise() {
		return true;
	}

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Service Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Write the string "out" to the connection.

	public void write(String out) {
		// The connection is set when the port hands this exit's clone to a new connection. The
		// exit held by the port itself has none.
		connection.write(out);
	}

// Write the array of bytes "out" to the connection.

	public void write(byte[] out) {
		connection.write(out);
	}

// Write "len" bytes of the array "out", starting at position "offset", to the
// connection.

	public void write(byte[] out, int offset, int len) {
		connection.write(out, offset, len);
	}

// Called when the port initialises. The default implementation returns true.

	public boolean initialise() {
		return true;
	}

////////////////////////////////////////////////////////////////////////////
///////////////////////////// Assignment Methods //////////////////////////
////////////////////////////////////////////////////////////////////////////

// Set the connection associated with this object.

	final void setConnection(VtiCustomPortConnection item) {
		connection = item;
	}
}
