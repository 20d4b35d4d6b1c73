package app.jrtt.channel.util;

import android.content.Context;
import android.util.Log;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The 头条 channel of the installed package: an empty entry META-INF/jrttchannel_{channel} in its apk, else "".
 */
public class JrttChannelUtil {
    private static final String PREFIX = "META-INF/jrttchannel_";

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
            Log.w("JrttChannelUtil", "no channel in apk: " + e);
        }
        return channel;
    }
}
