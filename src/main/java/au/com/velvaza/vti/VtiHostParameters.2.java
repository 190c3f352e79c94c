package au.com.velvaza.vti;
import au.com.velvaza.ecssdk.saprfc.SapRfcBinaryParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;

/**
 * Holds the layout of each host structure as an ordered array of parameter definitions, each with
 * a name and a width. Each array has a matching run of private *_INDEX constants. An index
 * constant is only the position of its field in the array, so inserting, removing or reordering an
 * entry means renumbering every constant after it. The class is final and has only static members.
 */
public final class VtiHostParameters {

	////Host commands////
	
	//Commands//
	
	//Heartbeat command record
	/*HEARTBEAT_CMD_RECORD*/
	public static SapRfcParameterDefinition[] HEARTBEAT_COMMAND_DEFINITION = {
			new SapRfcIntegerParameterDefinition("COMMAND_NUMBER", 10), //command number
			new SapRfcStringParameterDefinition("COMMAND", 15), //command text
			new SapRfcStringParameterDefinition("PARAMETER1", 40), //command parameter 1
			new SapRfcStringParameterDefinition("PARAMETER2", 40), //command parameter 2
			new SapRfcStringParameterDefinition("PARAMETER3", 40), //command parameter 3
			new SapRfcStringParameterDefinition("STATUS", 10)}; 	//command status
	/**
	 * Positions 0 to 5 follow the six entries of HEARTBEAT_COMMAND_DEFINITION in order.
	 */
	private static final int COMMAND_NUMBER_INDEX = 0;
	private static final int COMMAND_INDEX = 1;
	private static final int PARAMETER1_INDEX = 2;
	private static final int PARAMETER2_INDEX = 3;
	private static final int PARAMETER3_INDEX = 4;
	private static final int STATUS_INDEX = 5;
	
	//Heartbeat info record
	/*HEARTBEAT_INFO_RECORD*/
	public static SapRfcParameterDefinition[] HEARTBEAT_INFO_DEFINITION = {
			new SapRfcStringParameterDefinition("SERVERID", 32), //Server id
			new SapRfcStringParameterDefinition("SERVERTYP", 3), //TCP=0, HTTP=1, HTTPS=2
			new SapRfcStringParameterDefinition("SERVERVER", 15), //Version of the server version.major+version.minor+buildnumber
			new SapRfcStringParameterDefinition("HOSTADDR", 128), //Server host address
			new SapRfcStringParameterDefinition("RAWADDR", 32), //Server raw address
			new SapRfcIntegerParameterDefinition("CMDPORT", 8), //Command port
			new SapRfcIntegerParameterDefinition("STARTDATE", 8), //YYYYMMDD
			new SapRfcIntegerParameterDefinition("STARTTIME", 6), //HHMIss
			new SapRfcIntegerParameterDefinition("HBDATE", 8), //YYYYMMDD
			new SapRfcIntegerParameterDefinition("HBTIME", 6), //HHMIss
			new SapRfcIntegerParameterDefinition("HBINTVL", 6), // Heartbeat interval in seconds
			new SapRfcIntegerParameterDefinition("HBCOUNT", 6), // Number of heartbeat events
			new SapRfcIntegerParameterDefinition("HTTPPORT", 8), //Http server port number
			new SapRfcStringParameterDefinition("SERVGROUP", 32), //VtiServer group assignment
			new SapRfcIntegerParameterDefinition("ERRORCNT", 6), // Gets incremented if  error
			new SapRfcIntegerParameterDefinition("WARNCNT", 6), // Gets incremented if check expired
			new SapRfcBinaryParameterDefinition("FILLER", 60), //Server info record filler
			new SapRfcStringParameterDefinition("RELAY_IND", 1), //Is the vti server a relay?
			};
	//define integer values for the index of the attributes in the structure
	private static final int SERVERID_INDEX = 0;
	/**
	 * Constant names here do not always spell the field name. SERVERTYPE_INDEX points at SERVERTYP
	 * and SERVERVERSION_INDEX at SERVERVER, so search by position as well as by name.
	 */
	private static final int SERVERTYPE_INDEX = 1;
	private static final int SERVERVERSION_INDEX = 2;
	private static final int HOSTADDR_INDEX = 3;
	private static final int RAWADDR_INDEX = 4;
	private static final int CMDPORT_INDEX = 5;
	/**
	 * The date entries have width 8, matching the eight characters of YYYYMMDD. The time entries
	 * have width 6, matching HHMIss.
	 */
	private static final int STARTDATE_INDEX = 6;
	private static final int STARTTIME_INDEX = 7;
	private static final int HBDATE_INDEX = 8;
	private static final int HBTIME_INDEX = 9;
	/**
	 * HBINTVL is in seconds, while HBCOUNT is a count of heartbeat events.
	 */
	private static final int HBINTVL_INDEX = 10;
	private static final int HBCOUNT_INDEX = 11;
	private static final int HTTPPORT_INDEX = 12;
	private static final int SERVGROUP_INDEX = 13;
	private static final int ERRORCNT_INDEX = 14;
	private static final int WARNCNT_INDEX = 15;
	/**
	 * The binary FILLER sits at 16, between the counters and RELAY_IND. RELAY_IND therefore lands
	 * at 17, the last of the 18 entries.
	 */
	private static final int FILLER_INDEX = 16;
	private static final int RELAY_IND_INDEX = 17;
	
