/*
 * Runs a background thread that starts logcat for this process only and appends each line, UTF-8
 * encoded, to a per-day text file in a log folder. The one shared instance holds the folder and
 * the current dumper thread. start creates the folder and a new thread only when none is alive, so
 * repeated calls while logging runs do nothing.
 */
package cc.sp.app_spgame;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies this process' logcat into files/log/log-yyyyMMdd.txt (app-specific external storage when present).
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;
    private final File logDir;
    private LogDumper logDumper;

    private LogcatHelper(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files dir is used then.
        File base = context.getExternalFilesDir(null);
        logDir = new File(base != null ? base : context.getFilesDir(), "log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds an activity.
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        if (logDumper != null && logDumper.isAlive()) {
            return;
        }
        logDir.mkdirs();
        // The day is fixed when the thread starts, so a thread still running the next day keeps
        // writing to the earlier file.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        logDumper = new LogDumper(new File(logDir, "log-" + day + ".txt"));
        logDumper.start();
    }

    private static class LogDumper extends Thread {
        private final File file;
        private java.lang.Process process;

        LogDumper(File file) {
            super("LogcatHelper");
            this.file = file;
        }

        @Override
        public void run() {
            // Append mode lets several starts on the same day add to one file.
            try (OutputStream out = new FileOutputStream(file, true)) {
                process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    out.write((line + "\n").getBytes("UTF-8"));
                }
            } catch (Exception e) {
                Log.e(TAG, "日志未能记录: " + e);
            } finally {
                // The logcat child process is destroyed on any exit from the loop, whether normal
                // or by exception.
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }
}
