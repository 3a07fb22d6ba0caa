/*
 * Turns runtime permission requests into bolts Tasks that finish with a null result when granted
 * and are cancelled when refused. A request first returns the still-pending task for the same
 * request code, then succeeds at once if everything is granted, otherwise either prompts the
 * system directly or first shows a rationale dialog whose confirm button starts the prompt.
 * pendingRequests maps request codes to open tasks until dispatchPermissionResult, reached from
 * the activity and fragment base classes, settles and removes them. rationaleShown records per
 * message id that the rationale appeared, so later requests with that message skip it.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;

import java.util.Arrays;

import bolts.Task;

public final class PermissionUtils2 {
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public static final String[] PHONE_PERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    /**
     * Keyed by request code; while a code is present, later requests with that code share its task
     * instead of prompting again.
     */
    private static final SparseArray<Task<Void>.TaskCompletionSource> pendingRequests = new SparseArray<>();
    /**
     * Keyed by the rationale message id, not the request code; entries are only ever set to true.
     */
    private static final SparseBooleanArray rationaleShown = new SparseBooleanArray();

    public static <A extends BaseActivity> Task<Void> requestStorage(A activity) {
        // Request code 16 is shared by all three storage helpers, so overlapping storage requests
        // from an activity and a fragment join one task.
        return requestPermissions(activity, STORAGE_PERMISSIONS, 16, R.string.bbq_dialog_msg_request_storage_permissions);
    }

    public static <A extends FragmentActivity> Task<Void> requestStorageForActivity(A activity) {
        return requestPermissions(activity, STORAGE_PERMISSIONS, 16, R.string.bbq_dialog_msg_request_storage_permissions);
    }

    public static <F extends BaseFragment> Task<Void> requestStorageForFragment(F fragment) {
        return requestPermissions(fragment, STORAGE_PERMISSIONS, 16, R.string.bbq_dialog_msg_request_storage_permissions);
    }

    public static <A extends BaseActivity> Task<Void> requestPhone(A activity) {
        return requestPermissions(activity, PHONE_PERMISSIONS, 18, R.string.bbq_dialog_msg_request_phone_permission);
    }

    public static Task<Void> requestPermissions(
            final Activity activity, final String[] permissions,
            final int requestCode, final int permissionRequestMessageResId) {
        // Example: two taps before the system answers both get the same task, and only one prompt
        // is shown.
        Task<Void>.TaskCompletionSource existing = pendingRequests.get(requestCode);
        if (existing != null) {
            return existing.getTask();
        }

        final Task<Void>.TaskCompletionSource result = Task.create();
        // Already granted: the task finishes synchronously and nothing is stored.
        if (hasPermissions(activity, permissions)) {
            result.setResult(null);
        } else if (rationaleShown.get(permissionRequestMessageResId) || !shouldShowRationale(activity, permissions)) {
            pendingRequests.put(requestCode, result);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // The task is recorded as pending only once the user confirms. Cancelling records
            // nothing, sends no prompt and cancels the task.
            showRationaleDialog(activity, permissionRequestMessageResId, result, new Runnable() {
                public void run() {
                    PermissionUtils2.pendingRequests.put(requestCode, result);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            });
            // Marked as soon as the dialog is shown, whichever button is pressed later.
            rationaleShown.put(permissionRequestMessageResId, true);
        }

        return result.getTask();
    }

    public static Task<Void> requestPermissions(
            final Fragment fragment, final String[] permissions,
            final int requestCode, final int permissionRequestMessageResId) {
        Task<Void>.TaskCompletionSource existing = pendingRequests.get(requestCode);
        if (existing != null) {
            return existing.getTask();
        }

        final Task<Void>.TaskCompletionSource result = Task.create();
        // Same flow as the Activity overload, but the prompt is issued through the fragment so its
        // result arrives at the fragment's onRequestPermissionsResult.
        if (hasPermissions(fragment.getContext(), permissions)) {
            result.setResult(null);
        } else if (rationaleShown.get(permissionRequestMessageResId) || !shouldShowRationale(fragment.getActivity(), permissions)) {
            pendingRequests.put(requestCode, result);
            fragment.requestPermissions(permissions, requestCode);
        } else {
            showRationaleDialog(fragment.getActivity(), permissionRequestMessageResId, result, new Runnable() {
                public void run() {
                    PermissionUtils2.pendingRequests.put(requestCode, result);
                    fragment.requestPermissions(permissions, requestCode);
                }
            });
            rationaleShown.put(permissionRequestMessageResId, true);
        }

        return result.getTask();
    }

    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        boolean needRationale = false;

        // True as soon as any one permission wants a rationale.
        for (int i = 0; i < permissions.length; ++i) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                needRationale = true;
                break;
            }
        }

        return needRationale;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        boolean granted = true;
        for (String perm : permissions) {
            int result = ContextCompat.checkSelfPermission(context, perm);
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
            // A failure to open or configure returns false at once, skipping any later permissions
            // in the array.
            if (perm.equals(Manifest.permission.CAMERA) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                // 6.0 及以下实际打开一次相机来确认可用
                Camera camera = null;
                try {
                    camera = Camera.open();
                    camera.setParameters(camera.getParameters());
                } catch (Exception e) {
                    if (camera != null) {
                        camera.release();
                    }
                    return false;
                }

                // A failure while releasing also counts as not granted.
                try {
                    camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return granted;
    }

    private static void showRationaleDialog(Activity activity, int messageId, final Task<Void>.TaskCompletionSource result, final Runnable runnable) {
        BaseAlertDialog.Builder builder = new BaseAlertDialog.Builder(activity);
        // Cancel settles the task as cancelled; confirm runs the runnable that stores the task and
        // starts the prompt.
        builder.setTitle(messageId).setCancelable2(false)
                .setNegativeButton(R.string.btn_cancel, (dialog, which) -> trackCancel(result, dialog, which))
                .setPositiveButton(R.string.dialog_btn_i_know, (dialog, which) -> trackConfirm(runnable, dialog, which))
                .createAndShow();
    }

    private static void trackCancel(Task<Void>.TaskCompletionSource result, DialogInterface dialog, int which) {
        // Refused here as at the system prompt, so the caller's continuation runs.
        result.setCancelled();
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.firstwindows.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(4)
                .withArg6(2)
                .build()
                .send();
    }

    private static void trackConfirm(Runnable runnable, DialogInterface dialog, int which) {
        // The task is stored and the prompt started before the click event is sent; the task then
        // completes in dispatchPermissionResult.
        runnable.run();
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.firstwindows.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .withArg5(4)
                .withArg6(1)
                .build()
                .send();
    }

    public static boolean onRequestPermissionsResult(
            BaseActivity activity, int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matching is by request code alone, so a result delivered to any activity settles the
        // task stored under that code.
        return dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    public static boolean dispatchPermissionResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Task<Void>.TaskCompletionSource result = pendingRequests.get(requestCode);
        if (result == null) {
            // Codes not stored here return false so the caller can fall back to its own handling.
            return false;
        }
        Log.v("Permission", String.format("onRequestPermissionsResult(%d,%s,%s)", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
        // 全部权限被授予才视为成功
        boolean granted = grantResults.length > 0;

        // {DENIED, GRANTED} counts as denied. Empty grantResults, as after an interrupted
        // request, takes the failure branch.
        for (int i = 0; i < grantResults.length; ++i) {
            int grantResult = grantResults[i];
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
            if (!granted) {
                break;
            }
        }

        if (granted) {
            result.setResult(null);
        } else {
            result.setCancelled();
        }

        // Removed after settling, so the next request with this code prompts again instead of
        // returning a finished task.
        pendingRequests.delete(requestCode);
        return true;
    }

    public static boolean onRequestPermissionsResult(
            BaseFragment fragment, int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Fragment results go through the same request-code lookup as activity results.
        return dispatchPermissionResult(requestCode, permissions, grantResults);
    }
}
