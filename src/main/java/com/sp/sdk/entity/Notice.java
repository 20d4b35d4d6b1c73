/*
 * Holds the announcement answer: a data object with the status, type, text, link and display
 * window of the notice. The data object is null when the answer has none, so callers must check it
 * before reading fields.
 */
package com.sp.sdk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the game announcement form (data.status 1 = shown; times in epoch seconds).
 */
public class Notice {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;
        private int type;
        private String notice;
        private String link;
        /**
         * The start and end times are in seconds. Compare them with System.currentTimeMillis() /
         * 1000; raw milliseconds are about a thousand times larger and would place every window in
         * the past.
         */
        @SerializedName("start_time")
        private long startTime;
        @SerializedName("end_time")
        private long endTime;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
