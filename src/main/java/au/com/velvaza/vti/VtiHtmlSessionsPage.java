/*
 * Builds the administration page that lists the connection manager's sessions, one row each,
 * sorted by local session ID, with a Close link on every row and either paging or show-all
 * controls. The constructor first settles the page number from the request, then closes any
 * session named in closeSessionId, then builds the sessions table, and only after that builds the
 * button rows. That order matters because the table pass sets hasPreviousPage and hasNextPage,
 * which decide whether Previous and Next appear. Every button and link drives one form whose
 * hidden fields (command, goToPage, showAll, closeSessionId, pageNumber) carry the user's choice
 * into the next request.
 */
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
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.Sorter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/*
 *   ===============================================================================
 *   
 *   Sessions Screen
 *   
 *   Purpose:
 *   
 *   The HTML sessions screen shows information about the sessions 
 *   currently held by the connection manager.
 *   
 *   ===============================================================================
 */
public final class VtiHtmlSessionsPage extends VtiHtmlDocument {
	
	/**
	 * Counts the button rows built so far, so that each row names its go-to-page text box
	 * uniquely, for example goToPage1 and goToPage2 when both rows are shown.
	 */
	private int buttonTableCount = 0;
	private boolean previousRequested = false;
	private boolean nextRequested = false;
	/**
	 * True once the table pass meets a sorted session after the shown range; it adds a Next button
	 * to the button rows.
	 */
	private boolean hasNextPage = false;
	private int pageCount = 0;
	private int pageNumber = 0;
	/**
	 * Stays 0 in show-all mode; only the paged branches use it for arithmetic.
	 */
	private int pageSize = 0;
	/**
	 * True once the table pass skips a sorted session before the shown range; it adds a Previous
	 * button to the button rows.
	 */
	private boolean hasPreviousPage = false;
	private boolean showAll = false;
	
