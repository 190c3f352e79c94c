package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * TCP/IP connection to an XML gateway host.
 */
public final class VtiHostXmlConnection extends TcpIpConnection {
  /**
   * Gets the current XML session id, if any.
   * @return The current XML session id, or null if there is none.
   */
  public final String getSessionId() {
    return(sessionId);
  }

  /**
   * Extracts the value assigned to an attribute in an XML tag.
   * @param attr The attribute, including its name.
   * @return The attribute value (without any quotes), or an empty string if
   * there is none.
   */
  private final String getAttributeValue(String attr) {
    int delimPos = attr.indexOf('=');
    if (delimPos < 0 || delimPos >= (attr.length() - 1)) {
      return("");
    }
    String value = attr.substring(delimPos + 1);
    if (value.startsWith("\"")) {
      if(value.length() == 1) {
        value = "";
      }
      else {
        value = value.substring(1);
      }
    }
    if (value.endsWith("\"")) {
      if (value.length() == 1) {
        value = "";
      }
      else {
        value = value.substring(0, value.length() - 1);
      }
    }
    return(value);
  }

  /**
   * Gets the count of the number of objects added to the interrupt list to
   * represent heartbeat processing since this object was created.
   * @return The count.
   */
  public final int getHeartbeatInterruptCount() {
    return(heartbeatInterruptCount);
  }

