package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.xml.SimpleXmlHandler;
import au.com.velvaza.ecssdk.xml.SimpleXmlParser;
import au.com.velvaza.ecssdk.xml.XmlException;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

/**
 * The LDB data importer.
 * <p>
 * This class is used to restore the LDB content from the import file.
 */
public final class VtiHtmlLdbDataImporter implements SimpleXmlHandler {

  /**
   * States follow the document nesting. An end tag returns to the parent state only when its name
   * matches, ignoring case. Unknown elements are skipped without a state change.
   */
  private static final int STATE_INITIAL = 0;
  // This is the initial state.

  private static final int STATE_SKYTRANSPORT = 1;
  // This is the state where the HEAD or BODY of the transport
  // document is being processed.

  private static final int STATE_HEAD = 2;
  // This is the state where the head element is being processed.

  private static final int STATE_HEAD_ELEMENT = 3;
  // This is the state where an element inside the head is being processed.

  private static final int STATE_BODY = 4;
  // This is the state where body details are being processed.

  private static final int STATE_LDBTABLE = 5;
  // This is the state where LDB table details are being processed.

  private static final int STATE_ROW = 6;
  // This is the state where LDB table row details are being processed.

  private static final int STATE_FIELD = 7;
  // This is the state where LDB table row field details are being processed.

  private String fieldName;
  // This is the current field being processed.

  private int hostInterfaceId;
  // This is the host interface that the import file will contain
  // the LDB namespace for.

  private SimpleXmlParser parser;
  // This is the XML parser that will be used to import.

  private StorageHandler storageHandler;
  // This is the local storage handler to be used with the import processor.

  private String headElementName;
  // This is the name of the current element in the HEAD part of
  // the transport document.

  private int rowCount;
  // This is the nunmber of rows processed into the current table.

  private int state = STATE_INITIAL;
  // This is the current state of the importer.

  private int tableCount;
  // This is the number of tables processed into all LDB tables.

  private VtiLdbTable table;
  // This is the current LDB table being processed.

  private VtiLdbTableRow row;
  // This is the current LDB table row being processed.

  public final void startElement(final String name) throws Exception {
    // Decide how to handle tags based on the state.
    switch (this.state) {
      case STATE_INITIAL:
        if (name.equalsIgnoreCase("SKYTRANSPORT") == true) {
          this.state = STATE_SKYTRANSPORT;
        }
        break;
      case STATE_SKYTRANSPORT:
        if (name.equalsIgnoreCase("HEAD") == true) {
          this.state = STATE_HEAD;
        }
        else if (name.equalsIgnoreCase("BODY") == true) {
          this.state = STATE_BODY;
        }
        break;
      case STATE_HEAD:
        this.headElementName = name;
        this.state = STATE_HEAD_ELEMENT;
        break;
      // Elements nested inside a head element are ignored. The state waits for the outer element's
      // name to close.
      case STATE_HEAD_ELEMENT:
        break;
      case STATE_BODY:
        if (name.equalsIgnoreCase("LDBTABLE") == true) {
          this.state = STATE_LDBTABLE;
        }
        break;
      case STATE_LDBTABLE:
        if (name.equalsIgnoreCase("ROW") == true) {
          // First ensure that a table name was seen.

          if (this.table == null) {
            // error always throws, so a ROW that comes before a resolved table name never creates
            // a row.
            this.error(
              "!VTI_MSGFMT_LDB_IMPORT_TABLE_NAME_NOT_SET",
              parser.getLineNumber());
          }

          // Create the row.

          this.row = new VtiLdbTableRow(this.table, false);
          this.state = STATE_ROW;
        }
        break;
      case STATE_ROW:
        this.fieldName = name;
        this.state = STATE_FIELD;
        break;
      case STATE_FIELD:
        break;
      default:
        break;
    }
  }

  public final void endElement(final String name)
    throws Exception {

    switch (this.state) {
      case STATE_SKYTRANSPORT:
        if (name.equalsIgnoreCase("SKYTRANSPORT") == true) {
          this.state = STATE_INITIAL;
        }
        break;
      case STATE_HEAD:
        if (name.equalsIgnoreCase("HEAD") == true) {
          this.state = STATE_SKYTRANSPORT;
        }
        break;
      case STATE_HEAD_ELEMENT:
        if (name.equalsIgnoreCase(this.headElementName) == true) {
          this.state = STATE_HEAD;
        }
        break;
      case STATE_BODY:
        if (name.equalsIgnoreCase("BODY") == true) {
          this.state = STATE_SKYTRANSPORT;
        }
        break;
      case STATE_LDBTABLE:
        if (name.equalsIgnoreCase("LDBTABLE") == true) {
          // Commits the rows stored since the last periodic commit.
          this.storageHandler.commitTransaction();
          Log.info(
            "!VTI_MSGFMT_LDB_IMPORT_TABLE_FINISH",
            this.table.getName(),
            Converter.integerToString(this.rowCount));

          this.tableCount++;

          this.state = STATE_BODY;
        }
        break;
      case STATE_ROW:
        if (name.equalsIgnoreCase("ROW") == true) {
          // Store the row into local storage.

          this.storageHandler.store(this.row);

          // Make sure we commit every 10000 rows.

          this.rowCount++;

          // For example, 25000 rows commit at 10000 and 20000, and the last 5000 at the LDBTABLE
          // end tag. A rollback after a later failure cannot undo rows that were already
          // committed.
          if (this.rowCount % 10000 == 0) {
            this.storageHandler.commitTransaction();
          }

          this.state = STATE_LDBTABLE;
        }
        break;
      case STATE_FIELD:
        if (name.equalsIgnoreCase(this.fieldName) == true) {
          this.state = STATE_ROW;
        }
        break;
      default:
        break;
    }
  }

