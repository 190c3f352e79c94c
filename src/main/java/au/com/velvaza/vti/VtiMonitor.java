package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigSyntaxException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;

import java.io.File;

/**
 * <p>VtiMonitor periodically does things like logs the memory the JVM is
 * consuming and the number of threads being used by the VTI Server.
 * </p>
 */
public final class VtiMonitor extends EnhancedThread {

  private static int     intervalSeconds;
  private static boolean garbageCollect;
  private static boolean logMemoryUsage;
  private static boolean logThreadCount;
  private static boolean logThreadNames;
  private static boolean clearRfcTraceFiles;
  private static int     rfcTraceExpiryDays;

  /*
  * This is the time when we need to be woken up to do our stuff.
  */

  private static long    nextRunTime = -1;

  /**
   * <p>This is the main processing loop called from runThread().  It calls
   * processOnce() and then sleeps until the next run time, until the server
   * has finished.
   * </p>
   */

  public static final void process() {

    // Rounds are timed by processOnce, which returns early when it is too soon, so extra loop
    // passes do no work.
    while(!VtiServer.finished()){

      /*
      * Process all the monitor work that needs doing.
      */
      processOnce();

      /*
      * Wait until there's something to do.
      */
      if(VtiServer.finished()){break;}
      // A zero or negative wait means the round is already due, so the loop runs again without
      // sleeping.
      long timeTillNextRun = nextRunTime-System.currentTimeMillis();
      if(timeTillNextRun>0){snoozeCurrentThread(timeTillNextRun);}
    }
  }

  /**
   * <p>This is the thread's entry point.  It just calls initialise(),
   * process(), and finalise() as expected.
   * </p>
   */

  public final void runThread() {
    initialise();
    process();
    finalise();
  }

  /**
   * <p>This is the only constructor for VtiMonitor.  It creates a daemon
   * thread.
   * </p>
   */

  public VtiMonitor(){
    // As a daemon thread it does not keep the JVM alive once the other threads have ended.
    super("!VTI_THREAD_NAME_MONITOR");
    setDaemon(true);
  }

  /**
   * <p>This method doesn't do anything; the monitor thread has nothing that
   * needs to be finalised.
   * </p>
   */

  public static final void finalise() {}

  /**
   * <p>This method performs one monitoring round.  It returns true if a round
   * was performed or false if it was too soon to do one.
   * </p>
   */

