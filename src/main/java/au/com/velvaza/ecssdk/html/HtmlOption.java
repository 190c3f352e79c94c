/*
 * An option element whose label is contained text and whose submitted value is a separate value
 * attribute, which neither constructor sets.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlOption extends HtmlContainer
{
	public String getValue() 
	{
		return getAttribute("value"); 	
	}

	public void setValue(String value)
	{
		setAttribute("value", value); 
	}

	public HtmlOption() 
	{
		super(); 
	}
	
	public HtmlOption(String option) 
	{
		add(new HtmlText(option));
	}

	protected String getHtmlTagName() 
	{
		return "option"; 
	}
}
