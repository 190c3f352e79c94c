package au.com.velvaza.vti;

/**
  * A backup/restore request
  */

public final class VtiBackupRestoreRequest
{
  // backup/restore tasks
  
  public final static int NO_TASK					= 0;		// no task
  /**
   * Task codes are plain ints. The constructor does not check that the value is one of these
   * constants, so any int is stored as given.
   */
  public final static int BACKUP_FULL 				= 1;		// full backup
  public final static int BACKUP_INCREMENTAL 		= 2;		// incremental backup
  public final static int BACKUP_INCREMENTAL_PREFERRED = 3;		// incremental backup preferred 
  public final static int RESTORE					= 4;		// restore
    
  // the task
  
  private int task;
  
  // processed flag
  
  private boolean processedFlag;
  
  // successful flag

  private boolean successfulFlag;
  
  // wait for LDB tasks to finish flag
  
  private boolean waitForLdbTasksToFinishFlag;
  
  // automatic full backup time
  
  private int autoFullBackupTime;

  /**
    * Returns the backup processed flag
    *
    * @return The processed flag
    */

  public final boolean getProcessedFlag() 
    { return processedFlag; }

  /**
    * Returns the task
    *
    * @return The task
    */

  public final int getTask() 
    { return task; }
    
  /**
    * Constructor
    * 
    * @param task  The task (one of the NO_TASK, BACKUP_FULL, BACKUP_INCREMENTAL, 
    *   BACKUP_INCREMENTAL_PREFERRED or RESTORE constants)
    * @param waitForLdbTasksToFinishFlag
    *   Wait for LDB tasks to finish before requesting the backup  
    */
    
  public VtiBackupRestoreRequest(int task, 
    boolean waitForLdbTasksToFinishFlag)
  {
    // initialise ourself
    
    this.task = task;
    // Fixed at construction; there is no setter, so a request that needs the other behaviour must
    // be built again.
    this.waitForLdbTasksToFinishFlag = waitForLdbTasksToFinishFlag;
    
    // Both result flags start false and change only through their setters.
    this.processedFlag = false;
    this.successfulFlag = false;
    
    // Stays -1 until setAutoFullBackupTime is called, so a reader can tell that no time has been
    // given.
    this.autoFullBackupTime = -1;
  }
  
  /**
    * Sets the processed flag
    * 
    * @param val  The value
    */
    
  public final void setProcessedFlag(boolean val)
    { processedFlag = val; }
  
  /**
    * Returns the "wait for LDB tasks to finish" flag
    * 
    * @return The flag
    */
    
  public final boolean getWaitForLdbTasksToFinishFlag()
    { return waitForLdbTasksToFinishFlag; }
  
  /**
    * Returns the automatic full backup time
    * 
    * @return The automatic full backup time
    */
    
  public final int getAutoFullBackupTime()
    { return autoFullBackupTime; }
  
  /**
    * Sets the automatic full backup time
    * 
    * @param val  The automatic full backup time
    */
    
  public final void setAutoFullBackupTime(int val)
    { autoFullBackupTime = val; }
  
  /**
    * Returns the successful flag
    * 
    * @return The successful flag
    */
    
  public final boolean getSuccessfulFlag()
    { return successfulFlag; }
  
  /**
    * Sets the successful flag
    * 
    * @param val  The value
    */
    
  public final void setSuccessfulFlag(boolean val)
    { successfulFlag = val; }
}
