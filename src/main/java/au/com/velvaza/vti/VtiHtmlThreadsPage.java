/*
 * Builds the administration page that lists the threads of the server's thread group, sorted by
 * name, showing each thread's daemon or user type and its status. The constructor settles the page
 * number from the request, builds the thread table, and then builds the button rows. The table
 * must come first because the table pass sets hasPreviousPage and hasNextPage, which decide
 * whether Previous and Next appear. The buttons drive one form whose hidden fields (command,
 * goToPage, showAll, pageNumber) carry the user's choice into the next request.
 */
package au.com.velvaza.vti;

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
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.Sorter;

/*
 *   ===============================================================================
 *   
 *   Threads Screen
 *   
 *   Purpose:
 *   
 *   The HTML threads screen shows information about the threads 
 *   in the VTI thread group.
 *   
 *   ===============================================================================
 */
public final class VtiHtmlThreadsPage extends VtiHtmlDocument {
	/**
	 * Counts the button rows so that each gets its own go-to text box name, goToPage1 then
	 * goToPage2.
	 */
	private int buttonTableCount = 0;
	private boolean showAll = false;
	private int pageSize = 0;
	private int pageNumber = 0;
	private boolean nextRequested = false;
	private boolean previousRequested = false;
	private int pageCount = 0;
	/**
	 * This flag and hasNextPage are set while the thread table is built and read when the button
	 * rows are built.
	 */
	private boolean hasPreviousPage = false;
	private boolean hasNextPage = false;
	
