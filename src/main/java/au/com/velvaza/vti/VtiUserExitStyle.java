/*
 * Gives a read-only view of a wrapped style: its name, its number and its bold, italic and
 * underline flags, each read from the wrapped object on every call. Table rows store the number
 * when a style is applied.
 */
package au.com.velvaza.vti;

public class VtiUserExitStyle {

    private VtiStyle underlyingStyle;

    public final boolean getBoldFlag() {
        return this.underlyingStyle.getBoldFlag();
    }

    public final String getStyleName() {
        return this.underlyingStyle.getStyleName();
    }

    public final boolean getItalicFlag() {
        return this.underlyingStyle.getItalicFlag();
    }

    public final int getStyleNumber() {
        return this.underlyingStyle.getStyleNumber();
    }

    VtiUserExitStyle(VtiStyle style) {
        this.underlyingStyle = style;
    }

    public final boolean getUnderlineFlag() {
        return this.underlyingStyle.getUnderlineFlag();
    }
}
