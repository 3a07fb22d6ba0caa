/*
 * Opens draft.db at schema version 4 through a single SQLiteOpenHelper instance that DraftDatabase
 * shares. A fresh database gets the full draft_detail table from onCreate. An older one reaches
 * version 4 in onUpgrade, which adds the columns listed for its starting version. Each schema step
 * runs in its own transaction, and SQL errors are printed rather than passed on.
 */
package app.common;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

/**
 * 小视频草稿存储 稿件内容sqlite存储
 */
public class DraftDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "draft.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
     * version needs its own branch there as well as its columns in onCreate.
     */
    private static final int version = 4;
    private static DraftDbHelper instance;
    private Context context;

    /**
     * Keeps the application context, not the caller's. Calls after the first ignore their argument
     * and return the first instance.
     */
    public static synchronized DraftDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DraftDbHelper.class) {
                if (instance == null) {
                    instance = new DraftDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private DraftDbHelper(Context context) {
        super(context, DB_NAME, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table name fills the first %s, and each of the 26 "%s %s" pairs takes one column
        // name and type in order. Adding a column needs both a new pair and a new argument, or
        // String.format runs out of arguments.
        String tableSql = String.format(Locale.US, "CREATE TABLE IF NOT EXISTS %s(%s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s,  %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s)", "draft_detail",
                                        "_id",      "INTEGER PRIMARY KEY AUTOINCREMENT",
                                        "uuid",         "text",
                                        "mid",          "integer",
                                        "svid",         "integer",
                                        "title",        "text",
                                        "video_path",   "text",
                                        "topic",        "text",
                                        "cover_url",    "text",
                                        "status",       "integer",
                                        "local_time",   "integer",
                                        "server_time",  "integer",
                                        "sv_type",  "integer",
                                        "need_error_hint",  "integer",
                                        "root_uuid",  "text",
                                        "root_svid",  "integer",
                                        "idx",  "integer",
                                        "last_one",  "integer",
                                        "child_idxs",  "text",
                                        "pre_urls",  "text",
                                        "pre_auth",  "text",
                                        "cover_path",    "text",
                                        "video_width",  "integer",
                                        "video_height",  "integer",
                                        "materials",  "text",
                                        "mmaterials_request",  "text",
                                        "env",  "text"
        );

        // IF NOT EXISTS makes this a no-op on an existing table. A SQLException is printed and not
        // rethrown, so the caller of onCreate sees no error.
        try {
            db.beginTransaction();
            db.execSQL(tableSql);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each string adds one column. They are all built up front and reused by the version
        // branches below.
        String addTypeKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "sv_type",  "integer");

        String addNeedErrorHintKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "need_error_hint",  "integer");

        String addRootUuidKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "root_uuid", "text");

        String addRootCidKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "root_svid",  "integer");

        String addIdxKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "idx", "integer");

        String addLastOneKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "last_one",  "integer");

        String addChildIdxsKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "child_idxs",  "text");

        String addPreUrlsKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "pre_urls", "text");

        String addPreAuthKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "pre_auth",  "text");

        String addVideoWidthKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "video_width", "integer");
        String addVideoHeighthKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "video_height",  "integer");

        String addMaterialsKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "materials", "text");

        String addMmaterialsRequestKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "mmaterials_request", "text");

        String addEnvKey = String.format(Locale.US, "ALTER TABLE %s ADD %s %s", "draft_detail",
                "env", "text");

        // The three branches cover disjoint ranges, so just one runs for oldVersion 1, 2 or 3, and
        // each lists its full set of columns without relying on another branch. Example:
        // oldVersion 2 runs only the middle branch, which adds video_width, video_height,
        // materials, mmaterials_request and env.
        if (oldVersion < 2) {
            try {
                // All fourteen ALTERs share one transaction. If any of them throws,
                // setTransactionSuccessful is skipped, so endTransaction ends the transaction
                // without marking it successful, and the error is only printed.
                db.beginTransaction();
                db.execSQL(addTypeKey);
                db.execSQL(addNeedErrorHintKey);
                db.execSQL(addRootUuidKey);
                db.execSQL(addRootCidKey);
                db.execSQL(addIdxKey);
                db.execSQL(addLastOneKey);
                db.execSQL(addChildIdxsKey);
                db.execSQL(addPreUrlsKey);
                db.execSQL(addPreAuthKey);
                db.execSQL(addVideoWidthKey);
                db.execSQL(addVideoHeighthKey);
                db.execSQL(addMaterialsKey);
                db.execSQL(addMmaterialsRequestKey);
                db.execSQL(addEnvKey);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion > 1 && oldVersion < 3) {
            try {
                db.beginTransaction();
                db.execSQL(addVideoWidthKey);
                db.execSQL(addVideoHeighthKey);
                db.execSQL(addMaterialsKey);
                db.execSQL(addMmaterialsRequestKey);
                db.execSQL(addEnvKey);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion > 2 && oldVersion < 4) {
            try {
                db.beginTransaction();
                db.execSQL(addEnvKey);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }
}