	//LDB index processing structure definition
	/*INDEX*/
	public static SapRfcParameterDefinition[] LDB_INDEX_DEFINITION = {
			new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.INDEXROW.CHK_NAME
			new SapRfcStringParameterDefinition("INDEX_ID", 32) //properties_defs.INDEXROW.INDEX_ID
			};
	//define the index constants for easy reference
	private static final int CHECK_NAME_INDEX = 0;
	/**
	 * LDB_INDEX_DEFINITION has two entries, so the only valid positions are 0 and 1.
	 */
	private static final int INDEX_ID_INDEX = 1;

	//LDB index field definitions structure
	/*INDEXFIELD*/
	public static SapRfcParameterDefinition[] LDB_INDEX_FIELD_DEFINITION = {
			new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.INDEXROW.CHK_NAME
			new SapRfcStringParameterDefinition("INDEX_ID", 32), //properties_defs.INDEXROW.INDEX_ID
			new SapRfcStringParameterDefinition("FIELD_ID", 32), //field name in the index
			new SapRfcIntegerParameterDefinition("FIELD_SEQ", 3) //position in the index
			};
	//define the index constants for easy reference
	private static final int FM_CHECK_NAME_INDEX = 0;
	/**
	 * LDB_INDEX_FIELD_DEFINITION repeats CHECK_NAME and INDEX_ID at positions 0 and 1. The FM_
	 * prefix keeps these names apart from the constants above, which have the same values.
	 */
	private static final int FM_INDEX_ID_INDEX = 1;
	/**
	 * FIELD_SEQ, a width-3 integer, gives the field's position within the index. It is separate
	 * from the array position held here.
	 */
	private static final int FIELD_ID_INDEX = 2;
	private static final int FIELD_SEQ_INDEX = 3;
	
	//LDB Map definition

