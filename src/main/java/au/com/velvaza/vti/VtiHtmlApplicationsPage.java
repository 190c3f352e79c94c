package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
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
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;

/**
* A class representing an HTML web page which dynamically displays the current set of applications
* that the IVT has loaded on the host.
*/
public final
class VtiHtmlApplicationsPage
extends VtiHtmlDocument
{
	/**
	* The application number that the user requested be synchronized.
	*/
	private int selectedApplicationNumber_ = 0;

	/**
	* A counter used to create unique HTML field names.
	*/
	private int buttonTableCount_ = 0;

	/**
	* The host interface manager.
	*/
	private VtiHostClientInterface hostInterface_;

	/**
	* Set if the user has clicked the "Previous" Button.
	*/
	private boolean previousPage_;

	/**
	* Set if the user has clicked the "Next" Button.
	*/
	private boolean nextPage_;

	/**
	* Set if the HTML "Next" button is currently active.
	*/
	private boolean hasNextPage_ = false;

	/**
	* The total number of pages being displayed.
	*/
	private int pageCount_;

	/**
	* The current page number that is being viewed.
	*/
	private int pageNumber_;

	/**
	* The number of lines in each page.
	*/
	private int pageSize_;

	/**
	* Set if the HTML "Previous" button is currently active.
	*/
	private boolean hasPreviousPage_ = false;

	/**
	* Set if the "Show All" flag option has been specified.
	*/
	private boolean showAll_;

	/**
	* The application version number that the user requested be synchronized.
	*/
	private int selectedVersionNumber_ = 0;

	/**
	* Constructor.
	*/
	public
	VtiHtmlApplicationsPage(HttpRequest request, boolean showHeader, int buttonPlacement,
		             int pageSize, boolean goToPageRequested, boolean nextPage, boolean previousPage,
		             int selectedApplicationNumber, int selectedVersionNumber)
	throws HttpBadRequestException
	{
		super(request, showHeader);

		// Get the current host interface.

		hostInterface_ = getHostInterface(request);

		// Get the page number from the "pageNumber" parameter.  Use page 1
		// if it is less than 1.
		//
		// If the "goToPage" parameter is set then this is the page requested
		// by the user.
		//
		// If "nextPage" is set then increment to the next page.
		// If "previousPage" is set then decrement to the previous page.

		showAll_ = request.getParameter("showAll", "N").equals("Y");

		// Paging state is set only in page mode; with "showAll" set, pageNumber_ and pageSize_
		// stay 0 and getApplicationTable ignores them.
		if (!showAll_)
		{
			pageNumber_ = getPageNumber(request);
			pageSize_ = pageSize;

			nextPage_ = nextPage;
			previousPage_ = previousPage;

			// 0 means no explicit page was asked for, and the parse below never lets 0 through, so
			// 0 cannot be mistaken for a real page.
			int goToPageRequest = 0;
			if (goToPageRequested)
			{
				String goToPageStr = request.getParameter("goToPage", "");

				if (goToPageStr.equals(""))
				{
					throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
				}

				try
				{
					goToPageRequest = Integer.parseInt(goToPageStr.trim());

					if (goToPageRequest < 1)
					{
						// Rethrowing here sends zero and negative numbers through the same catch,
						// so they get the same "invalid page" message as non-numeric text.
						throw new NumberFormatException();
					}
				}
				catch (NumberFormatException e)
				{
					throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", goToPageStr);
				}
			}

			// An explicit page wins over "Next", and "Next" wins over "Previous".
			if (goToPageRequest != 0)
			{
				pageNumber_ = goToPageRequest;
			}
			else if (nextPage_)
			{
				pageNumber_++;
			}
			else if (previousPage_)
			{
				pageNumber_--;
			}

			// Only the lower bound is enforced here, because the page count is not known until
			// getApplicationTable has counted the entries.
			if (pageNumber_ < 1)
			{
				pageNumber_ = 1;
			}
		}

		// If an application has been selected by the user for re-sync then request it.

		if (selectedApplicationNumber != 0
		&& selectedVersionNumber != 0)
		{
  		// A re-sync is requested only when both numbers are non-zero; 0 means nothing was
  		// selected.
  		VtiApplicationInfo applicationInfo = VtiApplicationCacheManager.getApplicationInfo(hostInterface_.getHostInterfaceId(), selectedApplicationNumber, selectedVersionNumber);

  		if (applicationInfo != null)
  		{
  			applicationInfo.setSynchronizationRequestedFlag(true);

  			VtiApplicationCacheManager.checkApplications(hostInterface_);

	      // These are kept only when the entry was found. getApplicationTable then shows this
	      // entry as "scheduled" rather than "in progress".
	      selectedApplicationNumber_ = selectedApplicationNumber;
	      selectedVersionNumber_ = selectedVersionNumber;
      }
		}

		// Create an HTML FORM instance containing the target destination for the form.

		HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));

		// Add the two tables containing the header and the application information.

		HtmlTable headerTable = super.getHeaderTable();
		// This must be built before either button table, because it sets hasPreviousPage_ and
		// hasNextPage_, which getButtonTable reads.
		HtmlTable applicationTable = getApplicationTable();

		HtmlTable tempTable = new HtmlTable();		
		tempTable.setAlignmentCenter();

		// Add the header table.

		tempTable.addCell(headerTable);

    // Add the tables containing the information we want displayed and any required buttons.
    //
    // Optionally display the buttons above and below the application information.

    if (buttonPlacement != 1)
    {
			// Placement 1 shows the buttons below only, 2 shows them above only, and any other
			// value shows both. Each call builds a new table with its own "goToPage" text field.
			HtmlTable buttonTable = getButtonTable(form);

			tempTable.addRow();
			tempTable.addCell(buttonTable);
    }

		tempTable.addRow();
		tempTable.addCell(applicationTable);

    if (buttonPlacement != 2)
    {
			HtmlTable buttonTable = getButtonTable(form);

			tempTable.addRow();
			tempTable.addCell(buttonTable);
    }

		// Add hidden input fields.

		HtmlInputHidden inputHidden;

		inputHidden = new HtmlInputHidden(form, "relayTarget", relayTarget_);
		form.add(inputHidden);

		inputHidden = new HtmlInputHidden(form, "screen", "Applications");
		form.add(inputHidden);

		inputHidden = new HtmlInputHidden(form, "command", "GoToPage");
		form.add(inputHidden);

		// "Go To Page" copies its visible text field into this field before it submits.
		inputHidden = new HtmlInputHidden(form, "goToPage", "0");
		form.add(inputHidden);

		inputHidden = new HtmlInputHidden(form, "hostInterface", hostInterface_.getName());
		form.add(inputHidden);

		// These stay empty until a "Synchronize" link fills them in just before it submits.
		inputHidden = new HtmlInputHidden(form, "applicationNumber");
		form.add(inputHidden);

		inputHidden = new HtmlInputHidden(form, "versionNumber");
		form.add(inputHidden);

		inputHidden = new HtmlInputHidden(form, "showAll", (showAll_ ? "Y" : "N"));
		form.add(inputHidden);

		// The page number is posted only in page mode; show-all mode reads nothing but "showAll".
		if (!showAll_)
		{
  		inputHidden = new HtmlInputHidden(form, "pageNumber", Converter.integerToString(pageNumber_));
  		form.add(inputHidden);
		}

		// Add the table to the form and add the form to the web page.

		form.add(tempTable);

		add(form);
	}

	/**
	* Generates an HTML table containing the applications page control buttons.
	*/
	private
	final HtmlTable getButtonTable(HtmlForm form)
	{
		HtmlTable table;
		HtmlInputButton button;
		HtmlInputText inputText;

		// Bumped on every call, so the upper and lower tables get distinct text fields,
		// "goToPage1" and "goToPage2". Each button's script reads only its own field.
		buttonTableCount_++;

		table = new HtmlTable();
		table.setWidth("100%");

		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();

		// Button switching between page mode and showing all applications.

		if (showAll_)
		{
			String name = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
			button = new HtmlInputButton(form, "button", name);
			button.setOnClick("document.form.showAll.value='N';document.form.command.value='Applications';document.form.submit();");
			table.currentCell().add(button);

			table.currentCell().add("&nbsp;");
		}
		else
		{
			String name = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
			button = new HtmlInputButton(form, "button", name);
			button.setOnClick("document.form.showAll.value='Y';document.form.command.value='Applications';document.form.submit();");
			table.currentCell().add(button);

			table.currentCell().add("&nbsp;");

      // Add a "Go To Page" navigation button and field.

			String buttonLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
			button = new HtmlInputButton(form, "button", buttonLabel);

			StringBuffer onClick = new StringBuffer();

			onClick.append("document.form.goToPage.value=");
			onClick.append("document.form.goToPage" + buttonTableCount_);
			onClick.append(".value;");

			onClick.append("document.form.command.value='GoToPage';");
			onClick.append("document.form.submit();");
			button.setOnClick(onClick.toString());

			table.currentCell().add(button);
			table.currentCell().add("&nbsp;");

			inputText = new HtmlInputText(form, "goToPage" + buttonTableCount_, 5);
			table.currentCell().add(inputText);
			table.currentCell().add("&nbsp;");

			// Both flags are false until getApplicationTable has run.
			if (hasPreviousPage_)
			{
				button = makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
				table.currentCell().add(button);

				table.currentCell().add("&nbsp;");
			}

			if (hasNextPage_)
			{
				button = makeStandardButton(form, "VTI_HTML_WIDGET_NEXT", "Next");
				table.currentCell().add(button);

				table.currentCell().add("&nbsp;");
			}
		}

		// "Applications" refresh button.

		button = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "Applications");
		table.currentCell().add(button);
		table.currentCell().add("&nbsp;");

		// "Back" to status button.

		button = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "Status");
		table.currentCell().add(button);

		return table;
	}

	/**
	* Generates an HTML table containing information about the applications currently loaded by the IVT.
	*/
	public
	final HtmlTable getApplicationTable()
	{
		HtmlTable table;

		int applicationNumber;
    int hostInterfaceId;
		int versionNumber;
		int applicationStatus;
		int count;
		int startItem;
		int endItem;
		int rowCount;

		String applicationLabel;
		String timeStampLabel;
		String desriptionLabel;
		String statusLabel;
		String keyLabel;
		String labelId;

		Enumeration e;

		HtmlColor color;

		VtiApplicationVersion applicationVersion;

		VtiApplicationInfo applicationInfo;

		HtmlTableCell heading = null;

		table = new HtmlTable();
		table.setWidth("100%");

		// Statuses are refreshed first so the status column is current.
		VtiApplicationCacheManager.updateApplicationStatuses();

		// Get the list of applications loaded by this IVT.

		count = 0;
		rowCount = 0;
		hostInterfaceId = hostInterface_.getHostInterfaceId();

		e = VtiApplicationCacheManager.getApplicationInfo(hostInterface_.getHostInterfaceId());

		if (showAll_)
		{
			startItem = 0;
			// MAX_VALUE keeps count below endItem, so no entry is skipped and "Next" never
			// appears.
			endItem = Integer.MAX_VALUE;
		}
		else
		{
			// For example, page 3 with page size 10 gives startItem 20 and endItem 30, so
			// zero-based entries 20 to 29 are shown.
			startItem = (pageNumber_ - 1) * pageSize_;
			endItem = startItem + pageSize_;
		}

		while (e.hasMoreElements())
		{
			applicationInfo = (VtiApplicationInfo)e.nextElement();

			// Entries are filtered by host id even though the enumeration was requested for that
			// id.
			if (applicationInfo.getHostInterfaceId() == hostInterfaceId)
			{
        if (count < startItem)
        {
          // Skipped entries are still counted, so count ends as the host's total entry count,
          // which the page count needs.
          hasPreviousPage_ = true;
          count++;
          continue;
        }

        // Don't process more than a page of entries.

        if (count >= endItem)
        {
          // Entries past the page are counted but not shown.
          hasNextPage_ = true;
          count++;
          continue;
        }

        // Add the table header if this the first item to be displayed.

        if (rowCount == 0)
        {
          // The heading is built when the first shown entry is reached, so rowCount only ever goes
          // from 0 to 1 and acts as a flag.
          keyLabel = "VTI_HTML_HEADING_APPLICATION_INFO";
          labelId = hostInterface_.getName();

          applicationLabel = Resources.get("VTI_HTML_COLUMN_APPL_APPVER");
          desriptionLabel = Resources.get("VTI_HTML_COLUMN_APPL_DESCRIPTION");
          timeStampLabel = Resources.get("VTI_HTML_COLUMN_APPL_TIME_STAMP");
          statusLabel = Resources.get("VTI_HTML_COLUMN_APPL_STATUS");

          table.addRow();
          // The heading cell is kept so it can be retitled with page numbers once the total is
          // known.
          heading = table.addCell(new HtmlBold(Resources.get(keyLabel, labelId)));
          table.currentCell().setAlignmentCenter();
          table.currentCell().setColumnSpan(5);

          table.addRow();
          table.addCell("&nbsp;");

          table.addRow();
          table.addCell(new HtmlBold(applicationLabel));
          table.currentCell().setAlignmentCenter();
          table.addCell(new HtmlBold(desriptionLabel));
          table.addCell(new HtmlBold(timeStampLabel));
          table.addCell(new HtmlBold(statusLabel));
          table.addCell();

          rowCount++;
        }

        // Add a new row to the table containing the details.

  			applicationNumber = applicationInfo.getApplicationNumber();
  			versionNumber = applicationInfo.getVersionNumber();

  			applicationLabel = Converter.integerToString(applicationNumber);
  			// Both numbers are zero-padded to three digits: application 7, version 12 gives
  			// "007/012".
  			applicationLabel = StringUtil.stringPad(applicationLabel, 3, '0', true);
  			applicationLabel += "/" + StringUtil.stringPad(Converter.integerToString(versionNumber), 3, '0', true);

  			applicationVersion = applicationInfo.getApplicationVersion();

  			// Both are left blank when the entry has no version details.
  			timeStampLabel = "";
  			desriptionLabel = "";
  			if (applicationVersion != null)
  			{
  				timeStampLabel = applicationVersion.getTimeStamp();
  				desriptionLabel = applicationVersion.getDescription();
  			}

  			keyLabel = null;
  			color = null;

  			applicationStatus = applicationInfo.getApplicationStatus();

  			// A status outside 1 to 7 leaves keyLabel null and the cell empty. Only status 7 is
  			// coloured.
  			switch (applicationStatus)
  			{
  			case 1:
  			case 2:
  				keyLabel = "VTI_LABEL_APP_STATUS_NOT_READY";
  				break;

  			case 3:
  			case 4:
  				keyLabel = "VTI_LABEL_APP_STATUS_LDB";
  				break;

  			case 5:
  				keyLabel = "VTI_LABEL_APP_STATUS_BFILE";
  				break;

  			case 6:
  				keyLabel = "VTI_LABEL_APP_STATUS_READY";
  				break;

  			case 7:
  				keyLabel = "VTI_LABEL_APP_STATUS_ERROR";
  				color = HtmlColor.RED;
  				break;
  			}

       	table.addRow();
  			table.addCell(applicationLabel);
  			table.currentCell().setAlignmentCenter();

  			table.addCell(desriptionLabel);
  			table.addCell(timeStampLabel);

      	table.addCell();

  			if (keyLabel != null)
  			{
  				table.currentCell().add(Resources.get(keyLabel));

  				if (color != null)
  				{
  					table.currentCell().setBackgroundColor(color);
  				}
  			}

  			// Add the synchronization status or a synchronize link.

  			table.addCell();

  			if (applicationInfo.getSynchronizationRequestedFlag())
  			{
  				String msgLabel;

  				// Only the entry selected in this request shows "scheduled" while its sync is in
  				// progress. Every other entry shows "in progress".
  				if (applicationInfo.getSynchronizationInProgressFlag()
  				&& (selectedApplicationNumber_ == 0
  				||  selectedVersionNumber_    == 0
  				||  applicationNumber         != selectedApplicationNumber_
  				||  versionNumber             != selectedVersionNumber_))
  				{
  					msgLabel = "VTI_HTML_MSGFMT_APPL_SYNCHRONIZATION_IN_PROGRESS";
  				}
  				else
  				{
  					msgLabel = "VTI_HTML_MSGFMT_APPL_SYNCHRONIZATION_SCHEDULED";
  				}

					table.currentCell().add(Resources.get(msgLabel));
					table.currentCell().setBackgroundColor(HtmlColor.GREEN);
  			}
  			else
  			{
    			String linkLabel = Resources.get("VTI_HTML_WIDGET_SYNCHRONIZE");

    			HtmlAnchor anchor = new HtmlAnchor(linkLabel, new HtmlURL(requestHostURL_));

    			StringBuffer onClick = new StringBuffer();

    			onClick.append("document.form.command.value='SynchronizeApplication';");
    			onClick.append("document.form.applicationNumber.value='");
    			onClick.append(applicationNumber);
    			onClick.append("';");
    			onClick.append("document.form.versionNumber.value='");
    			onClick.append(versionNumber);
    			onClick.append("';");
    			onClick.append("document.form.submit();");
    			// Returning false keeps the anchor from following its own URL, so the form post
    			// carries the command and numbers instead.
    			onClick.append("return false;");
    			anchor.setOnClick(onClick.toString());

    			anchor.setOnMouseOver("status='';return true;");

    			table.currentCell().add(anchor);
  			}

        count++;
			}
		}

		// If there are no current applications then generate an appropriate message.

		if (rowCount != 0)
		{
			// Update the page number display.

			if (!showAll_)
			{
				// If the last page isn't an exact match, append an additional page.

				pageCount_ = count / pageSize_;
				// This rounds the page count up: 25 entries at page size 10 gives 2 plus 1, so 3
				// pages. It relies on pageSize_ being non-zero.
				if ((count % pageSize_) != 0)
				{
					pageCount_++;
				}

				if (pageCount_ == 0)
				{
					pageCount_ = 1;
				}

				String keys[] = { hostInterface_.getName(), Converter.integerToString(pageNumber_), Converter.integerToString(pageCount_) };
				String newLabel = Resources.get("VTI_HTML_HEADING_APPLICATION_INFO_PG", keys);

  			// heading is non-null here, because rowCount is non-zero only after the heading was
  			// built.
  			heading.removeAll();
				heading.add(new HtmlBold(newLabel));
			}
		}
		else
		{
			// This is reached both when the host has no applications and when the requested page
			// lies past the last entry.
			applicationLabel = Resources.get("VTI_HTML_MSGFMT_NO_APPLICATIONS");

			table.addRow();
			table.addCell(applicationLabel);
			table.currentCell().setAlignmentCenter();
		}

		return table;
	}
}
