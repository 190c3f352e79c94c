/*
 * Translates between VTI objects and the parameters, structures and tables of SAP RFC host calls.
 * The public definition arrays lay out each structure or table row as ordered fields with widths,
 * and the private constants record zero-based positions in them; the methods address fields by
 * position. Each _Send method builds the request and result objects and stores them in three
 * ObjectHandles, and the matching _Receive method reads the filled objects back by array index, so
 * both sides must keep the same table order. Text longer than a 40-character field travels
 * separately through an object header table and a buffer of 128-character rows, found by key,
 * offset and length.
 */
package au.com.velvaza.vti;
import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.handle.IntegerHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.saprfc.SapRfcBinaryParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameterDefinition;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.socket.Port;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.StringUtil;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Internal class which stores the VTI host parameter definitions 
 * and various constants for RFC parameter handling.
 */
/**
 * This is a VtiHost Class containing parameter definitions.
 */
/**
 * The VtiHostParameters class contains static methods that convert between VtiHostClientInterface transfer parameters
 * and host specific parameters such as SAP R/3 Remote Function Call (RFC) parameters.
 */
/***********************************************************************
 * Provides for host-optimized communication between ECS and
 * VTI. Each RFC parameter/table/structure is represented as an array
 * of {@link SapRfcParameterDefinition parameter definition} or
 * {@link au.com.velvaza.ecssdk.saprfc.SapRfcStructureDefinition
 * structure definition} elements. On the {@link #sendXXX} methods
 * ECS will use the definition to create the parameter, table and
 * structure objects for the RFC request; similarly on the {@link #receiveXXX}
 * methods ECS will use the definition to copy the received parameter, table
 * and structure attribute values into {@link VtiObject} objects before returning
 * them as a result to the {@link VtiClientInterface client}.
 ***********************************************************************/
/**
 * An instance of this class provides parameters for
 * calls to the VTI Host Interface session RFCs.
 *
 */
public final class VtiHostParameters {

	/* Application definition */
	public static SapRfcParameterDefinition[] APPLICATION_DEFINITION = 
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcStringParameterDefinition("APPDS", 40) };
	/**
	 * Positions count from zero in declaration order, so APPID is entry 0 and APPDS entry 1 of
	 * APPLICATION_DEFINITION. Inserting or reordering entries in the definition shifts every later
	 * position, and each constant has to move with its entry or it will name a different column.
	 */
	private final static int applicationAppIdIndex = 0;
	private final static int applicationAppDsIndex = 1;

	/* Application version definition */
	public static SapRfcParameterDefinition[] APPLICATION_VERSION_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("APPID", 3),
	  new SapRfcIntegerParameterDefinition("VERID", 3) };
	/**
	 * APPID and VERID of APPLICATION_VERSION_DEFINITION sit at 0 and 1. selectDefinitions_Send
	 * fills the single IT_APPLN_VERS row through these same two positions with the requested
	 * application and version numbers, and that row is the only input row of the definitions
	 * request.
	 */
	private final static int applicationVersionAppIdIndex = 0;
	private final static int applicationVersionVerIdIndex = 1;

	/* Binary file data transfer */
	private static final int binaryDataMaxSize = 254;
//	Binary File Data Definition
	/**
	 * DATA is declared one wider than binaryDataMaxSize, so its width is 254 + 1 = 255. The width
	 * is built from that constant, so changing binaryDataMaxSize changes this definition too.
	 * DATA is 255 bytes wide to hold one upload chunk. LENGTH gives how many of those bytes are
	 * used.
	 */
	public static SapRfcParameterDefinition[] BINARY_FILE_DATA_DEFINITION =
	{ new SapRfcIntegerParameterDefinition("LENGTH", 10),
	  new SapRfcBinaryParameterDefinition("DATA", binaryDataMaxSize + 1) };
	/**
	 * LENGTH at 0 and DATA at 1 are the two columns that uploadBinaryData_Send writes and
	 * selectBinaryData_Receive reads in each IT_FILED row. LENGTH counts the meaningful bytes or
	 * characters in DATA, and both methods handle no more than that count, so padding past LENGTH
	 * is never part of the file content.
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
	 * BINARY_FILE_DEFINITION has sixteen entries at positions 0 to 15. uploadBinaryData_Send
	 * writes all sixteen by literal position and selectBinaryData_Receive reads every position
	 * except 10 and 11, so a reordering of the definition has to be mirrored in both methods as
	 * well as in these constants.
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
	 * COLOR_DEFINITION has five entries at 0 to 4. The colour loop in selectDefinitions_Receive
	 * reads positions 0 to 4 of each IT_COLOUR row, taking 2 and 3 as integers, which matches the
	 * two integer definitions SAPCOLOUR and VT220COLOUR at those positions.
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
	 * EVENT_DEFINITION has thirty entries at positions 0 to 29. function_Receive compares position
	 * 2, the FUNCTION column, with the function id to select event rows and then reads positions 3
	 * to 7 and 11 to 29 of each selected row; positions 0, 1, 8, 9 and 10 are not read there.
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
	 * EXIT_DEFINITION has nineteen entries at 0 to 18, with FUNCTION first. function_Receive
	 * compares position 0 with the function id to select exit rows and reads positions 1 to 16 of
	 * each selected row; the APPID and VERID columns at 17 and 18 are not read there.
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
	 * EXITP_DEFINITION carries the same nineteen field names as EXIT_DEFINITION but puts APPID and
	 * VERID first, so every other field sits two positions higher than in EXIT_DEFINITION.
	 * selectFunctionData_Receive copies rows between the two layouts by field name rather than by
	 * position, which the shift does not affect.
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
	 * FUNCTION_DEFINITION has sixteen entries at 0 to 15. The function loop in
	 * selectDefinitions_Receive reads IT_FUNC rows at positions 2 to 11 and 13 to 15; position 2
	 * gives the trimmed function id that the detail loaders later compare against, and position 12
	 * is not read.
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
	 * FUNCTION_KEY_DEFINITION has ten entries at 0 to 9. processSessionRequest_Send writes all ten
	 * for every key, sending SHOW at position 6 as "Y" or "N", while function_Receive treats
	 * position 6 as set when it reads either "Y" or "X".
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
	 * GATEWAY_INFO_DEFINITION has four entries at 0 to 3. relayConnections_Send fills 0 and 1 from
	 * VtiServer and 2 with the literal "VTI", leaving SERVER_PORT at 3 unset; the I_GATEWAY_INFO
	 * structures that several senders add for XML clients are sent with no position set at all.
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
	 * GATEWAY_RELAY_CONNECTIONS_DEFINITION has four entries at 0 to 3. Each IT_GWYRL row built by
	 * relayConnections_Send carries a connection's type, group and id at 0 to 2 and the relay port
	 * number at 3, in that order, which differs from the id-first order of
	 * GATEWAY_INFO_DEFINITION.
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
	 * HEADER_INFO_DEFINITION has 53 entries at positions 0 to 52, the range that
	 * processSessionRequest_Send writes into P_HEAD. Of those, positions 14 to 17 and 21 are not
	 * written by that method and keep whatever a new structure holds.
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
	 * Positions of the six HEARTBEAT_COMMAND_DEFINITION columns. heartbeat_Send writes each
	 * IT_COMMAND row across positions 0 to 5, and heartbeat_Receive reads the same six positions
	 * back, taking 0 as an integer and trimming the five text columns before building a
	 * VtiHeartbeatCommand.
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
	 * Positions within HEARTBEAT_INFO_DEFINITION, which has eighteen entries at 0 to 17.
	 * heartbeat_Send fills every one of them, FILLER only when bytes are available, while
	 * heartbeat_Receive reads just positions 0 and 13 from the returned structure.
	 */
	private static final int SERVERTYPE_INDEX = 1;
	private static final int SERVERVERSION_INDEX = 2;
	private static final int HOSTADDR_INDEX = 3;
	private static final int RAWADDR_INDEX = 4;
	private static final int CMDPORT_INDEX = 5;
	private static final int STARTDATE_INDEX = 6;
	private static final int STARTTIME_INDEX = 7;
	private static final int HBDATE_INDEX = 8;
	private static final int HBTIME_INDEX = 9;
	private static final int HBINTVL_INDEX = 10;
	private static final int HBCOUNT_INDEX = 11;
	private static final int HTTPPORT_INDEX = 12;
	private static final int SERVGROUP_INDEX = 13;
	private static final int ERRORCNT_INDEX = 14;
	private static final int WARNCNT_INDEX = 15;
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
	 * CHECK_NAME at 0 and INDEX_ID at 1. The index loop in selectDefinitions_Receive compares
	 * position 0 with the LDB table name to find the table's index rows and takes position 1,
	 * trimmed, as the name of each VtiLdbIndex it creates.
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
	 * Positions in LDB_INDEX_FIELD_DEFINITION. Index field rows are matched at 0 on the table name
	 * and at 1 on the index name, so both must equal the current table and index; position 2 then
	 * names the field and position 3 gives its integer sequence within the index.
	 */
	private static final int FM_INDEX_ID_INDEX = 1;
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
	 * LDB_MAP_DEFINITION has 38 entries at positions 0 to 37, which is the range ldbMap_Receive
	 * reads from one map row. function_Receive also compares positions 2 and 3 to choose rows and
	 * reads 4 and 5 as the keys that pair a map with its field rows.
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
	private static final int EXCPT_MSG_INDEX = 11; 
	private static final int EXCPT_RC_INDEX = 12; 
	private static final int EXCPTCURSR_INDEX = 13; 
	private static final int SAP_ONLY_INDEX = 14; 
	private static final int LOCAL_ONLY_INDEX = 15; 
	private static final int OK_MSG_INDEX = 16; 
	private static final int OK_CURSOR_INDEX = 17; 
	private static final int OK_CLEAR_INDEX = 18; 
	private static final int ONLYIFVAL_INDEX = 19; 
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
	private static final int TBLCHKBOX_INDEX = 30; 
	private static final int MAP_INDEXID_INDEX = 31; 
	private static final int MAP_OKCOMMIT_INDEX = 32; 
	private static final int MAP_EXCOMMIT_INDEX = 33; 
	private static final int MAP_NO_CHECK_INDEX = 34; 
	private static final int MAP_OK_POP_UP_INDEX = 35; 
	private static final int MAP_EX_POP_UP_INDEX = 36; 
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
	 * LDB_MAP_FIELD_DEFINITION has nineteen entries at 0 to 18. A field row joins a map when
	 * positions 2 to 5 match the map's function id, event or screen id, table name and sequence;
	 * ldbMapField_Receive then reads positions 6 to 18 of that row.
	 */
	private static final int MAPFIELD_VERID_INDEX = 1; 
	private static final int MAPFIELD_FUNCTION_INDEX = 2; 
	private static final int MAPFIELD_ACTION_INDEX = 3; 
	private static final int MAPFIELD_CHECK_NAME_INDEX = 4;
	private static final int MAPFIELD_PROCS_SQCE_INDEX = 5; 
	private static final int SCRN_FIELD_INDEX = 6; 
	private static final int CHECK_FIELD_INDEX = 7; 
	private static final int IN_OUT_IND_INDEX = 8; 
	private static final int SUBSTR_OFF_INDEX = 9; 
	private static final int SUBSTR_LEN_INDEX = 10; 
	private static final int SQLOPERATR_INDEX = 11; 
	private static final int DEFAULTVAL_INDEX = 12; 
	private static final int SETIF_INIT_INDEX = 13; 
	private static final int MAPFIELD_ONLYIFVAL_INDEX = 14; 
	private static final int ORDER_BY_INDEX = 15; 
	private static final int NRO_ID_INDEX = 16; 
	private static final int OPSQLWHERE_INDEX = 17; 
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
	 * LDB_TABLE_DEFINITION has 59 entries at positions 0 to 58. The LDB table loop in
	 * selectDefinitions_Receive groups field and index rows by position 0, compares position 12
	 * with the stored table's time stamp and reads scattered positions up to 58 for a rebuilt
	 * table.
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
	 * Positions in LDB_TABLE_FIELD_DEFINITION. Field rows are grouped by the table name at
	 * position 0, and the loader in selectDefinitions_Receive reads positions 1 to 7, 9 and 10 of
	 * each matching row, keeping position 3 with its padding; position 8 is not read.
	 */
	private static final int TABLE_ROW_FIELD_ID_INDEX = 1;	 
	private static final int TABLE_ROW_FIELD_DESC_INDEX = 2; 
	private static final int TABLE_ROW_FIELD_TYPE_INDEX = 3; 
	private static final int TABLE_ROW_LENGTH_INDEX = 4; 
	private static final int TABLE_ROW_DECIMALS_INDEX = 5;
	private static final int TABLE_ROW_FIELD_SEQ_INDEX = 6;
	private static final int TABLE_ROW_KEY_SEQ_INDEX = 7;
	private static final int TABLE_ROW_DB_OFFSET_INDEX = 8;
	private static final int TABLE_ROW_LOWERCASE_INDEX = 9;
	private static final int TABLE_ROW_ENCRYPT_INDEX = 10;

	/**
	 * Width of the single DATA128 column. It equals the 128-character chunk size used when
	 * ldbProcess_Send and processSessionRequest_Send split their object buffers, and
	 * processSessionRequest_Receive sizes its rebuild buffer at 128 characters per row, so keeping
	 * them equal lets each chunk fill exactly one DATA128 value.
	 */
	private static final int OBJECT_DATA_DATA128_LENGTH = 128;

