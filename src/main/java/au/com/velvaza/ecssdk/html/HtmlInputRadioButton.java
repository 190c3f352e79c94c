/*
 * A radio input with checked and disabled flags stored as attribute presence. Unlike the checkbox,
 * the value must be given. Buttons that share a name form one group in the browser, and each
 * submits its own value.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputRadioButton extends HtmlInput
{
	public String getValue() {
		return getAttribute("value");
	}

	public void setValue(String value) {
		setAttribute("value", value);
	}

	public void setChecked(boolean checked) {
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

	public HtmlInputRadioButton(HtmlForm form, String name, String value)
	{
		// Starts unchecked.
		this(form, name, value, false);
	}

	public HtmlInputRadioButton(HtmlForm form, String name, String value, boolean checked)
	{
		super(form);
		setAttribute("type", "radio");
		setAttribute("name", name);
		setAttribute("value", value);
		// checked is added only when the flag is true, so a false argument leaves isChecked false.
		if(checked)
		{
			setAttribute("checked", "checked");
		}
	}

	public boolean isChecked()
	{
		// Any value counts as checked; only absence means unchecked.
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
		// The disabled flag is read the same way: present means true.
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
