/*
 * Describes one request to act on a named table for a host interface: a task code taken from the
 * constants, an attached VtiLdbTable and status flags that callers set as the request moves along.
 * The constructor fixes the interface id, table name and task for the life of the object. Each
 * flag and the table reference has its own setter.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.resource.Resources;

public final class VtiLdbRequest
{
    /**
     * Task codes accepted by the constructor and by getTaskDescription; any other int is stored as
     * given and described as unknown.
     */
    public static final int NO_TASK = 0;
    public static final int CHANGE = 1;
    public static final int DOWNLOAD = 2;
    public static final int REFRESH = 3;
    public static final int UPLOAD = 4;

    private int hostInterfaceId;
    private String tableName;
    private int task;
    private boolean inProgress;
    private boolean manual;
    private boolean processed;
    private boolean ready;
    private boolean successful;

    /**
     * Remains null until setTable is called.
     */
    private VtiLdbTable table;

    public final int getHostInterfaceId()
    {
        return hostInterfaceId;
    }

    /**
     * Maps a task code to a resource id and returns the text that Resources.get gives for it. For
     * example, 3 (REFRESH) looks up the refresh label, while 9 matches no case and falls to the
     * unknown-task label.
     */
    public static final String getTaskDescription(int task)
    {
        String resourceId;

        switch(task) {
            case CHANGE:
                resourceId = "VTI_LABEL_LDB_TASK_CHANGE";
                break;
            case DOWNLOAD:
                resourceId = "VTI_LABEL_LDB_TASK_DOWNLOAD";
                break;
            case REFRESH:
                resourceId = "VTI_LABEL_LDB_TASK_REFRESH";
                break;
            case UPLOAD:
                resourceId = "VTI_LABEL_LDB_TASK_UPLOAD";
                break;
            case NO_TASK:
                resourceId = "VTI_LABEL_LDB_TASK_NO_TASK";
                break;
            default:
                resourceId = "VTI_LABEL_LDB_TASK_UNKNOWN_TASK";
                break;
        }

        return Resources.get(resourceId);
    }

    public final void setTable(VtiLdbTable table)
    {
        this.table = table;
    }

    public final int getTask()
    {
        return task;
    }

    public final boolean getManualFlag()
    {
        return manual;
    }

    /**
     * Does not check task against the constants. A new request starts with ready and manual set to
     * true and inProgress, processed and successful set to false.
     */
    public VtiLdbRequest(int hostInterfaceId, String tableName, int task)
    {
        this.hostInterfaceId = hostInterfaceId;
        this.tableName = tableName;
        this.task = task;
        this.inProgress = false;
        this.manual = true;
        this.processed = false;
        this.ready = true;
        this.successful = false;
    }

    public final boolean getProcessedFlag()
    {
        return processed;
    }

    public final void setManualFlag(boolean manual)
    {
        this.manual = manual;
    }

    public final void setProcessedFlag(boolean processed)
    {
        this.processed = processed;
    }

    public final String getTableName()
    {
        return tableName;
    }

    public final boolean getInProgressFlag()
    {
        return inProgress;
    }

    public final void setInProgressFlag(boolean inProgress)
    {
        this.inProgress = inProgress;
    }

    public final boolean getReadyFlag()
    {
        return ready;
    }

    public final boolean getSuccessfulFlag()
    {
        return successful;
    }

    public final void setReadyFlag(boolean ready)
    {
        this.ready = ready;
    }

    public final void setSuccessfulFlag(boolean successful)
    {
        this.successful = successful;
    }

    public final VtiLdbTable getTable()
    {
        return table;
    }
}
