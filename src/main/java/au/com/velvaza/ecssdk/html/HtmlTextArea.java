package au.com.velvaza.ecssdk.html;

/**
 * An HTML &lt;textarea&gt; tag. This element is
 * used for gathering form input from users. Usually the
 * actual form element should be provided as an HtmlElement
 * during object creation.
 *
*/

public class HtmlTextArea extends HtmlContainer
{
  protected HtmlForm form_;

    /**
     * Creates an HTML &lt;textarea&gt; tag with nothing initially in it.
     * @param f the form that the text area is part of
     * @param name the name for the text area (will be submitted as part of form data)
     * @param cols the columns for the text area
     * @param rows the rows for the text area
     */
    public HtmlTextArea(HtmlForm f, String name, int cols, int rows)
    {
        this(f, name, cols, rows, ((HtmlElement)null));
    }



    /**
     * Creates an HTML &lt;textarea&gt; tag with the specified text in it.
     * @param f the form that the text area is part of
     * @param name the name for the text area (will be submitted as part of form data)
     * @param text the data to place in the text area
     */
    public HtmlTextArea(HtmlForm f, String name, String text)
    {
        this(f, name, -1, -1, new HtmlText(text));
    }

    /**
     * Creates an HTML &lt;textarea&gt; tag with the specified
     * HTML content in it.
     * @param f the form that the text area is part of
     * @param name the name for the text area (will be submitted as part of form data)
     * @param content content to place in the text area
     */
    public HtmlTextArea(HtmlForm f, String name, HtmlElement content)
    {
        this(f, name, -1, -1, content);
    }

    /**
     * Creates an HTML &lt;textarea&gt; tag with the specified text in it.
     * @param f the form that the text area is part of
     * @param name the name for the text area (will be submitted as part of form data)
     * @param cols the columns for the text area
     * @param rows the rows for the text area
     * @param text the data to place in the text area
     */
    public HtmlTextArea(HtmlForm f, String name, int cols, int rows,
                        String text)
    {
        this(f, name, cols, rows, new HtmlText(text));
    }

    /**
     * Creates an HTML &lt;textarea&gt; tag with the HTML
     * content specified in it.
     * @param f the form that the text area is part of
     * @param name the name for the text area (will be submitted as part of form data)
     * @param cols the columns for the text area
     * @param rows the rows for the text area
     * @param content content to place in the text area
     */
    public HtmlTextArea(HtmlForm f, String name, int cols, int rows,
                        HtmlElement content)
    {
        form_ = f;

    // guarantees that you must at least supply a name
        setAttribute("name", name);

        if ( cols >= 0 )
    {
            setAttribute("cols", cols);
    }

        if ( rows >= 0 )
    {
            setAttribute("rows", rows);
    }

    if ( content != null )
    {
            add(content);
    }
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "textarea";
    }
    /**
     * Returns the name for the HTML text area.
     * @return the name for the HTML text area
     */
    public String getName()
    {
        return getAttribute("name");
    }

    /**
     * Returns the rows for the HTML text area.
     * @return the rows for the HTML text area
     */
    public String getRows()
    {
        return getAttribute("rows");
    }

    /**
     * Returns the columns for the HTML text area.
     * @return the columns for the HTML text area
     */
    public int getColumns()
    {
        return getIntAttribute("cols");
    }

    /**
     * Returns the onkeypress event handler for the HTML text area.
     * @return the onkeypress event handler for the HTML text area
     */
    public String getOnKeyPress()
    {
        return getAttribute("onkeypress");
    }

    /**
     * Returns the wrap setting for the HTML text area.
     * @return the wrap setting for the HTML text area
     */
    public String getWrap()
    {
        return getAttribute("wrap");
    }

    /**
     * Returns whether the HTML text area is readonly.
     * @return whether the HTML text area is readonly
     */
    public boolean getReadOnly()
    {
        if (getAttribute("readonly").length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Returns whether the HTML text area is disabled.
     * @return whether the HTML text area is disabled
     */
    public boolean isDisabled()
    {
        if (getAttribute("disabled").length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Sets the name for the HTML text area.
     * @param name the name for the HTML text area
     */
    public void setName(String name)
    {
        setAttribute("name", name);
    }

    /**
     * Sets the rows for the HTML text area.
     * @param rows the rows for the HTML text area
     */
    public void setRows(int rows)
    {
        setAttribute("rows", rows);
    }

    /**
     * Sets the columns for the HTML text area.
     * @param cols the columns for the HTML text area
     */
    public void setColumns(int cols)
    {
        setAttribute("cols", cols);
    }

    /**
     * Sets the keypress event handler for the HTML text area.
     * @param onKeyPressEvent the keypress event handler for the HTML text area
     */
    public void setOnKeyPress(String onKeyPressEvent)
    {
        setAttribute("onkeypress", onKeyPressEvent);
    }

    /**
     * Sets the wrap setting for the HTML text area.
     * @param wrap the wrap setting for the HTML text area
     */
    public void setWrap(String wrap)
    {
        setAttribute("wrap", wrap);
    }

    /**
     * Sets whether the HTML text area is read only.
     * @param yesOrNo if set to true, the field is set as read only
     */
    public void setReadOnly(boolean yesOrNo)
    {
        if ( yesOrNo )
            setAttribute("readonly", "readonly");
        else
            removeAttribute("readonly");
    }

    /**
     * Sets whether the HTML text area is disabled.
     * @param yesOrNo if set to true, the field is set as disabled
     */
    public void setDisabled(boolean yesOrNo)
    {
        if ( yesOrNo )
            setAttribute("disabled", "disabled");
        else
            removeAttribute("disabled");
    }
}
