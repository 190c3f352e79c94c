package au.com.velvaza.ecssdk.html;

import au.com.velvaza.ecssdk.util.Converter;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An abstract class for representing HTML tags. Includes handling for
 * attributes that are common for basic HTML tags, specifically the
 * id and style attributes.
*/

public abstract class HtmlTag extends HtmlElement
{
    private static final String EMPTY = "";

    private Hashtable attributes = new Hashtable(11);

    /**
     * Gets the value of a specified attribute.
     * @param attributeName the name of the attribute
     * @return the value of the attribute, or an empty string if it is not set
     */
    protected String getAttribute(String attributeName)
    {
        String value = (String)attributes.get(attributeName);

        if (value == null) { return EMPTY; }

        return value;
    }

    /**
     * Gets the value of a specified attribute as an integer.
     * @param attributeName the name of the attribute
     * @return the value of the attribute, or 0 if it is not set or not a number
     */
    protected int getIntAttribute(String attributeName)
    {
        String value = (String)attributes.get(attributeName);

        int intValue = 0;

        try
        {
            intValue = Converter.stringToInteger(value);
        }
        catch (NullPointerException npe) {}
        catch (NumberFormatException nfe) {}

        return intValue;
    }

    /**
     * Returns the class name of the style the element will use.
     * @return the class name of the style the element will use
     */
    public String getHtmlClass()
    {
        return getAttribute("class");
    }

    /**
     * Gets the HTML tag name for the HTML element.
     * @return the HTML tag name for the HTML element
     */
    protected abstract String getHtmlTagName();

    /**
     * Returns the id for the HTML element.
     * @return the id for the HTML element
     */
    public String getId()
    {
        return getAttribute("id");
    }

    /**
     * Returns the style for the HTML element.
     * @return the style for the HTML element
     */
    public String getStyle()
    {
        return getAttribute("style");
    }

    /**
     * Removes an attribute that currently exists for the HTML tag.
     * @param attributeName the name of the attribute to be removed
     */
    protected void removeAttribute(String attributeName)
    {
        attributes.remove(attributeName);
    }

    /**
     * Sets the class name of the style the element will use.
     * @param htmlClass the class name of the style the element will use
     */
    public void setHtmlClass(String htmlClass)
    {
        attributes.put("class", htmlClass);
    }

    /**
     * Sets a value-less attribute for the HTML tag.
     * @param attributeName the name of the attribute
     */
    protected void setAttribute(String attributeName)
    {
        attributes.put(attributeName, EMPTY);
    }

    /**
     * Sets an attribute value for the HTML tag.
     * @param attributeName the name of the attribute
     * @param attributeValue the value of the attribute
     */
    protected void setAttribute(String attributeName, int attributeValue)
    {
        attributes.put(attributeName, Converter.integerToString(attributeValue));
    }

    /**
     * Sets an attribute value for the HTML tag.
     * @param attributeName the name of the attribute
     * @param attributeValue the value of the attribute
     */
    protected void setAttribute(String attributeName, String attributeValue)
    {
        attributes.put(attributeName, attributeValue);
    }

    /**
     * Sets the id for the HTML tag.
     * @param id the id for the HTML tag
     */
    public void setId(String id)
    {
        attributes.put("id", id);
    }

    /**
     * Sets the style for the HTML tag.
     * @param style the style for the HTML tag
     */
    public void setStyle(String style)
    {
        attributes.put("style", style);
    }

    /**
     * Gets the HTML string for the attributes of the HTML tag.
     * @return the HTML string for the attributes of the HTML tag
     */
    protected String getAttributeHtml()
    {
        StringBuffer buf = new StringBuffer();

        Enumeration e = attributes.keys();

        while ( e.hasMoreElements() )
        {
            String key = (String)e.nextElement();

            String value = (String)attributes.get(key);

            if (value != null)
            {
                if ( value == EMPTY )
                {
                    buf.append(" ");
                    buf.append(key);
                }
                else if ( !value.equals(EMPTY) )
                {
                    buf.append(" ");
                    buf.append(key);
                    buf.append("=\"");
                    buf.append(removeQuotes(value));
                    buf.append("\"");
                }
            }
        }

        return buf.toString();
    }

    /**
     * Replaces quotes in a string with their appropriate entity reference. Helper method to
     * getAttributeHtml().
     */
    private static final String removeQuotes( String str )
    {
        int len = str.length();

        StringBuffer dest = new StringBuffer( len * 10 / 9 );

        char c;

        for ( int i = 0; i < len; i++ )
        {
            c = str.charAt(i);

            if ( c == '\"' ) // quotes (")
            {
                dest.append("&quot;");
            }
            else
            {
                dest.append(c);
            }
        }

        return dest.toString();
    }

    /**
     * Returns the HTML for the element (for tags which have a matching closing tag, it is
     * up to a subclass to override this function to display the closing tag).
     */
    public String getHtml(boolean dontFormat)
    {
        StringBuffer buf = new StringBuffer();

        buf.append("<");
        buf.append(getHtmlTagName());
        buf.append(getAttributeHtml());
        buf.append(">");

        if (!dontFormat)
        {
            buf.append("\r\n");
        }

        return buf.toString();
    }
}