//	Object Data Definition
	//Object Data Definition - used in object download and uploads.
	// note the row size is set to 128.
	public static SapRfcParameterDefinition[] OBJECT_DATA_DEFINITION = {
		new SapRfcStringParameterDefinition("DATA128", OBJECT_DATA_DATA128_LENGTH) //data 128 character segment of object data
		};
	
	/**
	 * Publishes the row width so callers can size or split object data without reading the
	 * definition; because it is built from OBJECT_DATA_DATA128_LENGTH it follows any change to
	 * that width automatically.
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
	 * Positions in OBJECT_HEADER_DEFINITION, whose five widths 40 + 1 + 1 + 10 + 10 add up to 62,
	 * the value of OBJECT_HEADER_ROW_SIZE. Senders put the lookup key at 0, a type letter at 1, an
	 * optional "X" at 2 and the offset and length into the object buffer at 3 and 4; receivers
	 * match on 0 and 1 and read 3 and 4.
	 */
	private static final int OBJECT_HEADER_OBJECT_TYPE_INDEX = 1;
	private static final int OBJECT_HEADER_HEX_MODE_INDEX = 2;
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
	 * PACKAGE_DEFINITION has eight entries at 0 to 7. selectPackages_Receive reads all eight
	 * positions of each IT_PKGH row, taking 0 and 5 as integers, keeping 4 untrimmed and comparing
	 * 7 with "X"; the other text positions are trimmed.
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
	 * PACKAGE_BINARY_FILE_DEFINITION has five entries at 0 to 4. selectPackage_Receive reads
	 * positions 1 to 4 of each IT_PKGF row and takes the package number from the VtiPackage it was
	 * given instead of from position 0.
	 */
	private static final int PACKAGE_BINARY_FILE_NAME_INDEX = 1; // file name
	private static final int PACKAGE_BINARY_FILE_VERSN_INDEX = 2; // file version
	private static final int PACKAGE_BINARY_FILE_SEQNO_INDEX = 3; // file sequence
	private static final int PACKAGE_BINARY_FILE_LOCATN_INDEX = 4; // file location	
	

  /**
   * This is a screen line definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_LINE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcIntegerParameterDefinition("LINE", 3),
      new SapRfcIntegerParameterDefinition("START_COL", 3),
      new SapRfcIntegerParameterDefinition("LENGTH", 3),
      new SapRfcStringParameterDefinition("FIELD_ID", 15),
      new SapRfcStringParameterDefinition("IN_OUT_IND", 1),
      new SapRfcStringParameterDefinition("CURSOR_POS", 1),
      new SapRfcStringParameterDefinition("FIELD_TYPE", 1),
      new SapRfcStringParameterDefinition("FIELD_FILL", 1),
      new SapRfcStringParameterDefinition("FIELD_VAL", 40),
      new SapRfcStringParameterDefinition("ENTER_FKEY", 15),
      new SapRfcStringParameterDefinition("PID", 3),
      new SapRfcStringParameterDefinition("GET_PID", 1),
      new SapRfcStringParameterDefinition("SET_PID", 1),
      new SapRfcStringParameterDefinition("NO_CLEAR", 1),
      new SapRfcStringParameterDefinition("CONVEXIT", 5),
      new SapRfcStringParameterDefinition("FIELDEXIT", 3),
      new SapRfcStringParameterDefinition("GFIELD", 15),
      new SapRfcStringParameterDefinition("MANDATORY", 1),
      new SapRfcIntegerParameterDefinition("SUBSTR_OFF", 3),
      new SapRfcIntegerParameterDefinition("SUBSTR_LEN", 3),
      new SapRfcIntegerParameterDefinition("SHIFT_LEFT", 3),
      new SapRfcIntegerParameterDefinition("SHIFT_RGHT", 3),
      new SapRfcStringParameterDefinition("LEFT_JTY", 1),
      new SapRfcStringParameterDefinition("RIGHT_JTY", 1),
      new SapRfcStringParameterDefinition("PARENT_ID", 8),
      new SapRfcIntegerParameterDefinition("DECIMALS", 1),
      new SapRfcStringParameterDefinition("CHECK_NAME", 32),
      new SapRfcStringParameterDefinition("VALUE_ID", 15),
      new SapRfcStringParameterDefinition("LIST_BOX", 1),
      new SapRfcStringParameterDefinition("ACTIVATED", 1),
      new SapRfcStringParameterDefinition("TOGGLE", 1),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_ROW", 2),
      new SapRfcIntegerParameterDefinition("TABLE_LIN", 2),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcIntegerParameterDefinition("STYLE_NUM", 4),
      new SapRfcStringParameterDefinition("DYNAMICTXT", 1),
      new SapRfcIntegerParameterDefinition("END_LINE", 3),
      new SapRfcIntegerParameterDefinition("END_COL", 3),
      new SapRfcIntegerParameterDefinition("MAX_LENGTH", 3),
      new SapRfcStringParameterDefinition("NO_BORDER", 1),
      new SapRfcStringParameterDefinition("NO_CHECK", 1),
      new SapRfcIntegerParameterDefinition("LISTSIZE", 3),
      new SapRfcStringParameterDefinition("HIDE", 1),
      new SapRfcStringParameterDefinition("AID_TYPE", 3),
      new SapRfcStringParameterDefinition("RECALCDFLT", 1),
      new SapRfcStringParameterDefinition("SCALE", 1),
      new SapRfcStringParameterDefinition("HORIALIGN", 1),
      new SapRfcStringParameterDefinition("VERTALIGN", 1),
      new SapRfcStringParameterDefinition("ASPECRATIO", 1),
      new SapRfcStringParameterDefinition("SIGNED", 1),
      new SapRfcStringParameterDefinition("LOWERCASE", 1),
      new SapRfcStringParameterDefinition("AID_FKEY", 15),
      new SapRfcIntegerParameterDefinition("TEXT_ID", 10),
      new SapRfcStringParameterDefinition("COLOUR_ID", 10),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1),
      new SapRfcIntegerParameterDefinition("PEN_WIDTH", 2),
      new SapRfcStringParameterDefinition("FCOLOUR_ID", 10),
      new SapRfcStringParameterDefinition("DEFAULTDATA", 1),
      new SapRfcStringParameterDefinition("BINARYMANAGER", 1),
      new SapRfcStringParameterDefinition("DRAWN_IN", 1),
      new SapRfcIntegerParameterDefinition("MAXVDATAROWS", 3) };

  /* Index for APPID in a SCREEN_LINE_DEFINITION */
  private static final int APPID_LINE_INDEX = 0;
  /* Index for VERID in a SCREEN_LINE_DEFINITION */
  private static final int VERID_LINE_INDEX = 1;
  /* Index for FUNCTION in a SCREEN_LINE_DEFINITION */
  private static final int FUNCTION_LINE_INDEX = 2;
  /* Index for LINE in a SCREEN_LINE_DEFINITION */
  private static final int LINE_LINE_INDEX = 3;
  /* Index for START_COL in a SCREEN_LINE_DEFINITION */
  private static final int START_COL_LINE_INDEX = 4;
  /* Index for LENGTH in a SCREEN_LINE_DEFINITION */
  private static final int LENGTH_LINE_INDEX = 5;
  /* Index for FIELD_ID in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_ID_LINE_INDEX = 6;
  /* Index for IN_OUT_IND in a SCREEN_LINE_DEFINITION */
  private static final int IN_OUT_IND_LINE_INDEX = 7;
  /* Index for CURSOR_POS in a SCREEN_LINE_DEFINITION */
  private static final int CURSOR_POS_LINE_INDEX = 8;
  /* Index for FIELD_TYPE in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_TYPE_LINE_INDEX = 9;
  /* Index for FIELD_FILL in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_FILL_LINE_INDEX = 10;
  /* Index for FIELD_VAL in a SCREEN_LINE_DEFINITION */
  private static final int FIELD_VAL_LINE_INDEX = 11;
  /* Index for ENTER_FKEY in a SCREEN_LINE_DEFINITION */
  private static final int ENTER_FKEY_LINE_INDEX = 12;
  /* Index for PID in a SCREEN_LINE_DEFINITION */
  private static final int PID_LINE_INDEX = 13;
  /* Index for GET_PID in a SCREEN_LINE_DEFINITION */
  private static final int GET_PID_LINE_INDEX = 14;
  /* Index for SET_PID in a SCREEN_LINE_DEFINITION */
  private static final int SET_PID_LINE_INDEX = 15;
  /* Index for NO_CLEAR in a SCREEN_LINE_DEFINITION */
  private static final int NO_CLEAR_LINE_INDEX = 16;
  /* Index for CONVEXIT in a SCREEN_LINE_DEFINITION */
  private static final int CONVEXIT_LINE_INDEX = 17;
  /* Index for FIELDEXIT in a SCREEN_LINE_DEFINITION */
  private static final int FIELDEXIT_LINE_INDEX = 18;
  /* Index for GFIELD in a SCREEN_LINE_DEFINITION */
  private static final int GFIELD_LINE_INDEX = 19;
  /* Index for MANDATORY in a SCREEN_LINE_DEFINITION */
  private static final int MANDATORY_LINE_INDEX = 20;
  /* Index for SUBSTR_OFF in a SCREEN_LINE_DEFINITION */
  private static final int SUBSTR_OFF_LINE_INDEX = 21;
  /* Index for SUBSTR_LEN in a SCREEN_LINE_DEFINITION */
  private static final int SUBSTR_LEN_LINE_INDEX = 22;
  /* Index for SHIFT_LEFT in a SCREEN_LINE_DEFINITION */
  private static final int SHIFT_LEFT_LINE_INDEX = 23;
  /* Index for SHIFT_RGHT in a SCREEN_LINE_DEFINITION */
  private static final int SHIFT_RGHT_LINE_INDEX = 24;
  /* Index for LEFT_JTY in a SCREEN_LINE_DEFINITION */
  private static final int LEFT_JTY_LINE_INDEX = 25;
  /* Index for RIGHT_JTY in a SCREEN_LINE_DEFINITION */
  private static final int RIGHT_JTY_LINE_INDEX = 26;
  /* Index for PARENT_ID in a SCREEN_LINE_DEFINITION */
  private static final int PARENT_ID_LINE_INDEX = 27;
  /* Index for DECIMALS in a SCREEN_LINE_DEFINITION */
  private static final int DECIMALS_LINE_INDEX = 28;
  /* Index for CHECK_NAME in a SCREEN_LINE_DEFINITION */
  private static final int CHECK_NAME_LINE_INDEX = 29;
  /* Index for VALUE_ID in a SCREEN_LINE_DEFINITION */
  private static final int VALUE_ID_LINE_INDEX = 30;
  /* Index for LIST_BOX in a SCREEN_LINE_DEFINITION */
  private static final int LIST_BOX_LINE_INDEX = 31;
  /* Index for ACTIVATED in a SCREEN_LINE_DEFINITION */
  private static final int ACTIVATED_LINE_INDEX = 32;
  /* Index for TOGGLE in a SCREEN_LINE_DEFINITION */
  private static final int TOGGLE_LINE_INDEX = 33;
  /* Index for TABLE_NUM in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_NUM_LINE_INDEX = 34;
  /* Index for TABLE_ROW in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_ROW_LINE_INDEX = 35;
  /* Index for TABLE_LIN in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_LIN_LINE_INDEX = 36;
  /* Index for TABLE_COL in a SCREEN_LINE_DEFINITION */
  private static final int TABLE_COL_LINE_INDEX = 37;
  /* Index for STYLE_NUM in a SCREEN_LINE_DEFINITION */
  private static final int STYLE_NUM_LINE_INDEX = 38;
  /* Index for DYNAMICTXT in a SCREEN_LINE_DEFINITION */
  private static final int DYNAMICTXT_LINE_INDEX = 39;
  /* Index for END_LINE in a SCREEN_LINE_DEFINITION */
  private static final int END_LINE_LINE_INDEX = 40;
  /* Index for END_COL in a SCREEN_LINE_DEFINITION */
  private static final int END_COL_LINE_INDEX = 41;
  /* Index for MAX_LENGTH in a SCREEN_LINE_DEFINITION */
  private static final int MAX_LENGTH_LINE_INDEX = 42;
  /* Index for NO_BORDER in a SCREEN_LINE_DEFINITION */
  private static final int NO_BORDER_LINE_INDEX = 43;
  /* Index for NO_CHECK in a SCREEN_LINE_DEFINITION */
  private static final int NO_CHECK_LINE_INDEX = 44;
  /* Index for LISTSIZE in a SCREEN_LINE_DEFINITION */
  private static final int LISTSIZE_LINE_INDEX = 45;
  /* Index for HIDE in a SCREEN_LINE_DEFINITION */
  private static final int HIDE_LINE_INDEX = 46;
  /* Index for AID_TYPE in a SCREEN_LINE_DEFINITION */
  private static final int AID_TYPE_LINE_INDEX = 47;
  /* Index for RECALCDFLT in a SCREEN_LINE_DEFINITION */
  private static final int RECALCDFLT_LINE_INDEX = 48;
  /* Index for SCALE in a SCREEN_LINE_DEFINITION */
  private static final int SCALE_LINE_INDEX = 49;
  /* Index for HORIALIGN in a SCREEN_LINE_DEFINITION */
  private static final int HORIALIGN_LINE_INDEX = 50;
  /* Index for VERTALIGN in a SCREEN_LINE_DEFINITION */
  private static final int VERTALIGN_LINE_INDEX = 51;
  /* Index for ASPECRATIO in a SCREEN_LINE_DEFINITION */
  private static final int ASPECRATIO_LINE_INDEX = 52;
  /* Index for SIGNED in a SCREEN_LINE_DEFINITION */
  private static final int SIGNED_LINE_INDEX = 53;
  /* Index for LOWERCASE in a SCREEN_LINE_DEFINITION */
  private static final int LOWERCASE_LINE_INDEX = 54;
  /* Index for AID_FKEY in a SCREEN_LINE_DEFINITION */
  private static final int AID_FKEY_LINE_INDEX = 55;
  /* Index for TEXT_ID in a SCREEN_LINE_DEFINITION */
  private static final int TEXT_ID_LINE_INDEX = 56;
  /* Index for COLOUR_ID in a SCREEN_LINE_DEFINITION */
  private static final int COLOUR_ID_LINE_INDEX = 57;
  /* Index for OBJECTDATA in a SCREEN_LINE_DEFINITION */
  private static final int OBJECTDATA_LINE_INDEX = 58;
  /* Index for PEN_WIDTH in a SCREEN_LINE_DEFINITION */
  private static final int PEN_WIDTH_LINE_INDEX = 59;
  /* Index for FCOLOUR_ID in a SCREEN_LINE_DEFINITION */
  private static final int FCOLOUR_ID_LINE_INDEX = 60;
  /* Index for DEFAULTDATA in a SCREEN_LINE_DEFINITION */
  private static final int DEFAULTDATA_LINE_INDEX = 61;
  /* Index for BINARYMANAGER in a SCREEN_LINE_DEFINITION */
  private static final int BINARYMANAGER_LINE_INDEX = 62;
  /* Index for DRAWN_IN in a SCREEN_LINE_DEFINITION */
  private static final int DRAWN_IN_LINE_INDEX = 63;
  /* Index for MAXVDATAROWS in a SCREEN_LINE_DEFINITION */
  private static final int MAXVDATAROWS_LINE_INDEX = 64;
  /**
   * This is a screen line default data definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_LINE_DEFAULT_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcIntegerParameterDefinition("LINE", 3),
      new SapRfcIntegerParameterDefinition("STARTCOL", 3),
      new SapRfcStringParameterDefinition("DATA", 254) };
  /* Index for APPID in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int APPID_LINE_DEFAULT_INDEX = 0;
  /* Index for VERID in a SCREEN_LINE_DEFAULT_DATA_DEFINITION*/
  private static final int VERID_LINE_DEFAULT_INDEX = 1;
  /* Index for FUNCTION in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int FUNCTION_LINE_DEFAULT_INDEX = 2;
  /* Index for LINE in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int LINE_LINE_DEFAULT_INDEX = 3;
  /* Index for STARTCOL in a SCREEN_LINE_DEFAULT_DATA_DEFINITION*/
  private static final int STARTCOL_LINE_DEFAULT_INDEX = 4;
  /* Index for DATA in a SCREEN_LINE_DEFAULT_DATA_DEFINITION */
  private static final int DATA_LINE_DEFAULT_INDEX = 5;
  /**
   * This is a screen table control definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_CONTROL_DEFINITION = {
      new SapRfcStringParameterDefinition("TABLEID", 15),
      new SapRfcIntegerParameterDefinition("TABLENUM", 2),
      new SapRfcIntegerParameterDefinition("TOTALROWS", 6),
      new SapRfcIntegerParameterDefinition("TOPROW", 6),
      new SapRfcIntegerParameterDefinition("ACTIVEROW", 6),
      new SapRfcIntegerParameterDefinition("OCCURS", 2),
      new SapRfcStringParameterDefinition("OUTPUTONLY", 1),
      new SapRfcStringParameterDefinition("WRAPAROUND", 1),
      new SapRfcStringParameterDefinition("NODISPLAY", 1) };
  /* Index for TABLEID in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TABLEID_TABLE_CONTROL_INDEX = 0;
  /* Index for TABLENUM in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TABLENUM_TABLE_CONTROL_INDEX = 1;
  /* Index for TOTALROWS in a SCREEN_TABLE_CONTROL_DEFINITION */
  private static final int TOTALROWS_TABLE_CONTROL_INDEX = 2;
  /* Index for TOPROW in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int TOPROW_TABLE_CONTROL_INDEX = 3;
  /* Index for ACTIVEROW in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int ACTIVEROW_TABLE_CONTROL_INDEX = 4;
  /* Index for OCCURS in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int OCCURS_TABLE_CONTROL_INDEX = 5;
  /* Index for OUTPUTONLY in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int OUTPUTONLY_TABLE_CONTROL_INDEX = 6;
  /* Index for WRAPAROUND in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int WRAPAROUND_TABLE_CONTROL_INDEX = 7;
  /* Index for NODISPLAY in a SCREEN_TABLE_CONTROL_DEFINITION*/
  private static final int NODISPLAY_TABLE_CONTROL_INDEX = 8;
  /**
   * This is a screen table data definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_ROW", 6),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcStringParameterDefinition("FIELD_VAL", 40),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1) };
  /* Index for TABLE_NUM in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_NUM_TABLE_DATA_INDEX = 0;
  /* Index for TABLE_ROW in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_ROW_TABLE_DATA_INDEX = 1;
  /* Index for TABLE_COL in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int TABLE_COL_TABLE_DATA_INDEX = 2;
  /* Index for FIELD_VAL in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int FIELD_VAL_TABLE_DATA_INDEX = 3;
  /* Index for OBJECTDATA in a SCREEN_TABLE_DATA_DEFINITION */
  private static final int OBJECTDATA_TABLE_DATA_INDEX = 4;
  /**
   * This is a screen table definition.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcStringParameterDefinition("TABLE_ID", 15),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("OCCURS", 2),
      new SapRfcStringParameterDefinition("FKEY_UP", 15),
      new SapRfcStringParameterDefinition("FKEY_DOWN", 15),
      new SapRfcStringParameterDefinition("VSCROLLBAR", 1),
      new SapRfcStringParameterDefinition("HSCROLLBAR", 1),
      new SapRfcIntegerParameterDefinition("START_COL", 3),
      new SapRfcIntegerParameterDefinition("END_COL", 3),
      new SapRfcIntegerParameterDefinition("START_LINE", 3),
      new SapRfcIntegerParameterDefinition("END_LINE", 3),
      new SapRfcIntegerParameterDefinition("TABLELINES", 2),
      new SapRfcStringParameterDefinition("COLHEADERS", 1),
      new SapRfcStringParameterDefinition("OUTPUTONLY", 1),
      new SapRfcStringParameterDefinition("WRAPAROUND", 1),
      new SapRfcStringParameterDefinition("NODISPLAY", 1),
      new SapRfcStringParameterDefinition("BCOLOUR_ID", 10) };
  /* Index for APPID in SCREEN_TABLE_DEFINITION */
  private static final int APPID_TABLE_INDEX = 0;
  /* Index for VERID in SCREEN_TABLE_DEFINITION */
  private static final int VERID_TABLE_INDEX = 1;
  /* Index for FUNCTION in SCREEN_TABLE_DEFINITION */
  private static final int FUNCTION_TABLE_INDEX = 2;
  /* Index for TABLE_ID in  SCREEN_TABLE_DEFINITION */
  private static final int TABLE_ID_TABLE_INDEX = 3;
  /* Index for TABLE_NUM in SCREEN_TABLE_DEFINITION */
  private static final int TABLE_NUM_TABLE_INDEX = 4;
  /* Index for OCCURS in SCREEN_TABLE_DEFINITION */
  private static final int OCCURS_TABLE_INDEX = 5;
  /* Index for FKEY_UP in SCREEN_TABLE_DEFINITION*/
  private static final int FKEY_UP_TABLE_INDEX = 6;
  /* Index for FKEY_DOWN in SCREEN_TABLE_DEFINITION*/
  private static final int FKEY_DOWN_TABLE_INDEX = 7;
  /* Index for VSCROLLBAR in SCREEN_TABLE_DEFINITION*/
  private static final int VSCROLLBAR_TABLE_INDEX = 8;
  /* Index for HSCROLLBAR in SCREEN_TABLE_DEFINITION*/
  private static final int HSCROLLBAR_TABLE_INDEX = 9;
  /* Index for START_COL in SCREEN_TABLE_DEFINITION*/
  private static final int START_COL_TABLE_INDEX = 10;
  /* Index for  END_COL in SCREEN_TABLE_DEFINITION*/
  private static final int END_COL_TABLE_INDEX = 11;
  /* Index for START_LINE in SCREEN_TABLE_DEFINITION*/
  private static final int START_LINE_TABLE_INDEX = 12;
  /* Index for END_LINE in SCREEN_TABLE_DEFINITION*/
  private static final int END_LINE_TABLE_INDEX = 13;
  /* Index for TABLELINES in SCREEN_TABLE_DEFINITION*/
  private static final int TABLELINES_TABLE_INDEX = 14;
  /* Index for COLHEADERS in SCREEN_TABLE_DEFINITION*/
  private static final int COLHEADERS_TABLE_INDEX = 15;
  /* Index for OUTPUTONLY in SCREEN_TABLE_DEFINITION*/
  private static final int OUTPUTONLY_TABLE_INDEX = 16;
  /* Index for WRAPAROUND in SCREEN_TABLE_DEFINITION*/
  private static final int WRAPAROUND_TABLE_INDEX = 17;
  /* Index for NODISPLAY in SCREEN_TABLE_DEFINITION*/
  private static final int NODISPLAY_TABLE_INDEX = 18;
  /* Index for BCOLOUR_ID in SCREEN_TABLE_DEFINITION*/
  private static final int BCOLOUR_ID_TABLE_INDEX = 19;
  /**
   * This is a column definition table.
   */
  public static SapRfcParameterDefinition[] SCREEN_TABLE_COLUMN_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("FUNCTION", 15),
      new SapRfcStringParameterDefinition("TABLE_ID", 15),
      new SapRfcStringParameterDefinition("FIELD_ID", 15),
      new SapRfcIntegerParameterDefinition("TABLE_NUM", 2),
      new SapRfcIntegerParameterDefinition("TABLE_LIN", 2),
      new SapRfcIntegerParameterDefinition("TABLE_COL", 2),
      new SapRfcStringParameterDefinition("COL_TEXT", 40),
      new SapRfcStringParameterDefinition("TABLE_KEY", 1),
      new SapRfcIntegerParameterDefinition("MAXVDATAROWS", 3) };
  /* Index for APPID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int APPID_COLUMN_INDEX = 0;
  /* Index for VERID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int VERID_COLUMN_INDEX = 1;
  /* Index for FUNCTION in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int FUNCTION_COLUMN_INDEX = 2;
  /* Index for TABLE_ID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_ID_COLUMN_INDEX = 3;
  /* Index for FIELD_ID in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int FIELD_ID_COLUMN_INDEX = 4;
  /* Index for TABLE_NUM in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_NUM_COLUMN_INDEX = 5;
  /* Index for TABLE_LIN in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_LIN_COLUMN_INDEX = 6;
  /* Index for TABLE_COL in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_COL_COLUMN_INDEX = 7;
  /* Index for COL_TEXT in  SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int COL_TEXT_COLUMN_INDEX = 8;
  /*Index for TABLE_KEY in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int TABLE_KEY_COLUMN_INDEX = 9;
  /*Index for MAXVDATAROWS in SCREEN_TABLE_COLUMN_DEFINITION*/
  private static final int MAXVDATAROWS_COLUMN_INDEX = 10;
  /**
   * This is a style definition.
   */
  public static SapRfcParameterDefinition[] STYLE_DEFINITION = {
      new SapRfcIntegerParameterDefinition("STYLE_NUM", 4),
      new SapRfcStringParameterDefinition("STYLE_NAME", 32),
      new SapRfcIntegerParameterDefinition("SAPCOLOUR", 1),
      new SapRfcIntegerParameterDefinition("VT220COLOUR", 1),
      new SapRfcStringParameterDefinition("HTMLCOLOUR", 32),
      new SapRfcStringParameterDefinition("GUICOLOUR", 32),
      new SapRfcStringParameterDefinition("BOLD", 1),
      new SapRfcStringParameterDefinition("ITALIC", 1),
      new SapRfcStringParameterDefinition("UNDERLINE", 1),
      new SapRfcStringParameterDefinition("FCOLOUR_ID", 10),
      new SapRfcStringParameterDefinition("BCOLOUR_ID", 10) };
  /* Index for STYLE_NUM in STYLE_DEFINITION*/
  private static final int STYLE_NUM_STYLE_INDEX = 0;
  /* Index for STYLE_NAME in STYLE_DEFINITION*/
  private static final int STYLE_NAME_STYLE_INDEX = 1;
  /* Index for SAPCOLOUR in STYLE_DEFINITION*/
  private static final int SAPCOLOUR_STYLE_INDEX = 2;
  /* Index for VT220COLOUR in STYLE_DEFINITION*/
  private static final int VT220COLOUR_STYLE_INDEX = 3;
  /* Index for HTMLCOLOUR in STYLE_DEFINITION*/
  private static final int HTMLCOLOUR_STYLE_INDEX = 4;
  /* Index for GUICOLOUR in STYLE_DEFINITION*/
  private static final int GUICOLOUR_STYLE_INDEX = 5;
  /* Index for BOLD in STYLE_DEFINITION*/
  private static final int BOLD_STYLE_INDEX = 6;
  /* Index for ITALIC in STYLE_DEFINITION*/
  private static final int ITALIC_STYLE_INDEX = 7;
  /* Index for UNDERLINE in STYLE_DEFINITION*/
  private static final int UNDERLINE_STYLE_INDEX = 8;
  /* Index for FCOLOUR_ID in STYLE_DEFINITION*/
  private static final int FCOLOUR_ID_STYLE_INDEX = 9;
  /* Index for BCOLOUR_ID in STYLE_DEFINITION*/
  private static final int BCOLOUR_ID_STYLE_INDEX = 10;
  /**
   * This is a time stamp definition.
   * TIMESTAMP is 14 characters wide, and MANDWNLOAD is a one-character flag.
   */
  public static SapRfcParameterDefinition[] TIME_STAMP_DEFINITION = {
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("TIMESTAMP", 14),
      new SapRfcStringParameterDefinition("MANDWNLOAD", 1) };
  /* Index for APPID in TIME_STAMP_DEFINITION*/
  private static final int APPID_TIME_STAMP_INDEX = 0;
  /* Index for VERID in TIME_STAMP_DEFINITION*/
  private static final int VERID_TIME_STAMP_INDEX = 1;
  /* Index for TIMESTAMP in TIME_STAMP_DEFINITION*/
  private static final int TIMESTAMP_TIME_STAMP_INDEX = 2;
  /* Index for MANDWNLOAD in TIME_STAMP_DEFINITION*/
  private static final int MANDWNLOAD_TIME_STAMP_INDEX = 3;
  /**
   * This is a transfer data definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_DATA_DEFINITION = {
      new SapRfcIntegerParameterDefinition("ROWNUMBER", 6),
      new SapRfcIntegerParameterDefinition("COLUMNNUM", 6),
      new SapRfcStringParameterDefinition("FIELDVAL", 40),
      new SapRfcStringParameterDefinition("UPDATEIND", 1),
      new SapRfcStringParameterDefinition("MUSTEXIST", 1),
      new SapRfcStringParameterDefinition("NODUPLICAT", 1),
      new SapRfcStringParameterDefinition("ERRORLEVEL", 1),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1) };
  /** 
   * This is the size of a TRANSFER_DATA_DEFINITION row. 
   */
  public static final int TRANSFER_DATA_ROW_SIZE = 57;
  /* Index for ROWNUMBER in TRANSFER_DATA_DEFINITION */
  private static final int ROWNUMBER_TRANSFER_DATA_INDEX = 0;
  /* Index for COLUMNNUM in TRANSFER_DATA_DEFINITION */
  private static final int COLUMNNUM_TRANSFER_DATA_INDEX = 1;
  /* Index for FIELDVAL in TRANSFER_DATA_DEFINITION */
  private static final int FIELDVAL_TRANSFER_DATA_INDEX = 2;
  /* Index for UPDATEIND in TRANSFER_DATA_DEFINITION */
  private static final int UPDATEIND_TRANSFER_DATA_INDEX = 3;
  /* Index for MUSTEXIST in TRANSFER_DATA_DEFINITION*/
  private static final int MUSTEXIST_TRANSFER_DATA_INDEX = 4;
  /* Index for NODUPLICAT in TRANSFER_DATA_DEFINITION*/
  private static final int NODUPLICAT_TRANSFER_DATA_INDEX = 5;
  /* Index for ERRORLEVEL in TRANSFER_DATA_DEFINITION */
  private static final int ERRORLEVEL_TRANSFER_DATA_INDEX = 6;
  /* Index for OBJECTDATA in TRANSFER_DATA_DEFINITION*/
  private static final int OBJECTDATA_TRANSFER_DATA_INDEX = 7;
  /**
   * This is a transfer fields definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_FIELDS_DEFINITION = {
      new SapRfcIntegerParameterDefinition("FIELDCOL", 6),
      new SapRfcStringParameterDefinition("FIELDNAME", 32),
      new SapRfcIntegerParameterDefinition("FIELDLEN", 6),
      new SapRfcStringParameterDefinition("FIELDTYPE", 1),
      new SapRfcIntegerParameterDefinition("DECIMALS", 4),
      new SapRfcStringParameterDefinition("LOWERCASE", 1) };
  /* Index for FIELDCOL in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDCOL_TRANSFER_FIELDS_INDEX = 0;
  /* Index for FIELDNAME in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDNAME_TRANSFER_FIELDS_INDEX = 1;
  /* Index for FIELDLEN in TRANSFER_FIELDS_DEFINITION */
  private static final int FIELDLEN_TRANSFER_FIELDS_INDEX = 2;
  /* Index for FIELDTYPE in TRANSFER_FIELDS_DEFINITION*/
  private static final int FIELDTYPE_TRANSFER_FIELDS_INDEX = 3;
  /* Index for DECIMALS in TRANSFER_FIELDS_DEFINITION */
  private static final int DECIMALS_TRANSFER_FIELDS_INDEX = 4;
  /* Index for LOWERCASE in TRANSFER_FIELDS_DEFINITION*/
  private static final int LOWERCASE_TRANSFER_FIELDS_INDEX = 5;
  /**
   * This is a transfer header definition.
   */
  public static SapRfcParameterDefinition[] TRANSFER_HEADER_DEFINITION = {
      new SapRfcStringParameterDefinition("LOCALDB", 32),
      new SapRfcIntegerParameterDefinition("TOTALROWS", 6),
      new SapRfcStringParameterDefinition("RC", 3),
      new SapRfcStringParameterDefinition("MSG", 79),
      new SapRfcStringParameterDefinition("TRNSFRMOD", 15),
      new SapRfcStringParameterDefinition("LASTTMSTMP", 14),
      new SapRfcIntegerParameterDefinition("LASTSQCE", 10),
      new SapRfcStringParameterDefinition("CLRCNTENTS", 1),
      new SapRfcStringParameterDefinition("VTISERVER", 15),
      new SapRfcIntegerParameterDefinition("FLDROWST", 6),
      new SapRfcIntegerParameterDefinition("FLDROWEN", 6),
      new SapRfcIntegerParameterDefinition("DATAROWST", 6),
      new SapRfcIntegerParameterDefinition("DATAROWEN", 6),
      new SapRfcStringParameterDefinition("REPLYDATA", 1),
      new SapRfcIntegerParameterDefinition("MAXBUFFER", 10),
      new SapRfcIntegerParameterDefinition("LASTBUFROW", 6),
      new SapRfcIntegerParameterDefinition("TRANSFERID", 10),
      new SapRfcStringParameterDefinition("MOREBUFFER", 1),
      new SapRfcIntegerParameterDefinition("APPID", 3),
      new SapRfcIntegerParameterDefinition("VERID", 3),
      new SapRfcStringParameterDefinition("SERVERGROUP", 32) };
  /* Index for LOCALDB in TRANSFER_HEADER_DEFINITION*/
  private static final int LOCALDB_TRANSFER_HEADER_INDEX = 0;
  /* Index for TOTALROWS in TRANSFER_HEADER_DEFINITION */
  private static final int TOTALROWS_TRANSFER_HEADER_INDEX = 1;
  /* Index for RC in TRANSFER_HEADER_DEFINITION*/
  private static final int RC_TRANSFER_HEADER_INDEX = 2;
  /* Index for MSG in TRANSFER_HEADER_DEFINITION*/
  private static final int MSG_TRANSFER_HEADER_INDEX = 3;
  /* Index for TRNSFRMOD in TRANSFER_HEADER_DEFINITION*/
  private static final int TRNSFRMOD_TRANSFER_HEADER_INDEX = 4;
  /* Index for LASTTMSTMP in TRANSFER_HEADER_DEFINITION */
  private static final int LASTTMSTMP_TRANSFER_HEADER_INDEX = 5;
  /* Index for LASTSQCE in TRANSFER_HEADER_DEFINITION */
  private static final int LASTSQCE_TRANSFER_HEADER_INDEX = 6;
  /* Index for CLRCNTENTS in TRANSFER_HEADER_DEFINITION*/
  private static final int CLRCNTENTS_TRANSFER_HEADER_INDEX = 7;
  /* Index for VTISERVER in TRANSFER_HEADER_DEFINITION*/
  private static final int VTISERVER_TRANSFER_HEADER_INDEX = 8;
  /* Index for FLDROWST in TRANSFER_HEADER_DEFINITION */
  private static final int FLDROWST_TRANSFER_HEADER_INDEX = 9;
  /* Index for FLDROWEN in TRANSFER_HEADER_DEFINITION */
  private static final int FLDROWEN_TRANSFER_HEADER_INDEX = 10;
  /* Index for  DATAROWST in TRANSFER_HEADER_DEFINITION*/
  private static final int DATAROWST_TRANSFER_HEADER_INDEX = 11;
  /* Index for DATAROWEN in TRANSFER_HEADER_DEFINITION  */
  private static final int DATAROWEN_TRANSFER_HEADER_INDEX = 12;
  /* Index for REPLYDATA in TRANSFER_HEADER_DEFINITION */
  private static final int REPLYDATA_TRANSFER_HEADER_INDEX = 13;
  /* Index for MAXBUFFER in TRANSFER_HEADER_DEFINITION */
  private static final int MAXBUFFER_TRANSFER_HEADER_INDEX = 14;
  /* Index for LASTBUFROW in TRANSFER_HEADER_DEFINITION */
  private static final int LASTBUFROW_TRANSFER_HEADER_INDEX = 15;
  /* Index for TRANSFERID in TRANSFER_HEADER_DEFINITION */
  private static final int TRANSFERID_TRANSFER_HEADER_INDEX = 16;
  /* Index for MOREBUFFER in TRANSFER_HEADER_DEFINITION */
  private static final int MOREBUFFER_TRANSFER_HEADER_INDEX = 17;
  /* Index for APPID in TRANSFER_HEADER_DEFINITION*/
  private static final int APPID_TRANSFER_HEADER_INDEX = 18;
  /* Index for VERID in TRANSFER_HEADER_DEFINITION*/
  private static final int VERID_TRANSFER_HEADER_INDEX = 19;
  /* Index for SERVERGROUP in TRANSFER_HEADER_DEFINITION*/
  private static final int SERVERGROUP_TRANSFER_HEADER_INDEX = 20;
  /**
   * This is a value data definition.
   */
  public static SapRfcParameterDefinition[] VALUE_DATA_DEFINITION = {
      new SapRfcStringParameterDefinition("FIELDID", 15),
      new SapRfcStringParameterDefinition("FIELDVAL", 40),
      new SapRfcIntegerParameterDefinition("TABLENUM", 2),
      new SapRfcIntegerParameterDefinition("TABLEROW", 2),
      new SapRfcIntegerParameterDefinition("TABLECOL", 2),
      new SapRfcStringParameterDefinition("OBJECTDATA", 1),
      new SapRfcIntegerParameterDefinition("SEQUENCE", 3),
      new SapRfcIntegerParameterDefinition("TABLE_ROW_NUM", 6),
      new SapRfcStringParameterDefinition("SHARED", 1),
      new SapRfcIntegerParameterDefinition("SHARED_ROW", 6) };
  /* Index for FIELDID in VALUE_DATA_DEFINITION */
  private static final int FIELDID_VALUE_DATA_INDEX = 0;
  /* Index for FIELDVAL in VALUE_DATA_DEFINITION */
  private static final int FIELDVAL_VALUE_DATA_INDEX = 1;
  /* Index for TABLENUM in VALUE_DATA_DEFINITION*/
  private static final int TABLENUM_VALUE_DATA_INDEX = 2;
  /* Index for TABLEROW in VALUE_DATA_DEFINITION*/
  private static final int TABLEROW_VALUE_DATA_INDEX = 3;
  /* Index for TABLECOL in VALUE_DATA_DEFINITION */
  private static final int TABLECOL_VALUE_DATA_INDEX = 4;
  /* Index for OBJECTDATA in VALUE_DATA_DEFINITION*/
  private static final int OBJECTDATA_VALUE_DATA_INDEX = 5;
  /* Index for SEQUENCE in VALUE_DATA_DEFINITION*/
  private static final int SEQUENCE_VALUE_DATA_INDEX = 6;
  /* Index for TABLE_ROW_NUM in VALUE_DATA_DEFINITION */
  private static final int TABLE_ROW_NUM_VALUE_DATA_INDEX = 7;
  /* Index for SHARED in VALUE_DATA_DEFINITION */
  private static final int SHARED_VALUE_DATA_INDEX = 8;
  /* Index for SHARED_ROW in VALUE_DATA_DEFINITION*/
  private static final int SHARED_ROW_VALUE_DATA_INDEX = 9;


	private static final int BINARY_FILE_DATA_MODE = 2;

	private static final int OBJECT_DATA_MODE = 2;

