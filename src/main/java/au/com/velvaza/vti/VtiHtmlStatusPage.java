package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.Sorter;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.util.Version;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Web page that is used to display the server status.
 * <p>
 * This HTML page lists the information for the Host Interfaces and Ports,
 * as well as general server status information.
 * This form also supports several commands (buttons).
 * <p>
 * Form fields:</p>
 * <dl>
 * <dt>relayTarget</dt>
 * <dd>Value of the <em>relayTarget</em> parameter supplied on the request.</dd>
 * </dl>
 */
public final class VtiHtmlStatusPage extends VtiHtmlDocument
{
    /**
     * Generate HTML table containing information about the host interfaces
     * used by the server.
     * <p>
     * The table contains one row per host interface, sorted by name.
     * The HTML generated looks like this</p>
     * <pre>
        Name \ Type \ Host \ Connected \ Applications \ Local Database
        ...
     * </pre>
     *
     * @param   showLocalDatabase   True to show the "Local Database" link
     *
     * @return  HTML table object containing information on the host
     *          interfaces.
     */
    private final HtmlTable getHostInterfaceTable(boolean showLocalDatabase)
    {
        // Create table containing information on host interfaces
        HtmlTable table = new HtmlTable();
        // Builds one row per host interface, in name order, under a six-column title.
        table.setWidth("100%");

        // Create title
        String title = Resources.get("VTI_HTML_HEADING_HOST_INTERFACES");
        table.addCell(new HtmlBold(title));
        table.currentCell().setAlignmentCenter();
        table.currentCell().setColumnSpan(6);

        // Get host interfaces into array
        Vector vector = new Vector();
        Enumeration enumeration = VtiHostInterface.getInterfaces();
        while (enumeration.hasMoreElements())
        {
            vector.addElement(enumeration.nextElement());
        }

        VtiHostInterface hostInterfaceArray[];
        hostInterfaceArray = new VtiHostInterface[vector.size()];
        vector.copyInto(hostInterfaceArray);

        // Sort the host interfaces by name
        String sortNameArray[] = new String[hostInterfaceArray.length];
        int sortIndexArray[] = new int[hostInterfaceArray.length];
        int i = hostInterfaceArray.length;
        // Counts down from length-1 to 0. On an empty array the loop body never runs, and the sort
        // gets two empty arrays.
        while (i-- > 0)
        {
            sortNameArray[i] = hostInterfaceArray[i].getName();
            sortIndexArray[i] = i;
        }
        // The index array starts as 0..n-1 beside the names. After sorting it maps each sorted
        // position back into hostInterfaceArray, so the interfaces are read in name order without
        // reordering that array.
        Sorter.sort(sortNameArray, sortIndexArray);

        // Define all the headings at the top of the table
        boolean headingDefined = false;

        // Get interface details, and place table entries in the table
        for (int i2 = 0; i2 < sortIndexArray.length; i2++)
        {
            // The heading row is written only once at least one interface exists. With none, the
            // message below takes its place.
            if (headingDefined == false)
            {
                String name = Resources.get("VTI_HTML_COLUMN_HOSTIF_NAME");
                String type = Resources.get("VTI_HTML_COLUMN_HOSTIF_TYPE");
                String host = Resources.get("VTI_HTML_COLUMN_HOSTIF_HOST");
                String connected;
                connected = Resources.get("VTI_HTML_COLUMN_HOSTIF_CONNECTED");
                
                // create heading in table
                table.addRow();
                table.addCell(new HtmlBold(name)); // column 1
                table.addCell(new HtmlBold(type)); // column 2
                table.addCell(new HtmlBold(host)); // column 3
                table.addCell(new HtmlBold(connected)); // column 4
                // Only the Connected heading is centred, matching the centred value in data rows.
                table.currentCell().setAlignmentCenter();
                headingDefined = true;
            }

            VtiHostInterface hostInterface;
            hostInterface = hostInterfaceArray[sortIndexArray[i2]];

            // Get type name text
            String type;
            type = Resources.get(hostInterface.getTypeNameResourceId());

            // Get connected status string
            String connected;
            if (hostInterface.isConnectedToHost() == true)
            {
                connected = Resources.get("VTI_LABEL_YES");
            } else
            {
                connected = Resources.get("VTI_LABEL_NO");
            }
            //Set value in table
            table.addRow();
            table.addCell(hostInterface.getName()); // column 1
            table.addCell(type); // column 2
            table.addCell(hostInterface.getHost()); // column 3
            table.addCell(connected); // column 4
            table.currentCell().setAlignmentCenter();

            // Column 5 is always added, even when empty, so every row keeps six cells under the
            // title that spans six columns.
            table.addCell(); // column 5
            if (hostInterface instanceof VtiHostClientInterface)
            {
                String applications;
                applications = Resources.get("VTI_HTML_WIDGET_APPLICATIONS");
                // Create URL that will display the applications
                HtmlAnchor anchor = new HtmlAnchor(applications,
                                                   new HtmlURL(requestHostURL_));
                StringBuffer onClick = new StringBuffer();
                // Fills the hidden command and hostInterface fields and submits the form. The
                // final "return false" stops the browser from following the anchor's own URL as
                // well.
                onClick.append("document.form.command.value='Applications';");
                onClick.append("document.form.hostInterface.value='");
                onClick.append(hostInterface.getName());
                onClick.append("';document.form.submit();");
                onClick.append("return false;");
                anchor.setOnClick(onClick.toString());
                // Clears the browser status bar, so hovering does not show the anchor URL.
                anchor.setOnMouseOver("status='';return true;");
                table.currentCell().add(anchor);
            }

            // Column 6 is always added. The link appears only when local database links are
            // enabled and the interface is a client interface.
            table.addCell(); // column 6
            if (showLocalDatabase
                && hostInterface instanceof VtiHostClientInterface)
            {
                String localDatabase;
                localDatabase = Resources.get("VTI_HTML_WIDGET_LOCAL_DATABASE");
                // Create URL to display the local database table
                HtmlAnchor anchor = new HtmlAnchor(localDatabase,
                                                   new HtmlURL(requestHostURL_));
                StringBuffer onClick = new StringBuffer();
                // Same pattern as the Applications link, but with the LdbTableList command.
                onClick.append("document.form.command.value=");
                onClick.append("'LdbTableList';");
                onClick.append("document.form.hostInterface.value=");
                onClick.append("'" + hostInterface.getName() + "';");
                onClick.append("document.form.submit();");
                onClick.append("return false;");
                anchor.setOnClick(onClick.toString());
                anchor.setOnMouseOver("status='';return true;");
                table.currentCell().add(anchor);
            }

        } // for

        // No interfaces were found, so there is no heading row. This row is the only content under
        // the title.
        if (headingDefined == false)
        {
            // Add message saying no host interfaces are defined
            String message = Resources.get("VTI_HTML_MSGFMT_NO_HOST_INTERFACES");
            table.addRow();
            table.addCell(message);
            table.currentCell().setAlignmentCenter();
        }

        return table;
    } // getHostInterfaceTable()
    
