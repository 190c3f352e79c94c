package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.thread.EnhancedThread;

/**
 * <p>VtiNumberRangeUpdater runs a thread that periodically commits any
 * number range changes until the server has finished.
 * </p>
 */
public final class VtiNumberRangeUpdater extends EnhancedThread {

  private static VtiNumberRangeUpdater instance     = null;
  private static Object              instanceLock = new Object();

  /**
   * Commits run about every 10 seconds; the wakeup from saveNumberRangeFile can bring a commit
   * sooner.
   */
  public final void runThread() {

    while(!VtiServer.finished()){
      VtiNumberRange.commitChanges();
      snooze(10000L);
    }
  }

  private VtiNumberRangeUpdater(){
    super("!VTI_THREAD_NAME_NUMBER_RANGE_UPDATER");
    // As a daemon thread it does not keep the JVM alive at shutdown.
    setDaemon(true);
  }

  public static final VtiNumberRangeUpdater getInstance(){
    synchronized(instanceLock){
      // The lock ensures only one updater is ever created, however many threads ask at once.
      if(instance==null){instance = new VtiNumberRangeUpdater();}
    }
    return(instance);
  }
}