  /**
   * Processes input from the host.
   * @param input The input.
   * @return The number of bytes that were not processed.
   */
  public final int processInput(byte[] input) {
    if (state == STATE_COMPLETE) {
      return(input.length);
    }
    Encryptor handshakeEncryptor = clientInterface.getHandshakeEncryptor();
    Encryptor sessionEncryptor = clientInterface.getSessionEncryptor();
    int remaining = 0;
    if (state == STATE_IDLE) {
      int eolPos = 0;
      while (eolPos < input.length && input[eolPos] != '\n') {
        eolPos++;
      }
      if (eolPos >= input.length) {
        // Wait for more input.
        return(input.length);
      }
      remaining = input.length - eolPos - 1;
      String line = "";
      if (eolPos > 0) {
        line = new String(input, 0, eolPos);
      }
      // Remove \r if CRLF EOL convention used.
      line = StringUtil.stringReplace(line.trim(), "\r", "");
      String lowerLine = line.toLowerCase();
      if (lowerLine.equals("<?ping>")) {
        // Respond to <?ping>, not serve for further request.
        write("<!pong>\r\n");
        return(remaining);
      }
      if (!lowerLine.startsWith("<?xml")) {
        // Ignore input and wait for something sensible (no state change).
        return(remaining);
      }
      if (lowerLine.startsWith("<?xmlcompressed")) {
        // A compressed and/or encrypted XML message.
        String algorithmName = null;
        String encryptionName = null;
        int binaryContentLength = -1;
        // Store the header line for possible use in logging.
        responseHeader = line;
        StringTokenizer st = new StringTokenizer(line);
        while (st.hasMoreElements()) {
          String attr = st.nextToken();
          String lowerAttr = attr.toLowerCase();
          if (lowerAttr.startsWith("algorithm")) {
            algorithmName = getAttributeValue(attr);
          }
          else if (lowerAttr.startsWith("encryption")) {
            encryptionName = getAttributeValue(attr);
          }
          else if (lowerAttr.startsWith("length")) {
            String lengthStr = getAttributeValue(attr);
            try {
              binaryContentLength =
                Converter.stringToInteger(lengthStr);
            }
            catch (NumberFormatException e) {}
            if (binaryContentLength < 0) {
              Log.error("!VTI_MSGFMT_RESPONSE_HDR_INVALID" +
                "_LENGTH", lengthStr);
              close();
              return(remaining);
            }
          }
          else if (lowerAttr.startsWith("session")) {
            sessionId = getAttributeValue(attr);
          }
        }
        if (binaryContentLength < 0) {
          Log.error("!VTI_MSGFMT_RESPONSE_HDR_MISSING_LENGTH");
          close();
          return(remaining);
        }
        boolean encError = false;
        if (algorithmName == null) {
          compressor = null;
        }
        else {
          compressor = Compressor.makeCompressor(algorithmName);
          if (compressor == null) {
            Log.error("!VTI_MSGFMT_RESPONSE_HDR_BAD_COMPRESSION",
              algorithmName);
            close();
            return(remaining);
          }
        }
        if (sessionEncryptor == null) {
          if (encryptionName == null) {
            encryptor = null;
          }
          else {
            encError = true;
          }
        }
        else {
          if (encryptionName == null) {
            encryptor = null;
          }
          else if (encryptionName.equals
            (sessionEncryptor.getAlgorithmCode())) {
            encryptor = sessionEncryptor;
          }
          else {
            encError = true;
          }
        }
        if (encError) {
          Log.error("!VTI_MSGFMT_RESPONSE_HDR_BAD_ENCRYPTION");
          close();
          return(remaining);
        }
        responseBuffer = null;
        binaryResponse = new byte[binaryContentLength];
        binaryResponseOffset = 0;
        state = STATE_BINARY_RESPONSE;
      }
      else {
        // XML header must be an uncompressed XML response - encrypted
        // communications are not supported.
        if (handshakeEncryptor != null || sessionEncryptor != null) {
          Log.error("!VTI_MSGFMT_RESPONSE_HDR_BAD_ENCRYPTION");
          close();
          return(remaining);
        }
        encryptor = null;
        responseBuffer = new StringBuffer();
        responseBuffer.append(line);
        responseBuffer.append('\n');
        binaryResponse = null;
        state = STATE_TEXT_RESPONSE;
      }
    }
    else if (state == STATE_TEXT_RESPONSE) {
      int eolPos = 0;
      while (eolPos < input.length && input[eolPos] != '\n') {
        eolPos++;
      }
      if (eolPos >= input.length) {
        // Wait for more input.
        return(input.length);
      }
      remaining = input.length - eolPos - 1;
      String line = "";
      if (eolPos > 0) {
        line = new String(input, 0, eolPos);
      }
      // Remove \r if CRLF EOL convention used.
      line = StringUtil.stringReplace(line, "\r", "");
      String lowerLine = line.toLowerCase();
      responseBuffer.append(line);
      responseBuffer.append('\n');
      if (lowerLine.indexOf("</sapresponse>") >= 0) {
        // Got whole response.
        response = responseBuffer.toString();
        if (xmlDebugFlag) {
          logResponse(response);
        }
        state = STATE_COMPLETE;
      }
    }
    else if (state == STATE_BINARY_RESPONSE) {
      int remainingForResponse =
        binaryResponse.length - binaryResponseOffset;
      int bytesToProcess = Math.min(remainingForResponse, input.length);
      remaining = input.length - bytesToProcess;
      System.arraycopy(input, 0, binaryResponse, binaryResponseOffset,
        bytesToProcess);
      binaryResponseOffset += bytesToProcess;
      if (binaryResponseOffset >= binaryResponse.length) {
        // All binary input has been processed.
        if (xmlDebugFlag) {
          logBinaryResponse(responseHeader, binaryResponse);
        }
        byte[] binaryMessage = binaryResponse;
        if (encryptor != null) {
          binaryMessage = encryptor.decrypt(binaryMessage);
          if (binaryMessage == null) {
            Log.error("!VTI_MSGFMT_ERROR_DECRYPTING_RESPONSE");
            close();
            state = STATE_IDLE;
            return(0);
          }
        }
        if (compressor != null) {
          binaryMessage = compressor.decompress(binaryMessage);
          if (binaryMessage == null) {
            Log.error
              ("!VTI_MSGFMT_ERROR_DECOMPRESSING_RESPONSE");
            close();
            state = STATE_IDLE;
            return(0);
          }
        }
        response = new String(binaryMessage);
        if (xmlDebugFlag) {
          logResponse(response);
        }
        state = STATE_COMPLETE;
      }
    }
    return(remaining);
  }

  /** Ruturns the connection to its initial state. */
  public final void reset() {
    state = STATE_IDLE;
    response = null;
    responseBuffer = null;
    binaryResponse = null;
    responseHeader = null;
    sessionId = null;
  }

  /**
   * Gets the connection's busy flag.
   * @return true if the connection is busy, false otherwise.
   */
  public final boolean getBusyFlag() {
    return(busyFlag);
  }

  /**
   * Initializes a VtiHostXmlConnection
   * @param host The host to connect to.
   * @param port The port to connect to.
   * @param clientIf The client interface that owns the connection.
   */
  public VtiHostXmlConnection(String host, int port,
    VtiHostXmlClientInterface clientIf) {
    super("!VTI_THREAD_NAME_HOST_XML_CONNECTION",
      Converter.integerToString(getNextThreadNumber()),
      host, port, new UnformattedInputHandler(), false);
    clientInterface = clientIf;
  }

  /**
   * Gets the length of the current response. <B>Note:</B> This method is
   * not thread-safe.
   * @return The response length in bytes, or 0 if no response is available.
   */
  public final int getResponseLength() {
    switch(state) {
    case STATE_TEXT_RESPONSE:
      return(responseBuffer.length());
    case STATE_BINARY_RESPONSE:
      return(binaryResponse.length);
    case STATE_COMPLETE:
      return(response.length());
    default:
      return(0);
    }
  }

