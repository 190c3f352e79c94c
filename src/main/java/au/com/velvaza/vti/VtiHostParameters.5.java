package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcBinaryParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.ByteArrayOutputStream;

// SAP RFC parameter and table builders and receivers used by the VTI host interface.
public final class VtiHostParameters {
    public static SapRfcParameterDefinition[] APPLICATION_DEFINITION = new SapRfcParameterDefinition[] {
            new SapRfcIntegerParameterDefinition("APPID", 3),
            new SapRfcStringParameterDefinition("APPDS", 40),
    };
    public static SapRfcParameterDefinition[] APPLICATION_VERSION_DEFINITION = new SapRfcParameterDefinition[] {
            new SapRfcIntegerParameterDefinition("APPID", 3),
            new SapRfcIntegerParameterDefinition("VERID", 3),
    };
    /**
     * DATA is 255 bytes wide to hold one upload chunk. LENGTH gives how many of those bytes are
     * used.
     */
    public static SapRfcParameterDefinition[] BINARY_FILE_DATA_DEFINITION = new SapRfcParameterDefinition[] {
            new SapRfcIntegerParameterDefinition("LENGTH", 10),
            new SapRfcBinaryParameterDefinition("DATA", 255),
    };
    private static final int DEFAULT_FIELD_LENGTH = 41;
    private static final int DEFAULT_RECORD_OFFSET = 2;
    public static SapRfcParameterDefinition[] LDB_INDEX_DEFINITION = new SapRfcParameterDefinition[] {
            new SapRfcStringParameterDefinition("CHECK_NAME", 32),
            new SapRfcStringParameterDefinition("INDEX_ID", 32),
    };
    private static final int DEFAULT_KEY_OFFSET = 2;
    /**
     * TIMESTAMP is 14 characters wide, and MANDWNLOAD is a one-character flag.
     */
    public static SapRfcParameterDefinition[] TIME_STAMP_DEFINITION = new SapRfcParameterDefinition[] {
            new SapRfcIntegerParameterDefinition("APPID", 3),
            new SapRfcIntegerParameterDefinition("VERID", 3),
            new SapRfcStringParameterDefinition("TIMESTAMP", 14),
            new SapRfcStringParameterDefinition("MANDWNLOAD", 1),
    };

