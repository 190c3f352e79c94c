package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBreak;
import au.com.velvaza.ecssdk.html.HtmlHeading;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;

/**
 * This is a class that can be used to generate a
 * simple page with the standard header at the top
 * and the given message in the middle.  The message is shown as raw
 * text if it does not start with a bang (!) character.
 *
 * If the message string starts with a bang (!) character then the first
 * character is removed from the message and the rest is the key to the
 * resource bundle.  The text from that is reported back.
 */
public class VtiHtmlMessagePage extends VtiHtmlDocument {
  /**
   * Generate simple message
   *
   * @param request - HTTP request object
   * @param newRequest - passed on to the base document
   * @param message - Message to show
   */
  public VtiHtmlMessagePage(HttpRequest request, boolean newRequest, String message) {
    // The cast picks the array constructor; a bare null would be ambiguous with the
    // single-argument overload.
    this(request, newRequest, message, (String[]) null);
  }

  /**
   * Generate simple message
   *
   * @param request - HTTP request object
   * @param newRequest - passed on to the base document
   * @param message - Message to show
   * @param arg0 - First parameter
   */
  public VtiHtmlMessagePage(HttpRequest request, boolean newRequest, String message, String arg0) {
    this(request, newRequest, message, new String[] { arg0 });
  }

  /**
   * Generate simple message
   *
   * @param request - HTTP request object
   * @param newRequest - passed on to the base document
   * @param message - Message to show
   * @param arg0 - First parameter
   * @param arg1 - Second parameter
   */
  public VtiHtmlMessagePage(HttpRequest request, boolean newRequest, String message, String arg0, String arg1) {
    this(request, newRequest, message, new String[] { arg0, arg1 });
  }

  /**
   * Generate simple message
   *
   * @param request - HTTP request object
   * @param newRequest - passed on to the base document
   * @param message - Message to show
   * @param args - Message arguments
   */
  public VtiHtmlMessagePage(HttpRequest request, boolean newRequest, String message, String[] args) {
    // Builds a centred page with the standard header and the message as a level-3 heading.
    super(request, newRequest);

    // Generate body
    HtmlTable   hdrTable  = super.getHeaderTable();

    // See if we should resolve message
    if (message.length() > 1 && message.charAt(0) == '!')
      message = Resources.get(message.substring(1), args);

    HtmlHeading heading = new HtmlHeading(message, 3);

    // Create table to contain message
    HtmlTable    table = new HtmlTable();
    table.setAlignmentCenter();
    table.addCell(hdrTable);
    table.addRow();
    table.addCell(new HtmlBreak());
    table.currentCell().add(heading);
    table.currentCell().setAlignmentCenter();
    add(table);
  }
}
