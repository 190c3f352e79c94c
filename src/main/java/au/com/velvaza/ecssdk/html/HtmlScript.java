/*
 * A script element whose language is kept as an attribute and whose code, when given, is added as
 * the container's content. Both constructors set the language before adding any script text.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlScript extends HtmlContainer {
	public HtmlScript(String language)
	{
		setLanguage(language);
	}
	
	public HtmlScript(String language, String script)
	{
		setLanguage(language);
		// The script string is passed straight to add as the element's body.
		add(script);
	}
	
	public String getLanguage() {
		return getAttribute("language");
	}

	public void setLanguage(String arg) {
		setAttribute("language", arg);
	}

	protected String getHtmlTagName() {
		return "script";
	}
}
