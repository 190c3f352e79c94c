/*
 * A checkbox input whose checked and disabled states are stored as attribute presence: setting
 * writes the attribute with its own name as the value, and clearing removes it. The constructors
 * default the submitted value to "on" and the state to unchecked.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputCheckBox extends HtmlInput
{
	public String getValue() {
		return getAttribute("value");
	}

	public void setChecked(boolean checked)
	{
		if(checked)
		{
			setAttribute("checked", "checked");
		}
		else
		{
			removeAttribute("checked");
		}
	}

	public void setDisabled(boolean disabled) {
		if(disabled)
		{
			setAttribute("disabled", "disabled");
		}
		else
		{
			removeAttribute("disabled");
		}
	}

	public void setValue(String value) {
		setAttribute("value", value);
	}

	public HtmlInputCheckBox(HtmlForm form, String name)
	{
		// Starts unchecked and submits "on" when ticked.
		this(form, name, "on", false);
	}

	public HtmlInputCheckBox(HtmlForm form, String name, boolean checked)
	{
		this(form, name, "on", checked);
	}

	public HtmlInputCheckBox(HtmlForm form, String name, String value, boolean checked)
	{
		super(form);
		setAttribute("type", "checkbox"); 
		setAttribute("name", name);
		setAttribute("value", value);
		// checked is added only when the flag is true; false leaves it absent, so isChecked
		// reports false.
		if(checked)
		{
			setAttribute("checked", "checked");
		}
	}

	public boolean isChecked()
	{
		// Any stored value counts as checked; only a missing attribute means unchecked.
		if(getAttribute("checked") == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean isDisabled()
	{
		// The same presence rule applies to disabled.
		if(getAttribute("disabled") == null)
		{
			return false;
		}
		else
		{
			return true;
		}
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
}
