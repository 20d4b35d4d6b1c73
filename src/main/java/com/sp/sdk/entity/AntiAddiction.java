/*
 * Holds one user's online record for a date: name, date string, seconds online and two flags.
 * Every field is mutable and unchecked. A new object starts with null strings, 0 seconds and both
 * flags false.
 */
package com.sp.sdk.entity;

/**
 * A user's online time of the day (table "anti_addiction"); online_time is in seconds.
 */
public class AntiAddiction {
    private String username;
    /**
     * The date is kept as a string, so two records match on the same day only if both writers
     * produced the identical text.
     */
    private String online_date;
    private long online_time;
    /**
     * The accessor is isIs_tip while the other flag's accessor is getIs_upoffline. Code that reads
     * these flags by method name must use each name exactly as it stands.
     */
    private boolean is_tip;
    private boolean is_upoffline;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOnline_date() {
        return online_date;
    }

    public void setOnline_date(String online_date) {
        this.online_date = online_date;
    }

    public long getOnline_time() {
        return online_time;
    }

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public boolean isIs_tip() {
        return is_tip;
    }

    public void setIs_tip(boolean is_tip) {
        this.is_tip = is_tip;
    }

    public boolean getIs_upoffline() {
        return is_upoffline;
    }

    public void setIs_upoffline(boolean is_upoffline) {
        this.is_upoffline = is_upoffline;
    }
}
