package au.com.velvaza.ecssdk.system;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

/**
 * API to perform low-level system operations.
 */
public final class SystemUtil
{
//  Private class data
  private static boolean libraryLoaded = false;

//  ----------------------------------------------------------------------------
//  Returns the system identifier of the running process.
//  ----------------------------------------------------------------------------
  public static final int getProcessId()
  {
    // Each public entry point loads the library first, because calling a native method before its
    // library is loaded throws UnsatisfiedLinkError.
    loadLibrary();

    return jniGetProcessId();
  }

//  ----------------------------------------------------------------------------
//  Native backup operation writing to the two supplied output streams.
//  ----------------------------------------------------------------------------
  private static final native boolean jniBackup(OutputStream os, OutputStream es, String[] command, boolean fileMode, String wk) throws IOException;

//  ----------------------------------------------------------------------------
//  Returns the directory path component of a qualified file name.
//  ----------------------------------------------------------------------------
  private static final native String jniGetDirPath(String qfName);

//  ----------------------------------------------------------------------------
//  Changes the working directory of the running process.  Returns true on
//  success.
//  ----------------------------------------------------------------------------
  public static final boolean changeDirectory(String path)
  {
    loadLibrary();

    // The native call reports success as 0. Any other value, including a negative one, becomes
    // false.
    if (jniChangeDirectory(path) == 0)
      return true;
    else
      return false;
  }

//  ----------------------------------------------------------------------------
//  Restores a file.
//  ----------------------------------------------------------------------------
  public static final void restore(InputStream is, String[] command, boolean fileMode, boolean createFile) throws IOException, StreamCorruptedException
  {
    loadLibrary();

    // IOException and StreamCorruptedException raised by the native code reach the caller
    // unchanged.
    jniRestore(is, command, fileMode, createFile);
  }

//  ----------------------------------------------------------------------------
//  Executes a native command.
//  ----------------------------------------------------------------------------
  private static final native int jniExecuteCommand(String commandLine, String workingDir, int mode);

//  ----------------------------------------------------------------------------
//  Executes a native command.
//  ----------------------------------------------------------------------------
  public static final int executeCommand(String commandLine, int mode)
  {
    loadLibrary();

    // This form passes an empty string as the working directory, never null. The native side
    // always receives a non-null String.
    return jniExecuteCommand(commandLine, "", mode);
  }

//  ----------------------------------------------------------------------------
//  Executes a native command.
//  ----------------------------------------------------------------------------
  public static final int executeCommand(String commandLine, String workingDir, int mode)
  {
    loadLibrary();

    return jniExecuteCommand(commandLine, workingDir, mode);
  }

//  ----------------------------------------------------------------------------
//  Returns the directory path component of a qualified file name.
//  ----------------------------------------------------------------------------
  public static final String getDirPath(String qfName)
  {
    loadLibrary();

    return jniGetDirPath(qfName);
  }

//  ----------------------------------------------------------------------------
//  Native restore operation reading from the supplied input stream.
//  ----------------------------------------------------------------------------
  private static final native void jniRestore(InputStream is, String[] command, boolean fileMode, boolean createFile) throws IOException, StreamCorruptedException;

//  ----------------------------------------------------------------------------
//  Returns the system identifier of the running process.
//  ----------------------------------------------------------------------------
  private static final native int jniGetProcessId();

//  ----------------------------------------------------------------------------
//  Performs a backup, writing to the two supplied output streams.
//  ----------------------------------------------------------------------------
  public static final boolean backup(OutputStream os, OutputStream es, String command[], boolean fileMode, String wk) throws IOException
  {
    loadLibrary();

    // The native result is returned as is. IOException from the native code reaches the caller.
    return jniBackup(os, es, command, fileMode, wk);
  }

//  ----------------------------------------------------------------------------
//  Returns an array of strings that represent the names of the file system root
//  directories which are visible within the current Java environment.
//  ----------------------------------------------------------------------------
  private static final native String[] jniListRootDirs();

//  ----------------------------------------------------------------------------
//  Loads the 'skysys' native library, once.
//  ----------------------------------------------------------------------------
  public static final void loadLibrary()
  {
    // The flag is set only after System.loadLibrary returns. A failed load (UnsatisfiedLinkError)
    // leaves it false, so the next call tries again rather than going on with no library.
    if (!libraryLoaded)
    {
      // The name is mapped to a platform file name such as libskysys.so or skysys.dll and looked
      // up on java.library.path.
      System.loadLibrary("skysys");
      libraryLoaded = true;
    }
  }

//  ----------------------------------------------------------------------------
//  Returns an array of strings that represent the names of the file system root
//  directories which are visible within the current Java environment.
//  ----------------------------------------------------------------------------
  public static final String[] listRootDirs()
  {
    loadLibrary();

    return jniListRootDirs();
  }

//  ----------------------------------------------------------------------------
//  Changes the working directory of the running process.  Returns 0 on success.
//  ----------------------------------------------------------------------------
  private static final native int jniChangeDirectory(String path);
}
