package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HtmlEncoder;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlTableCell;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
	The VtiHtmlLogDetailPage class is used to generate the HTML to display the
	detail (e.g. a list of the messages in the log file).  The generated form
	will have the following form fields as a minimum:
	<ul>
		<li>command (init to "GoToPage")</li>
		<li>goToPage (init to "0")</li>
		<li>showAll (init to "Y" or "N")</li>
		<li>logFileName</li>
		<li>timeframe (entire or restart or range)</li>
		<li>fromDate (optional)</li>
		<li>toDate (optional)</li>
		<li>fromTime (optional)</li>
		<li>toTime (optional)</li>
		<li>infoMsgs (Y or blank)</li>
		<li>traceMsgs (Y or blank)</li>
		<li>warnMsgs (Y or blank)</li>
		<li>errorMsgs (Y or blank)</li>
		<li>abortMsgs (Y or blank)</li>
		<li>threadName (optional text)</li>
		<li>messageText (optional text)</li>
		<li>linesPerPage (default is defined by caller)</li>
		<li>previousScreen</li>
		<li>pageNumber (only if not showAll)</li>
	</ul>
*/
public final class VtiHtmlLogDetailPage
	extends VtiHtmlDocument
{
	//===========================================================================
	//= DATA MEMBERS
	//===========================================================================

	/** Button table count, for generating unique goToPage names. */
	private int buttonTableCount_ = 0;

	/** Earliest date to select, or -1 if none. */
	private int      fromDateInt_ = -1;

	/** Latest date to select, or -1 if none. */
	private int      toDateInt_ = -1;

	/** Earliest time to select, or -1 if none. */
	private int      fromTimeInt_ = -1;

	/** Latest time to select, or -1 if none. */
	private int      toTimeInt_ = -1;

	/** Show info messages. */
	private boolean showInfoMsgs_;

	/** Show trace messages. */
	private boolean showTraceMsgs_;

	/** Show warning messages. */
	private boolean showWarnMsgs_;

	/** Show error messages. */
	private boolean showErrorMsgs_;

	/** Show abort messages. */
	private boolean showAbortMsgs_;

	/** Thread name filter. */
	private String  threadNameFilter_;

	/** Message text filter. */
	private String  messageTextFilter_;

	/** Show all pages? */
	private boolean showAll_;

	/** Page count. */
	private int     pageCount_;

	/** Page number (1-n). */
	private int     pageNumber_;

	/** Lines per page (used only if showAll is false). */
	private int     linesPerPage_;

	/** Has next page? */
	private boolean hasNextPage_ = false;

	/** Has previous page? */
	private boolean hasPreviousPage_ = false;

	/** Log file name, relative to the log file directory. */
	private String  logFileName_;

	//===========================================================================
	//= CONSTRUCTORS
	//===========================================================================

	/**
		Constructs a VtiHtmlLogDetailPage object.

		@param	request	The request for this page.

		@param	fullPage	Generates the full page (true) or just the
			&lt;body&gt; section (false).

		@param	buttonPosition		=0 for both top and bottom, =1 for bottom
			only, =2 for top only.

		@param	defaultLinesPerPage		The initial lines-per-page count to
			use if one is not included in the request parameters.

		@param	requirePageNumber	True if a page number or current page
			refresh command is required, false if the caller has provided
			an option for just paging through the results.

		@param	nextPage			True to move to the next page.

		@param	previousPage		True to move to the previous page.

		@exception	HttpBadRequestException
			Thrown if the request has invalid parameters.
	*/
	public VtiHtmlLogDetailPage(
		HttpRequest request,
		boolean     fullPage,
		int         buttonPosition,
		int         defaultLinesPerPage,
		boolean     requirePageNumber,
		boolean     nextPage,
		boolean     previousPage)
		throws      HttpBadRequestException
	{
		super(request, fullPage);

		// Obtain request parameters.
		showAll_ = request.getParameter("showAll", "N").equals("Y");
		String  logFileName = request.getParameter("logFileName", "");
		String  timeframe = request.getParameter("timeframe", "");
		String  infoMsgs = request.getParameter("infoMsgs", "N");
		String  traceMsgs = request.getParameter("traceMsgs", "N");
		String  warnMsgs = request.getParameter("warnMsgs", "N");
		String  errorMsgs = request.getParameter("errorMsgs", "N");
		String  abortMsgs = request.getParameter("abortMsgs", "N");
		String  threadName = request.getParameter("threadName", "");
		String  messageText = request.getParameter("messageText", "");
		String  linesPerPage = request.getParameter(
			"linesPerPage", Converter.integerToString(defaultLinesPerPage));
		String  goToPage = request.getParameter("goToPage", "0");
		String  previousScreen = request.getParameter("previousScreen", "");

		// If no log file specified, use the currently open log file.
		if (logFileName == null  ||  logFileName.equals("")) {
			logFileName = VtiServer.getLogFileName();
		}

		// If a range was specified, check the parameters.

		String fromDate = "";
		String toDate = "";
		String fromTime = "";
		String toTime = "";

		if (timeframe.equals("restart")) {
			Date startDateTime = VtiServer.getStartDateTime();

			fromDateInt_ = DateFormatter.getDateAsInt(startDateTime);
			fromTimeInt_ = DateFormatter.getTimeAsInt(startDateTime);

			fromDate = DateFormatter.format(VtiServer.getDateFormat(),
				startDateTime);
			fromTime = DateFormatter.format(VtiServer.getTimeFormat(),
				startDateTime);
		} else if (timeframe.equals("range")) {
			fromDate = request.getParameter("fromDate", "");
			toDate   = request.getParameter("toDate", "");
			fromTime = request.getParameter("fromTime", "");
			toTime   = request.getParameter("toTime", "");

			try {
				if (!fromDate.equals("")) {
					Date date = DateFormatter.parseDate(fromDate);
					fromDateInt_ = DateFormatter.getDateAsInt(date);
					fromDate = DateFormatter.format(
						VtiServer.getDateFormat(), date);
				}

				if (!toDate.equals("")) {
					Date date = DateFormatter.parseDate(toDate);
					toDateInt_ = DateFormatter.getDateAsInt(date);
					toDate = DateFormatter.format(
						VtiServer.getDateFormat(), date);
				}

				if (!fromTime.equals("")) {
					Date date = DateFormatter.parseTime(fromTime);
					fromTimeInt_ = DateFormatter.getTimeAsInt(date);
					fromTime = DateFormatter.format(
						VtiServer.getTimeFormat(), date);
				}

				if (!toTime.equals("")) {
					Date date = DateFormatter.parseTime(toTime);
					toTimeInt_ = DateFormatter.getTimeAsInt(date);
					toTime = DateFormatter.format(
						VtiServer.getTimeFormat(), date);
				}
			} catch (DateParseException parseError) {
				throw new HttpBadRequestException(parseError.getMessage());
			}
		}

		// Check other parameters.
		boolean showInfo  = infoMsgs.equalsIgnoreCase("Y"); 
		boolean showTrace = traceMsgs.equalsIgnoreCase("Y"); 
		boolean showWarn  = warnMsgs.equalsIgnoreCase("Y"); 
		boolean showError = errorMsgs.equalsIgnoreCase("Y"); 
		boolean showAbort = abortMsgs.equalsIgnoreCase("Y"); 

		// Check lines per page.
		int linesPerPageInt;
		if (linesPerPage.equals("")) {
			linesPerPageInt = defaultLinesPerPage;
		} else {
			try {
				linesPerPageInt = Integer.parseInt(linesPerPage.trim());
				if (linesPerPageInt < 1) {
					throw new NumberFormatException();
				}
			} catch (NumberFormatException badNumberError) {
				linesPerPageInt = defaultLinesPerPage;
			}
		}

		// Save the data members in the object.
		logFileName_ = logFileName;
		showInfoMsgs_ = showInfo;
		showTraceMsgs_ = showTrace;
		showWarnMsgs_ = showWarn;
		showErrorMsgs_ = showError;
		showAbortMsgs_ = showAbort;
		threadNameFilter_ = threadName;
		messageTextFilter_ = messageText;

		// Process page turning request.
		if (!showAll_) {
			linesPerPage_ = linesPerPageInt;

			// Decide which page we're going to.
			pageNumber_ = getPageNumber(request);

			int newPageNumber = 0;  // =0 if no page number specified

			// If a page number is required then take it from the
			// goToPage value.
			if (requirePageNumber) {
				if (goToPage.equals("")) {
					throw new HttpBadRequestException(
						"!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
				}

				// If a page number was given, try to parse it.
				try {
					newPageNumber = Integer.parseInt(goToPage.trim());
					if (newPageNumber < 1) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException badNumberError) {
					throw new HttpBadRequestException(
						"!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER",
						goToPage);
				}
			}

			// Finally apply the change.
			if (newPageNumber != 0) {
				pageNumber_ = newPageNumber;
			} else if (nextPage) {
				++pageNumber_;
			} else if (previousPage) {
				--pageNumber_;
			}

			if (pageNumber_ < 1) {
				pageNumber_ = 1;
			}
		}

		// Default the previous screen if none was given.
		if (previousScreen.length() == 0) {
			previousScreen = "LogSearch";
		}

		// Set up the form components.
		HtmlForm  form = new HtmlForm(new HtmlURL(requestHostURL_));
		HtmlTable headerTable = super.getHeaderTable();
		HtmlTable logTable = getLogTable();
		HtmlTable table = new HtmlTable();

		table.setAlignmentCenter();
		table.addCell(headerTable);

		if (buttonPosition != 1) {
			HtmlTable buttonTable = getButtonTable(form, previousScreen);
			table.addRow();
			table.addCell(buttonTable);
		}

		table.addRow();
		table.addCell(logTable);

		if (buttonPosition != 2) {
			HtmlTable buttonTable = getButtonTable(form, previousScreen);
			table.addRow();
			table.addCell(buttonTable);
		}

		// Hidden fields that carry the current settings with each submit.
		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		form.add(new HtmlInputHidden(form, "screen", "LogDetail"));
		form.add(new HtmlInputHidden(form, "command", "GoToPage"));
		form.add(new HtmlInputHidden(form, "goToPage", "0"));
		form.add(new HtmlInputHidden(form, "showAll", showAll_ ? "Y" : "N"));
		form.add(new HtmlInputHidden(form, "logFileName", logFileName));
		form.add(new HtmlInputHidden(form, "timeframe", timeframe));
		form.add(new HtmlInputHidden(form, "fromDate", fromDate));
		form.add(new HtmlInputHidden(form, "toDate", toDate));
		form.add(new HtmlInputHidden(form, "fromTime", fromTime));
		form.add(new HtmlInputHidden(form, "toTime", toTime));
		form.add(new HtmlInputHidden(form, "infoMsgs", showInfo ? "Y" : ""));
		form.add(new HtmlInputHidden(form, "traceMsgs", showTrace ? "Y" : ""));
		form.add(new HtmlInputHidden(form, "warnMsgs", showWarn ? "Y" : ""));
		form.add(new HtmlInputHidden(form, "errorMsgs", showError ? "Y" : ""));
		form.add(new HtmlInputHidden(form, "abortMsgs", showAbort ? "Y" : ""));
		form.add(new HtmlInputHidden(form, "threadName", threadName));
		form.add(new HtmlInputHidden(form, "messageText", messageText));
		form.add(new HtmlInputHidden(form, "linesPerPage",
			Converter.integerToString(linesPerPageInt)));
		form.add(new HtmlInputHidden(form, "previousScreen", previousScreen));
		if (!showAll_) {
			form.add(new HtmlInputHidden(form, "pageNumber",
				Converter.integerToString(pageNumber_)));
		}

		form.add(table);

		// Add the form HTML to the page.
		add(form);
	}

	//===========================================================================
	//= PRIVATE METHODS
	//===========================================================================

	/**
		Returns a table containing the page-turning buttons.

		@param	form		Form.

		@param	backScreen	Back (return) screen name
			(e.g. "LogSearch").

		@return	The button table.
	*/
	private final HtmlTable getButtonTable(
		HtmlForm form, String backScreen)
	{
		++buttonTableCount_;

		// Initialize the table.
		HtmlTable  table = new HtmlTable();
		String     onClick;
		HtmlInputButton  button;

		// Set up and format the table.
		table.setWidth("100%");
		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();

		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();

		if (showAll_) {

			// Add "Page Mode" button if showing all pages.
			String modeLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
			button = new HtmlInputButton(form, "button", modeLabel);
			onClick  = "document.form.showAll.value='N';" +
					   "document.form.command.value='LogDetail';" +
					   "document.form.submit();";

			button.setOnClick(onClick);
			table.currentCell().add(button);
			table.currentCell().add("&nbsp;");
		} else {

			// Add show-all-pages button, go-to-page button with inlined page
			// number text field, and next-page and previous-page buttons
			// where such pages exist.
			String showAllLabel   = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
			String showAllWarning = Resources.get(
				"VTI_HTML_MSGFMT_SHOW_ALL_WARNING");

			button = new HtmlInputButton(form, "button", showAllLabel);
			onClick  = "if (confirm('" + showAllWarning + "')) { " +
					   "document.form.showAll.value='Y';" +
					   "document.form.command.value='LogDetail';" +
					   "document.form.submit(); }";

			button.setOnClick(onClick);
			table.currentCell().add(button);
			table.currentCell().add("&nbsp;");

			String goToPageLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
			button = new HtmlInputButton(form, "button", goToPageLabel);
			onClick  = "document.form.goToPage.value=" +
					   "document.form.goToPage" + buttonTableCount_ +
					   ".value;" +
					   "document.form.command.value='GoToPage';" +
					   "document.form.submit();";

			button.setOnClick(onClick);
			table.currentCell().add(button);
			table.currentCell().add("&nbsp;");

			HtmlInputText input = new HtmlInputText(
				form, "goToPage" + buttonTableCount_, 5);
			table.currentCell().add(input);
			table.currentCell().add("&nbsp;");

			if (hasPreviousPage_) {
				button = makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS",
					"Previous");
				table.currentCell().add(button);
				table.currentCell().add("&nbsp;");
			}

			if (hasNextPage_) {
				button = makeStandardButton(form, "VTI_HTML_WIDGET_NEXT",
					"Next");
				table.currentCell().add(button);
				table.currentCell().add("&nbsp;");
			}
		}

		// Add remaining standard buttons that are common to all pages.

		// Refresh button.
		button = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH",
			"LogDetail");
		table.currentCell().add(button);
		table.currentCell().add("&nbsp;");

		// Add back button.
		button = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", backScreen);
		table.currentCell().add(button);

		return table;
	}

	/**
		Checks whether a file lies within a directory (or one of its
		subdirectories).

		@param	directory	The directory.

		@param	file		The file.

		@return	True if the file is located within the directory.

		@exception	IOException
			Thrown if the paths cannot be resolved.
	*/
	private static boolean isWithinDirectory(File directory, File file)
		throws IOException
	{
		File base = directory.getCanonicalFile();
		for (File parent = file.getCanonicalFile().getParentFile();
			parent != null; parent = parent.getParentFile())
		{
			if (parent.equals(base)) {
				return true;
			}
		}
		return false;
	}
	

	//===========================================================================
	//= PUBLIC METHODS
	//===========================================================================

	/**
		Gets a table containing the selected messages of the log file.
	
		@return	The table.
	*/
	public final HtmlTable getLogTable() {
		// Set up table.
		HtmlTable table = new HtmlTable();
		table.setWidth("100%");

		String heading         = Resources.get("VTI_HTML_HEADING_LOG_FILE_MSG_LISTING");

		String msgTypeInfo     = Resources.get("ECSSDK_LABEL_LOGTYPE_INFO");
		String msgTypeTrace    = Resources.get("ECSSDK_LABEL_LOGTYPE_TRACE");
		String msgTypeWarn     = Resources.get("ECSSDK_LABEL_LOGTYPE_WARN");
		String msgTypeError    = Resources.get("ECSSDK_LABEL_LOGTYPE_ERROR");
		String msgTypeAbort    = Resources.get("ECSSDK_LABEL_LOGTYPE_ABORT");

		table.addRow();
		HtmlTableCell cell = table.addCell(new HtmlBold(heading));
		cell.setAlignmentCenter();
		cell.setColumnSpan(5);

		// Add a blank line.
		table.addRow();
		table.addCell("&nbsp;");
		table.addRow();


		// Convert the thread name filter and message text filter to lower case
		// (so we can do case-insensitive matching).
		String threadNameFilter = threadNameFilter_.toLowerCase();
		String messageTextFilter = messageTextFilter_.toLowerCase();

		// List the file contents using the list settings.

		String lastDateText       = null;
		String lastTimeText       = null;
		String lastMessageTypeId  = null;
		String lastThreadName     = null;

		String logFileDirectory   = VtiServer.getLogFileDirectory();
		File   file               = new File(logFileDirectory, logFileName_);
		FileInputStream fileInputStream              = null;
		UnicodeCapableInputStreamReader reader       = null;
        BufferedReader     bufferedReader   = null;
		boolean headingAdded = false;

		try {
			if (!isWithinDirectory(new File(logFileDirectory, "."), file)) {
				throw new FileNotFoundException(logFileName_);
			}

			fileInputStream  = new FileInputStream(file);
			reader           = new UnicodeCapableInputStreamReader(fileInputStream);
			bufferedReader   = new BufferedReader(reader);

			int startLine = 0;
			int endLine = Integer.MAX_VALUE;

			if (!showAll_) {
				startLine = ((pageNumber_ - 1) * linesPerPage_);
				endLine = startLine + linesPerPage_;
			}

			int lineNumber = 0;

			while (true) {

				// Get the next line.
				String origLineText = bufferedReader.readLine();

				// If NULL then we're done.
				if (origLineText == null) {
					break;
				}

				// Parse the line into its components.
				String lineText       = origLineText;
				String dateText       = "";
				String timeText       = "";
				String messageTypeId  = "";
				String threadName     = "";
				String messageText    = "";
				boolean startOfRecord = false;

				// Get first field (date).
				int pos = lineText.indexOf(' ');
				if (pos >= 0) {
					dateText = lineText.substring(0, pos).trim();
					lineText = lineText.substring(pos).trim();

					// Get second field (time).
					pos = lineText.indexOf(' ');
					if (pos >= 0) {
						timeText = lineText.substring(0, pos).trim();
						lineText = lineText.substring(pos).trim();

						// Get third field (message ID).
						pos = lineText.indexOf(' ');
						if (pos >= 0) {
							messageTypeId = lineText.substring(0, pos).trim();
							if (messageTypeId.endsWith(":")) {
								messageTypeId = messageTypeId.substring(0,
									messageTypeId.length() - 1);
							}
							lineText = lineText.substring(pos).trim();

							// Get fourth field (thread name).
							pos = lineText.indexOf(' ');
							if (pos < 0) {
								threadName = lineText;
								messageText = "";
							} else {
								threadName = lineText.substring(0, pos).trim();
								messageText = lineText.substring(pos).trim();
							}

							// Remove delimiters around thread name if they are
							// there.
							if (threadName.length() >= 3  &&
								threadName.startsWith("[")  &&
								threadName.endsWith("]"))
							{
								threadName = threadName.substring(1,
									threadName.length() - 1);
								startOfRecord = true;
							}
						}
					}
				}

				if (startOfRecord) {
					lastDateText      = dateText;
					lastTimeText      = timeText;
					lastMessageTypeId = messageTypeId;
					lastThreadName    = threadName;
				} else if (lastDateText == null) {
					continue;
				} else {
					// Continuation line: reuse the last record's fields.
					dateText      = lastDateText;
					timeText      = lastTimeText;
					messageTypeId = lastMessageTypeId;
					threadName    = lastThreadName;
					messageText   = origLineText;
				}

				// Date and time range filters.
				int dateInt = -1;
				if (fromDateInt_ >= 0  ||  toDateInt_ >= 0) {
					Date date = null;
					try {
						date = DateFormatter.parseDate(dateText);
					} catch (DateParseException badDate) {
						continue;
					}
					dateInt = DateFormatter.getDateAsInt(date);
					if (
						(fromDateInt_ >= 0  &&  fromDateInt_ > dateInt)  ||
						(toDateInt_ >= 0  &&  toDateInt_ < dateInt))
					{
						continue;
					}
				}

				if (fromTimeInt_ >= 0  ||  toTimeInt_ >= 0) {
					Date time = null;
					try {
						time = DateFormatter.parseTime(timeText);
					} catch (DateParseException badTime) {
						continue;
					}
					int timeInt = DateFormatter.getTimeAsInt(time);
					if (
						(fromTimeInt_ >= 0  &&  fromTimeInt_ > timeInt  &&
							(fromDateInt_ < 0  ||  fromDateInt_ == dateInt))  ||
						(toTimeInt_ >= 0  &&  toTimeInt_ < timeInt  &&
							(toDateInt_ < 0  ||  toDateInt_ == dateInt)))
					{
						continue;
					}
				}

				boolean msgTypeSelected =
					(messageTypeId.equals(msgTypeInfo))    ? showInfoMsgs_  :
					(messageTypeId.equals(msgTypeTrace))   ? showTraceMsgs_ :
					(messageTypeId.equals(msgTypeWarn))    ? showWarnMsgs_  :
					(messageTypeId.equals(msgTypeError))   ? showErrorMsgs_ :
					(messageTypeId.equals(msgTypeAbort))   ? showAbortMsgs_ :
					false;

				if (!msgTypeSelected) {
					continue;
				}

				if (!threadNameFilter.equals("")  &&
					threadName.toLowerCase().indexOf(threadNameFilter) < 0)
				{
					continue;
				}

				if (!messageTextFilter.equals("")  &&
					messageText.toLowerCase().indexOf(messageTextFilter) < 0)
				{
					continue;
				}

				// Skip lines we don't want.
				if (lineNumber < startLine) {
					hasPreviousPage_ = true;
					++lineNumber;
					continue;
				}

				if (lineNumber >= endLine) {
					hasNextPage_ = true;
					++lineNumber;
					continue;
				}

				// Add heading if there are selected records.
				if (!headingAdded) {
					String lineDateHeading = Resources.get(
						"VTI_HTML_COLUMN_LOGINFO_DATE");
					String lineTimeHeading = Resources.get(
						"VTI_HTML_COLUMN_LOGINFO_TIME");
					String lineTypeHeading = Resources.get(
						"VTI_HTML_COLUMN_LOGINFO_TYPE");
					String lineThreadHeading = Resources.get(
						"VTI_HTML_COLUMN_LOGINFO_THREAD");
					String lineTextHeading = Resources.get(
						"VTI_HTML_COLUMN_LOGINFO_MESSAGE");

					table.addCell(new HtmlBold(lineDateHeading));
					table.addCell(new HtmlBold(lineTimeHeading));
					table.addCell(new HtmlBold(lineTypeHeading));
					table.addCell(new HtmlBold(lineThreadHeading));
					table.addCell(new HtmlBold(lineTextHeading));
					table.addRow();
					headingAdded = true;
				}

				// Add the line to the table.
				table.addCell(dateText);
				table.addCell(timeText);
				table.addCell(messageTypeId);
				table.addCell(threadName);
				table.addCell(HtmlEncoder.staticEncode(messageText));

				if (messageTypeId.equals("ERROR")  ||
					messageTypeId.equals("ABORT"))
				{
					table.currentRow().setBackgroundColor(HtmlColor.RED);
				} else if (messageTypeId.equals("WARN")) {
					table.currentRow().setBackgroundColor(HtmlColor.YELLOW);
				}

				// Start a new line.
				table.addRow();

				// Increment the line counter.
				++lineNumber;
			}

			// Set the page count if appropriate.
			if (!showAll_) {
				pageCount_ = lineNumber / linesPerPage_;
				if ((lineNumber % linesPerPage_) != 0) {
					++pageCount_;
				}

				if (pageCount_ == 0) {
					pageCount_ = 1;
				}
			}
		} catch (FileNotFoundException notFoundError) {
		    // File doesn't exist
        } catch (IOException readLogInfoError) {
		    // Exception reading file, stop processing.
			String readError = Resources.get(
				"VTI_HTML_MSGFMT_LOG_FILE_READ_ERROR",	logFileName_);

			table.addCell(new HtmlBold(readError));
			table.currentCell().setAlignmentCenter();
			table.currentCell().setColumnSpan(5);
			return table;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException closeError) { /* ignore */ }

			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException closeError) { /* ignore */ }

			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException closeError) { /* ignore */ }
		}

		// If no log file record info, display a message.
		if (headingAdded == false) {
			String noInfo = Resources.get("VTI_HTML_MSGFMT_NO_LOG_FILE_INFO");
			table.addCell(new HtmlBold(noInfo));
			table.currentCell().setAlignmentCenter();
			table.currentCell().setColumnSpan(5);
		} else {

			// If not showing all pages, set up the heading to include the
			// page number.
			if (!showAll_) {
				heading = Resources.get("VTI_HTML_HEADING_LOG_FILE_MSG_LISTING_PG",
					Converter.integerToString(pageNumber_),
					Converter.integerToString(pageCount_));
				cell.removeAll();
				cell.add(new HtmlBold(heading));
			}

		}

		return table;
	}
}
