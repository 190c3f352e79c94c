package au.com.velvaza.ecssdk.html;

/**
 * Hyperlink.
 */
public class HtmlAnchor extends HtmlContainer {

  public String getOnMouseOver() {
    return getAttribute("onmouseover");
  }

  /**
   * onmouseover event. A string, optional.
   * Execute this JavaScript code on mouse over.
   */
  public void setOnMouseOver(String onmouseover) {
    setAttribute("onmouseover", onmouseover);
  }

  public String getTarget() {
    return getAttribute("target");
  }

  /**
   * Target Frame. A string, optional.
   * Name of frame to load content to.
   */
  public void setTarget(String frame) {
    setAttribute("target", frame);
  }

  /**
   * Hyperlink.
   * @param text The text which should be the label of this anchor/link.
   * @param url The target of the hyperlink.
   */
  public HtmlAnchor(String text, HtmlURL url) {
    // Plain text is wrapped in an HtmlText child.
    this(new HtmlText(text), url);
  }

  /**
   * Hyperlink.
   * @param label The HTML tags which should be rendered as the label for
   * this anchor/link.
   * @param url The target of the hyperlink.
   */
  public HtmlAnchor(HtmlElement label, HtmlURL url) {
    // The label becomes a child element, and the URL is kept only as the href string.
    add(label);
    // A null url throws NullPointerException from toString().
    setAttribute("href", url.toString());
  }

  public String getTitle() {
    return getAttribute("title");
  }

  /**
   * Title. A string, optional.
   * Advisory title. Usually displayed in a tooltip.
   */
  public void setTitle(String title) {
    setAttribute("title", title);
  }

  public HtmlURL getURL() {
    // Builds a new HtmlURL from the stored string on every call, not the object that was passed
    // in.
    return new HtmlURL(getAttribute("href"));
  }

  protected String getHtmlTagName() {
    return "a";
  }

  public String getOnClick() {
    return getAttribute("onclick");
  }

  /**
   * onclick event. A string, optional.
   * Execute this JavaScript code on click.
   */
  public void setOnClick(String onclick) {
    setAttribute("onclick", onclick);
  }

  /**
   * Target URL. A URL, required.
   * The target URL.
   */
  public void setURL(HtmlURL url) {
    // Replaces any existing href.
    setAttribute("href", url.toString());
  }

  public String getOnMouseOut() {
    return getAttribute("onmouseout");
  }

  /**
   * onmouseout event. A string, optional.
   * Execute this JavaScript code on mouse out.
   */
  public void setOnMouseOut(String onmouseout) {
    setAttribute("onmouseout", onmouseout);
  }
}
