package au.com.velvaza.ecssdk.storage;

/**
 * This interface main method of its members is matches(). All properties are tested
 * against this method and a value is returned indicating that the selection
 * condition either passes or fails.
 */
public interface StorageSelectCriterion {

    /**
     * This method tests a properties with this object as the governing criterion.
     * @param properties the properties being tested
     * @param nullAsEmpty a boolean parameter which, if set to <i>true</i>, causes
     *                    items absent in the properties to be regarded as empty
     *                    strings or a value of zero if the item is numeric
     * @return a value indicating whether the criterion passed, failed or could
     *         not be decided
     */
    public int matches(StorageProperties properties, boolean nullAsEmpty);

  /**
   * This method tests whether this criterion uses only known values for key
   * fields.
   * @return <i>true</i> if this criterion depends on only known key values;
   *         <i>false</i> otherwise
   */
  public boolean usesOnlyKnownKeyValues();

  /**
   * This method looks for the table fields defined in the array specified which
   * match the names specified for the conditions of this criterion.
   * @param fields an array of properties field definitions
   * @exception StorageMissingFieldException
   *            If the given field array does not have at least one field referred
   *            to in a criterion
   */
  public void setFields(StorageField [] fields)
    throws StorageMissingFieldException;

  /**
   * This method returns the value of the field named which is mandatory for a
   * selection criterion to pass any properties which match the criterion. If no
   * value of the field is mandatory, then <i>null</i> is returned.
   * @param name the name of the field to examine
   * @return the value to assign to the field, or <i>null</i> if there is no
   *         mandatory value
   * @see #setFields
   */
  public String getMandatoryValue(String name);

  /**
   * This method returns <i>true</i> if the criterion uses the index supplied in
   * evaluation.
   * @param index the index whose usage to check
   * @return <i>true</i> if the index is used; <i>false</i> otherwise
   */
  public boolean usesIndex(StorageIndex index);

  /**
   * This method tests whether this criterion uses values for key fields.
   * @return <i>true</i> if this criterion depends on key values;
   *         <i>false</i> otherwise
   */
  public boolean usesKeyValues();

  /**
   * This method tests to see if this criterion conflicts with the criterion
   * specified.
   * @param criterion the criterion with which to check for conflicts
   * @return <i>true</i> if this criterion conflicts with the criterion supplied
   */
  public boolean canConflictWith(StorageSelectCriterion criterion);
}
