/*
 * Opens the SQLite file infoeyes.db at schema version 2 and keeps two tables of the same layout,
 * T_data and T_force_data, plus the SQL strings and null-tolerant close helpers that callers use.
 * Each row holds a unique name, a timestamp, a data blob and a version number.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

final class InfoEyesDatabaseHelper extends SQLiteOpenHelper {
    static final String DELETE_DATA_SQL = String.format("DELETE FROM %s WHERE name=?", new Object[]{"T_data"});
    static final String DELETE_FORCE_DATA_SQL = String.format("DELETE FROM %s WHERE name=?", new Object[]{"T_force_data"});
    /**
     * Because name is UNIQUE, these inserts replace any existing row with the same name instead of
     * failing.
     */
    static final String INSERT_DATA_SQL = String.format("INSERT OR REPLACE INTO %s(name, timestamp, data, version) values(?,?,?,?);", new Object[]{"T_data"});
    static final String INSERT_FORCE_DATA_SQL = String.format("INSERT OR REPLACE INTO %s(name, timestamp, data, version) values(?,?,?,?);", new Object[]{"T_force_data"});

    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    static void closeStatement(SQLiteStatement stmt) {
        if (stmt != null) {
            stmt.close();
        }
    }

    static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
    }

    InfoEyesDatabaseHelper(Context c) {
        super(c, "infoeyes.db", (SQLiteDatabase.CursorFactory) null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, timestamp INTEGER, data BLOB, version INTEGER);", new Object[]{"T_data"}));
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, timestamp INTEGER, data BLOB, version INTEGER);", new Object[]{"T_force_data"}));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is defined, which covers every upgrade while 2 is the
        // version passed to the constructor.
        if (oldVersion == 1) {
            updateVersion1To2(db);
        }
    }

    private void updateVersion1To2(SQLiteDatabase db) {
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", new Object[]{"T_data", "version"}));
        // Rows that existed before the column was added are marked as version 1.
        db.execSQL(String.format("UPDATE %s SET %s = %d", new Object[]{"T_data", "version", 1}));
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER", new Object[]{"T_force_data", "version"}));
        db.execSQL(String.format("UPDATE %s SET %s = %d", new Object[]{"T_force_data", "version", 1}));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Going to an older schema drops both tables and rebuilds them empty, so all stored rows
        // are lost.
        db.execSQL("DROP TABLE IF EXISTS T_data");
        db.execSQL("DROP TABLE IF EXISTS T_force_data");
        onCreate(db);
    }
}
