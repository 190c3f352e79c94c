package au.com.velvaza.vti;
import au.com.velvaza.ecssdk.saprfc.SapRfcBinaryParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;

/**
 * Internal class which stores the VTI host parameter definitions 
 * and various constants for RFC parameter handling.
 */
public final class VtiHostParameters {

	/* Application definition */
	public static SapRfcParameterDefinition[] APPLICATION_DEFINITION = 
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcStringParameterDefinition("APPDS", 40) };
	/**
	 * Each definition array is followed by constants that give each field's position within that
	 * array. The constants refer to fields by position only, so the array order and the constants
	 * must be changed together.
	 */
	private final static int applicationAppIdIndex = 0;
	private final static int applicationAppDsIndex = 1;

	/* Application version definition */
	public static SapRfcParameterDefinition[] APPLICATION_VERSION_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3) };
	/**
	 * APPID is at position 0 in both application lists. VERID takes position 1, where
	 * APPLICATION_DEFINITION has APPDS.
	 */
	private final static int applicationVersionAppIdIndex = 0;
	private final static int applicationVersionVerIdIndex = 1;

	/* Binary file data transfer */
	private static final int binaryDataMaxSize = 254;
	/**
	 * DATA is declared one wider than binaryDataMaxSize, so its width is 254 + 1 = 255. The width
	 * is built from that constant, so changing binaryDataMaxSize changes this definition too.
	 */
	public static SapRfcParameterDefinition[] BINARY_FILE_DATA_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("LENGTH", 10),
	  new SapRfcBinaryParameterDefinition("DATA", binaryDataMaxSize + 1) };
	/**
	 * These positions belong to BINARY_FILE_DATA_DEFINITION only. LENGTH is 0 here but 11 in
	 * BINARY_FILE_DEFINITION, so a shared field name does not mean a shared position.
	 */
	private final static int binaryDataLengthIndex = 0;
	private final static int binaryDataDataIndex = 1;

	/* Binary file definition */
	public static SapRfcParameterDefinition[] BINARY_FILE_DEFINITION =
	{ new SapRfcStringParameterDefinition("FILE_NAME", 32),
	  new SapRfcStringParameterDefinition("FILE_TYPE", 15),
	  new SapRfcStringParameterDefinition("FILE_DESC", 60),
	  new SapRfcStringParameterDefinition("TIMESTAMP", 14),
	  new SapRfcIntegerParameterDefinition("FILE_SIZE", 10),
	  new SapRfcStringParameterDefinition("ORIG_FILE", 128),
	  new SapRfcStringParameterDefinition("FILE_EXTN", 8),
	  new SapRfcStringParameterDefinition("HEX_MODE", 1),
	  new SapRfcIntegerParameterDefinition("FILE_VERS", 2),
	  new SapRfcStringParameterDefinition("FILE_LOCN", 15),
	  new SapRfcIntegerParameterDefinition("OFFSET", 10),
	  new SapRfcIntegerParameterDefinition("LENGTH", 10),
	  new SapRfcStringParameterDefinition("PHYS_NAME", 32),
	  new SapRfcIntegerParameterDefinition("KEEP_DAYS", 3),
	  new SapRfcStringParameterDefinition("VTI_GROUP", 20),
	  new SapRfcStringParameterDefinition("MD5HASH", 32) };
	/**
	 * BINARY_FILE_DEFINITION has 16 fields, at positions 0 to 15, and these constants follow its
	 * order. OFFSET and LENGTH are at 10 and 11.
	 */
	private final static int binaryFileNameIndex = 0;
	private final static int binaryFileTypeIndex = 1;
	private final static int binaryFileDescIndex = 2;
	private final static int binaryFileTimestampIndex = 3;
	private final static int binaryFileSizeIndex = 4;
	private final static int binaryFileOrigFileIndex = 5;
	private final static int binaryFileExtnIndex = 6;
	private final static int binaryFileHexModeIndex = 7;
	private final static int binaryFileVersIndex = 8;
	private final static int binaryFileLocnIndex = 9;
	private final static int binaryFileOffsetIndex = 10;
	private final static int binaryFileLengthIndex = 11;
	private final static int binaryFilePhysNameIndex = 12;
	private final static int binaryFileKeepDaysIndex = 13;
	private final static int binaryFileVtiGroupIndex = 14;
	private final static int binaryFileMd5HashIndex = 15;

	/* Colour definition */
	public static SapRfcParameterDefinition[] COLOR_DEFINITION =
	{ new SapRfcStringParameterDefinition("COLOUR_ID", 10),
	  new SapRfcStringParameterDefinition("COLOUR_DESC", 60),
	  new SapRfcIntegerParameterDefinition("SAPCOLOUR", 1),
	  new SapRfcIntegerParameterDefinition("VT220COLOUR", 1),
	  new SapRfcStringParameterDefinition("GUICOLOUR", 32) };
	/**
	 * COLOR_DEFINITION has five fields, at positions 0 to 4. SAPCOLOUR and VT220COLOUR are integer
	 * fields of width 1, and the other three are strings.
	 */
	private final static int colorIdIndex = 0;
	private final static int colorDescIndex = 1;
	private final static int colorSapColourIndex = 2;
	private final static int colorVt220ColourIndex = 3;
	private final static int colorGuiColourIndex = 4;

	/* Event definition */
	public static SapRfcParameterDefinition[] EVENT_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3),
	  new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("ACTION", 15),
	  new SapRfcStringParameterDefinition("PROCESS", 15),
	  new SapRfcStringParameterDefinition("EXIT_SFX", 3),
	  new SapRfcStringParameterDefinition("NEXT_FUNC", 15),
	  new SapRfcStringParameterDefinition("V_EXIT_SFX", 3),
	  new SapRfcStringParameterDefinition("V_RC1", 3),
	  new SapRfcStringParameterDefinition("V_RC2", 3),
	  new SapRfcStringParameterDefinition("V_RC3", 3),
	  new SapRfcStringParameterDefinition("SAVE_SESS", 1),
	  new SapRfcStringParameterDefinition("REST_SESS", 1),
	  new SapRfcStringParameterDefinition("SAVE_ID", 3),
	  new SapRfcStringParameterDefinition("REST_GV", 1),
	  new SapRfcStringParameterDefinition("LOGOFF", 1),
	  new SapRfcStringParameterDefinition("POSTLCLSAP", 1),
	  new SapRfcStringParameterDefinition("LOCAL", 1),
	  new SapRfcStringParameterDefinition("STRANDFWD", 1),
	  new SapRfcStringParameterDefinition("JAVA_EXIT", 1),
	  new SapRfcStringParameterDefinition("JAVAVEXIT", 1),
	  new SapRfcStringParameterDefinition("JAVAEXITCP", 1),
	  new SapRfcStringParameterDefinition("JAVAVEXITC", 1),
	  new SapRfcStringParameterDefinition("OK_MSG", 79),
	  new SapRfcStringParameterDefinition("INONFORMAT", 1),
	  new SapRfcStringParameterDefinition("CONFIRMIND", 1),
	  new SapRfcStringParameterDefinition("CONFIRMMSG", 40),
	  new SapRfcStringParameterDefinition("OK_POP_UP", 1),
	  new SapRfcStringParameterDefinition("RSTFMTEXIT", 1),
	  new SapRfcStringParameterDefinition("POSTIGNORE", 1) };
	/**
	 * EVENT_DEFINITION has 30 fields, at positions 0 to 29. APPID and VERID lead at 0 and 1, as
	 * they do in FUNCTION_DEFINITION and FUNCTION_KEY_DEFINITION, so FUNCTION is at 2 in all three
	 * lists.
	 */
	private final static int eventAppIdIndex = 0;
	private final static int eventVerIdIndex = 1;
	private final static int eventFunctionIndex = 2;
	private final static int eventActionIndex = 3;
	private final static int eventProcessIndex = 4;
	private final static int eventExitSfxIndex = 5;
	private final static int eventNextFuncIndex = 6;
	private final static int eventVExitSfxIndex = 7;
	private final static int eventVRc1Index = 8;
	private final static int eventVRc2Index = 9;
	private final static int eventVRc3Index = 10;
	private final static int eventSaveSessIndex = 11;
	private final static int eventRestSessIndex = 12;
	private final static int eventSaveIdIndex = 13;
	private final static int eventRestGvIndex = 14;
	private final static int eventLogoffIndex = 15;
	private final static int eventPostLclSapIndex = 16;
	private final static int eventLocalIndex = 17;
	private final static int eventStrandFwdIndex = 18;
	private final static int eventJavaExitIndex = 19;
	private final static int eventJavaVExitIndex = 20;
	private final static int eventJavaExitCpIndex = 21;
	private final static int eventJavaVExitCIndex = 22;
	private final static int eventOkMsgIndex = 23;
	private final static int eventInonFormatIndex = 24;
	private final static int eventConfirmIndIndex = 25;
	private final static int eventConfirmMsgIndex = 26;
	private final static int eventOkPopUpIndex = 27;
	private final static int eventRstFmtExitIndex = 28;
	private final static int eventPostIgnoreIndex = 29;

	/* Exit definition */
	public static SapRfcParameterDefinition[] EXIT_DEFINITION =
	{ new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("PROCESS", 15),
	  new SapRfcStringParameterDefinition("EXIT_SFX", 3),
	  new SapRfcStringParameterDefinition("EXIT_DESC", 40),
	  new SapRfcStringParameterDefinition("JAVA_EXIT", 1),
	  new SapRfcStringParameterDefinition("JAVAEXITCP", 1),
	  new SapRfcStringParameterDefinition("JAVA_CLASS", 32),
	  new SapRfcStringParameterDefinition("DONTGENCDE", 1),
	  new SapRfcStringParameterDefinition("NODBCOMMIT", 1),
	  new SapRfcStringParameterDefinition("NOABAP", 1),
	  new SapRfcStringParameterDefinition("ABAP_NAME", 40),
	  new SapRfcStringParameterDefinition("ECS_API", 1),
	  new SapRfcStringParameterDefinition("ECS_ASYNC", 1),
	  new SapRfcStringParameterDefinition("ECS_NAME", 20),
	  new SapRfcStringParameterDefinition("ECS_REPL", 1),
	  new SapRfcStringParameterDefinition("OBJ_TYPE", 15),
	  new SapRfcStringParameterDefinition("OBJ_NAME", 40),
	  new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3) };
	/**
	 * In EXIT_DEFINITION, APPID and VERID come last, at 17 and 18. Code that assumes they sit at 0
	 * and 1, as in the event and function lists, would read FUNCTION and PROCESS instead.
	 */
	private final static int exitFunctionIndex = 0;
	private final static int exitProcessIndex = 1;
	private final static int exitExitSfxIndex = 2;
	private final static int exitExitDescIndex = 3;
	private final static int exitJavaExitIndex = 4;
	private final static int exitJavaExitCpIndex = 5;
	private final static int exitJavaClassIndex = 6;
	private final static int exitDontGenCdeIndex = 7;
	private final static int exitNoDbCommitIndex = 8;
	private final static int exitNoAbapIndex = 9;
	private final static int exitAbapNameIndex = 10;
	private final static int exitEcsApiIndex = 11;
	private final static int exitEcsAsyncIndex = 12;
	private final static int exitEcsNameIndex = 13;
	private final static int exitEcsReplIndex = 14;
	private final static int exitObjTypeIndex = 15;
	private final static int exitObjNameIndex = 16;
	private final static int exitAppIdIndex = 17;
	private final static int exitVerIdIndex = 18;

	/* Exit definition keyed by application and version */
	public static SapRfcParameterDefinition[] EXITP_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3),
	  new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("PROCESS", 15),
	  new SapRfcStringParameterDefinition("EXIT_SFX", 3),
	  new SapRfcStringParameterDefinition("EXIT_DESC", 40),
	  new SapRfcStringParameterDefinition("JAVA_EXIT", 1),
	  new SapRfcStringParameterDefinition("JAVAEXITCP", 1),
	  new SapRfcStringParameterDefinition("JAVA_CLASS", 32),
	  new SapRfcStringParameterDefinition("DONTGENCDE", 1),
	  new SapRfcStringParameterDefinition("NODBCOMMIT", 1),
	  new SapRfcStringParameterDefinition("NOABAP", 1),
	  new SapRfcStringParameterDefinition("ABAP_NAME", 40),
	  new SapRfcStringParameterDefinition("ECS_API", 1),
	  new SapRfcStringParameterDefinition("ECS_ASYNC", 1),
	  new SapRfcStringParameterDefinition("ECS_NAME", 20),
	  new SapRfcStringParameterDefinition("ECS_REPL", 1),
	  new SapRfcStringParameterDefinition("OBJ_TYPE", 15),
	  new SapRfcStringParameterDefinition("OBJ_NAME", 40) };
	/**
	 * EXITP_DEFINITION has the same fields as EXIT_DEFINITION, but APPID and VERID move from the
	 * end to the front. Every other field therefore sits two places later here: FUNCTION is 0 in
	 * EXIT_DEFINITION and 2 here, and OBJ_NAME is 16 there and 18 here. Constants from one list
	 * must not be used to index the other.
	 */
	private final static int exitpAppIdIndex = 0;
	private final static int exitpVerIdIndex = 1;
	private final static int exitpFunctionIndex = 2;
	private final static int exitpProcessIndex = 3;
	private final static int exitpExitSfxIndex = 4;
	private final static int exitpExitDescIndex = 5;
	private final static int exitpJavaExitIndex = 6;
	private final static int exitpJavaExitCpIndex = 7;
	private final static int exitpJavaClassIndex = 8;
	private final static int exitpDontGenCdeIndex = 9;
	private final static int exitpNoDbCommitIndex = 10;
	private final static int exitpNoAbapIndex = 11;
	private final static int exitpAbapNameIndex = 12;
	private final static int exitpEcsApiIndex = 13;
	private final static int exitpEcsAsyncIndex = 14;
	private final static int exitpEcsNameIndex = 15;
	private final static int exitpEcsReplIndex = 16;
	private final static int exitpObjTypeIndex = 17;
	private final static int exitpObjNameIndex = 18;

	/* Function definition */
	public static SapRfcParameterDefinition[] FUNCTION_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3),
	  new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("TITLE", 80),
	  new SapRfcStringParameterDefinition("SAVE_SESS", 1),
	  new SapRfcStringParameterDefinition("REST_SESS", 1),
	  new SapRfcStringParameterDefinition("SAVE_ID", 3),
	  new SapRfcStringParameterDefinition("FORMATEXIT", 3),
	  new SapRfcStringParameterDefinition("REST_GV", 1),
	  new SapRfcStringParameterDefinition("LOCAL", 1),
	  new SapRfcStringParameterDefinition("STRANDFWD", 1),
	  new SapRfcStringParameterDefinition("STANDALONE", 1),
	  new SapRfcIntegerParameterDefinition("UNUSED1", 4),
	  new SapRfcStringParameterDefinition("TIMESTAMP", 14),
	  new SapRfcIntegerParameterDefinition("TEXT_ID", 10),
	  new SapRfcStringParameterDefinition("BCOLOUR_ID", 10) };
	/**
	 * FUNCTION_DEFINITION has 16 fields, at positions 0 to 15. TITLE at 3 is 80 wide, the same
	 * width as TITLE in the header list.
	 */
	private final static int functionAppIdIndex = 0;
	private final static int functionVerIdIndex = 1;
	private final static int functionFunctionIndex = 2;
	private final static int functionTitleIndex = 3;
	private final static int functionSaveSessIndex = 4;
	private final static int functionRestSessIndex = 5;
	private final static int functionSaveIdIndex = 6;
	private final static int functionFormatExitIndex = 7;
	private final static int functionRestGvIndex = 8;
	private final static int functionLocalIndex = 9;
	private final static int functionStrandFwdIndex = 10;
	private final static int functionStandaloneIndex = 11;
	/**
	 * UNUSED1 holds position 12 so that TIMESTAMP, TEXT_ID and BCOLOUR_ID stay at 13, 14 and 15.
	 * Dropping that entry from FUNCTION_DEFINITION would shift all three down by one, and these
	 * constants would then point one slot past their fields.
	 */
	private final static int functionUnused1Index = 12;
	private final static int functionTimestampIndex = 13;
	private final static int functionTextIdIndex = 14;
	private final static int functionBColourIdIndex = 15;

	/* Function key definition */
	public static SapRfcParameterDefinition[] FUNCTION_KEY_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
	  new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("FKEY", 15),
	  new SapRfcStringParameterDefinition("ACTION", 15),
	  new SapRfcStringParameterDefinition("ACTIVATED", 1),
	  new SapRfcStringParameterDefinition("SHOW", 1),
	  new SapRfcStringParameterDefinition("FKEY_TEXT", 15),
	  new SapRfcStringParameterDefinition("MENU_GROUP", 15),
	  new SapRfcIntegerParameterDefinition("MENU_SEQUENCE", 3) };
	/**
	 * FUNCTION_KEY_DEFINITION has ten fields, at positions 0 to 9. MENU_SEQUENCE is the only
	 * integer after the leading APPID and VERID.
	 */
	private final static int functionKeyAppIdIndex = 0;
	private final static int functionKeyVerIdIndex = 1;
	private final static int functionKeyFunctionIndex = 2;
	private final static int functionKeyFkeyIndex = 3;
	private final static int functionKeyActionIndex = 4;
	private final static int functionKeyActivatedIndex = 5;
	private final static int functionKeyShowIndex = 6;
	private final static int functionKeyFkeyTextIndex = 7;
	private final static int functionKeyMenuGroupIndex = 8;
	private final static int functionKeyMenuSequenceIndex = 9;

	/* Gateway connection information */
	public static SapRfcParameterDefinition[] GATEWAY_INFO_DEFINITION =
	{ new SapRfcStringParameterDefinition("SERVER_ID", 32),
	  new SapRfcStringParameterDefinition("SERVER_GROUP", 32),
	  new SapRfcStringParameterDefinition("SERVER_TYPE", 3),
	  new SapRfcStringParameterDefinition("SERVER_PORT", 8) };
	/**
	 * These positions follow GATEWAY_INFO_DEFINITION, where SERVER_ID comes first. They do not
	 * follow the relay list below, which starts with SERVER_TYPE.
	 */
	private final static int gatewayInfoServerIdIndex = 0;
	private final static int gatewayInfoServerGroupIndex = 1;
	private final static int gatewayInfoServerTypeIndex = 2;
	private final static int gatewayInfoServerPortIndex = 3;

	/* Gateway relay connection definition */
	public static SapRfcParameterDefinition[] GATEWAY_RELAY_CONNECTIONS_DEFINITION =
	{ new SapRfcStringParameterDefinition("SERVER_TYPE", 3),
	  new SapRfcStringParameterDefinition("SERVER_GROUP", 32),
	  new SapRfcStringParameterDefinition("SERVER_ID", 32),
	  new SapRfcIntegerParameterDefinition("RELAY_PORT", 8) };
	/**
	 * The first three fields come in the reverse order of GATEWAY_INFO_DEFINITION. SERVER_TYPE is
	 * 0 here but 2 there, and SERVER_ID is 2 here but 0 there. The port is also different: here it
	 * is an integer field named RELAY_PORT, while the info list has the string field SERVER_PORT.
	 */
	private final static int gatewayRelayServerTypeIndex = 0;
	private final static int gatewayRelayServerGroupIndex = 1;
	private final static int gatewayRelayServerIdIndex = 2;
	private final static int gatewayRelayPortIndex = 3;

	/* Header definition */
	public static SapRfcParameterDefinition[] HEADER_INFO_DEFINITION =
	{ new SapRfcStringParameterDefinition("USERID", 12),
	  new SapRfcStringParameterDefinition("PASSWORD", 8),
	  new SapRfcStringParameterDefinition("WERKS", 4),
	  new SapRfcStringParameterDefinition("FUNCTION", 15),
	  new SapRfcStringParameterDefinition("PROCESS", 15),
	  new SapRfcStringParameterDefinition("ACTION", 15),
	  new SapRfcStringParameterDefinition("EXITSFX", 3),
	  new SapRfcStringParameterDefinition("VEXITSFX", 3),
	  new SapRfcStringParameterDefinition("VRC1", 3),
	  new SapRfcStringParameterDefinition("VRC2", 3),
	  new SapRfcStringParameterDefinition("VRC3", 3),
	  new SapRfcStringParameterDefinition("NEXTFUNC", 15),
	  new SapRfcIntegerParameterDefinition("SYSDATE", 8),
	  new SapRfcIntegerParameterDefinition("SYSTIME", 6),
	  new SapRfcStringParameterDefinition("INTERNAL1", 1),
	  new SapRfcStringParameterDefinition("INTERNAL2", 1),
	  new SapRfcStringParameterDefinition("INTERNAL3", 1),
	  new SapRfcStringParameterDefinition("INTERNAL4", 1),
	  new SapRfcStringParameterDefinition("TITLE", 80),
	  new SapRfcStringParameterDefinition("RC", 3),
	  new SapRfcStringParameterDefinition("MSG", 79),
	  new SapRfcStringParameterDefinition("INTERNAL5", 32),
	  new SapRfcIntegerParameterDefinition("TOTALCALL", 8),
	  new SapRfcIntegerParameterDefinition("SESSIONID", 8),
	  new SapRfcIntegerParameterDefinition("TOTALLINE", 3),
	  new SapRfcIntegerParameterDefinition("TOTALCOLS", 3),
	  new SapRfcIntegerParameterDefinition("STARTDATE", 8),
	  new SapRfcIntegerParameterDefinition("STARTTIME", 6),
	  new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3),
	  new SapRfcStringParameterDefinition("SVVERSION", 8),
	  new SapRfcStringParameterDefinition("CLVERSION", 8),
	  new SapRfcStringParameterDefinition("WORKAREA", 8),
	  new SapRfcStringParameterDefinition("CLPID", 15),
	  new SapRfcIntegerParameterDefinition("TRACECOUNT", 8),
	  new SapRfcIntegerParameterDefinition("DEVID", 3),
	  new SapRfcStringParameterDefinition("CLSESSIONID", 20),
	  new SapRfcStringParameterDefinition("STRANDFWD", 1),
	  new SapRfcStringParameterDefinition("POSTLCLSAP", 1),
	  new SapRfcStringParameterDefinition("VTISERVER", 15),
	  new SapRfcStringParameterDefinition("CACHESESSN", 1),
	  new SapRfcStringParameterDefinition("NOHEADER", 1),
	  new SapRfcStringParameterDefinition("NOFOOTER", 1),
	  new SapRfcStringParameterDefinition("NOFRAME", 1),
	  new SapRfcStringParameterDefinition("NOINPDTFMT", 1),
	  new SapRfcStringParameterDefinition("NOINPTMFMT", 1),
	  new SapRfcStringParameterDefinition("CLIPADDR", 15),
	  new SapRfcStringParameterDefinition("CLHOST", 15),
	  new SapRfcStringParameterDefinition("POPUPMSG", 1),
	  new SapRfcStringParameterDefinition("SERVGROUP", 32),
	  new SapRfcStringParameterDefinition("DONTFORMAT", 1),
	  new SapRfcStringParameterDefinition("DONTCONVERT", 1),
	  new SapRfcStringParameterDefinition("SHAREVDATA", 1) };
	/**
	 * HEADER_INFO_DEFINITION has 53 entries, at positions 0 to 52, and each constant below must
	 * equal the position of its field. The constants refer to fields by position alone. Inserting
	 * or moving an entry in the array shifts every later field, so all constants from that point
	 * on must be renumbered along with it.
	 */
	private final static int headerUserIdIndex = 0;
	private final static int headerPasswordIndex = 1;
	private final static int headerWerksIndex = 2;
	private final static int headerFunctionIndex = 3;
	private final static int headerProcessIndex = 4;
	private final static int headerActionIndex = 5;
	private final static int headerExitSfxIndex = 6;
	private final static int headerVExitSfxIndex = 7;
	private final static int headerVrc1Index = 8;
	private final static int headerVrc2Index = 9;
	private final static int headerVrc3Index = 10;
	private final static int headerNextFuncIndex = 11;
	private final static int headerSysDateIndex = 12;
	private final static int headerSysTimeIndex = 13;
	private final static int headerInternal1Index = 14;
	private final static int headerInternal2Index = 15;
	private final static int headerInternal3Index = 16;
	private final static int headerInternal4Index = 17;
	private final static int headerTitleIndex = 18;
	private final static int headerRcIndex = 19;
	private final static int headerMsgIndex = 20;
	private final static int headerInternal5Index = 21;
	private final static int headerTotalCallIndex = 22;
	private final static int headerSessionIdIndex = 23;
	private final static int headerTotalLineIndex = 24;
	private final static int headerTotalColsIndex = 25;
	private final static int headerStartDateIndex = 26;
	private final static int headerStartTimeIndex = 27;
	private final static int headerAppIdIndex = 28;
	private final static int headerVerIdIndex = 29; 
	private final static int headerSvVersionIndex = 30;
	private final static int headerClVersionIndex = 31;
	private final static int headerWorkAreaIndex = 32;
	private final static int headerClPidIndex = 33;
	private final static int headerTraceCountIndex = 34;
	private final static int headerDevIdIndex = 35;
	private final static int headerClSessionIdIndex = 36;
	private final static int headerHeaderStrandFwdIndex = 37;
	private final static int headerPostLclSapIndex = 38;
	private final static int headerVtiServerIndex = 39;
	private final static int headerCacheSessnIndex = 40;
	/**
	 * The constants here do not run in value order. NOFOOTER is at position 42, after NOHEADER at
	 * 41, and NOFRAME continues at 43.
	 */
	private final static int headerNoFooterIndex = 42;
	private final static int headerLength = 41;
	private final static int headerNoFrameIndex = 43;
	private final static int headerNoInpDtFmtIndex = 44;
	private final static int headerNoInpTmFmtIndex = 45;
	private final static int headerClIpAddrIndex = 46;
	private final static int headerClHostIndex = 47;
	private final static int headerPopUpMsgIndex = 48;
	private final static int headerServGroupIndex = 49;
	private final static int headerDontFormatIndex = 50;
	private final static int headerDontConvertIndex = 51;
	private final static int headerShareVDataIndex = 52;

}
