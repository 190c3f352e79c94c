package au.com.velvaza.ecssdk.storage;

import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.SimplePattern;

/**
 * This class represents one condition which is part of a select criterion. A
 * condition has either no operator or one of the XXX_OPERATOR values defined
 * in this class.
 * A condition can be given a value which is kept internally as a string and is
 * converted to a number when the criterion is checked against a numeric field.
 * @see au.com.velvaza.ecssdk.storage.StorageSelectCriterion
 */
public final class StorageSelectCondition implements StorageSelectCriterion {

  /**
   * This variable identifies the name of the field of which the value is being
   * tested. 
   */
  private String fieldName;

  /*
   * This variable defines the comparison operator. Its value is either NO_OPERATOR
   * or one of the other XXX_OPERATOR values.
   * @see #CONTAINS_OPERATOR
   * @see #DOES_NOT_CONTAIN_OPERATOR
   * @see #DOES_NOT_START_WITH_OPERATOR
   * @see #EQUAL_TO_OPERATOR
   * @see #GREATER_THAN_OPERATOR
   * @see #GREATER_THAN_OR_EQUAL_TO_OPERATOR
   * @see #LESS_THAN_OPERATOR
   * @see #LESS_THAN_OR_EQUAL_TO_OPERATOR
   * @see #LIKE_OPERATOR
   * @see #NOT_EQUAL_TO_OPERATOR
   * @see #NOT_LIKE_OPERATOR
   * @see #STARTS_WITH_OPERATOR
   */
  private int operator;

  /** 
   * This variable specifies the value that is tested as a string. The value is
   * parsed as a number if the field is numeric and compared as a string otherwise.
   */
  private String fieldValue;

  /**
   * This variable refers to the field definition that is used for the evaluation
   * of this condition. It is populated in the setFields method.
   */
  StorageField fieldDefinition = null;

  /** 
   * This value indicates that the condition either failed or passed, but it is
   * not yet know which.
   */
  public static final int UNKNOWN = 0;

  /** This value indicates that the condition failed. */
  public static final int FAILED = 1;

  /** This value indicates that the condition passed.  */
  public static final int PASSED = 2;
  
  /**
   * This variable defines the value returned by <i>getOperator()</i> if the
   * field has no operator.
   * @see #getOperator
   */
  public static final int NO_OPERATOR = -1;

  /** Short forms of the operator values defined below. */
  public static final int EQ_OPERATOR = 0;
  /**
   * Each short form has the same value as its long name, so EQ_OPERATOR and EQUAL_TO_OPERATOR are
   * both 0. A new operator must keep both sets in step, because the switches below only test the
   * long names.
   */
  public static final int NE_OPERATOR = 1;
  public static final int GT_OPERATOR = 2;
  public static final int LT_OPERATOR = 3;
  public static final int GE_OPERATOR = 4;
  public static final int LE_OPERATOR = 5;
  public static final int LK_OPERATOR = 6;
  public static final int NL_OPERATOR = 7;
  public static final int CS_OPERATOR = 8;
  public static final int NC_OPERATOR = 9;
  public static final int SW_OPERATOR = 10;
  public static final int NS_OPERATOR = 11;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field and the value must be equal.
   * @see #getOperator
   */
  public static final int EQUAL_TO_OPERATOR             = 0;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field and the value must be different.
   * @see #getOperator
   */
  public static final int NOT_EQUAL_TO_OPERATOR         = 1;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must be greater than the value.
   * @see #getOperator
   */
  public static final int GREATER_THAN_OPERATOR         = 2;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must be less than the value.
   * @see #getOperator
   */
  public static final int LESS_THAN_OPERATOR            = 3;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must be greater than or equal to the value.
   * @see #getOperator
   */
  public static final int GREATER_THAN_OR_EQUAL_TO_OPERATOR = 4;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must be less than or equal to the value.
   * @see #getOperator
   */
  public static final int LESS_THAN_OR_EQUAL_TO_OPERATOR = 5;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must match the value, using asterisk (*) for zero or more characters and
   * question mark (?) for singular characters.
   * @see #getOperator
   */
  public static final int LIKE_OPERATOR                 = 6;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must not match the value, using asterisk (*) for zero or more characters
   * and question mark (?) for singular characters.
   * @see #getOperator
   */
  public static final int NOT_LIKE_OPERATOR             = 7;

