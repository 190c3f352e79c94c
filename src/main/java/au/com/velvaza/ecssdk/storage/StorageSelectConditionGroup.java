package au.com.velvaza.ecssdk.storage;

/**
 * This class represents a group of conditions or groups which are to be checked
 * to characterise a properties. A condition group is either "match all" or "match any"
 * which specifies whether all conditions must pass if the group is to pass the
 * test or any one condition from the group being in passed mode will cause it to
 * pass. A group without criteria indicates that there is no restriction as to
 * what must be matched and passes by default.
 * @see au.com.velvaza.ecssdk.storage.StorageSelectCriterion
 * @see au.com.velvaza.ecssdk.storage.StorageSelectCondition
 */
public final class StorageSelectConditionGroup implements StorageSelectCriterion {

  /** 
   * This value indicates that the condition either failed or passed, but it is
   * not yet know which.
   */
  private static final int UNKNOWN = 0;

  /** This value indicates that the condition failed. */
  private static final int FAILED = 1;

  /** This value indicates that the condition passed.  */
  private static final int PASSED = 2;

  /**
   * This variable defines the attached criteria which may consist of criterion
   * conditions or condition groups. If a criterion is added, the length of the
   * array is increased by one. This variable may have zero entries which cause
   * every criterion to "pass".
   * @see #addCriterion
   */
  private StorageSelectCriterion []criteria = new StorageSelectCriterion[0];

  /**
   * This variable defines whether that the group is either an "all" condition
   * group or an "any" condition group. If this is set to <i>true</i>, "all" is
   * assumed; otherwise "any" is assumed.
   */
  private boolean matchAllFlag;

  /**
   * This constructor is used to create a new condition group as a match all or
   * a match any condition group.
   * @param type <i>true</i> if this condition is a match all condition;
   *        <i>false</i> if it is a match any condition
   */
  public StorageSelectConditionGroup(boolean type) {

    // A group built here has no criteria, so it passes every record until criteria are added.
    super();

    // Set the match all flag.

    matchAllFlag = type;
  }

  /**
   * This constructor is used to create a condition group which contains the
   * single criterion specified.
   * @param criterion the single criterion to be added to this group
   * @param type <i>true</i> if this condition is a match all condition;
   *        <i>false</i> if it is a match any condition
   */
  public StorageSelectConditionGroup(
      StorageSelectCriterion criterion,
      boolean type) {

    // The criterion is stored as given, and a null criterion is not rejected here.
    super();

    // Add the criterion.

    criteria = new StorageSelectCriterion[] {criterion};

    // Set the match all flag.

    matchAllFlag = type;
  }

  /**
   * This constructor is used to create a condition group which contains the
   * array of criteria specified.
   * @param criteria the array of criteria to add to this group
   * @param type <i>true</i> if this condition is a match all condition;
   *        <i>false</i> if it is a match any condition
   */
  public StorageSelectConditionGroup(
      StorageSelectCriterion []criteria,
      boolean type) {

    // The caller's array is copied, so later changes to that array do not alter this group. The
    // criteria objects themselves are shared, not copied.
    super();

    // Create a new criteria list of the correct size.

    StorageSelectCriterion []criterionList = new StorageSelectCriterion[criteria.length];

    // Now copy the contents of the list specified.

    System.arraycopy(criteria, 0, criterionList, 0, criteria.length);

    // Store the new criteria list.

    this.criteria = criterionList;

    // Set the match all flag.

    matchAllFlag = type;
  }

  /**
   * This method returns the value of the match all flag for this group. If the
   * returned value is <i>true</i>, this group is a "match all" condition group;
   * otherwise it is a "match any" condition group.
   * @return the boolean value indicating whether this is a "match all" group
   */
  public final boolean getMatchAllFlag() {

    // Return the match all flag.

    return matchAllFlag;
  }

  /**
   * This method sets the value of the match all flag. If supplied as <i>true</i>,
   * this group becomes a "match all" condition group; otherwise it becomes a
   * "match any" condition group.
   * @param type the boolean value indicating whether this group is a "match all"
   *        group
   */
  public final void setMatchAllFlag(boolean type) {

    // Set the match all flag.

    matchAllFlag = type;
  }

  /**
   * This method returns <i>true</i> if every criterion in this group uses only
   * known key values and no two criteria can conflict with each other.
   * @return <i>true</i> if this group uses only known key values; <i>false</i>
   *         otherwise
   */
  public final boolean usesOnlyKnownKeyValues() {

    // Look through all of the criteria entries.

    for (int i = criteria.length; i-- > 0; ) {

      // If the criterion evaluates to false. Stop checking. Return false.

      if (!criteria[i].usesOnlyKnownKeyValues()) {

        // Stop searching.

        return false;
      }

      // Check the criterion against the criteria before it.

      for (int j = i; j-- > 0; ) {

        // If the criterion conflicts with any others. There are no keys, return false.

        if (criteria[j].canConflictWith(criteria[i])) {

          // Finish checking. The criterion's field value cannot be predicted.
          // Return false.

          return false;
        }
      }
    }

    // All criteria use only known key values.

    return true;
  }

