package au.com.velvaza.ecssdk.skydb;

import au.com.velvaza.ecssdk.util.SimplePattern;

/**
 * A row selection criterion based on a column value.
 * <p>Instances of this class are used to filter (i.e. select, update or delete) table rows that meet a
 * criterion. Objects of this class (usually along with {@link SkyDbConditionGroup SkyDbConditionGroup}
 * objects) are typically passed into methods such as
 * {@link SkyDbTable#selectRows( au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
 * au.com.velvaza.ecssdk.skydb.SkyDbSortField ) SkyDbTable.selectRows( SkyDbCriterion, SkyDbSortField )} or
 * {@link SkyDbTable#selectRows( au.com.velvaza.ecssdk.skydb.SkyDbCriterion,
 * au.com.velvaza.ecssdk.skydb.SkyDbSortField[] ) SkyDbTable.selectRows( SkyDbCriterion, SkyDbSortField[] )},
 * which return row
 * iterator objects that allow retrieval of rows from a table.
 *
 * @see SkyDbConditionGroup SkyDbConditionGroup
 * @see SkyDbTable#selectRows(au.com.velvaza.ecssdk.skydb.SkyDbCriterion, au.com.velvaza.ecssdk.skydb.SkyDbSortField)
 * SkyDbTable.selectRows( SkyDbCriterion, SkyDbSortField )
 * @see SkyDbTable#selectRows(au.com.velvaza.ecssdk.skydb.SkyDbCriterion, au.com.velvaza.ecssdk.skydb.SkyDbSortField[])
 * SkyDbTable.selectRows( SkyDbCriterion, SkyDbSortField[] )
 */