  public static final boolean processOnce() {

    Runtime runtime;

    /*
    * If the next run time isn't set yet then set it one interval in the
    * future.
    */

    if(nextRunTime<0){
      // The first call only schedules a round, so nothing is logged until one interval after
      // start; 60 seconds gives 60000 ms. The long multiply keeps large intervals from overflowing
      // int.
      nextRunTime=System.currentTimeMillis()+intervalSeconds*1000L;
      return(false);
    }

    /*
    * Is now the time to do something?
    */

    if(System.currentTimeMillis()<nextRunTime){return(false);}

    runtime=Runtime.getRuntime();

    /*
    * If we're garbage collecting then log the memory usage both before and
    * after we do it.
    */

    if(garbageCollect){
      long total;
      long free;
      if(logMemoryUsage){
        total = runtime.totalMemory();
        free  = runtime.freeMemory();
        Log.info("!VTI_MSGFMT_MEMORY_BEFORE_GC",Converter.longToString(total),Converter.longToString(free));
      }
      // Memory is read both before and after the collection so the two log lines can be compared.
      runtime.gc();
      if(logMemoryUsage){
        total = runtime.totalMemory();
        free  = runtime.freeMemory();
        Log.info("!VTI_MSGFMT_MEMORY_AFTER_GC",Converter.longToString(total),Converter.longToString(free));
      }
    }else{
      if(logMemoryUsage){
        long total = runtime.totalMemory();
        long free  = runtime.freeMemory();
        Log.info("!VTI_MSGFMT_MEMORY",Converter.longToString(total),Converter.longToString(free));
      }
    }

    /*
    * Log the thread count and, if configured, the name, type and status of
    * each thread in the VTI thread group.
    */

    if(logThreadNames){
      ThreadGroup tg = VtiServer.getVtiThreadGroup();
      // The array is sized from an estimate; enumerate returns how many it filled and drops
      // threads beyond the array, so the loop uses count, not the array length.
      Thread[]    threads = new Thread[tg.activeCount()];
      int         count = tg.enumerate(threads);
      Thread      thread;
      if(logThreadCount){Log.info("!VTI_MSGFMT_LOG_THREAD_COUNT",Converter.integerToString(count));}
      String      daemonThreadName = Resources.get("VTI_LABEL_THREAD_TYPE_DAEMON");
      String      userThreadName   = Resources.get("VTI_LABEL_THREAD_TYPE_USER");
      String      threadTypeName;
      String      threadStatus;
      for(int i=0; i<count; i++){
        thread = threads[i];
        threadTypeName = thread.isDaemon()?daemonThreadName:userThreadName;
        if(thread instanceof EnhancedThread){
          threadStatus = ((EnhancedThread)thread).getThreadStatus();
        }else{
          if(thread.isAlive()){
            threadStatus = Resources.get("VTI_THREAD_STATE_RUNNING");
          }else{
            threadStatus = Resources.get("VTI_THREAD_STATE_NOT_RUNNING");
          }
        }
        // Threads are numbered from 1 in the log.
        Log.info("!VTI_MSGFMT_LOG_THREAD_NAME",new String[]{Converter.integerToString(i+1),thread.getName(),threadTypeName,threadStatus});
      }
    }else{
      if(logThreadCount){Log.info("!VTI_MSGFMT_LOG_THREAD_COUNT",Converter.integerToString(VtiServer.getVtiThreadGroup().activeCount()));}
    }

    /*
    * Get rid of any old RFC trace files in the current working directory if
    * that's what the configuration file says we should do.
    */

    if(clearRfcTraceFiles){
      File   cwd = FileUtil.getCurrentDirectory();
      String filename;
      if(cwd.exists()&&cwd.isDirectory()&&cwd.canWrite()){
        // With the default of 7 days the cutoff is 604800000 ms before now; files modified at or
        // before it are deleted.
        long expiryTime = System.currentTimeMillis()-rfcTraceExpiryDays*86400000L;
        String[]names = cwd.list();
        boolean goodFile;
        if(names==null){names = new String[0];}
        for(int i=0; i<names.length; i++){
          filename = names[i];
          goodFile = false;
          String n = filename.toLowerCase();
          // Names are compared in lower case, so RFC01.TRC matches as well; dev_rfc.trc needs its
          // own test because it does not start with rfc.
          if(n.startsWith("rfc")&&n.endsWith(".trc")){goodFile=true;}
          if(n.equals("dev_rfc.trc")){goodFile=true;}
          if(goodFile){
            File file = new File(filename);
            long fileExpiryTime = file.lastModified();
            if(file.exists()&&file.isFile()&&file.canWrite()&&fileExpiryTime<=expiryTime){
              // A file that is not deleted still matches next round and is tried again.
              file.delete();
            }
          }
        }
      }
    }

    /*
    * All done.
    */

    nextRunTime = System.currentTimeMillis()+intervalSeconds*1000L;

    return(true);
  }

  /**
   * <p>This method returns true if monitoring is required or false if it isn't.
   * </p>
   */

  public static final boolean isRequired() {

    ConfigFile cfg = VtiServer.getConfigFile();
    boolean    yesno = false;

    try{
      // The monitor is off unless the configuration turns it on; a syntax error aborts through the
      // log.
      yesno = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_USE_MONITOR",false);
    }catch(ConfigSyntaxException e){
      Log.abort(e.getMessage());
    }
    return(yesno);
  }

  /**
   * <p>This method reads the monitor settings from the configuration file.
   * </p>
   */

  public static final void initialise() {

    ConfigFile cfg = VtiServer.getConfigFile();

    try{
      // Defaults apply when a key is absent: a 60 second interval, 7 day trace expiry and every
      // option off.
      intervalSeconds    = cfg.getInteger("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_MONITOR_INTERVAL",60);
      garbageCollect     = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_GARBAGE_COLLECT",false);
      logMemoryUsage     = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_LOG_MEMORY_USAGE",false);
      logThreadCount     = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_LOG_THREAD_COUNT",false);
      logThreadNames     = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_LOG_THREAD_NAMES",false);
      clearRfcTraceFiles = cfg.getBoolean("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_CLEAR_RFC_TRACE_FILES",false);
      rfcTraceExpiryDays = cfg.getInteger("!VTI_CFGSECT_MONITOR","!VTI_CFGKEY_RFC_TRACE_EXPIRY_DAYS",7);
    }catch(ConfigSyntaxException e){
      Log.abort(e.getMessage());
    }
  }
}