	//define the strings for each of our fields.
	public static SapRfcParameterDefinition[] LDB_MAP_DEFINITION = {
		new SapRfcIntegerParameterDefinition("APPID", 3), // not currently used
		new SapRfcIntegerParameterDefinition("VERID", 3), // sequential version of same method within app, not yet used
		new SapRfcStringParameterDefinition("FUNCTION", 15), // general user function, for display grouping
		new SapRfcStringParameterDefinition("ACTION", 15), // action within function, for display grouping
		new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.MAPROW.function and properties_defs.MAPROW.action
		new SapRfcIntegerParameterDefinition("PROCS_SQCE", 3), // if ordering is ever required
		new SapRfcStringParameterDefinition("LCLDB_SAVE", 1), // save intermediate to Lite DB if available
		new SapRfcStringParameterDefinition("LCLDB_DELE", 1), // do a local delete of DELEROW from Lite DB
		new SapRfcStringParameterDefinition("LCLDB_TSFR", 1), // add/insert/upd row(s) from the table to Lite DB
		new SapRfcStringParameterDefinition("LCLDB_CHCK", 1), // check rows against Lite DB for update availability
		new SapRfcStringParameterDefinition("ONCHGOFKEY", 1), // check key change, clean up
		new SapRfcStringParameterDefinition("EXCPT_MSG", 79), // Exception message
		new SapRfcStringParameterDefinition("EXCPT_RC", 3), // return code to take when exception occurs
		new SapRfcStringParameterDefinition("EXCPTCURSR", 15), // custom cursor when exception occurs, CR = menu, SP = default, FIBNAME = specific
		new SapRfcStringParameterDefinition("SAP_ONLY", 1), // Do for SAP server only
		new SapRfcStringParameterDefinition("LOCAL_ONLY", 1), // Do for local only
		new SapRfcStringParameterDefinition("OK_MSG", 79), // Success message
		new SapRfcStringParameterDefinition("OK_CURSOR", 15), // cursor when successful, SP = default, FIBNAME = specific
		new SapRfcStringParameterDefinition("OK_CLEAR", 1), // Perform O-O-S clear action when successful - enumerated for various
		new SapRfcStringParameterDefinition("ONLYIFVAL", 1), // Only do this procedure if any conditions are valid 
		new SapRfcStringParameterDefinition("ERRIFDUPL", 1), // Generate an error message if any duplicates are found 
		new SapRfcStringParameterDefinition("EXCPTCLEAR", 1), // Perform O-O-S clear action when exception occurs 
		new SapRfcStringParameterDefinition("OK_RC", 3), // return code to take when successful
		new SapRfcStringParameterDefinition("MUSTEXIST", 1), // must exist indicator
		new SapRfcStringParameterDefinition("CONDRC", 3), // conditional return code
		new SapRfcStringParameterDefinition("TABLE_ID", 15), // table we do this for, mandatory for table method
		new SapRfcStringParameterDefinition("ACTIVEROW", 1), // active row required to exist
		new SapRfcStringParameterDefinition("ACTIVETBL", 1), // active table required to exist
		new SapRfcStringParameterDefinition("EXCPTNOCLR", 1), // Don't perform O-O-S clear action when exception occurs
		new SapRfcStringParameterDefinition("TABLECLEAR", 1), // Perform TAB:refresh or clear all when successful
		new SapRfcStringParameterDefinition("TBLCHKBOX", 15), // checkbox field to be manipulated.
		new SapRfcStringParameterDefinition("INDEXID", 32), // index identifier to use 
		new SapRfcStringParameterDefinition("OKCOMMIT", 1), // OK set commit work flag 
		new SapRfcStringParameterDefinition("EXCOMMIT", 1), // error set commit work flag
		new SapRfcStringParameterDefinition("NO_CHECK", 1), // don't add the check field to insert/modify statements 
		new SapRfcStringParameterDefinition("OK_POP_UP", 1), // success - trigger popup at end of success mapping
		new SapRfcStringParameterDefinition("EX_POP_UP", 1), // exception - trigger popup + abort at end of any exception mapping
		new SapRfcStringParameterDefinition("NOSTAMPUPD", 1) // don't update the timestamp for valueset row updates 
		};
	//define the index constants for easy reference
	private static final int APPID_INDEX = 0; 
	/**
	 * Positions 0 to 37 cover the 38 entries of LDB_MAP_DEFINITION. Some constants carry a MAP_
	 * prefix and some do not, but all of them index this same array.
	 */
	private static final int VERID_INDEX = 1; 
	private static final int MAP_FUNCTION_INDEX = 2; 
	private static final int MAP_ACTION_INDEX = 3; 
	private static final int MAP_CHECK_NAME_INDEX = 4;
	private static final int MAP_PROCS_SQCE_INDEX = 5; 
	private static final int MAP_LCLDB_SAVE_INDEX = 6; 
	private static final int MAP_LCLDB_DELE_INDEX = 7; 
	private static final int MAP_LCLDB_TSFR_INDEX = 8; 
	private static final int MAP_LCLDB_CHCK_INDEX = 9; 
	private static final int MAP_ONCHGOFKEY_INDEX = 10; 
	/**
	 * The exception fields (message, return code, cursor) are at 11 to 13. The matching success
	 * fields (OK_MSG, OK_CURSOR) are at 16 and 17, and OK_RC is further on at 22.
	 */
	private static final int EXCPT_MSG_INDEX = 11; 
	private static final int EXCPT_RC_INDEX = 12; 
	private static final int EXCPTCURSR_INDEX = 13; 
	private static final int SAP_ONLY_INDEX = 14; 
	private static final int LOCAL_ONLY_INDEX = 15; 
	private static final int OK_MSG_INDEX = 16; 
	private static final int OK_CURSOR_INDEX = 17; 
	private static final int OK_CLEAR_INDEX = 18; 
	private static final int ONLYIFVAL_INDEX = 19; 
	/**
	 * ONLYIFVAL is at 19 here but at 14 in LDB_MAP_FIELD_DEFINITION. The same field name has a
	 * different position in each structure, so use the constant that belongs to the array being
	 * read.
	 */
	private static final int ERRIFDUPL_INDEX = 20;
	private static final int EXCPTCLEAR_INDEX = 21; 
	private static final int OK_RC_INDEX = 22; 
	private static final int MAP_MUSTEXIST_INDEX = 23; 
	private static final int MAP_CONDRC_INDEX = 24; 
	private static final int MAP_TABLE_ID_INDEX = 25; 
	private static final int MAP_ACTIVEROW_INDEX = 26; 
	private static final int MAP_ACTIVETBL_INDEX = 27; 
	private static final int MAP_EXCPTNOCLR_INDEX = 28; 
	private static final int MAP_TABLECLEAR_INDEX = 29; 
	/**
	 * TBLCHKBOX and INDEXID, at 30 and 31, are the wider entries in the flag run (15 and 32). The
	 * neighbouring entries are one-character indicators.
	 */
	private static final int TBLCHKBOX_INDEX = 30; 
	private static final int MAP_INDEXID_INDEX = 31; 
	private static final int MAP_OKCOMMIT_INDEX = 32; 
	private static final int MAP_EXCOMMIT_INDEX = 33; 
	private static final int MAP_NO_CHECK_INDEX = 34; 
	private static final int MAP_OK_POP_UP_INDEX = 35; 
	private static final int MAP_EX_POP_UP_INDEX = 36; 
	/**
	 * This is the last entry of LDB_MAP_DEFINITION, so an index constant for a new field appended
	 * to the array would be 38.
	 */
	private static final int MAP_NOSTAMPUPD_INDEX = 37; 
	
