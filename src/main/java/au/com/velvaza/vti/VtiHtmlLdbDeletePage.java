package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.html.HtmlBold;
import au.com.velvaza.ecssdk.html.HtmlForm;
import au.com.velvaza.ecssdk.html.HtmlInput;
import au.com.velvaza.ecssdk.html.HtmlInputButton;
import au.com.velvaza.ecssdk.html.HtmlInputHidden;
import au.com.velvaza.ecssdk.html.HtmlInputPassword;
import au.com.velvaza.ecssdk.html.HtmlInputText;
import au.com.velvaza.ecssdk.html.HtmlTable;
import au.com.velvaza.ecssdk.html.HtmlURL;
import au.com.velvaza.ecssdk.http.HttpBadRequestException;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.util.Converter;

import java.util.Enumeration;

/**
 * The page to handle the deletion of existing rows.
 */
public final class VtiHtmlLdbDeletePage extends VtiHtmlDocument {

  /**
   * Holds failure text, and also the success text after a deletion. getDeleteTable treats a
   * non-null value after fetching as a failure, so it must start null.
   */
  private String errorMessage = null;
  // This is any error message to be displayed to the user.

  private boolean rowDeleted = false;
  // This is true if the row has been deleted.

  private StorageSelectConditionGroup conditionGroup;
  // This is the select condition to use for searching.

  private final VtiLdbTableRow fetchRow(
    final VtiLdbTable table) {

    // Fetch the row based on the incoming key.

    Storable[] rows;
    // Returns the first row matching the key group, or null with errorMessage set. The handler is
    // released on success and on StorageException.
    StorageHandler sh = null;

    try {
      sh = VtiStorage.getStorageHandler();

      rows = sh.fetchWhere(table.getRowStorageTableName(), this.conditionGroup);

      VtiStorage.releaseStorageHandler(sh);
    }
    catch (final StorageException except) {
      if (sh != null) {
        VtiStorage.releaseStorageHandler(sh);
      }

      Log.error("!VTI_MSGFMT_ERROR_FETCHING_ROW", table.getName(), except);
      this.errorMessage = Resources.get("VTI_HTML_MSGFMT_ERROR_FETCHING_ROW");
      return null;
    }

    // No match sets the not-found message and returns null. When several rows match, only the
    // first is shown.
    if (rows.length == 0) {
      this.errorMessage = Resources.get("VTI_HTML_MSGFMT_ROW_NOT_FOUND");
      return null;
    }

    final VtiLdbTableRow row = (VtiLdbTableRow) rows[0];
    row.setTable(table);

    return row;
  }

