/*
 * Runs configured mappings between screen lines and a local database (LDB maps). A map can check
 * (select a row and copy it to the screen), save (update matching rows or create one), transfer
 * (queue matching rows on transfer headers) or delete. ldbProcess and ldbProcessFormat are the
 * entry points: they begin LDB processing on the storage handle and pass each map to
 * ldbProcessMap, which resolves the LDB table and any screen table and runs the enabled actions
 * through ldbProcessMapAction and ldbRouteMapAction. Every step reports through shared
 * return-code, pop-up-style and message handles, which ldbFail fills from a map's exception
 * settings and ldbSucceed from its OK settings.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.BooleanHandle;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.handle.StringHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.storage.StorageOrderSpecification;
import au.com.velvaza.ecssdk.storage.StorageSelectCondition;
import au.com.velvaza.ecssdk.storage.StorageSelectConditionGroup;
import au.com.velvaza.ecssdk.storage.StorageSelectCriterion;
import au.com.velvaza.ecssdk.util.Converter;

/**
 * Has no instance state, only static methods and four action constants, so every method's effects
 * are the screen lines, tables and handles passed in. Most private helpers return false on failure
 * after setting the handles, and the entry points read the return code afterwards rather than
 * trusting single results.
 */
public final class VtiSessionManagerLdb
{
    /**
     * The four action codes travel from ldbProcessMap through ldbProcessMapAction into the switch
     * in ldbRouteMapAction. CHECK_ACTION is also tested directly for pure-output screen tables, so
     * the values need only be distinct.
     */
    private static final int CHECK_ACTION = 0;

    private static final int DELETE_ACTION = 1;

    private static final int SAVE_ACTION = 2;

    private static final int TRANSFER_ACTION = 3;


