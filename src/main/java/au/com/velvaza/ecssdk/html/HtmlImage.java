/*
 * Describes an img element whose source, alt text, alignment and integer dimensions are all kept
 * as attributes. The integer setters store numbers, and the getters read them back through
 * getIntAttribute.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlImage extends HtmlTag {
	public void setAlternativeText(String altText) {
		setAttribute("alt", altText);
	}

	public HtmlURL getImageURL() {
		// Wraps the current src string in a new HtmlURL on every call.
		return new HtmlURL(getAttribute("src"));
	}

	public void setImageURL(HtmlURL imageURL) {
		setAttribute("src", imageURL.toString());
	}

	public HtmlImage(HtmlURL imageURL) {
		// The src attribute is set at construction, and imageURL must be non-null because its
		// toString is called.
		setAttribute("src", imageURL.toString());
	}
	
	public int getBorder() {
		return getIntAttribute("border");
	}

	public void setBorder(int border) {
		setAttribute("border", border);
	}
	
	protected String getHtmlTagName() {
		return "img";
	}

	public int getHeight() {
		return getIntAttribute("height");
	}

	public void setHeight(int height) {
		setAttribute("height", height);
	}

	public String getAlignment() {
		return getAttribute("align");
	}

	public void setAlignment(String alignment) {
		setAttribute("align", alignment);
	}

	public int getWidth() {
		return getIntAttribute("width");
	}

	public void setWidth(int width) {
		setAttribute("width", width);
	}

	public String getAlternativeText() {
		return getAttribute("alt");
	}
}
