/*
 * Creates and drops the unicominfo table. Both _uid and _unicom_userid are UNIQUE ON CONFLICT
 * REPLACE, so an insert that repeats either value deletes the older row. Because the provider
 * always sets _uid to 10011, the table keeps at most one row.
 */
package com.bilibili.fd_service.storage;

import android.database.sqlite.SQLiteDatabase;

final class UnicomInfoTable {
    static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("unicominfo");
        sb.append("(");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("_uid INTEGER UNIQUE ON CONFLICT REPLACE, ");
        sb.append("_unicom_userid TEXT UNIQUE ON CONFLICT REPLACE, ");
        sb.append("_phone_num TEXT, ");
        sb.append("_service_status TEXT, ");
        sb.append("_unicom_spid TEXT, ");
        sb.append("_card_type TEXT ");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * oldVersion and newVersion are ignored; the table is dropped unconditionally and is not
     * recreated here.
     */
    static void dropTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS " + "unicominfo";
        db.execSQL(sql);
    }
}
