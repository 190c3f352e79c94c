package au.com.velvaza.ecssdk.comm;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.input.FatalInputHandlingException;
import au.com.velvaza.ecssdk.input.InputHandler;
import au.com.velvaza.ecssdk.input.ParsedInput;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.ByteArrayOutputStream;

/*
 * Abstract class for dealing with any serial (RS 232) device.  To use, subclass this
 * class and define the necessary abstract methods.  Note that subclasses
 * are encouraged to have a constructor that will at least accept an InputHandler
 * object as a parameter to provide information on how to parse the input.
 */
public abstract class SerialDevice extends EnhancedThread {

  // Constants to indicate what items were set
  public static final int SET_NONE         =  0x0;
  /**
   * Each SET_ value is its own bit, so they combine with |. SET_ALL is 0x1f, the OR of all five: 1
   * + 2 + 4 + 8 + 16 = 31.
   */
  public static final int SET_SPEED        =  0x1;
  public static final int SET_DATA_BITS    =  0x2;
  public static final int SET_STOP_BITS    =  0x4;
  public static final int SET_PARITY       =  0x8;
  public static final int SET_FLOW_CONTROL =  0x10;
  public static final int SET_ALL          =  0x1f;

  // Data bits values
  public static final int DATABITS_5 = 5;
  public static final int DATABITS_6 = 6;
  public static final int DATABITS_7 = 7;
  public static final int DATABITS_8 = 8;

  // Stop bits values
  public static final int STOPBITS_1    = 1;
  public static final int STOPBITS_2    = 2;
  /**
   * An int code, not the number 1.5. The config text "1.5" maps to this value.
   */
  public static final int STOPBITS_1_5  = 3;

// Parity settings
  public static final int PARITY_NONE   = 0;
  public static final int PARITY_ODD    = 1;
  public static final int PARITY_EVEN   = 2;
  public static final int PARITY_MARK   = 3;
  public static final int PARITY_SPACE  = 4;

  // Flow control settings
  public static final int FLOWCONTROL_NONE          = 0;
  /**
   * The flow control values are bits: IN and OUT may be ORed, and 3 means both.
   */
  public static final int FLOWCONTROL_XONXOFF_IN    = 1;
  public static final int FLOWCONTROL_XONXOFF_OUT   = 2;

  /**
   * Return codes of read(); runThread switches on them.
   */
  public static final int READ_GOT_INPUT      = 0;
  public static final int READ_NO_INPUT       = 1;
  public static final int READ_END_GOT_INPUT  = 2;
  public static final int READ_END_NO_INPUT   = 3;
  public static final int READ_ERROR          = 4;

  //==================================================================================
  // PRIVATE STATE VARIABLES
  //==================================================================================
  private String applicationName;  // The name of the application that owns this object
  private CommImpl commImpl = null;  // The CommImpl object we are using
  private boolean connected = false;  // True if we are connected to our device
  private int dataBits = DATABITS_8;  // The data bits of the connection
  private String deviceName;               // The device name
  private int flags = SET_NONE;  // The flags which indicate what has been set
  private int flowControl = FLOWCONTROL_NONE;  // The flow control settings of this connection
  private boolean stopRequested = false;  // The stop request flag for this device
  private ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();   // The unparsed input data
  /**
   * Kept equal to the byte length of inputBuffer by every method that changes it.
   */
  private int inputBufferSize = 0;  // The current input buffer size
  private InputHandler inputHandler;  // The InputHandler object that parses the incoming data
  private int messageCount = 0;
  private int parity = PARITY_NONE;  // The parity settings of this connection
  private String portId;  // The port id (e.g. COM1, /dev/ttyS0)
  /**
   * Defaults to 200 ms, and the config file may replace it.
   */
  private int readTimeout = 200;    // The number of milliseconds to wait on inefficient reads
  /**
   * Zero or less stops runThread from connecting on its own.
   */
  private int reconnectInterval = 0;    // The number of milliseconds to wait in between reconnect attempts
  private int speed = 9600;  // The speed setting of this connection
  private int stopBits = STOPBITS_1;  // The stop bits setting of this connection
  private boolean useNativeComm = false;

//==================================================================================
// PUBLIC METHODS
//==================================================================================
	/**
	 * Appends a byte to the input buffer. This allows non-streaming devices such as
	 * windows devices to still use the powerful input handler logic.
	 *
	 * @param data The data to append to the input buffer
	 */
	public final void appendToInputBuffer(byte data) {
		synchronized (this) {
			// The size is updated under the same lock as the write, so it stays equal to the
			// buffer length.
			inputBuffer.write(data);
			inputBufferSize++;
		}
	}