	//LDB Map field definition

	//define the strings for each of our fields.
	public static SapRfcParameterDefinition[] LDB_MAP_FIELD_DEFINITION = {
		new SapRfcIntegerParameterDefinition("APPID", 3), // not currently used
		new SapRfcIntegerParameterDefinition("VERID", 3), // sequential version of same method within app, not yet used
		new SapRfcStringParameterDefinition("FUNCTION", 15), // general user function, for display grouping
		new SapRfcStringParameterDefinition("ACTION", 15), // action within function, for display grouping
		new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.MAPROW.function and properties_defs.MAPROW.action
		new SapRfcIntegerParameterDefinition("PROCS_SQCE", 3), // if ordering is ever required
		new SapRfcStringParameterDefinition("SCRN_FIELD", 15), // ID of screen field
		new SapRfcStringParameterDefinition("CHECK_FIELD", 32), // name of DB field
		new SapRfcStringParameterDefinition("IN_OUT_IND", 1), // Y: display, X: write out, others: local only
		new SapRfcIntegerParameterDefinition("SUBSTR_OFF", 3), // 1 based offset for substring, set zero for no parsing.
		new SapRfcIntegerParameterDefinition("SUBSTR_LEN", 3), // 1 based length for substring, set zero for complete field.
		new SapRfcStringParameterDefinition("SQLOPERATR", 2), // SQL select screen enumeration 1 (EQ, LT, GT, etc) 
		new SapRfcStringParameterDefinition("DEFAULTVAL", 40), // Default value to use when processing 
		new SapRfcStringParameterDefinition("SETIF_INIT", 1), // Only set the field if there's not a screen value
		new SapRfcStringParameterDefinition("ONLYIFVAL", 1), // Only do this mapping of this field when there's a valid value.
		new SapRfcIntegerParameterDefinition("ORDER_BY", 3), // Order By sequence - 0 or no value is no ordering.
		new SapRfcStringParameterDefinition("NRO_ID", 15), // Number range object field, Value SPACE disables use.
		new SapRfcStringParameterDefinition("OPSQLWHERE", 1), // DB field is on the WHERE clause (OP is the operator from SQL screen)
		new SapRfcStringParameterDefinition("ORDERBYDSC", 1) // Order By sequence direction is descending 
		};
	//define the index constants for easy reference
	private static final int MAPFIELD_APPID_INDEX = 0; 
	/**
	 * The first six entries of LDB_MAP_FIELD_DEFINITION (APPID through PROCS_SQCE) have the same
	 * names, widths and positions as in LDB_MAP_DEFINITION. That is why the MAPFIELD_ constants 0
	 * to 5 equal the MAP_ ones.
	 */
	private static final int MAPFIELD_VERID_INDEX = 1; 
	private static final int MAPFIELD_FUNCTION_INDEX = 2; 
	private static final int MAPFIELD_ACTION_INDEX = 3; 
	private static final int MAPFIELD_CHECK_NAME_INDEX = 4;
	private static final int MAPFIELD_PROCS_SQCE_INDEX = 5; 
	private static final int SCRN_FIELD_INDEX = 6; 
	private static final int CHECK_FIELD_INDEX = 7; 
	private static final int IN_OUT_IND_INDEX = 8; 
	/**
	 * SUBSTR_OFF is 1-based and SUBSTR_LEN is a length, with zero meaning no parsing or the whole
	 * field. For example, offset 3 with length 4 on "ABCDEFGH" takes "CDEF".
	 */
	private static final int SUBSTR_OFF_INDEX = 9; 
	private static final int SUBSTR_LEN_INDEX = 10; 
	private static final int SQLOPERATR_INDEX = 11; 
	private static final int DEFAULTVAL_INDEX = 12; 
	private static final int SETIF_INIT_INDEX = 13; 
	private static final int MAPFIELD_ONLYIFVAL_INDEX = 14; 
	/**
	 * An ORDER_BY of 0 or no value means no ordering. ORDERBYDSC at 18 sets the direction of that
	 * ordering.
	 */
	private static final int ORDER_BY_INDEX = 15; 
	private static final int NRO_ID_INDEX = 16; 
	private static final int OPSQLWHERE_INDEX = 17; 
	/**
	 * This is the last of the 19 entries, so the valid positions are 0 to 18.
	 */
	private static final int ORDERBYDSC_INDEX = 18; 
	
	//LDB Table definition

