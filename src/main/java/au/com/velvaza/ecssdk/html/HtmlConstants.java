package au.com.velvaza.ecssdk.html;

/**
 * A collection of commonly used HTML constants.
 */
public interface HtmlConstants {

  /** HTML string representation of the ampersand character (&amp;). */
  String AMPERSAND = "&amp;";
  
  /** HTML string representation of the 'greater than' character (&gt;). */
  String GREATER_THAN = "&gt;";
  
  /** HTML string representation of the 'less than' character (&lt;). */
  String LESS_THAN = "&lt;";
  
  /** HTML string representation of the quote character ("). */
  String QUOTE = "&quot;";
  
  /** HTML string representation of a non breaking space character. */
  String NON_BREAKING_SPACE = "&nbsp;";
  
  /** A string specifying left alignment of an element. */
  String LEFT = "left";
  
  /** A string specifying right alignment of an element. */
  String RIGHT = "right";
  
  /** A string specifying center alignment of an element. */
  String CENTER = "center";
  
  /** A string specifying justified alignment of an element. */
  String JUSTIFY = "justify";
  
  /** A constant indicating that the char or texts is to be aligned around a specific character. */
  String CHAR = "char";
  
  /** Align the top of the element with the top of the line. */
  String TOP = "top";
  
  /** Align the bottom of the specified element with the bottom of the line. */
  String BOTTOM = "bottom";
  
  /** Align the middle of the specified element with the middle of the line. */
  String MIDDLE = "middle";
  
  /** Align the baseline of the specified element with the baseline of the line. */
  String BASELINE = "baseline";
  
  /** The sequence of characters used for line termination purposes (an HTML text line break). */
  String LINE_BREAK = "\r\n";
  
}
