/*
 * Models a form element whose settings all live in the tag's attributes: name, action, method,
 * target and enctype are read and written as strings. The URL accessors convert between HtmlURL
 * and its string form, building a new HtmlURL on each read.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlForm extends HtmlContainer
{
	public HtmlURL getActionURL()
	{
		return new HtmlURL(getAttribute("action"));
	}

	public void setActionURL(HtmlURL actionURL)
	{
		setAttribute("action", actionURL.toString());
	}
		
	public String getTarget()
	{
		return getAttribute("target"); 
	}

	public void setTarget(String target)
	{
		setAttribute("target", target); 
	}
	
	public HtmlForm(HtmlURL formURL)
	{
		// With only a URL, the form is named "form" and uses POST.
		this("form", formURL, "POST");
	}
	
	public HtmlForm(String name, HtmlURL url)
	{
		this(name, url, "POST");
	}
	
	public HtmlForm(String name, HtmlURL formURL, String method)
	{
		setAttribute("name", name); 
		// formURL must not be null, since toString is called on it.
		setAttribute("action", formURL.toString()); 
		setAttribute("method", method);  
	}

	public String getMethod()
	{
		return getAttribute("method"); 
	}

	public void setMethod(String method)
	{
		setAttribute("method", method); 
	}
	
	protected String getHtmlTagName()
	{
		return "form";
	}
	
	public String getContentType() {
		return getAttribute("enctype");
	}

	public String getName() {
		return getAttribute("name");
	}

	public void setContentType(String contentType) {
		setAttribute("enctype", contentType);
	}

	public void setName(String name) {
		setAttribute("name", name);
	}
}
