/*
 * Serves a read-only content provider that answers queries on the /video path with one row. That
 * row holds the current wallpaper video URI and its timestamp from WallpaperUriStore. Insert,
 * update and delete change nothing, and any other path yields a null cursor.
 */
package com.bilibili.bbq.share.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

public class WallpaperProvider extends ContentProvider {
    private static final String[] columns = new String[] {"video", "timestamp"};

    public WallpaperProvider() {
    }

    @Override
    public String getType(Uri uri) {
        if ("/video".equalsIgnoreCase(uri.getPath())) {
            return "vnd.android.cursor.item/video";
        } else {
            return "vnd.android.cursor.item/invalid";
        }
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override public boolean onCreate() {
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Every query, whatever its path, first deletes the wallpaper log file that WallpaperLog
        // writes to.
        File f = new File(WallpaperLog.getLogPath());
        if (f.exists()) {
            f.delete();
        }

        // The path match ignores case, as getType does, so /VIDEO is served too. Projection,
        // selection and sort arguments are not applied.
        if ("/video".equalsIgnoreCase(uri.getPath())) {
            MatrixCursor cursor = new MatrixCursor(columns, 1);
            String[] values = new String[columns.length];
            values[0] = WallpaperUriStore.getInstance().getUri().toString();
            values[1] = String.valueOf(WallpaperUriStore.getInstance().getTimestamp());
            cursor.addRow(values);
            return cursor;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
