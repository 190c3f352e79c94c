package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputPassword;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;

/**
* A class representing an HTML web page which prompts the user to authorise themselves for access the server.
*/
public final
class VtiHtmlAuthorisationPage
extends VtiHtmlDocument
{
  /**
  * Constructor.
  */
  public
  VtiHtmlAuthorisationPage(HttpRequest request, boolean showHeader, boolean showError)
  throws HttpBadRequestException
  {
    super(request, showHeader);

    // Create the HTML FORM instance.

    HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));

    // Add the two tables containing the login header and entry fields.

    HtmlTable headerTable = super.getHeaderTable();
    // All three tables are built before assembly. They then stack as header, entry fields, buttons
    // and, if requested, the error.
    HtmlTable HtmlTableLogin = getAuthorisationTable(form);
    HtmlTable buttonTable = getButtonTable(form);

    // Add the tables containing the information we want displayed.

    HtmlTable authorisationTable = new HtmlTable();
    authorisationTable.setAlignmentCenter();
    authorisationTable.addCell(headerTable);
    authorisationTable.addRow();
    authorisationTable.addCell(HtmlTableLogin);
    authorisationTable.addRow();
    authorisationTable.addCell(buttonTable);

    // The error row goes below the Login button, and only when the caller reports a failed
    // attempt.
    if (showError)
    {
      HtmlTable errorTable = getErrorTable();

      authorisationTable.addRow();
      authorisationTable.addCell(errorTable);
    }

    // Add hidden input fields.

    HtmlInputHidden inputHidden;

    inputHidden = new HtmlInputHidden(form, "relayTarget", relayTarget_);
    form.add(inputHidden);

    inputHidden = new HtmlInputHidden(form, "screen", "Authorisation");
    form.add(inputHidden);

    // The hidden "command" field starts as "Login".
    inputHidden = new HtmlInputHidden(form, "command", "Login");
    form.add(inputHidden);

    // Add the HtmlTable to the form and add the form to the web page.

    form.add(authorisationTable);

    add(form);
  }

  /**
  * Generates an HTML table containing the authorisation page control buttons.
  */
  private
  final HtmlTable getButtonTable(HtmlForm form)
  {
    HtmlTable table;

    // "Login" button.

    HtmlInputButton button;

    table = new HtmlTable();
    table.setWidth("100%");

    table.addRow();
    table.addCell();
    table.currentCell().setAlignmentCenter();

    button = makeStandardButton(form, "VTI_HTML_WIDGET_LOGIN", "Login");
    table.currentCell().add(button);

    return table;
  }

  /**
  * Generates an HTML table containing information about an invalid user name or password being presented.
  */
  private
  final HtmlTable getErrorTable()
  {
    String errorMessage;

    HtmlTable table;

    // Get the invalid user name or password message.

    errorMessage = Resources.get("VTI_HTML_MSGFMT_INVALID_USER_OR_PASSWORD");

    table = new HtmlTable();
    table.setWidth("100%");

    table.addRow();
    // The wording does not say whether the user name or the password was wrong.
    table.addCell(new HtmlBold(errorMessage));
    table.currentCell().setAlignmentCenter();

    return table;
  }

  /**
  * Generates an HTML table containing the authorisation page user name and password data input fields.
  */
  private
  final HtmlTable getAuthorisationTable(HtmlForm form)
  {
    HtmlTable table;
    HtmlInputText inputText;
    HtmlInputPassword inputPassword;

    table = new HtmlTable();
    table.setAlignmentCenter();

    // "username" and "password" are the parameter names this form posts.
    inputText = new HtmlInputText(form, "username", 20);
    inputPassword = new HtmlInputPassword(form, "password", 20);

    String userName = Resources.get("VTI_HTML_FIELD_AUTHORISE_USERNAME");
    String passWord = Resources.get("VTI_HTML_FIELD_AUTHORISE_PASSWORD");

    // The blank rows before and after the fields only add spacing.
    table.addCell("&nbsp;");

    table.addRow();
    table.addCell(new HtmlBold(userName));
    table.addCell(inputText);

    table.addRow();
    table.addCell(new HtmlBold(passWord));
    table.addCell(inputPassword);

    table.addRow();
    table.addCell("&nbsp;");

    return table;
  }
}
