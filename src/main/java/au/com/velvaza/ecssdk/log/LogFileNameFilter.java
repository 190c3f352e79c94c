package au.com.velvaza.ecssdk.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter for log file names. This is designed to make sure we only process log file names that we have created and not
 * anything else that happens to be hanging around.
 */
public final class LogFileNameFilter implements FilenameFilter {
  
  /** Prefix for accepted filenames. */
  private String prefix;
  
  /**
   * Creates a log file name filter with the specified prefix.
   * 
   * @param prefix log file name prefix.
   */
  public LogFileNameFilter(final String prefix) {
    this.prefix = prefix;
  }

  /**
   * Checks to see if we accept this filename.
   * 
   * @param file unused.
   * @param filename name of file to check.
   * @return true if we accept this filename
   */
  @Override
  public final boolean accept(final File file, final String filename) {
    
    // Accepts the prefix, then only digits or underscores, then ".log". With prefix "app":
    // "app.log", "app_2.log" and "app12.log" pass, while "app-2.log" and "app.txt" fail.
    boolean accept = filename.startsWith(prefix) && filename.endsWith(".log");
    
    if (accept) {
      final String remainder = filename.equals(prefix) ? "" : filename.substring(prefix.length());
      // Strips the four characters of ".log". What remains is the counter part checked below,
      // which may be empty.
      final String counter = remainder.equals(".log") ? "" : remainder.substring(0, remainder.length() - 4);
      for (int i = 0; i < counter.length(); i++) {
        char c = counter.charAt(i);
        if (c != '_' && !Character.isDigit(c)) {
          accept = false;
          break;
        }
      }
    }
    
    return accept;
    
  }

}
