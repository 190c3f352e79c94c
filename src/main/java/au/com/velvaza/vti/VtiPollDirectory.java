/*
 * Polls one configured directory and hands each file it finds to an optional exit and an optional
 * system command. makeFromConfigFile reads a configuration section, gives every directory a
 * trailing separator, checks or creates the directories, loads the exit class and builds the
 * instance. Each call to poll does these steps in order: it lists the readable non-directory
 * entries that match the optional pattern and sorts them. Then, for each file, it may move the
 * file to the work directory, runs the exit and ends its storage transaction, and runs the system
 * command. Last, it moves the file to the archive or error directory, or deletes it. The counters,
 * status and poll times are instance state read through the getters; startPolling and stopPolling
 * set the status that poll checks first.
 */
package au.com.velvaza.vti;

import au.com.velvaza.ecssdk.config.ConfigException;
import au.com.velvaza.ecssdk.config.ConfigFile;
import au.com.velvaza.ecssdk.config.ConfigMissingItemException;
import au.com.velvaza.ecssdk.handle.ObjectHandle;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.storage.StorageException;
import au.com.velvaza.ecssdk.storage.StorageHandler;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.FileUtil;
import au.com.velvaza.ecssdk.util.SimplePattern;

import java.io.File;

/**
 * Represents a VTI polling directory.
 *
 * <p>This class also has methods that perform the actual polling for
 * this directory.
 */
public final class VtiPollDirectory {
    /** status after polling was stopped because of an error */
    public static final int STATUS_ERROR = 0;

    /** status after polling was stopped without an error */
    public static final int STATUS_NOT_POLLING = 1;
    /** status if actively polling */
    public static final int STATUS_POLLING = 2;

    /**
     * Actions for a configured directory that does not exist, passed to validateDirectory. Only
     * the incoming directory uses the action read from configuration; makeFromConfigFile gives the
     * work, archive and error directories DIRECTORY_CREATE in every branch.
     */
    private static final int DIRECTORY_CREATE = 0;
    private static final int DIRECTORY_ERROR = 1;
    private static final int DIRECTORY_IGNORE = 2;

    /**
     * Files that finished without failure. A file is counted here even when its move to the
     * archive directory failed and stop-on-error is off.
     */
    private int archiveCount;
    /**
     * Ends with the file separator when built by makeFromConfigFile. Null when no archive
     * directory is configured, in which case successful files are deleted.
     */
    private String archiveDirectory;
    /**
     * Zero or less disables purging. poll forces it to zero when a file's timestamp cannot be
     * updated.
     */
    private int archiveRetentionDays;
    /**
     * Incremented once per failed file and again for each failed delete or move, so one file can
     * add two.
     */
    private int errorCount;
    private String errorDirectory;
    private int errorRetentionDays;
    /**
     * Optional per-file hook. When it is null, files are ordered by the static precedence check,
     * and there is no exit result, no storage transaction and no success or failure logging.
     */
    private VtiPollDirectoryExit exit;
    /**
     * Files handed to processing, including those that later fail. Files whose move to the work
     * directory fails are not counted.
     */
    private int incomingCount;
    private String incomingDirectory;
    private String filePattern;
    /**
     * -1 until the first poll that runs past its early exits. It is set to the scheduled time of
     * that poll, not the clock time at which it finished.
     */
    private long lastPollTime;
    /**
     * Feeds the &sequencenum& substitution. Because it is incremented before use, the first number
     * issued is 1.
     */
    private int sequenceCounter = 0;
    /**
     * Zero means no purge has happened yet, so the first poll that reaches the end of its file
     * loop purges at once.
     */
    private long lastPurgeTime = 0;
    private boolean logIncomingFiles;
    private String name;
    /**
     * -1 until the first poll, which seeds it with the current time. Each poll then adds
     * pollFrequency to it, however long the poll itself took.
     */
    private long nextPollTime;
    /**
     * Compiled from filePattern in the constructor. Null means every readable non-directory entry
     * is taken.
     */
    private SimplePattern incomingPattern;
    /**
     * Milliseconds, formed from the seconds key times 1000 plus the milliseconds key; for example,
     * 5 seconds and 250 milliseconds give 5250.
     */
    private int pollFrequency;
    /**
     * -1 when the input-stream key is absent, 1 for true and 0 for false. It is passed unchanged
     * to VtiSystemCommand.
     */
    private int commandMode;
    /**
     * One of the STATUS_ constants. It starts as polling, and after construction only startPolling
     * and stopPolling change it.
     */
    private int status;
    private boolean stopOnError;
    /**
     * Null when neither this section nor the general section gives a non-empty value.
     */
    private String shellCommand;
    private String systemCommand;
    private String workDirectory;

