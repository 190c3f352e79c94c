package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlTableCell;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.TcpIpConnection;
import au.com.velvaza.ecssdk.socket.TcpIpPort;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.Sorter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This object contains an HTML page representing the list
 * of connections for a TCP/IP port.<p>
 * 
 */
public final class VtiHtmlConnectionsPage extends VtiHtmlDocument
{
  /**
   * Paging state. hasPreviousPage, hasNextPage and pageCount are only set while
   * getConnectionsTable runs. They keep their initial values until then.
   */
  private int pageNumber;
  private int pageSize;
  private boolean goNext;
  private boolean goPrevious;
  private int pageCount;
  private boolean hasNextPage = false;
  private boolean hasPreviousPage = false;
  private boolean showAll;
  private int buttonTableCount = 0;



  /**
   * Constructor. Constructs this object by extracting parameter
   * values from the specified HttpRequest object.<p>
   *
   * @param request the HttpRequest object which we are
   * handling
   * @param suppressLogo suppress the logo in the header table
   * @param buttonPosition position of button table(s): 0 => both top and bottom, 1 => bottom only, 2 => top only
   * @throws HttpBadRequestException if any parameters on the
   * request are incorrect
   */
  public VtiHtmlConnectionsPage(HttpRequest request, boolean suppressLogo, int buttonPosition, int pageSize, boolean addGoToPageButton, boolean goNext, boolean goPrevious)
    throws HttpBadRequestException
  {
    // Order of work: validate the port, work out the page, close any requested connection, then
    // build the page. The listing is therefore read after the close request has been handled.
    super(request, suppressLogo);

    // make sure TCP/IP port exists
    String portNumberString = request.getParameter("portNumber");
    if (portNumberString == null ||
        portNumberString.equals(""))
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_MISSING_PORT_NUMBER");
    }

    int portNumber;
    try
    {
      portNumber = Integer.parseInt(portNumberString);
      // A negative number gets the same bad-port message as text that does not parse.
      if (portNumber < 0)
      {
        throw new NumberFormatException();
      }
    }
    catch (NumberFormatException exc)
    {
      // invalid port number specified
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_BAD_PORT_NUMBER", portNumberString);
    }

    // look for the port with the requested number
    TcpIpPort port = null;
    // The first port whose number matches is used. No match is a bad request, not an empty page.
    Enumeration ports = VtiConnectionManager.getPorts();
    while (ports.hasMoreElements())
    {
      TcpIpPort candidate = (TcpIpPort)ports.nextElement();
      if (candidate.getPortNumber() == portNumber)
      {
        port = candidate;
        break;
      }
    }

