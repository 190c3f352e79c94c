package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.compress.Compressor;
import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.log.LogHandler;
import au.com.velvaza.ecssdk.log.StreamLogHandler;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.system.SystemUtil;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.DateFormatter;
import au.com.velvaza.ecssdk.util.DateParseException;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.SimplePattern;
import au.com.velvaza.ecssdk.util.Sorter;
import au.com.velvaza.ecssdk.util.StringTokenizer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/*
    CLASS:        VtiBackupRestoreManager

    DESCRIPTION:

        This module runs as a thread that is responsible for handling VTI
        backup/restore requests.

*/


public final class VtiBackupRestoreManager extends EnhancedThread {
    private static int[]              autoFullBackupTimes           = new int[0];
    private static boolean[]          autoFullBackupDone;
    private static int                lastAutoScheduleDate;
    private static int                autoIncrementalBackupInterval;
    private static boolean            backupActive                  = false;
    private static String             backupDirectory               = null;
    private static int                fullBackupRetentionCount;
    private static Compressor         compressor                    = null;
    private static String[]           fullBackupItems               = new String[0];
    private static SimplePattern      fullBackupFilePattern         = new SimplePattern("vti_backup_????????_??????_full*");
    private static String[]           incrementalBackupItems        = new String[0];
    private static SimplePattern      incrementalBackupFilePattern  = new SimplePattern("vti_backup_????????_??????_incr*");
    private static SimplePattern      indexBackupFilePattern        = new SimplePattern("vti_backup_????????_??????_indx*");
    private static VtiBackupRestoreManager  runningInstance             = null;
    private static long               lastFullBackupTime;
    private static long               lastBackupTime;
    private static Vector             requestQueue                  = new Vector();



    private final void process() {
        while (!VtiServer.finished()) {

            /*

            Basic logic::

            If there are requests pending on the queue then process these until
            the queue is exhausted.

            Otherwise, wait until such a time that a backup request needs to be
            created and then create such a request and process it.

            Note care is take to ensure that an incoming request whilst asleep
            causes this thread to wake up and process it.

            */

            long                                 currentMilliseconds = System.currentTimeMillis();
            int                                  currentDate         = DateFormatter.getDateAsInt(currentMilliseconds);
            int                                  currentTime         = DateFormatter.getTimeAsInt(currentMilliseconds);
            VtiBackupRestoreRequest                   request             = null;

            /*

            Get next request to process from request queue, if any.

            */

            if (requestQueue.size() > 0) {
                // Requests are handled in arrival order. This loop is the only place that removes
                // them.
                request = (VtiBackupRestoreRequest) requestQueue.elementAt(0);
                requestQueue.removeElementAt(0);
            }
            else {

                /*

                Otherwise, see whether we need to create an automatic request.

                First, see whether time for a full backup has come (task 1).

                */

                int                             requestType         = 0;
                int                             nextFullBackupTime  = getNextAutoFullBackupTime(currentDate);

                // Times are compared as HHMMSS integers within today. A due full backup takes
                // precedence over an incremental one.
                if ((nextFullBackupTime != -1)  &&  (nextFullBackupTime <= currentTime)) {
                    requestType = 1;
                }

                /*

                Otherwise, see whether time has come for an incremental backup (task 2).

                */

                else {
                    long                        nextIncrBackupTime  = getNextAutoIncrementalBackupTime();

                    if ((nextIncrBackupTime != -1)  &&  (nextIncrBackupTime <= currentMilliseconds)) {
                        requestType = 2;
                    }
                }

                if (requestType != 0) {
                    request = new VtiBackupRestoreRequest(requestType, true);
                    // processRequest reads this time only for task 1, to mark that slot done. For
                    // task 2 it is ignored.
                    request.setAutoFullBackupTime(nextFullBackupTime);
                }
            }

            /*

            If we have a valid request, then set a flag to say that we are about
            to perform a backup or restore operation.

            Then process the request, and finally unset the abovementioned backup
            active flag.

            */

            if (request != null) {
                // The flag is set before waiting for Ldb tasks, so hasBackupActive already reports
                // true during that wait.
                setBackupActive(true);
                if (request.getWaitForLdbTasksToFinishFlag())
                    waitForLdbTasksToFinish();
                processRequest(request);
                setBackupActive(false);
            }

            /*

            If we are finished, such as VTI server has been shut down, then
            exit loop to facilitate termination of this thread.

            */

            if (VtiServer.finished())
                break;

            /*

            If there are no more requests pending, then sleep until it is time
            for the next one to be processed (to minimise polling).

            Note that we need to mimic the logic that decides whether there is
            a request to process.

            */

            if (requestQueue.size() <= 0) {
                long                            currentMilliseconds2    = System.currentTimeMillis();
                int                             currentDate2            = DateFormatter.getDateAsInt(currentMilliseconds2);
                int                             currentTime2            = DateFormatter.getTimeAsInt(currentMilliseconds2);
                int                             nextFullBackupTime      = getNextAutoFullBackupTime(currentDate2);
                long                            nextIncrBackupTime      = getNextAutoIncrementalBackupTime();
                // With no full backup left today, 240000 (24:00:00 as HHMMSS) makes the sleep run
                // until midnight. At midnight getNextAutoFullBackupTime resets the day's done
                // flags. For example, at 23:59:30 the sleep is 86400 - 86370 = 30 seconds.
                int                             sleepTime               = (nextFullBackupTime == -1   ?   240000   :   nextFullBackupTime);

                // Both values are HHMMSS integers, so they are turned into seconds before
                // subtracting. A time already passed gives a negative value, and then there is no
                // sleep.
                sleepTime = ((getTimeAsSeconds(sleepTime) - getTimeAsSeconds(currentTime2)) * 1000);

                if (nextIncrBackupTime != -1)
                    sleepTime = Math.min(sleepTime, (int) (nextIncrBackupTime - currentMilliseconds2));

                if (sleepTime > 0)
                    snooze(sleepTime);
            }
        }
    }



