package au.com.velvaza.ecssdk.socket;

import java.io.OutputStream;

/**
    Provides some output stream functionality for 'ecs Connections'.
 <pre>
    Provides output stream functionality by wrapping ecs Connections.

    Must be instantiated with a valid ECS Connection.
 </pre>
**/
public final class ConnectionOutputStream
  extends OutputStream
{

// Private or Protected Fields

// We need a connection to start processing:
  private Connection connection;


// Public Close Methods
  public final void close()
  {
    // Closing the stream closes the whole underlying Connection.
    connection.close();
  }


// Constructors
  public ConnectionOutputStream(Connection connection)
  {
    super();
    this.connection = connection;
  }


// Public Write Methods
  public final void write(int b)
    {
    byte[] ba = new byte[1];
    // Only the low 8 bits of b are written, as the OutputStream.write(int) contract requires.
    ba[0] = (byte) b;
    this.write(ba);
  }

  public final void write(byte[] b)
  {
    connection.write(b);
  }

  public final void write(byte[] b, int off, int len)
  {
    connection.write(b, off, len);
  }


// Nothing is buffered here, so there is nothing to flush.
  public final void flush() { }

}
