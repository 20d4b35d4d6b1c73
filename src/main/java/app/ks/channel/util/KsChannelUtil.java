package app.ks.channel.util;

import android.content.Context;

import app.common.channel.util.ChannelUtil;

/**
 * The 快手 channel of the installed package: an empty entry META-INF/kschannel_{channel} in its apk, else "".
 */
public class KsChannelUtil {
    private static final String PREFIX = "META-INF/kschannel_";

    public static String getChannel(Context context) {
        return ChannelUtil.fromApk(context, PREFIX);
    }
}
