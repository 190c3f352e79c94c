/*
 * Describes a frame element entirely through attributes: source URL, name, scrolling, border,
 * margins and resizing. Boolean options are stored either as attribute presence or as yes/no
 * strings. The readers turn absent attributes into defaults instead of returning null.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlFrame extends HtmlTag
{
	public void setScrollingOn() {
		setAttribute("scrolling", "yes");
	}

	public void setScrollingAuto() {
		setAttribute("scrolling", "auto");
	}
	
	public String getScrolling() {
		String scrolling=getAttribute("scrolling");
		// With no scrolling attribute set, this reports "auto" rather than null.
		return (scrolling==null) ? "auto": scrolling;
	}

	public HtmlFrame() {
	}
	
	public HtmlFrame(String name) {
		setAttribute("name", name);
	}

	public HtmlFrame(HtmlURL frameURL) {
		setAttribute("src", frameURL.toString());
	}

	public HtmlFrame(String name, HtmlURL frameURL) {
		setAttribute("name", name);
		setAttribute("src", frameURL.toString());
	}

	public void setScrolling(String scrolling) {
		setAttribute("scrolling", scrolling);
	}

	public boolean getFrameBorder() {
		// Reads only the uppercase FRAMEBORDER that setFrameBorder writes. A missing value or
		// "yes" gives true, and anything else, such as "no", gives false.
		String frameborder=getAttribute("FRAMEBORDER");
		if (frameborder != null && !frameborder.equals("yes"))
			return false;
		else
			return true;
	}

	public void setFrameBorder(boolean flag) {
		// Writes two attributes: a numeric frameborder of 1 or 0, and an uppercase FRAMEBORDER of
		// yes or no, which is the one getFrameBorder reads back.
		setAttribute("frameborder", (flag ? 1 : 0));
		setAttribute("FRAMEBORDER", (flag ? "yes" : "no"));
	}

	public void setScrollingOff() {
		setAttribute("scrolling", "no");
	}

	public int getMarginWidth() {
		return getIntAttribute("marginwidth");
	}

	public void setMarginWidth(int arg) {
		setAttribute("marginwidth", arg);
	}

	public HtmlURL getFrameURL()
	{
		return new HtmlURL(getAttribute("src"));
	}

	protected String getHtmlTagName()
	{
		return "frame";
	}

	public int getMarginHeight() {
		return getIntAttribute("marginheight");
	}

	public String getName() {
		return getAttribute("name");
	}

	public boolean getNoResize() {
		// noresize is a presence flag: any stored value, even an empty string, counts as set.
		if (getAttribute("noresize") == null) {
			return false;
		} else {
			return true;
		}
	}

	public void setFrameURL(HtmlURL frameURL) {
		setAttribute("src", frameURL.toString());
	}

	public void setMarginHeight(int arg) {
		setAttribute("marginheight", arg);
	}

	public void setName(String name) {
		setAttribute("name", name);
	}

	/**
	 * Clearing removes the attribute instead of writing a false value, which keeps the presence
	 * check in getNoResize correct.
	 */
	public void setNoResize(boolean noResize) {
		if (noResize) {
			setAttribute("noresize", "noresize");
		} else {
			removeAttribute("noresize");
		}
	}
}
