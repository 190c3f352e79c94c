/*
 * Runs one pass of a Connection's input processing on its own daemon thread. runThread passes the
 * stored ParsedInput to processInputBuffer with requestsOnly false, and any exception it throws
 * ends with the connection closed.
 */
package au.com.velvaza.ecssdk.socket;

import au.com.velvaza.ecssdk.input.FatalInputHandlingException;
import au.com.velvaza.ecssdk.input.ParsedInput;
import au.com.velvaza.ecssdk.log.Log;
import au.com.velvaza.ecssdk.thread.EnhancedThread;
import au.com.velvaza.ecssdk.util.Converter;

/**
    A Thread that calls a {@code Connection} to process input.
**/
public final class ConnectionProcessingThread
  extends EnhancedThread
{
  private static int threadCounter = 0;

  private Connection connection;
  private ParsedInput parsedInput;

/**
    Processes the {@code Connection}.
**/
  public final void runThread()
  {
    try
    {
      connection.processInputBuffer(parsedInput, false);
    }
    catch(Exception e)
    {
      // Closing and fatal-input exceptions close the connection without logging; any other
      // exception is logged as a processing error first.
      if(e instanceof ConnectionClosingException || e instanceof FatalInputHandlingException)
      {
        connection.close();
      }
      else
      {
        Log.error("!ECSSDK_MSGFMT_SOCKET_PROCESSING_ERROR");
        connection.close();
      }
    }
  }


// Constructor
  public ConnectionProcessingThread(Connection connection, ParsedInput parsedInput)
  {
    // The thread name carries a sequence number from getNextThreadNumber, so the first thread gets
    // 1, the next 2.
    super("!ECSSDK_THREAD_NAME_CONNECTION_PROCESSING", Converter.integerToString(getNextThreadNumber()));
    this.setDaemon(true);
    this.connection = connection;
    this.parsedInput = parsedInput;
  }


// Static Thread Number Hack
  private static final synchronized int getNextThreadNumber()
  {
    // Synchronized so two threads built at once never get the same number.
    threadCounter ++ ;
    return threadCounter;
  }

}