  /**
   * This variable defines the value returned by <i>getOperator()</i> with the
   * field must contain the value.
   * @see #getOperator
   */
  public static final int CONTAINS_OPERATOR             = 8;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must not contain the value.
   * @see #getOperator
   */
  public static final int DOES_NOT_CONTAIN_OPERATOR     = 9;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must start with the value.
   * @see #getOperator
   */
  public static final int STARTS_WITH_OPERATOR          = 10;

  /**
   * This variable defines the value returned by <i>getOperator()</i> when the
   * field must not start with the value.
   * @see #getOperator
   */
  public static final int DOES_NOT_START_WITH_OPERATOR  = 11;

  /**
   * This method returns <i>true</i> if this condition refers to a key field and
   * uses the equal to operator, so that the key value is known.
   * @return <i>true</i> if this condition fixes a key value; <i>false</i>
   *         otherwise
   */
  public final boolean usesOnlyKnownKeyValues() {

    // fieldDefinition stays null until setFields has run, so calling this before setFields throws
    // a NullPointerException. A key field has a key sequence number above zero. Only equality pins
    // a key to one value; a range or pattern on a key does not.
    if (fieldDefinition.getKeySequenceNumber() > 0 && operator == EQUAL_TO_OPERATOR) {

      // The key value is known.

      return true;
    }

    // This covers non-key fields and every operator other than equality, including NO_OPERATOR.
    return false;
  }