    /**
     * Make a {@link VtiPollDirectory} from the specified configuration
     * file section.
     *
     * @param config configuration file
     * @param section name of the poll directory section
     * @throws ConfigException
     * @return a new {@link VtiPollDirectory} object, or <code>null</code>
     *         if an error occurred
     */
    public static final VtiPollDirectory makeFromConfigFile(
                                                            ConfigFile config, String section) throws ConfigException {
        // The poll directory name is whatever follows the first prefixLength characters of the
        // section, minus one leading colon; those characters are skipped without being compared to
        // the prefix. For example, with a 10-character prefix, the prefix followed by ":IN" gives
        // name "IN".
        int prefixLength = Resources.get("VTI_CFGSECT_POLL_DIRECTORY")
            .length();
        String name = null;

        if (section.length() > prefixLength) {
            name = section.substring(prefixLength);

            if (name.startsWith(":")) {
                if (name.length() > 1) {
                    name = name.substring(1);
                } else {
                    name = null;
                }
            }
        }

        // Nothing after the prefix, or only a colon, leaves name null. A remainder without a
        // leading colon is used as it stands.
        if (name == null) {
            // <<ALARM>>
            Log.abort("!VTI_MSGFMT_POLL_DIR_BAD_NAME");
        }

        // INCOMING_DIRECTORY
        String incomingDirectory =
            config.getString(section, "!VTI_CFGKEY_INCOMING_DIRECTORY");
        // The incoming directory and the seconds part of the poll frequency are read without
        // defaults. The other items either pass a default or catch ConfigMissingItemException.
        String workDirectory = null, archiveDirectory = null;
        String errorDirectory = null, filePattern = null;
        int archiveRetentionDays = 0, errorRetentionDays = 0;
        int pollFrequency = 0;
        boolean logIncomingFiles = false, stopOnError = false;
        String exitClassName = null, shellCommand = null;
        String systemCommand = null;
        int commandMode = -1;
        boolean processCommandViaInputStream;

        // Every configured directory gets a trailing separator here. poll can then use it as a
        // parent path or append file names to it.
        incomingDirectory = FileUtil.fixFileName(incomingDirectory);

        if (!incomingDirectory.endsWith(File.separator)) {
            incomingDirectory = new StringBuffer().append(incomingDirectory)
                .append(File.separator)
                .toString();
        }

        // WORK_DIRECTORY
        workDirectory =
            config.getString(section, "!VTI_CFGKEY_WORK_DIRECTORY", null);

        // The work directory is optional; when it is set, poll moves each file there before the
        // exit or command sees it.
        if (workDirectory != null) {
            workDirectory = FileUtil.fixFileName(workDirectory);

            if (!workDirectory.endsWith(File.separator)) {
                workDirectory = new StringBuffer().append(workDirectory)
                    .append(File.separator)
                    .toString();
            }
        }

        // ARCHIVE_DIRECTORY
        archiveDirectory =
            config.getString(section, "!VTI_CFGKEY_ARCHIVE_DIRECTORY", null);

        // Retention days are read only when an archive directory is set, so they stay 0 otherwise
        // and no archive purge happens.
        if (archiveDirectory != null) {
            archiveDirectory = FileUtil.fixFileName(archiveDirectory);

            if (!archiveDirectory.endsWith(File.separator)) {
                archiveDirectory = new StringBuffer().append(archiveDirectory)
                    .append(File.separator)
                    .toString();
            }

            archiveRetentionDays = config.getInteger(section,
                "!VTI_CFGKEY_ARCHIVE_DIRECTORY_RETENTION_DAYS",
                (int) 0);
        }

        // ERROR_DIRECTORY
        errorDirectory =
            config.getString(section, "!VTI_CFGKEY_ERROR_DIRECTORY", null);

        // As with the archive directory, the error retention days are read only when an error
        // directory is set.
        if (errorDirectory != null) {
            errorDirectory = FileUtil.fixFileName(errorDirectory);

            if (!errorDirectory.endsWith(File.separator)) {
                errorDirectory = new StringBuffer().append(errorDirectory)
                    .append(File.separator)
                    .toString();
            }

            errorRetentionDays = config.getInteger(section,
                "!VTI_CFGKEY_ERROR_DIRECTORY_RETENTION_DAYS",
                (int) 0);
        }

        // INCOMING_FILE_PATTERN
        filePattern = config.getString(section,
            "!VTI_CFGKEY_INCOMING_FILE_PATTERN", null);

        // POLL_FREQUENCY
        pollFrequency = config.getInteger(section,
            "!VTI_CFGKEY_POLL_FREQUENCY") * 1000 + // seconds
            config.getInteger(section,
                "!VTI_CFGKEY_POLL_FREQUENCY_MILLISECONDS",
                0);      // milliseconds

        // LOG_INCOMING_FILES
        logIncomingFiles = config.getBoolean(section,
            "!VTI_CFGKEY_LOG_INCOMING_FILES",
            false);

        // STOP_POLLING_ON_ERROR
        stopOnError = config.getBoolean(section,
            "!VTI_CFGKEY_STOP_POLLING_ON_ERROR",
            false);

        // POLL_DIRECTORY_EXIT
        // EXIT_CLASS_NAME
        try {
            // The poll-directory-exit key takes precedence. The exit-class-name key is read only
            // when the first is missing; if both are absent, there is no exit.
            exitClassName =
                config.getString(section, "!VTI_CFGKEY_POLL_DIRECTORY_EXIT");
        } catch (ConfigMissingItemException x) {
            exitClassName = config.getString(section,
                "!VTI_CFGKEY_EXIT_CLASS_NAME", null);
        }

        // look in GENERAL for a SHELL_COMMAND in case one isn't
        // specified here.
        shellCommand = config.getStringWithGlobalDefault(
            "!VTI_CFGSECT_GENERAL", section,
            "!VTI_CFGKEY_SHELL_COMMAND", null);

        // cleanup corner case:  shell command is an empty string
        if ((shellCommand != null) && (shellCommand.equals("")))
            shellCommand = null;

        // SYSTEM_COMMAND
        systemCommand =
            config.getString(section, "!VTI_CFGKEY_SYSTEM_COMMAND", null);

        // PROCESS_COMMAND_VIA_INPUT_STREAM
        try {
            // Catching the missing-item exception is how an absent key is told apart from an
            // explicit false.
            processCommandViaInputStream =
                config.getBoolean(section,
                    "!VTI_CFGKEY_PROCESS_COMMAND_VIA_INPUT_STREAM");
            commandMode = processCommandViaInputStream ? 1 : 0;
        } catch (ConfigMissingItemException x) {
            commandMode = -1;
        }

        // DIRECTORY_NOT_PRESENT_ACTION
        {
            // Defaults to DIRECTORY_ERROR when the key is absent. A value is compared
            // case-insensitively with the create, error and ignore resource strings, and any other
            // value is reported through Log.abort.
            int directoryNotPresentAction = DIRECTORY_ERROR;
            String action = config.getString(section,
                "!VTI_CFGKEY_DIRECTORY_NOT_PRESENT_ACTION", null);
            String create =
                Resources.get("VTI_CFGVAL_POLL_DIR_NOT_PRESENT_CREATE");
            String error =
                Resources.get("VTI_CFGVAL_POLL_DIR_NOT_PRESENT_ERROR");
            String ignore =
                Resources.get("VTI_CFGVAL_POLL_DIR_NOT_PRESENT_IGNORE");

            if (action != null) {
                if (action.equalsIgnoreCase(create)) {
                    directoryNotPresentAction = DIRECTORY_CREATE;
                } else if (action.equalsIgnoreCase(error)) {
                    directoryNotPresentAction = DIRECTORY_ERROR;
                } else if (action.equalsIgnoreCase(ignore)) {
                    directoryNotPresentAction = DIRECTORY_IGNORE;
                } else {
                    // <<ALARM>>
                    Log.abort("!VTI_MSGFMT_POLL_DIR_BAD_DIR_NOT_PRESENT_ACTION",
                        name, action);
                }
            }

            // make sure all the directories exist
            File incomingPath = null, workPath = null;
            File archivePath = null, errorPath = null;

            // With DIRECTORY_IGNORE, a missing incoming directory still yields a File and the
            // instance is built. poll then treats the failed listing as empty and processes
            // nothing.
            incomingPath = validateDirectory(incomingDirectory, name,
                "VTI_LABEL_POLL_DIR_INCOMING", directoryNotPresentAction);

            // The nested branches check each optional directory that is set, in the order work,
            // archive, error, and stop at the first that cannot be created. Returning null means
            // no instance is made for this section.
            if (incomingPath == null) {
                return null;
            } else if (workDirectory != null) {
                workPath = validateDirectory(workDirectory, name,
                    "VTI_LABEL_POLL_DIR_WORK", DIRECTORY_CREATE);

                if (workPath == null) {
                    return null;
                } else if (archiveDirectory != null) {
                    archivePath = validateDirectory(archiveDirectory, name,
                        "VTI_LABEL_POLL_DIR_ARCHIVE", DIRECTORY_CREATE);

                    if (archivePath == null) {
                        return null;
                    } else if (errorDirectory != null) {
                        errorPath = validateDirectory(errorDirectory, name,
                            "VTI_LABEL_POLL_DIR_ERROR", DIRECTORY_CREATE);

                        if (errorPath == null) {
                            return null;
                        }
                    }
                } else if (errorDirectory != null) {
                    errorPath = validateDirectory(errorDirectory, name,
                        "VTI_LABEL_POLL_DIR_ERROR", DIRECTORY_CREATE);

                    if (errorPath == null) {
                        return null;
                    }
                }
            } else if (archiveDirectory != null) {
                archivePath = validateDirectory(archiveDirectory, name,
                    "VTI_LABEL_POLL_DIR_ARCHIVE", DIRECTORY_CREATE);

                if (archivePath == null) {
                    return null;
                } else if (errorDirectory != null) {
                    errorPath = validateDirectory(errorDirectory, name,
                        "VTI_LABEL_POLL_DIR_ERROR", DIRECTORY_CREATE);

                    if (errorPath == null) {
                        return null;
                    }
                }
            } else if (errorDirectory != null) {
                errorPath = validateDirectory(errorDirectory, name,
                    "VTI_LABEL_POLL_DIR_ERROR", DIRECTORY_CREATE);

                if (errorPath == null) {
                    return null;
                }
            }
        }

        // instantiate the exit, if necessary
        VtiPollDirectoryExit pollDirectoryExit = null;

        // The exit class is loaded by name and instantiated through its accessible no-argument
        // constructor. Any Exception or NoClassDefFoundError is kept in t and reported once below.
        if (exitClassName != null) {
            Throwable t = null;

            try {
                Class cl = Class.forName(exitClassName);
                Object obj = cl.newInstance();

                // The type check comes before the cast so that a class of the wrong type is
                // reported with both class names.
                if (!(obj instanceof VtiPollDirectoryExit)) {
                    // <<ALARM>>
                    Log.abort("!VTI_MSGFMT_WRONG_ANCESTOR",
                        exitClassName,
                        "au.com.velvaza.vti.VtiPollDirectoryExit");
                }

                pollDirectoryExit = (VtiPollDirectoryExit) obj;
            } catch (NoClassDefFoundError x) {
                t = x;
            } catch (Exception x) {
                t = x;
            }

            if (t != null) {
                // <<ALARM>>
                Log.abort("!VTI_MSGFMT_POLL_DIR_EXIT_LOAD",
                    exitClassName, t);
            }
        }

        return new VtiPollDirectory(name, incomingDirectory, workDirectory,
            archiveDirectory, archiveRetentionDays,
            errorDirectory, errorRetentionDays, filePattern,
            pollFrequency, logIncomingFiles,
            stopOnError, shellCommand, systemCommand, commandMode,
            pollDirectoryExit);
    }

