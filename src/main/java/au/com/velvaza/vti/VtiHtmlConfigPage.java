package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlBreak;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlTextArea;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

/**
* A class representing an HTML web page which displays the configuration file from the IVT server.
*/
public final
class VtiHtmlConfigPage
extends VtiHtmlDocument
{
  /**
  * Set if the configuration file is allowed to be modified.
  */
  private boolean editable_;

  /**
  * A message to be displayed on the configuration page, such as the result of saving the
  * configuration file or an invalid configuration parameter.  Otherwise it is null.
  */
  private String errorMessage_ = null;

  /**
  * Constructor.
  */
  public
  VtiHtmlConfigPage(HttpRequest request, boolean showHeader, int buttonPlacement, int maxRows, boolean editable, boolean requestSave)
  {
    super(request, showHeader);

    editable_ = editable;

    // Create the HTML FORM instance.

    HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));

    // Add the tables containing the header, and configuration parameters.

    HtmlTable headerTable = super.getHeaderTable();
    // The config table must be built first. It can clear editable_, which hides "Save", and it
    // sets errorMessage_, which getErrorTable reads.
    HtmlTable configTable = getConfigTable(form, request, maxRows, requestSave);
    HtmlTable buttonTable = getButtonTable(form);
    HtmlTable errorTable = getErrorTable();

    // Add the header table.

    HtmlTable tempTable = new HtmlTable();
    tempTable.setAlignmentCenter();
    tempTable.addCell(headerTable);

    // Add the tables containing the information we want displayed and any required buttons.
    //
    // Optionally display the buttons above and below the configuration information.

    if (buttonPlacement != 1)
    {
      tempTable.addRow();
      tempTable.addCell(buttonTable);
    }

    tempTable.addRow();
    tempTable.addCell(configTable);

    if (buttonPlacement != 2)
    {
      // The same button table instance is placed both above and below when placement is neither 1
      // nor 2.
      tempTable.addRow();
      tempTable.addCell(buttonTable);
    }

    if (errorTable != null)
    {
      tempTable.addRow();
      tempTable.addCell(errorTable);
    }

    // Add hidden input fields.

    HtmlInputHidden inputHidden;

    inputHidden = new HtmlInputHidden(form, "relayTarget", relayTarget_);
    form.add(inputHidden);

    inputHidden = new HtmlInputHidden(form, "screen", "Config");
    form.add(inputHidden);

    // "command" starts empty, so the form carries whatever command a button sets.
    inputHidden = new HtmlInputHidden(form, "command");
    form.add(inputHidden);

    // Add the table to the form and add the form to the web page.

    form.add(tempTable);

    add(form);
  }

  /**
  * Generates an HTML table containing the configuration page control buttons.
  */
  private
  final HtmlTable getButtonTable(HtmlForm form)
  {
    HtmlTable table;

    // "Save", "Config" and "Back" buttons.

    HtmlInputButton button;

    table = new HtmlTable();
    table.setWidth("100%");

    table.addRow();
    table.addCell();
    table.currentCell().setAlignmentCenter();

    // "Save" button.

    if (editable_)
    {
      button = makeStandardButton(form, "VTI_HTML_WIDGET_SAVE", "Save");

      table.currentCell().add(button);
      table.currentCell().add("&nbsp;");
    }

    // "Config" refresh button.

    button = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "Config");
    table.currentCell().add(button);
    table.currentCell().add("&nbsp;");

    // "Back" button.

    button = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "Status");
    table.currentCell().add(button);

    return table;
  }

  /**
  * Generates an HTML table containing the contents of the IVT configuration file.
  */
  public final HtmlTable getConfigTable(HtmlForm form, HttpRequest request, int maxRows, boolean requestSave)
  {
    HtmlTable table;

    String keyLabel;
    String content = null;
    long lastModified;
    boolean success;
    ConfigFile configFile;

    table = new HtmlTable();
    table.setWidth("100%");

    // Get the name of the configuration file.

    configFile = VtiServer.getConfigFile();

    String fileName = configFile.getFileName();

    // If configuration file saving is disabled then display it as a read only document.

    try
    {
      // The config flag can only turn editing off. It defaults to true when absent, and a
      // ConfigException leaves the constructor's value as it was.
      if (!configFile.getBoolean("!VTI_CFGSECT_GENERAL", "!VTI_CFGKEY_CONFIG_IS_EDITABLE", true))
      {
        editable_ = false;
      }
    }
    catch (ConfigException e) { }

    // If the configuration file is editable and the user is trying to save it
    // then validate and save the new contents.

    if (editable_ && requestSave)
    {
      ConfigFile newConfigFile = null;

      // Get the modified contents of the configuration file.

      content = request.getParameter("configText");

      // Remove spurious carriage return characters and trailing end of line characters and replace them
      // with exactly two new line characters.

      success = true;

      if (content != null)
      {
        content = StringUtil.stringReplace(content, "\r", "");
        // For example, "a=1\r\n\r\n" becomes "a=1", and then "a=1\n\n" below. A missing parameter
        // is treated as empty.
        content = StringUtil.stringTrimCharRight(content, '\n');
      }

      if (content == null || content.equals(""))
      {
        errorMessage_ = Resources.get("VTI_HTML_MSGFMT_EMPTY_CONFIG_FILE");
        success = false;
      }
      else
      {
        content += "\n\n";
      }

      // Make sure that the new configuration file is valid.

      if (success)
      {
        try
        {
          StringReader sr = new StringReader(content);
          StringWriter sw = new StringWriter();

          newConfigFile = new ConfigFile();
          newConfigFile.setFileName(fileName);
          newConfigFile.read(sr);
          // The text is replaced by the re-serialised file, so after a save the text area shows
          // exactly what was written.
          newConfigFile.write(sw, false);

          content = sw.toString();
        }
        catch (IOException e)
        {
        }
        catch (ConfigSyntaxException e)
        {
          // A syntax error skips the write, and the submitted text is shown again so it can be
          // corrected.
          errorMessage_ = e.getMessage();
          success = false;
        }
      }

      // Write the new contents to disk.

      if (success)
      {
        try
        {
          // This is reached only after the new text has parsed.
          VtiServer.writeConfigFile(newConfigFile, null);

          String msgLabel = Resources.get("VTI_HTML_MSGFMT_CONFIG_FILE_SAVED");

          // The message embeds an HTML line break between the saved notice and the restart notice.
          errorMessage_ = msgLabel + new HtmlBreak().getHtml();

          errorMessage_ += Resources.get("VTI_HTML_MSGFMT_RESTART_FOR_CHANGES");
        }
        catch (IOException e)
        {
          errorMessage_ = Resources.get("VTI_HTML_MSGFMT_CONFIG_FILE_WRITE_ERROR");
        }
      }
    }
    else
    {
      // Read the configuration file and display it.

      try
      {
        File configFileObject = new File(fileName);
        content = FileUtil.readFile(configFileObject, true);
        // The file's timestamp is taken at read time for the comparison below.
        lastModified = configFileObject.lastModified();
      }
      catch (FileNotFoundException e)
      {
        keyLabel = Resources.get("VTI_HTML_MSGFMT_CONFIG_FILE_NOT_FOUND");

        table.addRow();
        table.addCell(keyLabel);
        table.currentCell().setAlignmentCenter();

        return table;
      }
      catch (IOException e)
      {
        keyLabel = Resources.get("VTI_HTML_MSGFMT_CONFIG_FILE_READ_ERROR");

        table.addRow();
        table.addCell(keyLabel);
        table.currentCell().setAlignmentCenter();

        return table;
      }

      // Display a warning message if the time/date stamp does not match that
      // recorded by the server.

      if (errorMessage_ == null && lastModified != VtiServer.getConfigFileDateTime())
      {
        errorMessage_ = Resources.get("VTI_HTML_MSGFMT_CONFIG_FILE_MODIFIED");
      }
    }

    // Carriage returns are stripped from the text whichever branch produced it.
    content = StringUtil.stringReplace(content, "\r", "");

    keyLabel = Resources.get("VTI_HTML_HEADING_CONFIG_INFO");

    table.addRow();
    table.addCell(new HtmlBold(keyLabel));
    table.currentCell().setAlignmentCenter();

    table.addRow();
    table.addCell("&nbsp;");

    // The text area is 80 columns wide with twice maxRows rows: maxRows 20 gives 40 rows.
    HtmlTextArea textArea = new HtmlTextArea(form, "configText", 80, 2 * maxRows, content);
    textArea.setWrap("off");

    // It is read-only both when the caller disallows editing and when the config file does.
    if (!editable_)
    {
      textArea.setReadOnly(true);
    }

    table.addRow();
    table.addCell(textArea);

    return table;
  }

  /**
  * Generates an HTML table containing the message for the configuration page, or null if there is none.
  */
  private
  final HtmlTable getErrorTable()
  {
    HtmlTable table;

    if (errorMessage_ == null)
    {
      return null;
    }

    table = new HtmlTable();
    table.setWidth("100%");

    table.addRow();
    table.addCell(new HtmlBold(errorMessage_));
    table.currentCell().setAlignmentCenter();

    return table;
  }
}
