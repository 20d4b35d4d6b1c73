package com.sp.sdk.utils;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Whether the current time of day lies in [start, end), both "HH:mm". A start after the end
     * spans midnight ("21:00" to "20:00" is everything but 20:00-21:00).
     */
    public static boolean isCurrentInTimeScope(String start, String end) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int from = toMinutes(start);
        int to = toMinutes(end);
        if (from <= to) {
            return current >= from && current < to;
        }
        return current >= from || current < to;
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }
}
