package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.encrypt.Encryptor;
import au.com.velvaza.ecssdk.encrypt.InvalidEncryptionKeyException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcConstants;
import au.com.velvaza.ecssdk.saprfc.xml.SapError;
import au.com.velvaza.ecssdk.saprfc.xml.SapRequest;
import au.com.velvaza.ecssdk.saprfc.xml.SapResponse;
import au.com.velvaza.ecssdk.saprfc.xml.SapResult;
import au.com.velvaza.ecssdk.saprfc.xml.SapRfcXmlConverter;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.io.ByteArrayOutputStream;

/**
 VTI port connection created for processing XML Gateway messages.
*/

public final class VtiXmlGatewayPortConnection
    extends TcpIpConnection
{

    // Constants

    // constants for the connection state machine
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAIN_READING = 1;
    private static final int STATE_BINARY_READING = 2;
    private static final int STATE_REQUEST_READY = 3;

    // Member variables

    // the request compressor that has been applied, if there is one
    private Compressor requestCompressor = null;

    // the response compressor to use
    private Compressor responseCompressor = null;

    // the encryption handshake encryptor
    private Encryptor handshakeEncryptor = null;

    // the raw compressed XML header
    private String rawHeader = null;

    // the host interface object
    private VtiHostClientInterface hostInterface = null;

    // the last activity time
    private long lastActivityTime = System.currentTimeMillis();

    // the time by which a ping response must arrive, or -1 if no ping is
    // outstanding
    private long pingSentTime = -1;

    // the idle time before doing a ping check
    private int pingCheckIdleSeconds = 300;

    // the length of time to wait for a ping response
    private int pingCheckTimeoutMillis = 15000;

    // the request that was received
    private String requestXml = null;

    // the request buffer
    private StringBuffer requestBuffer;

    // the incoming data buffer
    private byte[] binaryBuffer;

    // the incoming data buffer position
    private int binaryBufferPos;

    // the length of the incoming binary data given in the header
    private int binaryLength;

    // the request timeout
    private int requestTimeout = 0;

    // the session encryptor
    private Encryptor sessionEncryptor = null;

    // the session identifier
    private String sessionId = null;

    // the read state of this connection
    private int readState = STATE_IDLE;

    // the flag indicating whether or not to log XML traffic
    private boolean xmlDebugFlag;

    /**
     Log an incoming XML request.

     @param request the request XML
    */

    private static final void logRequest(
                               String request)
    {
        // trim all of the trailing characters
        while (request.endsWith("\n") || request.endsWith("\r")) {
            request = request.substring(0, request.length() - 1);
        }

        // get the line-separator character
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null) {
            lineSeparator = "\n";
        }

        // replace all carriage returns and line feeds with the system
        // line separator character
        request = StringUtil.stringReplace(request,
                                            "\r",
                                            "");
        request = StringUtil.stringReplace(request,
                                            "\n",
                                            lineSeparator);

        // prepend the text describing the incoming request
        String outputText = Resources.get("VTI_MSGFMT_INCOMING_REQUEST");

        // log the request
        Log.info(outputText + lineSeparator + request);
    }

    /**
     Process input data.  All of the data that is passed into
     this function of the SAP RFC connection is either text or
     binary data, depending on the type of the incoming message.
     @param data the input data
     @return the number of input bytes that were not consumed
     @exception ConnectionClosingException if the connection should
     be closed
   */

    public final int processInput(
        byte[] data)
        throws ConnectionClosingException
    {

        // general work variables
        int byteCount;
        int rc;
        String inputLine;
        String outputLine;
        VtiXmlGatewayPort port;

        // variables used for processing submitted requests
        String functionName;
        SapResponse response;
        SapRequest sapRequest;

        // variables for request/response timing
        long requestStartTime;

        // set the last activity time
        lastActivityTime = System.currentTimeMillis();

        // set the default return code
        rc = 0;

        // check the connection state
        if (readState == STATE_IDLE) {
            // we're waiting for the first line of input - read it
            byteCount = indexOfNewline(data);
            if (byteCount >= 0) {
                rc = data.length - byteCount - 1;
                if (byteCount > 0) {
                    inputLine = new String(data, 0, byteCount);
                }
                else {
                    inputLine = "";
                }

                // remove all carriage returns from the data read
                inputLine = StringUtil.stringReplace(inputLine.trim(), "\r", "");

                // check the line we read
                outputLine = inputLine.toLowerCase();
                if (outputLine.equals("<!pong>")) {
                    // we're getting a ping response - set the flag
                    pingSentTime = -1;
                    return rc;
                }
                else if (outputLine.equals("<?ping>")) {
                    // we're getting a ping request - send a pong
                    write("<!pong>\r\n");
                    return rc;
                }
                else if (! outputLine.startsWith("<?xml")) {
                    // it's not that we recognize as a start of a request -
                    // read subsequent requests
                    return rc;
                }
                else {
                    if (outputLine.startsWith("<?xmlcompressed")) {
                        // it's an XMLCompressed data stream
                        String algorithm = null;
                        String encryption = null;
                        int length = -1;
                        String session = null;
                        StringTokenizer tokenizer;
                        String token;
                        String attributeValue;

                        // save the XMLCOMPRESSED header
                        rawHeader = inputLine;

                        // parse out the algorithm and length
                        tokenizer = new StringTokenizer(inputLine);
                        while (tokenizer.hasMoreElements()) {
                            // loop through each token
                            token = tokenizer.nextToken();
                            outputLine = token.toLowerCase();
                            if (outputLine.startsWith("algorithm")) {
                                algorithm = getAttributeValue(token);
                            }
                            else if (outputLine.startsWith("encryption")) {
                                encryption = getAttributeValue(token);
                            }
                            else if (outputLine.startsWith("length")) {
                                attributeValue = getAttributeValue(token);
                                try {
                                    length = Converter.stringToInteger(attributeValue);
                                }
                                catch (NumberFormatException nfe) {
                                    // not a number - the length stays as it was
                                }
                                if (length < 0) {
                                    String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_INVALID_LENGTH", attributeValue);
                                    Log.error(errorMessage);
                                    sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                                    VtiXmlGatewayStatistics.update(null, -1);
                                    return rc;
                                }
                            }
                            else if (outputLine.startsWith("session")) {
                                session = getAttributeValue(token);
                            }
                        }

                        // check the length - if we don't have one, it's an
                        // error
                        if (length < 0) {
                            String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_MISSING_LENGTH");
                            Log.error(errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return rc;
                        }

                        // check the algorithm
                        if (algorithm == null) {
                            // null algorithm
                            requestCompressor = null;
                        }
                        else {
                            // check the algorithm and construct an
                            // appropriate object
                            requestCompressor = Compressor.makeCompressor(algorithm);
                            if (requestCompressor == null) {
                                // unknown algorithm
                                String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_COMPRESSION", algorithm);
                                Log.error(errorMessage);
                                sendResponse(new SapResponse(
                                    new SapError("ERROR", errorMessage)));
                                VtiXmlGatewayStatistics.update(null, -1);
                                return rc;
                            }
                        }

                        // check the encryption
                        boolean badEncryption = false;

                        // if we're using a handshake encryptor, then we must
                        // always have an encryption attribute; without a
                        // session id it must match the handshake encryptor
                        if (handshakeEncryptor != null) {
                            sessionId = session;
                            if (session == null) {
                                if (encryption == null) {
                                    // we're doing the handshake, but there's
                                    // no encryption attribute - that's an
                                    // error
                                    badEncryption = true;
                                }
                                else {
                                    // we're doing the handshake - make sure
                                    // the encryption matches the handshake
                                    // encryptor
                                    if (! encryption.equals(handshakeEncryptor.getAlgorithmCode())) {
                                        badEncryption = true;
                                    }
                                }
                            }
                            else {
                                if (encryption == null) {
                                    // we had a session ID, but we don't have
                                    // any encryption attribute - that's an
                                    // error
                                    badEncryption = true;
                                }
                            }
                        }
                        else {
                            if (sessionEncryptor != null) {
                                if (session != null) {
                                    // we didn't use the handshake encryptor,
                                    // or we have a session set up for this
                                    // connection - we should not be getting a
                                    // session id at this point
                                    badEncryption = true;
                                }
                                else {
                                    if (encryption == null) {
                                        badEncryption = true;
                                    }
                                    else if (! encryption.equals(sessionEncryptor.getAlgorithmCode())) {
                                        badEncryption = true;
                                    }
                                }
                            }
                            else {
                                // we have no handshake encryptor and no
                                // session-specific encryptor - make sure that
                                // we didn't get any encryption data
                                if (encryption != null) {
                                    badEncryption = true;
                                }
                            }
                        }

                        // check to see if we had an encryption problem
                        if (badEncryption) {
                            String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
                            Log.error(errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return rc;
                        }

                        // now we're ready for the binary data
                        requestBuffer = null;
                        binaryBuffer = new byte[0];
                        binaryLength = length;
                        binaryBufferPos = 0;
                        readState = STATE_BINARY_READING;
                    }
                    else {
                        // it's a normal uncompressed unencrypted message - if
                        // we're using encryption on this connection, that's
                        // a problem
                        if ((handshakeEncryptor != null) || (sessionEncryptor != null)) {
                            String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
                            Log.error(errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return rc;
                        }

                        // start the normal message reading state
                        requestBuffer = new StringBuffer();
                        requestBuffer.append(inputLine);
                        requestBuffer.append('\n');
                        binaryBuffer = null;
                        readState    = STATE_PLAIN_READING;
                    }
                }
            }
            else {
                // a complete line wasn't read - signal the port that we need
                // more data
                return data.length;
            }
        }
        else if (readState == STATE_PLAIN_READING) {
            // we're reading a plain (uncompressed and unencrypted) message -
            // check the data for a line terminator and process it
            byteCount = indexOfNewline(data);
            if (byteCount >= 0) {
                rc = data.length - byteCount - 1;
                if (byteCount > 0) {
                    inputLine = new String(data, 0, byteCount);
                }
                else {
                    inputLine = "";
                }

                // remove all carriage returns from the data read
                inputLine = StringUtil.stringReplace(inputLine, "\r", "");

                // check the line we read
                outputLine = inputLine.toLowerCase();
                requestBuffer.append(inputLine);
                requestBuffer.append('\n');

                // if we've got the end of the SAP request, then we can
                // process it when we process the request buffer
                if (outputLine.indexOf("</saprequest>") >= 0) {
                    // we've got a request - process it
                    requestXml = requestBuffer.toString();

                    // log the request if we're doing that
                    if (xmlDebugFlag) {
                        logRequest(requestXml);
                    }

                    // we've got a request - change the state so that it'll
                    // be processed when the buffer is processed below
                    readState = STATE_REQUEST_READY;
                }
            }
            else {
                // a complete line wasn't read - signal the port that we need
                // more data
                return data.length;
            }
        }
        else if (readState == STATE_BINARY_READING) {
            // our message is a binary message - read in the rest of the data
            byteCount = Math.min(binaryLength - binaryBufferPos, data.length);
            rc = data.length - byteCount;
            if (binaryBufferPos + byteCount > binaryBuffer.length) {
                // grow the buffer as the data arrives, up to the length
                // given in the header
                int newSize = Math.min(binaryLength, Math.max(binaryBufferPos + byteCount, binaryBuffer.length * 2));
                byte[] newBuffer = new byte[newSize];
                System.arraycopy(binaryBuffer, 0, newBuffer, 0, binaryBufferPos);
                binaryBuffer = newBuffer;
            }
            System.arraycopy(data, 0, binaryBuffer, binaryBufferPos, byteCount);
            binaryBufferPos += byteCount;

            // if we have a complete message, then we are ready to process it.
            // if we have more than a complete message, then don't use any
            // more.
            if (binaryBufferPos >= binaryLength) {
                // we've got the complete binary buffer
                readState = STATE_IDLE;

                // before we do anything, let's log the incoming request if
                // we've got the session debugging
                if (xmlDebugFlag) {
                    logBinaryRequest(rawHeader, binaryBuffer);
                }

                // now start converting binary messages into request XML, if
                // we need to do that

                // if we're using encryption, then we have to do that first
                // since the decompressor doesn't know about the encryption.

                Encryptor encryptor = null;

                // get the encryptor
                byte[] messageBuffer = binaryBuffer;
                if (handshakeEncryptor != null) {
                    if (sessionId == null) {
                        // we're doing the handshake - use the handshake
                        // encryption object
                        encryptor = handshakeEncryptor;
                    }
                    else {
                        // we've already done the handshake - get the
                        // session-specific encryptor
                        VtiXmlGatewaySession session = ((VtiXmlGatewayPort)getPort()).getSession(sessionId);
                        if (session == null) {
                            // we don't understand the session id - it might be
                            // expired, or be invalid for some other reason
                            String errorMessage = Resources.get("VTI_MSGFMT_UNKNOWN_SESSION_ID", sessionId);
                            sendResponse(new SapResponse(new SapError("UNKNOWN_SESSION_ID", errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return rc;
                        }
                        encryptor = session.getEncryptor();
                        sessionEncryptor = encryptor;
                    }
                }
                else if (sessionEncryptor != null) {
                    encryptor = sessionEncryptor;
                }

                // if we got an encryptor, use it
                if (encryptor != null) {
                    messageBuffer = encryptor.decrypt(messageBuffer);
                    if (messageBuffer == null) {
                        // couldn't decrypt - set an error response up and send
                        // the response immediately.  Note that there is no
                        // special handling or recovery done if we had an
                        // initialising encryptor and then failed to decrypt
                        // the data.
                        String errorMessage = Resources.get("VTI_MSGFMT_ERROR_DECRYPTING_REQUEST");
                        Log.error(errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        return rc;
                    }
                }

                // now that we've got a decrypted buffer, decompress it if
                // we need to
                if (requestCompressor != null) {
                    messageBuffer = requestCompressor.decompress(messageBuffer);
                    if (messageBuffer == null) {
                        // couldn't decompress - set an error response up and send
                        // the response immediately.  Note that there is no
                        // special handling or recovery done if we had an
                        // initialising compressor and then failed to decompress
                        // the data.
                        String errorMessage = Resources.get("VTI_MSGFMT_ERROR_DECOMPRESSING_REQUEST");
                        Log.error(errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        return rc;
                    }
                }

                // we now have the request XML in the buffer - set the
                // request XML value and continue processing it after we
                // set the state down below
                requestXml = new String(messageBuffer);

                // log the request XML if we're looking for that
                if (xmlDebugFlag) {
                    logRequest(requestXml);
                }

                // move into the request ready state
                readState = STATE_REQUEST_READY;
            }
        }

        // check the state again - if we've got a request ready, then we need
        // to process it
        if (readState == STATE_REQUEST_READY) {
            // get a port reference
            port = (VtiXmlGatewayPort)getPort();

            // the response continues to be null until the request is processed
            response = null;

            sapRequest = null;

            // record the start time
            requestStartTime = System.currentTimeMillis();

            // convert into an RFC structure
            Object rfcObject = null;
            try {
                rfcObject = SapRfcXmlConverter.xmlToRfc(requestXml);
            }
            catch (XmlException xmle) {
                // XML problem - send the error back and close the connection
                String errorMessage = Resources.get("VTI_MSGFMT_REQUEST_XML_PARSE_ERROR", Converter.integerToString(xmle.getLine()), xmle.getMessage());
                Log.error(errorMessage, xmle);
                sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                throw new ConnectionClosingException();
            }

            // check the type of request we got
            if ((rfcObject == null) || (! (rfcObject instanceof SapRequest))) {
                // no request - send an error back and close the connection
                String errorMessage = Resources.get("VTI_MSGFMT_NO_HOST_REQUEST");
                Log.error(errorMessage);
                sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                throw new ConnectionClosingException();
            }
            else {
                // we've got a request - process it
                sapRequest = (SapRequest)rfcObject;

                // now if we have a handshake encryptor, this might be the way
                // that we got a session encryption key, in which case we'll
                // create a session, store the session encryptor, and send
                // back a handshake response
                if ((handshakeEncryptor != null) && (sessionId == null)) {
                    String algorithm = sapRequest.getSessionEncryptionAlgorithm();
                    String keyString = sapRequest.getSessionEncryptionKey();
                    if ((algorithm != null) && (keyString != null)) {
                        // we have enough information to create the encryptor
                        // - note we're passing true to indicate this is for
                        // decryption, since we will be getting incoming
                        // messages that are encrypted
                        try {
                            sessionEncryptor = Encryptor.makeEncryptor(algorithm, keyString, true);
                        }
                        catch (InvalidEncryptionKeyException ieke) {
                            // invalid key - the session encryptor is checked below
                        }
                    }

                    // check the response
                    if (sessionEncryptor == null) {
                        // the encryption hand-shake failed
                        String errorMessage = Resources.get("VTI_MSGFMT_ENCRYPTION_HANDSHAKE_FAILED", Converter.integerToString(getPort().getPortNumber()));
                        Log.warn(errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        readState = STATE_IDLE;
                        requestXml = null;
                        return rc;
                    }
                    else {
                        // we now have our session encryption set up, no need
                        // to talk to the host, we can create the session,
                        // then create the session encryption handshake
                        // response
                        sessionId = port.getNewSessionId();
                        port.addSession(new VtiXmlGatewaySession(sessionId, sessionEncryptor));

                        // all good
                        response = new SapResponse(new SapResult(false));
                    }
                }
                else {
                    // regular processing of the message
                    VtiXmlRequest request = new VtiXmlRequest(Thread.currentThread(), hostInterface, port.getPortNumber(), requestXml);
                    request.setSapRequest(sapRequest);
                    request.setTimeout(requestTimeout);

                    // submit this request for processing
                    hostInterface.submitRequest(null, request);

                    // get the SAP request and response in case they were modified
                    sapRequest = request.getSapRequest();
                    response = request.getSapResponse();

                    // now check the response
                    if (response == null) {
                        // no response - what happened?
                        Throwable exception = request.getException();
                        if (exception != null) {
                            // if it's a hostInterface interface exception,
                            // then process it
                            if (exception instanceof VtiHostInterfaceProcessingException) {
                                String errorMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_PROC_ERROR");
                                Log.error(errorMessage, exception);
                                response = new SapResponse(new SapError("ERROR", errorMessage));
                            }
                            else if (exception instanceof VtiHostInterfaceRfcException) {
                                // RFC error
                                VtiHostInterfaceRfcException rfcException
                                    = (VtiHostInterfaceRfcException)exception;
                                int returnCode = rfcException.getRfcReturnCode();
                                String errorMessage = rfcException.getRfcErrorMessage();

                                String logMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_RFC_ERROR", SapRfcConstants.getRfcReturnCodeDescription(returnCode));
                                Log.error(logMessage);
                                if (errorMessage != null) {
                                    Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", errorMessage);
                                }
                                response = new SapResponse(new SapError("ERROR", logMessage));
                            }
                            else if (exception instanceof VtiHostInterfaceUnavailableException) {
                                // the host interface is unavailable

                                // have the heartbeat check the host interface
                                VtiHeartbeat.checkHeartbeat(hostInterface, false);

                                // we're unable to select information any more,
                                // try to store data if we can
                                int sfAction = sapRequest.getSfAction();
                                if (sfAction == 2) {
                                    // we're ignoring this one
                                    response = new SapResponse(new SapResult(false));
                                }
                                else if (sfAction == 0) {
                                    // try to store the data and return a store&forward
                                    // response
                                    try {
                                        // store the request
                                        VtiStoreAndForwardManager.submitRequest(null, request);

                                        // active store and forward
                                        response = new SapResponse(new SapResult(true));
                                    }
                                    catch (StorageException se) {
                                        // error storing the request - don't
                                        // bother storing the response, we
                                        // haven't completed the original request
                                        String errorMessage = Resources.get("VTI_MSGFMT_ERROR_WRITING_STORED_REQUEST");
                                        Log.error(errorMessage);

                                        response = new SapResponse(new SapError("ERROR", errorMessage));
                                    }
                                }
                                else {
                                    // any other action - set the result to
                                    // an error
                                    String errorMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_HOST_UNAVAIL");
                                    Log.error(errorMessage);
                                    response = new SapResponse(new SapError("HOST_NOT_AVAIL", errorMessage));
                                }
                            }
                        }
                    }
                }
            }

            // if we have a response, send it
            if (response != null) {
                sendResponse(response);
            }

            // update the request statistics
            if (sapRequest != null) {
                functionName = sapRequest.getFunctionName();
                if ((response == null) || (response.isErrorResponse())) {
                    // requests without a successful response are recorded
                    // with an unknown time
                    VtiXmlGatewayStatistics.update(functionName, -1);
                }
                else {
                    VtiXmlGatewayStatistics.update(functionName, System.currentTimeMillis() - requestStartTime);
                }
            }
            else {
                VtiXmlGatewayStatistics.update(null, -1);
            }

            // update the message count for the port
            incrementMessageCount();

            // wait for any subsequent requests
            readState = STATE_IDLE;
            requestXml = null;
            rawHeader = null;
        }
        return rc;
    }

    /**
     Get the byte index of the first line feed in the data.

     @param data the input data
     @return the byte index, or -1 if there is none
    */

    private static int indexOfNewline(
        byte[] data)
    {
        for (int j = 0; j < data.length; ++j) {
            if (data[j] == (byte)'\n') {
                return j;
            }
        }
        return -1;
    }

    /**
     Get the value of an attribute token, taken after the first equal
     sign with any surrounding double-quotes removed.

     @param data the attribute token
     @return the attribute value, or an empty string if there is none
  */

    private final String getAttributeValue(
        String data)
    {
        int equalsIndex;
        String rc;

        // get the = sign
        equalsIndex = data.indexOf('=');
        if ((equalsIndex < 0) || (equalsIndex >= (data.length() - 1))) {
            // no equal sign or equal sign right at the end - return an empty
            // string
            return "";
        }

        // get the value
        rc = data.substring(equalsIndex + 1);
        if (rc.startsWith("\"")) {
            if (rc.length() == 1) {
                rc = "";
            }
            else {
                rc = rc.substring(1);
            }
        }
        if (rc.endsWith("\"")) {
            if (rc.length() == 1) {
                rc = "";
            }
            else {
                rc = rc.substring(0, rc.length() - 1);
            }
        }

        // return the value
        return rc;
    }

    /**
     Constructor taking the XML Gateway port and a connection object.
     @param port the XML Gateway port
     @param connection the connection object
    */

    public VtiXmlGatewayPortConnection(
        VtiXmlGatewayPort port,
                Object connection)
    {
        // use the base class constructor
        super("!VTI_THREAD_NAME_XML_GATEWAY_PORT_CONNECTION", Converter.integerToString(port.getPortNumber()), Converter.integerToString(port.getNextConnectionNumber()), port, connection, port.getInputHandler(), false);
    }

    /**
     Set the session encryptor for this connection.

     @param encryptor the session encryptor for this connection
    */

    public final void setSessionEncryptor(
        Encryptor encryptor)
    {
        sessionEncryptor = encryptor;
    }

    /**
     Log an outgoing XML response.

     @param response the response XML
   */

    private static final void logResponse(
                               String response)
    {
        // trim all of the trailing characters
        while (response.endsWith("\n") || response.endsWith("\r")) {
            response = response.substring(0, response.length() - 1);
        }

        // get the line-separator character
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null) {
            lineSeparator = "\n";
        }

        // replace all carriage returns and line feeds with the system
        // line separator character
        response = StringUtil.stringReplace(response,
                                            "\r",
                                            "");
        response = StringUtil.stringReplace(response,
                                            "\n",
                                            lineSeparator);

        // prepend the appropriate text describing whether we're
        // sending or receiving
        String outputText = Resources.get("VTI_MSGFMT_OUTGOING_RESPONSE");

        // log the response
        Log.info(outputText + lineSeparator + response);
    }

    /**
     Set the host interface that requests are submitted to.
     @param hostClientInterface the host interface
    */

    public final void setHostInterface(
        VtiHostClientInterface hostClientInterface)
    {
        hostInterface = hostClientInterface;
    }

    /**
     Perform the ping check.  If the ping check is not successful, we
     should cancel the connection.
     @return <code>true</code> if the check completes, <code>false</code>
     if the connection needs to be closed.
    */

    public final boolean pingCheck()
    {
        // if we un-set the ping check, then return true - we're clearly still
        // alive
        if (pingCheckIdleSeconds <= 0) {
            return true;
        }

        // check to see if we are waiting for a response to a ping, or
        // need to send a ping
        if (pingSentTime > 0) {
            // check to see if we have had a response since the timeout
            if (System.currentTimeMillis() <= lastActivityTime + (pingCheckIdleSeconds * 1000)) {
                // we have had a response within the timeout since we
                // sent the ping - clear the ping time and return
                // success (we're still alive)
                pingSentTime = -1;
                return true;
            }

            // check to see if we have gone past the ping timeout value -
            // if we have, then we fail; if we haven't, then we wait some
            // more
            if (System.currentTimeMillis() > pingSentTime) {
                // we failed - we should kill this connection
                return false;
            }
        }
        else {
            // we're not waiting for a ping - see if it's time to send one
            if (System.currentTimeMillis() > lastActivityTime + (pingCheckIdleSeconds * 1000)) {
                // send a ping
                write("<?ping>\r\n");

                // set the sent time to calculate the timeout
                pingSentTime = System.currentTimeMillis() + pingCheckTimeoutMillis;
            }
        }

        // if we get here, then we should return true - we've passed
        // this check
        return true;
    }

    /**
     Log a binary XML request.

     @param header the raw header
     @param requestData the actual binary data
    */

    private static final void logBinaryRequest(
                               String header,
                               byte[] requestData)
    {
        // get the line-separator character
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null) {
            lineSeparator = "\n";
        }

        // break the hex-encoded requestData into 100-character lines
        String hexData = HexEncoder.staticEncode(requestData);
        String[] lines = StringUtil.stringSplit(hexData, 100);
        StringBuffer sb = new StringBuffer();
        sb.append(header);
        for (int i = 0; i < lines.length; ++i) {
            sb.append(lineSeparator);
            sb.append(lines[i]);
        }

        // we now have the line for output - log it
        String messageText = Resources.get("VTI_MSGFMT_INCOMING_BINARY_REQUEST");

        // log the request
        Log.info(messageText + lineSeparator + sb.toString());
    }

    /**
     Send the specified response, compressed and/or encrypted if this
     connection requires it.

     @param response the response to send
    */

    private final void sendResponse(
        SapResponse response)
    {
        // update the last activity time
        lastActivityTime = System.currentTimeMillis();

        // fix up the callback address if it is the 127.0.0.1
        // address
        String callbackAddress = getNumericAddress();
        if (callbackAddress.equals("127.0.0.1")) {
            callbackAddress = VtiServer.getHostAddress();
        }
        response.setCallbackAddress(callbackAddress);

        // construct the XML to send
        String responseXml = SapRfcXmlConverter.rfcToXml(response);

        // log the transport XML if that's what we're doing
        if (xmlDebugFlag) {
            logResponse(responseXml);
        }

        // check to see if we need to compress and/or encrypt
        if ((responseCompressor == null) && (sessionEncryptor == null)) {
            // there is no compression - simply write the response out on
            // the port connection
            write(responseXml);
        }
        else {
            // first we're compressing and/or encrypting - now check the
            // compression algorithm
            byte[] binaryData = responseXml.getBytes();
            byte[] binaryResult = binaryData;

            // construct the header message - we will decide if we're going
            // to send this as binary or text down below
            StringBuffer binaryHeader = null;
            boolean useBinaryFormat = false;

            binaryHeader = new StringBuffer();
            binaryHeader.append("<?xmlcompressed ");

            // now work out what type of compression we need to do - if the
            // compression does not make the data smaller and we are not
            // encrypting, then we will not bother to send these messages
            // using the binary format

            // check to see if the compression algorithm is set
            if (responseCompressor != null) {
                // compress the data and check the length; if the compressed
                // data length is less than the uncompressed length...
                byte[] tempData = responseCompressor.compress(binaryData);

                // check the results of the above
                if (tempData == null) {
                    // track the error and return
                    Log.error("!VTI_MSGFMT_ERROR_COMPRESSING_RESPONSE");
                    return;
                }

                // did we have an effect?
                if (tempData.length < binaryData.length) {
                    // we should send this in compressed format - add the
                    // header information
                    binaryHeader.append(" algorithm=\"");
                    binaryHeader.append(responseCompressor.getAlgorithmCode());
                    binaryHeader.append("\"");
                    binaryResult = tempData;
                    useBinaryFormat = true;
                }
            }

            // if we need to encrypt, do it now
            if (sessionEncryptor != null) {
                // we have a sessionEncryptor to work with - add the information
                // about the encryption to the header
                binaryHeader.append(" encryption=\"");
                binaryHeader.append(sessionEncryptor.getAlgorithmCode());
                binaryHeader.append("\"");
                binaryResult = sessionEncryptor.encrypt(binaryResult);

                // check to see if the encryption worked properly
                if (binaryResult == null) {
                    // bad news - we got some sort of error - log it and return
                    Log.error("!VTI_MSGFMT_ERROR_ENCRYPTING_RESPONSE");
                    return;
                }

                // add the session ID to the header if we have one
                boolean addSessionId = (sessionId != null);
                if (addSessionId) {
                    binaryHeader.append(" session=\"");
                    binaryHeader.append(sessionId);
                    binaryHeader.append("\"");
                }

                // we have done the encryption - make sure that we send this
                // message as binary only
                useBinaryFormat = true;
            }

            // put the header and the converted message together ready to
            // send - binaryResult now holds the converted message
            if (useBinaryFormat) {
                binaryHeader.append(" length=\"");
                binaryHeader.append(binaryResult.length);
                binaryHeader.append("\" ?>");

                // before we send this, let's log it if we are running with
                // debugging
                String responseHeader = binaryHeader.toString();
                if (xmlDebugFlag) {
                    logBinaryResponse(responseHeader, binaryResult);
                }

                // construct a temporary output buffer from all of the above
                // chunks of data and send it off in a single write
                byte[] headerData = responseHeader.getBytes();
                ByteArrayOutputStream bos = new ByteArrayOutputStream(headerData.length + binaryResult.length + 10);
                bos.write(headerData, 0, headerData.length);
                bos.write((int)'\r');
                bos.write((int)'\n');
                bos.write(binaryResult, 0, binaryResult.length);

                // write the output data to the port
                write(bos.toByteArray());
            }
            else {
                // we didn't compress down anyway, so we will simply send this
                // as a text message

                // write the message to the connection
                write(responseXml);
            }
        }
    }

    /**
     Indicate that this connection should perform the 'ping' check.  This
     means that the connection will send 'ping' messages to the client
     after the specified idle time and close the connection if they do
     not report back in the specified timeout time.
     @param idleSeconds the number of idle seconds before checking
     with the client that it is still alive.  Set to zero or less to
     un-set the ping check.
    */

    public final void setPingCheckIdleSeconds(
        int idleSeconds)
    {
        pingCheckIdleSeconds = idleSeconds;
    }

    /**
     Set the number of milliseconds that the ping check will wait for a
     response before closing the connection.
     @param timeout the timeout in milliseconds.
    */

    public final void setPingCheckTimeout(
        int timeout)
    {
        pingCheckTimeoutMillis = timeout;
    }

    /**
     Set whether the XML traffic on this connection is logged.
     @param flag <code>true</code> to log the XML traffic
    */

    public final void setXmlDebugFlag(
               boolean flag)
    {
        xmlDebugFlag = flag;
    }

    /**
     Set the compressor for this connection.

     @param compressor the compressor
    */

    public final void setCompressor(
        Compressor compressor)
    {
        responseCompressor = compressor;
    }

    /**
     Get the resource id of the name of this connection type.
    */

    public final String getConnectionTypeNameResourceId()
    {
        return "VTI_CONN_TYPE_XML_GATEWAY_PORT";
    }

    /**
     Log a binary XML response.

     @param header the raw header
     @param responseData the actual binary data
    */

    private static final void logBinaryResponse(
                               String header,
                               byte[] responseData)
    {
        // get the line-separator character
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator == null) {
            lineSeparator = "\n";
        }

        // break the hex-encoded responseData into 100-character lines
        String hexData = HexEncoder.staticEncode(responseData);
        String[] lines = StringUtil.stringSplit(hexData, 100);
        StringBuffer sb = new StringBuffer();
        sb.append(header);
        for (int i = 0; i < lines.length; ++i) {
            sb.append(lineSeparator);
            sb.append(lines[i]);
        }

        // we now have the line for output - log it
        String messageText = Resources.get("VTI_MSGFMT_OUTGOING_BINARY_RESPONSE");

        // log the response
        Log.info(messageText + lineSeparator + sb.toString());
    }

    /**
     Set the time to wait for a response to an XML request.  This
     timeout is set on each request submitted to the VTI host interface.
     @param timeout the timeout
    */

    public final void setRequestTimeout(
        int timeout)
    {
        requestTimeout = timeout;
    }

    /**
     Set the encryptor to use for establishing a handshake on this connection.

     @param encryptor the encryptor to use
    */

    public final void setHandshakeEncryptor(
        Encryptor encryptor)
    {
        handshakeEncryptor = encryptor;
    }

}
