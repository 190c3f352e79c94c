/*
 * Container rendered with tag name center around its child elements.
 */
package au.com.velvaza.ecssdk.html;

/**
 * Centered element.
 */
public class HtmlCenter extends HtmlContainer {
	public HtmlCenter() {
	}

	public HtmlCenter(String text) {
		// Text is wrapped as one HtmlText child.
		this(new HtmlText(text));
	}

	public HtmlCenter(HtmlElement child) {
		add(child);
	}

	protected String getHtmlTagName() {
		return "center";
	}
}
