package au.com.velvaza.ecssdk.thread;

/**
 * Encapsulates information about a single entry in a Java thread's call stack.
 */
public final class CallStackEntry
{
//  Class data
  String fullClassName;
  /**
   * These fields are package-private and set only by the constructor shown here. Callers see them
   * through the getters.
   */
  String className;
  String methodName;
  int lineNumber;
  
//  ----------------------------------------------------------------------------
//  Returns the name of the method represented by this CallStackEntry
//  instance.
//  ----------------------------------------------------------------------------
  public final String getMethodName()
  {
    // The value may be null if it was built that way. No checks are made on construction.
    return methodName;
  }
  
//  ----------------------------------------------------------------------------
//  Returns the source-line number of the call stack entry, or -1 if it is not
//  known.
//  ----------------------------------------------------------------------------
  public final int getLineNumber()
  {
    // This can be -1 from text parsing, or another negative value taken from StackTraceElement.
    return lineNumber;
  }
  
//  ----------------------------------------------------------------------------
//  Creates an instance of this class.
//  ----------------------------------------------------------------------------
  public CallStackEntry(String fullClassName, String className, String methodName, int lineNumber)
  {
    // Values are stored as given, with no null or consistency checks. className is expected to be
    // the last segment of fullClassName.
    this.fullClassName = fullClassName;
    this.className = className;
    this.methodName = methodName;
    this.lineNumber = lineNumber;
  }
  
//  ----------------------------------------------------------------------------
//  Returns the full name of the Java class that contains the method represented
//  by this CallStackEntry instance.  The full name includes the package
//  name prefix.
//  ----------------------------------------------------------------------------
  public final String getFullClassName()
  {
    return fullClassName;
  }

//  ----------------------------------------------------------------------------
//  Returns the name of the Java class that contains the method represented by
//  this CallStackEntry instance.  The name does not include the package
//  name prefix.
//  ----------------------------------------------------------------------------
  public final String getClassName()
  {
    return className;
  }
}
