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

     @param ____request the request XML
    */

    private static final void logRequest(
                               String ____request)
    {
        // trim all of the trailing characters
        while (____request.endsWith("\n") || ____request.endsWith("\r")) {
            ____request = ____request.substring(0, ____request.length() - 1);
        }

        // get the line-separator character
        String ____lineSeparator = System.getProperty("line.separator");
        if (____lineSeparator == null) {
            ____lineSeparator = "\n";
        }

        // replace all carriage returns and line feeds with the system
        // line separator character
        ____request = StringUtil.stringReplace(____request,
                                            "\r",
                                            "");
        ____request = StringUtil.stringReplace(____request,
                                            "\n",
                                            ____lineSeparator);

        // prepend the text describing the incoming request
        String ____outputText = Resources.get("VTI_MSGFMT_INCOMING_REQUEST");

        // log the request
        Log.info(____outputText + ____lineSeparator + ____request);
    }

    /**
     Process input data.  All of the data that is passed into
     this function of the SAP RFC connection is either text or
     binary data, depending on the type of the incoming message.
     @param ____data the input data
     @return the number of input bytes that were not consumed
     @exception ConnectionClosingException if the connection should
     be closed
   */

    public final int processInput(
        byte[] ____data)
        throws ConnectionClosingException
    {

        // general work variables
        int ____i;
        int ____rc;
        String ____inputLine;
        String ____outputLine;
        VtiXmlGatewayPort ____port;

        // variables used for processing submitted requests
        String ____functionName;
        SapResponse ____response;
        SapRequest ____sapRequest;

        // variables for request/response timing
        long requestStartTime;

        // set the last activity time
        lastActivityTime = System.currentTimeMillis();

        // set the default return code
        ____rc = 0;

        // check the connection state
        if (readState == STATE_IDLE) {
            // we're waiting for the first line of input - read it
            ____i = indexOfNewline(____data);
            if (____i >= 0) {
                ____rc = ____data.length - ____i - 1;
                if (____i > 0) {
                    ____inputLine = new String(____data, 0, ____i);
                }
                else {
                    ____inputLine = "";
                }

                // remove all carriage returns from the data read
                ____inputLine = StringUtil.stringReplace(____inputLine.trim(), "\r", "");

                // check the line we read
                ____outputLine = ____inputLine.toLowerCase();
                if (____outputLine.equals("<!pong>")) {
                    // we're getting a ping response - set the flag
                    pingSentTime = -1;
                    return ____rc;
                }
                else if (____outputLine.equals("<?ping>")) {
                    // we're getting a ping request - send a pong
                    write("<!pong>\r\n");
                    return ____rc;
                }
                else if (! ____outputLine.startsWith("<?xml")) {
                    // it's not that we recognize as a start of a request -
                    // read subsequent requests
                    return ____rc;
                }
                else {
                    if (____outputLine.startsWith("<?xmlcompressed")) {
                        // it's an XMLCompressed data stream
                        String ____algorithm = null;
                        String ____encryption = null;
                        int ____length = -1;
                        String ____session = null;
                        StringTokenizer ____tokenizer;
                        String ____token;
                        String ____attributeValue;

                        // save the XMLCOMPRESSED header
                        rawHeader = ____inputLine;

                        // parse out the algorithm and length
                        ____tokenizer = new StringTokenizer(____inputLine);
                        while (____tokenizer.hasMoreElements()) {
                            // loop through each token
                            ____token = ____tokenizer.nextToken();
                            ____outputLine = ____token.toLowerCase();
                            if (____outputLine.startsWith("algorithm")) {
                                ____algorithm = getAttributeValue(____token);
                            }
                            else if (____outputLine.startsWith("encryption")) {
                                ____encryption = getAttributeValue(____token);
                            }
                            else if (____outputLine.startsWith("length")) {
                                ____attributeValue = getAttributeValue(____token);
                                try {
                                    ____length = Converter.stringToInteger(____attributeValue);
                                }
                                catch (NumberFormatException ____nfe) {
                                    // not a number - the length stays as it was
                                }
                                if (____length < 0) {
                                    String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_INVALID_LENGTH", ____attributeValue);
                                    Log.error(____errorMessage);
                                    sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                                    VtiXmlGatewayStatistics.update(null, -1);
                                    return ____rc;
                                }
                            }
                            else if (____outputLine.startsWith("session")) {
                                ____session = getAttributeValue(____token);
                            }
                        }

                        // check the length - if we don't have one, it's an
                        // error
                        if (____length < 0) {
                            String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_MISSING_LENGTH");
                            Log.error(____errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return ____rc;
                        }

                        // check the algorithm
                        if (____algorithm == null) {
                            // null algorithm
                            requestCompressor = null;
                        }
                        else {
                            // check the algorithm and construct an
                            // appropriate object
                            requestCompressor = Compressor.makeCompressor(____algorithm);
                            if (requestCompressor == null) {
                                // unknown algorithm
                                String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_COMPRESSION", ____algorithm);
                                Log.error(____errorMessage);
                                sendResponse(new SapResponse(
                                    new SapError("ERROR", ____errorMessage)));
                                VtiXmlGatewayStatistics.update(null, -1);
                                return ____rc;
                            }
                        }

                        // check the encryption
                        boolean badEncryption = false;

                        // if we're using a handshake encryptor, then we must
                        // always have an encryption attribute; without a
                        // session id it must match the handshake encryptor
                        if (handshakeEncryptor != null) {
                            sessionId = ____session;
                            if (____session == null) {
                                if (____encryption == null) {
                                    // we're doing the handshake, but there's
                                    // no encryption attribute - that's an
                                    // error
                                    badEncryption = true;
                                }
                                else {
                                    // we're doing the handshake - make sure
                                    // the encryption matches the handshake
                                    // encryptor
                                    if (! ____encryption.equals(handshakeEncryptor.getAlgorithmCode())) {
                                        badEncryption = true;
                                    }
                                }
                            }
                            else {
                                if (____encryption == null) {
                                    // we had a session ID, but we don't have
                                    // any encryption attribute - that's an
                                    // error
                                    badEncryption = true;
                                }
                            }
                        }
                        else {
                            if (sessionEncryptor != null) {
                                if (____session != null) {
                                    // we didn't use the handshake encryptor,
                                    // or we have a session set up for this
                                    // connection - we should not be getting a
                                    // session id at this point
                                    badEncryption = true;
                                }
                                else {
                                    if (____encryption == null) {
                                        badEncryption = true;
                                    }
                                    else if (! ____encryption.equals(sessionEncryptor.getAlgorithmCode())) {
                                        badEncryption = true;
                                    }
                                }
                            }
                            else {
                                // we have no handshake encryptor and no
                                // session-specific encryptor - make sure that
                                // we didn't get any encryption data
                                if (____encryption != null) {
                                    badEncryption = true;
                                }
                            }
                        }

                        // check to see if we had an encryption problem
                        if (badEncryption) {
                            String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
                            Log.error(____errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return ____rc;
                        }

                        // now we're ready for the binary data
                        requestBuffer = null;
                        binaryBuffer = new byte[0];
                        binaryLength = ____length;
                        binaryBufferPos = 0;
                        readState = STATE_BINARY_READING;
                    }
                    else {
                        // it's a normal uncompressed unencrypted message - if
                        // we're using encryption on this connection, that's
                        // a problem
                        if ((handshakeEncryptor != null) || (sessionEncryptor != null)) {
                            String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_HDR_BAD_ENCRYPTION");
                            Log.error(____errorMessage);
                            sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return ____rc;
                        }

                        // start the normal message reading state
                        requestBuffer = new StringBuffer();
                        requestBuffer.append(____inputLine);
                        requestBuffer.append('\n');
                        binaryBuffer = null;
                        readState    = STATE_PLAIN_READING;
                    }
                }
            }
            else {
                // a complete line wasn't read - signal the port that we need
                // more data
                return ____data.length;
            }
        }
        else if (readState == STATE_PLAIN_READING) {
            // we're reading a plain (uncompressed and unencrypted) message -
            // check the data for a line terminator and process it
            ____i = indexOfNewline(____data);
            if (____i >= 0) {
                ____rc = ____data.length - ____i - 1;
                if (____i > 0) {
                    ____inputLine = new String(____data, 0, ____i);
                }
                else {
                    ____inputLine = "";
                }

                // remove all carriage returns from the data read
                ____inputLine = StringUtil.stringReplace(____inputLine, "\r", "");

                // check the line we read
                ____outputLine = ____inputLine.toLowerCase();
                requestBuffer.append(____inputLine);
                requestBuffer.append('\n');

                // if we've got the end of the SAP request, then we can
                // process it when we process the request buffer
                if (____outputLine.indexOf("</saprequest>") >= 0) {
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
                return ____data.length;
            }
        }
        else if (readState == STATE_BINARY_READING) {
            // our message is a binary message - read in the rest of the data
            ____i = Math.min(binaryLength - binaryBufferPos, ____data.length);
            ____rc = ____data.length - ____i;
            if (binaryBufferPos + ____i > binaryBuffer.length) {
                // grow the buffer as the data arrives, up to the length
                // given in the header
                int ____newSize = Math.min(binaryLength, Math.max(binaryBufferPos + ____i, binaryBuffer.length * 2));
                byte[] ____newBuffer = new byte[____newSize];
                System.arraycopy(binaryBuffer, 0, ____newBuffer, 0, binaryBufferPos);
                binaryBuffer = ____newBuffer;
            }
            System.arraycopy(____data, 0, binaryBuffer, binaryBufferPos, ____i);
            binaryBufferPos += ____i;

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

                Encryptor ____encryptor = null;

                // get the encryptor
                byte[] ____messageBuffer = binaryBuffer;
                if (handshakeEncryptor != null) {
                    if (sessionId == null) {
                        // we're doing the handshake - use the handshake
                        // encryption object
                        ____encryptor = handshakeEncryptor;
                    }
                    else {
                        // we've already done the handshake - get the
                        // session-specific encryptor
                        VtiXmlGatewaySession ____session = ((VtiXmlGatewayPort)getPort()).getSession(sessionId);
                        if (____session == null) {
                            // we don't understand the session id - it might be
                            // expired, or be invalid for some other reason
                            String ____errorMessage = Resources.get("VTI_MSGFMT_UNKNOWN_SESSION_ID", sessionId);
                            sendResponse(new SapResponse(new SapError("UNKNOWN_SESSION_ID", ____errorMessage)));
                            VtiXmlGatewayStatistics.update(null, -1);
                            return ____rc;
                        }
                        ____encryptor = ____session.getEncryptor();
                        sessionEncryptor = ____encryptor;
                    }
                }
                else if (sessionEncryptor != null) {
                    ____encryptor = sessionEncryptor;
                }

                // if we got an encryptor, use it
                if (____encryptor != null) {
                    ____messageBuffer = ____encryptor.decrypt(____messageBuffer);
                    if (____messageBuffer == null) {
                        // couldn't decrypt - set an error response up and send
                        // the response immediately.  Note that there is no
                        // special handling or recovery done if we had an
                        // initialising encryptor and then failed to decrypt
                        // the data.
                        String ____errorMessage = Resources.get("VTI_MSGFMT_ERROR_DECRYPTING_REQUEST");
                        Log.error(____errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        return ____rc;
                    }
                }

                // now that we've got a decrypted buffer, decompress it if
                // we need to
                if (requestCompressor != null) {
                    ____messageBuffer = requestCompressor.decompress(____messageBuffer);
                    if (____messageBuffer == null) {
                        // couldn't decompress - set an error response up and send
                        // the response immediately.  Note that there is no
                        // special handling or recovery done if we had an
                        // initialising compressor and then failed to decompress
                        // the data.
                        String ____errorMessage = Resources.get("VTI_MSGFMT_ERROR_DECOMPRESSING_REQUEST");
                        Log.error(____errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        return ____rc;
                    }
                }

                // we now have the request XML in the buffer - set the
                // request XML value and continue processing it after we
                // set the state down below
                requestXml = new String(____messageBuffer);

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
            ____port = (VtiXmlGatewayPort)getPort();

            // the response continues to be null until the request is processed
            ____response = null;

            ____sapRequest = null;

            // record the start time
            requestStartTime = System.currentTimeMillis();

            // convert into an RFC structure
            Object ____rfcObject = null;
            try {
                ____rfcObject = SapRfcXmlConverter.xmlToRfc(requestXml);
            }
            catch (XmlException xmle) {
                // XML problem - send the error back and close the connection
                String ____errorMessage = Resources.get("VTI_MSGFMT_REQUEST_XML_PARSE_ERROR", Converter.integerToString(xmle.getLine()), xmle.getMessage());
                Log.error(____errorMessage, xmle);
                sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                throw new ConnectionClosingException();
            }

            // check the type of request we got
            if ((____rfcObject == null) || (! (____rfcObject instanceof SapRequest))) {
                // no request - send an error back and close the connection
                String ____errorMessage = Resources.get("VTI_MSGFMT_NO_HOST_REQUEST");
                Log.error(____errorMessage);
                sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                throw new ConnectionClosingException();
            }
            else {
                // we've got a request - process it
                ____sapRequest = (SapRequest)____rfcObject;

                // now if we have a handshake encryptor, this might be the way
                // that we got a session encryption key, in which case we'll
                // create a session, store the session encryptor, and send
                // back a handshake response
                if ((handshakeEncryptor != null) && (sessionId == null)) {
                    String ____algorithm = ____sapRequest.getSessionEncryptionAlgorithm();
                    String ____keyString = ____sapRequest.getSessionEncryptionKey();
                    if ((____algorithm != null) && (____keyString != null)) {
                        // we have enough information to create the encryptor
                        // - note we're passing true to indicate this is for
                        // decryption, since we will be getting incoming
                        // messages that are encrypted
                        try {
                            sessionEncryptor = Encryptor.makeEncryptor(____algorithm, ____keyString, true);
                        }
                        catch (InvalidEncryptionKeyException ____ieke) {
                            // invalid key - the session encryptor is checked below
                        }
                    }

                    // check the response
                    if (sessionEncryptor == null) {
                        // the encryption hand-shake failed
                        String ____errorMessage = Resources.get("VTI_MSGFMT_ENCRYPTION_HANDSHAKE_FAILED", Converter.integerToString(getPort().getPortNumber()));
                        Log.warn(____errorMessage);
                        sendResponse(new SapResponse(new SapError("ERROR", ____errorMessage)));
                        VtiXmlGatewayStatistics.update(null, -1);
                        readState = STATE_IDLE;
                        requestXml = null;
                        return ____rc;
                    }
                    else {
                        // we now have our session encryption set up, no need
                        // to talk to the host, we can create the session,
                        // then create the session encryption handshake
                        // response
                        sessionId = ____port.getNewSessionId();
                        ____port.addSession(new VtiXmlGatewaySession(sessionId, sessionEncryptor));

                        // all good
                        ____response = new SapResponse(new SapResult(false));
                    }
                }
                else {
                    // regular processing of the message
                    VtiXmlRequest ____request = new VtiXmlRequest(Thread.currentThread(), hostInterface, ____port.getPortNumber(), requestXml);
                    ____request.setSapRequest(____sapRequest);
                    ____request.setTimeout(requestTimeout);

                    // submit this request for processing
                    hostInterface.submitRequest(null, ____request);

                    // get the SAP request and response in case they were modified
                    ____sapRequest = ____request.getSapRequest();
                    ____response = ____request.getSapResponse();

                    // now check the response
                    if (____response == null) {
                        // no response - what happened?
                        Throwable ____exception = ____request.getException();
                        if (____exception != null) {
                            // if it's a hostInterface interface exception,
                            // then process it
                            if (____exception instanceof VtiHostInterfaceProcessingException) {
                                String ____errorMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_PROC_ERROR");
                                Log.error(____errorMessage, ____exception);
                                ____response = new SapResponse(new SapError("ERROR", ____errorMessage));
                            }
                            else if (____exception instanceof VtiHostInterfaceRfcException) {
                                // RFC error
                                VtiHostInterfaceRfcException ____rfcException
                                    = (VtiHostInterfaceRfcException)____exception;
                                int ____returnCode = ____rfcException.getRfcReturnCode();
                                String ____errorMessage = ____rfcException.getRfcErrorMessage();

                                String ____logMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_RFC_ERROR", SapRfcConstants.getRfcReturnCodeDescription(____returnCode));
                                Log.error(____logMessage);
                                if (____errorMessage != null) {
                                    Log.error("!VTI_MSGFMT_RFC_ERROR_MESSAGE", ____errorMessage);
                                }
                                ____response = new SapResponse(new SapError("ERROR", ____logMessage));
                            }
                            else if (____exception instanceof VtiHostInterfaceUnavailableException) {
                                // the host interface is unavailable

                                // have the heartbeat check the host interface
                                VtiHeartbeat.checkHeartbeat(hostInterface, false);

                                // we're unable to select information any more,
                                // try to store data if we can
                                int ____sfAction = ____sapRequest.getSfAction();
                                if (____sfAction == 2) {
                                    // we're ignoring this one
                                    ____response = new SapResponse(new SapResult(false));
                                }
                                else if (____sfAction == 0) {
                                    // try to store the data and return a store&forward
                                    // response
                                    try {
                                        // store the request
                                        VtiStoreAndForwardManager.submitRequest(null, ____request);

                                        // active store and forward
                                        ____response = new SapResponse(new SapResult(true));
                                    }
                                    catch (StorageException ____se) {
                                        // error storing the request - don't
                                        // bother storing the response, we
                                        // haven't completed the original request
                                        String ____errorMessage = Resources.get("VTI_MSGFMT_ERROR_WRITING_STORED_REQUEST");
                                        Log.error(____errorMessage);

                                        ____response = new SapResponse(new SapError("ERROR", ____errorMessage));
                                    }
                                }
                                else {
                                    // any other action - set the result to
                                    // an error
                                    String ____errorMessage = Resources.get("VTI_MSGFMT_XML_GATEWAY_REQUEST_HOST_UNAVAIL");
                                    Log.error(____errorMessage);
                                    ____response = new SapResponse(new SapError("HOST_NOT_AVAIL", ____errorMessage));
                                }
                            }
                        }
                    }
                }
            }

            // if we have a response, send it
            if (____response != null) {
                sendResponse(____response);
            }

            // update the request statistics
            if (____sapRequest != null) {
                ____functionName = ____sapRequest.getFunctionName();
                if ((____response == null) || (____response.isErrorResponse())) {
                    // requests without a successful response are recorded
                    // with an unknown time
                    VtiXmlGatewayStatistics.update(____functionName, -1);
                }
                else {
                    VtiXmlGatewayStatistics.update(____functionName, System.currentTimeMillis() - requestStartTime);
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
        return ____rc;
    }

    /**
     Get the byte index of the first line feed in the data.

     @param ____data the input data
     @return the byte index, or -1 if there is none
    */

    private static int indexOfNewline(
        byte[] ____data)
    {
        for (int ____j = 0; ____j < ____data.length; ++____j) {
            if (____data[____j] == (byte)'\n') {
                return ____j;
            }
        }
        return -1;
    }

    /**
     Get the value of an attribute token, taken after the first equal
     sign with any surrounding double-quotes removed.

     @param ____data the attribute token
     @return the attribute value, or an empty string if there is none
  */

    private final String getAttributeValue(
        String ____data)
    {
        int ____i;
        String ____rc;

        // get the = sign
        ____i = ____data.indexOf('=');
        if ((____i < 0) || (____i >= (____data.length() - 1))) {
            // no equal sign or equal sign right at the end - return an empty
            // string
            return "";
        }

        // get the value
        ____rc = ____data.substring(____i + 1);
        if (____rc.startsWith("\"")) {
            if (____rc.length() == 1) {
                ____rc = "";
            }
            else {
                ____rc = ____rc.substring(1);
            }
        }
        if (____rc.endsWith("\"")) {
            if (____rc.length() == 1) {
                ____rc = "";
            }
            else {
                ____rc = ____rc.substring(0, ____rc.length() - 1);
            }
        }

        // return the value
        return ____rc;
    }

    /**
     Constructor taking the XML Gateway port and a connection object.
     @param ____port the XML Gateway port
     @param ____connection the connection object
    */

    public VtiXmlGatewayPortConnection(
        VtiXmlGatewayPort ____port,
                Object ____connection)
    {
        // use the base class constructor
        super("!VTI_THREAD_NAME_XML_GATEWAY_PORT_CONNECTION", Converter.integerToString(____port.getPortNumber()), Converter.integerToString(____port.getNextConnectionNumber()), ____port, ____connection, ____port.getInputHandler(), false);
    }

    /**
     Set the session encryptor for this connection.

     @param ____session the session encryptor for this connection
    */

    public final void setSessionEncryptor(
        Encryptor ____session)
    {
        sessionEncryptor = ____session;
    }

    /**
     Log an outgoing XML response.

     @param ____response the response XML
   */

    private static final void logResponse(
                               String ____response)
    {
        // trim all of the trailing characters
        while (____response.endsWith("\n") || ____response.endsWith("\r")) {
            ____response = ____response.substring(0, ____response.length() - 1);
        }

        // get the line-separator character
        String ____lineSeparator = System.getProperty("line.separator");
        if (____lineSeparator == null) {
            ____lineSeparator = "\n";
        }

        // replace all carriage returns and line feeds with the system
        // line separator character
        ____response = StringUtil.stringReplace(____response,
                                            "\r",
                                            "");
        ____response = StringUtil.stringReplace(____response,
                                            "\n",
                                            ____lineSeparator);

        // prepend the appropriate text describing whether we're
        // sending or receiving
        String ____outputText = Resources.get("VTI_MSGFMT_OUTGOING_RESPONSE");

        // log the response
        Log.info(____outputText + ____lineSeparator + ____response);
    }

    /**
     Set the host interface that requests are submitted to.
     @param ____hostInterface the host interface
    */

    public final void setHostInterface(
        VtiHostClientInterface ____hostInterface)
    {
        hostInterface = ____hostInterface;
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

     @param ____rawHeader the raw header
     @param ____requestData the actual binary data
    */

    private static final void logBinaryRequest(
                               String ____rawHeader,
                               byte[] ____requestData)
    {
        // get the line-separator character
        String ____lineSeparator = System.getProperty("line.separator");
        if (____lineSeparator == null) {
            ____lineSeparator = "\n";
        }

        // break the hex-encoded ____requestData into 100-character lines
        String ____hexData = HexEncoder.staticEncode(____requestData);
        String[] ____lines = StringUtil.stringSplit(____hexData, 100);
        StringBuffer ____sb = new StringBuffer();
        ____sb.append(____rawHeader);
        for (int ____i = 0; ____i < ____lines.length; ++____i) {
            ____sb.append(____lineSeparator);
            ____sb.append(____lines[____i]);
        }

        // we now have the line for output - log it
        String ____messageText = Resources.get("VTI_MSGFMT_INCOMING_BINARY_REQUEST");

        // log the request
        Log.info(____messageText + ____lineSeparator + ____sb.toString());
    }

    /**
     Send the specified response, compressed and/or encrypted if this
     connection requires it.

     @param ____response the response to send
    */

    private final void sendResponse(
        SapResponse ____response)
    {
        // update the last activity time
        lastActivityTime = System.currentTimeMillis();

        // fix up the callback address if it is the 127.0.0.1
        // address
        String ____callbackAddress = getNumericAddress();
        if (____callbackAddress.equals("127.0.0.1")) {
            ____callbackAddress = VtiServer.getHostAddress();
        }
        ____response.setCallbackAddress(____callbackAddress);

        // construct the XML to send
        String ____responseXml = SapRfcXmlConverter.rfcToXml(____response);

        // log the transport XML if that's what we're doing
        if (xmlDebugFlag) {
            logResponse(____responseXml);
        }

        // check to see if we need to compress and/or encrypt
        if ((responseCompressor == null) && (sessionEncryptor == null)) {
            // there is no compression - simply write the response out on
            // the port connection
            write(____responseXml);
        }
        else {
            // first we're compressing and/or encrypting - now check the
            // compression algorithm
            byte[] ____binaryData = ____responseXml.getBytes();
            byte[] ____binaryResult = ____binaryData;

            // construct the header message - we will decide if we're going
            // to send this as binary or text down below
            StringBuffer ____binaryHeader = null;
            boolean ____useBinaryFormat = false;

            ____binaryHeader = new StringBuffer();
            ____binaryHeader.append("<?xmlcompressed ");

            // now work out what type of compression we need to do - if the
            // compression does not make the data smaller and we are not
            // encrypting, then we will not bother to send these messages
            // using the binary format

            // check to see if the compression algorithm is set
            if (responseCompressor != null) {
                // compress the data and check the length; if the compressed
                // data length is less than the uncompressed length...
                byte[] ____tempData = responseCompressor.compress(____binaryData);

                // check the results of the above
                if (____tempData == null) {
                    // track the error and return
                    Log.error("!VTI_MSGFMT_ERROR_COMPRESSING_RESPONSE");
                    return;
                }

                // did we have an effect?
                if (____tempData.length < ____binaryData.length) {
                    // we should send this in compressed format - add the
                    // header information
                    ____binaryHeader.append(" algorithm=\"");
                    ____binaryHeader.append(responseCompressor.getAlgorithmCode());
                    ____binaryHeader.append("\"");
                    ____binaryResult = ____tempData;
                    ____useBinaryFormat = true;
                }
            }

            // if we need to encrypt, do it now
            if (sessionEncryptor != null) {
                // we have a sessionEncryptor to work with - add the information
                // about the encryption to the header
                ____binaryHeader.append(" encryption=\"");
                ____binaryHeader.append(sessionEncryptor.getAlgorithmCode());
                ____binaryHeader.append("\"");
                ____binaryResult = sessionEncryptor.encrypt(____binaryResult);

                // check to see if the encryption worked properly
                if (____binaryResult == null) {
                    // bad news - we got some sort of error - log it and return
                    Log.error("!VTI_MSGFMT_ERROR_ENCRYPTING_RESPONSE");
                    return;
                }

                // add the session ID to the header if we have one
                boolean ____addSessionId = (sessionId != null);
                if (____addSessionId) {
                    ____binaryHeader.append(" session=\"");
                    ____binaryHeader.append(sessionId);
                    ____binaryHeader.append("\"");
                }

                // we have done the encryption - make sure that we send this
                // message as binary only
                ____useBinaryFormat = true;
            }

            // put the header and the converted message together ready to
            // send - ____binaryResult now holds the converted message
            if (____useBinaryFormat) {
                ____binaryHeader.append(" length=\"");
                ____binaryHeader.append(____binaryResult.length);
                ____binaryHeader.append("\" ?>");

                // before we send this, let's log it if we are running with
                // debugging
                String ____responseHeader = ____binaryHeader.toString();
                if (xmlDebugFlag) {
                    logBinaryResponse(____responseHeader, ____binaryResult);
                }

                // construct a temporary output buffer from all of the above
                // chunks of data and send it off in a single write
                byte[] ____headerData = ____responseHeader.getBytes();
                ByteArrayOutputStream ____bos = new ByteArrayOutputStream(____headerData.length + ____binaryResult.length + 10);
                ____bos.write(____headerData, 0, ____headerData.length);
                ____bos.write((int)'\r');
                ____bos.write((int)'\n');
                ____bos.write(____binaryResult, 0, ____binaryResult.length);

                // write the output data to the port
                write(____bos.toByteArray());
            }
            else {
                // we didn't compress down anyway, so we will simply send this
                // as a text message

                // write the message to the connection
                write(____responseXml);
            }
        }
    }

    /**
     Indicate that this connection should perform the 'ping' check.  This
     means that the connection will send 'ping' messages to the client
     after the specified idle time and close the connection if they do
     not report back in the specified timeout time.
     @param ____idleSeconds the number of idle seconds before checking
     with the client that it is still alive.  Set to zero or less to
     un-set the ping check.
    */

    public final void setPingCheckIdleSeconds(
        int ____idleSeconds)
    {
        pingCheckIdleSeconds = ____idleSeconds;
    }

    /**
     Set the number of milliseconds that the ping check will wait for a
     response before closing the connection.
     @param ____timeout the timeout in milliseconds.
    */

    public final void setPingCheckTimeout(
        int ____timeout)
    {
        pingCheckTimeoutMillis = ____timeout;
    }

    /**
     Set whether the XML traffic on this connection is logged.
     @param ____flag <code>true</code> to log the XML traffic
    */

    public final void setXmlDebugFlag(
               boolean ____flag)
    {
        xmlDebugFlag = ____flag;
    }

    /**
     Set the compressor for this connection.

     @param ____compressor the compressor
    */

    public final void setCompressor(
        Compressor ____compressor)
    {
        responseCompressor = ____compressor;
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

     @param ____rawHeader the raw header
     @param ____responseData the actual binary data
    */

    private static final void logBinaryResponse(
                               String ____rawHeader,
                               byte[] ____responseData)
    {
        // get the line-separator character
        String ____lineSeparator = System.getProperty("line.separator");
        if (____lineSeparator == null) {
            ____lineSeparator = "\n";
        }

        // break the hex-encoded ____responseData into 100-character lines
        String ____hexData = HexEncoder.staticEncode(____responseData);
        String[] ____lines = StringUtil.stringSplit(____hexData, 100);
        StringBuffer ____sb = new StringBuffer();
        ____sb.append(____rawHeader);
        for (int ____i = 0; ____i < ____lines.length; ++____i) {
            ____sb.append(____lineSeparator);
            ____sb.append(____lines[____i]);
        }

        // we now have the line for output - log it
        String ____messageText = Resources.get("VTI_MSGFMT_OUTGOING_BINARY_RESPONSE");

        // log the response
        Log.info(____messageText + ____lineSeparator + ____sb.toString());
    }

    /**
     Set the time to wait for a response to an XML request.  This
     timeout is set on each request submitted to the VTI host interface.
     @param ____requestTimeout the timeout
    */

    public final void setRequestTimeout(
        int ____requestTimeout)
    {
        requestTimeout = ____requestTimeout;
    }

    /**
     Set the encryptor to use for establishing a handshake on this connection.

     @param ____encryptor the encryptor to use
    */

    public final void setHandshakeEncryptor(
        Encryptor ____encryptor)
    {
        handshakeEncryptor = ____encryptor;
    }

}
