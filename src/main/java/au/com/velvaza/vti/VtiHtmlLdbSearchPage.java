package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputCheckBox;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlScript;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.resource.Resources;

/**
 * A class to generate an HTML page that allows the user to perform
 * a from/to range search on a Local Database File.
 */
public final class VtiHtmlLdbSearchPage extends VtiHtmlDocument
{
   //
   // This is a special-purpose message to be displayed on the page.
   // 
   private String message_ = null;

   /**
    * Synthesize the table used to obtain the search fields.
    * 
    * @param form
    *    <code>HtmlForm</code> instance to which fields will be added.
    * @param request
    *    <code>HttpRequest</code> instance.
    * @param ldbTable
    *    <code>VtiLdbTable</code> instance.
    * @return
    *    <code>HtmlTable</code> instance.
    * @throws HttpBadRequestException
    *    Invalid HTTP parameter encountered.
    */
   private final HtmlTable getSearchTable(HtmlForm form, HttpRequest request,
                                          VtiLdbTable ldbTable)
           throws HttpBadRequestException
   {
      //
      // Create the search table and append the rows to it.
      // 
      HtmlTable t = new HtmlTable();
      t.setWidth("100%");
      
      //
      // Add rows for each field.
      // 
      VtiLdbTableField[] fields = ldbTable.getFields();
      // When no FLDINC_ parameter is "Y", as on a first visit, every field is shown checked.
      // Unchecking all boxes and resubmitting therefore shows them all checked again.
      boolean selectAll = true;
      for (int i = 0; i < fields.length; i++)
      {
         // This prefix must match keyInc below, or the scan never sees the submitted checkboxes
         // and every field stays selected.
         String  key = "FLDINC_" + fields[i].getFieldId();
         
         //
         // All fields are included by default if no fields
         // are selected.
         // 
         if (request.getParameter(key, "N").equalsIgnoreCase("Y"))
         {
            selectAll = false;
            // One ticked field is enough to switch off the default, so the scan stops there.
            break;
         }
      }
      
      //
      // Create some JavaScript to (de)select all checks.
      //
      HtmlContainer js = new HtmlScript("JavaScript");
      js.add("function fieldselect(select)");
      js.add("{");

      //
      // Create search row for each field.
      // 
      boolean first = true;
      for (int i = 0; i < fields.length; i++)
      {
         // The heading rows are built only inside the loop. With no fields the table stays empty
         // and fieldselect gets an empty body.
         if (first)
         {
            //
            // Add a table heading.
            // 
            String label = 
                    Resources.get("VTI_HTML_HEADING_LDB_SEARCH",
                                  ldbTable.getName());
            String from = 
                    Resources.get("VTI_HTML_COLUMN_LDBSEARCH_FROM");
            
            String to = 
                    Resources.get("VTI_HTML_COLUMN_LDBSEARCH_TO");
            
            //
            // Add heading row.
            // 
            t.addRow();
            t.addCell(new HtmlBold(label));
            t.currentCell().setAlignmentCenter();
            // Spans the four cells of each field row: checkbox, id, from and to.
            t.currentCell().setColumnSpan(4);
            
            //
            // Add spacer row.
            // 
            t.addRow();
            t.addCell("&nbsp;");
            
            //
            // Add column headings.
            // 
            t.addRow();
            // Two blank cells sit over the checkbox and id columns, so the From and To headings
            // line up with their inputs.
            t.addCell();
            t.addCell();
            t.addCell(new HtmlBold(from));
            t.addCell(new HtmlBold(to));
            first = false;
         }
         
         //
         // Determine maximum field data length to size the
         // input fields.
         // 
         int size;
         String id = fields[i].getFieldId();
         String type = fields[i].getFieldType();
         if (type.equals("D"))
         {
            // Dates and times are sized by the length of their format pattern, not the stored
            // length. A ten-character pattern gives size 10 and an input width of 11.
            size = VtiServer.getDateFormat().length();
         }
         else if (type.equals("T"))
         {
            size = VtiServer.getTimeFormat().length();
         }
         else
         {
            size = fields[i].getLength();
         }

         //
         // Keep it within sensible limits.
         // 
         size = Math.min(size, 20);

         //
         // Create names for the check and input fields.
         // 
         String keyInc = "FLDINC_" + id;
         String keyFrom = "FLDFROM_" + id;
         String keyTo = "FLDTO_" + id;
         
         //
         // Obtain default settings. If no selections have been made, 
         // select everything.
         // 
         boolean checked = selectAll
                           ? true
                           : request.getParameter(keyInc, "N").equalsIgnoreCase("Y");
         String from = request.getParameter(keyFrom, "");
         String to = request.getParameter(keyTo, "");
         
         //
         // Create HTML fields.
         // 
         HtmlInputCheckBox c = new HtmlInputCheckBox(form, keyInc, "Y", checked);
         // The extra character is added on top of the capped size.
         HtmlInputText f = new HtmlInputText(form, keyFrom, size + 1, from);
         HtmlInputText l = new HtmlInputText(form, keyTo, size + 1, to);
         
         //
         // Finally, add a row with search fields.
         // 
         t.addRow();
         t.addCell(c);
         t.addCell(new HtmlBold(id));
         t.addCell(f);
         t.addCell(l);

         //
         // Add to select state in bulk select script.
         // 
         js.add("  document.form." + keyInc + ".checked=select;");
      }
      
      //
      // Finalize bulk select script and add to document.
      // 
      js.add("}");
      // This must follow the loop and the closing brace above, so the head gets a complete
      // function that covers every field.
      addToHead(js);
      
      return t;
   }

