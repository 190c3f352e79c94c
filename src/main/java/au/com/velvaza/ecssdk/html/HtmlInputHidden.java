/*
 * A hidden input carrying one name/value pair; the two-argument constructor uses an empty value.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputHidden extends HtmlInput
{
	public String getValue() {
		return getAttribute("value");
	}

	public void setValue(String value) {
		setAttribute("value", value);
	}

	public HtmlInputHidden(HtmlForm form, String name)
	{
		this(form, name, "");
	}

	public HtmlInputHidden(HtmlForm form, String name, String value)
	{
		super(form);
		// The hidden type is set once here, and no setter changes it.
		setAttribute("type", "hidden"); 
		setAttribute("name", name);
		setAttribute("value", value);
	}

	public String getName() {
		return getAttribute("name");
	}

	public void setName(String name) {
		setAttribute("name", name);
	}
}
