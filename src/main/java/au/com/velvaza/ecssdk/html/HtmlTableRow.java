package au.com.velvaza.ecssdk.html;

/**
 * The HTML Table row element. <br>
 * A row is made up of a variable number of cells.
 *
 */
public class HtmlTableRow extends HtmlContainer
{
    private HtmlTableCell lastCell = null;

    /**
     * Creates a blank table row.
     */
    public HtmlTableRow()
    {
    }
    /**
     * Adds the HtmlElement to this element.
     */
    public void add(HtmlElement e)
    {
        if ( e instanceof HtmlTableCell )
        {
            lastCell = (HtmlTableCell)e;
            super.add(lastCell);
        }
        else if ( !(e instanceof HtmlTableRow) )
        {
            if ( lastCell == null )
            {
                lastCell = new HtmlTableCell();
                super.add(lastCell);
            }
            lastCell.add(e);
        }
    }

    /**
     * Adds a blank cell to this row.
     */
    public HtmlTableCell addCell()
    {
        HtmlTableCell cell = new HtmlTableCell();
        add(cell);
        return cell;
    }

    /**
     * Adds a cell to this row.
     */
    public HtmlTableCell addCell(HtmlElement ele)
    {
        HtmlTableCell cell;
        if ( ele instanceof HtmlTableCell )
        {
            cell = (HtmlTableCell)ele;
            add(cell);
            return cell;
        }
        else if ( ele instanceof HtmlTableRow )
        {
            return null;
        }
        else
        {
            cell = new HtmlTableCell();
            cell.add(ele);
            add(cell);
            return cell;
    }
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "tr";
    }

    /**
     * Returns the background color for the HTML table row.
     */
    public String getBackgroundColor()
    {
        return getAttribute("bgcolor");
    }

    /**
     * Sets the background color for the HTML table row.
     */
    public void setBackgroundColor(String backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor);
    }

    /**
     * Sets the background color for the HTML table row.
     */
    public void setBackgroundColor(HtmlColor backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor.toString());
    }

    /**
     * Gets the HTMLTableCell that was most recently added to this
     * row. If no cell has yet been added, returns null.
     * Useful when contructing complicated tables.
     */
    public HtmlTableCell currentCell()
    {
        return lastCell;
    }
}