//	Field SAP Version Information Definition
	public static SapRfcParameterDefinition VERSION_DEFINITION[] = {
		new SapRfcIntegerParameterDefinition("APPID", 3),				//	Application LDB Number
		new SapRfcIntegerParameterDefinition("VERID", 3),				//	Version Number
		new SapRfcStringParameterDefinition("VERDS", 40),				//	Version Description
		new SapRfcIntegerParameterDefinition("LINES", 3),				//	Virtual Terminal Screen Lines
		new SapRfcIntegerParameterDefinition("CLMNS", 3),				//	Virtual Terminal Screen Columns
		new SapRfcStringParameterDefinition("EXIT_PFX", 4),				//	CALL CUSTOMER FUNCTION Prefix
		new SapRfcStringParameterDefinition("TIMESTAMP", 14),			//	VTISERVER::TRANSFER time stamp
		new SapRfcStringParameterDefinition("JAVA_PKG", 80),			//	Java classes package path
		new SapRfcStringParameterDefinition("ISF_ENQ_SN", 1),			//	Default part number enquiry flag
		new SapRfcStringParameterDefinition("ISF_ENQ_AL", 1),			//	Default alternate part number enquiry flag
		new SapRfcStringParameterDefinition("LOC_APPLN", 1),			//	Local Application enquiry flag
		new SapRfcStringParameterDefinition("NO_HEADER", 1),			//	Application Header invisibility flag
		new SapRfcStringParameterDefinition("NO_FOOTER", 1),			//	Application Footer invisibility flag
		new SapRfcStringParameterDefinition("NO_FRAME", 1),				//	Virtual Terminal Frame invisibility flag
		new SapRfcStringParameterDefinition("FKEYENTER", 1),			//	ENTER key text (for help line)
		new SapRfcStringParameterDefinition("FKEYBACK", 15),			//	ALT-X key text (for help line)
		new SapRfcStringParameterDefinition("MANDWNLOAD", 1),			//	Server Download Update Mandatory Flag
		new SapRfcStringParameterDefinition("ALWAYSCRTE", 1),			//	Always perform Enquiry on Application
		new SapRfcIntegerParameterDefinition("UNUSED1", 4),
		new SapRfcStringParameterDefinition("ISF_MANUAL", 1),			//	Perform Part Number Enquiry in Manual mode
		new SapRfcIntegerParameterDefinition("TEXT_ID", 10),			//	Standard Text Identifier
		new SapRfcStringParameterDefinition("BCOLOUR_ID", 10),			//	Back Colour Text Identifier
		new SapRfcStringParameterDefinition("VTI_GROUP", 20)			//	Default VTI Server Group
	};

	/**
	 * VERSION_DEFINITION has 23 entries at positions 0 to 22. selectDefinitions_Receive reads only
	 * the first IT_VERS row, at positions 2 to 7, 10 to 13 and 22, and returns without setting any
	 * handle when that table has no rows.
	 */
	private static final int VERSION_APPID_INDEX = 0;
	private static final int VERSION_VERID_INDEX = 1;
	private static final int VERSION_VERDS_INDEX = 2;
	private static final int VERSION_LINES_INDEX = 3;
	private static final int VERSION_CLMNS_INDEX = 4;
	private static final int VERSION_EXIT_PFX_INDEX = 5;
	private static final int VERSION_TIMESTAMP_INDEX = 6;
	private static final int VERSION_JAVA_PKG_INDEX = 7;
	private static final int VERSION_ISF_ENQ_SN_INDEX = 8;
	private static final int VERSION_ISF_ENQ_AL_INDEX = 9;
	private static final int VERSION_LOC_APPLN_INDEX = 10;
	private static final int VERSION_NO_HEADER_INDEX = 11;
	private static final int VERSION_NO_FOOTER_INDEX = 12;
	private static final int VERSION_NO_FRAME_INDEX = 13;
	private static final int VERSION_FKEYENTER_INDEX = 14;
	private static final int VERSION_FKEYBACK_INDEX = 15;
	private static final int VERSION_MANDWNLOAD_INDEX = 16;
	private static final int VERSION_ALWAYSCRTE_INDEX = 17;
	private static final int VERSION_UNUSED1_INDEX = 18;
	private static final int VERSION_ISF_MANUAL_INDEX = 19;
	private static final int VERSION_TEXT_ID_INDEX = 20;
	private static final int VERSION_BCOLOUR_ID_INDEX = 21;
	private static final int VERSION_VTI_GROUP_INDEX = 22;

/**
 * Converts information of all packages available on the host into an array of VtiPackage objects
 * and stores it in the package handle.
 * 
 * @param vhci			VtiHostClient connection object.
 * @param phd			Location to store the array of VtiPackage objects.
 * @param inputParameters	Input parameters.
 * @param resultParameters	Output parameters.
 * @param inputTables	Tables holding the package rows.
 */
public static final void selectPackages_Receive
(
	VtiHostClientInterface vhci,
	ObjectHandle phd,
	SapRfcParameter[] inputParameters,
	SapRfcParameter[] resultParameters,
	SapRfcTable[] inputTables
)
{
	// The host returns the package rows in the first table. Its row count fixes the array length,
	// so a reply with zero rows still produces an empty array, and that empty array is what phd
	// receives.
	SapRfcTable tablePackages = (SapRfcTable)inputTables[0];
	int packageCount = tablePackages.getRowCount();
	VtiPackage packageArray[] = new VtiPackage[packageCount];
	// The interface id is fetched once and stamped on every VtiPackage built below, so all
	// packages of one reply carry the same id.
	int interfaceId = vhci.getHostInterfaceId();

	for (int i = 0; i < packageCount; i++)
	{
		SapRfcTableRow currentPackage = tablePackages.getRow(i);

		// Positions 0 and 5 are read as integers and the rest as text. The description at 4 keeps
		// its padding, while the name, type, owner and date values are trimmed.
		int packageNumber		= (int)currentPackage.getIntegerAttributeValue(0);
		String packageName		= currentPackage.getAttributeValue(1).trim();
		String packageType		= currentPackage.getAttributeValue(2).trim();
		String ownerId			= currentPackage.getAttributeValue(3).trim();
		String description		= currentPackage.getAttributeValue(4);
		int fileCount			= (int)currentPackage.getIntegerAttributeValue(5);
		String createdDate		= currentPackage.getAttributeValue(6).trim();
		// Only an exact "X" sets the selected flag; a blank or any other value, including a
		// lower-case x, gives false.
		boolean selectedFlag	= currentPackage.getAttributeValue(7).equals("X");

		packageArray[i] = new VtiPackage(interfaceId, packageNumber, packageName, packageType, ownerId, description, fileCount, createdDate, selectedFlag);
		// Besides the interface id passed to the constructor, each package keeps a reference to
		// the connection that delivered it.
		packageArray[i].setHostInterface(vhci);
	}

	// phd receives the array only after every row converted; an exception part way through leaves
	// phd with its earlier contents.
	phd.set((Object)packageArray);
}

/**
 * Registers the list of relay ports and connections with the gateway server on a single host.
 * @param vhci			VtiHostClient connection object.
 * @param inputParameters	Input parameters for relayConnections().
 * @param resultParameters	Output parameters from relayConnections().
 * @param inputTables	Input tables for relayConnections().
 */
public static final void relayConnections_Send
(
	VtiHostClientInterface vhci,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{
	// I_GWYHD describes this server and IT_GWYRL lists one row per usable relay connection. Both
	// are filled here and sent as input, and the call expects no result parameters.
	SapRfcStructure structureI_GWYHD = new SapRfcStructure("I_GWYHD", GATEWAY_INFO_DEFINITION);
	SapRfcTable tableIT_GWYRL = new SapRfcTable("IT_GWYRL", GATEWAY_RELAY_CONNECTIONS_DEFINITION);

	// The server id fills position 0, and the same variable is then reused to carry the server
	// group into position 1.
	String serverId = VtiServer.getServerId();
	structureI_GWYHD.setAttributeValue(0, serverId);
	serverId = VtiServer.getServerGroup();
	structureI_GWYHD.setAttributeValue(1, serverId);
	// Position 2 is SERVER_TYPE, three characters wide, and "VTI" fills it exactly. SERVER_PORT at
	// position 3 is not set by this method.
	structureI_GWYHD.setAttributeValue(2, "VTI");

	// Only ports that are VtiRelayPort instances contribute rows; every other port in the
	// connection manager's enumeration is passed over without inspecting its connections.
	Enumeration ports = VtiConnectionManager.getPorts();
	while (ports.hasMoreElements())
	{
		Port nextPort = (Port)ports.nextElement();
		if (nextPort instanceof VtiRelayPort)
		{
			// One port number is read per port and shared by all connections of that port, going
			// into RELAY_PORT at position 3 of each of their rows.
			int portNumber = nextPort.getPortNumber();
			Enumeration connections = nextPort.getConnections();
			while (connections.hasMoreElements())
			{
				// The cast assumes that a relay port enumerates only VtiRelayPortConnection
				// objects; any other element would throw ClassCastException here and abort the
				// build.
				VtiRelayPortConnection nextConnection = (VtiRelayPortConnection)(connections.nextElement());
				String serverType  = nextConnection.getServerType();
				String serverGroup = nextConnection.getServerGroup();
				String nextServerId = nextConnection.getServerId();
				// A connection missing any of type, group or id adds no row, so the host receives
				// only fully identified connections. With no relay ports at all, IT_GWYRL is sent
				// empty.
				if((serverType != null) && (serverGroup != null) && (nextServerId != null))
				{
					SapRfcTableRow newRow = tableIT_GWYRL.appendRow();
					newRow.setAttributeValue(0, serverType);
					newRow.setAttributeValue(1, serverGroup);
					newRow.setAttributeValue(2, nextServerId);
					newRow.setAttributeValue(3, portNumber);
				}
			}
		}
	}

	// The three arrays are stored in the caller's handles in the usual order: input parameters,
	// result parameters, input tables. The result array is empty because this call returns nothing
	// to read.
	SapRfcParameter[] sendParameters = { (SapRfcParameter)structureI_GWYHD };
	SapRfcParameter[] receiveParameters = {};
	SapRfcTable[] sendTables = { tableIT_GWYRL };

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}

/**
 * Builds the parameters and tables for a heartbeat() call describing the current state of this server.
 * 
 * @param vhci			VtiHostClient connection object.
 * @param vhi			VtiHeartbeatInfo object describing the current state of this server.
 * @param nextCommandId	Command number identifier sent in the heartbeat information.
 * @param httpHostName	If non-null specifies the host name present in the HTTP header from client and should be
 * 						used instead of the host address in vhi when sending the heart-beat to a gateway server.
 * @param inputParameters	Location to store input parameters for heartbeat().
 * @param resultParameters	Location to store output parameters from heartbeat().
 * @param inputTables	Location to store input tables for heartbeat().
 */
public static final void heartbeat_Send
(
	VtiHostClientInterface vhci,
	VtiHeartbeatInfo vhi,
	int nextCommandId,
	String httpHostName,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{
	// I_HEARTBEAT carries this server's state. E_HEARTBEAT is an empty structure of the same
	// layout that the host fills and heartbeat_Receive reads at positions 0 and 13; IT_COMMAND
	// reports the commands known to vhi.
	SapRfcStructure structureI_HEARTBEAT = new SapRfcStructure("I_HEARTBEAT", HEARTBEAT_INFO_DEFINITION);
	SapRfcStructure structureE_HEARTBEAT = new SapRfcStructure("E_HEARTBEAT", HEARTBEAT_INFO_DEFINITION);
	SapRfcTable tableIT_COMMAND = new SapRfcTable("IT_COMMAND", HEARTBEAT_COMMAND_DEFINITION);
	// One instant is taken and formatted twice, so HBDATE and HBTIME describe the same moment even
	// when the call straddles midnight.
	Date dateTimeStamp = Calendar.getInstance().getTime();

	// A host name taken from the client's HTTP header takes precedence over the heartbeat info's
	// address; with none given, vhi.getHostAddress() supplies the value written to RAWADDR at
	// position 4.
	String hostName = httpHostName;
	if(hostName == null)
	{
		//	Use the IP address for the ServerHost attribute
		hostName = vhi.getHostAddress();
	}

	structureI_HEARTBEAT.setAttributeValue(0, vhi.getServerId());
	structureI_HEARTBEAT.setAttributeValue(1, vhi.getServerType());
	structureI_HEARTBEAT.setAttributeValue(2, vhi.getServerVersion());
	// HOSTADDR at position 3 takes vhi.getHostName() in every case; only RAWADDR at position 4
	// depends on httpHostName.
	structureI_HEARTBEAT.setAttributeValue(3, vhi.getHostName());
	structureI_HEARTBEAT.setAttributeValue(4, hostName);
	structureI_HEARTBEAT.setAttributeValue(5, vhi.getCommandPortNumber());
	structureI_HEARTBEAT.setAttributeValue(6, vhi.getStartDate());
	structureI_HEARTBEAT.setAttributeValue(7, vhi.getStartTime());
	// HBDATE and HBTIME are formatted from the captured instant with the patterns shown, into
	// integer fields 8 and 6 wide, the same widths as STARTDATE and STARTTIME above them.
	structureI_HEARTBEAT.setAttributeValue(8, DateFormatter.format("yyyyMMdd", dateTimeStamp));
	structureI_HEARTBEAT.setAttributeValue(9, DateFormatter.format("HHmmss", dateTimeStamp));
	structureI_HEARTBEAT.setAttributeValue(10, vhi.getHeartbeatInterval());
	// HBCOUNT at position 11 takes the caller's next command id, not a counter kept in this class.
	structureI_HEARTBEAT.setAttributeValue(11, nextCommandId);
	structureI_HEARTBEAT.setAttributeValue(12, vhi.getHttpPortNumber());
	structureI_HEARTBEAT.setAttributeValue(13, vhi.getServerGroup());
	// ERRORCNT and WARNCNT are six digits wide, so both counts are capped at 999999: a log holding
	// 1234567 errors sends 999999, while 42 warnings send 42.
	structureI_HEARTBEAT.setAttributeValue(14, Math.min(Log.getErrorCount(), 999999));
	structureI_HEARTBEAT.setAttributeValue(15, Math.min(Log.getWarnCount(), 999999));
	// FILLER is set only when vhi supplies bytes; with null, position 16 keeps whatever value the
	// new structure holds.
	byte[] additionalInfo = vhi.getFiller();
	if(additionalInfo != null)
	{
		structureI_HEARTBEAT.setAttributeValue(16, additionalInfo);
	}
	// RELAY_IND is one character: "X" for a relay server, a blank otherwise.
	structureI_HEARTBEAT.setAttributeValue(17, vhi.getRelayIndicator() ? "X" : " ");

	// Each pending command becomes one IT_COMMAND row, in array order. The parameters array of
	// each command must hold at least three entries, because indexes 0 to 2 are read without a
	// length check; a shorter array throws ArrayIndexOutOfBoundsException. A null command array
	// leaves the table empty.
	VtiHeartbeatCommand[] responseArray = vhi.getCommands();
	if(responseArray != null)
	{
		for (int i = 0; i < responseArray.length; i++)
		{
			VtiHeartbeatCommand nextCommand = responseArray[i];
			String[] parameterArray = nextCommand.getParameters();
			SapRfcTableRow newRow = tableIT_COMMAND.appendRow();
			newRow.setAttributeValue(0, nextCommand.getCommandNumber());
			newRow.setAttributeValue(1, nextCommand.getCommand());
			newRow.setAttributeValue(2, parameterArray[0]);
			newRow.setAttributeValue(3, parameterArray[1]);
			newRow.setAttributeValue(4, parameterArray[2]);
			newRow.setAttributeValue(5, nextCommand.getStatus());
		}
	}

	SapRfcParameter[] sendParameters = null;
	// XML host clients receive an extra I_GATEWAY_INFO structure after the heartbeat structure,
	// with none of its attributes set; every other client type gets only I_HEARTBEAT.
	if(vhci instanceof VtiHostXmlClientInterface)
	{
		SapRfcStructure structureI_GATEWAY_INFO = new SapRfcStructure("I_GATEWAY_INFO", GATEWAY_INFO_DEFINITION);
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEARTBEAT, (SapRfcParameter)structureI_GATEWAY_INFO };
	}
	else
	{
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEARTBEAT };
	}
	SapRfcParameter[] receiveParameters = { (SapRfcParameter)structureE_HEARTBEAT };
	SapRfcTable[] sendTables = { tableIT_COMMAND };

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}

/**
 * Builds the parameters and tables for reading a block of an individual binary file from the host.
 * 
 * @param vhci			VtiHostClient connection object.
 * @param fileName		Name of the file on the host.
 * @param fileVersion	Version of the file on the host.
 * @param startOffset	Offset of the block to read.
 * @param bufferLength	Length of the block to read.
 * @param packageNumber	Package number of the file.
 * @param hexFlag		True to request the data in hex mode.
 * @param inputParameters	Location to store input parameters.
 * @param resultParameters	Location to store output parameters.
 * @param inputTables	Location to store input tables.
 */