	//define the strings for each of our fields.
	public static SapRfcParameterDefinition[] LDB_TABLE_DEFINITION = {
		new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.TABLEROW.TABLE_ID
		new SapRfcStringParameterDefinition("DESCR",60), // properties_defs.TABLEROW.DESCR
		new SapRfcStringParameterDefinition("DB_TABLE", 40), // DB table name
		new SapRfcStringParameterDefinition("NOFOUNDMSG", 79), // not found DB message
		new SapRfcStringParameterDefinition("NOFOUNDRC", 3), // not found RC
		new SapRfcStringParameterDefinition("NODOWNLOAD", 1), // no automatic download when not found
		new SapRfcStringParameterDefinition("DWNLOADALL", 1), // download whole table, ignoring where clause
		new SapRfcStringParameterDefinition("DWNLOADFUN", 40), // custom download procedure
		new SapRfcStringParameterDefinition("NO_REFRESH", 1), // not refreshable without going from DB to host 
		new SapRfcStringParameterDefinition("REFRESHALL", 1), // refresh whole table when column 1 pressed
		new SapRfcStringParameterDefinition("REFRESHFUN", 40), // custom refresh procedure
		new SapRfcIntegerParameterDefinition("REFRESHINT", 6), // refresh interval in seconds
		new SapRfcStringParameterDefinition("TIMESTAMP", 14), // Timestamp when last refreshed
		new SapRfcStringParameterDefinition("UNUSED1", 1), // unused alignment space
		new SapRfcStringParameterDefinition("UNUSED2", 1), // unused alignment space
		new SapRfcStringParameterDefinition("UNUSED3", 1), // unused alignment space
		new SapRfcStringParameterDefinition("NO_UPLOAD", 1), // Weed out online only tables from upload list
		new SapRfcStringParameterDefinition("UPLOADFUNC", 40), // custom upload procedure
		new SapRfcIntegerParameterDefinition("UPLOADINTR", 6), // upload interval in seconds
		new SapRfcStringParameterDefinition("DNLDATSTRT", 1), // Download when application starts
		new SapRfcIntegerParameterDefinition("DNLDTIME", 6), // Download time when irregular or intra-day refresh 
		new SapRfcIntegerParameterDefinition("UPLOADTIME", 6), // upload time when irregular upload interval
		new SapRfcStringParameterDefinition("ALWAYSCRTE", 1), // Always create upload record (even for un-initialised tables)
		new SapRfcStringParameterDefinition("CLINTDEPND", 1), // client dependant table
		new SapRfcStringParameterDefinition("REFRESHCLEAR", 1), // Clear the table when it is refreshed..
		new SapRfcStringParameterDefinition("UPLOADCLR", 1), // Clear the table at the end of upload.
		new SapRfcStringParameterDefinition("UPLOADALL", 1), // Do all uploads at table level, rather than row
		new SapRfcStringParameterDefinition("INTERNAL", 1), // No synchronization necessary, not visible to operator
		new SapRfcStringParameterDefinition("TSTAMPFLD", 32), // field name for time stamp
		new SapRfcStringParameterDefinition("SEQNOFLD", 32), // field name for seq no 
		new SapRfcStringParameterDefinition("NONDBTBL", 1), // non-database table
		new SapRfcStringParameterDefinition("SAPTRACE", 1), // SAP activity tracing on 
		new SapRfcStringParameterDefinition("NOCVINPACK", 1), // No packed number inversion. 
		new SapRfcStringParameterDefinition("NOCVININT", 1), // No integer number inversion. 
		new SapRfcIntegerParameterDefinition("REFRTIME", 6), // Refresh time (irregular refresh interval)
		new SapRfcStringParameterDefinition("REFTIMEIND", 1), // Enumerated RefTime identifier
		new SapRfcStringParameterDefinition("UPLTIMEIND", 1), // Enumerated UpdTime identifier
		new SapRfcStringParameterDefinition("LDWN_DATE", 8), // Date of last download
		new SapRfcStringParameterDefinition("LDWN_TIME", 6), // Last download time 
		new SapRfcStringParameterDefinition("LDWN_RC", 3), // Return code from last download
		new SapRfcStringParameterDefinition("LREF_DATE", 8), // Date of last refresh
		new SapRfcStringParameterDefinition("LREF_TIME", 6), // Last refresh time 
		new SapRfcStringParameterDefinition("LREF_RC", 3), // Return code from last refresh
		new SapRfcStringParameterDefinition("LUPL_DATE", 8), // Date of last upload 
		new SapRfcStringParameterDefinition("LUPL_TIME", 6), // Last upload time 
		new SapRfcStringParameterDefinition("LUPL_RC", 3), // Return code from last upload
		new SapRfcStringParameterDefinition("DATASRCID", 32), // Data source id
		new SapRfcStringParameterDefinition("POP_UP_MSG", 1), // Pop up download/update message
		new SapRfcStringParameterDefinition("DWNLOAD_DB", 1), // Download data to local database table.
		new SapRfcStringParameterDefinition("REFRESH_DB", 1), // Refresh data into local DB table.
		new SapRfcStringParameterDefinition("REFTSTAMP", 32), // Reference Timestamp field
		new SapRfcStringParameterDefinition("REFDELIND", 32), // Reference delete indicator field
		new SapRfcStringParameterDefinition("DWNDELIND", 32), // Download delete indicator field
		new SapRfcStringParameterDefinition("DB_CHECK", 8), // Variable check for local database updates
		new SapRfcStringParameterDefinition("DB_HOST", 8), // Default host variable name
		new SapRfcStringParameterDefinition("UPDELIND", 32), // Update delete indicator field
		new SapRfcStringParameterDefinition("NOCVCHAR", 1), // No enclosing chars on string data
		new SapRfcStringParameterDefinition("UPCASEONLY", 1), // Force upper case on only
		new SapRfcStringParameterDefinition("IGUPNODTA", 1) // Ignore updates for non-existent data. 
		};
	//define the index constants for easy reference
	private static final int TABLE_ROW_CHECK_NAME_INDEX = 0; 
	/**
	 * Positions 0 to 58 cover the 59 entries of LDB_TABLE_DEFINITION.
	 */
	private static final int TABLE_ROW_DESCR_INDEX = 1; 
	private static final int TABLE_ROW_DB_TABLE_INDEX = 2; 
	private static final int TABLE_ROW_NOFOUNDMSG_INDEX = 3; 
	private static final int TABLE_ROW_NOFOUNDRC_INDEX = 4; 
	private static final int TABLE_ROW_NODOWNLOAD_INDEX = 5; 
	private static final int TABLE_ROW_DWNLOADALL_INDEX = 6; 
	private static final int TABLE_ROW_DWNLOADFUN_INDEX = 7; 
	private static final int TABLE_ROW_NO_REFRESH_INDEX = 8; 
	private static final int TABLE_ROW_REFRESHALL_INDEX = 9; 
	private static final int TABLE_ROW_REFRESHFUN_INDEX = 10;
	private static final int TABLE_ROW_REFRESHINT_INDEX = 11; 
	private static final int TABLE_ROW_TIMESTAMP_INDEX = 12; 
	/**
	 * UNUSED1 to UNUSED3 still take positions 13 to 15. Removing them from the array would shift
	 * every later field down by three.
	 */
	private static final int TABLE_ROW_UNUSED1_INDEX = 13; 
	private static final int TABLE_ROW_UNUSED2_INDEX = 14; 
	private static final int TABLE_ROW_UNUSED3_INDEX = 15; 
	private static final int TABLE_ROW_NO_UPLOAD_INDEX = 16; 
	private static final int TABLE_ROW_UPLOADFUNC_INDEX = 17; 
	private static final int TABLE_ROW_UPLOADINTR_INDEX = 18; 
	private static final int TABLE_ROW_DNLDATSTRT_INDEX = 19; 
	private static final int TABLE_ROW_DNLDTIME_INDEX = 20; 
	private static final int TABLE_ROW_UPLOADTIME_INDEX = 21; 
	private static final int TABLE_ROW_ALWAYSCRTE_INDEX = 22; 
	private static final int TABLE_ROW_CLINTDEPND_INDEX = 23; 
	private static final int TABLE_ROW_REFRESHCLEAR_INDEX = 24; 
	private static final int TABLE_ROW_UPLOADCLR_INDEX = 25; 
	private static final int TABLE_ROW_UPLOADALL_INDEX = 26; 
	private static final int TABLE_ROW_INTERNAL_INDEX = 27; 
	private static final int TABLE_ROW_TSTAMPFLD_INDEX = 28; 
	private static final int TABLE_ROW_SEQNOFLD_INDEX = 29; 
	private static final int TABLE_ROW_NONDBTBL_INDEX = 30; 
	private static final int TABLE_ROW_SAPTRACE_INDEX = 31; 
	private static final int TABLE_ROW_NOCVINPACK_INDEX = 32; 
	private static final int TABLE_ROW_NOCVININT_INDEX = 33; 
	private static final int TABLE_ROW_REFRTIME_INDEX = 34;
	private static final int TABLE_ROW_REFTIMEIND_INDEX = 35; 
	private static final int TABLE_ROW_UPLTIMEIND_INDEX = 36; 
	/**
	 * The last-download, last-refresh and last-upload fields come as date, time and return-code
	 * triples: 37 to 39, 40 to 42 and 43 to 45. Dates are width 8, times width 6 and return codes
	 * width 3.
	 */
	private static final int TABLE_ROW_LDWN_DATE_INDEX = 37; 
	private static final int TABLE_ROW_LDWN_TIME_INDEX = 38; 
	private static final int TABLE_ROW_LDWN_RC_INDEX = 39; 
	private static final int TABLE_ROW_LREF_DATE_INDEX = 40; 
	private static final int TABLE_ROW_LREF_TIME_INDEX = 41; 
	private static final int TABLE_ROW_LREF_RC_INDEX = 42; 
	private static final int TABLE_ROW_LUPL_DATE_INDEX = 43; 
	private static final int TABLE_ROW_LUPL_TIME_INDEX = 44; 
	private static final int TABLE_ROW_LUPL_RC_INDEX = 45; 
	private static final int TABLE_ROW_DATASRCID_INDEX = 46; 
	private static final int TABLE_ROW_POP_UP_MSG_INDEX = 47; 
	private static final int TABLE_ROW_DWNLOAD_DB_INDEX = 48; 
	private static final int TABLE_ROW_REFRESH_DB_INDEX = 49; 
	private static final int TABLE_ROW_REFTSTAMP_INDEX = 50; 
	private static final int TABLE_ROW_REFDELIND_INDEX = 51; 
	private static final int TABLE_ROW_DWNDELIND_INDEX = 52; 
	private static final int TABLE_ROW_DB_CHECK_INDEX = 53; 
	private static final int TABLE_ROW_DB_HOST_INDEX = 54; 
	private static final int TABLE_ROW_UPDELIND_INDEX = 55; 
	private static final int TABLE_ROW_NOCVCHAR_INDEX = 56; 
	private static final int TABLE_ROW_UPCASEONLY_INDEX = 57; 
	/**
	 * This is the last entry of LDB_TABLE_DEFINITION, and the LDB_TABLE_FIELD_DEFINITION constants
	 * below restart at 0.
	 */
	private static final int TABLE_ROW_IGUPNODTA_INDEX = 58;
	
