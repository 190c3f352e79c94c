package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.input.FatalInputHandlingException;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.ParsedInput;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
    An abstract class for network communication.
**/
public abstract class Connection
  extends EnhancedThread
{

// Public constants.
// These are used by getConnectionTypeName().
/**
    Don't capitalise any parts of the name.
**/
  public static final int CAPITALIZE_NONE = 0;

/**
    Capitalise the first part of the name only.
**/
  public static final int CAPITALIZE_FIRST = 1;

/**
    Capitalise all parts of the name.
**/
  public static final int CAPITALIZE_ALL = 2;


// Protected constants.
// Return values of read().
  protected static final int READ_GOT_INPUT = 0;
  /**
   * Values read() can return. ConnectionInputStream maps READ_END to -1 and READ_ERROR to an
   * IOException.
   */
  protected static final int READ_NO_INPUT = 1;
  protected static final int READ_END = 2;
  protected static final int READ_ERROR = 3;


// Private or protected variables.
  protected String address_;  // The address to connect to.
  protected long bytesRead_ = 0;  // The number of bytes read from this connection.
  protected long bytesWritten_ = 0;  // The number of bytes written to this connection.
  /**
   * Only the Port-based constructor sets this to true. The address-based constructors leave it
   * false.
   */
  protected boolean connected_ = false;  // True until we dis(connect)
  protected long connectionId_;
  protected volatile boolean haltNow_ = false;  // Halt when next possible.
  protected boolean haltWhenClosed_ = true;  // When closing, should we halt or reconnect?
/**
    The input buffer for this {@code Connection}.
**/
  protected ByteArrayOutputStream inputBuffer_ = new ByteArrayOutputStream();
  protected int inputBufferSize_ = 0;  // The number of bytes of input read.
  protected InputHandler inputHandler_;
  /**
   * Shared by every Connection in the process. Ids start at 1 and are only handed out through the
   * synchronized getNextConnectionId().
   */
  protected static int lastConnectionId_ = 0;
  private static String lineSeparator = null;
  protected int messageCount_ = 0;  // The number of messages currently counted on this connection.
  protected String numericAddress_ = null;
  protected Port port_ = null;  // The Port that owns this Connection, if any
  protected int portNumber_;
  protected String socketDumpFileName_ = null;
  protected boolean startStopMessages_;

// Static methods for connection ids.

/**
    Generates the next {@code Connection} id number.
**/
  private static final synchronized long getNextConnectionId()
  {
    lastConnectionId_++;
    return lastConnectionId_;
  }

// End static methods.

// Public methods.

/**
    This function appends the specified byte to the input buffer.
    Synchronizes on this {@code Connection}.
**/
  public final void appendToInputBuffer(byte b, boolean countBytesRead)
  {
    // The buffer and inputBufferSize_ change together under this lock, so the size always matches
    // the buffered bytes. When countBytesRead is false, the bytes are buffered but neither counted
    // in bytesRead_ nor dumped.
    synchronized(this)
    {
      inputBuffer_.write(b);
      inputBufferSize_++;
      if(countBytesRead)
      {
        if(socketDumpFileName_ != null)
        {
          this.socketDump("DATA_IN", new byte[]{b}, 0, 1);
        }
        bytesRead_ ++;
      }
    }
  }

/**
    This function appends the specified string to the input buffer.
    Synchronizes on this {@code Connection}.
**/
  public final void appendToInputBuffer(String s, boolean countBytesRead)
  {
    synchronized(this)
    {
      // getBytes() uses the platform default charset, so the byte count can differ from
      // s.length().
      byte b[] = s.getBytes();
      inputBuffer_.write(b, 0, b.length);
      inputBufferSize_ = inputBufferSize_ + b.length;
      if(countBytesRead)
      {
        if(socketDumpFileName_ != null)
        {
          this.socketDump("DATA_IN", b, 0, b.length);
        }
        bytesRead_ = bytesRead_ + b.length;
      }
    }
  }

/**
    This function appends the specified byte[] to the input buffer.
    Synchronizes on this {@code Connection}.
**/
  public final void appendToInputBuffer(byte[] b, boolean countBytesRead)
  {
    synchronized(this)
    {
      inputBuffer_.write(b, 0, b.length);
      inputBufferSize_ = inputBufferSize_ + b.length;
      if(countBytesRead)
      {
        if(socketDumpFileName_ != null)
        {
          this.socketDump("DATA_IN", b, 0, b.length);
        }
        bytesRead_ = bytesRead_ + b.length;
      }
    }
  }

/**
    This function appends the specified part of a byte[] to the input buffer.
    Synchronizes on this {@code Connection}.
**/
  public final void appendToInputBuffer(byte[] b, int offset, int length, boolean countBytesRead)
  {
    synchronized(this)
    {
      inputBuffer_.write(b, offset, length);
      inputBufferSize_ = inputBufferSize_ + length;
      if(countBytesRead)
      {

        if(socketDumpFileName_ != null)
        {
          this.socketDump("DATA_IN", b, offset, length);
        }
        bytesRead_ = bytesRead_ + length;
      }
    }
  }

  /**
      Returns the contents of the input buffer as a {@code byte[]}.
  **/
  public final byte[] getInputBuffer()
  {
    // Returns a copy. Later appends or clears do not change the returned array.
    return inputBuffer_.toByteArray();
  }

/**
    Does whatever is necessary to close this {@code Connection}.
**/
  public abstract void close();

/**
    Drains any pending input from this {@code Connection}.
**/
  public abstract void drainInput();

/**
    @return True if the connection as been opened successfully.
**/
  public abstract boolean open();

/**
    Does the processing on this connection's input buffer.
 <pre>
    IMPORTANT: this function can throw a ConnectionClosingException,
    in which case it is the responsibility of the calling process to
    close the Connection after cleaning up any of its data structures
    associated with the connection.
 </pre>
**/
  public abstract int processInput(byte[] input)
    throws ConnectionClosingException;

/**
    Returns the number of bytes read from this {@code Connection}.
**/
  public final long getBytesRead()
  {
    return bytesRead_;
  }

/**
    Attempts to read from the socket into the input buffer.
    @return Some value from the set of READ_GOT_INPUT, READ_NO_INPUT,
      READ_END or READ_ERROR, depending on whether any input was read.
**/
  public abstract int read();

/**
    Returns the name of the type of {@code Connection}, followed by a space,
    or an empty string if there is no type name resource.
 <pre>
    Subclasses supply the resource id by overriding
    getConnectionTypeNameResourceId().
 </pre>
**/
  public final String getConnectionTypeName(int capitalizeFlag)
  {
    String resourceId = this.getConnectionTypeNameResourceId();
    // A null or empty resource id returns "" with no trailing space.
    if(resourceId == null || resourceId.length() == 0)
    {
      return "";
    }

    String s = Resources.get(resourceId);

    // Any other flag, including CAPITALIZE_NONE, leaves the resource text unchanged.
    switch(capitalizeFlag)
    {
      case CAPITALIZE_FIRST:
        s = StringUtil.stringCapitalise(s, true, false);
        break;
      case CAPITALIZE_ALL:
        s = StringUtil.stringCapitalise(s, false, false);
        break;
    }
    // The space is added only if the text lacks one, so "name" and "name " both come back as "name
    // ".
    if(!s.endsWith(" "))
    {
      s = s + " ";
    }
    return s;
  }

/**
    Returns the number of bytes written to this {@code Connection}.
**/
  public final long getBytesWritten()
  {
    return bytesWritten_;
  }

/**
    Writes the char to the {@code Connection}.
**/
  public void write(char c)
  {
    this.write(c, true);
  }

/**
    Writes the char c to the connection.
**/
  public abstract void write(char c, boolean logLine);

/**
    Writes the specified string to the {@code Connection}.
 <pre>
    This method works by calling the method write(byte[]).
 </pre>
**/
  public void write(String s)
  {
    this.write(s.getBytes());
  }

/**
    Writes data to the {@code Connection}.
 <pre>
    This method works by calling the method write(byte[], int, int).
 </pre>
**/
  public void write(byte[] b)
  {
    this.write(b, 0, b.length);
  }

/**
    Writes the specified number of bytes to the {@code Connection}.
**/
  public abstract void write(byte[] b, int offset, int length);

/**
    Returns the size of the input buffer.
 <pre>
    This returns the number of bytes that have been read into the
    input buffer for this Connection.
 </pre>
**/
  public final int getInputBufferSize()
  {
    return inputBufferSize_;
  }

/**
    Clears the contents of the input buffer.
**/
  public final void clearInputBuffer()
  {
    synchronized(this)
    {
      inputBuffer_ = new ByteArrayOutputStream();
      inputBufferSize_ = 0;
    }
  }

/**
    Clears the specified number of bytes from the input buffer.
 <pre>
   Use this function to clear less than the whole input buffer,
   for example if as part of processInput() we have handled some
   complete messages in the buffer, but some of the new data
   forms an incomplete message.  In that case, we will retain that
   data in the buffer until we have read more data, and then resubmit
   the whole buffer for processing.
 </pre>
**/
  public final void clearInputBuffer(int bytesToClear)
  {
    synchronized(this)
    {
      // Example: with 10 bytes buffered and bytesToClear 4, the last 6 bytes are kept and the size
      // becomes 6. Clearing the buffer's length or more empties it.
      byte[] previousBuffer = inputBuffer_.toByteArray();
      if(previousBuffer.length <= bytesToClear)
      {
        inputBuffer_ = new ByteArrayOutputStream();
        inputBufferSize_ = 0;
      } else {
        int newBufferSize = previousBuffer.length - bytesToClear;
        inputBuffer_ = new ByteArrayOutputStream();
        inputBuffer_.write(previousBuffer, bytesToClear, newBufferSize);
        inputBufferSize_ = newBufferSize;
      }
    }
  }

/**
    Sets the {@code InputHandler} that will process the input received by this {@code Connection}.
**/
  public final void setInputHandler(InputHandler inputHandler)
  {
    inputHandler_ = inputHandler;
  }

/**
    Returns the {@code Port} of this {@code Connection}, or null if there is none.
**/
  public final Port getPort()
  {
    return port_;
  }

/**
    Causes this {@code Connection} to halt when done with any current message.
**/
  public void halt()
  {
    // The order matters. First set the flag, then wake a sleeping thread, then start a
    // never-started thread so its loop can see the flag and exit, and then close.
    haltNow_ = true;

    // The thread might be asleep waiting for input:
    this.wakeup();

    // do this to ensure that the Thread dies properly!
    if(!this.hasStarted())
    {
      try
      {
        // The thread may have started between hasStarted() and here. The exception only means it
        // is already running.
        this.start();
      }
      catch(IllegalThreadStateException itse)
      {
        ;  // no-op
      }
    }

    this.close();
    // We can't wait for this thread to halt if it's currently executing
    // our halt() method:
    if(Thread.currentThread() != this)
    {
      // Polls isAlive() for up to 250 ms before forcing the thread to stop. This wait is skipped
      // when halt() runs on this thread itself.
      long t = System.currentTimeMillis() + 250;
      do
      {
        if(!isAlive())
        {
          return;
        }
      }
        while(System.currentTimeMillis() < t);
      // So, forcibly stop this Thread:
      stopThread();
        // @@ will this leave the Port in an inconsistent state?
    }
    return;
  }



/**
    Sets this {@code Connection} from a configuration file.
**/
  public void setFromConfigFile(ConfigFile cf, String defaultSectionName, String sectionName)
    throws ConfigException
  {
    // Set up the socketDumpFileName:
    if(defaultSectionName == null)
    {
      // Without a default section, only the named section is read. A null result turns dumping
      // off, because every dump call checks socketDumpFileName_ for null first.
      socketDumpFileName_ = cf.getString(sectionName, "!ECSSDK_CFGKEY_SOCKET_DUMP_FILE_NAME", null);
    } else {
      socketDumpFileName_ = cf.getStringWithGlobalDefault(
        defaultSectionName, sectionName, "!ECSSDK_CFGKEY_SOCKET_DUMP_FILE_NAME", null);
    }
  }

  final void socketDump(String word)
  {
    this.socketDump(word, null, 0, 0);
  }

/**
    @return The address to which this {@code Connection} is connecting.
**/
  public final String getAddress()
  {
    return address_;
  }

  /**
   * Appends one line to the dump file: "<millis> <port number or 0> <connection id> <word>", then
   * a space and the hex of the bytes when bytes is non-null. For example, "1700000000000 5000 3
   * DATA_IN 41" is a single byte 0x41 read on connection 3.
   */
  final void socketDump(String word, byte[] bytes, int offs, int len)
  {
    StringBuffer sb = new StringBuffer();

    sb.append(System.currentTimeMillis());
    sb.append(' ');
    sb.append(port_ == null ? 0 : port_.getPortNumber());
    sb.append(' ');
    sb.append(connectionId_);
    sb.append(' ');
    sb.append(word);
    if(bytes != null)
    {
      byte[] val;
      // Passing the whole array avoids a copy. Only a sub-range is copied out.
      if(offs == 0 && len == bytes.length)
      {
        // The whole array is needed: use it directly.
        val = bytes;
      } else {
        // A sub-set of the array needed: HexEncoder needs a complete byte array only.
        val = new byte[len];
        System.arraycopy(bytes, offs, val, 0, len);
      }
      sb.append(' ');
      sb.append(HexEncoder.staticEncode(val));
    }
    // Cached in a static on first use. It falls back to "\n" when the property is missing or
    // empty.
    if(lineSeparator == null)
    {
      lineSeparator = System.getProperty("line.separator");
      if(lineSeparator == null || lineSeparator.length() == 0)
      {
        lineSeparator = "\n";
      }
    }
    sb.append(lineSeparator);

    FileWriter fw = null;
    try
    {
      // The file is opened in append mode and closed on every line, so the dump keeps growing and
      // lines from every Connection sharing the name are interleaved.
      fw = new FileWriter(socketDumpFileName_, true);
      fw.write(sb.toString());
      fw.flush();
      fw.close();
      }
      catch(IOException e)
      {
        if(fw != null)
        {
          try
          {
            fw.close();
          }
          catch(IOException ioe2) { }  // ...so what? We were trying to close anyway.
        }
      }
    }

  /**
      Increments the message count.
  **/
    public final synchronized void incrementMessageCount()
    {
      // Synchronized on this Connection. The owning Port's count, if any, moves by the same step.
      messageCount_ ++;
      // Keep the owning Port's count in step:
      if(port_ != null)
      {
        port_.incrementMessageCount();
      }
    }

// Constructors

/**
    Constructs a new {@code Connection}.
**/
  public Connection(String threadClassPrefix, Port port, InputHandler inputHandler, boolean startStopMessages)
  {
    // A null sub-class array is passed straight to EnhancedThread.
    this(threadClassPrefix, (String[]) null, port, inputHandler, startStopMessages);
  }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
      String threadClassPrefix, String threadThisSubClass,
      Port port, InputHandler inputHandler, boolean startStopMessages)
  {
    this(threadClassPrefix, new String[]
      {
          threadThisSubClass
      }, port, inputHandler, startStopMessages);
    }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
      String threadClassPrefix, String threadThisSubClass, String threadSubClass,
      Port port, InputHandler inputHandler, boolean startStopMessages)
  {
    this(threadClassPrefix, new String[]
      {
          threadThisSubClass, threadSubClass
      }, port, inputHandler, startStopMessages);
  }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
            String threadClassPrefix, String[] threadSubClasses,
            Port port, InputHandler inputHandler, boolean startStopMessages)
  {
    // The port must be non-null because it is dereferenced here. This constructor marks the
    // connection connected, takes its dump file from the Port and writes an OPEN line.
    super(threadClassPrefix, threadSubClasses);
    this.setDaemon(true);
    this.connectionId_ = getNextConnectionId();
    port_ = port;
    portNumber_ = port_.getPortNumber();
    inputHandler_ = inputHandler;
    startStopMessages_ = startStopMessages;
    connected_ = true;  // Subclasses don't have to know about this,
                    // but they do have to connect first (of course)
    // Set up the socketDumpFileName:
    socketDumpFileName_ = port_.getSocketDumpFileName();
    if(socketDumpFileName_ != null)
    {
      this.socketDump("OPEN");
    }
  }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
      String threadClassPrefix, String address, int portNumber,
      InputHandler inputHandler, boolean startStopMessages)
  {
    this(threadClassPrefix, (String[]) null, address, portNumber, inputHandler, startStopMessages);
  }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
      String threadClassPrefix, String threadThisSubClass,
      String address, int portNumber, InputHandler inputHandler, boolean startStopMessages)
  {
    this(threadClassPrefix, new String[]
      {
          threadThisSubClass
      }, address, portNumber, inputHandler, startStopMessages);
    }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
      String threadClassPrefix, String threadThisSubClass, String threadSubClass,
      String address, int portNumber, InputHandler inputHandler, boolean startStopMessages)
  {
    this(threadClassPrefix, new String[]
      {
          threadThisSubClass, threadSubClass
      }, address, portNumber, inputHandler, startStopMessages);
  }

