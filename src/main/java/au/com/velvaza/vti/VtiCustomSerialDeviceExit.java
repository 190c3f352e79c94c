package au.com.velvaza.vti;

// This class is the template to be extended by all custom serial device exit
// objects.

public abstract class VtiCustomSerialDeviceExit extends VtiExit {

// The VtiCustomSerialDevice object associated with this object.

	private VtiCustomSerialDevice serialDevice;

// Called with the input received from the device, both as a string and as raw
// bytes. The returned value is passed back by the device's processInput()
// method.

	public abstract int processInput(String input, byte[] rawInput);

	public VtiCustomSerialDeviceExit() {
		super(false);
	}

///////////////////////////////////////////////////////////////////////////////
///////////////////////////// Destructor Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Disconnect the associated device.

	public void disconnect() {
		// serialDevice is only set after the exit has been constructed, so calling this method or
		// write() from a subclass constructor throws NullPointerException.
		serialDevice.disconnect();
	}

// Called when the device finalises. The default implementation returns true.

	public boolean finalise() {
		return true;
	}

///////////////////////////////////////////////////////////////////////////////
//////////////////////////////// Service Methods //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

// Return a VtiExitSerialDevice object based on the object associated with this
// exit object.

	public VtiExitSerialDevice getSerialDevice() {
		// A new wrapper is made on each call, so two calls never return the same object.
		return new VtiExitSerialDevice(serialDevice);
	}

// Write the string "out" to the device.

	public void write(String out) {
		serialDevice.write(out);
	}

// Write the array of bytes "out" to the device.

	public void write(byte[] out) {
		serialDevice.write(out);
	}

// Write "len" bytes of the array "out", starting at position "offset", to the
// device.

	public void write(byte[] out, int offset, int len) {
		serialDevice.write(out, offset, len);
	}

// Called when the device initialises. The default implementation returns true.

	public boolean initialise() {
		return true;
	}

////////////////////////////////////////////////////////////////////////////
///////////////////////////// Assignment Methods //////////////////////////
////////////////////////////////////////////////////////////////////////////

// Set the device associated with this object.

	final void setSerialDevice(VtiCustomSerialDevice item) {
		// This is package-private, so only classes in this package can link an exit to a device.
		serialDevice = item;
	}
}
