package au.com.velvaza.ecssdk.html;

/**
 * An HTML &lt;select&gt; tag. A select list is also known as a 'combo box'.
 * It is used for presenting the user with a finite set of options for one or
 * more elements (usually one) in a dropdown manner.
 *
*/
public class HtmlSelectList extends HtmlContainer
{
    HtmlForm form;

    /**
     * Creates a new HtmlSelectList.
     */
    public HtmlSelectList(HtmlForm fm, String n)
    {
        form = fm;

        setAttribute("name", n);
    }

    /**
     * Adds an HtmlOption to the select list. Other elements are ignored.
     * @param e the element (should be an HtmlOption)
     */
    public void add( HtmlElement e )
    {
        if ( e instanceof HtmlOption )
            addOption((HtmlOption) e);
    }

    /**
     * Adds an option to the select list.
     * @param optionText the text to be displayed for the option
     */
    public void addOption(String optionText)
    {
        addOption(new HtmlOption(optionText));
    }

    /**
     * Adds an HtmlOption to the select list.
     * @param o the option to add
     */
    public void addOption(HtmlOption o)
    {
        super.add(o);
    }

    /**
     * Returns the name for the HtmlSelectList.
     * @return the name for the HtmlSelectList
     */
    public String getName()
    {
        return getAttribute("name");
    }

    /**
     * Returns the onBlur event handler for the HTML select list.
     * @return the onBlur event handler for the HTML select list
     */
    public String getOnBlur()
    {
        return getAttribute("onblur");
    }

    /**
     * Returns the onChange event handler for the HTML select list.
     * @return the onChange event handler for the HTML select list
     */
    public String getOnChange()
    {
        return getAttribute("onchange");
    }

    /**
     * Returns the onFocus event handler for the HTML select list.
     * @return the onFocus event handler for the HTML select list
     */
    public String getOnFocus()
    {
        return getAttribute("onfocus");
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "select";
    }
    /**
     * Returns the size for the HTML select list. A size of 0 means that the
     * list's size is not defined (the user's browser makes that decision).
     * Otherwise, the list will be sized according to the size specified.
     * <br><br>
     * If the size is anything other than 1 and multiple selections is disabled,
     * the list will be presented as a scrollable list box. If a single selection
     * list is presented with a size of only 1, the list will be presented as a
     * combo box.
     * @return the size for the HTML select list
     */
    public int getSize()
    {
        return getIntAttribute("size");
    }

    /**
     * Returns whether multiple selections are allowed in the select list.
     * @return whether multiple selections are allowed in the select list
     */
    public boolean getMultipleSelectionsAllowed()
    {
        if (getAttribute("multiple").length() == 0) {
            return false;
        }

        return true;
    }
    /**
     * Returns whether the select list is disabled.
     * @return whether the select list is disabled
     */
    public boolean getDisabled()
    {
        if (getAttribute("disabled").length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Sets the name for the select list.
     * @param n the name for the select list
     */
    public void setName(String n)
    {
        setAttribute("name", n);
    }

    /**
     * Sets the onblur event handler for the select list.
     * @param onb the onblur event handler for the select list
     */
    public void setOnBlur(String onb)
    {
        setAttribute("onblur", onb);
    }

    /**
     * Sets the onchange event handler for the select list.
     * @param onc the onchange event handler for the select list
     */
    public void setOnChange(String onc)
    {
        setAttribute("onchange", onc);
    }

    /**
     * Sets the onfocus event handler for the select list.
     * @param onf the onfocus event handler for the select list
     */
    public void setOnFocus(String onf)
    {
        setAttribute("onfocus", onf);
    }

    /**
     * Sets the size for the select list.
     * @param s the size for the select list
     */
    public void setSize(int s)
    {
        setAttribute("size", s);
    }

    /**
     * Sets whether multiple selections are allowed for the select list.
     * @param allowed whether multiple selections are allowed for the select list
     */
    public void setMultipleSelectionsAllowed(boolean allowed)
    {
        if ( allowed )
            setAttribute("multiple", "multiple");
        else
            removeAttribute("multiple");
    }

    /**
     * Sets whether the select list is disabled.
     * @param allowed whether the select list is disabled
     */
    public void setDisabled(boolean allowed)
    {
        if ( allowed )
            setAttribute("disabled", "disabled");
        else
            removeAttribute("disabled");
    }
}
