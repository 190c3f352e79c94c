/*
 * Describes one column of a transferred table for a host interface and copies it to and from the
 * vti_sreqtfrfld storage table through the Storable methods. The column is given by its position,
 * name, length, type code, decimal count and lower-case flag. VtiTransferHeader.addField collects
 * these descriptions in an array ordered by getFieldColumn. To store one, build it with the value
 * constructor, call assignStorageKeys, then getStorageProperties. Loading uses the no-argument
 * constructor followed by setStorageProperties. The static storageTable is created once per class
 * load and shared by every instance.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiTransferField implements Storable
{
    private static StorageTable storageTable;

    static
    {
        // The ten column names match the property names used in the two storage-property methods
        // below, so renaming one means renaming it in all three places. The first three carry a
        // fourth argument and are the ones assignStorageKeys fills.
        storageTable=new StorageTable("vti_sreqtfrfld",
                                        "au.com.velvaza.vti.VtiTransferField",
                                        new StorageField[]
                                        {
                                            new StorageField("requestId", 25, 0, 1),
                                            new StorageField("transferSequence",10, 1, 2),
                                            new StorageField("sequenceNumber", 10, 1, 3),
                                            new StorageField("hostInterfaceId", 4, 1),
                                            new StorageField("fieldColumn",6, 1),
                                            new StorageField("fieldName", 32, 0),
                                            new StorageField("fieldLength",6, 1),
                                            new StorageField("fieldType", 1, 0),
                                            new StorageField("decimals",4, 1),
                                            new StorageField("lowerCase",1, 0),
                                        }
                                      );
    }

    /**
     * Empty object for setStorageProperties to populate when a record is loaded.
     */
    public VtiTransferField()
    {
    }

    /**
     * The parameter named interfaceId is stored in hostInterfaceId. The key fields are left unset
     * until assignStorageKeys runs.
     */
    public VtiTransferField( int     interfaceId,
                             int     fieldColumn,
                             String  fieldName,
                             int     fieldLength,
                             String  fieldType,
                             int     decimals,
                             boolean lowerCase
                           )
    {
        this.hostInterfaceId    = interfaceId;
        this.fieldColumn        = fieldColumn;
        this.fieldName          = fieldName;
        this.fieldLength        = fieldLength;
        this.fieldType          = fieldType;
        this.decimals           = decimals;
        this.lowerCase          = lowerCase;
    }

    public final void assignStorageKeys( String requestId, int transferSequenceNumber )
    {
        this.requestId            = requestId;
        this.transferSequence     = transferSequenceNumber;
        // Drawn from this class's own counter, so field records are numbered independently of data
        // cells: the first field and the first data cell keyed after loading both get 1.
        this.sequenceNumber       = getNextSequenceNumber();
    }

    public final int getFieldColumn()
    {
        return fieldColumn;
    }

    public final int getDecimals()
    {
        return decimals;
    }

    public final String getRequestId()
    {
        return requestId;
    }

    public final String getFieldName()
    {
        return fieldName;
    }

    public final String getFieldType()
    {
        return fieldType;
    }

    public final StorageProperties getStorageProperties( StorageTable table )
    {
        // The capacity follows the table's field count, but the property names written are the ten
        // fixed ones below.
        StorageProperties properties = new StorageProperties( table.getFields().length );

        properties.setString( "requestId", requestId );
        properties.setInteger( "transferSequence", transferSequence );
        properties.setInteger( "sequenceNumber", sequenceNumber );
        properties.setInteger( "hostInterfaceId", hostInterfaceId );
        properties.setInteger( "fieldColumn", fieldColumn );
        properties.setString( "fieldName", fieldName );
        properties.setInteger( "fieldLength", fieldLength );
        properties.setString( "fieldType", fieldType );
        properties.setInteger( "decimals", decimals );
        properties.setBoolean( "lowerCase", lowerCase );

        return properties;
    }

    public final void setStorageProperties( StorageTable table, StorageProperties properties ) throws StorageFieldFormatException
    {
        requestId               = properties.getString( "requestId" );
        transferSequence        = properties.getInteger( "transferSequence" );
        sequenceNumber          = properties.getInteger( "sequenceNumber" );
        // The sapInterfaceId property is read and handed to getInteger as the second argument when
        // reading hostInterfaceId, the same pattern used by the data and header records.
        hostInterfaceId         = properties.getInteger( "hostInterfaceId", properties.getInteger( "sapInterfaceId" ) );
        fieldColumn             = properties.getInteger( "fieldColumn" );
        fieldName               = properties.getString( "fieldName" );
        fieldLength             = properties.getInteger( "fieldLength" );
        fieldType               = properties.getString( "fieldType" );
        decimals                = properties.getInteger( "decimals" );
        lowerCase               = properties.getBoolean( "lowerCase" );
    }

    public final int getTransferSequence()
    {
        return transferSequence;
    }

    public final int getFieldLength()
    {
        return fieldLength;
    }

    public final int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    public final boolean getLowerCaseFlag()
    {
        return lowerCase;
    }

    private int hostInterfaceId;

    /**
     * The class-level lock keeps concurrent callers from receiving the same value; the first call
     * after loading returns 1.
     */
    public static final synchronized int getNextSequenceNumber()
    {
        return ++sequenceCounter;
    }

    /**
     * Lives only in memory and is shared by every VtiTransferField, so numbering restarts when the
     * class is loaded again.
     */
    private static int sequenceCounter = 0;

    private int fieldColumn;

    private String fieldName;

    private String requestId;

    private int sequenceNumber;

    private int transferSequence;

    private int fieldLength;

    private String fieldType;

    private int decimals;

    private boolean lowerCase;
}
