package app.common.channel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The SP channel of the installed package: an empty entry META-INF/spchannel_{channel} in its apk.
 */
public class ChannelUtil {
    private static final String PREFIX = "META-INF/spchannel_";

    public static String getChannel(Context context, String defaultChannel) {
        String channel = fromApk(context, PREFIX);
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }

    /** The rest of the name of the first entry starting with prefix in the installed apk, else "". */
    public static String fromApk(Context context, String prefix) {
        String channel = "";
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix)) {
                    channel = name.substring(prefix.length());
                    break;
                }
            }
        } catch (Exception e) {
            Log.w("ChannelUtil", "apk中没有渠道: " + e);
        }
        return channel;
    }
}
