/*
 * Persists draft rows in the draft_detail table through the shared DraftDbHelper, keyed by svid
 * for insert, update, delete and lookup. Writes turn a DraftEntity into columns with
 * toContentValues, and reads turn each cursor row back with readDraft, so the two must stay in
 * step column for column. Every public method catches exceptions, prints them and reports failure
 * as false, null or an empty list rather than throwing. Query methods try a writable handle and
 * fall back to a readable one, and each closes its cursor in a finally block.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import tv.danmaku.android.log.BLog;

/**
 * 小视频草稿存储 稿件内容sqlite存储
 */
public class DraftDatabase {

    private static final String DBTAG = "DraftDB";

    /**
     * Singleton helper; each method asks it for a database handle on every call rather than
     * holding one open.
     */
    private DraftDbHelper dbHelper;

    public DraftDatabase(Context context) {
        dbHelper = DraftDbHelper.getInstance(context);
    }

    public boolean insertDraft(DraftEntity d) {
        if (d == null) {
            return false;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert returns -1 on failure and otherwise the new rowid, which starts at 1 for the
            // AUTOINCREMENT _id, so row > 0 means a row was written. svid is not unique in the
            // schema, so inserting the same draft twice leaves two rows.
            long row = db.insert("draft_detail", null, toContentValues(d));
            return row > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteDraft(DraftEntity d) {
        if (d == null) {
            return false;
        }

        BLog.d(DBTAG, "delete entity = " + d.toString());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A draft without a positive svid has no key to match, so nothing is deleted and false
            // is returned. Otherwise every row with that svid is removed, including duplicates.
            if (d.svid > 0) {
                int row = db.delete("draft_detail", "svid = ?", new String[]{Long.toString(d.svid)});
                return row > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean updateDraft(DraftEntity d) {
        if (d == null) {
            return false;
        }

        BLog.d(DBTAG, "update entity = " + d.toString());

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (d.svid > 0) {
                // Overwrites every column that toContentValues maps, on all rows with this svid.
                // Columns it does not map, such as uuid, keep their stored values.
                int row = db.update("draft_detail", toContentValues(d), "svid = ?", new String[]{Long.toString(d.svid)});
                return row > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must name the same columns that readDraft reads. _id, uuid, root_uuid and materials are not
     * written here, so SQLite assigns _id and the others stay empty on insert.
     */
    private ContentValues toContentValues(DraftEntity draft) {
        ContentValues cv = new ContentValues();
        cv.put("svid", draft.svid);
        cv.put("mid", draft.mid);
        cv.put("title", draft.title);
        cv.put("video_path", draft.videoPath);
        cv.put("topic", draft.topic);
        cv.put("cover_url", draft.coverUrl);
        cv.put("cover_path", draft.coverPath);
        cv.put("status", draft.status);
        cv.put("local_time", draft.localTime);
        cv.put("server_time", draft.serverTime);
        cv.put("sv_type", draft.svType);
        cv.put("need_error_hint", draft.needErrorHint);
        cv.put("root_svid", draft.rootSvid);
        cv.put("idx", draft.idx);
        cv.put("last_one", draft.lastOne);
        cv.put("child_idxs", draft.childIdxs);
        cv.put("pre_urls", draft.preUrls);
        cv.put("pre_auth", draft.preAuth);
        cv.put("video_width", draft.videoWidth);
        cv.put("video_height", draft.videoHeight);
        cv.put("mmaterials_request", draft.mmaterialsRequest);
        cv.put("env", draft.env);
        return cv;
    }

    private DraftEntity readDraft(Cursor cursor) {
        // Expects the cursor to be positioned on a row already. A SQL NULL reads as 0 from an
        // integer column and as null from a text column.
        DraftEntity d = new DraftEntity();
        d.svid = cursor.getLong(cursor.getColumnIndex("svid"));
        d.mid = cursor.getLong(cursor.getColumnIndex("mid"));
        d.title = cursor.getString(cursor.getColumnIndex("title"));
        d.videoPath = cursor.getString(cursor.getColumnIndex("video_path"));
        d.topic = cursor.getString(cursor.getColumnIndex("topic"));
        d.coverUrl = cursor.getString(cursor.getColumnIndex("cover_url"));
        d.coverPath = cursor.getString(cursor.getColumnIndex("cover_path"));
        d.status = cursor.getInt(cursor.getColumnIndex("status"));
        d.localTime = cursor.getLong(cursor.getColumnIndex("local_time"));
        d.serverTime = cursor.getLong(cursor.getColumnIndex("server_time"));
        d.svType = cursor.getInt(cursor.getColumnIndex("sv_type"));
        d.needErrorHint = cursor.getInt(cursor.getColumnIndex("need_error_hint"));
        d.rootSvid = cursor.getLong(cursor.getColumnIndex("root_svid"));
        d.idx = cursor.getInt(cursor.getColumnIndex("idx"));
        d.lastOne = cursor.getInt(cursor.getColumnIndex("last_one"));
        d.childIdxs = cursor.getString(cursor.getColumnIndex("child_idxs"));
        d.preUrls = cursor.getString(cursor.getColumnIndex("pre_urls"));
        d.preAuth = cursor.getString(cursor.getColumnIndex("pre_auth"));
        d.videoWidth = cursor.getInt(cursor.getColumnIndex("video_width"));
        d.videoHeight = cursor.getInt(cursor.getColumnIndex("video_height"));
        d.mmaterialsRequest = cursor.getString(cursor.getColumnIndex("mmaterials_request"));
        d.env = cursor.getString(cursor.getColumnIndex("env"));
        return d;
    }

    public boolean updateStatus(long svid, int status) {
        // Nonpositive svids are rejected before the database is opened. Only the status column
        // changes.
        if (svid <= 0) {
            return false;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", status);
            int row = db.update("draft_detail", values, "svid = ?", new String[]{String.valueOf(svid)});
            return row > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public DraftEntity getDraftBySvid(long svid) {
        DraftEntity details = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            // A SQLException while opening for writing falls back to a read-only handle, which is
            // enough for the query; any other failure lands in the outer catch.
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }
            cursor = db.query("draft_detail", null, "svid = ?", new String[]{String.valueOf(svid)}, null, null, null);
            // Only the first matching row is read; with no match, or on any error, null is
            // returned.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                details = readDraft(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    public DraftEntity getFirstDraftByMid(long mid) {
        DraftEntity details = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }
            // No ORDER BY is given, so SQLite decides which row with status 2 counts as first.
            cursor = db.query("draft_detail", null, "status = ? and mid = ?", new String[]{String.valueOf(2), String.valueOf(mid)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                details = readDraft(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    //这里只取sv_type=0或者sv_type=1但是idx=0的稿件
    public ArrayList<DraftEntity> getDraftsByMid(long mid) {
        ArrayList<DraftEntity> list = new ArrayList<DraftEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }

            // Newest local_time first.
            cursor = db.query("draft_detail", null, "mid = ?", new String[]{String.valueOf(mid)}, null, null, "local_time desc");
            if (cursor != null && cursor.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext visits every row, starting
                // from the first.
                while (cursor.moveToNext()) {
                    // readDraft runs twice for each row here: once for the log line and once for
                    // the entity that may be kept.
                    BLog.d(DBTAG, "getAll entity = " + readDraft(cursor).toString());
                    DraftEntity entity = readDraft(cursor);
                    // Rows without a positive svid are skipped. Example: for three sv_type 1 rows
                    // with idx 0, 1 and 2, only the idx 0 row is kept.
                    if (entity.svid > 0) {
                        if (entity.svType == 0) {
                            list.add(entity);
                        } else if (entity.svType == 1 && entity.idx == 0) {
                            list.add(entity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Returns an empty list, not null, when nothing matches or the query fails.
        return list;
    }

    public ArrayList<DraftEntity> getDraftsByRootSvid(long rootSvid) {
        ArrayList<DraftEntity> list = new ArrayList<DraftEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }

            // Returns every row that shares the root, with no sv_type or idx filter and no ORDER
            // BY.
            cursor = db.query("draft_detail", null, "root_svid = ?", new String[]{Long.toString(rootSvid)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BLog.d(DBTAG, "getChains entity = " + readDraft(cursor).toString());
                    list.add(readDraft(cursor));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public ArrayList<DraftEntity> getFailedDrafts(long mid) {
        ArrayList<DraftEntity> list = new ArrayList<DraftEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLException e) {
                db = dbHelper.getReadableDatabase();
            }
            // Matches status 4 or -1 for this mid. Unlike getDraftsByMid, there is no svid > 0
            // check and no ordering.
            cursor = db.query("draft_detail", null, "mid = ? and (status = ? or status = ?)", new String[]{String.valueOf(mid), String.valueOf(4), String.valueOf(-1)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BLog.d(DBTAG, "getFailedList entity = " + readDraft(cursor).toString());
                    DraftEntity entity = readDraft(cursor);
                    // Same sv_type filter as getDraftsByMid: every sv_type 0 row, plus only the
                    // idx 0 row of each sv_type 1 set.
                    if (entity.svType == 0) {
                        list.add(entity);
                    } else if (entity.svType == 1 && entity.idx == 0) {
                        list.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
