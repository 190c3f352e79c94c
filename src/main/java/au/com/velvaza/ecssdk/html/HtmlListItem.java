/*
 * An li element built around one child: either a given element or text wrapped in HtmlText.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlListItem extends HtmlContainer
{
	public HtmlListItem(HtmlElement element)
	{
		add(element);
	}

	public HtmlListItem(String string)
	{
		add(new HtmlText(string));
	}

	protected String getHtmlTagName()
	{
		return "li";
	}
}