  public VtiHtmlLdbDeletePage(
    final HttpRequest request,
    final boolean virtualPage,
    final int bodyMode,
    final boolean mustBeAdmin,
    final boolean canUpdate,
    final boolean updateConfirmed)
    throws HttpBadRequestException {

    // Construct the base document.

    super(request, virtualPage);

    // Ensure updates are allowed.

    if (canUpdate == false) {
      // Refused before any form or storage work when updates are disabled.
      throw new HttpBadRequestException(
        "!VTI_HTML_MSGFMT_WEB_PAGE_LDB_UPDATE_DISABLED");
    }

    final VtiHostClientInterface hostInterface =
      VtiHtmlDocument.getHostInterface(request);

    final VtiLdbTable table =
      VtiHtmlDocument.getLdbTable(request, hostInterface);

    final boolean showRowCounts =
      request.getParameter("showRowCounts", "N").equals("Y");

    final boolean showAll =
      request.getParameter("showAll", "N").equals("Y");

    final int pageNumber =
      VtiHtmlDocument.getPageNumber(request);

    // Create a blank form.

    final HtmlForm form = new HtmlForm(new HtmlURL(this.requestHostURL_));

    // Hidden fields keep the host interface, table and paging state so that every button posts
    // back in the same context.
    form.add(
      new HtmlInputHidden(form, "relayTarget", this.relayTarget_));

    form.add(
      new HtmlInputHidden(form, "screen", "LdbDelete"));

    form.add(
      new HtmlInputHidden(form, "command"));

    form.add(
      new HtmlInputHidden(form, "hostInterface", hostInterface.getName()));

    form.add(
      new HtmlInputHidden(form, "table", table.getName()));

    form.add(
      new HtmlInputHidden(form, "showRowCounts", showRowCounts ? "Y" : "N"));

    form.add(
      new HtmlInputHidden(form, "showAll", showAll ? "Y" : "N"));

    form.add(
      new HtmlInputHidden(form, "pageNumber",
        Converter.integerToString(pageNumber)));

    // Just construct the delete table. This doesn't require
    // all the selection details. The key fields should be enough.

    // Construct the critera to use for the access.

    final StorageSelectConditionGroup group =
      new StorageSelectConditionGroup(true);

    this.conditionGroup = group;

    // Is there anything known about a key field?

    final VtiLdbTableField keyFields[] = table.getKeyFields();

    // Every key field must be posted as KEY_<fieldId>. A missing one rejects the request here,
    // before any fetch or delete, so deleteWhere never runs on a partial key. An empty value is
    // accepted and matched as given.
    for (int x = 0; x < keyFields.length; x++) {
      final String keyItemName = keyFields[x].getFieldId();

      final String keyItemValue =
        request.getParameter("KEY_" + keyItemName);

      if (keyItemValue == null) {
        throw new HttpBadRequestException(
          "!VTI_HTML_MSGFMT_FIELD_HAS_NO_VALUE",
          keyItemName);
      }

      // Add the key field to the hidden fields for the page.

      form.add(
        new HtmlInputHidden(form, "KEY_" + keyItemName, keyItemValue));

      // Add the search criterion.

      final StorageSelectCondition condition =
        new StorageSelectCondition(
          keyItemName,
          0,
          keyItemValue);

      group.addCriterion(condition);
    }

    // Does the request contain any selection criteria?

    final Enumeration params = request.getParameterKeys();

    // Carries the list screen's filter parameters through as hidden fields so that going Back
    // keeps them. Empty values are dropped.
    while (params.hasMoreElements()) {
      final String paramName = (String) params.nextElement();

      if (
        paramName.startsWith("FLDINC_") == true ||
        paramName.startsWith("FLDFROM_") == true ||
        paramName.startsWith("FLDTO_") == true) {

        final String paramValue = request.getParameter(paramName);

        if (paramValue != null && paramValue.equals("") == false) {
          form.add(
            new HtmlInputHidden(form, paramName, paramValue));
        }
      }
    }

    // Construct the table that shows the row to be deleted.

    // Construct the sub-tables for the GUI.

    final HtmlTable headerTable = super.getHeaderTable();

    // Must run before the button and error tables are built, because it sets rowDeleted and
    // errorMessage, which both of them read.
    final HtmlTable tableMetaTable =
      this.getDeleteTable(form, request, hostInterface, table, updateConfirmed);

    final HtmlTable buttonTable = this.getButtonTable(form);

    final HtmlTable errorTable = this.getErrorTable();

    final HtmlTable bodyTable = new HtmlTable();

    bodyTable.setAlignmentCenter();
    bodyTable.addCell(headerTable);

    // The body mode decides whether the buttons go above, below or both.

    if (bodyMode != 1) {
      bodyTable.addRow();
      bodyTable.addCell(buttonTable);
    }

    bodyTable.addRow();
    bodyTable.addCell(tableMetaTable);

    if (bodyMode != 2) {
      bodyTable.addRow();
      bodyTable.addCell(buttonTable);
    }

    if (errorTable != null) {
      bodyTable.addRow();
      bodyTable.addCell(errorTable);
    }

    // Show the table on the form.

    form.add(bodyTable);

    // Add the form to the document.

    this.add(form);
  }

  private final HtmlTable getButtonTable(
    final HtmlForm form) {

    // Construct the table that handles interaction with the main buttons.

    // Construct the buttons.

    final HtmlTable table = new HtmlTable();

    table.setWidth("100%");
    table.addRow();
    table.addCell();

    // {UI TWEAK} Make the inside of the select table cell centered.
    table.currentCell().setAlignmentCenter();

    // After a deletion only Back is offered, so the delete cannot be posted again from this page.
    if (this.rowDeleted == false) {
      final HtmlInputButton buttonEdit =
        VtiHtmlDocument.makeStandardButton(
          form,
          "VTI_HTML_WIDGET_DELETE",
          "Save");

      table.currentCell().add(buttonEdit);
      table.currentCell().add("&nbsp;");

      final HtmlInputButton buttonRefresh =
        VtiHtmlDocument.makeStandardButton(
          form,
          "VTI_HTML_WIDGET_REFRESH",
          "LdbDelete");

      table.currentCell().add(buttonRefresh);
      table.currentCell().add("&nbsp;");
    }

    final HtmlInputButton buttonBack =
      VtiHtmlDocument.makeStandardButton(
        form,
        "VTI_HTML_WIDGET_BACK",
        "LdbDetail");

    table.currentCell().add(buttonBack);

    // Populate the button table.

    return table;
  }

  private final HtmlTable getErrorTable() {

    // Construct the table that shows any message for the user.

    if (this.errorMessage == null) {
      return null;
    }

    final HtmlTable table = new HtmlTable();

    table.setWidth("100%");

    table.addRow();
    table.addCell(new HtmlBold(errorMessage));

    table.currentCell().setAlignmentCenter();

    return table;
  }

