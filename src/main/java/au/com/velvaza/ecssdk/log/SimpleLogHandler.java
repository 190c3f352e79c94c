package au.com.velvaza.ecssdk.log;

import au.com.velvaza.ecssdk.io.UnicodeCapableOutputStreamWriter;
import au.com.velvaza.ecssdk.resource.ResourceNotFoundException;
import au.com.velvaza.ecssdk.resource.Resources;
import au.com.velvaza.ecssdk.util.Converter;
import au.com.velvaza.ecssdk.util.EnhancedException;
import au.com.velvaza.ecssdk.util.Sorter;
import au.com.velvaza.ecssdk.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * <P>
 * Implementation of {@link LogHandler} that adds a date/time to the messages
 * it processes and stores them in a file in a specified directory.  New
 * log files can be created according to a chosen strategy; log files that
 * conform to certain criteria can be deleted when needed.
 * </P>
 */
public final class SimpleLogHandler extends LogHandler {
	/** Create files according to a daily strategy. 
      * @see #setLogStrategy(int)
      * @see #getLogStrategy()
      */
	public static final int DAILY = 0;
	/** Create files according to a weekly strategy. 
      * @see #setLogStrategy(int)
      * @see #getLogStrategy()
      */
	public static final int WEEKLY = 1;
	/** Create files as each process executes. 
      * @see #setLogStrategy(int)
      * @see #getLogStrategy()
      */
	public static final int PROCESS = 2;
	/** Use a single file that is overwritten each time it is opened.
      * @see #setLogStrategy(int)
      * @see #getLogStrategy()
      */
	public static final int OVERWRITE = 3;

	private String fileNamePrefix;
	private String dateTimeFormat = "dd/MM/yyyy HH:mm:ss";
	private boolean traceFlag = false;
	private boolean firstMessage = true;
	private int sessionDate = 0;
	private int sessionTime = 0;
	private int maximumNumberLogFiles = 0;
	private PrintWriter logWriter = null;
	private String logDirectory;
	private String logFileName;
	private String logFilePath;
	private int traceLevel = 0;
	private boolean unicodeFlag = false;
	private int logStrategy = OVERWRITE;
	private boolean abortEnabled = true;
	private boolean errorEnabled = true;
	private boolean warnEnabled = true;
	private boolean infoEnabled = true;
	private boolean traceEnabled = true;

	/**
	 * Converts the date to a Julian day number, then to a week of the year that follows ISO 8601
	 * numbering, so days in early January can return 52 or 53. Month is 1-based.
	 */
	private final int calcWeekNumber(int year, int month, int day) {
		// week of the year, computed from the Julian day number
		int a = (14 - month) / 12;
		int y = (year + 4800) - a;
		int m = (month + (12 * a) - 3);
		int jd = day
			+ ((153 * m + 2) / 5) + (365 * y)
			+ (y / 4)
			- (y / 100)
			+ (y / 400) - 32045;
		// Aligns the day to a week boundary, then reduces it through the 400-, 100- and 4-year
		// cycles to a day offset within its year.
		int d4 = (jd + 31741 - (jd % 7)) % 146097 % 36524 % 1461;
		// L is 1 only on the last day of a 4-year cycle, which keeps d1 from wrapping round to the
		// next year.
		int L = d4 / 1460;
		int d1 = ((d4 - L) % 365) + L;
		int weekNumber = (d1 / 7) + 1;
		return weekNumber;
	}

	/**
	 * <P>
	 * Returns the maximum number of log files retained on the disk. After a
	 * new file is opened the previous log files will be deleted. If <code>0</code>,
	 * the files will be kept undefinitely. The default value is <code>0</code>.
	 * </P>
	 * @return a copy of the <code>maximumNumberLogFiles</code> to hold
	 */
	public final int getMaximumNumberLogFiles() {
		return maximumNumberLogFiles;
	}

	/**
	 * <P>
	 * Sets the maximum number of log files retained on the disk. After a
	 * new file is opened the previous log files will be deleted. If <code>0</code>,
	 * the files will be kept undefinitely. The default value is <code>0</code>.
	 * </P>
	 * @param maximumNumberLogFiles
	 *            a positive or zero <code>int</code> to hold
	 */
	public final void setMaximumNumberLogFiles(int maximumNumberLogFiles) {
		this.maximumNumberLogFiles = maximumNumberLogFiles;
	}

