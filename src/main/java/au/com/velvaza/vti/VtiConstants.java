package au.com.velvaza.vti;

// This interface defines named constants used by the VTI classes.

public interface VtiConstants {

// The function key timeout, in milliseconds.

	static final int FUNCTION_KEY_TIMEOUT = 1000;

// The name of the initial function.

	static final String INITIAL_FUNCTION = "INIT";

// The messages to be written to the screen when the VTI system is in the
// Offline mode during initialisation.

	static final String[] OFFLINE_MODE_INITIAL_MESSAGE = new String[] {
			"!VTI_MSGFMT_OFFLINE_MODE_INITIAL_1",
			"!VTI_MSGFMT_OFFLINE_MODE_INITIAL_2" };

// The messages to be written to the screen when the VTI system is in the
// Offline mode.

	static final String[] OFFLINE_MODE_MESSAGE = new String[] {
			"!VTI_MSGFMT_OFFLINE_MODE_1", "!VTI_MSGFMT_OFFLINE_MODE_2" };

// The messages to be written to the screen when the VTI system is in the
// Online mode.

	static final String[] ONLINE_MODE_MESSAGE = new String[] {
			"!VTI_MSGFMT_ONLINE_MODE_1", "!VTI_MSGFMT_ONLINE_MODE_2" };

// The name of the file where the number range values are saved.

	static final String NUMBER_RANGE_FILE_NAME = "nro.vti";

// The name of the temporary number range file.

	static final String NUMBER_RANGE_TEMP_FILE_NAME = "nro.tmp";

// The name of the reboot action file.

	static final String REBOOT_ACTION_FILE_NAME = "reboot_action.vti";

// The name of the reboot result file.

	static final String REBOOT_RESULT_FILE_NAME = "reboot_result.vti";

// The name of the restart file.

	static final String RESTART_FILE_NAME = "restart.vti";

// The name of the shutdown file.

	static final String SHUTDOWN_FILE_NAME = "shutdown.vti";

// The default names of the host functions.

	static final String DEFAULT_HEARTBEAT_FUNCTION_NAME = "/SKY/VTI_HEARTBEAT";
	/**
	 * These defaults all start with /SKY/. Like every field here they are compile-time constants,
	 * so a class that uses one has the value copied in when it is compiled and must be recompiled
	 * if the value changes.
	 */
	static final String DEFAULT_LDB_DOWNLOAD_FUNCTION_NAME =
			"/SKY/VTI_DOWNLOAD_LOCAL_DATA";
	static final String DEFAULT_LDB_REFRESH_FUNCTION_NAME =
			"/SKY/VTI_REFRESH_LOCAL_DATA";
	static final String DEFAULT_LDB_UPLOAD_FUNCTION_NAME =
			"/SKY/VTI_UPLOAD_LOCAL_DATA";
	/**
	 * This name starts /SKY/JAVA_ rather than /SKY/VTI_, so it can't be derived from the pattern
	 * of the names around it.
	 */
	static final String DEFAULT_RELAY_CONNECTIONS_FUNCTION_NAME =
			"/SKY/JAVA_RELAY_CONNECTIONS";
	static final String DEFAULT_SELECT_BINARY_FUNCTION_NAME =
			"/SKY/VTI_SELECT_BINARY_DATA";
	static final String DEFAULT_SELECT_DEFINITIONS_FUNCTION_NAME =
			"/SKY/VTI_SELECT_DEFINITIONS";
	static final String DEFAULT_SELECT_FUNCTION_DATA_FUNCTION_NAME =
			"/SKY/VTI_SELECT_FUNCTION_DATA";
	static final String DEFAULT_SELECT_PACKAGE_FUNCTION_NAME =
			"/SKY/VTI_SELECT_PACKAGE";
	static final String DEFAULT_SELECT_PACKAGES_FUNCTION_NAME =
			"/SKY/VTI_SELECT_PACKAGES";
	static final String DEFAULT_SELECT_TIMESTAMPS_FUNCTION_NAME =
			"/SKY/VTI_SELECT_TIMESTAMPS";
	static final String DEFAULT_SESSION_MANAGER_FUNCTION_NAME =
			"/SKY/VTI_SESSION_MANAGER";
	static final String DEFAULT_TRANSPORT_FUNCTION_NAME =
			"/SKY/VTI_TRANSPORT_FUNCTION";
	static final String DEFAULT_UPDATE_MD5_HASH_FUNCTION_NAME =
			"/SKY/VTI_UPDATE_MD5_HASH";
	static final String DEFAULT_UPDATE_PACKAGE_STATUS_FUNCTION_NAME =
			"/SKY/VTI_UPDATE_PACKAGE_STATUS";
	static final String DEFAULT_UPLOAD_BINARY_DATA_FUNCTION_NAME =
			"/SKY/VTI_UPLOAD_BINARY_DATA";

// The names of the tables.