    if (port == null)
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_PORT_NOT_FOUND",
                                        Converter.integerToString(portNumber));
    }

    // calculate whether we are showing all the connections or only one page
    String showAllString = request.getParameter("showAll", "N");
    // Anything but exactly "Y" means paged mode.
    showAll = showAllString.equals("Y");

    // determine the page number for which we are displaying connections
    if (!showAll)
    {
      // An absent or empty pageNumber gives 0, which the clamp below lifts to 1. In show-all mode
      // pageSize, goNext and goPrevious keep their defaults.
      pageNumber = VtiHtmlDocument.getPageNumber(request);

      this.pageSize = pageSize;
      this.goNext = goNext;
      this.goPrevious = goPrevious;
      int pageToShow = 0;

      // When Go To Page is requested, goToPage must be a whole number of at least 1; surrounding
      // spaces are allowed. The hidden default of "0" is rejected here.
      if (addGoToPageButton)
      {
        String pageString = request.getParameter("goToPage", "");
        if (pageString.equals(""))
        {
          throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
        }
        try
        {
          pageToShow = Integer.parseInt(pageString.trim());
          if (pageToShow < 1)
          {
            throw new NumberFormatException();
          }
        }
        catch (NumberFormatException exc)
        {
          throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", pageString);
        }
      }

      // if a page to display was specified in the button then go to that page
      if (pageToShow != 0)
      {
        // An explicit page beats Next and Previous, and Next beats Previous if both are set. No
        // upper bound is applied. Past the last page no rows fall in range, so the empty-list
        // message is shown while Previous stays available.
        pageNumber = pageToShow;
      }
      else if (this.goNext)
      {
        pageNumber++;
      }
      else if (this.goPrevious)
      {
        pageNumber--;
      }

      // do not go earlier than the first page
      if (pageNumber < 1)
      {
        pageNumber = 1;
      }
    }

    String closeConnectionIdString = request.getParameter("closeConnectionId");
    if (closeConnectionIdString != null &&
        closeConnectionIdString.length() > 0)
    {
      // close the specified connection
      long closeConnectionId = 0;
      // Text that is not a number leaves the id at 0, which is still looked up on the port.
      try
      {
        closeConnectionId = Converter.stringToLong(closeConnectionIdString);
      }
      catch (NumberFormatException exc)
      {
      }

      // Only a connection on this port can be halted; an id not found on it is ignored.
      Connection closeConnection = port.getConnection(closeConnectionId);

      if (closeConnection != null)
      {
        closeConnection.halt();
      }
    }

    // build the widgets on the page
    HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));
    HtmlTable headerTable = super.getHeaderTable();
    // This must run before getButtonTable. Building the connections table sets hasPreviousPage and
    // hasNextPage, which decide whether Previous and Next buttons appear.
    HtmlTable connectionsTable = getConnectionsTable(request, port);
    HtmlTable buttonTable = null; // made if necessary

    // create a table to hold everything
    HtmlTable displayTable = new HtmlTable();
    displayTable.setAlignmentCenter();

    // add header table
    displayTable.addCell(headerTable);

    // Add the buttons
    if (buttonPosition != 1)
    {
      buttonTable = getButtonTable(form);
      displayTable.addRow();
      displayTable.addCell(buttonTable);
    }

    // Add the connections
    displayTable.addRow();
    displayTable.addCell(connectionsTable);
    // Only 2 omits the bottom table. With both tables, getButtonTable runs twice and the second
    // text field is goToPage2.
    if (buttonPosition != 2)
    {
      buttonTable = getButtonTable(form);
      displayTable.addRow();
      displayTable.addCell(buttonTable);
    }

    // Add any hidden parameters
    form.add(new HtmlInputHidden(form,
                                 "relayTarget",
                                 relayTarget_));
    form.add(new HtmlInputHidden(form,
                                 "screen",
                                 "Connections"));
    // This is the default command for submits whose script does not set one.
    form.add(new HtmlInputHidden(form,
                                 "command", "GoToPage"));

    // the page number field will be used by the button table if a page number is requested directly
    form.add(new HtmlInputHidden(form,
                                 "goToPage", "0"));
    form.add(new HtmlInputHidden(form,
                                 "showAll",
                                 showAll ? "Y" : "N"));
    form.add(new HtmlInputHidden(form,
                                 "portNumber",
                                 Converter.integerToString(portNumber)));
    // Left empty so that ordinary submits close nothing; the Close anchor fills it in.
    form.add(new HtmlInputHidden(form,
                                 "closeConnectionId"));
    // This is not posted in show-all mode. Switching back to page mode therefore starts at page 1
    // through the clamp in the constructor.
    if (!showAll)
    {
      form.add(new HtmlInputHidden(form,
                                   "pageNumber",
                                   Converter.integerToString(pageNumber)));
    }
    form.add(displayTable);

    // add the form to the document
    add(form);
  }



  /**
   * Builds an HtmlTable which contains the buttons shown with the
   * connection list.
   * 
   */
  private final HtmlTable getButtonTable(HtmlForm form)
  {
    // count the button tables so each page number input field gets a unique name
    buttonTableCount++;

    HtmlTable buttonTable = new HtmlTable();
    HtmlInputButton button;
    buttonTable.setWidth("100%");
    buttonTable.addRow();
    buttonTable.addCell();
    buttonTable.currentCell().setAlignmentCenter();

    if (showAll)
    {
      // mode for showing one page at a time
      String pageModeLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
      button = new HtmlInputButton(form, "button", pageModeLabel);
      // Scripts reach fields as document.form.<name>. Each name used must match a hidden field
      // added by the constructor.
      button.setOnClick("document.form.showAll.value='N';" +
                        "document.form.command.value='Connections';" +
                        "document.form.submit();");
      buttonTable.currentCell().add(button);
      buttonTable.currentCell().add("&nbsp;");
    }
    else
    {
      // mode for showing all connections on one page
      String showAllLabel = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
      button = new HtmlInputButton(form, "button", showAllLabel);
      button.setOnClick("document.form.showAll.value='Y';" +
                        "document.form.command.value='Connections';" +
                        "document.form.submit();");
      buttonTable.currentCell().add(button);
      buttonTable.currentCell().add("&nbsp;");

      // custom Go To Page button
      String goToPageLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
      button = new HtmlInputButton(form, "button", goToPageLabel);
      // Copies this table's own text field into the shared hidden goToPage. Whichever table's
      // button is pressed, the server reads one parameter name.
      button.setOnClick("document.form.goToPage.value=" +
                        "document.form.goToPage" + buttonTableCount + ".value;" +
                        "document.form.command.value='GoToPage';" +
                        "document.form.submit();");
      buttonTable.currentCell().add(button);
      buttonTable.currentCell().add("&nbsp;");

      // Add the specific page number input field, give it a unique name by appending the table count
      HtmlInputText textbox = new HtmlInputText(form, "goToPage" + buttonTableCount, 5);
      buttonTable.currentCell().add(textbox);
      buttonTable.currentCell().add("&nbsp;");

      // standard Previous button
      if (hasPreviousPage)
      {
        button = VtiHtmlDocument.makeStandardButton(form,
                                                    "VTI_HTML_WIDGET_PREVIOUS",
                                                    "Previous");
        buttonTable.currentCell().add(button);
        buttonTable.currentCell().add("&nbsp;");
      }

      // standard Next button
      if (hasNextPage)
      {
        button = VtiHtmlDocument.makeStandardButton(form,
                                                    "VTI_HTML_WIDGET_NEXT",
                                                    "Next");
        buttonTable.currentCell().add(button);
        buttonTable.currentCell().add("&nbsp;");
      }
    }

    // standard Refresh button
    button = VtiHtmlDocument.makeStandardButton(form,
                                                "VTI_HTML_WIDGET_REFRESH",
                                                "Connections");
    buttonTable.currentCell().add(button);
    buttonTable.currentCell().add("&nbsp;");

    // standard Back button
    button = VtiHtmlDocument.makeStandardButton(form,
                                                "VTI_HTML_WIDGET_BACK",
                                                "Status");
    buttonTable.currentCell().add(button);
    return buttonTable;
  }



  /**
   * Builds an HtmlTable which contains the entries for the specified
   * port.<p>
   * 
   */
  private final HtmlTable getConnectionsTable(HttpRequest request, TcpIpPort port)
  {
    HtmlTable table = new HtmlTable();
    table.setWidth("100%");

    Enumeration connections = port.getConnections();

    // get the connections into a vector, so we can sort them
    int connectionCount = port.getConnectionCount();
    // The capacity is only a hint. The array below is sized from what the enumeration actually
    // yielded, so a count that changes meanwhile does no harm.
    Vector sortedConnections = new Vector(connectionCount);
    while (connections.hasMoreElements())
    {
      sortedConnections.addElement(connections.nextElement());
    }

    TcpIpConnection[] connectionArray = new TcpIpConnection[sortedConnections.size()];
    sortedConnections.copyInto(connectionArray);

    // sort the connection array by address and name
    String[] sortKeys = new String[connectionArray.length];
    int[] sortedIndex = new int[connectionArray.length];
    for (int i = 0; i < connectionArray.length; i++)
    {
      // The key is address, a space, then name, so rows order by address and then by name.
      // sortedIndex starts as the identity and is read below as the slot in connectionArray for
      // each sorted position.
      sortKeys[i] = connectionArray[i].getAddress() + " " + connectionArray[i].getName();
      sortedIndex[i] = i;
    }
    Sorter.sort(sortKeys, sortedIndex);

    // now add the connections
    HtmlTableCell headerCell;
    int firstItem;
    int lastItem;
    boolean hasConnections = false;
    if (showAll)
    {
      headerCell = null;
      firstItem = 0;
      // Every index is below this, so no row counts as after the page and Next never appears.
      lastItem = Integer.MAX_VALUE;
    }
    else
    {
      headerCell = null;
      // Example: page 3 with pageSize 10 shows sorted positions 20 to 29. Positions 0 to 19 set
      // hasPreviousPage, and 30 onward set hasNextPage. A pageSize of 0 or less shows no rows.
      firstItem = (pageNumber - 1) * pageSize;
      lastItem = firstItem + pageSize;
    }
    boolean showHostName = port.usesHostNameResolution();

    for (int i = 0; i < connectionArray.length; i++)
    {
      TcpIpConnection tcpIpconnection = connectionArray[sortedIndex[i]];

      // relay connections carry extra server details
      VtiRelayPortConnection connection = null;
      if (tcpIpconnection instanceof VtiRelayPortConnection)
      {
        connection = (VtiRelayPortConnection)tcpIpconnection;
      }

      if (i < firstItem)
      {
        // before the current page
        hasPreviousPage = true;
      }
      else if (i >= lastItem)
      {
        // after the current page
        hasNextPage = true;
      }
      else
      {
        // Headings are written once, just before the first row that falls on the page. Their
        // layout follows that first row: a relay connection adds the server columns.
        if (!hasConnections)
        {
          // Add header and column headings
          String heading = null;
          // In paged mode this heading is replaced at the end, once the page count is known.
          heading = Resources.get("VTI_HTML_HEADING_CONNECTIONS",
                                  port.getPortTypeName(0).toUpperCase(),
                                  Converter.integerToString(port.getPortNumber()));

          headerCell = table.addCell(new HtmlBold(heading));
          // The base 6 columns are address, thread name, messages, bytes received, bytes sent and
          // the Close cell. Host name adds 1, and a relay adds 3 server columns plus the Status
          // cell, e.g. 6 + 1 + 4 = 11.
          headerCell.setColumnSpan(6 + (showHostName ? 1 : 0) + (connection == null ? 0 : 4));
          table.currentCell().setAlignmentCenter();
          table.addRow();

          // insert a blank row for looks only
          table.addCell("&nbsp;");
          table.addRow();

          String connectionTypeHeading = null;
          String serverNameHeading = null;
          String remoteServerNameHeading = null;
          String hostNameHeading = null;
          String addressHeading = null;
          String threadNameHeading = null;
          String messageCountHeading = null;
          String bytesReceivedHeading = null;
          String bytesSentHeading = null;
          connectionTypeHeading = Resources.get("VTI_HTML_COLUMN_CONN_SERVER_TYPE");
          serverNameHeading = Resources.get("VTI_HTML_COLUMN_CONN_SERVER_GROUP");
          remoteServerNameHeading = Resources.get("VTI_HTML_COLUMN_CONN_SERVER_ID");
          hostNameHeading = Resources.get("VTI_HTML_COLUMN_CONN_HOSTNAME");
          addressHeading = Resources.get("VTI_HTML_COLUMN_CONN_ADDRESS");
          threadNameHeading = Resources.get("VTI_HTML_COLUMN_CONN_THREAD_NAME");
          messageCountHeading = Resources.get("VTI_HTML_COLUMN_CONN_MESSAGES");
          bytesReceivedHeading = Resources.get("VTI_HTML_COLUMN_CONN_BYTES_RECEIVED");
          bytesSentHeading = Resources.get("VTI_HTML_COLUMN_CONN_BYTES_SENT");

          // If this is a relay connection then add a bit more information
          if (connection != null)
          {
            table.addCell(new HtmlBold(connectionTypeHeading));
            table.addCell(new HtmlBold(serverNameHeading));
            table.addCell(new HtmlBold(remoteServerNameHeading));
          }
          if (showHostName)
          {
            table.addCell(new HtmlBold(hostNameHeading));
          }
          table.addCell(new HtmlBold(addressHeading));
          table.addCell(new HtmlBold(threadNameHeading));
          table.addCell(new HtmlBold(messageCountHeading));
          table.currentCell().setAlignmentCenter();
          table.addCell(new HtmlBold(bytesReceivedHeading));
          table.currentCell().setAlignmentCenter();
          table.addCell(new HtmlBold(bytesSentHeading));
          table.currentCell().setAlignmentCenter();
          table.addCell(); // blank cell for Close button
          hasConnections = true;
        }

        table.addRow();

        // If this is a relay connection then add a bit more information
        if (connection != null)
        {
          String serverType = connection.getServerType();
          String serverId = connection.getServerGroup();
          String remoteServerId = connection.getServerId();

          // If any of the IDs come up null fill in all values with UNKNOWN
          if (serverType == null ||
              serverId == null ||
              remoteServerId == null)
          {
            String labelUnknown = Resources.get("VTI_LABEL_UNKNOWN");
            serverType = labelUnknown;
            serverId = labelUnknown;
            remoteServerId = labelUnknown;
          }
          table.addCell(serverType);
          table.addCell(serverId);
          table.addCell(remoteServerId);
        }
        if (showHostName)
        {
          // With host-name resolution, getAddress fills the host-name column and the numeric
          // address follows it.
          table.addCell(tcpIpconnection.getAddress());
        }
        table.addCell(tcpIpconnection.getNumericAddress());
        table.addCell(tcpIpconnection.getName());
        table.addCell(Converter.integerToString(tcpIpconnection.getMessageCount()));
        table.currentCell().setAlignmentCenter();
        table.addCell(Converter.longToString(tcpIpconnection.getBytesRead()));
        table.currentCell().setAlignmentCenter();
        table.addCell(Converter.longToString(tcpIpconnection.getBytesWritten()));
        table.currentCell().setAlignmentCenter();

        // Add the close connection anchor
        String label = Resources.get("VTI_HTML_WIDGET_CLOSE");
        HtmlAnchor anchor = new HtmlAnchor(label,
                                           new HtmlURL(requestHostURL_));
        StringBuffer closeJS = new StringBuffer(); // JavaScript to close connection
        closeJS.append("document.form.command.value='Connections';");
        closeJS.append("document.form.closeConnectionId.value='");
        // Read back by the constructor on the next request, which halts the matching connection
        // before listing again.
        closeJS.append(tcpIpconnection.getConnectionId());
        closeJS.append("';document.form.submit();");
        closeJS.append("return false;");
        anchor.setOnClick(closeJS.toString());
        anchor.setOnMouseOver("status='';return true;");
        table.addCell(anchor);

        if (connection != null)
        {
          // add a Status button
          String relayTarget = connection.getRelayTarget();
          // Without a relay target no Status cell is added, so that row is one cell shorter than
          // the heading span.
          if (relayTarget != null)
          {
            // relay target could be null
            String statusLabel = Resources.get("VTI_HTML_WIDGET_STATUS");
            HtmlAnchor statusAnchor = new HtmlAnchor(statusLabel,
                                                     new HtmlURL(requestHostURL_));
            StringBuffer jsBuffer = new StringBuffer();
            // Submits once into a new window with the relay target set. It then puts command,
            // relayTarget and target back so later buttons on this page submit as before.
            jsBuffer.append("document.form.command.value='';");
            jsBuffer.append("document.form.relayTarget.value='");
            // The value sits in a single-quoted script string inside an HTML attribute, so every
            // character except ASCII letters and digits is escaped.
            jsBuffer.append(escapeJavaScriptString(relayTarget));
            jsBuffer.append("';document.form.target='_blank';");
            jsBuffer.append("document.form.submit();");
            jsBuffer.append("document.form.command.value='GoToPage';");
            jsBuffer.append("document.form.relayTarget.value='';");
            jsBuffer.append("document.form.target='_self';");
            jsBuffer.append("return false;");
            statusAnchor.setOnClick(jsBuffer.toString());
            statusAnchor.setOnMouseOver("status='';return true;");
            table.addCell(statusAnchor);
          }
        }
      }
    }

    // See if the message needs to be replaced
    if (hasConnections)
    {
      // Update the message and page options as necessary
      if (!showAll)
      {
        // Rounds up: 25 connections with pageSize 10 give 2, then 3. The division is only reached
        // after a row was shown, which requires pageSize above 0.
        pageCount = connectionArray.length / pageSize;
        if (connectionArray.length % pageSize != 0)
        { // Partially full page
          pageCount++;
        }
        if (pageCount == 0)
        {
          pageCount = 1;
        }
        Object[] filler = new Object[4];
        filler[0] = port.getPortTypeName(0).toUpperCase();
        filler[1] = Converter.integerToString(port.getPortNumber());
        filler[2] = Converter.integerToString(pageNumber);
        filler[3] = Converter.integerToString(pageCount);
        String heading = Resources.get("VTI_HTML_HEADING_CONNECTIONS_PG", filler);

        // headerCell is non-null here because hasConnections is only set after the cell is
        // created.
        headerCell.removeAll();
        headerCell.add(new HtmlBold(heading));
      }
    }
    else
    {
      // No connections found, show the fact
      String message = Resources.get("VTI_HTML_MSGFMT_NO_CONNECTIONS");
      table.addRow();
      table.addCell(message);
      table.currentCell().setAlignmentCenter();
    }

    return table;
  }



  /**
   * Encodes a value for use inside a single-quoted JavaScript string
   * literal within an HTML attribute. Every character other than an
   * ASCII letter or digit is written as a unicode escape.<p>
   *
   */
  private static String escapeJavaScriptString(String value)
  {
    StringBuffer buffer = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if ((c >= 'a' && c <= 'z') ||
          (c >= 'A' && c <= 'Z') ||
          (c >= '0' && c <= '9'))
      {
        buffer.append(c);
      }
      else
      {
        String hex = Integer.toHexString(c);
        buffer.append("\\u");
        for (int j = hex.length(); j < 4; j++)
        {
          buffer.append('0');
        }
        buffer.append(hex);
      }
    }
    return buffer.toString();
  }
}