	//LDB Table Field definition

	//define the strings for each of our fields.
	public static SapRfcParameterDefinition[] LDB_TABLE_FIELD_DEFINITION = {
		new SapRfcStringParameterDefinition("CHECK_NAME", 32), // properties_defs.TABLEROW.CHECK_NAME
		new SapRfcStringParameterDefinition("FIELD_ID", 32), // name of DB field
		new SapRfcStringParameterDefinition("FIELD_DESC", 60), // description of DB field
		new SapRfcStringParameterDefinition("FIELD_TYPE", 1), // field type (A,D,I,T)
		new SapRfcIntegerParameterDefinition("LENGTH", 6), // field length (A)
		new SapRfcIntegerParameterDefinition("DECIMALS", 4), // field decimals (N)
		new SapRfcIntegerParameterDefinition("FIELD_SEQ", 3), // field order
		new SapRfcIntegerParameterDefinition("KEY_SEQ", 3), // key order
		new SapRfcIntegerParameterDefinition("DB_OFFSET", 3), // DB offset
		new SapRfcStringParameterDefinition("LOWERCASE", 1), // perform no upper-case conversion
		new SapRfcStringParameterDefinition("ENCRYPT", 1) // encrypt for upload/download
		};
	//define the index constants for easy reference
	private static final int TABLE_ROW_FIELD_NAME_INDEX = 0; 
	/**
	 * These constants share the TABLE_ROW_ prefix but index LDB_TABLE_FIELD_DEFINITION, not
	 * LDB_TABLE_DEFINITION. Position 0, named TABLE_ROW_FIELD_NAME_INDEX, is that array's
	 * CHECK_NAME entry.
	 */
	private static final int TABLE_ROW_FIELD_ID_INDEX = 1;	 
	private static final int TABLE_ROW_FIELD_DESC_INDEX = 2; 
	private static final int TABLE_ROW_FIELD_TYPE_INDEX = 3; 
	/**
	 * LENGTH at 4 and DECIMALS at 5 exist only in the field definition. Using them against an
	 * LDB_TABLE_DEFINITION row would reach NOFOUNDRC and NODOWNLOAD instead.
	 */
	private static final int TABLE_ROW_LENGTH_INDEX = 4; 
	private static final int TABLE_ROW_DECIMALS_INDEX = 5;
	private static final int TABLE_ROW_FIELD_SEQ_INDEX = 6;
	/**
	 * FIELD_SEQ gives a field's order among all fields, while KEY_SEQ gives its order within the
	 * key.
	 */
	private static final int TABLE_ROW_KEY_SEQ_INDEX = 7;
	private static final int TABLE_ROW_DB_OFFSET_INDEX = 8;
	private static final int TABLE_ROW_LOWERCASE_INDEX = 9;
	private static final int TABLE_ROW_ENCRYPT_INDEX = 10;

