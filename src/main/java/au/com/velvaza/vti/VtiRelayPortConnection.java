package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.input.DelimitedInputHandler;
import au.com.velvaza.ecssdk.input.UnformattedInputHandler;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

/**
 * One connection from a relay. Lines arrive one at a time up to the blank line after the headers,
 * then content arrives as raw bytes. Each completed response goes to the HTTP connection whose
 * relay request id it names, and the fields reset for the next one.
 */
public final class VtiRelayPortConnection
    extends TcpIpConnection
    {
    private HttpResponse relayResponse = null;
    private String serverType = null;
    private String serverGroup = null;
    private String serverId = null;
    private ByteArrayOutputStream contentBuffer;
    private int contentLength = -1;
    /**
     * Both timestamps start at construction, so a new connection is neither timed out nor pinged
     * at once.
     */
    private long lastActivityTime = System.currentTimeMillis();
    private long lastRequestTime = System.currentTimeMillis();
    private int pingInterval;
    private int idleTimeout;
    
    //
    // VtiRelayPortConnection constructor
    //
    public VtiRelayPortConnection(VtiRelayPort relayPort, Object connectionStateData)
        {
        super
            ("!VTI_THREAD_NAME_RELAY_PORT_CONNECTION",
            Converter.integerToString(relayPort.getPortNumber()),
            Converter.integerToString(relayPort.getNextConnectionThreadNumber()),
            relayPort,
            connectionStateData,
            relayPort.getInputHandler(),
            true);
        
        // These are copied once here, and later changes on the port do not reach this connection.
        pingInterval = relayPort.getPingInterval();
        idleTimeout = relayPort.getIdleTimeout();
        }
    
    //
    // getServerId()
    //
    public final String getServerId()
        {
        return serverId;
        }
    
    //
    // close()
    //
    public final void close()
        {
        // Every close counts as a change for VtiRelayHostNotifier, not only a ServerInfo change.
        super.close();
        VtiRelayHostNotifier.changesMade();
        }
    
    //
    // processInput(byte[])
    //
    public final int processInput(byte inputData[])
        throws ConnectionClosingException
        {
        //
        // Collect HTTP status line, headers and/or content
        //
        int inputBytesUnused = 0;
        if (contentLength >= 0)
            {
            // Write data into content buffer
            int inputBytesRemaining = contentLength - contentBuffer.size();
            // Take no more than the bytes still owed by Content-Length; e.g. with 100 owed, 40
            // buffered and 80 arriving, 60 are used.
            int inputBytesUsed = Math.min(inputBytesRemaining, inputData.length);
            contentBuffer.write(inputData, 0, inputBytesUsed);
            inputBytesRemaining -= inputBytesUsed;
            inputBytesUnused = inputData.length - inputBytesUsed;
            // Reaching here means all of inputData was used, so the value returned is always 0.
            if (inputBytesRemaining > 0)
                {
                // Still waiting for more content
                return inputData.length - inputBytesUsed;
                }
            }
        else
            {
            // Convert input line to String and remove tab characters
            String inputLine = new String(inputData).replace('\t', ' ').trim();
    
            // ************* Phase 1: we haven't received the status line yet *************
            if (relayResponse == null)
                {
                // The code stays 200 when the status line has fewer than two spaces or a
                // non-numeric code.
                int httpResponseCode = 200;
    
                // Just ignore blank lines (probably sent before header)
                if (inputLine.trim().length() == 0)
                    return 0;
    
                // Find the HTTP response code
                String trimmedInputLine = inputLine.trim();
                int firstSpace = trimmedInputLine.indexOf(' ');
                if (firstSpace >= 0)
                    {
                    int secondSpace = trimmedInputLine.indexOf(' ', firstSpace + 1);
                    if (secondSpace >= 0)
                        {
                        try
                            {
                            // The code sits between the first and second space, e.g. "HTTP/1.0 404
                            // Not Found" gives 404.
                            String httpResponseCodeString = trimmedInputLine.substring(firstSpace + 1, secondSpace);
                            httpResponseCode = Converter.stringToInteger(httpResponseCodeString);
                            }
                        catch (NumberFormatException e)
                            {
                            // Use default (200)
                            }
                        }
                    }
                
                // Create relay response object to hold response information
                relayResponse = new HttpResponse(httpResponseCode);
                
                // Let's get some more input please
                return 0;
                }
            // ******************** Phase 2: we're in the headers part of the response ********************
            else
                {
                // Do we have a header, or just a blank line?
                if (inputLine.length() > 0)
                    {
                    // We have a header; extract and store it
                    int colonIndex = inputLine.indexOf(':');
    
                    // Header should exist and not be first or last character of input line
                    if (colonIndex > 0 && colonIndex < inputLine.length() - 1)
                        {
                        // Get header name (before colon, trimmed); header value (after colon, trimmed)
                        String headerName = inputLine.substring(0, colonIndex).trim();
                        String headerValue = inputLine.substring(colonIndex + 1).trim();

                        // Set response header
                        relayResponse.setHeader(headerName, headerValue);
                        }
                    
                    // Keep collecting headers and/or wait for content
                    return 0;
                    }
                else
                    // We have a blank line; we're about to start receiving content
                    {
                    // Without a response there is nothing to complete yet
                    if (relayResponse == null)
                        return 0;
                    
                    // If there is a content length header, read it
                    String contentLengthHeaderValue = relayResponse.getHeader("Content-Length");
                    // With no Content-Length, or a value of zero or less, the response ends at
                    // this blank line and no content is read.
                    if (contentLengthHeaderValue != null)
                        {
                        // Get content length
                        try
                            {
                            contentLength = Converter.stringToInteger(contentLengthHeaderValue);
                            }
                        catch (NumberFormatException e)
                            {
                            // A non-numeric Content-Length is treated as no content.
                            contentLength = 0;
                            }
                        
                        if (contentLength > 0)
                            {
                            // Get ready to receive content when it comes
                            setInputHandler(new UnformattedInputHandler());
                            // The unformatted handler delivers raw bytes instead of lines, so
                            // content is not split at delimiters. The delimited handler is
                            // restored once the response is done.
                            contentBuffer = new ByteArrayOutputStream();
                            return 0;
                            }
                        }
                    }
                }
            }
        
        // Store any collected content in the response object
        if (contentBuffer != null)
            {
            // contentBuffer is non-null only after a positive Content-Length. An empty buffer
            // leaves the response without content.
            byte[] content = contentBuffer.toByteArray();
            if (content.length > 0)
                relayResponse.setContent(content);
            }
        
        // ******************* Relay response received; process any interesting headers *******************
        String pragmaHeader = relayResponse.getHeader("Pragma");
        if (pragmaHeader != null)
            {
            // Zero means no relay request id was found, and only positive ids are routed to a
            // client.
            int relayRequestId = 0;

            // Look through semicolon-separated pragmas
            StringTokenizer pragmaTokenizer = new StringTokenizer(pragmaHeader, ";");
            while (pragmaTokenizer.hasMoreTokens())
                {
                // Get next pragma, see if it's a relay request id
                String pragma = pragmaTokenizer.nextToken();
                // Prefixes match without regard to case. The length test, against the prefix
                // lengths 13 and 11, requires at least one character after "=".
                if (pragma.length() > 13 && pragma.toLowerCase().startsWith("relayrequest="))
                    {
                    String requestIdValue = pragma.substring(13);
                    try 
                        {
                        // Get request ID as an integer
                        relayRequestId = Converter.stringToInteger(requestIdValue);
                        break;
                        }
                    catch (NumberFormatException e)
                        {
                        // Ignore, and continue loop
                        }
                    }
                else if (pragma.length() > 11 && pragma.toLowerCase().startsWith("serverinfo="))
                    // If we get a ServerInfo pragma, update our local information about the server identity and type on the remote end
                    {
                    // Get server info string: <serverType>|<serverGroup>|<serverId>
                    String serverInfo = pragma.substring(11);

                    // Get seperating bar positions
                    int firstBar = serverInfo.indexOf('|', 0);
                    // Exactly two bars are accepted: "A|B|C" gives bars at 1 and 3 and no third,
                    // while "A|B" or "A|B|C|D" is ignored.
                    int secondBar = serverInfo.indexOf('|', firstBar + 1);
                    int thirdBar = serverInfo.indexOf('|', secondBar + 1);

                    // Continue if format is okay (three server info elements)
                    if (firstBar >= 0 && secondBar >= 0 && thirdBar < 0)
                        {
                        // Get three elements
                        String serverTypeArg = serverInfo.substring(0, firstBar);
                        String serverGroupArg = serverInfo.substring(firstBar + 1, secondBar);
                        String serverIdArg = serverInfo.substring(secondBar + 1);

                        // See if anything has actually changed
                        boolean changesMade = 
                            serverType == null || serverGroup == null || serverId == null ||
                            !serverType.equals(serverTypeArg) || !serverGroup.equals(serverGroupArg) || !serverId.equals(serverIdArg);

                        // Update cached server info
                        serverType = serverTypeArg;
                        serverGroup = serverGroupArg;
                        serverId = serverIdArg;

                        // Notify rest of world
                        if (changesMade)
                            VtiRelayHostNotifier.changesMade();
                        }
                    }
                }
            
            // Is this response actually directed toward a client?
            if (relayRequestId > 0)
                {
                // Look for an HTTP port
                Enumeration ports = VtiConnectionManager.getPorts();
                // A response whose id matches no HTTP connection is dropped. The labelled break
                // stops at the first match.
                portSearch:
                while (ports.hasMoreElements())
                    {
                    // Get Port
                    Port port = (Port)(ports.nextElement());
                    
                    // Ignore non-HTTP ports
                    if (!(port instanceof VtiHttpControlPort))
                        continue;
                    
                    // Look for the right HTTP request id
                    Enumeration portConnections = port.getConnections();
                    while (portConnections.hasMoreElements())
                        {
                        // Get Connection; ignore non-HTTP connections
                        Connection connection = (Connection)(portConnections.nextElement());
                        if (!(connection instanceof VtiHttpControlPortConnection))
                            continue;
                        
                        // Look for a matching relay request id
                        VtiHttpControlPortConnection httpConnection = (VtiHttpControlPortConnection)connection;
                        if (httpConnection.getRelayRequestId() == relayRequestId) 
                            {
                            // We found the HTTP connection for this relay response!
                            httpConnection.setRelayResponse(relayResponse);
                            
                            // Break out of all our nested loops...
                            break portSearch;
                            }
                        }
                    }
                }
            }

        // ******************* Relay response processed successfully: finish & reset ********************
        
        // Get ready for next relay response
        setInputHandler(new DelimitedInputHandler());
        // Resetting these returns processInput to expecting a status line, since a contentLength
        // of -1 selects the line branch.
        contentBuffer = null;
        contentLength = -1;
        relayResponse = null;
        
        // We're all done here; any bytes beyond this response are left for the next one
        return inputBytesUnused;
        }

    //
    // setLastRequestTime()
    //
    public final void setLastRequestTime()
        {
        // Remember when we last received a request (which is also activity)
        lastActivityTime = lastRequestTime = System.currentTimeMillis();
        }
    
    //
    // setLastActivityTime()
    //
    public final void setLastActivityTime()
        {
        // Remember when we last received activity here
        lastActivityTime = System.currentTimeMillis();
        }

    //
    // getRelayTarget()
    //
    public final String getRelayTarget()
        {
        // If the server type, group and id are known, make a string out of them!
        if (serverType == null || serverGroup == null || serverId == null)
            return null;
        
        StringBuffer relayTargetBuffer = new StringBuffer();
        relayTargetBuffer.append(serverType);
        relayTargetBuffer.append("|");
        relayTargetBuffer.append(serverGroup);
        relayTargetBuffer.append("|");
        relayTargetBuffer.append(serverId);
        
        return relayTargetBuffer.toString();
        }
    
    //
    // ping()
    //
    public final void ping()
        {
        // Send a ping to this relay to keep the connection alive
        if (pingInterval > 0 && System.currentTimeMillis() > lastActivityTime + pingInterval * 1000L)
            {
            // The check multiplies as long, so e.g. a 60 second interval is compared as 60000 ms.
            HttpRequest httpRequest = new HttpRequest("GET", "ping", "HTTP/1.0");
            write(httpRequest.toByteArray());
            // Sending counts as activity, so the next ping waits a full interval again.
            setLastActivityTime();
            }
        }
    
    //
    // getConnectionTypeNameResourceId()
    //
    public final String getConnectionTypeNameResourceId()
        {
        return "VTI_CONN_TYPE_RELAY_PORT";
        }
    
    //
    // getServerType()
    //
    public final String getServerType()
        {
        return serverType;
        }
    
    //
    // getServerGroup()
    //
    public final String getServerGroup()
        {
        return serverGroup;
        }
    
    //
    // hasTimedOut()
    //
    public final boolean hasTimedOut()
        {
        // Zero or less disables the timeout.
        if (idleTimeout <= 0)
            return false;
        
        // Only lastRequestTime is compared, so pings and other activity do not postpone the
        // timeout. The product is int arithmetic, so idleTimeout must stay at most 2147483 seconds
        // to remain positive.
        if (System.currentTimeMillis() < lastRequestTime + 1000 * idleTimeout)
            return false;
        
        return true;
        }
    }
