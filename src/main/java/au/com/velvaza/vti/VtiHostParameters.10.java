package au.com.velvaza.vti;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringUtil;
import java.util.Vector;

/**
 * An instance of this class provides parameters for
 * calls to the VTI Host Interface session RFCs.
 *
 */
public final class VtiHostParameters
{
	/**
	 * Performs processing on received function parameter data after the
	 * execution of a call to a VTI Host Interface session RFC.
	 */
	public static final void processSessionRequest_Receive(VtiHostClientInterface clientInterface, VtiSessionRequest sessionRequest,
		SapRfcParameter iparams[], SapRfcParameter oparams[], SapRfcTable outTables[])
		throws VtiHostInterfaceProcessingException
	{
		int hostId = clientInterface.getHostInterfaceId();

		int ofidx;
		// Output tables by index: 0 screen lines, 1 function keys, 2 transfer headers, 3 transfer
		// header fields, 4 list values, 5 screen tables, 6 screen table data, 7 screen data table,
		// 8 screen data buffer.
		SapRfcStructure outInfo = (SapRfcStructure)oparams[0];
		//
		//Retrieve data from VTIHDRINFO output structure
		//
		ofidx = 0;
		// Attributes are read by position, so the order of these reads must follow the structure.
		// Inserting or removing one shifts every later field.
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
			// Unlike the other flags in this row, the tab key flag is true only for "Y".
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
		// The capacity is only an initial size. The buffer grows if rows are longer than 128
		// characters.
		StringBuffer sbuf = new StringBuffer(sdbTable.getRowCount()*128);
		for (int b = 0; b < sdbTable.getRowCount(); b++)
		{
			SapRfcTableRow row = sdbTable.getRow(b);
			// Rows are appended untrimmed because the offsets in the screen data table index into
			// this joined string, and trimming any row would shift every later value.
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
			// Attributes 32 and 33 are read by fixed index above, so ofidx must be set to 34 here.
			// Any attribute added before index 32 moves both flags and this restart point.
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
			params.activated = false;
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
				// This builds an 8-character key: line padded to 3, start column to 3 and table
				// row to 2, each with '0'. The table's key is trimmed before comparing, so
				// trailing blanks there still match.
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
					if (key.equals(sdkey) && dtyp.equals("S"))
					{
						int offs = (int)dataRow.getIntegerAttributeValue(3); //Offset into screen data buffer
						int leng = (int)dataRow.getIntegerAttributeValue(4); //Length to retrieve
						// An offset at or past the end of the buffer leaves the value taken from
						// the screen line row, but the search still stops. For example, with a
						// 300-character buffer, offset 250 and length 80 give the last 50
						// characters, and offset 100 and length 20 give characters 100 to 119.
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
						// Only the first key with data type "S" is used. Rows of other data types
						// with the same key are passed over.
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
		// When the function cannot be found or loaded, no screen tables are built and an empty
		// array, not null, is set on the request.
		VtiScreenTable screenTables[] = new VtiScreenTable[0];

		//Use first table row to determine if we need to (and are able to)
		//create table data structures.
		VtiFunction function = null;
		// Screen tables need the full function definition, so it is looked up only when the
		// response actually contains table info.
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
					boolean loaded = VtiApplicationCacheManager.loadFunction(applVersHandle, functionHandle);
					if (!loaded)
					{
						//This should never happen because we know function exists in application version
						String[] msg = {funcId, Converter.integerToString(applNum), Converter.integerToString(vrsnNum)};
						// This is the only point in this method that aborts deliberately. No
						// request property has been set yet.
						throw new VtiHostInterfaceProcessingException("!VTI_MSGFMT_FUNCTION_LOAD_ERROR_FOR_APPL", msg);
					}
					// The function is re-read from its handle after loading, so later code works
					// with what the handle holds.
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
				if (screenTable != null)
				{
					//Yep, we can build the table
					if (start == 0)
					{
						// A top row of 0 is treated as 1 because rows are counted from 1.
						start = 1;
					}
					// Rows are appended to a clone, so the table held by the loaded function is
					// not filled with this response's data.
					VtiScreenTable screenTableClone = screenTable.makeClone();
					for (int i = 0; i < rows; i++)
					{
						screenTableClone.appendNewRow();
					}
					// Rows are appended before the top and active rows are set, so those positions
					// can refer to the new rows.
					screenTableClone.setTopRow(start);
					screenTableClone.setActiveRow(active);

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
								// Table keys are 10 characters: table number padded to 2, row to 6
								// and column to 2. Only entries of data type "T" match.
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
							// Table rows and columns are 1-based here. A row beyond those appended
							// above returns null and its value is dropped.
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
			// Tables named in the response but not defined in the function are left out, so this
			// array can be shorter than the screen table output.
			screenTables = new VtiScreenTable[screenTableList.size()];
			screenTableList.copyInto(screenTables);
		}

		//
		//Place retrieved list values into appropriate screen lines or table rows.
		//
		SapRfcTable vlistTable = (SapRfcTable)outTables[4];

		// The current table and screen line are kept across iterations, so a lookup happens only
		// when the table number or field id changes. The same table variable carries on into the
		// reference pass below.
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

			// After this step, an entry is kept only if it has a leading row number or a table row
			// of 0 or less. The replaced row number is also the one encoded in the buffer key
			// below.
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
				// The key is the field id followed by the table number, row and column padded to
				// 2, 6 and 2 characters and the list length padded to 3. For example, an empty
				// field id gives a 13-character key. Only an entry of type "V" matches.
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

				if (fid.length() > 0)
				{
					//Compute the absolute row by adding the table row to the table top row.
					trow = (trow+(screenTable.getTopRow()-1));
				}

				//Determine if list value pertains to blank row or to a defined row
				VtiScreenTableRow screenTableRow = null;
				// Rows are 1-based, so row 0 addresses the table's blank row rather than a stored
				// row.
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
						// Only a row before this one, or the blank row (0), is used as a source of
						// possible values.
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
						// A field id with no matching screen line is skipped. The previously
						// cached line is then null, so the next entry looks it up again.
						continue;
					}
				}

				screenLine.addPossibleValue(fval, true);
			}
		}

		//Resolve list references
		for (int l = 0; l < screenLines.length; l++)
		{
			screenLine = screenLines[l];
			int t = screenLine.getTableNumber();
			int r = screenLine.getTableRow();
			// Only screen lines inside a table row take list values from the table.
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
			// If there is no row at that position, the blank row's values for the column are used.
			// If there is no blank row either, the line is left as is.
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
		SapRfcTable tfldTable = (SapRfcTable)outTables[3]; // VTI transfer header fields
		VtiTransferHeader headers[] = new VtiTransferHeader[theadTable.getRowCount()];

		// Attributes 1, 4 and 8 to 10 of the header row are not read.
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
			// The header's position is passed counting from 1.
			transferHeader_Receive(header, h+1, hldn, headmx, tfldTable, sdtTable, sdata);
			headers[h] = header;
		}

		//Assign transfer header rows from existing header collection
		VtiTransferHeader existingHeaders[] = sessionRequest.getTransferHeaders();
		if (existingHeaders != null)
		{
			for (int i = 0; i < existingHeaders.length; i++)
			{
				String existingTableName = existingHeaders[i].getTableName();
				for (int j = 0; j < headers.length; j++)
				{
					// Rows are carried over by table name, and only the first new header with that
					// name receives them. New headers with no earlier match keep what they were
					// given above.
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
		sessionRequest.setFunctionKeys(functionKeys);
		sessionRequest.setScreenLines(screenLines);
		sessionRequest.setScreenTables(screenTables);
		sessionRequest.setTransferHeaders(headers);
	}
}