  /**
   * This method tests this condition against the properties supplied.
   * The particular values which are being returned by this class are:
   * <UL>
   *   <LI><b>FAILED</b>: The criterion did not match the properties.</LI>
   *   <LI><b>PASSED</b>: The criterion did match the properties.</LI>
   *   <LI><b>UNKNOWN</b>: The field is absent from the properties and absent
   *       fields are not regarded as empty.</LI>
   * </UL>
   * @param properties the properties which are being tested
   * @param nullAsEmpty a boolean parameter which, if set to <i>true</i>, causes
   *                    fields absent in the properties to be regarded as empty
   *                    strings or a value of zero if the field is numeric
   * @return a value that indicates whether the condition was passed, failed or
   *         could not be decided
   */
  public final int matches(StorageProperties properties, boolean nullAsEmpty) {

    // result stays false for NO_OPERATOR and for any unrecognised operator code, so such a
    // condition always reports FAILED and never PASSED.
    boolean result = false;
    // A null default is needed to tell a field absent from the properties apart from one stored as
    // an empty string.
    String value = properties.getString(fieldName, null);

    // Only an absent field can produce UNKNOWN. Once nullAsEmpty substitutes an empty string, the
    // outcome is always PASSED or FAILED.
    if (value == null) {
      if (nullAsEmpty) {
        value = "";
      }
      else {
        // UNKNOWN lets an enclosing group decide from its other criteria instead of failing the
        // record outright.
        return UNKNOWN;
      }
    }

    // fieldDefinition must have been set by setFields. A numeric field with no decimals is
    // compared as a long, and one with decimals as a double.
    if (fieldDefinition.getNumericFlag()) {

      if (fieldDefinition.getDecimals() == 0) {

        // Perform a numeric comparison.

        long currentValue = 0;
        // Both operands start at zero, so a value that does not parse compares as 0. For example,
        // a condition value of "abc" with GREATER_THAN_OPERATOR passes every record whose field
        // holds a positive number.
        long oldValue = 0;

        // fieldValue must not be null, since trim() on null throws a NullPointerException that
        // this catch does not handle. The condition value is parsed again on every call.
        try {

          // Convert the field value to a numeric.

          oldValue = Converter.stringToLong(fieldValue.trim());
        }
        catch (NumberFormatException e) {

          // Do nothing but assume zero value.
        }

        // After substitution an absent field arrives here as an empty string. It then takes the
        // zero fallback if it does not parse.
        try {

          // Convert the field value to a numeric.

          currentValue = Converter.stringToLong(value.trim());
        }
        catch (NumberFormatException e) {

          // Do nothing but assume zero value.
        }

        // Work out the operation to perform. Pattern operators compare numbers
        // for equality.

        switch (operator) {

          // For numeric fields the pattern operators fall back to plain equality, so wildcard
          // characters get no special meaning here.
          case EQUAL_TO_OPERATOR:
          case LIKE_OPERATOR:
          case CONTAINS_OPERATOR:
          case STARTS_WITH_OPERATOR:

            // If the field value is equal to the current value. Set to passed.

            result = currentValue == oldValue;
            break;

          // The negated pattern operators fall back to plain inequality in the same way.
          case NOT_EQUAL_TO_OPERATOR:
          case NOT_LIKE_OPERATOR:
          case DOES_NOT_CONTAIN_OPERATOR:
          case DOES_NOT_START_WITH_OPERATOR:

            // If the field value is not equal to the current value. Set to passed.

            result = currentValue != oldValue;
            break;

          // The stored value is on the left and the condition value on the right, so "greater than
          // 5" passes a record holding 7.
          case GREATER_THAN_OPERATOR:

            // If the current value is greater than the field value. Set to passed.

            result = currentValue > oldValue;
            break;

          case LESS_THAN_OPERATOR:

            // If the current value is less than the field value. Set to passed.

            result = currentValue < oldValue;
            break;

          case GREATER_THAN_OR_EQUAL_TO_OPERATOR:

            // If the current value is greater than or equal to the field value.
            // Set to passed.

            result = currentValue >= oldValue;
            break;

          case LESS_THAN_OR_EQUAL_TO_OPERATOR:

            // If the current value is less than or equal to the field value.
            // Set to passed.

            result = currentValue <= oldValue;
            break;

          // No comparison is made, so result stays false and the condition reports FAILED.
          case NO_OPERATOR:
          default:

            // Do nothing.

            break;
        }
      } else {

        // Get the field value as though it were a double.

        double currentValue = 0.0;
        // Decimal fields follow the same rules as the integer branch: an unparsable value counts
        // as zero, and equality is exact on the parsed doubles, with no tolerance.
        double oldValue = 0;

        try {

          // Convert the field value to a numeric.

          oldValue = Converter.stringToDouble(fieldValue.trim());
        }
        catch (NumberFormatException e) {

          // Do nothing but assume zero value.
        }

        try {

          // Convert the field value to a numeric.

          currentValue = Converter.stringToDouble(value.trim());
        }
        catch (NumberFormatException e) {

          // Do nothing but assume zero value.
        }

        // Work out the operation to perform. Pattern operators compare numbers
        // for equality.

        switch (operator) {

          // The pattern operators map to equality and inequality exactly as in the integer branch
          // above.
          case EQUAL_TO_OPERATOR:
          case LIKE_OPERATOR:
          case CONTAINS_OPERATOR:
          case STARTS_WITH_OPERATOR:

            // If the field value is equal to the current value. Set to passed.

            result = currentValue == oldValue;
            break;

          case NOT_EQUAL_TO_OPERATOR:
          case NOT_LIKE_OPERATOR:
          case DOES_NOT_CONTAIN_OPERATOR:
          case DOES_NOT_START_WITH_OPERATOR:

            // If the field value is not equal to the current value. Set to passed.

            result = currentValue != oldValue;
            break;

          case GREATER_THAN_OPERATOR:

            // If the current value is greater than the field value. Set to passed.

            result = currentValue > oldValue;
            break;

          case LESS_THAN_OPERATOR:

            // If the current value is less than the field value. Set to passed.

            result = currentValue < oldValue;
            break;

          case GREATER_THAN_OR_EQUAL_TO_OPERATOR:

            // If the current value is greater than or equal to the field value.
            // Set to passed.

            result = currentValue >= oldValue;
            break;

          case LESS_THAN_OR_EQUAL_TO_OPERATOR:

            // If the current value is less than or equal to the field value.
            // Set to passed.

            result = currentValue <= oldValue;
            break;

          case NO_OPERATOR:
          default:

            // Do nothing.

            break;
        }
      }
    }
    else {

      // Compare the current value with the field value as strings.

      int compare = value.compareTo(fieldValue);

      // Work out the operation to perform.

      switch (operator) {

        // The string comparison uses String.compareTo, which is case-sensitive and compares
        // character codes. It also throws a NullPointerException if fieldValue is null.
        case EQUAL_TO_OPERATOR:

          // If the field value is equal to the current value. Set to passed.

          result = compare == 0;
          break;

        case NOT_EQUAL_TO_OPERATOR:

          // If the field value is not equal to the current value. Set to passed.

          result = compare != 0;
          break;

        // The ordering is lexicographic, not numeric: "10" sorts before "9", and "B" sorts before
        // "a".
        case GREATER_THAN_OPERATOR:

          // If the current value is greater than the field value. Set to passed.

          result = compare > 0;
          break;

        case LESS_THAN_OPERATOR:

          // If the current value is less than the field value. Set to passed.

          result = compare < 0;
          break;

        case GREATER_THAN_OR_EQUAL_TO_OPERATOR:

          // If the current value is greater than or equal to the field value.
          // Set to passed.

          result = compare >= 0;
          break;

        case LESS_THAN_OR_EQUAL_TO_OPERATOR:

          // If the current value is less than or equal to the field value.
          // Set to passed.

          result = compare <= 0;
          break;

        // After the rewrite, "AB*?" becomes "AB%_", which matches "ABC" but not "AB". Any % or _
        // already present in the value also acts as a wildcard.
        case LIKE_OPERATOR:

          // If the current value matches the field value as a pattern, with * and
          // ? turned into % and _. Set to passed.

          char asterisk = '*';
          char question = '?';
          char percent = '%';
          String fieldLike = fieldValue.replace(asterisk, percent);
          String fieldPattern = fieldLike.replace(question, '_');
          result = SimplePattern.matches(fieldPattern, percent, '_', value);
          break;

        // The pattern variables were declared in the LIKE case and share the switch scope, so they
        // are reassigned here rather than redeclared. Reordering the cases or wrapping each in its
        // own block means moving those declarations.
        case NOT_LIKE_OPERATOR:

          // If the current value does not match the field value as a pattern.
          // Set to passed.

          asterisk = '*';
          question = '?';
          percent = '%';
          fieldLike = fieldValue.replace(asterisk, percent);
          fieldPattern = fieldLike.replace(question, '_');
          result = !SimplePattern.matches(fieldPattern, percent, '_', value);
          break;

        // An empty condition value is found in every string. CONTAINS then passes, and
        // DOES_NOT_CONTAIN fails, for every record, including absent fields read as empty.
        case CONTAINS_OPERATOR:

          // If the field value is contained in the current value. Set to passed.

          result = value.indexOf(fieldValue) >= 0;
          break;

        case DOES_NOT_CONTAIN_OPERATOR:

          // If the field value is not contained in the current value. Set to passed.

          result = value.indexOf(fieldValue) < 0;
          break;

        // Every string starts with an empty prefix, so an empty condition value makes STARTS_WITH
        // pass and DOES_NOT_START_WITH fail every record.
        case STARTS_WITH_OPERATOR:

          // If the current value starts with the field value. Set to passed.

          result = value.startsWith(fieldValue);
          break;

        case DOES_NOT_START_WITH_OPERATOR:

          // If the current value does not start with the field value. Set to passed.

          result = !value.startsWith(fieldValue);
          break;

        // result stays false, so the condition reports FAILED.
        case NO_OPERATOR:
        default:

          // Do nothing.

          break;
      }
    }

    // Only PASSED or FAILED can come from here; UNKNOWN is returned earlier, and only for an
    // absent field.
    return result ? PASSED : FAILED;
  }

