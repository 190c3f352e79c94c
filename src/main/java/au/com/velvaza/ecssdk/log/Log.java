/*
 * Static logging hub: every abort, error, warn, info and trace overload folds its arguments into
 * one core method per severity, which may swap a '!'-prefixed resource key for text from Resources
 * and then calls the private log method. log counts abort, error, warn and info messages and,
 * holding one shared lock, hands each message to every registered LogHandler whose handled types
 * include the message's type. Handlers sit in an array that addHandler and removeHandler replace
 * rather than edit. With no handler registered nothing is counted: abort and error print to
 * standard output, and warn, info and trace are dropped. abort then calls the optional
 * LogAbortHandler and ends the JVM with status 1.
 */
package au.com.velvaza.ecssdk.log;

import au.com.velvaza.ecssdk.resource.Resources;

/**
 * All state is static and shared by every thread; the counters, the handler array and its flag
 * change only while lock is held.
 */
public final class Log {
  
  /**
   * Message types, passed as the leading int of the typed overloads and matched against each
   * handler's handled types.
   */
  public static final int TYPE_BACKUP = -1;
  public static final int TYPE_BACKUP_PROGRESS = -2;
  
  /**
   * Severity codes handed to handlers as messageId; abort, error, warn, info and trace pass these
   * values (0 to 4) to log, which uses them to choose a counter.
   */
  public static final int ABORT_MSG = 0;
  public static final int ERROR_MSG = 1;
  public static final int WARN_MSG = 2;
  public static final int INFO_MSG = 3;
  public static final int TRACE_MSG = 4;
  
  /**
   * Bumped only inside log, so a message sent while no handler is registered, or sent from inside
   * a handler, is not counted.
   */
  private static int abortCount = 0;
  /**
   * Public and written without the lock; when non-null, abort calls it after reporting and before
   * System.exit.
   */
  public static LogAbortHandler abortHandler_ = null;
  /**
   * Milliseconds since the epoch at class load or at the last resetCounts.
   */
  private static long countStartTime = System.currentTimeMillis();

  private static int errorCount = 0;
  /**
   * log holds this monitor for the whole handler loop, so handlers see one message at a time and
   * every other logging thread waits until a slow handler finishes.
   */
  private static Object lock = new Object();
  /**
   * Starts empty, so hasHandlers stays false until the first addHandler.
   */
  private static LogHandler[] handlers = new LogHandler[0];
  /**
   * Read by every core method without the lock, to skip log when nothing is registered.
   */
  private static boolean hasHandlers = false;
  private static int infoCount = 0;
  /**
   * Because the lock is held for the whole dispatch, only the dispatching thread can see this
   * true; that happens when a handler itself calls Log, and the nested message is dropped instead
   * of recursing.
   */
  private static boolean logging = false;

  /**
   * Overloads with no type argument pass the literal 0. A fresh LogHandler's type array holds one
   * 0, so it receives these messages until its types are changed.
   */
  public static final int TYPE_UNSPECIFIED = 0;

  private static int warnCount = 0;