   /**
    * Generate a page that allows the user to specify which fields
    * to search on and what values to search for.
    * 
    * @param request
    *    <code>HttpRequest</code> instance.
    * @param multiple
    *    Flag passed on to the base document.
    * @param stacked
    *    Button placement: 1 omits the buttons above the search
    *    table, 2 omits the buttons below it.
    * @param includeSearch
    *    Is LDB enquiry enabled?
    * @param extendedLayout
    *    Extended page layout flag (not used by this page).
    * @param message
    *    A simple message to display on the page. Generally this
    *    would report something unusual that happened on the 
    *    previous page.
    * @throws HttpBadRequestException
    *    Invalid HTTP parameter encountered.
    */
   public VtiHtmlLdbSearchPage(HttpRequest request,
                              boolean multiple,
                              int stacked,
                              boolean includeSearch,
                              boolean extendedLayout,
                              String message)
           throws HttpBadRequestException
   {
      // The base document needs the request before any host interface or LDB table is looked up.
      super(request, multiple);

      //
      // Throw an HttpBadRequestException if LDB enquiry has been
      // disabled.
      // 
      if (!includeSearch)
         throw new HttpBadRequestException("!VTI_HTML_MSGFMT_WEB_PAGE_LDB_ENQUIRY_DISABLED");
      
      //
      // Fetch local database file definition.
      // 
      VtiHostClientInterface hci = getHostInterface(request);
      VtiLdbTable ldbTable = getLdbTable(request, hci);
      
      //
      // Check if row counts must be displayed.
      // 
      boolean showRowCounts =
              request.getParameter("showRowCounts", "N").equals("Y");
      
      //
      // Save our message string somewhere easily accessible.
      // 
      message_ = message;
      
      //
      // Create the form.
      //
      HtmlForm form = new HtmlForm(new HtmlURL(requestHostURL_));
      form.add(new HtmlInputHidden(form, "relayTarget", relayTarget_));
      form.add(new HtmlInputHidden(form, "screen", "LdbSearch"));
      form.add(new HtmlInputHidden(form, "command"));
      form.add(new HtmlInputHidden(form, "hostInterface", hci.getName()));
      form.add(new HtmlInputHidden(form, "table", ldbTable.getName()));
      // Echoed back so the choice survives the next submit. Only an exact "Y" counts here, unlike
      // the case-insensitive checkbox test.
      form.add(new HtmlInputHidden(form, "showRowCounts", 
                                   showRowCounts ? "Y" : "N"));

      //
      // Create the component tables.
      // 
      HtmlTable header = super.getHeaderTable();
      // Also writes the fieldselect script into the page head, which the select-all and
      // select-none buttons rely on.
      HtmlTable detail = getSearchTable(form, request, ldbTable);
      HtmlTable buttons = getButtonTable(form);
      // Reads message_, so the assignment above has to come first.
      HtmlTable messages = getMessageTable();

      //
      // Create the master table and add all components.
      // 
      HtmlTable t = new HtmlTable();
      t.setAlignmentCenter();
      t.addCell(header);
      // A stacked value of 1 puts the buttons only below the search table, 2 only above it, and
      // any other value both above and below.
      if (stacked != 1)
      {
         t.addRow();
         t.addCell(buttons);
      }
      t.addRow();
      t.addCell(detail);
      if (stacked != 2)
      {
         t.addRow();
         t.addCell(buttons);
      }
      // The message table is null when no message was passed, and then no row is added.
      if (messages != null)
      {
         t.addRow();
         t.addCell(messages);
      }

      //
      // Add the table to the form.
      // 
      form.add(t);
      
      //
      // Add the form to the document.
      // 
      add(form);
   }

