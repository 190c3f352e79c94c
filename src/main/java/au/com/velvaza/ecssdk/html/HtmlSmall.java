package au.com.velvaza.ecssdk.html;

/**
 * An HTML &lt;small&gt; tag. Renders text as smaller than normal
 * text (i.e. using the text style 'small' by default).
 *
*/

public class HtmlSmall extends HtmlContainer
{
    /**
     * Creates an HTML &lt;small&gt; tag.
     */
    public HtmlSmall()
    {
        super();
    }

    /**
     * Creates an HTML &lt;small&gt; tag with its contents set by the supplied HtmlElement.
     */
    public HtmlSmall( HtmlElement e )
    {
        add(e);
    }


    /**
     * Creates an HTML &lt;small&gt; tag and immediately adds a line of text.
     */
    public HtmlSmall( String str )
    {
        this(new HtmlText(str));
    }

    /**
     * Returns the HTML tag name for the HTML element.
     */
    protected String getHtmlTagName()
    {
        return "small";
    }
}
