/*
 * Gives user-exit code typed access to one wrapped screen table row, by field id or by column
 * index. Values are stored in the wrapped row as strings. Setters format numbers with Converter,
 * to two decimal places unless a count is given. Getters trim the stored text and parse it with
 * Converter.stringToDouble, and return zero when parsing fails. Possible-value lists are added to
 * one string at a time and read back as strings or converted to numeric arrays by VtiUtilities,
 * while hidden and display-only settings are kept as pairs of bits in the row's integer flags.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.util.Converter;

public class VtiUserExitScreenTableRow {

    private VtiScreenTableRow underlyingRow;

    public final double[] getDoublePossibleValues(String fieldId) {
        // Returns null when the field has no possible values; otherwise each stored string is
        // converted by VtiUtilities.
        String[] possibleValues = this.underlyingRow
                .getPossibleValues(fieldId);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToDoubleArray(possibleValues);
    }

    public final String[] getStringPossibleValues(String fieldId) {
        return this.underlyingRow.getPossibleValues(fieldId);
    }

    public final void setStyle(String fieldId, VtiUserExitStyle style) {
        // A null style is stored as style number 0.
        int styleNumber = (style == null) ? 0 : style.getStyleNumber();

        this.underlyingRow.setStyleNumber(fieldId, styleNumber);
    }

    public final void clearPossibleValuesAt(int index) {
        // Storing null drops the column's whole list of possible values, not a single entry.
        this.underlyingRow.setPossibleValuesAt(index, null);
    }

    public final void setHiddenFlagAt(int index, boolean flag) {
        // Hiding sets bit 0x01 and clears 0x02, and showing sets 0x02 and clears 0x01, so exactly
        // one of the pair ends up set and all other bits are kept. For flags 0x05, hiding gives
        // 0x05 and showing gives 0x06.
        int flags = this.underlyingRow.getFlagsAt(index);

        if (flag)
            flags = (flags | 0x01) & ~0x02;
        else
            flags = (flags | 0x02) & ~0x01;

        this.underlyingRow.setFlagsAt(index, flags);
    }

    final VtiScreenTableRow getUnderlyingRow() {
        return this.underlyingRow;
    }

    public final void addDoublePossibleValueAt(int index, double value) {
        // Uses two decimal places by default.
        addDoublePossibleValueAt(index, value, 2);
    }

    public final void addDoublePossibleValueAt(int index, double value,
            int decimalPlaces) {
        // Converter formats the number to text with the given decimal places, and that text is
        // added to the column's list.
        this.underlyingRow.addPossibleValueAt(index, Converter.doubleToString(
                value, decimalPlaces), true);
    }

    public final void addStringPossibleValueAt(int index, String value) {
        this.underlyingRow.addPossibleValueAt(index, value, true);
    }

    public final String getFieldValueAt(int index) {
        // Same as getStringFieldValueAt; the overloads below it that take only a value likewise
        // just choose the typed method by argument type.
        return getStringFieldValueAt(index);
    }

    public final void setFieldValueAt(int index, double value) {
        setDoubleFieldValueAt(index, value);
    }

    public final void setFieldValueAt(int index, float value) {
        setFloatFieldValueAt(index, value);
    }

    public final void setFieldValueAt(int index, int value) {
        setIntegerFieldValueAt(index, value);
    }

    public final void setFieldValueAt(int index, long value) {
        setLongFieldValueAt(index, value);
    }

    public final void setFieldValueAt(int index, String value) {
        setStringFieldValueAt(index, value);
    }

    public final void addFloatPossibleValueAt(int index, float value) {
        addFloatPossibleValueAt(index, value, 2);
    }

    public final void addFloatPossibleValueAt(int index, float value,
            int decimalPlaces) {
        this.underlyingRow.addPossibleValueAt(index, Converter.floatToString(
                value, decimalPlaces), true);
    }

    public final void addLongPossibleValueAt(int index, long value) {
        this.underlyingRow.addPossibleValueAt(index, Converter
                .longToString(value), true);
    }

    public final void addPossibleValue(String fieldId, double value) {
        addDoublePossibleValue(fieldId, value);
    }

    public final void addPossibleValue(String fieldId, float value) {
        addFloatPossibleValue(fieldId, value);
    }

    public final void addPossibleValue(String fieldId, int value) {
        addIntegerPossibleValue(fieldId, value);
    }

    public final void addPossibleValue(String fieldId, long value) {
        addLongPossibleValue(fieldId, value);
    }

    public final void addPossibleValue(String fieldId, String value) {
        addStringPossibleValue(fieldId, value);
    }

    public final double getDoubleFieldValueAt(int index) {
        // The stored text is trimmed before parsing. Text that Converter cannot parse gives 0
        // rather than an exception, so a stored zero cannot be told apart from an unreadable
        // value.
        String value = this.underlyingRow.getFieldValueAt(index).trim();
        double result = 0;

        try {
            result = Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final int getIntegerFieldValue(String fieldId) {
        String value = this.underlyingRow.getFieldValue(fieldId).trim();
        int result = 0;

        try {
            // The cast truncates toward zero, so a parsed 12.9 gives 12 and -12.9 gives -12;
            // values beyond int range become Integer.MAX_VALUE or Integer.MIN_VALUE.
            result = (int) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final String getStringFieldValueAt(int index) {
        return this.underlyingRow.getFieldValueAt(index);
    }

    public final void setDisplayOnlyFlag(String fieldId, boolean flag) {
        // Display-only uses a second pair of bits: true sets 0x04 and clears 0x08, and false sets
        // 0x08 and clears 0x04, leaving the hidden bits 0x01 and 0x02 as they were. For flags
        // 0x06, true gives 0x06 and false gives 0x0A.
        int flags = this.underlyingRow.getFlags(fieldId);

        if (flag)
            flags = (flags | 0x04) & ~0x08;
        else
            flags = (flags | 0x08) & ~0x04;

        this.underlyingRow.setFlags(fieldId, flags);
    }

    public final void setDoubleFieldValueAt(int index, double value) {
        // Always two decimal places; the overload with decimalPlaces gives other precisions.
        this.underlyingRow.setFieldValueAt(index, Converter.doubleToString(
                value, 2));
    }

    public final void setDoubleFieldValueAt(int index, double value,
            int decimalPlaces) {
        this.underlyingRow.setFieldValueAt(index, Converter.doubleToString(
                value, decimalPlaces));
    }

    public final void setHiddenFlag(String fieldId, boolean flag) {
        // Same bit rule as setHiddenFlagAt, but the flags are found by field id.
        int flags = this.underlyingRow.getFlags(fieldId);

        if (flag)
            flags = (flags | 0x01) & ~0x02;
        else
            flags = (flags | 0x02) & ~0x01;

        this.underlyingRow.setFlags(fieldId, flags);
    }

    public final float[] getFloatPossibleValues(String fieldId) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValues(fieldId);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToFloatArray(possibleValues);
    }

    public final long[] getLongPossibleValues(String fieldId) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValues(fieldId);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToLongArray(possibleValues);
    }

    public final void setIntegerFieldValue(String fieldId, int value) {
        this.underlyingRow.setFieldValue(fieldId, Converter
                .integerToString(value));
    }

    public final void setStringFieldValueAt(int index, String value) {
        // Null is rejected with a NullPointerException before the wrapped row is touched.
        if (value == null)
            throw new NullPointerException();

        this.underlyingRow.setFieldValueAt(index, value);
    }

    public final String[] getPossibleValuesAt(int index) {
        return getStringPossibleValuesAt(index);
    }

    public final void setDisplayOnlyFlagAt(int index, boolean flag) {
        // Same bit rule as setDisplayOnlyFlag, but the flags are found by column index.
        int flags = this.underlyingRow.getFlagsAt(index);

        if (flag)
            flags = (flags | 0x04) & ~0x08;
        else
            flags = (flags | 0x08) & ~0x04;

        this.underlyingRow.setFlagsAt(index, flags);
    }

    public final double[] getDoublePossibleValuesAt(int index) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValuesAt(index);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToDoubleArray(possibleValues);
    }

    public final String[] getStringPossibleValuesAt(int index) {
        return this.underlyingRow.getPossibleValuesAt(index);
    }

    public final void addIntegerPossibleValueAt(int index, int value) {
        this.underlyingRow.addPossibleValueAt(index, Converter
                .integerToString(value), true);
    }

    public final float getFloatFieldValueAt(int index) {
        String value = this.underlyingRow.getFieldValueAt(index).trim();
        float result = 0;

        try {
            // The parsed double is narrowed to float, which can lose precision, so a parsed 0.1
            // comes back as the nearest float.
            result = (float) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final long getLongFieldValueAt(int index) {
        String value = this.underlyingRow.getFieldValueAt(index).trim();
        long result = 0;

        try {
            // The cast truncates toward zero, and values beyond long range become Long.MAX_VALUE
            // or Long.MIN_VALUE.
            result = (long) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final void setFloatFieldValueAt(int index, float value) {
        // The float is widened to double and formatted by doubleToString to two places, while the
        // three-argument overload uses floatToString.
        this.underlyingRow.setFieldValueAt(index, Converter.doubleToString(
                value, 2));
    }

    public final void setFloatFieldValueAt(int index, float value,
            int decimalPlaces) {
        this.underlyingRow.setFieldValueAt(index, Converter.floatToString(
                value, decimalPlaces));
    }

    public final void setLongFieldValueAt(int index, long value) {
        this.underlyingRow.setFieldValueAt(index, Converter
                .longToString(value));
    }

    public final void setStyleAt(int index, VtiUserExitStyle style) {
        // As in setStyle, a null style is stored as style number 0.
        int styleNumber = (style == null) ? 0 : style.getStyleNumber();

        this.underlyingRow.setStyleNumberAt(index, styleNumber);
    }

    public final void addDoublePossibleValue(String fieldId, double value) {
        // Uses two decimal places by default.
        addDoublePossibleValue(fieldId, value, 2);
    }

    public final void addDoublePossibleValue(String fieldId, double value,
            int decimalPlaces) {
        this.underlyingRow.addPossibleValue(fieldId, Converter.doubleToString(
                value, decimalPlaces), true);
    }

    public final void addFloatPossibleValue(String fieldId, float value) {
        // Uses two decimal places by default.
        addFloatPossibleValue(fieldId, value, 2);
    }

    public final void addFloatPossibleValue(String fieldId, float value,
            int decimalPlaces) {
        this.underlyingRow.addPossibleValue(fieldId, Converter.floatToString(
                value, decimalPlaces), true);
    }

    public final void addLongPossibleValue(String fieldId, long value) {
        this.underlyingRow.addPossibleValue(fieldId, Converter
                .longToString(value), true);
    }

    public final void addStringPossibleValue(String fieldId, String value) {
        this.underlyingRow.addPossibleValue(fieldId, value, true);
    }

    public final double getDoubleFieldValue(String fieldId) {
        String value = this.underlyingRow.getFieldValue(fieldId).trim();
        double result = 0;

        try {
            result = Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final String getFieldValue(String fieldId) {
        return getStringFieldValue(fieldId);
    }

    public final String getStringFieldValue(String fieldId) {
        return this.underlyingRow.getFieldValue(fieldId);
    }

    public final void setDoubleFieldValue(String fieldId, double value) {
        this.underlyingRow.setFieldValue(fieldId, Converter.doubleToString(
                value, 2));
    }

    public final void setDoubleFieldValue(String fieldId, double value,
            int decimalPlaces) {
        this.underlyingRow.setFieldValue(fieldId, Converter.doubleToString(
                value, decimalPlaces));
    }

    public final void setFieldValue(String fieldId, double value) {
        setDoubleFieldValue(fieldId, value);
    }

    public final void setFieldValue(String fieldId, float value) {
        setFloatFieldValue(fieldId, value);
    }

    public final void setFieldValue(String fieldId, int value) {
        setIntegerFieldValue(fieldId, value);
    }

    public final void setFieldValue(String fieldId, long value) {
        setLongFieldValue(fieldId, value);
    }

    public final void clearPossibleValues(String fieldId) {
        // Storing null drops the field's whole list of possible values.
        this.underlyingRow.setPossibleValues(fieldId, null);
    }

    public final int[] getIntegerPossibleValues(String fieldId) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValues(fieldId);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToIntegerArray(possibleValues);
    }

    public final int[] getIntegerPossibleValues(int index) {
        // Although its name has no At suffix, this overload reads the column by index, since its
        // parameter is an int.
        String[] possibleValues = this.underlyingRow
                .getPossibleValuesAt(index);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToIntegerArray(possibleValues);
    }

    public final void setFieldValue(String fieldId, String value) {
        setStringFieldValue(fieldId, value);
    }

    public final void setStringFieldValue(String fieldId, String value) {
        // Same null rule as setStringFieldValueAt.
        if (value == null)
            throw new NullPointerException();

        this.underlyingRow.setFieldValue(fieldId, value);
    }

    public final String[] getPossibleValues(String fieldId) {
        return getStringPossibleValues(fieldId);
    }

    VtiUserExitScreenTableRow(VtiScreenTableRow row) {
        // Rows are wrapped by VtiUserExitScreenTable, both from the table's existing rows and in
        // getNewRow.
        this.underlyingRow = row;
    }

    public final float[] getFloatPossibleValuesAt(int index) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValuesAt(index);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToFloatArray(possibleValues);
    }

    public final long[] getLongPossibleValuesAt(int index) {
        String[] possibleValues = this.underlyingRow
                .getPossibleValuesAt(index);

        if (possibleValues == null)
            return null;

        return VtiUtilities.stringArrayToLongArray(possibleValues);
    }

    public final void addPossibleValueAt(int index, double value) {
        addDoublePossibleValueAt(index, value);
    }

    public final void addPossibleValueAt(int index, float value) {
        addFloatPossibleValueAt(index, value);
    }

    public final void addPossibleValueAt(int index, int value) {
        addIntegerPossibleValueAt(index, value);
    }

    public final void addPossibleValueAt(int index, long value) {
        addLongPossibleValueAt(index, value);
    }

    public final void addPossibleValueAt(int index, String value) {
        addStringPossibleValueAt(index, value);
    }

    public final int getIntegerFieldValueAt(int index) {
        String value = this.underlyingRow.getFieldValueAt(index).trim();
        int result = 0;

        try {
            // The cast truncates toward zero, so a parsed 7.99 gives 7.
            result = (int) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final void setIntegerFieldValueAt(int index, int value) {
        this.underlyingRow.setFieldValueAt(index, Converter
                .integerToString(value));
    }

    public final void addIntegerPossibleValue(String fieldId, int value) {
        this.underlyingRow.addPossibleValue(fieldId, Converter
                .integerToString(value), true);
    }

    public final float getFloatFieldValue(String fieldId) {
        String value = this.underlyingRow.getFieldValue(fieldId).trim();
        float result = 0;

        try {
            // The parsed double is narrowed to float, which can lose precision.
            result = (float) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final long getLongFieldValue(String fieldId) {
        String value = this.underlyingRow.getFieldValue(fieldId).trim();
        long result = 0;

        try {
            // The cast truncates toward zero, so a parsed -3.5 gives -3.
            result = (long) Converter.stringToDouble(value);
        } catch (NumberFormatException e) {
            // Ignore, just return default value of zero.
        }

        return result;
    }

    public final void setFloatFieldValue(String fieldId, float value) {
        // Two decimal places by default.
        this.underlyingRow.setFieldValue(fieldId, Converter.floatToString(
                value, 2));
    }

    public final void setFloatFieldValue(String fieldId, float value,
            int decimalPlaces) {
        this.underlyingRow.setFieldValue(fieldId, Converter.floatToString(
                value, decimalPlaces));
    }

    public final void setLongFieldValue(String fieldId, long value) {
        this.underlyingRow.setFieldValue(fieldId, Converter.longToString(value));
    }
}
