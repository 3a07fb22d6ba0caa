/*
 * Defines the single SQLite table of stored events and resets it whenever the schema version
 * changes. Each row holds a force flag, a sequence number that callers fill with the event
 * timestamp, and the serialized event.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_TABLE_NAME = "neuron_report_data";
    static final int DATABASE_VERSION = 1;
    static final String COLUMN_DATA_ID = "_id";
    static final String COLUMN_DATA_DEBUG = "_force_report";
    static final String COLUMN_DATA_SN = "_sn";
    static final String COLUMN_DATA_DATA = "_data";
    private static final String DATABASE_NAME = DATABASE_TABLE_NAME + ".db";

    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _sn is UNIQUE ON CONFLICT REPLACE, so inserting an event whose timestamp already exists
        // replaces the old row instead of failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASE_TABLE_NAME +
                "(" +
                COLUMN_DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_DATA_DEBUG + " INTEGER DEFAULT 0, " +
                COLUMN_DATA_SN + " INTEGER UNIQUE ON CONFLICT REPLACE, " +
                COLUMN_DATA_DATA + " BLOB " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // An upgrade drops every stored event before recreating the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade does the same drop and recreate inside its own transaction.
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onCreate(db);
    }
}
