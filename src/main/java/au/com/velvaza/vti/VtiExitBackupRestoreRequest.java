package au.com.velvaza.vti;

/**
  * User-exit back up or restore request submission object.
  */
public class VtiExitBackupRestoreRequest {

	/** Indicates a full backup request. */
	public static final int BACKUP_FULL = 1;

	/** Indicates a incremental backup request. */
	public static final int BACKUP_INCREMENTAL = 2;

	/** Indicates a preferred incremental backup request. */
	public static final int BACKUP_INCREMENTAL_PREFERRED = 3;

	/** Indicates a restore request. */
	public static final int RESTORE = 4;

	/** Backup/restore request to wrap. */
	private VtiBackupRestoreRequest request;
    
	/**
	  * Retrieves request task.
	  * 
	  * @return task number
	  */
	public int getTask() {
		return request.getTask();
	}

	/**
	  * Retrieves request processed flag.
	  * 
	  * @return processed flag
	  */
	public boolean getProcessedFlag() {
		return request.getProcessedFlag();
	}

 	/**
	  * Constructor.
	  * 
	  * @param task  task number
	  * @param verifying true if verifying request
	  */
	public VtiExitBackupRestoreRequest(int task, boolean verifying) {
		// The wrapped request is created immediately. The task value is not checked against the
		// constants here.
		request = new VtiBackupRestoreRequest(task, verifying);
	}

	/**
	  * Submits request for processing.
	  * 
	  * @param multithread whether request can be processed in its own thread
	  * @param apiMode     API mode flag passed to the scheduler
	  */
	public void submit(boolean multithread, boolean apiMode) {
		// The same request object is scheduled, so the processed and successful flags read its
		// state as it progresses.
		VtiBackupRestoreManager.scheduleRequest(request, multithread, apiMode);
	}

	/**
	  * Returns completed successful flag of request.
	  * 
	  * @return successful flag
	  */
	public boolean getSuccessfulFlag() {
		return request.getSuccessfulFlag();
	}
}
