/*
 * Wraps a screen table so callers work with VtiUserExitScreenTableRow objects and zero-based row
 * numbers, while each change is passed on to the wrapped table. The constructor wraps the table's
 * columns and rows once. After that, appendRow, insertRowAt, deleteRowAt and clear change the
 * local rows Vector and the wrapped table together, so that both keep the same order. Row numbers
 * from the wrapped table count from one and are converted by subtracting or adding one.
 */
package au.com.velvaza.vti;

import java.util.Enumeration;
import java.util.Vector;

public class VtiUserExitScreenTable {

    private VtiScreenTable         underlyingTable;

    private VtiUserExitScreenTableColumn    columns[];

    /**
     * Holds one wrapper per wrapped row, at the same position as in the wrapped table; getRow,
     * getRows and the active and top row lookups read only this list.
     */
    private Vector rows;

    public final VtiUserExitScreenTableRow getActiveRow() {
        // The wrapped table counts from one, so active row 1 gives index 0, while 0 gives -1 and
        // returns null, as does any index past the end of rows.
        int activeRowNumber = this.underlyingTable.getActiveRow() - 1;

        if ((activeRowNumber < 0) || (activeRowNumber >= this.rows.size()))
            return null;

        return (VtiUserExitScreenTableRow) this.rows.elementAt(activeRowNumber);
    }

    public final VtiUserExitScreenTableRow getNewRow() {
        // The new wrapper is not put in rows; pass it to appendRow or insertRowAt to place it
        // there.
        VtiScreenTableRow underlyingRow = this.underlyingTable.getNewRow();

        return new VtiUserExitScreenTableRow(underlyingRow);
    }

    public final int getRowCount() {
        // Reads the count from the wrapped table, not from rows.
        return this.underlyingTable.getRowCount();
    }

    VtiUserExitScreenTable(VtiScreenTable table) {
        this.rows = new Vector();
        this.underlyingTable = table;

        // Wrap all of the columns.
        VtiScreenTableColumn underlyingColumns[] = this.underlyingTable
                .getColumns();

        this.columns = new VtiUserExitScreenTableColumn[underlyingColumns.length];

        for (int i = 0; i < this.columns.length; i++)
            this.columns[i] = new VtiUserExitScreenTableColumn(
                    underlyingColumns[i]);

        // Wrap all of the rows.
        Enumeration underlyingRows = this.underlyingTable.getRows();

        while (underlyingRows.hasMoreElements()) {
            VtiScreenTableRow underlyingRow = (VtiScreenTableRow) underlyingRows
                    .nextElement();

            this.rows.addElement(new VtiUserExitScreenTableRow(underlyingRow));
        }
    }

    public final int getColumnCount() {
        return this.underlyingTable.getColumnCount();
    }

    public final VtiUserExitScreenTableRow getTopRow() {
        int topRowNumber = this.underlyingTable.getTopRow() - 1;

        if ((topRowNumber < 0) || (topRowNumber >= this.rows.size()))
            return null;

        return (VtiUserExitScreenTableRow) this.rows.elementAt(topRowNumber);
    }

    public final void deleteRowAt(int index) {
        // Removing from rows first, then from the wrapped table at the same index, keeps the two
        // aligned; a bad index makes Vector throw before the wrapped table changes.
        this.rows.removeElementAt(index);

        this.underlyingTable.deleteRowAt(index);
    }

    public final void insertRowAt(VtiUserExitScreenTableRow row, int index) {
        this.rows.insertElementAt(row, index);

        this.underlyingTable.insertRowAt(row.getUnderlyingRow(), index);
    }

    public final String getTableId() {
        return this.underlyingTable.getTableId();
    }

    public final int getActiveRowNumber() {
        int activeRow = this.underlyingTable.getActiveRow() - 1;

        if ((activeRow >= 0) && (activeRow < this.rows.size()))
            return activeRow;

        return -1;
    }

    public final void deleteRow(VtiUserExitScreenTableRow row) {
        // indexOf compares with equals, which the row class does not override, so only the same
        // wrapper object is found; a row that isn't present is ignored.
        int index = this.rows.indexOf(row);

        if (index >= 0)
            ((VtiUserExitScreenTable) this).deleteRowAt(index);
    }

    public final void clear() {
        this.rows.removeAllElements();

        this.underlyingTable.clear();

        // Resets the top to one-based row 1, which getTopRowNumber reports as 0.
        this.underlyingTable.setTopRow(1);
    }

    public final int getTopRowNumber() {
        return this.underlyingTable.getTopRow() - 1;
    }

    public final void appendRow(VtiUserExitScreenTableRow row) {
        this.rows.addElement(row);

        this.underlyingTable.appendRow(row.getUnderlyingRow());
    }

    public final int getOccurs() {
        return this.underlyingTable.getOccurs();
    }

    public final VtiUserExitScreenTableRow getRow(int index) {
        return (VtiUserExitScreenTableRow) this.rows.elementAt(index);
    }

    public final void setTopRowNumber(int rowNumber) {
        // Negative numbers are ignored; 0 is stored as one-based row 1.
        if (rowNumber >= 0)
            this.underlyingTable.setTopRow(rowNumber + 1);
    }

    public final int getColumnIndex(String columnId) {
        return this.underlyingTable.getColumnIndex(columnId);
    }

    public final Enumeration getRows() {
        return this.rows.elements();
    }

    final VtiScreenTable getUnderlyingTable() {
        return this.underlyingTable;
    }
}