	/**
	 * Appends some string data to the input buffer. This allows non-streaming devices such as
	 * windows devices to still use the powerful input handler logic.
	 *
	 * @param data The data to append to the input buffer
	 */
	public final void appendToInputBuffer(String data) {
		synchronized (this) {
			// getBytes() uses the platform default charset, so a non-ASCII string may add more
			// bytes than it has characters. The size is counted in bytes.
			byte[] bytes = data.getBytes();
			inputBuffer.write(bytes, 0, bytes.length);
			inputBufferSize += bytes.length;
		}
	}

	/**
	 * Appends some data to the input buffer. This allows non-streaming devices such as
	 * windows devices to still use the powerful input handler logic.
	 *
	 * @param data The data to append to the input buffer
	 */
	public final void appendToInputBuffer(byte[] data) {
		synchronized (this) {
			inputBuffer.write(data, 0, data.length);
			inputBufferSize += data.length;
		}
	}

	/**
	 * Appends some data to the input buffer. This allows non-streaming devices such as
	 * windows devices to still use the powerful input handler logic.
	 *
	 * @param data   The data to append to the input buffer
	 * @param offset The offset within the data to place into the input buffer
	 * @param length The number of bytes from the given offset to place in the input buffer
	 */
	public final void appendToInputBuffer(byte[] data, int offset, int length) {
		synchronized (this) {
			// ByteArrayOutputStream rejects a bad offset or length with IndexOutOfBoundsException
			// before the size is changed.
			inputBuffer.write(data, offset, length);
			inputBufferSize += length;
		}
	}

	/**
	 * Gets the current input buffer. Note this is a read only copy of the
	 * buffer and no modifications to it will be reflected in the parent
	 * class.
	 *
	 * @return The current contents of the input buffer
	 */
	public final byte[] getInputBuffer() {
		// toByteArray returns a copy, so changes to the result never reach the buffer.
		return inputBuffer.toByteArray();
	}

	/**
	 * Returns the inputBufferSize value. This is the amount of items currently
	 * in the input buffer.
	 *
	 * @return The inputBufferSize value
	 */
	public final int getInputBufferSize() {
		return inputBufferSize;
	}

  /**
   * Gets the speed setting of this connection.
   *
   * @return The speed setting of this connection
   */
  public final int getSpeed() {
    return speed;
  }

  /**
   * Gets the STOP_BITS setting of this connection.
   *
   * @return The STOP_BITS setting of this connection
   */
  public final int getStopBits() {
    return stopBits;
  }

  /**
   * Sets the STOP_BITS setting of this connection.
   *
   * @param stopBits The STOP_BITS setting of this connection
   */
  public final void setStopBits(int stopBits) {
    this.stopBits = stopBits;
  }

  /**
   * Gets the read timeout length.  This is the interval the object waits between
   * inefficient reads, in milliseconds.  By default this is 200 ms.
   *
   * @return The number of milliseconds between inefficient reads
   */
  public final int getReadTimeout() {
    return readTimeout;
  }

  /*
   * Reads any data from the comm port. The return value should be interpreted as follows:
   *
   *   0: We were able to read some data from the port.
   *   1: We read no data; there may be some data at a later time.
   *   2: We were able to read some data; we have reached the end of the stream.
   *   3: We had no data to read and there will be no data at any later time, i.e. end of stream.
   *   4: We are not connected or an error occurred while reading.
   */
  public final int read() {
    // This check is made without the lock. Every failure path, including an exception from
    // commImpl, is reported as READ_ERROR rather than thrown.
    if (!connected || commImpl == null) {
      return READ_ERROR;
    }

    try {
      return commImpl.read();
    } catch (Exception e) {
        boolean conn = false;
        synchronized (this) {
           conn = connected;
        }
        // Errors are logged only while still connected. disconnect() holds the same lock while it
        // closes the port and clears connected, so a read that fails because of a concurrent
        // disconnect waits here, sees false and is not logged.
        if (conn) {
            Log.error("!ECSSDK_MSGFMT_COMM_READ_ERROR", e);
        }
        return READ_ERROR;
    }
  }

