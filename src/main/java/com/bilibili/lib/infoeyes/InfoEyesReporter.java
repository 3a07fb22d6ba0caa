package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.bilibili.base.AppHolder;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The public entry of infoeyes reporting: one event is a task id and its fields, stored as a row
 * "taskId|field|field..." of infoeyes.db (T_force_data for forced events, T_data otherwise).
 */
public final class InfoEyesReporter {
    private static volatile InfoEyesReporter instance;
    private final InfoEyesDatabaseHelper helper;

    private InfoEyesReporter(Context context) {
        this.helper = new InfoEyesDatabaseHelper(context);
    }

    public static InfoEyesReporter getInstance() {
        if (instance == null) {
            synchronized (InfoEyesReporter.class) {
                if (instance == null) {
                    instance = new InfoEyesReporter(AppHolder.getApplication());
                }
            }
        }
        return instance;
    }

    public synchronized void report(boolean force, String taskId, String... fields) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        String data = taskId + "|" + TextUtils.join("|", fields);
        SQLiteDatabase db = helper.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement(force ? InfoEyesDatabaseHelper.INSERT_FORCE_DATA_SQL : InfoEyesDatabaseHelper.INSERT_DATA_SQL);
        try {
            stmt.bindString(1, UUID.randomUUID().toString());
            stmt.bindLong(2, System.currentTimeMillis());
            stmt.bindBlob(3, data.getBytes(StandardCharsets.UTF_8));
            stmt.bindLong(4, 2);
            stmt.executeInsert();
        } finally {
            InfoEyesDatabaseHelper.closeStatement(stmt);
        }
    }
}
