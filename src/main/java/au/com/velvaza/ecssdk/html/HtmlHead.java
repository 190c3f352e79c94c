/*
 * Container for the page head section; it only fixes the element name.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlHead extends HtmlContainer
{
	
	protected String getHtmlTagName()
	{
		return "head";
	}
}
