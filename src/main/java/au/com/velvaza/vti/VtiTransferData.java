/*
 * Holds one cell of a transferred table (a host interface id, a 1-based row and column, the cell
 * text, an update indicator and two flags) and copies it to and from the vti_sreqtfrdata storage
 * table through the Storable methods. The static storageTable is built once when the class loads
 * and is returned by every instance. A new cell is built with the value constructor.
 * assignStorageKeys has to run before getStorageProperties, or requestId, transferSequence and
 * sequenceNumber are written with their defaults. Loading goes the other way: the no-argument
 * constructor makes an empty object that setStorageProperties then fills.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiTransferData implements Storable
{
    private static StorageTable storageTable;

    static
    {
        // The column names declared here are the same strings used as property names in
        // getStorageProperties and setStorageProperties, so a rename has to be made in all three
        // places. The three fields given a fourth argument are exactly the ones assignStorageKeys
        // sets.
        storageTable = new StorageTable( "vti_sreqtfrdata",
                                         "au.com.velvaza.vti.VtiTransferData",
                                         new StorageField[]
                                         {
                                            new StorageField( "requestId", 25, 0, 1 ),
                                            new StorageField( "transferSequence", 10, 1, 2 ),
                                            new StorageField( "sequenceNumber", 10, 1, 3 ),
                                            new StorageField( "hostInterfaceId", 4, 1 ),
                                            new StorageField( "rowNumber", 6, 1 ),
                                            new StorageField( "columnNumber", 6, 1 ),
                                            new StorageField( "fieldValue", 40, 0 ),
                                            new StorageField( "updateIndicator", 1, 0),
                                            new StorageField("mustExist", 1, 0),
                                            new StorageField("noDuplicates", 1, 0),
                                         }
                                       );
    }

    /**
     * Leaves every field at its Java default (null, 0 or false) for setStorageProperties to
     * overwrite.
     */
    public VtiTransferData()
    {
    }

    /**
     * Sets everything except the three key fields, which stay null or 0 until assignStorageKeys is
     * called.
     */
    public VtiTransferData( int     hostInterfaceId,
                            int     rowNumber,
                            int     columnNumber,
                            String  fieldValue,
                            String  updateIndicator,
                            boolean mustExist,
                            boolean noDuplicates
                          )
    {
        this.hostInterfaceId  = hostInterfaceId;
        this.rowNumber        = rowNumber;
        this.columnNumber     = columnNumber;
        this.fieldValue       = fieldValue;
        this.updateIndicator  = updateIndicator;
        this.mustExist        = mustExist;
        this.noDuplicates     = noDuplicates;
    }

    public final void assignStorageKeys( String requestId, int transferSequenceNumber )
    {
        this.requestId            = requestId;
        this.transferSequence     = transferSequenceNumber;
        // Taken from the class-wide counter rather than passed in, so cells sharing a requestId
        // and transfer sequence still differ here: the first cell keyed after the class loads gets
        // 1, the next gets 2.
        this.sequenceNumber       = getNextSequenceNumber();
    }

    public final int getColumnNumber()
    {
        return columnNumber;
    }

    public final String getFieldValue()
    {
        return fieldValue;
    }

    public final String getRequestId()
    {
        return requestId;
    }

    public final StorageProperties getStorageProperties( StorageTable table )
    {
        // Only the field count comes from the table argument; the ten property names written below
        // are fixed.
        StorageProperties properties = new StorageProperties( table.getFields().length );

        properties.setString( "requestId", requestId );
        properties.setInteger( "transferSequence", transferSequence );
        properties.setInteger( "sequenceNumber", sequenceNumber );
        properties.setInteger( "hostInterfaceId", hostInterfaceId );
        properties.setInteger( "rowNumber", rowNumber );
        properties.setInteger( "columnNumber", columnNumber );
        properties.setString( "fieldValue", fieldValue );
        properties.setString( "updateIndicator", updateIndicator );
        properties.setBoolean( "mustExist", mustExist );
        properties.setBoolean( "noDuplicates", noDuplicates );

        return properties;
    }

    public final void setStorageProperties( StorageTable table, StorageProperties properties ) throws StorageFieldFormatException
    {
        requestId               = properties.getString( "requestId" );
        transferSequence        = properties.getInteger( "transferSequence" );
        sequenceNumber          = properties.getInteger( "sequenceNumber" );
        // The value stored under sapInterfaceId is read first and passed as the second argument of
        // getInteger when reading hostInterfaceId.
        hostInterfaceId         = properties.getInteger( "hostInterfaceId", properties.getInteger( "sapInterfaceId" ) );
        rowNumber               = properties.getInteger( "rowNumber" );
        columnNumber            = properties.getInteger( "columnNumber" );
        fieldValue              = properties.getString( "fieldValue" );
        updateIndicator         = properties.getString( "updateIndicator" );
        mustExist               = properties.getBoolean( "mustExist" );
        noDuplicates            = properties.getBoolean( "noDuplicates" );
    }

    public final int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    private int hostInterfaceId;

    public final int getRowNumber()
    {
        return rowNumber;
    }

    /**
     * Synchronized on the class so two threads never get the same number. The pre-increment makes
     * the first result 1, and the value wraps negative after Integer.MAX_VALUE calls.
     */
    public static final synchronized int getNextSequenceNumber()
    {
        return ++sequenceCounter;
    }

    /**
     * Kept only in memory and shared by every instance of this class, so numbering starts again at
     * 1 whenever the class is loaded afresh. VtiTransferField and VtiTransferHeader keep their own
     * separate counters.
     */
    private static int sequenceCounter = 0;

    private int rowNumber;

    private String fieldValue;

    private String requestId;

    private int sequenceNumber;

    private int transferSequence;

    private String updateIndicator;

    private boolean mustExist;

    private boolean noDuplicates;

    private int columnNumber;

    public final boolean getNoDuplicatesFlag()
    {
        return noDuplicates;
    }

    public final boolean getMustExistFlag()
    {
        return mustExist;
    }

    public final String getUpdateIndicator()
    {
        return updateIndicator;
    }

    public final int getTransferSequence()
    {
        return transferSequence;
    }
}