	/**
	 * <P>
	 * Returns the <code>logDirectory</code> holding the log files
	 * </P>
	 * @return a copy of the <code>logDirectory</code> holding the log files
	 */
	public final String getLogFileDirectoryName() {
		return logDirectory;
	}

	/**
	 * <P>
	 * Returns the <code>logStrategy</code> that has been selected
	 * </P>
	 * @return a copy of the <code>logStrategy</code> that has been
	 * selected
	 */
	public final int getLogStrategy() {
		return logStrategy;
	}

	/**
	 * <P>
	 * Sets the <code>logStrategy</code> to use to allocate a new file name to a
	 * log file. The default is likely to create problem and one of the value
	 * defined in class or <code>logStrategy</code> should be choose. The
	 * default value is <code>OVERWRITE</code>.
	 * </P>
	 * @param logStrategy
	 *            an <code>int</code> determining the type of file name to
	 *            allocate for each log file (See {@link #DAILY},
     *            {@link #WEEKLY}, {@link #PROCESS}, {@link #OVERWRITE}).
	 */
	public void setLogStrategy(int logStrategy) {
		this.logStrategy = logStrategy;
	}

	/**
	 * <P>
	 * Returns the <code>dateTimeFormat</code> used to prepend a date/time
	 * to the front of the message 
	 * </P>
	 * @return a copy of the <code>dateTimeFormat</code> used to prepend
	 * a date/time to the front of the message  
	 */
	public final String getDateTimeFormat() {
		return dateTimeFormat;
	}

	/**
	 * <P>
	 * Sets the <code>dateTimeFormat</code> used to prepend a date/time to the
	 * front of the message. The default value is <code>dd/MM/yyyy
	 * HH:mm:ss</code>.
	 * </P>
	 * @param dateTimeFormat
	 *            a string using <code>SimpleDateFormat</code> definitions to
	 *            place a date/time stamp in front of all messages
	 */
	public final void setDateTimeFormat(String dateTimeFormat) {

		this.dateTimeFormat = dateTimeFormat;
	}

	/**
	 * <P>
	 * Returns the <code>traceFlag</code> indicating if the trace messages must
	 * be taken into account or not.
	 * </P>
	 * @return a copy of the <code>traceFlag</code> flag
	 */
	public final boolean getTraceFlag() {
		return traceFlag;
	}

	/**
	 * <P>
	 * Sets the <code>traceFlag</code> indicating if the trace messages must
	 * be taken into account or not. The default value is <code>false</code>.
	 * </P>
	 * @param traceFlag
	 *            a <code>boolean</code>, <code>true</code> if the trace 
	 *            messages must be taken into account, <code>false</code> else.
	 */
	public final void setTraceFlag(boolean traceFlag) {
		this.traceFlag = traceFlag;
	}

	/**
	 * <P>
	 * Creates a new handler using the provided file directory.
	 * </P>
     * @param fileNamePrefix the prefix of log file names
     * @param fileDirectory the directory for log files
	 */
	public SimpleLogHandler(String fileNamePrefix, String fileDirectory) {
		this.fileNamePrefix = fileNamePrefix;
		this.logDirectory = fileDirectory;
	}

