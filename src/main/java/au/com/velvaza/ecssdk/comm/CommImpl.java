/*
 * Serial-port contract shared by JavaCommImpl and NativeCommImpl: connect, disconnect, a
 * status-returning read and two write forms.
 */
package au.com.velvaza.ecssdk.comm;

public abstract class CommImpl
{

	public abstract boolean connect();
	public abstract void disconnect();

	public abstract int read();
	public abstract void write(char c, boolean flush);
	public abstract void write(byte[] buf, int offset, int length);
	
}
