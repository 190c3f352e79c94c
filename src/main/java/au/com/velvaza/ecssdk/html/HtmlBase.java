package au.com.velvaza.ecssdk.html;

/**
 * Base URL/frame.
 * This element defines a default/base location for all relative URLs,
 * and/or a named frame, used in links etc.
 */
public class HtmlBase extends HtmlTag {

	/**
	 * Base url.
	 */
	public HtmlBase(HtmlURL url) {
		// A null url throws NullPointerException from toString().
		setAttribute("href", url.toString());
	}
	
	/**
	 * Base frame.
	 */
	public HtmlBase(String targetFrame) {
		setAttribute("target", targetFrame);
	}

	/**
	 * Base URL in targetFrame.
	 */
	public HtmlBase(HtmlURL url, String targetFrame) {
		// Sets both href and target.
		setAttribute("href", url.toString());
		setAttribute("target", targetFrame);
	}

	public String getTargetFrame() {
		return getAttribute("target");
	}
	
	/**
	 * Target Frame. A string, optional.
	 * Name of frame in which to load content.
	 */
	public void setTargetFrame(String target) {
		setAttribute("target", target);
	}

	public HtmlURL getBaseURL() {
		// Builds a new HtmlURL from the stored href string on each call.
		return new HtmlURL(getAttribute("href"));
	}
	
	protected String getHtmlTagName() {
		return "base";
	}

	/**
	 * Target URL. A URL, optional.
	 * The base URL/location for all relative URLs.
	 */
	public void setBaseURL(HtmlURL href) {
		setAttribute("href", href.toString());
	}
}
