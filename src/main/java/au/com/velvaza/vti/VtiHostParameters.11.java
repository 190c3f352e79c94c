package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.IntegerHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;

public final class VtiHostParameters {

/*
 * Selects the data for the receive call of a function: fills the exit parameter
 * table from the exporting one when it is empty, then calls the receive routine
 * and marks the function as loaded.
 */
public static final void selectFunctionData_Receive(VtiHostClientInterface vtiHostClientInterface_i, VtiApplicationVersion applicationVersion_i, VtiFunction vtiFunction_i, int i, /*scalar parameters*/SapRfcParameter[] abapScalarParameter_i, SapRfcParameter[] importParameter_i, /*tables*/SapRfcTable[] abapTable_i)
{
	// Tables are taken by position, so abapTable_i needs at least ten entries in this order; a
	// shorter array throws ArrayIndexOutOfBoundsException.
	SapRfcTable tableEL = abapTable_i[0];
	SapRfcTable tableCALLBACK = abapTable_i[1];
	SapRfcTable tableCOMMAND = abapTable_i[2];
	SapRfcTable tableES = abapTable_i[3];
	SapRfcTable tableNODE = abapTable_i[4];
	SapRfcTable tableELEMENT = abapTable_i[5];
	SapRfcTable tableEXITP = abapTable_i[6];
	SapRfcTable tableEXITP_Exporting = abapTable_i[7];
	SapRfcTable tableEXPIMP = abapTable_i[8];
	SapRfcTable tableVERSION = abapTable_i[9];
	//Copy the tableEXITP_Exporting rows into tableEXITP when tableEXITP is empty
	if (tableEXITP.getRowCount() == 0 && tableEXITP_Exporting.getRowCount() > 0)
	{
		// Rows are only copied into an empty tableEXITP, so existing rows are never merged with or
		// overwritten by the exporting ones.
		for (int j = 0; j < tableEXITP_Exporting.getRowCount(); j++)
		{
			//Append a row
			SapRfcTableRow abapInputRow = tableEXITP_Exporting.getRow(j);
			SapRfcTableRow abapOutputRow = tableEXITP.appendRow();
			//For each column copy the input column to the output column
			for (int k = EXITP_DEFINITION.length; k-- > 0;)
			{
				// Only columns named in EXITP_DEFINITION are copied. Walking them backwards is
				// harmless because each column is set on its own.
				String fieldName = EXITP_DEFINITION[k].getName();
				abapOutputRow.setAttributeValue(fieldName, abapInputRow.getAttributeValue(fieldName));
			}
		}
	}
	
	//Define the scalar parameter outputs.
	IntegerHandle cntParticipant = new IntegerHandle(0);
	// These counters are filled by function_Receive but not read afterwards.
	IntegerHandle cntRole = new IntegerHandle(0);
	IntegerHandle cntCompany = new IntegerHandle(0);
	IntegerHandle cntClassMethod = new IntegerHandle(0);
	IntegerHandle cntCallback = new IntegerHandle(0);
	IntegerHandle cntExceptionSubscribe = new IntegerHandle(0);
	IntegerHandle cntCommand = new IntegerHandle(0);
	IntegerHandle cntExitParameter = new IntegerHandle(0);
	IntegerHandle cntExportImportGroup = new IntegerHandle(0);
	IntegerHandle cntException = new IntegerHandle(0);
	//Execute the function.
	function_Receive(applicationVersion_i, vtiFunction_i, i, tableEXITP, tableEL, tableNODE, tableELEMENT, tableES, tableCALLBACK, tableCOMMAND, tableEXPIMP, tableVERSION, cntParticipant, cntRole, cntCompany, cntClassMethod, cntCallback, cntExceptionSubscribe, cntCommand, cntExitParameter, cntExportImportGroup, cntException);
	// This is reached only if function_Receive returns normally. An exception leaves the flag
	// unset.
	vtiFunction_i.setLoadedFlag(true);
}
}
