/*
 * A submit button input with a name and a label. The label is kept in the value attribute, and
 * getLabel and setLabel map onto it.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputSubmit extends HtmlInput
{
	public HtmlInputSubmit(HtmlForm form, String name, String label)
	{
		super(form);
		// type is fixed to submit here; no setter changes it.
		setAttribute("type", "submit");
		setAttribute("name", name);
		setAttribute("value", label);
	}
	
	public String getName() {
		return getAttribute("name");
	}

	public String getOnClick() {
		return getAttribute("onclick");
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	public void setOnClick(String onClick) {
		setAttribute("onclick", onClick);
	}

	public String getLabel() {
		return getAttribute("value");
	}

	public void setLabel(String label) {
		setAttribute("value", label);
	}
}
