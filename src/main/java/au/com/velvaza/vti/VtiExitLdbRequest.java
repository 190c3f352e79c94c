/*
 * Checks that a table allows a download, refresh or upload task, then wraps a VtiLdbRequest for
 * it. submit passes that request to VtiLdbManager, and the flag getters read state back from it.
 */
package au.com.velvaza.vti;

public class VtiExitLdbRequest // DAO LDB Request
{
  public static final int DOWNLOAD = 2;
  public static final int REFRESH  = 3;
  public static final int UPLOAD   = 4;

  private VtiLdbRequest ldbRequest;

  public final int getTask()
  {
    return ldbRequest.getTask();
  }

  public final boolean getProcessedFlag()
  {
    return ldbRequest.getProcessedFlag();
  }

  public VtiExitLdbRequest( VtiExitLdbTable table, int task ) throws VtiExitException
  {
    boolean noTaskFlag;
    VtiLdbTable underlyingLdbTable = table.getUnderlyingTable();
    // Only the task codes 2, 3 and 4 are accepted. Any other value throws before the request is
    // built.
    switch( task )
    {
      case REFRESH:
      {
        noTaskFlag = underlyingLdbTable.getNoRefreshFlag();
        break;
      }
      case DOWNLOAD:
      {
        noTaskFlag = underlyingLdbTable.getNoDownloadFlag();
        break;
      }
      case UPLOAD:
      {
        noTaskFlag = underlyingLdbTable.getNoUploadFlag();
        break;
      }
      default:
      {
        throw new VtiExitException( "!VTI_MSGFMT_LDB_TASK_INVALID" );
      }
    }
    // The table's own no-task flag and the host interface's support for functionality 8 are both
    // checked.
    boolean supportsFunctionality = underlyingLdbTable.getHostInterface().supportsFunctionality( 8 );
    if( noTaskFlag || !supportsFunctionality )
      throw new VtiExitException( "!VTI_MSGFMT_LDB_TASK_NOT_PERMITTED" );
    
    // The request is created only after every check passes, so a constructed object always has a
    // non-null ldbRequest for the getters and submit.
    ldbRequest = new VtiLdbRequest( underlyingLdbTable.getHostInterfaceId(), table.getName(), task );
  }

  public final void submit( boolean appointedTimeOverrideFlag )
  {
    VtiLdbManager.scheduleRequest( ldbRequest, appointedTimeOverrideFlag );
  }

  public final boolean getSuccessfulFlag()
  {
    return ldbRequest.getSuccessfulFlag();
  }
}
