package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.saprfc.SapRfcIntegerParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcStringParameter;
import au.com.velvaza.ecssdk.saprfc.SapRfcTable;
import au.com.velvaza.ecssdk.saprfc.SapRfcTableRow;

/***********************************************************************
 * Provides for host-optimized communication between ECS and
 * VTI. Each RFC parameter/table/structure is represented as an array
 * of {@link SapRfcParameterDefinition parameter definition} or
 * {@link au.com.velvaza.ecssdk.saprfc.SapRfcStructureDefinition
 * structure definition} elements. On the {@link #sendXXX} methods
 * ECS will use the definition to create the parameter, table and
 * structure objects for the RFC request; similarly on the {@link #receiveXXX}
 * methods ECS will use the definition to copy the received parameter, table
 * and structure attribute values into {@link VtiObject} objects before returning
 * them as a result to the {@link VtiClientInterface client}.
 ***********************************************************************/
public final class VtiHostParameters {
    private static final int DEFAULT_RECORD_OFFSET = 2;
    private static final int DEFAULT_KEY_OFFSET = 2;

    public static final void selectTimeStamps_Receive(
         VtiHostClientInterface vhci,
         ObjectHandle handle,
         SapRfcParameter inputParameters[],
         SapRfcParameter outputParameters[],
         SapRfcTable tables[]) {

        // The time stamps always come back in the first table. An empty tables array throws here
        // instead of giving an empty result.
        SapRfcTable table = tables[0];
        int nbRows = table.getRowCount();

        // The result has one element per returned row. With zero rows an empty array, not null, is
        // still set on the handle.
        VtiApplicationVersionTimeStamp results[] =
             new VtiApplicationVersionTimeStamp[nbRows];

        for(int i = 0; i < nbRows; i++) {
            SapRfcTableRow row = table.getRow(i);
            // The cast narrows the integer attribute value to int.
            int appNum = (int)row.getIntegerAttributeValue(0);
            int verNum = (int)row.getIntegerAttributeValue(1);
            // Trimming removes the padding of the fixed-width date field, so equal dates compare
            // equal as strings.
            String fromDate = row.getAttributeValue(2).trim();
            // Only an exact "X" marks the current version. Blank or any other value gives false.
            boolean current = row.getAttributeValue(3).equals("X");
            results[i] = new VtiApplicationVersionTimeStamp(appNum, verNum, fromDate, current);
        }

        // The array goes back through the handle because this method returns nothing.
        handle.set(results);
    }

    /**
     * The first export parameter is read as the time stamp. At least one output parameter must be
     * present or this throws.
     */
    public static final void uploadBinaryData_Receive(
         VtiHostClientInterface vhci,
         VtiBinaryFile uploadObject,
         SapRfcParameter inputParameters[],
         SapRfcParameter outputParameters[],
         SapRfcTable tables[]) {

        // Get the TIMESTAMP from the EXPORT parameter on the RFC
        uploadObject.setTimeStamp(outputParameters[0].getValue().trim());
    }