    /**
     * Polls every 100 ms, rescanning all tables, until none reports a task in progress. There is
     * no time limit.
     */
    private static final void waitForLdbTasksToFinish() {
        boolean                 waitingFlag;

        while (true) {
            waitingFlag = false;

            Enumeration         tables  = VtiLdbManager.getTables();
            while (tables.hasMoreElements()) {
                VtiLdbTable     table   = (VtiLdbTable) tables.nextElement();
                if (table.getTaskInProgress() != 0) {
                    waitingFlag = true;
                    break;
                }
            }

            if (waitingFlag)
                EnhancedThread.snoozeCurrentThread(100);
            else
                break;
        }
    }



    public final void runThread() {
        ConfigFile          configFile = VtiServer.getConfigFile();

        try {
            initialise(configFile, true);
        }
        catch (ConfigException e) {

            /*
            The backup/restore configuration is invalid, so abort.
            */

            Log.abort(e.getMessage());
        }

        process();
        finalise();
    }



    private static final InputStream getBackupFileInputStream(String fileName) throws IOException {
        StringBuffer        buffer      = new StringBuffer();

        buffer.append(backupDirectory);
        buffer.append(File.separator);
        buffer.append(fileName);

        FileInputStream     inputStream = new FileInputStream(buffer.toString());
        // The decompressor is chosen from the text after the last dot. A name with no dot, or one
        // ending in a dot, is read uncompressed.
        int                 dotPosition = fileName.lastIndexOf('.');
        Compressor          decompressor    = null;

        if ((dotPosition >= 0)  &&  (dotPosition < (fileName.length() - 1)))
            decompressor = Compressor.makeCompressorFromExtension(fileName.substring(dotPosition + 1));

        // The buffer sits beneath the decompression stream, so the decompressor reads the file in
        // 16 KB blocks.
        InputStream         returnValue = new BufferedInputStream(inputStream, 16384);

        if (decompressor != null)
            returnValue = decompressor.getDecompressionStream(returnValue);

        return returnValue;
    }



    public VtiBackupRestoreManager() {
        super("!VTI_THREAD_NAME_BACKUP_RESTORE_MANAGER");

        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
    }



    private static final boolean restore() {

        /*

        Perform the backup restoration here.

        */

        Log.info(-1, "!VTI_MSGFMT_RESTORE_START");

        String[]                fileNames       = getMostRecentBackupFileNames();

        if (fileNames == null) {
            Log.error(-1, "!VTI_MSGFMT_RESTORE_NO_BACKUP_FILE");
            return false;
        }

        for (int f = 0;  f < fileNames.length;  f++) {
            InputStream             inputStream = null;

            try {
                // Matching uses the lowercased name, but the file is opened under its listed name,
                // so case-sensitive file systems still find it.
                String              fileName    = fileNames[f].toLowerCase();
                inputStream = getBackupFileInputStream(fileNames[f]);
                boolean             incrementalFlag;
                boolean             indexFlag;

                if (incrementalBackupFilePattern.matches(fileName)) {
                    // Only the second element logs the updates message, marking the switch from
                    // the full backup to incrementals.
                    if (f == 1)
                        Log.info(-1, "!VTI_MSGFMT_RESTORE_PROCESSING_UPDATES");

                    incrementalFlag = true;
                    indexFlag = false;
                }
                else if (fullBackupFilePattern.matches(fileName)) {
                    incrementalFlag = false;
                    indexFlag = false;
                }
                else if ((f != (fileNames.length - 1))  ||  (!indexBackupFilePattern.matches(fileName)))
                    continue;
                else {
                    Log.info(-1, "!VTI_MSGFMT_RESTORE_PROCESSING_DELETIONS");
                    incrementalFlag = false;
                    indexFlag = true;
                }

                // The full backup is restored with the full item list. Incremental and index files
                // are restored with the incremental item list.
                SystemUtil.restore(inputStream, ((incrementalFlag || indexFlag) ? incrementalBackupItems : fullBackupItems), incrementalFlag, indexFlag);
            }
            catch (Throwable e) {
                // ThreadDeath is rethrown so that a stopped thread is not logged as a restore
                // error.
                if (e instanceof ThreadDeath)
                    throw (ThreadDeath) e;

                String                      messageType;

                // StreamCorruptedException is a subclass of IOException, so it must be tested
                // before the IOException branch.
                if (e instanceof StreamCorruptedException)
                    messageType = "!VTI_MSGFMT_RESTORE_CORRUPT_BACKUP_FILE";
                else if (e instanceof IOException)
                    messageType = "!VTI_MSGFMT_RESTORE_IO_ERROR";
                else
                    messageType = "!VTI_MSGFMT_RESTORE_UNCAUGHT_EX";

                Log.error(-1, messageType, e);

                return false;
            }
            finally {
                try {
                    if (inputStream != null)
                        inputStream.close();
                }
                catch (IOException e2) {
                }
            }
        }

        Log.info(-1, "!VTI_MSGFMT_RESTORE_FINISH");

        return true;
    }



