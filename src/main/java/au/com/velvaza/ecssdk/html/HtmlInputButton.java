/*
 * A plain button input with a name and a visible label. The label is stored in the value
 * attribute, which getLabel and setLabel read and write.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputButton extends HtmlInput
{
	public HtmlInputButton(HtmlForm form, String name, String label)
	{
		super(form);
		// type is fixed here and has no setter.
		setAttribute("type", "button");  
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
