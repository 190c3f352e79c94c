package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class holds several static helper methods for VTI functionality.
 */
public final class VtiUtilities {

    /**
     * Makes a copy of the hashtable given, copying the references of all non-null values contained in the original.
     * @param h     The original hashtable.
     * @return      The copied hashtable.
     */
    public static final Hashtable cloneHashtable(Hashtable h) {

        // Shallow copy: the new table shares its keys and values with the original. A null h
        // throws NullPointerException at h.keys().
        Hashtable clone = new Hashtable();
        Enumeration e = h.keys();
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            Object value = h.get(key);
            if (value != null) {
                clone.put(key, value);
            }
        }

        return clone;
    }

    /**
     * Generates a screen table field ID from the four numbers given, each padded to at least two digits.
     * @param buttonLine    The first number of the ID.
     * @param line          The second number of the ID.
     * @param instruction   The third number of the ID.
     * @param systemId      The fourth number of the ID.
     * @return              The field ID generated.
     */
    public static final String makeScreenTableFieldId(int buttonLine, int line, int instruction, int systemId) {

        StringBuffer sb = new StringBuffer();

        sb.append("$TB_");
        // Numbers below 10 get one leading zero and larger numbers are appended unchanged. For
        // example, (1, 12, 3, 100) gives "$TB_01_12_03_100".
        sb.append(buttonLine < 10 ? "0" : "");
        sb.append(buttonLine);
        sb.append("_");
        sb.append(line < 10 ? "0" : "");
        sb.append(line);
        sb.append("_");
        sb.append(instruction < 10 ? "0" : "");
        sb.append(instruction);
        sb.append("_");
        sb.append(systemId < 10 ? "0" : "");
        sb.append(systemId);

        return sb.toString();
    }

    /**
     * Converts all values in the String array given to integers and returns these in an array.
     * If a value cannot be converted to an integer, a value of zero (0) is assigned to that item.
     * @param strings   The array of values to convert.
     * @return          The converted values.
     */
    public static final int[] stringArrayToIntegerArray(String[] strings) {

        int[] integers = new int[strings.length];
        int i = strings.length;
        // Filled from the last element down; each slot is independent, so the order has no effect.
        // A value is tried as given and then trimmed, so " 42 " still yields 42 if the converter
        // rejects blanks. Anything still unparsable becomes 0, the same result as a real "0".
        while (i-- > 0) {
            try {
                integers[i] = Converter.stringToInteger(strings[i]);
            }
            catch (NumberFormatException e1) {
                try {
                    integers[i] = Converter.stringToInteger(strings[i].trim());
                }
                catch (NumberFormatException e2) {
                    integers[i] = 0;
                }
            }
        }

        return integers;
    }

    /**
     * Converts all values in the String array given to longs and returns these in an array.
     * If a value cannot be converted to a long, a value of zero (0) is assigned to that item.
     * @param strings   The array of values to convert.
     * @return          The converted values.
     */
    public static final long[] stringArrayToLongArray(String[] strings) {

        long[] longs = new long[strings.length];
        int i = strings.length;
        // Same rule as the integer conversion: try as given, then trimmed, then 0.
        while (i-- > 0) {
            try {
                longs[i] = Converter.stringToLong(strings[i]);
            }
            catch (NumberFormatException e1) {
                try {
                    longs[i] = Converter.stringToLong(strings[i].trim());
                }
                catch (NumberFormatException e2) {
                    longs[i] = 0;
                }
            }
        }

        return longs;
    }

    /**
     * Converts all values in the String array given to floats and returns these in an array.
     * If a value cannot be converted to a float, a value of zero (0) is assigned to that item.
     * @param strings   The array of values to convert.
     * @return          The converted values.
     */
    public static final float[] stringArrayToFloatArray(String[] strings) {

        float[] floats = new float[strings.length];
        int i = strings.length;
        // Same rule as the integer conversion: try as given, then trimmed, then 0F.
        while (i-- > 0) {
            try {
                floats[i] = Converter.stringToFloat(strings[i]);
            }
            catch (NumberFormatException e1) {
                try {
                    floats[i] = Converter.stringToFloat(strings[i].trim());
                }
                catch (NumberFormatException e2) {
                    floats[i] = 0F;
                }
            }
        }

        return floats;
    }

    /**
     * Converts all values in the String array given to doubles and returns these in an array.
     * If a value cannot be converted to a double, a value of zero (0) is assigned to that item.
     * @param strings   The array of values to convert.
     * @return          The converted values.
     */
    public static final double[] stringArrayToDoubleArray(String[] strings) {

        double[] doubles = new double[strings.length];
        int i = strings.length;
        // Same rule as the integer conversion: try as given, then trimmed, then 0D.
        while (i-- > 0) {
            try {
                doubles[i] = Converter.stringToDouble(strings[i]);
            }
            catch (NumberFormatException e1) {
                try {
                    doubles[i] = Converter.stringToDouble(strings[i].trim());
                }
                catch (NumberFormatException e2) {
                    doubles[i] = 0D;
                }
            }
        }

        return doubles;
    }

    /**
     * Clones each <code>VtiScreenLine</code> in the array given and returns an array of the clones made.
     * @param screenLines   The array of <code>VtiScreenLine</code> instances to clone.
     * @return              The array of cloned <code>VtiScreenLine</code> instances.
     */
    public static final VtiScreenLine[] cloneScreenLines(VtiScreenLine[] screenLines) {

        VtiScreenLine[] cloned = new VtiScreenLine[screenLines.length];

        // Each clone goes to the same index as its source; a null element throws
        // NullPointerException.
        int i = cloned.length;
        while (i-- > 0) {
            cloned[i] = screenLines[i].makeClone();
        }

        return cloned;
    }

    /**
     * Clones each <code>VtiScreenTable</code> in the array given and returns an array of the clones made.
     * @param screenTables  The array of <code>VtiScreenTable</code> instances to clone.
     * @return              The array of cloned <code>VtiScreenTable</code> instances.
     */
    public static final VtiScreenTable[] cloneScreenTables(VtiScreenTable[] screenTables) {

        VtiScreenTable[] cloned = new VtiScreenTable[screenTables.length];

        // Each clone goes to the same index as its source; a null element throws
        // NullPointerException.
        int i = cloned.length;
        while (i-- > 0) {
            cloned[i] = screenTables[i].makeClone();
        }

        return cloned;
    }

    /**
     * Clones each <code>VtiFunctionKey</code> in the array given and returns an array of the clones made.
     * @param functionKeys  The array of <code>VtiFunctionKey</code> instances to clone.
     * @return              The array of cloned <code>VtiFunctionKey</code> instances.
     */
    public static final VtiFunctionKey[] cloneFunctionKeys(VtiFunctionKey[] functionKeys) {

        VtiFunctionKey[] cloned = new VtiFunctionKey[functionKeys.length];

        // Each clone goes to the same index as its source; a null element throws
        // NullPointerException.
        int i = cloned.length;
        while (i-- > 0) {
            cloned[i] = functionKeys[i].makeClone();
        }

        return cloned;
    }

    /**
     * Clones the <code>VtiHeaderInfo</code> instance given and returns the clone made.
     * @param headerInfo    The <code>VtiHeaderInfo</code> instance to clone.
     * @return              The cloned <code>VtiHeaderInfo</code> instance.
     */
    public static final VtiHeaderInfo cloneHeaderInfo(VtiHeaderInfo headerInfo) {
        return headerInfo.makeClone();
    }

    /**
     * Sorts the array of <code>VtiScreenLine</code> instances given to be in screen line position order (line, then column).
     * @param lines The array of <code>VtiScreenLine</code> instances.
     */
    public static final void sortScreenLines(VtiScreenLine[] lines) {

        VtiScreenLine temp = null;

        // Bubble sort in place. After pass i the last i entries are in their final places, so the
        // inner loop stops at length - i. Swapping only when the position is strictly greater
        // keeps lines with equal line and column in their original order. For example, (line 2,
        // col 5), (1, 9), (1, 3) ends as (1, 3), (1, 9), (2, 5).
        for (int i = 1; i < lines.length; i++) {
            for (int j = 0; j < (lines.length - i); j++) {
                if ((lines[j].getLine() > lines[j + 1].getLine()) ||
                        ((lines[j].getLine() == lines[j + 1].getLine()) &&
                                (lines[j].getStartColumn() > lines[j + 1].getStartColumn()))) {
                    temp = lines[j + 1];
                    lines[j + 1] = lines[j];
                    lines[j] = temp;
                }
            }
        }
    }

    /**
     * Returns the <code>VtiScreenTable</code> instance contained within the array of tables given that
     * has a table ID matching the table ID given.  If there is no table contained within the array that
     * matches the table ID given, <code>null</code> is returned.
     * @param screenTables  The array of <code>VtiScreenTable</code> instances.
     * @param tableId       The table ID to find the table for.
     * @return              The matching <code>VtiScreenTable</code> instance, or <code>null</code>.
     */
    public static final VtiScreenTable getScreenTable(VtiScreenTable[] screenTables, String tableId) {

        int i = screenTables.length;
        // Searched from last to first, so if several tables share an ID the one with the highest
        // index is returned. A null tableId never matches, since String.equals(null) is false.
        while (i-- > 0) {

            if ((screenTables[i].getTableId()).equals(tableId)) {
                return screenTables[i];
            }
        }

        return null;
    }

    /**
     * Returns the <code>VtiScreenTable</code> instance contained within the array of tables given that
     * has a table number matching the table number given.  If there is no table contained within the
     * array that matches the table number given, <code>null</code> is returned.
     * @param screenTables  The array of <code>VtiScreenTable</code> instances.
     * @param tableNumber   The table number to find the table for.
     * @return              The matching <code>VtiScreenTable</code> instance, or <code>null</code>.
     */
    public static final VtiScreenTable getScreenTable(VtiScreenTable[] screenTables, int tableNumber) {

        int i = screenTables.length;
        // Same last-to-first order: if table numbers repeat, the highest index wins.
        while (i-- > 0) {

            if (screenTables[i].getTableNumber() == tableNumber) {
                return screenTables[i];
            }
        }

        return null;
    }

    /**
     * Returns the <code>VtiFunction</code> instance contained within the array of functions given that
     * has a function ID matching the function ID given.  If there is no function contained within the
     * array that matches the function ID given, <code>null</code> is returned.
     * @param functions     The array of <code>VtiFunction</code> instances.
     * @param functionId    The function ID to find the function for.
     * @return              The matching <code>VtiFunction</code> instance, or <code>null</code>.
     */
    public static final VtiFunction getFunction(VtiFunction[] functions, String functionId) {

        int i = functions.length;
        // Same last-to-first order as the lookups above. A null functionId never matches.
        while (i-- > 0) {

            if ((functions[i].getFunctionId()).equals(functionId)) {
                return functions[i];
            }
        }

        return null;
    }

    /**
     * Returns the <code>VtiScreenLine</code> instance contained within the array of lines given that has
     * a field ID matching the field ID given.  If there is no line contained within the array that matches
     * the field ID given, <code>null</code> is returned.
     * @param screenLines   The array of <code>VtiScreenLine</code> instances.
     * @param fieldId       The field ID to find the line for.
     * @return              The matching <code>VtiScreenLine</code> instance, or <code>null</code>.
     */
    public static final VtiScreenLine getScreenLine(VtiScreenLine[] screenLines, String fieldId) {

        int i = screenLines.length;
        // Searched from last to first, so if field IDs repeat, the highest index wins. A null
        // fieldId never matches.
        while (i-- > 0) {

            if ((screenLines[i].getFieldId()).equals(fieldId)) {
                return screenLines[i];
            }
        }

        return null;
    }

    /**
     * Sets the <code>VtiScreenLine</code> instances in the array given using the values given,
     * in order of array position.
     * @param screenLines   The array of <code>VtiScreenLine</code> instances to set values for.
     * @param values        The array of values to apply.
     */
    public static final void setScreenLineFieldValues(VtiScreenLine[] screenLines, String[] values) {

        // values needs at least as many entries as screenLines, or ArrayIndexOutOfBoundsException
        // is thrown. Extra values are ignored.
        for (int i = 0; i < screenLines.length; i++) {
            screenLines[i].setFieldValue(values[i]);
        }
    }

    /**
     * Returns an array of values for each <code>VtiScreenLine</code> instance contained within the
     * array given, in order of array position.
     * @param screenLines   The array of <code>VtiScreenLine</code> instances.
     * @return              The array of values.
     */
    public static final String[] getScreenLineFieldValues(VtiScreenLine[] screenLines) {

        String[] values = new String[screenLines.length];

        int i = screenLines.length;
        while (i-- > 0) {
            // The result has the same length and order as the input.
            values[i] = screenLines[i].getFieldValue();
        }

        return values;
    }

    /**
     * Returns <code>true</code> if the return code held by the handle given is set, i.e. it is neither
     * empty nor made up of zeros and blanks only.
     * @param handle    The handle holding the return code.
     * @return          <code>true</code> if the return code is set, otherwise <code>false</code>.
     */
    public static final boolean returnCodeSet(StringHandle handle) {
        return returnCodeSet(handle.get());
    }

    public static final boolean returnCodeSet(String value) {

        // A null or empty value is never a set return code.
        if ((value == null) || (value.equals(""))) {
            return false;
        }

        // Zeros become blanks, and trim then strips blanks and any other characters up to U+0020.
        // So "0000", "0 00" and " 0 " count as not set, while "0010" or "E1" count as set.
        if ((value.replace('0', ' ')).trim().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Returns <code>true</code> if the value given is a valid IP address specified in raw format - e.g. 192.168.80.1,
     * otherwise <code>false</code> is returned.  Note that this approach specifically returns <code>false</code> for
     * a lookup name; e.g. <code>www.host.example</code>.
     *
     * @param value The value to check.
     * @return      If the value is a valid IP address in raw format, <code>true</code> is returned, otherwise
     *              <code>false</code>.
     */
    public static final boolean isRawIpAddress(String value) {

        // This test is based upon the presence of four numbers separated by periods (.)
        // e.g. 192.168.80.1

        StringTokenizer st = new StringTokenizer(value, ".");
        int tokens = st.countTokens();

        if (tokens != 4) {
            return false;
        }

        // Check that all tokens are integers, and have a numeric range of 0 to 255
        int iToken = 0;
        int cToken = 0;
        String strToken = null;

        // The token count is known to be four here, so this loop reads each token exactly once.
        // Integer.parseInt reads decimal, so "010" passes as 10, while "256" or "a" fails.
        do {
            strToken = st.nextToken();
            try {
                iToken = Integer.parseInt(strToken);
                if ((iToken < 0) || (iToken > 255)) {
                    return false;
                }
            }
            catch (NumberFormatException e) {
                return false;
            }
        } while (++cToken < 4);

        return true;
    }
}
