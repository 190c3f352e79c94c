/*
 * Shows the stopped message through the shared message page and adds no logic of its own.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpRequest;

public final class VtiHtmlStopPage extends VtiHtmlMessagePage {
	
	public VtiHtmlStopPage(HttpRequest request, boolean headerFooter) {
		super(request, headerFooter, "!VTI_HTML_MSGFMT_STOPPED");
	}
}
