package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBreak;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlDocument;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlHeading;
import au.com.velvaza.ecssdk.html.HtmlImage;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * VtiHtmlDocument is a base class for HTML documents containing
 * information from the VTI JavaHost environment. All documents
 * produced by the VTI JavaServer have the same basic components.<p>
 * 
 */
public abstract class VtiHtmlDocument extends HtmlDocument
{
  protected boolean suppressLogo_;
  protected String requestHostURL_;
  protected String requestLogoURL_;
  protected String relayTarget_;

  /**
   * Constructor. Constructs this object by extracting settings
   * from the specified HttpRequest object.<p>
   *
   * @param request the HttpRequest object which we are handling
   */
  public VtiHtmlDocument(HttpRequest request, boolean suppressLogo)
  {
    super();
    requestHostURL_ = request.getHostURL();
    requestLogoURL_ = request.getHostURL("/images/skylogo.gif", true);
    relayTarget_ = request.getRelayTarget();
    // Null becomes empty so subclasses can always write it into a hidden field.
    if (relayTarget_ == null)
    {
      relayTarget_ = "";
    }
    suppressLogo_ = suppressLogo;
  }


  /**
   * Creates a standard VTI button for the specified form.<p>
   *
   * @param form the form to which the button is added
   * @param resourceKey the resource key containing the button
   * text
   * @param commandName the command name to be executed when
   * button is pressed
   */
  protected static final HtmlInputButton makeStandardButton(HtmlForm form,
                                                            String resourceKey,
                                                            String commandName)
  {
    String label;
    HtmlInputButton button;
    label = Resources.get(resourceKey);
    button = new HtmlInputButton(form, "button", label);
    // commandName is placed unescaped inside a single-quoted script string, so it must not contain
    // a quote. The form is addressed as document.form.
    button.setOnClick("document.form.command.value='" + commandName + "';" +
                      "document.form.submit();");
    return button;
  }


  /**
   * Retrieves the host interface object identified from the
   * HTTP request.<p>
   *
   * @param request the HTTP request containing the current
   * request parameters
   * @throws HttpBadRequestException if the request contains bad
   * parameters
   */
  protected final static VtiHostClientInterface getHostInterface(HttpRequest request)
    throws HttpBadRequestException
  {
    // A missing or empty code and an unknown code each give a bad request with their own message;
    // null is never returned.
    String hostClientInterfaceCode = request.getParameter("hostInterface");
    VtiHostClientInterface hostInterface;
    if (hostClientInterfaceCode == null ||
        hostClientInterfaceCode.equals(""))
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_MISSING_HOST_INTERFACE");
    }
    hostInterface = VtiHostInterface.getClientInterface(hostClientInterfaceCode);
    if (hostInterface == null)
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_HOST_INTERFACE",
                                        hostClientInterfaceCode);
    }
    return hostInterface;
  }


  /**
   * Retrieves the specified table from the LDBs of the
   * specified host interface.<p>
   *
   * @param request the HTTP request containing the user's
   * parameters
   * @param hostClientInterface the host interface for which
   * to fetch the table
   * @throws HttpBadRequestException if the HTTP request
   * contains bad parameters
   */
  protected final static VtiLdbTable getLdbTable(HttpRequest request,
                                                 VtiHostClientInterface hostClientInterface)
    throws HttpBadRequestException
  {
    String tableIdentifier;
    VtiLdbTable table;
    // hostClientInterface must not be null; its id is read before the table name is checked.
    int hostClientInterfaceId = hostClientInterface.getHostInterfaceId();
    tableIdentifier = request.getParameter("table");
    if (tableIdentifier == null ||
        tableIdentifier.equals(""))
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_MISSING_TABLE_NAME");
    }
    table = VtiLdbManager.getTable(hostClientInterfaceId,
                                   tableIdentifier);
    // A table name not found for this interface is a bad request, so callers never receive null.
    if (table == null)
    {
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_TABLE_NAME", tableIdentifier);
    }
    return table;
  }


  /**
   * Gets a header table that appears at the top of most VTI HTML
   * documents.<p>
   *
   */
  protected final HtmlTable getHeaderTable()
  {
    HtmlTable headerTable;
    headerTable = new HtmlTable();
    headerTable.setWidth("100%");

    // logo
    if (!suppressLogo_)
    {
      HtmlURL logoFile = new HtmlURL(requestLogoURL_);
      headerTable.addCell(new HtmlImage(logoFile));
      headerTable.currentCell().setVerticalAlignmentCenter();
    }

    // title
    String heading;
    String subheading;
    heading = Resources.get("VTI_HTML_HEADING_SKY_TECHNOLOGIES");
    subheading = Resources.get("VTI_HTML_HEADING_VTI_JAVA_SERVER");
    HtmlContainer container = new HtmlHeading(heading, 1);
    container.add(new HtmlBreak());
    container.add(subheading);
    headerTable.addCell(container);
    headerTable.currentCell().setVerticalAlignmentCenter();
    if (suppressLogo_)
    {
      headerTable.currentCell().setAlignmentCenter();
    }

    return headerTable;
  }


  /**
   * Gets the requested page number from the HTTP request object.
   * If no page is explicitly requested then the result is 0.<p>
   *
   * @param request the HTTP request from which to get the
   * page number
   * @throws HttpBadRequestException if the page number
   * specified is invalid
   */
  protected final static int getPageNumber(HttpRequest request)
    throws HttpBadRequestException
  {
    String pageParameterString;
    int pageNumber = 0;

    // get the page number from the request object
    pageParameterString = request.getParameter("pageNumber");
    // Absent and empty both give 0. No range check is made here; callers such as the connections
    // page clamp values below 1.
    if (pageParameterString == null ||
        pageParameterString.equals(""))
    {
      // default to page 0 if not specified
      pageNumber = 0;
    }
    else
    {
      try
      {
        pageNumber = Converter.stringToInteger(pageParameterString);
      }
      catch (NumberFormatException exc)
      {
        throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER",
                                          pageParameterString);
      }
    }

    return pageNumber;
  }
}
