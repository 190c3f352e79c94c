package au.com.velvaza.ecssdk.html;

import au.com.velvaza.ecssdk.util.StringUtil;

/**
 * HTML plain text. Strictly speaking, as far as the HTML
 * specifications go, there is no such thing as a 'text tag'.
 * Raw text is any non-tag HTML content. The HtmlText class
 * is used to represent raw text.
 *
*/

public class HtmlText extends HtmlElement
{
    private String text;
    private boolean raw;

    /**
     * Creates a text tag that contains no content.
     */
    public HtmlText()
    {
        this("", false, false);
    }

    /**
     * Creates a text tag using the supplied text.
     * @param str the text for the text tag
     */
    public HtmlText(String str)
    {
        this(str, false, false);
    }

    /**
     * Creates a text tag using the supplied text.
     * @param str the text for the text tag
     */
    public HtmlText(String str, boolean escapeSpaces)
    {
        this(str, escapeSpaces, false);
    }

    /**
     * Creates a text tag using the supplied text.
     * @param str the text for the text tag
     */
    public HtmlText(String str, boolean escapeSpaces, boolean isRaw)
    {
        if ( escapeSpaces )
        {
            text = StringUtil.stringReplace(str, " ", "&nbsp;");
        }
        else
        {
            text = str;
        }

        raw = isRaw;
    }

    /**
     * Returns the HTML for the element.
     * @param compact if <code>true</code>, don't use newlines and tabs when writing HTML
     * @return the HTML for the element
     */
    public String getHtml(boolean compact)
    {
        if ( raw || compact )
        {
            return text;
        }
        else
        {
            return new StringBuffer().append(text).append("\r\n").toString();
        }
    }
}
