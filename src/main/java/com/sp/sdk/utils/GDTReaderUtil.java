package com.sp.sdk.utils;

import android.content.Context;

import app.common.channel.util.ChannelUtil;

/**
 * The 广点通 channel of the installed package: an empty entry META-INF/gdtchannel_{channel} in its apk, else "".
 */
public class GDTReaderUtil {
    private static final String PREFIX = "META-INF/gdtchannel_";

    public static String getChannel(Context context) {
        return ChannelUtil.fromApk(context, PREFIX);
    }
}
