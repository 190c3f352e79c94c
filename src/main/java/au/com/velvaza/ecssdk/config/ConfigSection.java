package au.com.velvaza.ecssdk.config;

import au.com.velvaza.ecssdk.resource.Resources;

import java.util.Enumeration;
import java.util.Vector;

/**
* Objects of this type represent a section of a
* configuration file.
* @see ConfigFile
*/
public final class ConfigSection 
{
	
	private String name;
	/**
	 * Holds String comment or blank lines and ConfigItem objects, in order.
	 */
	private Vector items = new Vector();
	private boolean restrictedAccess = false;
	
	
	
	/**
	* Creates a new configuration section with the given
	* name.
	*/
	public ConfigSection(String name)
	{
		this.name = name;
	}
	
	/**
	* Adds to a {@code ConfigSection} object a new non-entry line.
	* @param commentLine the line to be added.
	*/
	public final synchronized void addCommentLine(String commentLine)
	{
		this.items.addElement(commentLine);
	}
	
	/**
	* Adds a {@code ConfigItem} object to this {@code ConfigSection} object.
	* @param newItem the item to be added.
	* @see ConfigItem
	*/
	public final synchronized void addItem(ConfigItem newItem)
	{
		// Inserts after the last item, so trailing lines stay at the end: adding b to [a, "", "#
		// x"] gives [a, b, "", "# x"]. With no items yet, the item goes first, ahead of every
		// line.
		int location = this.items.size();
		while(location > 0 && !(this.items.elementAt(location - 1) instanceof ConfigItem))
		{
			location--;
		}
		this.items.insertElementAt(newItem, location);
	}
	
	/**
	* Return the specified config item if there is one.  This is to be 
	* the preferred method for obtaining a {@code ConfigItem} object.
	* @param keyword the keyword of the item.
	* @return the item if there is one, or {@code null}.
	* @see ConfigItem
	*/
	public final ConfigItem getItem(String keyword)
	{
		// keyword must not be null. A keyword starting with '!' is looked up as a resource first;
		// a lone "!" is used literally.
		if(keyword.length() > 1 && keyword.charAt(0) == '!')
		{
			keyword = Resources.get(keyword.substring(1));
		}
			
		ConfigItem configItem = null;
		Enumeration theEnum = this.items.elements();
		Object element;
		
		while(theEnum.hasMoreElements())
		{
			element = theEnum.nextElement();
			if(element instanceof ConfigItem)
			{
				configItem = (ConfigItem) element;
				// Comparison is case-sensitive, and the first matching item is returned.
				if(configItem.getKeyword().equals(keyword)) 
				{
					return configItem;
				}
			}
		}
		
		return null;
	}
	
	/**
	* Return the specified config item if there is one.  This is to be 
	* the preferred method for obtaining a {@code ConfigItem} object.
	* @param location the index of the item, counting only actual
	*	items.
	* @return the item if there is one, or {@code null}.
	* @see ConfigItem
	*/
	public final ConfigItem getItemAt(int location)
	{
		// The index counts only items; a negative or too large index returns null.
		Enumeration theEnum = this.items.elements();
		Object element;
		int currentIndex = 0;
		
		while(theEnum.hasMoreElements())
		{
			element = theEnum.nextElement();
			if(element instanceof ConfigItem)
			{
				if(currentIndex == location)
				{
					return (ConfigItem) element;
				}
				currentIndex++;
			}
		}		
		return null;
	}
	
	/**
	* Determines if the specified item exists.
	* @param keyword the keyword name of the item to look for.
	* @return {@code true} if the item exists.
	*/
	public final boolean hasItem(String keyword)
	{
		if(this.getItem(keyword) == null)
			return false;
		else
			return true;
	}
	
	/**
	* Determines if access to this section is restricted in log dumps.
	*/
	public final boolean hasRestrictedAccess()
	{
		// Also hides item values in writes with suppressRestricted. Kept only in memory.
		return this.restrictedAccess;
	}
	
	/**
	* Obtains the contents of the {@code ConfigSection} object.
	* @return an {@code Enumeration} containing all {@code String}
	* 			and {@code ConfigItem} objects in this {@code ConfigSection} 
	* 			(i.e. all items, loose blank lines and comment lines).
	*/
	public final Enumeration getContents()
	{
		return this.items.elements();
	}
	
	/**
	* Obtains the number of actual items in this section.
	* @return the number of items as an {@code int}.
	*/
	public final int getItemCount()
	{
		Enumeration theEnum = this.items.elements();
		int itemCount = 0;
		
		while(theEnum.hasMoreElements())
		{
			if(theEnum.nextElement() instanceof ConfigItem)
				itemCount++;
		}		
		return itemCount;
	}

	/**
	 * Returns an {@code String} that contains the name of the
	 * section. 
	 */
	public final String getName()
	{
		return this.name;
	}
	
	/**
	* Removes an item with the given name
	*/
	public final synchronized void removeItem(String keyword)
	{
		ConfigItem item = this.getItem(keyword);
		if(item != null)
		{
			// Only the first item with that keyword is removed.
			this.items.removeElement(item);
		}
	}

	/**
	* Sets the name of this configuration file section.
	* @param name The new name.
	*/
	public final void setName(String name)
	{
		// No check is made against other sections' names.
		this.name = name;
	}
	
	/**
	* Sets the restricted access flag of this section.
	*/
	public final void setRestrictedAccess(boolean newValue)
	{
		this.restrictedAccess = newValue;
	}
	
	/**
	* Sets the restricted access flag of the item with 
	* the given name in this section.
	*/
	public final boolean setRestrictedAccess(String keyword, 
		boolean restrictedAccess)
	{
		ConfigItem item;
		if((item = this.getItem(keyword)) == null)
			return false;
		
		item.setRestrictedAccess(restrictedAccess);
		return true;
	}
}
