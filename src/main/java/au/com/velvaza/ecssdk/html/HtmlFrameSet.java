/*
 * Describes a frameset element, keeping rows, cols, border, colour, spacing and frame-border
 * settings as attributes. toString renders it through getHtml.
 */
package au.com.velvaza.ecssdk.html;

public class HtmlFrameSet extends HtmlContainer
{
	public String toString() {
		return getHtml();
	}

	public int getBorder() {
		return getIntAttribute("border");
	}

	public boolean getFrameBorder() {
		// Same rule as for frames: a missing FRAMEBORDER or "yes" means true, and any other value
		// means false.
		String frameborder=getAttribute("FRAMEBORDER");
		if (frameborder != null && !frameborder.equals("yes"))
			return false;
		else
			return true;
	}

	public void setBorder(int arg) {
		setAttribute("border", arg);
	}

	public void setFrameBorder(boolean flag) {
		// Sets both the numeric frameborder and the yes/no FRAMEBORDER; only the second is read
		// back.
		setAttribute("frameborder", (flag ? 1 : 0));
		setAttribute("FRAMEBORDER", (flag ? "yes" : "no"));
	}

	public String getBorderColor() {
		return getAttribute("bordercolor");
	}

	public void setBorderColor(String arg) {
		setAttribute("bordercolor", arg);
	}

	public void setBorderColor(HtmlColor arg) {
		// Stores the colour's string form, so arg must not be null.
		setAttribute("bordercolor", arg.toString());
	}

	protected String getHtmlTagName() {
		return "frameset";
	}

	public String getColumns() {
		return getAttribute("cols");
	}

	public void setColumns(String arg) {
		// The cols string is stored as given, for example "25%,*", with no validation.
		setAttribute("cols", arg);
	}

	public int getFrameSpacing() {
		return getIntAttribute("framespacing");
	}

	public void setFrameSpacing(int arg) {
		setAttribute("framespacing", arg);
	}

	public String getRows() {
		return getAttribute("rows");
	}

	public void setRows(String arg) {
		setAttribute("rows", arg);
	}
}
