/*
 * Container rendered with tag name body, with no attributes of its own.
 */
package au.com.velvaza.ecssdk.html;

/**
 * Body of document.
 */
public class HtmlBody extends HtmlContainer {

	protected String getHtmlTagName() {
		return "body";
	}
}