    /**
     * Get String representing specified system property.
     * <p>
     * This retrieves a system property.<br>
     * If the property is not defined, the default value is returned.</p>
     *
     * @param   name        [r] Name of the System property
     * @param   defaultValue [r] Default value to use if property not defined
     *
     * @return  String containing the value of the property,
     *          or defaultValue if the property is not defined.
     */
    private final static String getSystemProperty(String name,
                                                  String defaultValue)
    {
        // An undefined property returns defaultValue. Every caller here passes "".
        String value = System.getProperty(name);
        if (value == null)
        {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Create HTML Document containing the server status using specified data.
     *
     * @param   request         [r] HttpRequest that is to be processed
     * @param   multiLanguage   [r] True if multiple language support
     *                              needs to be provided
     * @param   buttonLocation  [r] Location of Buttons on Status Page
     *                              (1=Bottom, 2=Top, otherwise both)
     * @param   showAuthorise   [r] True to show back button to authorise page
     * @param   showFiles       [r] True to show Files button on Status Page
     * @param   showLocalDatabase [r] True to show the "Local Database" links
     * @param   notUsed         [r] Not used
     *
     * @throws  HttpBadRequestException
     *          Thrown if the request is not valid
     */
    public VtiHtmlStatusPage(HttpRequest request, boolean multiLanguage,
                             int buttonLocation, boolean showAuthorise,
                             boolean showFiles,
                             boolean showLocalDatabase,
                             boolean notUsed)
    throws HttpBadRequestException
    {
        // Construct HTML document info common to all HtmlDocument objects
        super(request, multiLanguage);

        // Absent parameters fall back to values meaning no reset, no poll directory and no stop.
        // Only the exact value "Y" turns on a reset or a stop.
        String errorResetFlag = request.getParameter("errorReset", "N");
        String pollDirectoryName = request.getParameter("pollDirectory", "");
        String stopPolling = request.getParameter("stopPolling", "N");

        // Create the form, and the table placed on the form

        HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));

        HtmlTable headerTable = super.getHeaderTable();
        HtmlTable infoTable;
        // The reset flag is applied inside getInfoTable, so it must be built from this request
        // before the page is shown.
        infoTable = getInfoTable(form, errorResetFlag.equals("Y"));
        HtmlTable dialupTable = getDialupTable();
        HtmlTable hostTable = 
            getHostInterfaceTable(showLocalDatabase);
        // getPollDirectoryTable may start or stop a poll directory named on the request, and
        // throws HttpBadRequestException for an unknown name. That exception leaves this
        // constructor, so no page is built.
        HtmlTable portTable = getPortTable(request);
        HtmlTable pollTable = 
            getPollDirectoryTable(pollDirectoryName,
                                  stopPolling.equals("Y"));
        HtmlTable buttonTable;
        buttonTable = getButtonTable(form,showFiles,showAuthorise);

        HtmlTable statusTable = new HtmlTable();
        statusTable.setAlignmentCenter();
        statusTable.addCell(headerTable);
        // buttonLocation 1 shows buttons only at the bottom and 2 only at the top. Any other
        // value, such as 0, passes both checks and shows them in both places.
        if (buttonLocation != 1)
        {
            statusTable.addRow();
            statusTable.addCell(buttonTable);
        }
        statusTable.addRow();
        statusTable.addCell(infoTable);
        statusTable.addRow();
        // The dialup and port tables may be null and are added only when present. The host
        // interface table is always added.
        if (dialupTable != null)
        {
            statusTable.addCell(dialupTable);
            statusTable.addRow();
        }
        statusTable.addCell(hostTable);
        statusTable.addRow();
        if (portTable != null)
        {
            statusTable.addCell(portTable);
            statusTable.addRow();
        }
        if (pollTable != null)
        {
            statusTable.addRow();
            statusTable.addCell(pollTable);
        }
        // The same button table object is added again here. For locations other than 1 and 2 it
        // appears at both top and bottom.
        if (buttonLocation != 2)
        {
            statusTable.addRow();
            statusTable.addCell(buttonTable);
        }

        // Add the fields to the form that are used for the button commands
        form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
        form.add(new HtmlInputHidden(form, "screen", "Status"));
        form.add(new HtmlInputHidden(form, "command")); // command being issued
        // Defaults to "N" so that only the reset button, which sets it to 'Y', causes the counts
        // to be cleared.
        form.add(new HtmlInputHidden(form, "errorReset", "N"));
        // Holds the error link's colour while the mouse is over it. It is restored from here on
        // mouse out.
        form.add(new HtmlInputHidden(form, "errorLinkColor", "blue"));
        form.add(new HtmlInputHidden(form, "hostInterface"));
        form.add(new HtmlInputHidden(form, "portNumber"));
        form.add(new HtmlInputHidden(form, "pollDirectory")); // poll directory
        form.add(new HtmlInputHidden(form, "stopPolling")); // stop polling?
        // The following fields are used to set up the LogDetail page
        form.add(new HtmlInputHidden(form, "timeframe"));
        form.add(new HtmlInputHidden(form, "fromDate"));
        form.add(new HtmlInputHidden(form, "fromTime"));
        // The five message-type flags default to "Y". The error/warning link turns abort, info and
        // trace off, leaving only warnings and errors.
        form.add(new HtmlInputHidden(form, "infoMsgs", "Y"));
        form.add(new HtmlInputHidden(form, "traceMsgs", "Y"));
        form.add(new HtmlInputHidden(form, "warnMsgs", "Y"));
        form.add(new HtmlInputHidden(form, "errorMsgs", "Y"));
        form.add(new HtmlInputHidden(form, "abortMsgs", "Y"));
        form.add(new HtmlInputHidden(form, "previousScreen"));

        form.add(statusTable);

        add(form); // add the constructed form to the document

    } // VtiHtmlStatusPage()