	static final String APPLICATION_VERSION_TABLE_NAME = "vti_appver";
	/**
	 * Table names are lower case and start with vti_. A cross-reference table adds xref to the
	 * name of the table it links, as with vti_bfile and vti_bfilexref.
	 */
	static final String BINARY_FILE_TABLE_NAME = "vti_bfile";
	static final String BINARY_FILE_XREF_TABLE_NAME = "vti_bfilexref";
	static final String COLOR_TABLE_NAME = "vti_color";
	static final String COLOR_XREF_TABLE_NAME = "vti_colorxref";
	static final String EVENT_TABLE_NAME = "vti_event";
	static final String EXIT_TABLE_NAME = "vti_exit";
	static final String FUNCTION_TABLE_NAME = "vti_func";
	static final String FUNCTION_KEY_TABLE_NAME = "vti_fkey";
	static final String HEARTBEAT_COMMAND_TABLE_NAME = "vti_hbcmd";
	static final String HOST_INTERFACE_TABLE_NAME = "vti_hostif";
	static final String LDB_INDEX_TABLE_NAME = "vti_ldbidx";
	static final String LDB_INDEX_FIELD_TABLE_NAME = "vti_ldbidxfld";
	static final String LDB_MAP_TABLE_NAME = "vti_ldbmap";
	static final String LDB_MAP_FIELD_TABLE_NAME = "vti_ldbmapfld";
	static final String LDB_TABLE_XREF_TABLE_NAME = "vti_ldbtblxref";
	/**
	 * vti_ldbtbl's field and stored key tables share its name as a prefix, and vti_ldbtblxref is
	 * its cross-reference table.
	 */
	static final String LDB_TABLE_TABLE_NAME = "vti_ldbtbl";
	static final String LDB_TABLE_FIELD_TABLE_NAME = "vti_ldbtblfld";
	static final String LDB_TABLE_STORED_KEY_TABLE_NAME = "vti_ldbtblskey";
	static final String PACKAGE_TABLE_NAME = "vti_pkg";
	static final String PACKAGE_BINARY_FILE_XREF_TABLE_NAME =
			"vti_pkgbfilexref";
	static final String SCREEN_LINE_DEFAULT_DATA_TABLE_NAME = "vti_sdata";
	static final String SCREEN_LINE_TABLE_NAME = "vti_sline";
	static final String SCREEN_TABLE_TABLE_NAME = "vti_stbl";
	static final String SCREEN_TABLE_COLUMN_TABLE_NAME = "vti_stblcol";
	/**
	 * Session request tables all start with vti_sreq and reuse the suffix of the matching table
	 * above, as with vti_sline and vti_sreqsline.
	 */
	static final String SESSION_REQ_FUNCTION_KEY_TABLE_NAME = "vti_sreqfkey";
	static final String SESSION_REQ_OBJECT_DATA_TABLE_NAME = "vti_sreqobjdata";
	static final String SESSION_REQ_OBJECT_HEADER_TABLE_NAME = "vti_sreqobjhdr";
	static final String SESSION_REQ_SCREEN_LINE_TABLE_NAME = "vti_sreqsline";
	static final String SESSION_REQ_SCREEN_TABLE_TABLE_NAME = "vti_sreqstbl";
	static final String SESSION_REQ_SCREEN_TABLE_DATA_TABLE_NAME =
			"vti_sreqstbldata";
	static final String SESSION_REQ_TABLE_NAME = "vti_sreq";
	static final String SESSION_REQ_TRANSFER_DATA_TABLE_NAME =
			"vti_sreqtfrdata";
	static final String SESSION_REQ_TRANSFER_FIELD_TABLE_NAME =
			"vti_sreqtfrfld";
	static final String SESSION_REQ_TRANSFER_HEADER_TABLE_NAME =
			"vti_sreqtfrhdr";
	static final String STYLE_TABLE_NAME = "vti_style";
	static final String STYLE_XREF_TABLE_NAME = "vti_stylexref";
	static final String XML_REQUEST_TABLE_NAME = "vti_xreq";
	static final String XML_REQUEST_DATA_TABLE_NAME = "vti_xreqdata";

// The names of the indexes.

	static final String EVENT_FUNCTION_INDEX_NAME = "vti_event_f_idx";
	/**
	 * An index name is the indexed table's name followed by _f_idx, so vti_event gives
	 * vti_event_f_idx.
	 */
	static final String EXIT_FUNCTION_INDEX_NAME = "vti_exit_f_idx";
	static final String FUNCTION_KEY_FUNCTION_INDEX_NAME = "vti_fkey_f_idx";
	static final String FUNCTION_OBJECT_HEADER_FUNCTION_INDEX_NAME =
			"vti_funcobjhdr_f_idx";
	static final String FUNCTION_OBJECT_DATA_FUNCTION_INDEX_NAME =
			"vti_funcobjdata_f_idx";
	static final String LDB_MAP_FUNCTION_INDEX_NAME = "vti_ldbmap_f_idx";
	static final String LDB_MAP_FIELD_FUNCTION_INDEX_NAME =
			"vti_ldbmapfld_f_idx";
	static final String SCREEN_LINE_FUNCTION_INDEX_NAME = "vti_sline_f_idx";
	static final String SCREEN_TABLE_FUNCTION_INDEX_NAME = "vti_stbl_f_idx";
	static final String SCREEN_TABLE_COLUMN_FUNCTION_INDEX_NAME =
			"vti_stblcol_f_idx";

// The names of the LDB tables used internally by VTI.

	static final String BINARY_HEADER_LDB_TABLE_NAME = "VTI_BINARY_HEADER";
	/**
	 * These LDB table names are upper case and start with VTI_, unlike the lower-case vti_ tables
	 * above. A prefix check that ignores case would match both sets.
	 */
	static final String NUMBER_RANGE_LDB_TABLE_NAME = "VTI_NUMBER_RANGE";
}
