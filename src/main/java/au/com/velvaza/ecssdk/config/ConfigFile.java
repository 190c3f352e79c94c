package au.com.velvaza.ecssdk.config;

import au.com.velvaza.ecssdk.io.UnicodeCapableInputStreamReader;
import au.com.velvaza.ecssdk.io.UnicodeCapableOutputStreamWriter;
import au.com.velvaza.ecssdk.io.UnicodeEncoding;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
* Objects of this type are able to interpret and manipulate parameter or 
* &quot;{@code .ini}&quot; files.
* 
* @see au.com.velvaza.ecssdk.config.ConfigSection
* @see au.com.velvaza.ecssdk.config.ConfigItem
* 
*/
public final class ConfigFile
	implements UnicodeEncoding
{

	/******************
	** Private data **
	******************/
	
	/**Holds the name of the file associated with this {@code ConfigFile} 
	 * object.*/
	private String fileName = null;
	
	/**Holds all the entries in this {@code ConfigFile} object.*/
	private Vector entries = new Vector();
	
	
	
	/**
	 * Creates an empty, unbound file. read() and write() throw ConfigNoFileNameException until
	 * read(String) or write(String) supplies a name.
	 */
	public ConfigFile() 
	{
	}
	
	/**
	 * Creates an object and initialises it to represent, in memory, the 
	 * contents of the specified parameter file.
	 * @param file
	 * 		The parameter file to read and load into the new 
	 * 		{@code ConfigFile} object. Must not be {@code null}. Must exist 
	 * 		and be readable.
	 * @throws FileNotFoundException
	 * 		The specified file does not exist.
	 * @throws IOException If the specified 
	 * 	parameter file exists but cannot be read for any reason.
	 * @throws ConfigSyntaxException If the contents of the parameter file do 
	 * not conform to the syntactic structure required of parameter files.
	 */
	public ConfigFile(File file) 
		throws FileNotFoundException, IOException, ConfigSyntaxException 
	{
		// The path is recorded only after a successful parse, so a syntax error leaves the object
		// unbound.
		this.read(new FileInputStream(file));
		this.fileName = file.getPath();
	}
	
	/**
	* Creates an object and uses the named parameter file to
	* initialise it.
	* @param 	fileName the name of the parameter file to be read.
	* @throws 	FileNotFoundException If the specified file does not exist. 
	* @throws	IOException If the named parameter file exists but cannot 
	* 			be read for any reason.
	* @throws	ConfigSyntaxException If the contents of the file do not 
	* 			conform to the syntactic structure required for parameter files.
	*/
	public ConfigFile(String fileName) 
		throws FileNotFoundException, IOException, ConfigSyntaxException
	{
		// read(String) binds the name only after the contents parse without error.
		this.read(fileName);
	}
	
	/**
	* Adds a comment line to this configuration file.
	*/
	public final void addCommentLine(String commentLine)
	{
		// The line is appended after any existing sections and written back exactly as given.
		// Without its own '#' prefix it will not read back as a comment: it is rejected as a
		// missing header or a missing '='.
		this.entries.addElement(commentLine);
	}
	
	/**
	* Adds a new section.
	* @param newSection the section.
	*/
	public final void addSection(ConfigSection newSection)
	{
		// No duplicate check is made here. Lookups return the first section with a matching name,
		// so a later one with the same name is never found by name.
		this.entries.addElement(newSection);
	}
	
	/**
	* Return the {@code boolean} value of an item.
	* @param sectionName the name of the section.
	* @param keyword the keyword of the item.
	* @return the value as boolean, if the section exists and the item 
	* 			exists and has a valid boolean value.
	* @throws ConfigMissingItemException If the item is missing or empty.
	* @throws ConfigSyntaxException If the value is not a valid boolean value.
	*/
	public final boolean getBoolean(String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		// Names beginning with '!' are replaced by resources here, so the exception below reports
		// the resolved names.
		sectionName = resolveResource(sectionName);
		keyword = resolveResource(keyword);
			
		String strValue 
			= this.getString(sectionName, keyword);
		
		// Both sets match case-insensitively and do not overlap, so the order of the two tests
		// does not matter. "Yes", "ON" and "1" give true; "n", "Off" and "0" give false. strValue
		// is never empty here, because getString throws for empty values.
		if(stringHasTrueValue(strValue)) 
		{
			return true;
		}
		else if (stringHasFalseValue(strValue)) 
		{
			return false;
		}
		else
		{
			// Any other text, such as "2", is a syntax error rather than a missing item. The
			// defaulting overloads therefore pass it on instead of returning their default.
			throw new ConfigSyntaxException(
				"!ECSSDK_MSGFMT_CONFIG_ITEM_NOT_BOOLEAN", keyword, sectionName);
		}
	}
	
	/**
	* Return the {@code boolean} value of an item.
	* @param sectionName the name of the section.
	* @param keyword the keyword of the item.
	* @param defaultValue the default value.
	* @return if the section exists and the item exists and has a valid 
	* 			{@code boolean} value, this value as {@code boolean}.  
	* 			Otherwise, {@code defaultValue}.
	*/
	public final boolean getBoolean(String sectionName, String keyword, 
		boolean defaultValue)
		throws ConfigSyntaxException
	{
		// Only a missing section, missing item or empty value falls back to defaultValue. "flag ="
		// yields the default, while "flag = maybe" still throws.
		boolean result;
		try
		{
			result = this.getBoolean(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Returns the {@code boolean} value of the specified 
	* keyword, with a default value.  A 
	* single level of globalisation is provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue the default value.
	* @return the value, as a {@code boolean}, if 
	* 		it defaults to a valid {@code boolean} value.  
	*		Otherwise, {@code defaultValue}.
	*/
	public final boolean getBooleanWithGlobalDefault(String defaultSectionName,
		String sectionName, String keyword, boolean defaultValue)
		throws ConfigSyntaxException
	{
		boolean result;
		try
		{
			// defaultValue is used only when neither section holds a non-empty value.
			result = this.getBooleanWithGlobalDefault
				(defaultSectionName, sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Returns the {@code boolean} value of the specified 
	* keyword.  A single level of globalisation is
	* provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @return the value, as a {@code boolean}.
	* @throws ConfigMissingItemException
	*		If the item does not exist in either the named section
	*		or the default section.
	*/
	public final boolean getBooleanWithGlobalDefault
		(String defaultSectionName,
		String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		boolean result;
		try
		{
			// The named section is consulted first. A value present there but not boolean throws
			// at once, without trying the default section.
			result = this.getBoolean(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			// A null default section name disables the fallback.
			if(defaultSectionName == null)
				throw exc;
			try
			{
				result = this.getBoolean(defaultSectionName, keyword);
			}
			catch(ConfigMissingItemException exc2)
			{
				// The original exception is rethrown so the message names the requested section,
				// not the default one.
				throw exc;
			}
		}
		
		return result;
	}
	
	/**
	* Returns the {@code double} value of the specified keyword, if
	* it exists and has a valid value.
	* @param sectionName the name of the section.
	* @param keyword the keyword name.
	* @return the value as {@code double}.
	* @throws ConfigMissingItemException If the item is missing or empty.
	* @throws ConfigSyntaxException If the value is not numeric.
	*/
	public final double getDouble(String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		sectionName = resolveResource(sectionName);
		keyword = resolveResource(keyword);
		
		String strValue 
			= this.getString(sectionName, keyword);
		try
		{
			// Converter decides which number formats are accepted. Its NumberFormatException
			// becomes a syntax error naming the item.
			return Converter.stringToDouble(strValue);
		}
		catch(NumberFormatException nfexc)
		{
			throw new ConfigSyntaxException(
				"!ECSSDK_MSGFMT_CONFIG_ITEM_NOT_NUMERIC", keyword, sectionName);
		}
	}
	
	/**
	* Returns the {@code double} value of the specified
	* keyword, with a default value.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue the default value.
	* @return if the section exists and the item exists
	*		and has a valid {@code double} value, this value 
	*		as a {@code double}.  Otherwise, {@code defaultValue}.
	* @throws ConfigSyntaxException
	*		If the value of the specified keyword does not represent
	*		a valid {@code double} value.
	*/
	public final double getDouble(String sectionName, String keyword, 
		double defaultValue)
		throws ConfigSyntaxException
	{
		double result;
		try
		{
			result = this.getDouble(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Returns the {@code double} value of the specified
	* keyword, with a precise default value.  A single
	* level of globalisation is provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue a precise default value.
	* @return the value, as an {@code double}, if it defaults to
	*		a valid {@code double} value.  Otherwise, {@code defaultValue}.
	*/
	public final double getDoubleWithGlobalDefault
		(String defaultSectionName, 
		String sectionName, String keyword, 
		double defaultValue)
		throws ConfigSyntaxException
	{
		double result;
		try
		{
			result = this.getDoubleWithGlobalDefault
				(defaultSectionName, sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Returns the {@code double} value of the specified
	* keyword.  A single level of globalisation is
	* provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @return the value, as a {@code double}.
	* @throws ConfigMissingItemException
	*		If the item does not exist in either the named section
	*		or the default section.
	*/
	public final double getDoubleWithGlobalDefault(String defaultSectionName,
		String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		double result;
		try
		{
			// Same lookup order as getBooleanWithGlobalDefault: named section, then default
			// section, rethrowing the first failure.
			result = this.getDouble(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			if(defaultSectionName == null)
				throw exc;
			try
			{
				result = this.getDouble(defaultSectionName, keyword);
			}
			catch(ConfigMissingItemException exc2)
			{
				throw exc;
			}
		}
		
		return result;
	}
	
	/**
	* Returns the default file name.
	*/
	public final String getFileName()
	{
		// Null until the object is bound by a successful read or write through a file.
		return this.fileName;
	}
	
	/**
	* Sets the default file name, used by {@code read()} and {@code write()}.
	*/
	public final void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	/**
	* Returns the specified section if there is one.  This is to be the
	* preferred method for obtaining a {@code ConfigSection} object.
	* @param sectionName the name of the section.
	* @return the section if there is one, or {@code null}.
	*/
	public final ConfigSection getSection(String sectionName)
	{
		sectionName = resolveResource(sectionName);
		// Scans all entries in order, skipping loose String lines and comparing names
		// case-sensitively. The first match wins.
		return this.getSection(this.entries, sectionName);
	}
	
	/**
	* Private implementation
	*/
	private final ConfigSection getSection(Vector iEntries, String sectionName)
	{
		Enumeration theEnum = iEntries.elements();
		Object element;
		ConfigSection section;
		
		while(theEnum.hasMoreElements())
		{
			element = theEnum.nextElement();
			if(element instanceof ConfigSection)
			{
				section = (ConfigSection) element;
				if(section.getName().equals(sectionName))
					return section;
			}
		}
		
		return null;
	}
	
	/**
	* Gets the number of sections in this {@code ConfigFile} object.
	* @return the number of sections.
	*/
	public final int getSectionCount()
	{
		// Counts only sections; loose comment and blank lines at file level are not included.
		Enumeration theEnum = this.entries.elements();
		int sectionCount = 0;
		
		while(theEnum.hasMoreElements())
		{
			if(theEnum.nextElement() instanceof ConfigSection)
				sectionCount++;
		}		
		return sectionCount;
	}
	/**
	 * Gets the section at the specified index, counting only sections.
	 * @param sectionIndex
	 * 		The index. Must be &ge; 0, and less than the 
	 * 			number of sections.
	 * @return The section with that index, or {@code null} if the 
	 * index is out of bounds.
	 */
	public final ConfigSection getSectionAt(int sectionIndex)
	{
		// Loose lines are skipped when counting, so for entries "# c", [A], "", [B] index 1 gives
		// [B]. A negative index never matches and yields null.
		Enumeration theEnum = this.entries.elements();
		Object element;
		int currentIndex = 0;
		
		while(theEnum.hasMoreElements())
		{
			element = theEnum.nextElement();
			if(element instanceof ConfigSection)
			{
				if(currentIndex == sectionIndex)
				{
					return (ConfigSection) element;
				}
				currentIndex++;
			}
		}		
		return null;
	}
	
	/**
	* Returns the contents of this {@code ConfigFile} object.
	* @return an {@code Enumeration} containing all {@code String}
	* 			and {@code ConfigSection} objects in the {@code ConfigFile} 
	* 			(i.e. all sections, loose blank lines and comment lines).
	*/
	public final Enumeration getContents()
	{
		// The enumeration runs over the live entries. It holds String lines, trimmed on read, and
		// ConfigSection objects in file order.
		return this.entries.elements();
	}
	
	/**
	* Returns the {@code int} value of the specified keyword, if
	* it exists and has a valid value.
	* @param sectionName the name of the section.
	* @param keyword the keyword name.
	* @return the value as {@code int}.
	* @throws ConfigMissingItemException If the item is missing or empty.
	* @throws ConfigSyntaxException If the value is not numeric.
	*/
	public final int getInteger(String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		sectionName = resolveResource(sectionName);
		keyword = resolveResource(keyword);
		
		String strValue 
			= this.getString(sectionName, keyword);
		try
		{
			int intValue = Converter.stringToInteger(strValue);
			return intValue;
		}
		catch(NumberFormatException nfexc)
		{
			throw new ConfigSyntaxException(
				"!ECSSDK_MSGFMT_CONFIG_ITEM_NOT_NUMERIC", keyword, sectionName);
		}
	}
	
	/**
	* Returns the {@code int} value of the specified keyword, with
	* a default value.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue the default value.
	* @return if the section exists and the item exists and has a valid
	*		{@code int} value, this value as {@code int}.  Otherwise, 
	*		{@code defaultValue}.
	* @throws ConfigSyntaxException
	*		If the value of the specified keyword does not represent
	*		a valid {@code int} value.
	*/
	public final int getInteger(String sectionName, String keyword, 
		int defaultValue)
		throws ConfigSyntaxException
	{
		int result;
		try
		{
			result = this.getInteger(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Returns the {@code int} value of the specified keyword.  A 
	* single level of globalisation is
	* provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @return the value, as an {@code int}.
	* @throws ConfigMissingItemException
	*		If the item does not exist in either the named section,
	*		OR the default section.
	*/
	public final int getIntegerWithGlobalDefault(String defaultSectionName,
		String sectionName, String keyword)
		throws ConfigSyntaxException, ConfigMissingItemException
	{
		int result;
		try
		{
			result = this.getInteger(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			if(defaultSectionName == null)
				throw exc;
			try
			{
				result = this.getInteger(defaultSectionName, keyword);
			}
			catch(ConfigMissingItemException exc2)
			{
				throw exc;
			}
		}
		
		return result;
	}
	
	/**
	* Returns the {@code int} value of the specified keyword, with
	* a precise default value.  A single
	* level of globalisation is provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue a precise default value.
	* @return the value, as an {@code int}, if it defaults
	*		to a valid {@code int} value.  Otherwise,
	*		{@code defaultValue}.
	*/
	public final int getIntegerWithGlobalDefault
		(String defaultSectionName, 
		String sectionName, String keyword, 
		int defaultValue)
		throws ConfigSyntaxException
	{
		int result;
		try
		{
			result = this.getIntegerWithGlobalDefault
				(defaultSectionName, sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Dumps the entire configuration file to the log file.
	*/
	public final void dumpToLog()
	{
		// Restricted values are suppressed unless the caller asks otherwise.
		this.dumpToLog(true);
	}
	
	/**
	* Dumps the entire configuration file to the log file.
	*/
	public final void dumpToLog(boolean suppressRestricted)
	{
		Log.info("!ECSSDK_MSGFMT_CONFIG_DUMP_INTRO");
		String suppressed = Resources.get
			("ECSSDK_MSGFMT_CONFIG_ITEM_SUPPRESSED");
		String currentSectionName;
		StringBuffer buffer;
		// The count is taken once; each getSectionAt call then rescans the entries from the start.
		int sectionCount = this.getSectionCount();
		ConfigSection currentSection;
		ConfigItem currentItem;
		int itemCount;
		String currentItemValue;
		String currentItemKeyword;
		
		for(int currentSectionNum = 0; 
			currentSectionNum < sectionCount; currentSectionNum++)
		{
			currentSection = this.getSectionAt(currentSectionNum);
			currentSectionName = currentSection.getName();

			// Print section leader
			buffer = new StringBuffer();
			buffer.append("  [");
			buffer.append(currentSectionName);
			buffer.append("]");
			Log.info(buffer.toString());
			
			itemCount = currentSection.getItemCount();
			for(int currentItemNum = 0; 
				currentItemNum < itemCount; currentItemNum++)
			{
				currentItem = currentSection.getItemAt(currentItemNum);
				currentItemKeyword = currentItem.getKeyword();
				// A restricted section hides the values of all its items, while a restricted item
				// hides only its own value. Keywords are always logged; comment lines never are.
				if(suppressRestricted && 
					(currentSection.hasRestrictedAccess() ||
						currentItem.hasRestrictedAccess()))
				{
					currentItemValue = suppressed;
				}
				else
				{
					currentItemValue = currentItem.getValue();
				}
				
				buffer = new StringBuffer();
				buffer.append("    ");
				buffer.append(currentItemKeyword);
				buffer.append(" = \"");
				buffer.append(currentItemValue);
				buffer.append("\"");
				Log.info(buffer.toString());
			}
		}
	}

	/**
	* Returns the {@code String} value of the specified
	* keyword.  A single level of globalisation is
	* provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @return the value, as an {@code String}.
	* @throws ConfigMissingItemException
	*		If the item does not exist in either the named section,
	*		OR the default section.
	*/
	public final String getStringWithGlobalDefault
		(String defaultSectionName, 
		String sectionName,
		String keyword)
		throws ConfigMissingItemException
	{
		String result;
		try
		{
			// getString resolves '!' names, so resource keys may be passed for all three names.
			result = this.getString(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			if(defaultSectionName == null)
				throw exc;
			try
			{
				result = this.getString(defaultSectionName, keyword);
			}
			catch(ConfigMissingItemException exc2)
			{
				throw exc;
			}
		}
		
		return result;
	}
	
	/**
	* Returns the {@code String} value of the specified
	* keyword, with a precise default value.  A single
	* level of globalisation is provided.
	* @param defaultSectionName the name of the global
	*		default section.
	* @param sectionName the name of the section in which
	*		the item is to be found.
	* @param keyword the keyword whose value is to be
	*		returned.
	* @param defaultValue a precise default value.
	* @return the value, as an {@code String}, if it defaults
	*		to a valid {@code String} value.  Otherwise,
	*		{@code defaultValue}.
	*/
	public final String getStringWithGlobalDefault
		(String defaultSectionName, 
		String sectionName, 
		String keyword, 
		String defaultValue)
	{
		String result;
		try
		{
			result = this.getStringWithGlobalDefault
				(defaultSectionName, sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Determines if the specified section exists.
	* @param sectionName the name of the section to look for.
	* @return {@code true} if the section exists.
	*/
	public final boolean hasSection(String sectionName)
	{
		// Same resolution and first-match lookup as getSection.
		if(this.getSection(sectionName) == null)
			return false;
		else
			return true;
	}
	
	/**
	* Reads configuration information from the named file.
	* @throws ConfigNoFileNameException
	*		If this {@code ConfigFile} is not bound to a file.
	* @throws IOException
	*		If an error occurs while reading from the file.
	* @throws ConfigSyntaxException
	*		If the file does not have a valid syntax.
	*/
	public final void read()
		throws ConfigNoFileNameException, ConfigSyntaxException, IOException
	{
		// Rereading discards every in-memory change, including restricted-access flags, since new
		// section and item objects are built.
		if(this.fileName == null)
			throw new ConfigNoFileNameException();
		else
			this.read(this.fileName);
	}
	
	/**
	* Reads configuration information from the named file.
	* @param fileName the name of the parameter file to be read.
	* @throws IOException If the named parameter file exists but cannot 
	* 		be read for any reason.
	* @throws ConfigSyntaxException If the contents of the file do not 
	* 		conform to the syntactic structure required 
	*		for parameter files.
	*/
	public final void read(String fileName)
		throws ConfigSyntaxException, FileNotFoundException, IOException
	{
		// The name is bound only after read(Reader) succeeds, so a failed parse keeps the previous
		// name and contents.
		UnicodeCapableInputStreamReader reader = 
			new UnicodeCapableInputStreamReader(new FileInputStream(fileName));
		
		this.read(reader);
		this.fileName = fileName;
	}
	
	/**
	* Reads configuration information from the specified {@code InputStream}.
	* A {@code UnicodeCapableInputStreamReader} is constructed for reading
	* and {@code read(Reader)} is called.
	*/
	public final void read(InputStream inStream) 
		throws ConfigSyntaxException, IOException
	{
		this.read(new UnicodeCapableInputStreamReader(inStream));
	}
	
	/**
	* Returns the {@code String} value of the named keyword, if it
	* exists.  The {@link #getString(String, String, String) getString} 
	* method provides a more controlled interface.
	* @param 	sectionName the name of the section, which may be a
	* 			resource key prefixed with {@code '!'}.
	* @param 	keyword the keyword, which may be a resource key 
	* 			prefixed with {@code '!'}.
	* @return the value as a {@code String}, if the section exists and the 
	* 			item exists and has a non-empty, non-{@code null} value.
	* @throws ConfigMissingItemException If the item is missing or empty.
	*/
	public final String getString(String sectionName, String keyword)
		throws ConfigMissingItemException
	{
		sectionName = resolveResource(sectionName);
		keyword = resolveResource(keyword);
		
		ConfigSection section = null;
		ConfigItem item = null;
		String value = null;
		
		section = this.getSection(sectionName);
		if(section != null)
		{
			item = section.getItem(keyword);
		}
		if(item != null)
		{
			value = item.getValue();
		}
		if(value == null || value.equals(""))
		{
			throw new ConfigMissingItemException(
				"!ECSSDK_MSGFMT_CONFIG_MISSING_ITEM",
				keyword, sectionName);
		}
		else
		{
			return value;
		}
	}
	/**
	* Returns the {@code String} value of the named keyword.
	* @param 	sectionName the name of the section in which the item 
	* 			is to be found.
	* @param 	keyword the keyword whose value is to be returned.
	* @param 	defaultValue the default value.
	* @return if the section exists and the item exists and has a non-empty, 
	*			non-{@code null} value, this value as a {@code String}, 
	*			otherwise return {@code defaultValue}.
	*/
	public final String getString(String sectionName, String keyword,
		String defaultValue)
	{
		String result;
		try
		{
			result = this.getString(sectionName, keyword);
		}
		catch(ConfigMissingItemException exc)
		{
			result = defaultValue;
		}
		
		return result;
	}
	
	/**
	* Performs reading on a {@code java.io.Reader}.
	* 
	* <P>The {@code Reader} object will then be closed.
	*
	* @throws IOException if an I/O error occurs.
	* @throws ConfigSyntaxException If a syntax error is found.
	*/
	public final void read(Reader in) 
		throws ConfigSyntaxException, IOException
	{
		BufferedReader reader;
		
		// An existing BufferedReader is used directly rather than being wrapped twice.
		if(in instanceof BufferedReader)
		{
			reader = (BufferedReader)in;
		}
		else
		{
			reader = new BufferedReader(in);
		}
			
		// Context of reading
		Vector newEntries = new Vector();
		ConfigSection currentSection = null;
		String currentSectionName;
		
		int lineNumber = 0;
		
		String rawLine;
		// line with tabs changed to spaces and leading and trailing spaces
		// removed
		String line; 
		String variableName;
		String variableValue;
		
		
		try
		{
		// Read all lines in a loop
		while((rawLine = reader.readLine()) != null)
		{
			// Tabs become spaces before trimming, so indentation is accepted and dropped. Comment
			// lines are kept in this trimmed form and written back that way.
			line = rawLine.replace((char)9, (char)32).trim();
			// Line numbers count from 1 and include blank and comment lines; they appear in every
			// syntax error message.
			lineNumber++;

			// Blank lines and comment lines are always allowed, to be
			// added to currentSection if there is one and newEntries if not.
			if(line.equals("") || line.charAt(0) == '#')
			{
				// Lines before the first header stay at file level. Later ones belong to the
				// current section and are removed or written with it.
				if(currentSection == null)
					newEntries.addElement(line);
				else
					currentSection.addCommentLine(line);
			}
			else if(line.charAt(0) == '[')
			{
				// The trimmed line must end in ']', so "[" alone and "[A] # note" are both
				// rejected.
				if(line.length() < 2 || line.charAt(line.length() - 1) != ']')
				{
					throw new ConfigSyntaxException(
						"!ECSSDK_MSGFMT_CONFIG_MISSING_BRACE",
							Converter.integerToString(lineNumber));
				}
				else
				{
					// Text between the brackets is taken as is: "[ A ]" names the section " A "
					// and "[]" names it "".
					currentSectionName 
						= line.substring(1, line.length() - 1);
					
					// Duplicates are checked only against sections parsed so far in this read, not
					// the previous contents. Names compare case-sensitively.
					if(this.getSection(newEntries, currentSectionName) != null)
						throw new ConfigSyntaxException(
							"!ECSSDK_MSGFMT_CONFIG_DUPLICATE_SECTION",
							Converter.integerToString(lineNumber), 
							currentSectionName);
					
					currentSection 
						= new ConfigSection(currentSectionName);
					newEntries.addElement(currentSection);
				}
			}
			else if(currentSection == null)
			{
				// Any other line before the first header is an error.
				throw new ConfigSyntaxException(
					"!ECSSDK_MSGFMT_CONFIG_NO_SECTION_HEADER",
					Converter.integerToString(lineNumber));
			}
			else
			{
				// The first '=' splits the line, so "url = a=b" gives keyword "url" and value
				// "a=b".
				int equalsPos = line.indexOf('=');
				// Position 0 means nothing precedes '=' in the trimmed line, as in "= 5".
				if(equalsPos == 0)
				{
					throw new ConfigSyntaxException(
						"!ECSSDK_MSGFMT_CONFIG_MISSING_KEYWORD",
						Converter.integerToString(lineNumber));
				}
				else if(equalsPos < 0)
				{
					throw new ConfigSyntaxException(
						"!ECSSDK_MSGFMT_CONFIG_MISSING_EQUALS",
						Converter.integerToString(lineNumber));
				}
				else
				{
					variableName = line.substring(0, equalsPos);
					// A trailing '=' gives an empty value, which getString later reports as
					// missing.
					if(equalsPos >= line.length() - 1)
						variableValue = "";
					else
						variableValue = line.substring
							(equalsPos + 1, line.length());
					
					// "  port  =  80 " becomes keyword "port" and value "80".
					variableName = variableName.trim();
					variableValue = variableValue.trim();
					
					// Keywords must be unique within a section; the same keyword may appear in
					// other sections.
					if(currentSection.getItem(variableName) != null)
					{
						throw new ConfigSyntaxException(
							"!ECSSDK_MSGFMT_CONFIG_DUPLICATE_ITEM",
							Converter.integerToString(lineNumber),
							variableName);
					}
					
					// Remove quotations
					if(variableValue.length() > 1 && 
						((variableValue.startsWith("\"") &&
							variableValue.endsWith("\"")) || 
						(variableValue.startsWith("\'") &&
							variableValue.endsWith("\'"))))
					{
						// "\"\"" or "''" gives the empty value, which is treated as missing.
						if(variableValue.length() == 2)
						{
							variableValue = "";
						}
						else
						{
							variableValue = variableValue.substring
								(1, variableValue.length() - 1);
						}
					}					
					
					// addItem inserts after the section's last item. Comment and blank lines read
					// inside a section therefore end up after all of its items when written back.
					currentSection.addItem
						(new ConfigItem(variableName, variableValue));
				}
			}
		}
		
		// Everything was read without error; replace the current entries.
		this.entries = newEntries;
		}
		finally
		{
		// Close failures are ignored so that they do not hide the outcome of the read.
		try
		{
			in.close();
		}
		catch(Exception silence)
		{
		}
		}
	}
	
	/**
	* Removes the named item from the named section.
	* @param sectionName the section name.
	* @param keyword the item name.
	*/
	public final void removeItem(String sectionName, String keyword)
	{
		// Does nothing if either the section or the item is missing. Both names may be '!'
		// resource keys.
		ConfigSection section = this.getSection(sectionName);
		if(section != null)
		{
			ConfigItem item
				= section.getItem(keyword);
			if(item != null)
			{
				section.removeItem(item.getKeyword());
			}
		}
	}
	
	/**
	* Remove the first section with the given name.
	* @param sectionName the name of the section to be removed.
	*/
	public final void removeSection(String sectionName)
	{
		// Only the first section of that name is removed, together with the lines stored inside
		// it; file-level lines around it remain.
		ConfigSection section = this.getSection(sectionName);
		if(section != null)
			this.entries.removeElement(section);
	}
	
	/**
	* Sets the restricted access flag of the section with the
	* specified name.
	* @param sectionName the name of the section.
	* @param restrictedAccess the value to set.
	* @return {@code true} if the operation succeeded, {@code false} if it
	*		failed (such as the target item not existing as specified).
	*/
	public final boolean setRestrictedAccess(String sectionName,
		boolean restrictedAccess)
	{
		// The flag is kept only in memory: write does not store it, and a reread resets it to
		// false.
		ConfigSection section = this.getSection(sectionName);
		if(section == null)
			return false;
		
		section.setRestrictedAccess(restrictedAccess);
		return true;
	}
	
	/**
	* Sets the restricted access flag of the item with 
	* specified name in the section with specified name.
	* @param sectionName the name of the section.
	* @param keyword the item name.
	* @param restrictedAccess the value to set.
	* @return {@code true} if the operation succeeded, {@code false} if it
	*		failed (such as the target item not existing as specified).
	*/
	public final boolean setRestrictedAccess(String sectionName,
		String keyword, boolean restrictedAccess)
	{
		ConfigSection section = this.getSection(sectionName);
		if(section == null)
			return false;
		
		ConfigItem item = section.getItem(keyword);
		if(item == null)
			return false;
		
		item.setRestrictedAccess(restrictedAccess);
		
		return true;
	}
	
	/**
	 * Sets the value, creating the section or item when missing. An empty value is later reported
	 * as missing by getString.
	 */
	public final void setString(String sectionName, String keyword, String value)
	{
		sectionName = resolveResource(sectionName);
		keyword = resolveResource(keyword);
		
		ConfigSection section = this.getSection(sectionName);
		ConfigItem item;
		
		if(section == null)
		{
			// A new section is appended at the end of the file, holding the item followed by a
			// blank line that separates it from whatever is written after it.
			section = new ConfigSection(sectionName);
			section.addItem(new ConfigItem(keyword, value));
			section.addCommentLine("");
			this.addSection(section);
		}
		else
		{
			item = section.getItem(keyword);
			if(item != null)
			{
				// An existing item keeps its position; only its value changes.
				item.setValue(value);
			}
			else
			{
				// The new item goes after the section's last item, ahead of its trailing lines.
				section.addItem(new ConfigItem(keyword, value));
			}
		}
	}
	
	/**
	* Sets the {@code boolean} value of an item, creating the section 
	* and item if needed.
	* @param sectionName the name of the section.
	* @param keyword the keyword of the item.
	* @param value the value to set.
	*/
	public final void setBoolean(String sectionName, String keyword, 
		boolean value)
	{
		// Both "true" and "false" are recognised by getBoolean when read back.
		this.setString(sectionName, keyword, value?"true":"false");
	}
	
	/**
	* Sets the {@code int} value of an item, creating the section 
	* and item if needed.
	* @param sectionName the name of the section.
	* @param keyword the keyword of the item.
	* @param value the value to set.
	*/
	public final void setInteger(String sectionName, String keyword, 
		int value)
	{
		this.setString(sectionName, keyword, Converter.integerToString(value));
	}
	
	/**
	* Indicates how to interpret a particular string.
	*/
	public static final boolean stringHasTrueValue(String value)
	{
		// value must not be null. Whitespace is not ignored, so " yes" is not accepted; values
		// from read are already trimmed.
		if(value.equalsIgnoreCase("y") || value.equalsIgnoreCase("yes") || 
			value.equalsIgnoreCase("true") || value.equalsIgnoreCase("on") || 
			value.equalsIgnoreCase("1"))
		{
			return true;
		}
		return false;
	}
	
	/**
	* Indicates how to interpret a particular string.
	*/
	public static final boolean stringHasFalseValue(String value)
	{
		// Same matching rules as stringHasTrueValue.
		if(value.equalsIgnoreCase("n") || value.equalsIgnoreCase("no") || 
			value.equalsIgnoreCase("false") || value.equalsIgnoreCase("off") || 
			value.equalsIgnoreCase("0"))
		{
			return true;
		}
		return false;
	}
	/**
	* Writes the file to file name obtained by {@code getFileName()}.
	* A BOM marker and the correct format will be written 
	* base on the type of character found in the current file,
	*/
	public final void write()
		throws ConfigNoFileNameException, IOException
	{
		// Throws ConfigNoFileNameException while the object is unbound.
		this.write(0);
	}
	
	/**
	* Writes the file to file name obtained by {@code getFileName()}.
	* @param	format 
	*			Not used; the encoding of the existing file is kept.
	*/
	public final void write(int format)
		throws ConfigNoFileNameException, IOException
	{
		if(this.fileName == null)
			throw new ConfigNoFileNameException();
		else
			this.write(fileName);
		
	}
	/**
	* Writes the file to a new file name and sets this instance of 
	* {@code ConfigFile} to point to that file.
	*/
	public final void write(String fileName)
		throws IOException
	{
		// 0 is the encoding used when the target cannot be opened or probed, for example when it
		// does not exist yet.
		int format = 0;
		FileInputStream inputFileStream = null;

		try
		{
			// The target's current encoding is probed so that rewriting an existing file keeps it.
			inputFileStream = new FileInputStream(fileName);
			
			UnicodeCapableInputStreamReader reader =
				new UnicodeCapableInputStreamReader(inputFileStream);
			
			reader.determineEncoding();
			
			format = reader.getEncoding();
			
			inputFileStream.close();
			inputFileStream = null;
		}
		catch(Exception exc)
		{
			if(inputFileStream != null)
			{
				inputFileStream.close();
				inputFileStream = null;
			}
		}
		
		// The probe stream is closed before this call, because opening the FileOutputStream
		// truncates the file.
		this.write(fileName, format);
	}
	/**
	* Writes the file to a new file name and sets this instance of 
	* {@code ConfigFile} to point to that file.
	*/
	public final void write(String fileName, int format)
		throws IOException
	{	
		// Creates or truncates the file before anything is written.
		FileOutputStream outputFileStream = new FileOutputStream(fileName);	
		try
		{
			this.write(outputFileStream, format, false);
		}
		finally
		{
			outputFileStream.close();
		}
		// The name is bound only after the write completes.
		this.fileName = fileName;
	}
	
	/**
	* Writes a parameter file to the specified 
	* {@code OutputStream}.
	* <p>
	* This is the same as performing the call 
	* {@link #write(OutputStream, boolean)} 
	* with the {@code boolean} argument set to {@code false}.
	*/
	public final void write(OutputStream stream)
		throws IOException
	{
		this.write(stream, 0, false);
	}
	
	/**
	* Writes a parameter file to the specified 
	* {@code OutputStream}, specifying a desired target 
	* Unicode format.
	*/
	public final void write(OutputStream stream, int format)
		throws IOException
	{
		this.write(stream, format, false);
	}
	
	/**
	* Writes a parameter file to the specified 
	* {@code OutputStream}.
	* <p>
	* This is equivalent to calling 
	* {@link #write(OutputStream, int, boolean)} with the {@code int} 
	* argument set to {@code 0}.
	* @param	stream
	*			The stream to write to.
	* @param	suppressRestricted
	* 			If {@code true}, then any elements that have had restricted
	*			access set to {@code true} will not have their values printed,
	*			but rather the suppressed-item text from the resources.  If 
	*			false, all items and their values will be written to the stream.
	*/
	public final void write(OutputStream stream, boolean suppressRestricted)
		throws IOException
	{
		this.write(stream, 0, suppressRestricted);
	}
	
	/**
	* Writes a parameter file to the specified 
	* {@code OutputStream}, specifying a desired target 
	* Unicode format.
	* @param	stream
	*			The stream to write to.
	* @param	format
	*			The encoding passed to the 
	*			{@code UnicodeCapableOutputStreamWriter}.
	* @param	suppressRestricted
	* 			If {@code true}, then any elements that have had restricted
	*			access set to {@code true} will not have their values printed,
	*			but rather the suppressed-item text from the resources.  If 
	*			false, all items and their values will be written to the stream.
	*/
	public final void write(OutputStream stream, 
		int format, boolean suppressRestricted)
		throws IOException
	{
		UnicodeCapableOutputStreamWriter 
			oistrwtr = new UnicodeCapableOutputStreamWriter(stream, format);
		
		// Closing the BufferedWriter at the end of the write also closes stream.
		this.write(new BufferedWriter(oistrwtr), suppressRestricted);
	}
	
	/**
	* Writes a parameter file to the specified {@code Writer}.
	* @param	suppressRestricted
	* 			If {@code true}, then any elements that have had restricted
	*			access set to {@code true} will not have their values printed,
	*			but rather the suppressed-item text from the resources.  If 
	*			false, all items and their values will be written to the stream.
	*/
	public final void write(Writer writer, boolean suppressRestricted)
		throws IOException
	{
		// Lines end with the platform separator, so output may use different line endings from the
		// file that was read. "\n" is the fallback when the property is unset.
		String newLine = System.getProperty("line.separator");
		if(newLine == null)
			newLine = "\n";
		
		Enumeration theEnum = this.entries.elements();
		Object element;
		ConfigSection section;
		ConfigItem item;
		String sectionName, keyword, value;
		Enumeration theInnerEnum;
		Object innerElement;
		
		// With suppressRestricted, this text replaces the real value in the output, so reading
		// such a file back yields the text, not the original values.
		String suppressed = Resources.get
			("ECSSDK_MSGFMT_CONFIG_ITEM_SUPPRESSED");
		while(theEnum.hasMoreElements())
		{
			element = theEnum.nextElement();
			// Entries are written in list order: loose lines as stored, and each section header
			// followed by its items and lines in stored order.
			if(element instanceof String)
			{
				writer.write((String) element);
				writer.write(newLine);
			}
			else if(element instanceof ConfigSection)
			{
				section = (ConfigSection) element;
				sectionName = section.getName();
				
				// The name is written as is, without resolving '!'.
				writer.write("[");
				writer.write(sectionName);
				writer.write("]");
				writer.write(newLine);
				
				// Iterate through entries of this section
				theInnerEnum = section.getContents();
				while(theInnerEnum.hasMoreElements())
				{
					innerElement = theInnerEnum.nextElement();
					if(innerElement instanceof String)
					{
						writer.write((String) innerElement);
						writer.write(newLine);
					}
					else if(innerElement instanceof ConfigItem)
					{
						item = (ConfigItem) innerElement;
						
						keyword = item.getKeyword();
						if(suppressRestricted && 
							(section.hasRestrictedAccess() || 
								item.hasRestrictedAccess()))
						{
							value = suppressed;
						}
						else
						{
							value = item.getValue();
						}
						
						writer.write(keyword);
						// Items are always written as "keyword = value" without quotes, whatever
						// spacing or quoting the input had.
						writer.write(" = ");
						writer.write(value);
						writer.write(newLine);
						
					}
				}
			}
		}
	
		writer.flush();
		// Closing the writer also closes the underlying stream, so a caller's stream cannot be
		// written to again afterwards.
		writer.close();
	}
	
	/**
	* Replaces a string starting with {@code '!'} by the resource it names.
	*/
	private static final String resolveResource(String theString)
	{
		// theString must not be null. A lone "!" is kept as is; "!KEY" is replaced by
		// Resources.get("KEY").
		if(theString.length() > 1 && theString.charAt(0) == '!')
		{
			theString = Resources.get(theString.substring(1));
		}
		return theString;
	}
}