  /**
   * Removes every row that matches the key group. Success is reported whenever deleteWhere returns
   * without a StorageException; the number of removed rows is not checked.
   */
  private final void deleteRow(
    final VtiLdbTable table) {

    // Delete the row based on the incoming key.

    StorageHandler sh = null;

    try {
      sh = VtiStorage.getStorageHandler();

      sh.deleteWhere(table.getRowStorageTableName(), this.conditionGroup);

      VtiStorage.releaseStorageHandler(sh);
    }
    catch (final StorageException except) {
      if (sh != null) {
        VtiStorage.releaseStorageHandler(sh);
      }

      Log.error("!VTI_MSGFMT_ERROR_DELETING_ROW", table.getName(), except);
      this.errorMessage = Resources.get("VTI_HTML_MSGFMT_ERROR_DELETING_ROW");

      return;
    }

    this.errorMessage = Resources.get("VTI_HTML_MSGFMT_ROW_DELETED");
    this.rowDeleted = true;
  }

  private final HtmlTable getDeleteTable(
    final HtmlForm form,
    final HttpRequest request,
    final VtiHostClientInterface hostInterface,
    final VtiLdbTable table,
    final boolean updateConfirmed) {

    // Construct the top level delete table.

    final HtmlTable tableMetaTable = new HtmlTable();
    tableMetaTable.setWidth("100%");

    // Determine if we are deleting or not.

    VtiLdbTableRow row = null;

    // On confirmation the row is deleted and never fetched. row stays null, and field values come
    // from the posted FLD_ parameters instead.
    if (updateConfirmed == true) {
      // Delete the row.

      this.deleteRow(table);
    }
    else {
      // Fetch the row based on the incoming key.

      row = fetchRow(table);

      // When the fetch succeeds errorMessage is still null and row is non-null for the field loop
      // below. Fetch failure text appears here and again in the error table.
      if (this.errorMessage != null) {
        tableMetaTable.addCell(this.errorMessage);
        tableMetaTable.currentCell().setAlignmentCenter();
        return tableMetaTable;
      }
    }

    // Add the header row to the table.

    final String headingLabel =
      Resources.get("VTI_HTML_HEADING_LDB_DELETE", table.getName());

    tableMetaTable.addRow();
    tableMetaTable.addCell(new HtmlBold(headingLabel));

    // {UI TWEAK} Put the heading in bold and center it.
    tableMetaTable.currentCell().setAlignmentCenter();
    tableMetaTable.currentCell().setColumnSpan(2);

    // Add an empty row to the table.

    tableMetaTable.addRow();
    tableMetaTable.addCell("&nbsp;");

    // Iterate the fields in the VTI table.

    final VtiLdbTableField[] fields = table.getFields();

    for (int x = 0; x < fields.length; x++) {
      final String fieldName = fields[x].getFieldId();

      final String fieldType = fields[x].getFieldType();

      // Style the input field.

      int renderLength;

      // Date and time widths come from the length of the server format. For example, a
      // ten-character date format gives an input size of 11 after the +1 below.
      if (fieldType.equals("D") == true) {
        renderLength = VtiServer.getDateFormat().length();
      }
      else if (fieldType.equals("T") == true) {
        renderLength = VtiServer.getTimeFormat().length();
      }
      else {
        renderLength = fields[x].getLength();
      }

      final String fieldValue;

      if (updateConfirmed == true) {
        // Values echo the read-only inputs of the confirmation page. A field that was not posted
        // gives null.
        fieldValue = request.getParameter("FLD_" + fieldName);
      }
      else {
        // Get string value for the field.
        final String rowFieldValue = row.getFieldValueAt(x);

        // Convert for display.
        fieldValue = fields[x].getDisplayValue(rowFieldValue);
      }

      final HtmlInput htmlField;

      // Encrypted fields use a password input so the value is not displayed. Both kinds are
      // read-only because this page only deletes.
      if (fields[x].getEncryptedFlag() == true) {
        htmlField =
          new HtmlInputPassword(
            form,
            "FLD_" + fieldName,
            1 + renderLength,
            fieldValue);

        ((HtmlInputPassword) htmlField).setReadOnly(true);
      }
      else {
        htmlField =
          new HtmlInputText(
            form,
            "FLD_" + fieldName,
            1 + renderLength,
            fieldValue);

        ((HtmlInputText) htmlField).setReadOnly(true);
      }

      // Show the field in a table row.

      tableMetaTable.addRow();
      tableMetaTable.addCell(new HtmlBold(fieldName));
      tableMetaTable.addCell(htmlField);
    }

    // Return the constructed table.

    return tableMetaTable;
  }
}