    /**
     * This constructor creates a select condition.
     * @param fieldName the name of the field to which this condition applies
     * @param operator the operator to apply when doing the comparison
     * @param fieldValue the value to compare the field
     */
    public StorageSelectCondition(
        String fieldName,
        int operator,
        String fieldValue) {

        super();

        // No argument is checked. fieldDefinition stays null until setFields runs, and matches,
        // usesKeyValues and usesOnlyKnownKeyValues all dereference it.
        this.fieldName = fieldName;
        this.operator = operator;
        this.fieldValue = fieldValue;
    }

    /**
     * This method looks for a table field defined in the parameter array which
     * matches the name specified for this condition and keeps it for the
     * evaluation of this condition.
     * @param fields an array of table field definitions
     * @exception StorageMissingFieldException
     *            If the given array does not have a field with the name
     *            specified for this condition
     */
    public final void setFields(StorageField[] fields)
        throws StorageMissingFieldException {

        // Look through each field in the field list.

        for (int i = fields.length; i-- > 0; ) {

            // If the field is named in the condition. Save the field.

            if (fields[i].getName().equals(fieldName)) {

                // Save the field for later use.

                fieldDefinition = fields[i];

                // Finished. Stop searching.

                return;
            }
        }

        // The field is not in the table. Throw an exception.

        throw new StorageMissingFieldException (fieldName);
    }