	/**
	 * <P>
	 * Handle a log message.
	 * </P>
	 * @param code the code identifying the message
	 * @param severity one of {@link LogHandler#SEV_ABORT},
	 *  {@link LogHandler#SEV_ERROR}, {@link LogHandler#SEV_WARN},
	 *  {@link LogHandler#SEV_INFO} or {@link LogHandler#SEV_TRACE},
	 *  describing the severity of the message
	 * @param traceLevel the trace level for {@link LogHandler#SEV_TRACE} 
	 *   messages, or 0 for all other messages
	 * @param msgText the text of the message already formatted
	 * @param throwable any exception associated with the message
	 * @param varargs further objects for use by the cause code
	 */
	public final void handleLogMessage(int code, int severity, int traceLevel,
			String msgText, Throwable throwable, Object[] varargs) {
		
		// first ensure this severity's messages are being handled.
		boolean severityOn = false;
		// Severities outside 0 to 4 leave severityOn false, so such messages are dropped.
		switch (severity) {
			case 0: // abort
				severityOn = abortEnabled;
				break;
			case 1: // error
				severityOn = errorEnabled;
				break;
			case 2: // warn
				severityOn = warnEnabled;
				break;
			case 3: // info
				severityOn = infoEnabled;
				break;
			case 4: // trace
				severityOn = traceEnabled;
				break;
		}
		if (!severityOn) {
			return;
		}
		
		// only deal with trace messages if trace is on and the trace level of the
		// message is <= the maximum trace level to log
		if (severity == 4) {
			// A trace message needs traceEnabled, traceFlag and a level no higher than the
			// handler's. traceFlag defaults to false, so trace is off until it is set.
			if (!traceFlag || traceLevel > this.traceLevel) {
				return;
			}
		}
		// get the current date/time
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		// yyyymmdd as an int. The month is made 1-based because Calendar months start at 0.
		int currDate = (year * 10000) + (month * 100) + day;
		// hhmmss as an int, so 9:05:07 becomes 90507; the time stamp is zero-padded back to 6
		// digits.
		int currTime = (hour * 10000) + (minute * 100) + second;
		
		// format the text
		String messageText =
			LogMessageFormatter.formatMessage(
				dateTimeFormat, now.getTime(), severity, msgText);

		String expectedFileName;
		String expectedFilePrefix;
		boolean openForAppend = false;

		// Construct the file name.
		
		// set expectedFilePrefix to all characters in the file name up to but
		// not including the serial number.
		expectedFilePrefix = fileNamePrefix;

		StringBuffer buff = new StringBuffer();
		buff.append(expectedFilePrefix);
		
		// OVERWRITE, and any value not listed, adds nothing, so the name is just the prefix plus
		// ".log" and the file is truncated when opened. PROCESS also truncates; DAILY and WEEKLY
		// append.
		switch (logStrategy) {
			case DAILY:
				String dateStamp =
					Converter.integerToString(currDate);
				dateStamp =
					StringUtil.stringPad(dateStamp, 8, '0', true);
					buff.append('_');
					buff.append(dateStamp);
					openForAppend = true;
					break;
				case WEEKLY:
					// Only the week number goes into the name, with no year, so the same file name
					// comes round again each year and is appended to.
					int week = calcWeekNumber(year, month, day);
					buff.append('_');
					buff.append(StringUtil.stringPad(
						Converter.integerToString(week), 2, '0', true));
					openForAppend = true;
					break;
				case PROCESS:
					int useDate = 0;
					int useTime = 0;
					// PROCESS fixes its date and time stamp at the first message written, so one
					// handler keeps one file for its whole life. Filtered messages do not fix it,
					// since firstMessage is only cleared at the end of this method.
					if (firstMessage) {
						useDate = currDate;
						useTime = currTime;
						sessionDate = useDate;
						sessionTime = useTime;
					} else {
						useDate = sessionDate;
						useTime = sessionTime;
					}
					dateStamp = Converter.integerToString(useDate);
					dateStamp =
						StringUtil.stringPad(dateStamp, 8, '0', true);
					String timeStamp = Converter.integerToString(useTime);
					timeStamp =
						StringUtil.stringPad(timeStamp, 6, '0', true);
					buff.append('_');
					buff.append(dateStamp);
					buff.append('_');
					buff.append(timeStamp);
					openForAppend = false;
					break;
		}
		buff.append(".log");
		expectedFileName = buff.toString();
		
		// A file is opened when none is open or the period-based name has changed, such as a new
		// day under DAILY. PROCESS and OVERWRITE names stay fixed after the first open.
		boolean fileIsNew = logWriter == null;
		fileIsNew = fileIsNew || !expectedFileName.equals(logFileName);
		if (fileIsNew) {	
			// log file has changed or does not exist.
			File outputDirectory = new File(logDirectory);
			// An uncreatable, non-directory or unwritable log directory prints a message to
			// standard output and ends the JVM with status 1.
			if (!outputDirectory.exists()) {
				try {
					outputDirectory.mkdirs();
				} catch (SecurityException hs) {
					// ignore; the directory is checked again below
				}
				if (!outputDirectory.exists()) {
					try {
						String errMsg = Resources.getWithExceptions(
							"ECSSDK_MSGFMT_LOG_DIR_CREATE_ERROR",
							logDirectory);
						System.out.println(errMsg);
					} catch (ResourceNotFoundException e) {
						System.out.println(e.getMessage());
					};
					System.exit(1);
				}
			}
			if (!outputDirectory.isDirectory()) {
				try {
					String errMsg = Resources.getWithExceptions(
						"ECSSDK_MSGFMT_LOG_DIR_IS_FILE",
						logDirectory);
					System.out.println(errMsg);
				} catch (ResourceNotFoundException e) {
					System.out.println(e.getMessage());
				}
				System.exit(1);
			}
			if (!outputDirectory.canWrite()) {
				try {
					String errMsg = Resources.getWithExceptions(
						"ECSSDK_MSGFMT_LOG_DIR_WRITE_ERROR",
						logDirectory);
					System.out.println(errMsg);
				} catch (ResourceNotFoundException e) {
					System.out.println(e.getMessage());
				}
				System.exit(1);
			}
			// Deleting (files minus limit plus one) leaves room for the file about to be opened.
			// Example: a limit of 5 with 7 matching files deletes the first 3 in sorted order,
			// leaving 4 plus the new one. When appending, the expected file is skipped but still
			// counted.
			if (maximumNumberLogFiles > 0) {
				String[] filesFound = outputDirectory.list(
					new LogFileNameFilter(fileNamePrefix));
				// File.list returns null on an I/O error; this is treated as no files.
				if (filesFound == null) {
					filesFound = new String[0];
				}
				// sort the list found into ascending order (Earliest dates
				// are at the start of the list)
				Sorter.sort(filesFound);
				int numberFiles = filesFound.length;
				int numberToDelete = (numberFiles - maximumNumberLogFiles) + 1;
				int fileCount = 0;
				while (fileCount < filesFound.length && numberToDelete > 0) {
					if (openForAppend && filesFound[fileCount]
						.equalsIgnoreCase(expectedFileName)) {
						// keep the file that is about to be appended to
					} else {
						File delFile = new File(logDirectory,
							filesFound[fileCount]);
						// The delete result is not checked, and the count drops even when a file
						// stays.
						delFile.delete();
						numberToDelete--;
					}
					fileCount++;
				}
			}
			try {
				if (logWriter != null) {
					logWriter.close();
				}
				File outputFile = new File(logDirectory, expectedFileName);
				// Set before opening, so an IOException message names the file that failed to
				// open.
				logFileName = expectedFileName;
				logFilePath = outputFile.getPath();
				FileOutputStream fos = 
					new FileOutputStream(logFilePath, openForAppend);
				Writer fosw;
				if (unicodeFlag) {
					fosw = new UnicodeCapableOutputStreamWriter(fos, 1);
				} else {
					// Without unicodeFlag the platform default charset is used.
					fosw = new OutputStreamWriter(fos);
				}
				logWriter = new PrintWriter(fosw);
			} catch (IOException ioe) {
				try {
					String errMsg = Resources.getWithExceptions(
						"ECSSDK_MSGFMT_LOG_FILE_OPEN_ERROR",
						logFileName);
					System.out.println(errMsg);
				} catch (ResourceNotFoundException e1) {
					System.out.println(e1.getMessage());
				}
				System.exit(1);
			}
		}
		// display the formatted message to the log file
		logWriter.println(messageText);
		if (throwable != null) {
			throwable.printStackTrace(logWriter);
			Throwable originalThrowable = null;
			// The original cause comes from EnhancedException, or from any public no-argument
			// getOriginalException found reflectively. A missing method or a non-Throwable result
			// is ignored.
			if (throwable instanceof EnhancedException) {
				originalThrowable = 
					((EnhancedException)throwable).getOriginalException();
			} else {
				try {
					Method getOrigExcMtd = throwable.getClass().getMethod(
						"getOriginalException");
					Object o = getOrigExcMtd.invoke(throwable);
					originalThrowable = (Throwable)o;
				} catch (ThreadDeath h) {
					throw h;
				} catch (Throwable ex) {
					// no usable getOriginalException method; nothing to add
				}
			}
			// Printed only when it differs from the logged throwable. A missing label resource
			// ends the JVM.
			if (originalThrowable != null && originalThrowable != throwable) {
				try {
					String errWord = Resources
						.getWithExceptions(
						"ECSSDK_LABEL_ERRTYPE_ERROR");
					String excWord = Resources
						.getWithExceptions(
						"ECSSDK_LABEL_ERRTYPE_EXCEPTION");
					String errTypename1 = errWord;
					if (! (throwable instanceof Error)) {
						errTypename1 = excWord;
					}
					String errTypename2 = errWord;
					if (! (originalThrowable instanceof Error)) {
						errTypename2 = excWord;
					}
					msgText = Resources
						.getWithExceptions(
						"ECSSDK_MSGFMT_LOG_RETHROWN_EXCEPTION", errTypename1,
						errTypename2);
					messageText =
						LogMessageFormatter
							.formatMessage(
							dateTimeFormat, now.getTime(),
							severity, msgText);
					logWriter.println(messageText);
					originalThrowable.printStackTrace(logWriter);
				} catch (ResourceNotFoundException e2) {
					System.out.println(e2.getMessage());
					System.exit(1);
				}
			}
		}
		// Flushed after each message so the file is current if the process exits.
		logWriter.flush();
		// Cleared only after a message is written, which is what fixes the PROCESS stamp.
		firstMessage = false;
	}

