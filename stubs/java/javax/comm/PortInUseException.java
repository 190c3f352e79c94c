/*
 * Stand-in for javax.comm (not served by any registry): thrown when a serial port cannot be opened
 * because another owner holds it.
 */
package javax.comm;

public class PortInUseException extends Exception {
	public String currentOwner;

	public PortInUseException (String currentOwner) {
		super (currentOwner);
		this.currentOwner = currentOwner;
	}
}