    /**
     * Fetches the LDB rows matching the current screen input. If conditionGroup is null it is
     * built by makeSelectConditions from the noBlankKeysFlag and keysOnlyFlag; a supplied group is
     * used as is, and then those two flags have no effect. If orderSpecifications is null it is
     * derived from the map and the conditions. On any failure resultsHandle receives an empty
     * array and false is returned. Helper failures set return code 999 themselves, but a storage
     * failure here sets only the pop-up style and message and leaves the return code to the
     * caller's ldbFail.
     */
    private static final boolean ldbSelect(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        StorageSelectConditionGroup conditionGroup,
        StorageOrderSpecification[] orderSpecifications,
        ObjectHandle storageHandle,
        boolean noBlankKeysFlag,
        boolean keysOnlyFlag,
        ObjectHandle resultsHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // Assigned only inside the try block; every path that leaves it unset returns before it is
        // read.
        VtiLdbTableRow[]    rows;
        
        
        // create select conditions if caller didn't supply any
        
        if ( conditionGroup == null )
        {
            ObjectHandle    conditionsHandle = new ObjectHandle();
            
            // Map fields and table fields are passed separately because each map field is matched
            // to its table field by LDB field id during the build.
            if ( !makeSelectConditions( map.getFields(), table.getFields(), headerInfo,
                                        screenLines, noBlankKeysFlag, keysOnlyFlag, conditionsHandle,
                                        returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                // An empty array rather than leaving the handle untouched, so a caller that reads
                // resultsHandle after a failure still gets an array.
                resultsHandle.set( new VtiLdbTableRow[0] );
                return false;
            }

            // makeSelectConditions stores a StorageSelectConditionGroup whenever it returns true,
            // so this cast holds.
            conditionGroup = (StorageSelectConditionGroup) conditionsHandle.get();
        }

        
        // create order by specifications if caller didn't supply any
        
        if ( orderSpecifications == null )
        {
            ObjectHandle    orderSpecificationsHandle = new ObjectHandle();
            
            // Ordering depends on the conditions just built: with no explicit order-by fields, a
            // range operator among them makes the rows sort by the key fields.
            if ( !makeOrderSpecifications( table, conditionGroup, map.getFields(),
                                           orderSpecificationsHandle, returnCodeHandle,
                                           popUpStyleHandle, messageHandle ) )
            {
                resultsHandle.set( new VtiLdbTableRow[0] );
                return false;
            }

            // This may be null when no map field has an order-by sequence and no range condition
            // exists; the null goes straight to fetchWhere.
            orderSpecifications = (StorageOrderSpecification[]) orderSpecificationsHandle.get();
        }

        
        // perform the select
        
        try
        {
            // storageHandle must already hold a StorageHandler; each entry point in this class
            // calls VtiSessionManager.beginLdbProcessing on the same handle before running a map.
            Storable[] storables = ((StorageHandler) storageHandle.get()).fetchWhere(
                                            table.getRowStorageTableName(), conditionGroup, orderSpecifications );
            
            // The result array is sized exactly to the fetch, so zero matches give a zero-length
            // array, which callers treat as not found.
            rows = new VtiLdbTableRow[storables.length];
            
            for ( int i = 0; i < storables.length; i++ )
            {
                // Each fetched Storable is cast to VtiLdbTableRow and then linked by setTable to
                // the table resolved for this map, before any field values are read from it.
                rows[i] = (VtiLdbTableRow) storables[i];
                rows[i].setTable( table );
            }
        }
        catch ( StorageException e )
        {
            // The message names the LDB table, and the exception goes only to the log, not to the
            // user.
            String  msg = Resources.get( "VTI_MSGFMT_LDB_MAP_SELECT_FAILED", table.getName() );
            
            Log.error( msg, e );
            popUpStyleHandle.set( "E" );
            messageHandle.set( msg );
            
            resultsHandle.set( new VtiLdbTableRow[0] );
            return false;
        }
        
        // Set only after the loop completes, so callers never see a partly linked array.
        resultsHandle.set( rows );
        return true;
    }


    /**
     * Selects the rows matching the screen input and queues them on the VtiTransferHeader for this
     * table in transferHeadersHandle. The header is created the first time the table appears, with
     * one VtiTransferField per table field. A failed select and an empty result both go to ldbFail
     * with the map's own exception settings. transferHeadersHandle is never null here, because
     * ldbProcessMap only requests the transfer action when a handle was given.
     */
    private static final boolean ldbTransfer(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        ObjectHandle transferHeadersHandle,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {     
        ObjectHandle            rowsHandle = new ObjectHandle();
        VtiLdbTableRow[]        rows;
        
        
        // perform a select to get rows to transfer
        
        if ( !ldbSelect( map, headerInfo, screenLines, table, null, null,
                         storageHandle, false, false, rowsHandle,
                         returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            // A retain flag of false makes ldbFail use the map's exception return code, message
            // and cursor rather than whatever the select wrote.
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, false );
        }

        rows = (VtiLdbTableRow[]) rowsHandle.get();
        
        // No matching rows counts as a failure, so a transfer map with nothing to send reports the
        // map's exception return code.
        if ( rows == null || rows.length == 0 )
        {
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, false );
        }
        
        
        // see if transfer already set up for this table
        
        VtiTransferHeader[] headers = (VtiTransferHeader[]) transferHeadersHandle.get();
        // The host interface id of the map is stamped on the header and on every transfer field
        // built below.
        int                 hostInterfaceID = map.getHostInterfaceId();
        VtiTransferHeader   header = null;
        String              tableName = table.getName();

        // Headers are matched by table name alone and the first match wins, so several maps, rows
        // or events on the same table within one request add to one shared header.
        if ( headers != null )
            for ( int i = 0; i < headers.length; i++ )
            {
                if ( headers[i].getTableName().equals( tableName ) )
                {
                    header = headers[i];
                    break;
                } 
            }
                
        // Only a table not yet queued gets a new header; an existing header keeps its original
        // field layout and settings.
        if ( header == null )
        {
            // build transfer header
            
            String  sourceProcessId = table.getUploadTimeStamp();
            // The source process id and sequence number come from the table's upload timestamp and
            // upload sequence number. The empty strings, false flags and zeros in the constructor
            // are passed unchanged for every header built here.
            int     sequenceNumber = table.getUploadSequenceNumber();
            
            header = new VtiTransferHeader( hostInterfaceID, tableName, "", "",
                                            sourceProcessId, sequenceNumber,
                                            false, false, 0, 0, 0L, false, 
                                            map.getApplicationNumber(),
                                            map.getVersionNumber(),
                                            VtiServer.getServerGroup() );
            
            // The map's no-stamp-update flag is copied onto the header once, at creation, so later
            // maps that reuse the header cannot change it.
            header.setNoStampUpdateFlag( map.getNoStampUpdateFlag() );
            
            
            // build transfer field headers
    
            VtiLdbTableField[]  tableFields = table.getFields();
        
            // One transfer field per table field, in table field order, so the header's field list
            // mirrors the table layout.
            for ( int i = 0; i < tableFields.length; i++ )
            {
                VtiLdbTableField    tableField = tableFields[i]; 
                // Transfer sequence numbers are 1-based in table field order: the table's third
                // field, index 2, gets sequence 3.
                int                 transferSequenceNumber = i + 1;
                String              tableFieldID = tableField.getFieldId();
                int                 tableFieldLength = tableField.getLength();
                String              tableFieldType = tableField.getFieldType();
                int                 tableFieldDecimals = tableField.getDecimals();
                boolean             tableFieldLowerCaseFlag = tableField.getLowerCaseFlag();
                
                header.addField( new VtiTransferField( hostInterfaceID, transferSequenceNumber,
                                                       tableFieldID, tableFieldLength, tableFieldType,
                                                       tableFieldDecimals, tableFieldLowerCaseFlag ) );
            }
            
                            
            // add the new header to the list
            
            if ( headers == null )
            {
                // The first header creates a one-element array.
                headers = new VtiTransferHeader[1];
                headers[0] = header;
            }
            else
            {
                // Java arrays cannot grow, so the list is copied into an array one longer with the
                // new header last; for example two queued headers become three, with this table's
                // header at index 2.
                VtiTransferHeader[] newHeaders = new VtiTransferHeader[headers.length + 1];
                
                System.arraycopy( headers, 0, newHeaders, 0, headers.length );
                newHeaders[headers.length] = header;
                headers = newHeaders;
            }
            
            // The handle must be reset because it still holds the old array, or null, rather than
            // the grown one.
            transferHeadersHandle.set( headers );
        }
        
    
        // add this table's row data to pending transfer
        
        VtiLdbTableRow[]        existingRows = header.getRows();
        VtiTransferData[]       existingData = header.getData();
        // The host interface decides, through its use-transfer-fields flag, how makeDataFromRows
        // builds the data.
        VtiHostClientInterface  hostClientInterface = table.getHostInterface();
    
        
        // make the new data
        
        header.setRows( rows );
        // The code below treats the header's data after this call as covering only the rows just
        // set, which is why any earlier batch is merged back in afterwards.
        header.makeDataFromRows( hostClientInterface.getUseTransferFieldsFlag() );
        
        
        // if there were existing rows, redo as a mixture of the old and new batches
    
        if ( existingRows != null )
        {
            VtiTransferData[]   newData = header.getData();
            // Earlier rows stay first: with 3 queued rows and 2 new ones, newRows has 5 entries,
            // indices 0 to 2 old and 3 to 4 new.
            VtiLdbTableRow[]    newRows = new VtiLdbTableRow[existingRows.length + rows.length];

            System.arraycopy( existingRows, 0, newRows, 0, existingRows.length );
            System.arraycopy( rows, 0, newRows, existingRows.length, rows.length );

            // The data arrays are concatenated the same way, old before new, so each row array
            // keeps matching its data array entry by entry.
            VtiTransferData[]   rekeyedExistingData = new VtiTransferData[existingData.length + newData.length];

            System.arraycopy( existingData, 0, rekeyedExistingData, 0, existingData.length );
            System.arraycopy( newData, 0, rekeyedExistingData, existingData.length, newData.length );

            // Rows and data are replaced together, so the header ends holding both batches in both
            // arrays.
            header.setRows( newRows );
            header.setData( rekeyedExistingData );
        }
        
        return true;
    }

   
    /**
     * Builds the ORDER BY list for a select. Map fields with a positive order-by sequence win,
     * sorted by that sequence. Otherwise the first GT or GE condition in the group sorts all key
     * fields ascending and the first LT or LE condition sorts them descending. If neither applies
     * the result is null, meaning no ordering. It always returns true and never writes the error
     * handles.
     */
    private static final boolean makeOrderSpecifications(
        VtiLdbTable table,
        StorageSelectConditionGroup  conditionGroup,
        VtiLdbMapField[] mapFields,
        ObjectHandle  orderSpecificationsHandle,
        StringHandle  returnCodeHandle,
        StringHandle  popUpStyleHandle,
        StringHandle  messageHandle )
    {
        StorageOrderSpecification[]  orderSpecifications = null;
        boolean         found;
        // Counts the fields that take part in explicit ordering, which then sizes the sorted field
        // array and the specification array.
        int             count = 0;
        
        
        // check for user-specified sorting
        
        for ( int i = 0; i < mapFields.length; i++ )
        {
            // A sequence of zero or less means the field takes no part in explicit ordering.
            if ( mapFields[i].getOrderBySequence() > 0 )
                count++;
        }
        
        if ( count > 0 )
        {
            // sort so we have fields in the right order
            
            VtiLdbMapField[]    mapFields2 = new VtiLdbMapField[count];
            
            int j = 0;
            
            // The participating fields are first copied in map order, so the sort below starts
            // from map order.
            for ( int i = 0; i < mapFields.length; i++ )
                if (mapFields[i].getOrderBySequence() > 0 )
                    mapFields2[j++] = mapFields[i];
     
            // Bubble sort by ascending order-by sequence that swaps only when strictly greater, so
            // fields with equal sequences keep map order. Example: sequences 3, 1, 2 become 1, 3,
            // 2 and then 1, 2, 3 in the first pass, and the second pass changes nothing.
            for ( int pass = 1; pass < count; pass++ )
            {
                for ( int i = 0; i < count - pass; i++ )
                {
                    if ( mapFields2[i].getOrderBySequence() >
                            mapFields2[i+1].getOrderBySequence() )
                    {
                        VtiLdbMapField  temp;
                    
                        temp = mapFields2[i+1];
                        mapFields2[i+1] = mapFields2[i];
                        mapFields2[i] = temp;
                    }
                }
            }
            
            // From here mapFields is the sorted subset only; the caller's array is not modified.
            mapFields = mapFields2;
            
            // use the sorted fields for ordering
    
            orderSpecifications = new StorageOrderSpecification[count];
    
            for ( int i = 0; i < count; i++ )
            {
                // The second argument acts as the ascending flag, as it does with ascendingFlag
                // below, so a map field marked descending passes false.
                orderSpecifications[i] = new StorageOrderSpecification( mapFields[i].getLdbFieldId(),
                                                                        !mapFields[i].getOrderByDescFlag() );
            }
        }
    
        
        // if there are no such fields order by the key fields when a range condition is used
        
        else if ( conditionGroup != null )
        {
            StorageSelectCriterion[]  criteria = conditionGroup.getCriteria();
    
            // found and count are reset because this branch reuses the variables; count is zero
            // here anyway, since this branch runs only when no order-by fields exist.
            found = false;
            count = 0;
    
            boolean     ascendingFlag = true;
            
            if ( criteria != null && criteria.length > 0 )
            {
                for ( int i = 0; i < criteria.length; i++ )
                {
                    // Only plain conditions are examined; other criterion types in the group are
                    // skipped.
                    if ( criteria[i] instanceof StorageSelectCondition )
                    {
                        // operator codes as produced by makeOperationCode
                        
                        switch ( ((StorageSelectCondition) criteria[i]).getOperator() )
                        {
                            // Codes 2 and 4 are GT and GE as assigned by makeOperationCode, so the
                            // keys sort ascending from the lower bound.
                            case 2:
                            case 4:
                                found = true;
                                ascendingFlag = true;
                                break;
                            
                            // Codes 3 and 5 are LT and LE, so the keys sort descending and the
                            // rows closest below the bound come first.
                            case 3:
                            case 5:
                                found = true;
                                ascendingFlag = false;
                                break;
                            
                            default:
                                // ignore
                        }
                        
                        // The first range condition alone decides the direction; a group with GE
                        // and then LT sorts ascending.
                        if ( found )
                            break;
                    }
                }
            }
    
            if ( found )
            {
                // Every key field is sorted in the order getKeyFields returns them, all in the
                // single direction chosen above.
                VtiLdbTableField[]  keyFields = table.getKeyFields();
        
                orderSpecifications = new StorageOrderSpecification[keyFields.length];
        
                for ( int i = 0; i < keyFields.length; i++ )
                {
                    orderSpecifications[i] = new StorageOrderSpecification( keyFields[i].getFieldId(),
                                                                            ascendingFlag );
                }
            }
        }
        
        // A null result is stored when no rule applied, and ldbSelect then passes it to fetchWhere
        // unchanged.
        orderSpecificationsHandle.set( orderSpecifications );
        return true;
    }


    /**
     * Decides whether a map action should run against the current screen lines and, if so, runs
     * it. Three gates apply in order: every ONLY IF VALUE field must be filled, an ON CHANGE OF
     * KEY map needs a changed input or a blank output, and a NOCHECK flag on the action's screen
     * line suppresses the action. A gated-out map returns true without touching changedHandle, so
     * ldbProcessMap will not apply the map's OK settings for it.
     */
    private static final boolean ldbRouteMapAction(
        VtiLdbMap map,
        int action,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        BooleanHandle changedHandle,
        ObjectHandle transferHeadersHandle,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        VtiLdbMapField[]    mapFields = map.getFields();
        
        
        // ignore map if any ONLY IF [VALUE] input fields are not filled
        
        for ( int i = 0; i < mapFields.length; i++ )
        {
            VtiLdbMapField  field = mapFields[i];

            // Only fields flagged only-if-value are examined here; the lookup uses their screen
            // field id.
            if ( field.getOnlyIfValueFlag() )
            {
                String          screenFieldID = field.getScreenFieldId();
                VtiScreenLine   line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
                
                // A missing screen line is a configuration error: the message is kept by ldbFail
                // because the retain flag is true.
                if ( line == null )
                {
                    String  msg = Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID );
                    
                    Log.error( msg );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( msg );
                    
                    // ldbFail gets a null table here; it reads the table only when not-found
                    // processing is requested, which it is not in this call.
                    return ldbFail( map, null, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
                
                // One initial only-if-value field is enough to skip the whole map, and the skip
                // reports success.
                if ( line.isInitial() )
                    return true;
            }
        }


        // ignore map if using ON CHANGE OF KEY and no keys have changed
        
        if ( map.getOnChangeOfKeyFlag() )
        {
            // Set by the first input that changed or the first output that is still blank; the
            // loop stops at that point.
            boolean keyChanged = false;
            
            for ( int i = 0; i < mapFields.length; i++ )
            {
                String  screenFieldID = mapFields[i].getScreenFieldId();
                String  inOutIndicator = mapFields[i].getInOutIndicator();
                
                VtiScreenLine   line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
                
                if ( line == null )
                {
                    String  msg = Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID );
                    
                    Log.error( msg );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( msg );
                    
                    return ldbFail( map, table, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
                
                // An input or both field whose screen line has changed counts as a changed key;
                // for example, a key typed over from A to B triggers the map.
                if ( ( inOutIndicator.equalsIgnoreCase( "I" ) || inOutIndicator.equalsIgnoreCase( "B" )) &&
                       line.hasChanged() )
                {
                    keyChanged = true;
                    break;
                }
                
                else if (inOutIndicator.equalsIgnoreCase( "O" ) && line.getFieldValue().trim().length() == 0 )
                {
                    // An output field that is blank, or only spaces after trimming, also counts as
                    // a change, so the map still runs while its output is empty.
                    keyChanged = true;
                    break;
                }

            }
            
            // With nothing changed and no blank output, the map is skipped as a success.
            if ( !keyChanged )
                return true;
        }
        
        
        // not to be processed on NOCHECK actions
        
        VtiScreenLine    action_line = VtiUtilities.getScreenLine( screenLines, map.getActionCode() );
        
        // The screen line whose field id equals the map's action code carries the NOCHECK flag; if
        // no such line exists, nothing is suppressed.
        if ( action_line != null )
        {
            if ( action_line.getNoCheckFlag() )
                return true;
        }
        
        
        // flag that a map action is being performed
        
        changedHandle.set( true );
        

        // process applicable map actions
        
        switch ( action )
        {
            // changedHandle is set before the action runs. If the action fails, ldbProcessMap
            // returns before ldbSucceed, so the flag only matters after success.
            case CHECK_ACTION:
                return ldbCheck( map, headerInfo, screenLines, table, storageHandle,
                                 returnCodeHandle, popUpStyleHandle, messageHandle );
            
            case DELETE_ACTION:
                return ldbDelete( map, headerInfo, screenLines, table, storageHandle,
                                  returnCodeHandle, popUpStyleHandle, messageHandle );
            
            case SAVE_ACTION:
                return ldbSave( map, headerInfo, screenLines, table, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle );
            
            case TRANSFER_ACTION:
                // ldbTransfer is the only action that receives the transfer header list.
                return ldbTransfer( map, headerInfo, screenLines, table, transferHeadersHandle,
                                    storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle );
            
        }
        
        // An action code that matches no case does nothing and reports success.
        return true;
    }
    
    
    /**
     * Writes the values of the screen lines bound to the table's columns back into one table row,
     * the reverse of copyFromScreenTableRow. Columns with a blank field id are skipped. A missing
     * screen line sets return code 999 and fails without calling ldbFail, so the map's exception
     * settings do not apply here.
     */
    private static final boolean copyToScreenTableRow(
        VtiScreenTable table,
        VtiScreenLine[] screenLines,
        VtiScreenTableRow row,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        VtiScreenTableColumn[]  columns = table.getColumns();
        
        for ( int i = 0; i < columns.length; i++ )
        {
            String  fieldID = columns[i].getFieldId();
            
            if ( fieldID.length() != 0 )
            {
                // Table column numbers are 1-based while row indexes are 0-based, so column 3 is
                // written at index 2.
                int             tableColumnNumber = columns[i].getTableColumn();
                
                VtiScreenLine   screenLine = VtiUtilities.getScreenLine( screenLines, fieldID ); 
                
                if ( screenLine == null )
                {
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", fieldID ) );
                    return false;
                }
                
                String  value = screenLine.getFieldValue();
                // Values already written to earlier columns remain if a later column fails.
                row.setFieldValueAt( tableColumnNumber - 1, value );
            }
        }
        
        return true;
    }


    /**
     * Deletes every row matching the input map fields after confirming that at least one exists.
     * The same condition group feeds both the existence select and deleteWhere, so the two use one
     * where clause. A blank operator means equals, and every input field counts, not only key
     * fields.
     */
    private static final boolean ldbDelete(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        ObjectHandle    conditionsHandle = new ObjectHandle();
        
        // build where clause based on keys
        
        if ( !makeSelectConditions( map.getFields(), table.getFields(), headerInfo, screenLines, false, false,
                                    conditionsHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }
        
        StorageSelectConditionGroup   conditions = (StorageSelectConditionGroup) conditionsHandle.get();

        
        // check for existence before attempting to delete
        
        ObjectHandle            rowsHandle = new ObjectHandle();
        VtiLdbTableRow[]        rows;
        
        // A null order specification lets ldbSelect derive the ordering, which does not matter for
        // a pure existence check.
        if ( !ldbSelect( map, headerInfo, screenLines, table, conditions, null, 
                         storageHandle, false, false, rowsHandle,
                         returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }

        rows = (VtiLdbTableRow[]) rowsHandle.get();
        
        // Nothing to delete is reported with the map's own exception settings (retain false), not
        // as a storage error.
        if ( rows == null || rows.length == 0 )
        {
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, false );
        }
        
        
        // execute the delete and check results
        
        try
        {
            ((StorageHandler) storageHandle.get()).deleteWhere( table.getRowStorageTableName(), conditions );
        }
        catch ( StorageException e )
        {
            // A storage failure during the delete keeps this specific message, because the retain
            // flag passed to ldbFail is true.
            String  msg = Resources.get( "VTI_MSGFMT_LDB_MAP_DELETE_FAILED", table.getName() );
            
            Log.error( msg, e );
            popUpStyleHandle.set( "E" );
            messageHandle.set( msg );
            
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }
        
        return true;
    }


    /**
     * Fills the choices of list-box and toggle-box screen lines. A map qualifies if it is not
     * host-only, has the check flag set, and has an action code that names a screen line with a
     * list-box or toggle flag. A clone of the map is made with that line's field turned into an
     * output, the clone is selected, and each returned row's value for the field is added as a
     * possible value. For a line inside a screen table, each row can get its own list. The first
     * failure returns false and stops the remaining maps.
     */
    private static final boolean ldbPossibleValuesPopulate(
        VtiApplicationConnection connection,
        VtiLdbMap[] maps,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiScreenTable[] screenTables,
        boolean waitingDisplayed,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // populate listbox or toggle-glovebox possible values by performing an LDB select
        
        for ( int i = 0; i < maps.length; i++ )
        {
            VtiLdbMap   map = maps[i];
            
            // if this is a HOSTONLY map no processing is required
            
            if ( map.getHostOnlyFlag() )
                continue;


            // if this map doesn't use CHECK or CHECK/SAVE no need to process it
            
            if ( !map.getLdbCheckFlag() )
                continue;
    
            
            // see if there's a corresponding screen line with listbox or toggle-box flag set
            
            VtiScreenLine    screenLine = VtiUtilities.getScreenLine( screenLines, maps[i].getActionCode() );
            
            if ( screenLine == null )
                continue;
            
            // Only lines flagged as list-box or toggle are populated; any other line named by an
            // action code is skipped.
            if ( screenLine == null || !(screenLine.getListBoxFlag() || screenLine.getToggleFlag()) )
                continue;
            
            
            // make a clone of the map to alter in following steps
            
            VtiLdbMap   clonedMap = map.makeClone();
            
            
            // find the ldb field to select values for
            
            int             hostInterfaceID = clonedMap.getHostInterfaceId();
            // The table comes from the cloned map; the clone leaves these values as they are and
            // only its field's in/out indicator is changed later.
            String          ldbTableName = clonedMap.getLdbTableName();
            // Tables are looked up by host interface id and name, and a missing table stops
            // population with return code 999.
            VtiLdbTable     ldbTable = VtiLdbManager.getTable( hostInterfaceID, ldbTableName );
            
            if ( ldbTable == null )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_TABLE_NOT_FOUND", ldbTableName ) );
                return false;
            }

            // The waiting message is shown at most once in this call, and not at all if the caller
            // says it already showed it.
            if ( !waitingDisplayed )
            {
                connection.displayMessage( "!VTI_MSGFMT_WAITING_FOR_LDB" );
                waitingDisplayed = true;
            }

            // LDB processing is begun again before each qualifying map's select, and failure
            // aborts with an access error and return code 999.
            if ( !VtiSessionManager.beginLdbProcessing( storageHandle ) )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_ACCESS_ERROR" ) );
                return false;
            }

            
            // find the ldb map field associated with the screen line
            
            VtiLdbMapField[]    mapFields = clonedMap.getFields();
            VtiLdbMapField      mapField = null;
            
            String  fieldID = screenLine.getFieldId();
            
            // The first map field bound to the list-box line is used; a map without such a field
            // is skipped silently.
            for ( int j = 0; j < mapFields.length; j++ )
            {
                if ( mapFields[j].getScreenFieldId().equals( fieldID ) )
                {
                    mapField = mapFields[j];
                    break;
                }
            }
            
            if ( mapField == null )
                continue;
            
            
            // make the map field an output field
            
            String          ldbTableFieldId = mapField.getLdbFieldId();
            // getFieldIndex gives a negative value for an unknown LDB field id, which aborts
            // population with 999.
            int             fieldNumber = ldbTable.getFieldIndex( ldbTableFieldId );
            
            if ( fieldNumber < 0 )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_FIELD_NOT_FOUND", ldbTableFieldId ) );
                return false;
            }
            
            // Turning the field into an output drops it from the where clause, so the line's own
            // current value does not filter the list of choices.
            mapField.setInOutIndicator( "O" );

            
            // combo-box/toggle-glovebox fields in tables require special handling in order to obtain the
            // correct values when tabling down through rows
            
            VtiScreenTable  screenTable = null;
            int             tableNumber = screenLine.getTableNumber();
            
            // A table number of 0 means the line is not part of a screen table.
            if ( tableNumber != 0 )
                screenTable = VtiUtilities.getScreenTable( screenTables, tableNumber );
            
            // The line's old choices are cleared before any select, so a failure below leaves it
            // with no choices rather than stale ones.
            screenLine.setPossibleValues( null );

            if ( screenTable == null )
            {
                // simple case - combo-box/toggle-box not in table
                
                if ( !ldbPossibleValuesUpdate( clonedMap, headerInfo, ldbTable,
                                               fieldNumber, screenLine, screenLines, 
                                               storageHandle, returnCodeHandle,
                                               popUpStyleHandle, messageHandle ) )
                {
                    return false;
                }
            }
            else
            {
                // complicated case - combo-box/toggle-box is in a table
                
                int tableColumn = screenLine.getTableColumn();

                // preserve the current set of values before we mess around with them
                
                String[] screenLineFieldValues = VtiUtilities.getScreenLineFieldValues( screenLines );
                
                // if there is at least one input field in another table column, we will need to update
                // possible values on each row's combo-box or toggle-box
                
                VtiScreenTableColumn[]  screenTableColumns = screenTable.getColumns();
                // Tells whether some other column of the table feeds the where clause; if none
                // does, one list of choices serves every row.
                boolean inputInColumn = false;
                
                // Map fields and columns are scanned from the end, and the labelled break stops
                // both loops at the first input field found in another column.
                inputField:
                    for ( int j = mapFields.length; j-- > 0; )
                {
                    String inOutIndicator = mapFields[j].getInOutIndicator();
                    
                    if ( !inOutIndicator.equals( "I" ) && !inOutIndicator.equals( "B" ) )
                        continue;
                    
                    for ( int k = screenTableColumns.length; k-- > 0; )
                    {
                        // The list-box's own column is skipped; tableColumn 2 skips index 1.
                        if ( k == tableColumn - 1 )
                            continue;
                        
                        if ( screenTableColumns[k].getFieldId().equals( mapFields[j].getScreenFieldId() ) )
                        {
                            inputInColumn = true;
                            break inputField;
                        }
                    }
                }
                
                
                // first update possible values on the blank row, to be copied into any new rows below
                
                VtiScreenTableRow   blankRow = screenTable.getBlankRow();
                
                // The blank row is loaded into the work fields first, so the select sees the
                // template row's inputs; the list it yields is stored on the blank row for rows
                // added later.
                if ( !copyFromScreenTableRow( screenTable, screenLines, blankRow,
                                              returnCodeHandle, popUpStyleHandle, messageHandle ) )
                {
                    return false;
                }
                
                if ( !ldbPossibleValuesUpdate( clonedMap, headerInfo, ldbTable,
                                               fieldNumber, screenLine, screenLines, 
                                               storageHandle, returnCodeHandle,
                                               popUpStyleHandle, messageHandle ) )
                {
                    return false;
                }
                
                // This list also serves every existing row when no other column feeds the where
                // clause.
                String[]    values = screenLine.getPossibleValues();
                
                // Possible values are stored per row at the 0-based index of the list-box column.
                blankRow.setPossibleValuesAt( tableColumn - 1, values );
                
                
                // loop over each existing row, copying input fields to screen fields, clearing
                // current, and obtaining new possible values
                
                for ( int j = 0; j < screenTable.getRowCount(); j++ )
                {
                    // Rows are read by 0-based index up to getRowCount, with no null check.
                    VtiScreenTableRow   row = screenTable.getRow( j );
                    
                    
                    // if there are input fields in other columns, re-copy the row's
                    // data and update combo-box/toggle-box values
                    
                    if ( inputInColumn )
                    {
                        // Each row's values are copied into the work fields, and the select is
                        // rerun so the row's own inputs filter its choices.
                        if ( !copyFromScreenTableRow( screenTable, screenLines, row,
                                                      returnCodeHandle, popUpStyleHandle, messageHandle ) )
                        {
                            return false;
                        }

                        if ( !ldbPossibleValuesUpdate( clonedMap, headerInfo, ldbTable,
                                                       fieldNumber, screenLine, screenLines, 
                                                       storageHandle, returnCodeHandle,
                                                       popUpStyleHandle, messageHandle ) )
                        {
                            return false;
                        }
                        
                        values = screenLine.getPossibleValues();
                    }

                    // Without inputs in other columns, every row receives the blank row's list.
                    // After this loop all screen line values saved above are restored, including
                    // those outside the table.
                    row.setPossibleValuesAt( tableColumn - 1, values );
                }
                

                // restore work fields
                
                VtiUtilities.setScreenLineFieldValues( screenLines, screenLineFieldValues );
            }
        }

        // Both callers ignore this result and look at the return code instead.
        return true;
    }


    /**
     * process LDB maps during format processing
     */
    public static final boolean ldbProcessFormat(
        VtiApplicationConnection connection,
        VtiFunction function,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiScreenTable[] screenTables,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // Only maps whose action code equals the function id run at format time.
        VtiLdbMap[]     maps = function.getLdbMaps();
        String          functionID = function.getFunctionId();

        boolean         waitingDisplayed = false;
        
        
        // Maps run in array order, and each one can see the return code left by earlier ones
        // through its conditional return code.
        for ( int i = 0; i < maps.length; i++ )
        {
            // only process maps for this function
            
            if ( !maps[i].getActionCode().equals( functionID ) )
                continue;


            // if this is a HOSTONLY map no processing is required
            
            if ( maps[i].getHostOnlyFlag() )
                continue;

            // The waiting message is shown once, before the first map that actually runs.
            if ( !waitingDisplayed )
            {
                connection.displayMessage( "!VTI_MSGFMT_WAITING_FOR_LDB" );
                waitingDisplayed = true;
            }

            // Storage is begun before every map. Failure aborts at once with return code 999,
            // before possible values are populated.
            if ( !VtiSessionManager.beginLdbProcessing( storageHandle ) )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_ACCESS_ERROR" ) );
                return false;
            }

            // process the map without transfer headers
            
            ldbProcessMap( maps[i], headerInfo, screenLines, screenTables, 
                           null, storageHandle, returnCodeHandle,
                           popUpStyleHandle, messageHandle );
        }
        
        // Runs even after map failures; the transfer handle passed above is null, so ldbProcessMap
        // skips transfer actions at format time.
        ldbPossibleValuesPopulate( connection, maps, headerInfo, screenLines, screenTables,
                                   waitingDisplayed, storageHandle, returnCodeHandle,
                                   popUpStyleHandle, messageHandle );
        
        // Any return code left by a map or by population makes format processing report failure.
        if ( VtiUtilities.returnCodeSet( returnCodeHandle ) )
            return false;
        
        return true;
    }


