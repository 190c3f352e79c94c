package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

/**
 * <p>
 * Contains the data saved in VTI Storage to describe a single line
 * located on the screen being displayed, and from which information
 * can be selected to be sent with a request.
 * </p>
 */
public final class VtiSessionRequestScreenLine
extends VtiScreenLine {

   /**
    * <p>
    * VtiSessionRequestScreenLine StorageTable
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
    * VtiSessionRequestScreenLine belongs with.
    * </p>
    */
   private String requestId;

   /**
    * <p>
    * The sequence number of this line to uniquely identify
    * VtiSessionRequestScreenLine storage entries.
    * </p>
    */
   private int sequenceNumber;

   /**
    * <p>
    * Returns the request identifier for this
    * VtiSessionRequestScreenLine.
    * </p>
    *
    * @return The request identifier.
    */
   public final String getRequestId() {
      return requestId;
   }
   
   /**
    * <p>
    * Sets the request identifier for this
    * VtiSessionRequestScreenLine.
    * </p>
    *
    * @param requestId The request identifier.
    */
   public final void setRequestId(String requestId) {
      this.requestId = requestId;
   }
   
   /**
    * <p>
    * Returns a StorageProperties object containing the
    * data from this VtiSessionRequestScreenLine to be
    * saved or updated on VTI Storage.
    * </p>
    *
    * @param storageTable The StorageTable to which
    *    this record is to be saved or updated.
    * @see Storable#getStorageProperties(StorageTable)
    */
   public final StorageProperties getStorageProperties(StorageTable storageTable) {
      // The parent fills the inherited fields first. The two fields of this class are then added
      // to the same properties object.
      StorageProperties properties = super.getStorageProperties(storageTable);
      
      properties.setString("requestId", requestId);
      properties.setInteger("sequenceNumber", sequenceNumber);
      
      return properties;
   }
   
   /**
    * <p>
    * Set the properties of this VtiSessionRequestScreenLine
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
   
      requestId = properties.getString("requestId");
      // Restoring a stored sequence number does not advance the static counter, so newly created
      // lines may get numbers that are already stored.
      sequenceNumber = properties.getInteger("sequenceNumber");
   }

   /**
    * <p>
    * Create an empty <code>VtiSessionRequestScreenLine</code>.
    * </p>
    */
   public VtiSessionRequestScreenLine() {
      super();
   }

   /**
    * <p>
    * Create a new <code>VtiSessionRequestScreenLine</code>
    * based on a request identifier and a <code>VtiScreenLine</code>
    * object.
    * </p>
    *
    * @param requestId The request identifier of the request
    *    with which this line will be associated.
    * @param screenLine The <code>VtiScreenLine</code> object
    *    on which this line will be based.
    */
   public VtiSessionRequestScreenLine(String requestId, VtiScreenLine screenLine) {
      // screenLine must not be null. copyTo fills in the inherited screen line fields from the
      // source line.
      screenLine.copyTo(this);
      this.requestId = requestId;
      // A number is taken from the counter every time this constructor runs, even if the line is
      // never saved.
      sequenceNumber = getNextSequenceNumber();
   }

   /**
    * <p>
    * Returns the next sequence number to allocate, to ensure
    * that fields in VtiSessionRequestScreenLine records are
    * kept distinct.
    * </p>
    *
    * @return The next (new) sequence number.
    */
   public static final synchronized int getNextSequenceNumber() {
      // Synchronized on the class, so concurrent callers never get the same value. The
      // pre-increment makes the first value 1. The counter starts again from 1 each time the class
      // is loaded and wraps negative after Integer.MAX_VALUE.
      return ++sequenceCounter;
   }
   
   /**
    * <p>
    * Returns the StorageTable for VtiSessionRequestScreenLine.
    * </p>
    *
    * @return The StorageTable for VtiSessionRequestScreenLine.
    * @see Storable#getStorageTable()
    */
   public final StorageTable getStorageTable() {
      return storageTable;
   }

   /**
    * <p>
    * Creates a StorageTable for VtiSessionRequestScreenLine.
    * This should only be called once when the class is loaded,
    * and the value should be cached.
    * </p>
    *
    * @return StorageTable based on the fields of
    *    VtiScreenLine and VtiSessionRequestScreenLine.
    * @see #getStorageTable()
    */
   private static final StorageTable makeStorageTable() {
      // These two fields use the four-argument constructor. Parent fields copied below get only
      // three arguments.
      StorageField[] thisFields = {
         new StorageField("requestId", 25, 0, 1),
         new StorageField("sequenceNumber", 10, 0, 2)
      };
      // Reading the parent's static table is safe here because the superclass is initialised
      // before this class's static initialiser runs.
      StorageField[] parentFields = VtiScreenLine.storageTable_.getFields();

      int fieldCount = 0;

      // Sized exactly for both lists, so fieldCount ends equal to allFields.length. Fields of this
      // class come before the parent's.
      StorageField[] allFields = new StorageField[thisFields.length + parentFields.length];
      for (int i = 0; i < thisFields.length; i++) {
         allFields[fieldCount++] = thisFields[i];
      }
      
      // Copy parent fields by name, length and type only.
      for (int i = 0; i < parentFields.length; i++) {
         // Each parent field gets a new StorageField instead of sharing the parent's object. Any
         // further setting of the parent field is therefore not carried over.
         allFields[fieldCount++] = new StorageField(parentFields[i].getName(), parentFields[i].getLength(),
                                                    parentFields[i].getType());
      }
      
      // This table is separate from the parent's, so request lines never share storage rows with
      // plain screen lines.
      StorageTable storageTable = new StorageTable("vti_sreqsline",
                                                   "au.com.velvaza.vti.VtiSessionRequestScreenLine",
                                                   allFields);
      return storageTable;
   }
}
