package au.com.velvaza.ecssdk.html;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A HTML tag that represents a container for other HTML elements.
 */
public abstract class HtmlContainer 
  extends HtmlTag {
  
  /** A collection of elements that this container contains. */
  protected Vector containedElements_ = new Vector(11);
  
  /**
   * Removes all elements from the container.
   */
  public void removeAll() {
    containedElements_.removeAllElements();
  }
  
  /**
   * Gets an enumeration of the elements contained within this container.
   *
   * @return an enumeration of
   * {@link au.com.velvaza.ecssdk.html.HtmlElement HtmlElement}
   * instances
   */
  public Enumeration getContainedElements() {
    // This enumerates the live vector, not a copy. Adding or removing children while enumerating
    // changes what it yields.
    return containedElements_.elements();
  }
  
  /**
   * Get the HTML code representing the nested elements in this HTML container.
   * 
   * @param isCompact a value indicating if a compact representation of the HTML element is to be returned
   * @return the HTML code representing the nested elements in this HTML container
   */
  protected String getContainedElementsHtml(boolean isCompact) {
    StringBuffer sb = new StringBuffer();
    Enumeration elements = containedElements_.elements();
    while (elements.hasMoreElements()) {
      // The cast relies on every entry being an HtmlElement. Children render in insertion order
      // and use the same compact flag as this container.
      sb.append(((HtmlElement) elements.nextElement()).getHtml(isCompact));
    }
    return sb.toString();
  }
  
  /**
   * Adds an HTML text element to this container.
   * 
   * @param text some plain-text content to add to this element
   */
  public void add(String text) {
    this.add(new HtmlText(text));
  }
  
  /**
   * Adds the specified element to this container.
   * 
   * @param element an HTML element to add to this container
   */
  public void add(HtmlElement element) {
    // Null is rejected here, so rendering never has to handle a null child.
    if (element == null) {
      throw new NullPointerException();
    }
    containedElements_.addElement(element);
  }
  
  /**
   * Removes the specified HTML element from the container (if contained within this object).
   * 
   * @param element the HTML element to remove from this container
   */
  public void remove(HtmlElement element) {
    // add allows the same element more than once. This removes only its first occurrence.
    containedElements_.removeElement(element);
  }

  /**
   * Gets the HTML representation of this HTML element.
   * 
   * @param compact a flag indicating whether the HTML text representing the element should be compacted
   * @return the HTML code representing this HTML element
   */
  public String getHtml(boolean compact) {
    StringBuffer sb = new StringBuffer();
    sb.append("<");
    sb.append(getHtmlTagName());
    sb.append(getAttributeHtml());
    sb.append(">");

    // In non-compact form, a line break follows both the opening and closing tags.
    if (!compact) {
      sb.append(HtmlConstants.LINE_BREAK);
    }

    sb.append(getContainedElementsHtml(compact));
    sb.append("</");
    sb.append(getHtmlTagName());
    sb.append(">");
    if (!compact) {
      sb.append(HtmlConstants.LINE_BREAK);
    }
    return sb.toString();
  }
  
}
