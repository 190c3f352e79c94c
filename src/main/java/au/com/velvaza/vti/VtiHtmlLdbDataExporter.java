package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.http.HttpRequest;
import au.com.velvaza.ecssdk.http.HttpResponse;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.socket.Connection;
import au.com.velvaza.ecssdk.socket.ConnectionClosingException;
import au.com.velvaza.ecssdk.socket.ConnectionOutputStream;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageItemProcessor;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The LDB Data exporter.
 * <p>
 * This class is used to put the LDB content into the export file in a
 * platform independent format.
 * <p>
 * The generated file is compressed as there can potentially be
 * a lot of information.
 */
public final class VtiHtmlLdbDataExporter implements StorageItemProcessor {

  /**
   * Shared by process and exportData, so one instance can run only one export at a time.
   * exportData must set it before processAll calls back into process.
   */
  private Writer writer;
  // The Writer is the outbound data stream to be used by
  // the StorageHandler callback.

  private int rowCount;
  // The number of rows found.

  public final boolean process(
    final StorageTable table,
    final Storable item) throws Exception {

    // Get the storable as row.
    // Only one LDB table row should be residing in the storable.
    final VtiLdbTableRow row = (VtiLdbTableRow) item;
    final StorageField[] fields = table.getFields();

    // Populate row for export.
    // The field names are the tags. The values are the elements.
    writer.write("  <row>\n");

    for (int i = 0; i < fields.length; i++) {
      final String tagName = fields[i].getName();

      writer.write("   <");
      writer.write(tagName);
      writer.write(">");
      // Values are backslash-escaped here and decoded by the importer with staticDecodeToString.
      // Tag names are written unchanged.
      writer.write(BackslashEscapeEncoder.staticEncode(
        row.getFieldValueAt(i)));
      writer.write("</");
      writer.write(tagName);
      writer.write(">\n");
    }

    writer.write("  </row>\n");

    // Prepare to continue.
    rowCount++;
    return true;
  }

  /**
   * Two modes. With generateAuditParts the whole ZIP is built in memory, then the complete
   * response is written and returned. Otherwise the headers go out first, the ZIP streams straight
   * to the connection, and the method ends by throwing ConnectionClosingException instead of
   * returning.
   */
  public final HttpResponse exportData(
    final HttpRequest request,
    final Connection connection,
    final boolean generateAuditParts) throws Exception {

    // Begin by logging that the export is now beginning.
    Log.info("!VTI_MSGFMT_LDB_EXPORT_START");

    // Create the response.
    final HttpResponse response = new HttpResponse();
    response.setHeader("Content-Type", "application/octet-stream");
    response.setHeader(
      "Content-Disposition", "attachment; filename=vti_ldb_data.zip");

    // When generating audit parts do all operations write-to-memory.
    ByteArrayOutputStream bytes = null;
    ConnectionOutputStream rawOut = null;
    ZipOutputStream zipOut;

    if (generateAuditParts == true) {
      bytes = new ByteArrayOutputStream();
      zipOut = new ZipOutputStream(bytes);
    }
    else {
      // Flush the response headers to the connection.
      connection.write(response.toByteArray());

      // Do the rest of the work as a stream to the connection.
      rawOut = new ConnectionOutputStream(connection);
      // The headers were written raw above, so the ZIP bytes follow them directly as the body.
      zipOut = new ZipOutputStream(rawOut);
    }

    // Set up the ZIP entry.
    zipOut.putNextEntry(
      new ZipEntry("vti_ldb_data.xml"));

    // OutputStreamWriter without a charset uses the JVM default encoding.
    writer = new BufferedWriter(new OutputStreamWriter(zipOut));

    // Write the opening body information.
    writer.write("<skytransport>\n");

    // Write the header information.
    writer.write("<head>\n");
    // Format version.
    writer.write(" <type>VTI</type>\n");
    // The importer skips head content, so these values do not affect an import.
    writer.write(" <version>1</version>\n");
    writer.write(" <description>VTI Local Database Export</description>\n");
    writer.write(" <retention>7</retention>\n");
    writer.write(" <temporary>X</temporary>\n");
    writer.write(" <function>/SKY/VTI_TRANSPORT_FUNCTION</function>\n");
    writer.write("</head>\n");

    // Processing the body details.
    writer.write("<body>\n");

    // Interrogate table namespace.
    final int hostInterfaceId =
      VtiHtmlDocument.getHostInterface(request).getHostInterfaceId();

    final Enumeration tables = VtiLdbManager.getTables();

    StorageHandler sh = VtiStorage.getStorageHandler();

    try {
      int tableCount = 0;

      while (tables.hasMoreElements()) {
        final VtiLdbTable table =
          (VtiLdbTable) tables.nextElement();

        final String tableName = table.getName();

        if (table.getHostInterfaceId() == hostInterfaceId) {
          Log.info("!VTI_MSGFMT_LDB_EXPORT_TABLE_START", tableName);

          final String include =
            request.getParameter("TBLINC_" + tableName, "N");

          // A table is exported only when TBLINC_<name> is "Y" or "true". With no such parameters
          // the body is empty.
          if (
            include.equals("Y") == true ||
            include.equals("true") == true) {

            // Write the opening table information.
            writer.write(" <ldbtable name=\"");
            // The importer finds the table by this name within its host interface. tablestructure
            // is not read back.
            writer.write(tableName);
            writer.write("\" tablestructure=\"");
            writer.write(table.getHostTableName());
            writer.write("\">\n");

            // Prepare to process all rows from the table.
            tableCount++;
            // process increments this shared counter, so it must be zeroed for each table for the
            // finish log to be right.
            rowCount = 0;
            sh.processAll(table.getRowStorageTableName(), this);

            // Write the closing table information.
            writer.write(" </ldbtable>\n");

            Log.info(
              "!VTI_MSGFMT_LDB_EXPORT_TABLE_FINISH",
              tableName,
              Converter.integerToString(rowCount));
          }
        }
      }

      // Write the closing body information.
      writer.write("</body>\n");

      // Write the closing content.
      writer.write("</skytransport>\n");

      // Close the ZIP entry and file.
      writer.flush();
      // The flush before this pushes the BufferedWriter contents into the entry. finish then
      // writes the ZIP trailer and leaves the underlying stream open.
      zipOut.finish();

      VtiStorage.releaseStorageHandler(sh);
      // Nulled so the catch block does not release the handler a second time.
      sh = null;

      // If generating audit parts, then load
      // the entry as bytes and return all as one packet.
      if (generateAuditParts == true) {
        // Update the response content.
        response.setContent(bytes.toByteArray());

        // Write the whole response to the connection.
        connection.write(response.toByteArray());
      }

      Log.info(
        "!VTI_MSGFMT_LDB_EXPORT_FINISH",
        Converter.integerToString(tableCount));

      if (generateAuditParts == true) {
        return response;
      }
      else {
        // Streamed and hence the connection must be closed.
        throw new ConnectionClosingException();
      }
    }
    catch (final Exception except) {
      if (sh != null) {
        VtiStorage.releaseStorageHandler(sh);
      }

      throw except;
    }
  }
}
