package au.com.velvaza.ecssdk.html;

import au.com.velvaza.ecssdk.util.StringUtil;

public class HtmlNonBreakingText extends HtmlText {
	public HtmlNonBreakingText() {
		this("");
	}

	public HtmlNonBreakingText(String arg) {
		// Every space becomes &nbsp;, so "a b" becomes "a&nbsp;b".
		super(StringUtil.stringReplace(arg, " ", "&nbsp;"));
	}
}
