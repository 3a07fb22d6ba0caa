/*
 * ContentProvider that keeps two in-memory counters, which other processes change through call or
 * update and read through query. Each change bumps one counter up or down while holding a lock on
 * the counts array. It then notifies observers of a URI that carries the new value as a count
 * query parameter. The counters start at zero for each provider instance, and a destroy or stop
 * without a matching create or start drives them below zero.
 */
package com.bilibili.base.ipc;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class IPCActivityStateProvider extends ContentProvider {

    private static final String[] PROJECTION = new String[]{
            "count_foreground_activities",
            "count_visible_activities"
    };

    private int[] counts = new int[2]; // [0] for foreground, [1] for visible
    private Bundle extras = new Bundle();

    @Override
    public boolean onCreate() {
        // Nothing to set up, since the counters start from their field initializers.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI with a non-empty last path segment gets the same single row of both counts,
        // whatever that segment says; a URI without one gets null.
        String path = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(path)) {
            MatrixCursor cursor = new MatrixCursor(PROJECTION, 1);
            cursor.addRow(new Integer[]{counts[0], counts[1]});
            return cursor;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types or inserts are offered; both of these return null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Context context = getContext();
        // Needs a non-empty method and a non-empty arg; arg is parsed as a URI string and used as
        // the base of the notified URI.
        if (context != null && !TextUtils.isEmpty(method) && !TextUtils.isEmpty(arg)) {
            int count;
            synchronized (counts) {
                // Method names match case-insensitively; any other name goes to ContentProvider's
                // default call.
                if ("state_create".equalsIgnoreCase(method)) {
                    count = ++counts[0];
                } else if ("state_destroy".equalsIgnoreCase(method)) {
                    count = --counts[0];
                } else if ("state_start".equalsIgnoreCase(method)) {
                    count = ++counts[1];
                } else if ("state_stop".equalsIgnoreCase(method)) {
                    count = --counts[1];
                } else {
                    return super.call(method, arg, extras);
                }
            }

            // For example, the first state_create notifies arg with ?count=1 appended.
            Uri.Builder url = Uri.parse(arg).buildUpon()
                    .appendQueryParameter("count", String.valueOf(count));
            Uri uri = url.build();
            ContentResolver resolver = context.getContentResolver();
            // The notification is sent outside the lock, so notifications from two callers may
            // arrive in a different order than their counts.
            resolver.notifyChange(uri, null);
            // Returns a copy of the provider's own Bundle, reused across calls, not the one passed in.
            Bundle result;
            synchronized (counts) {
                // Writing and copying while holding the lock stops a concurrent call from changing
                // the count between the put and the copy.
                this.extras.putInt("count", count);
                result = new Bundle(this.extras);
            }
            return result;
        }
        return super.call(method, arg, extras);
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Here the method name comes from the URI's last path segment, and the notified URI is
        // that same URI with the count appended; values and selection are ignored.
        String method = uri.getLastPathSegment();
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(method))
            return 0;

        int count;
        synchronized (counts) {
            if ("state_create".equalsIgnoreCase(method)) {
                count = ++counts[0];
            } else if ("state_destroy".equalsIgnoreCase(method)) {
                count = --counts[0];
            } else if ("state_start".equalsIgnoreCase(method)) {
                count = ++counts[1];
            } else if ("state_stop".equalsIgnoreCase(method)) {
                count = --counts[1];
            } else {
                // An unknown method changes nothing, sends no notification and reports zero rows.
                return 0;
            }
        }

        Uri.Builder url = uri.buildUpon()
                .appendQueryParameter("count", String.valueOf(count));
        uri = url.build();
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(uri, null);
        // Reports one row updated whenever a counter changed.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting is not supported; it always reports zero rows.
        return 0;
    }

}
