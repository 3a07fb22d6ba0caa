/*
 * Requests Android runtime permissions and reports each outcome as a bolts Task that resolves with
 * null when every permission is granted and is cancelled otherwise. The static pendingRequests
 * map, keyed by request code, links requestPermissions to dispatchPermissionResult, so the host's
 * onRequestPermissionsResult must call onActivityPermissionResult or onFragmentPermissionResult
 * for the task to finish. A rationale dialog can come first, shown at most once per message
 * resource for the life of the process because rationaleShown is static.
 */
package com.bilibili.lib.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.common.R;

import app.common.BaseActivity;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.util.Arrays;

public final class PermissionHelper {

    public static final String[] WRITE_STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public static final String[] PHONE_STATE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * Entries are added when the system request is made and removed when its result is dispatched.
     */
    private static final SparseArray<TaskCompletionSource<Void>> pendingRequests = new SparseArray<>();
    /**
     * Keyed by the rationale message resource id, so requests that share a message also share the
     * once-only dialog.
     */
    private static final SparseBooleanArray rationaleShown = new SparseBooleanArray();

    public static <A extends FragmentActivity> Task<Void> requestStoragePermission(final A activity) {
        // Uses request code 16 for every storage request, so overlapping calls share one pending
        // task.
        return requestPermissions(activity, WRITE_STORAGE_PERMISSIONS, 16, R.string.dialog_msg_request_storage_permissions);
    }

    public static Task<Void> requestPermissions(final Activity activity, final String[] permissions, final int requestCode, final int rationale) {

        final TaskCompletionSource<Void> prev = pendingRequests.get(requestCode);
        // A request already waiting on the same code returns the existing task instead of asking
        // again.
        if (prev != null) {
            return prev.getTask();
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!hasPermissions(activity, permissions)) {
            // The rationale path registers the source only when the dialog's button is pressed, so
            // until then the code is absent from pendingRequests.
            if (!rationaleShown.get(rationale) && shouldShowRationale(activity, permissions)) {
                // Rationale for this message not shown yet, tell user why we request them
                showRationaleDialog(activity, rationale, new Runnable() {
                    @Override
                    public void run() {
                        pendingRequests.put(requestCode, source);
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                });
                // Marked right after the dialog is shown, before the user confirms, so a later
                // call goes straight to the system request.
                rationaleShown.put(rationale, true);
            } else {
                pendingRequests.put(requestCode, source);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            // No need to request permissions
            source.setResult(null);
        }

        return source.getTask();
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        // Returns true as soon as any one permission needs a rationale.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Fails on the first permission that is not granted; with none listed the loop is
            // skipped and true is returned.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void showRationaleDialog(final Activity activity, int messageResId, final Runnable onConfirm) {
        // Not cancelable and only a positive button, so the dialog ends only through onConfirm.
        new AlertDialog.Builder(activity)
            .setMessage(messageResId)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_btn_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onConfirm.run();
                }
            })
            .show();
    }

    /**
     * Call this in {@link Activity#onRequestPermissionsResult(int, String[], int[])}
     * @return whether the result belonged to a pending request
     */
    public static boolean onActivityPermissionResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The activity argument is not used; routing depends only on the request code.
        return dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    public static boolean dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        final TaskCompletionSource<Void> source = pendingRequests.get(requestCode);
        if (source != null) {
            Log.v("Permission", String.format("onRequestPermissionsResult(%d,%s,%s)", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));

            boolean granted = grantResults.length > 0;
            // Counts as granted only when every entry is granted: {DENIED, GRANTED} fails, and
            // an empty array counts as denied.
            for (int result : grantResults) {
                granted = result == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    break;
                }
            }
            if (granted) {
                source.setResult(null);
            } else {
                // Failed or user canceled
                source.setCancelled();
            }
            // Removing the entry lets the next call with this code start a new request instead of
            // returning the finished task.
            pendingRequests.delete(requestCode);
            return true;
        }

        // Also the result when the code was never registered, for example when the rationale
        // dialog was not confirmed.
        return false;
    }

    /**
     * Call this in {@link androidx.fragment.app.Fragment#onRequestPermissionsResult(int, String[], int[])}
     * @return whether the result belonged to a pending request
     */
    public static boolean onFragmentPermissionResult(BaseFragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        // The fragment argument is not used; results are routed by request code alone.
        return dispatchPermissionResult(requestCode, permissions, grantResults);
    }

}
