package au.com.velvaza.ecssdk.storage;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters out files used by ECSSDK storage infrastructure.
 */
public final class StorageFileFilter implements FilenameFilter {
  //
  // Interface FilenameFilter implementation
  //

  /**
   * Filters out temporary files created by ECSSDK. 
   * 
   * @param pathname name of the directory.
   * @param file name of the file.
   */
  public final boolean accept(File pathname, String file) {
    // Names shorter than four characters cannot end in ".tmp" and are always accepted; the
    // directory argument is ignored.
    int len = file.length();
    if (len < 4) {
      return true;
    }
    String ext = file.substring(len - 4);
    // The match ignores case, so "a.TMP" and ".tmp" itself are both rejected.
    return !ext.equalsIgnoreCase(".tmp");
  }
}
