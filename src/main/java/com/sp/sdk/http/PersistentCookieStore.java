/*
 * Persists okhttp3 cookies in a private SharedPreferences file, keyed host|name|path, with the
 * cookie's own string form as the value. Reads parse each entry back against an http url of its
 * host and prune entries that fail to parse or have expired, so stale cookies vanish on the next
 * read.
 */
package com.sp.sdk.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * okhttp3 cookies kept in SharedPreferences, one entry per host, name and path.
 */
public class PersistentCookieStore {
    private static final String PREF_NAME = "sp_sdk_cookies";
    private static final String SEPARATOR = "|";
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void add(String host, Cookie cookie) {
        if (host == null || cookie == null) {
            return;
        }
        // Example: host api.host with cookie sid on path / gives key api.host|sid|/, so a later
        // cookie with the same name and path overwrites it.
        String key = host + SEPARATOR + cookie.name() + SEPARATOR + cookie.path();
        // An already expired cookie, as sent to delete one, removes the stored entry.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, cookie.toString()).apply();
        }
    }

    /** The live cookies stored for host. */
    public List<Cookie> get(String host) {
        return read(host);
    }

    public List<Cookie> getCookies() {
        return read(null);
    }

    public void removeAll() {
        prefs.edit().clear().apply();
    }

    private List<Cookie> read(String onlyHost) {
        List<Cookie> cookies = new ArrayList<>();
        SharedPreferences.Editor expired = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Every key written by add holds the separator, and the host is the text before the
            // first one.
            String host = entry.getKey().substring(0, entry.getKey().indexOf(SEPARATOR));
            if (onlyHost != null && !onlyHost.equals(host)) {
                continue;
            }
            // Parsed against an http url of the host, so a stored domain attribute must match that
            // host or the entry is pruned.
            HttpUrl url = HttpUrl.parse("http://" + host + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie == null || cookie.expiresAt() < System.currentTimeMillis()) {
                expired.remove(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        // Pruning happens in one batch after the loop, not while the entries are being iterated.
        expired.apply();
        return cookies;
    }
}
