/*
 * Keeps mod entries in one SQLite table keyed by entry id and implements ModStore's read-all, add
 * and remove on it. getAll rebuilds ModEntry objects from rows and skips incomplete ones. add
 * inserts a row that replaces any row with the same key, and remove deletes by key. Each database
 * failure is caught, printed and reported through ModReportTracker with its own code (100 add, 101
 * read, 102 remove), so callers see only false or an empty map. The nested helper owns the schema
 * and its version migrations.
 */
package com.bilibili.lib.mod;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import app.common.ArrayMap;

import java.util.Collections;
import java.util.Map;

final class ModCacheDbStorage implements ModStore {
    /**
     * Created in the constructor, so the database can be opened even though init does nothing.
     */
    private CacheDbHelper dbHelper;

    ModCacheDbStorage(Context context) {
        this.dbHelper = new CacheDbHelper(context);
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public Map<String, ModEntry> getAll() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            try {
                // A writable handle is tried first; if opening it throws SQLException, a readable
                // handle is used instead so the cache can still be listed.
                db = dbHelper.getWritableDatabase();
            } catch (SQLException ex) {
                db = dbHelper.getReadableDatabase();
            }
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables(CacheDbHelper.TABLE_NAME);
            // No selection and no sort order, so every row is read.
            cursor = sqb.query(db, null, null, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Column indexes are looked up once, before the loop, and reused for every row.
                int keyIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_CACHE_KEY);
                int resourceNameIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_RESOURCE_NAME);
                int resourcePoolIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_RESOURCE_POOL);
                int urlIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_URL);
                int md5Index = cursor.getColumnIndex(CacheDbHelper.COLUMN_MD5);
                int sizeIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_SIZE);
                int versionIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_VERSION);
                int formatIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_FORMAT);
                int unzipFlagIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_UNZIP_FLAG);
                int displayNameIndex = cursor.getColumnIndex(CacheDbHelper.COLUMN_DISPLAY_NAME);

                Map<String, ModEntry> resources = new ArrayMap<>();
                do {
                    String cacheKey = cursor.getString(keyIndex);
                    String resourceName = cursor.getString(resourceNameIndex);
                    String resourcePool = cursor.getString(resourcePoolIndex);
                    String url = cursor.getString(urlIndex);
                    String md5 = cursor.getString(md5Index);
                    long size = cursor.getLong(sizeIndex);
                    int version = cursor.getInt(versionIndex);
                    int format = cursor.getInt(formatIndex);
                    int unzipFlag = cursor.getInt(unzipFlagIndex);
                    String displayName = cursor.getString(displayNameIndex);
                    // A row is kept only if key, url, name and pool are non-empty, size is
                    // positive and version is not negative. For example, a row with size 0 is
                    // skipped without any report. md5 and the display name are not checked.
                    if (!TextUtils.isEmpty(cacheKey)
                            && !TextUtils.isEmpty(url)
                            && !TextUtils.isEmpty(resourceName)
                            && !TextUtils.isEmpty(resourcePool)
                            && size > 0
                            && version >= 0) {
                        ModEntry config = new ModEntry(resourcePool, resourceName, url,
                                md5, size, version, format, unzipFlag);
                        config.setTotalMd5(displayName);
                        // The key column is unique, so no two rows can collide on the same map key
                        // here.
                        resources.put(cacheKey, config);
                    }
                } while (cursor.moveToNext());
                // Returned only when at least one row exists; a table with no rows falls through
                // to the empty map at the end.
                return resources;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            ModReportTracker.trackDbOperation(101, ignored.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached for an empty table or after any exception; the map returned here cannot be
        // modified.
        return Collections.emptyMap();
    }

    @Override
    public boolean add(ModEntry config) {
        if (config == null) return false;
        boolean success = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // getId is stored as the key, and remove deletes by this same value.
            contentValues.put(CacheDbHelper.COLUMN_CACHE_KEY, config.getId());
            contentValues.put(CacheDbHelper.COLUMN_RESOURCE_NAME, config.getResource());
            contentValues.put(CacheDbHelper.COLUMN_RESOURCE_POOL, config.getPool());
            contentValues.put(CacheDbHelper.COLUMN_URL, config.getUrl());
            contentValues.put(CacheDbHelper.COLUMN_MD5, config.getMd5());
            // The size column takes getFullSize; getAll rejects rows where this is 0 or less.
            contentValues.put(CacheDbHelper.COLUMN_SIZE, config.getFullSize());
            contentValues.put(CacheDbHelper.COLUMN_VERSION, config.getVersion());
            contentValues.put(CacheDbHelper.COLUMN_FORMAT, config.getType());
            contentValues.put(CacheDbHelper.COLUMN_UNZIP_FLAG, config.getUnzipFlag());
            contentValues.put(CacheDbHelper.COLUMN_DISPLAY_NAME, config.getDisplayName());
            // insert returns the new row id, or -1 on failure, so > 0 means the row was written.
            // Because the key column is UNIQUE ON CONFLICT REPLACE, adding an entry whose id is
            // already stored replaces the old row rather than failing.
            success = db.insert(CacheDbHelper.TABLE_NAME, null, contentValues) > 0;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            ModReportTracker.trackDbOperation(100, ignored.getMessage());
        }
        return success;
    }

    @Override
    public boolean remove(ModEntry config) {
        if (config == null) return false;
        boolean success = false;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // delete returns the number of rows removed. The key is unique, so this is at most
            // one, and false means no row had this id.
            success = db.delete(
                    CacheDbHelper.TABLE_NAME,
                    CacheDbHelper.COLUMN_CACHE_KEY + " = ?",
                    new String[]{config.getId()}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            ModReportTracker.trackDbOperation(102, e.getMessage());
        }
        return success;
    }

    /**
     * Holds the table schema and handles creation and version changes of the cache database file.
     */
    public static class CacheDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "mod_resource_cache.db";
        /**
         * Raising this runs onUpgrade on existing databases; only an old version of 4 is migrated
         * in place, and all other versions lose their rows.
         */
        private static final int DB_VERSION = 5;
        static final String TABLE_NAME = "mod_resource_cache_config";
        static final String COLUMN_ID = "_id";
        static final String COLUMN_CACHE_KEY = "_key";
        static final String COLUMN_RESOURCE_NAME = "_resource_name";
        static final String COLUMN_RESOURCE_POOL = "_resource_pool";
        static final String COLUMN_URL = "_url";
        static final String COLUMN_MD5 = "_md5";
        static final String COLUMN_SIZE = "_size";
        static final String COLUMN_VERSION = "_ver";
        static final String COLUMN_FORMAT = "_format";
        static final String COLUMN_UNZIP_FLAG = "_compresstype";
        static final String COLUMN_DISPLAY_NAME = "_file_name";

        CacheDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String tableCreation = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_CACHE_KEY + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
                    + COLUMN_URL + " TEXT NOT NULL, "
                    + COLUMN_RESOURCE_NAME + " TEXT NOT NULL, "
                    + COLUMN_RESOURCE_POOL + " TEXT NOT NULL, "
                    + COLUMN_MD5 + " TEXT NOT NULL, "
                    + COLUMN_SIZE + " LONG DEFAULT 0, "
                    + COLUMN_VERSION + " INTEGER DEFAULT 0, "
                    + COLUMN_FORMAT + " INTEGER DEFAULT 0, "
                    + COLUMN_UNZIP_FLAG + " INTEGER DEFAULT 0, "
                    + COLUMN_DISPLAY_NAME + " TEXT "
                    + ");";
            db.execSQL(tableCreation);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("ModCacheDBStorage", "db upgrade from " + oldVersion + " to " + newVersion);
            // From 4, the two newer columns are added and existing rows keep their data, getting
            // unzip flag 0 and a null display name. From any other version, for example 3, the
            // table is dropped and rebuilt empty.
            if (oldVersion == 4) {
                addCompressColumns(db);
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("ModCacheDBStorage", "db downgrade from " + oldVersion + " to " + newVersion);
            // Any downgrade discards all rows by recreating the table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /**
         * Adds the unzip-flag and display-name columns to a version 4 table, with the same types
         * and defaults as onCreate.
         */
        private void addCompressColumns(SQLiteDatabase db) {
            String add = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN ";
            db.execSQL(add + COLUMN_UNZIP_FLAG + " INTEGER DEFAULT 0");
            db.execSQL(add + COLUMN_DISPLAY_NAME + " TEXT");
        }
    }
}
