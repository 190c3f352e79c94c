package au.com.velvaza.ecssdk.storage;

/**
 * This class represents the relationship between a field in the physical file to
 * be updated and its corresponding value.
 */
public final class StorageUpdateValue {

  /** This variable defines the name of the field to update. */
  private String fieldName;

  /** This variable defines the new value of the field. */
  private String fieldValue;

  /**
   * This method constructor creates a new object representing a field value
   * pair for an update instance.
   */
  public StorageUpdateValue(String name, String value) {

    // Neither argument is checked, so both the name and the value may be null.
    super();

    // Set the name of the field.

    fieldName = name;

    // Store the field value to use in the update process.

    fieldValue = value;
  }

  /**
   * This method retrieves the field value associated with this field.
   * @return the fieldValue variable
   */
  public final String getFieldValue() {

    return fieldValue;
  }

  /**
   * This method sets the field value associated with this field.
   * @param value the field value associated with this field
   */
  public final void setFieldValue(String value) {

    // The value is stored exactly as given, including null.
    fieldValue = value;
  }

  /**
   * This method retrieves the field name associated with this field.
   * @return the name of the field
   */
  public final String getFieldName() {

    return fieldName;
  }

  public final void setFieldName(String name) {

    fieldName = name;
  }
}