  /**
   * Gets the current device name associated with this object. This is simply a
   * safe way to refer to the device if the logical and physical names change.
   *
   * @return The name of the device
   */
  public final String getDeviceName() {
    return deviceName;
  }

  /**
   * Gets the name of this object's main thread.
   *
   * @return The thread name
   */
  public final String getThreadName() {
    return super.getName();
  }

  /**
   * Causes the object to disconnect immediately from the device between
   * reads. Although read timeouts can be very small (for things like mice
   * etc.), a disconnection will be processed immediately regardless.
   *
   * @see #setReadTimeout(int readTimeout)
   */
  public final void disconnect() {
    synchronized (this) {
      if (!connected || commImpl == null) {
        return;
      }
      // The port is closed and both fields are cleared under the same lock that guards write(), so
      // no write reaches a closed commImpl. A second call returns early and logs nothing.
      commImpl.disconnect();
      commImpl = null;
      connected = false;
    }

    Log.info("!ECSSDK_MSGFMT_COMM_DISCONNECTED", deviceName, portId);
  }

  /**
   * Writes a character to the serial connection, flushing the output stream after.
   *
   * @param data The byte to write out to the device
   */
  public final void write(char data) {
    write(data, true);
  }

  /**
   * Writes a character out to the serial connection. If a thread is writing to the
   * serial port when another thread tries to write, it will have to wait until the
   * current write is complete to gain access to the port.
   *
   * @param data  The data to write out to the device
   * @param flush True if the output stream is to be flushed afterwards
   */
  public final void write(char data, boolean flush) {
    // Holding the lock for the whole write keeps concurrent writers from interleaving bytes. When
    // not connected the data is dropped without error.
    synchronized (this) {
      if (!connected || commImpl == null) {
        return;
      }
      commImpl.write(data, flush);
    }
  }

  /**
   * Writes some String data to the serial connection. If a thread is writing
   * to the serial port when another thread tries to write, it will have to
   * wait until the current write is complete to gain access to the port.
   *
   * @param data The data to write out to the device
   */
  public final void write(String data) {
    // Encoded with the platform default charset, just like appendToInputBuffer(String).
    write(data.getBytes());
  }

  /**
   * Writes some binary data to the serial connection. If a thread is writing
   * to the serial port when another thread tries to write, it will have to
   * wait until the current write is complete to gain access to the port.
   *
   * @param data The data to write out to the device
   */
  public final void write(byte[] data) {
    write(data, 0, data.length);
  }

  /**
   * Writes some binary data to the serial connection. If a thread is writing
   * to the serial port when another thread tries to write, it will have to
   * wait until the current write is complete to gain access to the port.
   *
   * @param data   The data to write out to the device
   * @param offset The offset within the data to begin writing
   * @param length The number of bytes from the given offset to write
   */
  public final void write(byte[] data, int offset, int length) {
    // Like the single-character write, nothing is sent and nothing is reported when there is no
    // connection.
    synchronized (this) {
      if (!connected || commImpl == null) {
        return;
      }
      commImpl.write(data, offset, length);
    }
  }

	/**
	 * Returns the applicationName value.
	 *
	 * @return The applicationName value.
	 */
	public final String getApplicationName() {
		return applicationName;
	}

	/**
	 * Clears the contents of the input buffer. Call this method if
	 * you wish to remove the data in the input buffer and start
	 * from a clean slate.
	 */
	public final void clearInputBuffer() {
		synchronized (this) {
			inputBuffer = new ByteArrayOutputStream();
			inputBufferSize = 0;
		}
	}

