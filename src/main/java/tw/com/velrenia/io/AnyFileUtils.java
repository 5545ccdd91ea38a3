package tw.com.velrenia.io;

import java.io.File;

/**
 * File helpers.
 */
public final class AnyFileUtils {

  private AnyFileUtils() {
  }

  /**
   * Deletes a file, or a directory with everything in it.
   *
   * @return true when the file or directory is gone
   */
  public static boolean delete(File file) {
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    return file.delete() || !file.exists();
  }
}
