package au.com.velvaza.vti;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

/**
 * The VtiHostParameters class contains static methods that convert between VtiHostClientInterface transfer parameters
 * and host specific parameters such as SAP R/3 Remote Function Call (RFC) parameters.
 */
public final class VtiHostParameters
{
//	Binary File Data Definition
	public static SapRfcParameterDefinition BINARY_FILE_DATA_DEFINITION[] = {
		new SapRfcIntegerParameterDefinition("LENGTH", 10),
		new SapRfcBinaryParameterDefinition("DATA", 255)
	};

	private static final int BINARY_FILE_DATA_MODE = 2;

//	Object Data Definition
	public static SapRfcParameterDefinition OBJECT_DATA_DEFINITION[] = {
		new SapRfcStringParameterDefinition("DATA128", 128)
	};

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
	 * These indexes must match the positions in VERSION_DEFINITION. Inserting, removing or
	 * reordering an entry there means renumbering every index that follows it.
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
	// Only the first input table is read. An empty table produces an empty array, not null, in the
	// handle.
	SapRfcTable tablePackages = (SapRfcTable)inputTables[0];
	int packageCount = tablePackages.getRowCount();
	VtiPackage packageArray[] = new VtiPackage[packageCount];
	int interfaceId = vhci.getHostInterfaceId();

	for (int i = 0; i < packageCount; i++)
	{
		SapRfcTableRow currentPackage = tablePackages.getRow(i);

		int packageNumber		= (int)currentPackage.getIntegerAttributeValue(0);
		// Name, type, owner and created date are trimmed of padding. The description in column 4
		// is kept exactly as received.
		String packageName		= currentPackage.getAttributeValue(1).trim();
		String packageType		= currentPackage.getAttributeValue(2).trim();
		String ownerId			= currentPackage.getAttributeValue(3).trim();
		String description		= currentPackage.getAttributeValue(4);
		int fileCount			= (int)currentPackage.getIntegerAttributeValue(5);
		String createdDate		= currentPackage.getAttributeValue(6).trim();
		// Only the exact value "X" marks a package as selected. A space, an empty string or any
		// other text gives false.
		boolean selectedFlag	= currentPackage.getAttributeValue(7).equals("X");

		packageArray[i] = new VtiPackage(interfaceId, packageNumber, packageName, packageType, ownerId, description, fileCount, createdDate, selectedFlag);
		// Each package keeps a reference to the connection it was read through.
		packageArray[i].setHostInterface(vhci);
	}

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
	SapRfcStructure structureI_GWYHD = new SapRfcStructure("I_GWYHD", GATEWAY_INFO_DEFINITION);
	SapRfcTable tableIT_GWYRL = new SapRfcTable("IT_GWYRL", GATEWAY_RELAY_CONNECTIONS_DEFINITION);

	String serverId = VtiServer.getServerId();
	structureI_GWYHD.setAttributeValue(0, serverId);
	// The variable is reused, so attribute 1 receives the server group, not the server ID.
	serverId = VtiServer.getServerGroup();
	structureI_GWYHD.setAttributeValue(1, serverId);
	structureI_GWYHD.setAttributeValue(2, "VTI");

	Enumeration ports = VtiConnectionManager.getPorts();
	while (ports.hasMoreElements())
	{
		Port nextPort = (Port)ports.nextElement();
		// Only relay ports contribute rows. Every connection on such a port is cast to
		// VtiRelayPortConnection.
		if (nextPort instanceof VtiRelayPort)
		{
			int portNumber = nextPort.getPortNumber();
			Enumeration connections = nextPort.getConnections();
			while (connections.hasMoreElements())
			{
				VtiRelayPortConnection nextConnection = (VtiRelayPortConnection)(connections.nextElement());
				String serverType  = nextConnection.getServerType();
				String serverGroup = nextConnection.getServerGroup();
				String nextServerId = nextConnection.getServerId();
				// Connections that lack a server type, group or ID are skipped rather than sent
				// with blanks.
				if((serverType != null) && (serverGroup != null) && (nextServerId != null))
				{
					SapRfcTableRow newRow = tableIT_GWYRL.appendRow();
					newRow.setAttributeValue(0, serverType);
					newRow.setAttributeValue(1, serverGroup);
					newRow.setAttributeValue(2, nextServerId);
					// Every connection on the same relay port carries that port's number.
					newRow.setAttributeValue(3, portNumber);
				}
			}
		}
	}

