/*
 * Serves HTTP requests for the application port. A request for "/" finds or creates a session,
 * resolves the session's application version, and either re-renders the page or submits the
 * session's request and renders the application page. Any other path serves files: paths under
 * "bfiles/" come from the binary file manager, paths under "htc/" and "images/" come from ordinary
 * file responses with a one-day Expires header, and everything else gets 403. For an existing
 * session, restoreSessionContext copies the submitted form values into its screen lines. It
 * returns a page to stop processing, or null when a function key was pressed and the request
 * should be submitted. All error pages go through getErrorResponse, which compresses them only
 * when compression is enabled.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;

import java.util.Date;
import java.util.Enumeration;

public final class VtiHttpApplicationHandler extends HttpHandler
{
    /**
     * When false, responses are never compressed, whatever the browser supports.
     */
    private boolean     compressionEnabled;
    /**
     * The application page uses HTML components only when both this setting and the browser allow
     * it.
     */
    private boolean     htmlComponentsEnabled;

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //
    // Name:         process()
    //
    // Description:  This function processes requests from the browser and controls what the server sends back in the response.
    //
    //

    public final HttpResponse
    process(HttpRequest request, Connection connection, boolean isSecureRequest)
    {
        String          supportedCompressionAlgorithm;
        boolean         htmlComponentsSupported;
        HttpResponse    response = null;
        
        // A null algorithm is passed to HttpResponse when compression is off.
        if (compressionEnabled)
            supportedCompressionAlgorithm = request.getSupportedCompressionAlgorithm();
        else
            supportedCompressionAlgorithm = null;
        
        htmlComponentsSupported = htmlComponentsEnabled && request.htmlComponentsSupported();
        
        //
        // At present three types of HTTP request are served; HTML, bfiles and static file requests.
        // Most of the processing work is done for the HTML version.
        //
        
        if (request.getFile().equals("/"))
        {
            // Until the application list is loaded, every page request gets 502 with a
            // still-initialising message.
            if (!VtiApplicationCacheManager.hasApplicationList())
                return getErrorResponse(request, 502, "!VTI_HTML_MSGFMT_STILL_INITIALISING");
            
            // Requests for "/" require the connection and its port to be the application port
            // types; any other type throws ClassCastException here.
            VtiHttpApplicationPortConnection    applnPortConnection = (VtiHttpApplicationPortConnection)connection;
            VtiApplicationPort                  applnPort           = (VtiHttpApplicationPort)connection.getPort();
            VtiHostClientInterface              hostClientInterface = applnPort.getHostInterface();
            boolean                             appReqAllowed       = applnPort.getClientCanRequestAppFlag();
            String                              localSessionId      = request.getParameter("localSessionId");
            
            VtiSession    session           = null;
            VtiHeaderInfo sessionHeaderInfo = null;
            
            // A missing or empty localSessionId, or one that matches no known session, leads to a
            // new session.
            if (localSessionId != null && ! localSessionId.equals(""))
                session = VtiConnectionManager.getSession(localSessionId);
            
            boolean newSession = session == null;
    
            if (newSession)
            {
                // A new session starts with the INIT function and the port's default application,
                // version and device numbers, plus this server's identity.
                session                = new VtiSession(hostClientInterface, applnPort.getSessionTimeout());
                sessionHeaderInfo      = session.getHeaderInfo();
                
                sessionHeaderInfo.setFunctionId("INIT");
                sessionHeaderInfo.setApplicationNumber(applnPort.getDefaultApplicationNumber());
                sessionHeaderInfo.setVersionNumber(applnPort.getDefaultVersionNumber());
                sessionHeaderInfo.setClientVersion(Version.getVersion());
                sessionHeaderInfo.setClientProcessId(Converter.integerToString(VtiServer.getProcessId()));
                sessionHeaderInfo.setDeviceNumber(applnPort.getDefaultDeviceNumber());
                sessionHeaderInfo.setLocalSessionId(session.getLocalSessionId());
                sessionHeaderInfo.setServerId(VtiServer.getServerId());
                sessionHeaderInfo.setServerGroup(VtiServer.getServerGroup());
                
                String remoteAddress  = applnPortConnection.getNumericAddress();
                String remoteHostname = applnPortConnection.getAddress();
                
                // Hostnames are cut to their first label, so "host.example.com" becomes "host"; a
                // name starting with a dot becomes empty, and a raw IP address is kept whole.
                if (!VtiUtilities.isRawIpAddress(remoteHostname))
                {
                    int    dotPosition = remoteHostname.indexOf('.');
                
                    if (dotPosition == 0)
                        remoteHostname = "";
                    else
                    {
                        if (dotPosition > 0)
                            remoteHostname = remoteHostname.substring(0, dotPosition);
                    }
                }

                sessionHeaderInfo.setRemoteAddress(remoteAddress);
                sessionHeaderInfo.setRemoteHostname(remoteHostname);

                // The application and version can be chosen by the request only when the port
                // allows it; the device number below can always be chosen.
                if (appReqAllowed)
                {
                    String appNum = request.getParameter("appNum");
                    String verNum = request.getParameter("verNum");
                 
                    if (appNum != null)
                    {
                        // A value that does not parse is ignored, and the port default set above
                        // stays in place.
                        try{sessionHeaderInfo.setApplicationNumber(Integer.parseInt(appNum));} catch(NumberFormatException nfex) {}
                    }
                    
                    if (verNum != null)
                    {
                        try{sessionHeaderInfo.setVersionNumber(Integer.parseInt(verNum));} catch(NumberFormatException nfex) {}
                    }
                }
                
                String devNum = request.getParameter("devNum");
                
                if (devNum != null)
                {
                    try{sessionHeaderInfo.setDeviceNumber(Integer.parseInt(devNum));} catch(NumberFormatException nfex) {}
                }
            }
            
            // Read again here so that both new and existing sessions have their header info.
            sessionHeaderInfo = session.getHeaderInfo();
    
            int                         hostinterfaceId     = hostClientInterface.getHostInterfaceId();
            int                         applicationNumber   = sessionHeaderInfo.getApplicationNumber();
            int                         versionNumber       = sessionHeaderInfo.getVersionNumber();
            VtiApplicationVersion       applnVersion        = null;

            try
            {
                applnVersion = VtiApplicationCacheManager.getApplicationVersion(hostinterfaceId, applicationNumber, versionNumber);
            }
    
            catch(VtiApplicationNotLoadedException appnNotLoadedEx)
            {
                // Application and version numbers are padded to three characters with '0' for the
                // error message.
                String applicationNumberDesc = StringUtil.stringPad(Converter.integerToString(applicationNumber), 3, '0');
                String versionNumberDesc    =  StringUtil.stringPad(Converter.integerToString(versionNumber),      3, '0');
                
                // Status 0 means the application was not found (500), statuses 1 to 5 mean it is
                // still loading (502), and any other status means loading failed (500).
                switch(appnNotLoadedEx.getApplicationStatus())
                {
                    case 0:   return getErrorResponse(request, 500, "!VTI_HTML_MSGFMT_APPL_NOT_FOUND",         applicationNumberDesc, versionNumberDesc);
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:   return getErrorResponse(request, 502, "!VTI_HTML_MSGFMT_APPL_STILL_LOADING",  applicationNumberDesc, versionNumberDesc);
                    default:  return getErrorResponse(request, 500, "!VTI_HTML_MSGFMT_APPL_LOAD_FAILED",     applicationNumberDesc, versionNumberDesc);
                }
            }
            
            // A new session has no previous page to restore, so it goes straight to submission.
            if (!newSession)
            {
                session.reinitialiseSessionInfo();
                
                response = restoreSessionContext(request, session, applnVersion, supportedCompressionAlgorithm, htmlComponentsSupported);
                                   
                // A non-null response means the request ends here, either with a stale-page
                // warning or a plain re-render; null means a function key was pressed.
                if (response != null)
                    return response;
            }
            
            // The connection and session are linked to each other before submission, so the
            // session manager can find the connection to reply on.
            applnPortConnection.setSession(session);
            applnPortConnection.incrementMessageCount();
            session.setConnection(applnPortConnection);
            VtiSessionManager.submitRequest(session);
    
            applnPortConnection.incrementMessageCount();
            
            // The page count is raised only if the session is still bound to this connection after
            // submission; restoreSessionContext checks that count on the next request.
            if (session.getConnection() == applnPortConnection)
                session.incrementHtmlPageCount();
                
            VtiHtmlApplicationPage applicationPage = new VtiHtmlApplicationPage(request, session, applnVersion, htmlComponentsSupported);
            
            response = new HttpResponse(applicationPage, supportedCompressionAlgorithm);
        }
        else
        {
            String    fileName = request.getFile();
            
            // Without its leading slash, the path can be matched against the relative folder
            // prefixes below.
            if (fileName.startsWith("/"))
                fileName = fileName.substring(1);
            
            // The browser's default icon request is served from the images folder, which falls
            // under the cached-file rule below.
            if (fileName.equals("favicon.ico"))
                fileName = "images/favicon.ico";
            
            if (fileName.startsWith("bfiles/"))
            {
                int                     hostinterfaceId = ((VtiHttpApplicationPort)connection.getPort()).getHostInterface().getHostInterfaceId();
                String                  bfileName       = "";
                
                // "bfiles/" is 7 characters, so a path that is exactly "bfiles/" asks for an empty
                // binary file name.
                if (fileName.length() > 7)
                    bfileName = fileName.substring(7);

                byte[]                  bfileData       = VtiBinaryFileManager.getBinaryFileData(hostinterfaceId, bfileName);
                
                // A null result from the binary file manager is treated as a missing file and
                // answered with 404.
                if (bfileData == null)
                {
                    response = getErrorResponse(request, 404, "!VTI_HTML_MSGFMT_FILE_NOT_FOUND");
                }
                else
                {
                    response = new HttpResponse(bfileData);
                }
            }
            else
            {
                // Only the htc and images folders are served from files; every other path gets
                // 403.
                if (fileName.startsWith("htc/") || fileName.startsWith("images/"))
                {
                    response = getFileResponse(request, fileName);
                        
                    // Only a successful response gets an Expires header, set 86400000 ms (24
                    // hours) from now.
                    if (response.getResponseCode() == 200)
                        response.setHeader("Expires", formatDate(new Date(System.currentTimeMillis() + 86400000L)));
                }
                else
                    response = getErrorResponse(request, 403, "!VTI_HTML_MSGFMT_ACCESS_FORBIDDEN");
            }
        }
        
        return response;
    }

    public final HttpResponse getErrorResponse(HttpRequest request, int responseCode, String msgKey)
    {
        // A null argument array means the message has no substitution values.
        return getErrorResponse(request, responseCode, msgKey, (String[])null);
    }
    
    public final HttpResponse getErrorResponse(HttpRequest request, int responseCode, String msgKey, String msg1)
    {
        return getErrorResponse(request, responseCode, msgKey, new String[]{msg1});
    }
    
    public final HttpResponse getErrorResponse(HttpRequest request, int responseCode, String msgKey, String msg1, String msg2)
    {
        return getErrorResponse(request, responseCode, msgKey, new String[]{msg1, msg2});
    }
    
    public final HttpResponse getErrorResponse(HttpRequest request, int responseCode, String msgKey, String[] msgArguments)
    {
        VtiHtmlMessagePage    errorPage     = new VtiHtmlMessagePage(request, false, msgKey, msgArguments);
        // The error page uses the browser's compression only when compression is enabled for this
        // handler.
        HttpResponse          errorResponse = new HttpResponse(responseCode, errorPage, compressionEnabled ? request.getSupportedCompressionAlgorithm() : null);
        
        return errorResponse;
    }
    

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //
    // Name:         VtiHttpApplicationHandler()
    //
    // Description:  This function is the constructor for the VtiHttpApplicationHandler class. All it does is save the compression and
    //               HTML component settings that will need to be used when we reach the process() function.
    //
    //
    
    public VtiHttpApplicationHandler(Port port, boolean compressionEnabled, boolean htmlComponentsEnabled)
    {   
        // Both settings are stored here and read on every call to process.
        this.compressionEnabled = compressionEnabled;
        this.htmlComponentsEnabled = htmlComponentsEnabled;
    }
    
    private final HttpResponse restoreSessionContext(HttpRequest request, VtiSession session, VtiApplicationVersion version, String supportedCompressionAlgorithm, boolean htmlComponentsSupported ) 
    {
        VtiHeaderInfo            headerInfo             = session.getHeaderInfo();
        VtiFunctionKey[]         functionKeyLines       = session.getFunctionKeys();
        VtiScreenLine[]          screenLines            = session.getScreenLines();
        
        int                      originatingPageCount   = 0;
        String                   originatingPageCountS  = request.getParameter("htmlPageCount");
        
        try
        {
            // A missing or non-numeric htmlPageCount parses as a failure and leaves the count at
            // 0, which does not match any page count the session has reached.
            originatingPageCount = Integer.parseInt(originatingPageCountS);
        }
        catch(NumberFormatException ex){}
        
        // A form that carries a different page count from the session's, such as one resubmitted
        // from an earlier page, is not applied; the current page is shown again with return code
        // "999" and a cannot-reprocess message.
        if(originatingPageCount != session.getHtmlPageCount())
        {
            String msg = Resources.get("VTI_HTML_MSGFMT_CANNOT_REPROCESS");
            
            headerInfo.setReturnCode("999");
            headerInfo.setMessage(msg);
            
            VtiHtmlApplicationPage    applicationPage = new VtiHtmlApplicationPage(request, session, version, htmlComponentsSupported);
            
            return new HttpResponse(applicationPage, supportedCompressionAlgorithm);
        }
        
        //
        // Let's start with the screen lines first.
        //
        
        Enumeration        requestParameters            = request.getParameterKeys();
        
        // Each "SLINE_<id>" parameter sets the value of every screen line whose id matches, except
        // for lines of type "R" and "X", which are handled in the next loop.
        while (requestParameters.hasMoreElements())
        {
            String parameterName = (String)requestParameters.nextElement();
            
            // The length check skips a parameter that is exactly "SLINE_", which would otherwise
            // match lines with an empty id.
            if (parameterName.startsWith("SLINE_") && parameterName.length() > 6)
            {
                String lineIdToReplacementData = parameterName.substring(6);
                String replacementData       = request.getParameter(parameterName);
                
                for (int i=0 ; i < screenLines.length; ++i)
                {
                    VtiScreenLine   screenLine = screenLines[i];
                    String          fieldType  = screenLine.getFieldType();
                    
                    // Lines of type "R" and "X" are skipped here because a browser sends their
                    // values in a different form.
                    if (!fieldType.equals("R") && !fieldType.equals("X"))
                    {
                        String          lineId    = screenLine.getFieldId();
                        
                        if (!lineId.equals("") && lineId.equals(lineIdToReplacementData))
                            screenLine.setFieldValue(replacementData);
                    }
                }
            }
        }

        // Only input lines ("I") that have a non-empty id are reset here.
        for (int i=0 ; i < screenLines.length; ++i)     
        {
            VtiScreenLine    screenLine     = screenLines[i];
            String           screenLineId   = screenLine.getFieldId();
            String           inOutIndicator = screenLine.getInOutIndicator();
            
            if (!screenLineId.equals("")  && inOutIndicator.equals("I"))
            {
                String fieldType = screenLine.getFieldType();
                   
                // A type "R" line gets "X" when the parameter named after its parent id holds its
                // own id, ignoring case, and gets "" otherwise. With lines "A" and "B" under
                // parent "P", SLINE_P=b marks B and clears A.
                if (fieldType.equals("R"))
                {
                    String replacementData = request.getParameter("SLINE_" + screenLine.getParentId());
                    
                    if (replacementData != null && replacementData.equalsIgnoreCase(screenLineId))
                        replacementData = "X";
                    else 
                        replacementData = "";
                    
                    screenLine.setFieldValue(replacementData);
                }
                else
                {
                    if (fieldType.equals("X"))
                    {
                        String replacementData = request.getParameter("SLINE_" + screenLineId);
                    
                        // A type "X" line is set to "X" only when its parameter is "on", ignoring
                        // case; a missing parameter clears it.
                        if (replacementData != null && replacementData.equalsIgnoreCase("on"))
                            replacementData = "X";
                        else
                            replacementData = "";
                    
                        screenLine.setFieldValue(replacementData);
                    }
                }
            }
        }
        
        //Check for an activated field
        
        String activatedField = request.getParameter("activatedField", "");
        
        // The named line, if found, is flagged as the activated field; an unknown name is ignored.
        if(!activatedField.equals(""))
        {
            VtiScreenLine screenLine = VtiUtilities.getScreenLine(screenLines, activatedField);
            
            if(screenLine != null)
                screenLine.setActivatedFlag(true);
        }
        
        String requestedFunctionKey = request.getParameter("fkey");
        
        if(requestedFunctionKey != null && !requestedFunctionKey.equals(""))
        {
            // Exactly the matching key is flagged as activated, and every other key is cleared, so
            // no key stays set from an earlier request.
            for(int i = 0; i < functionKeyLines.length; i++)
                functionKeyLines[i].setActivatedFlag(functionKeyLines[i].getFunctionKeyId().equals(requestedFunctionKey));
            
            // Null tells process to submit the session with the updated values.
            return null;
        }
            
//      Construct the form - just one form for the whole page.
        //
        // All this info was saved already when the form was built up...
        //
        VtiHtmlApplicationPage    applicationPage = new VtiHtmlApplicationPage(request, session, version, htmlComponentsSupported);
        
        // Without a function key nothing is submitted; the page is rebuilt from the session with
        // the values just applied.
        return new HttpResponse(applicationPage, supportedCompressionAlgorithm);
    }
}
