package au.com.velvaza.ecssdk.html;

/**
 * An HTML &lt;title&gt; tag. The web browser displays the content
 * of this tag in a window title or tab. The text is also used when
 * the user chooses to bookmark the web page. A document may contain
 * only one &lt;title&gt; element.
 *
*/

public class HtmlTitle extends HtmlContainer
{
    /**
     * Creates an HTML &lt;title&gt; tag.
     */
    public HtmlTitle()
    {
        super();
    }

    /**
     * Creates an HTML &lt;title&gt; tag with its content
     * as the supplied HtmlElement.
     */
    public HtmlTitle( HtmlElement e )
    {
        add(e);
    }


    /**
     * Creates an HTML &lt;title&gt; tag and immediately
     * adds a line of text.
     */
    public HtmlTitle( String str )
    {
        this(new HtmlText(str));
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "title";
    }
}
