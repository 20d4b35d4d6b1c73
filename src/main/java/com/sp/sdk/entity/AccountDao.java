/*
 * Saves a list of accounts as one unit on the database it was built with. It runs
 * CommonUtil.saveLoginAccount for each entry inside a single transaction.
 */
package com.sp.sdk.entity;

import android.database.sqlite.SQLiteDatabase;

import com.sp.sdk.utils.CommonUtil;

import java.util.List;

/**
 * Writes accounts to the "account" table.
 */
public class AccountDao {
    private final SQLiteDatabase db;

    public AccountDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The transaction is committed only if every save returns without throwing. If one throws, the
     * finally block ends the transaction without success, so the database rolls it back and the
     * exception still reaches the caller. An empty list commits an empty transaction. The saves
     * join this transaction only if CommonUtil writes through this same database.
     */
    public void insertOrReplaceInTx(List<Account> accounts) {
        db.beginTransaction();
        try {
            for (Account account : accounts) {
                CommonUtil.saveLoginAccount(account);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