	/**
	 * Clears out a certain amount of data from the input buffer. This is useful in the case
	 * where a whole message can be parsed from the input and we need
	 * to remove it in preparation for new input to arrive.
	 *
	 * @param numBytes The number of bytes to remove from the front of the input buffer
	 */
	public final void clearInputBuffer(int numBytes) {
		synchronized (this) {
			// For example, a 10-byte buffer with numBytes 4 keeps the last 6 bytes and sets the
			// size to 6. numBytes at or above the length empties the buffer, and 0 keeps every
			// byte.
			byte[] oldData  = inputBuffer.toByteArray();
			if (oldData.length<=numBytes) {
				inputBuffer = new ByteArrayOutputStream();
				inputBufferSize = 0;
			} else {
				int newDataSize = oldData.length-numBytes;
				// A new stream is built and the tail copied in, so the size field always matches
				// the bytes held.
				inputBuffer = new ByteArrayOutputStream();
				inputBuffer.write(oldData, numBytes, newDataSize);
				inputBufferSize = newDataSize;
			}
		}
	}

  /**
   * Gets the data bits setting of this connection.
   *
   * @return The data bits setting of this connection
   */
  public final int getDataBits() {
    return dataBits;
  }

  /**
   * Sets the data bits setting of this connection.
   *
   * @param dataBits The data bits setting of this connection
   */
  public final void setDataBits(int dataBits) {
    this.dataBits = dataBits;
  }

  /**
   * Gets the parity setting of this connection.
   *
   * @return The parity setting of this connection
   */
  public final int getParity() {
    return parity;
  }

  /**
   * Sets the parity setting of this connection.
   *
   * @param parity The parity setting of this connection
   */
  public final void setParity(int parity) {
    this.parity = parity;
  }

  /**
   * Shuts down the object and releases all resources held by it. This
   * normally just causes the object to shut down gracefully at the next
   * scheduled interval; however, it occasionally may be necessary to
   * override this behaviour and interrupt the thread itself immediately.
   * In these cases callers of this method should check the state of
   * the object prior to calling this method again to ensure it has
   * successfully finished the shutdown process.
   */
  public final void halt() {
    // The run loop checks this flag on each pass. The loop below then polls isAlive() without
    // sleeping for up to 250 ms.
    stopRequested = true;

    // Try for up to a quarter of a second to shut down normally
    long endTime = System.currentTimeMillis() + 250;

    while (true) {
      if (!isAlive()) {
        return;
      }

      long currentTime = System.currentTimeMillis();
      if  (currentTime >= endTime) {
        break;
      }
    }

    // Override the thread state by stopping the thread and disconnecting
    stopThread();
    disconnect();
  }

