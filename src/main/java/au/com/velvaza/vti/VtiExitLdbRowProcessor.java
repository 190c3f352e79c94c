/*
 * Callback that receives a table and one of its rows, returns a boolean, and may throw any
 * exception.
 */
package au.com.velvaza.vti;

public interface VtiExitLdbRowProcessor
{
  public boolean processRow( VtiExitLdbTable table, VtiExitLdbTableRow row ) throws Exception;
}
