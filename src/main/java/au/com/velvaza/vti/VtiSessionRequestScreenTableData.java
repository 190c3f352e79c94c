package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * <p>
 * For those screen tables that are selected to be sent
 * with a request, the field values need to be saved by
 * storing the field value in the VtiSessionRequestScreenTableData table.
 * </p>
 */
public final class VtiSessionRequestScreenTableData
implements Storable {

   /**
    * <p>
    * VtiSessionRequestScreenTableData StorageTable
    * </p>
    */
   private static StorageTable storageTable = new StorageTable("vti_sreqstbldata",
                                                               "au.com.velvaza.vti.VtiSessionRequestScreenTableData",
                                                               new StorageField[] {
                                                                  new StorageField("requestId", 25, 0, 1),
                                                                  new StorageField("tableSequence", 10, 1, 2),
                                                                  new StorageField("sequenceNumber", 10, 1, 3),
                                                                  new StorageField("rowNumber", 6, 1),
                                                                  new StorageField("columnNumber", 6, 1),
                                                                  new StorageField("fieldValue", 40, 0),
                                                                  new StorageField("objectData", 1, 0)

                                                               });

   /**
    * <p>
    * Sequence counter.
    * </p>
    */
   private static int sequenceCounter = 0;
   
   /**
    * <p>
    * A unique identifier to identify which request this
    * VtiSessionRequestScreenTableData belongs with.
    * </p>
    */
   private String requestId;
   
   /**
    * <p>
    * Identifies the screen table to which this field belongs.
    * </p>
    */
   private int tableSequence;
   
   /**
    * <p>
    * The sequence number of this data value row to uniquely
    * identify VtiSessionRequestScreenTableData storage entries.
    * </p>
    */
   private int sequenceNumber;
   
   /**
    * <p>
    * The row number identifying this field within the screen
    * table to which it belongs.
    * </p>
    */
   private int rowNumber;
   
   /**
    * <p>
    * The column number identifying this field within the screen
    * table to which it belongs.
    * </p>
    */
   private int columnNumber;
   
   /**
    * <p>
    * The contents of this field.
    * </p>
    */
   private String fieldValue;
   
   /**
    * <p>
    * Whether this value is to be used as object data rather
    * than as a text value.
    * </p>
    */
   private boolean objectData;
   
   /**
    * <p>
    * Returns the request identifier for this
    * VtiSessionRequestScreenTableData.
    * </p>
    *
    * @return The request identifier.
    */
   public final String getRequestId() {
      return requestId;
   }
   
   /**
    * <p>
    * Returns a StorageProperties object containing the
    * data from this VtiSessionRequestScreenTableData to be
    * saved or updated on VTI Storage.
    * </p>
    *
    * @param storageTable The StorageTable to which
    *    this record is to be saved or updated.
    * @see Storable#getStorageProperties(StorageTable)
    */
   public final StorageProperties getStorageProperties(StorageTable storageTable) {
      // The properties are sized from the table passed in, not from this class's static table. All
      // seven fields are set below.
      StorageProperties properties = new StorageProperties(storageTable.getFields().length);
      
      properties.setString("requestId", requestId);
      properties.setInteger("tableSequence", tableSequence);
      properties.setInteger("sequenceNumber", sequenceNumber);
      properties.setInteger("rowNumber", rowNumber);
      properties.setInteger("columnNumber", columnNumber);
      properties.setString("fieldValue", fieldValue);
      // The flag is stored in a field of length 1 through setBoolean.
      properties.setBoolean("objectData", objectData);
      
      return properties;
   }
   
   /**
    * <p>
    * Set the properties of this VtiSessionRequestScreenTableData
    * using values from a StorageProperties object to get
    * data from VTI Storage.
    * </p>
    *
    * @param table The StorageTable used to get
    *    this record from VTI Storage.
    * @param properties The StorageProperties from which
    *    properties can be read.
    * @throws StorageFieldFormatException If any field is not
    *    in the correct format.
    * @see Storable#setStorageProperties(StorageTable,
    *    StorageProperties)
    */
   public final void setStorageProperties(StorageTable table, StorageProperties properties)
   throws StorageFieldFormatException
   {
      // There is no superclass, so every stored field is read here. The names must match those in
      // the static StorageField list.
      requestId = properties.getString("requestId");
      tableSequence = properties.getInteger("tableSequence");
      // A restored sequence number does not move the static counter forward.
      sequenceNumber = properties.getInteger("sequenceNumber");
      rowNumber = properties.getInteger("rowNumber");
      columnNumber = properties.getInteger("columnNumber");
      fieldValue = properties.getString("fieldValue");
      objectData = properties.getBoolean("objectData");
   }
   
   /**
    * <p>
    * Returns the object data flag.
    * </p>
    *
    * @return <i>-- as above --</i>
    */
   public final boolean getObjectDataFlag() {
      return objectData;
   }

   /**
    * <p>
    * Create an empty <code>VtiSessionRequestScreenTableData</code>.
    * </p>
    */
   public VtiSessionRequestScreenTableData() {
   }

   /**
    * <p>
    * Create a new <code>VtiSessionRequestScreenTableData</code>
    * based on a request identifier and data from a table
    * displayed on the screen.
    * </p>
    *
    * @param requestId The request identifier of the request
    *    with which this table data is associated.
    * @param tableSequence The sequence number of the screen
    *    table to which this field belongs.
    * @param rowNumber The row number of the field.
    * @param columnNumber The column number which identifies the
    *    field within the screen table row.
    * @param fieldValue The field value of the cell.
    * @param objectData The object data flag: <code>true</code> if the
    *    value is object data.
    */
   public VtiSessionRequestScreenTableData(String requestId, int tableSequence, int rowNumber, int columnNumber, String fieldValue, boolean objectData) {
      // tableSequence is expected to be the sequence number of the screen table that owns this
      // cell. It is not checked here.
      this.requestId = requestId;
      this.tableSequence = tableSequence;
      // Each instance uses up a number from this class's counter even if it is never stored. This
      // counter is separate from the screen table counter that tableSequence comes from.
      sequenceNumber = getNextSequenceNumber();
      
      this.rowNumber = rowNumber;
      this.columnNumber = columnNumber;
      this.fieldValue = fieldValue;
      this.objectData = objectData;
   }

   /**
    * <p>
    * Returns the next sequence number to allocate, to ensure
    * that fields in VtiSessionRequestScreenTableData records are
    * kept distinct.
    * </p>
    *
    * @return The next (new) sequence number.
    */
   public static final synchronized int getNextSequenceNumber() {
      // Synchronized on the class, so concurrent callers never get the same value. The first value
      // is 1. The counter restarts at 1 each time the class is loaded.
      return ++sequenceCounter;
   }
   
   /**
    * <p>
    * Returns the row number of the field to which this object refers.
    * </p>
    *
    * @return The row number.
    */
   public final int getRowNumber() {
      return rowNumber;
   }

   /**
    * <p>
    * Returns the table sequence number.
    * </p>
    *
    * @return <i>the table sequence number</i>.
    */
   public final int getTableSequence() {
      return tableSequence;
   }

   /**
    * <p>
    * Returns the field value.
    * </p>
    *
    * @return The field value.
    */
   public final String getFieldValue() {
      return fieldValue;
   }

   /**
    * <p>
    * Returns the StorageTable for VtiSessionRequestScreenTableData.
    * </p>
    *
    * @return The StorageTable for VtiSessionRequestScreenTableData.
    * @see Storable#getStorageTable()
    */
   public final StorageTable getStorageTable() {
      return storageTable;
   }

   /**
    * <p>
    * Returns the column number of the field to which this object refers.
    * </p>
    *
    * @return <i>the column number</i>.
    */
   public final int getColumnNumber() {
      return columnNumber;
   }

   /**
    * <p>
    * Returns the sequence number for this
    * VtiSessionRequestScreenTableData object.
    * </p>
    *
    * @return The sequence number.
    */
   public final int getSequenceNumber() {
      return sequenceNumber;
   }
}
