package au.com.velvaza.ecssdk.storage;

/**
 * This class represents the physical table containing records. A table consists
 * of the following attributes:
 * <UL>
 *   <LI>an array of fields;</LI>
 *   <LI>an array of index entries;</LI>
 *   <LI>a name;</LI>
 *   <LI>a class name; and</LI>
 *   <LI>an array of key fields.</LI>
 * </UL>
 * @see au.com.velvaza.ecssdk.storage.StorageField
 * @see au.com.velvaza.ecssdk.storage.StorageIndex
 */
public final class StorageTable {
    private String name;
    private String className;
    /**
     * The caller's array is kept as is, not copied, and getFields hands out this same array.
     */
    private StorageField []fields;
    /**
     * This stays null when the table is built without indices. addIndex handles that case, but
     * getIndices returns the null.
     */
    private StorageIndex []indices;
    /**
     * Derived once, in the constructor, from the fields array. Later changes to that array are not
     * reflected here.
     */
    private StorageField []keyFields;

    /**
     * This constructor is used to create a table with the parameters specified.
     * The table automatically registers with the storage handler.
     * @param name the name of the table to create
     * @param className the class name of the table
     * @param fields the array of field descriptors describing the fields in the
     *        properties
     */
    public StorageTable(String name, String className, StorageField []fields) {
        // Delegates with no indices and with registration switched on.
        this(name, className, fields, null, true);
    }

    /**
     * This constructor is used to create a table with the parameters specified.
     * The table automatically registers with the storage handler.
     * @param name the name of the table to create
     * @param className the class name of the table
     * @param fields the array of field descriptors describing the fields in the
     *        properties
     * @param indices the index information for this table
     */
    public StorageTable(
            String name,
            String className,
            StorageField []fields,
            StorageIndex []indices) {
        this(name, className, fields, indices, true);
    }

    /**
     * This constructor is used to create a table with the parameters specified.
     * @param name the name of the table to create
     * @param className the class name of the table
     * @param fields the array of field descriptors describing the fields in the
     *        properties
     * @param indices the array of index descriptors describing the indices for
     *        the table
     * @param registerFlag <i>true</i> if this table must be registered with the
     *        storage handler
     */
    public StorageTable(
            String name,
            String className,
            StorageField []fields,
            StorageIndex []indices,
            boolean registerFlag) {

        // Registration is the last step. registerTable receives this table while the constructor
        // is still running, so it must come after every member is set, or the handler would see
        // unset fields.
        super();

        // Set the name of the new table.

        this.name = name;

        // Store the class name.

        this.className = className;

        // Store the field list in a private member variable.

        this.fields = fields;

        // Get all of the key fields in the entire table.

        keyFields = StorageUtil.getKeyFields(fields);

        // Store the index list in the private member variable.

        this.indices = indices;

        // If the table is to be registered. Do so.

        if (registerFlag) {

          // Register the table with the storage handler.

          StorageHandler.registerTable(this);
        }

       }

    /**
     * This method returns the field array for the table. The field array returned
     * must not be modified.
     * @return the array of field definitions that make up the properties
     */
    public final StorageField []getFields() {

        return fields;
    }

    /**
     * This method returns the index array for the table. The index array returned
     * must not be modified.
     * @return the array of index definitions of the table
     */
    public final StorageIndex []getIndices() {

        // This may be null if no indices were supplied and none were added.
        return indices;
    }

    /**
     * This method returns the name of the table.
       * @return the name of the table
     */
    public final String getName() {

        return name;
    }

    /**
     * This method returns the list of keys for the table. The keys are returned
     * in key sequence number order.
       * @return an ordered list of key fields for this table
     */
    public final StorageField []getKeyFields() {

      // Ordered by key sequence number, with equal numbers left in field order. The array is
      // empty, not null, when the table has no key fields.
      return keyFields;
    }

    /**
     * This method appends an index to the current set of indices held for this
     * table.
     * @param index the index to add to the end of the existing set
     */
    public final void addIndex(StorageIndex index) {

      // If the index is not set, set it directly. Otherwise append it to the set.

      if (indices == null) {

        // Set the indices to that supplied on this occasion.

        indices = new StorageIndex[] { index };
      }
      else {

        // Get the length of the index array. We have to store the existing index
        // list, expand it and add the index to the end.

        int length = indices.length;
        // The array grows by one per call. An array returned earlier by getIndices is not updated.
        StorageIndex []indexList = new StorageIndex[length + 1];

        // Copy the index array into the index list.

        System.arraycopy(indices, 0, indexList, 0, length);

        // Store the new index. It's the last in the list.

        indexList[length] = index;

        // Set the index to the new index list.

        indices = indexList;
      }
    }

    /**
     * This member retrieves the class name of this table.
     * @return the class name of this table
     */
  public final String getClassName() {

        return className;
    }

}
