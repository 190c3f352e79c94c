/*
 * Builds an HTML page that lists a server directory and, when updates are allowed, first applies
 * one file command: create directory, delete, rename or upload. The constructor reads paged or
 * show-all mode from the request, resolves the directory, runs any command and records a message,
 * then builds the tables. The files table is built before the button tables because getFilesTable
 * sets fileCount_, hasPreviousPage_ and hasNextPage_, which getButtonTable reads. Hidden form
 * fields and emitted JavaScript functions carry the command, directory and file names into the
 * next request. The static performFileDownload returns the file named by the downloadFile
 * parameter, either buffered in the response or written straight to the connection.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlImage;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputFile;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlOption;
import au.com.velvaza.ecssdk.html.HtmlScript;
import au.com.velvaza.ecssdk.html.HtmlSelectList;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpHandler;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.ConnectionOutputStream;
import au.com.velvaza.ecssdk.system.SystemUtil;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.Sorter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
* The VtiHtmlFilesPage class implements the files web page.
**/

public final class VtiHtmlFilesPage extends VtiHtmlDocument
{                                                         


      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      //Class members
      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++



      // Instance variables

      private int buttonTableCount_        = 0;     // Number of button tables.

      /**
       * Set by getFilesTable to the number of listed entries, counting the parent entry.
       * getButtonTable compares it with 100 to decide whether Show All asks for confirmation.
       */
      private int fileCount_;                       // Number of files in a directory.

      /**
       * Stays null unless a command produced a result. getMessageTable then returns null, and no
       * message row is added.
       */
      private String messageText_          = null;  // Message text. 

      /**
       * Assigned only in paged mode. The constructor uses it to move the page number one step.
       */
      private boolean nextRequested_;               // Indicates that the 'Next' button was pressed.
      private boolean previousRequested_;           // Indicates that the 'Previous' button was pressed.
      /**
       * Set true by getFilesTable when an entry lies past the end of the page. getButtonTable
       * shows the Next button only when it is true, so the files table must be built first.
       */
      private boolean hasNextPage_         = false; // Indicates that there are pages after the current page.
      /**
       * One-based page number. In show-all mode it is not assigned unless a directory change
       * resets it to 1.
       */
      private int pageNumber_;                      // The page number for this page.
      /**
       * getFilesTable divides by this in paged mode, so it must be nonzero there.
       */
      private int pageSize_;                        // The page size to use.
      private boolean hasPreviousPage_     = false; // Indicates that there are pages prior to the current page.

