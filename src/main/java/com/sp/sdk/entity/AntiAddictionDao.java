package com.sp.sdk.entity;

import android.database.sqlite.SQLiteDatabase;

import com.sp.sdk.utils.CommonUtil;

/**
 * The "anti_addiction" table (rows read and written by CommonUtil).
 */
public class AntiAddictionDao {

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String sql = CommonUtil.ANTI_ADDICTION_TABLE_SQL;
        db.execSQL(ifNotExists ? sql : sql.replace("IF NOT EXISTS ", ""));
    }
}