  /**
   * Sets values in this object using information retrieved from
   * the config file.
   *
   * @param config     The config file
   * @param section    The config file section name
   * @param subsection The config file subsection name (null if there isn't one)
   * @throws ConfigException Thrown if errors occur processing the configuration file
   */
  public final void setFromConfigFile(ConfigFile config, String section, String subsection)
    throws ConfigException {
    // Bits are added only for items that are present and valid. flags is written once at the end,
    // so a ConfigSyntaxException leaves the old flags in place, even though settings parsed before
    // the bad item have already changed.
    int currentFlags = SET_NONE;

    // Check for whether or not this port is going to use native mode
    useNativeComm = config.getBooleanWithGlobalDefault(section, subsection,
      "!ECSSDK_CFGKEY_USE_NATIVE_COMM", false);

    // for "speed"
    try {
      speed = config.getIntegerWithGlobalDefault(section, subsection, "!ECSSDK_CFGKEY_SPEED");
      currentFlags = currentFlags | SET_SPEED;
    }
    catch (ConfigMissingItemException e) {
      // No speed defined, no big deal
    }

    // for "data bits"
    try {
      int dataBits = config.getIntegerWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_DATA_BITS");
      // Only 5 to 8 are accepted. Any other integer raises ConfigSyntaxException with the value in
      // the message.
      switch (dataBits) {
        case DATABITS_5:
          this.dataBits = DATABITS_5;
          break;
        case DATABITS_6:
          this.dataBits = DATABITS_6;
          break;
        case DATABITS_7:
          this.dataBits = DATABITS_7;
          break;
        case DATABITS_8:
          this.dataBits = DATABITS_8;
          break;
        default:
          // There was an error with the data bits setting
          throw new ConfigSyntaxException("!ECSSDK_MSGFMT_COMM_INVALID_DATA_BITS",
          	Converter.integerToString(dataBits));
      }
      currentFlags = currentFlags | SET_DATA_BITS;
    }
    catch (ConfigMissingItemException e) {
      // No data bits defined, no big deal
    }

    // for "stop bits"
    try {
      String stopBitsText = config.getStringWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_STOP_BITS");
      // Stop bits must match "1", "1.5" or "2" exactly, with no case folding or trimming. Any
      // other text is a syntax error, not a missing item.
      if (stopBitsText.equals("1")) {
        stopBits = STOPBITS_1;
      }
      else if (stopBitsText.equals("1.5")) {
        stopBits = STOPBITS_1_5;
      }
      else if (stopBitsText.equals("2")) {
        stopBits = STOPBITS_2;
      }
      else {
        // There was an error with the stop bits setting
        throw new ConfigSyntaxException("!ECSSDK_MSGFMT_COMM_INVALID_STOP_BITS", stopBitsText);
      }
      currentFlags = currentFlags | SET_STOP_BITS;
    }
    catch (ConfigMissingItemException e) {
      // No stop bits defined, no big deal
    }

    // for "parity"
    try {
      String parityText = config.getStringWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_PARITY");

      // Do lookups on translatable stuff to save constant calls in the if tests
      String parityEven = Resources.get("ECSSDK_CFGVAL_PARITY_EVEN");
      String parityMark = Resources.get("ECSSDK_CFGVAL_PARITY_MARK");
      String parityNone = Resources.get("ECSSDK_CFGVAL_PARITY_NONE");
      String parityOdd = Resources.get("ECSSDK_CFGVAL_PARITY_ODD");
      String paritySpace = Resources.get("ECSSDK_CFGVAL_PARITY_SPACE");

      // Compared case-insensitively against the localized resource text, so the accepted words
      // follow the current resources rather than fixed English.
      if (parityText.equalsIgnoreCase(parityEven)) {
        parity = PARITY_EVEN;
      }
      else if (parityText.equalsIgnoreCase(parityMark)) {
        parity = PARITY_MARK;
      }
      else if (parityText.equalsIgnoreCase(parityNone)) {
        parity = PARITY_NONE;
      }
      else if (parityText.equalsIgnoreCase(parityOdd)) {
        parity = PARITY_ODD;
      }
      else if (parityText.equalsIgnoreCase(paritySpace)) {
        parity = PARITY_SPACE;
      }
      else {
        // There was an error with the parity setting
        throw new ConfigSyntaxException("!ECSSDK_MSGFMT_COMM_INVALID_PARITY", parityText);
      }
      currentFlags = currentFlags | SET_PARITY;
    }
    catch (ConfigMissingItemException e) {
      // No parity defined, no big deal
    }

    // for "flow control"
    try {
      String flowControlText = config.getStringWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_FLOW_CONTROL");

      // Do lookups on translatable stuff to save constant calls in the if tests
      String flowNone = Resources.get("ECSSDK_CFGVAL_FLOW_CONTROL_NONE");
      String flowXonXoff = Resources.get("ECSSDK_CFGVAL_FLOW_CONTROL_XON_XOFF");
      String flowXonXoffIn = Resources.get("ECSSDK_CFGVAL_FLOW_CONTROL_XON_XOFF_IN");
      String flowXonXoffOut = Resources.get("ECSSDK_CFGVAL_FLOW_CONTROL_XON_XOFF_OUT");

      if (flowControlText.equalsIgnoreCase(flowNone)) {
        flowControl = FLOWCONTROL_NONE;
      }
      else if (flowControlText.equalsIgnoreCase(flowXonXoff)) {
        // Plain XON/XOFF sets both directions: 1 | 2 = 3. That is why the IN and OUT values are
        // separate bits.
        flowControl = FLOWCONTROL_XONXOFF_IN | FLOWCONTROL_XONXOFF_OUT;
      }
      else if (flowControlText.equalsIgnoreCase(flowXonXoffIn)) {
        flowControl = FLOWCONTROL_XONXOFF_IN;
      }
      else if (flowControlText.equalsIgnoreCase(flowXonXoffOut)) {
        flowControl = FLOWCONTROL_XONXOFF_OUT;
      }
      else {
        // There was an error with the flow control setting
        throw new ConfigSyntaxException("!ECSSDK_MSGFMT_COMM_INVALID_FLOW_CONTROL", flowControlText);
      }
      currentFlags = currentFlags | SET_FLOW_CONTROL;
    }
    catch (ConfigMissingItemException e) {
      // No flow control defined, no big deal
    }

    // For the "read timeout"
    try {
      // Read timeout and reconnect interval are applied when present but add no flag bit.
      readTimeout = config.getIntegerWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_READ_TIMEOUT");
    }
    catch (ConfigMissingItemException e) {
      // No read timeout defined, no big deal
    }

    // Get the reconnect interval
    try {
      reconnectInterval = config.getIntegerWithGlobalDefault(section, subsection,
        "!ECSSDK_CFGKEY_RECONNECT_INTERVAL");
    }
    catch (ConfigMissingItemException e) {
      // No reconnect interval defined, no big deal
    }

    flags = currentFlags;
  }

