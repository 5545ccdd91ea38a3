package tw.com.velrenia.io;

import android.content.Context;

import java.io.File;

/**
 * Finds a storage folder of the app that can take a given number of bytes.
 */
public final class GetFreeSpace {

  private GetFreeSpace() {
  }

  /**
   * @return the path of the first writable folder, the app's external files folder before its
   *         internal one, with at least bytes free; null when none has
   */
  public static String getPath_with_EnoughSpace(long bytes, Context context) {
    File[] candidates = { context.getExternalFilesDir(null), context.getFilesDir() };
    for (File dir : candidates) {
      if (dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite() && dir.getUsableSpace() >= bytes) {
        return dir.getAbsolutePath();
      }
    }
    return null;
  }
}
