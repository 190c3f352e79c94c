package au.com.velvaza.ecssdk.html;

/**
 * Line break.
 */
public class HtmlBreak extends HtmlTag {

	protected String getHtmlTagName() {
		return "br";
	}

	public String getClear() {
		return getAttribute("clear");
	}

	/**
	 * Float clearing. A string, optional.
	 * Defines which margins should be cleared. Used when text flow
	 * should continue below an object floating in the left or right margin.
	 */
	public void setClear(String clear) {
		// The value is stored as given, without any checking.
		setAttribute("clear", clear);
	}
}
