package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlAnchor;
import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlColor;
import au.com.velvaza.ecssdk.html.HtmlContainer;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputCheckBox;
import au.com.velvaza.ecssdk.html.HtmlInputFile;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlScript;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlTableCell;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringUtil;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.util.Date;
import java.util.Enumeration;

/**
 * Class that handles the HTML screen for displaying a list of local database tables.
 */
public final class VtiHtmlLdbTableListPage
   extends VtiHtmlDocument
{
   //--------------------------------------------------------------------------------------------------------------------
   // Public methods
   //--------------------------------------------------------------------------------------------------------------------

   /**
    * Creates the local database table list page for a HTTP request.
    *
    * @param  request                HTTP request.
    * @param  popup                  True if this document is to be used as a popup window.
    * @param  buttonsMode            Buttons display mode.
    * @param  pageSize               Records per page.
    * @param  ldbEnabled             True if local database enquiry feature is enabled.
    * @param  exportEnabled          True if local database export feature is enabled.
    * @param  defaultRowCounts       True to show row counts by default.
    * @param  hasGoToPage            True if a Go To Page command was requested.
    * @param  nextRequested          True if a Next Page command was requested.
    * @param  previousRequested      True if a Previous Page command was requested.
    * @param  requestTask            Request task.
    * @param  requestTableName       Request table name.
    * @param  importFileName         Name of the file containing data to import.
    *
    * @throws HttpBadRequestException if the request is invalid.
    */
   public VtiHtmlLdbTableListPage(
      HttpRequest request,
      boolean popup,
      int buttonsMode,
      int pageSize,
      boolean ldbEnabled,
      boolean exportEnabled,
      boolean defaultRowCounts,
      boolean hasGoToPage,
      boolean nextRequested,
      boolean previousRequested,
      int requestTask,
      String requestTableName,
      String importFileName )
      throws HttpBadRequestException
   {
      //-----------------------------------------------------------------------------------------------------------------
      super( request, popup );

      HtmlForm       form;
      HtmlTable      headerTable;
      HtmlTable      table;
      HtmlTable      summaryTable;
      HtmlTable      buttonTable;
      HtmlTable      messageTable;
      int            goToPageNumber;
      String         goToPageText;
      boolean        ok;

      if( !ldbEnabled )
      {
         // Checked first, so nothing is scheduled or imported while the enquiry feature is off.
         throw new HttpBadRequestException( "!VTI_HTML_MSGFMT_WEB_PAGE_LDB_ENQUIRY_DISABLED" );
      }

      hostInterface_ = getHostInterface( request );
      // An absent parameter falls back to the configured default, so the first visit follows
      // defaultRowCounts and later visits follow the hidden field.
      showRowCounts_ = (request.getParameter( "showRowCounts", defaultRowCounts ? "Y" : "N" ).equals( "Y" ));
      showAll_ = request.getParameter( "showAll", "N" ).equals( "Y" );

      if( !showAll_ )
      {
         // Get page number, page size, next and previous flags.

         pageNumber_ = getPageNumber( request );
         // Paging fields are set only in paged mode. In show-all mode they keep their defaults and
         // the summary uses the whole list.
         pageSize_ = pageSize;
         nextRequested_ = nextRequested;
         previousRequested_ = previousRequested;

         // Check for a given Go To Page page number. If it was omitted or invalid an exception is thrown.

         goToPageNumber = 0;

         if( hasGoToPage )
         {
            goToPageText = request.getParameter( "goToPage", "" );

            // Only the exactly empty string gets the "specify" message. Text made only of spaces
            // trims to empty and fails parsing, giving the invalid page number message instead.
            if( goToPageText.equals( "" ) )
            {
               throw new HttpBadRequestException( "!VTI_HTML_MSGFMT_SPECIFY_PAGE_NUMBER" );
            }

            try
            {
               goToPageNumber = Integer.parseInt( goToPageText.trim() );

               // Zero and negative numbers go through the same handler as unparsable text, so they
               // get the invalid page number message showing the text as entered.
               if( goToPageNumber < 1 )
               {
                  throw new NumberFormatException();
               }
            }
            catch( NumberFormatException exc )
            {
               throw new HttpBadRequestException( "!VTI_HTML_MSGFMT_INVALID_PAGE_NUMBER", goToPageText );
            }
         }

         // If a valid Go To Page page number was supplied this becomes the current page number.
         // Otherwise increment or decrement the page number using the next or previous flags.
         // Make sure the page number is not zero or negative.

         if( goToPageNumber != 0 )
         {
            pageNumber_ = goToPageNumber;
         }
         else if( nextRequested_ )
         {
            pageNumber_++;
         }
         else if( previousRequested_ )
         {
            pageNumber_--;
         }

         // Clamped at the low end only. A page number past the last page shows the "no tables"
         // message, with a Previous button because earlier rows exist.
         if( pageNumber_ < 1 )
         {
            pageNumber_ = 1;
         }
      }

      // Before creating the summary table, create and schedule a request if one was supplied.

      if( requestTask != 0 )
      {
         // Scheduled here so that the summary built below can show this request's status on the
         // same page.
         VtiLdbManager.scheduleRequest( new VtiLdbRequest( hostInterface_.getHostInterfaceId(), requestTableName,
            requestTask ), false );
      }

      // Import data to the Local Database.

      if( importFileName != null )
      {
         // A null file name means no import was asked for. An empty one means an import was asked
         // for without choosing a file, which only sets a message.
         if( importFileName.length() == 0 )
         {
            importMessage_ = Resources.get( "VTI_HTML_MSGFMT_LDB_IMPORT_NO_FILENAME" );
         }
         else
         {
            try
            {
               VtiHtmlLdbDataImporter importer = new VtiHtmlLdbDataImporter( hostInterface_.getHostInterfaceId() );
               ok = importer.importData( request );
            }
            catch( XmlException exc )
            {
               Log.error( "!VTI_MSGFMT_LDB_IMPORT_XML_PARSE_ERROR", Converter.integerToString( exc.getLine() ),
                  exc.getMessage() );

               ok = false;
            }
            catch( Exception exc )
            {
               Log.error( "!VTI_MSGFMT_LDB_IMPORT_UNHANDLED_EXCEPTION", exc );
               ok = false;
            }

            // ok is set on every path: true or false from the importer, or false after a logged
            // exception.
            importMessage_ = Resources.get( ok ? "VTI_HTML_MSGFMT_LDB_IMPORT_SUCCESS" :
               "VTI_HTML_MSGFMT_LDB_IMPORT_FAILURE" );
         }
      }

      // Create the top level form, top level table, and get the header, summary, button and message tables.

      form = new HtmlForm( new HtmlURL( requestHostURL_ ) );
      table = new HtmlTable();
      headerTable = super.getHeaderTable();
      // The summary table must be built before any button table, because walking the rows is what
      // sets hasPreviousPage_ and hasNextPage_, which decide whether the Previous and Next buttons
      // appear. It also comes after the import, so the rows reflect it.
      summaryTable = getSummaryTable( form, request, requestTableName, requestTask );
      messageTable = getMessageTable();

      // Construct the page with a header table, a summary table, a button table, and an optional message table.

      table.setAlignmentCenter();
      table.addCell( headerTable );

      // Write a button table in the proper place on the page.

      if( buttonsMode != 1 )
      {
         buttonTable = getButtonTable( form, exportEnabled );
         table.addRow();
         table.addCell( buttonTable );
      }

      table.addRow();
      table.addCell( summaryTable );

      if( buttonsMode != 2 )
      {
         buttonTable = getButtonTable( form, exportEnabled );
         table.addRow();
         table.addCell( buttonTable );
      }

      // Write a message table.

      if( messageTable != null )
      {
         table.addRow();
         table.addCell( messageTable );
      }

      // Create hidden fields and add the main content table to the form.

      form.add( new HtmlInputHidden( form, "relayTarget", relayTarget_ ) );
      form.add( new HtmlInputHidden( form, "screen", "LdbTableList" ) );
      // Every button overwrites the command before submitting; this is only the initial value.
      form.add( new HtmlInputHidden( form, "command", "GoToPage" ) );
      form.add( new HtmlInputHidden( form, "goToPage", "0" ) );
      form.add( new HtmlInputHidden( form, "hostInterface", hostInterface_.getName() ) );
      // Left empty; the table name and action anchors fill it in before submitting.
      form.add( new HtmlInputHidden( form, "table" ) );
      form.add( new HtmlInputHidden( form, "showRowCounts", showRowCounts_ ? "Y" : "N" ) );
      form.add( new HtmlInputHidden( form, "showAll", showAll_ ? "Y" : "N" ) );

      // The page number is carried only in paged mode; show-all mode never reads it.
      if( !showAll_ )
      {
         form.add( new HtmlInputHidden( form, "pageNumber", Converter.integerToString( pageNumber_ ) ) );
      }

      form.add( table );

      // Finally add the form to the document.

      add( form );
      return;
   }

   //--------------------------------------------------------------------------------------------------------------------
   // Private methods
   //--------------------------------------------------------------------------------------------------------------------

   /**
    * Retrieves a table of buttons.
    *
    * @param  form                      HTTP form containing the buttons.
    * @param  exportEnabled             True if local database export is enabled.
    *
    * @return a table.
    */
   private final HtmlTable getButtonTable(
      HtmlForm form,
      boolean exportEnabled )
   {
      //-----------------------------------------------------------------------------------------------------------------
      HtmlTable      table;
      HtmlInputButton button;
      HtmlInputText  textField;
      HtmlInputFile  fileField;
      String         buttonText;
      String         exportWarningMessage;
      String         importWarningMessage;

      // Each button table gets its own number. With buttons above and below the summary, the Go To
      // Page text fields are named goToPage1 and goToPage2 and never clash. The button copies its
      // own field into the shared hidden goToPage field before submitting.
      buttonTableCount_++;
      table = new HtmlTable();
      table.setWidth( "100%" );
      table.addRow();
      table.addCell();
      table.currentCell().setAlignmentCenter();

      if( showAll_ )
      {
         buttonText = Resources.get( "VTI_HTML_WIDGET_PAGE_MODE" );
         button = new HtmlInputButton( form, "button", buttonText );
         // Leaving show-all mode resubmits the list screen, which then reads the page number from
         // the request.
         button.setOnClick( "document.form.showAll.value='N';document.form.command.value='LdbTableList';document.form.submit();" );
         table.currentCell().add( button );
         table.currentCell().add( "&nbsp;" );
      }
      else
      {
         buttonText = Resources.get( "VTI_HTML_WIDGET_SHOW_ALL" );
         button = new HtmlInputButton( form, "button", buttonText );
         button.setOnClick( "document.form.showAll.value='Y';document.form.command.value='LdbTableList';document.form.submit();" );
         table.currentCell().add( button );
         table.currentCell().add( "&nbsp;" );

         buttonText = Resources.get( "VTI_HTML_WIDGET_GO_TO_PAGE" );
         button = new HtmlInputButton( form, "button", buttonText );
         button.setOnClick( "document.form.goToPage.value=document.form.goToPage" +
            buttonTableCount_ + ".value;document.form.command.value='GoToPage';document.form.submit();" );
         table.currentCell().add( button );
         table.currentCell().add( "&nbsp;" );
         textField = new HtmlInputText( form, "goToPage" + buttonTableCount_, 5 );
         table.currentCell().add( textField );
         table.currentCell().add( "&nbsp;" );

         if( hasPreviousPage_ )
         {
            button = makeStandardButton( form, "VTI_HTML_WIDGET_PREVIOUS", "Previous" );
            table.currentCell().add( button );
            table.currentCell().add( "&nbsp;" );
         }

         if( hasNextPage_ )
         {
            button = makeStandardButton( form, "VTI_HTML_WIDGET_NEXT", "Next" );
            table.currentCell().add( button );
            table.currentCell().add( "&nbsp;" );
         }
      }

      buttonText = Resources.get( "VTI_HTML_WIDGET_SELECT_ALL" );
      button = new HtmlInputButton( form, "button", buttonText );
      button.setOnClick( "fieldselect(true);" );
      table.currentCell().add( button );
      table.currentCell().add( "&nbsp;" );

      buttonText = Resources.get( "VTI_HTML_WIDGET_SELECT_NONE" );
      button = new HtmlInputButton( form, "button", buttonText );
      button.setOnClick( "fieldselect(false);" );
      table.currentCell().add( button );
      table.currentCell().add( "&nbsp;" );

      buttonText = Resources.get( showRowCounts_ ? "VTI_HTML_WIDGET_NO_ROW_COUNTS" : "VTI_HTML_WIDGET_ROW_COUNTS" );
      button = new HtmlInputButton( form, "button", buttonText );
      // The button sends the opposite of the current setting, so each click toggles row counts.
      button.setOnClick( "document.form.showRowCounts.value='" + (showRowCounts_ ? "N" : "Y") +
         "';document.form.command.value='LdbTableList';document.form.submit();" );
      table.currentCell().add( button );
      table.currentCell().add( "&nbsp;" );

      button = makeStandardButton( form, "VTI_HTML_WIDGET_REFRESH", "LdbTableList" );
      table.currentCell().add( button );
      table.currentCell().add( "&nbsp;" );

      button = makeStandardButton( form, "VTI_HTML_WIDGET_BACK", "Status" );
      table.currentCell().add( button );

      // Add a second row of buttons if export is supported.

      if( exportEnabled )
      {
         table.addRow();
         table.addCell();
         table.currentCell().setAlignmentCenter();

         buttonText = Resources.get( "VTI_HTML_WIDGET_EXPORT_SELECTED_TABLES" );
         exportWarningMessage = Resources.get( "VTI_HTML_MSGFMT_LDB_EXPORT_WARNING" );
         button = new HtmlInputButton( form, "button", buttonText );
         button.setOnClick( "if (confirm('" + exportWarningMessage + "')) { " +
            "document.form.command.value='LdbExport';document.form.submit(); }" );
         table.currentCell().add( button );
         table.currentCell().add( "&nbsp;" );

         buttonText = Resources.get( "VTI_HTML_WIDGET_IMPORT_FROM_FILE" );
         importWarningMessage = Resources.get( "VTI_HTML_MSGFMT_LDB_IMPORT_WARNING" );
         button = new HtmlInputButton( form, "button", buttonText );
         button.setOnClick( "if (confirm('" + importWarningMessage + "')) { " +
            "document.form.command.value='LdbImport';document.form.encoding='multipart/form-data';document.form.submit(); }" );
         table.currentCell().add( button );
         table.currentCell().add( "&nbsp;" );

         fileField = new HtmlInputFile( form, "importFile", 40 );
         table.currentCell().add( fileField );
      }

      return table;
   }

   /**
    * Retrieves summary details for all local database tables.
    *
    * @param  form                      HTTP form containing the summary.
    * @param  request                   HTTP request that caused this method to be called.
    * @param  requestTableName          Name of the table for which a request was submitted.
    * @param  task                      The task type requested for the request table name.
    *
    * @return a table.
    */
   private final HtmlTable getSummaryTable(
      HtmlForm form,
      HttpRequest request,
      String requestTableName,
      int task )
   {
      //-----------------------------------------------------------------------------------------------------------------
      HtmlTable       table;
      HtmlTableCell   pageHeadingCell;
      HtmlContainer   script;
      HtmlInputCheckBox checkBox;
      HtmlAnchor      tableNameAnchor;
      HtmlAnchor      actionAnchor;
      VtiLdbTable     ldbTable;
      VtiLdbRequest   ldbRequest;
      Enumeration     tables;
      Enumeration     requests;
      StringBuffer    buffer;
      StorageHandler  storageHandler;
      String          heading;
      String          heading2;
      String          heading3;
      String          heading4;
      String          heading5;
      String          heading6;
      String          taskDescription;
      String          taskDescriptionEnglish;
      String          checkBoxName;
      String          checkBoxValue;
      String          note;
      String          tableName;
      int             taskType;
      boolean         selected;
      int             row;
      int             firstRow;
      int             endRow;
      boolean         hasTables;
      boolean         hasRequest;
      boolean         inProgress;
      long            lastRefresh;
      int             rowCount;

      table = new HtmlTable();
      table.setWidth( "100%" );

      // If a list of tables with their details hasn't been loaded yet then tell the user and return an empty table.

      if( !VtiApplicationCacheManager.hasLoadedAllApplications() &&
          (!VtiApplicationCacheManager.hasApplicationList() || VtiLdbManager.getTableCount() == 0) )
      {
         // Returned before any paging work, so while initialising no Previous or Next buttons are
         // offered.
         note = Resources.get( "VTI_HTML_MSGFMT_STILL_INITIALISING" );
         table.addRow();
         table.addCell( note );
         table.currentCell().setAlignmentCenter();
         return table;
      }

      table.setCellSpacing( 3 );

      // Create the paging variables, and set the first and end row values.

      tables = VtiLdbManager.getTables();

      hasTables = false;

      if( showAll_ )
      {
         firstRow = 0;
         endRow = Integer.MAX_VALUE;
      }
      else
      {
         // Rows are numbered from zero over this host interface's tables only. firstRow is
         // inclusive and endRow is exclusive, so page 3 with a page size of 20 shows rows 40 to
         // 59.
         firstRow = (pageNumber_ - 1) * pageSize_;
         endRow = firstRow + pageSize_;
      }

      // Open a storage handler.

      storageHandler = null;

      // One storage handler serves every row count. If it cannot be opened, the exception is
      // dropped and every row count cell is left blank.
      if( showRowCounts_ )
      {
         try
         {
            storageHandler = VtiStorage.getStorageHandler();
         }
         catch( StorageException exc )
         {
         }
      }

      // Write the HTML that displays the table list. For each page display only the tables that lie on the chosen page.

      pageHeadingCell = null;
      row = 0;
      script = new HtmlScript( "JavaScript" );
      script.add( "function fieldselect(select)" );
      script.add( "{" );

      while( tables.hasMoreElements() )
      {
         ldbTable = (VtiLdbTable)tables.nextElement();
         tableName = ldbTable.getName();

         // The manager lists tables for every host interface, so only this interface's tables are
         // shown.
         if( ldbTable.getHostInterfaceId() != hostInterface_.getHostInterfaceId() )
         {
            // Skipped before row is incremented, so tables of other host interfaces affect neither
            // paging nor the page count.
            continue;
         }

         // Checkbox state round-trips through request parameters named by this prefix plus the
         // table name.
         checkBoxName = "TBLINC_" + tableName;
         checkBoxValue = request.getParameter( checkBoxName, "N" );
         selected = true;

         // Any row before the page means a previous page exists; any row at or after endRow means
         // a next page exists.
         if( row < firstRow )
         {
            hasPreviousPage_ = true;
            selected = false;
         }
         else if( row >= endRow )
         {
            hasNextPage_ = true;
            selected = false;
         }

         // Tables off the current page still get a hidden field carrying their checkbox value.
         // This keeps selections made on other pages across paging, so an export still sends them.
         // The select script sets .value on these hidden fields but .checked on visible
         // checkboxes.
         if( !selected )
         {
            form.add( new HtmlInputHidden( form, checkBoxName, checkBoxValue ) );
            script.add( "  document.form." + checkBoxName + ".value=select;" );
            row++;
            continue;
         }

         script.add( "  document.form." + checkBoxName + ".checked=select;" );

         // Headings are added only when the first row on the page is reached. A page with no
         // visible tables therefore gets the "no tables" message below instead.
         if( !hasTables )
         {
            heading = Resources.get( "VTI_HTML_HEADING_LDB_TABLE_LIST", hostInterface_.getName() );
            heading2 = Resources.get( "VTI_HTML_COLUMN_LDBTABLELIST_TABLE_NAME" );
            heading3 = Resources.get( "VTI_HTML_COLUMN_LDBTABLELIST_DESCRIPTION" );
            heading4 = Resources.get( "VTI_HTML_COLUMN_LDBTABLELIST_ROWS" );
            heading5 = Resources.get( "VTI_HTML_COLUMN_LDBTABLELIST_LAST_REFRESHED" );
            heading6 = Resources.get( "VTI_HTML_COLUMN_LDBTABLELIST_MANUAL_REQUESTS" );

            table.addRow();
            pageHeadingCell = table.addCell( new HtmlBold( heading ) );
            table.currentCell().setAlignmentCenter();
            // Nine columns covers the widest row: checkbox, name, description, row count, last
            // refreshed, three manual request columns and the error column.
            table.currentCell().setColumnSpan( 9 );

            table.addRow();
            table.addCell( "&nbsp;" );

            table.addRow();
            table.addCell();
            table.addCell( new HtmlBold( heading2 ) );
            table.addCell( new HtmlBold( heading3 ) );

            if( showRowCounts_ )
            {
               table.addCell( new HtmlBold( heading4 ) );
               table.currentCell().setAlignmentRight();
            }

            table.addCell( new HtmlBold( heading5 ) );

            if( hostInterface_.supportsFunctionality( 8 ) )
            {
               table.addCell( new HtmlBold( heading6 ) );
               table.currentCell().setAlignmentCenter();
               table.currentCell().setColumnSpan( 3 );
            }

            // Empty heading over the error column.
            table.addCell();
            hasTables = true;
         }

         // Create and add the checkbox.

         checkBox = new HtmlInputCheckBox( form, checkBoxName, "Y",
            (checkBoxValue.equals( "Y" ) || checkBoxValue.equals( "true" )) );
         tableNameAnchor = new HtmlAnchor( tableName, new HtmlURL( requestHostURL_ ) );

         buffer = new StringBuffer();
         buffer.append( "document.form.command.value='LdbSearch';" );
         buffer.append( "document.form.table.value='" );
         buffer.append( tableName );
         buffer.append( "';document.form.submit();" );
         // Returning false stops the anchor from following its URL, so only the form submit
         // happens.
         buffer.append( "return false;" );

         tableNameAnchor.setOnClick( buffer.toString() );
         // Clears the browser status text on hover; returning true keeps the link URL from
         // replacing it.
         tableNameAnchor.setOnMouseOver( "status='';return true;" );

         table.addRow();
         table.addCell( checkBox );
         table.addCell( tableNameAnchor );
         table.addCell( ldbTable.getDescription() );

         if( showRowCounts_ )
         {
            // -1 marks a count that could not be read. The cell is still added, empty, to keep the
            // columns aligned.
            rowCount = -1;

            if( storageHandler != null )
            {
               try
               {
                  rowCount = storageHandler.countRows( ldbTable.getRowStorageTableName() );
               }
               catch( StorageException exc )
               {
               }
            }

            if( rowCount >= 0 )
            {
               table.addCell( Converter.integerToString( rowCount ) );
            }
            else
            {
               table.addCell();
            }

            table.currentCell().setAlignmentRight();
         }

         // Write the last refresh field.

         lastRefresh = ldbTable.getLastRefreshTime();
         // A last refresh time of zero or less is shown as never refreshed.
         if( lastRefresh > 0 )
         {
            Date date = new Date( lastRefresh );
            // Spaces become &nbsp; so the date and time stay on one line.
            note = StringUtil.stringReplace( DateFormatter.format( VtiServer.getDateTimeFormat(), date ), " ",
               "&nbsp;" );
         }
         else
         {
            note = Resources.get( "VTI_LABEL_NEVER" );
         }

         table.addCell( note );

         // Populate the manual request columns if the host interface supports them. If the request table and this
         // table are the same or if a request is scheduled to this table, write a field that says what the status of
         // that request is.

         if( hostInterface_.supportsFunctionality( 8 ) )
         {
            hasRequest = false;
            taskType = 0;
            inProgress = false;

            // The table named in this request takes the task passed in, without searching the
            // scheduled list, so it is never shown as in progress.
            if( tableName.equals( requestTableName ) )
            {
               hasRequest = true;
               taskType = task;
            }
            else
            {
               requests = VtiLdbManager.getScheduledManualRequests();

               while( requests.hasMoreElements() )
               {
                  ldbRequest = (VtiLdbRequest)requests.nextElement();

                  if( ldbRequest.getHostInterfaceId() == hostInterface_.getHostInterfaceId() &&
                      ldbRequest.getTableName().equals( tableName ) )
                  {
                     hasRequest = true;
                     taskType = ldbRequest.getTask();
                     inProgress = ldbRequest.getInProgressFlag();
                     break;
                  }
               }
            }

            // Task types 0 and 1 show the normal action links. Any other task, scheduled or in
            // progress, replaces the three action columns with a single status cell.
            if( !hasRequest || taskType == 0 || taskType == 1 )
            {
               // Add download, refresh and upload columns for the table.

               if( ldbTable.getNoDownloadFlag() )
               {
                  table.addCell();
               }
               else
               {
                  taskDescription = Resources.get( "VTI_HTML_WIDGET_LDB_DOWNLOAD" );
                  actionAnchor = new HtmlAnchor( taskDescription, new HtmlURL( requestHostURL_ ) );

                  buffer = new StringBuffer();
                  buffer.append( "document.form.command.value='DownloadTable';" );
                  buffer.append( "document.form.table.value='" );
                  buffer.append( tableName );
                  buffer.append( "';document.form.submit();" );
                  buffer.append( "return false;" );

                  actionAnchor.setOnClick( buffer.toString() );
                  actionAnchor.setOnMouseOver( "status='';return true;" );
                  table.addCell( actionAnchor );
               }

               if( ldbTable.getNoRefreshFlag() )
               {
                  table.addCell();
               }
               else
               {
                  taskDescription = Resources.get( "VTI_HTML_WIDGET_LDB_REFRESH" );
                  actionAnchor = new HtmlAnchor( taskDescription, new HtmlURL( requestHostURL_ ) );

                  buffer = new StringBuffer();
                  buffer.append( "document.form.command.value='RefreshTable';" );
                  buffer.append( "document.form.table.value='" );
                  buffer.append( tableName );
                  buffer.append( "';document.form.submit();" );
                  buffer.append( "return false;" );

                  actionAnchor.setOnClick( buffer.toString() );
                  actionAnchor.setOnMouseOver( "status='';return true;" );
                  table.addCell( actionAnchor );
               }

               if( ldbTable.getNoUploadFlag() )
               {
                  table.addCell();
               }
               else
               {
                  taskDescription = Resources.get( "VTI_HTML_WIDGET_LDB_UPLOAD" );
                  actionAnchor = new HtmlAnchor( taskDescription, new HtmlURL( requestHostURL_ ) );

                  buffer = new StringBuffer();
                  buffer.append( "document.form.command.value='UploadTable';" );
                  buffer.append( "document.form.table.value='" );
                  buffer.append( tableName );
                  buffer.append( "';document.form.submit();" );
                  buffer.append( "return false;" );

                  actionAnchor.setOnClick( buffer.toString() );
                  actionAnchor.setOnMouseOver( "status='';return true;" );
                  table.addCell( actionAnchor );
               }

               // If the table is in an error state, add a red field indicating an error.

               if( ldbTable.inErrorState() )
               {
                  table.addCell( Resources.get( "VTI_LABEL_ERROR" ) );
                  table.currentCell().setBackgroundColor( HtmlColor.RED );
               }
               else
               {
                  table.addCell();
               }
            }
            else
            {
               // Show the status of the outstanding request across the manual request columns.

               taskDescription = VtiLdbRequest.getTaskDescription( taskType );

               if( inProgress )
               {
                  taskDescriptionEnglish = Resources.get( "VTI_HTML_MSGFMT_LDB_TASK_IN_PROGRESS", taskDescription );
               }
               else
               {
                  taskDescriptionEnglish = Resources.get( "VTI_HTML_MSGFMT_LDB_TASK_SCHEDULED", taskDescription );
               }

               table.addCell( StringUtil.stringCapitalise( taskDescriptionEnglish, false, false ) );
               table.currentCell().setAlignmentCenter();
               table.currentCell().setColumnSpan( 3 );
               table.currentCell().setBackgroundColor( HtmlColor.GREEN );
               // Fills the error column so this row stays as wide as rows with action links.
               table.addCell();
            }
         }

         row++;
      }

      if( storageHandler != null )
      {
         VtiStorage.releaseStorageHandler( storageHandler );
      }

      script.add( "}" );
      addToHead( script );

      if( hasTables )
      {
         // Work out the page count for tables displayed on more than one page.

         if( !showAll_ )
         {
            // Rounds up: 45 tables at 20 per page gives 2 whole pages, plus 1 for the remainder,
            // so 3 pages.
            pageCount_ = row / pageSize_;

            if( row % pageSize_ != 0 )
            {
               pageCount_++;
            }

            if( pageCount_ == 0 )
            {
               pageCount_ = 1;
            }

            // The page count is only known after the loop, so the heading written for the first
            // visible row is replaced here with one that includes the page number and page count.
            heading = Resources.get( "VTI_HTML_HEADING_LDB_TABLE_LIST_PG",
               new String[]{ hostInterface_.getName(), Converter.integerToString( pageNumber_ ),
               Converter.integerToString( pageCount_ ) } );
            pageHeadingCell.removeAll();
            pageHeadingCell.add( new HtmlBold( heading ) );
         }
      }
      else
      {
         note = Resources.get( "VTI_HTML_MSGFMT_NO_TABLES" );
         table.addRow();
         table.addCell( note );
         table.currentCell().setAlignmentCenter();
      }

      return table;
   }

   /**
    * Retrieves the message table.
    *
    * @return a table.
    */
   private final HtmlTable getMessageTable()
   {
      //-----------------------------------------------------------------------------------------------------------------
      HtmlTable    table;
      HtmlBold     bold;

      // Null when no import was attempted; the constructor then adds no message row.
      if( importMessage_ == null )
      {
         return null;
      }

      table = new HtmlTable();
      table.setWidth( "100%" );
      table.addRow();
      bold = new HtmlBold( importMessage_ );
      table.addCell( bold );
      table.currentCell().setAlignmentCenter();

      return table;
   }

   //--------------------------------------------------------------------------------------------------------------------
   // Private member data
   //--------------------------------------------------------------------------------------------------------------------

   private int                buttonTableCount_;
   private VtiHostClientInterface
                              hostInterface_;
   private String             importMessage_;

   /**
    * hasNextPage_ and hasPreviousPage_ are set while the summary table is built and read by
    * getButtonTable.
    */
   private boolean            hasNextPage_;
   private boolean            nextRequested_;
   private boolean            previousRequested_;
   private int                pageCount_;
   private int                pageNumber_;
   private int                pageSize_;
   private boolean            hasPreviousPage_;
   private boolean            showAll_;
   private boolean            showRowCounts_;
}
