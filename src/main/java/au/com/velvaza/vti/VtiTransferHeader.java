/*
 * Represents one table transfer. It holds a header (host interface, table name, host return code,
 * message, timestamp and sequence number, several flags, and application, version and server-group
 * values) plus three in-memory arrays: column descriptions, cell values and local-database rows.
 * addField keeps the column descriptions sorted by column number, and makeDataFromRows turns the
 * rows given to setRows into cell values numbered from 1. Only the scalar header values go to and
 * from vti_sreqtfrhdr. The arrays and the four buffer values are never stored, and loading resets
 * the buffer values. assignStorageKeys gives each header its requestId and a transfer sequence
 * from a class-wide counter.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageField;
import au.com.velvaza.ecssdk.storage.StorageFieldFormatException;
import au.com.velvaza.ecssdk.storage.StorageProperties;
import au.com.velvaza.ecssdk.storage.StorageTable;

import java.util.Vector;

public final class VtiTransferHeader implements Storable
{
    private static StorageTable storageTable;

    static
    {
        storageTable=new StorageTable("vti_sreqtfrhdr",
                                        "au.com.velvaza.vti.VtiTransferHeader",
                                        new StorageField[]
                                        {
                                            new StorageField("requestId", 25, 0, 1),
                                            new StorageField("transferSequence",10, 1, 2),
                                            new StorageField("hostInterfaceId", 4, 1),
                                            new StorageField("tableName", 32, 0),
                                            new StorageField("hostReturnCode", 3, 0),
                                            new StorageField("hostMessage", 79, 0),
                                            new StorageField("hostTimeStamp", 14, 0),
                                            new StorageField("hostSequenceNumber",10, 0),
                                            new StorageField("clearContents",1, 0),
                                            new StorageField("replyData",1, 0),
                                            new StorageField("noStampUpdate",1, 0),
                                            new StorageField("applicationNumber",3, 1),
                                            new StorageField("versionNumber",3, 1),
                                            new StorageField("serverGroup",32, 0)
                                        }
                                      );
    }

    /**
     * noStampUpdate is not a parameter and keeps its initial false. The four buffer arguments live
     * only in memory, since getStorageProperties does not write them.
     */
    public VtiTransferHeader( int    hostInterfaceId,
                              String tableName,
                              String hostReturnCode,
                              String hostMessage,
                              String hostTimeStamp,
                              int    hostSequenceNumber,
                              boolean clearContents,
                              boolean replyData,
                              int    transferBufferSize,
                              int    lastBufferRow,
                              long   transferId,
                              boolean moreBuffers,
                              int    applicationNumber,
                              int    versionNumber,
                              String serverGroup
                             )
    {
        this.hostInterfaceId                    = hostInterfaceId;
        this.tableName                          = tableName;
        this.hostReturnCode                     = hostReturnCode;
        this.hostMessage                        = hostMessage;
        this.hostTimeStamp                      = hostTimeStamp;
        this.hostSequenceNumber                 = hostSequenceNumber;
        this.clearContents                      = clearContents;
        this.replyData                          = replyData;
        this.transferBufferSize                 = transferBufferSize;
        this.lastBufferRow                      = lastBufferRow;
        this.transferId                         = transferId;
        this.moreBuffers                        = moreBuffers;
        this.applicationNumber                  = applicationNumber;
        this.versionNumber                      = versionNumber;
        this.serverGroup                        = serverGroup;
    }

    /**
     * Used when loading; the arrays start null and noStampUpdate false until setStorageProperties
     * and the setters run.
     */
    public VtiTransferHeader()
    {
        super();
    }

    /**
     * Builds a new array one element longer on every call, keeping fields ordered by
     * getFieldColumn, so each call copies the whole list. On a null list the first call starts
     * from an empty array.
     */
    public final void addField( VtiTransferField newElement )
    {
        if( fields == null )
        {
            fields = new VtiTransferField[ 0 ];
        }

        int insertPosition;
        int fieldNumber;

        insertPosition = 0;
        // The scan passes every entry whose column is less than or equal to the new one, so a
        // duplicate column goes after the existing entries with that number. Adding column 3 to
        // columns 1, 3, 5 stops at index 2 and gives 1, 3, 3 (new), 5.
        while(    ( insertPosition < fields.length )
               && ( fields[ insertPosition ].getFieldColumn() <= newElement.getFieldColumn() )
             )
        {
            insertPosition++;
        }

        VtiTransferField[] newList;

        newList   = new VtiTransferField[ fields.length + 1 ];
        fieldNumber  = 0;

        // Walks the new array once, placing newElement at insertPosition and pulling old entries
        // in order everywhere else. After the insertion point, fieldNumber trails the loop index
        // by one.
        for( int newListCounter = 0; newListCounter < newList.length; newListCounter++ )
        {
            if( newListCounter == insertPosition )
            {
                newList[ newListCounter ] = newElement;
            }
            else
            {
                newList[ newListCounter ] = fields[ fieldNumber++ ];
            }
        }

        fields = newList;
    }

    /**
     * Sets the same requestId and transferSequence pair that VtiTransferField and VtiTransferData
     * take in their own assignStorageKeys. Each call draws a fresh transfer sequence from the
     * counter.
     */
    public final void assignStorageKeys( String requestId )
    {
        this.requestId          = requestId;
        this.transferSequence     = getNextSequenceNumber();
    }

    public final int getVersionNumber()
    {
        return versionNumber;
    }

    public final long getTransferId()
    {
        return transferId;
    }

    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    public final boolean getReplyDataFlag()
    {
        return replyData;
    }

    /**
     * Writes only the fourteen scalar header values; fields, data, rows and the buffer values are
     * not part of the record.
     */
    public final StorageProperties getStorageProperties( StorageTable table )
    {
        StorageProperties properties = new StorageProperties( table.getFields().length );

        properties.setString( "requestId", requestId );
        properties.setInteger( "transferSequence", transferSequence );
        properties.setInteger( "hostInterfaceId", hostInterfaceId );
        properties.setString( "tableName", tableName );
        properties.setString( "hostReturnCode", hostReturnCode );
        properties.setString( "hostMessage", hostMessage );
        properties.setString( "hostTimeStamp", hostTimeStamp );
        properties.setInteger( "hostSequenceNumber", hostSequenceNumber );
        properties.setBoolean( "clearContents", clearContents );
        properties.setBoolean( "replyData", replyData );
        properties.setBoolean( "noStampUpdate", noStampUpdate );
        properties.setInteger( "applicationNumber", applicationNumber );
        properties.setInteger( "versionNumber", versionNumber );
        properties.setString( "serverGroup", serverGroup );

        return properties;
    }

    public final void setStorageProperties( StorageTable table, StorageProperties properties ) throws StorageFieldFormatException
    {
        requestId                       = properties.getString( "requestId" );
        transferSequence                = properties.getInteger( "transferSequence" );
        // Each host-prefixed value from here down to hostSequenceNumber is read with a
        // two-argument getter. The value stored under the matching sap-prefixed name is passed as
        // the second argument.
        hostInterfaceId                 = properties.getInteger( "hostInterfaceId", properties.getInteger( "sapInterfaceId" ) );
        tableName                       = properties.getString( "tableName" );
        hostReturnCode                  = properties.getString( "hostReturnCode", properties.getString( "sapReturnCode" ) );
        hostMessage                     = properties.getString( "hostMessage", properties.getString( "sapMessage" ) );
        hostTimeStamp                   = properties.getString( "hostTimeStamp", properties.getString( "sapTimeStamp" ) );
        hostSequenceNumber              = properties.getInteger( "hostSequenceNumber", properties.getInteger( "sapSequenceNumber" ) );
        clearContents                   = properties.getBoolean( "clearContents" );
        replyData                       = properties.getBoolean( "replyData" );
        noStampUpdate                   = properties.getBoolean( "noStampUpdate" );
        applicationNumber               = properties.getInteger( "applicationNumber" );
        versionNumber                   = properties.getInteger( "versionNumber" );
        serverGroup                     = properties.getString( "serverGroup" );

        // The buffer values have no column, so a loaded header always comes back with these zeroed
        // and moreBuffers false, whatever they were before saving.
        transferBufferSize              = 0;
        lastBufferRow                   = 0;
        transferId                      = 0;
        moreBuffers                     = false;
    }

    public final int getTransferBufferSize()
    {
        return transferBufferSize;
    }

    public final int getTransferSequence()
    {
        return transferSequence;
    }

    public final StorageTable getStorageTable()
    {
        return storageTable;
    }

    /**
     * Null until addField is first called; otherwise sorted by column number.
     */
    public final VtiTransferField[] getFields()
    {
        return fields;
    }

    private int hostInterfaceId;

    public final String getHostReturnCode()
    {
        return hostReturnCode;
    }

    public final String getHostMessage()
    {
        return hostMessage;
    }

    public final int getHostSequenceNumber()
    {
        return hostSequenceNumber;
    }

    public final boolean getClearContentsFlag()
    {
        return clearContents;
    }

    /**
     * Rebuilds data from rows, turning each field of each row into one VtiTransferData. When
     * includeBlanks is false, values that are empty or exactly "0" are skipped. Null or empty rows
     * leave data null rather than an empty array.
     */
    public final void makeDataFromRows( boolean includeBlanks )
    {
        if( ( rows != null ) && ( rows.length != 0 ) )
        {
            if( rows.length == 0 )
            {
                data = new VtiTransferData[ 0 ];
            }
            else
            {
                int numberOfRows;
                int numberOfFields;

                numberOfRows   = rows.length;
                // The field count of the first row is used for every row, so all rows are read
                // with that many fields.
                numberOfFields = rows[ 0 ].getFieldCount();

                Vector dataList;

                // Sized for the case where every cell is kept.
                dataList = new Vector( numberOfRows * numberOfFields );

                for( int rowNumber = 0; rowNumber < numberOfRows; rowNumber++ )
                {
                    for( int fieldNumber = 0; fieldNumber < numberOfFields; fieldNumber++ )
                    {
                        String fieldValue;

                        fieldValue = rows[ rowNumber ].getFieldValueAt( fieldNumber );

                        // Example with includeBlanks false: a first row of "A", "", "0" yields one
                        // cell, at row 1, column 1. Values such as "00" or " " are still kept,
                        // since only the exact strings "" and "0" are skipped.
                        if(    includeBlanks
                            || (    ( fieldValue.length() > 0 )
                                 && ( fieldValue.equals( "0" ) == false )
                               )
                          )
                        {
                            // Row and column become 1-based here. The update indicator is empty,
                            // both flags are false, and no storage keys are assigned.
                            dataList.addElement( new VtiTransferData( hostInterfaceId, rowNumber + 1, fieldNumber + 1, fieldValue, "", false, false ) );
                        }
                    }
                }

                // The cells keep the order they were added in, so data stays sorted by row and
                // then by column.
                data = new VtiTransferData[ dataList.size() ] ;
                dataList.copyInto( data );
            }
        }
        else
        {
            // This also discards any data set earlier through setData.
            data = null;
        }
    }

    private int applicationNumber;

    private int versionNumber;

    private VtiTransferField[] fields = null;

    /**
     * The class-wide lock keeps headers from sharing a transfer sequence; the first header keyed
     * after loading gets 1.
     */
    public static final synchronized int getNextSequenceNumber()
    {
        return ++sequenceCounter;
    }

    /**
     * In memory only, and separate from the counters in VtiTransferField and VtiTransferData.
     */
    private static int sequenceCounter = 0;

    public final VtiTransferData[] getData()
    {
        return data;
    }

    /**
     * Replaces the cells directly; a later makeDataFromRows call overwrites them.
     */
    public final void setData( VtiTransferData[] newData )
    {
        data = newData;
    }

    public final String getHostTimeStamp()
    {
        return hostTimeStamp;
    }

    public final boolean getNoStampUpdateFlag()
    {
        return noStampUpdate;
    }

    public final void setNoStampUpdateFlag( boolean newFlag )
    {
        this.noStampUpdate = newFlag;
    }

    /**
     * Not set by the value constructor; only the setter or setStorageProperties changes it.
     */
    private boolean noStampUpdate = false;

    public final String getServerGroup()
    {
        return serverGroup;
    }

    public final int getLastBufferRow()
    {
        return lastBufferRow;
    }

    public final String getTableName()
    {
        return tableName;
    }

    /**
     * Keeps the array reference without rebuilding data; makeDataFromRows has to be called for
     * these rows to reach getData.
     */
    public final void setRows( VtiLdbTableRow[] databaseRows )
    {
        this.rows = databaseRows;
    }

    public final VtiLdbTableRow[] getRows()
    {
        return this.rows;
    }


    private String tableName;


    private String requestId;

    private int transferSequence;

    private String serverGroup;

    /**
     * Null until makeDataFromRows or setData assigns it.
     */
    private VtiTransferData[] data = null;

    private String hostReturnCode;

    private String hostMessage;

    private String hostTimeStamp;

    private int hostSequenceNumber;

    private boolean clearContents;

    private boolean replyData;

    /**
     * transferBufferSize, lastBufferRow, transferId and moreBuffers are set only by the value
     * constructor and are zeroed on load.
     */
    private int transferBufferSize;

    private int lastBufferRow;

    private long transferId;

    private boolean moreBuffers;

    public final boolean getMoreBuffersFlag()
    {
        return moreBuffers;
    }

    public final int getApplicationNumber()
    {
        return applicationNumber;
    }

    /**
     * Source for makeDataFromRows; never written to storage.
     */
    private VtiLdbTableRow[] rows = null;
}
