package com.sp.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The 广点通 channel of the installed package: an empty entry META-INF/gdtchannel_{channel} in its apk, else "".
 */
public class GDTReaderUtil {
    private static final String PREFIX = "META-INF/gdtchannel_";

    public static String getChannel(Context context) {
        String channel = "";
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX)) {
                    channel = name.substring(PREFIX.length());
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("GDTReaderUtil", "no channel in apk: " + e);
        }
        return channel;
    }
}
