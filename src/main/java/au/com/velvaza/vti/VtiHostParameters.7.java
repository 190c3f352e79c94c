package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.IntegerHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.StringUtil;

public final class VtiHostParameters {
    private static final int VALUE_TWO = 2;
    private static final int SECOND_VALUE_TWO = 2;
    private static final int VALUE_FOURTEEN = 14;

    // Reads the function's rows from the SAP tables and adds exit definitions, events, function keys,
    // screen lines, screen tables and LDB maps to the function.
    // RFC parameters by row. Entries must be in ascending order of function Id, so each scan starts at
    // the row kept in its handle and the handle is moved past the rows that sort before this function.
    public static final void function_Receive(VtiApplicationVersion version, VtiFunction function,
            int refreshId, SapRfcTable exitDefinitionTable, SapRfcTable eventTable,
            SapRfcTable ldbMapTable, SapRfcTable ldbMapFieldTable, SapRfcTable functionKeyTable,
            SapRfcTable screenLineTable, SapRfcTable defaultDataTable, SapRfcTable screenTableTable,
            SapRfcTable screenTableColumnTable, IntegerHandle exitDefinitionRowHandle,
            IntegerHandle eventRowHandle, IntegerHandle ldbMapRowHandle,
            IntegerHandle ldbMapFieldRowHandle, IntegerHandle functionKeyRowHandle,
            IntegerHandle screenLineRowHandle, IntegerHandle screenTableRowHandle,
            IntegerHandle screenTableColumnRowHandle, IntegerHandle functionLdbMapRowHandle,
            IntegerHandle functionLdbMapFieldRowHandle) {
        // Host interface/application number/version number.
        int hostInterfaceId = function.getHostInterfaceId();
        int applicationNumber = function.getApplicationNumber();
        int versionNumber = function.getVersionNumber();
        String functionId = function.getFunctionId();
        String exitPrefix = version.getExitPrefix();
        int exitDefinitionCount = exitDefinitionTable.getRowCount();
        int eventCount = eventTable.getRowCount();
        int ldbMapCount = ldbMapTable.getRowCount();
        int ldbMapFieldCount = ldbMapFieldTable.getRowCount();
        int functionKeyCount = functionKeyTable.getRowCount();
        int screenLineCount = screenLineTable.getRowCount();
        int screenTableCount = screenTableTable.getRowCount();
        int screenTableColumnCount = screenTableColumnTable.getRowCount();
        int exitDefinitionRow = exitDefinitionRowHandle.get();
        int eventRow = eventRowHandle.get();
        int ldbMapRow = ldbMapRowHandle.get();
        int ldbMapFieldRow = ldbMapFieldRowHandle.get();
        int functionKeyRow = functionKeyRowHandle.get();
        int screenLineRow = screenLineRowHandle.get();
        int screenTableRow = screenTableRowHandle.get();
        int screenTableColumnRow = screenTableColumnRowHandle.get();
        int functionLdbMapRow = functionLdbMapRowHandle.get();
        int functionLdbMapFieldRow = functionLdbMapFieldRowHandle.get();
        // Exit definitions by function Id.
        for (int rowIndex = exitDefinitionRow; rowIndex < exitDefinitionCount; rowIndex++) {
            SapRfcTableRow row = exitDefinitionTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(0).trim(), functionId);
            // Every scan below follows the same rule. Result 1 skips the row and moves the saved
            // start past it, -1 ends the scan, -2 skips the row without moving the start, and any
            // other result takes the row. Rows taken for this function never move the start, so
            // the next call passes over them with result 1.
            if (compareResult == 1) {
                exitDefinitionRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    String process = row.getAttributeValue(1).trim();
                    String exitSuffix = row.getAttributeValue(2).trim();
                    String javaClass = row.getAttributeValue(3).trim();
                    // Flags are true only for an exact "X". They are not trimmed, so a padded
                    // value reads as false.
                    boolean vSignificant = row.getAttributeValue(4).equals("X");
                    boolean vFixedLengths = row.getAttributeValue(5).equals("X");
                    String exitParameter = row.getAttributeValue(6).trim();
                    boolean vOtherParameters = row.getAttributeValue(7).equals("X");
                    boolean vEvent = row.getAttributeValue(8).equals("X");
                    boolean cur = row.getAttributeValue(9).equals("X");
                    String exitText = row.getAttributeValue(10).trim();
                    boolean vChanged = row.getAttributeValue(11).equals("X");
                    boolean vActivator = row.getAttributeValue(12).equals("X");
                    String eventName = row.getAttributeValue(13).trim();
                    boolean vChain = row.getAttributeValue(14).equals("X");
                    String orfuncName = row.getAttributeValue(15).trim();
                    String vfuncName = row.getAttributeValue(16).trim();
                    function.addExitDefinition(new VtiExitDefinition(hostInterfaceId, applicationNumber,
                        versionNumber, functionId, process, exitSuffix, refreshId, javaClass, vSignificant,
                        vFixedLengths, exitParameter, vOtherParameters, vEvent, cur, exitText, vChanged,
                        vActivator, eventName, vChain, orfuncName, vfuncName));
                }
            }
        }
        // This is read after the exit definition loop so that the event class lookups see every
        // definition just added. If the event loop ran first, events would get only default class
        // names and both no-DB-commit flags false.
        VtiExitDefinition[] exitDefinitions = function.getExitDefinitions();
        // Events by function Id, each with its LDB maps.
        for (int rowIndex = eventRow; rowIndex < eventCount; rowIndex++) {
            SapRfcTableRow row = eventTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(2).trim(), functionId);
            if (compareResult == 1) {
                eventRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    String eventId = row.getAttributeValue(3).trim();
                    String exitSuffix = row.getAttributeValue(5).trim();
                    String formatFunctionId = row.getAttributeValue(6).trim();
                    String process = row.getAttributeValue(4).trim();
                    String verifySuffix = row.getAttributeValue(7).trim();
                    boolean otask = row.getAttributeValue(11).equals("X");
                    boolean vEvent = row.getAttributeValue(12).equals("X");
                    String suffix2 = row.getAttributeValue(13).trim();
                    boolean vAlphaNumericOnly = row.getAttributeValue(14).equals("X");
                    boolean vChain = row.getAttributeValue(15).equals("X");
                    boolean vNoEcho = row.getAttributeValue(16).equals("X");
                    boolean vDrawnIn = row.getAttributeValue(17).equals("X");
                    boolean vKeyboardInput = row.getAttributeValue(18).equals("X");
                    boolean vUpperCaseOnly = row.getAttributeValue(19).equals("X");
                    boolean vMandatory = row.getAttributeValue(20).equals("X");
                    boolean vSignificant = row.getAttributeValue(21).equals("X");
                    boolean vFixedLengths = row.getAttributeValue(22).equals("X");
                    String eventName = row.getAttributeValue(23).trim();
                    boolean cur = row.getAttributeValue(24).equals("X");
                    boolean vChanged = row.getAttributeValue(25).equals("X");
                    String jobname = row.getAttributeValue(26).trim();
                    String jobcount = row.getAttributeValue(27).trim();
                    boolean dpo = row.getAttributeValue(28).equals("X");
                    boolean lastFlag = row.getAttributeValue(29).equals("X");
                    String exitJavaClass = "";
                    String verifyJavaClass = "";
                    boolean noDbCommit = false;
                    boolean vNoDbCommit = false;
                    // Default class names are built from the exit prefix.
                    if (vUpperCaseOnly || vSignificant) {
                        // The default exit class is the prefix, the first letter of the process
                        // ('?' when the process is empty) and the exit suffix. For example, prefix
                        // "Abc", process "FORMAT" and suffix "Date" give "AbcFDate" before
                        // stringCapitalise.
                        exitJavaClass = StringUtil.stringCapitalise(new StringBuffer().append(exitPrefix)
                            .append(process.length() == 0 ? '?' : process.charAt(0)).append(exitSuffix)
                            .toString(), false, true);
                    }
                    if (vMandatory || vFixedLengths) {
                        // The default verify class is the prefix, "V" and the verify suffix. For
                        // example, "Abc" and "Date" give "AbcVDate" before stringCapitalise.
                        verifyJavaClass = StringUtil.stringCapitalise(new StringBuffer().append(exitPrefix)
                            .append("V").append(verifySuffix).toString(), false, true);
                    }
                    // A matching exit definition overrides the default class name.
                    if (vUpperCaseOnly || vSignificant || vMandatory || vFixedLengths) {
                        String exitFunctionId;
                        String verifyFunctionId;
                        // For FORMAT, the exit definition is looked up under the format function
                        // Id from column 6. The verify definition is always looked up under this
                        // function.
                        if (process.equals("FORMAT")) {
                            exitFunctionId = formatFunctionId;
                            verifyFunctionId = functionId;
                        } else {
                            exitFunctionId = functionId;
                            verifyFunctionId = functionId;
                        }
                        // There is no break on a match, so when several definitions match, the
                        // last one in the function's list decides both the class name and the
                        // no-DB-commit flag.
                        for (int k = 0; k < exitDefinitions.length; k++) {
                            VtiExitDefinition exitDefinition = exitDefinitions[k];
                            String definitionFunctionId = exitDefinition.getFunctionId();
                            String definitionProcess = exitDefinition.getProcess();
                            String definitionExitSuffix = exitDefinition.getExitSuffix();
                            String definitionJavaClass = exitDefinition.getJavaClass();
                            boolean definitionNoDbCommit = exitDefinition.getNoDbCommitFlag();
                            if ((vUpperCaseOnly || vSignificant) && definitionFunctionId.equals(exitFunctionId)
                                && definitionProcess.equals(process) && definitionExitSuffix.equals(exitSuffix)) {
                                if (!definitionJavaClass.equals("")) {
                                    exitJavaClass = definitionJavaClass;
                                }
                                // The no-DB-commit flag is copied from a matching definition even
                                // when its Java class is empty. In that case the built default
                                // name stays, but the flag is still taken.
                                noDbCommit = definitionNoDbCommit;
                            }
                            // A verify definition counts only when its Java class is non-empty, so
                            // vNoDbCommit stays false for an empty-class definition.
                            if ((vMandatory || vFixedLengths) && definitionFunctionId.equals(verifyFunctionId)
                                && definitionProcess.equals("VERIFY") && definitionExitSuffix.equals(verifySuffix)
                                && !definitionJavaClass.equals("")) {
                                if (!definitionJavaClass.equals("")) {
                                    verifyJavaClass = definitionJavaClass;
                                }
                                vNoDbCommit = definitionNoDbCommit;
                            }
                        }
                    }
                    VtiEvent event = new VtiEvent(hostInterfaceId, applicationNumber, versionNumber, functionId,
                        eventId, refreshId, process, exitSuffix, formatFunctionId, verifySuffix, otask, vEvent,
                        suffix2, vAlphaNumericOnly, vChain, vNoEcho, vDrawnIn, vKeyboardInput, vUpperCaseOnly,
                        vMandatory, vSignificant, vFixedLengths, exitJavaClass, verifyJavaClass, eventName, cur,
                        vChanged, jobname, jobcount, dpo, noDbCommit, vNoDbCommit, lastFlag);
                    // This scan starts from ldbMapRow, which all events of this call share and
                    // which moves past the rows of earlier events. Events must therefore come in
                    // the same order as the event column of the LDB map table. For example, if
                    // event "B" is read before "A", the rows of "A" are passed with result 1 and
                    // "A" gets no maps.
                    for (int mapIndex = ldbMapRow; mapIndex < ldbMapCount; mapIndex++) {
                        SapRfcTableRow mapRow = ldbMapTable.getRow(mapIndex);
                        int functionCompare = StringUtil.stringCompare(mapRow.getAttributeValue(2).trim(),
                            functionId);
                        if (functionCompare == 1) {
                            ldbMapRow = mapIndex + 1;
                        } else {
                            if (functionCompare == -1) {
                                break;
                            }
                            if (functionCompare != -2) {
                                int eventCompare = StringUtil.stringCompare(mapRow.getAttributeValue(3).trim(),
                                    eventId);
                                // Rows of an earlier event of the same function are passed for
                                // good. Rows of this event do not move the start, so the next
                                // event skips them here.
                                if (eventCompare == 1) {
                                    ldbMapRow = mapIndex + 1;
                                } else {
                                    if (eventCompare == -1) {
                                        break;
                                    }
                                    if (eventCompare != -2) {
                                        VtiLdbMap ldbMap = ldbMap_Receive(hostInterfaceId, applicationNumber,
                                            versionNumber, refreshId, functionId, eventId, mapRow);
                                        // A null map is dropped together with its fields, and the
                                        // field start is not moved for it.
                                        if (ldbMap != null) {
                                            String mapTableName = mapRow.getAttributeValue(4).trim();
                                            int mapSequence = (int) mapRow.getIntegerAttributeValue(5);
                                            // Fields are matched to the map by table name and
                                            // sequence. The start moves only past earlier
                                            // functions or events, so each map of an event scans
                                            // all of that event's field rows again.
                                            for (int fieldIndex = ldbMapFieldRow; fieldIndex < ldbMapFieldCount;
                                                    fieldIndex++) {
                                                SapRfcTableRow fieldRow = ldbMapFieldTable.getRow(fieldIndex);
                                                int fieldFunctionCompare = StringUtil.stringCompare(
                                                    fieldRow.getAttributeValue(2).trim(), functionId);
                                                if (fieldFunctionCompare == 1) {
                                                    ldbMapFieldRow = fieldIndex + 1;
                                                } else {
                                                    if (fieldFunctionCompare == -1) {
                                                        break;
                                                    }
                                                    if (fieldFunctionCompare != -2) {
                                                        int fieldEventCompare = StringUtil.stringCompare(
                                                            fieldRow.getAttributeValue(3).trim(), eventId);
                                                        if (fieldEventCompare == 1) {
                                                            ldbMapFieldRow = fieldIndex + 1;
                                                        } else {
                                                            if (fieldEventCompare == -1) {
                                                                break;
                                                            }
                                                            if (fieldEventCompare != -2) {
                                                                String fieldTableName =
                                                                    fieldRow.getAttributeValue(4).trim();
                                                                int fieldSequence =
                                                                    (int) fieldRow.getIntegerAttributeValue(5);
                                                                if (fieldTableName.equals(mapTableName)
                                                                    && fieldSequence == mapSequence) {
                                                                    ldbMap.addField(ldbMapField_Receive(
                                                                        hostInterfaceId, applicationNumber,
                                                                        versionNumber, refreshId, functionId,
                                                                        eventId, mapTableName, mapSequence,
                                                                        fieldRow));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            event.addLdbMap(ldbMap);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The event is added even when no LDB map was found for it.
                    function.addEvent(event);
                }
            }
        }
        // Function keys.
        for (int rowIndex = functionKeyRow; rowIndex < functionKeyCount; rowIndex++) {
            SapRfcTableRow row = functionKeyTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(2).trim(), functionId);
            if (compareResult == 1) {
                functionKeyRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    String functionKeyId = row.getAttributeValue(3).trim();
                    String functionKeyName = row.getAttributeValue(4).trim();
                    // Here the activator is set by "Y" as well as "X", unlike the other flags.
                    boolean vActivator = row.getAttributeValue(6).equals("Y") ||
                        row.getAttributeValue(6).equals("X");
                    String functionKeyText = row.getAttributeValue(7).trim();
                    String functionKeyValue = row.getAttributeValue(8).trim();
                    int functionKeyNumber = (int) row.getIntegerAttributeValue(9);
                    function.addFunctionKey(new VtiFunctionKey(hostInterfaceId, applicationNumber,
                        versionNumber, functionId, functionKeyId, refreshId, functionKeyName, false, vActivator,
                        functionKeyText, functionKeyValue, functionKeyNumber));
                }
            }
        }
        // Screen lines.
        for (int rowIndex = screenLineRow; rowIndex < screenLineCount; rowIndex++) {
            SapRfcTableRow row = screenLineTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(2).trim(), functionId);
            if (compareResult == 1) {
                screenLineRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    VtiScreenLineParameters parameters = new VtiScreenLineParameters();
                    parameters.hostInterfaceId = hostInterfaceId;
                    parameters.applicationNumber = applicationNumber;
                    parameters.versionNumber = versionNumber;
                    parameters.functionId = functionId;
                    parameters.line = (int) row.getIntegerAttributeValue(3);
                    parameters.startColumn = (int) row.getIntegerAttributeValue(4);
                    parameters.refreshId = refreshId;
                    parameters.length = (int) row.getIntegerAttributeValue(5);
                    parameters.fieldId = row.getAttributeValue(6).trim();
                    // inOutIndicator and fieldFill are kept untrimmed, so their blank padding
                    // survives.
                    parameters.inOutIndicator = row.getAttributeValue(7);
                    parameters.cursorPos = row.getAttributeValue(8).equals("X");
                    parameters.fieldType = row.getAttributeValue(9).trim();
                    parameters.fieldFill = row.getAttributeValue(10);
                    parameters.fieldValue = row.getAttributeValue(11).trim();
                    parameters.enterFkey = row.getAttributeValue(12).trim();
                    parameters.parameterId = row.getAttributeValue(13).trim();
                    parameters.getParameter = row.getAttributeValue(14).equals("X");
                    parameters.setParameter = row.getAttributeValue(15).equals("X");
                    parameters.noClear = row.getAttributeValue(16).equals("X");
                    parameters.conversionExit = row.getAttributeValue(17).trim();
                    parameters.fieldExit = row.getAttributeValue(18).trim();
                    parameters.globalField = row.getAttributeValue(19).trim();
                    parameters.mandatory = row.getAttributeValue(20).equals("X");
                    parameters.substringOffset = (int) row.getIntegerAttributeValue(21);
                    parameters.substringLength = (int) row.getIntegerAttributeValue(22);
                    parameters.shiftLeft = (int) row.getIntegerAttributeValue(23);
                    parameters.shiftRight = (int) row.getIntegerAttributeValue(24);
                    parameters.leftJustify = row.getAttributeValue(25).equals("X");
                    parameters.rightJustify = row.getAttributeValue(26).equals("X");
                    parameters.parentId = row.getAttributeValue(27).trim();
                    parameters.decimals = (int) row.getIntegerAttributeValue(28);
                    parameters.checkLdbTableName = row.getAttributeValue(29).trim();
                    parameters.valueListId = row.getAttributeValue(30).trim();
                    parameters.listBox = row.getAttributeValue(31).equals("X");
                    parameters.toggle = row.getAttributeValue(33).equals("X");
                    // activated here and objectData below always start false rather than coming
                    // from the row.
                    parameters.activated = false;
                    parameters.tableNumber = (int) row.getIntegerAttributeValue(34);
                    parameters.tableRow = (int) row.getIntegerAttributeValue(35);
                    parameters.tableLine = (int) row.getIntegerAttributeValue(36);
                    parameters.tableColumn = (int) row.getIntegerAttributeValue(37);
                    parameters.styleNumber = (int) row.getIntegerAttributeValue(38);
                    parameters.dynamicText = row.getAttributeValue(39).equals("X");
                    parameters.endLine = (int) row.getIntegerAttributeValue(40);
                    parameters.endColumn = (int) row.getIntegerAttributeValue(41);
                    parameters.maximumLength = (int) row.getIntegerAttributeValue(42);
                    parameters.noBorder = row.getAttributeValue(43).equals("X");
                    parameters.noCheck = row.getAttributeValue(44).equals("X");
                    parameters.listSize = (int) row.getIntegerAttributeValue(45);
                    parameters.hidden = row.getAttributeValue(46).equals("X");
                    parameters.aidType = row.getAttributeValue(47).trim();
                    parameters.recalculateDefault = row.getAttributeValue(48).equals("X");
                    parameters.scale = row.getAttributeValue(49).equals("X");
                    parameters.horizontalAlignment = row.getAttributeValue(50).trim();
                    parameters.verticalAlignment = row.getAttributeValue(51).trim();
                    parameters.aspectRatio = row.getAttributeValue(52).equals("X");
                    parameters.signed = row.getAttributeValue(53).equals("X");
                    parameters.lowerCase = row.getAttributeValue(54).equals("X");
                    parameters.aidFkey = row.getAttributeValue(55).trim();
                    parameters.textId = row.getIntegerAttributeValue(56);
                    parameters.colorId = row.getAttributeValue(57).trim();
                    parameters.objectData = false;
                    parameters.penWidth = (int) row.getIntegerAttributeValue(59);
                    parameters.fgColorId = row.getAttributeValue(60).trim();
                    parameters.defaultData = row.getAttributeValue(61).equals("X");
                    parameters.binaryManager = row.getAttributeValue(62).equals("X");
                    parameters.drawnIn = row.getAttributeValue(63).equals("X");
                    parameters.maxVDataRows = (int) row.getIntegerAttributeValue(64);
                    // Take the field value from the default data row for this line and column.
                    if (parameters.defaultData) {
                        // For every screen line that asks for default data, the whole default data
                        // table is scanned from row 0, with no saved start. The first row matching
                        // application, version, function, line and start column wins; host
                        // interface is not compared. With no match, the value from column 11
                        // stays.
                        for (int dataIndex = 0; dataIndex < defaultDataTable.getRowCount(); dataIndex++) {
                            SapRfcTableRow dataRow = defaultDataTable.getRow(dataIndex);
                            int dataApplicationNumber = (int) dataRow.getIntegerAttributeValue(0);
                            int dataVersionNumber = (int) dataRow.getIntegerAttributeValue(1);
                            String dataFunctionId = dataRow.getAttributeValue(2).trim();
                            int dataLine = (int) dataRow.getIntegerAttributeValue(3);
                            int dataStartColumn = (int) dataRow.getIntegerAttributeValue(4);
                            if (dataApplicationNumber == applicationNumber && dataVersionNumber == versionNumber
                                && dataFunctionId.equals(functionId) && dataLine == parameters.line
                                && dataStartColumn == parameters.startColumn) {
                                parameters.fieldValue = dataRow.getAttributeValue(5).trim();
                                break;
                            }
                        }
                    }
                    function.addScreenLine(new VtiScreenLine(parameters));
                }
            }
        }
        // Screen tables, each with its columns.
        for (int rowIndex = screenTableRow; rowIndex < screenTableCount; rowIndex++) {
            SapRfcTableRow row = screenTableTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(2).trim(), functionId);
            if (compareResult == 1) {
                screenTableRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    String tableId = row.getAttributeValue(3).trim();
                    int tableNumber = (int) row.getIntegerAttributeValue(4);
                    int tableRowCount = (int) row.getIntegerAttributeValue(5);
                    String tableTitle = row.getAttributeValue(6).trim();
                    String tableType = row.getAttributeValue(7).trim();
                    boolean vListBox = row.getAttributeValue(8).equals("X");
                    boolean vMandatory = row.getAttributeValue(9).equals("X");
                    int firstLine = (int) row.getIntegerAttributeValue(10);
                    int firstColumn = (int) row.getIntegerAttributeValue(11);
                    int lastLine = (int) row.getIntegerAttributeValue(12);
                    int startColumn = (int) row.getIntegerAttributeValue(13);
                    int columnCount = (int) row.getIntegerAttributeValue(14);
                    boolean vOtherParameters = row.getAttributeValue(15).equals("X");
                    boolean vSignificant = row.getAttributeValue(16).equals("X");
                    boolean vFixedLengths = row.getAttributeValue(17).equals("X");
                    boolean vNoEcho = row.getAttributeValue(18).equals("X");
                    String tableStyle = row.getAttributeValue(19).trim();
                    VtiScreenTable screenTable = new VtiScreenTable(hostInterfaceId, applicationNumber,
                        versionNumber, functionId, tableId, refreshId, tableNumber, tableRowCount, tableTitle,
                        tableType, vListBox, vMandatory, firstLine, firstColumn, lastLine, startColumn,
                        columnCount, vOtherParameters, vSignificant, vFixedLengths, vNoEcho, tableStyle);
                    // The column start is shared by all tables of this call, so tables must follow
                    // the table Id order of the column table. Otherwise an earlier-listed table
                    // loses its columns, just as with event maps.
                    for (int columnIndex = screenTableColumnRow; columnIndex < screenTableColumnCount;
                            columnIndex++) {
                        SapRfcTableRow columnRow = screenTableColumnTable.getRow(columnIndex);
                        int functionCompare = StringUtil.stringCompare(columnRow.getAttributeValue(2).trim(),
                            functionId);
                        if (functionCompare == 1) {
                            screenTableColumnRow = columnIndex + 1;
                        } else {
                            if (functionCompare == -1) {
                                break;
                            }
                            if (functionCompare != -2) {
                                int tableCompare = StringUtil.stringCompare(columnRow.getAttributeValue(3).trim(),
                                    tableId);
                                if (tableCompare == 1) {
                                    screenTableColumnRow = columnIndex + 1;
                                } else {
                                    if (tableCompare == -1) {
                                        break;
                                    }
                                    if (tableCompare != -2) {
                                        String columnName = columnRow.getAttributeValue(4).trim();
                                        int columnPosition = (int) columnRow.getIntegerAttributeValue(6);
                                        int columnLength = (int) columnRow.getIntegerAttributeValue(7);
                                        // Only stringTrimRight is applied to the column text, so
                                        // leading blanks are kept, unlike the other text columns,
                                        // which are trimmed on both sides.
                                        String columnText = StringUtil.stringTrimRight(columnRow.getAttributeValue(8));
                                        int columnStyle = (int) columnRow.getIntegerAttributeValue(10);
                                        screenTable.addColumn(new VtiScreenTableColumn(hostInterfaceId,
                                            applicationNumber, versionNumber, functionId, tableId, columnName,
                                            refreshId, tableNumber, columnPosition, columnLength, columnText,
                                            columnStyle));
                                    }
                                }
                            }
                        }
                    }
                    function.addScreenTable(screenTable);
                }
            }
        }
        // LDB maps of the function itself or of one of its screen lines.
        for (int rowIndex = functionLdbMapRow; rowIndex < ldbMapCount; rowIndex++) {
            SapRfcTableRow row = ldbMapTable.getRow(rowIndex);
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(2).trim(), functionId);
            if (compareResult == 1) {
                functionLdbMapRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    String screenId = row.getAttributeValue(3).trim();
                    // This loop runs after the screen line loop because the lookup needs the
                    // screen lines already added. A row is kept only when its column 3 is "[*]",
                    // the function Id, or an Id that VtiUtilities.getScreenLine finds among those
                    // lines. Any other row, such as one keyed by an event Id, is passed over.
                    if (screenId.equals("[*]") || screenId.equals(functionId) ||
                        VtiUtilities.getScreenLine(function.getScreenLines(), screenId) != null) {
                        VtiLdbMap ldbMap = ldbMap_Receive(hostInterfaceId, applicationNumber, versionNumber,
                            refreshId, functionId, screenId, row);
                        if (ldbMap != null) {
                            String mapTableName = row.getAttributeValue(4).trim();
                            int mapSequence = (int) row.getIntegerAttributeValue(5);
                            for (int fieldIndex = functionLdbMapFieldRow; fieldIndex < ldbMapFieldCount;
                                    fieldIndex++) {
                                SapRfcTableRow fieldRow = ldbMapFieldTable.getRow(fieldIndex);
                                // Only the function Id moves the start here. Screen Id, table name
                                // and sequence are filtered row by row, so each map scans all
                                // field rows of the function.
                                int fieldCompare = StringUtil.stringCompare(fieldRow.getAttributeValue(2).trim(),
                                    functionId);
                                if (fieldCompare == 1) {
                                    functionLdbMapFieldRow = fieldIndex + 1;
                                } else {
                                    if (fieldCompare == -1) {
                                        break;
                                    }
                                    if (fieldCompare != -2) {
                                        String fieldScreenId = fieldRow.getAttributeValue(3).trim();
                                        String fieldTableName = fieldRow.getAttributeValue(4).trim();
                                        int fieldSequence = (int) fieldRow.getIntegerAttributeValue(5);
                                        if (fieldScreenId.equals(screenId) && fieldTableName.equals(mapTableName)
                                            && fieldSequence == mapSequence) {
                                            ldbMap.addField(ldbMapField_Receive(hostInterfaceId,
                                                applicationNumber, versionNumber, refreshId, functionId,
                                                screenId, mapTableName, mapSequence, fieldRow));
                                        }
                                    }
                                }
                            }
                            function.addLdbMap(ldbMap);
                        }
                    }
                }
            }
        }
        // The handles are written back only here, so the next call starts each scan after the rows
        // passed in this one. An exception before this point leaves every handle unchanged.
        exitDefinitionRowHandle.set(exitDefinitionRow);
        eventRowHandle.set(eventRow);
        ldbMapRowHandle.set(ldbMapRow);
        ldbMapFieldRowHandle.set(ldbMapFieldRow);
        functionKeyRowHandle.set(functionKeyRow);
        screenLineRowHandle.set(screenLineRow);
        screenTableRowHandle.set(screenTableRow);
        screenTableColumnRowHandle.set(screenTableColumnRow);
        functionLdbMapRowHandle.set(functionLdbMapRow);
        functionLdbMapFieldRowHandle.set(functionLdbMapFieldRow);
    }

}
