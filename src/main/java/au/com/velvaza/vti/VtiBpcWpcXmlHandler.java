package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.BackslashEscapeEncoder;
import au.com.velvaza.ecssdk.xml.SimpleXmlHandler;
import au.com.velvaza.ecssdk.xml.XmlException;

/**
 * An XML handler which processes BPC/WPC XML requests.
 */

public final class VtiBpcWpcXmlHandler implements SimpleXmlHandler
{

	//Parse State constants
	private static final int STATE_IDLE          = 0;
	private static final int STATE_SCRREQ        = 1;
	private static final int STATE_SCR           = 2;
	private static final int STATE_FUNCTION_KEY  = 3;
	private static final int STATE_TABLE         = 4;
	private static final int STATE_SCREEN_LINE   = 5;
	private static final int STATE_IMGREQ        = 6;
	private static final int STATE_IMG           = 7;

	
	//The current parse state
	private int parseState = STATE_IDLE;
	
	//The connection to which this XML handler's parser is attached
	private VtiBpcWpcApplicationPortConnection connection;
	
	//The session which currently belongs to the connection
	private VtiSession session;
	
	//Whether the XML header is to be parsed for numbers as well
	private boolean acceptHeaderNumbers;

	//Variables used in parsing
	private String functionKeyId;
	private int    topRow;
	private int    tableNumber;
	private boolean drawnInFlag;
	private String fieldId;
	private String fieldValue;
	private boolean activatedFlag;
	
	
	//Codes recognised by this handler
	private static final String CODE_SCREEN_REQUEST = "SCRREQ";
	private static final String CODE_SCREEN         = "SCR";
	private static final String CODE_FUNCTION_KEYS  = "F";
	private static final String CODE_SCREEN_TABLES  = "T";
	private static final String CODE_SCREEN_LINES   = "S";
	private static final String CODE_IMAGE_REQUEST  = "IMGREQ";
	private static final String CODE_IMAGE          = "IMG";

	//Attribute codes recognised by this handler
	private static final String CODE_IDENTIFIER       = "ID";
	private static final String CODE_SESSION_ID       = "S";
	private static final String CODE_CALLEE           = "C";
	private static final String CALLEE_BPC            = "BPC";
	private static final String CODE_LOG_OFF          = "OFF";
	private static final String CODE_APPLICATION_ID   = "A";
	private static final String CODE_VERSION_ID       = "V";
	private static final String CODE_DEVICE_NUMBER    = "D";
	private static final String CODE_TABLE_IDENTIFIER = "NO";
	private static final String CODE_TOP_ROW          = "TR";
	private static final String CODE_VALUE            = "V";
	private static final String CODE_ACTIVATED        = "A";
	private static final String CODE_DRAWN_IN         = "DI";
	


		
	/**
	 * Initialises this XML handler with its required control aspects.
	 */

	public VtiBpcWpcXmlHandler(VtiBpcWpcApplicationPortConnection connection, VtiSession session,
							   boolean acceptHeaderNumbers)
	{
		this.connection = connection;
		this.session    = session;
		this.acceptHeaderNumbers = acceptHeaderNumbers;
	}

	/**
	 * Ignored.
	 */
	
	public final void value(String tagName, String tagValue) throws Exception
	{
	}
	
	

	/**
	 * Processes the specified attribute.
	 */

