package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * <p>
 * Contains the data saved in VTI Storage to describe a single table
 * located on the screen being displayed, and from which information
 * can be selected to be sent with a request.
 * </p>
 */
public final class VtiSessionRequestScreenTable
extends VtiScreenTable {

   /**
    * <p>
    * VtiSessionRequestScreenTable StorageTable
    * </p>
    */
   private static StorageTable storageTable = makeStorageTable();

   /**
    * <p>
    * Sequence counter.
    * </p>
    */
   private static int sequenceCounter = 0;
   
   /**
    * <p>
    * A unique identifier to identify which request this
    * VtiSessionRequestScreenTable belongs with.
    * </p>
    */
   private String requestId;

   /**
    * <p>
    * The sequence number of this table to uniquely identify
    * VtiSessionRequestScreenTable storage entries.
    * </p>
    */
   private int sequenceNumber;

   /**
    * <p>
    * Returns the request identifier for this
    * VtiSessionRequestScreenTable.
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
    * data from this VtiSessionRequestScreenTable to be
    * saved or updated on VTI Storage.
    * </p>
    *
    * @param storageTable The StorageTable to which
    *    this record is to be saved or updated.
    * @see Storable#getStorageProperties(StorageTable)
    */
   public final StorageProperties getStorageProperties(StorageTable storageTable) {
      StorageProperties properties = super.getStorageProperties(storageTable);
      
      // Add additional field values:
      properties.setString("requestId", requestId);
      properties.setInteger("sequenceNumber", sequenceNumber);
      // columnCount_ is saved by this class, not by the parent's properties.
      properties.setInteger("columnCount", columnCount_);

      return properties;
   }
   
   /**
    * <p>
    * Set the properties of this VtiSessionRequestScreenTable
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
      super.setStorageProperties(table, properties);
      
      // Assign properties:
      requestId = properties.getString("requestId");
      sequenceNumber = properties.getInteger("sequenceNumber");
      // columnCount is read back after the parent has restored its own fields, so the parent
      // cannot overwrite it.
      columnCount_ = properties.getInteger("columnCount");
   }

   /**
    * <p>
    * Create an empty <code>VtiSessionRequestScreenTable</code>.
    * </p>
    */
   public VtiSessionRequestScreenTable() {
      super();
   }

   /**
    * <p>
    * Create a new <code>VtiSessionRequestScreenTable</code>
    * based on a request identifier and a <code>VtiScreenTable</code>
    * object.
    * </p>
    *
    * @param requestId The request identifier of the request
    *    with which this table is associated.
    * @param screenTable The <code>VtiScreenTable</code> object
    *    from which this table is being created.
    */
   public VtiSessionRequestScreenTable(String requestId, VtiScreenTable screenTable) {
      // screenTable must not be null. Only the values passed here come from the parent
      // constructor. Row and column state is copied separately below.
      super(screenTable.getHostInterfaceId(),
            screenTable.getApplicationNumber(),
            screenTable.getVersionNumber(),
            screenTable.getFunctionId(),
            screenTable.getTableId(),
            screenTable.getRefreshId(),
            screenTable.getTableNumber(),
            screenTable.getOccurs(),
            screenTable.getFkeyUp(),
            screenTable.getFkeyDown(),
            screenTable.getVerticalScrollbarFlag(),
            screenTable.getHorizontalScrollbarFlag(),
            screenTable.getStartColumn(),
            screenTable.getStartLine(),
            screenTable.getEndColumn(),
            screenTable.getEndLine(),
            screenTable.getTableLines(),
            screenTable.getColumnHeadersFlag(),
            screenTable.getOutputOnlyFlag(),
            screenTable.getWrapAroundFlag(),
            screenTable.getNoDisplayFlag(),
            screenTable.getBackgroundColorId());
            
      // Copy the current row and column state of the source table.
      setActiveRow(screenTable.getActiveRow());
      setTopRow(screenTable.getTopRow());
      // The column count is held in columnCount_, which this class stores under "columnCount".
      setColumnCount(screenTable.getColumnCount());

      this.requestId = requestId;
      // Each constructed table uses up one number from this class's own counter. That counter is
      // separate from the one in VtiSessionRequestScreenLine.
      sequenceNumber = getNextSequenceNumber();
   }

   /**
    * <p>
    * Sets the VtiScreenTableColumn count for this
    * VtiSessionRequestScreenTable.
    * </p>
    *
    * @param columnCount The column count for this table.
    */
   public final void setColumnCount(int columnCount) {
      columnCount_ = columnCount;
   }

   /**
    * <p>
    * Returns the next sequence number to allocate, to ensure
    * that fields in VtiSessionRequestScreenTable records are
    * kept distinct.
    * </p>
    *
    * @return The next (new) sequence number.
    */
   public static final synchronized int getNextSequenceNumber() {
      // Synchronized on the class, so concurrent callers never get the same value. The first value
      // is 1. The counter restarts at 1 on each class load and wraps after Integer.MAX_VALUE.
      return ++sequenceCounter;
   }
   
   /**
    * <p>
    * Returns the StorageTable for VtiSessionRequestScreenTable.
    * </p>
    *
    * @return The StorageTable for VtiSessionRequestScreenTable.
    * @see Storable#getStorageTable()
    */
   public final StorageTable getStorageTable() {
      return storageTable;
   }

   /**
    * <p>
    * Returns the sequence number for this
    * VtiSessionRequestScreenTable object.
    * </p>
    *
    * @return The sequence number.
    */
   public final int getSequenceNumber() {
      return sequenceNumber;
   }

   /**
    * <p>
    * Creates a StorageTable for VtiSessionRequestScreenTable.
    * This should only be called once when the class is loaded,
    * and the value should be cached.
    * </p>
    *
    * @return StorageTable based on the fields of
    *    VtiScreenTable and VtiSessionRequestScreenTable.
    * @see #getStorageTable()
    */
   private static final StorageTable makeStorageTable() {
      // columnCount uses the three-argument form, like the copied parent fields. Only requestId
      // and sequenceNumber get a fourth argument.
      StorageField[] thisFields = {
         new StorageField("requestId", 25, 0, 1),
         new StorageField("sequenceNumber", 10, 0, 2),
         new StorageField("columnCount", 2, 1),
      };
      StorageField[] parentFields = VtiScreenTable.storageTable_.getFields();

      int fieldCount = 0;

      // The array is sized exactly. Fields of this class are placed first, followed by the
      // parent's fields in their original order.
      StorageField[] allFields = new StorageField[thisFields.length + parentFields.length];
      for (int i = 0; i < thisFields.length; i++) {
         allFields[fieldCount++] = thisFields[i];
      }
      
      // Copy parent fields by name, length and type only.
      for (int i = 0; i < parentFields.length; i++) {
         // A new StorageField is built per parent field, so the parent's StorageField objects are
         // not shared with this table.
         allFields[fieldCount++] = new StorageField(parentFields[i].getName(), parentFields[i].getLength(),
                                                    parentFields[i].getType());
      }
      
      // A separate table name keeps request tables apart from the rows of VtiScreenTable.
      StorageTable storageTable = new StorageTable("vti_sreqstbl",
                                                   "au.com.velvaza.vti.VtiSessionRequestScreenTable",
                                                   allFields);
      return storageTable;
   }
}
