package au.com.velvaza.ecssdk.skydb;

/**
 * A database table column.
 *
 * <p>SkyDB supports the following column data types.</p>
 *
 * <ol type="1">
 * <li>A character string type called <code>CHARACTER</code>
 * (represented by {@link #TYPE_CHARACTER TYPE_CHARACTER}).
 * Character columns can contain any type of textual information. Most data can be represented by character
 * columns.</li>
 * <li>A numeric type called <code>NUMERIC</code> (represented by
 * {@link #TYPE_NUMERIC TYPE_NUMERIC}).
 * Numeric columns can contain any numeric value.</li>
 * </ol>
 *
 * <p>Numeric columns are created with a specific number of <em>decimal places</em> (<em>decimals</em>) that are
 * always stored. Integer columns have zero <em>decimals</em>.</p>
 *
 * <p>When rows are inserted or updated, data destined for numeric columns is always validated to ensure
 * that the data would fit in that column. For example, an integer column with five characters in
 * length could only store integer values between <code>-9999</code> and <code>99999</code>. An operation that
 * attempts to store a value outside of this range will fail with a {@link SkyDbException SkyDbException}
 * to prevent incorrect results.</p>
 *
 * <p>Character columns do not have <em>decimals</em>, however they do have a maximum <em>length</em> (i.e.
 * the maximum number of characters). <em>Length</em> is enforced by <em>truncating</em> data that is
 * destined for those columns. For example, if the maximum <em>length</em> of a column is five characters,
 * attempting to store the string <code>123456</code> results in the string value <code>12345</code> being stored.
 * No exceptions are raised in this case.</p>
 */
public final class SkyDbColumn {
    /**
     * Indicates that a column type is character.
     *
     * <p>Character columns can store character (e.g. text) data.</p>
     */
    public static final int TYPE_CHARACTER = 1;

    /**
     * Indicates that a column type is numeric.
     *
     * <p>Numeric columns can store integer or decimal numerical data.</p>
     */
    public static final int TYPE_NUMERIC = 2;

    private int decimals;
    private int length;
    private String name;
    private int type;

    /**
     * Formats a value with this column's own name, type, length and decimals. See the static
     * overload for the rules.
     */
    final String format(
        String value
    ) throws SkyDbException {
        return format(value, name, type, length, decimals);
    }

    /**
     * Returns the value as it should be stored in a column of the given type. Numeric input is
     * parsed and rewritten, and fails when it is invalid or too long. Any type other than
     * TYPE_NUMERIC is treated as character data and truncated.
     */
    static final String format(
        String value, String name, int type, int length, int decimals
    ) throws SkyDbException {
        switch (type) {
        case TYPE_NUMERIC:
            // Numeric input must not be null, because trim() is called on it. Surrounding blanks
            // are ignored.
            value = value.trim();
            // Blank numeric input is stored as zero rather than rejected.
            if (value.length() == 0)
                value = "0";
            boolean formatError = false;
            if (decimals == 0) {
                long num = 0L;
                try {
                    num = SkyDbUtilities.stringToLong(value);
                } catch (NumberFormatException e) {
                    formatError = true;
                }
                if (!formatError) {
                    // The length check runs on the rewritten text, not on the input, so the sign
                    // character counts. With length 5 the range is -9999 to 99999.
                    value = SkyDbUtilities.longToString(num);
                    if (value.length() > length)
                        formatError = true;
                }
            }
            else {
                double num = 0.0;
                try {
                    num = SkyDbUtilities.stringToDouble(value);
                } catch (NumberFormatException e) {
                    formatError = true;
                }
                if (!formatError) {
                    // The length limit applies to the text produced for the column's decimals, not
                    // to the input.
                    value = SkyDbUtilities.doubleToString(num, decimals);
                    if (value.length() > length)
                        formatError = true;
                }
            }
            // Parse failures and overlong results raise the same error. The value reported is the
            // trimmed input after a parse failure, or the rewritten text when it is too long.
            if (formatError) {
                throw new SkyDbException(4, "!ECSSDK_MSGFMT_SKYDB_DATA_FORMAT_ERROR",
                    name, value);
            }
            break;
        default:
            // Null becomes an empty string. Longer text is cut to length characters without an
            // error.
            if (value == null)
                value = "";
            else if (value.length() > length)
                value = value.substring(0, length);
            break;
        }
        return value;
    }

    /**
     * Creates a new column.
     *
     * @param name the name of the column.
     * @param type the type of the column. This can be either {@link #TYPE_CHARACTER TYPE_CHARACTER} or
     * {@link #TYPE_NUMERIC TYPE_NUMERIC}.
     * @param length the total number of characters in this column. In most cases, this is the total number of
     * digits in the case of a numeric column, or the total number of text characters in the case of a character
     * column.
     * @param decimals the number of decimals in this column.
     */
    public SkyDbColumn(
        String name, int type, int length, int decimals
    ) {
        this.name = name;
        this.type = type;
        this.length = length;
        this.decimals = decimals;
    }

    /**
     * Returns the number of decimals in this column.
     *
     * @return the number of decimals in this column.
     *
     * @see #SkyDbColumn(java.lang.String, int, int, int) SkyDbColumn( String, int, int, int )
     */
    public final int getDecimals() {
        return decimals;
    }

    /**
     * Returns the total length (number of characters) in this column.
     *
     * @return the total length (number of characters) in this column.
     *
     * @see #SkyDbColumn(java.lang.String, int, int, int) SkyDbColumn( String, int, int, int )
     */
    public final int getLength() {
        return length;
    }

    /**
     * Returns the name of this column.
     *
     * @return the name of this column.
     *
     * @see #SkyDbColumn(java.lang.String, int, int, int) SkyDbColumn( String, int, int, int )
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the data type of this column.
     *
     * @return the data type of this column.
     *
     * @see #SkyDbColumn(java.lang.String, int, int, int) SkyDbColumn( String, int, int, int )
     * @see #TYPE_CHARACTER TYPE_CHARACTER
     * @see #TYPE_NUMERIC TYPE_NUMERIC
     */
    public final int getType() {
        return type;
    }
}
