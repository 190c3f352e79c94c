/*
 * A heading container whose tag name is built from the level given at construction.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlHeading extends HtmlContainer
{
	int level;
	
	public HtmlHeading(int level)
	{
		this.level = level;
	}

	public HtmlHeading(String heading, int level)
	{
		this(new HtmlText(heading), level);
	}

	public HtmlHeading(HtmlElement heading, int level)
	{
		this.level = level;
		add(heading);
	}

	protected String getHtmlTagName()
	{
		// Level 2 gives "h2". There is no range check, so 0 or 7 produce h0 or h7.
		return "h" + level;
	}


}
