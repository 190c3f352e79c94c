/*
 * A single-line text input with name, size, value and maximum length, plus disabled and read-only
 * flags stored as attribute presence. The three-argument constructor delegates with an empty
 * starting value.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlInputText extends HtmlInput {
	public String getValue()
	{
		return getAttribute("value");
	}

	public boolean getDisabled()
	{
		// A present disabled attribute means true, whatever its value.
		if(getAttribute("disabled") == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setDisabled(boolean disabled)
	{
		if(disabled)
		{
			setAttribute("disabled", "disabled");
		}
		else
		{
			// The attribute must be removed, because any stored value, even an empty one, would
			// still read as disabled.
			removeAttribute("disabled");
		}
	}

	public void setValue(String value)
	{
		setAttribute("value", value);
	}

	public int getMaxLength()
	{
		return getIntAttribute("maxlength");
	}

	public HtmlInputText(HtmlForm form, String name, int size)
	{
		this(form, name, size, "");
	}

	public HtmlInputText(HtmlForm form, String name, int size, String value)
	{
		super(form);
		setAttribute("type", "text");
		setAttribute("name", name);
		// size is stored through the integer setter, so getSize reads back the same number.
		setAttribute("size", size);
		setAttribute("value", value);
	}

	public void setMaxLength(int maxLength) {
		setAttribute("maxlength", maxLength);
	}

	public String getOnKeyPress()
	{
		return getAttribute("onkeypress");
	}

	public void setOnKeyPress(String onKeyPress)
	{
		setAttribute("onkeypress", onKeyPress);
	}

	public String getName()
	{
		return getAttribute("name");
	}

	public int getSize()
	{
		return getIntAttribute("size");
	}

	public void setName(String name)
	{
		setAttribute("name", name);
	}

	public void setSize(int size)
	{
		setAttribute("size", size);
	}

	public boolean getReadOnly()
	{
		// Read-only is true whenever the attribute exists.
		if (getAttribute("readonly") == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setReadOnly(boolean readOnly)
	{
		if (readOnly)
		{
			setAttribute("readonly", "readonly");
		}
		else
		{
			// Removal makes getReadOnly return false again.
			removeAttribute("readonly");
		}
	}

	
}
