package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.thread.EnhancedThread;

import java.io.IOException;
import java.io.InputStream;

/**
    Provides some input stream functionality for ecs {@code Connection}s.
 <pre>
    Provides input stream functionality by wrapping ecs Connections.

    Must be instantiated with a valid ECS Connection.
 </pre>
**/
public final class ConnectionInputStream
  extends InputStream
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

/**
    Constructor a {@code ConnectionInputStream} for the specified {@code Connection}.
**/
  public ConnectionInputStream(Connection connection)
  {
    super();
    this.connection = connection;
  }


// Public Read Methods

/**
    This method reads the next {@code byte} from this {@code Connection} input stream as an {@code int} (0 -> 255).
**/
  public final int read()
    throws IOException
  {
    byte[] b = new byte[1];
    int result = read(b, 0, 1);
    if(result < 0)
    {
      return -1;
    }
    // The mask keeps byte 0xFF as 255, so it is not confused with -1, which means end of stream.
    return (b[0]) & 0xFF;
  }

/**
    Reads data out of the input buffer of this {@code Connection}.
**/
  public final int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }

/**
    Reads data out of the input buffer of this {@code Connection}.
**/
  public final int read(byte[] b, int off, int len)
    throws IOException
  {
    // The integer returned will be the number of bytes set in b.
    byte[] inputBuffer = connection.getInputBuffer();

    // Buffered data is returned first without touching the socket. At most len bytes are taken,
    // and any remainder stays buffered for the next call.
    if(inputBuffer.length > 0)
    {
      // If we have data buffered, get it..
      int numToCopy = Math.min(inputBuffer.length, len);
      System.arraycopy(inputBuffer, 0, b, off, numToCopy);
      connection.clearInputBuffer(numToCopy);

      return numToCopy;
    }
    else
    {
      // Blocks until data arrives, the stream ends or an error occurs. It sleeps 100 ms whenever a
      // read yields nothing usable.
      while(true)
      {
        if(connection.hasStarted())
        {
          // Reading directly is only allowed while the connection thread is not running.
          throw new IllegalThreadStateException();
        }
        else
        {
          // Reading here would compete with the connection's own thread, so it happens only while
          // that thread has not started.
          int isAliveRetVal = connection.read();
          switch(isAliveRetVal)
          {
            case Connection.READ_GOT_INPUT:
              // Do we have anything in the buffer that we can consume?
              inputBuffer = connection.getInputBuffer();

              if(inputBuffer.length > 0)
              {
                // We have data
                int numToCopy = Math.min(inputBuffer.length, len);
                System.arraycopy(inputBuffer, 0, b, off, numToCopy);
                connection.clearInputBuffer(numToCopy);

                return numToCopy;
              }
              else
              {
                EnhancedThread.snoozeCurrentThread(100);
              }
              break;
            case Connection.READ_NO_INPUT:
              EnhancedThread.snoozeCurrentThread(100);
              break;
            case Connection.READ_END:
              return -1;
            case Connection.READ_ERROR:
              throw new IOException();
          }
        }
      }
    }
  }


// Other methods...

/**
    Returns the number of bytes currently in the input buffer of the {@code Connection}.
**/
  public final int available()
  {
    // Counts only bytes already buffered, not data still waiting on the socket.
    return connection.getInputBufferSize();
  }

}