	/**
	 * Returns the trace level for {@link LogHandler#SEV_TRACE} 
	 * messages, or 0 for all other messages.
	 * @return int the trace level
	 */
	public final int getTraceLevel() {
		return traceLevel;
	}

	/**
	 * Sets the trace level for {@link LogHandler#SEV_TRACE} 
	 * messages, or 0 for all other messages.
	 * @param traceLevel the trace level to set.
	 */
	public final void setTraceLevel(int traceLevel) {
		this.traceLevel = traceLevel;
	}

	/**
	 * Returns true if the handler will generate Unicode log messages.
	 * 
	 * @return boolean whether Unicode is used in log messages
	 */
	public final boolean getUnicodeFlag() {
		return unicodeFlag;
	}

	/**
	 * Sets whether the handler will generate Unicode log messages.
	 * If false, messages may be limited to Latin ASCII characters.
	 * 
	 * @param unicodeFlag true to use Unicode, false to use Latin ASCII
	 */
	public final void setUnicodeFlag(boolean unicodeFlag) {
		this.unicodeFlag = unicodeFlag;
	}

	/**
	 * Returns the full path name of the current log file.
	 * 
	 * @return the full path name of the current log file
	 */
	public final String getLogFilePath() {
		return logFilePath;
	}

	/**
	 * Returns the name of the current log file.
	 * 
	 * @return the name of the current log file
	 */
	public final String getLogFileName() {
		return logFileName;
	}