	public VtiHtmlSessionsPage(HttpRequest request, boolean headerFooter, int buttonPosition, int maxPageSize, boolean goToRequested, boolean nextRequested, boolean previousRequested)
	throws
	HttpBadRequestException {
		super(request, headerFooter);

		// Only the exact value "Y" selects show-all; a missing parameter or any other value means
		// paged mode.
		showAll = request.getParameter("showAll", "N").equals("Y");

		if (!showAll) {
			this.pageNumber = VtiHtmlDocument.getPageNumber(request);
			this.pageSize = maxPageSize;
			this.nextRequested = nextRequested;
			this.previousRequested = previousRequested;

			// Go to page.
			int newPageNumber = 0;
			// A go-to request must carry a number in goToPage. Blank text is rejected with one
			// message, while text that does not parse or is below 1, such as "abc" or "0", is
			// rejected with another that quotes the entered value.
			if (goToRequested) {
				String goToPageNumber = request.getParameter("goToPage", "");
				if (goToPageNumber.equals("")) {
					throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
				}

				try {
					newPageNumber = Integer.parseInt(goToPageNumber.trim());
					if (newPageNumber < 1) {
						throw new NumberFormatException();
					}
				}
				catch (NumberFormatException nfe) {
					throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", goToPageNumber);
				}
			}

			// An explicit page wins over Next, and Next wins over Previous; newPageNumber of 0
			// means no go-to was asked for.
			if (newPageNumber != 0) {
				this.pageNumber = newPageNumber;
			}
			else if (this.nextRequested) {
				this.pageNumber++;
			}
			else if (this.previousRequested) {
				this.pageNumber--;
			}

			// Only the low end is clamped, so Previous on page 1 stays on page 1. A number past
			// the last page is kept, and the table then shows the no-sessions message.
			if (this.pageNumber < 1) {
				this.pageNumber = 1;
			}
		}

		// Check if a session needs to be closed.
		String closeSessionId = request.getParameter("closeSessionId");
		// The close runs before the table is built, so the closed session no longer appears in the
		// list. Its connection thread is halted first, then the host side is disconnected, then
		// the manager drops the session; an ID the manager does not know is ignored.
		if (closeSessionId != null && !closeSessionId.equals("")) {
			VtiSession session = VtiConnectionManager.getSession(closeSessionId);
			if (session != null) {
				Connection connection = session.getConnection();
				if (connection != null) {
					connection.halt();
				}

				session.disconnectFromHost(true);
				VtiConnectionManager.removeSession(session);
			}
		}

		HtmlForm form = new HtmlForm(new HtmlURL(this.requestHostURL_));
		HtmlTable headerTable = super.getHeaderTable();
		// This must run before getButtonTable, because it sets the Previous and Next flags that
		// the button rows read.
		HtmlTable sessionsTable = this.getSessionsTable();

		HtmlTable table = new HtmlTable();
		table.setAlignmentCenter();
		table.addCell(headerTable);

		// Button position 1 shows buttons at the bottom only, 2 at the top only.
		if (buttonPosition != 1) {
			HtmlTable buttonsTable = this.getButtonTable(form);
			table.addRow();
			table.addCell(buttonsTable);
		}

		table.addRow();
		table.addCell(sessionsTable);

		if (buttonPosition != 2) {
			HtmlTable buttonsTable = this.getButtonTable(form);
			table.addRow();
			table.addCell(buttonsTable);
		}

		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		form.add(new HtmlInputHidden(form, "screen", "Sessions"));
		form.add(new HtmlInputHidden(form, "command", "GoToPage"));
		// Starts as "0"; the Go To Page script copies its own row's text box into this field
		// before submitting. The mode-switch and Close scripts overwrite command with Sessions.
		form.add(new HtmlInputHidden(form, "goToPage", "0"));
		form.add(new HtmlInputHidden(form, "showAll", this.showAll ? "Y" : "N"));
		// Left empty, so only a Close link, which fills it in, causes a session to be closed on
		// the next request.
		form.add(new HtmlInputHidden(form, "closeSessionId"));

		if (!this.showAll) {
			// The current page is posted back only in paged mode.
			form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(this.pageNumber)));
		}

		form.add(table);
		this.add(form);
	}
	
	/*
	 *   ===============================================================================
	 *   
	 *   This returns the session button table.
	 *   
	 *   ===============================================================================
	 */
	private final HtmlTable getButtonTable(HtmlForm form) {
		// Incremented before use, so the first row gets suffix 1 and the second gets 2. The Go To
		// Page script and its text box share that suffix, so each button reads its own box.
		++this.buttonTableCount;

		HtmlTable buttonTable = new HtmlTable();
		buttonTable.setWidth("100%");

		buttonTable.addRow();
		buttonTable.addCell();
		buttonTable.currentCell().setAlignmentCenter();

		// Show-all mode offers only a switch back to paging. Paged mode offers Show All and
		// go-to-page, plus Previous and Next wherever the table pass found sessions outside the
		// range. Both modes end with Refresh and with Back to the status screen.
		if (this.showAll) {
			String pageModeWidgetLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
			HtmlInputButton pageModeButton = new HtmlInputButton(form, "button", pageModeWidgetLabel);
			pageModeButton.setOnClick("document.form.showAll.value='N';document.form.command.value='Sessions';document.form.submit();");
			buttonTable.currentCell().add(pageModeButton);
			buttonTable.currentCell().add("&nbsp;");
		}
		else {
			String showAllCheckboxLabel = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
			HtmlInputButton showAllCheckboxButton = new HtmlInputButton(form, "button", showAllCheckboxLabel);
			showAllCheckboxButton.setOnClick("document.form.showAll.value='Y';document.form.command.value='Sessions';document.form.submit();");
			buttonTable.currentCell().add(showAllCheckboxButton);
			buttonTable.currentCell().add("&nbsp;");

			String goToPageButtonLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
			HtmlInputButton goToPageButton = new HtmlInputButton(form, "button", goToPageButtonLabel);
			// Copies this row's box, for example goToPage2, into the shared hidden goToPage field
			// before submitting.
			goToPageButton.setOnClick("document.form.goToPage.value=document.form.goToPage" + this.buttonTableCount + ".value;document.form.command.value='GoToPage';document.form.submit();");
			buttonTable.currentCell().add(goToPageButton);
			buttonTable.currentCell().add("&nbsp;");

			HtmlInputText goToPageText = new HtmlInputText(form, "goToPage" + this.buttonTableCount, 5);
			buttonTable.currentCell().add(goToPageText);
			buttonTable.currentCell().add("&nbsp;");

			if (this.hasPreviousPage) {
				HtmlInputButton previousPageButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
				buttonTable.currentCell().add(previousPageButton);
				buttonTable.currentCell().add("&nbsp;");
			}

			if (this.hasNextPage) {
				HtmlInputButton nextPageButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_NEXT", "Next");
				buttonTable.currentCell().add(nextPageButton);
				buttonTable.currentCell().add("&nbsp;");
			}
		}

		HtmlInputButton refreshButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "Sessions");
		buttonTable.currentCell().add(refreshButton);
		buttonTable.currentCell().add("&nbsp;");

		HtmlInputButton backButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "Status");
		buttonTable.currentCell().add(backButton);

		return buttonTable;
	}
	
	/*
	 *   ===============================================================================
	 *   
	 *   This returns a table containing sorted information about the sessions 
	 *   held by the connection manager.
	 *   
	 *   ===============================================================================
	 */
	private final HtmlTable getSessionsTable() {
		HtmlTable sessionTable = new HtmlTable();
		sessionTable.setWidth("100%");

		// Get list of sessions.
		Enumeration sessions = VtiConnectionManager.getSessions();

		// Put the sessions into a vector to get a defined count.
		Vector vector = new Vector();
		while (sessions.hasMoreElements()) {
			vector.addElement(sessions.nextElement());
		}

		// This array fixes the slot order that sessionIndexes refers to after sorting.
		VtiSession[] sessionArray = new VtiSession[vector.size()];
		vector.copyInto(sessionArray);

		// Sort the sessions by local session ID.
		String[] sessionIDs = new String[sessionArray.length];
		int[] sessionIndexes = new int[sessionArray.length];
		for (int i=0; i<sessionArray.length; ++i) {
			sessionIDs[i] = sessionArray[i].getLocalSessionId();
			sessionIndexes[i] = i;
		}

		// After the sort, sessionIndexes maps each sorted position to a slot in sessionArray. The
		// loop below reads rows through that map, and paging counts sorted positions, not array
		// slots.
		Sorter.sort(sessionIDs, sessionIndexes);

		boolean sessionsShown = false;
		int startingIndex = 0;
		int endingIndex = 0;

		// Show-all uses Integer.MAX_VALUE as the end so that no position is excluded. In paged
		// mode, page 3 with a size of 10 gives a start of 20 and an end of 30, covering positions
		// 20 to 29.
		if (this.showAll) {
			startingIndex = 0;
			endingIndex = Integer.MAX_VALUE;
		}
		else {
			startingIndex = (this.pageNumber-1) * this.pageSize;
			endingIndex = startingIndex + this.pageSize; 
		}

		HtmlTableCell headerCell = null;

		// Add session info to the table.
		for (int sessionIndex=0; sessionIndex<sessionArray.length; ++sessionIndex) {
			VtiSession session = sessionArray[sessionIndexes[sessionIndex]];

			// Positions before the range only record that a previous page exists, and positions
			// from the end onward record that a next page exists; the loop keeps scanning rather
			// than stopping.
			if (sessionIndex < startingIndex) {
				this.hasPreviousPage = true;
				continue;
			}
			else if (sessionIndex >= endingIndex) {
				this.hasNextPage = true;
				continue;
			}

			// Add column headers.
			if (!sessionsShown) {
				// Headings are added only when the first in-range session is found, so a page with
				// no rows gets the message instead of bare headings. The title spans 9 columns:
				// eight labelled columns plus one unlabelled column for the Close link.
				String headerLabel = Resources.get("VTI_HTML_HEADING_SESSIONS");
				String columnLabel1 = Resources.get("VTI_HTML_COLUMN_SESSION_LOCAL_SESSION_ID");
				String columnLabel2 = Resources.get("VTI_HTML_COLUMN_SESSION_HOST_SESSION_ID");
				String columnLabel3 = Resources.get("VTI_HTML_COLUMN_SESSION_THREAD_NAME");
				String columnLabel4 = Resources.get("VTI_HTML_COLUMN_SESSION_USER_ID");
				String columnLabel5 = Resources.get("VTI_HTML_COLUMN_SESSION_APPLICATION");
				String columnLabel6 = Resources.get("VTI_HTML_COLUMN_SESSION_VERSION");
				String columnLabel7 = Resources.get("VTI_HTML_COLUMN_SESSION_DEVICE");
				String columnLabel8 = Resources.get("VTI_HTML_COLUMN_SESSION_LAST_ACCESSED");

				// headerCell is kept so that paged mode can later replace the title with one that
				// shows the page number and page count.
				headerCell = sessionTable.addCell(new HtmlBold(headerLabel));
				sessionTable.currentCell().setColumnSpan(9);
				sessionTable.currentCell().setAlignmentCenter();

				sessionTable.addRow();
				sessionTable.addCell("&nbsp;");

				sessionTable.addRow();
				sessionTable.addCell(new HtmlBold(columnLabel1));

				sessionTable.addCell(new HtmlBold(columnLabel2));
				sessionTable.currentCell().setAlignmentCenter();

				sessionTable.addCell(new HtmlBold(columnLabel3));
				sessionTable.addCell(new HtmlBold(columnLabel4));
				sessionTable.addCell(new HtmlBold(columnLabel5));

				sessionTable.currentCell().setAlignmentCenter();

				sessionTable.addCell(new HtmlBold(columnLabel6));
				sessionTable.currentCell().setAlignmentCenter();

				sessionTable.addCell(new HtmlBold(columnLabel7));
				sessionTable.currentCell().setAlignmentCenter();

				sessionTable.addCell(new HtmlBold(columnLabel8));

				sessionTable.addCell();

				sessionsShown = true;
			}

			Thread thread = session.getConnection();
			String threadName;
			// A session without a connection shows an empty thread name.
			if (thread == null) {
				threadName = "";
			}
			else {
				threadName = thread.getName();
			}

			VtiHeaderInfo headerInfo = session.getHeaderInfo();
			String applicationString = Converter.integerToString(headerInfo.getApplicationNumber());
			String versionString = Converter.integerToString(headerInfo.getVersionNumber());
			String deviceString = Converter.integerToString(headerInfo.getDeviceNumber());
			// The application, version and device numbers are padded with '0' to three characters.
			applicationString = StringUtil.stringPad(applicationString, 3, '0', true);
			versionString = StringUtil.stringPad(versionString, 3, '0', true);
			deviceString = StringUtil.stringPad(deviceString, 3, '0', true);

			// Add session info to the table.
			sessionTable.addRow();
			sessionTable.addCell(session.getLocalSessionId());
			sessionTable.addCell(Converter.integerToString(headerInfo.getSessionId()));
			sessionTable.currentCell().setAlignmentCenter();
			sessionTable.addCell(threadName);
			sessionTable.addCell(headerInfo.getUserId());
			sessionTable.addCell(applicationString);
			sessionTable.currentCell().setAlignmentCenter();
			sessionTable.addCell(versionString);
			sessionTable.currentCell().setAlignmentCenter();
			sessionTable.addCell(deviceString);
			sessionTable.currentCell().setAlignmentCenter();

			String lastAccessedDate = DateFormatter.format(VtiServer.getDateTimeFormat(), session.getLastAccessed());
			// Non-breaking spaces keep the date and time on one line within the cell.
			lastAccessedDate = StringUtil.stringReplace(lastAccessedDate, " ", "&nbsp;");
			sessionTable.addCell(lastAccessedDate);

			String closeLabel = Resources.get("VTI_HTML_WIDGET_CLOSE");
			HtmlAnchor closeAnchor = new HtmlAnchor(closeLabel, new HtmlURL(this.requestHostURL_));

			// The script posts command Sessions with this row's local ID in closeSessionId, so the
			// constructor closes that session on the next request. The final return false stops
			// the browser from following the anchor's own URL.
			StringBuffer clickScript = new StringBuffer();
			clickScript.append("document.form.command.value='Sessions';");
			clickScript.append("document.form.closeSessionId.value='");
			clickScript.append(session.getLocalSessionId());
			clickScript.append("';document.form.submit();");
			clickScript.append("return false;");

			closeAnchor.setOnClick(clickScript.toString());
			// Clears the browser status bar text while the pointer is over the link.
			closeAnchor.setOnMouseOver("status='';return true;");
			sessionTable.addCell(closeAnchor);
		}

		if (sessionsShown) {
			if (!this.showAll) {
				// The page count rounds up and counts every session, not just the shown ones. For
				// example, 25 sessions at 10 per page gives 2 with a remainder of 5, so 3 pages.
				this.pageCount = sessionArray.length / this.pageSize;
				if (sessionArray.length % this.pageSize != 0) {
					++this.pageCount;
				}

				if (this.pageCount == 0) {
					this.pageCount = 1;
				}

				// Only paged mode rewrites the title with the page number and page count; show-all
				// keeps the plain heading.
				String headerLabelFormat = Resources.get("VTI_HTML_HEADING_SESSIONS_PG", Converter.integerToString(this.pageNumber), Converter.integerToString(this.pageCount));
				headerCell.removeAll();
				headerCell.add(new HtmlBold(headerLabelFormat));
			}
		}
		else {
			// Reached when no session falls in range, either because the manager holds none or
			// because the page number is past the last page.
			String noSessionsMessage = Resources.get("VTI_HTML_MSGFMT_NO_SESSIONS");
			sessionTable.addRow();
			sessionTable.addCell(noSessionsMessage);
			sessionTable.currentCell().setAlignmentCenter();
		}

		return sessionTable;
	}
}
