package au.com.velvaza.ecssdk.config;

/**
* Objects of this class are elements of a {@link ConfigFile} object.
*/
public final class ConfigItem 
{
	/**
	 * Kept only in memory: write does not record it, and read creates items with it false.
	 */
	private boolean restrictedAccess = false;
	
	/**
	 * Compared case-sensitively by ConfigSection.getItem, which returns the first match.
	 */
	private String keyword;
	
	private String value;
	/**
	* Creates a {@code ConfigItem} object with the specified name and value.
	* @param keyword the name of the new {@code ConfigItem} object.
	* @param value the value of the new {@code ConfigItem} object.
	*/	
	public ConfigItem(String keyword, String value)
	{
		this.keyword = keyword;
		this.value = value;
	}
	
	/**
	* Determines if the value of this item is suppressed in log dumps
	* and restricted writes.
	* @return {@code true} if access is restricted.
	*/
	public final boolean hasRestrictedAccess()
	{
		return this.restrictedAccess;
	}

	/**
	* Returns the value of this {@code ConfigItem}.
	* @return the value as a {@code String}.
	*/
	public final String getValue()
	{
		return this.value;
	}
	
	/**
	* Returns the keyword of this {@code ConfigItem}.
	* @return the keyword.
	*/
	public final String getKeyword()
	{
		return this.keyword;
	}
	
	/**
	* Sets the value of this config item.
	* @param value The new value.
	*/
	public final void setValue(String value)
	{
		this.value = value;
	}
	
	/**
	* Sets the name of this config item.
	* @param keyword The new name.
	*/
	public final void setKeyword(String keyword)
	{
		// Renaming does not check for another item with the same keyword in the section.
		this.keyword = keyword;
	}
	
	/**
	* Sets the restrictedAccess property.
	* @see #hasRestrictedAccess
	*/
	public final void setRestrictedAccess(boolean newValue)
	{
		this.restrictedAccess = newValue;
	}
}