/**
    Constructs a new {@code Connection}.
**/
  public Connection(
            String threadClassPrefix, String[] threadSubClasses,
            String address, int portNumber, InputHandler inputHandler, boolean startStopMessages)
  {
    // Here port_ stays null, connected_ stays false and no dump file is set until
    // setFromConfigFile() is called.
    super(threadClassPrefix, threadSubClasses);
    this.setDaemon(true);
    this.connectionId_ = getNextConnectionId();
    address_ = address;
    portNumber_ = portNumber;
    inputHandler_ = inputHandler;
    startStopMessages_ = startStopMessages;
  }

// End main constructor.

  public final synchronized void decrementMessageCount()
  {
    // Not bounded below. More decrements than increments leave a negative count, both here and on
    // the Port.
    messageCount_ -- ;
    // Keep the owning Port's count in step:
    if(port_ != null)
    {
      port_.decrementMessageCount();
    }
  }

  /**
      Returns the connection id.
  **/
  public final long getConnectionId()
  {
    return connectionId_;
  }

  /**
      Returns the port number.
  **/
  public final int getPortNumber()
  {
    return portNumber_;
  }

  /**
      Returns true if this object represents a live connection.
  **/
  public final boolean isConnected()
  {
    return connected_;
  }

  /**
      Processes the input buffer.
  **/
  public abstract void processInputBuffer(ParsedInput parsedInput, boolean requestsOnly)
    throws FatalInputHandlingException, ConnectionClosingException;

/**
    Returns the resource id of the connection type name for this {@code Connection},
    or null if there is none.
**/
  public String getConnectionTypeNameResourceId()
  {
    // Returning null makes getConnectionTypeName() return "".
    return null;
  }

  public final int getMessageCount()
  {
    return messageCount_;
  }

/**
    Sets the halt when closed flag.
**/
  public final void setHaltWhenClosedFlag(boolean haltWhenClosed)
  {
    haltWhenClosed_ = haltWhenClosed;
    return;
  }

/**
    @return The numeric address to which this {@code Connection} is connecting.
**/
  public final String getNumericAddress()
  {
    return numericAddress_;
  }

/**
    reconnect the receiver
  **/
  public void reconnect()
  {
  }
}
