package au.com.velvaza.ecssdk.html;

/**
 * An arbitrary HTML container element.
 */
public class HtmlCustomContainer extends HtmlContainer {
  
  /** The HTML tag for the container. */
  private String tagName;

  /**
   * {@inheritDoc}
   */
  public String getAttribute(String name) {
    return super.getAttribute(name);
  }

  /**
   * {@inheritDoc}
   */
  public void setAttribute(String attributeName, String attributeValue) {
    // This is public so callers can set any attribute on an arbitrary tag. The behaviour is the
    // inherited one.
    super.setAttribute(attributeName, attributeValue);
  }

  /**
   * {@inheritDoc}
   */
  public void setAttribute(String attributeName, int attributeValue) {
    super.setAttribute(attributeName, attributeValue);
  }

  /**
   * Creates an HTML container.
   * 
   * @param tagName the HTML tag
   */
  public HtmlCustomContainer(String tagName) {
    // The tag name is written unchanged into both the opening and closing tag. It is not checked
    // for null.
    this.tagName = tagName;
  }

  /**
   * {@inheritDoc}
   */
  public int getIntAttribute(String name) {
    return super.getIntAttribute(name);
  }
  
  /**
   * {@inheritDoc}
   */
  protected String getHtmlTagName() {
    return tagName;
  }

}
