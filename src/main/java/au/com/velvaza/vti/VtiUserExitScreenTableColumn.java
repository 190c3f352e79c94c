/*
 * Wraps a screen table column so user-exit code can read its name, which is the wrapped column's
 * field id.
 */
package au.com.velvaza.vti;

public class VtiUserExitScreenTableColumn {

    private VtiScreenTableColumn underlyingColumn;

    VtiUserExitScreenTableColumn(VtiScreenTableColumn column) {
        this.underlyingColumn = column;
    }

    public final String getColumnName() {
        return this.underlyingColumn.getFieldId();
    }

    final VtiScreenTableColumn getUnderlyingColumn() {
        return this.underlyingColumn;
    }
}