    public static final void selectDefinitions_Send(VtiHostClientInterface vhci, int AppId, int VerId, boolean FunctionListOnly, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
        SapRfcStringParameter I_SERVER_ID = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
        SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
        // The host reads "X" as true and a single blank as false. The same convention is used for
        // the delete flag and the flags read back from the host.
        SapRfcStringParameter I_FUNCTION_LIST_ONLY = new SapRfcStringParameter("I_FUNCTION_LIST_ONLY", (FunctionListOnly ? "X" : " "), 1);
        SapRfcTable IT_APPLN_VERS = new SapRfcTable("IT_APPLN_VERS", APPLICATION_VERSION_DEFINITION);
        // IT_APPLN_VERS always carries exactly one row, holding the requested application and
        // version ids in definition order.
        SapRfcTableRow rowAPPLN_VERS = IT_APPLN_VERS.appendRow();
        rowAPPLN_VERS.setAttributeValue(0, AppId);
        rowAPPLN_VERS.setAttributeValue(1, VerId);
        SapRfcTable IT_APPLN = new SapRfcTable("IT_APPLN", APPLICATION_DEFINITION);
        SapRfcTable IT_VERS = new SapRfcTable("IT_VERS", VERSION_DEFINITION);
        SapRfcTable IT_FUNC = new SapRfcTable("IT_FUNC", FUNCTION_DEFINITION);
        SapRfcTable IT_EVENT = (FunctionListOnly ? null : new SapRfcTable("IT_EVENT", EVENT_DEFINITION));
        SapRfcTable IT_EXIT = new SapRfcTable("IT_EXIT", EXIT_DEFINITION);
        SapRfcTable IT_CHKHDR = new SapRfcTable("IT_CHKHDR", LDB_TABLE_DEFINITION);
        SapRfcTable IT_SLINE = (FunctionListOnly ? null : new SapRfcTable("IT_SLINE", SCREEN_LINE_DEFINITION));
        SapRfcTable IT_SLINED = (FunctionListOnly ? null : new SapRfcTable("IT_SLINED", SCREEN_LINE_DEFAULT_DATA_DEFINITION));
        SapRfcTable IT_FKEY = (FunctionListOnly ? null : new SapRfcTable("IT_FKEY", FUNCTION_KEY_DEFINITION));
        SapRfcTable IT_CHKFLD = new SapRfcTable("IT_CHKFLD", LDB_TABLE_FIELD_DEFINITION);
        SapRfcTable IT_CHKMAPHDR = (FunctionListOnly ? null : new SapRfcTable("IT_CHKMAPHDR", LDB_MAP_DEFINITION));
        SapRfcTable IT_CHKMAPFLD = (FunctionListOnly ? null : new SapRfcTable("IT_CHKMAPFLD", LDB_MAP_FIELD_DEFINITION));
        SapRfcTable IT_STYLE = new SapRfcTable("IT_STYLE", STYLE_DEFINITION);
        SapRfcTable IT_CHKIDX = new SapRfcTable("IT_CHKIDX", LDB_INDEX_DEFINITION);
        SapRfcTable IT_CHKIFD = new SapRfcTable("IT_CHKIFD", LDB_INDEX_FIELD_DEFINITION);
        SapRfcTable IT_FILEH = new SapRfcTable("IT_FILEH", BINARY_FILE_DEFINITION);
        SapRfcTable IT_COLOUR = new SapRfcTable("IT_COLOUR", COLOR_DEFINITION);
        SapRfcTable IT_TBCTL = (FunctionListOnly ? null : new SapRfcTable("IT_TBCTL", SCREEN_TABLE_DEFINITION));
        SapRfcTable IT_TBFLD = (FunctionListOnly ? null : new SapRfcTable("IT_TBFLD", SCREEN_TABLE_COLUMN_DEFINITION));
        SapRfcParameter[] rfcParameters = new SapRfcParameter[] {
                I_SERVER_ID,
                I_SERVER_GROUP,
                I_FUNCTION_LIST_ONLY,
        };
        SapRfcParameter[] rfcExportParameters = new SapRfcParameter[] {
        };
        // In function-list-only mode the eight screen and map tables are null and left out. The
        // twelve shared tables come first in both lists, so their positions are the same in either
        // mode.
        SapRfcTable[] rfcTables = (FunctionListOnly ? new SapRfcTable[] {
                IT_APPLN_VERS,
                IT_APPLN,
                IT_VERS,
                IT_FUNC,
                IT_EXIT,
                IT_CHKHDR,
                IT_CHKFLD,
                IT_STYLE,
                IT_CHKIDX,
                IT_CHKIFD,
                IT_FILEH,
                IT_COLOUR,
        } : new SapRfcTable[] {
                IT_APPLN_VERS,
                IT_APPLN,
                IT_VERS,
                IT_FUNC,
                IT_EXIT,
                IT_CHKHDR,
                IT_CHKFLD,
                IT_STYLE,
                IT_CHKIDX,
                IT_CHKIFD,
                IT_FILEH,
                IT_COLOUR,
                IT_EVENT,
                IT_SLINE,
                IT_SLINED,
                IT_FKEY,
                IT_CHKMAPHDR,
                IT_CHKMAPFLD,
                IT_TBCTL,
                IT_TBFLD,
        });
        parameters.set(rfcParameters);
        exportParameters.set(rfcExportParameters);
        tables.set(rfcTables);
    }
    public static final void selectTimeStamps_Send(VtiHostClientInterface vhci, String VTI_SERVER_ID, String VTI_SERVER_GROUP, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
        // Server id and group use the same widths, 15 and 32, as the I_SERVER_ID and
        // I_SERVER_GROUP parameters sent by other calls.
        SapRfcStringParameter VTI_SERVER_ID_P = new SapRfcStringParameter("VTI_SERVER_ID", VTI_SERVER_ID, 15);
        SapRfcStringParameter VTI_SERVER_GROUP_P = new SapRfcStringParameter("VTI_SERVER_GROUP", VTI_SERVER_GROUP, 32);
        SapRfcTable IT_TIMESTAMP = new SapRfcTable("IT_TIMESTAMP", TIME_STAMP_DEFINITION);
        SapRfcParameter[] rfcParameters = new SapRfcParameter[] {
                VTI_SERVER_ID_P,
                VTI_SERVER_GROUP_P,
        };
        SapRfcParameter[] rfcExportParameters = new SapRfcParameter[] {
        };
        SapRfcTable[] rfcTables = new SapRfcTable[] {
                IT_TIMESTAMP,
        };
        parameters.set(rfcParameters);
        exportParameters.set(rfcExportParameters);
        tables.set(rfcTables);
    }
    public static final void uploadBinaryData_Send(VtiHostClientInterface vhci, VtiBinaryFile vbf, byte[] data, int AppId, int VerId, boolean Delete, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
        SapRfcStringParameter I_SERVER_ID = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
        SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
        SapRfcStructure I_FILEH = new SapRfcStructure("I_FILEH", BINARY_FILE_DEFINITION);
        // The export timestamp starts with the file's own timestamp and has the same 14-character
        // width as the TIMESTAMP column.
        SapRfcStringParameter E_TIMESTAMP = new SapRfcStringParameter("E_TIMESTAMP", vbf.getTimeStamp(), 14);
        SapRfcStructure FILE_STRUCT = I_FILEH;
        SapRfcTable FILE_DATA = new SapRfcTable("IT_FILED", BINARY_FILE_DATA_DEFINITION);
        // Attributes are set by position, so indexes 0 to 15 must follow the column order of
        // BINARY_FILE_DEFINITION.
        FILE_STRUCT.setAttributeValue(0, vbf.getFileName());
        FILE_STRUCT.setAttributeValue(1, vbf.getFileType());
        FILE_STRUCT.setAttributeValue(2, vbf.getFileDescription());
        FILE_STRUCT.setAttributeValue(3, vbf.getTimeStamp());
        FILE_STRUCT.setAttributeValue(4, vbf.getFileSize());
        FILE_STRUCT.setAttributeValue(5, vbf.getOriginalFileName());
        FILE_STRUCT.setAttributeValue(6, vbf.getFileExtension());
        // The delete request travels in attribute 7 as "X" or a blank.
        FILE_STRUCT.setAttributeValue(7, (Delete ? "X" : " "));
        FILE_STRUCT.setAttributeValue(8, vbf.getFileVersion());
        FILE_STRUCT.setAttributeValue(9, vbf.getFileLocation());
        FILE_STRUCT.setAttributeValue(10, AppId);
        FILE_STRUCT.setAttributeValue(11, VerId);
        FILE_STRUCT.setAttributeValue(12, vbf.getPhysicalFileName());
        FILE_STRUCT.setAttributeValue(13, vbf.getKeepDays());
        FILE_STRUCT.setAttributeValue(14, vbf.getGroup());
        FILE_STRUCT.setAttributeValue(15, vbf.getMd5Hash());
        // The data is sent in chunks of 254 bytes, each in a 255 byte row.
        int maxRecordSize = 254;
        // Rounds the row count up so a trailing partial chunk still gets a row. Empty data gives
        // zero rows, so IT_FILED is sent with no rows.
        int records = data.length / maxRecordSize;
        if (data.length % maxRecordSize != 0) {
            records++;
        }
        for (int record = 0; record < records; record++) {
            /**
             * A new zero-filled 255-byte buffer for each row, so bytes past actualRecordSize are
             * always zero. The LENGTH column, not the buffer size, tells the receiver how many
             * bytes are real.
             */
            byte[] recordData = new byte[255];
            /**
             * Only the final row can be short: its size is what remains after the full rows. With
             * 600 bytes the rows carry 254, 254 and 92 bytes, and with exactly 508 bytes both rows
             * carry 254.
             */
            int actualRecordSize = (record  >= (records - 1) ? data.length - (record * maxRecordSize) : maxRecordSize);
            System.arraycopy(data, (record * maxRecordSize), recordData, 0, actualRecordSize);
            SapRfcTableRow row = FILE_DATA.appendRow();
            row.setAttributeValue(0, actualRecordSize);
            row.setAttributeValue(1, recordData);
        }
        SapRfcParameter[] rfcParameters = new SapRfcParameter[] {
                I_SERVER_ID,
                I_SERVER_GROUP,
                I_FILEH,
        };
        SapRfcParameter[] rfcExportParameters = new SapRfcParameter[] {
                E_TIMESTAMP,
        };
        SapRfcTable[] rfcTables = new SapRfcTable[] {
                FILE_DATA,
        };
        parameters.set(rfcParameters);
        exportParameters.set(rfcExportParameters);
        tables.set(rfcTables);
    }
    public static final void heartbeat_Receive(VtiHostClientInterface vhci, VtiHeartbeatInfo info, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) {
        // The first export parameter must be a structure. Attribute 0 holds the host server id and
        // attribute 13 holds the host server group.
        SapRfcStructure E_TIME = (SapRfcStructure)rfcExportParameters[0];
        String hostServerId = E_TIME.getAttributeValue(0).trim();
        String hostServerGroup = E_TIME.getAttributeValue(13).trim();
        info.setHostServerId(hostServerId);
        info.setHostServerGroup(hostServerGroup);
        // The command table may be absent. Each of its rows becomes one command for this host
        // interface.
        if (rfcTables.length > 0) {
            SapRfcTable VTI_HEARTBEAT_COMMAND = rfcTables[0];
            int rows = VTI_HEARTBEAT_COMMAND.getRowCount();
            if (rows > 0) {
                for (int row = 0; row < rows; row++) {
                    SapRfcTableRow rowCommand = VTI_HEARTBEAT_COMMAND.getRow(row);
                    int hostId = vhci.getHostInterfaceId();
                    long sequenceNumber = rowCommand.getIntegerAttributeValue(0);
                    String commandKey = rowCommand.getStringAttributeValue(1).trim();
                    String system = rowCommand.getStringAttributeValue(2).trim();
                    String client = rowCommand.getStringAttributeValue(3).trim();
                    String username = rowCommand.getStringAttributeValue(4).trim();
                    String commandData = rowCommand.getStringAttributeValue(5).trim();
                    // The system, client and user name are passed in that fixed order.
                    info.addCommand(new VtiHeartbeatCommand(hostId, sequenceNumber, commandKey, new String[] { system, client, username }, commandData));
                }
            }
        }
    }
    private static final VtiLdbMap ldbMap_Receive(int HOSTID, int APPID, int VERID, int TBIDX, String MAPNM, String LDBNM, SapRfcTableRow xml) {
        String FLDNAME = xml.getAttributeValue(4).trim();
        int MFLDIDX = (int)xml.getIntegerAttributeValue(5);
        // Flags are true only for an untrimmed, exact "X", so a blank or any other value reads as
        // false.
        boolean CHECKFIELD = (xml.getAttributeValue(6).equals("X"));
        boolean FOREIGNKEY = (xml.getAttributeValue(7).equals("X"));
        boolean ITYPEFLG = (xml.getAttributeValue(8).equals("X"));
        boolean SEARCHFLG = (xml.getAttributeValue(9).equals("X"));
        boolean DATEFLG = (xml.getAttributeValue(10).equals("X"));
        String MAPTYPE = xml.getAttributeValue(11).trim();
        String LOWMAP = xml.getAttributeValue(12).trim();
        String HIMAP = xml.getAttributeValue(13).trim();
        boolean NO_MAP = (xml.getAttributeValue(14).equals("X"));
        boolean NO_CHKBXM = (xml.getAttributeValue(15).equals("X"));
        String CHECKFLD = xml.getAttributeValue(16).trim();
        String FIND_TAB = xml.getAttributeValue(17).trim();
        boolean NO_DISP = (xml.getAttributeValue(18).equals("X"));
        boolean EXPFLAG = (xml.getAttributeValue(20).equals("X"));
        boolean DEDICATED = (xml.getAttributeValue(21).equals("X"));
        String PARENT_NM = xml.getAttributeValue(22).trim();
        boolean HPROTECTED = (xml.getAttributeValue(23).equals("X"));
        String SYSTEM = xml.getAttributeValue(24).trim();
        String CLIENT = xml.getAttributeValue(25).trim();
        boolean AS_IS = (xml.getAttributeValue(26).equals("X"));
        boolean NO_RNG = (xml.getAttributeValue(27).equals("X"));
        boolean MAND_TABIX = (xml.getAttributeValue(28).equals("X"));
        boolean RESTRFIELD = (xml.getAttributeValue(29).equals("X"));
        String WTAB_NAME = xml.getAttributeValue(30).trim();
        boolean POBJECTS = (xml.getAttributeValue(32).equals("X"));
        boolean CHKBXBTN = (xml.getAttributeValue(33).equals("X"));
        boolean NO_INIT = (xml.getAttributeValue(34).equals("X"));
        String MD5_HASH = xml.getAttributeValue(35).trim();
        String DATA_NM = xml.getAttributeValue(36).trim();
        boolean PARITY = (xml.getAttributeValue(37).equals("X"));
        // A row flagged as unmapped yields null instead of a map, so callers must skip null
        // results. All other columns are still read first.
        if (NO_MAP) {
            return null;
        } else {
            return new VtiLdbMap(HOSTID, APPID, VERID, MAPNM, LDBNM, FLDNAME, MFLDIDX, 
                    TBIDX, CHECKFIELD, FOREIGNKEY, ITYPEFLG, SEARCHFLG, DATEFLG, MAPTYPE, LOWMAP, HIMAP,
                    NO_MAP, NO_CHKBXM, CHECKFLD, FIND_TAB, NO_DISP, EXPFLAG, DEDICATED, 
                    PARENT_NM, HPROTECTED, SYSTEM, CLIENT, AS_IS, NO_RNG, MAND_TABIX,
                    RESTRFIELD, WTAB_NAME, POBJECTS, CHKBXBTN, NO_INIT, 
                    MD5_HASH, DATA_NM, PARITY);
        }
    }
    public static final void selectBinaryData_Receive(VtiHostClientInterface vhci, ObjectHandle file, ObjectHandle data, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) throws VtiHostInterfaceProcessingException {
        // The first export parameter must be a structure, and the first table holds the file
        // content rows.
        SapRfcStructure FILE = (SapRfcStructure)rfcExportParameters[0];
        SapRfcTable DATA = (SapRfcTable)rfcTables[0];
        int hostId = vhci.getHostInterfaceId();
        String fileName = FILE.getAttributeValue(0).trim();
        int FVERID = (int)FILE.getIntegerAttributeValue(8);
        String ftype = FILE.getAttributeValue(1).trim();
        String fdesc = FILE.getAttributeValue(2).trim();
        String timestamp = FILE.getAttributeValue(3).trim();
        int fsize = (int)FILE.getIntegerAttributeValue(4);
        String forgnm = FILE.getAttributeValue(5).trim();
        String fext = FILE.getAttributeValue(6).trim();
        String location = FILE.getAttributeValue(9).trim();
        // Attribute 7 set to "X" means DATA holds hex text rather than raw bytes.
        boolean hexEncoded = (FILE.getAttributeValue(7).equals("X"));
        String physical = FILE.getAttributeValue(12).trim();
        int keepdays = (int)FILE.getIntegerAttributeValue(13);
        String group = FILE.getAttributeValue(14).trim();
        String md5hash = FILE.getAttributeValue(15).trim();
        VtiBinaryFile vbf = new VtiBinaryFile(hostId, fileName, FVERID, ftype, fdesc, timestamp, 
                fsize, forgnm, fext, location, physical, keepdays, group, md5hash);
        
        if (hexEncoded) {
            StringBuffer sb = new StringBuffer();
            for (int row = 0; row < DATA.getRowCount(); row++) {
                SapRfcTableRow attr = DATA.getRow(row);
                int datalen = (int)attr.getIntegerAttributeValue(0);
                String rowData = attr.getStringAttributeValue(1);
                // Each row's text is cut to its stated length before joining, so padding after the
                // hex digits never reaches the decoder. A row whose text is shorter than LENGTH is
                // kept whole.
                if (datalen < rowData.length()) {
                    rowData = rowData.substring(0, datalen);
                }
                sb.append(rowData);
            }
            // The hex text is decoded only after all rows are joined, so a hex pair may be split
            // across two rows. A null result means the joined text could not be decoded, and no
            // data is stored.
            byte[] binaryData = HexEncoder.staticDecode(sb.toString());
            if (binaryData == null) {
                throw new VtiHostInterfaceProcessingException("!VTI_MSGFMT_BAD_BINARY_DATA_HEX_ENCODING");
            }
            data.set(binaryData);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            for (int row = 0; row < DATA.getRowCount(); row++) {
                SapRfcTableRow attr = DATA.getRow(row);
                int datalen = (int)attr.getIntegerAttributeValue(0);
                byte[] rowData = attr.getByteArrayAttributeValue(1);
                // Each row adds exactly LENGTH bytes from its DATA buffer. A LENGTH larger than
                // that buffer makes ByteArrayOutputStream.write throw IndexOutOfBoundsException.
                baos.write(rowData, 0, datalen);
            }
            data.set(baos.toByteArray());
        }

        file.set(vbf);
    }
    public static final void selectPackage_Receive(VtiHostClientInterface vhci, VtiPackage vp, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) {
        int hostId = vhci.getHostInterfaceId();
        int packageNumber = vp.getPackageNumber();
        SapRfcTable VTI_BINFILES = rfcTables[0];
        int records = VTI_BINFILES.getRowCount();
        // Each row becomes one cross-reference tied to this package's number. Column 0 is not
        // read.
        for (int row = 0; row < records; row++) {
            SapRfcTableRow data = VTI_BINFILES.getRow(row);
            String fileName = data.getAttributeValue(1).trim();
            int fileVersion = (int)data.getIntegerAttributeValue(2);
            int sequenceNumber = (int)data.getIntegerAttributeValue(3);
            String processType = data.getAttributeValue(4).trim();
            vp.addPackageBinaryFileXref(new VtiPackageBinaryFileXref(hostId, packageNumber, fileName, fileVersion, sequenceNumber, processType));
        }
    }
    private static final void transferHeader_Receive(VtiTransferHeader header, int packageNumber, int fromLineNo, int toLineNo, SapRfcTable IT_HEAD, SapRfcTable IT_DATA, String xml) {
        int hostId = header.getHostInterfaceId();
        // Line numbers are 1-based and are clamped to the rows in IT_HEAD. With fromLineNo 0,
        // toLineNo 10 and 4 header rows, lines 1 to 4 are read into a 4-entry array.
        int fromLine = Math.max(fromLineNo, 1);
        int toLine = Math.min(toLineNo, IT_HEAD.getRowCount());
        int lines = toLine - fromLine + 1;
        // An empty or inverted range leaves the header's data untouched, because setData is never
        // called.
        if (lines > 0) {
            VtiTransferData[] data = new VtiTransferData[lines];
            for (int line = fromLine; line <= toLine; line++) {
                SapRfcTableRow row = IT_HEAD.getRow(line -1);
                int TBLID = (int)row.getIntegerAttributeValue(0);
                int DSEQ = (int)row.getIntegerAttributeValue(1);
                String DATA0 = StringUtil.stringTrimRight(row.getAttributeValue(2));
                String TYPE = row.getAttributeValue(3);
                boolean NEWTBL = row.getAttributeValue(4).equals("X");
                boolean MACRO = row.getAttributeValue(5).equals("X");
                if (row.getAttributeValue(7).equals("X")) {
                    String PKG = Converter.integerToString(packageNumber);
                    String TBL = Converter.integerToString(TBLID);
                    String RCD = Converter.integerToString(DSEQ);
                    String CO = StringUtil.stringPad(PKG, 3, '0', true);
                    String V = StringUtil.stringPad(TBL, 6, '0', true);
                    String RC = StringUtil.stringPad(RCD, 6, '0', true);
                    // The key is 15 characters: package, table id and sequence padded to widths 3,
                    // 6 and 6. It must match the trimmed first column of an IT_DATA row.
                    String DATAKEY = CO + V + RC;
                    int t = IT_DATA.getRowCount();
                    // IT_DATA is scanned from its last row backwards and stops at the first match.
                    // If several "L" rows share a key, the one nearest the end wins.
                    while (t-- > 0) {
                        row = IT_DATA.getRow(t);
                        String tblKey = row.getAttributeValue(0).trim();
                        String dataType = row.getAttributeValue(1);

                        // We have to determine how much of the XML field to extract.  We do this with a "field
                        // offset and field length".
                        if (tblKey.equals(DATAKEY) && dataType.equals("L")) {
                            int offset = (int)row.getIntegerAttributeValue(3);
                            int length = (int)row.getIntegerAttributeValue(4);
                            // An offset at or past the end of the XML leaves DATA0 as the
                            // right-trimmed header value. Otherwise the slice runs from offset and
                            // is capped at length characters.
                            if (offset < xml.length()) {
                                DATA0 = xml.substring(offset);
                                if (DATA0.length() > length) {
                                    DATA0 = DATA0.substring(0, length);
                                }
                            }
                            break;
                        }
                    }
                }
                // Entries are stored from index 0, so data[0] always holds line fromLine.
                data[line - fromLine] = new VtiTransferData(hostId, TBLID, DSEQ, DATA0, TYPE, NEWTBL, MACRO);
            }
            header.setData(data);
        }
    }
}
