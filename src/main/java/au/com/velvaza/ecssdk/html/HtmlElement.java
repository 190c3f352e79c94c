/*
 * Base of every rendered node; the no-argument getHtml asks subclasses for compact,
 * non-human-readable output.
 */
package au.com.velvaza.ecssdk.html;

public abstract class HtmlElement
{
	public abstract String getHtml(boolean humanReadable);

	public String getHtml()
	{
		return getHtml(false); 
	}

}
