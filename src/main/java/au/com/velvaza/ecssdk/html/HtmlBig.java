/*
 * Container rendered with tag name big around its child elements.
 */
package au.com.velvaza.ecssdk.html;

/**
 * Big font.
 */
public class HtmlBig extends HtmlContainer {
	public HtmlBig() {
	}

	public HtmlBig(String text) {
		// Text becomes one HtmlText child.
		this(new HtmlText(text));
	}

	public HtmlBig(HtmlElement child) {
		add(child);
	}

	protected String getHtmlTagName() {
		return "big";
	}
}
