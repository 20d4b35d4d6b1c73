/*
 * Stores login accounts and anti-addiction records in the SQLite database sp_sdk.db, opened once
 * through DbHelper and held in one DaoSession that every query reaches through db(). If
 * initDaoSession was not called first, getDaoSession opens the database with ActivityManager's
 * Application. Account writes are upserts keyed by user name, reads build Account objects from the
 * five ACCOUNT_COLUMNS in order, and deleting only sets a flag. Smaller helpers cover URL hosts,
 * app labels, APK install intents and exporting text to a file.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import app.ad.constants.ApiPaths;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.DaoSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Local accounts and anti-addiction records (SQLite), plus small app helpers.
 */
public class CommonUtil {
    /**
     * user_name is the primary key, so there is one row per account; rows inserted without
     * is_delete get 0 and therefore show in the lists.
     */
    private static final String ACCOUNT_TABLE_SQL = "CREATE TABLE IF NOT EXISTS account (user_name TEXT PRIMARY KEY, "
            + "password TEXT, type TEXT, login_time TEXT, game_name TEXT, game_id INTEGER, source TEXT, is_delete INTEGER DEFAULT 0)";
    public static final String ANTI_ADDICTION_TABLE_SQL = "CREATE TABLE IF NOT EXISTS anti_addiction (username TEXT PRIMARY KEY, "
            + "online_date TEXT, online_time INTEGER, is_tip INTEGER, is_upoffline INTEGER)";
    /**
     * Order matters: queryAccounts reads these columns by index 0 to 4.
     */
    private static final String ACCOUNT_COLUMNS = "user_name, password, type, login_time, game_name";

    /**
     * Created once and shared by every static method; set and read only under the class lock.
     */
    private static DaoSession daoSession;

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Version 1; raising it makes SQLiteOpenHelper call onUpgrade on existing databases.
            super(context, "sp_sdk.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(ACCOUNT_TABLE_SQL);
            db.execSQL(ANTI_ADDICTION_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Reruns the IF NOT EXISTS statements: missing tables are created, while existing
            // tables keep their columns and rows as they are.
            onCreate(db);
        }
    }

    public static synchronized void initDaoSession(Context context) {
        if (daoSession == null) {
            // The application context keeps the helper from holding an activity;
            // getWritableDatabase creates the file and runs onCreate on first open.
            daoSession = new DaoSession(new DbHelper(context.getApplicationContext()).getWritableDatabase());
        }
    }