	public final void attribute(String tagName, String tagValue) throws Exception
	{
		switch (parseState)
		{
			//Parsing requested image
			case STATE_IMG:
			if (tagName.equals(CODE_IDENTIFIER))
				connection.setRequestedImageName(tagValue);
			break;
			
			//Parsing submitted screen tag values and setting appropriate session variables
			case STATE_SCRREQ:
			if (tagName.equalsIgnoreCase(CODE_SESSION_ID))
			{
				if (!tagValue.equals(session.getLocalSessionId()))
				{
					//Continuing a session that had been interrupted from a different connection
					//Locate it in the connection manager, then add it to the connection
					//and remove the current one
					VtiSession returnedSession = VtiConnectionManager.getSession(tagValue);

					if (returnedSession == null)
					{
						//Create a new session for the newly submitted session info
						VtiApplicationPort port = (VtiBpcWpcApplicationPort)connection.getPort();
						returnedSession = new VtiSession(session.getHostInterface(), port.getSessionTimeout());
						connection.setSession(returnedSession);
						returnedSession.setConnection(connection);
						connection.initialiseSessionInfo();
					}
					else
					{
						//Reinitialise old session with new connection
						returnedSession.reinitialiseSessionInfo();
						connection.setSession(returnedSession);
						returnedSession.setConnection(connection);
					}

					//Remove the session we had previously created
					session.setConnection(null);
					session.disconnectFromHost(false);
					VtiConnectionManager.removeSession(session);
					session = returnedSession;
				}
			}
			else if (tagName.equalsIgnoreCase(CODE_CALLEE))
			{
				//BPC sessions do not skip the formatting of inputted dates and times
				if (tagValue.equalsIgnoreCase(CALLEE_BPC))
				{
					VtiHeaderInfo headerInfo = session.getHeaderInfo();

					headerInfo.setNoFormatInputDates(false);
					headerInfo.setNoFormatInputTimes(false);
				}
			}
			else if (tagName.equalsIgnoreCase(CODE_LOG_OFF))
			{
				if (tagValue.equalsIgnoreCase("Y"))
				{
					//Simulate SAP having received logoff
					//The return code will cause it to
					//be disconnected from the host
					VtiHeaderInfo headerInfo = session.getHeaderInfo();

					headerInfo.setActionCode("$LOGOFF");
					headerInfo.setReturnCode("OFF");
					session.disconnectFromHost(true);
					VtiConnectionManager.removeSession(session);
				}
			}
			else
			{
				//Information is hopefully about the application
				VtiHeaderInfo headerInfo = session.getHeaderInfo();
				int    integerValue      = 0;

				try
				{
					integerValue = Integer.parseInt(tagValue.trim());
				}
				catch (NumberFormatException e)
				{
				}

				if (tagName.equalsIgnoreCase(CODE_APPLICATION_ID))
				{
					if (acceptHeaderNumbers)
						headerInfo.setApplicationNumber(integerValue);
				}
				else if (tagName.equalsIgnoreCase(CODE_VERSION_ID))
				{
					if (acceptHeaderNumbers)
						headerInfo.setVersionNumber(integerValue);
				}
				else if (tagName.equalsIgnoreCase(CODE_DEVICE_NUMBER))
				{
					headerInfo.setDeviceNumber(integerValue);
				}
			}
			break;

			//Parsing information about a submitted function key
			case STATE_FUNCTION_KEY:
			if (tagName.equalsIgnoreCase(CODE_IDENTIFIER))
				functionKeyId = tagValue;
			break;

			//Parsing information about a submitted table
			case STATE_TABLE:
			if (tagName.equalsIgnoreCase(CODE_TABLE_IDENTIFIER))
			{
				try
				{
					tableNumber = Integer.parseInt(tagValue.trim());
				}
				catch (NumberFormatException e)
				{
				}
			}
			else if (tagName.equalsIgnoreCase(CODE_TOP_ROW))
			{
				try
				{
					topRow = Integer.parseInt(tagValue.trim());
				}
				catch (NumberFormatException e)
				{
				}
			}
			break;

			//Parsing information about a submitted screen line
			case STATE_SCREEN_LINE:
			if (tagName.equalsIgnoreCase(CODE_IDENTIFIER))
				fieldId = tagValue;
			else if (tagName.equalsIgnoreCase(CODE_VALUE))
				fieldValue = BackslashEscapeEncoder.staticDecodeToString(tagValue);
			else if (tagName.equalsIgnoreCase(CODE_ACTIVATED))
				activatedFlag = tagValue.equalsIgnoreCase("Y");
			else if (tagName.equalsIgnoreCase(CODE_DRAWN_IN))
				drawnInFlag = tagValue.equalsIgnoreCase("Y");
			break;
		}
	}
	
	/**
	 * If an error occurs within the XML handler, throws an XmlException.
	 */

	public final void error(String description, int lineNumber) throws Exception
	{
		throw new XmlException(description, lineNumber);
	}
	
	/**
	 * Handles the beginning of parsing for the element identified by the tag name.
	 */

