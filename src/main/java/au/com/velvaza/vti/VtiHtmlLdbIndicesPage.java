package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.util.Converter;

import java.util.Enumeration;

/**
 * a vti html document for displaying the indices for 
 * a vti ldb table
 */
public final class VtiHtmlLdbIndicesPage extends VtiHtmlDocument {

    /* unique id of widget */
    private int buttonCount = 0;
    
	/* host client interface */
	private VtiHostClientInterface hostInterface;
	
	/* ldb table */
	private VtiLdbTable ldbTable;
	
	/* message */
	private String message = null;
	
	/* show all flag */
	private boolean showAll;

    /* show row counts flag */
    private boolean showRowCounts;

	/* next page */
	private boolean hasNextPage = false;

	/* page number */
	private int pageNumber;

    /* page size */
    private int pageSize;

	/* previous page */
	private boolean hasPreviousPage = false;
	
	/* previous requested flag */
	private boolean previousRequested;
	
	/* next requested flag */
	private boolean nextRequested;
	
	/**
	 * Method getMessageTable.
	 * @return HtmlTable
	 */
	private final HtmlTable getMessageTable() {
		/* if no message */
		if (message == null) {
			/* return null table */
			return null;
		}
		/* create message table */
		HtmlTable messageTable = new HtmlTable();
		messageTable.setWidth("100%");
		messageTable.addRow();
		messageTable.addCell(new HtmlBold(message));
		messageTable.currentCell().setAlignmentCenter();
		/* return message table */
		return messageTable;
	}
	
