/*
 * Opens freedata.db at schema version 2 and creates both tables on first use. An upgrade from
 * version 1 to 2 only adds bpinfo, leaving unicominfo as it is. The default branch drops
 * unicominfo without recreating it.
 */
package com.bilibili.fd_service.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class FreeDataDbHelper extends SQLiteOpenHelper {


    public FreeDataDbHelper(Context context) {
        super(context, "freedata.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        UnicomInfoTable.createTable(db);
        BpInfoTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (oldVersion){
            case 1:
                if(newVersion == 2){
                    BpInfoTable.createTable(db);
                }
                break;
            default:
                UnicomInfoTable.dropTable(db,oldVersion,newVersion);
                break;
        }
    }
}
