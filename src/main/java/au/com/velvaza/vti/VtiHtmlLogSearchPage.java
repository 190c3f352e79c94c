package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlBreak;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputCheckBox;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputRadioButton;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlScript;
import au.com.velvaza.ecssdk.html.HtmlSelectList;
import au.com.velvaza.ecssdk.html.HtmlSmall;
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
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.Sorter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VtiHtmlLogSearchPage extends VtiHtmlDocument {
  private String errorMessage = null;

  public VtiHtmlLogSearchPage(HttpRequest request, boolean newRequest, int buttonPosition, int defaultLinesPerPage, String errorMessage) throws HttpBadRequestException {
    super(request, newRequest);

    this.errorMessage = errorMessage;

    // Make a form
    HtmlForm    form      = new HtmlForm(new HtmlURL(requestHostURL_));
    HtmlTable   hdrTable  = super.getHeaderTable();
    HtmlTable   srchTable = getSearchTable(form, request, defaultLinesPerPage);
    HtmlTable   btnTable  = getButtonTable(form);
    HtmlTable   errTable  = getErrorTable();

    // Place everything into it's own table
    HtmlTable  table = new HtmlTable();
    table.setAlignmentCenter();
    table.addCell(hdrTable);

    // Place buttons if appropriate
    if (buttonPosition != 1) {
      table.addRow();
      table.addCell(btnTable);
    }

    // Place search table
    table.addRow();
    table.addCell(srchTable);

    // Place buttons if appropriate
    if (buttonPosition != 2) {
      table.addRow();
      table.addCell(btnTable);
    }

    // See if we have an error to report
    if (errTable != null) {
      table.addRow();
      table.addCell(errTable);
    }

    // Generate everything
    form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
    form.add(new HtmlInputHidden(form, "screen", "LogSearch"));
    form.add(new HtmlInputHidden(form, "command", "LogSearch"));
    form.add(table);
    add(form);
  }

  /**
   * Each button carries the command it submits: LogDetail to run the search, LogSearch to redraw
   * this page, Status to go back.
   */
  private final HtmlTable getButtonTable(HtmlForm form) {
    HtmlTable table = new HtmlTable();
    table.setWidth("100%");
    table.addRow();
    table.addCell();

    // Must center horizontally.  Table is 100% width but will not center
    // automatically horizontally so tell it to explicitly.

    table.currentCell().setAlignmentCenter();

    // Search button
    HtmlInputButton button = VtiHtmlDocument.makeStandardButton(form,
        "VTI_HTML_WIDGET_SEARCH", "LogDetail");
    table.currentCell().add(button);
    table.currentCell().add("&nbsp;");

    // Refresh button
    button = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH",
        "LogSearch");
    table.currentCell().add(button);
    table.currentCell().add("&nbsp;");

    // Back button
    button = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_BACK",
        "Status");
    table.currentCell().add(button);

    return(table);
  }

  private final HtmlTable getErrorTable() {
    // If no error was reported, done.
    if (errorMessage == null)
      return(null);

    // Make the table
    HtmlTable table = new HtmlTable();
    table.setWidth("100%");
    table.addRow();
    table.addCell(new HtmlBold(errorMessage));
    table.currentCell().setAlignmentCenter();
    return(table);
  }

  public static final HttpResponse performLogDownload(HttpHandler handler, HttpRequest request, Connection cnxn, boolean heldConnection) throws ConnectionClosingException {
    // This is not our document exactly.  This function will return a
    // ZIP file back to the user for download.
    try {
      // A missing parameter makes the File constructor below throw, which also ends in the 500
      // response.
      String              fileName      = request.getParameter("logFileName");
      // Only plain file names inside the log directory may be downloaded
      if (!new File(fileName).getName().equals(fileName))
        throw new Exception("Invalid log file name");
      // The archive name swaps the last four characters for ".zip", so "vti.log" becomes
      // "vti.zip"; a name shorter than four characters throws here and ends in the 500 response
      // below.
      String              zipFileName   = fileName.substring(0, fileName.length() - 4) + ".zip";
      HttpResponse        response      = new HttpResponse();
      response.setHeader("Content-Type",  "application/octet-stream");
      response.setHeader("Content-Disposition", "attachment; filename=" + zipFileName);
      ByteArrayOutputStream stream     = null;
      ZipOutputStream       zipStream  = null;

      // A held connection has to return a complete response object, so the whole archive is
      // buffered in memory. Otherwise the headers go out at once and the archive streams straight
      // onto the connection.
      if (heldConnection) {
        // Need to send response back to some user.  So let's zip up the log
        // file into a binary file then return it back.
        stream    = new ByteArrayOutputStream();
        zipStream = new ZipOutputStream(stream);
      } else {
        // Just send this response back right now in two parts.  First the
        // standard response, then the binary data.  The log file is opened
        // first so a missing or unreadable file still gets the error response.
        new FileInputStream(new File(VtiServer.getLogFileDirectory(), fileName)).close();
        cnxn.write(response.toByteArray());
        ConnectionOutputStream cstream = new ConnectionOutputStream(cnxn);
        zipStream = new ZipOutputStream(cstream);
      }

      // Add a new ZIP entry of the input file
      zipStream.putNextEntry(new ZipEntry(fileName));

      // Open the file...
      String             fullPath  = VtiServer.getLogFileDirectory();
      File               file      = new File(fullPath, fileName);
      FileInputStream    fstream   = null;
      try {
        // ... so we can spool it into the ZIP file
        fstream = new FileInputStream(file);
        byte[]        buffer  = new byte[4096];
        int           blen;
        // read returns -1 at end of file, which ends the loop; each chunk is at most 4096 bytes.
        while ((blen = fstream.read(buffer)) > 0)
          zipStream.write(buffer, 0, blen);

        fstream.close();
      } catch (Exception exc) {
        // fstream is still null when opening the file failed, so there is nothing to close in that
        // case.
        if (fstream != null) {
          try { fstream.close(); } catch (Exception ex) {}
        }
        // Rethrown so the outer catch turns any read failure into the error response.
        throw exc;
      }

      // Close up the ZIP file
      zipStream.finish();

      if (heldConnection) {
        // Set up holding response
        response.setContent(stream.toByteArray());
        return(response);
      } else {
        throw new ConnectionClosingException();
      }
    } catch (ConnectionClosingException cce) {
      throw cce;
    } catch (Exception exc) {
      // Every failure, whether a bad name, a missing file or an I/O error, becomes a 500 page; the
      // leading '!' marks the text as a resource key.
      return(handler.getErrorResponse(request, 500, "!VTI_HTML_MSGFMT_INTERNAL_ERROR"));
    }
  }

  /**
   * Builds the search fields from the request so a redisplayed page keeps the user's choices.
   * Invalid dates, times or line counts raise HttpBadRequestException.
   */
  private final HtmlTable getSearchTable(HtmlForm form, HttpRequest request, int defaultLinesPerPage) throws HttpBadRequestException {
    // Create table
    HtmlTable   table     = new HtmlTable();
    table.setWidth("100%");

    // Read in parameters
    String      logFileName   = request.getParameter("logFileName");
    String      timeframe     = request.getParameter("timeframe",   "");
    String      infoMsgs      = request.getParameter("infoMsgs",    "N");
    String      traceMsgs     = request.getParameter("traceMsgs",   "N");
    String      warnMsgs      = request.getParameter("warnMsgs",    "N");
    String      errorMsgs     = request.getParameter("errorMsgs",   "N");
    String      abortMsgs     = request.getParameter("abortMsgs",   "N");
    String      threadName    = request.getParameter("threadName",  "");
    String      messageText   = request.getParameter("messageText", "");
    String      linesPerPage  = request.getParameter("linesPerPage",
        Converter.integerToString(defaultLinesPerPage));
    String      fromDate      = "";
    String      toDate        = "";
    String      fromTime      = "";
    String      toTime        = "";
    Date        dateObj       = null;

    // No provided value...use default
    if (logFileName == null || logFileName.equals(""))
      logFileName = VtiServer.getLogFileName();

    // Date and time values are read only for a range search, so for "all" or "restart" the inputs
    // are shown empty.
    if (timeframe.equals("range")) {
      // Get this out and check date and time formats
      fromDate    = request.getParameter("fromDate", "");
      toDate      = request.getParameter("toDate",   "");
      fromTime    = request.getParameter("fromTime", "");
      toTime      = request.getParameter("toTime",   "");
      try {
        if (!fromDate.equals("")) {
          // Each non-empty value is parsed and rewritten in the server's own date or time format,
          // so the redisplayed page shows normalised values.
          dateObj     = DateFormatter.parseDate(fromDate);
          fromDate    = DateFormatter.format(VtiServer.getDateFormat(), dateObj);
        }
        if (!toDate.equals("")) {
          dateObj     = DateFormatter.parseDate(toDate);
          toDate      = DateFormatter.format(VtiServer.getDateFormat(), dateObj);
        }
        if (!fromTime.equals("")) {
          dateObj     = DateFormatter.parseTime(fromTime);
          fromTime    = DateFormatter.format(VtiServer.getTimeFormat(), dateObj);
        }
        if (!toTime.equals("")) {
          dateObj     = DateFormatter.parseTime(toTime);
          toTime      = DateFormatter.format(VtiServer.getTimeFormat(), dateObj);
        }
      } catch (DateParseException exc) {
        // Something odd
        throw new HttpBadRequestException(exc.getMessage());
      }
    }

    // Put these in as hidden variables so we can make use of them later
    form.add(new HtmlInputHidden(form, "timeframe", timeframe));
    // Tells the page script whether the date and time inputs are currently enabled.
    form.add(new HtmlInputHidden(form, "timeFieldsActive", timeframe.equals("range") ? "true" : "false"));
    // These start empty; the page script uses them to keep the typed date and time while the
    // inputs are disabled.
    form.add(new HtmlInputHidden(form, "savedFromDate", ""));
    form.add(new HtmlInputHidden(form, "savedToDate", ""));
    form.add(new HtmlInputHidden(form, "savedFromTime", ""));
    form.add(new HtmlInputHidden(form, "savedToTime", ""));

    // Get the default value for the checkboxes
    boolean infoChecked   = infoMsgs.equalsIgnoreCase("Y");
    boolean traceChecked  = traceMsgs.equalsIgnoreCase("Y");
    boolean warnChecked   = warnMsgs.equalsIgnoreCase("Y");
    boolean errorChecked  = errorMsgs.equalsIgnoreCase("Y");
    boolean abortChecked  = abortMsgs.equalsIgnoreCase("Y");
    int     numLinesPerPage = 0;

    // Get the number of lines per page
    if (linesPerPage.equals("")) {
      numLinesPerPage = defaultLinesPerPage;
    } else {
      try {
        numLinesPerPage = Integer.parseInt(linesPerPage.trim());
        // Needs to be a positive, non-zero value
        if (numLinesPerPage < 1)
          throw(new NumberFormatException());
      } catch (NumberFormatException exc) {
        throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_LINES_PER_PAGE", linesPerPage);
      }
    }

    // Make up a nice table that lists our various fields
    //
    // Strings we need to create a table
    String            headerLable     = Resources.get("VTI_HTML_HEADING_LOG_FILE_SEARCH_PARAMS");
    String            fileDirLable    = Resources.get("VTI_HTML_FIELD_LOGSEARCH_LOG_DIRECTORY");
    String            fileNameLable   = Resources.get("VTI_HTML_FIELD_LOGSEARCH_LOG_FILE");
    String            frameLable      = Resources.get("VTI_HTML_FIELD_LOGSEARCH_TIMEFRAME");
    String            frameAllLabel   = Resources.get("VTI_HTML_FIELD_LOGSEARCH_TIMEFRAME_ALL");
    String            frameRstrtLabel = Resources.get("VTI_HTML_FIELD_LOGSEARCH_TIMEFRAME_RESTART");
    String            frameRangeLabel = Resources.get("VTI_HTML_FIELD_LOGSEARCH_TIMEFRAME_RANGE");
    String            dateLabel       = Resources.get("VTI_HTML_FIELD_LOGSEARCH_DATE");
    String            timeLabel       = Resources.get("VTI_HTML_FIELD_LOGSEARCH_TIME");
    String            typeLabel       = Resources.get("VTI_HTML_FIELD_LOGSEARCH_MESSAGE_TYPES");
    String            thrdLable       = Resources.get("VTI_HTML_FIELD_LOGSEARCH_THREAD_NAME");
    String            msgLable        = Resources.get("VTI_HTML_FIELD_LOGSEARCH_MESSAGE_TEXT");
    String            pageLable       = Resources.get("VTI_HTML_FIELD_LOGSEARCH_LINES_PER_PAGE");
    String            toLabel         = Resources.get("VTI_LABEL_TO");
    String            infoTypeLabel   = Resources.get("ECSSDK_LABEL_LOGTYPE_INFO");
    String            traceTypeLabel  = Resources.get("ECSSDK_LABEL_LOGTYPE_TRACE");
    String            warnTypeLabel   = Resources.get("ECSSDK_LABEL_LOGTYPE_WARN");
    String            errorTypeLabel  = Resources.get("ECSSDK_LABEL_LOGTYPE_ERROR");
    String            abortTypeLabel  = Resources.get("ECSSDK_LABEL_LOGTYPE_ABORT");
    String            fullPath        = VtiServer.getLogFileDirectory();
    File              dirFile         = new File(fullPath);

    // Show the absolute path of the log directory
    fullPath  = FileUtil.getAbsolutePath(dirFile);

    // Build up table row by row, column by column
    //
    // Header text spanning two columns that is bold and centered
    table.addRow();
    table.addCell(new HtmlBold(headerLable));
    table.currentCell().setAlignmentCenter();
    table.currentCell().setColumnSpan(2);

    // Empty horizontal space
    table.addRow();
    table.addCell("&nbsp;");

    // Log directory
    table.addRow();
    table.addCell(new HtmlBold(fileDirLable));
    table.addCell(fullPath);

    // Log file name list box
    // Get sorted list
    String[]            files       = dirFile.list();
    // list returns null when the directory is missing or unreadable; an empty array keeps the loop
    // below working.
    if (files == null)
      files = new String[0];
    Sorter.sort(files, true);

    // Create it
    HtmlSelectList      selectList  = new HtmlSelectList(form, "logFileName");

    // Put the requested file first
    if (!logFileName.equals(""))
      selectList.addOption(logFileName);

    // Add the other VTI log files, skipping the requested one
    for (int i = 0; i < files.length; i++) {
      // The name comparison ignores case so the requested file is not listed twice.
      if (!logFileName.equalsIgnoreCase(files[i])) {
        String name = files[i].toLowerCase();
        // Only "vti.log" and names of the form "vti_*.log" are offered, in any case.
        if (name.equals("vti.log") ||
            name.startsWith("vti_") && name.endsWith(".log")) {
          selectList.addOption(files[i]);
        }
      }
    }
    table.addRow();
    table.addCell(new HtmlBold(fileNameLable));
    table.addCell(selectList);
    // This button submits the LogDownload command for the file chosen in the list.
    HtmlInputButton button = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_DOWNLOAD",
        "LogDownload");
    table.currentCell().add("&nbsp;");
    table.currentCell().add(button);

    // The disabletimefields() function is called when the "all" or
    // "restart" radio button is clicked.  This function will disable the
    // date and time text inputs.

    // The enabletimefields() function is called when the "range" radio
    // button is clicked.  This function will enable the date and time
    // text inputs.
    HtmlContainer        script    = new HtmlScript("JavaScript");
    script.add("function disabletimefields()");
    script.add("{");
    // Only acts when the inputs are enabled, so clicking "all" or "restart" twice does not
    // overwrite the saved values with blanks.
    script.add("  if (document.form.timeFieldsActive.value=='true')");
    script.add("  {");
    script.add("    document.form.savedFromDate.value=document.form.fromDate.value;");
    script.add("    document.form.savedToDate.value=document.form.toDate.value;");
    script.add("    document.form.savedFromTime.value=document.form.fromTime.value;");
    script.add("    document.form.savedToTime.value=document.form.toTime.value;");
    script.add("    document.form.fromDate.value='';");
    script.add("    document.form.toDate.value='';");
    script.add("    document.form.fromTime.value='';");
    script.add("    document.form.toTime.value='';");
    script.add("    document.form.fromDate.disabled=true;");
    script.add("    document.form.toDate.disabled=true;");
    script.add("    document.form.fromTime.disabled=true;");
    script.add("    document.form.toTime.disabled=true;");
    script.add("    document.form.timeFieldsActive.value='false';");
    script.add("  }");
    script.add("}");
    script.add("function enabletimefields()");
    script.add("{");
    // Restores the values saved when the inputs were last disabled.
    script.add("  if (document.form.timeFieldsActive.value!='true')");
    script.add("  {");
    script.add("    document.form.fromDate.disabled=false;");
    script.add("    document.form.toDate.disabled=false;");
    script.add("    document.form.fromTime.disabled=false;");
    script.add("    document.form.toTime.disabled=false;");
    script.add("    document.form.fromDate.value=document.form.savedFromDate.value;");
    script.add("    document.form.toDate.value=document.form.savedToDate.value;");
    script.add("    document.form.fromTime.value=document.form.savedFromTime.value;");
    script.add("    document.form.toTime.value=document.form.savedToTime.value;");
    script.add("    document.form.timeFieldsActive.value='true';");
    script.add("  }");
    script.add("}");
    addToHead(script);

    // Maximum number of characters used for the date or time field.
    int                  size      = Math.max(VtiServer.getDateFormat().length(), VtiServer.getTimeFormat().length()) + 1;

    // Create three radio buttons along with four text fields
    HtmlInputRadioButton radioAll      = new HtmlInputRadioButton(form, "timeframe", "all",     false);
    radioAll.setOnClick("disabletimefields();");
    HtmlInputRadioButton radioRestart  = new HtmlInputRadioButton(form, "timeframe", "restart", false);
    radioRestart.setOnClick("disabletimefields();");
    HtmlInputRadioButton radioRange    = new HtmlInputRadioButton(form, "timeframe", "range",   false);
    radioRange.setOnClick("enabletimefields();");
    HtmlInputText        fromDateText  = new HtmlInputText(form, "fromDate", size, fromDate);
    HtmlInputText        toDateText    = new HtmlInputText(form, "toDate",   size, toDate);
    HtmlInputText        fromTimeText  = new HtmlInputText(form, "fromTime", size, fromTime);
    HtmlInputText        toTimeText    = new HtmlInputText(form, "toTime",   size, toTime);

    // Set appropriate defaults
    if (timeframe.equals("range"))
      radioRange.setChecked(true);
    else {
      if (timeframe.equals("restart"))
        radioRestart.setChecked(true);
      else
        radioAll.setChecked(true);

      // Disable this stuff
      fromDateText.setDisabled(true);
      toDateText.setDisabled(true);
      fromTimeText.setDisabled(true);
      toTimeText.setDisabled(true);
    }

    // Create an embedded table that is all about time.
    HtmlTable        labelsTab = new HtmlTable();

    // Radio button in column one, label spanning two columns
    labelsTab.addRow();
    labelsTab.addCell(radioAll);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.addCell(frameAllLabel);
    labelsTab.currentCell().setColumnSpan(2);

    labelsTab.addRow();
    labelsTab.addCell(radioRestart);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.addCell(frameRstrtLabel);
    labelsTab.currentCell().setColumnSpan(2);

    labelsTab.addRow();
    labelsTab.addCell(radioRange);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.addCell(frameRangeLabel);
    labelsTab.currentCell().setColumnSpan(2);

    // Date
    labelsTab.addRow();
    // The empty first cell lines the date and time rows up under the radio labels.
    labelsTab.addCell();
    labelsTab.addCell(dateLabel);
    labelsTab.addCell(fromDateText);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.currentCell().add(toLabel);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.currentCell().add(toDateText);

    // Time
    labelsTab.addRow();
    labelsTab.addCell();
    labelsTab.addCell(timeLabel);
    labelsTab.addCell(fromTimeText);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.currentCell().add(toLabel);
    labelsTab.currentCell().add("&nbsp;");
    labelsTab.currentCell().add(toTimeText);

    // Timeframe label
    table.addRow();
    table.addCell(new HtmlBold(frameLable));
    table.currentCell().setVerticalAlignmentTop();
    table.addCell(labelsTab);

    // Message type check boxes
    table.addRow();
    table.addCell(new HtmlBold(typeLabel));
    table.currentCell().setVerticalAlignmentTop();
    HtmlInputCheckBox  infoCheckBox   = new HtmlInputCheckBox(form, "infoMsgs",   "Y", infoChecked);
    HtmlInputCheckBox  traceCheckBox  = new HtmlInputCheckBox(form, "traceMsgs",  "Y", traceChecked);
    HtmlInputCheckBox  warnCheckBox   = new HtmlInputCheckBox(form, "warnMsgs",   "Y", warnChecked);
    HtmlInputCheckBox  errorCheckBox  = new HtmlInputCheckBox(form, "errorMsgs",  "Y", errorChecked);
    HtmlInputCheckBox  abortCheckBox  = new HtmlInputCheckBox(form, "abortMsgs",  "Y", abortChecked);
    table.addCell(infoCheckBox);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(new HtmlSmall(infoTypeLabel));
    table.currentCell().add(new HtmlBreak());
    table.currentCell().add(traceCheckBox);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(new HtmlSmall(traceTypeLabel));
    table.currentCell().add(new HtmlBreak());
    table.currentCell().add(warnCheckBox);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(new HtmlSmall(warnTypeLabel));
    table.currentCell().add(new HtmlBreak());
    table.currentCell().add(errorCheckBox);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(new HtmlSmall(errorTypeLabel));
    table.currentCell().add(new HtmlBreak());
    table.currentCell().add(abortCheckBox);
    table.currentCell().add("&nbsp;");
    table.currentCell().add(new HtmlSmall(abortTypeLabel));
    table.currentCell().setVerticalAlignmentTop();

    // Thread name
    table.addRow();
    table.addCell(new HtmlBold(thrdLable));
    table.addCell(new HtmlInputText(form, "threadName", 30, threadName));

    // Message text
    table.addRow();
    table.addCell(new HtmlBold(msgLable));
    table.addCell(new HtmlInputText(form, "messageText", 30, messageText));

    // Lines per page
    table.addRow();
    table.addCell(new HtmlBold(pageLable));
    // Shows the parsed number, so a trimmed or defaulted value is what the user sees.
    table.addCell(new HtmlInputText(form, "linesPerPage", 5, Converter.integerToString(numLinesPerPage)));

    return(table);
  }
}
