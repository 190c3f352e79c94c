/*
 * Wraps one VtiScreenLine and its style, converting typed values to and from the line's string
 * field value and its possible-values list. Numeric setters and adders that take no decimals pick
 * them from the line's field type: "N" uses the line's own decimals, "D" and "T" use 0, anything
 * else uses 2, and Converter formats the number. Numeric getters trim and parse the string and
 * fall back to 0 on bad text. getFieldType maps flags and type letters to the SCREEN_FIELD
 * constants, and the file methods copy the value to and from disk, treating "Z" fields as
 * hex-encoded bytes.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.encode.HexEncoder;
import au.com.velvaza.ecssdk.io.UnicodeCapableOutputStreamWriter;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;

public class VtiUserExitScreenField {
	/**
	 * Codes returned by getFieldType; TEXT is the fallback for any type letter not mapped there.
	 */
	public static final int SCREEN_FIELD_BUTTON = 0;
	public static final int SCREEN_FIELD_CHECKBOX = 1;
	public static final int SCREEN_FIELD_GRAPHIC = 2;
	public static final int SCREEN_FIELD_HOTLINK = 3;
	public static final int SCREEN_FIELD_LISTBOX = 4;
	public static final int SCREEN_FIELD_PASSWORD = 5;
	public static final int SCREEN_FIELD_RADIOBUTTON = 6;
	public static final int SCREEN_FIELD_TEXT = 7;
	public static final int SCREEN_FIELD_TOGGLE = 8;
	public static final int SCREEN_FIELD_TEXTBOX = 9;
    public static final int SCREEN_FIELD_DRAWINGAREA = 10;
	
	private VtiScreenLine screenLine;
	/**
	 * Style matched by VtiUserExit.setScreenLines; it is null when no style matched, and setStyle
	 * replaces it.
	 */
	private VtiUserExitStyle style;

	VtiUserExitScreenField(VtiScreenLine screenLine,
			VtiUserExitStyle style) {
		this.screenLine = screenLine;
		this.style = style;
	}

	public final int getColumn() { return screenLine.getStartColumn(); }

	/**
	 * Backs VtiUserExit.getActivatedScreenField.
	 */
	public final boolean isActive() { return screenLine.getActivatedFlag(); }
	
	/**
	 * Indicates whether the screen field is a work field.
	 */
	public final boolean isWorkField() {
		return screenLine.isWorkField();
	}

	/**
	 * Example: on an "N" line with 3 decimals, 1.5 goes to Converter.doubleToString(1.5, 3); on a
	 * "D" line decimals is 0; on any other type it is 2. The string is then added with the flag
	 * true.
	 */
	public final void addDoublePossibleValue(double possibleValue) {
		if (screenLine.getFieldType().equals("N"))
			addDoublePossibleValue(possibleValue,
				screenLine.getDecimals());
		else if (screenLine.getFieldType().equals("D") ||
				screenLine.getFieldType().equals("T"))
			addDoublePossibleValue(possibleValue,0);

		else addDoublePossibleValue(possibleValue,2);

		return;
	}

	public final void addDoublePossibleValue(double possibleValue,
			int decimals) {
		screenLine.addPossibleValue(Converter.
			doubleToString(possibleValue,decimals),true);
		return;
	}

	/**
	 * Same choice of decimals as the double version, formatted with Converter.floatToString.
	 */
	public final void addFloatPossibleValue(float possibleValue) {
		if (screenLine.getFieldType().equals("N"))
			addFloatPossibleValue(possibleValue,screenLine.getDecimals());
		else if (screenLine.getFieldType().equals("D") ||
				screenLine.getFieldType().equals("T"))
			addFloatPossibleValue(possibleValue,0);
		else
			addFloatPossibleValue(possibleValue,2);

		return;
	}

	public final void addFloatPossibleValue(float possibleValue,int decimals) {
		screenLine.addPossibleValue(Converter.floatToString(possibleValue,
			decimals),true);
		return;
	}

	public final void addIntegerPossibleValue(int possibleValue) {
		screenLine.addPossibleValue(Converter.integerToString(possibleValue),
			true);
		return;
	}

	public final void addLongPossibleValue(long possibleValue) {
		screenLine.addPossibleValue(Converter.longToString(possibleValue),
			true);
		return;
	}

	public final void addStringPossibleValue(String possibleValue) {
		screenLine.addPossibleValue(possibleValue,true);
		return;
	}

	/**
	 * Sets the list to null rather than to an empty array, so the possible-value getters below
	 * then return null.
	 */
	public final void clearPossibleValues() {
		screenLine.setPossibleValues(null);
		return;
	}

	/**
	 * Returns null when the line has no list; otherwise VtiUtilities converts each string.
	 */
	public final double[] getDoublePossibleValues() {
		String[] possibleValues = screenLine.getPossibleValues();
		return (possibleValues == null ? null : VtiUtilities.
			stringArrayToDoubleArray(possibleValues));
	}

	public final float[] getFloatPossibleValues() {
		String[] possibleValues = screenLine.getPossibleValues();
		return (possibleValues == null ? null : VtiUtilities.
			stringArrayToFloatArray(possibleValues));
	}

	public final int[] getIntegerPossibleValues() {
		String[] possibleValues = screenLine.getPossibleValues();
		return (possibleValues == null ? null : VtiUtilities.
			stringArrayToIntegerArray(possibleValues));
	}

	public final long[] getLongPossibleValues() {
		String[] possibleValues = screenLine.getPossibleValues();
		return (possibleValues == null ? null : VtiUtilities.
			stringArrayToLongArray(possibleValues));
	}

	public final String[] getStringPossibleValues() {
		return screenLine.getPossibleValues();
	}

	/**
	 * Display-only means the in/out indicator is "O"; any other indicator reads as false.
	 */
	public final boolean getDisplayOnlyFlag() {
		return screenLine.getInOutIndicator().equals("O");
	}

	public final boolean getDrawnInFlag() {
		return screenLine.getDrawnInFlag();
	}

	public final boolean getDynamicTextFlag() {
		return screenLine.getDynamicTextFlag();
	}

	public final boolean getHiddenFlag() { return screenLine.getHiddenFlag(); }

	public final int getLength() { return screenLine.getLength(); }

	public final int getLine() { return screenLine.getLine(); }

	public final void setHiddenFlag(boolean hiddenFlag) {
		screenLine.setHiddenFlag(hiddenFlag);
		return;
	}

	final void setCursorPosFlag(boolean cursorPosFlag) {
		screenLine.setCursorPosFlag(cursorPosFlag);
		return;
	}

	/**
	 * Trims before parsing; blank or unparseable text gives 0.0 instead of an exception.
	 */
	public final double getDoubleFieldValue() {
		String value = screenLine.getFieldValue().trim();
		double returnValue = 0.0;
		try { returnValue = Converter.stringToDouble(value); }
		catch (NumberFormatException e) {}

		return returnValue;
	}

	/**
	 * true writes "O" and false writes "I", so any other indicator on the line is replaced by one
	 * of these two.
	 */
	public final void setDisplayOnlyFlag(boolean displayOnlyFlag) {
		screenLine.setInOutIndicator((displayOnlyFlag ? "O" : "I"));
		return;
	}

	public final float getFloatFieldValue() {
		String fieldValue = screenLine.getFieldValue().trim();
		float value = 0.0f;
		try { value = (float)Converter.stringToDouble(fieldValue); }
		catch (NumberFormatException e) {}

		return value;
	}

	/**
	 * Parses as a double and casts, so fractions are truncated toward zero: "12.9" gives 12 and
	 * "-3.7" gives -3. Bad text gives 0, and out-of-range values clamp to the int limits under
	 * Java's cast rules.
	 */
	public final int getIntegerFieldValue() {
		String fieldValue = screenLine.getFieldValue().trim();
		int value = 0;
		try { value = (int)Converter.stringToDouble(fieldValue); }
		catch (NumberFormatException e) {}

		return value;
	}

	/**
	 * Same parse and truncating cast as the integer getter, clamped to the long limits instead.
	 */
	public final long getLongFieldValue() {
		String fieldValue = screenLine.getFieldValue().trim();
		long value = (long)0;
		try { value = (long)Converter.stringToDouble(fieldValue); }
		catch (NumberFormatException e) {}

		return value;
	}

	public final String getFieldValue() { return getStringFieldValue(); }
	public final String getStringFieldValue() {
		return screenLine.getFieldValue();
	}

	public final String getFieldId() { return screenLine.getFieldId(); }

	/**
	 * The list box flag is checked first and the toggle flag second, both before the type letter,
	 * so a list box line reports LISTBOX whatever its letter. Letters are matched exactly; any
	 * unmapped letter, such as "N", gives TEXT.
	 */
	public final int getFieldType() {
		int fieldType;
		if (screenLine.getListBoxFlag())
			fieldType = SCREEN_FIELD_LISTBOX;

		else if (screenLine.getToggleFlag())
			fieldType = SCREEN_FIELD_TOGGLE;

		else {
			String type = screenLine.getFieldType();
			if (type.equals("B")) fieldType = SCREEN_FIELD_BUTTON;
			else if (type.equals("X")) fieldType = SCREEN_FIELD_CHECKBOX;
			else if (type.equals("G")) fieldType = SCREEN_FIELD_GRAPHIC;
			else if (type.equals("H")) fieldType = SCREEN_FIELD_HOTLINK;
			else if (type.equals("I")) fieldType = SCREEN_FIELD_PASSWORD;
			else if (type.equals("R")) fieldType = SCREEN_FIELD_RADIOBUTTON;
			else if (type.equals("V")) fieldType = SCREEN_FIELD_TEXTBOX;
			else if (type.equals("Z")) fieldType = SCREEN_FIELD_DRAWINGAREA;
			else fieldType = SCREEN_FIELD_TEXT;
		}

		return fieldType;
	}

	public final VtiUserExitStyle getStyle() { return style; }

	/**
	 * Package-private so VtiUserExit can test whether the line is dynamic in clearAllScreenFields.
	 */
	final VtiScreenLine getUnderlyingScreenLine() { return screenLine; }

	/**
	 * Uses the same decimals rule as addDoublePossibleValue; for example, 2.5 on a "T" line is
	 * formatted with 0 decimals.
	 */
	public final void setDoubleFieldValue(double fieldValue) {
		if (screenLine.getFieldType().equals("N"))
			setDoubleFieldValue(fieldValue,screenLine.getDecimals());
		else if (screenLine.getFieldType().equals("D") ||
				screenLine.getFieldType().equals("T"))
			setDoubleFieldValue(fieldValue,0);
		else
			setDoubleFieldValue(fieldValue,2);

		return;
	}

	public final void setDoubleFieldValue(double fieldValue,int decimals) {
		screenLine.setFieldValue(Converter.doubleToString(fieldValue,
			decimals));
		return;
	}

	/**
	 * These overloads only forward to the typed setters, so the argument's static type picks the
	 * conversion: an int argument takes the integer path, not the double one.
	 */
	public final void setFieldValue(double fieldValue) {
		setDoubleFieldValue(fieldValue);
		return;
	}

	public final void setFieldValue(float fieldValue) {
		setFloatFieldValue(fieldValue);
		return;
	}

	public final void setFieldValue(int fieldValue) {
		setIntegerFieldValue(fieldValue);
		return;
	}

	public final void setFieldValue(long fieldValue) {
		setLongFieldValue(fieldValue);
		return;
	}

	public final void setFieldValue(String fieldValue) {
		setStringFieldValue(fieldValue);
		return;
	}

	public final void setFloatFieldValue(float fieldValue) {
		if (screenLine.getFieldType().equals("N"))
			setFloatFieldValue(fieldValue,screenLine.getDecimals());
		else if (screenLine.getFieldType().equals("D") ||
				screenLine.getFieldType().equals("T"))
			setFloatFieldValue(fieldValue,0);
		else
			setFloatFieldValue(fieldValue,2);

		return;
	}

	public final void setFloatFieldValue(float fieldValue,int decimals) {
		screenLine.setFieldValue(Converter.floatToString(fieldValue,decimals));
		return;
	}

	public final void setIntegerFieldValue(int fieldValue) {
		screenLine.setFieldValue(Converter.integerToString(fieldValue));
		return;
	}

	public final void setLongFieldValue(long fieldValue) {
		screenLine.setFieldValue(Converter.longToString(fieldValue));
		return;
	}

	/**
	 * A null is rejected with NullPointerException before the line is touched, so the line keeps
	 * its old value.
	 */
	public final void setStringFieldValue(String fieldValue) {
		if (fieldValue == null) throw new NullPointerException();
		else screenLine.setFieldValue(fieldValue);

		return;
	}

	public final String[] getPossibleValues() { return getStringPossibleValues(); }

	/**
	 * Like the setFieldValue overloads, these forward by static argument type to the typed adders.
	 */
	public final void addPossibleValue(double possibleValue) { addDoublePossibleValue(possibleValue); }
	public final void addPossibleValue(float possibleValue) { addFloatPossibleValue(possibleValue); }
	public final void addPossibleValue(int possibleValue) { addIntegerPossibleValue(possibleValue); }
	public final void addPossibleValue(long possibleValue) { addLongPossibleValue(possibleValue); }
	public final void addPossibleValue(String possibleValue) { addStringPossibleValue(possibleValue); }

	/**
	 * Any failure while reading or encoding is logged and rethrown as VtiExitException naming the
	 * field id and the file. Non-"Z" fields are read as text with true as the second argument to
	 * FileUtil.readFile.
	 */
	public final void readValueFromFile(String fileName)
			throws VtiExitException {
		try {
			String value;

			// Drawing area fields hold binary data as hex text.
			if (screenLine.getFieldType().equals("Z"))
				value = HexEncoder.staticEncode(FileUtil.readFileBytes(fileName));
			else
				value = FileUtil.readFile(fileName,true);
			screenLine.setFieldValue(value);
		}
		catch (Exception e) {
			String error = Resources.get(
				"VTI_MSGFMT_SCREEN_FIELD_FILE_READ_ERROR",screenLine.
				getFieldId(),fileName);
			Log.error(error,e);
			throw new VtiExitException(error);
		}

		return;
	}

	/**
	 * A null style writes style number 0 to the line and clears the held style; otherwise the line
	 * takes the style's number. Both are updated so getStyle and the line's style number agree.
	 */
	public final void setStyle(VtiUserExitStyle style) {
		int number;
		if (style == null) number = 0;
		else number = style.getStyleNumber();
		screenLine.setStyleNumber(number);

		this.style = style;
		return;
	}

	/**
	 * For "Z" fields the value is hex-decoded and written as raw bytes, and a null decode result
	 * is raised as bad hex data. Other fields are written as text, through
	 * UnicodeCapableOutputStreamWriter when the server's unicode flag is set and through
	 * FileWriter otherwise. Every exception thrown in the try block, including that bad-hex
	 * exception, reaches the outer handler, which logs it and rethrows a write error naming the
	 * field and the file.
	 */
	public final void writeValueToFile(String fileName)
			throws VtiExitException {
		try {
			String fieldValue = screenLine.getFieldValue();

			// Drawing area fields hold binary data as hex text.
			if (screenLine.getFieldType().equals("Z")) {
				byte[] fieldValueBytes = HexEncoder.
					staticDecode(fieldValue);
				if (fieldValueBytes == null)
					throw new VtiExitException(Resources.get(
						"VTI_MSGFMT_BAD_SLINE_BINARY_HEX_DATA",screenLine.
						getFieldId()));
				else {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(fileName);
						fos.write(fieldValueBytes,0,fieldValueBytes.length);
						fos.flush();
						fos.close();
					}
					catch (Exception e) {
						if (fos != null)
							fos.close();

						throw e;
					}
				}
			}
			else {
				Writer writer = null;
				try {
					// The unicode path writes through a FileOutputStream wrapped with 1 as the
					// writer's second argument.
					if (VtiServer.getUnicodeEnabledFlag()) {
                        FileOutputStream fileOutStream = 
                            new FileOutputStream(fileName);
                        writer = new UnicodeCapableOutputStreamWriter(
                            fileOutStream,1);
                    }
                    else
						writer = new FileWriter(fileName);

					writer.write(fieldValue);
					writer.flush();
					writer.close();
				}
				catch (Exception e) {
					if (writer != null)
						writer.close();

					throw e;
				}
			}
		}
		catch (Exception e) {
			String error = Resources.get(
				"VTI_MSGFMT_SCREEN_FIELD_FILE_WRITE_ERROR",screenLine.
				getFieldId(),fileName);
			Log.error(error,e);
			throw new VtiExitException(error);
		}

		return;
	}
}
