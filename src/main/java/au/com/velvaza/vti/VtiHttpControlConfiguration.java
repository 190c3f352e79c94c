package au.com.velvaza.vti;

/** The configuration values needed by an HTTP control
    connection.                                                        */

public interface VtiHttpControlConfiguration
{
    /** Definition of the possible positions of the buttons on
        the page. 

        @see #getHtmlButtonLocation()                                 */

    public static final int HTML_BUTTON_LOCATION_BOTH = 0;
    /**
     * BOTH is 0, so an int location left at its Java default of zero means buttons at both top and
     * bottom. getHtmlButtonLocation returns one of these values.
     */
    public static final int HTML_BUTTON_LOCATION_BOTTOM = 1;
    /**
     * The three values must stay distinct, because callers compare the result of
     * getHtmlButtonLocation against them to place the buttons.
     */
    public static final int HTML_BUTTON_LOCATION_TOP = 2;

    /** Whether file updates are allowed from the web page.

        @return True if file updates are allowed, false otherwise     */

    public boolean getAllowFileUpdatesFromWebPageFlag();

    /** Returns the authorisation username that this port is prepared
        to use.

        @return The authorisation username                            */

    public String getAuthorisationUsername();

    /** Returns the authorisation password that this port is prepared
        to use.

        @return The authorisation password                            */

    public String getAuthorisationPassword();

    /** Returns the timeout to use when relaying a request.

        @return The relay request timeout                             */

    public int getRelayRequestTimeout();

    /** Whether ldb enquiries are allowed from the web page.

        @return True if ldb enquiries are allowed, false otherwise     */

    public boolean getAllowLdbEnquiryFromWebPageFlag();

    /** Whether or not the row counts of the various ldbs are 
        displayed.

        @return True to show ldb row counts, false otherwise          */

    public boolean getShowLdbRowCountsFlag();

    /** Returns whether or not HTML compression is to be used by the
        port. 

        @return True to use compression, false otherwise              */

    public boolean getUseHtmlCompressionFlag();

    /** Returns the HTML page size.

        @return The current page size                                 */

    public int getHtmlPageSize(); 

    /** Whether config changes are allowed from the web page.

        @return True if config changes are allowed, false otherwise   */

    public boolean getAllowConfigChangesFromWebPageFlag();

    /** Whether file enquiries are allowed from the web page.

        @return True if file enquiry is allowed, false otherwise      */

    public boolean getAllowFileEnquiryFromWebPageFlag();

    /** Whether ldb updates are allowed from the web page.

        @return True if ldb updates are allowed, false otherwise       */

    public boolean getAllowLdbUpdatesFromWebPageFlag();

    /** Decides whether or not the logo image on the HTML page is to
        be suppressed.

        @return Whether to suppress the logo image or not             */

    public boolean getSuppressLogoFlag();

    /** Retrieves the value that says where the buttons are to be
        located on the html page, as one of the HTML_BUTTON_LOCATION
        constants of this interface.

        @return The button location value                             */

    public int getHtmlButtonLocation();
}