    public static synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // If ActivityManager yields no Application either, initDaoSession throws a
            // NullPointerException on the null context.
            initDaoSession(ActivityManager.getInstance().getApplication());
        }
        return daoSession;
    }

    private static SQLiteDatabase db() {
        return getDaoSession().getDatabase();
    }

    private static String now() {
        // Fixed-width, year-first fields make text order match time order, so ORDER BY login_time
        // DESC lists the latest first: "…09:05:00.000" sorts before "…10:00:00.000".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    /** Saves (or refreshes) an account after a login or register; source tells which. */
    public static void saveLoginAccount(Context context, String userName, String password, String source) {
        // A login refreshes login_time, takes game_name from the app label and sets is_delete back
        // to 0, so a deleted account reappears.
        ContentValues values = accountValues(userName, password, getAppName(context));
        values.put("source", source);
        upsertAccount(userName, values);
    }

    /** Saves (or refreshes) an account logged in for a game. */
    public static void saveLoginAccount(Context context, String userName, String password, int gameId) {
        ContentValues values = accountValues(userName, password, getAppName(context));
        values.put("game_id", gameId);
        upsertAccount(userName, values);
    }

    public static void saveLoginAccount(Account account, String source) {
        // entityValues has no is_delete or game_id, so an existing row keeps those columns.
        ContentValues values = entityValues(account);
        values.put("source", source);
        upsertAccount(account.getUserName(), values);
    }

    /** Writes the account's fields back as they are. */
    public static void saveLoginAccount(Account account) {
        // Update keeps source, game_id and is_delete unchanged; an insert gets is_delete 0 and
        // null for the rest.
        upsertAccount(account.getUserName(), entityValues(account));
    }

    private static ContentValues accountValues(String userName, String password, String gameName) {
        ContentValues values = new ContentValues();
        values.put("user_name", userName);
        values.put("password", password);
        values.put("login_time", now());
        values.put("game_name", gameName);
        values.put("is_delete", 0);
        return values;
    }

    private static ContentValues entityValues(Account account) {
        ContentValues values = new ContentValues();
        values.put("user_name", account.getUserName());
        values.put("password", account.getPassword());
        values.put("type", account.getType());
        values.put("login_time", account.getLoginTime());
        values.put("game_name", account.getGameName());
        return values;
    }

    /**
     * Synchronized so the update-then-insert pair is not interleaved with another save through
     * this method; a null name writes nothing.
     */
    private static synchronized void upsertAccount(String userName, ContentValues values) {
        if (userName == null) {
            return;
        }
        SQLiteDatabase db = db();
        // First login of "u1": update matches 0 rows, so the row is inserted; the next login
        // updates that row and skips the insert.
        if (db.update("account", values, "user_name = ?", new String[]{userName}) == 0) {
            db.insert("account", null, values);
        }
    }

    public static Account getLoginAccount(String userName) {
        if (userName == null) {
            return null;
        }
        // No is_delete filter here, so a soft-deleted account is still found.
        List<Account> accounts = queryAccounts("SELECT " + ACCOUNT_COLUMNS + " FROM account WHERE user_name = ?", userName);
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The most recently logged-in account that is not deleted. */
    public static Account getLastLoginAccount() {
        List<Account> accounts = getNotDeleteAccounts();
        // getNotDeleteAccounts is sorted newest first, so index 0 is the latest login.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** Accounts not deleted, latest login first. */
    public static List<Account> getNotDeleteAccounts() {
        // The bound "0" is text, but the INTEGER affinity of is_delete makes SQLite compare it as
        // the number 0.
        return queryAccounts("SELECT " + ACCOUNT_COLUMNS + " FROM account WHERE is_delete = ? ORDER BY login_time DESC", "0");
    }

    public static List<Account> getGameAllAccount(int gameId) {
        // Only the overload taking gameId sets game_id; rows saved by the others keep it null and
        // never match here.
        return queryAccounts("SELECT " + ACCOUNT_COLUMNS + " FROM account WHERE game_id = ? AND is_delete = ? ORDER BY login_time DESC",
                String.valueOf(gameId), "0");
    }

    /** Removes the account from the account lists (a later login brings it back). */
    public static void deleteLoginAccount(String userName) {
        if (userName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_delete", 1);
        // Soft delete: the row stays and getLoginAccount still returns it.
        db().update("account", values, "user_name = ?", new String[]{userName});
    }

    private static List<Account> queryAccounts(String sql, String... args) {
        List<Account> accounts = new ArrayList<>();
        // Each caller's SELECT must list ACCOUNT_COLUMNS in that order, since columns are read by
        // position.
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Account account = new Account();
                account.setUserName(cursor.getString(0));
                account.setPassword(cursor.getString(1));
                account.setType(cursor.getString(2));
                account.setLoginTime(cursor.getString(3));
                account.setGameName(cursor.getString(4));
                accounts.add(account);
            }
        } finally {
            // Closed in finally so a failed read does not leak the cursor.
            cursor.close();
        }
        return accounts;
    }

    public static AntiAddiction getAntiAddiction(String userName) {
        if (userName == null) {
            return null;
        }
        Cursor cursor = db().rawQuery("SELECT username, online_date, online_time, is_tip, is_upoffline FROM anti_addiction WHERE username = ?",
                new String[]{userName});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AntiAddiction antiAddiction = new AntiAddiction();
            antiAddiction.setUsername(cursor.getString(0));
            antiAddiction.setOnline_date(cursor.getString(1));
            antiAddiction.setOnline_time(cursor.getLong(2));
            // Booleans are stored as 0/1 integers; any non-zero value reads as true.
            antiAddiction.setIs_tip(cursor.getInt(3) != 0);
            antiAddiction.setIs_upoffline(cursor.getInt(4) != 0);
            return antiAddiction;
        } finally {
            cursor.close();
        }
    }

    public static void saveAntiAddiction(AntiAddiction antiAddiction) {
        if (antiAddiction == null || antiAddiction.getUsername() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("username", antiAddiction.getUsername());
        values.put("online_date", antiAddiction.getOnline_date());
        values.put("online_time", antiAddiction.getOnline_time());
        values.put("is_tip", antiAddiction.isIs_tip() ? 1 : 0);
        values.put("is_upoffline", antiAddiction.getIs_upoffline() ? 1 : 0);
        // CONFLICT_REPLACE swaps in the new row for an existing username, keeping one record per
        // user.
        db().insertWithOnConflict("anti_addiction", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static String getHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // A null url or one without a host yields "": the relative "path/x" has no host.
        return host == null ? "" : host;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // Falls back to the package name when the app has no label.
        return label == null ? context.getPackageName() : label.toString();
    }

    public static void installApk(Activity activity, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task; the read grant lets it open a content
        // uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /** Saves text as a .txt copy in the app's download folder. */
    public static void saveTxtFile(Context context, String text) {
        // The app-specific external folder is null when shared storage is unavailable, so internal
        // storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // The millisecond timestamp gives each save a new file instead of overwriting.
        File file = new File(dir, "personal_info_" + System.currentTimeMillis() + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            // A null text throws here inside the try and is only logged.
            out.write(text.getBytes("UTF-8"));
            Log.d(ApiPaths.logTag, "已保存 " + file.getAbsolutePath());
        } catch (Exception e) {
            Log.e(ApiPaths.logTag, "保存txt失败: " + e.getMessage());
        }
    }
}