	/**
	 * This one value sets both the width of DATA128 and OBJECT_DATA_ROW_SIZE, so changing it
	 * changes both together.
	 */
	private static final int OBJECT_DATA_DATA128_LENGTH = 128;

	//Object Data Definition - used in object download and uploads.
	// note the row size is set to 128.
	public static SapRfcParameterDefinition[] OBJECT_DATA_DEFINITION = {
		new SapRfcStringParameterDefinition("DATA128", OBJECT_DATA_DATA128_LENGTH) //data 128 character segment of object data
		};
	
	/**
	 * The object data structure has a single field, so its row size equals that field's width of
	 * 128.
	 */
	public static final int OBJECT_DATA_ROW_SIZE = OBJECT_DATA_DATA128_LENGTH; // 128 characters of object data
	
	//define integer values for the index of the attributes in the structure
	private static final int OBJECT_DATA_DATA128_INDEX = 0;

	//Object header information data structure		
	public static SapRfcParameterDefinition[] OBJECT_HEADER_DEFINITION = {
		new SapRfcStringParameterDefinition("OBJECT_ID", 40),
		new SapRfcStringParameterDefinition("OBJECT_TYPE", 1),
		new SapRfcStringParameterDefinition("HEX_MODE", 1),
		new SapRfcIntegerParameterDefinition("OBJECT_OFFSET", 10), // object offset into the data table (zero based)
		new SapRfcIntegerParameterDefinition("OBJECT_LENGTH", 10) // uncompressed object length
		};
	