public final class SkyDbCondition extends SkyDbCriterion {
    /** Indicates that the condition operator determines if the column contains a value <em>equal</em> to another value, and
     * is {@link #OPERATOR_EQ OPERATOR_EQ}. */
    public static final int EQ = 0;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>not equal</em> to another value,
     * and is {@link #OPERATOR_NE OPERATOR_NE}.
     */
    public static final int NE = 1;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>greater than</em>
     * another value, and is {@link #OPERATOR_GT OPERATOR_GT}.
     */
    public static final int GT = 2;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>less than</em> another value,
     * and is {@link #OPERATOR_LT OPERATOR_LT}.
     */
    public static final int LT = 3;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>greater than or equal to</em>
     * another value, and is {@link #OPERATOR_GE OPERATOR_GE}.
     */
    public static final int GE = 4;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>less than or equal to</em>
     * another value, and is {@link #OPERATOR_LE OPERATOR_LE}.
     */
    public static final int LE = 5;

    /**
     * Indicates that the condition operator determines if a column matches a wildcard expression, and is
     * {@link #OPERATOR_LK OPERATOR_LK}.
     */
    public static final int LK = 6;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> match a wildcard expression, and
     * is {@link #OPERATOR_NL OPERATOR_NL}.
     */
    public static final int NL = 7;

    /**
     * Indicates that the condition operator determines if a column contains a target string, and is
     * {@link #OPERATOR_CS OPERATOR_CS}.
     */
    public static final int CS = 8;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> contain a target string.
     * This operator's equivalent value is {@link #OPERATOR_NC OPERATOR_NC}.
     */
    public static final int NC = 9;

    /**
     * Indicates that the condition operator determines if a column starts with a target string, and is
     * {@link #OPERATOR_SW OPERATOR_SW}.
     */
    public static final int SW = 10;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> start with a target string.
     * This operator's equivalent value is {@link #OPERATOR_NS OPERATOR_NS}.
     */
    public static final int NS = 11;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>equal</em> to another value, and
     * is {@link #EQ EQ}.
     */
    public static final int OPERATOR_EQ = 0;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>not equal</em> to another value,
     * and is {@link #NE NE}.
     */
    public static final int OPERATOR_NE = 1;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>greater than</em>
     * another value, and is {@link #GT GT}.
     */
    public static final int OPERATOR_GT = 2;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>less than</em> another value,
     * and is {@link #LT LT}.
     */
    public static final int OPERATOR_LT = 3;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>greater than or equal to</em>
     * another value, and is {@link #GE GE}.
     */
    public static final int OPERATOR_GE = 4;

    /**
     * Indicates that the condition operator determines if the column contains a value <em>less than or equal to</em>
     * another value, and is {@link #LE LE}.
     */
    public static final int OPERATOR_LE = 5;

    /**
     * Indicates that the condition operator determines if a column matches a wildcard expression, and is
     * {@link #LK LK}.
     */
    public static final int OPERATOR_LK = 6;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> match a wildcard expression, and
     * is {@link #NL NL}.
     */
    public static final int OPERATOR_NL = 7;

    /**
     * Indicates that the condition operator determines if a column contains a target string, and is {@link #CS CS}.
     */
    public static final int OPERATOR_CS = 8;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> contain a target string.
     * This operator's equivalent value is {@link #NC NC}.
     */
    public static final int OPERATOR_NC = 9;

    /**
     * Indicates that the condition operator determines if a column starts with a target string, and is
     * {@link #SW SW}.
     */
    public static final int OPERATOR_SW = 10;

    /**
     * Indicates that the condition operator determines if a column does <em>not</em> start with a target string.
     * This operator's equivalent value is {@link #NS NS}.
     */
    public static final int OPERATOR_NS = 11;

    /** Same as {@link #OPERATOR_EQ OPERATOR_EQ}. */
    public static final int OPERATOR_EQUAL_TO = 0;

    /** Same as {@link #OPERATOR_NE OPERATOR_NE}. */
    public static final int OPERATOR_NOT_EQUAL_TO = 1;

    /** Same as {@link #OPERATOR_GT OPERATOR_GT}. */
    public static final int OPERATOR_GREATER_THAN = 2;

    /** Same as {@link #OPERATOR_LT OPERATOR_LT}. */
    public static final int OPERATOR_LESS_THAN = 3;

    /** Same as {@link #OPERATOR_GE OPERATOR_GE}. */
    public static final int OPERATOR_GREATER_THAN_OR_EQUAL_TO = 4;

    /** Same as {@link #OPERATOR_LE OPERATOR_LE}. */
    public static final int OPERATOR_LESS_THAN_OR_EQUAL_TO = 5;

    /** Same as {@link #OPERATOR_LK OPERATOR_LK}. */
    public static final int OPERATOR_IS_LIKE = 6;

    /** Same as {@link #OPERATOR_NL OPERATOR_NL}. */
    public static final int OPERATOR_IS_NOT_LIKE = 7;

    /** Same as {@link #OPERATOR_CS OPERATOR_CS}. */
    public static final int OPERATOR_CONTAINS = 8;

    /** Same as {@link #OPERATOR_NC OPERATOR_NC}. */
    public static final int OPERATOR_DOES_NOT_CONTAIN = 9;

    /** Same as {@link #OPERATOR_SW OPERATOR_SW}. */
    public static final int OPERATOR_STARTS_WITH = 10;

    /** Same as {@link #OPERATOR_NS OPERATOR_NS}. */
    public static final int OPERATOR_DOES_NOT_START_WITH = 11;

    /**
     * Every field except columnName, operator and value is filled in by prepare(). check() reads
     * these fields, so a condition must be prepared against the table before any row is checked.
     */
    private int decimals;
    private int type;
    private int columnIndex;
    private String columnName;
    private double doubleValue;
    private long longValue;
    private int operator;
    private String likePattern;
    private String value;

    /**
     * Before prepare() this is the text given to the constructor. Afterwards it is the value as
     * formatted for the column, for example truncated for a character column.
     */
    public final String getValue() {
        return value;
    }

    /**
     * Two conditions on the same column conflict unless they have the same operator and an equal
     * value. Conditions on different columns never conflict. Groups use this to decide whether an
     * equality value is really known.
     */
    final boolean conflictsWith(
        SkyDbCriterion criterion
    ) {
        if ((criterion instanceof SkyDbCondition)) {
            SkyDbCondition crit = (SkyDbCondition)criterion;

            if (columnName.equals(crit.columnName)) {
                if ((operator == crit.operator) && value.equals(crit.value))
                    return false;
                return true;
            }

            return false;
        }
        else {
            // Any other kind of criterion decides for itself with the arguments swapped, so a
            // group checks each of its members against this condition.
            return criterion.conflictsWith(this);
        }
    }

    /**
     * Creates a condition based on a column and criterion value. The value is formatted according to the
     * column type when the condition is prepared against a table.
     *
     * @param columnName the name of the column (e.g. field).
     * @param operator the criterion operator.
     * @param value the criterion value.
     * @see #SkyDbCondition(java.lang.String, int, int) SkyDbCondition( String, int, int )
     * @see #SkyDbCondition(java.lang.String, int, long) SkyDbCondition( String, int, long )
     * @see #EQ
     * @see #NE
     * @see #GT
     * @see #LT
     * @see #GE
     * @see #LE
     * @see #LK
     * @see #NL
     */
    public SkyDbCondition(
        String columnName, int operator, String value
    ) {
        // The value is stored as given. Formatting and numeric parsing wait until prepare().
        this.columnName = columnName;
        this.operator = operator;
        this.value = value;
    }

    /**
     * This constructs a SkyDbCondition( String, int, String ) so see
     * {@link #SkyDbCondition(java.lang.String, int, java.lang.String) SkyDbCondition( String, int, String )} for
     * further details.
     *
     * @param columnName the name of the column (field).
     * @param operator the operator for the condition.
     * @param value the value to compare to.
     */
    public SkyDbCondition(
        String columnName, int operator, int value
    ) {
        // The number is turned into text so that all constructors share one path. It is later
        // formatted for the column like any string value.
        this(columnName, operator, SkyDbUtilities.integerToString(value));
    }

    /**
     * This constructs a SkyDbCondition( String, int, String ) so see
     * {@link #SkyDbCondition(java.lang.String, int, java.lang.String) SkyDbCondition( String, int, String )} for
     * further details.
     *
     * @param columnName the name of the column (field).
     * @param operator the operator for the condition.
     * @param value the value to compare to.
     */
    public SkyDbCondition(
        String columnName, int operator, long value
    ) {
        this(columnName, operator, SkyDbUtilities.longToString(value));
    }

    final void prepare(
        SkyDbTable table
    ) throws SkyDbException {
        // Unknown operator codes are rejected here, before the table is consulted, so check()
        // never sees one. The short operator constants and their long-name aliases share the same
        // codes.
        switch (operator) {
            case OPERATOR_EQUAL_TO:
            case OPERATOR_CONTAINS:
            case OPERATOR_DOES_NOT_CONTAIN:
            case OPERATOR_DOES_NOT_START_WITH:
            case OPERATOR_GREATER_THAN:
            case OPERATOR_GREATER_THAN_OR_EQUAL_TO:
            case OPERATOR_LESS_THAN:
            case OPERATOR_LESS_THAN_OR_EQUAL_TO:
            case OPERATOR_NOT_EQUAL_TO:
            case OPERATOR_STARTS_WITH:
                break;
            case OPERATOR_IS_LIKE:
            case OPERATOR_IS_NOT_LIKE:
                // The pattern is taken from the raw value before formatting, so it is never
                // truncated to the column length. '*' and '?' become '%' and '_', the wildcards
                // passed to SimplePattern. A '%' or '_' already in the value also acts as a
                // wildcard.
                likePattern = value;
                likePattern = likePattern.replace('*', '%');
                likePattern = likePattern.replace('?', '_');
                break;
            default:
            throw new SkyDbException(14,
                "!ECSSDK_MSGFMT_SKYDB_INVALID_OPERATOR");
        }

        SkyDbColumn[] cols = table.getColumns();

        columnIndex = -1;
        int i = cols.length;
        // The scan runs from the last column down, so if two columns share a name the later one is
        // used.
        while (i-- > 0) {
            if (cols[i].getName().equals(columnName)) {
                columnIndex = i;
                break;
            }
        }

        // An unknown column name fails preparation, and the error carries both the column and
        // table names.
        if (columnIndex < 0) {
            throw new SkyDbException(3,
                "!ECSSDK_MSGFMT_SKYDB_COLUMN_NOT_FOUND",
                columnName, table.getName());
        }

        type = cols[columnIndex].getType();
        decimals = cols[columnIndex].getDecimals();

        // value is overwritten with the formatted text. Numeric input that cannot be parsed or
        // does not fit the column raises a SkyDbException here.
        value = cols[columnIndex].format(value);

        // Numeric targets are parsed once here, so check() compares numbers for each row instead
        // of reparsing the condition value. Whichever of longValue or doubleValue does not match
        // the column's decimals keeps its previous value.
        switch (type) {
        case SkyDbColumn.TYPE_NUMERIC:
            if (decimals == 0)
                longValue = SkyDbUtilities.stringToLong(value);
            else
                doubleValue = SkyDbUtilities.stringToDouble(value);
            break;
        }
    }

    /**
     * Gets the column name that this criteria applies to.
     *
     * @return the column name that this criteria applies to.
     */
    public final String getColumnName() {
        return columnName;
    }

    /**
     * Gets the integer value represented in this condition.
     *
     * @return the integer value represented in this condition.
     */
    public final int getIntValue() {
        // Parses value on every call instead of using the numbers parsed in prepare().
        return SkyDbUtilities.stringToInteger(value);
    }

    final String getKnownValue(
        String columnName
    ) {
        // Only an equality condition on the named column pins that column to a single value. Every
        // other case reports null.
        return (this.columnName.equals(columnName) && (operator == OPERATOR_EQ))
            ? value
            : null;
    }

    /**
     * Gets the long (integer) value represented in this condition.
     *
     * @return the long (integer) value represented in this condition.
     */
    public final long getLongValue() {
        return SkyDbUtilities.stringToLong(value);
    }

    /**
     * Gets the operator that will be used to filter.
     *
     * @return the operator for this condition. This can be one of the following:
     *
     * <ul>
     * <li>{@link #OPERATOR_EQ OPERATOR_EQ}, indicates that the condition operator
     *     determines if the column contains a value <em>equal</em> to another value.</li>
     * <li>{@link #OPERATOR_NE OPERATOR_NE}, indicates that the condition operator
     *     determines if the column contains a value <em>not equal</em> to another value.</li>
     * <li>{@link #OPERATOR_GT OPERATOR_GT}, indicates that the condition operator
     *     determines if the column contains a value <em>greater than</em> another value.</li>
     * <li>{@link #OPERATOR_LT OPERATOR_LT}, indicates that the condition operator
     *     determines if the column contains a value <em>less than</em> another value.</li>
     * <li>{@link #OPERATOR_GE OPERATOR_GE}, indicates that the condition operator
     *     determines if the column contains a value <em>greater than or equal to</em> another value.</li>
     * <li>{@link #OPERATOR_LE OPERATOR_LE}, indicates that the condition operator
     *     determines if the column contains a value <em>less than or equal to</em> another value.</li>
     * <li>{@link #OPERATOR_LK OPERATOR_LK}, indicates that the condition operator
     *     determines if a column matches a wildcard expression.</li>
     * <li>{@link #OPERATOR_NL OPERATOR_NL}, indicates that the condition operator
     *     determines if a column does <em>not</em> match a wildcard expression.</li>
     * <li>{@link #OPERATOR_CS OPERATOR_CS}, indicates that the condition operator
     *     determines if a column contains a target string.</li>
     * <li>{@link #OPERATOR_NC OPERATOR_NC}, indicates that the condition operator
     *     determines if a column does <em>not</em> contain a target string.</li>
     * <li>{@link #OPERATOR_SW OPERATOR_SW}, indicates that the condition operator
     *     determines if a column starts with a target string.</li>
     * <li>{@link #OPERATOR_NS OPERATOR_NS}, indicates that the condition operator
     *     determines if a column does <em>not</em> start with a target string.</li>
     * </ul>
     *
     * @see #SkyDbCondition(java.lang.String, int, java.lang.String) SkyDbCondition( String, int, String )
     * @see #SkyDbCondition(java.lang.String, int, int) SkyDbCondition( String, int, int )
     * @see #SkyDbCondition(java.lang.String, int, long) SkyDbCondition( String, int, long )
     */
    public final int getOperator() {
        return operator;
    }

    /**
     * Returns the string value represented in this condition.
     *
     * @return the string value represented in this condition.
     */
    public final String getStringValue() {
        return value;
    }

    /**
     * Requires prepare(). The row value is read by the column index found there, and numeric
     * comparisons use the parsed target.
     */
    final int check(
        SkyDbRow row
    ) {
        String val = row.getValue(columnIndex);

        boolean isTrue;

        switch (type) {
        case SkyDbColumn.TYPE_NUMERIC:
            if (decimals == 0) {
                long num = 0L;
                try {
                    // A row value that does not parse is compared as zero, so it matches a target
                    // of 0 rather than being excluded.
                    num = SkyDbUtilities.stringToLong(val.trim());
                } catch (NumberFormatException e) {
                    ;
                }

                switch (operator) {
                    case OPERATOR_EQUAL_TO: isTrue = (num == longValue); break;
                    case OPERATOR_GREATER_THAN: isTrue = (num > longValue); break;
                    case OPERATOR_GREATER_THAN_OR_EQUAL_TO: isTrue = (num >= longValue); break;
                    case OPERATOR_LESS_THAN: isTrue = (num < longValue); break;
                    case OPERATOR_LESS_THAN_OR_EQUAL_TO: isTrue = (num <= longValue); break;
                    // On numeric columns the negative text operators all mean not-equal. Like,
                    // contains and starts-with fall through to equality below.
                    case OPERATOR_NOT_EQUAL_TO: case OPERATOR_DOES_NOT_CONTAIN:
                    case OPERATOR_DOES_NOT_START_WITH: case OPERATOR_IS_NOT_LIKE: isTrue = (num != longValue); break;
                    default: isTrue = (num == longValue); break;
                }
            }
            else {
                double num = 0.0;
                try {
                    num = SkyDbUtilities.stringToDouble(val.trim());
                } catch (NumberFormatException e) {
                    ;
                }

                switch (operator) {
                    case OPERATOR_EQUAL_TO: isTrue = (num == doubleValue); break;
                    case OPERATOR_GREATER_THAN: isTrue = (num > doubleValue); break;
                    case OPERATOR_GREATER_THAN_OR_EQUAL_TO: isTrue = (num >= doubleValue); break;
                    case OPERATOR_LESS_THAN: isTrue = (num < doubleValue); break;
                    case OPERATOR_LESS_THAN_OR_EQUAL_TO: isTrue = (num <= doubleValue); break;
                    case OPERATOR_NOT_EQUAL_TO: case OPERATOR_DOES_NOT_CONTAIN:
                    case OPERATOR_DOES_NOT_START_WITH: case OPERATOR_IS_NOT_LIKE: isTrue = (num != doubleValue); break;
                    default: isTrue = (num == doubleValue); break;
                }
            }
            break;
        default:
            switch (operator) {
                case OPERATOR_EQUAL_TO: isTrue = val.equals(value); break;
                // Character ordering is String.compareTo, which compares UTF-16 code units. So
                // "10" sorts before "9", and uppercase sorts before lowercase.
                case OPERATOR_GREATER_THAN: isTrue = (val.compareTo(value) > 0); break;
                case OPERATOR_GREATER_THAN_OR_EQUAL_TO: isTrue = (val.compareTo(value) >= 0); break;
                case OPERATOR_LESS_THAN: isTrue = (val.compareTo(value) < 0); break;
                case OPERATOR_LESS_THAN_OR_EQUAL_TO: isTrue = (val.compareTo(value) <= 0); break;
                case OPERATOR_NOT_EQUAL_TO: isTrue = !val.equals(value); break;
                case OPERATOR_IS_LIKE:
                    // likePattern is set in prepare() for these two operators only.
                    isTrue = SimplePattern.matches(likePattern, '%', '_', val);
                    break;
                case OPERATOR_IS_NOT_LIKE:
                    isTrue = !SimplePattern.matches(likePattern, '%', '_', val);
                    break;
                // Contains and starts-with use the formatted value, so a target longer than the
                // column has already been cut to the column length.
                case OPERATOR_CONTAINS: isTrue = (val.indexOf(value) >= 0); break;
                case OPERATOR_DOES_NOT_CONTAIN: isTrue = (val.indexOf(value) < 0); break;
                case OPERATOR_STARTS_WITH: isTrue = val.startsWith(value); break;
                case OPERATOR_DOES_NOT_START_WITH: isTrue = !val.startsWith(value); break;
                default: isTrue = val.equals(value); break;
            }
            break;
        }

        return isTrue ? RESULT_PASSED : RESULT_FAILED; 
    }
}
