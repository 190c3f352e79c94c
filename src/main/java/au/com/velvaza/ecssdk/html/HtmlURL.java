package au.com.velvaza.ecssdk.html;

import au.com.velvaza.ecssdk.http.HttpParameterString;

/**
 * An HTML URL (= Uniform Resource Locator). Typically
 * used for creating links to external web pages. Parameters
 * in the URL are handled through an HttpParameterString object.
 *
*/

public class HtmlURL extends HtmlElement
{
    private String baseUrl = null;

    private HttpParameterString parameters = null;

    private boolean urlEncodeParameters = false;

    /**
     * Creates an HTML URL.
     * @param url the web address the link points to
     */
    public HtmlURL(String url)
    {
        this(url, false);
    }

    /**
     * Creates an HTML URL.
     * @param url the web address the link points to
     */
    public HtmlURL(String url, boolean urlEncodeParameters)
    {
        baseUrl = url;
        this.urlEncodeParameters = urlEncodeParameters;

        int index = baseUrl.indexOf('?');

        if ( index >= 0 )
        {
            parameters = new HttpParameterString(baseUrl.substring(index), urlEncodeParameters);

            baseUrl = baseUrl.substring(0, index);
        }
    }

    /**
     * Returns the parameter specified by name.
     * @param name the name of the parameter to return
     * @return the parameter specified by name
     */
    public String getParameter(String name)
    {
        if ( parameters == null )
        {
            return null;
        }
        return parameters.getParameter(name);
    }

    /**
     * Returns the HTML for the URL.
     * @return the HTML for the URL
     */
    public String getHtml(boolean compact)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(baseUrl);
        if ( parameters != null )
        {
            buf.append("?");
            buf.append(parameters.toString());
        }

        return buf.toString();
    }

    /**
     * Sets the parameter specified by name.
     * @param name the name of the parameter to set
     * @param value the value of the parameter to set
     */
    public void setParameter(String name, String value)
    {
        if ( parameters == null )
        {
            parameters = new HttpParameterString("?", urlEncodeParameters);
        }
        parameters.setParameter(name, value);
    }

    /**
     * Returns the URL as a string (including parameters).
     * @return the URL as a string (including parameters)
     */
    public String toString()
    {
        return getHtml();
    }
}