public static final void selectBinaryData_Send
(
	VtiHostClientInterface vhci,
	String fileName,
	int fileVersion,
	int startOffset,
	int bufferLength,
	int packageNumber,
	boolean hexFlag,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{
	// Each scalar is built with its RFC width: 32 for the name, 1 for the hex flag sent as "X" or
	// blank, 2 for the version, 10 for offset, length and package number, 15 for the server id and
	// 32 for the group. Where they overlap, these widths match the BINARY_FILE_DEFINITION fields.
	SapRfcStringParameter I_FILE_NAME			= new SapRfcStringParameter("I_FILE_NAME"	, fileName, 32);
	SapRfcStringParameter I_HEX_MODE			= new SapRfcStringParameter("I_HEX_MODE"	, hexFlag ? "X" : " ", 1);
	SapRfcIntegerParameter I_FILE_VERS			= new SapRfcIntegerParameter("I_FILE_VERS"	, fileVersion , 2);
	SapRfcIntegerParameter I_OFFSET				= new SapRfcIntegerParameter("I_OFFSET"		, startOffset, 10);
	SapRfcIntegerParameter I_LENGTH				= new SapRfcIntegerParameter("I_LENGTH"		, bufferLength, 10);
	SapRfcIntegerParameter I_PACKAGE_NUMBER		= new SapRfcIntegerParameter("I_PACKAGE_NUMBER", packageNumber, 10);
	SapRfcStringParameter I_SERVER_ID		= new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP		= new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
	// E_FILEH comes back as the file header and IT_FILED as the data rows.
	// selectBinaryData_Receive expects exactly this arrangement: result parameter 0 is the header
	// structure and table 0 the data.
	SapRfcStructure E_FILEH						= new SapRfcStructure("E_FILEH", BINARY_FILE_DEFINITION);
	SapRfcTable IT_FILED						= new SapRfcTable("IT_FILED", BINARY_FILE_DATA_DEFINITION);

	SapRfcParameter[] sendParameters = { I_FILE_NAME, I_HEX_MODE, I_FILE_VERS, I_OFFSET, I_LENGTH, I_PACKAGE_NUMBER, I_SERVER_ID, I_SERVER_GROUP };
	SapRfcParameter[] receiveParameters = { E_FILEH };
	SapRfcTable[] sendTables = { IT_FILED };

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}

/**
 * Builds the parameters and tables for reading the details of a single package from the host.
 * 
 * @param vhci			VtiHostClient connection object.
 * @param packageDetails	Package whose details are requested.
 * @param inputParameters	Location to store input parameters.
 * @param resultParameters	Location to store output parameters.
 * @param inputTables	Location to store input tables.
 */
public static final void selectPackage_Send
(
	VtiHostClientInterface vhci,
	VtiPackage packageDetails,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{
	// Only the package number is taken from packageDetails; selectPackage_Receive later adds the
	// returned file cross references to the same VtiPackage object.
	int packageNumber = packageDetails.getPackageNumber();

	SapRfcIntegerParameter I_PACKAGE_NUMBER	= new SapRfcIntegerParameter("I_PACKAGE_NUMBER",packageNumber,10);
	SapRfcStringParameter I_SERVER_ID		= new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP	= new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);

	// E_PKGH is requested as a result structure, but selectPackage_Receive reads only table 0,
	// IT_PKGF, whose rows become the package's file cross references.
	SapRfcStructure E_PKGH = new SapRfcStructure("E_PKGH", PACKAGE_DEFINITION);
	SapRfcTable IT_PKGF = new SapRfcTable("IT_PKGF", PACKAGE_BINARY_FILE_DEFINITION);

	SapRfcParameter[] sendParameters = { I_PACKAGE_NUMBER, I_SERVER_ID, I_SERVER_GROUP };
	SapRfcParameter[] receiveParameters = { E_PKGH };
	SapRfcTable[] sendTables = { IT_PKGF };

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}

/**
 * Notify the host of a new MD5 hash for one of the VTI Support files.
 * 
 * @param vhci				VtiHostClient connection object.
 * @param fileDetails		VtiBinaryFile details for the new file version.
 * @param inputParameters	Input parameters for updateMd5Hash().
 * @param resultParameters	Output parameters from updateMd5Hash().
 * @param inputTables		Input tables for updateMd5Hash().
 */
public static final void updateMd5Hash_Send
(
	VtiHostClientInterface vhci,
	VtiBinaryFile fileDetails,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{
	// Name 32, version 2 and hash 32 characters wide, matching FILE_NAME, FILE_VERS and MD5HASH in
	// BINARY_FILE_DEFINITION; a 32-character hex MD5 digest fills its field exactly.
	SapRfcStringParameter I_FILE_NAME    = new SapRfcStringParameter("I_FILE_NAME", fileDetails.getFileName(), 32);
	SapRfcIntegerParameter I_FILE_VERS   = new SapRfcIntegerParameter("I_FILE_VERS", fileDetails.getFileVersion(), 2);
	SapRfcStringParameter I_MD5_HASH    = new SapRfcStringParameter("I_MD5_HASH", fileDetails.getMd5Hash(), 32);
	SapRfcStringParameter I_SERVER_ID    = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);

	// A notification only: the result and table arrays are empty, so nothing comes back for a
	// receiver to read.
	SapRfcParameter[] sendParameters = { I_FILE_NAME, I_FILE_VERS, I_MD5_HASH, I_SERVER_ID, I_SERVER_GROUP };
	SapRfcParameter[] receiveParameters = {};
	SapRfcTable[] sendTables = {};

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}

/**
 * Notify the host LDB Adapter of VTI activity.
 * 
 * @param vhci				VtiHostClient connection object.
 * @param sendHeader		Handle holding the VtiTransferHeader to send.
 * @param sendFields		True to also send the transfer field definitions.
 * @param inputParameters	Input parameters for ldbProcess().
 * @param resultParameters	Output parameters from ldbProcess().
 * @param inputTables		Input tables for ldbProcess().
 */
public static final void ldbProcess_Send
(
	VtiHostClientInterface vhci,
	ObjectHandle sendHeader,
	boolean sendFields,
	ObjectHandle inputParameters,
	ObjectHandle resultParameters,
	ObjectHandle inputTables
)
{

	// E_HEADER is the empty result container for the returned transfer header and I_HEADER carries
	// the request. IT_DATA, IT_OBJH and IT_OBJD are sent on every call; IT_FIELDS is built and
	// sent only when sendFields is true.
	SapRfcStructure structureE_HEADER = new SapRfcStructure("E_HEADER", TRANSFER_HEADER_DEFINITION);
	SapRfcStructure structureI_HEADER = new SapRfcStructure("I_HEADER", TRANSFER_HEADER_DEFINITION);
	SapRfcTable tableIT_FIELDS = new SapRfcTable("IT_FIELDS", TRANSFER_FIELDS_DEFINITION);
	SapRfcTable tableIT_DATA = new SapRfcTable("IT_DATA", TRANSFER_DATA_DEFINITION);
	SapRfcTable tableIT_OBJH = new SapRfcTable("IT_OBJH", OBJECT_HEADER_DEFINITION);
	SapRfcTable tableIT_OBJD = new SapRfcTable("IT_OBJD", OBJECT_DATA_DEFINITION);

	// The handle must hold a VtiTransferHeader: anything else throws ClassCastException here, and
	// null throws NullPointerException at the first call on it.
	VtiTransferHeader sendTransferHeader = (VtiTransferHeader)sendHeader.get();

	VtiLdbTableRow sendRows[] = sendTransferHeader.getRows();
	// A null row array counts as zero rows, so TOTALROWS is sent as 0 rather than failing.
	int numberOfRows = (sendRows == null ? 0 : sendRows.length);

	// Positions 2, 3, 4, 7 and 9 to 13 of I_HEADER are not set; the others carry the transfer
	// header's values, with this server's id at position 8.
	structureI_HEADER.setAttributeValue(0, sendTransferHeader.getTableName());
	structureI_HEADER.setAttributeValue(1, numberOfRows);
	structureI_HEADER.setAttributeValue(5, sendTransferHeader.getHostTimeStamp());
	structureI_HEADER.setAttributeValue(6, sendTransferHeader.getHostSequenceNumber());
	structureI_HEADER.setAttributeValue(8, VtiServer.getServerId());
	structureI_HEADER.setAttributeValue(14, sendTransferHeader.getTransferBufferSize());
	structureI_HEADER.setAttributeValue(15, sendTransferHeader.getLastBufferRow());
	structureI_HEADER.setAttributeValue(16, sendTransferHeader.getTransferId());
	// MOREBUFFER is one character: "X" when more buffers follow, a blank otherwise.
	structureI_HEADER.setAttributeValue(17, sendTransferHeader.getMoreBuffersFlag() ? "X" : " ");
	structureI_HEADER.setAttributeValue(18, sendTransferHeader.getApplicationNumber());
	structureI_HEADER.setAttributeValue(19, sendTransferHeader.getVersionNumber());
	structureI_HEADER.setAttributeValue(20, sendTransferHeader.getServerGroup());

	// Field rows are built only on request; with sendFields false, IT_FIELDS also stays out of the
	// table list sent to the host. A null field array adds no rows.
	if (sendFields)
	{
		VtiTransferField sendFieldArray[] = sendTransferHeader.getFields();
		if(sendFieldArray != null)
		{
			for (int i = 0; i < sendFieldArray.length; i++)
			{
				SapRfcTableRow newFieldRow = tableIT_FIELDS.appendRow();
				newFieldRow.setAttributeValue(0, sendFieldArray[i].getFieldColumn());
				newFieldRow.setAttributeValue(1, sendFieldArray[i].getFieldName());
				newFieldRow.setAttributeValue(2, sendFieldArray[i].getFieldLength());
				newFieldRow.setAttributeValue(3, sendFieldArray[i].getFieldType());
				newFieldRow.setAttributeValue(4, sendFieldArray[i].getDecimals());
				newFieldRow.setAttributeValue(5, sendFieldArray[i].getLowerCaseFlag() ? "X" : " ");
			}
		}
	}

	//	Send the transfer data
	VtiTransferData transferDataList[] = sendTransferHeader.getData();
	// objectData concatenates every value longer than 40 characters, and objectDataOffset is where
	// the next such value starts within it. Each IT_OBJH row records that start and the full
	// length, which is how a receiver later cuts the value back out.
	StringBuffer objectData = new StringBuffer();
	int objectDataOffset = 0;
	if (transferDataList != null)
	{
		for (int i = 0; i < transferDataList.length; i++)	//	Main data loop
		{
			VtiTransferData nextData = transferDataList[i];
			SapRfcTableRow newDataRow = tableIT_DATA.appendRow();
			int newDataRowNumber = nextData.getRowNumber();
			int newDataColumnNumber = nextData.getColumnNumber();
			String newDataFieldValue = nextData.getFieldValue();
			// A null field value throws NullPointerException here; every transfer data entry needs
			// a value, if only an empty string.
			int newDataFieldValueLength = newDataFieldValue.length();
			newDataRow.setAttributeValue(0, newDataRowNumber);
			newDataRow.setAttributeValue(1, newDataColumnNumber);
			// FIELDVAL holds 40 characters, so a longer value is cut to its first 40, OBJECTDATA
			// at position 7 is set to "X" to flag the cut, and the whole value goes to the object
			// buffer. Values of 40 characters or fewer are sent directly.
			if(newDataFieldValueLength > 40)
			{
				newDataRow.setAttributeValue(2, newDataFieldValue.substring(0, 40));
				newDataRow.setAttributeValue(7, "X");

				//	Create an object data header entry for this object
				String rowNumber = Converter.integerToString(newDataRowNumber);
				String columnNumber = Converter.integerToString(newDataColumnNumber);
				// The key is "001" followed by the row and column numbers padded with '0' to six
				// characters each, fifteen characters when both fit. transferHeader_Receive
				// rebuilds the same layout from package number 1, which ldbProcess_Receive passes,
				// to find the value again.
				String objectDataKey = "001" + StringUtil.stringPad(rowNumber, 6, '0', true) + StringUtil.stringPad(columnNumber, 6, '0', true);
				SapRfcTableRow objectHeaderRow = tableIT_OBJH.appendRow();
				objectHeaderRow.setAttributeValue(0, objectDataKey);
				// Type "L" marks a long transfer value; HEX_MODE at position 2 is not set. The
				// offset at 3 is zero-based within the object buffer and the length at 4 counts
				// the whole value, not just the part beyond 40 characters.
				objectHeaderRow.setAttributeValue(1, "L");
				objectHeaderRow.setAttributeValue(3, objectDataOffset);
				objectHeaderRow.setAttributeValue(4, newDataFieldValueLength);

				objectData.append(newDataFieldValue);
				// Worked example: a 100-character value followed later by a 60-character value
				// gives header offsets 0 and 100, and the buffer then ends at 160 characters.
				objectDataOffset += newDataFieldValueLength;
			}
			else
			{
				newDataRow.setAttributeValue(2, newDataFieldValue);
			}
		}
	}

	//	Write out objectData in object data record sized chunks
	String finalObjectData = objectData.toString();
	int finalObjectDataLength = finalObjectData.length();
	if(finalObjectDataLength > 0)
	{
		// Rounds up to whole 128-character rows: a 300-character buffer gives 2 full rows plus a
		// remainder of 44, so 3 rows holding characters 0-127, 128-255 and 256-299. An empty
		// buffer adds no rows.
		int objectDataRecordCount = finalObjectDataLength / 128;
		if((finalObjectDataLength % 128) > 0)
		{
			objectDataRecordCount++;
		}
		for(int i = 0; i < objectDataRecordCount; i++)
		{
			// Taking the substring from the block start and then cutting it to 128 leaves the last
			// row shorter whenever the buffer length is not a multiple of 128.
			String objectDataBlock = finalObjectData.substring(i * 128);
			if(objectDataBlock.length() > 128)
			{
				objectDataBlock = objectDataBlock.substring(0, 128);
			}
			SapRfcTableRow objectDataRow = tableIT_OBJD.appendRow();
			objectDataRow.setAttributeValue(0, objectDataBlock);
		}
	}

	SapRfcParameter[] sendParameters = null;
	// As in heartbeat_Send, XML clients get an extra I_GATEWAY_INFO parameter with nothing set,
	// placed after I_HEADER.
	if(vhci instanceof VtiHostXmlClientInterface)
	{
		SapRfcStructure structureI_GATEWAY_INFO = new SapRfcStructure("I_GATEWAY_INFO", GATEWAY_INFO_DEFINITION);
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEADER, (SapRfcParameter)structureI_GATEWAY_INFO };
	}
	else
	{
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEADER };
	}
	SapRfcParameter[] receiveParameters = { (SapRfcParameter)structureE_HEADER };
	SapRfcTable[] sendTables = null;
	// Receivers of this call pick tables by index, so the first three tables keep the same
	// positions in both arrays and IT_FIELDS, when present, is placed last at index 3.
	if (sendFields)
	{
		sendTables = new SapRfcTable[] { tableIT_DATA, tableIT_OBJH, tableIT_OBJD, tableIT_FIELDS };
	}
	else
	{
		sendTables = new SapRfcTable[] { tableIT_DATA, tableIT_OBJH, tableIT_OBJD };
	}

	inputParameters.set((Object)sendParameters);
	resultParameters.set((Object)receiveParameters);
	inputTables.set((Object)sendTables);
}



	
// SAP RFC parameter and table builders and receivers used by the VTI host interface.
    private static final int DEFAULT_FIELD_LENGTH = 41;
    private static final int DEFAULT_RECORD_OFFSET = 2;
    private static final int DEFAULT_KEY_OFFSET = 2;

    /**
     * Builds the request for the definitions of one application version. The only input row is
     * IT_APPLN_VERS with AppId and VerId; every other table is created empty for the host to fill.
     * With FunctionListOnly set, the flag is sent as "X" and the eight per-function detail tables
     * are left out, giving 12 tables instead of 20.
     */
    public static final void selectDefinitions_Send(VtiHostClientInterface vhci, int AppId, int VerId, boolean FunctionListOnly, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
        SapRfcStringParameter I_SERVER_ID = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
        SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
        SapRfcStringParameter I_FUNCTION_LIST_ONLY = new SapRfcStringParameter("I_FUNCTION_LIST_ONLY", (FunctionListOnly ? "X" : " "), 1);
        SapRfcTable IT_APPLN_VERS = new SapRfcTable("IT_APPLN_VERS", APPLICATION_VERSION_DEFINITION);
        SapRfcTableRow rowAPPLN_VERS = IT_APPLN_VERS.appendRow();
        rowAPPLN_VERS.setAttributeValue(0, AppId);
        rowAPPLN_VERS.setAttributeValue(1, VerId);
        SapRfcTable IT_APPLN = new SapRfcTable("IT_APPLN", APPLICATION_DEFINITION);
        SapRfcTable IT_VERS = new SapRfcTable("IT_VERS", VERSION_DEFINITION);
        SapRfcTable IT_FUNC = new SapRfcTable("IT_FUNC", FUNCTION_DEFINITION);
        // In list-only mode these detail tables are not created; the null references do not reach
        // the host because the list-only array below does not include them.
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
        // The order is fixed: selectDefinitions_Receive reads versions at index 2, functions at 3
        // and so on to colours at 11, and, when it loads function details, indexes 12 to 19, which
        // exist only in the full array.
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
        // parameters receives the import list, exportParameters the empty result list and tables
        // the table list, following the three-handle pattern of the other senders.
        parameters.set(rfcParameters);
        exportParameters.set(rfcExportParameters);
        tables.set(rfcTables);
    }
    /**
     * Unlike most senders here, the server id and group come from the caller rather than from
     * VtiServer. The single IT_TIMESTAMP table comes back filled and selectTimeStamps_Receive
     * reads it as table 0.
     */
    public static final void selectTimeStamps_Send(VtiHostClientInterface vhci, String VTI_SERVER_ID, String VTI_SERVER_GROUP, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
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
    /**
     * Builds the upload of one binary file: I_FILEH carries the file header and IT_FILED the
     * content split into fixed-size rows. E_TIMESTAMP starts out holding the file's current time
     * stamp, and uploadBinaryData_Receive copies the value returned in it back into the
     * VtiBinaryFile.
     */
    public static final void uploadBinaryData_Send(VtiHostClientInterface vhci, VtiBinaryFile vbf, byte[] data, int AppId, int VerId, boolean Delete, ObjectHandle parameters, ObjectHandle exportParameters, ObjectHandle tables) {
        SapRfcStringParameter I_SERVER_ID = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
        SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
        SapRfcStructure I_FILEH = new SapRfcStructure("I_FILEH", BINARY_FILE_DEFINITION);
        SapRfcStringParameter E_TIMESTAMP = new SapRfcStringParameter("E_TIMESTAMP", vbf.getTimeStamp(), 14);
        SapRfcStructure FILE_STRUCT = I_FILEH;
        SapRfcTable FILE_DATA = new SapRfcTable("IT_FILED", BINARY_FILE_DATA_DEFINITION);
        // FILE_STRUCT is I_FILEH under a second name, so these writes fill the very structure that
        // is sent as the third input parameter.
        FILE_STRUCT.setAttributeValue(0, vbf.getFileName());
        FILE_STRUCT.setAttributeValue(1, vbf.getFileType());
        FILE_STRUCT.setAttributeValue(2, vbf.getFileDescription());
        FILE_STRUCT.setAttributeValue(3, vbf.getTimeStamp());
        FILE_STRUCT.setAttributeValue(4, vbf.getFileSize());
        FILE_STRUCT.setAttributeValue(5, vbf.getOriginalFileName());
        FILE_STRUCT.setAttributeValue(6, vbf.getFileExtension());
        // Positions are filled in order 0 to 15. Position 7 carries the Delete argument as "X" or
        // blank, and positions 10 and 11 carry AppId and VerId.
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
        // Rounds up to whole records: 600 bytes give 600 / 254 = 2 with a remainder of 92, so 3
        // records, while 508 bytes divide exactly into 2. An empty array gives no rows, and a null
        // array throws NullPointerException.
        int records = data.length / maxRecordSize;
        if (data.length % maxRecordSize != 0) {
            records++;
        }
        for (int record = 0; record < records; record++) {
            byte[] recordData = new byte[255];
            /**
             * Only the last record can be short: for 600 bytes, record 2 holds 600 - 2 * 254 = 92
             * bytes, and for 508 bytes the last record holds 508 - 254 = 254. Bytes of the buffer
             * past the copied length stay zero, and LENGTH tells the host how many count.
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
    /**
     * Reads the heartbeat reply. The returned structure gives the host's server id and group,
     * which are stored on info, and each row of the first table, if there is one, becomes a
     * VtiHeartbeatCommand stamped with this connection's interface id and added to info.
     */
    public static final void heartbeat_Receive(VtiHostClientInterface vhci, VtiHeartbeatInfo info, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) {
        // Result parameter 0 is the E_HEARTBEAT structure built by heartbeat_Send; positions 0 and
        // 13 are SERVERID and SERVGROUP in HEARTBEAT_INFO_DEFINITION.
        SapRfcStructure E_TIME = (SapRfcStructure)rfcExportParameters[0];
        String hostServerId = E_TIME.getAttributeValue(0).trim();
        String hostServerGroup = E_TIME.getAttributeValue(13).trim();
        info.setHostServerId(hostServerId);
        info.setHostServerGroup(hostServerGroup);
        // An empty table array or an empty first table adds no commands; info is only added to,
        // never cleared, by this method.
        if (rfcTables.length > 0) {
            SapRfcTable VTI_HEARTBEAT_COMMAND = rfcTables[0];
            int rows = VTI_HEARTBEAT_COMMAND.getRowCount();
            if (rows > 0) {
                for (int row = 0; row < rows; row++) {
                    SapRfcTableRow rowCommand = VTI_HEARTBEAT_COMMAND.getRow(row);
                    int hostId = vhci.getHostInterfaceId();
                    // Columns follow HEARTBEAT_COMMAND_DEFINITION: number at 0 read as an integer,
                    // command at 1, three parameters at 2 to 4 passed as one array, and status at
                    // 5, with all text trimmed.
                    long sequenceNumber = rowCommand.getIntegerAttributeValue(0);
                    String commandKey = rowCommand.getStringAttributeValue(1).trim();
                    String system = rowCommand.getStringAttributeValue(2).trim();
                    String client = rowCommand.getStringAttributeValue(3).trim();
                    String username = rowCommand.getStringAttributeValue(4).trim();
                    String commandData = rowCommand.getStringAttributeValue(5).trim();
                    info.addCommand(new VtiHeartbeatCommand(hostId, sequenceNumber, commandKey, new String[] { system, client, username }, commandData));
                }
            }
        }
    }
    /**
     * Builds one VtiLdbMap from a map row by reading positions 4 to 37, except 19 and 31, and
     * returns null for a row whose position 14 is "X". Both callers in function_Receive check for
     * null and add nothing in that case.
     */
    private static final VtiLdbMap ldbMap_Receive(int HOSTID, int APPID, int VERID, int TBIDX, String MAPNM, String LDBNM, SapRfcTableRow xml) {
        String FLDNAME = xml.getAttributeValue(4).trim();
        int MFLDIDX = (int)xml.getIntegerAttributeValue(5);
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
        // Because of this early return, the constructor below is reached only with NO_MAP false.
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
    /**
     * Rebuilds a binary file from the reply to selectBinaryData_Send: the header structure becomes
     * a VtiBinaryFile stored in file, and the data rows become one byte array stored in data.
     * Hex-mode replies are decoded from text; all others are copied as raw bytes.
     */
    public static final void selectBinaryData_Receive(VtiHostClientInterface vhci, ObjectHandle file, ObjectHandle data, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) throws VtiHostInterfaceProcessingException {
        SapRfcStructure FILE = (SapRfcStructure)rfcExportParameters[0];
        SapRfcTable DATA = (SapRfcTable)rfcTables[0];
        int hostId = vhci.getHostInterfaceId();
        String fileName = FILE.getAttributeValue(0).trim();
        // The version at position 8 is read before the others, but every read names its column by
        // position, so the order of these lines has no effect on the result.
        int FVERID = (int)FILE.getIntegerAttributeValue(8);
        String ftype = FILE.getAttributeValue(1).trim();
        String fdesc = FILE.getAttributeValue(2).trim();
        String timestamp = FILE.getAttributeValue(3).trim();
        int fsize = (int)FILE.getIntegerAttributeValue(4);
        String forgnm = FILE.getAttributeValue(5).trim();
        String fext = FILE.getAttributeValue(6).trim();
        String location = FILE.getAttributeValue(9).trim();
        // HEX_MODE "X" selects the text decoding path below; any other value selects raw byte
        // copying.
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
                // In hex mode each row's text is cut to its LENGTH before joining: rows of 254,
                // 254 and 40 meaningful characters join into 548 characters, dropping any padding
                // past each length before the whole string is decoded.
                int datalen = (int)attr.getIntegerAttributeValue(0);
                String rowData = attr.getStringAttributeValue(1);
                if (datalen < rowData.length()) {
                    rowData = rowData.substring(0, datalen);
                }
                sb.append(rowData);
            }
            // A null from the decoder is raised as a processing exception with a message key.
            // Neither handle is set in that case, since data and file are assigned only after
            // decoding succeeds.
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
                // Copies exactly LENGTH bytes from each row; a LENGTH larger than the row's byte
                // array makes ByteArrayOutputStream.write throw IndexOutOfBoundsException.
                baos.write(rowData, 0, datalen);
            }
            data.set(baos.toByteArray());
        }

        // file is set last, after data, so a caller that finds the file handle filled also finds
        // the data handle filled.
        file.set(vbf);
    }
    /**
     * Adds one VtiPackageBinaryFileXref per row of the first table to vp, stamping each with the
     * connection's interface id and with vp's own package number.
     */
    public static final void selectPackage_Receive(VtiHostClientInterface vhci, VtiPackage vp, SapRfcParameter[] rfcParameters, SapRfcParameter[] rfcExportParameters, SapRfcTable[] rfcTables) {
        int hostId = vhci.getHostInterfaceId();
        int packageNumber = vp.getPackageNumber();
        SapRfcTable VTI_BINFILES = rfcTables[0];
        int records = VTI_BINFILES.getRowCount();
        for (int row = 0; row < records; row++) {
            SapRfcTableRow data = VTI_BINFILES.getRow(row);
            // Positions 1 to 4 give the file name, the version as an integer, the sequence read as
            // an integer, and a trimmed text value passed last to the cross reference.
            String fileName = data.getAttributeValue(1).trim();
            int fileVersion = (int)data.getIntegerAttributeValue(2);
            int sequenceNumber = (int)data.getIntegerAttributeValue(3);
            String processType = data.getAttributeValue(4).trim();
            vp.addPackageBinaryFileXref(new VtiPackageBinaryFileXref(hostId, packageNumber, fileName, fileVersion, sequenceNumber, processType));
        }
    }
    /**
     * Fills header with VtiTransferData built from rows fromLineNo to toLineNo, counted from 1 and
     * inclusive, of IT_HEAD. Rows flagged at position 7 take their full value from xml, located
     * through the object header rows in IT_DATA under a key built from packageNumber, table id and
     * sequence.
     */
    private static final void transferHeader_Receive(VtiTransferHeader header, int packageNumber, int fromLineNo, int toLineNo, SapRfcTable IT_HEAD, SapRfcTable IT_DATA, String xml) {
        int hostId = header.getHostInterfaceId();
        // Clamping keeps the range inside the table: asking for 0 to 10 on a 6-row table reads
        // rows 1 to 6 into 6 entries. A range that ends before it starts leaves lines at zero or
        // below, and then setData is not called at all.
        int fromLine = Math.max(fromLineNo, 1);
        int toLine = Math.min(toLineNo, IT_HEAD.getRowCount());
        int lines = toLine - fromLine + 1;
        if (lines > 0) {
            VtiTransferData[] data = new VtiTransferData[lines];
            for (int line = fromLine; line <= toLine; line++) {
                SapRfcTableRow row = IT_HEAD.getRow(line -1);
                int TBLID = (int)row.getIntegerAttributeValue(0);
                int DSEQ = (int)row.getIntegerAttributeValue(1);
                // Only trailing blanks are removed from the value, so leading spaces survive; the
                // type at position 3 is kept exactly as read.
                String DATA0 = StringUtil.stringTrimRight(row.getAttributeValue(2));
                String TYPE = row.getAttributeValue(3);
                boolean NEWTBL = row.getAttributeValue(4).equals("X");
                boolean MACRO = row.getAttributeValue(5).equals("X");
                // An "X" at position 7 means the value read above is only the first 40 characters
                // and the full text sits in xml.
                if (row.getAttributeValue(7).equals("X")) {
                    String PKG = Converter.integerToString(packageNumber);
                    String TBL = Converter.integerToString(TBLID);
                    String RCD = Converter.integerToString(DSEQ);
                    // Key widths 3, 6 and 6 must match the sender: ldbProcess_Send writes "001"
                    // and processSessionRequest_Send the 1-based header number, each followed by
                    // six-digit row and column numbers; the callers here pass 1 and h + 1 as
                    // packageNumber.
                    String CO = StringUtil.stringPad(PKG, 3, '0', true);
                    String V = StringUtil.stringPad(TBL, 6, '0', true);
                    String RC = StringUtil.stringPad(RCD, 6, '0', true);
                    String DATAKEY = CO + V + RC;
                    // The object header rows are searched from the last to the first, and the
                    // first hit ends the search, so with duplicate keys the row nearest the end of
                    // the table wins. Rows with the right key but a type other than "L" are passed
                    // over.
                    int t = IT_DATA.getRowCount();
                    while (t-- > 0) {
                        // row is reused for the object header rows, but every value of the current
                        // data row was read above, so the reassignment changes nothing that is
                        // stored afterwards.
                        row = IT_DATA.getRow(t);
                        String tblKey = row.getAttributeValue(0).trim();
                        String dataType = row.getAttributeValue(1);

                        // We have to determine how much of the XML field to extract.  We do this with a "field
                        // offset and field length".
                        if (tblKey.equals(DATAKEY) && dataType.equals("L")) {
                            int offset = (int)row.getIntegerAttributeValue(3);
                            int length = (int)row.getIntegerAttributeValue(4);
                            // An offset beyond the end of xml keeps the 40-character prefix.
                            // Otherwise the value runs from the offset for at most length
                            // characters: offset 100 and length 60 in a 300-character buffer give
                            // characters 100 to 159.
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
                // Entries are stored from index 0 whatever fromLine is, so reading rows 5 to 7
                // fills data[0] to data[2].
                data[line - fromLine] = new VtiTransferData(hostId, TBLID, DSEQ, DATA0, TYPE, NEWTBL, MACRO);
            }
            header.setData(data);
        }
    }


// Builds the SAP RFC parameters and tables for session requests and package status updates.
    public static final void processSessionRequest_Send(VtiHostClientInterface vhci,
                                                        VtiSessionRequest sessionRequest,
                                                        boolean transferData,
                                                        ObjectHandle functionHandle,
                                                        ObjectHandle exceptionHandle,
                                                        ObjectHandle tableHandle) {
        // Packs a whole session request into one call: the header P_HEAD, function keys, screen
        // lines, screen tables and their cells, possible values, and upload headers with fields
        // and data. Every value longer than 40 characters is cut to 40 in its own row, while its
        // full text joins one shared buffer, indexed by a keyed P_OBJH row and shipped as
        // 128-character P_OBJD rows.
        VtiHeaderInfo header = sessionRequest.getHeaderInfo();
        VtiFunctionKey[] functionKeys = sessionRequest.getFunctionKeys();
        VtiScreenLine[] screenLines = sessionRequest.getScreenLines();
        VtiScreenTable[] screenTables = sessionRequest.getScreenTables();
        VtiTransferHeader[] transferHeaders = sessionRequest.getTransferHeaders();
        // With the post-local-host flag off, no possible values are sent for either stand-alone
        // screen lines or table cells.
        boolean postLocalHost = header.getPostLocalHostFlag();

        // returnHeader is the empty P_HEAD container that the host fills and
        // processSessionRequest_Receive reads as result parameter 0; headerStructure, with the
        // same name and layout, carries the request.
        SapRfcStructure returnHeader =
            new SapRfcStructure("P_HEAD", HEADER_INFO_DEFINITION);

        SapRfcStructure headerStructure =
            new SapRfcStructure("P_HEAD", HEADER_INFO_DEFINITION);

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
        // Boolean flags travel as "X" for true and a blank for false in positions 37, 38, 40 to 45
        // and 50; position 39 carries the server id.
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
        // DONTCONVERT is the inverse of the connection's force-conversion flag: a blank when host
        // screen line conversion is forced, "X" otherwise.
        headerStructure.setAttributeValue(51,
                                          (vhci.getForceHostScreenLineConversionFlag()) ? " " : "X");
        // SHAREVDATA is set to "X" on every request; the table value rows built below may carry
        // "$SHARED" references to an earlier row, which processSessionRequest_Receive resolves
        // through the SHARED column.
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
            // ACTIVATED is "X" or an empty string, while SHOW uses "Y" and "N"; function_Receive
            // accepts either "Y" or "X" at the SHOW position when it loads keys.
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

        // One buffer and one running offset are shared by screen lines, value lists, table cells
        // and upload data, so every P_OBJH offset counts from the start of the same concatenated
        // text.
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

            // A value over 40 characters gets OBJECTDATA "X" at position 58 and a P_OBJH row of
            // type "S", and its full text joins the shared buffer; processSessionRequest_Receive
            // looks it up by the same line, column and table-row key.
            if (len > 40) {
                row.setAttributeValue(11, fieldValue.substring(0, 40));
                row.setAttributeValue(58, "X");

                String line = Converter.integerToString(screenLine.getLine());
                String col = Converter.integerToString(screenLine.getStartColumn());
                String tableRow = Converter.integerToString(screenLine.getTableRow());

                line = StringUtil.stringPad(line, 3, '0', true);
                col = StringUtil.stringPad(col, 3, '0', true);
                tableRow = StringUtil.stringPad(tableRow, 2, '0', true);

                // The key is line and column padded to three digits each and table row padded to
                // two, eight characters when the numbers fit; the receiver builds the same layout
                // from the returned line.
                String key = line + col + tableRow;

                SapRfcTableRow efieldRow = extendedFieldTable.appendRow();
                efieldRow.setAttributeValue(0, key);
                efieldRow.setAttributeValue(1, "S");
                // HEX_MODE at position 2 is "X" only for field type "Z"; every other field type
                // leaves it as an empty string.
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

            // Possible values are sent here only for screen lines outside tables; lines with a
            // non-zero table number get theirs through the table cell loop below.
            if (postLocalHost && (screenLine.getTableNumber() == 0)) {
                String[] possibleValues = screenLine.getPossibleValues();

                if (possibleValues != null) {
                    int blankSeen = 0;
                    int maxRows = screenLine.getMaxVDataRows();
                    int maxDataRows;

                    // Caps the non-blank values sent at 998: a maxVDataRows of 5 allows 5, 2000
                    // allows 998, and 0 or a negative value also allows 998.
                    if (maxRows > 0) {
                        maxDataRows = Math.min(maxRows, 998);
                    }
                    else {
                        maxDataRows = 998;
                    }

                    // j walks every value while k counts only non-blank ones. The first empty
                    // value is sent once and any later empty value is skipped; the loop stops at
                    // the first non-blank value past the cap.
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
                        // SEQUENCE is the position in the original array plus one, so skipped
                        // blanks leave gaps: values "A", "", "", "B" send sequences 1, 2 and 4.
                        valueDataRow.setAttributeValue(6, j + 1);

                        // A long value also gets a P_OBJH row of type "V" keyed on the field id
                        // followed by ten zeros, and its full text joins the shared buffer.
                        if (len > 40) {
                            valueDataRow.setAttributeValue(5, "X");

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

        // Each screen table sends one control row plus one data row per cell of every defined row.
        // With postLocalHost set, possible values are also sent for every cell, the blank row's
        // cells included.
        for (int i = 0; i < screenTables.length; ++i) {
            VtiScreenTable table = screenTables[i];

            int tableNumber = table.getTableNumber();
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

                // Index 0 is the blank row, and data rows 1 to rowCount map to table rows 0 to
                // rowCount - 1, so the TABLE_ROW sent counts from 1.
                if (j == 0) {
                    row = table.getBlankRow();
                }
                else {
                    row = table.getRow(j - 1);
                }

                // Columns are numbered from 1 as well; k - 1 indexes the row's values and the
                // columns array, which must hold at least as many entries as this row has columns.
                int columnCount = row.getColumnCount();

                for (int k = 1; k <= columnCount; ++k) {
                    // The blank row is not transferred
                    if (j != 0) {
                        String fieldValue = row.getFieldValueAt(k - 1);
                        int len = fieldValue.length();

                        SapRfcTableRow screenTableDataRow = screenTableData.appendRow();

                        screenTableDataRow.setAttributeValue(0, tableNumber);
                        screenTableDataRow.setAttributeValue(1, j);
                        screenTableDataRow.setAttributeValue(2, k);

                        // A long cell value gets a P_OBJH row of type "T" keyed on table number in
                        // two digits, row in six and column in two; processSessionRequest_Receive
                        // builds the same key to restore the full text.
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

                                // Sharing is detected by identity: only the very same array object
                                // as an earlier row's cell counts, not an equal copy. A match
                                // sends one "$SHARED" row whose SHARED_ROW names that earlier row,
                                // 0 being the blank row, instead of the full list.
                                if (r.getPossibleValuesAt(k - 1) == possibleValues) {
                                    SapRfcTableRow valueDataRow = valueDataTable.appendRow();

                                    valueDataRow.setAttributeValue(2, tableNumber);
                                    // TABLEROW is two digits wide, so it is capped at 99 while
                                    // TABLE_ROW_NUM at position 7 carries the full row: row 150
                                    // sends 99 and 150.
                                    valueDataRow.setAttributeValue(3,
                                                                   Math.min(j, 99));
                                    valueDataRow.setAttributeValue(4, k);
                                    valueDataRow.setAttributeValue(7, j);
                                    valueDataRow.setAttributeValue(1, "$SHARED");
                                    valueDataRow.setAttributeValue(8, "X");
                                    valueDataRow.setAttributeValue(9, x);

                                    found = true;

                                    break;
                                }
                            }

                            if (! found) {
                                int blankSeen = 0;
                                // The cap comes from the column definition rather than the screen
                                // line, with the same 998 ceiling and the same 998 default for 0
                                // or negative values.
                                int maxRows = columns[k - 1].getMaxVDataRows();
                                int maxDataRows;

                                if (maxRows > 0) {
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

                                        // The key is table (2 digits), row (6), column (2) and the
                                        // 1-based value position (3); a long value also has VALUE
                                        // position 1 cut to its first 40 characters.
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

        // An upload header without data is skipped entirely: it gets no header row, no field rows
        // and no data rows, and it does not move the running totals.
        if (transferHeaders != null) {
            for (int i = 0; i < transferHeaders.length; ++i) {
                VtiTransferHeader transferHeader = transferHeaders[i];
                VtiTransferField[] fields = transferHeader.getFields();
                VtiTransferData[] datas = transferHeader.getData();
                VtiLdbTableRow[] lrows = transferHeader.getRows();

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
                // TOTALROWS comes from the header's row array, which must not be null when data is
                // present, or NullPointerException is thrown.
                headerRow.setAttributeValue(1, lrows.length);
                headerRow.setAttributeValue(5, hostTimeStamp);
                headerRow.setAttributeValue(6, sequenceNumber);
                headerRow.setAttributeValue(7, transferHeader.getClearContentsFlag() ? "X" : " ");
                headerRow.setAttributeValue(8, VtiServer.getServerId());

                // Positions 9 to 12 give 1-based inclusive row ranges into P_UPLOAD_FIELDS and
                // P_UPLOAD_DATA. Example: a first header with 3 fields and 5 data values gets 1-3
                // and 1-5; a second with 2 fields and 4 values gets 4-5 and 6-9.
                headerRow.setAttributeValue(9, totalFields + 1);
                headerRow.setAttributeValue(10, totalFields + fields.length);
                headerRow.setAttributeValue(11, totalData + 1);
                headerRow.setAttributeValue(12, totalData + datas.length);
                headerRow.setAttributeValue(13, transferHeader.getReplyDataFlag() ? "X" : "");
                // Buffer size, last buffer row and transfer id are sent as zero and MOREBUFFER as
                // a blank for every upload in this request.
                headerRow.setAttributeValue(14, 0L);
                headerRow.setAttributeValue(15, 0L);
                headerRow.setAttributeValue(16, 0L);
                headerRow.setAttributeValue(17, " ");

                headerRow.setAttributeValue(18, applicationNumber);
                headerRow.setAttributeValue(19, versionNumber);
                headerRow.setAttributeValue(20, serverGroup);

                // Field rows are appended only when transferData is true, while totalFields still
                // advances below, so the field ranges written into each header are the same in
                // both modes.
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

                        // The record part of the key is i + 1, the header's position in
                        // transferHeaders, counting headers skipped for lack of data. It is padded
                        // to three digits, followed by row and column padded to six, with type
                        // "L".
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

        // All long values collected above become P_OBJD rows of up to 128 characters, rounded up:
        // 130 characters give 2 rows, of 128 and 2 characters.
        String fulldata = data128Data.toString();
        int len = fulldata.length();

        if (len > 0) {
            int rows = len / 128;

            if ((len % 128) > 0) {
                ++rows;
            }

            for (int i = 0; i < rows; ++i) {
                String data = "";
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

        // XML clients get the extra empty I_GATEWAY_INFO structure after P_HEAD, as in the other
        // senders.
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

        // The table order is fixed for processSessionRequest_Receive, which reads screen lines at
        // 0, function keys at 1, transfer headers at 2, transfer data at 3, value lists at 4,
        // table controls at 5, table data at 6, object headers at 7 and object data at 8; upload
        // fields are appended at 9 only when transferData is set.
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

        functionHandle.set(functionParameters);
        exceptionHandle.set(exceptionParameters);
        tableHandle.set(tableParameters);
    }

    /**
     * Sends a new status for one package together with this server's id and group. The status
     * field is one character wide, nothing is returned, and no tables are sent.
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
        SapRfcStringParameter serverGroupParameter =
            new SapRfcStringParameter("I_SERVER_GROUP",
                                      VtiServer.getServerGroup(), 32);
        SapRfcIntegerParameter packageNumberParameter =
            new SapRfcIntegerParameter("I_PACKAGE_NUMBER", packageNumber, 10);
        SapRfcStringParameter packageStatusParameter =
            new SapRfcStringParameter("I_PACKAGE_STATUS", packageStatus, 1);

        // Call parameters
        SapRfcParameter[] functionParameters =
            new SapRfcParameter[] {
                serverIdParameter, serverGroupParameter, packageNumberParameter, packageStatusParameter
            };
        SapRfcParameter[] exceptionParameters = new SapRfcParameter[] {};

        SapRfcTable[] tableParameters = {};

        functionHandle.set(functionParameters);
        exceptionHandle.set(exceptionParameters);
        tableHandle.set(tableParameters);
    }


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
        // Row counts are taken once at the start; none of the tables is changed while the scans
        // below run.
        int exitDefinitionCount = exitDefinitionTable.getRowCount();
        int eventCount = eventTable.getRowCount();
        int ldbMapCount = ldbMapTable.getRowCount();
        int ldbMapFieldCount = ldbMapFieldTable.getRowCount();
        int functionKeyCount = functionKeyTable.getRowCount();
        int screenLineCount = screenLineTable.getRowCount();
        int screenTableCount = screenTableTable.getRowCount();
        int screenTableColumnCount = screenTableColumnTable.getRowCount();
        // Each scan starts at the row its handle holds. When selectDefinitions_Receive passes the
        // same handles for every function, rows consumed by earlier functions are not scanned
        // again; selectFunctionData_Receive passes fresh handles holding 0.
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
            // stringCompare results steer every scan in this method: 1 moves the saved start past
            // the row, -1 ends the scan, -2 skips the row without moving the start, and any other
            // result takes the row as belonging to this function.
            int compareResult = StringUtil.stringCompare(row.getAttributeValue(0).trim(), functionId);
            if (compareResult == 1) {
                exitDefinitionRow = rowIndex + 1;
            } else {
                if (compareResult == -1) {
                    break;
                }
                if (compareResult != -2) {
                    // Positions 1 to 16 are read in order and passed to VtiExitDefinition in that
                    // same order after the key values and refresh id.
                    String process = row.getAttributeValue(1).trim();
                    String exitSuffix = row.getAttributeValue(2).trim();
                    String javaClass = row.getAttributeValue(3).trim();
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
        // The exit definitions gathered above are fetched once and searched for every event below,
        // so exit rows must be loaded before events for the Java class names to resolve.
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
                        // The default exit class is the exit prefix, the first letter of the
                        // process ('?' when the process is empty) and the exit suffix, passed
                        // through stringCapitalise: prefix "ZX", process "FORMAT" and suffix "01"
                        // start from "ZXF01".
                        exitJavaClass = StringUtil.stringCapitalise(new StringBuffer().append(exitPrefix)
                            .append(process.length() == 0 ? '?' : process.charAt(0)).append(exitSuffix)
                            .toString(), false, true);
                    }
                    if (vMandatory || vFixedLengths) {
                        // The default verify class is the exit prefix, the letter "V" and the
                        // verify suffix, capitalised the same way: prefix "ZX" and suffix "02"
                        // start from "ZXV02".
                        verifyJavaClass = StringUtil.stringCapitalise(new StringBuffer().append(exitPrefix)
                            .append("V").append(verifySuffix).toString(), false, true);
                    }
                    // A matching exit definition overrides the default class name.
                    if (vUpperCaseOnly || vSignificant || vMandatory || vFixedLengths) {
                        String exitFunctionId;
                        String verifyFunctionId;
                        // For a FORMAT process the exit definition is looked up under the format
                        // function id taken from position 6; verify definitions are looked up
                        // under this function's own id in both cases.
                        if (process.equals("FORMAT")) {
                            exitFunctionId = formatFunctionId;
                            verifyFunctionId = functionId;
                        } else {
                            exitFunctionId = functionId;
                            verifyFunctionId = functionId;
                        }
                        // The loop does not stop at a match, so when several definitions match,
                        // the last one in the array decides both the class name and the no-commit
                        // flag.
                        for (int k = 0; k < exitDefinitions.length; k++) {
                            VtiExitDefinition exitDefinition = exitDefinitions[k];
                            String definitionFunctionId = exitDefinition.getFunctionId();
                            String definitionProcess = exitDefinition.getProcess();
                            String definitionExitSuffix = exitDefinition.getExitSuffix();
                            String definitionJavaClass = exitDefinition.getJavaClass();
                            boolean definitionNoDbCommit = exitDefinition.getNoDbCommitFlag();
                            if ((vUpperCaseOnly || vSignificant) && definitionFunctionId.equals(exitFunctionId)
                                && definitionProcess.equals(process) && definitionExitSuffix.equals(exitSuffix)) {
                                // An empty class name keeps the default class, but the matching
                                // definition's no-commit flag is still taken.
                                if (!definitionJavaClass.equals("")) {
                                    exitJavaClass = definitionJavaClass;
                                }
                                noDbCommit = definitionNoDbCommit;
                            }
                            // A verify definition must have process "VERIFY", the event's verify
                            // suffix and a non-empty class; only then are the verify class and the
                            // verify no-commit flag replaced.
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
                    // The map scan nests two comparisons: function id at position 2, then event id
                    // at position 3. Rows of earlier functions, or of earlier events within this
                    // function, move ldbMapRow on, and the first row of a later function or event
                    // ends the scan.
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
                                if (eventCompare == 1) {
                                    ldbMapRow = mapIndex + 1;
                                } else {
                                    if (eventCompare == -1) {
                                        break;
                                    }
                                    if (eventCompare != -2) {
                                        // refreshId goes into the map as its fourth argument and
                                        // the event id as its sixth, the same slots that
                                        // ldbMapField_Receive fills below.
                                        VtiLdbMap ldbMap = ldbMap_Receive(hostInterfaceId, applicationNumber,
                                            versionNumber, refreshId, functionId, eventId, mapRow);
                                        if (ldbMap != null) {
                                            String mapTableName = mapRow.getAttributeValue(4).trim();
                                            int mapSequence = (int) mapRow.getIntegerAttributeValue(5);
                                            // Field rows are scanned the same way with their own
                                            // cursor; among the event's rows, only those whose
                                            // table name at 4 and sequence at 5 equal the map's
                                            // are added, so one map collects just its own fields.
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
                                            // A map whose row is marked at position 14 comes back
                                            // null and is not added; the event is still added with
                                            // its remaining maps.
                                            event.addLdbMap(ldbMap);
                                        }
                                    }
                                }
                            }
                        }
                    }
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
                    // SHOW at position 6 reads as set for "Y", which processSessionRequest_Send
                    // writes, or for "X".
                    boolean vActivator = row.getAttributeValue(6).equals("Y") ||
                        row.getAttributeValue(6).equals("X");
                    String functionKeyText = row.getAttributeValue(7).trim();
                    String functionKeyValue = row.getAttributeValue(8).trim();
                    int functionKeyNumber = (int) row.getIntegerAttributeValue(9);
                    // The eighth argument is false for every key loaded here, and position 5 of
                    // the row is not read.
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
                    // Screen line values are copied into a VtiScreenLineParameters holder field by
                    // field and handed to the VtiScreenLine constructor in one piece.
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
                    // The indicator at 7 and the fill at 10 keep their padding, while most other
                    // text values are trimmed.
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
                    // activated and objectData are set false for every line loaded here; positions
                    // 32 and 58 of the row are not read.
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
            // Screen table rows are grouped by function id at position 2 like the other tables,
            // and each table's columns are then grouped by function at 2 and table id at 3 under
            // their own cursor.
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
                                        // Column text loses only trailing blanks, so leading
                                        // spaces used for alignment survive.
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
                    // A map is kept for the function when its id at position 3 is "[*]", the
                    // function id itself, or the id of a screen line; the screen lines loaded
                    // above must therefore be in place before this loop runs.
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
                                        // Field rows join the map only when screen id, table name
                                        // and sequence all match; other field rows of the same
                                        // function are passed over without moving the cursor.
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
        // The cursors are written back last, so the next call resumes where each scan stopped; a
        // call that throws part way leaves the handles at their earlier values.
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


    
  /**
   * Builds one VtiLdbMapField from positions 6 to 18 of a map field row. Callers pass interface
   * id, application, version, refresh id, function id, event or screen id, table name and
   * sequence, in that order, as hiid, ldbmid, ldmfno, fid, fname, pface, dfname and dfno.
   */
  private static final VtiLdbMapField
    ldbMapField_Receive(int hiid, int ldbmid, int ldmfno,
        int fid, String fname, String pface, String dfname, int dfno,
        SapRfcTableRow sdtvti6) {
      String ltname = sdtvti6.getAttributeValue(6).trim();
      String lfname = sdtvti6.getAttributeValue(7).trim();
      // The value at position 8 is kept untrimmed; the other text values are trimmed.
      String dvalue = sdtvti6.getAttributeValue(8);
      int length = (int)sdtvti6.getIntegerAttributeValue(9);
      int decimal = (int)sdtvti6.getIntegerAttributeValue(10);
      String display = sdtvti6.getAttributeValue(11).trim();
      String flabel = sdtvti6.getAttributeValue(12).trim();
      boolean key = sdtvti6.getAttributeValue(13).equals("X");
      boolean mandatory = sdtvti6.getAttributeValue(14).equals("X");
      int rank = (int)sdtvti6.getIntegerAttributeValue(15);
      String fmemo = sdtvti6.getAttributeValue(16).trim();
      boolean hidden = sdtvti6.getAttributeValue(17).equals("X");
      boolean readonly = sdtvti6.getAttributeValue(18).equals("X");
      // fid, the caller's refresh id, is passed tenth, after the two names read from the row.
      return new VtiLdbMapField(hiid, ldbmid, ldmfno, fname,
          pface, dfname, dfno, ltname, lfname,
          fid, dvalue, length, decimal, display,
          flabel, key, mandatory, rank, fmemo,
          hidden, readonly);
    }


  /**
   * Reads the reply to ldbProcess_Send into a new VtiTransferHeader: the returned header structure
   * supplies the header values, table 0 the data rows, table 1 the object headers and table 2 the
   * object data lines. The new header replaces the one in vtworkhdl but keeps that header's rows.
   */
  public static final void ldbProcess_Receive(
      VtiHostClientInterface vhci,
      ObjectHandle vtworkhdl,
      SapRfcParameter[] exportradioparms,
      SapRfcParameter[] exportchangingparms,
      SapRfcTable[] additionaltables) {
//Get the host interface id
    int hiid = vhci.getHostInterfaceId();
//Get the transfer header structure
    SapRfcStructure h4 = (SapRfcStructure)exportchangingparms[0];
//Get the row, second row and comment tables
    SapRfcTable rows = additionaltables[0];
    // Table 1 is searched for object header rows, and table 2's lines form the object buffer that
    // their offsets point into.
    SapRfcTable ins0 = additionaltables[1];
    SapRfcTable comments = additionaltables[2];
//Extract the header data
    String tname = h4.getAttributeValue(0).trim();
    String ttype = h4.getAttributeValue(2).trim();
    String dptype = h4.getAttributeValue(3).trim();
    String ename = h4.getAttributeValue(5).trim();
    // Positions 0, 2, 3, 5 to 7 and 13 to 20 are read from the header; positions 1, 4 and 8 to 12
    // are not.
    int ertype = (int)h4.getIntegerAttributeValue(6);
    boolean release = h4.getAttributeValue(7).equals("X");
    boolean lock = h4.getAttributeValue(13).equals("X");
    int nrows = (int)h4.getIntegerAttributeValue(14);
    int maxsize = (int)h4.getIntegerAttributeValue(15);
    long tavgsise = h4.getIntegerAttributeValue(16);
    boolean thcompress = h4.getAttributeValue(17).equals("X");
    int tmaxrec = (int)h4.getIntegerAttributeValue(18);
    int varysize = (int)h4.getIntegerAttributeValue(19);
    String fprogname = h4.getAttributeValue(20).trim();
    VtiTransferHeader vtheader = new VtiTransferHeader(
        hiid, tname, ttype, dptype, ename, ertype,
        release, lock, nrows, maxsize, tavgsise,
        thcompress, tmaxrec, varysize, fprogname);
//Extract the row data
    int fsrow = 1;
    int nsrow = rows.getRowCount();
//Join the comment lines into one string
    StringBuffer cbuffer = new StringBuffer();
    int nscmnts = comments.getRowCount();
    for (int i=0;i<nscmnts; i++) {
      // Lines are joined untrimmed and without separators, so the offsets in the object header
      // rows count characters across the concatenated lines exactly as the sender built them.
      cbuffer.append(comments.getRow(i).getAttributeValue(0));
      }
//Hand the header and the tables off to the worker
    transferHeader_Receive(vtheader, 1, fsrow, nsrow, rows,
        ins0, cbuffer.toString());
//Carry the rows over from the existing header
    VtiTransferHeader oldvtheader =
        (VtiTransferHeader)vtworkhdl.get();
    // vtworkhdl must still hold the header that was sent; its row array is carried over unchanged,
    // since this method reads no rows back.
    vtheader.setRows(oldvtheader.getRows());
//Copy the new header back to the wrapper
    vtworkhdl.set(vtheader);
    }


  /**
   * Turns the reply to selectDefinitions_Send into a VtiApplicationVersion with its functions, and
   * into arrays of LDB tables, styles, colours and binary files, each stored in its handle. Tables
   * and files already held with the same time stamp are only cross-referenced, not rebuilt. With
   * compilefuncs false, each function's details load through function_Receive from tables 12 to
   * 19.
   */
  public static final void selectDefinitions_Receive(
      VtiHostClientInterface vhci,
      ObjectHandle version,
      ObjectHandle ldbtables,
      ObjectHandle styles,
      ObjectHandle colors,
      ObjectHandle binaryfiles,
      int appid,
      int relver,
      int relgrp,
      boolean compilefuncs,
      SapRfcParameter[] exportradioparms,
      SapRfcParameter[] exportchangingparms,
      SapRfcTable[] additionaltables) {
//Get the host interface id
    int hiid = vhci.getHostInterfaceId();
//Get the metadata tables
    SapRfcTable vtav691 = additionaltables[2];
    // Tables 2 to 11 follow the order of selectDefinitions_Send: versions, functions, exits, LDB
    // tables, LDB fields, styles, indexes, index fields, files and colours.
    SapRfcTable vtav691tab = additionaltables[3];
    SapRfcTable vtav691txt = additionaltables[4];
    SapRfcTable vtav692 = additionaltables[5];
    SapRfcTable vtav693 = additionaltables[6];
    SapRfcTable vtav694 = additionaltables[7];
    SapRfcTable vtav695 = additionaltables[8];
    SapRfcTable vtav696 = additionaltables[9];
    SapRfcTable vtav695b = additionaltables[10];
    SapRfcTable vtav697 = additionaltables[11];
//Nothing is set without a version row
    if (vtav691.getRowCount() < 1) {
      return;
      }
//Extract the application version data
    SapRfcTableRow r1 = vtav691.getRow(0);
    // Only the first version row is read; any later rows are ignored.
    String vname = r1.getAttributeValue(2).trim();
    int vmajor = (int)r1.getIntegerAttributeValue(3);
    int vminor = (int)r1.getIntegerAttributeValue(4);
    String vprefix = r1.getAttributeValue(5).trim();
    String vlabel = r1.getAttributeValue(6).trim();
    String vstatus = r1.getAttributeValue(7).trim();
    boolean deployed = r1.getAttributeValue(10).equals("X");
    boolean beta = r1.getAttributeValue(11).equals("X");
    boolean customer = r1.getAttributeValue(12).equals("X");
    boolean base = r1.getAttributeValue(13).equals("X");
    String vnotice = r1.getAttributeValue(22).trim();
    // relgrp is the refresh value handed to every object built here, and to function_Receive as
    // its refresh id.
    VtiApplicationVersion vtav6 =
        new VtiApplicationVersion(hiid, appid,
        relver, relgrp, vname, vmajor, vminor,
        vprefix, vlabel, vstatus, deployed, beta,
        customer, base, vnotice);
//Count the rows of each table
    int nstab = vtav691tab.getRowCount();
    int nstext = vtav691txt.getRowCount();
    int ganyrows = vtav692.getRowCount();
    int gbnyrows = vtav693.getRowCount();
    int ncytrows = vtav694.getRowCount();
    int infamrows = vtav695.getRowCount();
    int ifldrows = vtav696.getRowCount();
    int obfamrows = vtav695b.getRowCount();
    int ocoltrows = vtav697.getRowCount();
    // These start at 0 and also serve as the loop variables of the style, colour, LDB table and
    // file loops below; ncoly, infamy and ifldy instead act as cursors moved on as table names
    // pass.
    int gany = 0;
    int gbny = 0;
    int ncoly = 0;
    int infamy = 0;
    int ifldy = 0;
    int obfamy = 0;
    int ocolty = 0;
//Counters handed to every function_Receive call
    IntegerHandle efmx0 = new IntegerHandle(0);
    IntegerHandle efmx1 = new IntegerHandle(0);
    IntegerHandle efmx2 = new IntegerHandle(0);
    IntegerHandle efmx3 = new IntegerHandle(0);
    IntegerHandle efmx4 = new IntegerHandle(0);
    IntegerHandle efmx5 = new IntegerHandle(0);
    IntegerHandle efmx6 = new IntegerHandle(0);
    IntegerHandle efmx7 = new IntegerHandle(0);
    IntegerHandle efmx8 = new IntegerHandle(0);
    IntegerHandle efmx9 = new IntegerHandle(0);
//Extract the functions
    for (int i=0; i < nstab; i++) {
      r1 = vtav691tab.getRow(i);
      // Function id from position 2, trimmed; it is compared with exit rows here and with the
      // detail rows inside function_Receive.
      String fntup = r1.getAttributeValue(2).trim();
      String pgrp = r1.getAttributeValue(3).trim();
      boolean eoffl = r1.getAttributeValue(4).equals("X");
      boolean tkoffl = r1.getAttributeValue(5).equals("X");
      String fdynnr = r1.getAttributeValue(6).trim();
      boolean mstscren = r1.getAttributeValue(8).equals("X");
      String fforms = r1.getAttributeValue(7).trim();
      boolean noauth = r1.getAttributeValue(9).equals("X");
      boolean active = r1.getAttributeValue(10).equals("X");
      boolean hidden = r1.getAttributeValue(11).equals("X");
      String fmemo = r1.getAttributeValue(13).trim();
      int wgt = (int)r1.getIntegerAttributeValue(14);
      String usrdp = r1.getAttributeValue(15).trim();
//Work out the form program name, if a form is given:
//built from the version prefix unless a FORMAT text row
//of this function names it
      String frsp = "";
      boolean builtin = false;
      // A form name that is empty or "N/A" in any letter case leaves frsp empty and builtin false.
      if (!fforms.equals("") && !fforms.equalsIgnoreCase("N/A")) {
        // The default program name is the version prefix, the letter 'F' and the form name,
        // capitalised: prefix "ZX" and form "100" start from "ZXF100".
        frsp = StringUtil.stringCapitalise(vprefix + 'F'
            + fforms, false, true);
        // The exit table at index 4 is searched from its first row for every function: a row
        // naming this function at 0, "FORMAT" at 1 and the form name at 2, compared as read,
        // replaces the program name with position 6 and sets builtin from position 8. The first
        // such row wins.
        for (int st=0; st < nstext; st++) {
          r1 = vtav691txt.getRow(st);
          String txrfname = r1.getAttributeValue(0).trim();
          String tmcode = r1.getAttributeValue(1).trim();
          String rframe = r1.getAttributeValue(2);
          String rplnkage = r1.getAttributeValue(6).trim();
          boolean xfrom = r1.getAttributeValue(8).equals("X");
          if (txrfname.equals(fntup) &&
              tmcode.equals("FORMAT") &&
              rframe.equals(fforms)) {
            frsp = rplnkage;
            builtin = xfrom;
            break;
            }
          }
        }
      VtiFunction vtaf = new VtiFunction(
          hiid, appid, relver, fntup, relgrp,
          pgrp, eoffl, tkoffl, fdynnr, mstscren,
          fforms, frsp, builtin, noauth, active,
          hidden, fmemo, wgt, usrdp);
      // The detail tables at indexes 12 to 19 are touched only on this path, and they exist only
      // when the request was built without FunctionListOnly.
      if (!compilefuncs) {
        SapRfcTable vtav697b = additionaltables[12];
        SapRfcTable vtav698 = additionaltables[13];
        SapRfcTable vtav699r = additionaltables[14];
        SapRfcTable vtav699t = additionaltables[15];
//Load the details of the function
        function_Receive(vtav6, vtaf, relgrp, vtav691txt,
            vtav697b, additionaltables[16], additionaltables[17],
            vtav699t, vtav698, vtav699r,
            additionaltables[18], additionaltables[19],
            efmx0, efmx1, efmx2, efmx3, efmx4,
            efmx5, efmx6, efmx7, efmx8, efmx9);
//Flag the function as having been loaded.
        vtaf.setLoadedFlag(true);
        }
//Add the function to the application version either
//way.
      vtav6.addFunction(vtaf);
      }
//Extract the styles, if any
    Vector stylevec =
        new Vector(vtav694.getRowCount());
    // Each style adds a cross reference to the version and a VtiStyle to the array. Positions 0, 2
    // and 3 are read as integers and 6 to 8 as "X" flags.
    for (; gany < ncytrows; gany++) {
      r1 = vtav694.getRow(gany);
      int stynr = (int)r1.getIntegerAttributeValue(0);
      String gname = r1.getAttributeValue(1).trim();
      int wdth = (int)r1.getIntegerAttributeValue(2);
      int ht = (int)r1.getIntegerAttributeValue(3);
      String fcname = r1.getAttributeValue(4).trim();
      String cname = r1.getAttributeValue(5).trim();
      boolean notwt = r1.getAttributeValue(6).equals("X");
      boolean itl = r1.getAttributeValue(7).equals("X");
      boolean undrln = r1.getAttributeValue(8).equals("X");
      String talign = r1.getAttributeValue(9).trim();
      String fmemo = r1.getAttributeValue(10).trim();
//Add a cross reference to the application version object
      vtav6.addStyleXref(new VtiStyleXref(hiid, appid,
          relver, stynr, relgrp));
// The main object goes in the style vector
      stylevec.addElement(new VtiStyle(hiid, stynr, gname,
          wdth, ht, fcname, cname, notwt,
          itl, undrln, talign, fmemo));
      }
//Extract the colors, if any
    Vector vcolors = new Vector(vtav697.getRowCount());
    // Colours follow the same pattern: a cross reference on the version and a VtiColor in the
    // array, with positions 2 and 3 read as integers.
    for (; ocolty < ocoltrows; ocolty++) {
      r1 = vtav697.getRow(ocolty);
      String colnme = r1.getAttributeValue(0).trim();
      String colntx = r1.getAttributeValue(1).trim();
      int colind = (int)r1.getIntegerAttributeValue(2);
      int iin = (int)r1.getIntegerAttributeValue(3);
      String iif = r1.getAttributeValue(4).trim();
//Add a cross reference to the application version object
      vtav6.addColorXref(new VtiColorXref(
          hiid, appid, relver, colnme, relgrp));
// The main object goes in the color vector
      vcolors.addElement(new VtiColor(
          hiid, colnme, colntx, colind, iin, iif));
      }
//Extract the LDB tables with their fields and indices
    Vector vltables = new Vector(vtav692.getRowCount());
    for (; gbny < ganyrows; gbny++) {
      r1 = vtav692.getRow(gbny);
      String dbetab = r1.getAttributeValue(0).trim();
//Add a cross reference to the application version object
      vtav6.addLdbTableXref(new VtiLdbTableXref(
          hiid, appid, relver, dbetab, relgrp));
      // The stored copy is fetched from VtiLdbManager by interface id and table name, and the time
      // stamp at position 12 decides whether the table is rebuilt.
      String dbmoddate = r1.getAttributeValue(12).trim();
      VtiLdbTable oldvtaftab = VtiLdbManager.getTable(
          hiid, dbetab);
//A stored table with the same time stamp needs no update
      if (oldvtaftab != null &&
          oldvtaftab.getTimeStamp().equals(dbmoddate)) {
         // A skipped table leaves ncoly, infamy and ifldy where they were, so the next table's
         // scans pass over the skipped table's field and index rows.
         continue;
         }
      String nclas = r1.getAttributeValue(1).trim();
      String dratc = r1.getAttributeValue(2).trim();
      String ntname = r1.getAttributeValue(3).trim();
      String ncccat = r1.getAttributeValue(4);
      boolean wrprot = r1.getAttributeValue(5).equals("X");
      boolean exclusiv = r1.getAttributeValue(6).equals("X");
      String dsiss = r1.getAttributeValue(7).trim();
      boolean nlbuf = r1.getAttributeValue(8).equals("X");
      boolean nllog = r1.getAttributeValue(9).equals("X");
      String dbclin = r1.getAttributeValue(10).trim();
      int ncclen = (int)r1.getIntegerAttributeValue(11);
      boolean dttmp = r1.getAttributeValue(13).equals("X");
      boolean nsvwtab = r1.getAttributeValue(14).equals("X");
      boolean ssrg = r1.getAttributeValue(15).equals("X");
      boolean sarch = r1.getAttributeValue(16).equals("X");
      String sltvrs = r1.getAttributeValue(17).trim();
      int cvers = (int)r1.getIntegerAttributeValue(18);
      boolean chkcl = r1.getAttributeValue(19).equals("X");
      int ftxrank = (int)r1.getIntegerAttributeValue(21);
      boolean ftbindx = r1.getAttributeValue(22).equals("X");
      String xmemo = r1.getAttributeValue(28).trim();
      String lflags = r1.getAttributeValue(29).trim();
      int recmtd = (int)r1.getIntegerAttributeValue(34);
      boolean dbspf = r1.getAttributeValue(35).equals("X");
      boolean mdprintd = r1.getAttributeValue(36).equals("X");
      String appl_let_name = r1.getAttributeValue(47).trim();
      String tblspc = r1.getAttributeValue(50).trim();
      String ident_nme = r1.getAttributeValue(51).trim();
      String pseud_nme = r1.getAttributeValue(52).trim();
      String dbmoddby = r1.getAttributeValue(55).trim();
      boolean objst = r1.getAttributeValue(58).equals("X");
      VtiLdbTable vtaftab = new VtiLdbTable(
          hiid, dbetab, nclas, dratc,
          ntname, ncccat, wrprot, exclusiv, dsiss,
          nlbuf, nllog, dbclin, ncclen,
          dbmoddate, dttmp, nsvwtab, ssrg,
          sarch, sltvrs, cvers, chkcl,
          ftxrank, ftbindx, xmemo,
          lflags, recmtd, dbspf, mdprintd,
          appl_let_name, tblspc, ident_nme, pseud_nme,
          dbmoddby, objst);
//Insert the fields from the fields table. Its rows are
//grouped by table name: rows of earlier tables move the
//start on, a row of a later table ends the search and
//a result of -2 skips the row.
      for (int fn = ncoly; fn < gbnyrows; fn++) {
        SapRfcTableRow r2 = vtav693.getRow(fn);
        int wrkflag = StringUtil.stringCompare(
            r2.getAttributeValue(0).trim(), dbetab);
        if (wrkflag == 1) {
          ncoly = fn + 1;
          }
        else if (wrkflag == -1) {
          break;
          }
        else if (wrkflag != -2) {
          // Position 3 keeps its padding, and position 8 is not read.
          String dffnme = r2.getAttributeValue(1).trim();
          String formatin = r2.getAttributeValue(2).trim();
          String ifdfltv = r2.getAttributeValue(3);
          int lng = (int)r2.getIntegerAttributeValue(4);
          int shdeccls = (int)r2.getIntegerAttributeValue(5);
          int opsposn = (int)r2.getIntegerAttributeValue(6);
          int fldorder = (int)r2.getIntegerAttributeValue(7);
          boolean key = r2.getAttributeValue(9).equals("X");
          boolean mendtry = r2.getAttributeValue(10).equals("X");
          vtaftab.addField(new VtiLdbTableField(hiid,
              dbetab, dffnme, formatin, ifdfltv,
              lng, shdeccls, opsposn, fldorder,
              key, mendtry));
          }
        }
//Insert the indices, each with its fields, searched the
//same way by table name and then by index name
      for (int ft = infamy; ft < infamrows; ft++) {
        // Index rows are grouped by table at position 0; each matching row starts a VtiLdbIndex
        // named by position 1, which then collects its fields.
        SapRfcTableRow r2 = vtav695.getRow(ft);
        int wrkflag2 = StringUtil.stringCompare(
            r2.getAttributeValue(0).trim(), dbetab);
        if (wrkflag2 == 1) {
          infamy = ft + 1;
          }
        else if (wrkflag2 == -1) {
          break;
          }
        else if (wrkflag2 != -2) {
          String indx2nm = r2.getAttributeValue(1).trim();
          VtiLdbIndex vtaindex = new VtiLdbIndex(hiid, dbetab,
              indx2nm);
          // Index field rows are compared first on the table at 0 and then on the index name at 1;
          // rows of earlier tables, or of earlier indexes of this table, move ifldy on, so the
          // cursor reaches each index's fields in turn.
          for (int fi = ifldy; fi < ifldrows; fi++) {
            SapRfcTableRow r3 = vtav696.getRow(fi);
            int wrkflag3 = StringUtil.stringCompare(
                r3.getAttributeValue(0).trim(), dbetab);
            if (wrkflag3 == 1) {
              ifldy = fi + 1;
              }
            else if (wrkflag3 == -1) {
              break;
              }
            else if (wrkflag3 != -2) {
              int wrkflag4 = StringUtil.stringCompare(
                  r3.getAttributeValue(1).trim(), indx2nm);
              if (wrkflag4 == 1) {
                ifldy = fi + 1;
                }
              else if (wrkflag4 == -1) {
                break;
                }
              else if (wrkflag4 != -2) {
                String ifnme = r3.getAttributeValue(2).trim();
                int fieldpos = (int)r3.getIntegerAttributeValue(3);
                vtaindex.addField(new VtiLdbIndexField(hiid,
                    dbetab, indx2nm, ifnme, fieldpos));
                }
              }
            }
          vtaftab.addIndex(vtaindex);
          }
        }
      // Only rebuilt tables enter the returned array; skipped tables appear solely as cross
      // references on the version.
      vltables.addElement(vtaftab);
      }
    
//Extract the binary files
    Vector vbobjects =
        new Vector(vtav695b.getRowCount());
    for (; obfamy < obfamrows; obfamy++) {
      r1 = vtav695b.getRow(obfamy);
      String fname = r1.getAttributeValue(0).trim();
//Add a cross reference to the application version object
      vtav6.addBinaryFileXref(new VtiBinaryFileXref(
          hiid, appid, relver, fname, relgrp));
      // As with LDB tables, the file's cross reference is added before the time stamp check, so
      // unchanged files are referenced by the version but left out of the returned array.
      String docstamp = r1.getAttributeValue(3).trim();
      VtiBinaryFile xwrkbobjy = VtiBinaryFileManager.
          getBinaryFile(hiid, fname);
//A stored file with the same time stamp needs no update
      if (xwrkbobjy != null &&
          xwrkbobjy.getTimeStamp().equals(docstamp)) {
        continue;
        }
      // The version passed for every file built here is 0.
      int obwid = 0;
      String obdesc = r1.getAttributeValue(1).trim();
      String obcode = r1.getAttributeValue(2).trim();
      int bdim = (int)r1.getIntegerAttributeValue(4);
      String title = r1.getAttributeValue(5).trim();
      String obtext = r1.getAttributeValue(6).trim();
      String ididnme = r1.getAttributeValue(9).trim();
      String objst = r1.getAttributeValue(12).trim();
      int nobanlin = (int)r1.getIntegerAttributeValue(13);
      String obiname = r1.getAttributeValue(14).trim();
      String obtyname = r1.getAttributeValue(15).trim();
      VtiBinaryFile vbfile = new VtiBinaryFile(
          hiid, fname, obwid, obdesc, obcode,
          docstamp, bdim, title, obtext, ididnme,
          objst, nobanlin, obiname, obtyname);
      // Every file returned by this method is marked as used by an application.
      vbfile.setUsedByApplicationFlag(true);
      vbobjects.addElement(vbfile);
      }
// Convert the vectors to arrays
    VtiLdbTable[] vtaf10 =
        new VtiLdbTable[vltables.size()];
    // copyInto fills arrays sized exactly to the vectors, so each handle gets an array with no
    // spare slots; an empty vector gives a zero-length array.
    vltables.copyInto(vtaf10);
    VtiStyle[] stylearr =
        new VtiStyle[stylevec.size()];
    stylevec.copyInto(stylearr);
    VtiColor[] colorarr =
        new VtiColor[vcolors.size()];
    vcolors.copyInto(colorarr);
    VtiBinaryFile[] filearr =
        new VtiBinaryFile[vbobjects.size()];
    vbobjects.copyInto(filearr);
// Set all the contents back into the client's handles
    version.set(vtav6);
    ldbtables.set(vtaf10);
    styles.set(stylearr);
    colors.set(colorarr);
    binaryfiles.set(filearr);
    }
  

    /**
     * Converts each row of the first table into a VtiApplicationVersionTimeStamp: application and
     * version as integers at 0 and 1, the trimmed time stamp at 2 and an "X" at 3 as the current
     * flag. The result has one entry per row and is empty when there are no rows.
     */
    public static final void selectTimeStamps_Receive(
         VtiHostClientInterface vhci,
         ObjectHandle handle,
         SapRfcParameter inputParameters[],
         SapRfcParameter outputParameters[],
         SapRfcTable tables[]) {

        SapRfcTable table = tables[0];
        int nbRows = table.getRowCount();

        VtiApplicationVersionTimeStamp results[] =
             new VtiApplicationVersionTimeStamp[nbRows];

        for(int i = 0; i < nbRows; i++) {
            SapRfcTableRow row = table.getRow(i);
            int appNum = (int)row.getIntegerAttributeValue(0);
            int verNum = (int)row.getIntegerAttributeValue(1);
            String fromDate = row.getAttributeValue(2).trim();
            boolean current = row.getAttributeValue(3).equals("X");
            results[i] = new VtiApplicationVersionTimeStamp(appNum, verNum, fromDate, current);
        }

        handle.set(results);
    }

    /**
     * Copies the trimmed value of result parameter 0, the E_TIMESTAMP built by
     * uploadBinaryData_Send, into uploadObject; nothing else in the reply is read.
     */
    public static final void uploadBinaryData_Receive(
         VtiHostClientInterface vhci,
         VtiBinaryFile uploadObject,
         SapRfcParameter inputParameters[],
         SapRfcParameter outputParameters[],
         SapRfcTable tables[]) {

        // Get the TIMESTAMP from the EXPORT parameter on the RFC
        uploadObject.setTimeStamp(outputParameters[0].getValue().trim());
    }

    /**
     * Builds the request for one function's details, identified by application, version and
     * function id, with ten empty tables for the host to fill. selectFunctionData_Receive reads
     * them back by index in exactly this order, with IT_EXIT at 6 and IT_EXITP at 7.
     */
    public static final void selectFunctionData_Send(
         VtiHostClientInterface vhci,
         VtiApplicationVersion parameters,
         VtiFunction functionTransferObject,
         ObjectHandle parameterInput,
         ObjectHandle parameterOutput,
         ObjectHandle parameterTables) {

        SapRfcStringParameter parameterServer = 
            new SapRfcStringParameter("I_SERVER_ID", 
                                      VtiServer.getServerId(), 
                                      15);
        SapRfcStringParameter parameterGroup = 
            new SapRfcStringParameter("I_SERVER_GROUP", 
                                      VtiServer.getServerGroup(), 
                                      32);
        SapRfcIntegerParameter parameterApp = 
            new SapRfcIntegerParameter("I_APPID",
                                    parameters.getApplicationNumber(),
                                    3);
        SapRfcIntegerParameter parameterVer = 
            new SapRfcIntegerParameter("I_VERID",
                                    parameters.getVersionNumber(),
                                    3);
        SapRfcStringParameter parameterFunction = 
            new SapRfcStringParameter("I_FUNCTION",
                                functionTransferObject.getFunctionId(),
                                15);

        SapRfcTable oEventTable = new SapRfcTable("IT_EVENT", EVENT_DEFINITION);
        SapRfcTable oScreenLineTable = new SapRfcTable("IT_SLINE", SCREEN_LINE_DEFINITION);
        SapRfcTable oScreenLineDefaultDataTable = new SapRfcTable("IT_SLINED", SCREEN_LINE_DEFAULT_DATA_DEFINITION);
        SapRfcTable oFunctionKeyTable = new SapRfcTable("IT_FKEY", FUNCTION_KEY_DEFINITION);
        SapRfcTable oLdbMapTable = new SapRfcTable("IT_CHKMAPHDR", LDB_MAP_DEFINITION);
        SapRfcTable oLDBMapFieldTable = new SapRfcTable("IT_CHKMAPFLD", LDB_MAP_FIELD_DEFINITION);
        SapRfcTable oExitTable = new SapRfcTable("IT_EXIT", EXIT_DEFINITION);
        SapRfcTable oExitpTable = new SapRfcTable("IT_EXITP", EXITP_DEFINITION);
        SapRfcTable oScreenTableTable = new SapRfcTable("IT_TBCTL", SCREEN_TABLE_DEFINITION);
        SapRfcTable oScreenTableColumnTable = new SapRfcTable("IT_TBFLD", SCREEN_TABLE_COLUMN_DEFINITION);

        SapRfcParameter oIParameter[] = {
                                         parameterServer,
                                         parameterGroup,
                                         parameterApp,
                                         parameterVer,
                                         parameterFunction
                                        };

        SapRfcParameter oEParameter[] = {
                                        };

        SapRfcTable oTables[] = {
                                 oEventTable,
                                 oScreenLineTable,
                                 oScreenLineDefaultDataTable,
                                 oFunctionKeyTable,
                                 oLdbMapTable,
                                 oLDBMapFieldTable,
                                 oExitTable,
                                 oExitpTable,
                                 oScreenTableTable,
                                 oScreenTableColumnTable
                                 };

        parameterInput.set(oIParameter);
        parameterOutput.set(oEParameter);
        parameterTables.set(oTables);
    }

    /**
     * Requests the package list for this server and group. The single IT_PKGH table comes back
     * filled and selectPackages_Receive reads it as table 0; no host client is needed to build the
     * request.
     */
    public static final void selectPackages_Send(
         ObjectHandle parameterInput,
         ObjectHandle parameterOutput,
         ObjectHandle parameterTables) {

        SapRfcStringParameter parameterServer = 
            new SapRfcStringParameter("I_SERVER_ID", 
                                      VtiServer.getServerId(), 
                                      15);
        SapRfcStringParameter parameterGroup = 
            new SapRfcStringParameter("I_SERVER_GROUP", 
                                      VtiServer.getServerGroup(), 
                                      32);
        SapRfcTable oPackageTable = new SapRfcTable("IT_PKGH", PACKAGE_DEFINITION);

        SapRfcParameter oIParameter[] = {
                                         parameterServer,
                                         parameterGroup
                                         };

        SapRfcParameter oEParameter[] = {
                                        };

        SapRfcTable oTables[] = {
                                 oPackageTable
                                 };

        parameterInput.set(oIParameter);
        parameterOutput.set(oEParameter);
        parameterTables.set(oTables);
    }


	/**
	 * Performs processing on received function parameter data after the
	 * execution of a call to a VTI Host Interface session RFC.
	 */
	public static final void processSessionRequest_Receive(VtiHostClientInterface clientInterface, VtiSessionRequest sessionRequest,
		SapRfcParameter iparams[], SapRfcParameter oparams[], SapRfcTable outTables[])
		throws VtiHostInterfaceProcessingException
	{
		// Rebuilds the session request from the reply: header info, function keys, screen lines
		// with their full long values, screen tables cloned from the loaded function, possible
		// values and transfer headers, all set on sessionRequest at the end. Tables are read at
		// the indexes processSessionRequest_Send used.
		int hostId = clientInterface.getHostInterfaceId();

		int ofidx;
		// ofidx advances after each read, so most fields come from consecutive positions; it is
		// reset only where positions are skipped.
		SapRfcStructure outInfo = (SapRfcStructure)oparams[0];
		//
		//Retrieve data from VTIHDRINFO output structure
		//
		ofidx = 0;
		String reserved1Header = outInfo.getAttributeValue(ofidx++).trim();
		String screenOutputHeader = outInfo.getAttributeValue(ofidx++).trim();
		String mappingOnlySessionHeader = outInfo.getAttributeValue(ofidx++).trim();
		String monitorConversionActiveHeader = outInfo.getAttributeValue(ofidx++).trim();
		String backgroundTaskHeader = outInfo.getAttributeValue(ofidx++).trim();
		String dbStandbyDefaultHeader = outInfo.getAttributeValue(ofidx++).trim();
		String turboSessionHeader = outInfo.getAttributeValue(ofidx++).trim();
		String hierarchicalSessionIdHeader = outInfo.getAttributeValue(ofidx++).trim();
		String dbStandbyHeader = outInfo.getAttributeValue(ofidx++).trim();
		String serverGroupHeader = outInfo.getAttributeValue(ofidx++).trim();
		String statusHeader = outInfo.getAttributeValue(ofidx++).trim();
		String reserved2Header = outInfo.getAttributeValue(ofidx++).trim();
		int viewStateIndicatorHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int processPriorityHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		ofidx = 18; //Attributes 14 to 17 are not read
		String shortHostIdHeader = outInfo.getAttributeValue(ofidx++).trim();
		String longHostIdHeader = outInfo.getAttributeValue(ofidx++).trim();
		String regionHeader = outInfo.getAttributeValue(ofidx++).trim();
		ofidx = 22; //Attribute 21 is not read
		int stopTimerHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int dataCollectionNumberHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int sessionEpochHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int sessionNumberHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int xvtiSessionIdHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int applicationNumberHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int versionNumberHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int screenNumberHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		String selectionScreenIndicatorHeader = outInfo.getAttributeValue(ofidx++).trim();
		String customizationHeader = outInfo.getAttributeValue(ofidx++).trim();
		String sessionTypeHeader = outInfo.getAttributeValue(ofidx++).trim();
		String inputLanguageSetHeader = outInfo.getStringAttributeValue(ofidx++).trim();
		int horizontalResolutionHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		int verticalResolutionHeader = (int)outInfo.getIntegerAttributeValue(ofidx++);
		String loadCertificateIndicatorHeader = outInfo.getAttributeValue(ofidx++).trim();
		boolean mainMenuFunctionHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean preloadVtiFunctionsHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		String alternateVariantHeader = outInfo.getAttributeValue(ofidx++).trim();
		boolean serverBalancingHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean sharedCacheActiveHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean readFunctionVersionHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean checkAlternateFoldersHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean readLanguageInformationHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		boolean loadGarbageCollectionHeader = outInfo.getAttributeValue(ofidx++).equals("X");
		String highContrastActiveHeader = outInfo.getAttributeValue(ofidx++).trim();
		String fontSizeHeader = outInfo.getAttributeValue(ofidx++).trim();
		String foregroundColorSchemeHeader = outInfo.getAttributeValue(ofidx++).trim();
		String backgroundColorSchemeHeader = outInfo.getAttributeValue(ofidx++).trim();
		boolean hostClientIndicatorHeader = outInfo.getAttributeValue(ofidx++).equals("X");

		VtiHeaderInfo headerInfo = new VtiHeaderInfo(
			reserved1Header,
			screenOutputHeader,
			mappingOnlySessionHeader,
			monitorConversionActiveHeader,
			backgroundTaskHeader,
			dbStandbyDefaultHeader,
			turboSessionHeader,
			hierarchicalSessionIdHeader,
			dbStandbyHeader,
			serverGroupHeader,
			statusHeader,
			reserved2Header,
			viewStateIndicatorHeader,
			processPriorityHeader,
			shortHostIdHeader,
			longHostIdHeader,
			regionHeader,
			stopTimerHeader,
			dataCollectionNumberHeader,
			sessionEpochHeader,
			sessionNumberHeader,
			xvtiSessionIdHeader,
			applicationNumberHeader,
			versionNumberHeader,
			screenNumberHeader,
			selectionScreenIndicatorHeader,
			customizationHeader,
			sessionTypeHeader,
			inputLanguageSetHeader,
			horizontalResolutionHeader,
			verticalResolutionHeader,
			loadCertificateIndicatorHeader,
			mainMenuFunctionHeader,
			preloadVtiFunctionsHeader,
			alternateVariantHeader,
			serverBalancingHeader,
			sharedCacheActiveHeader,
			readFunctionVersionHeader,
			checkAlternateFoldersHeader,
			readLanguageInformationHeader,
			loadGarbageCollectionHeader,
			highContrastActiveHeader,
			fontSizeHeader,
			foregroundColorSchemeHeader,
			backgroundColorSchemeHeader,
			hostClientIndicatorHeader);

		//
		//Retrieve data from F-key output table
		//
		SapRfcTable foutTable = (SapRfcTable)outTables[1];
		// Function keys come from table 1. Each row gives ten consecutive positions, with 5 set by
		// "X" and 6 by "Y", and the sixth constructor argument is 0 for every key.
		VtiFunctionKey functionKeys[] = new VtiFunctionKey[foutTable.getRowCount()];
		for (int r = 0; r < foutTable.getRowCount(); r++)
		{
			SapRfcTableRow row = foutTable.getRow(r);

			ofidx = 0;
			int buttonId = (int)row.getIntegerAttributeValue(ofidx++);
			int line = (int)row.getIntegerAttributeValue(ofidx++);
			String leadingIcon = row.getAttributeValue(ofidx++).trim();
			String trailingIcon = row.getAttributeValue(ofidx++).trim();
			String displayText = row.getAttributeValue(ofidx++).trim();
			boolean rightJustified = row.getAttributeValue(ofidx++).equals("X");
			boolean tabKey = row.getAttributeValue(ofidx++).equals("Y");
			String rfcMessage = row.getAttributeValue(ofidx++).trim();
			String helpDescr = row.getAttributeValue(ofidx++).trim();
			int sequence = (int)row.getIntegerAttributeValue(ofidx++);

			functionKeys[r] = new VtiFunctionKey(
				hostId,
				buttonId,
				line,
				leadingIcon,
				trailingIcon,
				0,
				displayText,
				rightJustified,
				tabKey,
				rfcMessage,
				helpDescr,
				sequence);
		}

		//
		//Build screen data buffer from screen data buffer output table and create VtiScreenLine array
		//
		SapRfcTable sdbTable = (SapRfcTable)outTables[8];
		// Rows of table 8 are joined untrimmed, so the offsets in the object header rows of table
		// 7 index directly into sdata; the initial capacity assumes 128 characters per row.
		StringBuffer sbuf = new StringBuffer(sdbTable.getRowCount()*128);
		for (int b = 0; b < sdbTable.getRowCount(); b++)
		{
			SapRfcTableRow row = sdbTable.getRow(b);
			sbuf.append(row.getAttributeValue(0));
		}
		String sdata = sbuf.toString();
		int sdl = sdata.length(); //Screen data length

		//Screen data table (key, data type, offset and length into screen data buffer)
		SapRfcTable sdtTable = (SapRfcTable)outTables[7];

		//Create VtiScreenLine array (field values will be set from screen data buffer)
		SapRfcTable slineTable = (SapRfcTable)outTables[0];
		VtiScreenLine screenLines[] = new VtiScreenLine[slineTable.getRowCount()];
		for (int i = 0; i < slineTable.getRowCount(); i++)
		{
			SapRfcTableRow row = slineTable.getRow(i);

			VtiScreenLineParameters params = new VtiScreenLineParameters();

			ofidx = 0;
			params.applicationNumber = (int)row.getIntegerAttributeValue(ofidx++);
			params.versionNumber = (int)row.getIntegerAttributeValue(ofidx++);
			// functionId and fieldType keep their padding here, unlike the trimmed values around
			// them.
			params.functionId = row.getAttributeValue(ofidx++);
			params.line = (int)row.getIntegerAttributeValue(ofidx++);
			params.startColumn = (int)row.getIntegerAttributeValue(ofidx++);
			params.refreshId = 0; //RFC does not provide refresh Id
			params.length = (int)row.getIntegerAttributeValue(ofidx++);
			params.fieldId = row.getAttributeValue(ofidx++).trim();
			params.inOutIndicator = row.getAttributeValue(ofidx++);
			params.cursorPos = row.getAttributeValue(ofidx++).equals("X");
			params.fieldType = row.getAttributeValue(ofidx++);
			params.fieldFill = row.getAttributeValue(ofidx++);
			// fieldValue loses only trailing blanks; when position 58 is "X", it is replaced below
			// with the full text from the buffer.
			params.fieldValue = StringUtil.stringTrimRight(row.getAttributeValue(ofidx++));
			params.enterFkey = row.getAttributeValue(ofidx++).trim();
			params.parameterId = row.getAttributeValue(ofidx++).trim();
			params.getParameter = row.getAttributeValue(ofidx++).equals("X");
			params.setParameter = row.getAttributeValue(ofidx++).equals("X");
			params.noClear = row.getAttributeValue(ofidx++).equals("X");
			params.conversionExit = row.getAttributeValue(ofidx++).trim();
			params.fieldExit = row.getAttributeValue(ofidx++).trim();
			params.globalField = row.getAttributeValue(ofidx++).trim();
			params.mandatory = row.getAttributeValue(ofidx++).equals("X");
			params.substringOffset = (int)row.getIntegerAttributeValue(ofidx++);
			params.substringLength = (int)row.getIntegerAttributeValue(ofidx++);
			params.shiftLeft = (int)row.getIntegerAttributeValue(ofidx++);
			params.shiftRight = (int)row.getIntegerAttributeValue(ofidx++);
			params.leftJustify = row.getAttributeValue(ofidx++).equals("X");
			params.rightJustify = row.getAttributeValue(ofidx++).equals("X");
			params.parentId = row.getAttributeValue(ofidx++).trim();
			params.decimals = (int)row.getIntegerAttributeValue(ofidx++);
			params.checkLdbTableName = row.getAttributeValue(ofidx++).trim();
			params.valueListId = row.getAttributeValue(ofidx++).trim();
			params.listBox = row.getAttributeValue(ofidx++).equals("X");
			//Toggle flag follows the activated flag in the row
			params.toggle = row.getAttributeValue(33).equals("X");
			params.activated = row.getAttributeValue(32).equals("X");
			// Reading resumes at 34 after the explicit reads of 33 and 32.
			ofidx = 34;
			params.tableNumber = (int)row.getIntegerAttributeValue(ofidx++);
			params.tableRow = (int)row.getIntegerAttributeValue(ofidx++);
			params.tableLine = (int)row.getIntegerAttributeValue(ofidx++);
			params.tableColumn = (int)row.getIntegerAttributeValue(ofidx++);
			params.styleNumber = (int)row.getIntegerAttributeValue(ofidx++);
			params.dynamicText = row.getAttributeValue(ofidx++).equals("X");
			params.endLine = (int)row.getIntegerAttributeValue(ofidx++);
			params.endColumn = (int)row.getIntegerAttributeValue(ofidx++);
			params.maximumLength = (int)row.getIntegerAttributeValue(ofidx++);
			params.noBorder = row.getAttributeValue(ofidx++).equals("X");
			params.noCheck = row.getAttributeValue(ofidx++).equals("X");
			params.listSize = (int)row.getIntegerAttributeValue(ofidx++);
			params.hidden = row.getAttributeValue(ofidx++).equals("X");
			params.aidType = row.getAttributeValue(ofidx++).trim();
			params.recalculateDefault = row.getAttributeValue(ofidx++).equals("X");
			params.scale = row.getAttributeValue(ofidx++).equals("X");
			params.horizontalAlignment = row.getAttributeValue(ofidx++).trim();
			params.verticalAlignment = row.getAttributeValue(ofidx++).trim();
			params.aspectRatio = row.getAttributeValue(ofidx++).equals("X");
			params.signed = row.getAttributeValue(ofidx++).equals("X");
			params.lowerCase = row.getAttributeValue(ofidx++).equals("X");
			params.aidFkey = row.getAttributeValue(ofidx++).trim();
			params.textId = row.getIntegerAttributeValue(ofidx++);
			params.colorId = row.getAttributeValue(ofidx++).trim();
			params.objectData = row.getAttributeValue(ofidx++).equals("X");
			params.penWidth = (int)row.getIntegerAttributeValue(ofidx++);
			params.fgColorId = row.getAttributeValue(ofidx++).trim();
			params.defaultData = row.getAttributeValue(ofidx++).equals("X");
			params.binaryManager = row.getAttributeValue(ofidx++).equals("X");
			params.drawnIn = row.getAttributeValue(ofidx++).equals("X");
			params.maxVDataRows = (int)row.getIntegerAttributeValue(ofidx++);

			//Create encoded line number, start column, and table row to build
			//key for retrieving data from screen data buffer.
			if (params.objectData)
			{
				String linen = Converter.integerToString(params.line);
				String scolt = Converter.integerToString(params.startColumn);
				String trowt = Converter.integerToString(params.tableRow);
				// The key matches processSessionRequest_Send's: line and column in three digits
				// each, table row in two.
				String sdkey = new StringBuffer()
					.append(StringUtil.stringPad(linen, 3, '0', true))
					.append(StringUtil.stringPad(scolt, 3, '0', true))
					.append(StringUtil.stringPad(trowt, 2, '0', true))
					.toString();

				//Search screen data table for key, then retrieve and decode
				//attached field value.
				for (int s = 0; s < sdtTable.getRowCount(); s++)
				{
					SapRfcTableRow dataRow = sdtTable.getRow(s);
					String key = dataRow.getAttributeValue(0).trim();
					String dtyp = dataRow.getAttributeValue(1);
					// Only a row with this key and type "S" applies, and the first one found ends
					// the search.
					if (key.equals(sdkey) && dtyp.equals("S"))
					{
						int offs = (int)dataRow.getIntegerAttributeValue(3); //Offset into screen data buffer
						int leng = (int)dataRow.getIntegerAttributeValue(4); //Length to retrieve
						// An offset past the end of the buffer leaves the 40-character value read
						// from the line row.
						if (offs < sdl)
						{
							String data = sdata.substring(offs);
							if (data.length() > leng)
							{
								//Chop off data from packet to limit it to the
								//length specified in the screen data buffer table.
								data = data.substring(0, leng);
							}
							params.fieldValue = StringUtil.stringTrimRight(data);
						}
						break;
					}
				}
			}

			VtiScreenLine screenLine = new VtiScreenLine(params);
			screenLines[i] = screenLine;
		}

		//
		//Create screen table array
		//
		SapRfcTable stabTable = (SapRfcTable)outTables[5]; // Screen table
		SapRfcTable sstabData = (SapRfcTable)outTables[6]; // Screen table data
		// Starts empty, so the session request gets an empty array unless the function can be
		// loaded below.
		VtiScreenTable screenTables[] = new VtiScreenTable[0];

		//Use first table row to determine if we need to (and are able to)
		//create table data structures.
		VtiFunction function = null;
		if (stabTable.getRowCount() > 0)
		{
			//We have table info ... can we create VtiScreenTable objects?
			//(to create screen tables, we must have access to the full function)
			int applNum = headerInfo.getApplicationNumber();
			int vrsnNum = headerInfo.getVersionNumber();
			String funcId = headerInfo.getFunctionId();
			VtiApplicationVersion applVers = null;
			try
			{
				// A version that is not loaded is caught and left null; the table rows are then
				// dropped without error.
				applVers = VtiApplicationCacheManager.getApplicationVersion(
					hostId,
					applNum,
					vrsnNum);
			}
			catch (VtiApplicationNotLoadedException anle)
			{
				//Unable to load application
			}
			if (applVers != null)
			{
				function = (VtiFunction)VtiUtilities.getFunction(applVers.getFunctions(), funcId);

				if (function != null)
				{
					ObjectHandle applVersHandle = new ObjectHandle(applVers);
					ObjectHandle functionHandle = new ObjectHandle(function);
					// The function is read back from functionHandle after loading, so whatever
					// object loadFunction leaves there is the one used.
					boolean loaded = VtiApplicationCacheManager.loadFunction(applVersHandle, functionHandle);
					if (!loaded)
					{
						//This should never happen because we know function exists in application version
						String[] msg = {funcId, Converter.integerToString(applNum), Converter.integerToString(vrsnNum)};
						// A false result is raised with the function id, application and version
						// as message arguments.
						throw new VtiHostInterfaceProcessingException("!VTI_MSGFMT_FUNCTION_LOAD_ERROR_FOR_APPL", msg);
					}
					function = (VtiFunction)functionHandle.get();
				}
			}
		}

		if (function != null)
		{
			Vector screenTableList = new Vector(stabTable.getRowCount());
			for (int t = 0; t < stabTable.getRowCount(); t++)
			{
				SapRfcTableRow stabRow = stabTable.getRow(t);

				String tabId = stabRow.getAttributeValue(0).trim(); // Table Id
				int tabNum = (int)stabRow.getIntegerAttributeValue(1); // Table number
				int rows = (int)stabRow.getIntegerAttributeValue(2); // Number of rows to append
				int start = (int)stabRow.getIntegerAttributeValue(3); // Start top row
				int active = (int)stabRow.getIntegerAttributeValue(4); // Current active table row

				//Create table structure
				VtiScreenTable screenTable = VtiUtilities.getScreenTable(function.getScreenTables(), tabId);
				// Tables whose id is not among the function's screen tables are left out of the
				// result.
				if (screenTable != null)
				{
					//Yep, we can build the table
					if (start == 0)
					{
						// A top row of 0 becomes 1, so the later absolute-row arithmetic, row +
						// top - 1, leaves relative rows unchanged.
						start = 1;
					}
					// The function's table serves as a template: the appended rows, top row,
					// active row and cell values all go into the clone.
					VtiScreenTable screenTableClone = screenTable.makeClone();
					for (int i = 0; i < rows; i++)
					{
						screenTableClone.appendNewRow();
					}
					screenTableClone.setTopRow(start);
					screenTableClone.setActiveRow(active);

					// Every data row of table 6 is scanned for each screen table, and rows
					// carrying another table number are passed over.
					for (int r = 0; r < sstabData.getRowCount(); r++)
					{
						SapRfcTableRow dataRow = sstabData.getRow(r);
						if ((int)dataRow.getIntegerAttributeValue(0) == tabNum)
						{
							//Matched on table number ... get table data row, column, and field value
							int trow = (int)dataRow.getIntegerAttributeValue(1);
							int tcol = (int)dataRow.getIntegerAttributeValue(2);
							String fval = StringUtil.stringTrimRight(dataRow.getAttributeValue(3));
							if (dataRow.getAttributeValue(4).equals("X"))
							{
								//Field value is stored in screen data buffer.
								//Create key for retrieving value from buffer.
								String ntabn = Converter.integerToString(tabNum);
								String ntrow = Converter.integerToString(trow);
								String ntcol = Converter.integerToString(tcol);
								// Same key as the sender's type "T" rows: table number in two
								// digits, row in six and column in two.
								String sdkey = new StringBuffer()
									.append(StringUtil.stringPad(ntabn, 2, '0', true))
									.append(StringUtil.stringPad(ntrow, 6, '0', true))
									.append(StringUtil.stringPad(ntcol, 2, '0', true))
									.toString();

								//Search screen data table for key, then retrieve and
								//decode attached field value.
								for (int x = 0; x < sdtTable.getRowCount(); x++)
								{
									SapRfcTableRow dataBufferRow = sdtTable.getRow(x);
									String key = dataBufferRow.getAttributeValue(0).trim();
									String dtyp = dataBufferRow.getAttributeValue(1);
									if (key.equals(sdkey) && dtyp.equals("T"))
									{
										int offs = (int)dataBufferRow.getIntegerAttributeValue(3); //Offset into screen data buffer
										int leng = (int)dataBufferRow.getIntegerAttributeValue(4); //Length to truncate to
										if (offs < sdl)
										{
											String data = sdata.substring(offs);
											if (data.length() > leng)
											{
												//Chop off data from packet to limit it to the
												//length specified in the screen data buffer table.
												data = data.substring(0, leng);
											}
											fval = StringUtil.stringTrimRight(data);
										}
										break;
									}
								}
							}
							// TABLE_ROW counts from 1, as the sender writes it, so row 1 is the
							// clone's index 0; when getRow returns null the value is dropped.
							VtiScreenTableRow screenTableRow = (VtiScreenTableRow)screenTableClone.getRow(trow-1);
							if (screenTableRow != null)
							{
								screenTableRow.setFieldValueAt(tcol-1, fval);
							}
						}
					}

					//Add table to list
					screenTableList.addElement(screenTableClone);
				}
			}
			screenTables = new VtiScreenTable[screenTableList.size()];
			screenTableList.copyInto(screenTables);
		}

		//
		//Place retrieved list values into appropriate screen lines or table rows.
		//
		SapRfcTable vlistTable = (SapRfcTable)outTables[4];

		// tnum, fid, screenTable and screenLine live outside the loop so that a run of rows for
		// the same table or line reuses the last lookup.
		int tnum;
		String fid = "";
		VtiScreenTable screenTable = null;
		VtiScreenLine screenLine = null;
		for (int l = 0; l < vlistTable.getRowCount(); l++)
		{
			SapRfcTableRow row = vlistTable.getRow(l);

			ofidx = 0;
			fid = row.getAttributeValue(ofidx++).trim();
			String fval = StringUtil.stringTrimRight(row.getAttributeValue(ofidx++));
			tnum = (int)row.getIntegerAttributeValue(ofidx++);
			int trow = (int)row.getIntegerAttributeValue(ofidx++);
			int tcol = (int)row.getIntegerAttributeValue(ofidx++);
			boolean prefix = row.getAttributeValue(ofidx++).equals("X");
			int llen = (int)row.getIntegerAttributeValue(ofidx++);
			int lrow = (int)row.getIntegerAttributeValue(ofidx++);

			// Senders write the full row number at position 7 and a capped copy at 3, so the value
			// at 7 is preferred; trow is 0 below only for entries with 0 at position 7.
			if (lrow > 0)
			{
				//A valid leading row number replaces the table row.
				trow = lrow;
			}
			else if (trow > 0)
			{
				//Non-leading list entry pertaining to an existing row ... ignore it.
				continue;
			}

			if (prefix)
			{
				//Field value is stored in screen data buffer.
				//Create key for retrieving value from buffer.
				String ntabn = Converter.integerToString(tnum);
				String ntrow = Converter.integerToString(trow);
				String ntcol = Converter.integerToString(tcol);
				String nllen = Converter.integerToString(llen);
				// This key puts the field id in front of table (2 digits), row (6), column (2) and
				// the value position from SEQUENCE (3); only a type "V" row with this exact key
				// supplies the full text.
				String sdkey = new StringBuffer()
					.append(fid)
					.append(StringUtil.stringPad(ntabn, 2, '0', true))
					.append(StringUtil.stringPad(ntrow, 6, '0', true))
					.append(StringUtil.stringPad(ntcol, 2, '0', true))
					.append(StringUtil.stringPad(nllen, 3, '0', true))
					.toString();

				//Search screen data table for key, then retrieve and
				//decode attached field value.
				for (int s = 0; s < sdtTable.getRowCount(); s++)
				{
					SapRfcTableRow dataRow = sdtTable.getRow(s);
					String key = dataRow.getAttributeValue(0).trim();
					String dtyp = dataRow.getAttributeValue(1);
					if (key.equals(sdkey) && dtyp.equals("V"))
					{
						int offs = (int)dataRow.getIntegerAttributeValue(3); //Offset into screen data buffer
						int leng = (int)dataRow.getIntegerAttributeValue(4); //Length to truncate to
						if (offs < sdl)
						{
							String data = sdata.substring(offs);
							if (data.length() > leng)
							{
								//Chop off data from packet to limit it to the
								//length specified in the screen data buffer table.
								data = data.substring(0, leng);
							}
							fval = StringUtil.stringTrimRight(data);
						}
						break;
					}
				}
			}

			// Non-zero table numbers go to table cells, a zero table number with a field id goes
			// to a screen line, and rows with neither are dropped.
			if (tnum != 0)
			{
				//Register list value with screen table row and cell

				//Are we on the correct screen table yet?
				if (screenTable == null || screenTable.getTableNumber() != tnum)
				{
					//No ... get correct table
					screenTable = VtiUtilities.getScreenTable(screenTables, tnum);
					if (screenTable == null)
					{
						continue;
					}
				}

				// Example: row 3 with top row 11 gives 3 + 11 - 1 = 13. Rows without a field id
				// skip this step.
				if (fid.length() > 0)
				{
					//Compute the absolute row by adding the table row to the table top row.
					trow = (trow+(screenTable.getTopRow()-1));
				}

				//Determine if list value pertains to blank row or to a defined row
				VtiScreenTableRow screenTableRow = null;
				if (trow == 0)
				{
					//List value is for blank row
					screenTableRow = screenTable.getBlankRow();
				}
				else
				{
					//List value is for defined row
					screenTableRow = (VtiScreenTableRow)screenTable.getRow(trow-1);
				}

				if (screenTableRow != null)
				{
					//Determine if list values are taken from a reference row or belong to this cell
					if (row.getAttributeValue(ofidx++).equals("X"))
					{
						//Retrieve cross-reference row and copy its values.
						int rfrn = (int)row.getIntegerAttributeValue(ofidx);
						// Only a reference to an earlier row is followed, 0 meaning the blank row;
						// the cell then gets the referenced row's value array for the same column.
						if (rfrn < trow)
						{
							//Referenced row is before this row in table.
							VtiScreenTableRow referenceRow = null;
							if (rfrn == 0)
							{
								referenceRow = screenTable.getBlankRow();
							}
							else
							{
								referenceRow = (VtiScreenTableRow)screenTable.getRow(rfrn-1);
							}

							if (referenceRow != null)
							{
								screenTableRow.setPossibleValuesAt(tcol-1, referenceRow.getPossibleValuesAt(tcol-1));
							}
						}
					}
					else
					{
						//Table row identifies cell
						screenTableRow.addPossibleValueAt(tcol-1, fval, true);
					}
				}
			}
			else if (fid.length() > 0)
			{
				//Register list value with screen line

				//Are we on the correct screen line yet?
				if (screenLine == null || !screenLine.getFieldId().equals(fid))
				{
					//No ... get correct screen line
					screenLine = VtiUtilities.getScreenLine(screenLines, fid);
					if (screenLine == null)
					{
						continue;
					}
				}

				// Values are added one at a time, in the order of the value rows.
				screenLine.addPossibleValue(fval, true);
			}
		}

		//Resolve list references
		for (int l = 0; l < screenLines.length; l++)
		{
			screenLine = screenLines[l];
			// Lines that sit in a table cell take their list from that cell after all value rows
			// are placed; lines with table number 0 or table row 0 keep their own.
			int t = screenLine.getTableNumber();
			int r = screenLine.getTableRow();
			if (t == 0 || r == 0)
			{
				continue;
			}

			//Are we on the correct screen table yet?
			if (screenTable == null || screenTable.getTableNumber() != t)
			{
				//No ... get correct table
				screenTable = VtiUtilities.getScreenTable(screenTables, t);
				if (screenTable == null)
				{
					continue;
				}
			}

			//Compute absolute row number
			r = (r+(screenTable.getTopRow()-1));

			//Retrieve possible values from screen table row for matching column
			int c = screenLine.getTableColumn();
			// With table row 2 and top row 5, the line reads row 6, index 5; a missing row falls
			// back to the blank row's values for that column.
			VtiScreenTableRow screenTableRow = (VtiScreenTableRow)screenTable.getRow(r-1);
			if (screenTableRow == null)
			{
				//Retrieve blank screen table row to see if it has values
				screenTableRow = screenTable.getBlankRow();
				if (screenTableRow == null)
				{
					continue;
				}
			}
			screenLine.setPossibleValues(screenTableRow.getPossibleValuesAt(c-1));
		}

		//
		//Process transfer headers
		//
		SapRfcTable theadTable = (SapRfcTable)outTables[2]; // VTI transfer headers
		// Header rows come from table 2 and their data rows from table 3. Positions 11 and 12 give
		// the 1-based range of data rows, as processSessionRequest_Send wrote them, and h + 1 is
		// passed as the key prefix for long values.
		SapRfcTable tfldTable = (SapRfcTable)outTables[3]; // VTI transfer header fields
		VtiTransferHeader headers[] = new VtiTransferHeader[theadTable.getRowCount()];

		for (int h = 0; h < theadTable.getRowCount(); h++)
		{
			SapRfcTableRow theadRow = theadTable.getRow(h);
			String tname = theadRow.getAttributeValue(0).trim(); // Table name
			String strn = theadRow.getAttributeValue(2).trim(); // Structure name
			String tmessage = theadRow.getAttributeValue(3).trim(); // Transfer message
			String sretr = theadRow.getAttributeValue(5).trim(); // Send/Retrieve flag
			int maxl = (int)theadRow.getIntegerAttributeValue(6); // Maximum number of lines
			boolean serr = theadRow.getAttributeValue(7).equals("X"); // Send Error Line
			int hldn = (int)theadRow.getIntegerAttributeValue(11);
			int headmx = (int)theadRow.getIntegerAttributeValue(12);
			boolean ewhdr = theadRow.getAttributeValue(13).equals("X");

			// Values the reply does not carry get fixed defaults: zeros, false and an empty
			// string.
			VtiTransferHeader header = new VtiTransferHeader(
				hostId,
				tname,
				strn,
				tmessage,
				sretr,
				maxl,
				serr,
				ewhdr,
				0,
				0,
				0L,
				false,
				0,
				0,
				"");
			// sdtTable and sdata, the object headers and buffer already used for screen lines and
			// tables, also hold the long transfer values.
			transferHeader_Receive(header, h+1, hldn, headmx, tfldTable, sdtTable, sdata);
			headers[h] = header;
		}

		//Assign transfer header rows from existing header collection
		VtiTransferHeader existingHeaders[] = sessionRequest.getTransferHeaders();
		if (existingHeaders != null)
		{
			// Rows of the request's own headers carry over by table name; the first reply header
			// with that name takes them, and a reply header without a match gets none from here.
			for (int i = 0; i < existingHeaders.length; i++)
			{
				String existingTableName = existingHeaders[i].getTableName();
				for (int j = 0; j < headers.length; j++)
				{
					if (headers[j].getTableName().equals(existingTableName))
					{
						//Matched ... assign transfer header rows
						headers[j].setRows(existingHeaders[i].getRows());
						break;
					}
				}
			}
		}

		//Set session request properties using host response information
		sessionRequest.setHeaderInfo(headerInfo);
		// Together with the header info set just before, these calls are the only changes to
		// sessionRequest, so an exception earlier in the method leaves it as it was.
		sessionRequest.setFunctionKeys(functionKeys);
		sessionRequest.setScreenLines(screenLines);
		sessionRequest.setScreenTables(screenTables);
		sessionRequest.setTransferHeaders(headers);
	}


/*
 * Selects the data for the receive call of a function: fills the exit parameter
 * table from the exporting one when it is empty, then calls the receive routine
 * and marks the function as loaded.
 */
public static final void selectFunctionData_Receive(VtiHostClientInterface vtiHostClientInterface_i, VtiApplicationVersion applicationVersion_i, VtiFunction vtiFunction_i, int i, /*scalar parameters*/SapRfcParameter[] abapScalarParameter_i, SapRfcParameter[] importParameter_i, /*tables*/SapRfcTable[] abapTable_i)
{
	// Tables arrive in selectFunctionData_Send's order, so index 6 is IT_EXIT and 7 is IT_EXITP;
	// the others are events, screen lines, default data, function keys, LDB maps, map fields,
	// screen tables and table columns.
	SapRfcTable tableEL = abapTable_i[0];
	SapRfcTable tableCALLBACK = abapTable_i[1];
	SapRfcTable tableCOMMAND = abapTable_i[2];
	SapRfcTable tableES = abapTable_i[3];
	SapRfcTable tableNODE = abapTable_i[4];
	SapRfcTable tableELEMENT = abapTable_i[5];
	SapRfcTable tableEXITP = abapTable_i[6];
	SapRfcTable tableEXITP_Exporting = abapTable_i[7];
	SapRfcTable tableEXPIMP = abapTable_i[8];
	SapRfcTable tableVERSION = abapTable_i[9];
	//Copy the tableEXITP_Exporting rows into tableEXITP when tableEXITP is empty
	if (tableEXITP.getRowCount() == 0 && tableEXITP_Exporting.getRowCount() > 0)
	{
		// Each copied row is filled by field name for every EXITP_DEFINITION entry, counting down
		// from 18 to 0; both definitions share the same nineteen names, so the different column
		// order does not matter.
		for (int j = 0; j < tableEXITP_Exporting.getRowCount(); j++)
		{
			//Append a row
			SapRfcTableRow abapInputRow = tableEXITP_Exporting.getRow(j);
			SapRfcTableRow abapOutputRow = tableEXITP.appendRow();
			//For each column copy the input column to the output column
			for (int k = EXITP_DEFINITION.length; k-- > 0;)
			{
				String fieldName = EXITP_DEFINITION[k].getName();
				abapOutputRow.setAttributeValue(fieldName, abapInputRow.getAttributeValue(fieldName));
			}
		}
	}
	
	//Define the scalar parameter outputs.
	IntegerHandle cntParticipant = new IntegerHandle(0);
	// Fresh handles holding 0 make every scan in function_Receive start at the first row of these
	// tables.
	IntegerHandle cntRole = new IntegerHandle(0);
	IntegerHandle cntCompany = new IntegerHandle(0);
	IntegerHandle cntClassMethod = new IntegerHandle(0);
	IntegerHandle cntCallback = new IntegerHandle(0);
	IntegerHandle cntExceptionSubscribe = new IntegerHandle(0);
	IntegerHandle cntCommand = new IntegerHandle(0);
	IntegerHandle cntExitParameter = new IntegerHandle(0);
	IntegerHandle cntExportImportGroup = new IntegerHandle(0);
	IntegerHandle cntException = new IntegerHandle(0);
	//Execute the function.
	function_Receive(applicationVersion_i, vtiFunction_i, i, tableEXITP, tableEL, tableNODE, tableELEMENT, tableES, tableCALLBACK, tableCOMMAND, tableEXPIMP, tableVERSION, cntParticipant, cntRole, cntCompany, cntClassMethod, cntCallback, cntExceptionSubscribe, cntCommand, cntExitParameter, cntExportImportGroup, cntException);
	// The function is marked loaded only after its details have been added.
	vtiFunction_i.setLoadedFlag(true);
}

}
