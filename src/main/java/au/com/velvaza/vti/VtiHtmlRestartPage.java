/*
 * Builds the restart notice page by passing a bang-prefixed resource key to the message page,
 * which looks up its text.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.http.HttpRequest;

public final class VtiHtmlRestartPage extends VtiHtmlMessagePage {
  public VtiHtmlRestartPage(HttpRequest request, boolean newRequest) {
    super(request, newRequest, "!VTI_HTML_MSGFMT_RESTARTING");
  }
}