    public static final int getNextAutoFullBackupTime(int currentDate) {

        /*

        If the date has changed since we last checked for an automatic
        full backup time requirement, then reset flags that we use to
        track which automatic times have been processed today.

        */

        if (currentDate > lastAutoScheduleDate) {
            // Dates are compared as integers, so a later date must give a larger value.
            // autoFullBackupDone must match autoFullBackupTimes in length, as initialise sets it
            // up.
            for (int t = 0;  t < autoFullBackupDone.length;  t++) {
                autoFullBackupDone[t] = false;
            }

            lastAutoScheduleDate = currentDate;
        }

        /*

        Then find the earliest automatic full backup time that has not
        yet been processed today.

        */

        int                 timeToBackup        = -1;

        for (int t = 0;  t < autoFullBackupTimes.length;  t++) {

            /*

            If the auto backup for this time hasn't been done yet...

            */

            if (!autoFullBackupDone[t]) {
                if ((timeToBackup == -1)  ||  (autoFullBackupTimes[t] < timeToBackup)) {
                    timeToBackup = autoFullBackupTimes[t];
                }
            }
        }

        // -1 means every slot is done for today, or no slots are configured.
        return timeToBackup;
    }



    private final void finalise() {
        runningInstance = null;
    }



    private static final int getTimeAsSeconds(int time) {
        // Converts an HHMMSS integer to seconds since midnight. For example, 143015 gives 14*3600
        // + 30*60 + 15 = 52215.
        return (((time / 10000) * 60 * 60) + (((time / 100) % 100) * 60) + (time % 100));
    }



    private static final void processRequest(VtiBackupRestoreRequest requestData) {
        int                     requestType         = requestData.getTask();
        boolean                 successFlag         = false;

        // Exit events bracket every request. Event 1 carries the task number before processing.
        // Event 0 carries the task number plus "X" on success or "" on failure.
        VtiServerExitManager.triggerServerExitEvent(1, new String[] {Converter.integerToString(requestType)});

        switch (requestType) {
            case 1:
                successFlag = backup(false);

                /*

                If request was for an automatic backup, then mark the backup time that
                this was for as being completed today.  Note this is completed regardless
                of whether the backup was successful or not.

                */

                int                 autoBackupTime      = requestData.getAutoFullBackupTime();

                if (autoBackupTime != -1) {

                    /*

                    Mark this time as done for today.

                    */

                    for (int t = 0;  t < autoFullBackupTimes.length;  t++) {
                        // Every entry equal to this time is marked, so a time configured twice
                        // runs only once a day.
                        if (autoFullBackupTimes[t] == autoBackupTime)
                            autoFullBackupDone[t] = true;
                    }
                }
                break;

            case 2:
                successFlag = backup(true);
                break;

            case 3:
                // Task 3 runs a full backup when none has been recorded, and an incremental
                // otherwise.
                successFlag = (lastFullBackupTime == -1  ?   backup(false)   :   backup(true));
                break;

            case 4:
                successFlag = restore();
                break;

        }

        // An unknown task leaves successFlag false, but the request is still marked processed, so
        // waiting callers return.
        requestData.setSuccessfulFlag(successFlag);
        requestData.setProcessedFlag(true);

        VtiServerExitManager.triggerServerExitEvent(0, new String[] {Converter.integerToString(requestType), (successFlag ? "X" : "")});
    }



    public static final void main(final String[] args) {
        Resources.addBundle("vti");

        String              configFileName  = null;

        boolean             backupOnlyFlag  = true;
        boolean             incrementalFlag = false;
        boolean             argumentsOKFlag = true;

        // Switches are case-insensitive and accept either "-" or "/". The first other argument is
        // the config file, and any further one is rejected. The default is a full backup.
        for (int a = 0; a < args.length; a++) {
            String arg = args[a].toLowerCase();

            if (arg.equals("-backup") || arg.equals("/backup"))
                backupOnlyFlag = true;
            else if (arg.equals("-restore") || arg.equals("/restore"))
                backupOnlyFlag = false;
            else if (arg.equals("-full") || arg.equals("/full"))
                incrementalFlag = false;
            else if (arg.equals("-incremental") || arg.equals("/incremental"))
                incrementalFlag = true;
            else if (configFileName == null) {
                configFileName = args[a];
            }
            else {
                argumentsOKFlag = false;
            }
        }

        if (!argumentsOKFlag) {
            String              errorMessage   = Resources.get("VTI_MSGFMT_BACKUP_INVALID_ARGS");
            System.out.println(errorMessage);
            return;
        }

        ConfigFile          config;

        if (configFileName == null)
            configFileName = "vti.cfg";

        try {
            config = new ConfigFile(configFileName);
        }
        catch (FileNotFoundException e) {

            /*
            Config file was not found.

            It might not exist, or might have a different name.

            Provide a suitable error message.
            */

            String              errorMessage = Resources.get("VTI_MSGFMT_CONFIG_FILE_NOT_FOUND", configFileName);
            System.out.println(errorMessage);
            return;
        }
        catch (IOException e) {
            String              errorMessage    = Resources.get("VTI_MSGFMT_CONFIG_FILE_READ_IO_ERROR");
            System.out.println(errorMessage);
            return;
        }
        catch (ConfigException e) {
            System.out.println(e.getMessage());
            return;
        }

        /*

        Add standard output to list of logging output methods.

        */

        LogHandler          handler = new StreamLogHandler(System.out, false);

        // Sends message type -1, which every backup and restore message here uses, to standard
        // output.
        handler.addHandledMessageType(-1);
        Log.addHandler(handler);

        VtiBackupRestoreManager       thread  = new VtiBackupRestoreManager();

        try {
            // The backup or restore runs in the calling thread. The manager thread is never
            // started.
            thread.initialise(config, false);
        }
        catch (ConfigException e) {
            System.out.println(e.getMessage());
            return;
        }

        if (backupOnlyFlag)
            backup(incrementalFlag);
        else
            restore();
    }