    /**
     * Generate HTML table containing buttons for controlling the server.
     * <p>
     * The HTML generated looks like this</p>
     * <table><tbody><tr><td><pre>
        Refresh Config Log [Files] Sessions [XmlGatewayStatistics] Threads
        TracePlus TraceMinus Restart Stop [Back]
     * </pre></td></tr></tbody></table>
     *
     * @param   form            [r] HtmlForm object
     * @param   showFiles       [r] True to show the Files button
     * @param   showAuthorise   [r] True to show the back button to the
     *                              authorise page
     *
     * @return  HTML table object containing Button controls
     */
    private final HtmlTable getButtonTable(HtmlForm form,
                                           boolean showFiles,
                                           boolean showAuthorise)
    {
        // Create table
        HtmlTable table = new HtmlTable();
        // All buttons share one centred cell in a single row. Each is followed by a non-breaking
        // space except Stop.
        table.setWidth("100%");

        // Create the row containing the buttons
        table.addRow();

        // Create cell to contain the buttons
        table.addCell();
        table.currentCell().setAlignmentCenter();

        // Add the refresh button to a table cell
        HtmlInputButton refreshButton;
        refreshButton = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH",
                                           "Status");
        table.currentCell().add(refreshButton);
        table.currentCell().add("&nbsp;");

        // Add the show config button to a table cell
        HtmlInputButton showConfigButton;
        showConfigButton = makeStandardButton(form, "VTI_HTML_WIDGET_CONFIG",
                                              "Config");
        table.currentCell().add(showConfigButton);
        table.currentCell().add("&nbsp;");

        // Add the search log button to a table cell
        HtmlInputButton searchLogButton;
        searchLogButton = makeStandardButton(form, "VTI_HTML_WIDGET_LOG",
                                             "LogSearch");
        table.currentCell().add(searchLogButton);
        table.currentCell().add("&nbsp;");

        if ( showFiles )
        {
            // Add the Files button to a table cell
            HtmlInputButton filesButton;
            filesButton = makeStandardButton(form, "VTI_HTML_WIDGET_FILES",
                                             "Files");
            table.currentCell().add(filesButton);
            table.currentCell().add("&nbsp;");
        }
        // Add the Sessions button to a table cell
        HtmlInputButton sessionsButton;
        sessionsButton = makeStandardButton(form, "VTI_HTML_WIDGET_SESSIONS",
                                            "Sessions");
        table.currentCell().add(sessionsButton);
        table.currentCell().add("&nbsp;");

        // The statistics button is shown only when an XML gateway port exists.
        if (VtiConnectionManager.hasXmlGatewayPort())
        {
            // Add the XmlGatewayStatistics button to a table cell
            HtmlInputButton xmlGatewayStatisticsButton;
            xmlGatewayStatisticsButton =
               makeStandardButton(form,"VTI_HTML_WIDGET_XML_GATEWAY_STATISTICS",
                                  "XmlGatewayStatistics");
            table.currentCell().add(xmlGatewayStatisticsButton);
            table.currentCell().add("&nbsp;");
        }

        // Add the Threads button to a table cell
        HtmlInputButton threadsButton;
        threadsButton = makeStandardButton(form, "VTI_HTML_WIDGET_THREADS",
                                            "Threads");
        table.currentCell().add(threadsButton);
        table.currentCell().add("&nbsp;");

        // Add the trace plus button to a table cell
        HtmlInputButton tracePlusButton;
        tracePlusButton = makeStandardButton(form, "VTI_HTML_WIDGET_TRACE_PLUS",
                                             "TracePlus");
        table.currentCell().add(tracePlusButton);
        table.currentCell().add("&nbsp;");

        // Add the trace minus button to a table cell
        HtmlInputButton traceMinusButton;
        traceMinusButton = makeStandardButton(form, "VTI_HTML_WIDGET_TRACE_MINUS",
                                              "TraceMinus");
        table.currentCell().add(traceMinusButton);
        table.currentCell().add("&nbsp;");

        // Add the Restart button to a table cell
        // Note that this button does not reuse the makeStandardButton()
        // method, as it needs to perform a little more processing.
        String buttonText = Resources.get("VTI_HTML_WIDGET_RESTART");
        String confirmText = Resources.get("VTI_HTML_MSGFMT_RESTART_WARNING");
        HtmlInputButton restartButton;
        restartButton = new HtmlInputButton(form,
                                            "button",
                                            buttonText);
        StringBuffer onClick = new StringBuffer();
        // The confirm message goes inside a single-quoted script string. The command is set and
        // the form submitted only when the operator confirms.
        onClick.append("if (confirm('");
        onClick.append(confirmText);
        onClick.append("')) { ");
        onClick.append("document.form.command.value='");
        onClick.append("Restart");
        onClick.append("';");
        onClick.append("document.form.submit(); }");
        restartButton.setOnClick(onClick.toString());
        table.currentCell().add(restartButton);
        table.currentCell().add("&nbsp;");

        // Add the Stop button to a table cell
        // Note that this button does not reuse the makeStandardButton()
        // method, as it needs to perform a little more processing.
        buttonText = Resources.get("VTI_HTML_WIDGET_STOP");
        confirmText = Resources.get("VTI_HTML_MSGFMT_STOP_WARNING");
        HtmlInputButton stopButton;
        stopButton = new HtmlInputButton(form,
                                         "button",
                                         buttonText);

        // A new buffer is needed, because the one above already holds the Restart script.
        onClick = new StringBuffer();
        onClick.append("if (confirm('");
        onClick.append(confirmText);
        onClick.append("')) { ");
        onClick.append("document.form.command.value='");
        onClick.append("Stop");
        onClick.append("';");
        onClick.append("document.form.submit(); }");
        stopButton.setOnClick(onClick.toString());
        table.currentCell().add(stopButton);