      /**
       * When true, getFilesTable lists every entry and getButtonTable offers Page Mode instead of
       * the paging buttons.
       */
      private boolean showAll_;                     // Indicates 'show all' mode.




//--------------------------------------
// Get table containing the message text.
//--------------------------------------

private final HtmlTable getMessageTable()
{ 
  // A null return tells the constructor to skip the message row.
  if (messageText_ == null) return null;

  HtmlTable table = new HtmlTable();
  table.setWidth("100%");
  table.addRow();
  table.addCell(new HtmlBold(messageText_));
  table.currentCell().setAlignmentCenter();

  return table;
}



//-----------
// Constructor.
//-----------

public VtiHtmlFilesPage(HttpRequest httpRequest, boolean https, int buttonPlacement, int pageSize, boolean enquiry, boolean updates, boolean goToPage, boolean next, boolean previous, String command, String parameter1, String parameter2) throws HttpBadRequestException 
{
  // The superclass is set up first because getHeaderTable, requestHostURL_ and relayTarget_ are
  // used later in this constructor.
  super(httpRequest, https);

  // Rejects the whole request before any command can run.
  if (enquiry == false)
    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_FILE_ENQUIRY_DISABLED");

  // Get the 'show all' mode.

  showAll_ = httpRequest.getParameter("showAll", "N").equals("Y");

  // The paging state is set only in paged mode; in show-all mode these fields keep their defaults.
  if (showAll_ == false)
  {
    // Initialize instance variables for the paged mode.

    pageNumber_         = getPageNumber(httpRequest);
    pageSize_           = pageSize;
    nextRequested_      = next;
    previousRequested_  = previous;

    // Check if a 'Go to page' was specified. 

    int pageNumber = 0;

    // An explicit page number takes priority over Next and Previous in the step below.
    if (goToPage == true)
    {
      String pageString = httpRequest.getParameter("goToPage", "");
      // An empty page field is its own error, separate from a malformed number.
      if (pageString.equals("")) throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");

      try 
      {
        pageNumber = Integer.parseInt(pageString.trim());
        // Values below 1 are turned into the same exception, so "abc", "0" and "-3" all report an
        // invalid page number.
        if (pageNumber < 1) throw new NumberFormatException();
      }

      catch (NumberFormatException exception)
      {
        // The bad text is passed to the error message.
        throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", pageString);
      }
    }

    // Compute the page number.

    if (pageNumber != 0)
      pageNumber_ = pageNumber;
    else if (nextRequested_ == true)
      pageNumber_++;
    else if (previousRequested_ == true)
      pageNumber_--;

    // Only the lower bound is clamped: page 1 with Previous gives 0, which becomes 1. A page past
    // the end is kept, and it lists nothing.
    if (pageNumber_ < 1)
      pageNumber_ = 1;
  }

  // Get the directory specified for the listing.

  String dirPath = httpRequest.getParameter("directory");

  // A directory change reads the new path from directoryChange and forces paged mode at page 1.
  // pageSize_ is set because show-all mode skipped it earlier. The command is cleared, so the
  // updates check below does not apply to it.
  if (command != null && command.equalsIgnoreCase("FileChangeDir"))
  {
    dirPath = httpRequest.getParameter("directoryChange");
    showAll_ = false;
    pageNumber_ = 1;
    pageSize_ = pageSize;
    command = null;
  }

  // A missing or empty path falls back to the process's current directory.
  if (dirPath == null || dirPath.length() == 0)
    dirPath = FileUtil.getCurrentDirectoryName();

  File dir = new File(dirPath);
  // A path that does not exist or is not a directory is rejected before any command runs.
  if (dir.exists() == false || dir.isDirectory() == false)
    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_CANNOT_READ_DIRECTORY", dirPath);

  // Perform the requested directory command.

  if (command != null)
  {
    // Any remaining command needs updates enabled. A command that matches none of the four names
    // below changes nothing.
    if (updates == false)
      throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_FILE_UPDATES_DISABLED");

    else if (command.equalsIgnoreCase("FileCreateDir"))
    {
      // Create the specified directory.

      if (parameter1 != null && parameter1.length() > 0)
      {
        // The new name is resolved inside the listed directory. mkdir creates one level and
        // returns false if the entry already exists.
        File newDir = new File(dir, parameter1);

        if (newDir.mkdir() == true)
          messageText_ = Resources.get("VTI_HTML_MSGFMT_DIRECTORY_CREATED", parameter1);
        else
          messageText_ = Resources.get("VTI_HTML_MSGFMT_ERROR_CREATING_DIRECTORY", parameter1);      
      }
    }

    else if (command.equalsIgnoreCase("FileDelete"))
    {
      // Delete the specified file.

      if (parameter1 != null && parameter1.length() > 0)
      {
        File file = new File(dir, parameter1);
        // The type is read before deletion because a deleted path no longer reports as a
        // directory. It selects the directory or file wording of the message.
        boolean directory = file.isDirectory();

        // The boolean result alone chooses between the success and error messages.
        if (FileUtil.recursiveDelete(file))
          messageText_ = Resources.get((directory == true) ? "VTI_HTML_MSGFMT_DIRECTORY_DELETED" : "VTI_HTML_MSGFMT_FILE_DELETED", parameter1);
        else
          messageText_ = Resources.get((directory == true) ? "VTI_HTML_MSGFMT_ERROR_DELETING_DIRECTORY" : "VTI_HTML_MSGFMT_ERROR_DELETING_FILE", parameter1);
      }
    }

    else if (command.equalsIgnoreCase("FileRename"))
    {
      // Rename the specified file.

      if (parameter1 != null && parameter2 != null && parameter1.length() > 0 && parameter2.length() > 0)
      {
        File file1 = new File(dir, parameter1);
        File file2 = new File(dir, parameter2);
        // The type is read before renameTo, since the old path no longer exists after a successful
        // rename.
        boolean directory = file1.isDirectory();

        // Both names are relative to the listed directory. renameTo reports failure by returning
        // false, not by throwing.
        if (file1.renameTo(file2))
          messageText_ = Resources.get((directory == true) ? "VTI_HTML_MSGFMT_DIRECTORY_RENAMED" : "VTI_HTML_MSGFMT_FILE_RENAMED", parameter1, parameter2);
        else
          messageText_ = Resources.get((directory == true) ? "VTI_HTML_MSGFMT_ERROR_RENAMING_DIRECTORY" : "VTI_HTML_MSGFMT_ERROR_RENAMING_FILE", parameter1, parameter2);
      }
    }
    
    else if (command.equalsIgnoreCase("FileUpload"))
    {
      // Upload the specified file.

      String fileName = httpRequest.getParameter("uploadFile");
      // A null result means no uploaded content, and then no file is written and no message is
      // set.
      byte[] content  = httpRequest.getAttachedContent("uploadFile");

      if (fileName != null && fileName.length() > 0 && content != null)
      {
        // Write the file.  

        fileName = FileUtil.fixFileName(fileName);
        // getName drops any directory part of the client's name, so "sub/a.txt" is written as
        // "a.txt" inside dir.
        fileName = new File(fileName).getName();
        File file = new File(dir, fileName);
        // Becomes true only after write, flush and close all succeed. Any exception leaves it
        // false, and the upload is reported as failed.
        boolean uploaded = false;
        FileOutputStream fileStream = null;

        try
        {
          // FileOutputStream replaces an existing file of the same name.
          fileStream = new FileOutputStream(file);
          fileStream.write(content);
          fileStream.flush();
          fileStream.close();
          uploaded = true;
        }

        catch (Exception exception)
        {
          // The file could not be created.
          try { if (fileStream != null) fileStream.close(); } catch (Exception ignore) {}
        }

        // Set the message returned.

        if (uploaded == true)
          messageText_ = Resources.get("VTI_HTML_MSGFMT_FILE_UPLOADED", fileName);
        else
          messageText_ = Resources.get("VTI_HTML_MSGFMT_ERROR_UPLOADING_FILE", fileName);
      }
    }
  }

  // Initialize the page.

  HtmlForm html_form      = new HtmlForm(new HtmlURL(requestHostURL_));
  HtmlTable headerTable   = super.getHeaderTable();
  // Must run before getButtonTable: it fills fileCount_ and the previous/next flags that decide
  // which buttons appear.
  HtmlTable filesTable    = getFilesTable(httpRequest, html_form, dir, updates);
  // Built after the commands so it picks up any message they set.
  HtmlTable messageTable  = getMessageTable();

  // Build the main table.

  HtmlTable mainTable = new HtmlTable();
  mainTable.setAlignmentCenter();
  mainTable.addCell(headerTable);

  // Build and optionally add the top button table.

  if (buttonPlacement != 1)
  {
    // Each call increments buttonTableCount_, so the top and bottom tables get distinct inputs,
    // goToPage1 and goToPage2.
    HtmlTable buttonTable = getButtonTable(html_form, updates);
    mainTable.addRow();
    mainTable.addCell(buttonTable);
  }

  // Add the files table.

  mainTable.addRow();
  mainTable.addCell(filesTable);
  mainTable.currentCell().setAlignmentCenter();

  // Build and optionally add the bottom button table.

  if (buttonPlacement != 2)
  {
    HtmlTable buttonTable = getButtonTable(html_form, updates);
    mainTable.addRow();
    mainTable.addCell(buttonTable);
  }

  // Add the message table.

  if (messageTable != null)
  {
    mainTable.addRow();
    mainTable.addCell(messageTable);
  }

  // Include the target and hidden fields.

  html_form.add(new HtmlInputHidden(html_form, "relayTarget", relayTarget_));
  html_form.add(new HtmlInputHidden(html_form, "screen", "Files"));
  html_form.add(new HtmlInputHidden(html_form, "command", "GoToPage"));
  html_form.add(new HtmlInputHidden(html_form, "goToPage", "0"));
  html_form.add(new HtmlInputHidden(html_form, "showAll", (showAll_ == true) ? "Y" : "N"));
  html_form.add(new HtmlInputHidden(html_form, "directory", dirPath));
  html_form.add(new HtmlInputHidden(html_form, "directoryChange", ""));
  html_form.add(new HtmlInputHidden(html_form, "downloadFile", ""));
  html_form.add(new HtmlInputHidden(html_form, "fileName1", ""));
  html_form.add(new HtmlInputHidden(html_form, "fileName2", ""));

  // Include the page number hidden field.

  if (showAll_ == false)
    html_form.add(new HtmlInputHidden(html_form, "pageNumber", Converter.integerToString(pageNumber_)));

  // Include the main table.

  html_form.add(mainTable);

  // Add the form to the page.

  add(html_form);

  // Add the JavaScript.

  HtmlContainer html_script = new HtmlScript("JavaScript");
  // The functions address the form as document.form. Each sets command and the hidden field it
  // needs, then submits.
  html_script.add("function changeDirectory(dirPath)");
  html_script.add("{");
  html_script.add("  document.form.directoryChange.value=dirPath;");
  html_script.add("  document.form.command.value='FileChangeDir';");
  html_script.add("  document.form.submit();");
  html_script.add("}");
  html_script.add("function createDirectory(promptMsg)");
  html_script.add("{");
  // prompt returns null when cancelled, so nothing is submitted. An empty name is still submitted,
  // and the server ignores it because it checks the length.
  html_script.add("  var dirName = prompt(promptMsg, '');");
  html_script.add("  if (dirName == null)");
  html_script.add("    return false;");
  html_script.add("  document.form.fileName1.value=dirName;");
  html_script.add("  document.form.command.value='FileCreateDir';");
  html_script.add("  document.form.submit();");
  html_script.add("}");
  html_script.add("function deleteFile(confirmMsg, fileName)");
  html_script.add("{");
  // The delete is submitted only if the user confirms.
  html_script.add("  if (confirm(confirmMsg))");
  html_script.add("  {");
  html_script.add("    document.form.fileName1.value=fileName;");
  html_script.add("    document.form.command.value='FileDelete';");
  html_script.add("    document.form.submit();");
  html_script.add("  }");
  html_script.add("}");
  html_script.add("function fetchFile(filePath)");
  html_script.add("{");
  html_script.add("  document.form.downloadFile.value=filePath;");
  html_script.add("  document.form.command.value='FileDownload';");
  html_script.add("  document.form.submit();");
  html_script.add("}");
  html_script.add("function renameFile(promptMsg, fileName)");
  html_script.add("{");
  // The prompt starts with the current name, and cancelling leaves the form unsent.
  html_script.add("  var newName = prompt(promptMsg, fileName);");
  html_script.add("  if (newName == null)");
  html_script.add("    return;");                
  html_script.add("  document.form.fileName1.value=fileName;");      
  html_script.add("  document.form.fileName2.value=newName;");      
  html_script.add("  document.form.command.value='FileRename';");
  html_script.add("  document.form.submit();");
  html_script.add("}");
  html_script.add("function selectDrive()");
  html_script.add("{");
  // Sends the text of the option chosen in the drive list that getButtonTable builds.
  html_script.add("  document.form.directoryChange.value=document.form.drive.options[document.form.drive.selectedIndex].text;");                  
  html_script.add("  document.form.command.value='FileChangeDir';");
  html_script.add("  document.form.submit();");
  html_script.add("}");  
  add(html_script);
}




//-------------------------------------------------------------------
// Perform a file download.
//-------------------------------------------------------------------

public final static HttpResponse performFileDownload(HttpHandler httpHandler, HttpRequest httpRequest, Connection connection, boolean updates, boolean buffered) throws ConnectionClosingException
{
  // The path is used as given, not resolved against the listed directory. It defaults to empty
  // when absent.
  String downloadFile = httpRequest.getParameter("downloadFile", "");

  // Check for file updates disabled, invalid file name or access denied.

  File file = new File(downloadFile);
  
  // Forbidden is checked before existence, so an existing unreadable file gives 403, not 404.
  // Directories and disabled updates also give 403.
  if (updates == false || file.isDirectory() == true || (file.exists() == true && file.canRead() == false))
    return httpHandler.getErrorResponse(httpRequest, 403, "!VTI_HTML_MSGFMT_ACCESS_FORBIDDEN"); 

  // Check for file not found.

  if (file.exists() == false)
    return httpHandler.getErrorResponse(httpRequest, 404, "!VTI_HTML_MSGFMT_FILE_NOT_FOUND");

  // Build and write the response headers.

  HttpResponse httpResponse = new HttpResponse();
  httpResponse.setHeader("Content-Type", "application/octet-stream");
  // Only the last path component is offered as the saved name.
  httpResponse.setHeader("Content-Disposition", "attachment; filename=" + file.getName());

  // Try to transfer the file.

  ByteArrayOutputStream content = null;
  FileInputStream fileStream    = null;

  try
  {
    OutputStream output;

    // Buffered mode collects the whole file in memory for the returned response. Otherwise the
    // headers are written at once and the body streams after them.
    if (buffered == true)
    {
      // Write the response to a byte array.

      content = new ByteArrayOutputStream();
      // The bytes are collected in memory and attached with setContent after the copy loop.
      output  = content;
    }

    else
    {
      // Write the response to the connection.

      connection.write(httpResponse.toByteArray());
      // The headers are already on the wire at this point, so the file bytes follow them directly.
      output = new ConnectionOutputStream(connection);
    }

    // Copy the file contents to the output.

    fileStream = new FileInputStream(file);

    // The file is copied in 4096-byte chunks until read stops returning a positive count.
    byte[] buffer = new byte[4096];
    int bytesRead;

    while ((bytesRead = fileStream.read(buffer)) > 0)
      output.write(buffer, 0, bytesRead);

    fileStream.close();
    output.flush();
    output.close();

    // In unbuffered mode there is nothing left to return. Throwing ConnectionClosingException
    // signals the caller that the response was sent in full.
    if (buffered == true)
    {
      // Set the response content.

      httpResponse.setContent(content.toByteArray());
    }
   
    else
    {
      // Close the connection since we have sent the entire file.

      throw new ConnectionClosingException();
    }
  }

  catch (ConnectionClosingException exception)
  {
    // Rethrown here so the general handler below does not turn it into a 500 response.
    throw exception;
  }

  catch (Exception exception)
  {
    // On any other failure the file stream is closed and an internal error response replaces the
    // download.
    try { if (fileStream != null) fileStream.close(); } catch (Exception ignore) {}
    return httpHandler.getErrorResponse(httpRequest, 500, "!VTI_HTML_MSGFMT_INTERNAL_ERROR"); 
  }

  return httpResponse;
}


//------------------------------------------------
// Get the buttons table for a given button table.
//------------------------------------------------

private final HtmlTable getButtonTable(HtmlForm html_form, boolean updates)
{
  // Increment the button table count.  This variable
  // is used to give the GoTo Page form input field a different
  // name in each button table added to the page.

  buttonTableCount_++;

  // Get the buttons table.

  HtmlTable table = new HtmlTable();
  table.setWidth("100%");

  table.addRow();
  table.addCell();
  table.currentCell().setAlignmentCenter();

  // Get the root directory list through File.listRoots if it is available.

  String[] rootDirectories;

  try
  {
    // File.listRoots is called through reflection; any failure leaves the array null. ThreadDeath
    // is rethrown rather than swallowed.
    File[] roots = (File[])Class.forName("java.io.File").getMethod("listRoots").invoke(null);
    rootDirectories = new String[roots.length];

    for (int i=0; i<roots.length; i++)
      rootDirectories[i] = roots[i].getPath();
  }
  catch (ThreadDeath threadDeath) { throw threadDeath; }
  catch (Throwable throwable) { rootDirectories = null; }

  // Otherwise get the root directory list from the system utilities.

  if (rootDirectories == null)
  {
    // The system utility is tried only when reflection produced nothing.
    try { rootDirectories = SystemUtil.listRootDirs(); } 
    catch (ThreadDeath threadDeath) { throw threadDeath; }
    catch (Throwable throwable) { rootDirectories = null; }
  }

  // Add the root directory popup listbox.

  if (rootDirectories != null && rootDirectories.length > 1)
  {
    // The drive selector appears only when more than one root exists.
    String selectLabel = Resources.get("VTI_HTML_WIDGET_SELECT_DRIVE");
    HtmlInputButton html_selectButton = new HtmlInputButton(html_form, "button", selectLabel);
    html_selectButton.setOnClick("selectDrive();");

    // The list is named "drive", which the emitted selectDrive function reads.
    HtmlSelectList html_rootList = new HtmlSelectList(html_form, "drive");

    for (int i=0; i<rootDirectories.length; i++)
      html_rootList.add(new HtmlOption(rootDirectories[i]));

    table.currentCell().add(html_selectButton);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(html_rootList);
    table.currentCell().add("&nbsp;");
  }


  // Add the 'Page Mode' button if in the 'show all' mode.

  if (showAll_ == true)
  {
    String pageModeLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
    HtmlInputButton button = new HtmlInputButton(html_form, "button", pageModeLabel);
    // Switches back to paged mode by resetting the showAll field and resubmitting.
    button.setOnClick("document.form.showAll.value='N';document.form.command.value='Files';document.form.submit();");
    table.currentCell().add(button);
    table.currentCell().add("&nbsp;");
  }

  // Add the 'Show All', 'Go to Page', 'Previous' and 'Next' buttons if not
  // in the 'show all' mode.

  else
  {
    // Add the 'Show All' button.

    String showAllLabel = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
    HtmlInputButton button = new HtmlInputButton(html_form, "button", showAllLabel);
    StringBuffer onClick = new StringBuffer();

    // Above 100 entries the submit is wrapped in a confirm dialog. For example, 150 entries gives
    // "if (confirm('...')) { ...submit(); }", and the closing brace is appended after the three
    // statements.
    if (fileCount_ > 100)
    {
      String messageText = Resources.get("VTI_HTML_MSGFMT_SHOW_ALL_WARNING");

      onClick.append("if (confirm('");
      onClick.append(messageText);
      onClick.append("')) { ");
    }

    onClick.append("document.form.showAll.value='Y';");
    onClick.append("document.form.command.value='Files';");
    onClick.append("document.form.submit();");

    if (fileCount_ > 100)
    {
      onClick.append(" }");
    }

    button.setOnClick(onClick.toString());
    table.currentCell().add(button);
    table.currentCell().add("&nbsp;");

    // Add the 'Go to Page' button.

    String goToLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
    HtmlInputButton html_goToPage = new HtmlInputButton(html_form, "button", goToLabel);
    // Copies this table's own input into the shared goToPage hidden field; the second table, for
    // instance, reads goToPage2.
    html_goToPage.setOnClick("document.form.goToPage.value=document.form.goToPage" + buttonTableCount_ + ".value;document.form.command.value='GoToPage';document.form.submit();");
    table.currentCell().add(html_goToPage);
    table.currentCell().add("&nbsp;");

    // Add the 'Go to Page' input field.

    HtmlInputText html_goToPageInput = new HtmlInputText(html_form, "goToPage" + buttonTableCount_, 5);
    table.currentCell().add(html_goToPageInput);
    table.currentCell().add("&nbsp;");

    // Add the 'Previous' button.

    if (hasPreviousPage_ == true)
    {
      // Shown only when getFilesTable skipped entries before the current page.
      button = makeStandardButton(html_form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
      table.currentCell().add(button);
      table.currentCell().add("&nbsp;");
    }


    // Add the 'Next' button.

    if (hasNextPage_ == true)
    {
      // Shown only when getFilesTable found an entry beyond the current page.
      button = makeStandardButton(html_form, "VTI_HTML_WIDGET_NEXT", "Next");
      table.currentCell().add(button);
      table.currentCell().add("&nbsp;");
    }
  }

  // Add the 'Refresh' button.

  HtmlInputButton html_refresh = makeStandardButton(html_form, "VTI_HTML_WIDGET_REFRESH", "Files");
  table.currentCell().add(html_refresh);
  table.currentCell().add("&nbsp;");

  // Add the 'Back' button.

  HtmlInputButton html_back = makeStandardButton(html_form, "VTI_HTML_WIDGET_BACK", "Status");
  table.currentCell().add(html_back);

  // Add the set of buttons for file updates.

  if (updates == true)
  {
    // Display the 'Create Directory' button.

    table.addRow();
    table.addCell();

    String createLabel = Resources.get("VTI_HTML_WIDGET_CREATE_DIRECTORY");
    String promptMsg = Resources.get("VTI_HTML_MSGFMT_CREATE_DIRECTORY_PROMPT");
    HtmlInputButton createButton = new HtmlInputButton(html_form, "button", createLabel);
    // The prompt is escaped for a single-quoted JavaScript literal.
    createButton.setOnClick("createDirectory('" + formatJavascriptConstant(promptMsg) + "');");
    table.currentCell().add(createButton);
    table.currentCell().add("&nbsp;");

    // Add the 'Upload' button and the file upload input field.

    String uploadLabel = Resources.get("VTI_HTML_WIDGET_UPLOAD");
    HtmlInputButton uploadButton = new HtmlInputButton(html_form, "button", uploadLabel);
    // The encoding is switched to multipart/form-data before submitting, so the browser sends the
    // chosen file's bytes, which the constructor reads with getAttachedContent.
    uploadButton.setOnClick("document.form.command.value='FileUpload';document.form.encoding='multipart/form-data';document.form.submit();");
    HtmlInputFile html_inputFile = new HtmlInputFile(html_form, "uploadFile", 40);
    table.currentCell().setAlignmentCenter();
    table.currentCell().add(uploadButton);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(html_inputFile);
  }

  // Return the button table.

  return table;
}




//-----------------------------------------------------------
// Format a file name for inclusion as a JavaScript constant.
//-----------------------------------------------------------

private final static String formatJavascriptConstant(String fileName)
{
  // Escapes only single quotes and backslashes, which would end or alter a single-quoted literal;
  // "O'B\x" becomes "O\'B\\x". All other characters are copied as they are.
  StringBuffer buffer = new StringBuffer();

  for (int i=0; i<fileName.length(); i++)
  {
    char ch = fileName.charAt(i);

    switch (ch)
    {
      case '\'' :
        buffer.append("\\'");
        break;

      case '\\' :
        buffer.append("\\\\");
        break;

      default :
        buffer.append(ch);
        break;
    }
  }

  return buffer.toString();
}



//--------------------------------------------------
// Get table containing the files.
//--------------------------------------------------

public final HtmlTable getFilesTable(HttpRequest httpRequest, HtmlForm form, File directory, boolean updates)
{ 
  HtmlTable table = new HtmlTable();
  table.setWidth("100%");
  table.setAlignmentCenter();

  // Get the specified directory listing.

  String files[] = directory.list();
  // list returns null when the directory cannot be read, and that is treated as an empty listing.
  if (files == null) files = new String[0];

  // A null parent, at a filesystem root, means no parent entry is added.
  String parentDir = directory.getParent();

  // Holds one extra slot for the parent entry when a parent exists.
  String allFiles[] = new String[(parentDir == null) ? files.length : files.length + 1];

  for (int i=0; i<files.length; i++)
  {
    boolean directory2 = (new File(directory, files[i])).isDirectory();
    // Each entry gets a one-letter prefix: A for the parent, D for a directory, F for a file. The
    // prefix is part of the string Sorter.sort orders and is removed with substring(1) before
    // display.
    allFiles[i] = (directory2 == true ? "D" : "F") + files[i];
  }

  if (allFiles.length > files.length)
    allFiles[files.length] = "A..";

  // The parent entry is in place here, so the count set next includes it.
  files = allFiles;

  // Get the total number of files.

  fileCount_ = files.length;

  // Sort the file listing.

  Sorter.sort(allFiles);

  // Add the heading row.

  String headingText;

  if (showAll_ == true)
  {
    headingText = Resources.get("VTI_HTML_HEADING_FILE_LISTING", FileUtil.getAbsolutePath(directory));
  }

  else
  {
    // The page count is rounded up and is at least 1: 45 entries at 20 per page gives 2, plus 1
    // for the remainder, so 3; 0 entries gives 1.
    int pageCount = files.length/pageSize_;
    if (files.length%pageSize_ != 0) pageCount++;
    if (pageCount == 0) pageCount = 1;
    headingText = Resources.get("VTI_HTML_HEADING_FILE_LISTING_PG", new String[] {FileUtil.getAbsolutePath(directory), Converter.integerToString(pageNumber_), Converter.integerToString(pageCount)});
  }

  table.addRow();
  table.addCell(new HtmlBold(headingText));
  table.currentCell().setAlignmentCenter();
  // Spans the six columns of an entry row: icon, name, size, modified time, rename and delete.
  table.currentCell().setColumnSpan(6);

  // Add file header.

  boolean headerWritten = false;
  table.addRow();
  // A spacer row between the heading and the column headers.
  table.addCell("&nbsp;");

  int startIndex, endIndex;

  if (showAll_ == true)
  {
    startIndex = 0;
    endIndex = files.length;
  }

  else
  {
    // Page 3 at 20 per page covers indexes 40 to 59; endIndex 60 is exclusive.
    startIndex = (pageNumber_ - 1) * pageSize_;
    endIndex = startIndex + pageSize_;
  }

  // Add the files to the table.

  HtmlURL url = new HtmlURL(requestHostURL_);

  // Any skipped entry before startIndex sets hasPreviousPage_, and the first entry at endIndex
  // sets hasNextPage_. In show-all mode endIndex equals the length, so neither flag is set. A page
  // past the end skips every entry.
  for (int i=0; i<files.length; i++)
  {
    // Check the index.

    if (i < startIndex)
    {
      hasPreviousPage_ = true;
      continue;
    }

    if (i >= endIndex)
    {
      hasNextPage_ = true;
      break;
    }

    // Write the table header if it has not yet been written.

    if (headerWritten == false)
    {
      String nameHeading      = Resources.get("VTI_HTML_COLUMN_FILES_FILE_NAME");
      String sizeHeading      = Resources.get("VTI_HTML_COLUMN_FILES_SIZE");
      String modifiedHeading  = Resources.get("VTI_HTML_COLUMN_FILES_LAST_MODIFIED");

      table.addRow();
      table.addCell();
      table.addCell(new HtmlBold(nameHeading));
      table.addCell(new HtmlBold(sizeHeading));
      table.currentCell().setAlignmentRight();
      table.addCell(new HtmlBold(modifiedHeading));
      headerWritten = true;
    }

    // Get the file information.

    File file;
    // Removes the one-letter type prefix.
    String directoryEntry = files[i].substring(1);

    // The parent entry is resolved to the parent path itself rather than directory/.., so the
    // absolute name passed to the browser is the real parent.
    if (directoryEntry.equals(".."))
      file = new File(parentDir);
    else
      file = new File(directory, directoryEntry);

    String name     = FileUtil.getAbsolutePath(file);
    // Used as the mouse-over handler on each link; it clears the browser status line.
    String mouseOut = "status='';return true;";
    HtmlImage image = null;

    // Get the file icon.

    table.addRow();
    // The type is read again from the resolved File, which for the parent entry is the parent
    // directory.
    boolean directory2 = file.isDirectory();

    String imageFile;

    if (directoryEntry.equals(".."))
    { 
      imageFile = "/images/pfolder.gif";
    }

    else if (directory2 == true)
    { 
      imageFile = "/images/folder.gif";
    }

    else
    {
      imageFile = "/images/document.gif";
    }

    // Icon URLs are built from the request's host.
    String imageURL = httpRequest.getHostURL(imageFile);
    image = new HtmlImage(new HtmlURL(imageURL));   
    image.setBorder(0);

    String fileName;

    if (directoryEntry.equals(".."))
      fileName = Resources.get("VTI_LABEL_PARENT_DIRECTORY" );
    else
      fileName = directoryEntry;

    String onClick;
    // Directories call changeDirectory with the absolute path. Files call fetchFile, which puts
    // the absolute path in downloadFile for performFileDownload.
    if (directory2 == true)
      onClick = "changeDirectory('" + formatJavascriptConstant(name) + "');return false;";
    else
      onClick = "fetchFile('" + formatJavascriptConstant(name) + "');return false;";

    // The icon and the name share one handler. Its "return false" stops the browser from following
    // the plain form URL.
    HtmlAnchor htmlAnchor_icon = new HtmlAnchor(image, url);
    htmlAnchor_icon.setOnClick(onClick);
    htmlAnchor_icon.setOnMouseOver(mouseOut);

    HtmlAnchor htmlAnchor_name = new HtmlAnchor(fileName, url);
    htmlAnchor_name.setOnClick(onClick);
    htmlAnchor_name.setOnMouseOver(mouseOut);

    table.addCell(htmlAnchor_icon);
    table.addCell(htmlAnchor_name);

    // Directories get an empty size cell so the columns stay aligned.
    if (directory2 == true)
    {
      // A directory.

      table.addCell();
    }

    else
    {
      // A file.

      table.addCell(Converter.longToString(file.length()));
    }

    table.currentCell().setAlignmentRight();
    // The modified time is formatted from File.lastModified milliseconds.
    table.addCell(DateFormatter.format(VtiServer.getDateTimeFormat(), file.lastModified()));

    // Add the buttons.

    if (updates == true && directoryEntry.equals("..") == false)
    {
      // Add the 'Rename' button and anchor.

      String renameLabel = Resources.get("VTI_HTML_WIDGET_RENAME");
      String rename = Resources.get((directory2 == true) ? "VTI_HTML_MSGFMT_RENAME_DIRECTORY_PROMPT" : "VTI_HTML_MSGFMT_RENAME_FILE_PROMPT", directoryEntry);
      HtmlAnchor htmlAnchor_rename = new HtmlAnchor(renameLabel, url);
      // Rename and delete pass the bare entry name, relative to the listed directory, not the
      // absolute path.
      htmlAnchor_rename.setOnClick("renameFile('" + formatJavascriptConstant(rename) + "','" + formatJavascriptConstant(directoryEntry) + "');return false;");
      htmlAnchor_rename.setOnMouseOver(mouseOut);
      table.addCell(htmlAnchor_rename);

      // Add the 'Delete' button and anchor.

      String deleteLabel = Resources.get("VTI_HTML_WIDGET_DELETE");
      // The warning wording depends on whether the entry is a directory or a file.
      String deleteWarning = Resources.get((directory2 == true) ? "VTI_HTML_MSGFMT_DELETE_DIRECTORY_WARNING" : "VTI_HTML_MSGFMT_DELETE_FILE_WARNING", directoryEntry);

      HtmlAnchor htmlAnchor_delete = new HtmlAnchor(deleteLabel, url);
      htmlAnchor_delete.setOnClick("deleteFile('" + formatJavascriptConstant(deleteWarning) + "','" + formatJavascriptConstant(directoryEntry) + "');" + "return false;");
      htmlAnchor_delete.setOnMouseOver(mouseOut);
      table.addCell(htmlAnchor_delete);
    }

    else
    {
      // The parent entry, and every entry when updates are off, gets one empty cell instead of the
      // two action links.
      table.addCell();
    }
  }

  // Display a message if there were no files.

  if (headerWritten == false)
  {
    // Shown when no entry fell in the page range: an empty root directory, or a page number past
    // the last page.
    String noFiles = Resources.get("VTI_HTML_MSGFMT_NO_FILES");
    table.addRow();
    table.addCell(noFiles);
    table.currentCell().setAlignmentCenter();
  }

  // Return the table.

  return table;
}

}