    public static final void scheduleRequest(VtiBackupRestoreRequest requestData, boolean wakeUp, boolean wait) {
        // Vector methods are synchronized, so this add does not interleave with the manager
        // thread's removal.
        requestQueue.addElement(requestData);

        // Wakes the manager from its sleep so the request is handled now, not at the next
        // scheduled time.
        if (runningInstance != null)
            runningInstance.wakeup();

        if (wait) {
            // Polls every 200 ms until processRequest sets the processed flag.
            while (!requestData.getProcessedFlag())
                EnhancedThread.snoozeCurrentThread(200);
        }
    }



    /**
     * Synchronized, like hasBackupActive, so other threads see the latest value.
     */
    private static final synchronized void setBackupActive(boolean flag) {
        backupActive = flag;
    }



    private static final void purgeDefunctBackupFiles() {
        // A retention count of zero or less turns purging off entirely, leftover ".tmp" files
        // included.
        if (fullBackupRetentionCount <= 0)
            return;

        File                dir         = new File(backupDirectory);

        if ((!dir.exists())  ||  (!dir.isDirectory()))
            return;

        String[]            fileNames   = dir.list();

        if (fileNames == null)
            fileNames = new String[0];

        // Every name has a common prefix followed by a fixed-width yyyyMMdd_HHmmss stamp, so name
        // order is time order. At the same stamp, "full" sorts before "incr", which sorts before
        // "indx".
        Sorter.sort(fileNames);

        int                 fullBackupSetCount      = 0;
        boolean             indexFileSeen           = false;

        // Files are walked newest first, so the counters describe sets newer than the current
        // file. With a retention count of 2, the two newest full backups are kept, along with
        // every incremental after the second-newest full. Older full, incremental and index files
        // are deleted.
        for (int f = fileNames.length;  f-- > 0;  ) {
            String          fileName        = fileNames[f].toLowerCase();
            boolean         deleteFileFlag  = false;

            // Any name ending in ".tmp" is deleted, even one that is not a backup, because this
            // test comes before the "vti_backup" prefix check.
            if (fileName.endsWith(".tmp"))
                deleteFileFlag = true;
            else if (fileName.startsWith("vti_backup")) {
                if (fullBackupFilePattern.matches(fileName)) {
                    fullBackupSetCount++;
                    indexFileSeen = false;

                    if (fullBackupSetCount > fullBackupRetentionCount)
                        deleteFileFlag = true;
                }
                else if (incrementalBackupFilePattern.matches(fileName)) {

                    /*
                    If we have surplus full backups, then we should delete
                    all incremental backup files that relate to them.
                    */

                    if (fullBackupSetCount >= fullBackupRetentionCount)
                        deleteFileFlag = true;
                }
                else if (indexBackupFilePattern.matches(fileName)) {

                    // Within a kept set only the newest index file survives. indexFileSeen is
                    // cleared at each full backup and set by the first index file met going
                    // backwards.
                    if (fullBackupSetCount >= fullBackupRetentionCount)
                        deleteFileFlag = true;
                    else if (indexFileSeen)
                        deleteFileFlag = true;
                    else
                        indexFileSeen = true;
                }
                else
                    deleteFileFlag = true;
            }

            /*

            If we have to delete the file, then delete it.

            */

            if (deleteFileFlag)
                new File(dir, fileNames[f]).delete();
        }
    }



    /**
     * The interval is in seconds. For example, 3600 puts the next incremental 3,600,000 ms after
     * the last backup. Returns -1 before any full backup or when the interval is 0 or less.
     */
    public final long getNextAutoIncrementalBackupTime() {
        if ((lastFullBackupTime != -1)  &&  (autoIncrementalBackupInterval > 0)) {
            if (lastBackupTime == -1)
                return (lastFullBackupTime + (autoIncrementalBackupInterval * 1000));
            else
                return (lastBackupTime + (autoIncrementalBackupInterval * 1000));
        }
        else
            return -1;
    }



