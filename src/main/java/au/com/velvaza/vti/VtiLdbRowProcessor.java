/*
 * Adapts a storage-layer row callback into a call on a VtiExitLdbRowProcessor: each stored row is
 * pointed at the exit table's underlying table, wrapped as an exit row and passed on, and the
 * handler's boolean result is returned unchanged.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.storage.Storable;
import au.com.velvaza.ecssdk.storage.StorageItemProcessor;
import au.com.velvaza.ecssdk.storage.StorageTable;

public final class VtiLdbRowProcessor
    implements
        StorageItemProcessor
{
    private VtiExitLdbTable exitTable;
    private VtiExitLdbRowProcessor exitRowProcessor;

    public final boolean process(StorageTable table, Storable storable)
        throws Exception
    {
        // The storable must be a VtiLdbTableRow; any other type throws ClassCastException.
        VtiLdbTableRow underlyingTableRow = (VtiLdbTableRow)storable;

        underlyingTableRow.setTable(exitTable.getUnderlyingTable());

        VtiExitLdbTableRow exitTableRow = new VtiExitLdbTableRow(
            exitTable,
            underlyingTableRow
        );

        return exitRowProcessor.processRow(exitTable, exitTableRow);
    }

    public VtiLdbRowProcessor(
        VtiExitLdbTable exitTable,
        VtiExitLdbRowProcessor exitRowProcessor
    )
    {
        this.exitTable = exitTable;
        this.exitRowProcessor = exitRowProcessor;
    }
}