	SapRfcParameter[] sendParameters = { (SapRfcParameter)structureI_GWYHD };
	// No result parameters are expected from registering relay connections. The relay rows travel
	// in the single IT_GWYRL table.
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
	SapRfcStructure structureI_HEARTBEAT = new SapRfcStructure("I_HEARTBEAT", HEARTBEAT_INFO_DEFINITION);
	SapRfcStructure structureE_HEARTBEAT = new SapRfcStructure("E_HEARTBEAT", HEARTBEAT_INFO_DEFINITION);
	SapRfcTable tableIT_COMMAND = new SapRfcTable("IT_COMMAND", HEARTBEAT_COMMAND_DEFINITION);
	// One Date instance feeds both the date and the time attributes, so they describe the same
	// instant even across midnight.
	Date dateTimeStamp = Calendar.getInstance().getTime();

	// A non-null host name from the HTTP header takes precedence. Otherwise the host address from
	// vhi is used. Either way it goes into attribute 4, while attribute 3 always gets
	// vhi.getHostName().
	String hostName = httpHostName;
	if(hostName == null)
	{
		//	Use the IP address for the ServerHost attribute
		hostName = vhi.getHostAddress();
	}

	structureI_HEARTBEAT.setAttributeValue(0, vhi.getServerId());
	structureI_HEARTBEAT.setAttributeValue(1, vhi.getServerType());
	structureI_HEARTBEAT.setAttributeValue(2, vhi.getServerVersion());
	structureI_HEARTBEAT.setAttributeValue(3, vhi.getHostName());
	structureI_HEARTBEAT.setAttributeValue(4, hostName);
	structureI_HEARTBEAT.setAttributeValue(5, vhi.getCommandPortNumber());
	structureI_HEARTBEAT.setAttributeValue(6, vhi.getStartDate());
	structureI_HEARTBEAT.setAttributeValue(7, vhi.getStartTime());
	structureI_HEARTBEAT.setAttributeValue(8, DateFormatter.format("yyyyMMdd", dateTimeStamp));
	structureI_HEARTBEAT.setAttributeValue(9, DateFormatter.format("HHmmss", dateTimeStamp));
	structureI_HEARTBEAT.setAttributeValue(10, vhi.getHeartbeatInterval());
	structureI_HEARTBEAT.setAttributeValue(11, nextCommandId);
	structureI_HEARTBEAT.setAttributeValue(12, vhi.getHttpPortNumber());
	structureI_HEARTBEAT.setAttributeValue(13, vhi.getServerGroup());
	// Caps the error count at six decimal digits. For example, 1234567 errors are reported as
	// 999999. The warning count below uses the same limit.
	structureI_HEARTBEAT.setAttributeValue(14, Math.min(Log.getErrorCount(), 999999));
	structureI_HEARTBEAT.setAttributeValue(15, Math.min(Log.getWarnCount(), 999999));
	byte[] additionalInfo = vhi.getFiller();
	// Attribute 16 is set only when filler bytes exist; otherwise the structure keeps its default
	// value.
	if(additionalInfo != null)
	{
		structureI_HEARTBEAT.setAttributeValue(16, additionalInfo);
	}
	// Flags use "X" for true and a single space for false, the same convention as the other
	// one-character flags in this class.
	structureI_HEARTBEAT.setAttributeValue(17, vhi.getRelayIndicator() ? "X" : " ");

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
			// Each command must supply at least three parameters. Only indexes 0 to 2 are sent,
			// and a shorter array throws ArrayIndexOutOfBoundsException.
			newRow.setAttributeValue(2, parameterArray[0]);
			newRow.setAttributeValue(3, parameterArray[1]);
			newRow.setAttributeValue(4, parameterArray[2]);
			newRow.setAttributeValue(5, nextCommand.getStatus());
		}
	}

	SapRfcParameter[] sendParameters = null;
	// Same rule as for the transfer header: XML clients also receive an I_GATEWAY_INFO structure
	// with no attributes set, placed second.
	if(vhci instanceof VtiHostXmlClientInterface)
	{
		SapRfcStructure structureI_GATEWAY_INFO = new SapRfcStructure("I_GATEWAY_INFO", GATEWAY_INFO_DEFINITION);
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEARTBEAT, (SapRfcParameter)structureI_GATEWAY_INFO };
	}
	else
	{
		sendParameters = new SapRfcParameter[] { (SapRfcParameter)structureI_HEARTBEAT };
	}
	// The reply arrives in E_HEARTBEAT, which uses the same layout as the outgoing I_HEARTBEAT.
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
	// The file name is limited to 32 characters, the version to 2 digits, and the offset, length
	// and package number to 10 digits each.
	SapRfcStringParameter I_FILE_NAME			= new SapRfcStringParameter("I_FILE_NAME"	, fileName, 32);
	// Hex mode is requested with "X"; a single space requests the normal mode.
	SapRfcStringParameter I_HEX_MODE			= new SapRfcStringParameter("I_HEX_MODE"	, hexFlag ? "X" : " ", 1);
	SapRfcIntegerParameter I_FILE_VERS			= new SapRfcIntegerParameter("I_FILE_VERS"	, fileVersion , 2);
	SapRfcIntegerParameter I_OFFSET				= new SapRfcIntegerParameter("I_OFFSET"		, startOffset, 10);
	SapRfcIntegerParameter I_LENGTH				= new SapRfcIntegerParameter("I_LENGTH"		, bufferLength, 10);
	SapRfcIntegerParameter I_PACKAGE_NUMBER		= new SapRfcIntegerParameter("I_PACKAGE_NUMBER", packageNumber, 10);
	SapRfcStringParameter I_SERVER_ID		= new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP		= new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);
	// E_FILEH is the only result parameter. IT_FILED is passed with no rows, and its rows use the
	// LENGTH and 255-byte DATA layout of BINARY_FILE_DATA_DEFINITION.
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
	int packageNumber = packageDetails.getPackageNumber();

	SapRfcIntegerParameter I_PACKAGE_NUMBER	= new SapRfcIntegerParameter("I_PACKAGE_NUMBER",packageNumber,10);
	SapRfcStringParameter I_SERVER_ID		= new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP	= new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);

	// The package header comes back in E_PKGH. IT_PKGF is passed with no rows and uses the
	// PACKAGE_BINARY_FILE_DEFINITION layout.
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
	SapRfcStringParameter I_FILE_NAME    = new SapRfcStringParameter("I_FILE_NAME", fileDetails.getFileName(), 32);
	SapRfcIntegerParameter I_FILE_VERS   = new SapRfcIntegerParameter("I_FILE_VERS", fileDetails.getFileVersion(), 2);
	// The hash is sent as a string of up to 32 characters, the length of an MD5 digest written in
	// hexadecimal.
	SapRfcStringParameter I_MD5_HASH    = new SapRfcStringParameter("I_MD5_HASH", fileDetails.getMd5Hash(), 32);
	SapRfcStringParameter I_SERVER_ID    = new SapRfcStringParameter("I_SERVER_ID", VtiServer.getServerId(), 15);
	SapRfcStringParameter I_SERVER_GROUP = new SapRfcStringParameter("I_SERVER_GROUP", VtiServer.getServerGroup(), 32);

	SapRfcParameter[] sendParameters = { I_FILE_NAME, I_FILE_VERS, I_MD5_HASH, I_SERVER_ID, I_SERVER_GROUP };
	// This call expects no result parameters and sends no tables, so both arrays are empty rather
	// than null.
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

	SapRfcStructure structureE_HEADER = new SapRfcStructure("E_HEADER", TRANSFER_HEADER_DEFINITION);
	SapRfcStructure structureI_HEADER = new SapRfcStructure("I_HEADER", TRANSFER_HEADER_DEFINITION);
	SapRfcTable tableIT_FIELDS = new SapRfcTable("IT_FIELDS", TRANSFER_FIELDS_DEFINITION);
	SapRfcTable tableIT_DATA = new SapRfcTable("IT_DATA", TRANSFER_DATA_DEFINITION);
	SapRfcTable tableIT_OBJH = new SapRfcTable("IT_OBJH", OBJECT_HEADER_DEFINITION);
	SapRfcTable tableIT_OBJD = new SapRfcTable("IT_OBJD", OBJECT_DATA_DEFINITION);

	// The handle must hold a VtiTransferHeader; anything else fails the cast.
	VtiTransferHeader sendTransferHeader = (VtiTransferHeader)sendHeader.get();

	VtiLdbTableRow sendRows[] = sendTransferHeader.getRows();
	// A header with no rows reports a row count of zero.
	int numberOfRows = (sendRows == null ? 0 : sendRows.length);

	// Only the listed attributes of I_HEADER are filled. Indexes 2-4, 7 and 9-13 keep their
	// default values.
	structureI_HEADER.setAttributeValue(0, sendTransferHeader.getTableName());
	structureI_HEADER.setAttributeValue(1, numberOfRows);
	structureI_HEADER.setAttributeValue(5, sendTransferHeader.getHostTimeStamp());
	structureI_HEADER.setAttributeValue(6, sendTransferHeader.getHostSequenceNumber());
	structureI_HEADER.setAttributeValue(8, VtiServer.getServerId());
	structureI_HEADER.setAttributeValue(14, sendTransferHeader.getTransferBufferSize());
	structureI_HEADER.setAttributeValue(15, sendTransferHeader.getLastBufferRow());
	structureI_HEADER.setAttributeValue(16, sendTransferHeader.getTransferId());
	structureI_HEADER.setAttributeValue(17, sendTransferHeader.getMoreBuffersFlag() ? "X" : " ");
	structureI_HEADER.setAttributeValue(18, sendTransferHeader.getApplicationNumber());
	structureI_HEADER.setAttributeValue(19, sendTransferHeader.getVersionNumber());
	structureI_HEADER.setAttributeValue(20, sendTransferHeader.getServerGroup());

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
	StringBuffer objectData = new StringBuffer();
	// Kept equal to objectData.length() after every append, so each header offset points to the
	// first character of its value.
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
			int newDataFieldValueLength = newDataFieldValue.length();
			newDataRow.setAttributeValue(0, newDataRowNumber);
			newDataRow.setAttributeValue(1, newDataColumnNumber);
			// Values longer than 40 characters keep their first 40 characters in IT_DATA, are
			// flagged with "X" in attribute 7, and are also sent whole through IT_OBJH and
			// IT_OBJD. Values of 40 characters or fewer go only into IT_DATA.
			if(newDataFieldValueLength > 40)
			{
				newDataRow.setAttributeValue(2, newDataFieldValue.substring(0, 40));
				newDataRow.setAttributeValue(7, "X");

				//	Create an object data header entry for this object
				String rowNumber = Converter.integerToString(newDataRowNumber);
				String columnNumber = Converter.integerToString(newDataColumnNumber);
				// The key is "001" followed by the row and column numbers, each padded with '0' to
				// 6 characters, so it is always 15 characters long. Row or column numbers longer
				// than 6 digits are not shortened here.
				String objectDataKey = "001" + StringUtil.stringPad(rowNumber, 6, '0', true) + StringUtil.stringPad(columnNumber, 6, '0', true);
				SapRfcTableRow objectHeaderRow = tableIT_OBJH.appendRow();
				objectHeaderRow.setAttributeValue(0, objectDataKey);
				objectHeaderRow.setAttributeValue(1, "L");
				// The offset is where this value starts in the concatenated object data. For
				// example, a first long value of 100 characters sits at offset 0 and length 100,
				// and the next one of 60 sits at offset 100 and length 60.
				objectHeaderRow.setAttributeValue(3, objectDataOffset);
				objectHeaderRow.setAttributeValue(4, newDataFieldValueLength);

				objectData.append(newDataFieldValue);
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
	// With no value longer than 40 characters, IT_OBJD has no rows, and IT_OBJH has none either.
	if(finalObjectDataLength > 0)
	{
		// Splits the concatenated long values into rows of at most 128 characters, the width of
		// DATA128. For example, 300 characters give 300 / 128 = 2 full records plus a remainder of
		// 44, so 3 rows: 0-127, 128-255 and 256-299.
		int objectDataRecordCount = finalObjectDataLength / 128;
		if((finalObjectDataLength % 128) > 0)
		{
			objectDataRecordCount++;
		}
		for(int i = 0; i < objectDataRecordCount; i++)
		{
			// Takes the tail from this record's start. Only the last record can be shorter than
			// 128 characters, so the cut below trims every other block to exactly 128.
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
	// XML clients get an extra I_GATEWAY_INFO structure after I_HEADER. No attributes are set on
	// it here.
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
	// The table order is fixed as DATA, OBJH, OBJD, with FIELDS added last only when sendFields is
	// true. IT_FIELDS is filled only in that case as well.
	SapRfcTable[] sendTables = null;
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



	}