    private final void initialise(ConfigFile config, boolean autoFlag) throws ConfigException {

        /*

        This method reads the backup confug information from the config file
        specified in the "config" argument.

        */

        runningInstance = this;

        /*

        Read backup directory setting.

        */

        String              backupDir   = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_BACKUP_DIRECTORY", FileUtil.getCurrentDirectoryName());

        backupDir = FileUtil.fixFileName(backupDir);

        // Trailing separators are stripped, but a lone separator is kept so that a root directory
        // stays as given.
        while ((backupDir.endsWith(File.separator))  &&  (backupDir.length() > 1))
            backupDir = backupDir.substring(0, backupDir.length() - 1);

        /*

        Then read the full and incremental backup items.

        */

        String[]            fullBackupItems;
        String[]            incrementalBackupItems;
        int                 fullBackupRetentionCount;
        String              temp;

        try {
            temp = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_FULL_BACKUP_ITEMS");
        }
        catch (ConfigMissingItemException e) {
            // The older key is a fallback. An empty value gives no full backup items.
            temp = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_BACKUP_ITEMS", "");
        }

        fullBackupItems = parseBackupItems(temp);

        /*

        Incremental backup items is an optional setting - if this is missing
        then revert to our full backup item list.

        */

        try {
            incrementalBackupItems = parseBackupItems(config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_INCREMENTAL_BACKUP_ITEMS"));

            /*

            If there are any incremental backup items that are not part of the full
            backup list, then we will need to raise an error.

            Note that this check is done by checking to see whether the full backup
            items are a lead string of each incremental backup item.

            */

            for (int i = 0;  i < incrementalBackupItems.length;  i++) {
                boolean         matchFlag   = false;

                for (int f = 0;  f < fullBackupItems.length;  f++) {
                    // This is a plain string prefix test. An item "data2" is therefore accepted
                    // under a full item "data", not only paths below it.
                    if (incrementalBackupItems[i].startsWith(fullBackupItems[f])) {
                        matchFlag = true;
                        break;
                    }
                }

                if (!matchFlag)
                    throw new ConfigException("!VTI_MSGFMT_BACKUP_BAD_INCREMENTAL_ITEM", incrementalBackupItems[i]);
            }
        }
        catch (ConfigMissingItemException e) {
            // With no incremental setting, incrementals cover the same items as full backups.
            incrementalBackupItems = fullBackupItems;
        }

        /*

        Then derive all other backup or restore settings.

        */

        fullBackupRetentionCount = config.getInteger("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_FULL_BACKUP_RETENTION_COUNT", 1);

        int[]               autoFullBackupTimes;
        int                 autoIncrementalBackupInterval;

        // Only the server thread reads automatic times. Command-line runs pass false and get none.
        if (autoFlag) {
            try {
                temp = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_AUTO_FULL_BACKUP_TIMES");
            }
            catch (ConfigMissingItemException e) {
                temp = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_AUTO_BACKUP_TIMES", "");
            }

            // Automatic times may be separated by ';' or ','. Backup items accept only ';'.
            StringTokenizer     tokenizer       = new StringTokenizer(temp, ";,");
            autoFullBackupTimes = new int[tokenizer.countTokens()];

            for (int t = 0; t < autoFullBackupTimes.length; t++) {
                temp = tokenizer.nextToken().trim();

                int             time = -1;

                /*
                Plain numbers are taken as HH, HHMM or HHMMSS and normalised to HHMMSS.
                */

                try {
                    time = Integer.parseInt(temp);
                    // "7" becomes 70000 (07:00:00), "730" becomes 73000, "1430" becomes 143000 and
                    // "143015" is kept as it is. Zero stays 0, which is midnight. A negative
                    // number fails the check below.
                    if (time > 0)
                        if (time < 24)
                            time *= 10000;
                        else if (time < 2400)
                            time *= 100;
                }
                catch (NumberFormatException e) {
                    try {
                        // Text that is not a plain number is parsed as a time and reformatted as
                        // HHmmss. A parse failure leaves time at -1, so the check below rejects
                        // it.
                        String      hhmmss  = DateFormatter.format("HHmmss", DateFormatter.parseTime(temp));
                        try {
                            time = Integer.parseInt(hhmmss);
                        }
                        catch (NumberFormatException e2) {
                            /* shouldn't happen */
                        }
                    }
                    catch (DateParseException e2) {
                    }
                }

                if (time < 0)
                    throw new ConfigException("!VTI_MSGFMT_BACKUP_INVALID_AUTO_TIME", temp);

                autoFullBackupTimes[t] = time;
            }

            autoIncrementalBackupInterval = config.getInteger("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_AUTO_INCREMENTAL_BACKUP_INTERVAL", 0);
        }
        else {
            autoFullBackupTimes             = new int[0];
            autoIncrementalBackupInterval   = 0;
        }

        Compressor          newCompressor = null;
        boolean             useCompression = config.getBoolean("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_USE_COMPRESSION", false);

        if (useCompression) {
            temp = config.getString("!VTI_CFGSECT_BACKUP_RESTORE", "!VTI_CFGKEY_COMPRESSION_ALGORITHM");
            newCompressor = Compressor.makeCompressor(temp);
            if (newCompressor == null)
                throw new ConfigException("!VTI_MSGFMT_UNKNOWN_COMPRESSION_ALGORITHM", temp);
        }

        if ((autoFullBackupTimes.length > 0)  &&  (backupDir == null))
            throw new ConfigException("!VTI_MSGFMT_BACKUP_NEED_BACKUP_DIR");

        // An incremental interval counts from a full backup, so it needs automatic full times.
        if ((autoIncrementalBackupInterval > 0)  &&  (autoFullBackupTimes.length == 0))
            throw new ConfigException("!VTI_MSGFMT_BACKUP_BAD_AUTO_INCREMENTAL_INTERVAL");

        /*

        If we have got this far, then we have read all the settings with no
        errors.  Copy all of the above local variables in this method up to
        static attributes of this class.

        This is because other methods such as processRequest() need access
        to them.

        */

        backupDirectory =                   backupDir;
        // Settings are copied only after every check has passed, so a ConfigException leaves the
        // previous settings in force.
        VtiBackupRestoreManager.fullBackupItems =                   fullBackupItems;
        VtiBackupRestoreManager.incrementalBackupItems =            incrementalBackupItems;
        VtiBackupRestoreManager.fullBackupRetentionCount =          fullBackupRetentionCount;
        VtiBackupRestoreManager.autoFullBackupTimes =               autoFullBackupTimes;
        VtiBackupRestoreManager.autoIncrementalBackupInterval =     autoIncrementalBackupInterval;
        VtiBackupRestoreManager.compressor =                        newCompressor;

        // Both times are reset before the directory scan. With no backup files they stay -1, and
        // no incremental is scheduled.
        lastFullBackupTime  = -1;
        lastBackupTime = -1;

        /*

        Determine the most recent backup times for both full and incremental
        backups.

        We do this by looking at the filenames in the backup directory,
        which have the following form:

            vti_backup_yyyyMMdd_HHmmss_xxxx

        where xxxx is "full", "incr" or "indx".  The date and time parts are
        parsed out and turned into a time in milliseconds.

        */

        String[]            backupFileNames = getMostRecentBackupFileNames();

        /*

        If we have some backup file names, then determine the backup file
        times.

        */

        if (backupFileNames != null) {
            for (int f = 0;  f < backupFileNames.length;  f++) {
                // "vti_backup_" is 11 characters long. Characters 11 to 18 are therefore the
                // yyyyMMdd date, and 20 to 25 the HHmmss time.
                String                  dateBit     = backupFileNames[f].substring(11, 19);
                String                  timeBit     = backupFileNames[f].substring(20, 26);

                int                     date;
                int                     time;

                try {
                    date = Integer.parseInt(dateBit);
                    time = Integer.parseInt(timeBit);
                }
                catch (NumberFormatException e) {
                    continue;
                }

                int                 y           = date / 10000;
                int                 m           = (date / 100) % 100;
                int                 d           = date % 100;

                int                 h           = time / 10000;
                int                 n           = (time / 100) % 100;
                int                 s           = time % 100;

                Calendar            calendar    = Calendar.getInstance();

                calendar.set(Calendar.YEAR, y);
                calendar.set(Calendar.MONTH, m - 1);
                calendar.set(Calendar.DAY_OF_MONTH, d);
                calendar.set(Calendar.HOUR_OF_DAY, h);
                calendar.set(Calendar.MINUTE, n);
                calendar.set(Calendar.SECOND, s);

                long                backupTime  = calendar.getTime().getTime();
                String              fileNameLC  = backupFileNames[f].toLowerCase();

                // Names arrive in ascending order, so the last incremental seen wins. Index files
                // match neither pattern and set no time. With no incremental after the newest full
                // backup, lastBackupTime stays -1 and the next incremental counts from the full
                // backup.
                if (fullBackupFilePattern.matches(fileNameLC))
                    lastFullBackupTime = backupTime;
                else if (incrementalBackupFilePattern.matches(fileNameLC))
                    lastBackupTime = backupTime;
            }
        }

        /*

        Work out the time for which each of the automatic full backup times
        have been processed.  We assume that any backup time in the past has
        been done and anything in the future has not.

        */

        long                currentTimeInMilliseconds   = System.currentTimeMillis();
        int                 currentDate                 = DateFormatter.getDateAsInt(currentTimeInMilliseconds);
        int                 currentTime                 = DateFormatter.getTimeAsInt(currentTimeInMilliseconds);

        lastAutoScheduleDate = currentDate;
        autoFullBackupDone = new boolean[autoFullBackupTimes.length];

        // Times already passed at start-up count as done, so a server started after a scheduled
        // time skips that backup until the next day.
        for (int i = 0; i < autoFullBackupTimes.length; i++) {
            autoFullBackupDone[i] = (autoFullBackupTimes[i] < currentTime);
        }
    }



    private static final boolean backup(boolean incrementalFlag) {
        // This time is taken once, at the start. It names the files and becomes the recorded
        // backup time, so changes made while the backup runs fall after the next since time.
        long                currentTimeInMilliseconds   = System.currentTimeMillis();

        String              sinceDate = null;   // Backup since this date, if this is an incremental backup.

        /*

        If this is an incremental backup, we need to figure out which date
        to back up since.  Actually, we can only construct this date if there
        is at least one full backup that was performed as a reference point.

        */

        if (incrementalFlag) {
            // Without a full backup there is no reference point. Task 3 avoids this by running a
            // full backup instead.
            if (lastFullBackupTime == -1) {
                Log.error(-1, "!VTI_MSGFMT_BACKUP_INCREMENTAL_NO_FULL", new Object[] {"ERROR"});
                resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
                return false;
            }

            /*

            Since date start is the most recent time we have done an incremental
            backup.  If none have been done, then we get the time of the most
            recent full backup.

            */

            long                sinceMilliseconds;

            if (lastBackupTime == -1)
                sinceMilliseconds = lastFullBackupTime;
            else
                sinceMilliseconds = lastBackupTime;

            /*

            Work out the date to backup since as a GMT date in the form
            yyyyMMddHHmmss.

            */

            sinceDate = DateFormatter.formatGMT("yyyyMMddHHmmss", sinceMilliseconds);
        }

        Log.info(-1, (incrementalFlag  ?  "!VTI_MSGFMT_BACKUP_START_INCREMENTAL"   :   "!VTI_MSGFMT_BACKUP_START_FULL"), new Object[] {"START"});

        /*

        First, we need to ensure that the specified backup directory exists.
        If it does not, then we need to create it.

        */

        File                backupDir   = new File(backupDirectory);
        boolean             success;

        if ((backupDir.exists())  &&  (backupDir.isDirectory()))
            success = true;
        else
            success = backupDir.mkdirs();

        if (!success) {
            Log.error(-1, "!VTI_MSGFMT_BACKUP_DIRECTORY_CREATE_ERROR", backupDirectory, new Object[] {"ERROR"});
            resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
            return false;
        }
        
        /*

        Create the backup file data stream and index stream names for the items.

        Construct names in 2 stages, because we need the temporary file to
        have ".tmp" appended to it, and the final file will just the native
        file name format without ".tmp" appended.

        */

        StringBuffer        fileNameBuffer = new StringBuffer();

        fileNameBuffer.append(backupDirectory);
        fileNameBuffer.append(File.separator);

        fileNameBuffer.append("vti_backup_");
        fileNameBuffer.append(DateFormatter.format("yyyyMMdd", currentTimeInMilliseconds));
        fileNameBuffer.append("_");
        fileNameBuffer.append(DateFormatter.format("HHmmss", currentTimeInMilliseconds));
        fileNameBuffer.append("_");

        // The index name shares the data file's prefix and timestamp, so the two sort together,
        // with "indx" after "incr".
        StringBuffer        indexFileNameBuffer = new StringBuffer(fileNameBuffer.toString());

        fileNameBuffer.append((incrementalFlag  ?  "incr"   :   "full"));
        indexFileNameBuffer.append("indx");

        if (compressor != null) {
            String          extension   = compressor.getFileExtension();

            fileNameBuffer.append(".");
            fileNameBuffer.append(extension);

            indexFileNameBuffer.append(".");
            indexFileNameBuffer.append(extension);
        }

        String              fileName        = fileNameBuffer.toString();
        String              indexFileName   = indexFileNameBuffer.toString();
        // The compressor extension comes before ".tmp", so the renamed file keeps the extension
        // that getBackupFileInputStream decompresses by.
        String              fileNameTmp     = fileName + ".tmp";
        String              indexFileNameTmp= indexFileName + ".tmp";

        File                file            = new File(fileName);
        File                indexFile       = new File(indexFileName);
        File                fileTmp         = new File(fileNameTmp);
        File                indexFileTmp    = new File(indexFileNameTmp);

        OutputStream        outputStream = null;
        OutputStream        indexStream = null;
        boolean             backupFlag;

        try {

            /*

            If there is a temporary backup file left over from a previous
            failed or aborted backup attempt, then delete it.

            */

            if (fileTmp.exists())
                fileTmp.delete();

            /*

            Create temporary data file stream.

            */

            outputStream = new FileOutputStream(fileTmp);

            if (compressor != null)
                outputStream = compressor.getCompressionStream(outputStream);

            // The buffer is outermost, so the compressor receives 16 KB writes. Closing it also
            // closes the compression and file streams beneath it.
            outputStream = new BufferedOutputStream(outputStream, 16384);

            /*
            If this is an incremental backup, then create the incremental backup
            index stream.
            */
            if (incrementalFlag) {
                if (indexFileTmp.exists())
                    indexFileTmp.delete();

                indexStream = new FileOutputStream(indexFileTmp);

                if (compressor != null)
                    indexStream = compressor.getCompressionStream(indexStream);
                indexStream = new BufferedOutputStream(indexStream, 16384);
            }

            /*

            Create the backup to the temporary file.

            */

            backupFlag = SystemUtil.backup(outputStream, indexStream, ((incrementalFlag) ? incrementalBackupItems : fullBackupItems), incrementalFlag, sinceDate);

            // Closing flushes the buffer and completes the compressed data before any rename.
            outputStream.close();

            if (indexStream != null) {
                indexStream.close();
            }
        }
        catch (Throwable e) {
            if (e instanceof ThreadDeath)
                throw (ThreadDeath) e;

            try {
                if (outputStream != null)
                    outputStream.close();
            }
            catch (IOException e2) {
            }

            try {
                if (indexStream != null)
                    indexStream.close();
            }
            catch (IOException e2) {
            }

            // Both temporary files are removed. For a full backup indexFileTmp was never created,
            // so its delete simply does nothing.
            fileTmp.delete();
            indexFileTmp.delete();

            Log.error(-1, ((e instanceof IOException)  ?  "!VTI_MSGFMT_BACKUP_IO_ERROR"   :   "!VTI_MSGFMT_BACKUP_UNCAUGHT_EX"), e, new Object[] {"ERROR"});
            // Every failure path still advances the recorded times. The automatic schedule
            // therefore waits another interval rather than retrying at once, and a failed full
            // backup becomes the reference time for later incrementals.
            resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
            return false;
        }

        /*

        Perform the final step of the backup copying the temporary file
        to the final file.

        This step is very quick because it can performed merely by a
        rename.  If this fails, then the backup is not usable.

        */

        boolean                 deleteError = false;
        boolean                 renameError = false;

        /*

        If this is an incremental backup and there were no updates, we
        don't copy the temporary file over the previous incremental backup.

        */

        if ((!incrementalFlag)  ||  (backupFlag == true)) {

            /*

            Delete the previous full or incremental backup data file,
            if it still exists.

            */

            if (file.exists()) {
                // The final name carries this second's timestamp, so it already exists only if
                // another backup started within the same second. It is removed so the rename below
                // can succeed.
                if (!file.delete())
                    deleteError = true;
            }
        }

        /*

        Delete the previous index backup file, if it still exists.

        */

        if (incrementalFlag) {
            // The index file is replaced even when backupFlag is false. An incremental backup with
            // no updates discards its data file but still keeps a fresh index.
            if (indexFile.exists()) {
                if (!indexFile.delete())
                    deleteError = true;
            }
        }

        /*

        If any delete errors occurred, then we can't rename the data
        and index files - therefore we must abort.

        */

        if (deleteError) {
            Log.error(-1, "!VTI_MSGFMT_BACKUP_PREV_FILE_DELETE_ERROR", new Object[] {"ERROR"});
            resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
            return false;
        }

        /*
        Rename the temporary data file to be the incremental or full
        backup data file.  An incremental backup without updates just
        discards its temporary data file.
        */
        if (incrementalFlag  &&  (backupFlag == false))
            fileTmp.delete();
        else if (!fileTmp.renameTo(file))
            renameError = true;

        /*
        If this is an incremental backup, rename the temporary index
        file to be the incremental backup index file.
        */
        if ((incrementalFlag)  &&  (!indexFileTmp.renameTo(indexFile)))
            renameError = true;

        /*

        If any rename errors occurred, then the backup is not usable,
        so abort.

        */

        if (renameError) {
            Log.error(-1, "!VTI_MSGFMT_BACKUP_FINAL_COPY_ERROR", new Object[] {"ERROR"});
            resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
            return false;
        }

        /*

        Purge previous full and incremental backups that are defunct because of
        the retention flag settings.

        */

        purgeDefunctBackupFiles();

        /*

        Do the cleanup now (set times and so on).

        */

        resetBackupTimes(incrementalFlag, currentTimeInMilliseconds);
        Log.info(-1, (incrementalFlag  ?  "!VTI_MSGFMT_BACKUP_FINISH_INCREMENTAL"   :   "!VTI_MSGFMT_BACKUP_FINISH_FULL"), new Object[] {"FINISH"});

        return true;
    }



    private static final String[] getMostRecentBackupFileNames() {

        /*

        Find the most recent full and incremental backup file names
        in the backup directory.  If there is no full backup, then
        return null.

        Otherwise, this method returns an array containing as a first
        element the most recent full backup file name.  Following
        that, any incremental backups performed after this full backup
        are listed in sequence, as are any index backups for these
        incremental backups.

        */

        File                dir         = new File(backupDirectory);

        // A missing backup directory gives null, the same result as having no full backup.
        if ((!dir.exists())  ||  (!dir.isDirectory()))
            return null;

        String[]            fileNames   = dir.list();

        if (fileNames == null)
            fileNames = new String[0];

        // Because name order is time order, the last full match is the newest full backup.
        Sorter.sort(fileNames);

        int                 baseIndex;

        /*

        First, we look for the most recent full backup file.

        */

        for (baseIndex = fileNames.length;  baseIndex-- > 0;  ) {
            String          fileName        = fileNames[baseIndex].toLowerCase();

            if (fullBackupFilePattern.matches(fileName))
                break;
        }

        /*

        If no full backup files found, then we can't use restore.

        */

        if (baseIndex < 0)
            return null;

        /*

        Otherwise, collect the incremental and index backup files that
        sort after this full backup, stopping at any later full backup.
        Files ending with ".tmp" are left out, as these are left over
        from backups that did not complete.

        */

        Vector              files       = new Vector();

        // Element 0 is always the newest full backup. The rest are the incremental and index names
        // after it, in time order.
        for (int i = baseIndex;  i < fileNames.length;  i++) {
            if (i != baseIndex) {
                String          fileName    = fileNames[i].toLowerCase();

                if (fileName.endsWith(".tmp"))
                    continue;
                else if (fullBackupFilePattern.matches(fileName))
                    break;
                else if ((!incrementalBackupFilePattern.matches(fileName))  &&  (!indexBackupFilePattern.matches(fileName)))
                    continue;
            }

            files.addElement(fileNames[i]);
        }

        String[]            returnValue = new String[files.size()];

        files.copyInto(returnValue);

        return returnValue;
    }



    private static final void resetBackupTimes(boolean incrementalFlag, long backupMilliseconds) {

        /*

        This method updates lastFullBackupTime or lastBackupTime after a backup
        has been performed.

        */

        if (!incrementalFlag)
            lastFullBackupTime = backupMilliseconds;
        // A full backup also sets lastBackupTime, so the next incremental interval counts from it.
        lastBackupTime = backupMilliseconds;
    }



    private static final String[] parseBackupItems(final String backupItems) {

        /*

        This method splits the semicolon-separated backup items into an
        array, normalising each path with FileUtil.fixFileName() and
        removing trailing path separators.

        */

        StringTokenizer     tokenizer   = new StringTokenizer(backupItems, ";");
        // An empty string gives an empty array.
        String[]            returnValue = new String[tokenizer.countTokens()];


        for (int i = 0;  i < returnValue.length;  i++) {
            String              item = FileUtil.fixFileName(tokenizer.nextToken().trim());

            while ((item.endsWith(File.separator))  &&  (item.length() > 1))
                item = item.substring(0, item.length() - 1);

            returnValue[i] = item;
        }

        return returnValue;
    }



    public static final synchronized boolean hasBackupActive() {

        /*
        This method is called by other classes to see whether there is a
        backup or restore currently in progress.
        */

        return backupActive;
    }
}
