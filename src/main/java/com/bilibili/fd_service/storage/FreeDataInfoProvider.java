/*
 * A ContentProvider that serves the mobileinfo, unicominfo and bpinfo tables of freedata.db under
 * the authority made of the package name plus ".util.freedata_info". Callers build table URIs with
 * getTableUri, using order codes 48, 32 and 64. onCreate registers the same paths in the
 * UriMatcher under its own match codes, and query, insert, update and delete dispatch on that
 * match. dbHelper and uriMatcher are only set in onCreate, so onCreate must run before any access.
 * Writes to mobileinfo and unicominfo get a fixed _uid, which UnicomStorageHelper uses to find its
 * single row.
 */
package com.bilibili.fd_service.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class FreeDataInfoProvider extends ContentProvider {

    private  SQLiteOpenHelper dbHelper;

    /**
     * Static and assigned in onCreate, so every provider instance shares the matcher built last.
     */
    private static UriMatcher uriMatcher;
    /**
     * Mutable static that starts empty and is rewritten from the current package name on each
     * getTableUri, getRowUri and onCreate call.
     */
    public static String authority = "";
    public static String authoritySuffix = ".util.freedata_info";

    /**
     * order: 48 = mobileinfo, 32 = unicominfo, 64 = bpinfo
     */
    public static Uri getTableUri(Context context, int order){
        if(context == null){
            return Uri.parse("");
        }
        try{
            authority = context.getPackageName() + authoritySuffix;
            Uri uri = null;
            switch (order){
                case 48:
                    uri = Uri.parse("content://" + authority + "/mobileinfo");
                    return uri;
                case 32:
                    uri = Uri.parse("content://" + authority + "/unicominfo");
                    return uri;
                case 64:
                    uri = Uri.parse("content://" + authority + "/bpinfo");
                    return uri;
            }
        }catch (Exception e){

        }
        return Uri.parse("");
    }

    /**
     * Uses the same mapping as getTableUri but appends the row id as the last path segment; row 5
     * in bpinfo becomes .../bpinfo/5. insert uses this to build its return value.
     */
    public Uri getRowUri(long rowID,int order){
        if(getContext() == null){
            return Uri.parse("");
        }
        try{
            authority = getContext().getPackageName() + authoritySuffix;
            Uri uri = null;
            switch (order){
                case 48:
                    uri = Uri.parse("content://" + authority + "/mobileinfo");
                    uri = uri.buildUpon().appendPath(String.valueOf(rowID)).build();
                    return uri;
                case 32:
                    uri = Uri.parse("content://" + authority + "/unicominfo");
                    uri = uri.buildUpon().appendPath(String.valueOf(rowID)).build();
                    return uri;
                case 64:
                    uri = Uri.parse("content://" + authority + "/bpinfo");
                    uri = uri.buildUpon().appendPath(String.valueOf(rowID)).build();
                    return uri;
            }
        }catch (Exception e){

        }
        return Uri.parse("");
    }

    @Override
    public boolean onCreate() {
        try {
            // Only the bare table paths are registered. A URI with a row id appended, like the
            // ones insert returns, gives NO_MATCH in query, insert, update and delete.
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            authority = getContext().getPackageName() + authoritySuffix;
            // match codes: 10086 = mobileinfo, 10010 = unicominfo, 23333 = bpinfo
            uriMatcher.addURI(authority, "mobileinfo", 10086);
            uriMatcher.addURI(authority, "unicominfo", 10010);
            uriMatcher.addURI(authority, "bpinfo", 23333);
            dbHelper = new FreeDataDbHelper(getContext());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The database is opened through the helper before matching. An unmatched URI then throws
        // IllegalArgumentException.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 10086:
                cursor = db.query("mobileinfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 10010:
                cursor = db.query("unicominfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 23333:
                cursor = db.query("bpinfo", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
        return cursor;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null values return null without opening the database.
        if(values == null)   return null;
        Uri result = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                // setUid stamps _uid 10011 on the row. In unicominfo, _uid is UNIQUE ON CONFLICT
                // REPLACE, so each insert replaces the previous row and the table holds at most
                // one row.
                setUid(values);
                long orderId1 = db.insert("mobileinfo", null, values);
                // SQLiteDatabase.insert returns -1 on error; this maps -1 and 0 to a null result
                // URI.
                if(orderId1 <= 0){
                    return null;
                }
                result = getRowUri(orderId1,48);
                break;
            case 10010:
                setUid(values);
                long orderId2 = db.insert("unicominfo", null, values);
                if(orderId2 <= 0){
                    return null;
                }
                result =  getRowUri(orderId2,32);
                break;
            case 23333:
                // bpinfo rows get no _uid; their uniqueness comes from _t.
                long orderId3 = db.insert("bpinfo", null, values);
                if(orderId3 <= 0){
                    return null;
                }
                result =  getRowUri(orderId3,64);
                break;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                result = db.delete("mobileinfo", selection, selectionArgs);
                break;
            case 10010:
                result = db.delete("unicominfo", selection, selectionArgs);
                break;
            case 23333:
                result = db.delete("bpinfo", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
        return result;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Null values return -1 instead of a row count.
        if(values == null) return -1;
        int result = -1;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 10086:
                // On update, every matched row also has its _uid column set to 10011.
                setUid(values);
                result = db.update("mobileinfo", values, selection, selectionArgs);
                break;
            case 10010:
                setUid(values);
                result = db.update("unicominfo", values, selection, selectionArgs);
                break;
            case 23333:
                result = db.update("bpinfo", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("unsupport uri " + uri.toString());
        }
        return result;
    }

    /**
     * Any _uid supplied by the caller is removed and replaced by the constant 10011, so callers
     * cannot choose this key.
     */
    private void setUid(ContentValues values){
        if(values.containsKey("_uid")){
            values.remove("_uid");
        }
        values.put("_uid", Integer.valueOf(10011));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
