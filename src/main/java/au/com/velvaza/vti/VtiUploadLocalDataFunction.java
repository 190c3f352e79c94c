/*
 * Rebuilds the cells sent in IT_DATA into rows of the local database table named by LOCALDB. Each
 * row is stamped with a shared timestamp and the next sequence number, and all rows are saved in
 * one transaction. IT_DATA is then emptied and reused for the reply: each row whose
 * delete-indicator field holds "X" contributes one "D" entry per key field. Results go into
 * E_HEADER, which is set from I_HEADER first. RC is 002 when the table is unknown and 011 when
 * saving fails; otherwise it is 000, with the new timestamp, sequence number and count of deleted
 * rows.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.saprfc.SapRfcStructure;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;

import java.util.Vector;

public final class VtiUploadLocalDataFunction extends VtiHostCustomFunctionExit
{
    public final void execute( ) throws VtiExitException
    {
        SapRfcStructure inputHeader 	= ( SapRfcStructure )getMandatoryInputParameter( "I_HEADER" );
        SapRfcStructure outputHeader    = ( SapRfcStructure )getMandatoryOutputParameter( "E_HEADER" );
		SapRfcTable     table           = getMandatoryTable( "IT_DATA" );

		outputHeader.setValue( inputHeader );

		String vtiServerGroupName	= inputHeader.getAttributeValue( "VTISERVER" ).trim();
        String localDatabase        = inputHeader.getAttributeValue( "LOCALDB" ).trim();
        String tableReference       = localDatabase;

        VtiExitLdbTable clientTable     = getLocalDatabaseTable( localDatabase );

        if( clientTable == null )
		{
            outputHeader.setAttributeValue( "RC",  "002" );
			outputHeader.setAttributeValue( "MSG", Resources.get( "VTI_MSGFMT_LDB_TABLE_NOT_FOUND", tableReference ) );
        }
        else
        {
			VtiLdbTable clientTableDefinition = clientTable.getUnderlyingTable();

            String deleteIndicatorField  = clientTableDefinition.getUploadDelIndField();
            String timeStampField        = clientTableDefinition.getUploadTimeStampField();
            String sequenceNumberField   = clientTableDefinition.getUploadSeqNoField();
            String timeStamp             = DateFormatter.format( "yyyyMMddHHmmss" );
            // Every row in this call gets the same number, one above the host's last one: LASTSQCE
            // 41 stamps 42 on each row and returns 42.
            int    sequenceNumber        = ( int )inputHeader.getIntegerAttributeValue( "LASTSQCE" ) + 1;
            Vector rows                  = new Vector();
            VtiExitLdbTableRow 	rowBeingCreated     = null;
            // -1 marks that no row has been started yet, so the first cell does not add the
            // still-null rowBeingCreated.
            int    		rowNumber        	= -1;

            for( int tindex = 0; tindex < table.getRowCount(); tindex++ )
            {
                SapRfcTableRow tableRow = table.getRow( tindex );

				int    tableRowNumber	    = ( int )tableRow.getIntegerAttributeValue( "ROWNUMBER" );
				int    tableColumnNumber	= ( int )tableRow.getIntegerAttributeValue( "COLUMNNUM" );
				String fieldValue	    	= tableRow.getAttributeValue( "FIELDVAL" ).trim();

                // A new row begins whenever ROWNUMBER differs from the previous cell's, so the
                // cells of one row must arrive next to each other. Cells (1,1,"A"), (1,2,"B"),
                // (2,1,"C") give two rows. A row number that reappears after another row has
                // started begins a separate row.
                if( tableRowNumber != rowNumber )
                {
                    if( rowNumber >= 0 )
                    {
                        rows.addElement( rowBeingCreated );
                    }

                    rowBeingCreated	= clientTable.newRow();
                    rowNumber       = tableRowNumber;
                }

                // COLUMNNUM is 1-based, so column 1 goes to field index 0.
                rowBeingCreated.setFieldValueAt( tableColumnNumber-1, fieldValue );
            }

			// The loop only adds a row once the next one starts, so the final row is added here.
			// With no input cells it stays null and nothing is added.
			if( rowBeingCreated != null )
			{
				rows.addElement( rowBeingCreated );
			}
			
            int timeStampFieldIndex      = -1;
            int sequenceNumberFieldIndex = -1;

			// An empty configured name skips the lookup, and only a non-negative index is stamped
			// below; the same applies to the sequence-number field.
			if( timeStampField.length() > 0 )
			{
				timeStampFieldIndex   = clientTable.getFieldIndex( timeStampField );
			}

			if( sequenceNumberField.length() > 0 )
			{
				sequenceNumberFieldIndex = clientTable.getFieldIndex( sequenceNumberField );
			}

            // Emptied before saving so the same table can carry the delete entries in the reply;
            // on a save failure it goes back empty.
            table.removeAllRows();

            try
            {
				// All rows are saved in one transaction, so a failure on any row rolls back the
				// rows saved before it.
				beginTransaction();

                for( int rindex = 0; rindex < rows.size(); rindex++ )
                {
                    rowBeingCreated = ( VtiExitLdbTableRow )rows.elementAt( rindex );

                    if( timeStampFieldIndex >= 0 )
                    {
                        rowBeingCreated.setFieldValueAt( timeStampFieldIndex, timeStamp );
                    }

                    if( sequenceNumberFieldIndex >= 0 )
                    {
                        rowBeingCreated.setFieldValueAt( sequenceNumberFieldIndex, sequenceNumber );
                    }

                    clientTable.saveRow( rowBeingCreated );
                }

                commitTransaction();
            }
            catch( VtiExitException e )
            {
                try
                {
                    // A failed rollback is ignored so that the 011 result below is still reported.
                    rollbackTransaction();
                }
                catch( VtiExitException e1 )
                {
                }

                // Returns without setting TOTALROWS, LASTTMSTMP or LASTSQCE.
                outputHeader.setAttributeValue( "RC",  "011" );
                outputHeader.setAttributeValue( "MSG", Resources.get( "VTI_MSGFMT_LDB_SELECT_ERROR", tableReference ) );
                return;
            }

            int deleteIndicatorFieldIndex;
            int totalRows;

            deleteIndicatorFieldIndex = -1;
            totalRows           = 0;

			if( deleteIndicatorField.length() > 0 )
			{
				deleteIndicatorFieldIndex = clientTable.getFieldIndex( deleteIndicatorField );
			}
			
            // The delete check runs over the rows as saved, after the timestamp and sequence
            // number were stamped.
            if( deleteIndicatorFieldIndex >= 0 )
            {
                VtiExitLdbTableField[] fields = clientTable.getFields();

                for( int rindex = 0; rindex < rows.size(); rindex++ )
                {
                    rowBeingCreated = ( VtiExitLdbTableRow )rows.elementAt( rindex );

                    String deletedFlag;

                    deletedFlag = rowBeingCreated.getFieldValueAt( deleteIndicatorFieldIndex );
                    deletedFlag = deletedFlag.trim();

                    // Only an exact "X" after trimming counts; a lower-case "x" does not.
                    if( deletedFlag.equals( "X" ) )
                    {
                        totalRows++;

                        SapRfcTableRow outputRow;
                        String   deletedFieldValue;

                        for( int fieldNumber = 0; fieldNumber < fields.length; fieldNumber++ )
                        {
                            // Only fields with a positive key sequence number are sent back, one
                            // output row each, and all of them share the same ROWNUMBER.
                            if( fields[ fieldNumber ].getKeySequenceNumber() > 0 )
                            {
                                outputRow  = table.appendRow();
                                deletedFieldValue = rowBeingCreated.getFieldValueAt( fieldNumber );

                                // ROWNUMBER is the running count of deleted rows, not the row's
                                // position in the input: the second row flagged "X" gets 2 even if
                                // it was the fifth row received.
                                outputRow.setAttributeValue( "ROWNUMBER", totalRows );
                                outputRow.setAttributeValue( "COLUMNNUM", fieldNumber + 1 );
                                outputRow.setAttributeValue( "FIELDVAL",  deletedFieldValue );
                                outputRow.setAttributeValue( "UPDATEIND", "D" );
                            }
                        }
                    }
                }
            }

			outputHeader.setAttributeValue( "TOTALROWS",  totalRows );
			outputHeader.setAttributeValue( "RC",         "000" );
			outputHeader.setAttributeValue( "MSG",        "" );
			outputHeader.setAttributeValue( "LASTTMSTMP", timeStamp );
			outputHeader.setAttributeValue( "LASTSQCE",   sequenceNumber );
			// "X" only when at least one row was flagged for deletion, otherwise empty.
			outputHeader.setAttributeValue( "REPLYDATA",  totalRows > 0 ? "X" : "" );

            // The count logged is every row saved, including those flagged for deletion.
            Log.info( "!VTI_MSGFMT_UPLOADED_LOCAL_DATA", new String[] { vtiServerGroupName, tableReference, Converter.integerToString( rows.size() ) } );
        }
    }
}
