package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

// Builds the SAP RFC parameters and tables for session requests and package status updates.
public final class VtiHostParameters {
    private static final int DEFAULT_KEY_OFFSET = 2;
    /**
     * The overflow data table has a single 128-character column. The joined long values are split
     * across its rows at the end of processSessionRequest_Send.
     */
    public static SapRfcParameterDefinition[] OBJECT_DATA_DEFINITION = {
        new SapRfcStringParameterDefinition("DATA128", 128)
    };
    private static final int DEFAULT_RECORD_OFFSET = DEFAULT_KEY_OFFSET;

    /**
     * Fills the three handles with the parameters, exception parameters and tables for a session
     * request call; nothing is sent here. Function keys, screen lines and screen tables are
     * iterated without null checks and must be non-null arrays, while transfer headers may be
     * null. Any value longer than 40 characters is cut to 40 in its own row, and the full text
     * goes into one shared overflow buffer that is indexed by P_OBJH rows and carried in P_OBJD
     * rows.
     */
    public static final void processSessionRequest_Send(VtiHostClientInterface vhci,
                                                        VtiSessionRequest sessionRequest,
                                                        boolean transferData,
                                                        ObjectHandle functionHandle,
                                                        ObjectHandle exceptionHandle,
                                                        ObjectHandle tableHandle) {
        VtiHeaderInfo header = sessionRequest.getHeaderInfo();
        VtiFunctionKey[] functionKeys = sessionRequest.getFunctionKeys();
        VtiScreenLine[] screenLines = sessionRequest.getScreenLines();
        VtiScreenTable[] screenTables = sessionRequest.getScreenTables();
        VtiTransferHeader[] transferHeaders = sessionRequest.getTransferHeaders();
        boolean postLocalHost = header.getPostLocalHostFlag();

        // This structure is left empty and handed back through exceptionHandle to receive the
        // returned header. It is a separate instance from the request header.
        SapRfcStructure returnHeader =
            new SapRfcStructure("P_HEAD", HEADER_INFO_DEFINITION);

        SapRfcStructure headerStructure =
            new SapRfcStructure("P_HEAD", HEADER_INFO_DEFINITION);

        // Attribute indexes must match the positions in HEADER_INFO_DEFINITION. Indexes 14 to 17
        // and 21 are left unset.
        headerStructure.setAttributeValue(0, header.getUserId());
        headerStructure.setAttributeValue(1, header.getPassword());
        headerStructure.setAttributeValue(2, header.getWerks());
        headerStructure.setAttributeValue(3, header.getFunctionId());
        headerStructure.setAttributeValue(4, header.getProcess());
        headerStructure.setAttributeValue(5, header.getActionCode());
        headerStructure.setAttributeValue(6, header.getExitSuffix());
        headerStructure.setAttributeValue(7, header.getVerifyExitSuffix());
        headerStructure.setAttributeValue(8, header.getVerifyReturnCode1());
        headerStructure.setAttributeValue(9, header.getVerifyReturnCode2());
        headerStructure.setAttributeValue(10, header.getVerifyReturnCode3());
        headerStructure.setAttributeValue(11, header.getNextFunctionId());
        headerStructure.setAttributeValue(12, header.getSystemDate());
        headerStructure.setAttributeValue(13, header.getSystemTime());
        headerStructure.setAttributeValue(18, header.getTitle());
        headerStructure.setAttributeValue(19, header.getReturnCode());
        headerStructure.setAttributeValue(20, header.getMessage());
        headerStructure.setAttributeValue(22, header.getTotalCalls());
        headerStructure.setAttributeValue(23, header.getSessionId());
        headerStructure.setAttributeValue(24, header.getTotalLines());
        headerStructure.setAttributeValue(25, header.getTotalColumns());
        headerStructure.setAttributeValue(26, header.getStartDate());
        headerStructure.setAttributeValue(27, header.getStartTime());
        headerStructure.setAttributeValue(28, header.getApplicationNumber());
        headerStructure.setAttributeValue(29, header.getVersionNumber());
        headerStructure.setAttributeValue(30, header.getServerVersion());
        headerStructure.setAttributeValue(31, header.getClientVersion());
        headerStructure.setAttributeValue(32, header.getWorkArea());
        headerStructure.setAttributeValue(33, header.getClientProcessId());
        headerStructure.setAttributeValue(34, header.getTraceCount());
        headerStructure.setAttributeValue(35, header.getDeviceNumber());
        headerStructure.setAttributeValue(36, header.getLocalSessionId());
        // Header flags are sent as "X" for true and a blank for false.
        headerStructure.setAttributeValue(37, (header.getStoreAndForwardFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(38, (header.getPostLocalHostFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(39, header.getServerId());
        headerStructure.setAttributeValue(40, (header.getCacheSessionFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(41, (header.getNoHeaderFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(42, (header.getNoFooterFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(43, (header.getNoFrameFlag()) ? "X" : " ");
        headerStructure.setAttributeValue(44, (header.getNoFormatInputDates()) ? "X" : " ");
        headerStructure.setAttributeValue(45, (header.getNoFormatInputTimes()) ? "X" : " ");
        headerStructure.setAttributeValue(46, header.getRemoteAddress());
        headerStructure.setAttributeValue(47, header.getRemoteHostname());
        headerStructure.setAttributeValue(48, header.getPopUpStyle());
        headerStructure.setAttributeValue(49, header.getServerGroup());
        headerStructure.setAttributeValue(50, (header.getDontFormatFlag()) ? "X" : " ");
        // This flag is inverted: it is "X" when host screen line conversion is not forced.
        headerStructure.setAttributeValue(51,
                                          (vhci.getForceHostScreenLineConversionFlag()) ? " " : "X");
        // This attribute is always sent as "X".
        headerStructure.setAttributeValue(52, "X");

        SapRfcTable functionKeyTable =
            new SapRfcTable("P_FKEY", FUNCTION_KEY_DEFINITION);

        for (int i = 0; i < functionKeys.length; ++i) {
            VtiFunctionKey fkey = functionKeys[i];
            SapRfcTableRow row = functionKeyTable.appendRow();

            row.setAttributeValue(0, fkey.getApplicationNumber());
            row.setAttributeValue(1, fkey.getVersionNumber());
            row.setAttributeValue(2, fkey.getFunctionId());
            row.setAttributeValue(3, fkey.getFunctionKeyId());
            row.setAttributeValue(4, fkey.getActionCode());
            // The activated flag uses an empty string for false, while the show flag is sent as
            // "Y" or "N".
            row.setAttributeValue(5, fkey.getActivatedFlag() ? "X" : "");
            row.setAttributeValue(6, fkey.getShowFlag() ? "Y" : "N");
            row.setAttributeValue(7, fkey.getFkeyText());
            row.setAttributeValue(8, fkey.getMenuGroup());
            row.setAttributeValue(9, fkey.getMenuSequence());
        }

        SapRfcTable screenLineTable =
            new SapRfcTable("P_SLINE", SCREEN_LINE_DEFINITION);

        SapRfcTable extendedFieldTable =
            new SapRfcTable("P_OBJH", OBJECT_HEADER_DEFINITION);

        SapRfcTable extendedDataTable =
            new SapRfcTable("P_OBJD", OBJECT_DATA_DEFINITION);

        SapRfcTable valueDataTable =
            new SapRfcTable("P_VDATA", VALUE_DATA_DEFINITION);

        // All overflow values from screen lines, possible values, table cells and upload data
        // append to this one buffer. data128StartIndex is the 0-based offset of the next value, so
        // each P_OBJH row's start (column 3) and length (column 4) stay correct only if every
        // append is paired with its row in the same order.
        StringBuffer data128Data = new StringBuffer();
        int data128StartIndex = 0;

        for (int i = 0; i < screenLines.length; ++i) {
            VtiScreenLine screenLine = screenLines[i];
            SapRfcTableRow row = screenLineTable.appendRow();

            row.setAttributeValue(0, screenLine.getApplicationNumber());
            row.setAttributeValue(1, screenLine.getVersionNumber());
            row.setAttributeValue(2, screenLine.getFunctionId());
            row.setAttributeValue(3, screenLine.getLine());
            row.setAttributeValue(4, screenLine.getStartColumn());
            row.setAttributeValue(5, screenLine.getLength());
            row.setAttributeValue(6, screenLine.getFieldId());
            row.setAttributeValue(7, screenLine.getInOutIndicator());
            row.setAttributeValue(8, (screenLine.getCursorPosFlag()) ? "X" : " ");
            row.setAttributeValue(9, screenLine.getFieldType());
            row.setAttributeValue(10, screenLine.getFieldFill());

            String fieldValue = screenLine.getFieldValue();
            int len = fieldValue.length();

            // Long values keep their first 40 characters in column 11, with "X" in column 58
            // marking that the full text is in the overflow buffer.
            if (len > 40) {
                row.setAttributeValue(11, fieldValue.substring(0, 40));
                row.setAttributeValue(58, "X");

                String line = Converter.integerToString(screenLine.getLine());
                String col = Converter.integerToString(screenLine.getStartColumn());
                String tableRow = Converter.integerToString(screenLine.getTableRow());

                line = StringUtil.stringPad(line, 3, '0', true);
                col = StringUtil.stringPad(col, 3, '0', true);
                tableRow = StringUtil.stringPad(tableRow, 2, '0', true);

                // The key joins line, start column and table row, padded with '0' to 3, 3 and 2
                // characters, so it is 8 characters long.
                String key = line + col + tableRow;

                SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                efieldRow.setAttributeValue(0, key);
                efieldRow.setAttributeValue(1, "S");
                // The field type must be non-null; the flag is "X" only for type "Z".
                efieldRow.setAttributeValue(2, (screenLine.getFieldType().equals("Z") ? "X" : ""));
                efieldRow.setAttributeValue(3, data128StartIndex);
                efieldRow.setAttributeValue(4, len);

                data128Data.append(fieldValue);
                data128StartIndex += len;
            }
            else {
                row.setAttributeValue(11, fieldValue);
            }

            row.setAttributeValue(11, screenLine.getFieldValue());
            row.setAttributeValue(12, screenLine.getEnterFkey());
            row.setAttributeValue(13, screenLine.getParameterId());
            row.setAttributeValue(14, (screenLine.getGetParameterFlag()) ? "X" : " ");
            row.setAttributeValue(15, (screenLine.getSetParameterFlag()) ? "X" : " ");
            row.setAttributeValue(16, (screenLine.getNoClearFlag()) ? "X" : " ");
            row.setAttributeValue(17, screenLine.getConversionExit());
            row.setAttributeValue(18, screenLine.getFieldExit());
            row.setAttributeValue(19, screenLine.getGlobalField());
            row.setAttributeValue(20, (screenLine.getMandatoryFlag()) ? "X" : " ");
            row.setAttributeValue(21, screenLine.getSubstringOffset());
            row.setAttributeValue(22, screenLine.getSubstringLength());
            row.setAttributeValue(23, screenLine.getShiftLeft());
            row.setAttributeValue(24, screenLine.getShiftRight());
            row.setAttributeValue(25, (screenLine.getLeftJustifyFlag()) ? "X" : " ");
            row.setAttributeValue(26, (screenLine.getRightJustifyFlag()) ? "X" : " ");
            row.setAttributeValue(27, screenLine.getParentId());
            row.setAttributeValue(28, screenLine.getDecimals());
            row.setAttributeValue(29, screenLine.getCheckLdbTableName());
            row.setAttributeValue(30, screenLine.getValueListId());
            row.setAttributeValue(31, (screenLine.getListBoxFlag()) ? "X" : " ");
            row.setAttributeValue(33, (screenLine.getToggleFlag()) ? "X" : " ");
            row.setAttributeValue(32, (screenLine.getActivatedFlag()) ? "X" : " ");
            row.setAttributeValue(34, screenLine.getTableNumber());
            row.setAttributeValue(35, screenLine.getTableRow());
            row.setAttributeValue(36, screenLine.getTableLine());
            row.setAttributeValue(37, screenLine.getTableColumn());
            row.setAttributeValue(38, screenLine.getStyleNumber());
            row.setAttributeValue(39, (screenLine.getDynamicTextFlag()) ? "X" : " ");
            row.setAttributeValue(40, screenLine.getEndLine());
            row.setAttributeValue(41, screenLine.getEndColumn());
            row.setAttributeValue(42, screenLine.getMaximumLength());
            row.setAttributeValue(43, (screenLine.getNoBorderFlag()) ? "X" : " ");
            row.setAttributeValue(44, (screenLine.getNoCheckFlag()) ? "X" : " ");
            row.setAttributeValue(45, screenLine.getListSize());
            row.setAttributeValue(46, (screenLine.getHiddenFlag()) ? "X" : " ");
            row.setAttributeValue(47, screenLine.getAidType());
            row.setAttributeValue(48, (screenLine.getRecalculateDefaultFlag()) ? "X" : " ");
            row.setAttributeValue(49, (screenLine.getScaleFlag()) ? "X" : " ");
            row.setAttributeValue(50, screenLine.getHorizontalAlignment());
            row.setAttributeValue(51, screenLine.getVerticalAlignment());
            row.setAttributeValue(52, (screenLine.getAspectRatioFlag()) ? "X" : " ");
            row.setAttributeValue(53, (screenLine.getSignedFlag()) ? "X" : " ");
            row.setAttributeValue(54, (screenLine.getLowerCaseFlag()) ? "X" : " ");
            row.setAttributeValue(55, screenLine.getAidFkey());
            row.setAttributeValue(57, screenLine.getColorId());
            row.setAttributeValue(59, screenLine.getPenWidth());
            row.setAttributeValue(60, screenLine.getForegroundColorId());
            row.setAttributeValue(61, (screenLine.getDefaultDataFlag()) ? "X" : "");
            row.setAttributeValue(62, (screenLine.getBinaryManagerFlag()) ? "X" : "");
            row.setAttributeValue(63, (screenLine.getDrawnInFlag()) ? "X" : "");
            row.setAttributeValue(64, screenLine.getMaxVDataRows());

            // Possible values are sent only when posting to the local host and only for lines
            // outside a screen table (table number 0). Table cells send theirs in the screen table
            // loop below.
            if (postLocalHost && (screenLine.getTableNumber() == 0)) {
                String[] possibleValues = screenLine.getPossibleValues();

                if (possibleValues != null) {
                    // Only the first empty value is sent; later empty values are skipped and never
                    // count toward the row limit. At most maxDataRows non-empty values are sent,
                    // capped at 998 and defaulting to 998 when the line has no positive limit. For
                    // example, a limit of 5 sends up to 5 non-empty values plus one empty value.
                    int blankSeen = 0;
                    int maxRows = screenLine.getMaxVDataRows();
                    int maxDataRows;

                    if (maxRows > 0) {
                        maxDataRows = Math.min(maxRows, 998);
                    }
                    else {
                        maxDataRows = 998;
                    }

                    for (int j = 0, k = 0; j < possibleValues.length; ++j) {
                        String possibleValue = possibleValues[j];
                        len = possibleValue.length();

                        if (len == 0) {
                            if (blankSeen == 1) {
                                continue;
                            }

                            blankSeen = 1;
                        }
                        else {
                            ++k;

                            if (k > maxDataRows) {
                                break;
                            }
                        }

                        SapRfcTableRow valueDataRow = valueDataTable.appendRow();

                        valueDataRow.setAttributeValue(0, screenLine.getFieldId());
                        valueDataRow.setAttributeValue(1, possibleValue);
                        // Column 6 is the 1-based position in the original array, so skipped empty
                        // values leave gaps in the numbering.
                        valueDataRow.setAttributeValue(6, j + 1);

                        if (len > 40) {
                            valueDataRow.setAttributeValue(5, "X");

                            // The key for a long possible value is the field id followed by ten
                            // '0' characters.
                            StringBuffer keyBuffer = new StringBuffer();
                            keyBuffer.append(screenLine.getFieldId());
                            keyBuffer.append("0000000000");
                            String key = keyBuffer.toString();

                            SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                            efieldRow.setAttributeValue(0, key);
                            efieldRow.setAttributeValue(1, "V");
                            efieldRow.setAttributeValue(3, data128StartIndex);
                            efieldRow.setAttributeValue(4, len);

                            data128Data.append(possibleValue);
                            data128StartIndex += len;
                        }
                    }
                }
            }
        }

        // Screen tables control
        SapRfcTable screenTableControls =
            new SapRfcTable("P_TBLCT", SCREEN_TABLE_CONTROL_DEFINITION);

        // Screen tables data
        SapRfcTable screenTableData =
            new SapRfcTable("P_TBLDT", SCREEN_TABLE_DATA_DEFINITION);

        for (int i = 0; i < screenTables.length; ++i) {
            VtiScreenTable table = screenTables[i];

            int tableNumber = table.getTableNumber();
            // The row count excludes the blank row, which is handled as index 0 below.
            int rowCount = table.getRowCount();
            int occurs = table.getOccurs();
            int firstRow = table.getTopRow();
            boolean hiddenFlag = table.getOutputOnlyFlag();
            boolean fixedWidthFlag = table.getWrapAroundFlag();

            SapRfcTableRow screenTableControl = screenTableControls.appendRow();

            screenTableControl.setAttributeValue(0, table.getTableId());
            screenTableControl.setAttributeValue(1, tableNumber);
            screenTableControl.setAttributeValue(2, rowCount);
            screenTableControl.setAttributeValue(3, firstRow);
            screenTableControl.setAttributeValue(4, table.getActiveRow());
            screenTableControl.setAttributeValue(5, occurs);
            screenTableControl.setAttributeValue(6, (hiddenFlag) ? "X" : " ");
            screenTableControl.setAttributeValue(7, (fixedWidthFlag) ? "X" : " ");

            VtiScreenTableColumn[] columns = table.getColumns();

            // Our table data array includes the blank row, so <= rowCount
            for (int j = 0; j <= rowCount; ++j) {
                VtiScreenTableRow row;

                // Index 0 is the blank row and index j maps to getRow(j - 1), so j is the 1-based
                // row number sent in column 1.
                if (j == 0) {
                    row = table.getBlankRow();
                }
                else {
                    row = table.getRow(j - 1);
                }

                int columnCount = row.getColumnCount();

                // Column numbers are 1-based; the values of row j, column k come from index k - 1.
                for (int k = 1; k <= columnCount; ++k) {
                    // The blank row is not transferred
                    if (j != 0) {
                        String fieldValue = row.getFieldValueAt(k - 1);
                        int len = fieldValue.length();

                        SapRfcTableRow screenTableDataRow = screenTableData.appendRow();

                        screenTableDataRow.setAttributeValue(0, tableNumber);
                        screenTableDataRow.setAttributeValue(1, j);
                        screenTableDataRow.setAttributeValue(2, k);

                        if (len > 40) {
                            screenTableDataRow.setAttributeValue(
                                3,
                                fieldValue.substring(0, 40));
                            screenTableDataRow.setAttributeValue(4, "X");

                            String tbl = Converter.integerToString(tableNumber);
                            String rw = Converter.integerToString(j);
                            String col = Converter.integerToString(k);

                            tbl = StringUtil.stringPad(tbl, 2, '0', true);
                            rw = StringUtil.stringPad(rw, 6, '0', true);
                            col = StringUtil.stringPad(col, 2, '0', true);

                            // Table number, row and column, padded with '0' to 2, 6 and 2
                            // characters, give a 10-character key.
                            String key = tbl + rw + col;

                            SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                            efieldRow.setAttributeValue(0, key);
                            efieldRow.setAttributeValue(1, "T");
                            efieldRow.setAttributeValue(3, data128StartIndex);
                            efieldRow.setAttributeValue(4, len);

                            data128Data.append(fieldValue);
                            data128StartIndex += len;
                        }
                        else {
                            screenTableDataRow.setAttributeValue(3, fieldValue);
                        }
                    }

                    // Unlike field values, possible values are also processed for the blank row (j
                    // == 0). That row has no earlier rows to search, so its values are always sent
                    // in full with row number 0.
                    if (postLocalHost) {
                        String[] possibleValues = row.getPossibleValuesAt(k - 1);

                        if (possibleValues != null) {
                            boolean found = false;

                            // Search up to the current row for a shared object
                            for (int x = 0; x < j; ++x) {
                                VtiScreenTableRow r;

                                if (x == 0) {
                                    r = table.getBlankRow();
                                }
                                else {
                                    r = table.getRow(x - 1);
                                }

                                // Sharing is decided by reference equality. Only the same array
                                // instance in an earlier row counts, and equal contents in a
                                // different array are sent again in full.
                                if (r.getPossibleValuesAt(k - 1) == possibleValues) {
                                    SapRfcTableRow valueDataRow = valueDataTable.appendRow();

                                    valueDataRow.setAttributeValue(2, tableNumber);
                                    // Column 3 holds the row number capped at 99, while column 7
                                    // carries the full row number.
                                    valueDataRow.setAttributeValue(3,
                                                                   Math.min(j, 99));
                                    valueDataRow.setAttributeValue(4, k);
                                    valueDataRow.setAttributeValue(7, j);
                                    // A shared entry sends "$SHARED" instead of values, with "X"
                                    // in column 8 and, in column 9, the index x of the earlier row
                                    // that holds them. Index 0 is the blank row.
                                    valueDataRow.setAttributeValue(1, "$SHARED");
                                    valueDataRow.setAttributeValue(8, "X");
                                    valueDataRow.setAttributeValue(9, x);

                                    found = true;

                                    break;
                                }
                            }

                            if (! found) {
                                int blankSeen = 0;
                                // The columns array must have at least as many entries as this
                                // row's column count.
                                int maxRows = columns[k - 1].getMaxVDataRows();
                                int maxDataRows;

                                if (maxRows > 0) {
                                    // The limit rules match the screen line values: one empty
                                    // value at most, and up to 998 non-empty values.
                                    maxDataRows = Math.min(maxRows, 998);
                                }
                                else {
                                    maxDataRows = 998;
                                }

                                for (int x = 0, y = 0; x < possibleValues.length; ++x) {
                                    String possibleValue = possibleValues[x];
                                    int len = possibleValue.length();

                                    if (len == 0) {
                                        if (blankSeen == 1) {
                                            continue;
                                        }

                                        blankSeen = 1;
                                    }
                                    else {
                                        ++y;

                                        if (y > maxDataRows) {
                                            break;
                                        }
                                    }

                                    SapRfcTableRow valueDataRow = valueDataTable.appendRow();

                                    valueDataRow.setAttributeValue(2, tableNumber);
                                    valueDataRow.setAttributeValue(3,
                                                                   Math.min(
                                                                       j,
                                                                       99));
                                    valueDataRow.setAttributeValue(4, k);
                                    valueDataRow.setAttributeValue(6, x + 1);
                                    valueDataRow.setAttributeValue(7, j);

                                    if (len > 40) {
                                        valueDataRow.setAttributeValue(5, "X");
                                        valueDataRow.setAttributeValue(1,
                                                                       possibleValue.substring(0, 40));

                                        String tbl = Converter.integerToString(tableNumber);
                                        String rw = Converter.integerToString(j);
                                        String col = Converter.integerToString(k);
                                        String val = Converter.integerToString(x + 1);

                                        tbl = StringUtil.stringPad(tbl, 2, '0', true);
                                        rw = StringUtil.stringPad(rw, 6, '0', true);
                                        col = StringUtil.stringPad(col, 2, '0', true);
                                        val = StringUtil.stringPad(val, 3, '0', true);

                                        // The key adds the 1-based value position, padded to 3
                                        // characters, after the 10-character cell key, giving 13
                                        // characters.
                                        String key = tbl + rw + col + val;

                                        SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                                        efieldRow.setAttributeValue(0, key);
                                        efieldRow.setAttributeValue(1, "V");
                                        efieldRow.setAttributeValue(3, data128StartIndex);
                                        efieldRow.setAttributeValue(4, len);

                                        data128Data.append(possibleValue);
                                        data128StartIndex += len;
                                    }
                                    else {
                                        valueDataRow.setAttributeValue(1, possibleValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Upload records
        SapRfcTable transferHeaderTable =
            new SapRfcTable("P_UPLOAD_HEADERS", TRANSFER_HEADER_DEFINITION);

        // Upload fields
        SapRfcTable transferFieldTable =
            new SapRfcTable("P_UPLOAD_FIELDS", TRANSFER_FIELDS_DEFINITION);

        // Upload data
        SapRfcTable transferDataTable =
            new SapRfcTable("P_UPLOAD_DATA", TRANSFER_DATA_DEFINITION);

        int totalFields = 0;
        int totalData = 0;

        if (transferHeaders != null) {
            for (int i = 0; i < transferHeaders.length; ++i) {
                VtiTransferHeader transferHeader = transferHeaders[i];
                VtiTransferField[] fields = transferHeader.getFields();
                VtiTransferData[] datas = transferHeader.getData();
                VtiLdbTableRow[] lrows = transferHeader.getRows();

                // A header without data is skipped entirely, including its fields. It adds no
                // header row and does not advance the field or data totals.
                if ((datas == null) || (datas.length == 0)) {
                    continue;
                }

                String tableName = transferHeader.getTableName();
                String hostTimeStamp = transferHeader.getHostTimeStamp();
                int sequenceNumber = transferHeader.getHostSequenceNumber();
                int applicationNumber = transferHeader.getApplicationNumber();
                int versionNumber = transferHeader.getVersionNumber();
                String serverGroup = transferHeader.getServerGroup();

                SapRfcTableRow headerRow = transferHeaderTable.appendRow();

                headerRow.setAttributeValue(0, tableName);
                // lrows must be non-null whenever the header has data.
                headerRow.setAttributeValue(1, lrows.length);
                headerRow.setAttributeValue(5, hostTimeStamp);
                headerRow.setAttributeValue(6, sequenceNumber);
                headerRow.setAttributeValue(7, transferHeader.getClearContentsFlag() ? "X" : " ");
                headerRow.setAttributeValue(8, VtiServer.getServerId());

                // Columns 9 to 12 hold 1-based inclusive ranges into the upload field and data
                // tables, counted across all sent headers. For example, a first header with 4
                // fields and 10 data rows gets 1..4 and 1..10, and a second with 3 fields and 6
                // data rows gets 5..7 and 11..16. The field range advances even when transferData
                // is false and no field rows are added.
                headerRow.setAttributeValue(9, totalFields + 1);
                headerRow.setAttributeValue(10, totalFields + fields.length);
                headerRow.setAttributeValue(11, totalData + 1);
                headerRow.setAttributeValue(12, totalData + datas.length);
                headerRow.setAttributeValue(13, transferHeader.getReplyDataFlag() ? "X" : "");
                // Columns 14 to 16 are always sent as 0 and column 17 as a blank.
                headerRow.setAttributeValue(14, 0L);
                headerRow.setAttributeValue(15, 0L);
                headerRow.setAttributeValue(16, 0L);
                headerRow.setAttributeValue(17, " ");

                headerRow.setAttributeValue(18, applicationNumber);
                headerRow.setAttributeValue(19, versionNumber);
                headerRow.setAttributeValue(20, serverGroup);

                // Field rows are added only when transferData is set, matching the inclusion of
                // the field table in the call tables below.
                if (transferData) {
                    for (int j = 0; j < fields.length; ++j) {
                        VtiTransferField field = fields[j];

                        SapRfcTableRow fieldRow = transferFieldTable.appendRow();

                        fieldRow.setAttributeValue(0, field.getFieldColumn());
                        fieldRow.setAttributeValue(1, field.getFieldName());
                        fieldRow.setAttributeValue(2, field.getFieldLength());
                        fieldRow.setAttributeValue(3, field.getFieldType());
                        fieldRow.setAttributeValue(4, field.getDecimals());
                        fieldRow.setAttributeValue(5, field.getLowerCaseFlag() ? "X" : " ");
                    }
                }

                for (int j = 0; j < datas.length; ++j) {
                    VtiTransferData d = datas[j];

                    SapRfcTableRow dataRow = transferDataTable.appendRow();

                    int row = d.getRowNumber();
                    int column = d.getColumnNumber();
                    String fieldValue = d.getFieldValue();
                    int len = fieldValue.length();

                    dataRow.setAttributeValue(0, row);
                    dataRow.setAttributeValue(1, column);

                    if (len > 40) {
                        dataRow.setAttributeValue(2,
                                                  fieldValue.substring(0, 40));
                        dataRow.setAttributeValue(7, "X");

                        // The record part is the 1-based position in transferHeaders, counting
                        // skipped headers as well. With widths 3, 6 and 6, the key is 15
                        // characters long.
                        String rec = Converter.integerToString(i + 1);
                        String rw = Converter.integerToString(row);
                        String col = Converter.integerToString(column);

                        rec = StringUtil.stringPad(rec, 3, '0', true);
                        rw = StringUtil.stringPad(rw, 6, '0', true);
                        col = StringUtil.stringPad(col, 6, '0', true);

                        String key = rec + rw + col;

                        SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                        efieldRow.setAttributeValue(0, key);
                        efieldRow.setAttributeValue(1, "L");
                        efieldRow.setAttributeValue(3, data128StartIndex);
                        efieldRow.setAttributeValue(4, len);

                        data128Data.append(fieldValue);
                        data128StartIndex += len;
                    }
                    else {
                        dataRow.setAttributeValue(2, fieldValue);
                    }
                }

                totalFields += fields.length;
                totalData += datas.length;
            }
        }

        // The overflow buffer is split into 128-character rows to fit the single DATA128 column;
        // only the last row may be shorter. For example, 300 characters give 3 rows of 128, 128
        // and 44.
        String fulldata = data128Data.toString();
        int len = fulldata.length();

        if (len > 0) {
            int rows = len / 128;

            if ((len % 128) > 0) {
                ++rows;
            }

            for (int i = 0; i < rows; ++i) {
                String data = "";
                // i * 128 is always less than len here, so the substring start is in range.
                String rawData = fulldata.substring(i * 128);

                if (rawData.length() > 128) {
                    data = rawData.substring(0, 128);
                }
                else {
                    data = rawData;
                }

                SapRfcTableRow dataRow = extendedDataTable.appendRow();
                dataRow.setAttributeValue(0, data);
            }
        }

        // Call parameters
        SapRfcParameter[] functionParameters;

        // XML client interfaces take an extra, unfilled gateway info structure after the header.
        if (vhci instanceof VtiHostXmlClientInterface) {
            SapRfcStructure gatewayInfo =
                new SapRfcStructure("I_GATEWAY_INFO", GATEWAY_INFO_DEFINITION);
            functionParameters =
                new SapRfcParameter[] { headerStructure, gatewayInfo };
        }
        else {
            functionParameters = new SapRfcParameter[] { headerStructure };
        }

        SapRfcParameter[] exceptionParameters = new SapRfcParameter[] { returnHeader };

        // Call tables
        SapRfcTable[] tableParameters;

        // The two arrays differ only in the trailing field table, which is present only when
        // transferData is set.
        if (transferData) {
            tableParameters = new SapRfcTable[] {
                screenLineTable, functionKeyTable, transferHeaderTable, transferDataTable,
                valueDataTable, screenTableControls, screenTableData, extendedFieldTable,
                extendedDataTable, transferFieldTable
            };
        }
        else {
            tableParameters = new SapRfcTable[] {
                screenLineTable, functionKeyTable, transferHeaderTable, transferDataTable,
                valueDataTable, screenTableControls, screenTableData, extendedFieldTable,
                extendedDataTable
            };
        }

        // The results reach the caller only through these handles.
        functionHandle.set(functionParameters);
        exceptionHandle.set(exceptionParameters);
        tableHandle.set(tableParameters);
    }

    /**
     * Fills the handles for a package status update. It passes four input parameters and sets
     * empty exception and table arrays, so the handles never keep earlier contents.
     */
    public final static void updatePackageStatus_Send(VtiHostClientInterface vhci,
                                                      int packageNumber,
                                                      String packageStatus,
                                                      ObjectHandle functionHandle,
                                                      ObjectHandle exceptionHandle,
                                                      ObjectHandle tableHandle) {
        // IN parameters
        SapRfcStringParameter serverIdParameter =
            new SapRfcStringParameter("I_SERVER_ID",
                                      VtiServer.getServerId(), 15);
        // The server id and server group are limited to 15 and 32 characters.
        SapRfcStringParameter serverGroupParameter =
            new SapRfcStringParameter("I_SERVER_GROUP",
                                      VtiServer.getServerGroup(), 32);
        SapRfcIntegerParameter packageNumberParameter =
            new SapRfcIntegerParameter("I_PACKAGE_NUMBER", packageNumber, 10);
        // The package status is sent as a single character.
        SapRfcStringParameter packageStatusParameter =
            new SapRfcStringParameter("I_PACKAGE_STATUS", packageStatus, 1);

        // Call parameters
        SapRfcParameter[] functionParameters =
            new SapRfcParameter[] {
                serverIdParameter, serverGroupParameter, packageNumberParameter, packageStatusParameter
            };
        // An empty array is set so the handle receives a value rather than keeping an earlier one.
        SapRfcParameter[] exceptionParameters = new SapRfcParameter[] {};

        SapRfcTable[] tableParameters = {};

        functionHandle.set(functionParameters);
        exceptionHandle.set(exceptionParameters);
        tableHandle.set(tableParameters);
    }

}
