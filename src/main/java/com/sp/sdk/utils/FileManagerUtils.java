/*
 * Reads and writes UTF-8 text files by path, finds and deletes MediaStore items by content uri,
 * and copies a private file into the public Downloads collection. Failures are logged under one
 * tag and become "", false or null instead of exceptions. BASE_FILE_PATH is computed once, when
 * the class loads, from the external storage root.
 */
package com.sp.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the shared storage: the SDK's own folder and the public Downloads collection.
 */
public class FileManagerUtils {
    private static final String TAG = "FileManagerUtils";
    /**
     * Evaluated at class load: the spsdk folder at the root of shared external storage.
     */
    public static final String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/spsdk";

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "读取文件失败 " + path + ": " + e);
            // A missing file and an empty file both return "", so callers cannot tell them apart.
            return "";
        }
    }

    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File dir = file.getParentFile();
        // The mkdirs result is not checked; if it fails, the write below throws and the method
        // returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Replaces any existing content; a null content throws inside the try and returns
            // false.
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "写入文件失败 " + path + ": " + e);
            return false;
        }
    }

    /**
     * The content uri of the item named displayName in a MediaStore collection, or null.
     */
    public static Uri getFileUri(Context context, Uri collection, String displayName) {
        // Matches on display name only; when several items share it, the first row returned wins.
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{displayName}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The row id becomes the last path segment: id 42 is appended as "42" to the
                // collection uri.
                return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        } catch (Exception e) {
            Log.e(TAG, "获取文件Uri失败 " + displayName + ": " + e);
        }
        return null;
    }

    public static boolean deleteForUri(Context context, Uri uri) {
        try {
            // True only when at least one row was deleted.
            return context.getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            Log.e(TAG, "删除文件失败 " + uri + ": " + e);
            return false;
        }
    }

    /**
     * Copies a private file into Downloads/subDir (Android 10+, MediaStore); returns its uri or null.
     */
    public static Uri copyPrivateToPublic(Context context, String srcPath, String subDir, String displayName, String mimeType) {
        // Below Android 10 nothing is copied: RELATIVE_PATH and MediaStore.Downloads exist only
        // from Q on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // subDir "game" gives "Download/game"; a null or empty subDir gives "Download".
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + (subDir == null || subDir.isEmpty() ? "" : "/" + subDir));
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                Log.e(TAG, "复制到公共目录失败: 媒体库中没有 " + displayName);
                return null;
            }
            // If openOutputStream returns null, the write throws and the catch below removes the
            // new entry.
            try (InputStream in = new FileInputStream(srcPath); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return uri;
        } catch (Exception e) {
            Log.e(TAG, "复制到公共目录失败 " + srcPath + ": " + e);
            if (uri != null) {
                // Removes the entry created by insert so a failed copy leaves no empty item in
                // Downloads.
                resolver.delete(uri, null, null);
            }
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 only at end of stream; each chunk of up to 4096 bytes is appended in
        // order.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