    /**
     * Quicksorts files[lo0..hi0] (both ends inclusive) in place, and swaps fileNames alongside it
     * through sortSwap so the two arrays stay parallel. Order comes from exit.filePrecedes when
     * there is an exit, otherwise from VtiPollDirectoryExit.staticFilePrecedes; apart from that,
     * the two branches are the same. A two-element range is settled with one comparison. A larger
     * range moves the middle element to hi0 as the pivot, partitions, puts the pivot at lo and
     * recurses on each side. Anything a comparison throws passes up to poll.
     */
    private final void sortIncomingFiles(File[] files, String[] fileNames,
                                         int lo0, int hi0) {
        int lo = lo0;
        // hi starts one below hi0 because hi0 holds the pivot once the swap below has run.
        int hi = hi0 - 1;

        if (exit == null) {
            if (lo0 < hi0) {  // not <=;  must have more than 1 element
                // For example, lo0=3 and hi0=4 swap only when files[4] precedes files[3].
                if (hi0 == lo0 + 1) {
                    boolean precedes =
                        VtiPollDirectoryExit.staticFilePrecedes(files[hi0],
                            files[lo0]);

                    if (precedes) {
                        sortSwap(files, fileNames, lo0, hi0);
                    }

                    return;
                }

                // pick a pivot (here, element at middle of the subrange)
                int m = ((lo0 + hi0) / 2);
                // mid keeps a reference to the pivot File, so comparisons still use it after the
                // swap moves it to hi0.
                File mid = files[m];

                // swap the pivot with the hi element
                sortSwap(files, fileNames, m, hi0);

                // lo moves right past elements that precede the pivot, and hi moves left past
                // elements the pivot precedes. Each swapped pair advances both indices, so the
                // range between them keeps shrinking until they meet or cross.
                while (lo <= hi) {
                    // find the first element that is >= to the pivot
                    while (lo <= hi) {
                        // see if lo is less than pivot
                        boolean lessThan =
                            VtiPollDirectoryExit.staticFilePrecedes(files[lo],
                                mid);

                        if (lessThan) {
                            lo++;
                        } else {
                            break;
                        }
                    }

                    // find the first element that is <= to the pivot
                    while (lo <= hi) {
                        // see if pivot is less than hi
                        boolean lessThan =
                            VtiPollDirectoryExit.staticFilePrecedes(mid,
                                files[hi]);

                        if (lessThan) {
                            hi--;
                        } else {
                            break;
                        }
                    }

                    // swap hi and lo elements
                    if (lo < hi) {
                        sortSwap(files, fileNames, hi, lo);
                        lo++;
                        hi--;
                    } else {
                        break;
                    }
                }

                // put pivot element back in its proper spot
                sortSwap(files, fileNames, hi0, lo);

                // sort the lower-level partitions
                sortIncomingFiles(files, fileNames, lo0, lo - 1);
                // Together with the call above, this leaves out lo, which is now the pivot's final
                // slot. For example, with lo=5 in the range 0..9, the calls cover 0..4 and 6..9.
                sortIncomingFiles(files, fileNames, lo + 1, hi0);
            }
        } else {
            if (lo0 < hi0) {  // not <=;  must have more than 1 element
                if (hi0 == lo0 + 1) {
                    // Same steps as the branch above, with exit.filePrecedes as the ordering.
                    boolean precedes =
                        exit.filePrecedes(files[hi0], files[lo0]);

                    if (precedes) {
                        sortSwap(files, fileNames, lo0, hi0);
                    }

                    return;
                }

                // pick a pivot (here, element at middle of the subrange)
                int m = ((lo0 + hi0) / 2);
                File mid = files[m];

                // swap the pivot with the hi element
                sortSwap(files, fileNames, m, hi0);

                while (lo <= hi) {
                    // find the first element that is >= to the pivot
                    while (lo <= hi) {
                        // see if lo is less than pivot
                        boolean lessThan =
                            exit.filePrecedes(files[lo], mid);

                        if (lessThan) {
                            lo++;
                        } else {
                            break;
                        }
                    }

                    // find the first element that is <= to the pivot
                    while (lo <= hi) {
                        // see if pivot is less than hi
                        boolean lessThan =
                            exit.filePrecedes(mid, files[hi]);

                        if (lessThan) {
                            hi--;
                        } else {
                            break;
                        }
                    }

                    // swap hi and lo elements
                    if (lo < hi) {
                        sortSwap(files, fileNames, hi, lo);
                        lo++;
                        hi--;
                    } else {
                        break;
                    }
                }

                // put pivot element back in its proper spot
                sortSwap(files, fileNames, hi0, lo);

                // sort the lower-level partitions
                sortIncomingFiles(files, fileNames, lo0, lo - 1);
                sortIncomingFiles(files, fileNames, lo + 1, hi0);
            }
        }
    }

