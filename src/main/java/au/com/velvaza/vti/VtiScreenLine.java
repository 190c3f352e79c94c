/*
 * Holds one screen line's definition (position, field id, type code, formatting flags and limits)
 * together with its current value. It maps every attribute to and from a storage row through the
 * shared table layout, `getStorageProperties` and `setStorageProperties`. Values come in through
 * `setFieldValue`, which clamps or truncates them to `maximumLength`. `convertFromInputFormat` and
 * `convertToOutputFormat` translate between the entered or displayed text and the internal form,
 * driven by `fieldType`, `decimals`, justification, shift and substring settings. `rememberValue`
 * takes a snapshot that `hasChanged` later compares against. Most methods call `equals` on
 * `fieldId`, `fieldType`, `fieldFill` and `inOutIndicator`, so those must be non-null first.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

/*
 * This class represents a logical line within a screen.
 */
public class VtiScreenLine
	implements Cloneable, Storable
{
	/**
	 * One layout shared by all instances: 67 entries whose names must match the keys used by both
	 * storage property methods. The third argument is 1 for every entry backed by an int or long
	 * field and 0 for String and boolean entries. Only the first seven entries carry a fourth
	 * argument, numbered 1 to 7.
	 */
	protected static StorageTable storageTable_ =
	new StorageTable("vti_sline", "au.com.velvaza.vti.VtiScreenLine",
		new StorageField[] {
		new StorageField("hostInterfaceId",     4, 1, 1),	//FieldPosition=1
        new StorageField("applicationNumber",   3, 1, 2),	//FieldPosition=2
        new StorageField("versionNumber",       3, 1, 3),	//FieldPosition=3
        new StorageField("functionId",          15, 0, 4),	//FieldPosition=4
        new StorageField("line",                3, 1, 5),	//FieldPosition=5
        new StorageField("startColumn",         3, 1, 6),	//FieldPosition=6
        new StorageField("refreshId",           3, 1, 7),	//FieldPosition=7
        new StorageField("length",              3, 1),	//FieldPosition=8
        new StorageField("fieldId",             15, 0),	//FieldPosition=9
        new StorageField("inOutIndicator",      1, 0),	//FieldPosition=10
        new StorageField("cursorPos",           1, 0),	//FieldPosition=11
        new StorageField("fieldType",           1, 0),	//FieldPosition=12
        new StorageField("fieldFill",           1, 0),	//FieldPosition=13
        new StorageField("fieldValue",          40, 0),	//FieldPosition=14
        new StorageField("enterFkey",           15, 0),	//FieldPosition=15
        new StorageField("parameterId",         3, 0),	//FieldPosition=16
        new StorageField("getParameter",        1, 0),	//FieldPosition=17
        new StorageField("setParameter",        1, 0),	//FieldPosition=18
        new StorageField("noClear",             1, 0),	//FieldPosition=19
        new StorageField("conversionExit",      5, 0),	//FieldPosition=20
        new StorageField("fieldExit",           3, 0),	//FieldPosition=21
        new StorageField("globalField",         15, 0),	//FieldPosition=22
        new StorageField("mandatory",           1, 0),	//FieldPosition=23
        new StorageField("substringOffset",     3, 1),	//FieldPosition=24
        new StorageField("substringLength",     3, 1),	//FieldPosition=25
        new StorageField("shiftLeft",           3, 1),	//FieldPosition=26
        new StorageField("shiftRight",          3, 1),	//FieldPosition=27
        new StorageField("leftJustify",         1, 0),	//FieldPosition=28
        new StorageField("rightJustify",        1, 0),	//FieldPosition=29
        new StorageField("parentId",            8, 0),	//FieldPosition=30
		new StorageField("decimals",            1, 1),	//FieldPosition=31
		new StorageField("checkLdbTableName",   32, 0),	//FieldPosition=32
		new StorageField("valueListId",         15, 0),	//FieldPosition=33
		new StorageField("listBox",             1, 0),	//FieldPosition=34
		new StorageField("toggle",              1, 0),	//FieldPosition=35
		new StorageField("activated",           1, 0),	//FieldPosition=36
		new StorageField("tableNumber",         2, 1),	//FieldPosition=37
		new StorageField("tableRow",            2, 1),	//FieldPosition=38
		new StorageField("tableLine",           2, 1),	//FieldPosition=39
		new StorageField("tableColumn",         2, 1),	//FieldPosition=40
		new StorageField("styleNumber",         4, 1),	//FieldPosition=41
		new StorageField("dynamicText",         1, 0),	//FieldPosition=42
		new StorageField("endLine",             3, 1),	//FieldPosition=43
		new StorageField("endColumn",           3, 1),	//FieldPosition=44
		new StorageField("maximumLength",       3, 1),	//FieldPosition=45
		new StorageField("noBorder",            1, 0),	//FieldPosition=46
		new StorageField("noCheck",             1, 0),	//FieldPosition=47
		new StorageField("listSize",            3, 1),	//FieldPosition=48
		new StorageField("hidden",              1, 0),	//FieldPosition=49
		new StorageField("aidType",             3, 0),	//FieldPosition=50
		new StorageField("recalculateDefault",  1, 0),	//FieldPosition=51
		new StorageField("scale",               1, 0),	//FieldPosition=52
		new StorageField("horizontalAlign",     1, 0),	//FieldPosition=53
		new StorageField("verticalAlign",       1, 0),	//FieldPosition=54
		new StorageField("aspectRatio",         1, 0),	//FieldPosition=55
		new StorageField("signed",              1, 0),	//FieldPosition=56
		new StorageField("lowerCase",           1, 0),	//FieldPosition=57
		new StorageField("aidFkey",             15, 0),	//FieldPosition=58
		new StorageField("textId",              10, 1),	//FieldPosition=59
		new StorageField("colorId",             10, 0),	//FieldPosition=60
		new StorageField("objectData",          1, 0),	//FieldPosition=61
		new StorageField("penWidth",            2, 1),	//FieldPosition=62
		new StorageField("fgColorId",           10, 0),	//FieldPosition=63
		new StorageField("defaultData",         1, 0),	//FieldPosition=64
		new StorageField("binaryManager",       1, 0),	//FieldPosition=65
		new StorageField("drawnIn",             1, 0),	//FieldPosition=66
		new StorageField("maxVDataRows",        3, 1),	//FieldPosition=67
		});

	/**
	 * These fields correspond one-for-one, in the same order, with the storage table entries.
	 * Adding or renaming one means updating the table, both storage property methods, `copyTo` and
	 * the parameters constructor together.
	 */
	private int hostInterfaceId;
	private int applicationNumber;
	private int versionNumber;
	private String functionId;
	private int line;
	private int startColumn;
	private int refreshId;
	/**
	 * Width used as the pad target for justification, the truncation limit after shifts and the
	 * overflow limit for numeric input. `setFieldValue` overwrites it for dynamic B and H fields.
	 */
	private int length;
	private String fieldId;
	/**
	 * "O" enables the shift and substring post-processing in `convertToOutputFormat`. "W" makes
	 * `isWorkField` return true.
	 */
	private String inOutIndicator;
	private boolean cursorPos;
	/**
	 * Type code compared as a string in most methods, but `setFieldValue` looks only at its first
	 * character. D, N and T get date, number and time handling, A is checked for letters on input,
	 * and B, G, H, V and Z have special cases below.
	 */
	private String fieldType;
	/**
	 * Only its first character is used, as the pad and strip character. An empty string means a
	 * blank.
	 */
	private String fieldFill;
	private String fieldValue;
	private String enterFkey;
	private String parameterId;
	private boolean getParameter;
	private boolean setParameter;
	private boolean noClear;
	private String conversionExit;
	private String fieldExit;
	private String globalField;
	private boolean mandatory;
	private int substringOffset;
	private int substringLength;
	private int shiftLeft;
	private int shiftRight;
	private boolean leftJustify;
	private boolean rightJustify;
	private String parentId;
	/**
	 * Zero selects the integer paths in the number conversions. Any other value is passed to
	 * `Converter` as the number of fraction places.
	 */
	private int decimals;
	private String checkLdbTableName;
	private String valueListId;
	private boolean listBox;
	private boolean toggle;
	private boolean activated;
	private int tableNumber;
	private int tableRow;
	private int tableLine;
	private int tableColumn;
	private int styleNumber;
	private boolean dynamicText;
	private int endLine;
	private int endColumn;
	/**
	 * Limit applied by `setFieldValue`. Numbers reserve one position of it for a minus sign.
	 */
	private int maximumLength;
	private boolean noBorder;
	private boolean noCheck;
	private int listSize;
	private boolean hidden;
	private String aidType;
	private boolean recalculateDefault;
	private boolean scale;
	private String horizontalAlign;
	private String verticalAlign;
	private boolean aspectRatio;
	private boolean signed;
	private boolean lowerCase;
	private String aidFkey;
	private long textId;
	private String colorId;
	private boolean objectData;
	private int penWidth;
	private String fgColorId;
	private boolean defaultData;
	private boolean binaryManager;
	private boolean drawnIn;
	private int maxVDataRows;

	/**
	 * Runtime-only: not in the storage table, so it is neither saved nor loaded. `copyTo` shares
	 * the array reference rather than copying it.
	 */
	private String possibleValues_[] = null;
	/**
	 * Snapshot taken by `rememberValue`. Null means no snapshot yet, which `hasChanged` treats
	 * specially. Like `possibleValues_`, it is not stored.
	 */
	private String rememberedValue_ = null;

	public final int getHostInterfaceId()
	{
		return(hostInterfaceId);
	}

	public final String getValueListId()
	{
		return(valueListId);
	}
	public final void setDrawnInFlag(boolean newFlag)
	{
		drawnIn = newFlag;
	}

	/**
	 * The table argument is used only to size the property set. Every field is written under its
	 * storage name, but `possibleValues_` and `rememberedValue_` are left out.
	 */
	public StorageProperties getStorageProperties(StorageTable st)
	{
	 	StorageProperties sp = new StorageProperties(st.getFields().length);
 
		sp.setInteger("hostInterfaceId", hostInterfaceId);			// get
		sp.setInteger("applicationNumber", applicationNumber);	// get
		sp.setInteger("versionNumber", versionNumber);			// get
		sp.setString("functionId", functionId);					// get
		sp.setInteger("line", line);							// get
		sp.setInteger("startColumn", startColumn);				// get
		sp.setInteger("refreshId", refreshId);					// get
		sp.setInteger("length", length);						// get
		sp.setString("fieldId", fieldId);						// get
		sp.setString("inOutIndicator", inOutIndicator);			// get
		sp.setBoolean("cursorPos", cursorPos);					// get
		sp.setString("fieldType", fieldType);					// get
		sp.setString("fieldFill", fieldFill);					// get
		sp.setString("fieldValue", fieldValue);					// get
		sp.setString("enterFkey", enterFkey);					// get
		sp.setString("parameterId", parameterId);				// get
		sp.setBoolean("getParameter", getParameter);			// get
		sp.setBoolean("setParameter", setParameter);			// get
		sp.setBoolean("noClear", noClear);						// get
		sp.setString("conversionExit", conversionExit);			// get
		sp.setString("fieldExit", fieldExit);					// get
		sp.setString("globalField", globalField);				// get
		sp.setBoolean("mandatory", mandatory);					// get
		sp.setInteger("substringOffset", substringOffset);		// get
		sp.setInteger("substringLength", substringLength);		// get
		sp.setInteger("shiftLeft", shiftLeft);					// get
		sp.setInteger("shiftRight", shiftRight);				// get
		sp.setBoolean("leftJustify", leftJustify);				// get
		sp.setBoolean("rightJustify", rightJustify);			// get
		sp.setString("parentId", parentId);						// get
		sp.setInteger("decimals", decimals);					// get
		sp.setString("checkLdbTableName", checkLdbTableName);	// get
		sp.setString("valueListId", valueListId);				// get
		sp.setBoolean("listBox", listBox);						// get
		sp.setBoolean("toggle", toggle);						// get
		sp.setBoolean("activated", activated);					// get
		sp.setInteger("tableNumber", tableNumber);				// get
		sp.setInteger("tableRow", tableRow);					// get
		sp.setInteger("tableLine", tableLine);					// get
		sp.setInteger("tableColumn", tableColumn);				// get
		sp.setInteger("styleNumber", styleNumber);				// get
		sp.setBoolean("dynamicText", dynamicText);				// get
		sp.setInteger("endLine", endLine);						// get	
		sp.setInteger("endColumn", endColumn);					// get	
		sp.setInteger("maximumLength", maximumLength);			// get	
		sp.setBoolean("noBorder", noBorder);					// get
		sp.setBoolean("noCheck", noCheck);						// get
		sp.setInteger("listSize", listSize);					// get
		sp.setBoolean("hidden", hidden);						// get
		sp.setString("aidType", aidType);						// get
		sp.setBoolean("recalculateDefault", recalculateDefault);// get
		sp.setBoolean("scale", scale);							// get	
		sp.setString("horizontalAlign", horizontalAlign);		// get
		sp.setString("verticalAlign", verticalAlign);			// get
		sp.setBoolean("aspectRatio", aspectRatio);				// get
		sp.setBoolean("signed", signed);						// get	
		sp.setBoolean("lowerCase", lowerCase);					// get
		sp.setString("aidFkey", aidFkey);						// get
		sp.setLong("textId", textId);							// get	
		sp.setString("colorId", colorId);						// get
		sp.setBoolean("objectData", objectData);				// get
		sp.setInteger("penWidth", penWidth);					// get	
		sp.setString("fgColorId", fgColorId);					// get
		sp.setBoolean("defaultData", defaultData);				// get
		sp.setBoolean("binaryManager", binaryManager);			// get
		sp.setBoolean("drawnIn", drawnIn);						// get	
		sp.setInteger("maxVDataRows", maxVDataRows);			// get	
 
		return(sp);
	}

	/**
	 * Overwrites every stored field from the property set. Runtime-only state (`possibleValues_`,
	 * `rememberedValue_`) is left untouched, so a reloaded instance keeps any previous snapshot.
	 */
	public void setStorageProperties(StorageTable st, StorageProperties sp)
		throws StorageFieldFormatException
	{
		// falls back to the older "sapInterfaceId" name
		hostInterfaceId = sp.getInteger("hostInterfaceId", sp.getInteger("sapInterfaceId"));
		applicationNumber = sp.getInteger("applicationNumber");	// set
		versionNumber = sp.getInteger("versionNumber");			// set
		functionId = sp.getString("functionId");					// set
		line = sp.getInteger("line");							// set
		startColumn = sp.getInteger("startColumn");				// set
		refreshId = sp.getInteger("refreshId");					// set
		length = sp.getInteger("length");						// set
		fieldId = sp.getString("fieldId");						// set
		inOutIndicator = sp.getString("inOutIndicator");			// set
		cursorPos = sp.getBoolean("cursorPos");					// set
		fieldType = sp.getString("fieldType");					// set
		fieldFill = sp.getString("fieldFill");					// set
		fieldValue = sp.getString("fieldValue");					// set
		enterFkey = sp.getString("enterFkey");					// set
		parameterId = sp.getString("parameterId");				// set
		getParameter = sp.getBoolean("getParameter");			// set
		setParameter = sp.getBoolean("setParameter");			// set
		noClear = sp.getBoolean("noClear");						// set
		conversionExit = sp.getString("conversionExit");			// set
		fieldExit = sp.getString("fieldExit");					// set
		globalField = sp.getString("globalField");				// set
		mandatory = sp.getBoolean("mandatory");					// set
		substringOffset = sp.getInteger("substringOffset");		// set
		substringLength = sp.getInteger("substringLength");		// set
		shiftLeft = sp.getInteger("shiftLeft");					// set
		shiftRight = sp.getInteger("shiftRight");				// set
		leftJustify = sp.getBoolean("leftJustify");				// set
		rightJustify = sp.getBoolean("rightJustify");			// set
		parentId = sp.getString("parentId");						// set
		decimals = sp.getInteger("decimals");					// set
		checkLdbTableName = sp.getString("checkLdbTableName");	// set
		valueListId = sp.getString("valueListId");				// set
		listBox = sp.getBoolean("listBox");						// set
		toggle = sp.getBoolean("toggle");						// set
		activated = sp.getBoolean("activated");					// set
		tableNumber = sp.getInteger("tableNumber");				// set
		tableRow = sp.getInteger("tableRow");					// set
		tableLine = sp.getInteger("tableLine");					// set
		tableColumn = sp.getInteger("tableColumn");				// set
		styleNumber = sp.getInteger("styleNumber");				// set
		dynamicText = sp.getBoolean("dynamicText");				// set
		endLine = sp.getInteger("endLine");						// set	
		endColumn = sp.getInteger("endColumn");					// set	
		maximumLength = sp.getInteger("maximumLength");			// set	
		noBorder = sp.getBoolean("noBorder");					// set
		noCheck = sp.getBoolean("noCheck");						// set
		listSize = sp.getInteger("listSize");					// set
		hidden = sp.getBoolean("hidden");						// set
		aidType = sp.getString("aidType");						// set
		recalculateDefault = sp.getBoolean("recalculateDefault");// set
		scale = sp.getBoolean("scale");							// set	
		horizontalAlign = sp.getString("horizontalAlign");		// set
		verticalAlign = sp.getString("verticalAlign");			// set
		aspectRatio = sp.getBoolean("aspectRatio");				// set
		signed = sp.getBoolean("signed");						// set	
		lowerCase = sp.getBoolean("lowerCase");					// set
		aidFkey = sp.getString("aidFkey");						// set
		textId = sp.getLong("textId");							// set	
		colorId = sp.getString("colorId");						// set
		objectData = sp.getBoolean("objectData");				// set
		penWidth = sp.getInteger("penWidth");					// set	
		fgColorId = sp.getString("fgColorId");					// set
		defaultData = sp.getBoolean("defaultData");				// set
		binaryManager = sp.getBoolean("binaryManager");			// set
		drawnIn = sp.getBoolean("drawnIn");						// set	
		maxVDataRows = sp.getInteger("maxVDataRows");			// set	
	}

	public final int getLine()
	{
		return(line);
	}

	public final void setLine(int newValue)
	{
		line = newValue;
	}

	public final String getFieldId()
	{
		return(fieldId);
	}

	public final void setFieldId(String newValue)
	{
		fieldId = newValue;
	}

	public final int getTableRow()
	{
		return(tableRow);
	}

	public final void setTableRow(int newValue)
	{
		tableRow = newValue;
	}

	/**
	 * Returns the static table, so any change made through it affects every instance.
	 */
	public StorageTable getStorageTable()
	{
		return(storageTable_);
	}

	public final int getTableNumber()
	{
		return(tableNumber);
	}

	public final int getShiftLeft()
	{
		return(shiftLeft);
	}

	public final int getListSize()
	{
		return(listSize);
	}

	public final int getShiftRight()
	{
		return(shiftRight);
	}

	public final int getLength()
	{
		return(length);
	}

	public final int getMaximumLength()
	{
		return(maximumLength);
	}

	public final int getRefreshId()
	{
		return(refreshId);
	}

	public final void setRefreshId(int newId)
	{
		refreshId = newId;
	}


	// Fields of type B, G and H are static unless dynamic text is set; all others are dynamic.
	public final boolean isDynamic()
	{
		// A null `fieldType` throws here. For example, a type "G" line with `dynamicText` false is
		// static, while a type "C" line is always dynamic.
		if((fieldType.equals("B")) || (fieldType.equals("G")) || (fieldType.equals("H")))
		{
			return(dynamicText);
		}

		return(true);
	}

	/**
	 * Keeps the list free of duplicates. With `["A","B"]`, adding "C" with `appendFlag` false
	 * gives `["C","A","B"]`, and adding "A" leaves it unchanged.
	 */
	public final void addPossibleValue(String newValue, boolean appendFlag)
	{
		// If possible values is null, then just assign it
		if(possibleValues_ == null)
		{
			possibleValues_ = new String[] {newValue};
			return;
		}

		// If the existing values are present, then scan for a match
		for(int i = 0; i < possibleValues_.length; i++)
		{
			// Exact, case-sensitive match. Every existing entry must be non-null, including any
			// set through `setPossibleValues`.
			if(possibleValues_[i].equals(newValue))
			{
				return;
			}
		}

		// A match was not found, so reallocate the array
		int newSize = possibleValues_.length + 1;
		// A new array is always built instead of changing the old one in place, so an instance
		// that shares the old array through `copyTo` or `makeClone` keeps its previous contents.
		String newArray[] = new String[newSize];

		if(appendFlag)
		{
			// `newSize-1` is the old length, so the whole old array is copied before the new value
			// goes last.
			System.arraycopy(possibleValues_, 0, newArray, 0, newSize-1);
			newArray[newSize-1] = newValue;
		}
		else
		{
			newArray[0] = newValue;
			System.arraycopy(possibleValues_, 0, newArray, 1, newSize-1);
		}

		possibleValues_ = newArray;
	}

	/**
	 * Replaces the stored value with its display form. Calling it twice formats already-formatted
	 * text a second time.
	 */
	public final void convertToOutputFormat()
	{
		// Converts the internal value into the output format.  This includes decimal place,
		// left/right justification, and other filters.
		fieldValue = convertToOutputFormat(fieldValue);
	}
	/**
	 * Converts by type first, then pads for justification, then (output lines only) shifts and
	 * cuts a substring. The final right trim removes any trailing blanks those steps added. An
	 * empty `fieldId` skips everything.
	 */
	public final String convertToOutputFormat(String value)
	{
		// Lines without a field id don't get converted
		if(fieldId.equals("")) return(value);

		// Process fill character
		char fillChar = ' ';
		if(!fieldFill.equals(""))
		{
			fillChar = fieldFill.charAt(0);
		}

		// Convert the values based on field type
		if(fieldType.equals("D"))
		{
			long dateVal = 0;	// yyyymmdd
			try
			{
				// An unparsable date returns the input unchanged, while zero maps to an empty
				// display.
				dateVal = Converter.stringToLong(value.trim());
			}
			catch(NumberFormatException nfe)
			{
				return(value);	// if not convertible, just return input value
			}

			// initial value
			if(dateVal == 0) return("");

			// Splits the yyyymmdd number arithmetically: year = value / 10000, month = (value %
			// 10000) / 100 and day = value % 100.
			int year  = (int)(dateVal / 10000L);
			int month = (int)(dateVal % 10000L / 100L);
			int day   = (int)(dateVal % 100L);

			// Format date using the server date format
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			Date dateObj = cal.getTime();
			value = DateFormatter.format(VtiServer.getDateFormat(), dateObj);
		}
		else if(fieldType.equals("N"))
		{
			// Moves a trailing sign to the front: "123-" becomes "-123" and "45+" becomes "45". A
			// lone sign character is left as is by the length check.
			String str = value.trim();

			// Move a trailing sign character
			if(str.length() > 1)
			{
				// Despite its name, this holds the last character of the trimmed text.
				char firstChar = str.charAt(str.length()-1);
				if(firstChar == '-')
				{
					str = "-" + str.substring(0, str.length()-1);
				}
				else if(firstChar == '+')
				{
					str = str.substring(0, str.length()-1);
				}
			}

			// Integer number
			if(decimals == 0)
			{
				// Unlike dates and times, an unparsable number leaves zero here and so displays as
				// empty.
				long longVal = 0;
				try
				{ 
					longVal = Converter.stringToLong(str);
				}
				catch(NumberFormatException nfe) {}

				// initial value
				if(longVal == 0) return("");

				value = Converter.longToString(longVal);
			}
			// Decimal number
			else
			{
				double doubleVal = 0;
				try
				{
					doubleVal = Converter.stringToDouble(str);
				}
				catch(NumberFormatException nfe) {}

				// initial value
				if(doubleVal == 0) return("");

				// Formatted by `Converter` with exactly `decimals` fraction places.
				value = Converter.doubleToString(doubleVal, decimals);
			}
		}
		else if(fieldType.equals("T"))
		{
			long timeVal = 0;
			try
			{
				timeVal = Converter.stringToLong(value.trim());
			}
			catch(NumberFormatException nfe)
			{
				return(value);	// if not convertible, just return input value
			}

			// initial value
			if(timeVal == 0) return("");

			// Splits an HHmmss number: 134502 gives hour 13, minute 45 and second 2. The date part
			// comes from the current day.
			int hour   = (int)(timeVal / 10000L);
			int minute = (int)(timeVal % 10000L / 100L);
			int second = (int)(timeVal % 100L);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, second);
			Date dateObj = cal.getTime();
			value = DateFormatter.format(VtiServer.getTimeFormat(), dateObj);
		}
		// other field type: character string
		else
		{
			// Any other type is upper-cased unless `lowerCase` is set.
			if(!lowerCase)
			{
				value = value.toUpperCase();
			}
		}

		// empty value after converted?
		if(value.equals("")) return("");

		// left justify
		if(leftJustify)
		{
			// Pads to `length` with the fill character. The false and true final arguments are
			// what distinguish this call from the right-justify call below. If both flags are set,
			// both pads run in this order.
			value = StringUtil.stringPad(value, length, fillChar, false);
		}

		// right justify
		if(rightJustify)
		{
			value = StringUtil.stringPad(value, length, fillChar, true);
		}

		// post processing
		if(inOutIndicator.equals("O"))
		{
			// shiftLeft
			if(shiftLeft > 0)
			{
				// Prepends `shiftLeft` blanks and then keeps the first `length` characters. With
				// "ABC", `shiftLeft` 2 and `length` 4, the result is "  AB".
				for(int i = 0; i < shiftLeft; i++)
				{
					value = " " + value;
				}
				if(value.length() > length)
				{
					value = value.substring(0, length);
				}
			}
			// shiftRight
			if(shiftRight > 0)
			{
				// Appends `shiftRight` blanks and then keeps the last `length` characters. With
				// "ABC", `shiftRight` 2 and `length` 4, the result is "BC  ", which becomes "BC"
				// after the final trim.
				for(int i = 0; i < shiftRight; i++)
				{
					value = value + " ";
				}
				if(value.length() > length)
				{
					value = value.substring(value.length() - length);
				}
			}
			// substring
			if((substringOffset > 0) || (substringLength > 0))
			{
				// The end is exclusive. With "ABCDEFG", offset 2 and length 3 give "CDE". An end
				// at or past the text keeps the rest, and a begin past the text gives "". Offset 2
				// with length 0 yields `substring(2,2)`, which is "".
				int begin = substringOffset;
				int end = substringOffset + substringLength;
				if(begin >= value.length())
				{
					value = "";
				}
				else if(end >= value.length())
				{
					value = value.substring(begin);
				}
				else
				{
					value = value.substring(begin, end);
				}
			}
		}

		// trimRight()
		return(StringUtil.stringTrimRight(value));
	}
	/**
	 * True only for an empty value whose type is B or G with dynamic text set, or H regardless of
	 * the flag. That differs from `isDynamic`, where H also depends on `dynamicText`.
	 */
	public final boolean hasEmptyDynamicValue()
	{
		if(!fieldValue.equals("")) return false;

		if(fieldType.equals("B") || fieldType.equals("G") )
		{
			if(dynamicText) return true;
		}
		else if(fieldType.equals("H") )
		{
			return true;
		}

		return false;
	}
	/**
	 * Plain accessors with no conversion. Several of the names add a `Flag` suffix to the field
	 * name.
	 */
	public final boolean getActivatedFlag()	{ return activated; }
	public final int getEndLine()			{ return endLine; }
	public final String getFieldExit()			{ return fieldExit; }
	public final boolean getHiddenFlag()	{ return hidden; }
	public final String getInOutIndicator()	{ return inOutIndicator; }
	public final boolean getAspectRatioFlag()	{ return aspectRatio; }
	public final boolean getBinaryManagerFlag()	{ return binaryManager; }
	public final String getAidType()			{ return aidType; }
	public final String getFunctionId()			{ return functionId; }
	public final boolean getListBoxFlag()		{ return listBox; }
	public final boolean getNoBorderFlag()		{ return noBorder; }
	public final boolean getNoCheckFlag()		{ return noCheck; }
	public final boolean getObjectDataFlag()	{ return objectData; }
	public final String getParentId()			{ return parentId; }
	public final boolean getRecalculateDefaultFlag()	{ return recalculateDefault; }
	public final boolean getScaleFlag()					{ return scale; }

	/**
	 * Shallow copy of every field, including runtime-only state. `possibleValues_` ends up as the
	 * same array in both objects, so writing into the array returned by `getPossibleValues`
	 * affects both. `addPossibleValue` replaces the array, so it does not.
	 */
	protected final void copyTo(VtiScreenLine to)
	{
		to.hostInterfaceId = hostInterfaceId;
		to.applicationNumber = applicationNumber;
		to.versionNumber = versionNumber;
		to.functionId = functionId;
		to.line = line;
		to.startColumn = startColumn;
		to.refreshId = refreshId;
		to.length = length;
		to.fieldId = fieldId;
		to.inOutIndicator = inOutIndicator;
		to.cursorPos = cursorPos;
		to.fieldType = fieldType;
		to.fieldFill = fieldFill;
		to.fieldValue = fieldValue;
		to.enterFkey = enterFkey;
		to.parameterId = parameterId;
		to.getParameter = getParameter;
		to.setParameter = setParameter;
		to.noClear = noClear;
		to.conversionExit = conversionExit;
		to.fieldExit = fieldExit;
		to.globalField = globalField;
		to.mandatory = mandatory;
		to.substringOffset = substringOffset;
		to.substringLength = substringLength;
		to.shiftLeft = shiftLeft;
		to.shiftRight = shiftRight;
		to.leftJustify = leftJustify;
		to.rightJustify = rightJustify;
		to.parentId = parentId;
		to.decimals = decimals;
		to.checkLdbTableName = checkLdbTableName;
		to.valueListId = valueListId;
		to.listBox = listBox;
		to.toggle = toggle;
		to.activated = activated;
		to.tableNumber = tableNumber;
		to.tableRow = tableRow;
		to.tableLine = tableLine;
		to.tableColumn = tableColumn;
		to.styleNumber = styleNumber;
		to.dynamicText = dynamicText;
		to.endLine = endLine;
		to.endColumn = endColumn;
		to.maximumLength = maximumLength;
		to.noBorder = noBorder;
		to.noCheck = noCheck;
		to.listSize = listSize;
		to.hidden = hidden;
		to.aidType = aidType;
		to.recalculateDefault = recalculateDefault;
		to.scale = scale;
		to.horizontalAlign = horizontalAlign;
		to.verticalAlign = verticalAlign;
		to.aspectRatio = aspectRatio;
		to.signed = signed;
		to.lowerCase = lowerCase;
		to.aidFkey = aidFkey;
		to.textId = textId;
		to.colorId = colorId;
		to.objectData = objectData;
		to.penWidth = penWidth;
		to.fgColorId = fgColorId;
		to.defaultData = defaultData;
		to.binaryManager = binaryManager;
		to.drawnIn = drawnIn;
		to.maxVDataRows = maxVDataRows;
		to.possibleValues_ = possibleValues_;
		to.rememberedValue_ = rememberedValue_;

	}
	public final boolean getSignedFlag()	{ return signed; }
	public final long getTextId()			{ return textId; }
	/**
	 * Tests the stored value with the same rules as the overload below.
	 */
	public final boolean isInitial()
	{
		return isInitial(fieldValue);
	}
	/**
	 * Blank text is always initial. For type N, any text that parses to zero, such as "0.00", also
	 * counts. Unparsable N text and any non-blank text of other types do not. The argument must be
	 * non-null.
	 */
	public final boolean isInitial(String value)
	{
		if(value.trim().equals(""))
		{
			return true;
		}
		else if(fieldType.equals("N"))
		{
			try
			{
				double numberVal = Converter.stringToDouble(value.trim());
				if(numberVal == 0) return true;
			}
			catch(NumberFormatException nfe) {}
		}

		return(false);
	}
	public final int getPenWidth()	{ return penWidth; }
	public final void setActivatedFlag(boolean newflag)	{ activated = newflag; }
	public final void setEndLine(int newvalue)	{ endLine = newvalue; }
	public final void setHiddenFlag(boolean newValue)	{ hidden = newValue; }
	public final void setInOutIndicator(String newValue) { inOutIndicator = newValue; }
	public final void setObjectDataFlag(boolean newValue) { objectData = newValue; }

	public final String getFieldFill()				{ return fieldFill; }
	public final String getColorId()				{ return colorId; }
	public final String getForegroundColorId()		{ return fgColorId; }
	public final String getParameterId()			{ return parameterId; }
	public final void setStyleNumber(int newValue)		{ styleNumber = newValue; }
	public final int getStyleNumber()						{ return styleNumber; }
	public final String getAidFkey()						{ return aidFkey; }
	public final String getVerticalAlignment()			{ return verticalAlign; }
	public final String getGlobalField()					{ return globalField; }
	public final int getApplicationNumber()				{ return applicationNumber; }
	public final int getVersionNumber()					{ return versionNumber; }
	/**
	 * Not a work field only when all four conditions hold: a non-zero line, not hidden, an
	 * indicator other than "W", and either outside a table or a non-zero table row. For example,
	 * `tableNumber` 3 with `tableRow` 0 is a work field.
	 */
	public final boolean isWorkField()
	{
		if( (line != 0) && !hidden && !inOutIndicator.equals("W") && ((tableNumber == 0) || (tableRow != 0)) )
		{
			return(false);
		}
		return(true);
	}
	public final String getHorizontalAlignment()	{ return horizontalAlign; }
	/**
	 * `Object.clone` gives a shallow copy, so `possibleValues_` is shared as in `copyTo`. The
	 * class implements `Cloneable`, so the null return is reached only if `clone` throws.
	 */
	public final VtiScreenLine makeClone()			
	{
		try
		{
			return((VtiScreenLine)clone());
		}
		catch(CloneNotSupportedException cnse) {}

		return null;
	}

	public final int getSubstringLength()
	{
		return(substringLength);
	}

	public final String getFieldValue()
	{
		return fieldValue;
	}
	public final String getConversionExit()
	{
		return conversionExit;
	}
	public final String getRememberedValue()
	{
		return rememberedValue_;
	}
	public final int getTableLine()
	{
		return tableLine;
	}
	/**
	 * Number, date and time values have their sign normalized, leading zeros stripped and are
	 * clamped to `maximumLength`. Other types are truncated by rule. `newValue` must be non-null,
	 * and an empty `fieldType` counts as a blank type.
	 */
	public final void setFieldValue(String newValue)
	{
		// Handle fields with set types
		char fieldTypeChar = fieldType.length() > 0 ? fieldType.charAt(0) : ' ';

		// Numbers, dates and times are limited to the maximum length, so values that are
		// too long are clamped.
		if((fieldTypeChar == 'N') || (fieldTypeChar == 'D') || (fieldTypeChar == 'T'))
		{
			// Trim blanks
			String str2 = newValue.trim();
			// Text that is blank after trimming is stored as an empty string.
			if(str2.length() > 0)
			{
				// Initialize
				boolean negativeSign = false;
	
				// Extract sign, which can be at either the front or back
FIRST_CHAR:
				switch(str2.charAt(0))
				{
					// A leading "-" records the sign and falls through to "+" so that the first
					// character is stripped. The trailing character is not checked in that case,
					// so "-12-" keeps its last "-".
					case '-':
						negativeSign = true;
						// fall through

					case '+':
						// Strip out the first character
						str2 = str2.substring(1);
						break;
	
					// With no leading sign, a trailing "+" or "-" is stripped instead, and a
					// trailing "-" also marks the value negative.
					default:
						// Check the last character
						switch(str2.charAt(str2.length()-1))
						{
							case '+':
								break;
			
							case '-':
								negativeSign = true;
								break;
			
							// No sign at either end: leaves the outer switch without stripping
							// anything.
							default:
								break FIRST_CHAR;
						}
	
						// Strip out the last character
						str2 = str2.substring(0, str2.length()-1);
						break;
				}
	
				// Trim off leading zeroes (can't trim trailing since fractions need it)
				str2 = StringUtil.stringTrimCharLeft(str2, '0');
	
				// Account for the negative sign, if present
				int maxDigits = maximumLength - (negativeSign ? 1 : 0);
				// Example: `maximumLength` 5, `decimals` 0 and "-001234567". The sign and zeros
				// are stripped to leave "1234567". `maxDigits` is 4, so the value becomes "9999"
				// and is stored as "-9999".
				if(str2.length() > maxDigits)
				{
					// Fractional numbers
					if(decimals > 0)
					{
						// Split into whole and fractional parts
						int dotPos = str2.indexOf('.');
						// Positions left for whole digits after the dot and the fraction. With
						// `maximumLength` 8 and `decimals` 2, "123456.789" has six whole digits,
						// more than 5, and becomes "99999.99". "1234.56789" is cut to "1234.567"
						// without rounding.
						int numbers = maxDigits - (decimals + 1);
						String tempValue = (dotPos < 0) ? str2 : str2.substring(0, dotPos);
						if(tempValue.length() > numbers)
						{
							str2 = new StringBuffer().append(StringUtil.stringRepeat('9', numbers)).append(".").append(StringUtil.stringRepeat('9', decimals)).toString();
				
						}
						else
						{
							str2 = str2.substring(0, maxDigits);
						}
					}
	
					// Otherwise, clamp to the largest value that fits
					else
					{
						str2 = StringUtil.stringRepeat('9', maxDigits);
					}
				}
	
				// Append the negative sign, if present
				if(negativeSign && (str2.length() > 0))
				{
					// The sign is restored only if digits remain, so "-000" is stored as "".
					str2 = new StringBuffer().append("-").append(str2).toString();
				}
			}

			// Save the result
			fieldValue = str2;
		}
		else
		{
			// General field
			if(newValue.length() > maximumLength)
			{
				// V fields with a zero maximum are kept whole. For the remaining types, other than
				// G and Z, a zero maximum stores any non-empty value as "".
				if(fieldTypeChar == 'V')
				{
					// Truncate only if a maximum length is set
					if(maximumLength > 0)
					{
						newValue = newValue.substring(0, maximumLength);
					}
				}
				// G and Z fields are not truncated
				else if((fieldTypeChar == 'G') || (fieldTypeChar == 'Z'))
				{
					// Do nothing
				}
				else
				{
					// Other fields, truncate normally.
					newValue = newValue.substring(0, maximumLength);
				}
			}

			// Store the result
			fieldValue = newValue;

			// Dynamic B and H fields take their length from the value.
			if(dynamicText && ((fieldTypeChar == 'B') || (fieldTypeChar == 'H')))
			{
				// Setting the length from the value changes the pad width used by both conversions
				// for these lines.
				length = fieldValue.length();
			}
		}
	}

	public final boolean getDefaultDataFlag()					{ return defaultData; }
	public final boolean getLeftJustifyFlag()					{ return leftJustify; }
	public final boolean getMandatoryFlag()						{ return mandatory; }
	public final boolean getNoClearFlag()						{ return noClear; }
	public final boolean getRightJustifyFlag()					{ return rightJustify; }
	public final boolean getSetParameterFlag()					{ return setParameter; }
	public final boolean getToggleFlag()						{ return toggle; }
	public final void setRememberedValue(String newValue)		{ rememberedValue_ = newValue; }
	public final String getCheckLdbTableName()					{ return checkLdbTableName; }
	public final String[] getPossibleValues()					{ return possibleValues_; }

	public final void setPossibleValues(String[] newValues)
	{
		possibleValues_ = newValues;
	}

	public final int getDecimals()
	{
		return decimals;
	}

	public final int getSubstringOffset()
	{
		return substringOffset;
	}

	/**
	 * With no snapshot, any non-empty value counts as changed.
	 */
	public final boolean hasChanged()
	{
		// If there's no remembered value, then it's changed if anything's entered
		if(rememberedValue_ == null)
		{
			return fieldValue.equals("") ? false : true;
		}

		// Numbers are special in that they need to be converted
		if(fieldType.equals("N"))
		{
			// If the values are exactly the same, return false quickly
			if(fieldValue.equals(rememberedValue_)) return false;

			// Try to convert to numbers and do the compare that way
			double fieldDouble;
			double rememberedDouble;
			try
			{
				// If either side does not parse, the line counts as changed.
				fieldDouble = Converter.stringToDouble(fieldValue.trim());
				rememberedDouble = Converter.stringToDouble(rememberedValue_.trim());
			}
			catch(NumberFormatException nfe)
			{
				return true;
			}

			// Compare
			String fieldString = Converter.doubleToString(fieldDouble, decimals);
			String rememberedString = Converter.doubleToString(rememberedDouble, decimals);

			// If equal, return false
			if(fieldString.equals(rememberedString)) return false;
			return true;
		}
		// Other types are simple comparisons.
		else
		{
			// If equal, return false
			if(fieldValue.equals(rememberedValue_)) return false;
			return true;
		}
	}
	/**
	 * All fields keep Java defaults, with String fields null, until `setStorageProperties` or
	 * `copyTo` fills them. Until then, most methods throw when they call `equals` on a null
	 * String.
	 */
	public VtiScreenLine()
	{
	}
	/**
	 * Copies every attribute from the parameter object. The value is applied last through
	 * `setFieldValue` so that it is clamped with this line's own type, limits and `dynamicText`.
	 */
	public VtiScreenLine(VtiScreenLineParameters vslp)
	{
		hostInterfaceId = vslp.hostInterfaceId;
		applicationNumber = vslp.applicationNumber;
		versionNumber = vslp.versionNumber;
		functionId = vslp.functionId;
		line = vslp.line;
		startColumn = vslp.startColumn;
		refreshId = vslp.refreshId;
		length = vslp.length;
		fieldId = vslp.fieldId;
		inOutIndicator = vslp.inOutIndicator;
		cursorPos = vslp.cursorPos;
		fieldType = vslp.fieldType;
		fieldFill = vslp.fieldFill;
		// Don't assign value
		enterFkey = vslp.enterFkey;
		parameterId = vslp.parameterId;
		getParameter = vslp.getParameter;
		setParameter = vslp.setParameter;
		noClear = vslp.noClear;
		conversionExit = vslp.conversionExit;
		fieldExit = vslp.fieldExit;
		globalField = vslp.globalField;
		mandatory = vslp.mandatory;
		substringOffset = vslp.substringOffset;
		substringLength = vslp.substringLength;
		shiftLeft = vslp.shiftLeft;
		shiftRight = vslp.shiftRight;
		leftJustify = vslp.leftJustify;
		rightJustify = vslp.rightJustify;
		parentId = vslp.parentId;
		decimals = vslp.decimals;
		checkLdbTableName = vslp.checkLdbTableName;
		valueListId = vslp.valueListId;
		listBox = vslp.listBox;
		toggle = vslp.toggle;
		activated = vslp.activated;
		tableNumber = vslp.tableNumber;
		tableRow = vslp.tableRow;
		tableLine = vslp.tableLine;
		tableColumn = vslp.tableColumn;
		styleNumber = vslp.styleNumber;
		dynamicText = vslp.dynamicText;
		endLine = vslp.endLine;
		endColumn = vslp.endColumn;
		maximumLength = vslp.maximumLength;
		noBorder = vslp.noBorder;
		noCheck = vslp.noCheck;
		listSize = vslp.listSize;
		hidden = vslp.hidden;
		aidType = vslp.aidType;
		recalculateDefault = vslp.recalculateDefault;
		scale = vslp.scale;
		horizontalAlign = vslp.horizontalAlignment;
		verticalAlign = vslp.verticalAlignment;
		aspectRatio = vslp.aspectRatio;
		signed = vslp.signed;
		lowerCase = vslp.lowerCase;
		aidFkey = vslp.aidFkey;
		textId = vslp.textId;
		colorId = vslp.colorId;
		objectData = vslp.objectData;
		penWidth = vslp.penWidth;
		fgColorId = vslp.fgColorId;
		defaultData = vslp.defaultData;
		binaryManager = vslp.binaryManager;
		drawnIn = vslp.drawnIn;
		maxVDataRows = vslp.maxVDataRows;

		// Must stay after the assignments above, because `setFieldValue` reads `fieldType`,
		// `maximumLength`, `decimals` and `dynamicText`, and may reset `length`.
		setFieldValue(vslp.fieldValue);
	}

	public final int getEndColumn()
	{
		return endColumn;
	}
	public final int getStartColumn()
	{
		return startColumn;
	}
	public final String getEnterFkey()
	{
		return enterFkey;
	}
	public final int getTableColumn()
	{
		return tableColumn;
	}
	/**
	 * Replaces the stored value with its internal form. An `IllegalArgumentException` carrying a
	 * localized message propagates to the caller and leaves `fieldValue` unchanged.
	 */
	public final void convertFromInputFormat()
	{
		// Converts from the input format to the internal value.  This includes leading zeroes,
		// date conversions, and other filters.
		fieldValue = convertFromInputFormat(fieldValue);
	}
	/**
	 * Strips fill characters, checks the mandatory flag, converts by type, then pads, shifts and
	 * cuts a substring. Unlike output, the shift and substring steps run regardless of
	 * `inOutIndicator`. Validation failures throw `IllegalArgumentException`.
	 */
	public final String convertFromInputFormat(String value)
	{
		// Lines without a field id don't convert
		if(fieldId.equals("")) return(value);

		// Process fill character
		char fillChar = ' ';
		if(!fieldFill.equals(""))
		{
			fillChar = fieldFill.charAt(0);
		}

		// Strip any leading fill characters for right justified fields
		if(rightJustify)
		{
			// Strips fill characters from the side that justification padded: the leading side for
			// right-justified fields and the trailing side otherwise.
			value = StringUtil.stringTrimCharLeft(value, fillChar);
		}
		else
		{
			value = StringUtil.stringTrimCharRight(value, fillChar);
		}

		// Mandatory field?
		if(mandatory && value.equals(""))
		{
			String msg = Resources.get("VTI_MSGFMT_MANDATORY_FIELD", fieldId);
			throw(new IllegalArgumentException(msg));
		}

		// Nothing to do if the field has no value
		if(fieldValue.equals("") && value.equals(""))
		{
			return(value);
		}
		else if(fieldType.equals("A"))
		{
			// Only letters, using Unicode `Character.isLetter`, and blanks are accepted. The first
			// other character throws.
			for(int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				if(Character.isLetter(c) || c == ' ') continue;

				String msg = Resources.get("VTI_MSGFMT_NON_ALPHABETIC_VALUE", fieldId);
				throw(new IllegalArgumentException(msg));
			}
	
			// Non lower case
			if(!lowerCase)
			{
				value = value.toUpperCase();
			}
		}
		// Dates
		else if(fieldType.equals("D"))
		{
			// Initial value
			if(value.equals(""))
			{
				// Empty date input becomes the eight-zero initial value. Being non-empty, it then
				// passes the empty check below and is padded like any other value.
				value = StringUtil.stringRepeat('0', 8);	// yyyymmdd -> 00000000
			}
			// Date conversion
			else
			{
				try
				{
					// Parsed with whatever formats `DateFormatter` accepts, then rewritten as
					// yyyyMMdd.
					Date dateObj = DateFormatter.parseDate(value);
					value = DateFormatter.format("yyyyMMdd", dateObj);
				}
				catch(DateParseException dpe)
				{
					String msg = Resources.get("VTI_MSGFMT_INVALID_DATE", fieldId);
					throw(new IllegalArgumentException(msg));
				}
			}
		}
		else if(fieldType.equals("N"))
		{
			// Commas are removed before parsing, so "1,234" becomes "1234".
			value = StringUtil.stringReplace(value.trim(), ",", "");

			// Handle normal negative character
			boolean negative = false;
			int strLength = value.length();
			// Pad width for the digits. It loses one position for each negative sign found,
			// leaving room for the "-" added later.
			int maxLength = length;

			// Empty input parses as zero.
			if(strLength == 0)
			{
				value = "0";
			}
			else if(strLength > 1)
			{
				// Despite its name, `firstChar` holds the last character. A trailing "-" marks the
				// value negative and a trailing "+" is simply dropped. Both apply only to text
				// longer than one character.
				char firstChar = value.charAt(strLength-1);
				switch(firstChar)
				{
					case '-':
						negative = true;
						maxLength--;
						value = value.substring(0, strLength-1);
						break;
	
					case '+':
						value = value.substring(0, strLength-1);
						break;
				}
			}

			// Perform conversion
			try
			{
				// Long
				if(decimals == 0)
				{
					long longValue = Converter.stringToLong(value);
					// A negative result from the parser is made positive here, so the sign is
					// added back in one place after padding.
					if(longValue < 0)
					{
						longValue = -longValue;
						negative = true;
						maxLength--;
					}
					value = Converter.longToString(longValue);
				}
				// Decimal
				else
				{
					double doubleValue = Converter.stringToDouble(value);
					if(doubleValue < 0)
					{
						doubleValue = -doubleValue;
						negative = true;
						maxLength--;
					}
					value = Converter.doubleToString(doubleValue, decimals);
				}

				// Left pad to field length, where zeroes are used
				value = StringUtil.stringPad(value, maxLength, '0', true);
	
				// Reappend negative sign, if necessary.  The padding above left room for it.
				if(negative) value = "-" + value;
			}
			catch(NumberFormatException nfe)
			{
				String msg = Resources.get("VTI_MSGFMT_NON_NUMERIC_VALUE", fieldId);
				throw(new IllegalArgumentException(msg));
			}

			// Check for field length overflow
			if(value.length() > length)
			{
				String msg = Resources.get("VTI_MSGFMT_VALUE_TOO_LARGE", fieldId);
				throw(new IllegalArgumentException(msg));
			}
		}
		else if(fieldType.equals("T"))
		{
			// Initial value or no value
			if(value.equals(""))
			{
				// Empty time input becomes the six-zero HHmmss initial value.
				value = StringUtil.stringRepeat('0', 6);	// HHmmss > 000000
			}
			else
			{
				try
				{
					// Parsed with whatever formats `DateFormatter` accepts for times, then
					// rewritten as HHmmss.
					Date dateObj = DateFormatter.parseTime(value);
					value = DateFormatter.format("HHmmss", dateObj);
				}
				catch(DateParseException dpe)
				{
					String msg = Resources.get("VTI_MSGFMT_INVALID_TIME", fieldId);
					throw(new IllegalArgumentException(msg));
				}
			}
		}
		// General field
		else
		{
			// Non lower case
			if(!lowerCase)
			{
				// Any other type is upper-cased unless `lowerCase` is set.
				value = value.toUpperCase();
			}
		}

		// empty value after converted?
		if(value.equals("")) return("");

		// left justify
		if(leftJustify)
		{
			// The same padding as in output conversion, applied to the internal form.
			value = StringUtil.stringPad(value, length, fillChar, false);
		}

		// right justify
		if(rightJustify)
		{
			value = StringUtil.stringPad(value, length, fillChar, true);
		}

		// shiftLeft
		if(shiftLeft > 0)
		{
			// Drops the first `shiftLeft` characters, undoing the blanks that output prepends. "
			// ABC" with `shiftLeft` 2 gives "ABC", and text no longer than the shift becomes "".
			if(value.length() <= shiftLeft)
			{
				value = "";
			}
			else
			{
				value = value.substring(shiftLeft);
			}
		}
		// shiftRight
		if(shiftRight > 0)
		{
			// Prepends blanks and then keeps the first `length` characters. This is not the exact
			// inverse of the output shift, which appends blanks.
			value = StringUtil.stringRepeat(' ', shiftRight) + value;
			if(value.length() > length)
			{
				value = value.substring(0, length);
			}
		}
		// substring
		if((substringOffset > 0) || (substringLength > 0))
		{
			// The same bounds rules as the output substring: end exclusive, the rest when the end
			// passes the text, and "" when the begin does.
			int begin = substringOffset;
			int end = substringOffset + substringLength;
			if(begin >= value.length())
			{
				value = "";
			}
			else if(end >= value.length())
			{
				value = value.substring(begin);
			}
			else
			{
				value = value.substring(begin, end);
			}
		}

		// trimRight()
		return(StringUtil.stringTrimRight(value));
	}

	/**
	 * Strings are immutable, so later `setFieldValue` calls do not alter the snapshot that
	 * `hasChanged` compares against.
	 */
	public final void rememberValue()
	{
		rememberedValue_ = fieldValue;
	}
	public final boolean getCursorPosFlag()
	{
		return cursorPos;
	}
	public final boolean getDrawnInFlag()
	{
		return drawnIn;
	}
	public final boolean getDynamicTextFlag()
	{
		return dynamicText;
	}
	public final boolean getGetParameterFlag()
	{
		return getParameter;
	}
	public final boolean getLowerCaseFlag()
	{
		return lowerCase;
	}
	public final int getMaxVDataRows()
	{
		return maxVDataRows;
	}
	public final void setCursorPosFlag(boolean newValue)
	{
		cursorPos = newValue;
	}
	public final String getFieldType()
	{
		return fieldType;
	}
}