	/**
	 * Sets the number of milliseconds to wait between inefficient reads.
	 *
	 * @param milliSeconds The number of milliseconds to wait
	 */
	public final void setReadTimeout(int milliSeconds) {
		readTimeout = milliSeconds;
	}

  /**
   * Increments the current message count.
   */
  public final synchronized void incrementMessageCount() {
    // Increment and decrement synchronize on this, the same lock used for the buffer and the port.
    messageCount++;
  }

  /**
   * Sets the reconnect interval of this device.
   *
   * @param reconnectInterval The reconnect interval
   */
  public final void setReconnectInterval(int reconnectInterval) {
    this.reconnectInterval = reconnectInterval;
  }

  /**
   * Sets the speed setting of this connection.
   *
   * @param speed The speed setting of this connection
   */
  public final void setSpeed(int speed) {
    this.speed = speed;
  }

  /**
   * Main loop of the device thread: connects when needed, then reads and
   * processes input until a stop is requested.
   */
  public final void runThread() {
    while (true) {
      if (stopRequested) {
        break;
      }

      // If we're not connected, don't try to read anything.
      if (!connected) {
        // With a reconnect interval of zero or less this loop never calls connect() itself; it
        // just rechecks every second. The wait after a failed connect is also a fixed 1000 ms, not
        // the interval value.
        if (reconnectInterval <= 0) {
          snooze(1000);
          continue;
        }
        else {
          connect();
          if (!connected) {
            snooze(1000);
            continue;
          }
        }
      }

      try {
        // READ_END_GOT_INPUT processes the last data before disconnecting. READ_ERROR and
        // READ_END_NO_INPUT disconnect straight away, and the loop may then reconnect.
        switch (read()) {
          case READ_ERROR:
          case READ_END_NO_INPUT:
            disconnect();
            break;
          case READ_GOT_INPUT:
            processInputBuffer();
            break;
          case READ_END_GOT_INPUT:
            processInputBuffer();
            disconnect();
            break;
          case READ_NO_INPUT:
            // A fixed 200 ms pause when nothing arrived; readTimeout is not used here.
            snooze(200);
            break;
        }
      }
      catch (FatalInputHandlingException e) {
      	// A fatal parse error drops the connection but not the thread. The next pass reconnects if
      	// the reconnect interval allows.
      	disconnect();
      }
      catch (DeviceShutdownException e) {
        // Only this path, or a halt, ends the loop. The final disconnect below closes the port
        // either way.
        stopRequested = true;
      }
    }

    disconnect();
  }

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String deviceName, String portId, InputHandler inputHandler) {
		this(applicationName, objectName, (String[]) null, deviceName, portId, inputHandler, false, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String deviceName, String portId, InputHandler inputHandler) {
		this(applicationName, objectName, new String[]{dependency1}, deviceName, portId, inputHandler, false, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency1
	 * @param dependency2     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String dependency2, String deviceName, String portId, InputHandler inputHandler) {
		this(applicationName, objectName, new String[]{dependency1, dependency2}, deviceName, portId, inputHandler, false, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependencies    An array of dependencies
	 * @param deviceName      The name of the physical deviceName
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 */
	public SerialDevice(String applicationName, String objectName, String[] dependencies,
	                       String deviceName, String portId, InputHandler inputHandler) {
		this(applicationName, objectName, dependencies, deviceName, portId, inputHandler, false, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm) {
		this(applicationName, objectName, (String[]) null, deviceName, portId, inputHandler, useNativeComm, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm) {
		this(applicationName, objectName, new String[]{dependency1}, deviceName, portId, inputHandler, useNativeComm, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param dependency2     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String dependency1, String dependency2,
	                       String deviceName, String portId, InputHandler inputHandler,
	                       boolean useNativeComm) {
		this(applicationName, objectName, new String[]{dependency1, dependency2}, deviceName, portId,
			inputHandler, useNativeComm, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependencies    An array of dependencies
	 * @param deviceName      The name of the physical deviceName
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 */
	public SerialDevice(String applicationName, String objectName, String[] dependencies,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm) {
		this(applicationName, objectName, dependencies, deviceName, portId, inputHandler, useNativeComm, 0);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String deviceName, String portId, InputHandler inputHandler, int flags) {
		this(applicationName, objectName, (String[]) null, deviceName, portId, inputHandler, false, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String deviceName, String portId, InputHandler inputHandler, int flags) {
		this(applicationName, objectName, new String[]{dependency1}, deviceName, portId, inputHandler, false, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency1
	 * @param dependency2     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String dependency2, String deviceName, String portId, InputHandler inputHandler,
	                       int flags) {
		this(applicationName, objectName, new String[]{dependency1, dependency2}, deviceName, portId,
			inputHandler, false, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependencies    An array of dependencies
	 * @param deviceName      The name of the physical deviceName
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName, String[] dependencies,
	                       String deviceName, String portId, InputHandler inputHandler, int flags) {
		this(applicationName, objectName, dependencies, deviceName, portId, inputHandler, false, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName The name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm,
	                       int flags) {
		this(applicationName, objectName, (String[]) null, deviceName, portId, inputHandler, useNativeComm, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName, String dependency1,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm, int flags) {
		this(applicationName, objectName, new String[]{dependency1}, deviceName, portId, inputHandler, useNativeComm, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependency1     A dependency
	 * @param dependency2     A dependency
	 * @param deviceName      The name of the physical device
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName,
	                       String dependency1, String dependency2,
	                       String deviceName, String portId, InputHandler inputHandler,
	                       boolean useNativeComm, int flags) {
		this(applicationName, objectName, new String[]{dependency1, dependency2}, deviceName, portId,
			inputHandler, useNativeComm, flags);
	}

	/**
	 * Constructs a SerialDevice.
	 *
	 * @param applicationName Name of the application which owns this SerialDevice
	 * @param objectName      The name of this SerialDevice; use the methodName + objectName to refer to things
	 * @param dependencies    An array of dependencies
	 * @param deviceName      The name of the physical deviceName
	 * @param portId          The port to attach to
	 * @param inputHandler    The input hander which should parse the input of the device
	 * @param useNativeComm   True if the native comm implementation should be used
	 * @param flags           The flags for this object
	 */
	public SerialDevice(String applicationName, String objectName, String[] dependencies,
	                       String deviceName, String portId, InputHandler inputHandler, boolean useNativeComm, int flags) {
		// All constructors end here. The dependency overloads wrap their names in an array, and
		// the others pass null for it.
		super(objectName, dependencies);
		// Set while the thread is being constructed, before it has been started.
		setDaemon(true);

		this.applicationName = applicationName;
		this.deviceName = deviceName;
		this.portId = portId;
		this.inputHandler = inputHandler;
		this.useNativeComm = useNativeComm;
		// flags given here may be overwritten later by setFromConfigFile, which replaces them with
		// only the bits it found.
		this.flags = flags;
	}

  /**
   * Decrements the current message count.
   */
  public final synchronized void decrementMessageCount() {
    messageCount--;
  }

  /**
   * Gets the flow control setting of this connection.
   *
   * @return The flow control setting of this connection
   */
   public final int getFlowControl() {
    return flowControl;
  }

  /**
   * Gets the port id for this device.
   *
   * @return The port id for this device
   */
  public final String getPortId() {
    return portId;
  }

  /**
   * Determines whether or not this object is connected to the device.
   *
   * @return true if connection has been established, false otherwise
   */
   public final boolean isConnected() {
    return connected;
  }

  /**
   * Processes the data currently in the input buffer.
   *
   * @throws DeviceShutdownException Raised if the object should be marked for shutdown
   */
  public final void processInputBuffer() throws FatalInputHandlingException, DeviceShutdownException {
  	// This works on a copy, so bytes appended by another thread during parsing are only seen after
  	// the buffer is read again.
  	byte[] currentBuffer = inputBuffer.toByteArray();
  	// The handler sees the whole buffer from offset 0 each time. A null result means no unit could
  	// be parsed, and the buffered bytes wait for more input.
  	ParsedInput input = inputHandler.parseInput(currentBuffer, 0, currentBuffer.length);
  	while (input!=null) {
  		byte[] data = input.getInputBytes();
  		int bytesParsed = input.getBytesParsed();

      // Removes from the front of the buffer the bytes parsed minus the count processInput
      // returns, then parses again. For example, with 10 bytes parsed and processInput returning
      // 0, 10 bytes go and the rest is reparsed. A result of zero or less ends the loop and leaves
      // the buffer as it is.
      int leftOver = bytesParsed - processInput(data);
      if (leftOver>0) {
        clearInputBuffer(leftOver);
        currentBuffer = inputBuffer.toByteArray();
      }
  		else {
        break;
      }
      input = inputHandler.parseInput(currentBuffer, 0, currentBuffer.length);
  	}
  }

  /**
   * Sets the flow control setting of this connection.
   *
   * @param flowControl The flow control setting of this connection
   */
  public final void setFlowControl(int flowControl) {
    this.flowControl = flowControl;
  }

  /**
   * Gets the current message count.
   *
   * @return The current message count
   */
  public final int getMessageCount() {
    return messageCount;
  }

  /**
   * Gets the flags associated with this object.
   *
   * @return The flags associated with this object
   */
  public final int getFlags() {
    return flags;
  }

  /**
   * Sets the current flags associated with this object.
   *
   * @param flags The flags for this object
   */
  public final void setFlags(int flags) {
    this.flags = flags;
  }

  /**
   * Establishes a connection to the serial port.
   *
   * @return true if connection has been established, false otherwise
   */
  public final boolean connect() {
    synchronized (this) {
      // An existing commImpl counts as connected, so a second call does not open the port again
      // and returns true.
      if (connected || commImpl != null) {
        return true;
      }
      else {
        if (useNativeComm) {
          commImpl = new NativeCommImpl(this);
        }
        else {
          commImpl = new JavaCommImpl(this);
        }
        // connected is set from the result under the lock, so read and write never see a commImpl
        // that is only half set up.
        connected = commImpl.connect();
        if (!connected) {
          commImpl = null;
        }
      }
    }
    // The log is written after the lock is released. It happens only for a fresh or existing
    // connection that reports success.
    if (connected) {
      Log.info("!ECSSDK_MSGFMT_COMM_CONNECTED", deviceName, portId);
    }
    return connected;
  }

	/**
	 * Processes a discreet unit of input parsed from the raw input. This may
	 * be one entire message or some portion of a message.
	 *
	 * @param data The input to parse
	 * @return The number of bytes parsed from the input
	 * @throws DeviceShutdownException Raised if the object should be marked for shutdown
	 */
	public abstract int processInput(byte[] data) throws DeviceShutdownException;
}