    /**
     * Stores the configuration as given and compiles filePattern into incomingPattern. It then
     * hands the exit the directory names and this instance before any poll. A new instance is
     * polling at once, with zero counters and poll times of -1, which poll treats as not yet
     * scheduled.
     */
    public VtiPollDirectory(String name, String incomingDirectory,
                            String workDirectory, String archiveDirectory,
                            int archiveRetentionDays, String errorDirectory,
                            int errorRetentionDays, String filePattern,
                            int pollFrequency, boolean logIncomingFiles,
                            boolean stopOnError, String shellCommand,
                            String systemCommand, int commandMode,
                            VtiPollDirectoryExit exit) {
        this.name = name;
        this.incomingDirectory = incomingDirectory;
        this.workDirectory = workDirectory;
        this.archiveDirectory = archiveDirectory;
        this.archiveRetentionDays = archiveRetentionDays;
        this.errorDirectory = errorDirectory;
        this.errorRetentionDays = errorRetentionDays;
        this.filePattern = filePattern;
        this.pollFrequency = pollFrequency;
        this.logIncomingFiles = logIncomingFiles;
        this.stopOnError = stopOnError;
        this.shellCommand = shellCommand;
        this.systemCommand = systemCommand;
        this.commandMode = commandMode;
        this.exit = exit;

        if (this.filePattern == null) {
            this.incomingPattern = null;
        } else {
            this.incomingPattern = new SimplePattern(this.filePattern,
                true);
        }

        if (this.exit != null) {
            this.exit.setIncomingDirectoryName(incomingDirectory);
            this.exit.setWorkDirectoryName(workDirectory);
            this.exit.setArchiveDirectoryName(archiveDirectory);
            this.exit.setErrorDirectoryName(errorDirectory);

            // The exit gets this reference during construction, before the counters, status and
            // poll times below are set.
            this.exit.setPollDirectory(this);
        }

        this.archiveCount = 0;
        this.errorCount = 0;
        this.incomingCount = 0;

        this.status = STATUS_POLLING;
        this.lastPollTime = -1;
        this.nextPollTime = -1;
    }

