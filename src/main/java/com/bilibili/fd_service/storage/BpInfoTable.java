/*
 * Builds and runs the DDL for the bpinfo rule table. Because _t is UNIQUE ON CONFLICT REPLACE,
 * each rule type keeps a single row, and a newer insert replaces the old one.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

final class BpInfoTable {
    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("bpinfo");
        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("_re TEXT, ");
        sb.append("_ht TEXT, ");
        sb.append("_t INTEGER UNIQUE ON CONFLICT REPLACE, ");
        sb.append("_v TEXT, ");
        sb.append("_st INTEGER ");
        sb.append(");");
        db.execSQL(sb.toString());
    }
}
