/*
 * Acts as a permission gate in front of another page given as a route path plus an optional extras
 * bundle. Once camera, microphone and storage are all granted it opens that target and closes
 * itself, straight away if they already are at creation. Otherwise it shows one row per permission
 * group, and the request button asks for camera, then microphone, then storage, each step starting
 * only after the previous one succeeds. Denials are remembered in shared preferences so that a
 * repeated denial sends the user to the system app settings.
 */
package com.bilibili.bbq.editor.capture;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import bolts.Task;

import app.common.ForegroundTracker;
import app.common.NetworkActivity;
import app.common.PermissionUtils2;
import app.common.R;
import app.common.ToastUtils;
import app.common.VideoEditorLauncher;

import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.lib.router.Router;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.PreferenceHelper;

public class PermissionActivity extends NetworkActivity {
    private FrameLayout closeWrapper;
    private ImageView cameraIcon;
    private TextView cameraText;
    private ImageView cameraStateIcon;
    private ImageView micIcon;
    private TextView micText;
    private ImageView micStateIcon;
    private ImageView storageIcon;
    private TextView storageText;
    private ImageView storageStateIcon;
    private Button requestButton;
    private String path;
    private Bundle params;

    /**
     * Last checked grant state per group, rewritten by each refresh method.
     */
    private boolean cameraGranted = false;
    private boolean micGranted = false;
    private boolean storageGranted = false;

    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public static final String[] MIC_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    /**
     * Storage is one group of two permissions, requested and checked together.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Path is the route opened once all permissions are granted; params, if not null, become that
     * route's extras or, for the video editor route, must hold the editData parcelable.
     */
    public static Intent createIntent(Context context, String path, Bundle params) {
        Intent i = new Intent(context, PermissionActivity.class);
        i.putExtra("params", params);
        i.putExtra("path", path);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");
        params = getIntent().getBundleExtra("params");
        // When the target can be opened right away this instance finishes during onCreate, so
        // views are never bound and no listeners are set.
        if (tryEnterTarget()) {
            return;
        }
        bindViews();
        setListeners();
        refreshPermissionStates();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_activity_permission;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_videopick_no, R.anim.slide_videopick_bottom_out);
    }

    private void bindViews() {
        closeWrapper = findViewById(R.id.wrapper_close);
        cameraIcon = findViewById(R.id.iv_camera);
        cameraText = findViewById(R.id.tv_camera_text);
        cameraStateIcon = findViewById(R.id.iv_camera_state);
        micIcon = findViewById(R.id.iv_mic);
        micText = findViewById(R.id.tv_mic_text);
        micStateIcon = findViewById(R.id.iv_mic_state);
        storageIcon = findViewById(R.id.iv_storage);
        storageText = findViewById(R.id.tv_storage_text);
        storageStateIcon = findViewById(R.id.iv_storage_state);
        requestButton = findViewById(R.id.btn_request);
    }

    private void setListeners() {
        closeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestClick();
            }
        });
    }

    private void refreshPermissionStates() {
        refreshCameraState();
        refreshMicState();
        refreshStorageState();
    }

    /**
     * A granted row is dimmed to 40% alpha and gets the tick icon and the opened label; a missing
     * one stays fully opaque with the folder icon and the off label.
     */
    private boolean refreshCameraState() {
        cameraGranted = PermissionUtils2.hasPermissions(this, CAMERA_PERMISSIONS);
        cameraIcon.setAlpha(getIconAlpha(cameraGranted));
        cameraText.setAlpha(getIconAlpha(cameraGranted));
        cameraStateIcon.setImageResource(getPermissionIcon(cameraGranted));
        ((TextView) findViewById(R.id.tv_camera_state)).setText(cameraGranted ? R.string.privacy_setting_has_open : R.string.label_permission_off);
        return cameraGranted;
    }

    private boolean refreshMicState() {
        micGranted = PermissionUtils2.hasPermissions(this, MIC_PERMISSIONS);
        micIcon.setAlpha(getIconAlpha(micGranted));
        micText.setAlpha(getIconAlpha(micGranted));
        micStateIcon.setImageResource(getPermissionIcon(micGranted));
        ((TextView) findViewById(R.id.tv_mic_state)).setText(micGranted ? R.string.privacy_setting_has_open : R.string.label_permission_off);
        return micGranted;
    }

    private boolean refreshStorageState() {
        storageGranted = PermissionUtils2.hasPermissions(this, STORAGE_PERMISSIONS);
        storageIcon.setAlpha(getIconAlpha(storageGranted));
        storageText.setAlpha(getIconAlpha(storageGranted));
        storageStateIcon.setImageResource(getPermissionIcon(storageGranted));
        ((TextView) findViewById(R.id.tv_storage_state)).setText(storageGranted ? R.string.privacy_setting_has_open : R.string.label_permission_off);
        return storageGranted;
    }

    private float getIconAlpha(boolean grant) {
        return grant ? 0.4f : 1.0f;
    }

    private int getPermissionIcon(boolean grant) {
        return grant ? R.drawable.icon_permission_tick : R.drawable.icon_permission_folder;
    }

    private void onRequestClick() {
        // Only camera is requested here; microphone and storage follow from its continuation, so
        // every tap restarts the chain at camera.
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        PermissionUtils2.requestPermissions(this, CAMERA_PERMISSIONS, 17,
                R.string.bbq_dialog_msg_request_camera_permission_common)
                .continueWith(t -> {
                    refreshCameraState();
                    // A cancelled or faulted task counts as a denial: the toast always shows, the
                    // first denial only sets forbid_camera_permission, and any later denial with
                    // the flag set opens the app settings page; the chain stops either way. E.g.
                    // deny, tap again, deny again gives a toast only, then a toast plus settings.
                    if (t.isCancelled() || t.isFaulted()) {
                        SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
                        boolean isForbid = sp.getBoolean("forbid_camera_permission", false);
                        ToastUtils.show(this, R.string.capture_permission_request_camera);
                        if (isForbid) {
                            openAppSettings(this);
                        } else {
                            sp.edit().putBoolean("forbid_camera_permission", true).apply();
                        }
                        return null;
                    }
                    requestMicPermission();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void requestMicPermission() {
        PermissionUtils2.requestPermissions(this, MIC_PERMISSIONS, 19,
                R.string.bbq_dialog_msg_request_Micro_permission)
                .continueWith(t -> {
                    refreshMicState();
                    // Same denial handling as the camera step, tracked under its own
                    // forbid_mic_permission flag.
                    if (t.isCancelled() || t.isFaulted()) {
                        SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
                        boolean isForbid = sp.getBoolean("forbid_mic_permission", false);
                        ToastUtils.show(this, R.string.capture_permission_request_mic);
                        if (isForbid) {
                            openAppSettings(this);
                        } else {
                            sp.edit().putBoolean("forbid_mic_permission", true).apply();
                        }
                        return null;
                    }
                    requestStoragePermission();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void requestStoragePermission() {
        PermissionUtils2.requestPermissions(this, STORAGE_PERMISSIONS, 16,
                R.string.bbq_dialog_msg_request_storage_permissions)
                .continueWith(t -> {
                    refreshStorageState();
                    if (t.isCancelled() || t.isFaulted()) {
                        SharedPreferences sp = PreferenceHelper.getPreferences(ForegroundTracker.getAppContext());
                        boolean isForbid = sp.getBoolean("forbid_storage_permission", false);
                        ToastUtils.show(this, R.string.capture_permission_request_storage);
                        if (isForbid) {
                            openAppSettings(this);
                        } else {
                            sp.edit().putBoolean("forbid_storage_permission", true).apply();
                        }
                        return null;
                    }
                    // The return value is ignored here: if the path is empty or the video editor
                    // params lack editData, the page stays open with every row showing granted.
                    tryEnterTarget();
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private boolean tryEnterTarget() {
        // Returns false without navigating on an empty or null path, any missing permission, or a
        // video editor path whose params or editData are null; the caller then keeps this page.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!hasAllPermissions(this)) {
            return false;
        }
        // The video editor route skips the router; its EditData is taken out of params and handed
        // to the editor launcher directly.
        if ("activity://editor/video-editor/".equals(path)) {
            if (params == null) {
                return false;
            }
            EditData editData = params.getParcelable("editData");
            if (editData == null) {
                return false;
            }
            VideoEditorLauncher.Companion.openEditor(this, editData);
        } else if (params == null) {
            Router.getGlobal().with(this).open(path);
        } else {
            Router.getGlobal().with(this).withExtras(params).open(path);
        }
        // Sets the target's enter transition, then closes this gate, whose finish adds its own
        // slide-down transition.
        overridePendingTransition(R.anim.slide_videopick_bottom_in, R.anim.slide_videopick_no);
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are also handed to PermissionUtils2, through which the request steps above were
        // started.
        PermissionUtils2.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * 跳转到应用详情页面
     */
    public static void openAppSettings(Context context) {
        // NEW_TASK lets callers pass any Context, including non-activity ones, and the package URI
        // opens the details page of this app.
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        appSettings.setData(uri);
        context.startActivity(appSettings);
    }

    /**
     * 判断设备权限
     *
     * @param context 上下文
     */
    public static boolean hasAllPermissions(Context context) {
        // Each local holds whether that group is currently granted; the result is true only when
        // all three are.
        boolean cameraRequired = PermissionUtils2.hasPermissions(context, CAMERA_PERMISSIONS);
        boolean micRequired = PermissionUtils2.hasPermissions(context, MIC_PERMISSIONS);
        boolean storageRequired = PermissionUtils2.hasPermissions(context, STORAGE_PERMISSIONS);
        return cameraRequired && micRequired && storageRequired;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return false;
    }
}
