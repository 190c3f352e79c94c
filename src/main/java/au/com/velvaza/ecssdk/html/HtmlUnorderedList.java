package au.com.velvaza.ecssdk.html;

/**
 * An HTML unordered list. A list is used for presenting
 * a series of items to a user.
 *
 */

public class HtmlUnorderedList extends HtmlContainer
{
    /**
     * Adds the HtmlElement to this element.
     */
    public void add(HtmlElement e)
    {
        addListItem(e);
    }

    /**
     * Adds a list item to the holder.
     * @param e an HtmlElement to add within the list item
     */
    public void addListItem(HtmlElement e)
    {
        if ( e instanceof HtmlListItem )
        {
            addListItem((HtmlListItem)e);
        }
        else
        {
            addListItem(new HtmlListItem(e));
        }
    }

    /**
     * Adds a list item to the list.
     * @param item the list item to add
     */
    public void addListItem(String item)
    {
        addListItem(new HtmlListItem(item));
    }

    /**
     * Adds a list item to the holder.
     * @param e an HTMLListItem to add
     */
    public void addListItem(HtmlListItem e)
    {
        super.add(e);
    }

    /**
     * Gets the HTML tag name for the HTML element.
     * @return the HTML tag name for the HTML element
     */
    protected String getHtmlTagName()
    {
        return "ul";
    }
}
