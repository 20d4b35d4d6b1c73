package app.jrtt.channel.util;

import android.content.Context;

import app.common.channel.util.ChannelUtil;

/**
 * The 头条 channel of the installed package: an empty entry META-INF/jrttchannel_{channel} in its apk, else "".
 */
public class JrttChannelUtil {
    private static final String PREFIX = "META-INF/jrttchannel_";

    public static String getChannel(Context context) {
        return ChannelUtil.fromApk(context, PREFIX);
    }
}
