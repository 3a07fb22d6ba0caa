/*
 * Persists events in the helper's table, using the event timestamp as the _sn key for updates and
 * deletes and the debug flag as the force column. Each write method runs all its rows in one
 * transaction, catches every exception, and returns true only if each row was written. Loading
 * returns forced rows first, then normal rows, up to the requested count, and gives an empty list
 * on any failure.
 */
package com.bilibili.lib.neuron.internal.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.neuron.model.NeuronEvent;

import java.util.ArrayList;
import java.util.List;

final class SqliteStorage {
    private DatabaseHelper helper;

    SqliteStorage(){
        helper = new DatabaseHelper(AppHolder.getApplication());
    }

    public boolean insertEvents(List<NeuronEvent> entries) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }
        boolean b = true;
        SQLiteDatabase writableDb = null;
        try {
            writableDb = helper.getWritableDatabase();
            writableDb.beginTransaction();
            for (NeuronEvent entry : entries) {
                ContentValues cv = new ContentValues();
                // The boolean flag is stored as 1 or 0, which is the value queryByForceFlag later
                // compares against.
                cv.put(DatabaseHelper.COLUMN_DATA_DEBUG, entry.debug);
                cv.put(DatabaseHelper.COLUMN_DATA_SN, entry.getTimestamp());
                cv.put(DatabaseHelper.COLUMN_DATA_DATA, EventSerializer.serialize(entry));
                // insert returns -1 for a failed row, which turns b false, but the loop goes on.
                // The successful rows are still committed, because setTransactionSuccessful runs
                // unless an exception escapes.
                b = b & writableDb.insert(DatabaseHelper.DATABASE_TABLE_NAME, null, cv) > 0;
            }
            writableDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            // endTransaction is called only when beginTransaction succeeded, so a failure while
            // opening the database does not raise a second error here.
            if (writableDb != null && writableDb.inTransaction()) {
                try {
                    writableDb.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    public ArrayList<NeuronEvent> loadEvents(int number) {
        int expected = number;
        // A zero or negative count returns an empty list without touching the database.
        if (expected <= 0) {
            return new ArrayList<>();
        }
        try {
            SQLiteDatabase db;
            try {
                // Falls back to a read-only handle when a writable one cannot be opened, since
                // loading needs no writes.
                db = helper.getWritableDatabase();
            } catch (SQLException e) {
                db = helper.getReadableDatabase();
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(DatabaseHelper.DATABASE_TABLE_NAME);
            // first load forced events
            ArrayList<NeuronEvent> all = queryByForceFlag(builder, db, expected, 1);
            // The forced list can exceed the request only where the query has no limit; trimming
            // keeps the result at no more than expected.
            if (all.size() >= expected) {
                return new ArrayList<>(all.subList(0, expected));
            }
            // Normal rows are asked only for the remaining room: expecting 90 with 30 forced rows
            // asks for 60.
            List<NeuronEvent> nomralEvents = queryByForceFlag(builder, db, expected - all.size(), 0);
            all.addAll(nomralEvents);
            return all;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    private ArrayList<NeuronEvent> queryByForceFlag(
            SQLiteQueryBuilder builder, SQLiteDatabase db, int expected, int forceFlag) {
        ArrayList<NeuronEvent> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The overload that takes a limit and a cancellation signal exists from JELLY_BEAN;
            // older versions use the form without a limit and read every matching row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                cursor = builder.query(db, null,
                        DatabaseHelper.COLUMN_DATA_DEBUG + " = ?", new String[]{String.valueOf(forceFlag)},
                        null, null, null);
            } else {
                cursor = builder.query(db, null,
                        DatabaseHelper.COLUMN_DATA_DEBUG + " = ?", new String[]{String.valueOf(forceFlag)},
                        null, null, null, String.valueOf(expected), null);
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DatabaseHelper.COLUMN_DATA_DATA);
                    do {
                        byte[] bytes = cursor.getBlob(index);
                        // Each row's blob is decoded by EventSerializer, which gives null for
                        // bytes it cannot parse.
                        result.add(EventSerializer.deserialize(bytes));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure mid-read discards the rows already decoded and returns an empty list;
            // finally still closes the cursor.
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public boolean updateEvents(List<NeuronEvent> events) {
        if (events == null || events.isEmpty()) {
            return false;
        }
        boolean b = true;
        SQLiteDatabase writableDb = null;
        try {
            writableDb = helper.getWritableDatabase();
            writableDb.beginTransaction();
            for (NeuronEvent entry : events) {
                ContentValues cv = new ContentValues();
                cv.put(DatabaseHelper.COLUMN_DATA_DEBUG, entry.debug);
                cv.put(DatabaseHelper.COLUMN_DATA_SN, entry.getTimestamp());
                cv.put(DatabaseHelper.COLUMN_DATA_DATA, EventSerializer.serialize(entry));
                // Rows are matched by timestamp and all three columns are rewritten. update
                // returns the number of rows affected, so an event with no stored row makes b
                // false.
                b = b & writableDb.update(DatabaseHelper.DATABASE_TABLE_NAME, cv,
                        DatabaseHelper.COLUMN_DATA_SN + " = ?",
                        new String[]{String.valueOf(entry.getTimestamp())}) > 0;
            }
            writableDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            if (writableDb != null && writableDb.inTransaction()) {
                try {
                    writableDb.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }


    public boolean deleteEvents(List<NeuronEvent> events) {
        if (events == null || events.isEmpty()) {
            return false;
        }
        boolean b = true;
        SQLiteDatabase writableDb = null;
        try {
            writableDb = helper.getWritableDatabase();
            writableDb.beginTransaction();
            for (NeuronEvent entry : events) {
                // delete returns the number of rows removed. Zero for any event, such as one that
                // was never stored, makes the result false while the other deletes still commit.
                b = b & writableDb.delete(DatabaseHelper.DATABASE_TABLE_NAME,
                        DatabaseHelper.COLUMN_DATA_SN + " = ?",
                        new String[]{String.valueOf(entry.getTimestamp())}) > 0;
            }
            writableDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            if (writableDb != null && writableDb.inTransaction()) {
                try {
                    writableDb.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    public void clear() {
    }
}