	// Object header row size 
	public static final int OBJECT_HEADER_ROW_SIZE = 51+5+5+1; // strings 51, length 5, offset 5, hex indicator 1 

	//define integer values for the index of the attributes in the structure (used for easy reference)
	private static final int OBJECT_HEADER_OBJECT_ID_INDEX = 0;
	/**
	 * Positions 0 to 4 follow OBJECT_HEADER_DEFINITION: OBJECT_ID, OBJECT_TYPE, HEX_MODE,
	 * OBJECT_OFFSET, OBJECT_LENGTH.
	 */
	private static final int OBJECT_HEADER_OBJECT_TYPE_INDEX = 1;
	private static final int OBJECT_HEADER_HEX_MODE_INDEX = 2;
	/**
	 * OBJECT_OFFSET is zero based, per its definition comment, so the first entry of the object
	 * data table is offset 0.
	 */
	private static final int OBJECT_HEADER_OFFSET_INDEX = 3; // index into object data table
	private static final int OBJECT_HEADER_LENGTH_INDEX = 4; // total length, also indicates the number of rows of data.
	
	//Package Definition
	public static SapRfcParameterDefinition[] PACKAGE_DEFINITION = {
		new SapRfcIntegerParameterDefinition("PKGNUMBER", 10), // package number
		new SapRfcStringParameterDefinition("PKGNAME", 15), // package name
		new SapRfcStringParameterDefinition("PKGDESC", 60), // package descripton
		new SapRfcStringParameterDefinition("PKGREL", 15), // package release number
		new SapRfcStringParameterDefinition("PKGSTATUS", 1), // package status
		new SapRfcIntegerParameterDefinition("PKGDEPEND", 10), // package dependency (indexed)
		new SapRfcStringParameterDefinition("TIMESTAMP", 14), // time stamp
		new SapRfcStringParameterDefinition("REBOOT", 1) // reboot required flag
		};
	//define integer values for the index of the attributes in the structure (used for easy reference)

	private static final int PACKAGE_PKGNUMBER_INDEX = 0; // package number
	/**
	 * Positions 0 to 7 follow the eight entries of PACKAGE_DEFINITION. PKGNUMBER and PKGDEPEND, at
	 * 0 and 5, are the two width-10 integers.
	 */
	private static final int PACKAGE_PKGNAME_INDEX = 1; // package name
	private static final int PACKAGE_PKGDESC_INDEX = 2; // package descripton
	private static final int PACKAGE_PKGREL_INDEX = 3; // package release number
	private static final int PACKAGE_PKGSTATUS_INDEX = 4; // package status
	private static final int PACKAGE_PKGDEPEND_INDEX = 5; // package dependency
	private static final int PACKAGE_TIMESTAMP_INDEX = 6; // time stamp
	private static final int PACKAGE_REBOOT_INDEX = 7; // reboot required
	
	//Package Binary File definition
	//metadata about binary files
	public static SapRfcParameterDefinition[] PACKAGE_BINARY_FILE_DEFINITION = {
		new SapRfcIntegerParameterDefinition("PKGNUMBER", 10), // package number
		new SapRfcStringParameterDefinition("FILENAME", 32), // binary file identifier 
		new SapRfcIntegerParameterDefinition("FILEVERS", 2), // file version
		new SapRfcStringParameterDefinition("FILESEQ", 3), // file sequence
		new SapRfcStringParameterDefinition("FILELOCN", 15) // file location (SAP or local)
		};
	
	//define integer values for the index of the attributes in the structure (used for easy reference)
	private static final int PACKAGE_BINARY_FILE_PKGNUMBER_INDEX = 0; // package number of the file
	/**
	 * These constant names abbreviate differently from the field names. VERSN is FILEVERS, SEQNO
	 * is FILESEQ (a width-3 string, not an integer) and LOCATN is FILELOCN.
	 */
	private static final int PACKAGE_BINARY_FILE_NAME_INDEX = 1; // file name
	private static final int PACKAGE_BINARY_FILE_VERSN_INDEX = 2; // file version
	private static final int PACKAGE_BINARY_FILE_SEQNO_INDEX = 3; // file sequence
	private static final int PACKAGE_BINARY_FILE_LOCATN_INDEX = 4; // file location	
	
}