    /**
     * Gets the number of errors encountered while processing files.
     *
     * @return number of errors
     */
    public final int getErrorCount() {
        return this.errorCount;
    }

    /**
     * Deletes each entry in directory whose last-modified time is at or before now minus days; a
     * null directory or days of 0 or less does nothing. For example, days=7 removes entries last
     * modified 604800000 ms or more ago. A directory that cannot be listed is treated as empty,
     * and failed deletes are ignored. Subdirectories are listed too, but File.delete removes them
     * only when they are empty.
     */
    private static final void purgeDirectory(String directory, int days) {
        if ((directory != null) && (days > 0)) {
            // The long literal makes the whole product long, so a large days value does not
            // overflow int arithmetic.
            long expireDate =
                System.currentTimeMillis() - (days * (24 * 60 * 60 * 1000L));
            File d = new File(directory);
            String[] files = d.list();

            if (files == null) {
                files = new String[0];
            }

            int n = files.length;

            while (n-- > 0) {
                File f = new File(d, files[n]);

                if (f.lastModified() <= expireDate) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Gets the time to attempt the next poll, expressed in
     * milliseconds since January 1, 1970 (00:00:00 GMT).
     *
     * @return time of next poll.
     */
    public final long getNextPollTime() {
        return this.nextPollTime;
    }

    /**
     * Synchronized so that concurrent callers each get a different number. Because of the
     * pre-increment, the first call returns the string for 1.
     */
    private final synchronized String getNextSequenceNumber() {
        return Converter.integerToString(++this.sequenceCounter);
    }

    /**
     * Gets the time of the last poll, expressed in
     * milliseconds since January 1, 1970 (00:00:00 GMT).
     *
     * @return time of last poll.
     */
    public final long getLastPollTime() {
        return this.lastPollTime;
    }

    /**
     * Gets the number of input files processed successfully.
     *
     * @return number of input files processed successfully
     */
    public final int getArchiveCount() {
        return this.archiveCount;
    }

    /**
     * Runs the configured system command for one file. It returns false only when command.execute
     * throws; with no command, or an empty one, it returns true and does nothing. The placeholder
     * pairs and processViaInputStream are passed to VtiSystemCommand.execute. Each call that gets
     * as far as building the pairs uses up one sequence number.
     */
    private boolean executeSystemCommand(File file,
                                         boolean processViaInputStream) {
        if ((this.systemCommand != null)
            && (!this.systemCommand.equals(""))) {
            // a system command has been specified
            VtiSystemCommand command = new VtiSystemCommand(this.shellCommand,
                this.systemCommand, this.commandMode);
            String filePath = FileUtil.getAbsolutePath(file);
            // The absolute path is split at its last separator: "/data/in/a.txt" gives filedir
            // "/data/in" and filename "a.txt". A separator at index 0 leaves filedir empty, and a
            // trailing separator leaves filename empty.
            int sep = filePath.lastIndexOf(File.separatorChar);
            String fileDir, fileName;

            if (sep < 0) {
                fileDir = "";
                fileName = filePath;
            } else {
                fileDir = "";
                fileName = "";

                if (sep > 0) {
                    fileDir = filePath.substring(0, sep);
                }

                if (sep < filePath.length() - 1) {
                    fileName = filePath.substring(sep + 1);
                }
            }

            // Both &filepath& and &fileabspath& receive the absolute path.
            String[][] pairs = {
                                   {
                                    "&filedir&",
                                    fileDir
                }, {
                                       "&filename&",
                                       fileName
                }, {
                                              "&filepath&",
                                              filePath
                }, {
                                                     "&fileabspath&",
                                                     filePath
                }, {
                                                            "&polldirname&",
                                                            this.name
                }, {
                                                                   "&sequencenum&",
                                                                   getNextSequenceNumber()
                }
            };

            try {
                command.execute(pairs, 0, processViaInputStream);
            } catch (Exception x) {
                // <<ALARM>>
                Log.error("!VTI_MSGFMT_POLL_DIR_SYSTEM_COMMAND_ERROR",
                    this.name);
                // The poll directory name is logged first, then the command and the exception. The
                // caller decides whether the false result fails the file.
                Log.error("!VTI_MSGFMT_SYSTEM_COMMAND_ERROR",
                    command.toString(), x);
                return false;
            }
        }

        return true;
    }

    /**
     * Gets the number of incoming files processed.
     *
     * @return number of incoming files processed
     */
    public final int getIncomingCount() {
        return this.incomingCount;
    }

    /**
     * If this directory is stopped, start polling.
     */
    public final void startPolling() {
        // <<ALARM>>
        Log.info("!VTI_MSGFMT_POLL_DIR_STARTED", this.name);
        // poll checks the status at its start, so this takes effect from the next call.
        this.status = STATUS_POLLING;
    }

    /**
     * Stop polling this directory.
     *
     * @param error if <code>true</code>, then poll status is
     * {@link VtiPollDirectory#STATUS_ERROR}; if <code>false</code>,
     * then poll status is {@link VtiPollDirectory#STATUS_NOT_POLLING}
     */
    public final void stopPolling(boolean error) {
        // <<ALARM>>
        Log.info("!VTI_MSGFMT_POLL_DIR_STOPPED", this.name);
        // poll itself calls this on stop-on-error and when an exit asks to stop processing, and it
        // leaves its file loop right afterwards.
        this.status = (error ? STATUS_ERROR : STATUS_NOT_POLLING);
    }

    /**
     * Poll the directory (looking for messages to process).
     */
    public final void poll() {
        // The first call schedules itself for now. After that, the schedule advances from the
        // previous scheduled time rather than the clock; for example, with a frequency of 5000 and
        // a first call at T, nextPollTime becomes T+5000 and lastPollTime becomes T.
        if (this.nextPollTime == -1) {
            this.nextPollTime = System.currentTimeMillis();
        }

        File[] files;
        String[] fileNames;
        long pollTime = this.nextPollTime;        // save for last_poll_time

        // The schedule advances even when the status check below returns early, so a stopped
        // directory keeps its timing and its exit is told on every call.
        this.nextPollTime += this.pollFrequency; // set next poll time

        if (this.status != STATUS_POLLING) {
            if (this.exit != null) {
                this.exit.notifyPollingStopped();
            }

            return;
        }

        // gather the files in this directory
        File pathname;
        File incomingDir = new File(this.incomingDirectory);
        String[] listOfFiles = null;

        // A failure to list, or a missing directory, is treated as an empty listing.
        try {
            listOfFiles = incomingDir.list();
        } catch (Exception x) {
        }

        if (listOfFiles == null) {
            listOfFiles = new String[0];
        }

        // Two passes: the first marks qualifying entries in a mask parallel to the listing, and
        // the second packs them into arrays of exact size, still in listing order.
        File[] filesArray = new File[listOfFiles.length];
        boolean[] filesArrayMask = new boolean[listOfFiles.length];
        int numFiles = 0, i;

        for (i = 0; i < listOfFiles.length; i++) {
            pathname = new File(this.incomingDirectory, listOfFiles[i]);
            filesArrayMask[i] = false;

            // Entries that vanished, cannot be read or are directories are skipped. The pattern is
            // tested against the bare name, not the full path.
            if ((pathname.exists())
                && (pathname.canRead())
                && (!pathname.isDirectory())) {
                // see whether this file should be processed
                if (this.incomingPattern != null) {
                    if (!this.incomingPattern.matches(listOfFiles[i])) {
                        // file does not match the pattern
                        continue;
                    }
                }

                filesArrayMask[i] = true;
                filesArray[i] = pathname;
                numFiles++;
            }
        }

        // create bounded return arrays...

        files = new File[numFiles];
        fileNames = new String[numFiles];

        int fileNumber = 0;

        for (i = 0; i < listOfFiles.length; i++) {
            if (filesArrayMask[i]) {
                files[fileNumber] = filesArray[i];
                fileNames[fileNumber] = listOfFiles[i];
                fileNumber++;
            }
        }

        // A sorting failure abandons the whole poll before any file is touched. lastPollTime is
        // updated only when polling carries on.
        if (files.length > 1) {
            try {
                sortIncomingFiles(files, fileNames, 0, files.length - 1);
            } catch (ThreadDeath x) {
                // ThreadDeath is rethrown rather than logged, so a stopped thread still ends.
                throw x;
            } catch (Throwable x) {
                // <<ALARM>>
                Log.error("!VTI_MSGFMT_POLL_DIR_EXIT_UNCAUGHT_EX",
                    (this.exit == null)
                        ? "au.com.velvaza.vti.VtiPollDirectoryExit"
                        : this.exit.getClass().getName(),
                    x);

                if (this.stopOnError) {
                    stopPolling(true);
                } else {
                    this.lastPollTime = pollTime;
                }

                return;
            }
        }

        // process all messages in this directory
        for (int index = 0; index < fileNames.length; index++) {
            // These defaults hold when there is no exit: the file counts as successful, and the
            // system command runs with processViaInputStream equal to logIncomingFiles.
            int returnCode = 0;
            String messageString = null;

            if (this.logIncomingFiles) {
                // <<ALARM>>
                Log.info("!VTI_MSGFMT_POLL_DIR_INCOMING_FILE_FOUND",
                    this.name, fileNames[index]);
            }

            // see if we need to move file to work area
            if (this.workDirectory != null) {
                // A same-named file already in the work directory is deleted first. A failed move
                // skips the file without counting it and leaves it in the incoming directory for a
                // later poll.
                File workFile = new File(this.workDirectory,
                    fileNames[index]);

                if (workFile.exists()) {
                    workFile.delete();
                }

                if (!files[index].renameTo(workFile)) {
                    // <<ALARM>>
                    Log.error("!VTI_MSGFMT_POLL_DIR_BAD_TRANSFER",
                        new String[] {
                            this.name, fileNames[index],
                            Resources.get("VTI_LABEL_POLL_DIR_WORK")
                    });
                    continue;
                }

                // From here on, files[index] is the work copy, so the exit, the system command and
                // the final move all use it.
                files[index] = workFile;
            }

            // Purging compares last-modified times, so when the timestamp cannot be updated, both
            // retention periods are set to 0 for the rest of this instance's life. The warning
            // appears only while either period was still positive.
            if (!FileUtil.touch(files[index])) {
                if ((this.archiveRetentionDays > 0)
                    || (this.errorRetentionDays > 0)) {
                    // <<ALARM>>
                    Log.warn("!VTI_MSGFMT_POLL_DIR_PURGE_DISABLED",
                        this.name, fileNames[index]);
                    this.archiveRetentionDays = 0;
                    this.errorRetentionDays = 0;
                }
            }

            boolean messageFailed = false,
                displayMessageString = this.logIncomingFiles;
            boolean displayReturnCode = this.logIncomingFiles;
            boolean transactionFailed = false, stopProcessing = false;
            boolean executeSystemCommand = true;
            boolean processViaInputStream = this.logIncomingFiles;

            if (this.exit != null) {
                this.exit.setFileName(fileNames[index]);
                this.exit.setFile(files[index]);

                try {
                    VtiPollDirectoryExitResult result = this.exit.execute();

                    // A null result leaves all the defaults above in place, so the file counts as
                    // successful.
                    if (result != null) {
                        returnCode = result.getReturnCode();
                        messageString = result.getMessage();

                        // each setting is turned off by one behaviour bit,
                        // turned on by another, or else takes its default
                        int behaviour = result.getBehaviour();

                        // messageFailed is worked out first because the defaults of the settings
                        // below depend on it. In each pair of bits the off bit is tested first, so
                        // it wins when both are set. For example, behaviour 0x90 with return code
                        // 5 gives messageFailed false.
                        if ((behaviour & 0x10) != 0) {
                            messageFailed = false;
                        } else if ((behaviour & 0x80) != 0) {
                            messageFailed = true;
                        } else {
                            messageFailed = (returnCode != 0);
                        }

                        if ((behaviour & 0x1) != 0) {
                            displayMessageString = false;
                        } else if ((behaviour & 0x20) != 0) {
                            displayMessageString = true;
                        } else {
                            displayMessageString = (messageFailed
                                                    || this.logIncomingFiles);
                        }

                        if ((behaviour & 0x2) != 0) {
                            displayReturnCode = false;
                        } else if ((behaviour & 0x40) != 0) {
                            displayReturnCode = true;
                        } else {
                            displayReturnCode = (messageFailed
                                                 || this.logIncomingFiles);
                        }

                        if ((behaviour & 0x200) != 0) {
                            executeSystemCommand = false;
                        } else if ((behaviour & 0x800) != 0) {
                            executeSystemCommand = true;
                        } else {
                            // With neither command bit set, the command runs only for files that
                            // did not fail. For example, behaviour 0 with return code 2 fails the
                            // file, shows the message and return code, and skips the command.
                            executeSystemCommand = !messageFailed;
                        }

                        if ((behaviour & 0x400) != 0) {
                            processViaInputStream = false;
                        } else if ((behaviour & 0x1000) != 0) {
                            processViaInputStream = true;
                        } else {
                            processViaInputStream = this.logIncomingFiles;
                        }

                        if ((behaviour & 0x4) != 0) {
                            transactionFailed = false;
                        } else if ((behaviour & 0x2000) != 0) {
                            transactionFailed = true;
                        } else {
                            transactionFailed = messageFailed;
                        }

                        if ((behaviour & 0x8) != 0) {
                            stopProcessing = false;
                        } else if ((behaviour & 0x100) != 0) {
                            stopProcessing = true;
                        } else {
                            // Without a stop bit, a failed file stops processing only when
                            // stop-on-error is configured.
                            if (this.stopOnError) {
                                stopProcessing = messageFailed;
                            } else {
                                stopProcessing = false;
                            }
                        }
                    }
                } catch (ThreadDeath x) {
                    throw x;
                } catch (VtiExitException x) {
                    // The exit's message is shown but no return code, and the transaction is
                    // rolled back. executeSystemCommand keeps its default of true, so the command
                    // still runs for this file.
                    messageString = x.getMessage();

                    displayReturnCode = false;
                    displayMessageString = true;
                    messageFailed = true;
                    transactionFailed = true;

                    if (this.stopOnError) {
                        stopProcessing = true;
                    }
                } catch (Throwable x) {
                    // <<ALARM>>
                    Log.error("!VTI_MSGFMT_POLL_DIR_EXIT_UNCAUGHT_EX",
                        this.exit.getClass().getName(),
                        x);
                    // Other throwables are logged with the exit's class name and fail the file.
                    // The display flags keep their logIncomingFiles defaults.
                    messageFailed = true;
                    transactionFailed = true;

                    if (this.stopOnError) {
                        stopProcessing = true;
                    }
                }

                // The exit's storage transaction is ended after every file: rolled back when
                // transactionFailed is set, committed otherwise. A StorageException from the commit
                // fails the file; one from the rollback is ignored. The handler is still released, and
                // the handle is cleared so the next file does not reuse it.
                ObjectHandle storageHandlerHandle =
                    this.exit.getStorageHandlerHandle();

                if (storageHandlerHandle != null) {
                    StorageHandler storage =
                        (StorageHandler) storageHandlerHandle.get();

                    if (storage != null) {
                        try {
                            if (transactionFailed) {
                                storage.rollbackTransaction();
                            } else {
                                storage.commitTransaction();
                            }
                        } catch (StorageException x) {
                            if (!transactionFailed) {
                                messageFailed = true;

                                if (this.stopOnError) {
                                    stopProcessing = true;
                                }
                            }
                        }

                        VtiStorage.releaseStorageHandler(storage);
                        storageHandlerHandle.set(null);
                    }
                }

                // Failures are logged at error level whatever logIncomingFiles says; successes are
                // logged only when it is set.
                if (messageFailed) {
                    // <<ALARM>>
                    Log.error("!VTI_MSGFMT_POLL_DIR_FAILURE", this.name,
                        fileNames[index]);

                    if (displayReturnCode) {
                        // <<ALARM>>
                        Log.error("!VTI_MSGFMT_POLL_DIR_RETURN_CODE",
                            Converter.integerToString(returnCode));
                    }

                    if ((displayMessageString) && (messageString != null)) {
                        // <<ALARM>>
                        Log.error(messageString);
                    }
                } else if (this.logIncomingFiles) {
                    // <<ALARM>>
                    Log.info("!VTI_MSGFMT_POLL_DIR_SUCCESS", this.name,
                        fileNames[index]);

                    if (displayReturnCode) {
                        // <<ALARM>>
                        Log.info("!VTI_MSGFMT_POLL_DIR_RETURN_CODE",
                            Converter.integerToString(returnCode));
                    }

                    if ((displayMessageString) && (messageString != null)) {
                        // <<ALARM>>
                        Log.info(messageString);
                    }
                }
            }

            // A failing command fails even a file the exit accepted, which sends it to the error
            // directory. By this point the exit's transaction has already been committed.
            if ((executeSystemCommand)
                && (!executeSystemCommand(files[index],
                    processViaInputStream))) {
                messageFailed = true;

                if (this.stopOnError) {
                    stopProcessing = true;
                }
            }

            // Counted once the file has been processed, before its final move.
            this.incomingCount++;

            // move / delete message file
            File donePath = null;
            String movePath = null;

            // Failed files go to the error directory and successful ones to the archive. When the
            // matching directory is unset, the file is deleted instead.
            if (messageFailed) {
                if (this.errorDirectory != null) {
                    movePath = this.errorDirectory;
                }
            } else {
                if (this.archiveDirectory != null) {
                    movePath = this.archiveDirectory;
                }
            }

            if (movePath == null) {
                if (!files[index].delete()) {
                    // After one failed delete, System.gc() is requested and the delete is tried
                    // once more.
                    System.gc();

                    if (!files[index].delete()) {
                        // <<ALARM>>
                        Log.error("!VTI_MSGFMT_POLL_DIR_DELETE_ERROR",
                            this.name, fileNames[index]);
                        // The file stays where it is. With no work directory, that is the incoming
                        // directory, so a later poll will process it again.
                        this.errorCount++;

                        if (this.stopOnError) {
                            stopPolling(true);
                            // The break skips the outcome counters below, so for this file only
                            // the transfer error is counted.
                            break;
                        }
                    }
                }
            } else {
                donePath = new File(movePath, fileNames[index]);

                // A same-named file already at the destination is deleted first. A failed rename
                // is retried once after System.gc().
                if (donePath.exists()) {
                    donePath.delete();
                }

                if (!files[index].renameTo(donePath)) {
                    System.gc();

                    if (!files[index].renameTo(donePath)) {
                        String pathLabel;

                        if (messageFailed) {
                            pathLabel =
                                Resources.get("VTI_LABEL_POLL_DIR_ERROR");
                        } else {
                            pathLabel =
                                Resources.get("VTI_LABEL_POLL_DIR_ARCHIVE");
                        }

                        // <<ALARM>>
                        Log.error("!VTI_MSGFMT_POLL_DIR_BAD_TRANSFER",
                            new String[] {
                                this.name,
                                fileNames[index], pathLabel
                        });
                        this.errorCount++;

                        if (this.stopOnError) {
                            stopPolling(true);
                            break;
                        }
                    }
                }
            }

            // Counted by outcome even when the move or delete failed and stop-on-error is off.
            if (messageFailed) {
                this.errorCount++;
            } else {
                this.archiveCount++;
            }

            // Passing messageFailed means that stopping after a successful file sets the status to
            // not polling rather than error.
            if (stopProcessing) {
                stopPolling(messageFailed);
                break;
            }
        }

        // Purging runs after the file loop on any poll that gets this far, including one that
        // stopped polling. After the first purge, it happens at most once every 24 hours.
        long now = System.currentTimeMillis();

        if ((this.lastPurgeTime <= 0)
            || (now >= this.lastPurgeTime + (24 * 60 * 60 * 1000))) {
            purgeDirectory(this.errorDirectory, this.errorRetentionDays);
            purgeDirectory(this.archiveDirectory, this.archiveRetentionDays);
            this.lastPurgeTime = now;
        }

        // Recorded as the scheduled time saved before nextPollTime advanced.
        this.lastPollTime = pollTime;
    }

    /**
     * Gets the status of this directory-poller
     *
     * @return status of this directory-poller (see, e.g.,
     * {@link VtiPollDirectory#STATUS_NOT_POLLING})
     */
    public final int getStatus() {
        return this.status;
    }

    /**
     * Gets the name of the directory
     *
     * @return name of the directory
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Swaps positions i0 and i1 in both arrays together, so each File stays beside its name; equal
     * indices leave both arrays unchanged.
     */
    private static final void sortSwap(File[] files, String[] fileNames,
                                       int i0, int i1) {
        File t0 = files[i0];
        String t1 = fileNames[i0];

        files[i0] = files[i1];
        fileNames[i0] = fileNames[i1];
        files[i1] = t0;
        fileNames[i1] = t1;
    }

    /**
     * Returns a File for dir, creating it and any missing parents when action is DIRECTORY_CREATE.
     * It logs and returns null when creation fails, or when the directory is missing under any
     * action other than create or ignore. Under DIRECTORY_IGNORE it returns the File even though
     * the directory is missing. An existing path is returned without checking that it is a
     * directory or can be read.
     */
    private static final File validateDirectory(String dir, String pollDirName,
            String directoryLabelKey,
            int action) {
        File d = new File(dir);
        boolean bad = false;
        // The label is looked up from its resource key for the log messages below.
        String directoryLabel = Resources.get(directoryLabelKey);

        if (!d.exists()) {
            if (action == DIRECTORY_CREATE) {
                if (!d.mkdirs()) {
                    // <<ALARM>>
                    Log.error(
                        "!VTI_MSGFMT_POLL_DIR_CANNOT_CREATE",
                        new String[] {
                            directoryLabel, pollDirName, dir
                    });
                    bad = true;
                }
            } else if (action != DIRECTORY_IGNORE) {
                // <<ALARM>>
                Log.error("!VTI_MSGFMT_POLL_DIR_MISSING",
                    new String[] {
                        directoryLabel, pollDirName, dir
                });
                bad = true;
            }

            if (bad) {
                // <<ALARM>>
                Log.error("!VTI_MSGFMT_POLL_DIR_NOT_USED", pollDirName);
                return null;
            }
        }

        return d;
    }

    /**
     * Returns the name of the incoming directory associated with this
     * instance.
     *
     * @return the name of the incoming directory that is
     * polled by this instance
     */
    public final String getIncomingDirectoryName() {
        // When the instance was built by makeFromConfigFile, the name ends with the file
        // separator.
        return this.incomingDirectory;
    }

}