        if ( showAuthorise )
        {
            // Add "Back" button, which returns to the 
            // Authorise page
            HtmlInputButton backButton;
            backButton = makeStandardButton(form,
                                             "VTI_HTML_WIDGET_BACK",
                                             "Authorise");
            // The Stop button adds no trailing space, so the separator is added here before the
            // Back button.
            table.currentCell().add("&nbsp;");
            table.currentCell().add(backButton);
        }
        return table;
    } // getButtonTable()

    /**
     * Generate HTML table containing information about the Ports being
     * used by the server.
     * <p>
     * The table contains one row per port.
     * The HTML generated looks like this</p>
     * <pre>
        LocalPort \ Type \ Host Interface \ App/Ver \ Connections \ Messages \ Connections \ Connect
             1001 \ ...  \ ...            \ 089/001 \           0 \        0 \ Link        \ Link
               ...
     * </pre>
     *
     * @param   request         [r] HttpRequest that is to be processed
     *
     * @return  HTML table object containing information on the open ports.
     */
    private final HtmlTable getPortTable(HttpRequest request)
    {
        // Create table
        HtmlTable table = new HtmlTable();
        // Builds one row per port under an eight-column title. Columns 7 and 8 have empty headings
        // because they hold links.
        table.setWidth("100%");

        // Create title with the hostname of this server
        String ports = Resources.get("VTI_HTML_HEADING_PORTS_OPEN",
                                     VtiServer.getHostName().toUpperCase());
        table.addCell(new HtmlBold(ports));
        table.currentCell().setAlignmentCenter();
        table.currentCell().setColumnSpan(8);

        // Define all the headings at the top of the table, if not done already
        boolean headingDefined = false;

        // Get Port objects
        Enumeration enumeration = VtiConnectionManager.getPorts();

        // Add the information on each port
        while (enumeration.hasMoreElements())
        {
            // If heading not yet defined, add the heading
            if (headingDefined == false)
            {
                String name = Resources.get("VTI_HTML_COLUMN_PORT_LOCAL_PORT");
                String type = Resources.get("VTI_HTML_COLUMN_PORT_TYPE");
                String host = Resources.get("VTI_HTML_COLUMN_PORT_HOST_INTERFACE");
                String appver = Resources.get("VTI_HTML_COLUMN_PORT_APP_VER");
                String conns = Resources.get("VTI_HTML_COLUMN_PORT_CONNECTIONS");
                String msgs = Resources.get("VTI_HTML_COLUMN_PORT_MESSAGES");

                table.addRow();
                table.addCell(new HtmlBold(name)); // column 1
                table.addCell(new HtmlBold(type)); // column 2
                table.addCell(new HtmlBold(host)); // column 3
                table.addCell(new HtmlBold(appver)); // column 4
                table.currentCell().setAlignmentCenter();
                table.addCell(new HtmlBold(conns)); // column 5
                table.currentCell().setAlignmentCenter();
                table.addCell(new HtmlBold(msgs)); // column 6
                table.currentCell().setAlignmentCenter();
                // Columns 7 and 8 need heading cells so the heading row has as many cells as the
                // port rows.
                table.addCell(); // column 7
                table.addCell(); // column 8

                headingDefined = true;
            }

            // Get the next port
            Port port;
            port = (Port)enumeration.nextElement();

            // Get the information on the port
            String hostIfName;
            String appver;
            if (port instanceof VtiApplicationPort)
            {
                VtiApplicationPort appPort;
                appPort = (VtiApplicationPort)port;
                hostIfName = appPort.getHostInterface().getName();
                String aplid;
                aplid = Converter.integerToString(appPort.getDefaultApplicationNumber());
                // Both numbers are zero-padded to three digits. Application 89 version 1 shows as
                // "089/001".
                aplid = StringUtil.stringPad(aplid,3,'0');
                String version;
                version = Converter.integerToString(appPort.getDefaultVersionNumber());
                version = StringUtil.stringPad(version,3,'0');
                appver = aplid + "/" + version;
            } else if ( port instanceof VtiXmlGatewayPort )
            {
                VtiXmlGatewayPort xmlPort;
                xmlPort = (VtiXmlGatewayPort)port;
                hostIfName = xmlPort.getHostInterface().getName();
                appver = Resources.get("VTI_LABEL_NOT_APPLICABLE");
            } else
            {
                hostIfName = Resources.get("VTI_LABEL_NOT_APPLICABLE");
                appver = Resources.get("VTI_LABEL_NOT_APPLICABLE");
            }

            // add entries in the table row
            table.addRow();
            table.addCell(Converter.integerToString(port.getPortNumber())); // column 1
            table.addCell(Resources.get("VTI_HTML_MSGFMT_PORT_TYPE",
                                        port.getPortTypeName(2))); // column 2
            table.addCell(hostIfName); // column 3
            table.addCell(appver); // column 4
            table.currentCell().setAlignmentCenter();
            table.addCell(Converter.integerToString(port.getConnectionCount())); // column 5
            // The connection and message counts are centred under their headings.
            table.currentCell().setAlignmentCenter();
            table.addCell(Converter.integerToString(port.getMessageCount())); // column 6
            table.currentCell().setAlignmentCenter();            

            // Get text for Connections button
            String buttonText = Resources.get("VTI_HTML_WIDGET_CONNECTIONS");

            // Create button that displays the connection information
            HtmlAnchor anchor = new HtmlAnchor(buttonText,
                                               new HtmlURL(requestHostURL_));
            // The onClick script sets the command and port number, then submits. Returning false
            // keeps the anchor from navigating by itself.
            StringBuffer onClick = new StringBuffer();
            onClick.append("document.form.command.value=");
            onClick.append("'Connections';");
            onClick.append("document.form.portNumber.value=");
            // The port number goes into the hidden portNumber field for the Connections command.
            onClick.append("'" + port.getPortNumber() + "';");
            onClick.append("document.form.submit();");
            onClick.append("return false;");
            anchor.setOnClick(onClick.toString());
            anchor.setOnMouseOver("status='';return true;");
            table.addCell(anchor); // column 7

            if (port instanceof VtiApplicationPort)
            {
                VtiApplicationPort appPort;
                appPort = (VtiApplicationPort)port;
                // Get status of application
                int status;
                status = VtiApplicationCacheManager.getApplicationStatus(appPort.getHostInterface().getHostInterfaceId(),
                                                                         appPort.getDefaultApplicationNumber(),
                                                                         appPort.getDefaultVersionNumber());
                if ( status == 0 )
                {
                    // application not found on host
                    String message = Resources.get("VTI_LABEL_NO_APP");
                    table.addCell(message);
                    table.currentCell().setBackgroundColor(HtmlColor.RED);
                    // An application port whose application is not on the host gets a red message
                    // in column 8, and the connect cell is skipped. The row still has eight cells.
                    continue; // while
                }
            }

            // These port types never get a connect link. An empty column 8 keeps the row at eight
            // cells.
            if (port instanceof VtiBpcWpcApplicationPort
                || port instanceof VtiXmlGatewayPort
                || port instanceof VtiRelayPort)
            {
                // no connect option available
                table.addCell();
            } else
            {
                // Get the text for the Connect button
                buttonText = Resources.get("VTI_HTML_WIDGET_CONNECT");

                String serverAndPort = request.getHostName();
                // The request host name may carry the port the browser used, such as
                // "server:8080". Everything after the last colon is dropped and the listed port
                // number is put in its place. With port 1001 that gives "server:1001". A colon at
                // position 0 is not treated as a separator.
                int colon = serverAndPort.lastIndexOf(':');
                if (colon > 0)
                {
                    serverAndPort = serverAndPort.substring(0,colon);
                }
                serverAndPort += ":" + port.getPortNumber();

                // Determine whether port is HTTP or Telnet
                boolean http = (port instanceof VtiHttpControlPort) ||
                               (port instanceof VtiHttpApplicationPort);

                // Construct URL for the port (for telnet or browser)
                String hostURL;
                if (http == true)
                {
                    // display on new browser window:
                    hostURL = "http://" + serverAndPort;
                } else
                {

                    hostURL = "telnet://" + serverAndPort;
                }

                // Display HTML link to port (for telnet or browser)
                anchor = new HtmlAnchor(buttonText, new HtmlURL(hostURL));
                // HTTP ports open in a new browser window. Telnet links get no target.
                if (http == true)
                {
                    anchor.setTarget("_blank");
                }
                table.addCell(anchor); // column 8
            }


        } // while

        // No ports were listed, so there is no heading row. Only this message follows the title.
        if (headingDefined == false)
        {
            // Add message saying that no ports are defined
            String message = Resources.get("VTI_HTML_MSGFMT_NO_PORTS");
            table.addRow();
            table.addCell(message);
            table.currentCell().setAlignmentCenter();
        }

        return table;
    } // getPortTable()

    /**
     * Generate HTML table containing general information about the Server.
     * <p>
     * The HTML generated looks like this</p>
     * <pre>
        Server ID  \ xxxxxxxxxxxxxxxx
        Server Group  \ xxxxxxxxxxxxxxxx
        Host Name  \ xxxxxxxxxxx  (host address)
        User Name  \ xxxxxxxxxxxxxxx
        License    \ Valid
        OS name    \ xxxxxxxxxxxxxxxxxxxxxxxxxxx
        OS version \ xx.xxxxxxxxxxxx
        Java Version \ x.x.x
        SKY Version  \ x.x.x
        Process id \ 99999
        Started    \ (date and time)
        Errors/Warnings \ ...
        Tracing    \ ...
        S&amp;F Queue   \ ...
        Unicode Enabled \ ...
     * </pre>
     *
     * @param   form                        HtmlForm object
     * @param   resetErrorAndWarningFlag    True to reset the error and
     *                                      warning counts
     *
     * @return  HTML table object containing server information.
     */
    private final HtmlTable getInfoTable(HtmlForm form,
                                         boolean resetErrorAndWarningFlag)
    {
        // Create table
        HtmlTable table = new HtmlTable();
        // Builds the server information table in three columns. Most values span columns 2 and 3.
        table.setWidth("100%");

        String statusInfo = Resources.get("VTI_HTML_HEADING_GENERAL_STATUS_INFO");
        String serverId = Resources.get("VTI_HTML_FIELD_STATUS_SERVER_ID");
        String serverGroup = Resources.get("VTI_HTML_FIELD_STATUS_SERVER_GROUP");
        String hostName = Resources.get("VTI_HTML_FIELD_STATUS_HOST_NAME");
        String userName = Resources.get("VTI_HTML_FIELD_STATUS_USER_NAME");
        String license = Resources.get("VTI_HTML_FIELD_STATUS_LICENSE");
        String osName = Resources.get("VTI_HTML_FIELD_STATUS_OS_NAME");
        String osVer = Resources.get("VTI_HTML_FIELD_STATUS_OS_VERSION");
        String javaVer = Resources.get("VTI_HTML_FIELD_STATUS_JAVA_VERSION");
        String skyVer = Resources.get("VTI_HTML_FIELD_STATUS_SKY_JAVA_VERSION");
        String processId = Resources.get("VTI_HTML_FIELD_STATUS_PROCESS_ID");
        String started = Resources.get("VTI_HTML_FIELD_STATUS_STARTED");
        String errorWarningCount;
        errorWarningCount = Resources.get("VTI_HTML_FIELD_STATUS_ERROR_WARNING_COUNT");
        String tracing = Resources.get("VTI_HTML_FIELD_STATUS_TRACING");
        String sfQueue = Resources.get("VTI_HTML_FIELD_STATUS_SF_QUEUE");
        String unicodeEnabled = Resources.get("VTI_HTML_FIELD_STATUS_UNICODE_ENABLED");

        // Output the header
        table.addCell(new HtmlBold(statusInfo));
        table.currentCell().setAlignmentCenter();
        table.currentCell().setColumnSpan(3);

        // Server ID
        table.addRow();
        table.addCell(new HtmlBold(serverId));
        table.addCell(VtiServer.getServerId());
        table.currentCell().setColumnSpan(2);

        // Server group
        if (!VtiServer.getServerGroup().equals(""))
        {
            table.addRow();
            table.addCell(new HtmlBold(serverGroup));
            table.addCell(VtiServer.getServerGroup());
            table.currentCell().setColumnSpan(2);
        }

        // Host name
        table.addRow();
        table.addCell(new HtmlBold(hostName));
        table.addCell(VtiServer.getHostName() 
                      + " (" + VtiServer.getHostAddress()
                      + ")");

        table.currentCell().setColumnSpan(2);

        // User name
        table.addRow();
        table.addCell(new HtmlBold(userName));
        table.addCell(getSystemProperty("user.name",""));
        table.currentCell().setColumnSpan(2);

        // License status
        table.addRow();
        table.addCell(new HtmlBold(license));
        String data;
        // A null licence is reported as not valid and shown in red.
        if (VtiServer.getLicense() == null)
        {
            data = Resources.get("VTI_HTML_MSGFMT_LICENSE_NOT_VALID");
            table.addCell();
            table.currentCell().add(data);
            table.currentCell().setBackgroundColor(HtmlColor.RED);
        } else
        {
            data = Resources.get("VTI_HTML_MSGFMT_LICENSE_VALID");
            table.addCell();
            table.currentCell().add(data);
        }
        table.currentCell().setColumnSpan(2);

        // OS name
        table.addRow();
        table.addCell(new HtmlBold(osName));
        table.addCell(getSystemProperty("os.name",""));
        table.currentCell().setColumnSpan(2);

        // OS version
        table.addRow();
        table.addCell(new HtmlBold(osVer));
        table.addCell(getSystemProperty("os.version",""));
        table.currentCell().setColumnSpan(2);

        // Java Version
        table.addRow();
        table.addCell(new HtmlBold(javaVer));
        table.addCell(getSystemProperty("java.version",""));
        table.currentCell().setColumnSpan(2);

        // SKY Version
        table.addRow();
        table.addCell(new HtmlBold(skyVer));
        table.addCell(Version.getVersion());
        table.currentCell().setColumnSpan(2);

        // Process Id
        table.addRow();
        table.addCell(new HtmlBold(processId));
        table.addCell(Converter.integerToString(VtiServer.getProcessId()));
        table.currentCell().setColumnSpan(2);

        // Started
        table.addRow();
        table.addCell(new HtmlBold(started));
        table.addCell(DateFormatter.format(VtiServer.getDateTimeFormat(),
                                           VtiServer.getStartDateTime()));

        // Cell spanning the next rows, holding the button that resets
        // the error and warning counts.
        table.addCell();
        // This cell spans three rows (Started, Errors/Warnings and Tracing) and holds the reset
        // button. That is why the Errors/Warnings and Tracing rows add only two cells with no
        // column span, while the other rows span their value across columns 2 and 3. Adding a
        // third cell to those two rows would push the table out of line.
        table.currentCell().setRowSpan(3);
        table.currentCell().setVerticalAlignmentCenter();

        // The counts are reset before they are read below. After a reset the page therefore shows
        // "No Errors" and no reset button, rather than the counts from before the reset.
        if (resetErrorAndWarningFlag == true)
        {
            // Reset the error and warning counts
            Log.resetCounts();
        } // if

        int errorCount = Log.getErrorCount();
        int warningCount = Log.getWarnCount();
        // The reset button is offered only when there is something to reset. The cell still gets a
        // non-breaking space so it is not empty.
        if (errorCount == 0 && warningCount == 0)
        {
            // Nothing to reset
            table.currentCell().add("&nbsp;");
        } else
        {
            table.currentCell().add("&nbsp;");

            // Add button so operator can reset error count
            String buttonText = Resources.get("VTI_HTML_WIDGET_RESET");
            HtmlInputButton resetButton;
            resetButton = new HtmlInputButton(form, "button", buttonText);
            StringBuffer onClick = new StringBuffer();
            // Sets errorReset to 'Y' and reruns the Status command. The next request resets the
            // counts before showing them.
            onClick.append("document.form.errorReset.value='Y';");
            onClick.append("document.form.command.value='Status';");
            onClick.append("document.form.submit();");
            resetButton.setOnClick(onClick.toString());
            table.currentCell().add(resetButton);

        }

        // Errors and warnings row
        table.addRow();
        table.addCell(new HtmlBold(errorWarningCount));
        if (errorCount == 0 && warningCount == 0)
        {
            // A two-cell row, like the Tracing row, because the reset cell covers column 3.
            table.addCell("No Errors");
        } else
        {
            // Add hypertext link to LogDetail page showing 
            // all the warnings and errors.
            StringBuffer errorWarnings;
            errorWarnings = new StringBuffer();
            // With 2 errors and 5 warnings this gives "2 Errors, 5 Warnings". With warnings only,
            // no comma is added: "5 Warnings".
            if (errorCount > 0)
            {
                errorWarnings.append(errorCount);
                errorWarnings.append(" Errors");
            }
            if (warningCount > 0)
            {
                if (errorWarnings.length() > 0)
                {
                    errorWarnings.append(", ");
                }
                errorWarnings.append(warningCount);
                errorWarnings.append(" Warnings");
            }

            // Create button that displays the log detail information
            HtmlAnchor anchor = new HtmlAnchor(errorWarnings.toString(),
                                               new HtmlURL(requestHostURL_));

            // The log detail link shows entries from the time the counts started, so it lists the
            // messages behind the counts shown.
            long dateTime = Log.getCountStartDateTime();
            StringBuffer onClick = new StringBuffer();
            onClick.append("document.form.command.value=");
            onClick.append("'LogDetail';");
            onClick.append("document.form.previousScreen.value=");
            onClick.append("'Status';");
            onClick.append("document.form.abortMsgs.value=");
            onClick.append("'N';");
            onClick.append("document.form.infoMsgs.value=");
            onClick.append("'N';");
            onClick.append("document.form.traceMsgs.value=");
            onClick.append("'N';");
            onClick.append("document.form.timeframe.value=");
            onClick.append("'range';");
            onClick.append("document.form.fromDate.value='");
            onClick.append(DateFormatter.format(VtiServer.getDateFormat(),
                                                dateTime));
            onClick.append("';");
            onClick.append("document.form.fromTime.value='");
            onClick.append(DateFormatter.format(VtiServer.getTimeFormat(),
                                                dateTime));
            onClick.append("';");
            onClick.append("document.form.submit(); return false;");
            anchor.setOnClick(onClick.toString());
            StringBuffer onMouseOver = new StringBuffer();
            // The link's current colour is saved into the hidden errorLinkColor field before it is
            // turned blue. onMouseOut reads it back from there.
            onMouseOver.append("document.form.errorLinkColor.value=");
            onMouseOver.append("this.style.color;");
            onMouseOver.append("this.style.color='#0000ff';");
            onMouseOver.append("status='';return true;");
            anchor.setOnMouseOver(onMouseOver.toString());
            StringBuffer onMouseOut = new StringBuffer();
            onMouseOut.append("this.style.color=");
            onMouseOut.append("document.form.errorLinkColor.value;");
            anchor.setOnMouseOut(onMouseOut.toString());
            table.addCell(anchor);

            // Red when there is at least one error. Yellow when there are only warnings.
            if ( errorCount > 0 )
            {
                table.currentCell().setBackgroundColor(HtmlColor.RED);
            } else
            {
                table.currentCell().setBackgroundColor(HtmlColor.YELLOW);
            }

        } // else

        // Tracing row
        if (VtiServer.getTraceFlag() == true)
        {
            data = Resources.get("VTI_HTML_MSGFMT_TRACE_ENABLED",
                                 Converter.integerToString(VtiServer.getTraceLevel()));
        } else
        {
            data = Resources.get("VTI_HTML_MSGFMT_TRACE_DISABLED");
        }
        table.addRow();
        table.addCell(new HtmlBold(tracing));
        // This row has no column span because column 3 is still covered by the reset cell.
        table.addCell(data);

        int numReqs;
        numReqs = VtiStoreAndForwardManager.getStoredRequestCount();
        if ( numReqs==0 )
        {
            data = 
                Resources.get("VTI_LABEL_EMPTY");
        } else
        {
            data = 
                Resources.get("VTI_HTML_MSGFMT_SF_QUEUE",
                              Converter.integerToString(numReqs));
        }
        table.addRow();
        // The queue row shows the empty label for zero stored requests and the formatted count
        // otherwise.
        table.addCell(new HtmlBold(sfQueue));
        table.addCell(data);
        table.currentCell().setColumnSpan(2);

        // Unicode Support
        if (VtiServer.getUnicodeEnabledFlag() == true)
        {
            data = Resources.get("VTI_LABEL_YES");
        } else
        {
            data = Resources.get("VTI_LABEL_NO");
        }
        table.addRow();
        table.addCell(new HtmlBold(unicodeEnabled));
        table.addCell(data);
        table.currentCell().setColumnSpan(2);

        return table;
    } // getInfoTable()

    /**
     * Generate HTML table containing information about the poll directories
     * that the server supports.
     * The HTML generated looks like this:
     * <pre>
        Name \ Directory \ Status \ Last Poll \ File Counts \ Action
     * </pre>
     *
     * @param   pollDirectoryName   [r] Name of the Poll Directory configuration
     *                                  (name as configured by user)
     * @param   stopPolling         [r] Stop polling this directory
     *
     * @return  HTML table object containing information on poll directories,
     *          or null if there are no poll directories
     */
    private final HtmlTable getPollDirectoryTable(String pollDirectoryName,
                                                  boolean stopPolling)
    throws HttpBadRequestException
    {
        // A null or empty name means no start/stop was requested. The table is then only listed.
        if (pollDirectoryName != null && pollDirectoryName.equals("") == false)
        {
            // Locate the poll directory
            VtiPollDirectory pollDirectory = null;
            Enumeration enumeration = VtiPollDirectoryManager.getPollDirectories();
            while (enumeration.hasMoreElements())
            {
                VtiPollDirectory pollDir;
                pollDir = (VtiPollDirectory)enumeration.nextElement();
                // Exact, case-sensitive match on the configured name. The first match wins.
                if (pollDir.getName().equals(pollDirectoryName) == true)
                {
                    pollDirectory = pollDir;
                    break;
                }
            }

            if (pollDirectory == null)
            {
                // An unknown directory name is rejected as a bad request. No table is returned.
                throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_POLL_DIR",
                                                  pollDirectoryName);
            }

            // Any stopPolling value other than true starts polling. The Start link never sets the
            // stopPolling field, so a start request arrives with it empty.
            if (stopPolling == true)
            {
                pollDirectory.stopPolling(false);
            } else
            {
                pollDirectory.startPolling();
            }
        } // if

        // Create table
        HtmlTable table = new HtmlTable();
        table.setWidth("100%");

        // Create title
        String title = Resources.get("VTI_HTML_HEADING_POLL_DIRECTORIES");
        table.addCell(new HtmlBold(title));
        table.currentCell().setAlignmentCenter();
        table.currentCell().setColumnSpan(6);

        // Add the rows for each poll directory
        boolean processed = false;
        // The directories are enumerated again after any start or stop, so the status shown
        // reflects that change.
        Enumeration enumeration = VtiPollDirectoryManager.getPollDirectories();

        // Get poll directory details, and place table entries in the table
        while (enumeration.hasMoreElements())
        {
            if (processed == false)
            {
                String name = Resources.get("VTI_HTML_COLUMN_POLLDIR_NAME");
                String dir = Resources.get("VTI_HTML_COLUMN_POLLDIR_DIRECTORY");
                String status = Resources.get("VTI_HTML_COLUMN_POLLDIR_STATUS");
                String lastPoll = Resources.get("VTI_HTML_COLUMN_POLLDIR_LAST_POLL");
                String fileCounts;
                fileCounts = Resources.get("VTI_HTML_COLUMN_POLLDIR_FILE_COUNTS");

                // create heading in table
                table.addRow();
                table.addCell(new HtmlBold(name)); // column 1
                table.addCell(new HtmlBold(dir)); // column 2
                table.addCell(new HtmlBold(status)); // column 3
                table.addCell(new HtmlBold(lastPoll)); // column 4
                table.addCell(new HtmlBold(fileCounts)); // column 5
                // Only the File Counts heading is centred, matching its data cells.
                table.currentCell().setAlignmentCenter();
                // Column 6 has no heading text because it holds the action link.
                table.addCell(); // column 6
                processed = true;
            }

            VtiPollDirectory pollDirectory;
            pollDirectory = (VtiPollDirectory)enumeration.nextElement();

            // column 1
            table.addRow();
            table.addCell(pollDirectory.getName()); // column 1

            // column 2
            table.addCell(pollDirectory.getIncomingDirectoryName()); // column 2

            String statusName;
            String buttonText;
            String action;
            // Status 0 and 1 both offer Start. Status 2 offers Stop. Any other status offers no
            // action, and column 6 is left empty.
            switch (pollDirectory.getStatus())
            {
                case 0: // error
                    statusName = "VTI_LABEL_ERROR";
                    buttonText = "VTI_HTML_WIDGET_START_POLLING";
                    action = "StartPolling";
                    break;

                case 1: // not polling
                    statusName = "VTI_LABEL_POLL_STATE_NOT_POLLING";
                    buttonText = "VTI_HTML_WIDGET_START_POLLING";
                    action = "StartPolling";
                    break;

                case 2: // polling
                    statusName = "VTI_LABEL_POLL_STATE_POLLING";
                    buttonText = "VTI_HTML_WIDGET_STOP_POLLING";
                    action = "StopPolling";
                    break;

                default:
                    statusName = "VTI_LABEL_POLL_STATE_UNKNOWN";
                    buttonText = null;
                    action = null;
            } // switch

            // column 3
            statusName = Resources.get(statusName);
            table.addCell(statusName);

            // The variable is reused for the last poll text. "Never" stays unless a poll time is
            // recorded.
            statusName = Resources.get("VTI_LABEL_NEVER");

            // column 4
            long lastPollTime = pollDirectory.getLastPollTime();
            // A last poll time of 0 or less is shown as "Never". Otherwise only the time of day is
            // shown, with no date.
            if (lastPollTime > 0L)
            {
                statusName = DateFormatter.format("HH:mm:ss",
                                                  lastPollTime);
            }
            table.addCell(statusName);

            // column 5
            statusName = pollDirectory.getArchiveCount()
                         + "/" + pollDirectory.getErrorCount()
                         + "/" + pollDirectory.getIncomingCount();
            table.addCell(statusName);
            table.currentCell().setAlignmentCenter();

            // There is no link for an unknown status. The empty cell keeps six cells in the row.
            if (action == null)
            {
                // Unknown status, so there is no action to offer
                table.addCell(); // column 6
            } else
            {
                // The resource id chosen in the switch is turned into the link text only when an
                // action exists.
                buttonText = Resources.get(buttonText);

                // column 6
                HtmlAnchor anchor = new HtmlAnchor(buttonText,
                                                   new HtmlURL(requestHostURL_));
                // Sends the action and the directory name through the hidden form fields.
                StringBuffer onClick = new StringBuffer();
                onClick.append("document.form.command.value='");
                onClick.append(action);
                onClick.append("'");
                onClick.append(";document.form.pollDirectory.value='");
                onClick.append(pollDirectory.getName());
                onClick.append("';");
                // Only a directory currently polling (status 2) sends stopPolling 'Y'. That is
                // what makes this page stop rather than start it on the next request.
                if (pollDirectory.getStatus() == 2)
                {
                    onClick.append("document.form.stopPolling.value='Y';");
                }
                onClick.append("document.form.submit();");
                onClick.append("return false;");
                anchor.setOnClick(onClick.toString());
                anchor.setOnMouseOver("status='';return true;");
                table.addCell(anchor); // column 6
            }

        } // while

        // With no poll directories the caller gets null and leaves the section off the page.
        if (processed == false)
        {
            table = null;
        }

        return table;
    } // getPollDirectoryTable()
    
    /**
     * Generate HTML table containing information about the Dialup connections
     * configured by the server.
     * <p>
     * The HTML generated looks like this</p>
     * <pre>
        Name     \ Settings   \ Status
        Dialup 1 \ settings 1 \ Inactive
               ...
     * </pre>
     *
     * @return  HTML table object containing information on dialup connections.
     *          Returns null if no dialup connections are configured.
     */
    private final HtmlTable getDialupTable()
    {
        // Create table
        HtmlTable table = new HtmlTable();
        // Builds one row per dialup connection under a three-column title.
        table.setWidth("100%");

        // Create title
        String title =Resources.get("VTI_HTML_HEADING_DIALUP_CONNECTIONS");
        table.addCell(new HtmlBold(title));
        table.currentCell().setAlignmentCenter();
        table.currentCell().setColumnSpan(3);

        // Get dialup connections
        boolean processed = false;
        Enumeration enumeration = VtiDialupManager.getDialupConnections();
        // Add the information on each dialup connection
        while (enumeration.hasMoreElements())
        {
            if (processed == false)
            {
                String name = Resources.get("VTI_HTML_COLUMN_DIALUP_NAME");
                String settings;
                settings = Resources.get("VTI_HTML_COLUMN_DIALUP_SETTINGS");
                String status;
                status = Resources.get("VTI_HTML_COLUMN_DIALUP_STATUS");

                // create heading in table
                table.addRow();
                table.addCell(new HtmlBold(name)); // column 1
                table.addCell(new HtmlBold(settings)); // column 2
                table.addCell(new HtmlBold(status)); // column 3
                processed = true;
            }

            // Create a row for the next dialup
            VtiDialupConnection dialup;
            dialup = (VtiDialupConnection)enumeration.nextElement();

            // add entries in the table row
            table.addRow();
            table.addCell(dialup.getName()); // column 1
            table.addCell(dialup.getDialupSettingsName()); // column 2
            table.addCell(dialup.getConnectionStatusName()); // column 3
        } // while

        // With no dialup connections the caller gets null, and the constructor then adds no dialup
        // row.
        if (processed == false)
        {
            // Dialups are not being used by this server
            table = null;
        }

        return table;
    } // getDialupTable()

} // VtiHtmlStatusPage