	/**
	 * constructor
	 */	
	public VtiHtmlLdbIndicesPage(HttpRequest request, boolean isSecure,
	        int screenButtonLocation,
            int indicesDisplayPageSize, 
            boolean allowQueries,
            boolean showNumberOfRows,
            boolean showGoToPage,
            boolean showNextButton,
            boolean showPreviousButton
	        )
		throws HttpBadRequestException {
		/* initialise */
		super(request, isSecure);
        /* check ldb is enabled */
        if (!allowQueries) {
            /* ldb not enabled */
            throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_LDB_ENQUIRY_DISABLED");
        }
		/* get host interface */
		hostInterface = VtiHtmlDocument.getHostInterface(request);
		/* get ldb table */
		ldbTable = VtiHtmlDocument.getLdbTable(request, hostInterface);
        /* get show number of rows parameter */
        String showRowCountsParm = request.getParameter("showRowCounts", "N");
        // This request value is only echoed back in the hidden field below. Whether the rebuild
        // column is shown is decided by showNumberOfRows.
        boolean showRowCountsRequested = showRowCountsParm.equals("Y");
        /* save show row counts flag */
        this.showRowCounts = showNumberOfRows;
        /* get show all flag */
        String showAllFlag = request.getParameter("showAll", "N");
        // Only an exact "Y" selects show-all mode; any other value, including lowercase, means
        // paged mode.
        showAll = showAllFlag.equals("Y");
        /* check if show all mode */
        if (!showAll) {
            /* get page number */
            pageNumber = VtiHtmlDocument.getPageNumber(request);
            /* save page size */
            pageSize = indicesDisplayPageSize;
            /* save next requested */
            this.nextRequested = showNextButton;
            /* save previous requested */
            this.previousRequested = showPreviousButton;
            /* initialise go to page number */
            int pageNoOverride = 0;
            /* if to page requested */
            if (showGoToPage) {
                /* get page number */
                String pageNumberOverrideStr = request.getParameter("goToPage", "");
                // A blank box is rejected only when go-to-page was asked for. It reaches here as
                // "" when the go-to button copies an empty text box.
                if (pageNumberOverrideStr.equals("")) {
                    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
                }
                try {
                    // Zero is the "no go-to" marker tested below, so values under 1 are forced
                    // into the invalid-page path rather than accepted. A go-to page wins over
                    // next, which wins over previous.
                    pageNoOverride = Integer.parseInt(pageNumberOverrideStr.trim());
                    /* if page number is invalid */
                    if (pageNoOverride < 1) {
                    	// Rethrown inside the try so that non-numeric text and numbers below 1
                    	// both end in the same invalid-page error, which carries the raw text.
                    	throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER",
                            pageNumberOverrideStr);
                }
            }
            /* if on go to page */
            if (pageNoOverride != 0) {
                /* set page number */
                pageNumber = pageNoOverride;
            } else if (nextRequested) {
                /* increase page number by 1 */
                pageNumber++;
            } else if (previousRequested) {
                /* decrease page number by 1 */
                pageNumber--;
            }
            /* if page number is invalid */
            if (pageNumber < 1) {
                /* start on first page */
                pageNumber = 1;
            }
        }
		/* create page form */
		HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));
	    /* get parent header table */
	    HtmlTable headerTable = super.getHeaderTable();
	    /* get indices table */
	    HtmlTable indicesTable = getIndicesTable(request);
	    /* get message table */
	    HtmlTable messageTable = getMessageTable();
		/* create outer table */
		HtmlTable table = new HtmlTable();
		// The indices table and message table are built above, before any button table, because
		// getIndicesTable sets hasNextPage, hasPreviousPage and message, which getButtonTable and
		// getMessageTable read.
		table.setAlignmentCenter();
		table.addCell(headerTable);
		HtmlTable buttonTable;
		/* if buttons on top */
		if (screenButtonLocation != 1) {
			/* get buttons */
			buttonTable = getButtonTable(form);
			/* add to form */
			table.addRow();
			// Buttons appear at the top unless the location is 1 and at the bottom unless it is 2,
			// so any other value shows both. Each getButtonTable call increments buttonCount, so
			// the two sets get separately named go-to text boxes.
			table.addCell(buttonTable);
		}
		/* add indices table to form */
        table.addRow();
		table.addCell(indicesTable);
		/* if buttons at bottom */
		if (screenButtonLocation != 2) {
			/* get buttons */
			buttonTable = getButtonTable(form);
			/* add to form */
			table.addRow();
			table.addCell(buttonTable);
		}
		/* if message */
		if (messageTable != null) {
			/* add to form */
			table.addRow();
			table.addCell(messageTable);
		}
		/* add hidden fields */
		/* relay target */
		form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
		/* screen */
		form.add(new HtmlInputHidden(form, "screen", "LdbIndices"));
        /* command */
        form.add(new HtmlInputHidden(form, "command", "GoToPage"));
        /* GoToPage */
        form.add(new HtmlInputHidden(form, "goToPage", "0"));
		/* show all */
		form.add(new HtmlInputHidden(form, "showAll", showAll ? "Y" : "N"));
		/* hostInterface */
		form.add(new HtmlInputHidden(form, "hostInterface", hostInterface.getName()));
		/* table */
		form.add(new HtmlInputHidden(form, "table", ldbTable.getName()));
		/* show row counts */
		form.add(new HtmlInputHidden(form, "showRowCounts", showRowCountsRequested ? "Y" : "N"));
        /* rebuild index id */
        form.add(new HtmlInputHidden(form, "rebuildIndexId", ""));
		/* page number */
		if (!showAll) {
			// Omitted in show-all mode, where pageNumber is never assigned.
			form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(pageNumber)));
		}
		/* loop thru parameters */
		Enumeration e = request.getParameterKeys();
		/* while there are more parameters */
		while (e.hasMoreElements()) {
			/* get key */
			String key = (String)e.nextElement();
			/* if ginb field */
			if (key.startsWith("FLDINC_") || key.startsWith("FLDFROM_") || key.startsWith("FLDTO_")) {
				/* get hidden parameter */
				String hiddenParameterValue = request.getParameter(key);
				/* if hidden parameter value exists */
				if (hiddenParameterValue != null && !hiddenParameterValue.equals("")) {
					/* add hidden parameter */
					form.add(new HtmlInputHidden(form, key, hiddenParameterValue));
				}
			}
		}
		/* add table to form */
		form.add(table);
		/* add form to document */
		this.add(form);
	}

	/**
	 * Method getButtonTable.
	 * @param form
	 * @return HtmlTable
	 */
	private final HtmlTable getButtonTable(HtmlForm form) {
	    /* increment unique ids */
	    buttonCount++;
		/* create button table */
		HtmlTable table = new HtmlTable();
		// buttonCount was incremented first, so each button table has its own text box (goToPage1,
		// then goToPage2). Its go-to button copies only that box into the shared hidden goToPage
		// field.
		table.setWidth("100%");
		table.addRow();
		table.addCell();
		table.currentCell().setAlignmentCenter();
        if (showAll) {
            String showAllLabel = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
            /* add page mode button */
            HtmlInputButton showAllButton = new HtmlInputButton(form, "button", showAllLabel);
            // Leaving show-all mode switches the command from the default GoToPage to LdbIndices.
            // No pageNumber field is posted from show-all mode.
            showAllButton.setOnClick("document.form.showAll.value='N';document.form.command.value='LdbIndices';document.form.submit();");
            table.currentCell().add(showAllButton);
            /* add spacing */
            table.currentCell().add("&nbsp;");
        } else {
            String showAllLabel = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
            /* add show all button */
            HtmlInputButton showAllButton = new HtmlInputButton(form, "button", showAllLabel);
            // The command is switched from the default GoToPage to LdbIndices so the submit is not
            // handled as a go-to request.
            showAllButton.setOnClick("document.form.showAll.value='Y';document.form.command.value='LdbIndices';document.form.submit();");
            table.currentCell().add(showAllButton);
            /* add spacing */
            table.currentCell().add("&nbsp;");
            String goToPageLabel = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
            /* add go to page button */
            HtmlInputButton goToPageButton = new HtmlInputButton(form, "button", goToPageLabel);
            // An empty box posts "" and gets the specify-page error. Non-numeric text or a number
            // below 1 gets the invalid-page error.
            goToPageButton.setOnClick("document.form.goToPage.value=" +
                    "document.form.goToPage" + buttonCount + ".value;" +
                    "document.form.command.value='GoToPage';" +
                    "document.form.submit();");
            table.currentCell().add(goToPageButton);
            /* add spacing */
            table.currentCell().add("&nbsp;");
            /* add go to text box */
            HtmlInputText goToPageText = new HtmlInputText(form, "goToPage" + buttonCount, 5);
            table.currentCell().add(goToPageText);
            /* add spacing */
            table.currentCell().add("&nbsp;");
            /* if there is a previous page */
            if (hasPreviousPage) {
                /* add previous button */
                HtmlInputButton previousButton = makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
                table.currentCell().add(previousButton);
                /* add spacing */
                table.currentCell().add("&nbsp;");
            }
            /* if there is a next page */
            if (hasNextPage) {
                /* add next button */
                HtmlInputButton nextButton = makeStandardButton(form, "VTI_HTML_WIDGET_NEXT", "Next");
                table.currentCell().add(nextButton);
                /* add spacing */
                table.currentCell().add("&nbsp;");
            }
        }
		/* create refresh button */
		HtmlInputButton refreshButton = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "LdbIndices");
		table.currentCell().add(refreshButton);
		/* add spacer */
		table.currentCell().add("&nbsp;");
        /* create back button */
        HtmlInputButton backButton = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "LdbSearch");
        table.currentCell().add(backButton);
		/* return created table */
		return table;
	}
	
	/**
	 * Performs any rebuild requested by rebuildIndexId before listing, so the outcome lands in
	 * message. While walking the indices it sets hasPreviousPage and hasNextPage.
	 */
	private final HtmlTable getIndicesTable(HttpRequest request) throws HttpBadRequestException {
	    /* create indices table */
        HtmlTable table = new HtmlTable();
        table.setWidth("100%");
        /* get table name */
        String tableName = ldbTable.getName();
        /* get rebuild index id */
        String rebuildIndexId = request.getParameter("rebuildIndexId", "");
        /* if rebuild index is to be done */
        if (rebuildIndexId.length() > 0) {
            /* initialise storage handler */
            StorageHandler storageHandler = null;
            // Any exception, including one from getting the handler, becomes a logged error and a
            // page message rather than a failed page. The handler is released on both paths.
            try {
                /* get storage handler */
                storageHandler = VtiStorage.getStorageHandler();
                /* rebuild index */
                storageHandler.buildSecondaryIndex(ldbTable.getRowStorageTable(), ldbTable.getRowStorageIndex(rebuildIndexId));
                /* release storage handler */
                VtiStorage.releaseStorageHandler(storageHandler);
                /* set message */
                message = Resources.get("VTI_HTML_MSGFMT_INDEX_REBUILT", rebuildIndexId);
            } catch (Exception e) {
                /* if storage handler exists */
                if (storageHandler != null) {
                    /* release handler */
                    VtiStorage.releaseStorageHandler(storageHandler);
                }
                /* log error */
                Log.error("!VTI_MSGFMT_ERROR_REBUILDING_INDEX", rebuildIndexId, tableName, e);
                /* set message */
                message = Resources.get("VTI_HTML_MSGFMT_ERROR_REBUILDING_INDEX", rebuildIndexId);
            }
        }
        /* initialise flag */
        boolean indexFound = false;
        /* get indices */
        VtiLdbIndex[] indices = ldbTable.getIndices();
        // In paged mode the window is [start, end) with end exclusive. For example, page 3 with
        // size 10 gives positions 20 to 29, with end 30. No upper bound is checked: a page past
        // the last index shows the no-indices message.
        int indexStartPos;
        int indexEndPos;
        /* if show all mode */
        if (showAll) {
            /* start from the beginning */
            indexStartPos = 0;
            /* go until the end */
            indexEndPos = indices.length;
        } else {
            /* start at start of current page */
            indexStartPos = (pageNumber - 1) * pageSize;
            /* finish at end of current page */
            indexEndPos = indexStartPos + pageSize;
        }
        /* loop thru indices */
        for (int indexCount = 0; indexCount < indices.length; indexCount++) {
            // Indices before the window only mark that a previous page exists. For example, 25
            // indices at size 10 on page 3 mark previous from 0..19, show 20..24, and leave next
            // unset.
            if (indexCount >= indexStartPos) {
                if (indexCount >= indexEndPos) {
                    // Set only when at least one index lies beyond this page. In show-all mode the
                    // end is the array length, so this never happens.
                    hasNextPage = true;
                    break;
                }
                /* if heading not done */
                if (!indexFound) {
                    /* index has been found */
                    indexFound = true;
                    /* create table heading */
                    String tableHeading;
                    /* if show all mode */
                    if (showAll) {
                        // Show-all mode has no page numbers in its heading.
                        tableHeading = Resources.get("VTI_HTML_HEADING_LDB_INDICES", ldbTable.getName());
                    } else {
                        /* calculate number of pages */
                        int pageCount = indices.length / pageSize;
                        // Rounds the page count up: 25 indices at size 10 gives 2 + 1 = 3, while
                        // 20 gives exactly 2.
                        if (indices.length % pageSize != 0) {
                            pageCount += 1;
                        }
                        // At least one page is always reported.
                        if (pageCount == 0) {
                            pageCount = 1;
                        }
                        /* create paged table heading */
                        tableHeading = Resources.get("VTI_HTML_HEADING_LDB_INDICES_PG",
                                new String[]{
                                        ldbTable.getName(),
                                        Converter.integerToString(pageNumber),
                                        Converter.integerToString(pageCount)
                                        });
                    }
                    /* add browse heading */
                    table.addRow();
                    // The column span matches the data rows: two columns, or three when the
                    // rebuild link column is shown.
                    table.addCell(new HtmlBold(tableHeading));
                    table.currentCell().setAlignmentCenter();
                    /* if row counts displayed */
                    table.currentCell().setColumnSpan(showRowCounts ? 3 : 2);
                    /* add title row */
                    table.addRow();
                    // Blank spacer row between the heading and the column titles.
                    table.addCell("&nbsp;");
                    /* create index name heading */
                    String indexNameHeading = Resources.get("VTI_HTML_COLUMN_LDBINDICES_INDEX_NAME");
                    /* create fields heading */
                    String fieldsHeading = Resources.get("VTI_HTML_COLUMN_LDBINDICES_FIELDS");
                    /* add headings */
                    /* add row */
                    table.addRow();
                    // When the rebuild column is shown, an empty third title cell keeps the column
                    // count even.
                    table.addCell(new HtmlBold(indexNameHeading));
                    table.addCell(new HtmlBold(fieldsHeading));
                    /* if row counts displayed */
					if (showRowCounts) {
						/* empty heading */
						table.addCell();
					}
                }
                /* get index */
                VtiLdbIndex index = indices[indexCount];
                /* add row */
                table.addRow();
                // Second column lists the index's field ids joined with ", ", e.g. "A, B".
                table.addCell(index.getIndexId());
                /* get index fields */
                VtiLdbIndexField[] fields = index.getFields();
                /* create field list buffer */
                StringBuffer rowNumbers = new StringBuffer();
                /* loop thru field elements */
                for (int fieldCount = 0; fieldCount < fields.length; fieldCount++) {
                    /* if not first field add separator */
                    rowNumbers.append(fieldCount > 0 ? ", " : "");
                    /* add field id */
                    rowNumbers.append(fields[fieldCount].getFieldId());
                }
                /* add fields */
                table.addCell(rowNumbers.toString());
				/* if row counts requested */
				if (showRowCounts) {
					// showRowCounts gates the rebuild link column, not a row count.
					String rebuildIndexLabel = Resources.get("VTI_HTML_WIDGET_REBUILD");
					String rebuildWarningMessage = Resources.get("VTI_HTML_MSGFMT_REBUILD_INDEX_WARNING", index.getIndexId());
					HtmlAnchor rebuildIndexAnchor = new HtmlAnchor(rebuildIndexLabel, new HtmlURL(requestHostURL_));
					// The confirm text and the index id are placed inside single-quoted script
					// strings. On confirmation the next request rebuilds that index before
					// listing. Returning false keeps the anchor's own URL from being followed.
					rebuildIndexAnchor.setOnClick(
							"if (confirm('" + rebuildWarningMessage + "')) " +
							"{ document.form.command.value='LdbIndices';" +
							"document.form.rebuildIndexId.value='" + index.getIndexId() + "';" +
							"document.form.submit(); } return false;");
					// Blanks the browser status text on hover instead of showing the link URL.
					rebuildIndexAnchor.setOnMouseOver("status='';return true;");
					table.addCell(rebuildIndexAnchor);
				}
            } else {
                // Any index before the window means a previous page exists.
                hasPreviousPage = true;
            }
        }
        /* if no indices found */
        if (!indexFound) {
            /* get message */
            String noIndicesMsg = Resources.get("VTI_HTML_MSGFMT_NO_INDICES");
            // Also reached when the requested page lies past the last index.
            table.addRow();
            table.addCell(noIndicesMsg);
            table.currentCell().setAlignmentCenter();
        }
	    return table;
	}

}
