package au.com.velvaza.ecssdk.html;

import java.util.Enumeration;

/**
 * The HTML

 * table cell. Tied to HtmlTable. Used to place structured
 * content in an HtmlTable. Table cells may contain a vareity
 * of HTML content.
 *
 */
public class HtmlTableCell extends HtmlContainer
{
    /**
     * Creates a blank table cell.
     */
    public HtmlTableCell()
    {
        super();
    }

    /**
     * Creates a table cell with the given HTML element as its content.
     */
    public HtmlTableCell(HtmlElement e )
    {
        add(e);
    }

    /**
     * Creates a table cell with the given text as its content.
     */
    public HtmlTableCell(String str)
    {
        this(new HtmlText(str));
    }

    /**
     * Adds the HtmlElement to this element.
     */
    public void add(HtmlElement e)
    {
        if ( !(e instanceof HtmlTableCell ) && !(e instanceof HtmlTableRow) )
        {
            super.add(e);
        }
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "td";
    }
    /**
     * Returns the alignment for the HTML table cell. Alignment options
     * include left, right and center. This is the same as the align attribute.
     */
    public String getAlignment()
    {
        return getAttribute("align");
    }

    /**
     * Returns the background color for the HTML table cell.
     */
    public String getBackgroundColor()
    {
        return getAttribute("bgcolor");
    }

    /**
     * Returns the background URL for the HTML table cell.
     * The URL of a background image to tile across the table cell.
     */
    public String getBackgroundURL()
    {
        return getAttribute("background");
    }


    /**
     * Returns column span for the HTML table cell.
     * This is the number of columns spanned by this cell.
     */
    public int getColumnSpan()
    {
        return getIntAttribute("colspan");
    }

    /**
     * Returns the height for the HTML table cell.
     */
    public String getHeight()
    {
        return getAttribute("height");
    }


    /**
     * Returns the row span for the HTML table cell.
     * This is the number of rows spanned by this cell.
     */
    public int getRowSpan()
    {
        return getIntAttribute("rowspan");
    }

    /**
     * Returns the vertical alignment for the HTML table cell.
     */
    public String getVerticalAlignment()
    {
        return getAttribute("valign");
    }

    /**
     * Returns the width for the HTML table cell.
     */
    public String getWidth()
    {
        return getAttribute("width");
    }


    /**
     * Returns whether the contents of the cell are disallowed from wrapping.
     */
    public boolean getNoWrap()
    {
        if (getAttribute("nowrap").length() == 0) {
            return false;
        }

        return true;
    }


    /**
     * Sets the alignment for the HTML table cell. Alignment options
     * include left, right and center. This is the same as the horizontal
     * alignment of the element.
     */
    public void setAlignment(String alignment)
    {
        setAttribute("align", alignment);
    }

    /**
     * Sets the background color for the HTML table cell.
     */
    public void setBackgroundColor(String backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor);
    }

    /**
     * Sets the background color for the HTML table cell.
     */
    public void setBackgroundColor(HtmlColor backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor.toString());
    }

    /**
     * Sets the background url for the HTML table cell.
     * The URL of a background image to tile across the table cell.
     */
    public void setBackgroundURL(String backgroundURL)
    {
        setAttribute("background", backgroundURL);
    }

    /**
     * Sets the column span for the HTML table cell.
     * This is the number of columns spanned by this cell.
     */
    public void setColumnSpan(int colspan)
    {
        setAttribute("colspan", colspan);
    }

    /**
     * Sets the height for the HTML table cell.
     */
    public void setHeight(String height)
    {
        setAttribute("height", height);
    }

    /**
     * Sets the height for the HTML table cell.
     */
    public void setHeight(int height)
    {
        setAttribute("height", height);
    }

    /**
     * Sets the row span for the HTML table cell.
     * This is the number of rows spanned by this cell.
     */
    public void setRowSpan(int rowspan)
    {
        setAttribute("rowspan", rowspan);
    }

    /**
     * Sets the vertical alignment for the HTML table cell. Vertical alignment options
     * include top, bottom, center and baseline.
     */
    public void setVerticalAlignment(String verticalAlignment)
    {
        setAttribute("valign", verticalAlignment);
    }

    /**
     * Sets the width for the HTML table cell.
     */
    public void setWidth(String width)
    {
        setAttribute("width", width);
    }

    /**
     * Sets the width for the HTML table cell.
     */
    public void setWidth(int width)
    {
        setAttribute("width", width);
    }

    /**
     * Sets whether the contents of the cell are disallowed from wrapping.
     */
    public void setNoWrap(boolean noWrap)
    {
        if ( noWrap )
            setAttribute("nowrap", "nowrap");
        else
            removeAttribute("nowrap");
    }

    /**
     * Returns the HTML for the cell. If the cell contains a table, its contents
     * are written formatted on their own lines; otherwise they are written compactly
     * so that no extra whitespace appears inside the cell.
     */
    public String getHtml(boolean compact)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("<");
        buf.append(getHtmlTagName());
        buf.append(getAttributeHtml());
        buf.append(">");

        boolean containsTable = false;

        // test to see if we contain a table
        Enumeration e = getContainedElements();
        while ( e.hasMoreElements() )
        {
            if ( e.nextElement() instanceof HtmlTable )
            {
                containsTable = true;
                break;
            }
        }

        if ( containsTable )
        {
            if (!compact)
            {
                buf.append("\r\n");
            }

            buf.append(getContainedElementsHtml(false));
        }
        else
        {
            buf.append(getContainedElementsHtml(true));
        }

        buf.append("</");
        buf.append(getHtmlTagName());
        buf.append(">");
        if (!compact)
        {
            buf.append("\r\n");
        }

        return buf.toString();
    }

    /**
     * Sets the table cell alignment center.
     */
    public void setAlignmentCenter()
    {
        setAttribute("align", "center");
    }

    /**
     * Sets the table cell alignment left.
     */
    public void setAlignmentLeft()
    {
        setAttribute("align", "left");
    }

    /**
     * Sets the table cell alignment right.
     */
    public void setAlignmentRight()
    {
        setAttribute("align", "right");
    }

    /**
     * Sets the table cell vertical alignment top.
     */
    public void setVerticalAlignmentTop()
    {
        setAttribute("valign", "top");
    }

    /**
     * Sets the table cell vertical alignment bottom.
     */
    public void setVerticalAlignmentBottom()
    {
        setAttribute("valign", "bottom");
    }

    /**
     * Sets the table cell vertical alignment center.
     */
    public void setVerticalAlignmentCenter()
    {
        setAttribute("valign", "center");
    }
}