  /**
   * hostInterfaceId scopes every table-name lookup made for the file.
   */
  public VtiHtmlLdbDataImporter(final int hostInterfaceId) {
    this.hostInterfaceId = hostInterfaceId;
  }

  public final boolean importData(final HttpRequest request)
    throws Exception {

    try {
      // Begin by logging that the import is now beginning.

      Log.info("!VTI_MSGFMT_LDB_IMPORT_START");

      // Cleared so the catch block never releases a handler left from an earlier call.
      this.storageHandler = null;

      // Obtain the contents of the importFile attachment.

      final byte[] importContent = request.getAttachedContent("importFile");

      // A missing attachment returns false before any storage handler is taken.
      if (importContent == null) {
        Log.error("!VTI_MSGFMT_LDB_IMPORT_FILE_DATA_MISSING");
        return false;
      }

      // Get the storage handler to use.

      this.storageHandler = VtiStorage.getStorageHandler();

      this.tableCount = 0;

      // Make several attempts at importing the contents as if
      // the contents are either a ZIP file or not a ZIP file.

      try {
        // First try just as content.

        final ByteArrayInputStream bytes1 = new ByteArrayInputStream(
          importContent);

        this.parser = new SimpleXmlParser(this);

        this.parser.parse(bytes1);
      }
      catch (final Exception exception1) {
        // Separates content that is not a ZIP from a ZIP whose content failed. If no entry is
        // found, the first XML error is rethrown. Once an entry was read, the ZIP-side error is
        // rethrown instead.
        boolean zip = false;

        try {
          // Second try as a ZIP file.

          final ByteArrayInputStream bytes2 = new ByteArrayInputStream(
            importContent);

          final ZipInputStream zip2 = new ZipInputStream(bytes2);

          // Each entry gets a new parser but shares the same handler state, current table and
          // counters.
          while (zip2.getNextEntry() != null) {
            zip = true;
            this.parser = new SimpleXmlParser(this);
            this.parser.parse(zip2);
          }
        }
        catch (final Exception exception2) {
          if (zip == true) {
            throw exception2;
          }
        }

        if (zip == false) {
          throw exception1;
        }
      }

      VtiStorage.releaseStorageHandler(this.storageHandler);
      this.storageHandler = null;

      Log.info(
        "!VTI_MSGFMT_LDB_IMPORT_FINISH",
        Converter.integerToString(this.tableCount));

      return true;
    }
    catch (final Exception except) {
      if (this.storageHandler != null) {
        try {
          // Rollback failures are swallowed so that the original exception is the one rethrown.
          this.storageHandler.rollbackTransaction();
        }
        catch (final Exception except1) {
          // Rollback not necessarily the issue here.

          // Just ignore the rollback error.
          // The original cause is far more imprtant.
        }

        VtiStorage.releaseStorageHandler(this.storageHandler);
        this.storageHandler = null;
      }

      throw except;
    }
  }

  public final void value(
    final String elementName,
    final String value) throws Exception {

    // This method is invoked as body document element values are seen.

    if (this.state == STATE_FIELD) {
      // Reverses the exporter's backslash encoding. Values outside a field element, such as head
      // content, are ignored.
      this.row.setFieldValue(
        elementName,
        BackslashEscapeEncoder.staticDecodeToString(value));
    }
  }

  public final void attribute(
    final String attributeName,
    final String value) throws Exception {

    // This method is invoked as body document element attributes are seen.

    if (
      this.state == STATE_LDBTABLE &&
      attributeName.equalsIgnoreCase("NAME") == true) {

      // Attributes are acted on only in STATE_LDBTABLE, so NAME must arrive after the LDBTABLE
      // start tag. The lookup is limited to the host interface given to the constructor.
      this.table = VtiLdbManager.getTable(this.hostInterfaceId, value);

      if (this.table == null) {
        this.error(
          Resources.get("VTI_MSGFMT_LDB_IMPORT_TABLE_NOT_FOUND", value),
          parser.getLineNumber());
      }

      // A non-null table is guaranteed here because error always throws. From this point the table
      // is emptied inside a new transaction and refilled, so its contents are replaced, not
      // merged. An LDBTABLE with no ROW elements leaves it empty.
      Log.info("!VTI_MSGFMT_LDB_IMPORT_TABLE_START", this.table.getName());

      // Prepare for another table.

      this.rowCount = 0;

      // Prepare to receive the rows for the new LDB table.

      this.storageHandler.beginTransaction();

      // Clean out the table being imported.

      this.storageHandler.deleteAll(this.table.getRowStorageTableName());
    }
  }

  /**
   * Always throws XmlException, so callers do not need to stop processing themselves after calling
   * it.
   */
  public final void error(
    final String message,
    final int lineNumber) throws Exception {

    // This method is invoked when a parsing error occurs.

    throw new XmlException(message, lineNumber);
  }
}