  /**
   * This method tests a properties with this condition group as the governing
   * criterion. The return value is based on whether this group is declared as
   * a "match all" or "match any" group and whether any conditions are attached
   * to it at all. If no conditions are attached to the group, PASSED is returned.
   * There are four separate pieces of code to perform the checks. The two major
   * divisions are nullAsEmpty == <i>true</i> and nullAsEmpty == <i>false</i>,
   * and the sub-divisions are matchAllFlag == <i>true</i> and matchAllFlag ==
   * <i>false</i>.
   * @param properties the properties being tested
   * @param nullAsEmpty a boolean parameter which, if set to <i>true</i>, causes
   *                    fields absent in the properties to be regarded as empty
   *                    strings or a value of zero if the field is numeric
   * @return a value indicating whether the properties matches or fails
   */
  public final int matches(
        StorageProperties properties,
        boolean nullAsEmpty) {

        // Return a pass if no condition is present.

        if (criteria.length == 0) {

            // Return a match. There is no restriction.

            return PASSED;
        }

        // If null is treated as the empty string.

        if (nullAsEmpty) {

                // If the match all flag is set. Look for something failed.

                if (matchAllFlag) {

                    // Look through all the criteria.

                    for (int i = 0; i < criteria.length; i++) {

                        // If a criterion is failed. The group is failed.

                        if (criteria[i].matches(properties, true)
                            == FAILED) {

                            // The condition is failed.

                            return FAILED;
                        }
                    }

                    // Nothing indicated it was failed. Return passed.

                    return PASSED;
                }
                else {

                    // Look through all the criteria.

                    for (int i = 0; i < criteria.length; i++) {

                        // If a criterion is passed. The group is passed.

                        if (criteria[i].matches(properties, true)
                            == PASSED) {

                            // The condition is passed.

                            return PASSED;
                        }
                    }

                    // Nothing indicated it was passed. Return failed.

                    return FAILED;
                }
        }
        else {

                // If the match all flag is set. Look for something failed.

                if (matchAllFlag) {

                    // Only this branch tracks UNKNOWN, because with nullAsEmpty set, neither
                    // conditions nor groups ever return it. Starting from PASSED, FAILED outranks
                    // UNKNOWN: {PASSED, UNKNOWN} gives UNKNOWN, and {PASSED, UNKNOWN, FAILED}
                    // gives FAILED.
                    int detail = PASSED;

                    // Look through all the criteria.

                    for (int i = 0; i < criteria.length; i++) {

                        // Get the status of the criterion in question. If a criterion
                        // is failed. The group is failed.

                        switch (criteria[i].matches(properties, false)) {

                            // These private constants must keep the same values as UNKNOWN, FAILED
                            // and PASSED in StorageSelectCondition, because nested results are
                            // compared against them. PASSED has no case and leaves detail
                            // unchanged.
                            case FAILED:

                                // The condition is failed.

                                return FAILED;

                            case UNKNOWN:

                                // Set the detail to unknown.

                                detail = UNKNOWN;
                        }
                    }

                    // Nothing indicated it was failed. Return the detail.

                    return detail;
                }
                else {

                    // Starting from FAILED, PASSED outranks UNKNOWN: {FAILED, UNKNOWN} gives
                    // UNKNOWN, and any PASSED returns at once.
                    int detail = FAILED;

                    // Look through all the criteria.

                    for (int i = 0; i < criteria.length; i++) {

                        // Get the status of the criterion in question. If a criterion
                        // is passed. The group is passed.

                        switch (criteria[i].matches(properties, false)) {

                            // A single passing criterion settles a "match any" group, so the
                            // remaining criteria are not evaluated.
                            case PASSED:

                                // The condition is passed.

                                return PASSED;

                            // UNKNOWN is kept, because a later criterion may still return PASSED.
                            case UNKNOWN:

                                // Set the detail to unknown.

                                detail = UNKNOWN;
                        }
                    }

                    // Nothing indicated it was passed. Return the detail.

                    return detail;
                }
        }
  }

  /**
   * This method passes the given array of fields to each of the criteria
   * attached to this condition group so that they can resolve their field names.
   * @param tableFields the array of fields which may appear in a properties
   * @exception StorageMissingFieldException
   *            If the given array does not have a field referred to in a
   *            criterion
   */
  public final void setFields(StorageField []tableFields)
    throws StorageMissingFieldException {

    // For each entry attached to the group.

    for (int i = criteria.length; i-- > 0; ) {

      // Call each of the criteria to resolve field names.

      criteria[i].setFields(tableFields);
    }
  }

