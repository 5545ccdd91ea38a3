package tw.com.velrenia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.melridor.fit.SyncFlow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging and dialog helpers.
 */
public final class HelperUtil {

  private static final String TAG = "HelperUtil";

  private HelperUtil() {
  }

  /**
   * Logs text under id, and appends it with a time stamp to the log file of that id in the app's
   * storage folder (SyncFlow.storagePath) when one has been found.
   */
  public static synchronized void AddLog(String id, String text) {
    Log.i(TAG, "[" + id + "] " + text);
    String dir = SyncFlow.storagePath;
    if (dir == null) {
      return;
    }
    File logFile = new File(dir, "log_" + String.valueOf(id).replaceAll("[^a-zA-Z0-9.-]", "_") + ".txt");
    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text + "\n";
    try {
      Writer writer = new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8);
      try {
        writer.write(line);
      } finally {
        writer.close();
      }
    } catch (IOException e) {
      Log.e(TAG, "AddLog: " + e.toString());
    }
  }

  public static void LogE(String tag, String text) {
    Log.e(tag, text);
  }

  public static void LogI(String tag, String text) {
    Log.i(tag, text);
  }

  /**
   * Builds, but does not show, a dialog; the negative button is left out when negativeText is null.
   */
  public static AlertDialog ShowCustomizeDialog(Context context, String title, String message, String positiveText,
      String negativeText, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
      DialogInterface.OnCancelListener cancel) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveText, positive)
        .setOnCancelListener(cancel);
    if (negativeText != null) {
      builder.setNegativeButton(negativeText, negative);
    }
    return builder.create();
  }
}
