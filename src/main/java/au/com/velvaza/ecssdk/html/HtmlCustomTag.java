/*
 * Renders an HTML tag whose element name is given at construction instead of fixed by a subclass.
 * It also makes the parent's attribute accessors public, and getHtmlTagName returns the stored
 * name, which is null if the constructor was given null.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlCustomTag extends HtmlTag
{
	private String tagName = null;
	
	public String getAttribute(String attributeName)
	{
		return super.getAttribute(attributeName);
	}

	public void setAttribute(String attributeName, String attributeValue)
	{
		super.setAttribute(attributeName, attributeValue);
	}
	
	public void setAttribute(String attributeName, int attributeValue)
	{
		super.setAttribute(attributeName, attributeValue);
	}

	public HtmlCustomTag(String tagName)
	{
		this.tagName = tagName;
	}

	public int getIntAttribute(String attribute)
	{
		return super.getIntAttribute(attribute);
	}

	protected String getHtmlTagName()
	{
		return tagName;
	}
}