  /**
   * This method returns the value of the field named which is mandatory for this
   * group to pass. A value is only returned for a "match all" group or a group
   * with a single criterion, and only if no other criterion in the group can
   * conflict with the criterion supplying the value.
   * @param name the name of the field to examine
   * @return the mandatory value of the field, or <i>null</i> if there is none
   */
  public final String getMandatoryValue(String name) {

    // Only a match all group or a group of one criterion can force a value.

    if (matchAllFlag || criteria.length == 1) {

      // Look through all the criteria.

      for (int i = 0; i < criteria.length; i++) {

        // The first criterion that yields a value decides the result; later criteria are never
        // tried in its place.
        String mandatoryValue = criteria[i].getMandatoryValue(name);

        if (mandatoryValue != null) {

          // The value is not mandatory if another criterion can conflict with it.

          for (int j = 0; j < criteria.length; j++) {

            // Conditions on other fields never conflict. {A = "1", A = "1"} therefore yields "1",
            // while {A = "1", A = "2"} yields null.
            if (j != i && criteria[j].canConflictWith(criteria[i])) {

              // A conflicting criterion means the record might pass with a different value, so no
              // value is mandatory.
              return null;
            }
          }

          return mandatoryValue;
        }
      }

      // No criterion fixes the named field with equality.
      return null;
    }

    // In a "match any" group of two or more, another branch can pass without the field taking the
    // value. For example, any{A = 1, B = 2} passes a record with A = 5 and B = 2.
    return null;
  }

  /**
   * This method is used to remove an instance of the criterion supplied from
   * this criterion group. If a criterion in the group is not equal to that
   * specified in the parameter, it is copied; if it is, it is not copied.
   * @param criterion the criterion to search for amongst this group's criteria
   */
  public final void removeCriterion(StorageSelectCriterion criterion) {

    // For every criteria in the criteria set.

    for (int i = criteria.length; i-- > 0; ) {

      // If the criteria is equal to the one specified. Remove the criteria from
      // the criteria set.

      if (criteria[i].equals(criterion)) {

          // Create a new set of criteria with one less element.

          StorageSelectCriterion []criteriaList =
                  new StorageSelectCriterion[criteria.length - 1];

          // Copy every other element.

          for (int j = 0, k = 0; k < criteria.length; k++) {

              // If the value of the index is different to the one removed.

              if (k != i) {

                // Copy the element in the criteria set to the new criteria set.

                criteriaList[j++] = criteria[k];
              }
          }

          // Set the old criteria set to the new one of reduced size.

          criteria = criteriaList;
      }
    }
  }

  /**
   * This method is used to add a criterion to the group of conditions attached
   * to this object. The criterion may be a condition or a condition group.
   * @param criterion the criterion to add to the list
   * @see #usesOnlyKnownKeyValues
   */
  public final void addCriterion(StorageSelectCriterion criterion) {

    // Get the length of the list. We will have to copy it. Create a new list.

    int length = criteria.length;
    // Each call builds a new array one longer than before. An array handed out earlier by
    // getCriteria keeps its old contents and does not see the new entry.
    StorageSelectCriterion []criterionList =
      new StorageSelectCriterion[length + 1];

    // Now copy the contents of the old list.

    System.arraycopy(criteria, 0, criterionList, 0, length);

    // Store the new entry.

    criterionList[length] = criterion;

    // The criteria list is stored as the new list.

    criteria = criterionList;
  }

  /**
   * This method returns the array of criteria that are linked with this group.
   * @return an array of criteria that this class uses to check for success
   */
  public final StorageSelectCriterion [] getCriteria() {

    // Return the criteria array.

    return criteria;
  }

  /**
   * This method returns <i>true</i> if any criterion in this group uses the
   * index supplied.
   * @param index the index whose usage to check
   * @return <i>true</i> if the index is used; <i>false</i> otherwise
   */
  public boolean usesIndex(StorageIndex index) {

    // Look through the criteria.

    for (int i = criteria.length; i-- > 0; ) {

      // If the criterion uses the index.

      if (criteria[i].usesIndex(index)) {

        // Return true.

        return true;
      }
    }

    // Return false.

    return false;
  }

  /**
   * This method tests whether any criterion in this group uses values for key
   * fields.
   * @return <i>true</i> if a criterion in this group uses key values;
   *         <i>false</i> otherwise
   */
  public boolean usesKeyValues() {

    // Look through the criteria.

    for (int i = criteria.length; i-- > 0; ) {

      // If the criterion uses key values.

      if (criteria[i].usesKeyValues()) {

          // One key criterion is enough here, whereas usesOnlyKnownKeyValues requires every
          // criterion to qualify.
          return true;
      }
    }

    // Return no keys.

    return false;
  }

  /**
   * This method tests to see if this group conflicts with the criterion
   * specified. It returns <i>true</i> if any criterion in this group conflicts
   * with the criterion supplied.
   * @param criterion the criterion with which to check for conflicts
   * @return <i>true</i> if this group conflicts with the criterion supplied
   */
  public final boolean canConflictWith(StorageSelectCriterion criterion) {

    // Look for a criterion that conflicts.

    for (int i = criteria.length; i-- > 0; ) {

      // If any criterion conflicts.

      if (criteria[i].canConflictWith(criterion)) {

        // Return the conflict.

        return true;
      }
    }

    // No conflict was found.

    return false;
  }
}
