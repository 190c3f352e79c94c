/*
 * Stand-in for javax.comm (not served by any registry): an open communications port.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort {
	public abstract InputStream getInputStream () throws IOException;

	public abstract OutputStream getOutputStream () throws IOException;

	public abstract void close ();
}
