/*
 * Builds the XML gateway statistics screen as an HTML form: one table row per function (sorted by
 * name), then an optional row for the entry with no function, then a totals row, with each row
 * giving an error count and a count for each processing-time bucket. The constructor first works
 * out the page to show from the request and the paging flags. It then builds the statistics table,
 * and only after that the button tables. The order matters because getStatisticsTable sets
 * hasPreviousPage and hasNextPage, and getButtonTable reads them to decide whether to offer
 * Previous and Next. Hidden fields carry the screen, the command, the show-all flag and the page
 * number into the next request.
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
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.Sorter;

public final class VtiHtmlXmlGatewayStatisticsPage extends VtiHtmlDocument
{
    /**
     * Counts the button tables built so far; each one takes the new count as a suffix for its
     * go-to-page text box, so two button tables on one page get distinct input names.
     */
    private int  buttonTableCount;
    
    /**
     * Copied from the constructor's getPreviousPage argument; it only matters when there is no
     * go-to-page number.
     */
    private boolean previousPageRequested;
    private boolean nextPageRequested;
    /**
     * Set by getStatisticsTable when a row exists past the current page window; getButtonTable
     * adds a Next button only when it is true.
     */
    private boolean hasNextPage;
    
    /**
     * Filled in by getStatisticsTable only in paged mode and only when at least one row was shown.
     */
    private int pageCount;
    /**
     * One-based page number; it is never below 1 after the constructor runs, but it has no upper
     * bound.
     */
    private int pageNumber;
    /**
     * Number of rows per page, counting the totals row as a row; paging arithmetic divides by it,
     * so it must be positive.
     */
    private int pageSize;
    
    /**
     * Set by getStatisticsTable when any row falls before the current page window; it controls the
     * Previous button.
     */
    private boolean hasPreviousPage;
    /**
     * When true, every row is shown on one page and the paging fields are ignored.
     */
    private boolean showAll;
    
    //--------------------------------------------------------------------------------------------------------------------------------------------
    //
    // Name:        VtiHtmlXmlGatewayStatisticsPage()
    //
    // Description: This function is the the constructor.
    //
    //
    
    public 
    VtiHtmlXmlGatewayStatisticsPage(HttpRequest request, boolean useTripleDES, int buttonPosition, int statsPageSize, boolean processGoToPage,
                                    boolean getNextPage, boolean getPreviousPage)
    throws HttpBadRequestException
    {
        super(request, useTripleDES);

        // These flags must start false because getStatisticsTable only ever sets them to true.
        buttonTableCount = 0;
        hasNextPage      = false;
        hasPreviousPage  =  false;

        // Only an exact "Y" selects show-all; a missing parameter or any other value gives paged
        // mode.
        showAll          = request.getParameter("showAll", "N").equals("Y");
        
        if (!showAll)
        {
            // The page number from the request is the starting point, and the go-to, next and
            // previous requests below adjust it.
            pageNumber = VtiHtmlDocument.getPageNumber(request);
            pageSize   = statsPageSize;

            nextPageRequested     = getNextPage;
            previousPageRequested = getPreviousPage;

            int newPageNumber = 0;

            if (processGoToPage)
            {
                String pageField = request.getParameter("goToPage", "");

                // A go-to request with a blank field is rejected with its own message, separate
                // from the message for a field that does not parse.
                if (pageField.equals(""))
                    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");

                try
                {
                    newPageNumber = Integer.parseInt(pageField.trim());

                    // Zero or a negative number is routed into the same catch as text that does
                    // not parse, so both cases report the invalid-page message with the raw field
                    // value.
                    if (newPageNumber < 1)
                        throw new NumberFormatException();
                }

                catch(NumberFormatException ex)
                {
                    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", pageField);
                }
            }

            // A go-to number takes priority over next, and next over previous; newPageNumber is
            // still 0 here when no go-to was processed.
            if (newPageNumber != 0)
                pageNumber = newPageNumber;
            else
                if (nextPageRequested)
                    pageNumber++;
                else
                    if (previousPageRequested)
                        pageNumber--;

            // Only the lower bound is enforced: previous from page 1 gives 0, which becomes 1. A
            // page past the end is left as it is and produces the "no statistics" message in
            // getStatisticsTable.
            if (pageNumber < 1)
                pageNumber = 1;
        }

        // We have performed any page advancing functions necessary.
        // Now construct the application specific part of the form as well
        // any supporting forms.
        //
        HtmlForm      mainForm  = new HtmlForm(new HtmlURL(requestHostURL_));
        HtmlTable     mainTable = super.getHeaderTable();
        // Must run before either getButtonTable call, because it sets the previous and next flags
        // that those calls read.
        HtmlTable     fieldsTable  = getStatisticsTable();

        // Now begin construction of the main form.
        //
        HtmlTable     formTable = new HtmlTable();

        formTable.setAlignmentCenter();
        formTable.addCell(mainTable);
        
        // buttonPosition 1 puts the buttons only below the statistics, 2 only above, and any other
        // value puts them in both places.
        if (buttonPosition != 1)
        {
            HtmlTable buttonTable = getButtonTable(mainForm);
            
            formTable.addRow();
            formTable.addCell(buttonTable);
        }
        
        formTable.addRow();
        formTable.addCell(fieldsTable);
        
        if (buttonPosition != 2)
        {
            HtmlTable buttonTable = getButtonTable(mainForm);
            
            formTable.addRow();
            formTable.addCell(buttonTable);
        }

        // The hidden goToPage starts as "0" and command as "GoToPage"; the button scripts
        // overwrite them before they submit.
        mainForm.add(new HtmlInputHidden(mainForm, "relayTarget", relayTarget_));
        mainForm.add(new HtmlInputHidden(mainForm, "screen",      "XmlGatewayStatistics"));
        mainForm.add(new HtmlInputHidden(mainForm, "command",     "GoToPage"));
        mainForm.add(new HtmlInputHidden(mainForm, "goToPage",    "0"));
        mainForm.add(new HtmlInputHidden(mainForm, "showAll",     (showAll ? "Y" : "N")));

        // The page number is carried forward only in paged mode, so the next request can page
        // relative to it.
        if (!showAll)
            mainForm.add(new HtmlInputHidden(mainForm, "pageNumber", Converter.integerToString(pageNumber)));

        mainForm.add(formTable);
        this.add(mainForm);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //
    // Name:         getButtonTable
    //
    // Description:  Builds the table of paging and navigation buttons for the form.
    //

    private final HtmlTable
    getButtonTable(HtmlForm form)
    {
        // Incremented before use, so the first table names its text box goToPage1 and the second
        // goToPage2.
        buttonTableCount++;
        
        HtmlTable buttonTable = new HtmlTable();
        buttonTable.setWidth("100%");
                
        buttonTable.addRow();
        buttonTable.addCell();
        buttonTable.currentCell().setAlignmentCenter();
        
        // In show-all mode the only extra button switches back to paged mode, since the go-to,
        // previous and next buttons have no meaning there.
        if (showAll)
        {
            String        alternateCaption = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
            HtmlInputButton pageButton      = new HtmlInputButton(form, "button", alternateCaption);
            
            // Clears the show-all flag and changes the command so the page is rebuilt in paged
            // mode rather than run as a go-to.
            pageButton.setOnClick("document.form.showAll.value='N';"+
                                  "document.form.command.value='XmlGatewayStatistics';"+
                                  "document.form.submit();");
                
            buttonTable.currentCell().add(pageButton);
            buttonTable.currentCell().add("&nbsp;");
        }
        else
        {
            String alternateCaption = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
            HtmlInputButton showButton = new HtmlInputButton(form, "button", alternateCaption);
            
            showButton.setOnClick("document.form.showAll.value='Y';"+
                                  "document.form.command.value='XmlGatewayStatistics';"+
                                  "document.form.submit();");
                
            buttonTable.currentCell().add(showButton);
            buttonTable.currentCell().add("&nbsp;");
            
            String goToString     = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
            HtmlInputButton goToButton = new HtmlInputButton(form, "button", goToString);
            
            // Copies this table's numbered text box into the shared hidden goToPage field, so
            // whichever box the user filled in is the one that gets submitted.
            goToButton.setOnClick("document.form.goToPage.value=document.form.goToPage"+buttonTableCount+".value;"+
                                  "document.form.command.value='GoToPage';"+
                                  "document.form.submit();");
            
            buttonTable.currentCell().add(goToButton);
            buttonTable.currentCell().add("&nbsp;");
            
            // Five characters wide; the numeric suffix must match the one used in the go-to
            // button's script above.
            HtmlInputText goToPage = new HtmlInputText(form, "goToPage" + buttonTableCount, 5);
            
            buttonTable.currentCell().add(goToPage);
            buttonTable.currentCell().add("&nbsp;");
            
            // Previous and Next appear only when the statistics table found rows outside the
            // current window.
            if (hasPreviousPage)
            {
                HtmlInputButton previousButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
                
                buttonTable.currentCell().add(previousButton);
                buttonTable.currentCell().add("&nbsp;");
            }
            
            if (hasNextPage)
            {
                HtmlInputButton nextButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_NEXT", "Next");
                
                buttonTable.currentCell().add(nextButton);
                buttonTable.currentCell().add("&nbsp;");
            }
        }
        
        // Refresh and Back appear in both modes; Back comes last, so it has no trailing
        // non-breaking space.
        HtmlInputButton refreshButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "XmlGatewayStatistics");
        
        buttonTable.currentCell().add(refreshButton);
        buttonTable.currentCell().add("&nbsp;");
        
        HtmlInputButton backButton = VtiHtmlDocument.makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "Status");
        
        buttonTable.currentCell().add(backButton);
        
        return buttonTable;
    }

    /**
     * This method builds the statistics table from the current XML gateway statistics.
     * 
     * @return A reference to the statistics information table.
     */
    
    public final HtmlTable getStatisticsTable()
    {
        int i;
        int j;
        
        HtmlTable statisticsTable = new HtmlTable();
        HtmlTableCell pageCell;

        boolean firstRow;

        int firstPage;
        int lastPage;

        String heading;    // General heading description.
        
        statisticsTable.setWidth("100%");
        
        // With no function entries the table holds only a centred message and no headings or
        // totals.
        VtiXmlGatewayStatisticsEntry[] functionStatistics = VtiXmlGatewayStatistics.getFunctionStatistics();
 
        if (functionStatistics.length == 0)
        {
            heading = Resources.get("VTI_HTML_MSGFMT_NO_XML_GATEWAY_STATISTICS");
            
            statisticsTable.addRow();
            statisticsTable.addCell(heading);
            statisticsTable.currentCell().setAlignmentCenter();
            
            return statisticsTable;
        }
        
        //Sort the list into function order.
        
        //The following working arrays are required for sorting.
        
        String[] sortableName   = new String[functionStatistics.length];
        // The pointer array carries each entry's original index through the sort, so afterwards
        // sortablePointer[i] gives the position in functionStatistics of the i-th entry in name
        // order.
        int[]  sortablePointer  = new int[functionStatistics.length];
        
        //Load the arrays with information for sorting.
        
        i = sortableName.length;            //i is length of loop.
        
        // Counts down from length-1 to 0, setting each name and pointer to the entry at the same
        // index.
        while (i-- > 0)
        {
            sortableName[i]    = functionStatistics[i].getFunction();
            sortablePointer[i] = i;
        }
        
        //Perform the sort.
        
        Sorter.sort(sortableName, sortablePointer);
        
        //Build an array of pointers to the function statistics entries in correct order.
        //Also now get the "no function" error statistics entry and add into this array 
        //if there is one.
        
        VtiXmlGatewayStatisticsEntry noFunctionStatistics = VtiXmlGatewayStatistics.getNoFunctionStatistics();
        
        // One extra slot is reserved only when a no-function entry exists.
        VtiXmlGatewayStatisticsEntry[] sortedFunctionStatistics
            = new VtiXmlGatewayStatisticsEntry[functionStatistics.length + (noFunctionStatistics == null ? 0 : 1)];
                
        i = functionStatistics.length;
        
        while(i-- > 0)
            sortedFunctionStatistics[i] = functionStatistics[sortablePointer[i]];
        
        // The no-function entry always goes after the sorted function entries, so it is the last
        // row before the totals.
        if (noFunctionStatistics != null)
                sortedFunctionStatistics[functionStatistics.length] = noFunctionStatistics;
        
        //Now add the information to the table.
        
        firstRow = true;
        
        // In show-all mode, lastPage is one past the totals row index (length), so the loop never
        // hits the break.
        if (showAll)
        {
            firstPage = 0;
            lastPage  = sortedFunctionStatistics.length + 1;
        }
        else
        {
            // Row indexes are zero-based. For example, page 3 with a page size of 10 gives
            // firstPage 20 and lastPage 30, which shows rows 20 to 29.
            firstPage = ((pageNumber - 1) * pageSize);
            lastPage  = firstPage + pageSize;
        }
        
        pageCell = null;
        
        // Running totals, one per timing bucket, added to in entry order.
        long[] totalTimingCounts    = new long[VtiXmlGatewayStatistics.TIMING_BOUNDARIES.length];
        long   totalErrorCount      = 0;
                    
        // Runs one step past the last entry, where i equals the length; that extra step is the
        // totals row.
        for (i = 0; i <= sortedFunctionStatistics.length; i++)
        {
            String  function;
            long    errorCount;
            long[]  timingCounts;
            
            //Catch the totals.
            
            if (i != sortedFunctionStatistics.length)
            {
                VtiXmlGatewayStatisticsEntry currentFunctionStatistics = sortedFunctionStatistics[i];
                
                function     = currentFunctionStatistics.getFunction();
                
                // The no-function entry can have a null name, so it is shown under a fixed label.
                if (function == null)
                    function = Resources.get("VTI_HTML_MSGFMT_FUNCTION_NOT_KNOWN");
                
                timingCounts = currentFunctionStatistics.getTimingCounts();
                errorCount   = currentFunctionStatistics.getErrorCount();
                    
                totalErrorCount += errorCount;

                // Assumes each entry's timing counts array has at least as many elements as
                // TIMING_BOUNDARIES; a shorter one would throw here.
                j = totalTimingCounts.length;
                
                // Totals are gathered for every row, including rows before the window. The totals
                // row is only shown when the loop reaches it without breaking, so its sums are
                // then complete.
                while (j-- > 0)
                    totalTimingCounts[j] += timingCounts[j];
            }
            else
            {
                function     = Resources.get("VTI_HTML_MSGFMT_XML_GATEWAY_TOTALS");
                errorCount   = totalErrorCount;
                timingCounts = totalTimingCounts;
            }
                
            if (i >= firstPage)
            {
                if (i >= lastPage)
                {
                    // The first row past the window proves there is another page, and the loop
                    // stops there because nothing further is displayed.
                    hasNextPage = true;
                    
                    break;
                }
                
                // Headings are written once, just before the first row that falls inside the
                // window.
                if (firstRow)
                {
                    String firstCellHeading;   // Function name heading description.
                    String errorHeading;       // Error count header description.
                    String timingHeading;      // Timing header description.
                    String timingDescription;  // Timing count upper and lower limits description.
                    
                    long   range1;
                    long   range2;
                    
                    heading             = Resources.get("VTI_HTML_HEADING_XML_GATEWAY_STATISTICS");
                    firstCellHeading    = Resources.get("VTI_HTML_COLUMN_XMLGWSTATS_FUNCTION");
                    errorHeading        = Resources.get("VTI_HTML_COLUMN_XMLGWSTATS_ERRORS");
                    timingHeading       = Resources.get("VTI_HTML_COLUMN_XMLGWSTATS_PROCESSING_TIME");
                    
                    statisticsTable.addRow();
                    
                    // The title cell is kept so that, in paged mode, its text can later be
                    // replaced with the page description.
                    pageCell = statisticsTable.addCell(new HtmlBold(heading));
                    
                    statisticsTable.currentCell().setAlignmentCenter();
                    // The column span is one function column, plus one error column, plus one
                    // column per timing bucket.
                    statisticsTable.currentCell().setColumnSpan(VtiXmlGatewayStatistics.TIMING_BOUNDARIES.length + 2);

                    statisticsTable.addRow();
                    statisticsTable.addCell("&nbsp;");

                    // Two empty cells sit above the function and error columns, so the
                    // processing-time heading lines up over the timing columns only.
                    statisticsTable.addRow();
                    statisticsTable.addCell();
                    statisticsTable.addCell();
                    statisticsTable.addCell(new HtmlBold(timingHeading));
                    statisticsTable.currentCell().setAlignmentCenter();
                    statisticsTable.currentCell().setColumnSpan(VtiXmlGatewayStatistics.TIMING_BOUNDARIES.length);
                    
                    statisticsTable.addRow();
                    statisticsTable.addCell(new HtmlBold(firstCellHeading));
                    statisticsTable.addCell(new HtmlBold(errorHeading));
                    statisticsTable.currentCell().setAlignmentCenter();
                    
                    for(j = 0; j < VtiXmlGatewayStatistics.TIMING_BOUNDARIES.length; j++)
                    {
                    	// The last bucket has no upper limit, so it is described by its lower
                    	// boundary alone.
                    	if(j == VtiXmlGatewayStatistics.TIMING_BOUNDARIES.length - 1)
                    		timingDescription = Resources.get("VTI_HTML_MSGFMT_TIMING_UPPER_END", Converter.longToString(VtiXmlGatewayStatistics.TIMING_BOUNDARIES[j]));
                        else
                        {
                        	range1 = VtiXmlGatewayStatistics.TIMING_BOUNDARIES[j];
                            // Each bucket runs from its own boundary to one less than the next
                            // boundary. With boundaries 0, 100 and 500, the columns read 0–99,
                            // 100–499 and 500 upward.
                            range2 = VtiXmlGatewayStatistics.TIMING_BOUNDARIES[j + 1] - 1L;;
                            
                            timingDescription = Resources.get("VTI_HTML_MSGFMT_TIMING_RANGE", Converter.longToString(range1), Converter.longToString(range2));
                        }
                    	
                        statisticsTable.addCell(new HtmlBold(timingDescription));
                        statisticsTable.currentCell().setAlignmentCenter();
                    }

                    firstRow = false;
                }
                
                statisticsTable.addRow();
                
                // Add either a row containing the entry details or a row containing "Totals" as the 
                // the first cell entry followed by the total error counts and then the total timing
                // counts.
                
                if (i == sortedFunctionStatistics.length)
                {
                    statisticsTable.addCell(new HtmlBold(function));
                    statisticsTable.addCell(new HtmlBold(Converter.longToString(totalErrorCount)));
                    statisticsTable.currentCell().setAlignmentCenter();
                    
                    for (j = 0; j < totalTimingCounts.length; j++)
                    {
                        statisticsTable.addCell(new HtmlBold(Converter.longToString(totalTimingCounts[j])));
                        statisticsTable.currentCell().setAlignmentCenter();
                    }
                }
                else
                {
                    statisticsTable.addCell(function);
                    statisticsTable.addCell(Converter.longToString(errorCount));
                    statisticsTable.currentCell().setAlignmentCenter();

                    for (j = 0; j < timingCounts.length; j++)
                    {
                        statisticsTable.addCell(Converter.longToString(timingCounts[j]));
                        statisticsTable.currentCell().setAlignmentCenter();
                    }
                }
            }
            else
            {
                // Any row index before firstPage means there is at least one earlier page.
                hasPreviousPage = true;
            }
        }
        
        // No row fell inside the window, which happens when the page number is past the end. For
        // example, 3 entries plus a totals row with page size 10 on page 5 gives firstPage 40, so
        // every row is skipped.
        if (firstRow)
        {
            heading = Resources.get("VTI_HTML_MSGFMT_NO_XML_GATEWAY_STATISTICS");
            
            statisticsTable.addRow();
            statisticsTable.addCell(heading);
            statisticsTable.currentCell().setAlignmentCenter();
            
            return statisticsTable;
        }
        
        if (!showAll)
        {
            String pageDescription; // Current page number and page count description.
            
            // Rounds up. For example, 25 rows, counting the totals row, with a page size of 10 give
            // 2 pages, plus 1 for the remainder, which makes 3. The result is never below 1.
            pageCount = (sortedFunctionStatistics.length + 1) / pageSize;

            if ((sortedFunctionStatistics.length + 1) % pageSize != 0)
                pageCount++;

            if (pageCount == 0)
                pageCount = 1;
            
            pageDescription = Resources.get("VTI_HTML_HEADING_XML_GATEWAY_STATISTICS_PG",
                                            Converter.integerToString(pageNumber),
                                            Converter.integerToString(pageCount));
        
            // Replaces the plain title with text built from the current page number and the page
            // count.
            pageCell.removeAll();
            pageCell.add(new HtmlBold(pageDescription));
        }

        return statisticsTable;
    }    
}
