package au.com.velvaza.ecssdk.skydb;

/**
 * A table selection criterion.
 *
 * @see SkyDbConditionGroup
 */
public abstract class SkyDbCriterion {
    /** Indicates that the selection criterion or group has a result that is unknown. */
    public static final int RESULT_UNKNOWN = 0;

    /** Indicates that the selection criterion or group has a result that is false. */
    public static final int RESULT_FAILED = 1;

    /** Indicates that the selection criterion or group has a result that is true. */
    public static final int RESULT_PASSED = 2;

    abstract boolean conflictsWith(
        SkyDbCriterion criterion
    );

    abstract void prepare(
        SkyDbTable table
    ) throws SkyDbException;

    /**
     * Returns the one value the column must hold in every passing row, or null when there is none.
     */
    abstract String getKnownValue(
        String columnName
    );

    /**
     * The implementations here return only RESULT_PASSED or RESULT_FAILED.
     */
    abstract int check(
        SkyDbRow row
    );
}
