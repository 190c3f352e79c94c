package au.com.velvaza.ecssdk.html;

/**
 * This is used for program source code.
 */
public class HtmlCode extends HtmlContainer {
	public HtmlCode()
	{
		super();
	}
	
	public HtmlCode(String text) {
		// Plain text is wrapped in an HtmlText child.
		this(new HtmlText(text));
	}

	public HtmlCode(HtmlElement child) {
		add(child);
	}

	protected String getHtmlTagName() {
		return "code";
	}
}
