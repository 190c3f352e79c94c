package au.com.velvaza.ecssdk.skydb;

/**
 * A group of row selection criteria.
 * <p>A row passes the group either when all of its criteria are met (match all) or when at least one of them is
 * met. An empty group passes every row. Groups can be nested to build more complex criteria.</p>
 *
 * @see SkyDbCondition
 */
public final class SkyDbConditionGroup extends SkyDbCriterion {
    private SkyDbCriterion[] criteria;
    private boolean matchAllFlag;

    /**
     * Removes a criterion from the set of conditions for this group of criteria.
     * @param criterion the criterion to remove.
     */
    public final void removeCriterion(
        SkyDbCriterion criterion
    ) {
        // Matches by identity, not equals(), and removes every occurrence. After each removal the
        // scan continues downward, and entries below i keep their positions in the shorter array.
        int i = criteria.length;
        while (i-- > 0) {
            if (criteria[i] == criterion) {
                SkyDbCriterion[] copy = new SkyDbCriterion[criteria.length - 1];

                int m = 0;
                int j = criteria.length;
                for (int k = 0; k < j; k++) {
                    if (k != i)
                        copy[m++] = criteria[k];
                }

                criteria = copy;
            }
        }
    }

    final boolean conflictsWith(
        SkyDbCriterion criterion
    ) {
        // The group conflicts as soon as any member conflicts. An empty group never conflicts.
        int i = criteria.length;
        while (i-- > 0) {
            if (criteria[i].conflictsWith(criterion))
                return true;
        }

        return false;
    }

    /**
     * This constructs a SkyDbConditionGroup( SkyDbCriterion[], boolean ) with an empty array of
     * SkyDbCriterion so see {@link #SkyDbConditionGroup(au.com.velvaza.ecssdk.skydb.SkyDbCriterion[], boolean)
     * SkyDbConditionGroup( SkyDbCriterion[], boolean )} constructor for further details.
     *
     * @param matchAllFlag the type of match to perform.
     */
    public SkyDbConditionGroup(
        boolean matchAllFlag
    ) {
        criteria = new SkyDbCriterion[0];
        this.matchAllFlag = matchAllFlag;
    }

    /**
     * This constructs a SkyDbConditionGroup( SkyDbCriterion[], boolean ) with a SkyDbCriterion object so see
     * {@link #SkyDbConditionGroup(au.com.velvaza.ecssdk.skydb.SkyDbCriterion[], boolean) SkyDbConditionGroup(
     * SkyDbCriterion[], boolean )} constructor for further details.
     *
     * @param criterion a selection criterion. A selection criterion can also be a SkyDbConditionGroup object for
     * further grouping.
     * @param matchAllFlag makes no difference to the result while the group holds a single SkyDbCriterion.
     */
    public SkyDbConditionGroup(
        SkyDbCriterion criterion, boolean matchAllFlag
    ) {
        criteria = new SkyDbCriterion[] { criterion };
        this.matchAllFlag = matchAllFlag;
    }

    /**
     * Creates a group of selection criteria.
     *
     * @param criteria an array of selection criteria. A selection criterion can also be a SkyDbConditionGroup object
     * for further grouping.
     * @param matchAllFlag true specifies that all of the criteria must be met to select a row; false specifies that all
     * criteria aren't required to be met and that at least one of them must be met to select a row.
     * @see #SkyDbConditionGroup(boolean) SkyDbConditionGroup( boolean )
     */
    public SkyDbConditionGroup(
        SkyDbCriterion[] criteria, boolean matchAllFlag
    ) {
        // The caller's array is stored as is, and getCriteria() returns this same array.
        this.criteria = criteria;
        this.matchAllFlag = matchAllFlag;
    }

    final void prepare(
        SkyDbTable table
    ) throws SkyDbException {
        int i = 0;
        int j = criteria.length;
        // Members are prepared in order. If one fails, the members before it stay prepared.
        while (i < j)
            criteria[i++].prepare(table);
    }

    /**
     * Returns true if all criteria must be met, otherwise false if only one criteria is required to be met.
     *
     * @return true if all criteria must be met, otherwise false if only one criteria is required to be met.
     */
    public final boolean getMatchAllFlag() {
        return matchAllFlag;
    }

    /**
     * Sets the state of matching.
     * @param flag true if all criteria must be met, otherwise false if only one criteria is required to be met.
     */
    public final void setMatchAllFlag(
        boolean flag
    ) {
        this.matchAllFlag = flag;
    }

    /**
     * Adds a selection criterion to the list used to select rows.
     *
     * @param criterion a selection criterion to add.
     */
    public final void addCriterion(
        SkyDbCriterion criterion
    ) {
        int count = criteria.length;

        // A new array is built on each add, so an array passed to the constructor or to
        // setCriteria no longer reflects later additions.
        SkyDbCriterion[] copy = new SkyDbCriterion[count + 1];
        System.arraycopy(criteria, 0, copy, 0, count);
        copy[count] = criterion;

        criteria = copy;
    }

    /**
     * Returns the criteria used to determine which rows to include.
     *
     * @return the criteria used to determine which rows to include.
     */
    public final SkyDbCriterion[] getCriteria() {
        return criteria;
    }

    final String getKnownValue(
        String columnName
    ) {
        // In a match-any group with more than one member, no single equality holds for every
        // passing row, so nothing is known.
        if (matchAllFlag || (criteria.length == 1)) {
            int i = criteria.length;
            while (i-- > 0) {
                String val = criteria[i].getKnownValue(columnName);
                if (val != null) {
                    int j = criteria.length;
                    while (j-- > 0) {
                        if (j == i)
                            continue;
                        // A value is reported only if no other member conflicts with the condition
                        // that supplied it. The first member found from the end decides, and the
                        // remaining members are not tried.
                        if (criteria[j].conflictsWith(criteria[i]))
                            return null;
                    }

                    return val;
                }
            }
        }

        return null;
    }

    /**
     * Sets the criteria used to determine which rows to include. This grouping of criteria allows
     * queries of any possible complexity.
     *
     * @param criteria the criteria used to determine which rows to include.
     */
    public final void setCriteria(
        SkyDbCriterion[] criteria
    ) {
        this.criteria = criteria;
    }

    final int check(
        SkyDbRow row
    ) {
        // An empty group passes every row, whatever the match flag.
        if (criteria.length == 0)
            return RESULT_PASSED;

        if (matchAllFlag) {
            int i = 0;
            int j = criteria.length;
            while (i < j) {
                // Only RESULT_FAILED stops a match-all group, and only RESULT_PASSED satisfies a
                // match-any group, so RESULT_UNKNOWN counts as neither.
                if (criteria[i].check(row) == RESULT_FAILED)
                    return RESULT_FAILED;
                i++;
            }
            return RESULT_PASSED;
        }
        else {
            int i = 0;
            int j = criteria.length;
            while (i < j) {
                if (criteria[i].check(row) == RESULT_PASSED)
                    return RESULT_PASSED;
                i++;
            }
            return RESULT_FAILED;
        }
    }
}
