package com.sp.sdk.utils;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import app.ad.constants.ApiPaths;
import app.ad.plugin.ChannelBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK logging. logControl hands a plug-in the log lines written under a tag: on a device a
 * background reader follows this process' logcat for that tag; where logcat cannot be run (plain
 * JVM) or a line is not printed, the lines written through this class are handed on directly.
 * Lines written under a tag before it is watched (an SDK's init) are handed on when it starts.
 */
public class LogUtil {
    public static boolean isDebug = false;

    private static final Map<String, Watcher> watchers = new ConcurrentHashMap<>();
    private static final Set<String> logcatTags = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Map<String, List<String>> unwatched = new HashMap<>();
    private static final int KEPT_LINES = 50;

    public static void d(String msg) {
        d(ApiPaths.logTag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, isDebug);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, isDebug);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, true);
    }

    private static void log(int priority, String tag, String msg, boolean print) {
        String line = String.valueOf(msg);
        if (print) {
            Log.println(priority, tag, line);
        }
        if (!print || !logcatTags.contains(tag)) {
            dispatch(tag, line);
        }
    }

    private static void dispatch(String tag, String line) {
        Watcher watcher = tag == null ? null : watchers.get(tag);
        if (watcher != null) {
            watcher.plugin.handleLogAction(watcher.context, line);
        } else if (tag != null) {
            //an ad SDK logs at its init, before AdManager starts watching its tag: kept for logControl
            synchronized (unwatched) {
                List<String> kept = unwatched.get(tag);
                if (kept == null) {
                    kept = new ArrayList<>();
                    unwatched.put(tag, kept);
                }
                kept.add(line);
                if (kept.size() > KEPT_LINES) {
                    kept.remove(0);
                }
            }
        }
    }

    /** Counts one more success under key. */
    public static void saveTimes(String key, Context context) {
        int times = XPreferenceUtil.getPreference(context, key, 0);
        XPreferenceUtil.savePreference(context, key, times + 1);
    }

    /** Feeds plugin.handleLogAction with every log line written under tag from now on. */
    public static void logControl(ChannelBridge plugin, String tag, Context context) {
        if (plugin == null || tag == null || tag.isEmpty()) {
            return;
        }
        Watcher watcher = new Watcher(plugin, context.getApplicationContext() != null ? context.getApplicationContext() : context);
        watchers.put(tag, watcher);
        List<String> kept;
        synchronized (unwatched) {
            kept = unwatched.remove(tag);
        }
        if (kept != null) {
            for (String line : kept) {
                plugin.handleLogAction(watcher.context, line);
            }
        }
        if (logcatTags.contains(tag)) {
            return;
        }
        String since = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        final java.lang.Process logcat;
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "raw", "-T", since,
                    "--pid=" + Process.myPid(), "-s", tag + ":V"});
        } catch (Exception e) {
            Log.w(ApiPaths.logTag, "无法运行logcat, " + tag + " 的日志直接转交: " + e.getMessage());
            return;
        }
        logcatTags.add(tag);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(logcat.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (!line.startsWith("--------- beginning of")) {
                            dispatch(tag, line);
                        }
                    }
                } catch (Exception e) {
                    Log.w(ApiPaths.logTag, "logcat读取已停止: " + e.getMessage());
                } finally {
                    logcatTags.remove(tag);
                    logcat.destroy();
                }
            }
        }, "LogUtil-" + tag);
        reader.setDaemon(true);
        reader.start();
    }

    private static class Watcher {
        final ChannelBridge plugin;
        final Context context;

        Watcher(ChannelBridge plugin, Context context) {
            this.plugin = plugin;
            this.context = context;
        }
    }
}