   /**
    * Synthesize the table containing the standard LDB query
    * buttons.
    *  
    * @param form
    *    HtmlForm instance to which fields will be added.
    * @return
    *    HtmlTable instance.
    */
   private final HtmlTable getButtonTable(HtmlForm form)
   {
      HtmlTable t = new HtmlTable();
      t.setWidth("100%");
      
      //
      // Add row and column for LDB search button.
      // 
      t.addRow();
      t.addCell();
      t.currentCell().setAlignmentCenter();

      HtmlInputButton b1 = 
              VtiHtmlDocument.makeStandardButton(form,
                                                 "VTI_HTML_WIDGET_SEARCH",
                                                 "LdbDetail");
      t.currentCell().add(b1);
      
      //
      // Add button to select all fields.
      // 
      t.currentCell().add("&nbsp;");
      String labc =
              Resources.get("VTI_HTML_WIDGET_SELECT_ALL");
      HtmlInputButton b2 = new HtmlInputButton(form, "button", labc);
      // The name must match the function declared in getSearchTable. Without that script in the
      // head these buttons do nothing.
      b2.setOnClick("fieldselect(true);");
      t.currentCell().add(b2);
      
      //
      // Add button to de-select all fields.
      // 
      t.currentCell().add("&nbsp;");
      labc =
              Resources.get("VTI_HTML_WIDGET_SELECT_NONE");
      HtmlInputButton b3 = new HtmlInputButton(form, "button", labc);
      b3.setOnClick("fieldselect(false);");
      t.currentCell().add(b3);
      
      //
      // Add the LDB indices button.
      // 
      t.currentCell().add("&nbsp;");
      b1 = VtiHtmlDocument.makeStandardButton(form,
                                 "VTI_HTML_WIDGET_INDICES",
                                 "LdbIndices");
      t.currentCell().add(b1);
      
      //
      // Add spacer.
      // 
      t.currentCell().add("&nbsp;");
      
      //
      // Add the LDB refresh button.
      // 
      b1 = 
         VtiHtmlDocument.makeStandardButton(form,
                                            "VTI_HTML_WIDGET_REFRESH",
                                            "LdbSearch");
      t.currentCell().add(b1);
      
      //
      // Add spacer.
      // 
      t.currentCell().add("&nbsp;");
   
      //
      // Add the LDB table list button.
      // 
      b1 = VtiHtmlDocument.makeStandardButton(form,
                                 "VTI_HTML_WIDGET_BACK",
                                 "LdbTableList");
      t.currentCell().add(b1);

      return(t);
   }

   /**
    * Synthesize a message table if needed.
    * 
    * @return
    *    HtmlTable instance if a message is to be displayed.
    *    <code>null</code> if not.
    */
   private final HtmlTable getMessageTable()
   {
      // Only null suppresses the table; an empty message still gets a row.
      if (message_ == null)
         return(null);
      
      //
      // Message is present. Create a table with the message.
      // 
      HtmlTable t = new HtmlTable();
      t.setWidth("100%");
      t.addRow();
      t.addCell(new HtmlBold(message_));
      t.currentCell().setAlignmentCenter();
      return(t);
   }
}