    /**
     * Copies a fetched row into the screen lines of output and both map fields. A line that is no
     * longer initial is left alone when its field is only set if initial. Every map field, inputs
     * included, must resolve to a screen line and a table field; otherwise the copy stops with
     * 999, possibly after earlier lines have already been written.
     */
    private static final boolean copyLdbRowToScreenLines(
        VtiLdbMap map, VtiLdbTable table, VtiLdbTableRow row, 
        VtiScreenLine[] screenLines,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        VtiLdbMapField[]   mapFields = map.getFields();
        
        for ( int i = 0; i < mapFields.length; i++ )
        {
            String  inOutIndicator = mapFields[i].getInOutIndicator();

            // find the screen line associated with the field id
            
            String          screenFieldID = mapFields[i].getScreenFieldId();
            VtiScreenLine   line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
            
            if ( line == null )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID ) );
                return false;
            }
            
            // find the table field associated with the ldb field id
            
            String  ldbFieldId = mapFields[i].getLdbFieldId();
            // The row is indexed by the field's position in the table, so the index comes from the
            // LDB field id rather than the screen field.
            int     fieldIndex = table.getFieldIndex( ldbFieldId );
            
            if ( fieldIndex < 0 )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_FIELD_NOT_FOUND", ldbFieldId ) );
                return false;
            }

            // Example: an output field with only-set-if-initial over a line the user already
            // filled keeps the user's value, while a plain output field is overwritten by the row.
            if ( ( inOutIndicator.equals( "O" ) || inOutIndicator.equals( "B" ) ) &&
                   ( !mapFields[i].getOnlySetIfInitialFlag() || line.isInitial() ) )
            {
                line.setFieldValue( row.getFieldValueAt( fieldIndex ) );
            }
        }

        return true;
    }


    /**
     * Builds the where conditions from the map's input and both fields, with one criterion per
     * qualifying field in map order. keysOnlyFlag limits the fields to table key fields.
     * noBlankKeysFlag drops fields with a blank or unrecognised operator instead of treating them
     * as equals. Each value comes from the screen line, or from the field's default when the line
     * is initial, is cut by the substring settings and is converted for storage. Any unresolved
     * field or conversion error returns false with 999.
     */
    private static final boolean makeSelectConditions(
        VtiLdbMapField[] mapFields,
        VtiLdbTableField[] tableFields,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        boolean noBlankKeysFlag,
        boolean keysOnlyFlag,
        ObjectHandle conditionsHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        StorageSelectConditionGroup   conditions = new StorageSelectConditionGroup( true );

        for ( int i = 0; i < mapFields.length; i++ )
        {
            VtiLdbTableField   field = null;
            String              ldbFieldId = mapFields[i].getLdbFieldId();
            
            // Linear search by LDB field id; the first table field with that id is used.
            for ( int j = 0; j < tableFields.length; j++ )
            {
                if ( tableFields[j].getFieldId().equals( ldbFieldId ) )
                {
                    field = tableFields[j];
                    break;
                }
            }
            
            // Every map field is checked against the table, outputs included, so one misconfigured
            // output field fails the whole select.
            if ( field == null )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_FIELD_NOT_FOUND", ldbFieldId ) );
                return false;
            }

            // Input or both fields feed the where clause; with keysOnlyFlag, only those with a
            // non-zero key sequence number qualify.
            String  inOutIndicator = mapFields[i].getInOutIndicator();
            
            // consider the field only if it's set as an input
            
            if ( ( inOutIndicator.equalsIgnoreCase( "I" ) || inOutIndicator.equalsIgnoreCase( "B" ) ) &&
                 ( !keysOnlyFlag ||  field.getKeySequenceNumber() != 0 ) )
            {
                // a blank operator means equals unless blank operators are to be skipped
                
                int operationCode = makeOperationCode( mapFields[i].getSqlOperator(),
                                                       noBlankKeysFlag ? -1 : 0 );
                
                // -1 only arises when noBlankKeysFlag is set and the operator is blank or
                // unrecognised, and it means this field adds no condition; ldbSave uses this to
                // look first for explicit operators.
                if ( operationCode == -1 )
                    continue;
                
                String  screenFieldID = mapFields[i].getScreenFieldId();
                
                // An offset or length of 0 or less means no substring is taken.
                int     offset = mapFields[i].getSubstringOffset();
                int     length = mapFields[i].getSubstringLength();
                String  defaultInputValue = mapFields[i].getDefaultValue();
                
    
                // The screen line is resolved only for qualifying fields, so a missing line for a
                // skipped field does no harm here.
                VtiScreenLine    line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
                
                if ( line == null )
                {
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND",
                                                      screenFieldID ) );
                    return false;
                }
                
                String  value;
                
                // sql where clause entries are based on {default} values where there is no
                // value already input
                
                if ( line.isInitial() )
                {
                    // An initial line with no default gives an empty-value condition, unless the
                    // field is optional in the where clause, in which case it adds no condition.
                    if ( defaultInputValue.equals( "" ) )
                    {
                        if ( mapFields[i].getOptionalSqlWhereFlag() )
                            continue;
                        
                        value = "";
                    }
                    else
                    {
                        // Defaults may contain variables, which are resolved against the header
                        // info and the screen lines.
                        value = VtiSessionManager.performVariableSubstitutions( 
                                headerInfo, screenLines,  defaultInputValue );
                    }
                }
                else
                {
                    // A non-initial line supplies its own value, and any default is ignored.
                    value = line.getFieldValue();
                }
                
                // apply any substring settings
                
                if ( offset > 0 )
                {
                    // Example: ABCDEF with offset 2 becomes CDEF; with offset 6 or more it becomes
                    // empty. A substring length of 3 then trims CDEF to CDE.
                    if ( value.length() > offset )
                        value = value.substring( offset );
                    else
                        value = "";
                }
                if ( length > 0 && value.length() > length )
                    value = value.substring( 0, length );
                
                // need to perform field conversion, including any substitute conversion
                
                try
                {
                    // Conversion uses the table field's type; an IllegalArgumentException means
                    // the value does not fit, and the cursor is moved to the line that supplied
                    // it.
                    value = field.getStorageValue( value, false, true );
                }
                catch ( IllegalArgumentException e )
                {
                    // The log names the LDB field, the screen field and the offending value, while
                    // the user sees a generic criterion message.
                    Log.error( "!VTI_MSGFMT_SELECT_CRITERION_CONVERSION_ERROR",
                               new String[]{ field.getFieldId(), line.getFieldId(), value } );
                    
                    VtiSessionManager.setCursorPosition( screenLines, line.getFieldId() );
    
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_SELECT_CRITERION_ERROR" ) );
                                    
                    return false;
                }
                    
                // The condition uses the converted value, not the raw screen text.
                conditions.addCriterion( new StorageSelectCondition( ldbFieldId, operationCode, value ) );
            }
        }
        
        // An empty group is a valid result; ldbSave checks the count to choose its fallback.
        conditionsHandle.set( conditions );
        return true;
    }


    /**
     * Copies input and both map fields whose operator is blank, EQ or = from the screen lines into
     * a row before it is stored, so fields with range operators never overwrite stored values. A
     * screen value that is exactly empty is replaced by the field's default after variable
     * substitution. A value the row rejects moves the cursor to its line and fails with 999 and an
     * illegal-value message.
     */
    private static final boolean copyScreenLinesToLdbRow(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        VtiLdbTableRow row,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        VtiLdbMapField[]    fields = map.getFields();
        
        for ( int i = 0; i < fields.length; i++ )
        {
            String  inOutIndicator = fields[i].getInOutIndicator();
                
            // only input fields with a blank or equals operator are copied

            if ( !inOutIndicator.equals( "I" ) && !inOutIndicator.equals( "B" ) )
                continue;

            String  operator = fields[i].getSqlOperator();

            // Example: GE is skipped while eq and = are copied; EQ is matched in any case, and =
            // only literally.
            if ( operator.length() > 0 )
            {
                if ( !operator.equalsIgnoreCase( "EQ" ) && !operator.equals( "=" ) )
                    continue;
            }
                
            
            // find the screen line associated with the field id
            
            String screenFieldID = fields[i].getScreenFieldId();
            
            VtiScreenLine   line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
            
            if ( line == null )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID ) );
                return false;
            }
            
            // find the table field associated with the ldb field id
            
            String  ldbFieldId = fields[i].getLdbFieldId();
            // Values are written by table field index, found through the map field's LDB field id.
            int     fieldIndex = table.getFieldIndex( ldbFieldId );
            
            if ( fieldIndex < 0 )
            {
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_FIELD_NOT_FOUND", ldbFieldId ) );
                return false;
            }

            String  value = line.getFieldValue();
            
            // Only an exactly empty value takes the default; spaces count as a value.
            if ( value.equals( "" ) )
            {
                value = VtiSessionManager.performVariableSubstitutions( headerInfo, 
                                                                        screenLines, 
                                                                        fields[i].getDefaultValue() );
            }
            
            try
            {
                // The row converts the value on set and throws IllegalArgumentException when it
                // cannot.
                row.setFieldValueAt( fieldIndex, value, false, true );
            }
            catch ( IllegalArgumentException e )
            {
                VtiSessionManager.setCursorPosition( screenLines, screenFieldID );
                
                returnCodeHandle.set( "999" );
                popUpStyleHandle.set( "E" );
                messageHandle.set( Resources.get( "VTI_MSGFMT_ILLEGAL_VALUE", value ) );
                                
                return false;
            }
        }

        return true;
    }


    /**
     *  Process an LDB map.
     *  
     *  This method returns true if there is no map processing to perform or the
     *  map actions succeed.  It returns false if a map action fails.
     *  
     *  @param	map	        LDB map being processed
     */

    public static final boolean ldbProcessMap(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiScreenTable[] screenTables,
        ObjectHandle transferHeadersHandle,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // skip map processing if conditional return code conditions are not met
        
        String  condReturnCode = map.getCondReturnCode();
        
        // '*' runs the map whatever the return code is. Otherwise a blank condition runs it only
        // when no return code is set, and a non-blank one only when the current code equals it:
        // condition E01 runs under return code E01, and is skipped under E02 or no code.
        if ( !condReturnCode.equals( "*" ) )
        {
            String	        returnCode = returnCodeHandle.get();
            boolean	        returnCodeSet = VtiUtilities.returnCodeSet( returnCode );
            
            if ( ( returnCodeSet && condReturnCode.equals( "" ) ) ||
                 ( returnCodeSet && !condReturnCode.equals( returnCode ) ) ||
                 ( !returnCodeSet && !condReturnCode.equals( "" ) ) )
            {
                return true;
            }
        }
            
        
        // find the table this map refers to
        
        int         hostInterfaceID = map.getHostInterfaceId();
        String      ldbTableName = map.getLdbTableName();
        
        // A missing LDB table goes to ldbFail with a null table; ldbFail reads the table only for
        // not-found processing, which is not requested here.
        VtiLdbTable ldbTable = VtiLdbManager.getTable( hostInterfaceID, ldbTableName );
        
        if ( ldbTable == null )
        {
            String  msg = Resources.get( "VTI_MSGFMT_LDB_TABLE_NOT_FOUND", ldbTableName );
            
            Log.error( msg );
            popUpStyleHandle.set( "E" );
            messageHandle.set( msg );
            
            return ldbFail( map, ldbTable, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }
        
        
        // find the screen table this map refers to, if any
        
        VtiScreenTable screenTable = null;
        
        // A blank table id binds the map to plain screen lines; otherwise the named screen table
        // must exist.
        String  tableId = map.getTableId();
        
        if ( !tableId.equals( "" ) )
        {
            screenTable = VtiUtilities.getScreenTable( screenTables, tableId );
        
            if ( screenTable == null )
            {
                String  msg = Resources.get( "VTI_MSGFMT_SCREEN_TABLE_NOT_FOUND", tableId );
                
                // The message keeps the table id because the retain flag passed to ldbFail is
                // true.
                Log.error( msg, tableId );
                popUpStyleHandle.set( "E" );
                messageHandle.set( msg );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
        }
        
        
        // process each of the ldb map actions required
        
        BooleanHandle   changedHandle = new BooleanHandle( false );
        
        // Actions run in the fixed order check, save, transfer, delete; the first failure returns
        // false and skips the later actions and ldbSucceed.
        if ( map.getLdbCheckFlag() )
        {
            if ( !ldbProcessMapAction( map, CHECK_ACTION, headerInfo, screenLines, screenTable, ldbTable,
                                       changedHandle, transferHeadersHandle, 
                                       storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                return false;
            }
        }
        
        if ( map.getLdbSaveFlag() )
        {
            if ( !ldbProcessMapAction( map, SAVE_ACTION, headerInfo, screenLines, screenTable, ldbTable,
                                       changedHandle, transferHeadersHandle, 
                                       storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                return false;
            }
        }

        // Transfer also needs a header list to add to, which format processing does not pass.
        if ( map.getLdbTransferFlag() && transferHeadersHandle != null )
        {
            if ( !ldbProcessMapAction( map, TRANSFER_ACTION, headerInfo, screenLines, screenTable, ldbTable,
                                       changedHandle, transferHeadersHandle, 
                                       storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                return false;
            }
        }

        if ( map.getLdbDeleteFlag() )
        {
            if ( !ldbProcessMapAction( map, DELETE_ACTION, headerInfo, screenLines, screenTable, ldbTable,
                                       changedHandle, transferHeadersHandle, 
                                       storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                return false;
            }
        }

        // The OK settings apply only if some action actually ran, as flagged by ldbRouteMapAction
        // or by filling an output table.
        if ( changedHandle.get() )
            ldbSucceed( map,  screenLines, storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle );

        return true;
    }


    /**
     * Copies the screen input into the given row and stores it. The map's error-if-duplicate flag
     * clears replaceOkFlag and its must-exist flag clears createOkFlag, so the store call applies
     * those map rules as well as the selects in ldbSave. Both failure paths report through ldbFail
     * and keep the message already set.
     */
    private static final boolean ldbSaveRow(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        VtiLdbTableRow row,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // copy the screen input into the row
        
        if ( !copyScreenLinesToLdbRow( map, headerInfo, screenLines, table, row,
                                       returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            // copyScreenLinesToLdbRow has already set 999 and its own message, which the true
            // retain flag keeps.
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }

        
        // perform the necessary store action

        try
        {
            boolean createOkFlag = true;
            boolean replaceOkFlag = true;
            
            if ( map.getErrorIfDuplicateFlag() )
                replaceOkFlag = false;
            
            if ( map.getMustExistFlag() )
                createOkFlag = false;
            
            ((StorageHandler) storageHandle.get()).store( row, createOkFlag, replaceOkFlag );
        }
        catch ( StorageException e )
        {
            String  msg = Resources.get( "VTI_MSGFMT_LDB_MAP_SAVE_FAILED", table.getName() );
            
            Log.error( msg, e );
            popUpStyleHandle.set( "E" );
            messageHandle.set( msg );
            
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }
        
        return true;
    }


    /**
     * Selects with the map's conditions built from the current work fields and refills the line's
     * possible values with the given field's value from each row, in select order. A failed select
     * returns false before the line's list is touched. Callers change the work fields between
     * calls to get a different list per table row.
     */
    private static final boolean ldbPossibleValuesUpdate(
        VtiLdbMap               map,
        VtiHeaderInfo           headerInfo,
        VtiLdbTable             table, 
        int                     fieldNumber, 
        VtiScreenLine           screenLine, 
        VtiScreenLine[]         screenLines,
        ObjectHandle            storageHandle,
        StringHandle            returnCodeHandle,
        StringHandle            popUpStyleHandle,
        StringHandle            messageHandle )
    {
        ObjectHandle            rowsHandle = new ObjectHandle();
        VtiLdbTableRow[]        rows;
        
        // Null conditions and ordering make ldbSelect build both from the map, so explicit
        // order-by fields decide the order of the choices.
        if ( !ldbSelect( map, headerInfo, screenLines, table, null, null, 
                         storageHandle, false, false, rowsHandle,
                         returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            return false;
        }

        rows = (VtiLdbTableRow[]) rowsHandle.get();

        // Cleared again so values from a previous row's call do not pile up.
        screenLine.setPossibleValues( null );
        
        if ( rows != null )
        {
            for ( int i = 0; i < rows.length; i++ )
            {
                String  fieldValue = rows[i].getFieldValueAt( fieldNumber );
                
                screenLine.addPossibleValue( fieldValue, true );
            }
        }
    
        return true;
    }


    /**
     * Runs one action for one map and handles screen tables. Maps without a screen table go
     * straight to ldbRouteMapAction. For table maps the screen lines serve as work fields: all
     * their values are saved first, and exits here restore the work lines of this table (row 0)
     * through restoreTableWorkFields. There are three modes: the active row only; each row, when
     * some input map field is bound to a table column; or filling a pure output table on check.
     */
    private static final boolean ldbProcessMapAction(
        VtiLdbMap               map,
        int                     actionCode,
        VtiHeaderInfo           headerInfo,
        VtiScreenLine[]         screenLines,
        VtiScreenTable          screenTable, 
        VtiLdbTable             ldbTable,
        BooleanHandle           changedHandle,
        ObjectHandle            transferHeadersHandle, 
        ObjectHandle            storageHandle,
        StringHandle            returnCodeHandle,
        StringHandle            popUpStyleHandle,
        StringHandle            messageHandle )
    {    
        // maps not bound to a screen table are routed directly
        
        if ( screenTable == null )
        {
            return ldbRouteMapAction( map, actionCode, headerInfo, screenLines,
                                      ldbTable, changedHandle, transferHeadersHandle, 
                                      storageHandle, returnCodeHandle, 
                                      popUpStyleHandle, messageHandle );
        }
        
        
        // from here on, we're dealing with maps bound to screen table columns
        
        // preserve the current set of values before we mess around with them
        
        String[]    screenLineFieldValues = VtiUtilities.getScreenLineFieldValues( screenLines );
        
        
        // make actions use the current row when the map is configured to do so
        
        if ( map.getActiveRowFlag() )
        {
            // Active rows are 1-based; 0 means the user selected none and gives a warning-style
            // failure.
            int activeRow = screenTable.getActiveRow();
            
            if ( activeRow == 0 )
            {
                messageHandle.set( Resources.get( "VTI_MSGFMT_SELECT_AN_ACTIVE_ROW" ) );
                popUpStyleHandle.set( "W" );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
            
            // getRow is 0-based, so active row 3 reads index 2; a null row means the number is out
            // of range.
            VtiScreenTableRow row = screenTable.getRow( activeRow - 1 );

            if ( row == null )
            {
                messageHandle.set( Resources.get( "VTI_MSGFMT_INVALID_ROW_SELECTED" ) );
                popUpStyleHandle.set( "W" );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
            
            // The row's values, and the remembered values behind change detection, move into the
            // work fields so the action sees this row as plain screen input.
            if ( !copyFromScreenTableRow( screenTable, screenLines, row, returnCodeHandle,
                                          popUpStyleHandle, messageHandle ) )
            {
                // restore the current set of values
                
                restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
            
            // Once routed, the action's own failure report is kept, because the retain flag is
            // true.
            if ( !ldbRouteMapAction( map, actionCode, headerInfo, screenLines, ldbTable, 
                                     changedHandle, transferHeadersHandle, 
                                     storageHandle, returnCodeHandle, popUpStyleHandle, 
                                     messageHandle ) )
            {
                // restore the current set of values
                
                restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
                
            // The action's outputs in the work fields are copied back into the active row before
            // the work fields are restored.
            if ( !copyToScreenTableRow( screenTable, screenLines, row, returnCodeHandle,
                                        popUpStyleHandle, messageHandle ) )
            {
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
            
            
            // restore the current set of values
            
            restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
            
            return true;
        }

        
        VtiLdbMapField[]             mapFields = map.getFields();
        VtiScreenTableColumn[]      columns = screenTable.getColumns();


        // see if there are any input fields on the map that are in the table
        
        boolean     inputInTableFound = false;

        // True when some input or both map field is bound to a table column; the labelled break
        // stops at the first hit.
        inputInTableFieldScan:
        for ( int i = mapFields.length; i-- > 0; )
        {
            String  screenFieldID = mapFields[i].getScreenFieldId();
            String  inOutIndicator = mapFields[i].getInOutIndicator();

            for ( int j = columns.length; j-- > 0; )
            {
                if ( columns[j].getFieldId().equals( screenFieldID ) && 
                     ( inOutIndicator.equals( "I" ) || inOutIndicator.equals( "B" ) ) )
                {
                    inputInTableFound = true;
                    break inputInTableFieldScan;
                }
            }
        }


        // handle each existing row individually when there are table input fields involved
        
        if ( inputInTableFound )
        {
            // locate the optional checkbox column field
            
            String  checkBoxScreenFieldID = map.getTableCheckBox();
    
            // -1 means no checkbox column; otherwise this holds the 0-based index, so table column
            // 4 gives 3.
            int checkBoxTableColumnNumber = -1;
            
            if ( !checkBoxScreenFieldID.equals( "" ) )
            {
                for ( int i = 0; i < columns.length; i++ )
                {
                    if ( columns[i].getFieldId().equals( checkBoxScreenFieldID ) )
                    {
                        checkBoxTableColumnNumber = columns[i].getTableColumn() - 1;
                        break;
                    }
                }
            }
            
            // getRowCount is read again on every pass because the clear flag below can delete
            // rows.
            for ( int i = 0; i < screenTable.getRowCount(); i++ )
            {
                VtiScreenTableRow screenTableRow = screenTable.getRow( i );
                
                // when the row is missing, append a new one
                
                if ( screenTableRow == null )
                    screenTableRow = screenTable.appendNewRow();
    
                // ignore rows without "marked" checkbox when checkbox field is defined
                
                if ( checkBoxTableColumnNumber >= 0 && 
                     !screenTableRow.getFieldValueAt( checkBoxTableColumnNumber ).equalsIgnoreCase( "X" ) )
                { 
                    // When a checkbox is configured, only rows whose checkbox column holds X, in
                    // either case, are processed.
                    continue;
                }
                
                if ( !copyFromScreenTableRow( screenTable, screenLines, screenTableRow, returnCodeHandle,
                                              popUpStyleHandle, messageHandle ) )
                {
                    // restore the current set of values
                    
                    restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
    
                    return ldbFail( map, ldbTable, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
                
                if ( !ldbRouteMapAction( map, actionCode, headerInfo, screenLines, ldbTable, 
                                         changedHandle, transferHeadersHandle, 
                                         storageHandle, returnCodeHandle, 
                                         popUpStyleHandle, messageHandle ) )
                {
                    // On failure the cursor moves to the failing row (1-based, i + 1) in the
                    // column whose work line has the cursor flag, the last such line winning. This
                    // returns false without ldbFail, because the routed action already reported
                    // the error.
                    int     currentTableNumber = screenTable.getTableNumber();
                
                    String  cursorFieldID = null;
                                            
                    for ( int j = 0; j < screenLines.length; j++ )
                    {
                        VtiScreenLine   line = screenLines[j];
                        
                        if ( line.getCursorPosFlag() &&
                             line.getTableNumber() == currentTableNumber &&
                             line.getTableRow() == 0 )
                        {
                            cursorFieldID = line.getFieldId();
                        }
                    }
                    
                    VtiSessionManager.setCursorPosition( screenLines, screenTable, i + 1, cursorFieldID  );
    
                    // restore the current set of values
                    
                    restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
                    
                    return false;
                }
                
                // With the table-clear flag each processed row is deleted and i is stepped back,
                // so the next row, now at the same index, is not skipped: deleting index 1 of 4
                // rows moves old index 2 to index 1.
                if ( map.getTableClearFlag() )
                {
                    screenTable.deleteRowAt( i );
                    
                    i--;
                }
                else
                {
                    // Without the clear flag, the action's outputs are written back into the row
                    // they came from.
                    if ( !copyToScreenTableRow( screenTable, screenLines, screenTableRow, returnCodeHandle,
                                                popUpStyleHandle, messageHandle ) )
                    {
                        // restore the current set of values
                        
                        restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
                        
                        return ldbFail( map, ldbTable, screenLines, storageHandle,
                                        returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                    }
                }
            }
            
            // restore the current set of values
            
            restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
            
            return true;
        }
        

        // from here we're dealing with pure output tables
        
        if ( actionCode == CHECK_ACTION )
        {
            // Pure output tables only support check; any other action on them falls through to the
            // final return true and does nothing.
            ObjectHandle            rowsHandle = new ObjectHandle();
    
            
            // perform a select to get records to be displayed in table
            
            boolean success = ldbSelect( map, headerInfo, screenLines, ldbTable, 
                                         null, null, storageHandle, false, false, rowsHandle,
                                         returnCodeHandle, popUpStyleHandle, messageHandle );
            
            // perform exception processing when no/unexpected rows found
            
            if ( !success )
            {
                // Unless exception-no-clear is set, a failed select empties the table. Not-found
                // processing lets the table's own not-found return code and message apply.
                if ( !map.getExceptionNoClearFlag() )
                    screenTable.clear();
                
                // restore the current set of values
                
                restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
    
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, false, true );
            }
            
            VtiLdbTableRow[]        rows;
            
            rows = (VtiLdbTableRow[]) rowsHandle.get();
            
            // No rows is handled like a failed select, including clearing the table and not-found
            // processing.
            if ( rows == null || rows.length == 0 )
            {
                if ( !map.getExceptionNoClearFlag() )
                    screenTable.clear();
                
                // restore the current set of values
                
                restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
                
                return ldbFail( map, ldbTable, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, false, true );
            }
            
            // populate the table with the data returned
            
            screenTable.clear();
            
            // After clear, getRow may return null, in which case a row is appended. Each fetched
            // record passes through the work fields and then into its row, giving one table row
            // per record in select order.
            for ( int i = 0; i < rows.length; i++ )
            {
                VtiScreenTableRow   screenTableRow = screenTable.getRow( i );
    
                if ( screenTableRow == null )
                    screenTableRow = screenTable.appendNewRow();
                
                // Fetched rows reach the table only through the work fields, so only mapped output
                // and both fields are filled.
                if ( !copyLdbRowToScreenLines( map, ldbTable, rows[i], screenLines, returnCodeHandle,
                                               popUpStyleHandle, messageHandle ) )
                {
                    // restore the current set of values
                    
                    restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
    
                    return ldbFail( map, ldbTable, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
                    
                if ( !copyToScreenTableRow( screenTable, screenLines, screenTableRow, returnCodeHandle,
                                            popUpStyleHandle, messageHandle ) )
                {
                    // restore the current set of values
                    
                    restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
    
                    return ldbFail( map, ldbTable, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
            }
            
            // scroll to first row
            
            screenTable.setTopRow( 1 );
            
            // restore the current set of values
            
            restoreTableWorkFields( screenTable, screenLines, screenLineFieldValues );
            
            // Filling the table counts as a change, so ldbSucceed runs even though
            // ldbRouteMapAction was never called.
            changedHandle.set( true );
            
            return true;
        }

        return true;
    }


    /**
     * Loads one table row into the work screen lines bound to its columns. The row's remembered
     * value is copied too, so each work line's remembered value comes from this row rather than
     * from the row processed before. Columns are 1-based and row indexes 0-based. A missing screen
     * line fails with 999 without calling ldbFail.
     */
    private static final boolean copyFromScreenTableRow( 
        VtiScreenTable table, 
        VtiScreenLine[] screenLines,
        VtiScreenTableRow row, 
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        VtiScreenTableColumn[]   columns = table.getColumns();
        
        for ( int i = 0; i < columns.length; i++ )
        {
            String  fieldID = columns[i].getFieldId();
            
            if ( fieldID.length() != 0 )
            {
                int             tableColumnNumber = columns[i].getTableColumn();
                VtiScreenLine   screenLine = VtiUtilities.getScreenLine( screenLines, fieldID ); 
                
                if ( screenLine == null )
                {
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", fieldID ) );
                    return false;
                }
                
                String  value = row.getFieldValueAt( tableColumnNumber - 1 );
                screenLine.setFieldValue( value );
                
                // set the remembered value based on the value remembered by the row
                
                String  rememberedValue = row.getRememberedValueAt( tableColumnNumber - 1 );
                screenLine.setRememberedValue( rememberedValue );

            }
        }
        
        return true;
    }


    /**
     * Finds the first row matching the input fields and copies it to the screen lines. Output-only
     * fields without only-set-if-initial are blanked first, so a miss cannot leave stale values
     * behind. With exception-no-clear set, all screen line values are put back on any failure. A
     * failed or empty select uses the map's exception settings plus not-found processing.
     */
    private static final boolean ldbCheck(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        // save input into output-only fields before call then restore on failure when
        // exception no clear flag is specified
        
        String[]    screenLineFieldValues = VtiUtilities.getScreenLineFieldValues( screenLines );
        
        // The value snapshot above is taken before any output field is blanked, so a restore
        // brings back the original outputs.
        VtiLdbMapField[]  mapFields = map.getFields();

        for ( int i = 0; i < mapFields.length; i++ )
        {
            String  screenFieldID = mapFields[i].getScreenFieldId();
            String  inOutIndicator = mapFields[i].getInOutIndicator();
            boolean onlySetIfInitial = mapFields[i].getOnlySetIfInitialFlag();
            
            // clear output-only fields that are not only set when initial
            
            if ( inOutIndicator.equals( "O" ) && !onlySetIfInitial )
            {
                VtiScreenLine   line = VtiUtilities.getScreenLine( screenLines, screenFieldID );

                if ( line == null )
                {
                    if ( map.getExceptionNoClearFlag() )
                    {
                        // restore work fields
                        
                        VtiUtilities.setScreenLineFieldValues( screenLines, screenLineFieldValues );
                    }
                    
                    String  msg = Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID );
                    
                    Log.error( msg );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( msg );
                    
                    return ldbFail( map, table, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
                }
                
                // Lines of both fields are not blanked; only pure outputs are.
                line.setFieldValue("");
            }
        }
        
        // perform the check select
        
        ObjectHandle            rowsHandle = new ObjectHandle();
        VtiLdbTableRow[]        rows;
        
        if ( !ldbSelect( map, headerInfo, screenLines, table,
                         null, null, storageHandle, false, false, rowsHandle,
                         returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            // Restoring here undoes the blanking of outputs before ldbFail may apply its own
            // clearing.
            if ( map.getExceptionNoClearFlag() )
            {
                // restore work fields
                
                VtiUtilities.setScreenLineFieldValues( screenLines, screenLineFieldValues );
            }
            
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, true );
        }

        // Only the first row is used below; any further matches are ignored.
        rows = (VtiLdbTableRow[]) rowsHandle.get();
        
        if ( rows == null || rows.length == 0 )
        {
            if ( map.getExceptionNoClearFlag() )
            {
                // restore work fields
                
                VtiUtilities.setScreenLineFieldValues( screenLines, screenLineFieldValues );
            }
            
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, true );
        }
        
        // copy the first row found to the screen lines
        
        if ( !copyLdbRowToScreenLines( map, table, rows[0], screenLines, returnCodeHandle,
                                       popUpStyleHandle, messageHandle ) )
        {
            if ( map.getExceptionNoClearFlag() )
            {
                // restore work fields
                
                VtiUtilities.setScreenLineFieldValues( screenLines, screenLineFieldValues );
            }
            
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }

        return true;
    }


    /**
     * Puts back the saved values, but only for this table's work lines (table row 0); other lines
     * keep what the action wrote. values must be the array taken by getScreenLineFieldValues from
     * the same screenLines, because it is indexed in parallel.
     */
    public static final void restoreTableWorkFields( VtiScreenTable table, VtiScreenLine[] screenLines, String[] values )
    {
        int     currentTableNumber = table.getTableNumber();
 
        for ( int i = 0; i < screenLines.length; i++ )
        {
            if ( screenLines[i].getTableNumber() == currentTableNumber && screenLines[i].getTableRow() == 0 )
                screenLines[i].setFieldValue( values[i] );
        }
    }

    
    /**
     * Applies the map's OK settings after a successful action. The return code and message are
     * always overwritten, even with blanks; the pop-up style only when the message is not blank.
     * The cursor moves when a field is named. The OK clear flag blanks clearable dynamic lines,
     * and the OK commit flag commits the LDB work.
     */
    private static final void ldbSucceed(
        VtiLdbMap map,
        VtiScreenLine[] screenLines,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {
        String  returnCode = map.getOkReturnCode();
        String  popUpStyle = map.getOkPopUpStyle();
        String  message = map.getOkMessage();
        String  cursorFieldID = map.getOkCursorField();
        
        boolean    clearOutputFlag = map.getOkClearFlag();
        
        returnCodeHandle.set( returnCode );
        
        if ( !message.equals( "" ) )
            popUpStyleHandle.set( popUpStyle );
        
        messageHandle.set( message );
        
        if ( !cursorFieldID.equals( "" ) )
            VtiSessionManager.setCursorPosition( screenLines, cursorFieldID );
        
        if ( clearOutputFlag )
        {
            for ( int i = 0; i < screenLines.length; i++ )
            {
                // Lines numbered zero or less, or with no field id, are never cleared.
                if ( screenLines[i].getLine() <= 0 || screenLines[i].getFieldId().equals( "" ) )
                    continue;
                
                // Only dynamic lines without the no-clear flag are blanked.
                if ( !screenLines[i].getNoClearFlag() && screenLines[i].isDynamic() )
                    screenLines[i].setFieldValue("");
            }
        }
        
        // Without the OK commit flag the LDB work is left open here.
        if ( map.getOkDbCommitFlag() )
            VtiSessionManager.commitLdbProcessing( storageHandle );
    }
    
    
    /**
     * Records a failed action and returns false, or returns true when the final code does not
     * count as set. With retainErrorInforFlag false, the map's exception return code, style,
     * message, cursor and clear flag are used. With true, the exception return code is kept but
     * any message already in the handles wins, and cursor moves and clearing are skipped.
     * performNotFoundProcessingFlag adds the table's not-found return code and message where still
     * blank.
     */
    private static final boolean ldbFail(
        VtiLdbMap       map,
        VtiLdbTable     table,
        VtiScreenLine[] screenLines,
        ObjectHandle    storageHandle,
        StringHandle    returnCodeHandle,
        StringHandle    popUpStyleHandle,
        StringHandle    messageHandle,
        boolean         retainErrorInforFlag,
        boolean         performNotFoundProcessingFlag )
    {
        // The exception return code is used in both branches; only the message, style, cursor and
        // clearing depend on the retain flag.
        String  returnCode = map.getExceptionReturnCode();
        String  popUpStyle;
        String  message;
        String  cursorFieldID = "";
        
        boolean  clearOutputFlag;
        
        if ( !retainErrorInforFlag )
        {
            returnCode = map.getExceptionReturnCode();
            popUpStyle = map.getExceptionPopUpStyle();
            message = map.getExceptionMessage();
            cursorFieldID = map.getExceptionCursorField();
            
            clearOutputFlag = map.getExceptionClearFlag();
        }
        else
        {
            popUpStyle = popUpStyleHandle.get();
            message = messageHandle.get();

            // The map's exception message is used only if nothing was reported before.
            if ( message.equals("" ) )
            {
                popUpStyle = map.getExceptionPopUpStyle();
                message = map.getExceptionMessage();
            }
            
            clearOutputFlag = false;
        }
        
        // Not-found processing reads the table, and every call here that requests it passes a
        // resolved table.
        if ( performNotFoundProcessingFlag )
        {
            // when return code not set then apply any custom error info in the custom LDB table
            
            if ( returnCode.equals ( "" ) )
                returnCode = table.getNotFoundReturnCode();
            
            
            // when error message not set then apply any custom error info
            
            if ( message.equals ( "" ) )
            {
                message = table.getNotFoundErrorMessage();
                
                // The table's pop-up style applies only together with its own message.
                if ( !message.equals( "" ) )
                    popUpStyle = table.getNotFoundPopUpStyle();
            }
        }
        
        
        // ensure stipulated or generic error recorded on attempted action failure when errorless
        
        if ( returnCode.equals("" ) )
            returnCode = "999";
        
        // A blank return code has become 999 just above, and a blank message becomes a generic
        // error with style E, so a failure is not left silent.
        if ( message.equals("" ) )
        {
            popUpStyle = "E";
            message = Resources.get( "VTI_MSGFMT_REQUEST_FAILED" );
        }
        
        
        // If VtiUtilities.returnCodeSet rejects the computed code, nothing is recorded and true is
        // returned, so the caller carries on as though the action had succeeded.
        if ( !VtiUtilities.returnCodeSet( returnCode ) )
            return true;
        
        returnCodeHandle.set( returnCode );
        popUpStyleHandle.set( popUpStyle );
        messageHandle.set( message );
        
        if ( !cursorFieldID.equals( "" ) )
            VtiSessionManager.setCursorPosition( screenLines, cursorFieldID );

        // Clearing only happens without retain, since the retain branch sets clearOutputFlag to
        // false.
        if ( clearOutputFlag )
        {
            for ( int i = 0; i < screenLines.length; i++ )
            {
                if ( screenLines[i].getLine() <= 0 || screenLines[i].getFieldId().equals( "" ) )
                    continue;

                if ( !screenLines[i].getNoClearFlag() && screenLines[i].isDynamic() )
                    screenLines[i].setFieldValue("");
            }
        }
        
        // The LDB work is committed even on failure when the exception commit flag is set.
        if ( map.getExceptionDbCommitFlag() )
            VtiSessionManager.commitLdbProcessing( storageHandle );
        
        return false;
    }


    /**
     * Maps two-letter operator mnemonics, in any case, to the numeric codes given to
     * StorageSelectCondition; a blank or unrecognised operator gets blankFieldOperationCode. = is
     * not among them, so here it is treated like a blank operator. makeOrderSpecifications relies
     * on 2 to 5 meaning GT, LT, GE and LE.
     */
    private static final int makeOperationCode( String operation, int blankFieldOperationCode )
    {
        if ( operation.length() == 0 )
            return blankFieldOperationCode;
        
        if ( operation.equalsIgnoreCase( "EQ" ) )
            return 0;
            
        else if ( operation.equalsIgnoreCase( "NE" ) )
            return 1;
                
        else if ( operation.equalsIgnoreCase( "GT" ) )
            return 2;
                    
        else if ( operation.equalsIgnoreCase( "LT" ) )
            return 3;
                        
        else if ( operation.equalsIgnoreCase( "GE" ) )
            return 4;
                            
        else if ( operation.equalsIgnoreCase( "LE" ) )
            return 5;
                                
        else if ( operation.equalsIgnoreCase( "LK" ) )
            return 6;
                                    
        else if ( operation.equalsIgnoreCase( "NL" ) )
            return 7;

        else if ( operation.equalsIgnoreCase( "CS" ) )
            return 8;

        else if ( operation.equalsIgnoreCase( "NC" ) )
            return 9;

        else if ( operation.equalsIgnoreCase( "SW" ) )
            return 10;

        else if ( operation.equalsIgnoreCase( "NS" ) )
            return 11;

        return blankFieldOperationCode;
    }


    /**
     *  Process LDB maps for a specified function against applicable
     *  host interfaces.
     *  
     *  @param	function	function to process the maps for
     */

    public static final boolean ldbProcess(
                                    VtiApplicationConnection   connection, 
                                    VtiFunction          function,
                                    VtiEvent             functionEvent,
                                    VtiHeaderInfo        headerInfo,
                                    VtiScreenLine[]      screenLines, 
                                    VtiScreenTable[]     screenTables,
                                    ObjectHandle         transferHeadersHandle,
                                    ObjectHandle         storageHandle,
                                    StringHandle         returnCodeHandle,
                                    StringHandle         popUpStyleHandle,
                                    StringHandle         messageHandle )
    {
        // The function's maps serve the first two passes, and the event's maps the third.
        String      functionID = function.getFunctionId();
        VtiLdbMap[] functionMaps = function.getLdbMaps();
        VtiLdbMap[] eventMaps = functionEvent.getLdbMaps();

        boolean mapsToDo = false;
        boolean wildCardMapsToDo = false;
        boolean eventMapsToDo = false;
        boolean waitingDisplayed = false;
        
        
        // see if any maps need to be processed
        
        if ( functionMaps.length > 0 )
            mapsToDo = true;
        // Both function-map passes start enabled whenever the function has any maps.
        if ( functionMaps.length > 0 )
            wildCardMapsToDo = true;
        if ( eventMaps.length > 0 )
            eventMapsToDo = true;
        
        
        // don't process function maps on logoff or session restore, or when
        // formatting without importing the screen on format
        
        if ( functionEvent.getLogoffFlag() ||
             functionEvent.getRestoreSessionFlag() ||
             ( functionEvent.getProcess().equalsIgnoreCase( "FORMAT" ) &&
               !functionEvent.getImportScreenOnFormatFlag() ) )
        {
            // Event maps still run in these cases; only function maps are suppressed.
            mapsToDo = false;
            wildCardMapsToDo = false;
        }
        
        
        // process function-specific LDB maps for the form-id
        
        if ( mapsToDo )
        {
            // First pass: maps keyed to some other action code. Maps for the function id itself
            // are left to format processing, wildcard maps to the second pass, and NOCHECK maps
            // never run here.
            for ( int i = 0; i < functionMaps.length; i++ )
            {
                String actionCode = functionMaps[i].getActionCode();
                
                // skip maps for the function itself, wildcard maps and NOCHECK maps
                
                if ( actionCode.equals( functionID ) ||
                     actionCode.equals( "[*]" ) ||
                     functionMaps[i].getNoCheckFlag() )
                {
                    continue;
                }

                // Host-only maps are skipped after the action code checks but before storage is
                // begun.
                if ( functionMaps[i].getHostOnlyFlag() )
                    continue;
                
                
                // process the map
    
                if ( !waitingDisplayed )
                {
                    connection.displayMessage( "!VTI_MSGFMT_WAITING_FOR_LDB" );
                    waitingDisplayed = true;
                }
    
                // Storage is begun before every map run. Failure aborts the whole request at once,
                // before possible values are populated.
                if ( !VtiSessionManager.beginLdbProcessing( storageHandle ) )
                {
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_ACCESS_ERROR" ) );
                    return false;
                }
    
                // Each map's result is ignored and later maps still run; a map can react to an
                // earlier one's return code through its conditional return code.
                ldbProcessMap( functionMaps[i], headerInfo, screenLines, screenTables, 
                               transferHeadersHandle, storageHandle, returnCodeHandle,
                               popUpStyleHandle, messageHandle );
            }
        }
        
        
        // process function-specific LDB maps for all function (action) IDs
        
        if ( wildCardMapsToDo )
        {
            for ( int i = 0; i < functionMaps.length; i++ )
            {              
                // Wildcard maps run for every action; this pass does not check the NOCHECK flag.
                if ( functionMaps[i].getActionCode().equals( "[*]" ) )
                {
                    // if this is a HOSTONLY map no processing is required
                    
                    if ( functionMaps[i].getHostOnlyFlag() )
                        continue;
                
                    
                    // process the map
        
                    if ( !waitingDisplayed )
                    {
                        connection.displayMessage( "!VTI_MSGFMT_WAITING_FOR_LDB" );
                        waitingDisplayed = true;
                    }
        
                    if ( !VtiSessionManager.beginLdbProcessing( storageHandle ) )
                    {
                        returnCodeHandle.set( "999" );
                        popUpStyleHandle.set( "E" );
                        messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_ACCESS_ERROR" ) );
                        return false;
                    }
        
                    ldbProcessMap( functionMaps[i], headerInfo, screenLines, screenTables, 
                                   transferHeadersHandle, storageHandle, returnCodeHandle,
                                   popUpStyleHandle, messageHandle );
                }
            }
        }
        
        
        // process function event LDB maps
        
        if ( eventMapsToDo )
        {
            // Event maps run whatever their action code or NOCHECK flag.
            for ( int i = 0; i < eventMaps.length; i++ )
            {
                // if this is a HOSTONLY map no processing is required
                
                if ( eventMaps[i].getHostOnlyFlag() )
                    continue;
    
                
                // process the map
    
                if ( !waitingDisplayed )
                {
                    connection.displayMessage( "!VTI_MSGFMT_WAITING_FOR_LDB" );
                    waitingDisplayed = true;
                }
    
                if ( !VtiSessionManager.beginLdbProcessing( storageHandle ) )
                {
                    returnCodeHandle.set( "999" );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_ACCESS_ERROR" ) );
                    return false;
                }
    
                ldbProcessMap( eventMaps[i], headerInfo, screenLines, screenTables, 
                               transferHeadersHandle, storageHandle, returnCodeHandle,
                               popUpStyleHandle, messageHandle );
            }
        }

        
        // always populate possible values, failure is reported through the return code
        
        ldbPossibleValuesPopulate( connection, functionMaps, headerInfo, screenLines, screenTables,
                                   waitingDisplayed, storageHandle, returnCodeHandle,
                                   popUpStyleHandle, messageHandle );
        
        // Any return code left by a map or by population fails the request.
        if ( VtiUtilities.returnCodeSet( returnCodeHandle ) )
            return false;
        
        return true;
    }


    /**
     * Updates every matching row, or creates one row when none matches. The where clause first
     * uses only fields with explicit operators; failing that, the key input fields with blank
     * meaning equals; having neither is an error. Matching rows fail under error-if-duplicate and
     * are otherwise each overwritten. With no match, must-exist fails; otherwise a new row gets
     * number-range values and is stored.
     */
    private static final boolean ldbSave(
        VtiLdbMap map,
        VtiHeaderInfo headerInfo,
        VtiScreenLine[] screenLines,
        VtiLdbTable table,
        ObjectHandle storageHandle,
        StringHandle returnCodeHandle,
        StringHandle popUpStyleHandle,
        StringHandle messageHandle )
    {           
        ObjectHandle            rowsHandle = new ObjectHandle();
        VtiLdbTableRow[]        rows;

        StorageSelectConditionGroup       conditionss;
       
        // Passed as noBlankKeysFlag: true drops fields whose operator is blank or unrecognised on
        // the first attempt.
        boolean                 ignoreEqualsFlag = true;
        boolean                 keysOnlyFlag = false;
        
        
        // build where clause from fields with explicit operators
        
        ObjectHandle        conditionsHandle = new ObjectHandle();
        
        if ( !makeSelectConditions( map.getFields(), table.getFields(), headerInfo, screenLines, ignoreEqualsFlag, keysOnlyFlag, 
                                    conditionsHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
        }
        
        conditionss = (StorageSelectConditionGroup) conditionsHandle.get();
        
        // fall back to the key fields when there are no such conditions
        
        if ( conditionss.getCriteria().length == 0 )
        {
            // Example: a key field with a blank operator and a non-key field with GE give a first
            // attempt that uses only GE. With no explicit operators at all, the second attempt
            // matches on the key fields with equals.
            ignoreEqualsFlag = false;
            keysOnlyFlag = true;

            if ( !makeSelectConditions( map.getFields(), table.getFields(), headerInfo, screenLines, ignoreEqualsFlag, keysOnlyFlag,
                                        conditionsHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
            {
                return ldbFail( map, table, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }
            
            conditionss = (StorageSelectConditionGroup) conditionsHandle.get();
            
            // A map with no usable key inputs cannot identify a row to save, so the save fails,
            // and the message naming the table is kept by ldbFail.
            if ( conditionss.getCriteria().length == 0 )
            {
                Log.error( "!VTI_MSGFMT_NO_KEY_FIELDS_DURING_SAVE_TO_TABLE", table.getName() );
                            
                String msg = Resources.get( "VTI_MSGFMT_NO_KEY_FIELDS_DURING_SAVE", table.getName() );
                
                popUpStyleHandle.set( "E" );
                messageHandle.set( msg );
                
                return ldbFail( map, table, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, true, false );
            }            
        }
        
        
        // perform the select
        
        if ( !ldbSelect( map, headerInfo, screenLines, table, conditionss, null, 
                         storageHandle, ignoreEqualsFlag, keysOnlyFlag, rowsHandle,
                         returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            // The select's own failure report is kept, because the retain flag is true.
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, true, false );             
        }
        
        rows = (VtiLdbTableRow[]) rowsHandle.get();
        
        if ( rows != null && rows.length != 0 )
        {
            // see if duplicates are to be trapped as a map error
            
            if ( map.getErrorIfDuplicateFlag() )
            {
                // A duplicate uses the map's own exception settings, since the retain flag is
                // false.
                return ldbFail( map, table, screenLines, storageHandle,
                                returnCodeHandle, popUpStyleHandle, messageHandle, false, false );             
            }

            
            // process each row returned, allowing save to overwrite existing records
            
            for ( int i = 0; i < rows.length; i++ )
            {
                // Each existing row gets the screen input copied in and is then stored, so a range
                // where clause can update several rows in one save.
                if ( !ldbSaveRow( map, headerInfo, screenLines, table, rows[i],
                                  storageHandle, returnCodeHandle, popUpStyleHandle, messageHandle ) )
                {
                    return false;
                }
            }
            
            return true;
        }
        

        // at this point we know we have a new record to be created
        
        if ( map.getMustExistFlag() )
        {
            // No match under must-exist is reported with the map's exception settings.
            return ldbFail( map, table, screenLines, storageHandle,
                            returnCodeHandle, popUpStyleHandle, messageHandle, false, false );             
        }
        
        
        VtiLdbTableRow  row = new VtiLdbTableRow( table, false );
        VtiHostClientInterface  hostClientInterface = table.getHostInterface();
        VtiLdbMapField[]  mapFields = map.getFields(); 
        
        for ( int i = 0; i < mapFields.length; i++ )
        {
            // A map field with a number range object id gets the next number from that range.
            String  numberRangeObjectID = mapFields[i].getNumberRangeObjectId();
            
            if ( !numberRangeObjectID.equals( "" ) )
            {
                String   ldbFieldId = mapFields[i].getLdbFieldId();
                String   screenFieldID = mapFields[i].getScreenFieldId();
                
                long     value;

                try
                {
                    // Drawing a number can fail with a StorageException; the save then fails with
                    // a message naming the range.
                    value = VtiNumberRange.getNextNumber( hostClientInterface, 
                                                          numberRangeObjectID, storageHandle );
                }
                catch ( StorageException e )
                {
                    Log.error( "!VTI_MSGFMT_NUMBER_RANGE_FETCH_ERROR", 
                               numberRangeObjectID, e );

                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_NUMBER_RANGE_ERROR",
                                                      numberRangeObjectID ) );
                    
                    return ldbFail( map, table, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );             
                }

                VtiLdbTableField    tableField = table.getField( ldbFieldId );
                
                if ( tableField == null )
                {
                    Log.error( "!VTI_MSGFMT_LDB_FIELD_NOT_FOUND_ON_TABLE", ldbFieldId, table.getName() );
                    
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( Resources.get( "VTI_MSGFMT_LDB_FIELD_NOT_FOUND", ldbFieldId ) );
                    
                    return ldbFail( map, table, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );             
                }
                
                // The drawn number is written into the new row as text.
                String  valueString = Converter.longToString( value );
                
                row.setFieldValue( ldbFieldId, valueString );

                VtiScreenLine    line = VtiUtilities.getScreenLine( screenLines, screenFieldID );
                
                if ( line == null )
                {
                    String  msg = Resources.get( "VTI_MSGFMT_SCREEN_FIELD_NOT_FOUND", screenFieldID );
                    
                    Log.error( msg );
                    popUpStyleHandle.set( "E" );
                    messageHandle.set( msg );
                    
                    return ldbFail( map, table, screenLines, storageHandle,
                                    returnCodeHandle, popUpStyleHandle, messageHandle, true, false );             
                }
                
                // The same number is also shown on the screen line after conversion by
                // convertFromInputFormat. For an input field with a blank or equals operator,
                // ldbSaveRow then copies this line value into the row again.
                valueString = line.convertFromInputFormat( valueString );
                
                line.setFieldValue( valueString );
            }
        }
        
        
        // The new row is stored like an existing one, with create and replace rules from the map
        // flags.
        if ( !ldbSaveRow( map, headerInfo, screenLines, table, row, storageHandle, 
                          returnCodeHandle, popUpStyleHandle, messageHandle ) )
        {
            return false;
        }
        
        return true;
    }


}
