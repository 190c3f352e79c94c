package au.com.velvaza.ecssdk.storage;

/**
 * Defines a sort order to be applied to a set of data items in a data fetch.
 * Used to specify the field-level ordering within a sort requirement.
 */
public final class StorageOrderSpecification {
  private String fieldName;
  private boolean ascending;

  /**
   * Set the name of the field for this specification.
   * @param fieldName name of the field to set.
   */
  public final void setFieldName(String fieldName) {
    // The field name is not checked here. Because the object is mutable, changing a specification
    // that is shared between fetches affects all of them.
    this.fieldName = fieldName;
  }

  /**
   * StorageOrderSpecification constructor. Delegates to {@link 
   * #StorageOrderSpecification(String, boolean) 
   * StorageOrderSpecification(name, true)}.
   * 
   * @param fieldName name of instance field.
   */
  public StorageOrderSpecification(String fieldName) {
    // The single-argument form always sorts ascending.
    this(fieldName, true);
  }

  /**
   * StorageOrderSpecification constructor. 
   * 
   * @param fieldName name of instance field.
   * @param ascending determines whether the sorting is to be in ascending 
   * or descending order over that field.
   */
  public StorageOrderSpecification(String fieldName, boolean ascending) {
    this.fieldName = fieldName;
    // Neither argument is validated; a null field name is accepted as is.
    this.ascending = ascending;
  }

  /**
   * Determine if the field is to be sorted in ascending or descending order.
   * 
   * @return ascending field
   */
  public final boolean getAscendingFlag() {
    return ascending;
  }

  /**
   * Set true to specify ascending order, or false to specify descending
   * order.
   * 
   * @param ascending the new value of the ascending field
   */
  public final void setAscendingFlag(boolean ascending) {
    this.ascending = ascending;
  }

  /**
   * Obtain the name of the field specified in this specification.
   * 
   * @return fieldName name of field
   */
  public final String getFieldName() {
    return fieldName;
  }

}