	public VtiHtmlThreadsPage(HttpRequest request, boolean headerFooter, int buttonPosition, int maxPageSize, boolean goToRequested, boolean nextRequested, boolean previousRequested)
	throws
	HttpBadRequestException {
		super(request, headerFooter);

		// Only the exact value "Y" selects show-all; a missing parameter means paged mode.
		this.showAll = request.getParameter("showAll", "N").equals("Y");

		if (!this.showAll) {
			this.pageNumber = VtiHtmlDocument.getPageNumber(request);
			this.pageSize = maxPageSize;
			this.nextRequested = nextRequested;
			this.previousRequested = previousRequested;

			// Go to page.
			int newPageNumber = 0;
			// Blank go-to text is rejected with one message. Unparsable text or a value below 1,
			// such as "-2", is rejected with another message that quotes what was entered.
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

			// An explicit page wins over Next, and Next wins over Previous. The result is then
			// clamped to at least 1, so Previous on page 1 stays on page 1.
			if (newPageNumber != 0) {
				this.pageNumber = newPageNumber;
			}
			else if (this.nextRequested) {
				this.pageNumber++;
			}
			else if (this.previousRequested) {
				this.pageNumber--;
			}

			if (this.pageNumber < 1) {
				this.pageNumber = 1;
			}
		}

		HtmlForm form = new HtmlForm(new HtmlURL(this.requestHostURL_));
		HtmlTable headerTable = super.getHeaderTable();
		// Built before the button rows because it sets the flags those rows read.
		HtmlTable threadTable = this.getThreadTable();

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
		table.addCell(threadTable);

		if (buttonPosition != 2) {
			HtmlTable buttonsTable = this.getButtonTable(form);
			table.addRow();
			table.addCell(buttonsTable);
		}

		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		form.add(new HtmlInputHidden(form, "screen", "Threads"));
		form.add(new HtmlInputHidden(form, "command", "GoToPage"));
		// Starts as "0"; the Go To Page script copies its own row's text box into this field
		// before submitting.
		form.add(new HtmlInputHidden(form, "goToPage", "0"));
		form.add(new HtmlInputHidden(form, "showAll", this.showAll ? "Y" : "N"));

		if (!this.showAll) {
			form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(this.pageNumber)));
		}

		form.add(table);
		this.add(form);
	}
	
	/*
	 *   ===============================================================================
	 *   
	 *   This returns the threads button table.
	 *   
	 *   ===============================================================================
	 */
	private final HtmlTable getButtonTable(HtmlForm form) {
		// Incremented first, so the first row's script and text box use suffix 1 and the second
		// row's use 2, letting each Go To Page button read its own box.
		++this.buttonTableCount;

		HtmlTable buttonTable = new HtmlTable();
		buttonTable.setWidth("100%");

		buttonTable.addRow();
		buttonTable.addCell();
		buttonTable.currentCell().setAlignmentCenter();

		// Show-all mode offers only a switch back to paging. Paged mode offers Show All and
		// go-to-page, plus Previous or Next wherever the table found threads outside the range.
		// Both modes end with Refresh and with Back to Status.
		if (this.showAll) {
			String pageModeWidgetLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
			HtmlInputButton pageModeButton = new HtmlInputButton(form, "button", pageModeWidgetLabel);
			pageModeButton.setOnClick("document.form.showAll.value='N';document.form.command.value='Threads';document.form.submit();");
			buttonTable.currentCell().add(pageModeButton);
			buttonTable.currentCell().add("&nbsp;");
		}
		else {
			String showAllCheckboxLabel = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
			HtmlInputButton showAllCheckboxButton = new HtmlInputButton(form, "button", showAllCheckboxLabel);
			showAllCheckboxButton.setOnClick("document.form.showAll.value='Y';document.form.command.value='Threads';document.form.submit();");
			buttonTable.currentCell().add(showAllCheckboxButton);
			buttonTable.currentCell().add("&nbsp;");

			String goToPageButtonLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
			HtmlInputButton goToPageButton = new HtmlInputButton(form, "button", goToPageButtonLabel);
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

		HtmlInputButton refreshButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "Threads");
		buttonTable.currentCell().add(refreshButton);
		buttonTable.currentCell().add("&nbsp;");

		HtmlInputButton backButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "Status");
		buttonTable.currentCell().add(backButton);

		return buttonTable;
	}
	
	/*
	 *   ===============================================================================
	 *   
	 *   This returns a table containing sorted information about the threads 
	 *   in the VTI thread group.
	 *   
	 *   ===============================================================================
	 */
	public final HtmlTable getThreadTable() {
		HtmlTable threadTable = new HtmlTable();
		threadTable.setWidth("100%");

		ThreadGroup threadGroup = VtiServer.getVtiThreadGroup();
		// activeCount gives only an estimate. enumerate returns how many slots it actually filled,
		// and every later loop uses that count, so unfilled trailing slots are never read.
		Thread[] threadArray = new Thread[threadGroup.activeCount()];

		// Get an array of all threads.
		int threadCount = threadGroup.enumerate(threadArray);

		// Sort the threads by name.
		String[] threadNames = new String[threadCount];
		int[] threadIndexes = new int[threadCount];
		for (int i=0; i<threadCount; ++i) {
			threadNames[i] = threadArray[i].getName();
			threadIndexes[i] = i;
		}
		// After the sort, threadIndexes maps each sorted position to a slot in threadArray.
		Sorter.sort(threadNames, threadIndexes);

		boolean threadsShown = false;
		int startingIndex = 0;
		int endingIndex = 0;

		// Show-all covers every position up to threadCount. In paged mode, page 2 with a size of
		// 15 covers sorted positions 15 to 29.
		if (this.showAll) {
			startingIndex = 0;
			endingIndex = threadCount;
		}
		else {
			startingIndex = (this.pageNumber-1) * this.pageSize;
			endingIndex = startingIndex + this.pageSize; 
		}

		HtmlTableCell headerCell = null;
		// The type labels are looked up once, outside the loop.
		String daemon = Resources.get("VTI_LABEL_THREAD_TYPE_DAEMON");
		String user = Resources.get("VTI_LABEL_THREAD_TYPE_USER");

		// Add thread info to the table.
		for (int threadIndex=0; threadIndex<threadCount; ++threadIndex) {
			// Positions before the range only record that a previous page exists. The first
			// position past the range records a next page and ends the loop, since nothing after
			// it is shown.
			if (threadIndex < startingIndex) {
				this.hasPreviousPage = true;
				continue;
			}
			else if (threadIndex >= endingIndex) {
				this.hasNextPage = true;
				break;
			}

			// Add column headers.
			if (!threadsShown) {
				// Headings are added only when the first in-range thread is found. The title spans
				// the three columns, and its cell is kept so paged mode can rewrite it.
				String headerLabel = Resources.get("VTI_HTML_HEADING_THREADS_INFO");
				String columnLabel1 = Resources.get("VTI_HTML_COLUMN_THREAD_NAME");
				String columnLabel2 = Resources.get("VTI_HTML_COLUMN_THREAD_TYPE");
				String columnLabel3 = Resources.get("VTI_HTML_COLUMN_THREAD_STATUS");

				threadTable.addRow();
				headerCell = threadTable.addCell(new HtmlBold(headerLabel));
				threadTable.currentCell().setAlignmentCenter();
				threadTable.currentCell().setColumnSpan(3);

				threadTable.addRow();
				threadTable.addCell("&nbsp;");

				threadTable.addRow();
				threadTable.addCell(new HtmlBold(columnLabel1));
				threadTable.addCell(new HtmlBold(columnLabel2));
				threadTable.addCell(new HtmlBold(columnLabel3));

				threadsShown = true;
			}

			Thread thread = threadArray[threadIndexes[threadIndex]];

			// Add thread info to the table.
			threadTable.addRow();
			threadTable.addCell(thread.getName());
			threadTable.addCell(thread.isDaemon() ? daemon : user);

			// Get the extended thread status.
			String threadStatus;
			// EnhancedThread instances report their own status text; any other thread shows
			// running or not running based on isAlive.
			if (thread instanceof EnhancedThread) {
				threadStatus = ((EnhancedThread)thread).getThreadStatus();
			}
			else {
				if (thread.isAlive()) {
					threadStatus = Resources.get("VTI_THREAD_STATE_RUNNING");
				}
				else {
					threadStatus = Resources.get("VTI_THREAD_STATE_NOT_RUNNING");
				}
			}

			threadTable.addCell(threadStatus);
		}

		if (threadsShown) {
			if (!this.showAll) {
				// The page count rounds up and counts every enumerated thread, not just the shown
				// ones. For example, 31 threads at 15 per page gives 2 with a remainder of 1, so 3
				// pages.
				this.pageCount = threadCount / this.pageSize;
				if (threadCount % this.pageSize != 0) {
					++this.pageCount;
				}

				if (this.pageCount == 0) {
					this.pageCount = 1;
				}

				// Only paged mode rewrites the title with the page number and page count.
				String headerLabelFormat = Resources.get("VTI_HTML_HEADING_THREADS_INFO_PG", Converter.integerToString(this.pageNumber), Converter.integerToString(this.pageCount));
				headerCell.removeAll();
				headerCell.add(new HtmlBold(headerLabelFormat));
			}
		}
		else {
			// Shown when no thread falls in range, including when the page number is beyond the
			// last page.
			String noThreadsMessage = Resources.get("VTI_HTML_MSGFMT_NO_THREADS");
			threadTable.addRow();
			threadTable.addCell(noThreadsMessage);
			threadTable.currentCell().setAlignmentCenter();
		}

		return threadTable;
	}
}