	public final void startElement(String tagName) throws Exception
	{
		switch (parseState)
		{
			//Idle, expecting to receive a top level tag
			case STATE_IDLE:
			if (tagName.equalsIgnoreCase(CODE_SCREEN_REQUEST))
				parseState = STATE_SCRREQ;
			else if (tagName.equalsIgnoreCase(CODE_IMAGE_REQUEST))
				parseState = STATE_IMGREQ;
			break;

			//Parsing submitted screen tag values
			case STATE_SCRREQ:
			if (tagName.equalsIgnoreCase(CODE_SCREEN))
				parseState = STATE_SCR;
			break;

			//Parsing submitted screen data
			case STATE_SCR:
			if (tagName.equalsIgnoreCase(CODE_FUNCTION_KEYS))
			{
				parseState = STATE_FUNCTION_KEY;
				functionKeyId = null;
			}
			else if (tagName.equalsIgnoreCase(CODE_SCREEN_TABLES))
			{
				parseState = STATE_TABLE;
				tableNumber = 0;
				topRow = 0;
			}
			else if (tagName.equalsIgnoreCase(CODE_SCREEN_LINES))
			{
				parseState = STATE_SCREEN_LINE;
				fieldId = null;
				fieldValue = null;
				activatedFlag = false;
				drawnInFlag = false;
			}
			break;

			//Parsing data of requested image
			case STATE_IMGREQ:
			if (tagName.equalsIgnoreCase(CODE_IMAGE))
				parseState = STATE_IMG;
			break;
		}
	}

	/**
	 * Handles the end of parsing for the element identified by the tag name.
	 */

	public final void endElement(String tagName) throws Exception
	{
		VtiScreenTable[] screenTables;
		VtiScreenLine[]  screenLines;
		VtiFunctionKey[] functionKeys;
		boolean  equalsFieldId;
		int      scanIterator;

		switch (parseState)
		{
			//Parsing requested image or submitted screen tag values
			case STATE_IMGREQ:
			case STATE_SCRREQ:
			parseState = STATE_IDLE;
			break;

			//Parsing data of requested image
			case STATE_IMG:
			parseState = STATE_IMGREQ;
			break;

			//Parsing submitted screen data
			case STATE_SCR:
			parseState = STATE_SCRREQ;
			break;

			//Parsing information about a submitted function key
			case STATE_FUNCTION_KEY:
			functionKeys = session.getFunctionKeys();
			if (functionKeyId != null)
			{
				String key;

				for (scanIterator = 0; scanIterator < functionKeys.length; scanIterator++)
				{
					key = functionKeys[scanIterator].getFunctionKeyId();
					functionKeys[scanIterator].setActivatedFlag(key.equals(functionKeyId));
				}
			}
			parseState = STATE_SCR;
			break;

			//Parsing information about a submitted table
			case STATE_TABLE:
			screenTables = session.getScreenTables();
			if (tableNumber != 0 && topRow > 0)
			{
				for (scanIterator = 0; scanIterator < screenTables.length; scanIterator++)
				{
					if (screenTables[scanIterator].getTableNumber() == tableNumber)
						screenTables[scanIterator].setNewTopRow(topRow);
				}
			}
			parseState = STATE_SCR;
			break;

			//Parsing information about a submitted screen line
			case STATE_SCREEN_LINE:
			screenLines = session.getScreenLines();
			if (fieldId != null)
			{
				if (activatedFlag)
				{
					//Only one field was supposed to have been activated
					//Check the field id's of each field to see which one it is
					for (scanIterator = 0; scanIterator < screenLines.length; scanIterator++)
					{
						equalsFieldId = screenLines[scanIterator].getFieldId().equals(fieldId);

						if (equalsFieldId)
						{
							//Update field information
							if (fieldValue != null)
								screenLines[scanIterator].setFieldValue(fieldValue);
							screenLines[scanIterator].setDrawnInFlag(drawnInFlag);
						}

						//Always set the activated flag
						screenLines[scanIterator].setActivatedFlag(equalsFieldId);
					}
				}
				else
				{
					//No field was supposed to have been activated
					//Therefore can leave out some steps for validation
					for (scanIterator = 0; scanIterator < screenLines.length; scanIterator++)
					{
						if (screenLines[scanIterator].getFieldId().equals(fieldId))
						{
							//Update field information and clear the activated flag
							if (fieldValue != null)
								screenLines[scanIterator].setFieldValue(fieldValue);
							screenLines[scanIterator].setDrawnInFlag(drawnInFlag);
							screenLines[scanIterator].setActivatedFlag(false);

							//Important - if we actually found the field, break the loop
							break;
						}
					}
				}
			}
			parseState = STATE_SCR;
			break;
		}
	}
}
