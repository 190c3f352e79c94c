package au.com.velvaza.ecssdk.storage;

/**
 * Objects of this class specify the fields and a name for an index.
 */
public final class StorageIndex {
  private String name;
  private String[] fieldNames;

  /**
   * Create an index definition.
   *
   * @param name name of index.
   * @param fieldNames names of the fields defined in index.
   */
  public StorageIndex(String name, String[] fieldNames) {
    // The array is kept by reference, so later changes by the caller are visible through this
    // index.
    this.name = name;
    this.fieldNames = fieldNames;
  }

  /**
   * Obtain name of this index.
   *
   * @return name of this index.
   */
  public final String getName() {
    return name;
  }

  /**
   * Obtain all fields in this index.
   *
   * @return all fields in this index.
   */
  public final String[] getFieldNames() {
    // Returns the stored array itself, not a copy. Modifying it changes the index definition.
    return fieldNames;
  }

}
