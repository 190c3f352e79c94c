/*
 * An i element wrapping content; the String constructor wraps the text in an HtmlText before
 * adding it.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlItalic  extends HtmlContainer
{
	public HtmlItalic()
	{
		
	}

	public HtmlItalic(String string)
	{
		this(new HtmlText(string));
	}

	public HtmlItalic(HtmlElement element)
	{
		add(element);
	}

	protected String getHtmlTagName()
	{
		return "i";
	}


}
