/*
 * Keeps one process-wide recorder over a SQLite helper. Each record call first inserts the given
 * events, then reads back every stored row with the forced table first, and sends them all as one
 * plain-text body over OkHttp. record is synchronized and is the only path to post, so the insert,
 * read, post and delete steps of two callers never interleave. A row's name column is the key that
 * ties the read step to the delete step. Encoding and posting failures go to ErrorReporter as code
 * 3004 rather than being thrown.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.common.HttpClientProvider;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores events in infoeyes.db (forced ones in T_force_data) and posts everything stored, one
 * JSON event a line; rows are deleted once the post is accepted, and stay for the next round
 * when it fails.
 */
final class InfoEyesRecorder {
    static final String URL = "https://dataflow.example/log/infoeyes";
    private static volatile InfoEyesRecorder instance;
    private final InfoEyesDatabaseHelper helper;

    private InfoEyesRecorder(Context context) {
        // The application context is held, so the singleton keeps no Activity or other short-lived
        // context alive.
        helper = new InfoEyesDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from both creating one. Only the
     * first caller's context is ever used.
     */
    static InfoEyesRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (InfoEyesRecorder.class) {
                if (instance == null) {
                    instance = new InfoEyesRecorder(context);
                }
            }
        }
        return instance;
    }

    void record(InfoEyesEvent event, boolean direct) {
        record(Collections.singletonList(event), direct);
    }

    /** direct: the events come straight from the dispatcher because no service could start. */
    synchronized void record(List<InfoEyesEvent> events, boolean direct) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (InfoEyesEvent event : events) {
            try {
                byte[] data = event.toUtf8Bytes();
                // Events with no bytes are skipped without a row or an error report.
                if (data == null) {
                    continue;
                }
                // The force flag chooses the table, which also puts the row ahead of ordinary rows
                // in the posted body.
                SQLiteStatement stmt = db.compileStatement(event.getForce()
                        ? InfoEyesDatabaseHelper.INSERT_FORCE_DATA_SQL : InfoEyesDatabaseHelper.INSERT_DATA_SQL);
                try {
                    // Event name plus '#' plus the nanosecond clock, for example
                    // "click#83412000115", gives repeated events of one name different keys, so
                    // delete can target exactly the rows that were read.
                    stmt.bindString(1, event.getName() + "#" + System.nanoTime());
                    stmt.bindLong(2, System.currentTimeMillis());
                    stmt.bindBlob(3, data);
                    stmt.bindLong(4, 2);
                    stmt.executeInsert();
                } finally {
                    InfoEyesDatabaseHelper.closeStatement(stmt);
                }
            } catch (UnsupportedEncodingException e) {
                // An encoding failure drops only that event; the loop goes on with the rest, and
                // post still runs.
                ErrorReporter.getInstance().report(3004, e.getMessage());
            }
        }
        // Posting runs after every record call, so rows left by an earlier failed post are retried
        // along with the new ones.
        post(db);
    }

    private void post(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        List<String> forced = new ArrayList<>();
        StringBuilder body = new StringBuilder();
        // Each table's names go to their own list because the two tables need different delete
        // statements.
        read(db, "T_force_data", forced, body);
        read(db, "T_data", names, body);
        // With nothing stored, no request is made.
        if (body.length() == 0) {
            return;
        }
        Request request = new Request.Builder().url(URL)
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body.toString()))
                .build();
        // try-with-resources closes the response on every path, including the early returns.
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                ErrorReporter.getInstance().report(3004, "http " + response.code());
                // Returning before the delete steps keeps every row for the next round, both on a
                // non-success status and on any exception.
                return;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(3004, e.getMessage());
            return;
        }
        // Only rows whose names were read in this round are deleted.
        delete(db, InfoEyesDatabaseHelper.DELETE_FORCE_DATA_SQL, forced);
        delete(db, InfoEyesDatabaseHelper.DELETE_DATA_SQL, names);
    }

    private static void read(SQLiteDatabase db, String table, List<String> names, StringBuilder body) {
        Cursor cursor = null;
        try {
            // Ordering by _id gives insertion order within the table.
            cursor = db.query(table, new String[]{"name", "data"}, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                // Each blob is decoded as UTF-8 and followed by a newline, giving one event per
                // line.
                body.append(new String(cursor.getBlob(1), StandardCharsets.UTF_8)).append('\n');
            }
        } finally {
            InfoEyesDatabaseHelper.closeCursor(cursor);
        }
    }

    private static void delete(SQLiteDatabase db, String sql, List<String> names) {
        for (String name : names) {
            SQLiteStatement stmt = db.compileStatement(sql);
            try {
                stmt.bindString(1, name);
                stmt.executeUpdateDelete();
            } finally {
                InfoEyesDatabaseHelper.closeStatement(stmt);
            }
        }
    }
}
