/*
 * Value object a user exit returns: a return code, a popup style from the VtiUserExit constants, a
 * message and an optional field to put the cursor on. The shorter constructors all chain to the
 * four-argument one, filling POPUP_STYLE_NONE for a missing style and null for a missing cursor
 * field. The no-argument form also uses return code 0 and an empty message.
 */
package au.com.velvaza.vti;

public class VtiUserExitResult {
	private VtiUserExitScreenField cursorField;
	private String message;
	private int popUpStyle;
	private int returnCode;

	public VtiUserExitResult() { this(0,VtiUserExit.POPUP_STYLE_NONE,"",null); }

	public VtiUserExitResult(int returnCode,String message) {
		this(returnCode,VtiUserExit.POPUP_STYLE_NONE,message,null);
		return;
	}

	public VtiUserExitResult(int returnCode,int popUpStyle,String message) {
		this(returnCode,popUpStyle,message,null);
		return;
	}

	public VtiUserExitResult(int returnCode,String message,
			VtiUserExitScreenField cursorField) {
		this(returnCode,VtiUserExit.POPUP_STYLE_NONE,message,cursorField);
		return;
	}

	/**
	 * Stores each value as given without checks, so a null message passed here stays null.
	 */
	public VtiUserExitResult(int returnCode,int popUpStyle,String message,
			VtiUserExitScreenField cursorField) {
		this.returnCode = returnCode;
		this.popUpStyle = popUpStyle;
		this.message = message;
		this.cursorField = cursorField;
	}

	public final VtiUserExitScreenField getCursorField() {
		return cursorField;
	}

	public final String getMessage() {
		return message;
	}

	public final int getPopUpStyle() {
		return popUpStyle;
	}

	public final int getReturnCode() {
		return returnCode;
	}

	public final void setCursorField(VtiUserExitScreenField cursorField) {
		this.cursorField = cursorField;
		return;
	}

	public final void setMessage(String message) {
		this.message = message;
		return;
	}

	public final void setPopUpStyle(int popUpStyle) {
		this.popUpStyle = popUpStyle;
		return;
	}

	public final void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
		return;
	}
}
