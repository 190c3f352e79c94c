package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.util.Date;
import java.util.Enumeration;

/**
 * This class handles all requests received via the HTTP control port.
 */
public final class VtiHttpControlHandler extends HttpHandler
{
  /**
   * Source of every per-request setting; process and getErrorResponse read their values from it
   * anew on each call rather than caching them here.
   */
  private VtiHttpControlConfiguration configuration;
  
  /**
   * Shared by all handler instances and changed only inside the synchronized
   * getNextRelayRequestId, so concurrent relays get distinct ids.
   */
  private static int relayRequestCounter = 0;
  
  /**
   * Set by the Stop and Restart commands in process and read by postProcess, so the shutdown is
   * separated from building the page that reports it.
   */
  private boolean shutdownRequested;
  
  /**
   * This method processes a specific request. It must obtain a response for the caller to
   * return to the client.
   *
   * @param   request             the request being processed
   * @param   connection          the connection between this server and the client that issued the request
   * @param   writeMessageToLog   flag passed on to the download and export handlers
   *
   * @return  the response generated. The return value must NOT be null.
   * @exception   ConnectionClosingException   if the connection is being closed by another thread and
   *              consequently no further action should be taken.
   *
   */
  public final HttpResponse process (HttpRequest request, Connection connection, boolean writeMessageToLog)
                                    throws ConnectionClosingException
  {
    // Relay forwarding applies only to control port connections; a relay target on any other
    // connection type is ignored and the request is handled locally.
    if (connection instanceof VtiHttpControlPortConnection)
    {
      String
        relayTarget = request.getRelayTarget();
      
      // A non-empty relay target skips all local handling, including the login and command logic
      // below, and the remote server's response is returned directly.
      if (relayTarget != null && relayTarget.length() > 0)
      {
        return processRelayRequest (request, (VtiHttpControlPortConnection) connection, relayTarget);
      }
    }
    
    HttpResponse
      response;
      
    VtiHtmlDocument
      htmlDocument = null;
    
    // Settings are copied once into locals so every page built for this request sees the same
    // values.
    int
      htmlMenuLocationFlag = configuration.getHtmlButtonLocation (),
      htmlPageBreakSize = configuration.getHtmlPageSize ();
    
    // Authorisation counts as required whenever a username is configured, even if no password is
    // configured.
    boolean
      authorisationRequiredFlag = configuration.getAuthorisationUsername() != null,
      allowConfigChangesFromWebPageFlag = configuration.getAllowConfigChangesFromWebPageFlag(),
      allowFileEnquiryFromWebPageFlag = configuration.getAllowFileEnquiryFromWebPageFlag(),
      allowFileUpdatesFromWebPageFlag = configuration.getAllowFileUpdatesFromWebPageFlag(),
      allowLdbEnquiryFromWebPageFlag = configuration.getAllowLdbEnquiryFromWebPageFlag(),
      allowLdbUpdatesFromWebPageFlag = configuration.getAllowLdbUpdatesFromWebPageFlag(),
      showLdbRowCountsFlag = configuration.getShowLdbRowCountsFlag(),
      useHtmlCompressionFlag = configuration.getUseHtmlCompressionFlag(),
      suppressLogoFlag = configuration.getSuppressLogoFlag();
    
    // Null when compression is disabled in the configuration, otherwise the algorithm the request
    // reports it accepts; it is passed to the final HttpResponse.
    String
      compressionAlgorithm = (useHtmlCompressionFlag ? request.getSupportedCompressionAlgorithm() : null);
    
    // Only the root path drives the command-based pages; any other path falls through with
    // htmlDocument still null to the static handling at the end.
    if (request.getFile().equals ("/"))
    {
      String
        command = request.getParameter ("command"),
        screen = request.getParameter ("screen");
        
      // Counted only for root-path requests; image, ping and forbidden requests do not increment
      // it.
      connection.incrementMessageCount ();
      
      boolean
        authorisedRequested = false,
        goToPage = false,
        previousPage = false,
        nextPage = false,
        saveRequested = false;
      
      String
        fileAction = null,
        fileName1 = null,
        fileName2 = null,
        ldbImportFile = null,
        ldbTableName = "";
      
      int
        ldbTableAction = 0,
        versionNumber = 0,
        applicationNumber = 0;
      
      // A request missing either parameter gets the login page when a username is configured,
      // otherwise the status page. This also guarantees screen is non-empty in every later step
      // that copies it into command.
      if (command == null || command.length() == 0 || screen == null || screen.length() == 0)
      {
        command = (authorisationRequiredFlag ? "Authorise" : "Status");
      }
      
      // Login is turned into Authorise or Status here, before the rewriting steps below, so those
      // steps never see Login.
      if (command.equals ("Login"))
      {
        String
          authorisationUsername = configuration.getAuthorisationUsername(),
          authorisationPassword = configuration.getAuthorisationPassword(),
          userName = request.getParameter ("username"),
          password = request.getParameter ("password");
          
        // Missing form fields are treated as empty strings so the equals comparisons below cannot
        // throw.
        if (userName == null)
        {
          userName = "";
        }
        
        if (password == null)
        {
          password = "";
        }
        
        // authorisedRequested ends true only when the submitted credentials fail: a username is
        // configured and either the name differs, or a password is configured and differs. With
        // configured admin and secret, input admin and wrong gives true and the Authorise page is
        // shown with that flag. When no password is configured, input admin with any password
        // passes.
        if (authorisationUsername == null)
        {
          authorisedRequested = false;
        }
        else if (!userName.equals (authorisationUsername))
        {
          authorisedRequested = true;
        }
        else if (authorisationPassword == null)
        {
          authorisedRequested = false;
        }
        else if (!password.equals (authorisationPassword))
        {
          authorisedRequested = true;
        }
        else
        {
          authorisedRequested = false;
        }
        
        command = (authorisedRequested ? "Authorise" : "Status");
      }
      
      // File commands are folded into the Files page, and the original command is kept in
      // fileAction for that page. Both names are read with an empty-string default.
      if
      (
        command.equalsIgnoreCase ("FileChangeDir") ||
        command.equalsIgnoreCase ("FileCreateDir") ||
        command.equalsIgnoreCase ("FileDelete") ||
        command.equalsIgnoreCase ("FileRename")
      )
      {
        fileName1 = request.getParameter ("fileName1", "");
        fileName2 = request.getParameter ("fileName2", "");
        fileAction = command;
        command = "Files";
      }
      
      // Upload is also routed to the Files page but reads no file names here.
      if (command.equalsIgnoreCase ("FileUpload"))
      {
        fileAction = command;
        command = "Files";
      }
      
      // An import is shown on the table list page, which receives the file name through
      // ldbImportFile.
      if (command.equalsIgnoreCase ("LdbImport"))
      {
        ldbImportFile = request.getParameter ("importFile", "");
        command = "LdbTableList";
      }
      
      // Each paging command sets its flag and switches to the page named by screen. These steps
      // run in sequence, not as else-if, so a command produced by one step is still tested by the
      // later ones; for example, GoToPage with screen DownloadTable reaches the table step below.
      if (command.equalsIgnoreCase ("GoToPage"))
      {
        goToPage = true;
        command = screen;
      }
      
      if (command.equalsIgnoreCase ("Previous"))
      {
        previousPage = true;
        command = screen;
      }
      
      if (command.equalsIgnoreCase ("Next"))
      {
        nextPage = true;
        command = screen;
      }
      
      // Table actions are passed to the table list page as 2 for download, 3 for refresh and 4 for
      // upload. Without a table parameter the name becomes empty and the action stays 0.
      if
      (
        command.equalsIgnoreCase ("DownloadTable") ||
        command.equalsIgnoreCase ("RefreshTable")  ||
        command.equalsIgnoreCase ("UploadTable")
      )
      {
        ldbTableName = request.getParameter ("table");
        if (ldbTableName == null)
        {
          ldbTableName = "";
        }
        else if (command.equalsIgnoreCase ("DownloadTable"))
        {
          ldbTableAction = 2;
        }
        else if (command.equalsIgnoreCase ("RefreshTable"))
        {
          ldbTableAction = 3;
        }
        else
        {
          ldbTableAction = 4;
        }
        command = "LdbTableList";
      }
      
      // Polling commands are accepted but only lead to the status page; no polling change is made
      // here.
      if (command.equalsIgnoreCase ("StartPolling") || command.equalsIgnoreCase ("StopPolling"))
      {
        command = "Status";
      }
      
      // Save redisplays the screen the form came from, with saveRequested passed to the pages that
      // take it: Config, LdbDelete, LdbInsert and LdbUpdate.
      if (command.equalsIgnoreCase ("Save"))
      {
        command = screen;
        saveRequested = true;
      }
      
      if (command.equalsIgnoreCase ("SynchronizeApplication"))
      {
        String
          applicationNumberString = request.getParameter ("applicationNumber", ""),
          versionNumberString = request.getParameter ("versionNumber", "");
          
        // If either number fails to convert, both are reset to 0, so a valid application number
        // paired with a bad version still yields 0 and 0.
        try
        {
          applicationNumber = Converter.stringToInteger (applicationNumberString);
          versionNumber = Converter.stringToInteger (versionNumberString);
        }
        catch (NumberFormatException nfe)
        {
          applicationNumber = 0;
          versionNumber = 0;
        }
        
        command = "Applications";
      }
      
      // Trace up and trace down change the server-wide trace setting and then show the status
      // page.
      if (command.equalsIgnoreCase ("TracePlus"))
      {
        VtiServer.changeTraceSetting (true);
        command = "Status";
      }
      
      if (command.equalsIgnoreCase ("TraceMinus"))
      {
        VtiServer.changeTraceSetting (false);
        command = "Status";
      }
      
      // Each branch builds htmlDocument, returns a complete response itself, or throws, so for a
      // root-path request htmlDocument is never null after this block. A HttpBadRequestException
      // from any page constructor, or from the unknown-command branch, becomes a 400 page carrying
      // its message.
      try
      {
        if (command.equalsIgnoreCase ("Applications"))
        {
          htmlDocument = new VtiHtmlApplicationsPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               goToPage,
                               nextPage,
                               previousPage,
                               applicationNumber,
                               versionNumber
                             );
        }
        else if (command.equalsIgnoreCase ("Authorise"))
        {
          htmlDocument = new VtiHtmlAuthorisationPage (request, suppressLogoFlag, authorisedRequested);
        }
        else if (command.equalsIgnoreCase ("Config"))
        {
          htmlDocument = new VtiHtmlConfigPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               allowConfigChangesFromWebPageFlag,
                               saveRequested
                             );
        }
        else if (command.equalsIgnoreCase ("Connections"))
        {
          htmlDocument = new VtiHtmlConnectionsPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               goToPage,
                               nextPage,
                               previousPage
                             );
        }
        else if (command.equalsIgnoreCase ("Files"))
        {
          htmlDocument = new VtiHtmlFilesPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               allowFileEnquiryFromWebPageFlag,
                               allowFileUpdatesFromWebPageFlag,
                               goToPage,
                               nextPage,
                               previousPage,
                               fileAction,
                               fileName1,
                               fileName2
                             );
        }
        else if (command.equalsIgnoreCase ("FileDownload"))
        {
          // Downloads bypass the HTML page and return the response from the files page helper,
          // which is given this handler and the enquiry permission flag.
          return VtiHtmlFilesPage.performFileDownload (this, request, connection, allowFileEnquiryFromWebPageFlag, writeMessageToLog);
        }
        else if (command.equalsIgnoreCase ("LdbDelete"))
        {
          htmlDocument = new VtiHtmlLdbDeletePage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               saveRequested
                             );
        }
        else if (command.equalsIgnoreCase ("LdbDetail"))
        {
          // When the detail page rejects the request with IllegalArgumentException, the search
          // page is shown instead, displaying the exception message.
          try
          {
            htmlDocument = new VtiHtmlLdbDetailPage
                               (
                                 request,
                                 suppressLogoFlag,
                                 htmlMenuLocationFlag,
                                 htmlPageBreakSize,
                                 allowLdbEnquiryFromWebPageFlag,
                                 allowLdbUpdatesFromWebPageFlag,
                                 goToPage,
                                 nextPage,
                                 previousPage
                               );
          }
          catch (IllegalArgumentException iae)
          {
            htmlDocument = new VtiHtmlLdbSearchPage
                               (
                                 request,
                                 suppressLogoFlag,
                                 htmlMenuLocationFlag,
                                 allowLdbEnquiryFromWebPageFlag,
                                 allowLdbUpdatesFromWebPageFlag,
                                 iae.getMessage()
                               );
          }
        }
        else if (command.equalsIgnoreCase ("LdbExport"))
        {
          // A closing connection is rethrown so the caller takes no further action; any other
          // export failure becomes a 500 page rather than escaping process.
          try
          {
            VtiHtmlLdbDataExporter
              exporter = new VtiHtmlLdbDataExporter();
              
            return exporter.exportData (request, connection, writeMessageToLog);
          }
          catch (ConnectionClosingException cce)
          {
            throw cce;
          }
          catch (Exception ex)
          {
            return getErrorResponse (request, 500, "!VTI_HTML_MSGFMT_INTERNAL_ERROR");
          }
        }
        else if (command.equalsIgnoreCase ("LdbIndices"))
        {
          htmlDocument = new VtiHtmlLdbIndicesPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               goToPage,
                               nextPage,
                               previousPage
                             );
        }
        else if (command.equalsIgnoreCase ("LdbInsert"))
        {
          htmlDocument = new VtiHtmlLdbInsertPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               saveRequested
                             );
        }
        else if (command.equalsIgnoreCase ("LdbSearch"))
        {
          htmlDocument = new VtiHtmlLdbSearchPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               null
                             );
        }
        else if (command.equalsIgnoreCase ("LdbTableList"))
        {
          htmlDocument = new VtiHtmlLdbTableListPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               showLdbRowCountsFlag,
                               goToPage,
                               nextPage,
                               previousPage,
                               ldbTableAction,
                               ldbTableName,
                               ldbImportFile
                             );
        }
        else if (command.equalsIgnoreCase ("LdbUpdate"))
        {
          htmlDocument = new VtiHtmlLdbUpdatePage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag,
                               saveRequested
                             );
        }
        else if (command.equalsIgnoreCase ("LogDetail"))
        {
          try
          {
            htmlDocument = new VtiHtmlLogDetailPage
                               (
                                 request,
                                 suppressLogoFlag,
                                 htmlMenuLocationFlag,
                                 htmlPageBreakSize,
                                 goToPage,
                                 nextPage,
                                 previousPage
                               );
          }
          catch (IllegalArgumentException iae)
          {
            htmlDocument = new VtiHtmlLogSearchPage
                               (
                                 request,
                                 suppressLogoFlag,
                                 htmlMenuLocationFlag,
                                 htmlPageBreakSize,
                                 iae.getMessage()
                               );
          }
        }
        else if (command.equalsIgnoreCase ("LogDownload"))
        {
          return VtiHtmlLogSearchPage.performLogDownload (this, request, connection, writeMessageToLog);
        }
        else if (command.equalsIgnoreCase ("LogSearch"))
        {
          htmlDocument = new VtiHtmlLogSearchPage (request, suppressLogoFlag, htmlMenuLocationFlag, htmlPageBreakSize, null);
        }
        else if (command.equalsIgnoreCase ("Restart"))
        {
          // Restart also sets the server restart flag. As with Stop, the shutdown itself is left
          // to postProcess.
          shutdownRequested = true;
          VtiServer.setRestart (true);
          htmlDocument = new VtiHtmlRestartPage (request, suppressLogoFlag);
        }
        else if (command.equalsIgnoreCase ("Sessions"))
        {
          htmlDocument = new VtiHtmlSessionsPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               goToPage,
                               nextPage,
                               previousPage
                             );
        }
        else if (command.equalsIgnoreCase ("Status"))
        {
          htmlDocument = new VtiHtmlStatusPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               authorisationRequiredFlag,
                               allowFileEnquiryFromWebPageFlag,
                               allowLdbEnquiryFromWebPageFlag,
                               allowLdbUpdatesFromWebPageFlag
                             );
        }
        else if (command.equalsIgnoreCase ("Stop"))
        {
          shutdownRequested = true;
          htmlDocument = new VtiHtmlStopPage (request, suppressLogoFlag);
        }
        else if (command.equalsIgnoreCase ("Threads"))
        {
          htmlDocument = new VtiHtmlThreadsPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               goToPage,
                               nextPage,
                               previousPage
                             );
        }
        else if (command.equalsIgnoreCase ("XmlGatewayStatistics"))
        {
          htmlDocument = new VtiHtmlXmlGatewayStatisticsPage
                             (
                               request,
                               suppressLogoFlag,
                               htmlMenuLocationFlag,
                               htmlPageBreakSize,
                               goToPage,
                               nextPage,
                               previousPage
                             );
        }
        else
        {
          // An unrecognised command, including a screen value copied in by a paging or Save step,
          // ends here as a 400 response.
          throw new HttpBadRequestException ("!VTI_HTML_MSGFMT_INVALID_COMMAND", command);
        }
      }
      catch (HttpBadRequestException hbre)
      {
        return getErrorResponse (request, 400, hbre.getMessage());
      }
    }
    
    // htmlDocument is null only for paths other than the root, since every root-path branch above
    // either assigns it or returns.
    if (htmlDocument != null)
    {
      return new HttpResponse (htmlDocument, compressionAlgorithm);
    }
    else
    {
      String
        fileName = request.getFile(),
        pointsTo;
      
      // The leading slash is removed so names can be matched as relative paths; for example,
      // /images/logo.gif becomes images/logo.gif.
      if (fileName.startsWith ("/"))
      {
        fileName = fileName.substring (1);
      }
      
      // The browser's default icon request is served from the images folder.
      if (fileName.equals ("favicon.ico"))
      {
        fileName = "images/favicon.ico";
      }
      
      if (fileName.startsWith ("images/"))
      {
        response = getFileResponse (request, fileName);
        
        // Only successful image responses get an Expires header one day ahead: 24 * 60 * 60 * 1000
        // = 86,400,000 ms, computed as a long because of the L suffix.
        if (response.getResponseCode() == 200)
        {
          response.setHeader ("Expires", formatDate (new Date (System.currentTimeMillis() + (24 * 60 * 60 * 1000L))));
        }
      }
      else if (fileName.equals ("ping"))
      {
        StringBuffer
          buffer = new StringBuffer();
          
        buffer.append ("serverInfo=VTI|");
        buffer.append (VtiServer.getServerGroup());
        buffer.append ("|");
        buffer.append (VtiServer.getServerId());
        
        pointsTo = buffer.toString();
        response = new HttpResponse();
        response.setHeader ("Pragma", pointsTo);
      }
      else
      {
        // Any other path is refused with 403, so outside the root page only images, favicon.ico
        // and ping are served.
        response = getErrorResponse (request, 403, "!VTI_HTML_MSGFMT_ACCESS_FORBIDDEN");
      }
      
      return response;
    }
  }
  
  /**
   * This method creates a response that will be returned to a client (via the HTTP protocol) reporting an error.
   * Therefore the textual explanation (message), if any, is returned as a HTML document incorporated as the
   * response entity.
   *
   * @param   request       the HTTP request generating the error
   * @param   statusCode    the status code being returned to the client
   * @param   message       a resource bundle identifier (if applicable) or other message explaining the error
   *
   * @return  the response to be returned to the client; never null
   *
   */
  public final HttpResponse getErrorResponse (HttpRequest request, int statusCode, String message)
  {
    // The error text is shown through the message page. Logo and compression settings are read
    // from the configuration on each call, so error pages follow the same settings as normal
    // pages.
    VtiHtmlMessagePage
      htmlDocument = new VtiHtmlMessagePage (request, configuration.getSuppressLogoFlag(), message);
      
    return new HttpResponse
               (
                 statusCode,
                 htmlDocument,
                 (configuration.getUseHtmlCompressionFlag() ? request.getSupportedCompressionAlgorithm() : null)
               );
  }
  
  /**
   * This method relays an HTTP request to a specific server in the same VTI group, and then obtains
   * the response from that server.
   *
   * @param   request       the HTTP request being relayed
   * @param   connection    the HTTP control port connection via which the request was received
   * @param   relayTarget   the identifier for the target server to which the request is being relayed
   *
   * @return  a HTTP response received from the target server
   *
   */
  private final HttpResponse processRelayRequest (HttpRequest request, VtiHttpControlPortConnection connection, String relayTarget)
  {
    Enumeration
      ports = VtiConnectionManager.getPorts();
      
    Port
      port;
      
    Enumeration
      connections;
      
    VtiRelayPortConnection
      relayConnection,
      match = null;
    
    String
      portRelayTarget;
      
    boolean
      foundRelayTarget = false;
      
    // Only connections of relay ports are examined, and each is cast to VtiRelayPortConnection.
    // The first one whose relay target equals the requested target, ignoring case, is used, and
    // both loops stop as soon as it is found. Connections with no relay target are skipped.
    while (!foundRelayTarget && ports.hasMoreElements())
    {
      port = (Port) ports.nextElement();
      
      if (port instanceof VtiRelayPort)
      {
        connections = port.getConnections();
        
        while (!foundRelayTarget && connections.hasMoreElements())
        {
          relayConnection = (VtiRelayPortConnection) connections.nextElement();
          
          portRelayTarget = relayConnection.getRelayTarget();
          
          if (portRelayTarget != null && portRelayTarget.equalsIgnoreCase (relayTarget))
          {
            match = relayConnection;
            foundRelayTarget = true;
          }
        }
      }
    }
    
    // With no matching relay connection, a 500 page is returned and nothing is sent.
    if (match == null)
    {
      return getErrorResponse (request, 500, "!VTI_HTML_MSGFMT_RELAY_TARGET_NOT_FOUND");
    }
    
    long
      timeoutTime = 0,
      now;
      
    int
      relayRequestTimeout = configuration.getRelayRequestTimeout();
      
    // a timeout of zero or less means wait without limit
    if (relayRequestTimeout > 0)
    {
      // The timeout is in seconds and multiplied as a long: a setting of 30 gives a deadline
      // 30,000 ms from now.
      timeoutTime = System.currentTimeMillis() + (relayRequestTimeout * 1000L);
    }
    
    HttpResponse
      response = null;
      
    // The new id is stored on the control connection and any earlier response is cleared before
    // the request is sent, so the polling loop below cannot pick up a response left from a
    // previous relay.
    int
      nextRelayRequest = getNextRelayRequestId();
      
    connection.setRelayRequestId (nextRelayRequest);
    connection.setRelayResponse (null);
    
    request.setHeader ("Pragma", "relayTarget=" + relayTarget + ";relayRequest=" + Converter.integerToString (nextRelayRequest));
    
    byte[]
      bytes = request.toByteArray();
      
    // The last request time is recorded on the relay connection after the write.
    match.write (bytes);
    match.setLastRequestTime();
    
    // Polls every 100 ms until a response is stored on the control connection. The wait ends early
    // with a 500 page when the deadline passes (only if a timeout is set) or when the server has
    // finished.
    do
    {
      response = connection.getRelayResponse();
      
      if (response == null)
      {
        now = System.currentTimeMillis();
        
        if (timeoutTime > 0 && now >= timeoutTime)
        {
          return getErrorResponse (request, 500, "!VTI_HTML_MSGFMT_REQUEST_TIMEOUT");
        }
        
        if (VtiServer.finished())
        {
          return getErrorResponse (request, 500, "!VTI_HTML_MSGFMT_INTERNAL_ERROR");
        }
        
        EnhancedThread.snoozeCurrentThread (100L);
      }
    }
    
    while (response == null);
    
    return response;
  }
  
  /**
   * This method is called to write a response to the client.
   * @param   connection  the connection to the client
   * @param   request     the HTTP request being processed
   * @param   response    the HTTP response being returned to the client
   */
  protected final void writeResponse (Connection connection, HttpRequest request, HttpResponse response)
  {
    String
      requestPragma = request.getHeader ("Pragma"),
      responsePragma = response.getHeader ("Pragma"),
      requestToken = null,
      responseToken = null,
      token,
      pragma;
      
    StringTokenizer
      st;
      
    if (requestPragma != null)
    {
      st = new StringTokenizer (requestPragma, ";");
      
      while (st.hasMoreTokens())
      {
        token = st.nextToken();
        if (token.toLowerCase().startsWith ("relayrequest="))
        {
          requestToken = token;
          break;
        }
      }
    }
    
    if (responsePragma != null)
    {
      st = new StringTokenizer (responsePragma, ";");
      
      while (st.hasMoreTokens())
      {
        token = st.nextToken();
        if (token.toLowerCase().startsWith ("relayrequest="))
        {
          responseToken = token;
          break;
        }
      }
    }
    
    if (requestToken != null && responseToken == null)
    {
      pragma = (responsePragma == null ? requestToken : responsePragma + ";" + requestToken);
      response.setHeader ("Pragma", pragma);
    }
    
    super.writeResponse (connection, request, response);
  }
  
  /**
   * Constructor.
   * @param  configuration the configuration specifying the behaviour of the VTI Data Gateway
   */
  public VtiHttpControlHandler (VtiHttpControlConfiguration configuration)
  {
    // shutdownRequested starts false, so postProcess does nothing until this instance has
    // processed a Stop or Restart command.
    this.configuration = configuration;
    
    shutdownRequested = false;
  }
  
  /**
   * This method generates a new ID for a relayed request.
   * @return  the identifier for the next relayed request
   */
  private static final synchronized int getNextRelayRequestId()
  {
    // Pre-increment makes the first id 1; the class-level lock keeps ids distinct across all
    // handler instances.
    return ++relayRequestCounter;
  }
  
  /**
   * This method is invoked after the HTTP response has been sent to the client.
   * If a stop or restart was requested, the server is shut down here, so that the
   * response is returned first.
   */
  public final void postProcess (HttpRequest request, HttpResponse response, Connection connection, boolean writeMessageToLog)
  {
    // Shuts the server down whenever a Stop or Restart command has set the flag on this handler.
    // For Restart, the restart flag was already set on VtiServer during process.
    if (shutdownRequested)
    {
      VtiServer.shutdown();
    }
  }
}
