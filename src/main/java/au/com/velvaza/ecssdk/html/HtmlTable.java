package au.com.velvaza.ecssdk.html;

/**
 * The HTML table element. <br>
 * Tables contain a variable number of rows, with each row capable of having a variable
 * number of cells.
 *
 */
public class HtmlTable extends HtmlContainer
{
    // state information to allow the user to add entire rows at a time
    private HtmlTableRow lastRow = null;
    private HtmlTableCell lastCell = null;

    /**
     * Creates an HtmlTable.
     */
    public HtmlTable()
    {
    }
    /**
     * Sets the table alignment left.
     */
    public void setAlignmentLeft()
    {
        setAttribute("align", "left");
    }

    /**
     * Sets the table alignment center.
     */
    public void setAlignmentCenter()
    {
        setAttribute("align", "center");
    }

    /**
     * Sets the table alignment right.
     */
    public void setAlignmentRight()
    {
        setAttribute("align", "right");
    }
    /**
     * Adds the HtmlElement to this element.
     */
    public void add(HtmlElement e)
    {
        if ( e instanceof HtmlTableRow )
        {
            lastRow = (HtmlTableRow)e;
            lastCell = null;
            super.add(lastRow);
        }
        else if ( e instanceof HtmlTableCell )
        {
            if ( lastRow == null )
            {
                lastRow = new HtmlTableRow();
                super.add(lastRow);
            }
            lastCell = (HtmlTableCell)e;
            lastRow.add(e);
        }
        else
        {
            if ( lastRow == null )
            {
                lastRow = new HtmlTableRow();
                super.add(lastRow);
            }
            if ( lastCell == null )
            {
                lastCell = new HtmlTableCell();
                lastRow.add(lastCell);
            }
            lastCell.add(e);
        }
    }

    /**
     * Adds a blank cell to the last row of the table.
     */
    public HtmlTableCell addCell()
    {
        HtmlTableCell cell = new HtmlTableCell();
        add(cell);
        return cell;
    }

    /**
     * Adds a cell to the last row of the table.
     */
    public HtmlTableCell addCell(String str)
    {
        return addCell(new HtmlText(str));
    }

    /**
     * Adds a cell to the last row of the table.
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
     * Adds a blank row to the table.
     */
    public HtmlTableRow addRow()
    {
        HtmlTableRow row = new HtmlTableRow();
        add(row);
        return row;
    }

    /**
     * Adds a row to the table.
     */
    public HtmlTableRow addRow(HtmlTableRow row)
    {
        add(row);
        return row;
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "table";
    }
    /**
     * Returns the alignment for the HTML table. Alignment options
     * include left, right and center.
     */
    public String getAlignment()
    {
        return getAttribute("align");
    }

    /**
     * Returns the background color for the HTML table.
     */
    public String getBackgroundColor()
    {
        return getAttribute("bgcolor");
    }

    /**
     * Returns the border for the HTML table.
     */
    public int getBorder()
    {
        return getIntAttribute("border");
    }

    /**
     * Returns the cell padding for the HTML table.
     */
    public int getCellPadding()
    {
        return getIntAttribute("cellpadding");
    }

    /**
     * Returns the cell spacing for the HTML table.
     */
    public int getCellSpacing()
    {
        return getIntAttribute("cellspacing");
    }

    /**
     * Returns the height for the HTML table.
     */
    public String getHeight()
    {
        return getAttribute("height");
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
     * Returns the width for the HTML table.
     */
    public String getWidth()
    {
        return getAttribute("width");
    }

    /**
     * Sets the alignment for the HTML table. Alignment options
     * include left, right and center.
     */
    public void setAlignment(String alignment)
    {
        setAttribute("align", alignment);
    }

    /**
     * Sets the background color for the HTML table.
     */
    public void setBackgroundColor(String backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor);
    }

    /**
     * Sets the background color for the HTML table.
     */
    public void setBackgroundColor(HtmlColor backgroundColor)
    {
        setAttribute("bgcolor", backgroundColor.toString());
    }

    /**
     * Sets the border for the HTML table.
     */
    public void setBorder(int border)
    {
        setAttribute("border", border);
    }

    /**
     * Sets the cell padding for the HTML table.
     */
    public void setCellPadding(int padding)
    {
        setAttribute("cellpadding", padding);
    }

    /**
     * Sets the cell spacing for the HTML table.
     */
    public void setCellSpacing(int spacing)
    {
        setAttribute("cellspacing", spacing);
    }

    /**
     * Sets the height for the HTML table.
     */
    public void setHeight(String height)
    {
        setAttribute("height", height);
    }

    /**
     * Sets the height for the HTML table.
     */
    public void setHeight(int height)
    {
        setAttribute("height", height);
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
     * Sets the width for the HTMLtable.
     */
    public void setWidth(String width)
    {
        setAttribute("width", width);
    }

    /**
     * Sets the width for the HTML table.
     */
    public void setWidth(int width)
    {
        setAttribute("width", width);
    }

    /**
     * Gets the HTMLTableCell that was most recently added to this
     * table. If no cell has yet been added to the current row, returns null.
     * Useful when contructing complicated tables.
     */
    public HtmlTableCell currentCell()
    {
        return lastCell;
    }

    /**
     * Gets the HTMLTableRow that was most recently added to this
     * table. If no row has yet been added, returns null.
     * Useful when contructing complicated tables.
     */
    public HtmlTableRow currentRow()
    {
        return lastRow;
    }
}
