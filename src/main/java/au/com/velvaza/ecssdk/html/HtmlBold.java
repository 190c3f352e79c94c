/*
 * Container rendered with tag name b around its child elements.
 */
package au.com.velvaza.ecssdk.html;

/**
 * Boldfaced font.
 */
public class HtmlBold extends HtmlContainer {
	public HtmlBold() {
	}

	public HtmlBold(String text) {
		// Text becomes one HtmlText child.
		this(new HtmlText(text));
	}

	public HtmlBold(HtmlElement child) {
		add(child);
	}

	protected String getHtmlTagName() {
		return "b";
	}
}
