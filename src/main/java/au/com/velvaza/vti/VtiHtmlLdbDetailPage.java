/*
 * Builds an HTML page that lists the rows of an LDB table that match the search criteria in the
 * request. Rows show one page at a time or all at once, with buttons for paging, show-all, refresh
 * and back and, when editing is enabled, delete-all, insert and per-row update and delete links.
 * The constructor settles the page number and then builds the detail table first. That step runs
 * the storage query, fills rows through process, and sets the paging flags and message that the
 * button and message tables read afterwards. Every request value the page needs to rebuild itself
 * (criteria, column choice, mode, page number) is written back as hidden form fields, and the
 * browser scripts change those fields before submitting the one form.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HtmlEncoder;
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
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageItemProcessor;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Acts as its own row processor: the storage handler passes each matching row to process, so the
 * paging state lives in instance fields that are filled during construction and never reset.
 */
public final class VtiHtmlLdbDetailPage
    extends VtiHtmlDocument
    implements StorageItemProcessor
{
    /**
     * Counts getButtonTable calls so that each button bar's go-to-page text box gets its own name,
     * goToPage1 for the first bar and goToPage2 for the second.
     */
    private int buttonCounter = 0;

    private VtiHostClientInterface hostInterface;
    private VtiLdbTable ldbTable;
    /**
     * Status text set by getDetailTable after a delete-all or a failed query; it stays null
     * otherwise, and then no message row is added.
     */
    private String message = null;

    private boolean editable;
    private boolean showAll;
    private boolean goNext;
    private boolean goPrevious;
    
    /**
     * Set by getDetailTable and read by getButtonTable, so they only hold real values for button
     * bars built after the detail table.
     */
    private boolean hasPreviousPage = false;
    private boolean hasNextPage = false;
    
    private int pageSize;
    private int pageNumber;
    /**
     * Counts every row seen by process in paging mode, including the rows skipped before the
     * current page.
     */
    private int rowIndex = 0;
    /**
     * Rows kept by process: every match in show-all mode, otherwise at most pageSize + 1 rows
     * starting at the current page.
     */
    private Vector rows = new Vector();

    private final HtmlTable getMessageTable()
    {
        if (message == null)
        {
            return null;
        }
        
        HtmlTable table = new HtmlTable();
        table.setWidth("100%");
        
        table.addRow();
        table.addCell(new HtmlBold(message));
        table.currentCell().setAlignmentCenter();
        
        return table;
    }
    
    /**
     * Receives each matching row in key order. In paging mode, rows before index (pageNumber - 1)
     * * pageSize are only counted. From there on they are kept until one more than a page is held,
     * and then false is returned. The extra row lets getDetailTable tell that a next page exists.
     * Example: pageSize 10 and pageNumber 3 skip rows 0 to 19, keep rows 20 to 30, and return
     * false after row 30.
     */
    public final boolean process(StorageTable table, Storable storable)
    {
        // Show-all mode keeps every row and always returns true.
        if (showAll)
        {
            rows.addElement(storable);
            return true;
        }
        if (rowIndex >= ((pageNumber - 1) * pageSize))
        {
            rows.addElement(storable);
        }
        rowIndex++;
        
        if (rows.size() > pageSize)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Prepares a value to sit between single quotes in the onclick scripts. ASCII letters, digits
     * and spaces pass through unchanged, and every other character becomes a backslash-u escape
     * with four hex digits. An apostrophe (hex 27) therefore becomes backslash, u, 0, 0, 2, 7, and
     * quotes or backslashes in the value cannot end the script string.
     */
    private static String escapeScriptString(String value)
    {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ')
            {
                sb.append(c);
            }
            else
            {
                // A char is at most 0xFFFF, so its hex form has one to four digits and the loop
                // below pads it to exactly four.
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int p = hex.length(); p < 4; p++)
                {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    private final String getFieldAlignment(VtiLdbTableField ldbField)
    {
        String type = ldbField.getFieldType();
        
        switch(type.length() > 0 ? type.charAt(0) : '?')
        {
            case 'N':
            case 'I':
            case 'P':
                return "right";
        }
        return "left";
    }

    /**
     * Builds the whole page during construction. The pageSize, goNext and goPrevious arguments
     * only matter in paging mode, and fetchPage means the request must carry an explicit goToPage
     * number.
     */
    public VtiHtmlLdbDetailPage(HttpRequest request,
                            boolean authenticateUser,
                            int buttonPlacement,
                            int pageSize,
                            boolean ldbEnquiryEnabled,
                            boolean ldbEditEnabled,
                            boolean fetchPage,
                            boolean goNext,
                            boolean goPrevious)
        throws HttpBadRequestException
    {
        super(request, authenticateUser);

        if (!ldbEnquiryEnabled)
        {
            throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_LDB_ENQUIRY_DISABLED");
        }
        this.hostInterface = getHostInterface(request);
        this.ldbTable = getLdbTable(request, hostInterface);
        this.editable = ldbEditEnabled;
        
        // Only carried forward in a hidden field; this page does not otherwise use it.
        boolean showRowCounts = request.getParameter("showRowCounts", "N").equals("Y");

        this.showAll = request.getParameter("showAll", "N").equals("Y");

        if (!this.showAll)
        {
            // Starts from the page number that the previous page submitted, then moves it below.
            this.pageNumber  = getPageNumber(request);
            this.pageSize = pageSize;
            this.goNext = goNext;
            this.goPrevious = goPrevious;

            int goToPage = 0;
            
            // A requested page must be a whole number of at least 1. A blank value gives the
            // specify-page error, and text such as abc or 0 goes through the same catch to give
            // the invalid-page error, which quotes the raw value.
            if (fetchPage)
            {
                String paramValue = request.getParameter("goToPage", "");
                if (paramValue.equals(""))
                {
                    throw new HttpBadRequestException("!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER");
                }
                else
                {
                    try
                    {
                        goToPage = Integer.parseInt(paramValue.trim());
                        if (goToPage < 1)
                        {
                            throw new NumberFormatException();
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        throw new HttpBadRequestException("!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", paramValue);
                    }
                }
            }

            // An explicit page wins over next, and next wins over previous. For example,
            // pageNumber 4 with goNext becomes 5, but with goToPage 2 it becomes 2 whatever the
            // flags say.
            if (goToPage != 0)
            {
                this.pageNumber = goToPage;
            }
            else if (this.goNext)
            {
                this.pageNumber++;
            }
            else if (this.goPrevious)
            {
                this.pageNumber--;
            }
            // Previous from page 1 would give 0, so the number is held at 1 or more.
            if (this.pageNumber < 1)
            {
                this.pageNumber = 1; // just in case
            }
        }
        
        // The form posts back to the same host URL; every button works by changing its hidden
        // fields and submitting it.
        HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));

        HtmlTable headerTable = super.getHeaderTable();

        // Must run before the button and message tables: it performs the query and sets
        // hasPreviousPage, hasNextPage and message, which those tables read.
        HtmlTable detailTable = getDetailTable(request);
        
        HtmlTable messageTable = getMessageTable();

        // Output a table with the form elements in it
        HtmlTable mainTable = new HtmlTable();
        mainTable.setAlignmentCenter();

        mainTable.addCell(headerTable);

        // 1: buttons only at the bottom
        if (buttonPlacement != 1)
        {
            // Any buttonPlacement other than 1 or 2 puts a bar both above and below the rows, and
            // each call builds a fresh bar with its own go-to-page box.
            HtmlTable buttonTable = getButtonTable(form);
            mainTable.addRow();
            mainTable.addCell(buttonTable);
        }

        mainTable.addRow();
        mainTable.addCell(detailTable);

        // 2: buttons only at the top
        if (buttonPlacement != 2)
        {
            HtmlTable buttonTable = getButtonTable(form);
            mainTable.addRow();
            mainTable.addCell(buttonTable);
        }

        if (messageTable != null)
        {
            mainTable.addRow();
            mainTable.addCell(messageTable);
        }
        
        // Defaults for the next submit: the button scripts overwrite command and goToPage, and
        // deleteAllRows stays N unless the delete-all confirmation sets it.
        form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
        form.add(new HtmlInputHidden(form, "screen", "LdbDetail"));
        form.add(new HtmlInputHidden(form, "command", "GoToPage"));
        form.add(new HtmlInputHidden(form, "goToPage", "0"));
        form.add(new HtmlInputHidden(form, "deleteAllRows", "N"));
        form.add(new HtmlInputHidden(form, "showAll", showAll ? "Y" : "N"));
        form.add(new HtmlInputHidden(form, "hostInterface", hostInterface.getName()));
        form.add(new HtmlInputHidden(form, "table", ldbTable.getName()));
        form.add(new HtmlInputHidden(form, "showRowCounts", showRowCounts ? "Y" : "N"));
        // Only paging mode carries the current page forward, so the next request can move relative
        // to it.
        if (!this.showAll)
        {
            form.add(new HtmlInputHidden(form, "pageNumber", Converter.integerToString(pageNumber)));
        }
        
        // Preserve the criteria values
        Enumeration keys = request.getParameterKeys();
        // Writes back the column choice and range criteria so the next request runs the same
        // search. Empty values are dropped, which matches the readers, since they default a
        // missing value to blank or N.
        while(keys.hasMoreElements())
        {
            String paramName = (String)keys.nextElement();
            if (paramName.startsWith("FLDINC_") ||
                paramName.startsWith("FLDFROM_") ||
                paramName.startsWith("FLDTO_"))
            {
                String paramValue = request.getParameter(paramName);
                if (paramValue != null && !paramValue.equals(""))
                {
                    form.add(new HtmlInputHidden(form, paramName, paramValue));
                }
            }
        }
        
        
        // Preserve the key values for links
        VtiLdbTableField[] ldbFields = ldbTable.getFields();
        for (int i = 0; i < ldbFields.length; i++)
        {
            // One empty KEY_ field per key column; the per-row update and delete links fill these
            // with that row's key values before submitting.
            if (ldbFields[i].getKeySequenceNumber() > 0)
            {
                form.add(new HtmlInputHidden(form, "KEY_"+ldbFields[i].getFieldId()));
            }
        }
        
        form.add(mainTable);

        add(form);
    }

    /**
     * Builds one centred bar of buttons whose scripts rewrite hidden form fields and submit.
     * Show-all mode offers a return to paging. Paging mode offers show-all after a confirm,
     * go-to-page with its own numbered text box, and previous and next when the flags allow. Edit
     * mode adds delete-all and insert, and refresh and back always end the bar.
     */
    private final HtmlTable getButtonTable(HtmlForm form)
    {
        buttonCounter++;
        HtmlTable buttonTable = new HtmlTable();
        buttonTable.setWidth("100%");

        buttonTable.addRow();
        buttonTable.addCell();
        buttonTable.currentCell().setAlignmentCenter();

        if (showAll)
        {
            String buttonName = Resources.get("VTI_HTML_WIDGET_PAGE_MODE");
            HtmlInputButton button = new HtmlInputButton(form, "button", buttonName);
            button.setOnClick("document.form.showAll.value='N';" +
                              "document.form.command.value='LdbDetail';"+
                              "document.form.submit();");

            buttonTable.currentCell().add(button);
            buttonTable.currentCell().add("&nbsp;");
        }
        else
        {
            String buttonName = Resources.get("VTI_HTML_WIDGET_SHOW_ALL");
            String confirmMsg = Resources.get("VTI_HTML_MSGFMT_SHOW_ALL_WARNING");
            HtmlInputButton button = new HtmlInputButton(form, "button", buttonName);
            button.setOnClick("if (confirm('"+confirmMsg+"')) "+
                              "{ document.form.showAll.value='Y';"+
                              "document.form.command.value='LdbDetail';"+
                              "document.form.submit(); }"
                              );

            buttonTable.currentCell().add(button);
            buttonTable.currentCell().add("&nbsp;");

            buttonName = Resources.get("VTI_HTML_WIDGET_GO_TO_PAGE");
            HtmlInputButton goButton = new HtmlInputButton(form, "button", buttonName);
            // Copies this bar's own text box (goToPage1 or goToPage2) into the shared hidden
            // goToPage field, so either bar can be used.
            goButton.setOnClick("document.form.goToPage.value=document.form.goToPage"+buttonCounter+".value;"+
                              "document.form.command.value='GoToPage';"+
                              "document.form.submit();"
                              );
            buttonTable.currentCell().add(goButton);
            buttonTable.currentCell().add("&nbsp;");
        
            HtmlInputText goToText = new HtmlInputText(form, "goToPage"+buttonCounter, 5);
            buttonTable.currentCell().add(goToText);
            buttonTable.currentCell().add("&nbsp;");

            // Previous appears from page 2 on; next appears only when the query found more than a
            // page of rows from the current page.
            if (hasPreviousPage)
            {
                HtmlInputButton previousButton = makeStandardButton(form, "VTI_HTML_WIDGET_PREVIOUS", "Previous");
                buttonTable.currentCell().add(previousButton);
                buttonTable.currentCell().add("&nbsp;");
            }
            
            if (hasNextPage)
            {
                HtmlInputButton nextButton = makeStandardButton(form, "VTI_HTML_WIDGET_NEXT", "Next");
                buttonTable.currentCell().add(nextButton);
                buttonTable.currentCell().add("&nbsp;");
            }
        }
        
        if (editable)
        {
            String buttonName = Resources.get("VTI_HTML_WIDGET_DELETE_ALL");
            String confirmMsg = Resources.get("VTI_HTML_MSGFMT_DELETE_ALL_ROWS_WARNING", ldbTable.getName());
            HtmlInputButton deleteAll = new HtmlInputButton(form, "button", buttonName);
            // Only sets deleteAllRows to Y; the delete itself happens in getDetailTable on the
            // next request, and only if editing is enabled then too.
            deleteAll.setOnClick("if (confirm('"+confirmMsg+"')) { " +
                                 "document.form.deleteAllRows.value='Y';" +
                                 "document.form.command.value='LdbDetail';"+
                                 "document.form.submit(); }");
            buttonTable.currentCell().add(deleteAll);
            buttonTable.currentCell().add("&nbsp;");

            HtmlInputButton insert = makeStandardButton(form, "VTI_HTML_WIDGET_INSERT", "LdbInsert");
            buttonTable.currentCell().add(insert);
            buttonTable.currentCell().add("&nbsp;");
        }

        HtmlInputButton refresh = makeStandardButton(form, "VTI_HTML_WIDGET_REFRESH", "LdbDetail");
        buttonTable.currentCell().add(refresh);
        buttonTable.currentCell().add("&nbsp;");

        HtmlInputButton back = makeStandardButton(form, "VTI_HTML_WIDGET_BACK", "LdbSearch");
        buttonTable.currentCell().add(back);
        
        return buttonTable;
    }

    /**
     * Turns each field's FLDFROM_ and FLDTO_ parameters into storage conditions, and returns null
     * when every pair is blank. A from value alone gives an equal condition, not a from condition.
     * A to value gives a to condition, plus a from condition when from is also given. Example:
     * FLDFROM_X = A alone adds X equal A, while from A and to C adds X from A and X to C.
     */
    private final StorageSelectConditionGroup getSelectConditionGroup(HttpRequest request)
    {
        StorageSelectConditionGroup conditions = null;
        VtiLdbTableField[] ldbFields = ldbTable.getFields();

        for (int i = 0; i < ldbFields.length; i++)
        {
            VtiLdbTableField ldbField = ldbFields[i];
            String fieldId = ldbField.getFieldId();

            String from =
                request.getParameter("FLDFROM_"+fieldId, "");

            String to =
                request.getParameter("FLDTO_"+fieldId, "");

            // Trailing blanks are removed and the value is converted before the blank test below,
            // so that test sees the converted form.
            if (from.length() > 0)
            {
                // Convert the entered value to its storage form
                from = ldbField.getStorageValue(StringUtil.stringTrimRight(from), true, true);
            }
            if (to.length() > 0)
            {
                to = ldbField.getStorageValue(StringUtil.stringTrimRight(to), true, true);
            }

            if (to.length() == 0 && from.length() == 0)
            {
                // User left both criteria fields blank
            }
            else
            {
                if (conditions == null)
                {
                    conditions = new StorageSelectConditionGroup(true);
                }
                
                // Condition operators: 0 equal, 4 from, 5 to
                if (to.length() == 0)
                {
                    conditions.addCriterion(new StorageSelectCondition(
                            fieldId,
                            0,
                            from));
                }
                else
                {
                    if (from.length() > 0)
                    {
                        conditions.addCriterion(new StorageSelectCondition(
                                fieldId,
                                4,
                                from));
                    }
                    conditions.addCriterion(new StorageSelectCondition(
                            fieldId,
                            5,
                            to));
                }
            }
        }

        return conditions;
    }

    /**
     * Orders results by every key field, in the sequence getKeyFields returns them.
     */
    private final StorageOrderSpecification[] getOrderSpecifications()
    {
        VtiLdbTableField[] ldbKeyFields = ldbTable.getKeyFields();

        StorageOrderSpecification[] orderSpec =
            new StorageOrderSpecification[ldbKeyFields.length];

        for (int i = 0; i < ldbKeyFields.length; i++)
        {
            orderSpec[i] =
                new StorageOrderSpecification(ldbKeyFields[i].getFieldId());
        }

        return orderSpec;
    }

    /**
     * Runs the optional delete-all, then the search, feeding rows to process, and lays out the
     * selected columns for the rows of the current page. On a storage failure it logs, sets
     * message and returns the table still empty. It also sets hasPreviousPage and hasNextPage for
     * the button bars.
     */
    private final HtmlTable getDetailTable(HttpRequest request)
        throws HttpBadRequestException
    {
        HtmlTable detailTable = new HtmlTable();
        detailTable.setWidth("100%");

        String tableName = ldbTable.getName();
        
        VtiLdbTableField[] ldbFields = ldbTable.getFields();
        
        boolean[] isFieldSelected = new boolean[ldbFields.length];
        boolean atLeastOneSelected = false;

        // Find which fields are to be displayed
        for (int i = 0; i < ldbFields.length; i++)
        {
            // A column is shown when its FLDINC_ parameter is Y in either case; a missing
            // parameter counts as N.
            isFieldSelected[i] =
                request.getParameter(
                    "FLDINC_" + ldbFields[i].getFieldId(), "N")
                    .equalsIgnoreCase("Y");
            if (isFieldSelected[i])
            {
                atLeastOneSelected = true;
            }
        }

        // Thrown as IllegalArgumentException, unlike the HttpBadRequestException used for the
        // other request errors on this page.
        if (!atLeastOneSelected)
        {
            String msg =
                Resources.get("VTI_HTML_MSGFMT_MUST_SELECT_FIELD");
            throw new IllegalArgumentException(msg);
        }

        // Delete all rows?
        StorageHandler sh = null;
        // The handler obtained for the delete is kept and reused for the search that follows; here
        // it is released only on failure.
        if (editable && request.getParameter("deleteAllRows", "N").equals("Y"))
        {
            try
            {
                sh = VtiStorage.getStorageHandler();
                sh.deleteAll(ldbTable.getRowStorageTableName());
            }
            catch(Exception e)
            {
                // Log the error and tell the user what happened
                if (sh != null)
                {
                    VtiStorage.releaseStorageHandler(sh);
                }
                Log.error("!VTI_MSGFMT_ERROR_DELETING_ALL_ROWS", tableName, e);
                message =
                    Resources.get("VTI_HTML_MSGFMT_ERROR_DELETING_ALL_ROWS",
                                  tableName);

                // Returns before the search, so the page shows the delete error with no rows.
                return detailTable;
            }
            message =
                Resources.get("VTI_HTML_MSGFMT_ALL_ROWS_DELETED");
        }
        
        StorageSelectConditionGroup conditions = getSelectConditionGroup(request);
        StorageOrderSpecification[] orderSpec = getOrderSpecifications();

        // Run search against selection tables and build table of results
        try
        {
            // Already set when delete-all ran; otherwise it is fetched now.
            if (sh == null)
            {
                sh = VtiStorage.getStorageHandler();
            }
            sh.processWhere(ldbTable.getRowStorageTableName(),
                conditions,
                orderSpec,
                this);
        }
        catch(Exception e)
        {
            // Log the error and tell the user what happened
            if (sh != null)
            {
                VtiStorage.releaseStorageHandler(sh);
            }
            Log.error("!VTI_MSGFMT_ERROR_SELECTING_ROWS", tableName, e);
            message =
                Resources.get("VTI_HTML_MSGFMT_ERROR_SELECTING_ROWS",
                               tableName);

            return detailTable;
        }
        // Released after a successful search; the failure path above releases it itself.
        VtiStorage.releaseStorageHandler(sh);

        Storable[] entries = new Storable[rows.size()];
        rows.copyInto(entries);

        // Paging mode shows at most pageSize rows, although process may have kept one more.
        // hasPreviousPage depends only on the page number, so it is true on page 2 or later even
        // if no rows came back.
        int pagingLimit;
        if (showAll)
        {
            pagingLimit = entries.length;
        }
        else
        {
            pagingLimit = Math.min(entries.length, pageSize);
            if (pageNumber > 1)
            {
                hasPreviousPage = true;
            }
            if (entries.length > pageSize)
            {
                hasNextPage = true;
            }
        }

        // False until the first row writes the headings; if it is still false after the loop there
        // were no rows, and the no-records line is shown.
        boolean flow = false;
        
        for (int i = 0; i < pagingLimit; i++)
        {
            VtiLdbTableRow storableRow = (VtiLdbTableRow)entries[i];

            if (!flow)
            {
                String heading;
                if (showAll)
                {
                    heading = Resources.get("VTI_HTML_HEADING_LDB_DETAIL", ldbTable.getName());
                }
                else
                {
                    heading = Resources.get("VTI_HTML_HEADING_LDB_DETAIL_PG", ldbTable.getName(), Converter.integerToString(pageNumber));
                }

                // Column span for the heading: one per selected field, plus the update and delete
                // columns in edit mode, so three selected fields in edit mode give 5.
                int totalCells = editable ? 2 : 0;
                for (int j = 0; j < ldbFields.length; j++)
                {
                    if (isFieldSelected[j])
                    {
                        totalCells++;
                    }
                }
                
                detailTable.addRow();
                detailTable.addCell(new HtmlBold(heading));
                detailTable.currentCell().setAlignmentCenter();
                detailTable.currentCell().setColumnSpan(totalCells);

                detailTable.addRow();
                detailTable.addCell("&nbsp;");

                detailTable.addRow();

                for (int j = 0; j < ldbFields.length; j++)
                {
                    if (isFieldSelected[j])
                    {
                        String fieldName = ldbFields[j].getFieldId();
                        String fieldHeading = fieldName + "<br>";
                        // Key fields are marked under the field id; other fields get a blank
                        // second line so that all headings stay two lines high.
                        if (ldbFields[j].getKeySequenceNumber() > 0)
                        {
                            fieldHeading += "(Key)";
                        }
                        else
                        {
                            fieldHeading += "&nbsp;";
                        }
                        detailTable.addCell(new HtmlBold(fieldHeading));
                    }
                }
                
                if (editable)
                {
                    detailTable.addCell();
                    detailTable.addCell();
                }
                
                flow = true;
            }

            detailTable.addRow();
            for (int j = 0; j < ldbFields.length; j++)
            {
                if (isFieldSelected[j])
                {
                    VtiLdbTableField ldbField = ldbFields[j];

                    String value;

                    // Encrypted fields never show their stored value.
                    if (ldbField.getEncryptedFlag())
                    {
                        value = "******";
                    }
                    else
                    {
                        // Values are read by the field's position j, so the row's field order must
                        // match getFields. A value longer than 40 characters is cut to 40 plus
                        // three dots, so a 45-character value shows its first 40 characters and
                        // then the dots.
                        value =
                            ldbField.getDisplayValue(storableRow.getFieldValueAt(j));
                        if (value.length() > 40)
                        {
                            value = value.substring(0, 40) + "...";
                        }
                    }
                    // Encoding happens after truncation, so the 40-character limit applies to the
                    // raw text.
                    detailTable.addCell(HtmlEncoder.staticEncode(value));
                    String alignment = getFieldAlignment(ldbField);
                    detailTable.currentCell().setAlignment(alignment);
                }
            }
            
            if (editable)
            {
                String buttonUpdate = Resources.get("VTI_HTML_WIDGET_UPDATE");
                HtmlAnchor update = new HtmlAnchor(buttonUpdate, new HtmlURL(requestHostURL_));
                StringBuffer onClick = new StringBuffer();
                // Each link sets the command, copies the row's key values into the matching KEY_
                // hidden fields, submits the form and returns false so that the anchor's own URL
                // is not followed.
                onClick.append("document.form.command.value='LdbUpdate';");
                for (int k = 0; k < ldbFields.length; k++)
                {
                    if (ldbFields[k].getKeySequenceNumber() > 0)
                    {
                        String fieldId = ldbFields[k].getFieldId();
                        String fieldValue = storableRow.getFieldValueAt(k);
                        
                        // Escape the key value for use in a script string
                        onClick.append("document.form.KEY_");
                        onClick.append(fieldId);
                        onClick.append(".value='");
                        onClick.append(escapeScriptString(fieldValue));
                        onClick.append("';");
                    }
                }
                onClick.append("document.form.submit();");
                onClick.append("return false;");
                update.setOnClick(onClick.toString());
                // Clears the status text on hover instead of showing the link's URL.
                update.setOnMouseOver("status='';return true;");
                detailTable.addCell(update);

                String buttonDelete = Resources.get("VTI_HTML_WIDGET_DELETE");
                HtmlAnchor delete = new HtmlAnchor(buttonDelete, new HtmlURL(requestHostURL_));
                onClick = new StringBuffer();
                onClick.append("document.form.command.value='LdbDelete';");
                for (int k = 0; k < ldbFields.length; k++)
                {
                    if (ldbFields[k].getKeySequenceNumber() > 0)
                    {
                        String fieldId = ldbFields[k].getFieldId();
                        String fieldValue = storableRow.getFieldValueAt(k);

                        // Escape the key value for use in a script string
                        onClick.append("document.form.KEY_");
                        onClick.append(fieldId);
                        onClick.append(".value='");
                        onClick.append(escapeScriptString(fieldValue));
                        onClick.append("';");
                    }
                }
                onClick.append("document.form.submit();");
                onClick.append("return false;");
                delete.setOnClick(onClick.toString());
                delete.setOnMouseOver("status='';return true;");
                detailTable.addCell(delete);
            }
        }

        // No row reached the loop body, so only the no-records message is shown; this also happens
        // for page numbers past the end of the data.
        if (!flow)
        {
            String noRecs =
                Resources.get("VTI_HTML_MSGFMT_NO_RECORDS");
            detailTable.addRow();
            detailTable.addCell(noRecs);
            detailTable.currentCell().setAlignmentCenter();
        }

        return detailTable;
    }
}
