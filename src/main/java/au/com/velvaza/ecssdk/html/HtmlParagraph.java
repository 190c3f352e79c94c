/*
 * A p element; its constructors start it empty, with one element, or with text wrapped in
 * HtmlText.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlParagraph extends HtmlContainer
{
	public HtmlParagraph()
	{
		
	}

	public HtmlParagraph(String text)
	{
		this(new HtmlText(text));
	}
	
	public HtmlParagraph(HtmlElement element)
	{
		add(element);
	}

	protected String getHtmlTagName()
	{
		return "p";
	}
	
}