  /**
   * This method returns the field value of this condition if the condition
   * applies to the specified field with the equal to operator.
   * @param name the name of the field to examine
   * @return the value to assign to the key field or <i>null</i> if there is no
   *         mandatory value
   * @see #setFields
   */
    public final String getMandatoryValue(String name) {

        // If the field specified matches the field in this condition and the
        // operator is equal to. Return the field value.

        if (fieldName.equals(name)
            && operator       == EQUAL_TO_OPERATOR) {

            // Return the field value.

            return fieldValue;
        }

        // Return only the null value.

        return null;
    }

    /**
     * This method returns the field value associated with this field.
     * @return the fieldValue variable
     */
    public final String getFieldValue() {

        return fieldValue;
    }

    /**
     * A null value makes matches and canConflictWith throw a NullPointerException.
     * getMandatoryValue then returns null, which reads as "no mandatory value".
     */
    public final void setFieldValue(String value) {

        fieldValue = value;
    }

  /**
   * This method returns <i>true</i> if the field of this condition is one of the
   * fields of the index supplied.
   * @param index the index whose usage to check
   * @return <i>true</i> if the index is used; <i>false</i> otherwise
   */
   public final boolean usesIndex(StorageIndex index) {

     // Look through the field names in the index.

        String []names = index.getFieldNames();

      // Names are compared exactly and case-sensitively. The direction of the search does not
      // change the result.
      for (int i = names.length; i-- > 0; ) {

        // If the index field name equals the field name of this condition.

        if (names[i].equals(fieldName)) {

          // Return true.

          return true;
        }
      }

        // Return false.

      return false;
    }

  /**
   * This method tests whether this condition refers to a key field.
   * @return <i>true</i> if this condition uses a key field; <i>false</i>
   *         otherwise
   */
  public final boolean usesKeyValues() {

    // A key field has a key sequence number greater than zero.

    if (fieldDefinition.getKeySequenceNumber() <= 0) {

      // No key field is being used.
      return false;
    }
    else {

      // A key field is being used.

      return true;
    }
  }

  /**
   * This method tests to see if this condition conflicts with the criterion
   * specified. A condition conflicts with another condition on the same field
   * unless both have the same operator and value. Conditions on different fields
   * do not conflict. If the criterion being checked is a group, the group is
   * asked whether it conflicts with this condition.
   * @param criterion the criterion with which to check for conflicts
   * @return <i>true</i> if this condition conflicts with the criterion supplied
   */
  public final boolean canConflictWith(StorageSelectCriterion criterion) {

    // If the criterion is of type condition. Check for clashes.

    if (criterion instanceof StorageSelectCondition) {

      // Type cast the criterion as a condition.

      StorageSelectCondition condition = (StorageSelectCondition) criterion;

      // Check the field to be in accordance with this condition.

      if (fieldName.equals(condition.getFieldName())) {

        // If the operators differ or the field values differ.

        if (operator != condition.getOperator()
            || !fieldValue.equals(condition.getFieldValue())) {

          // There is a real conflict.

          return true;
        }
      }
      else {

        // There is no conflict here.

        return false;
      }
    }
    else if (criterion instanceof StorageSelectConditionGroup) {

      // Let the group check its criteria against this condition.

      return criterion.canConflictWith(this);
    }

    // No conflict was found.

    return false;
  }

    /**
     * This method retrieves the operator associated with this field. If no
     * operator is given, NO_OPERATOR is returned.
     * @return the operator associated with this condition
     * @see #NO_OPERATOR
     * @see #EQUAL_TO_OPERATOR
     * @see #LIKE_OPERATOR
     */
    public final int getOperator() {

        return operator;
    }

    /**
     * This method sets the operator associated with this field.
     * @param operator the operator associated with this condition
     * @see #NO_OPERATOR
     * @see #EQUAL_TO_OPERATOR
     * @see #LIKE_OPERATOR
     */
    public final void setOperator(int operator) {

        // Any int is accepted. A code outside the defined operators behaves like NO_OPERATOR in
        // matches and always yields FAILED.
        this.operator = operator;
    }

    /**
     * This method retrieves the field name associated with this field.
     * @return the name of the field
     */
    public final String getFieldName() {

        return fieldName;
    }

    public final void setFieldName(String name) {

        // fieldDefinition still refers to the field found for the old name until setFields is
        // called again.
        fieldName = name;
    }
}