  /**
   * No leading int means type 0. Extra Strings become resource-substitution arguments, and a
   * trailing Throwable is passed through.
   */
  public static final void abort(String paramString) {
    abort(0, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  /**
   * The extra strings only matter when the message is a '!' key; for plain text they are never
   * used.
   */
  public static final void abort(String paramString1, String paramString2) {
    abort(0, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void abort(String paramString1, String paramString2, String paramString3) {
    abort(0, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  /**
   * A String[] is used as the substitution array itself, without wrapping.
   */
  public static final void abort(String paramString, String[] paramArrayOfString) {
    abort(0, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  public static final void abort(String paramString, Throwable paramThrowable) {
    abort(0, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void abort(String paramString1, String paramString2, Throwable paramThrowable) {
    abort(0, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void abort(String paramString1, String paramString2, String paramString3, Throwable paramThrowable) {
    abort(0, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, null);
  }

  public static final void abort(String paramString, String[] paramArrayOfString, Throwable paramThrowable) {
    abort(0, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }
  

  /**
   * A leading int is the message type. A trailing Object[] reaches handlers unchanged as params
   * and plays no part in resource substitution.
   */
  public static final void abort(int paramInt1, String paramString) {
    abort(paramInt1, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2) {
    abort(paramInt1, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, String paramString3) {
    abort(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  public static final void abort(int paramInt1, String paramString, String[] paramArrayOfString) {
    abort(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  /**
   * Unlike the String[] form, this Object[] goes to handlers as params; a '!' key here is resolved
   * with no substitution arguments.
   */
  public static final void abort(int paramInt1, String paramString, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString, (Object[]) null, (Throwable) null, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString1, new Object[] { paramString2 }, null, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, String paramString3, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString, String[] paramArrayOfString, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString, Throwable paramThrowable) {
    abort(paramInt1, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, Throwable paramThrowable) {
    abort(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, String paramString3, Throwable paramThrowable) {
    abort(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, null);
  }

  public static final void abort(int paramInt1, String paramString, String[] paramArrayOfString, Throwable paramThrowable) {
    abort(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }

  public static final void abort(int paramInt1, String paramString, Throwable paramThrowable, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString, (Object[]) null, paramThrowable, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, Throwable paramThrowable, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString1, String paramString2, String paramString3, Throwable paramThrowable, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, paramArrayOfObject);
  }

  public static final void abort(int paramInt1, String paramString, String[] paramArrayOfString, Throwable paramThrowable, Object[] paramArrayOfObject) {
    abort(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, paramArrayOfObject);
  }

  /**
   * Core abort path: resolves the text, reports it, notifies the abort handler and then
   * terminates, so it does not return normally.
   */
  public static final void abort(int paramInt1, String paramString, Object[] paramArrayOfObject1, Throwable paramThrowable, Object[] paramArrayOfObject2) {
    // "!disk.full" with arguments {"C"} becomes Resources.get("disk.full", {"C"}). A lone "!"
    // stays as text because the length must exceed 1, and a null message throws
    // NullPointerException here.
    if ((paramString.length() > 1) && (paramString.charAt(0) == '!')) {
      paramString = Resources.get(paramString.substring(1), paramArrayOfObject1);
    }
    // abort and error fall back to standard output when no handler is registered; the other
    // severities do not.
    if (hasHandlers) {
      log(paramInt1, 0, 0, paramString, paramThrowable, paramArrayOfObject2);
    } else {
      System.out.println("ABORT: " + paramString);
      if (paramThrowable != null) {
        paramThrowable.printStackTrace();
      }
    }
    // Gets the resolved text, not the '!' key. An unchecked exception thrown from it propagates,
    // and System.exit is not reached.
    if (abortHandler_ != null) {
      abortHandler_.handleAbort(paramString, paramThrowable, paramArrayOfObject2);
    }
    // Exit status is 1 for every abort, whether or not anything was logged.
    System.exit(1);
  }

  /**
   * Arguments map as in the abort overloads: no leading int means type 0, extra Strings fill a '!'
   * resource, and a trailing Object[] goes to handlers.
   */
  public static final void error(String paramString) {
    error(0, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  public static final void error(String paramString1, String paramString2) {
    error(0, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void error(String paramString1, String paramString2, String paramString3) {
    error(0, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  public static final void error(String paramString, String[] paramArrayOfString) {
    error(0, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  public static final void error(String paramString, Throwable paramThrowable) {
    error(0, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void error(String paramString1, String paramString2, Throwable paramThrowable) {
    error(0, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void error(String paramString1, String paramString2, String paramString3, Throwable paramThrowable) {
    error(0, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, null);
  }

  public static final void error(String paramString, String[] paramArrayOfString, Throwable paramThrowable) {
    error(0, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }

  public static final void error(int paramInt1, String paramString) {
    error(paramInt1, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2) {
    error(paramInt1, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2, String paramString3) {
    error(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  public static final void error(int paramInt1, String paramString, String[] paramArrayOfString) {
    error(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  public static final void error(int paramInt1, String paramString, Object[] paramArrayOfObject) {
    error(paramInt1, paramString, (Object[]) null, (Throwable) null, paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2, Object[] paramArrayOfObject) {
    error(paramInt1, paramString1, new Object[] { paramString2 }, null, paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2, String paramString3,
      Object[] paramArrayOfObject) {
    error(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null,
        paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString, String[] paramArrayOfString,
      Object[] paramArrayOfObject) {
    error(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString, Throwable paramThrowable) {
    error(paramInt1, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2,
      Throwable paramThrowable) {
    error(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2,
      String paramString3, Throwable paramThrowable) {
    error(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable,
        null);
  }

  public static final void error(int paramInt1, String paramString, String[] paramArrayOfString,
      Throwable paramThrowable) {
    error(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }

  public static final void error(int paramInt1, String paramString, Throwable paramThrowable,
      Object[] paramArrayOfObject) {
    error(paramInt1, paramString, (Object[]) null, paramThrowable, paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2,
      Throwable paramThrowable, Object[] paramArrayOfObject) {
    error(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable,
        paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString1, String paramString2,
      String paramString3, Throwable paramThrowable, Object[] paramArrayOfObject) {
    error(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable,
        paramArrayOfObject);
  }

  public static final void error(int paramInt1, String paramString, String[] paramArrayOfString,
      Throwable paramThrowable, Object[] paramArrayOfObject) {
    error(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, paramArrayOfObject);
  }

  /**
   * Same resolution and fallback as abort, but it returns to the caller.
   */
  public static final void error(int paramInt1, String paramString, Object[] paramArrayOfObject1,
      Throwable paramThrowable, Object[] paramArrayOfObject2) {
    if ((paramString.length() > 1) && (paramString.charAt(0) == '!')) {
      paramString = Resources.get(paramString.substring(1), paramArrayOfObject1);
    }
    if (hasHandlers) {
      // Severity 1 makes log bump errorCount.
      log(paramInt1, 1, 0, paramString, paramThrowable, paramArrayOfObject2);
    } else {
      // The message is printed here but not counted, because counting happens only in log.
      System.out.println("ERROR: " + paramString);
      if (paramThrowable != null) {
        paramThrowable.printStackTrace();
      }
    }
  }

  /**
   * Counter reads take no lock. The values cover messages sent through log since
   * getCountStartDateTime.
   */
  public static final int getAbortCount() {
    return abortCount;
  }

  public static final long getCountStartDateTime() {
    return countStartTime;
  }

  public static final int getErrorCount() {
    return errorCount;
  }

  /**
   * Counts registrations, so a handler that was added twice counts twice.
   */
  public static final int getHandlerCount() {
    return handlers.length;
  }

  public static final int getInfoCount() {
    return infoCount;
  }

  public static final int getWarnCount() {
    return warnCount;
  }

  /**
   * Sets the four counters to zero and the count start time to now.
   */
  public static final void resetCounts() {
    // Holding the lock makes the reset atomic with respect to log: a concurrent message is counted
    // either wholly before the reset or against the new start time.
    synchronized (lock) {
      abortCount = 0;
      errorCount = 0;
      infoCount = 0;
      warnCount = 0;
      countStartTime = System.currentTimeMillis();
    }
  }

  /**
   * info has no Throwable variant; otherwise arguments map as in error.
   */
  public static final void info(String paramString) {
    info(0, paramString, (Object[]) null, (Object[]) null);
  }

  public static final void info(String paramString1, String paramString2) {
    info(0, paramString1, new Object[] { paramString2 }, null);
  }

  public static final void info(String paramString1, String paramString2, String paramString3) {
    info(0, paramString1, new Object[] { paramString2, paramString3 }, null);
  }

  public static final void info(String paramString, String[] paramArrayOfString) {
    info(0, paramString, (Object[]) paramArrayOfString, (Object[]) null);
  }

  public static final void info(int paramInt, String paramString) {
    info(paramInt, paramString, (Object[]) null, (Object[]) null);
  }

  public static final void info(int paramInt, String paramString1, String paramString2) {
    info(paramInt, paramString1, new Object[] { paramString2 }, null);
  }

  public static final void info(int paramInt, String paramString1, String paramString2, String paramString3) {
    info(paramInt, paramString1, new Object[] { paramString2, paramString3 }, null);
  }

  public static final void info(int paramInt, String paramString, String[] paramArrayOfString) {
    info(paramInt, paramString, (Object[]) paramArrayOfString, (Object[]) null);
  }

  public static final void info(int paramInt, String paramString, Object[] paramArrayOfObject) {
    info(paramInt, paramString, (Object[]) null, paramArrayOfObject);
  }

  public static final void info(int paramInt, String paramString1, String paramString2, Object[] paramArrayOfObject) {
    info(paramInt, paramString1, new Object[] { paramString2 }, paramArrayOfObject);
  }

  public static final void info(int paramInt, String paramString1, String paramString2, String paramString3,
      Object[] paramArrayOfObject) {
    info(paramInt, paramString1, new Object[] { paramString2, paramString3 }, paramArrayOfObject);
  }

  public static final void info(int paramInt, String paramString, String[] paramArrayOfString,
      Object[] paramArrayOfObject) {
    info(paramInt, paramString, (Object[]) paramArrayOfString, paramArrayOfObject);
  }

  /**
   * There is no standard-output fallback, so with no handlers an info message is neither shown nor
   * counted.
   */
  public static final void info(int paramInt, String paramString, Object[] paramArrayOfObject1,
      Object[] paramArrayOfObject2) {
    if ((paramString.length() > 1) && (paramString.charAt(0) == '!')) {
      paramString = Resources.get(paramString.substring(1), paramArrayOfObject1);
    }
    if (hasHandlers) {
      // The throwable is always null for info; severity 3 bumps infoCount.
      log(paramInt, 3, 0, paramString, null, paramArrayOfObject2);
    }
  }

  /**
   * paramInt1 is the message type, paramInt2 the severity (0 abort up to 4 trace), and paramInt3
   * the trace level, or 0 for the other severities.
   */
  private static final void log(int paramInt1, int paramInt2, int paramInt3, String paramString,
      Throwable paramThrowable, Object[] paramArrayOfObject) {
    synchronized (lock) {
      // Java monitors are re-entrant, so a handler that logs re-enters this block on the same
      // thread and returns here before counting.
      if (logging) {
        return;
      }
      logging = true;
      // Severity 4 matches no case, so trace is never counted. Counting happens before type
      // filtering, so a message still counts when no handler accepts its type.
      switch (paramInt2) {
      case 1:
        errorCount += 1;
        break;
      case 2:
        warnCount += 1;
        break;
      case 3:
        infoCount += 1;
        break;
      case 0:
        abortCount += 1;
      }
      try {
        // The catch sits outside the loop, so an exception from one handler skips the handlers
        // after it for this message.
        for (int i = 0; i < handlers.length; i++) {
          if (handlers[i].handlesMessageType(paramInt1)) {
            handlers[i].handleLogMessage(paramInt1, paramInt2, paramInt3, paramString, paramThrowable,
                paramArrayOfObject);
          }
        }
      } catch (Exception e) {
        // a failing handler must not disturb the caller
      } finally {
        // Reset in finally so that an Error thrown by a handler cannot leave the flag true and
        // silence every later message.
        logging = false;
      }
    }
  }

  /**
   * The single int is the trace level; the type is 0 and the text empty.
   */
  public static final void trace(int paramInt) {
    trace(0, paramInt, "", (Object[]) null, (Object[]) null);
  }

  /**
   * With two leading ints, the first is the type and the second the trace level.
   */
  public static final void trace(int paramInt1, int paramInt2, Object[] paramArrayOfObject) {
    trace(paramInt1, paramInt2, "", (Object[]) null, paramArrayOfObject);
  }

  /**
   * When a String follows one int directly, that int is the trace level, not the type; the type is
   * 0.
   */
  public static final void trace(int paramInt1, String paramString) {
    trace(0, paramInt1, paramString, (Object[]) null, (Object[]) null);
  }

  public static final void trace(int paramInt1, String paramString1, String paramString2) {
    trace(0, paramInt1, paramString1, new Object[] { paramString2 }, null);
  }

  public static final void trace(int paramInt1, String paramString1, String paramString2, String paramString3) {
    trace(0, paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null);
  }

  public static final void trace(int paramInt1, String paramString, String[] paramArrayOfString) {
    trace(0, paramInt1, paramString, (Object[]) paramArrayOfString, (Object[]) null);
  }

  public static final void trace(int paramInt1, int paramInt2) {
    trace(paramInt1, paramInt2, "", (Object[]) null, (Object[]) null);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString) {
    trace(paramInt1, paramInt2, paramString, (Object[]) null, (Object[]) null);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString1, String paramString2) {
    trace(paramInt1, paramInt2, paramString1, new Object[] { paramString2 }, null);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString1, String paramString2,
      String paramString3) {
    trace(paramInt1, paramInt2, paramString1, new Object[] { paramString2, paramString3 }, null);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString, String[] paramArrayOfString) {
    trace(paramInt1, paramInt2, paramString, (Object[]) paramArrayOfString, (Object[]) null);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString, Object[] paramArrayOfObject) {
    trace(paramInt1, paramInt2, paramString, (Object[]) null, paramArrayOfObject);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString1, String[] paramArrayOfString,
      Object[] paramArrayOfObject) {
    trace(paramInt1, paramInt2, paramString1, (Object[]) paramArrayOfString, paramArrayOfObject);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString1, String paramString2,
      Object[] paramArrayOfObject) {
    trace(paramInt1, paramInt2, paramString1, new Object[] { paramString2 }, paramArrayOfObject);
  }

  public static final void trace(int paramInt1, int paramInt2, String paramString1, String paramString2,
      String paramString3, Object[] paramArrayOfObject) {
    trace(paramInt1, paramInt2, paramString1, new Object[] { paramString2, paramString3 }, paramArrayOfObject);
  }

  /**
   * The trace level reaches handlers as messageNumber, and the severity is always 4.
   */
  public static final void trace(int paramInt1, int paramInt2, String paramString, Object[] paramArrayOfObject1,
      Object[] paramArrayOfObject2) {
    // The empty text from the overloads without a String fails the length test, so no lookup
    // happens.
    if ((paramString.length() > 1) && (paramString.charAt(0) == '!')) {
      paramString = Resources.get(paramString.substring(1), paramArrayOfObject1);
    }
    // Neither a fallback nor a counter exists for trace, so nothing happens without handlers.
    if (hasHandlers) {
      log(paramInt1, 4, paramInt2, paramString, null, paramArrayOfObject2);
    }
  }

  /**
   * Append by copying into a one-longer array that is published only after it is filled.
   * Duplicates are not checked, so adding a handler twice delivers each message to it twice.
   */
  public static final void addHandler(LogHandler paramLogHandler) {
    synchronized (lock) {
      LogHandler[] arrayOfLogHandler = new LogHandler[handlers.length + 1];
      for (int i = 0; i < handlers.length; i++) {
        arrayOfLogHandler[i] = handlers[i];
      }
      arrayOfLogHandler[handlers.length] = paramLogHandler;
      handlers = arrayOfLogHandler;
      hasHandlers = true;
    }
  }

  /**
   * Builds a one-shorter array that skips the first entry identical (==) to the argument; if
   * nothing matches, the copy runs out of room and the list is left as it was.
   */
  public static final void removeHandler(LogHandler paramLogHandler) {
    int j;
    int i;
    synchronized (lock) {
      int k = handlers.length;
      // On an empty list this is empty and the loop does not run, so the list stays empty and the
      // flag turns false.
      LogHandler[] localLogHandlers = new LogHandler[Math.max(handlers.length - 1, 0)];
      for (j = 0, i = 0; j < k; j++) {
        // j == i holds only until the first skip, so later duplicates are kept. Removing B from
        // [A,B,C] copies A to 0, skips B and copies C to 1, giving [A,C]; removing A from [A,A]
        // gives [A].
        if ((j == i) && (handlers[j] == paramLogHandler)) {
          continue;
        }
        // Only reachable when no earlier entry was skipped. Removing C from [A,B] copies A, then
        // at B finds i=1 equal to the new length and returns.
        if (i >= localLogHandlers.length) {
          // handler is not registered: leave the list unchanged
          return;
        }
        localLogHandlers[i] = handlers[j];
        i++;
      }
      handlers = localLogHandlers;
      // Clears the fast-path flag when the last handler is removed.
      hasHandlers = handlers.length > 0;
    }
  }

  /**
   * Replaces any earlier callback without taking the lock; null turns it off, so abort only
   * reports and exits.
   */
  public static final void setAbortHandler(LogAbortHandler paramLogAbortHandler) {
    abortHandler_ = paramLogAbortHandler;
  }

  /**
   * Arguments map as in error: no leading int means type 0, and extra Strings fill a '!' resource.
   */
  public static final void warn(String paramString) {
    warn(0, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  public static final void warn(String paramString1, String paramString2) {
    warn(0, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void warn(String paramString1, String paramString2, String paramString3) {
    warn(0, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  public static final void warn(String paramString, String[] paramArrayOfString) {
    warn(0, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  public static final void warn(String paramString, Throwable paramThrowable) {
    warn(0, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void warn(String paramString1, String paramString2, Throwable paramThrowable) {
    warn(0, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void warn(String paramString1, String paramString2, String paramString3, Throwable paramThrowable) {
    warn(0, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, null);
  }

  public static final void warn(String paramString, String[] paramArrayOfString, Throwable paramThrowable) {
    warn(0, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }

  public static final void warn(int paramInt1, String paramString) {
    warn(paramInt1, paramString, (Object[]) null, (Throwable) null, (Object[]) null);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2) {
    warn(paramInt1, paramString1, new Object[] { paramString2 }, null, null);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, String paramString3) {
    warn(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null, null);
  }

  public static final void warn(int paramInt1, String paramString, String[] paramArrayOfString) {
    warn(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, (Object[]) null);
  }

  public static final void warn(int paramInt1, String paramString, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString, (Object[]) null, (Throwable) null, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString1, new Object[] { paramString2 }, null, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, String paramString3,
      Object[] paramArrayOfObject) {
    warn(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, null,
        paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString, String[] paramArrayOfString,
      Object[] paramArrayOfObject) {
    warn(paramInt1, paramString, (Object[]) paramArrayOfString, (Throwable) null, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString, Throwable paramThrowable) {
    warn(paramInt1, paramString, (Object[]) null, paramThrowable, (Object[]) null);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, Throwable paramThrowable) {
    warn(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable, null);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, String paramString3,
      Throwable paramThrowable) {
    warn(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, null);
  }

  public static final void warn(int paramInt1, String paramString, String[] paramArrayOfString, Throwable paramThrowable) {
    warn(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, (Object[]) null);
  }

  public static final void warn(int paramInt1, String paramString, Throwable paramThrowable, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString, (Object[]) null, paramThrowable, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, Throwable paramThrowable, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString1, new Object[] { paramString2 }, paramThrowable, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString1, String paramString2, String paramString3, Throwable paramThrowable, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString1, new Object[] { paramString2, paramString3 }, paramThrowable, paramArrayOfObject);
  }

  public static final void warn(int paramInt1, String paramString, String[] paramArrayOfString, Throwable paramThrowable, Object[] paramArrayOfObject) {
    warn(paramInt1, paramString, (Object[]) paramArrayOfString, paramThrowable, paramArrayOfObject);
  }

  /**
   * Like error, but with no standard-output fallback: without handlers a warning is neither shown
   * nor counted.
   */
  public static final void warn(int paramInt1, String paramString, Object[] paramArrayOfObject1, Throwable paramThrowable, Object[] paramArrayOfObject2) {
    if ((paramString.length() > 1) && (paramString.charAt(0) == '!')) {
      paramString = Resources.get(paramString.substring(1), paramArrayOfObject1);
    }
    if (hasHandlers) {
      // Severity 2 makes log bump warnCount.
      log(paramInt1, 2, 0, paramString, paramThrowable, paramArrayOfObject2);
    }
  }

}
