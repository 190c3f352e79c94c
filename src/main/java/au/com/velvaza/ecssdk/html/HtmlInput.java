/*
 * Common base for form inputs: each subclass renders as an input tag and keeps the form it was
 * built for.
 */
package au.com.velvaza.ecssdk.html;

public abstract class HtmlInput extends HtmlTag
{
	protected HtmlForm form_ = null; 
	
	protected HtmlInput(HtmlForm form)
	{
		form_ = form;
	}
	
	protected String getHtmlTagName()
	{
		return "input";
	}
	
}
