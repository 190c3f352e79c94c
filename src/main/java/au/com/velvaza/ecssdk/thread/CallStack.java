/*
 * Builds an array of CallStackEntry objects for the caller's stack from a fresh Exception created
 * at the public entry point. The reflective path reads the exception's stack-trace elements and
 * keeps their line numbers. If that path yields null, the same exception is printed to text and
 * parsed, and those entries get line number -1. Both paths drop frames whose class is CallStack
 * itself, and each turns any failure other than ThreadDeath into a null result.
 */
package au.com.velvaza.ecssdk.thread;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Provides operations for acquisition of a Java thread's current call stack.
 */
public final class CallStack
{
//  ----------------------------------------------------------------------------
//  Returns an instance of CallStackEntry for each frame of the current call
//  stack, excluding frames of this class.
//
//  If the call stack cannot be reconstructed from information contained in an
//  exception, then this method returns null.
//  ----------------------------------------------------------------------------
  public static final CallStackEntry[] getCallStackEntries()
  {
    // The exception is created here, so its first frame is this method; both paths rely on
    // discarding that frame.
    Exception exception = new  Exception();
    CallStackEntry[] csms = getCallStackEntriesTheCleanWay(exception);

    // The clean path returns null both on failure and when the runtime reports no stack elements,
    // so either case falls back to text parsing; a null result means neither path worked.
    if (csms == null)
      csms = getCallStackEntriesTheDirtyWay(exception);

    return csms;
  }

//  ----------------------------------------------------------------------------
//  Attempts to find get call stack entries by reading a stack trace.
//  ----------------------------------------------------------------------------
  private static final CallStackEntry[] getCallStackEntriesTheDirtyWay(Exception exception)
  {
    try
    {
      StringWriter   stringWriter;
      PrintWriter  printWriter;
      String     stackTrace;


      stringWriter = new StringWriter();
      printWriter = new PrintWriter(stringWriter, true);

      exception.printStackTrace(printWriter);
      stackTrace = stringWriter.getBuffer().toString();

      StringReader   stringReader;
      BufferedReader bufferedReader;
      Vector<CallStackEntry> entryVector;
      int entryIndex;
      String line;

      stringReader = new StringReader(stackTrace);
      bufferedReader = new BufferedReader(stringReader);

      entryVector = new Vector<CallStackEntry>();
      entryIndex = 0;

      while ((line = bufferedReader.readLine()) != null)
      {
        int leftParenOffset;
        String mClassAndName;

        // Cutting at the last '(' drops the file and line part, so "\tat
        // com.x.Foo.bar(Foo.java:10)" becomes "\tat com.x.Foo.bar"; trimming and removing "at "
        // then leaves "com.x.Foo.bar".
        leftParenOffset = line.lastIndexOf('(');
        if (leftParenOffset >= 0)
          line = line.substring(0, leftParenOffset);

        mClassAndName = line.trim();

        if (mClassAndName.startsWith("at "))
          mClassAndName = mClassAndName.substring(2).trim();

        int lineDelimiterOffset;
        String fullClassName;
        String className;
        String methodName;

        lineDelimiterOffset = mClassAndName.lastIndexOf('.');

        // Lines with no '.', or with '.' as their last character, cannot be split into class and
        // method and are not counted.
        if (
            (lineDelimiterOffset >= 0)
            &&
            (lineDelimiterOffset != mClassAndName.length() - 1)
           )
        {
          // The first two countable lines are the header line naming the exception class and the
          // frame of getCallStackEntries, so entries are taken only from the third.
          if (++entryIndex > 2)
          {
            // The last '.' separates class from method: "com.x.Foo.bar" gives class "com.x.Foo"
            // and method "bar", and the split below then gives className "Foo".
            fullClassName = mClassAndName.substring(0, lineDelimiterOffset);
            methodName = mClassAndName.substring(lineDelimiterOffset + 1);
            // '/' and '\\' are normalised to '.' so that the comparison with the CallStack name
            // and the package split work on dotted names.
            fullClassName = fullClassName.replace('/', '.');
            fullClassName = fullClassName.replace('\\', '.');

            if (!fullClassName.equals("au.com.velvaza.ecssdk.thread.CallStack"))
            {
              lineDelimiterOffset = fullClassName.lastIndexOf('.');

              if (lineDelimiterOffset < 0)

                // There is no package prefix.

                className = fullClassName;
              else
              {
                if (lineDelimiterOffset == fullClassName.length() - 1)
                {
                  // Somehow, the line delimiter is at the end of the text.
                  // Strip the trailing delimiter.

                  className = fullClassName.substring(0, lineDelimiterOffset);
                  fullClassName = className;
                }
                else

                  // Strip the the package name prefix.

                  className = fullClassName.substring(lineDelimiterOffset + 1);
              }

              // Text parsing recovers no line numbers, so -1 is stored, the value CallStackEntry
              // documents as unknown.
              entryVector.addElement(new CallStackEntry(fullClassName, className, methodName, -1));
            }
          }
        }
      }

      CallStackEntry[] entries;

      entries = new CallStackEntry[entryVector.size()];
      entryVector.copyInto(entries);

      return entries;
    }
    catch (ThreadDeath e)
    {
      // ThreadDeath is rethrown so a thread being stopped still terminates; any other Throwable
      // raised while parsing yields null.
      throw e;
    }
    catch (Throwable t)
    {
      return null;
    }
  }

//  ----------------------------------------------------------------------------
//  Attempts to find get call stack entries by using supported runtime services.
//  ----------------------------------------------------------------------------
  private static final CallStackEntry[] getCallStackEntriesTheCleanWay(Exception exception)
  {
    try
    {
      // getStackTrace is looked up by reflection, so a runtime without it throws here, the
      // exception is caught below, and the caller falls back to the text path.
      Method elementsMethod = exception.getClass().getMethod("getStackTrace", (Class[])null);
      Object[] elements;

      elements = (Object[])elementsMethod.invoke(exception, (Object[])null);
      if ((elements == null) || (elements.length == 0))
        return null;

      // The accessor methods are resolved once from the class of the first element and then reused
      // for every element.
      Class elementClass = elements[0].getClass();
      Method mClassMethod;
      Method mNameMethod;
      Method lineMethod;
  
      mClassMethod = elementClass.getMethod("getClassName", (Class[])null);
      mNameMethod = elementClass.getMethod("getMethodName", (Class[])null);
      lineMethod = elementClass.getMethod("getLineNumber", (Class[])null);

      Vector<CallStackEntry> entryVector;

      entryVector = new Vector<CallStackEntry>();

      for (int i = 0; i < elements.length; i++)
      {
        String fullClassName;
        String className;
        String methodName;
        int lineNumber;

        fullClassName = ((String)mClassMethod.invoke(elements[i], (Object[])null)).replace('/', '.').replace('\\', '.');
  
        // Dropping CallStack frames removes the getCallStackEntries frame in which the exception
        // was built, so the first entry is that method's caller.
        if (!fullClassName.equals("au.com.velvaza.ecssdk.thread.CallStack"))
        {
          int lineDelimiterOffset;

          lineDelimiterOffset = fullClassName.lastIndexOf('.');

          if (lineDelimiterOffset < 0)

            // There is no package prefix.

            className = fullClassName;
          else
          {
            if (lineDelimiterOffset == fullClassName.length() - 1)
            {
              // Somehow, the line delimiter is at the end of the text.
              // Strip the trailing delimiter.

              className = fullClassName.substring(0, lineDelimiterOffset);
              fullClassName = className;
            }
            else

              // Strip the the package name prefix.

              className = fullClassName.substring(lineDelimiterOffset + 1);
          }

          methodName = (String)mNameMethod.invoke(elements[i], (Object[])null);
          lineNumber = ((Integer)lineMethod.invoke(elements[i], (Object[])null)).intValue();
          entryVector.addElement(new CallStackEntry(fullClassName, className, methodName, lineNumber));
        }
      }

      CallStackEntry[] entries;

      entries = new CallStackEntry[entryVector.size()];
      entryVector.copyInto(entries);

      return entries;
    }
    catch (ThreadDeath e)
    {
      // As in the text path, ThreadDeath propagates, and any other failure, such as a missing
      // accessor or a failed cast, returns null.
      throw e;
    }
    catch (Throwable t)
    {
      return null;
    }
  }
}
