/*
 * Exposes a single SQLite table, unicominfo, through a ContentProvider whose authority is the host
 * package name plus authoritySuffix. onCreate builds the URI matcher and the database helper,
 * which query, insert, delete and update all use. A URI that does not match code 10010 throws
 * IllegalArgumentException. Inserts and updates force the _uid column to a fixed value, whatever
 * the caller passed.
 */
package com.bilibili.fd_service.unicom.compat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class UnicomInfoProviderCompat extends ContentProvider {
    /**
     * Empty until onCreate or buildItemUri fills it from the package name; it is static, so all
     * instances share it.
     */
    public static String authority = "";
    public static String authoritySuffix = ".util.unicom_info";
    private SQLiteOpenHelper dbHelper;
    private static UriMatcher uriMatcher;

    public Uri buildItemUri(long itemId) {
        if (getContext() == null)
            return Uri.parse("");
        authority = getContext().getPackageName() + authoritySuffix;

        return Uri.parse("content://" + authority + "/" +
                "unicominfo").buildUpon().appendPath(String.valueOf(itemId)).build();
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        authority = getContext().getPackageName() + authoritySuffix;
        // Only the bare table path is registered, so item URIs like those from buildItemUri do not
        // match and are rejected by every operation.
        uriMatcher.addURI(authority, "unicominfo", 10010);
        dbHelper = new UnicomInfoDatabase.OpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 10010:
                return db.query("unicominfo", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }

    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Any caller-supplied _uid is dropped and replaced with 10011 before the insert.
        if (values.containsKey("_uid")) {
            values.remove("_uid");

        }

        values.put("_uid", 10011);
        long id;
        switch (uriMatcher.match(uri)) {
            case 10010:
                id = db.insert("unicominfo", null, values);
                break;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }

        // SQLiteDatabase.insert returns -1 on failure, so a non-positive id yields null instead of
        // an item Uri.
        if (id > 0) {
            return buildItemUri(id);
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10010:
                // Returns the number of deleted rows; a null selection deletes every row of the
                // table.
                return db.delete("unicominfo", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (values.containsKey("_uid")) {
            values.remove("_uid");
        }
        values.put("_uid", 10011);
        switch (uriMatcher.match(uri)) {
            case 10010:
                return db.update("unicominfo", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

}