    public static final void selectFunctionData_Send(
         VtiHostClientInterface vhci,
         VtiApplicationVersion parameters,
         VtiFunction functionTransferObject,
         ObjectHandle parameterInput,
         ObjectHandle parameterOutput,
         ObjectHandle parameterTables) {

        SapRfcStringParameter parameterServer = 
            new SapRfcStringParameter("I_SERVER_ID", 
                                      VtiServer.getServerId(), 
                                      15);
        SapRfcStringParameter parameterGroup = 
            new SapRfcStringParameter("I_SERVER_GROUP", 
                                      VtiServer.getServerGroup(), 
                                      32);
        SapRfcIntegerParameter parameterApp = 
            new SapRfcIntegerParameter("I_APPID",
                                    parameters.getApplicationNumber(),
                                    3);
        SapRfcIntegerParameter parameterVer = 
            new SapRfcIntegerParameter("I_VERID",
                                    parameters.getVersionNumber(),
                                    3);
        SapRfcStringParameter parameterFunction = 
            new SapRfcStringParameter("I_FUNCTION",
                                functionTransferObject.getFunctionId(),
                                15);

        // Every table starts empty and is filled by the host call. Its definition decides which
        // attribute values are copied out on receive.
        SapRfcTable oEventTable = new SapRfcTable("IT_EVENT", EVENT_DEFINITION);
        SapRfcTable oScreenLineTable = new SapRfcTable("IT_SLINE", SCREEN_LINE_DEFINITION);
        SapRfcTable oScreenLineDefaultDataTable = new SapRfcTable("IT_SLINED", SCREEN_LINE_DEFAULT_DATA_DEFINITION);
        SapRfcTable oFunctionKeyTable = new SapRfcTable("IT_FKEY", FUNCTION_KEY_DEFINITION);
        SapRfcTable oLdbMapTable = new SapRfcTable("IT_CHKMAPHDR", LDB_MAP_DEFINITION);
        SapRfcTable oLDBMapFieldTable = new SapRfcTable("IT_CHKMAPFLD", LDB_MAP_FIELD_DEFINITION);
        SapRfcTable oExitTable = new SapRfcTable("IT_EXIT", EXIT_DEFINITION);
        SapRfcTable oExitpTable = new SapRfcTable("IT_EXITP", EXITP_DEFINITION);
        SapRfcTable oScreenTableTable = new SapRfcTable("IT_TBCTL", SCREEN_TABLE_DEFINITION);
        SapRfcTable oScreenTableColumnTable = new SapRfcTable("IT_TBFLD", SCREEN_TABLE_COLUMN_DEFINITION);

        // Receive methods read parameters and tables by index, as tables[0] and
        // outputParameters[0] are read above. The order of these arrays must match what the
        // receive side expects.
        SapRfcParameter oIParameter[] = {
                                         parameterServer,
                                         parameterGroup,
                                         parameterApp,
                                         parameterVer,
                                         parameterFunction
                                        };

        // This call has no export parameters. An empty array is set so the output handle never
        // holds null.
        SapRfcParameter oEParameter[] = {
                                        };

        // This order fixes the index each result table is found at when the reply is read.
        SapRfcTable oTables[] = {
                                 oEventTable,
                                 oScreenLineTable,
                                 oScreenLineDefaultDataTable,
                                 oFunctionKeyTable,
                                 oLdbMapTable,
                                 oLDBMapFieldTable,
                                 oExitTable,
                                 oExitpTable,
                                 oScreenTableTable,
                                 oScreenTableColumnTable
                                 };

        parameterInput.set(oIParameter);
        parameterOutput.set(oEParameter);
        parameterTables.set(oTables);
    }

    public static final void selectPackages_Send(
         ObjectHandle parameterInput,
         ObjectHandle parameterOutput,
         ObjectHandle parameterTables) {

        SapRfcStringParameter parameterServer = 
            new SapRfcStringParameter("I_SERVER_ID", 
                                      VtiServer.getServerId(), 
                                      15);
        SapRfcStringParameter parameterGroup = 
            new SapRfcStringParameter("I_SERVER_GROUP", 
                                      VtiServer.getServerGroup(), 
                                      32);
        SapRfcTable oPackageTable = new SapRfcTable("IT_PKGH", PACKAGE_DEFINITION);

        // These are the same server id and group parameters as in selectFunctionData_Send, with
        // the same names and lengths.
        SapRfcParameter oIParameter[] = {
                                         parameterServer,
                                         parameterGroup
                                         };

        SapRfcParameter oEParameter[] = {
                                        };

        // The package rows are expected in this single table at index 0.
        SapRfcTable oTables[] = {
                                 oPackageTable
                                 };

        parameterInput.set(oIParameter);
        parameterOutput.set(oEParameter);
        parameterTables.set(oTables);
    }

}
