/*
 * Pairs the SDK's open database with the account DAO built on it. The constructor creates exactly
 * one AccountDao on the same database, and later calls to getAccountDao return that same instance.
 */
package com.sp.sdk.entity;

import android.database.sqlite.SQLiteDatabase;

/**
 * The SDK's local database and its DAOs.
 */
public class DaoSession {
    private final SQLiteDatabase database;
    private final AccountDao accountDao;

    public DaoSession(SQLiteDatabase database) {
        this.database = database;
        this.accountDao = new AccountDao(database);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
}