	/**
	 * Returns true iff the handler is currently handling messages of the
	 * given severity.
	 * 
	 * @param severity the severity to check
	 * @return true iff the severity is currently being handled
	 */
	public final boolean getLoggingForMessageSeverity(int severity) {
		boolean result = false;
		switch (severity) {
		case 0: // abort
			result = abortEnabled;
			break;
		case 1: // error
			result = errorEnabled;
			break;
		case 2: // warn
			result = warnEnabled;
			break;
		case 3: // info
			result = infoEnabled;
			break;
		case 4: // trace
			result = traceEnabled;
			break;
		}
		return result;
	}

	/**
	 * Sets whether the handler is currently handling messages of the
	 * given severity.  Note that trace messages are not output unless
	 * their level is less thab or equal to the current trace threshhold.
	 * 
	 * @param severity the severity to consider
	 * @param enabled true if the severity should be handled
	 */
	public final void setLoggingForMessageSeverity(
			int severity, boolean enabled) {
		switch (severity) {
		case 0: // abort
			abortEnabled = enabled;
			break;
		case 1: // error
			errorEnabled = enabled;
			break;
		case 2: // warn
			warnEnabled = enabled;
			break;
		case 3: // info
			infoEnabled = enabled;
			break;
		case 4: // trace
			traceEnabled = enabled;
			break;
		}
	}

}
