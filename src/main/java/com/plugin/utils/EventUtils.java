package com.plugin.utils;

import android.util.Pair;

import org.greenrobot.eventbus.EventBus;

public class EventUtils {

    /**
     * Posts (type, msg) as an android.util.Pair on the default EventBus.
     */
    public static void postEventBus(String type, String msg) {
        EventBus.getDefault().post(new Pair<>(type, msg));
    }
}
