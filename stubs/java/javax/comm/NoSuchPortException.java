/*
 * Stand-in for javax.comm (not served by any registry): thrown when no serial port has the name.
 */
package javax.comm;

public class NoSuchPortException extends Exception {
	public NoSuchPortException (String portName) {
		super (portName);
	}
}
