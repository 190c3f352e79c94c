package au.com.velvaza.ecssdk.html;

/**
 * An HTML &lt;span&gt; tag. Used to group together elements within a
 * document.
 *
*/

public class HtmlSpan extends HtmlContainer
{
    /**
     * Creates an HTML &lt;span&gt; tag.
     */
    public HtmlSpan()
    {
        super();
    }

    /**
     * Creates an HTML &lt;span&gt; tag with its contents set by the supplied HtmlElement.
     */
    public HtmlSpan( HtmlElement e )
    {
        add(e);
    }


    /**
     * Creates an HTML &lt;span&gt; tag and immediately adds a line of text.
     */
    public HtmlSpan( String str )
    {
        this(new HtmlText(str));
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "span";
    }
}