  /**
   * Sets the connection's busy flag.
   * @param busy true if the connection is busy, false otherwise.
   */
  public final void setBusyFlag(boolean busy) {
    busyFlag = busy;
  }

  /**
   * Sets the count of the number of objects added to the interrupt list to
   * represent heartbeat processing since this object was created.
   * @param count The count.
   */
  public final void setHeartbeatInterruptCount(int count) {
    heartbeatInterruptCount = count;
  }

  /**
   * Gets the next thread number to use for instances of this class.
   * @return The next thread number.
   */
  public static final synchronized int getNextThreadNumber() {
    return(++threadCount);
  }

  /**
   * Logs an incoming response.
   * @param response The response.
   */
  private static final void logResponse(String response) {
    // Remove trailing CR/LFs: processing assumes that each new line is
    // introduced in addition to the previous line.
    while (response.endsWith("\n") || response.endsWith("\r")) {
      response = response.substring(0, response.length() - 1);
    }
    String nl = System.getProperty("line.separator");
    if (nl == null) {
      nl = "\n";
    }
    // Sanitize the response using the local line separator.
    response = StringUtil.stringReplace(
      StringUtil.stringReplace(response, "\r", ""), "\n", nl);
    String title = Resources.get("VTI_MSGFMT_INCOMING_RESPONSE");
    Log.info(title + nl + response);
  }

  /**
   * Gets the response (only valid if state is STATE_COMPLETE).
   * @return The response, or null if not available.
   */
  public final String getResponse() {
    return((state == STATE_COMPLETE) ? response : null);
  }

  /**
   * Sets the XML debug flag.
   * @param flag The XML debug flag.
   */
  public final void setXmlDebugFlag(boolean xmlDebugFlag) {
    this.xmlDebugFlag = xmlDebugFlag;
  }

  /**
   * Gets the resource id for a name that indicates the type of connection.
   * @return The resource id.
   */
  public final String getConnectionTypeNameResourceId() {
    return("VTI_CONN_TYPE_XML_GATEWAY");
  }

  /**
   * Logs a binary XML response.
   * @param header The binary response header.
   * @param response The binary response.
   */
  private static final void logBinaryResponse(String header,
    byte[] response) {
    // Sanitize the response using the local line separator.
    String nl = System.getProperty("line.separator");
    if (nl == null) {
      nl = "\n";
    }
    String encodedResponse = HexEncoder.staticEncode(response);
    String[] encodedResponseLines = StringUtil.stringSplit(
      encodedResponse, 100);
    StringBuffer responseBuf = new StringBuffer();
    responseBuf.append(header);
    for (int i = 0; i < encodedResponseLines.length; i++) {
      responseBuf.append(nl);
      responseBuf.append(encodedResponseLines[i]);
    }
    String title = Resources.get("VTI_MSGFMT_INCOMING_BINARY_RESPONSE");
    Log.info(title + nl + responseBuf.toString());
  }

  /** The compressor to use for decompressing the response. */
  private Compressor compressor = null;

  /** The encryptor to use for decrypting the response. */
  private Encryptor encryptor = null;

  /** The header line for the response. */
  private String responseHeader = null;

  /** The count of objects added to the interrupt list to deal with the
   * heartbeat condition. */
  private int heartbeatInterruptCount = 0;

  /** The debug flag for XML messages. */
  private boolean xmlDebugFlag = false;

  /** The client interface to which this connection belongs. */
  private VtiHostXmlClientInterface clientInterface;

  /** Indicates a new connection. */
  private static final int STATE_IDLE = 0;

  /** Indicates that a text response is being received. */
  private static final int STATE_TEXT_RESPONSE = 1;

  /** Indicates that a binary response is being received. */
  private static final int STATE_BINARY_RESPONSE = 2;

  /** Indicates that a complete response has been received. */
  private static final int STATE_COMPLETE = 3;

  /** The state of the connection. */
  private int state = STATE_IDLE;

  /** The response accumulated so far. */
  private String response = null;

  /** A string buffer for accumulating a text response. */
  private StringBuffer responseBuffer;

  /** The contiguous array for the binary response. */
  private byte[] binaryResponse;

  /** The offset selecting the area of binaryResponse that has already
   * been filled with response bytes. */
  private int binaryResponseOffset;

  /** The session id for the current connection, or null if there is none. */
  private String sessionId = null;

  /** The busy flag for the connection. */
  private boolean busyFlag = false;

  /** Number of created threads of this type. */
  private static int threadCount = 0;
}
