/*
 * Gates entry to the video editor behind camera, microphone and storage permissions. onCreate
 * reads the launch extras and, if PermissionHelper.hasAllPermissions passes, opens the editor and
 * finishes without ever showing a layout. Otherwise it shows one row per permission group, and the
 * request button starts a chain in which each group's result first refreshes its row and then
 * either asks for the next group or stops. A stop shows a toast and either records the refusal in
 * shared preferences or, if one was already recorded, opens the settings guide. The extras are
 * carried unchanged to PermissionHelper.startEditor.
 */
package com.bilibili.bbq.editor.permission;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.support.v7.app.c;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import common.ActivityPageHost;
import common.AppContextHolder;
import common.PermissionReport;
import app.common.ToastUtils;

import bolts.g;

import com.bilibili.bbq.editor.PermissionHelper;
import com.bilibili.lib.ui.PermissionsChecker;
import com.bilibili.xpref.PreferencesProvider;

public class PermissionRequestActivity extends c implements ActivityPageHost {

    /**
     * Editor launch extras, filled by readIntent and passed untouched to
     * PermissionHelper.startEditor; target falls back to 770 both in the constructor and when the
     * extra is missing.
     */
    private int target;
    private int musicPolymerization;
    private long bgmSid;
    private String bgmName;

    private Button requestButton;
    /**
     * Hold the last result of each refresh method and are overwritten on every refresh.
     */
    private boolean cameraGranted = false;
    private boolean micGranted = false;
    private boolean storageGranted = false;

    private ImageView cameraIcon;
    private TextView cameraText;
    private ImageView micIcon;
    private TextView micText;
    private ImageView storageIcon;
    private TextView storageText;

    /**
     * Per-row status icons, switched by iconForState between a tick drawable when granted and a
     * folder drawable otherwise.
     */
    private ImageView cameraStateIcon;
    private ImageView micStateIcon;
    private ImageView storageStateIcon;

    private FrameLayout closeWrapper;

    public PermissionRequestActivity() {
        this.target = 770;
        cameraGranted = false;
        micGranted = false;
        storageGranted = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run first, because launchEditorIfAllowed hands these extras to the
        // editor.
        readIntent();
        // When the check passes, the editor opens and this activity finishes, so the layout is
        // never inflated and no views are bound.
        if (launchEditorIfAllowed()) {
            return;
        }
        setContentView(R.layout.activity_permission_request);

        // Views are bound before listeners are set and states refreshed, because both steps
        // dereference these fields.
        bindViews();
        bindListeners();
        refreshPermissionStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras yield 770, 770, 0 and null; with no intent at all,
            // musicPolymerization keeps the field default 0 rather than 770.
            target = intent.getIntExtra("target", 770);
            musicPolymerization = intent.getIntExtra("Music_Polymerization", 770);
            bgmSid = intent.getLongExtra("key_bgm_sid", 0);
            bgmName = intent.getStringExtra("key_bgm_name");
        }
    }

    private void bindViews() {
        closeWrapper = (FrameLayout) findViewById(R.id.wrapper_close);

        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        cameraText = (TextView) findViewById(R.id.tv_camera_text);
        cameraStateIcon = (ImageView) findViewById(R.id.iv_camera_state);

        micIcon = (ImageView) findViewById(R.id.iv_mic);
        micText = (TextView) findViewById(R.id.tv_mic_text);
        micStateIcon = (ImageView) findViewById(R.id.iv_mic_state);

        storageIcon = (ImageView) findViewById(R.id.iv_storage);
        storageText = (TextView) findViewById(R.id.tv_storage_text);
        storageStateIcon = (ImageView) findViewById(R.id.iv_storage_state);

        requestButton = (Button) findViewById(R.id.btn_request);
    }

    private void bindListeners() {
        closeWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the camera, microphone, storage chain; PermissionReport.report is called
                // as soon as requestPermissions returns, not after any result arrives.
                requestPermissions();
                PermissionReport.report();
            }
        });
    }

    private void refreshPermissionStates() {
        refreshCameraState();
        refreshMicState();
        refreshStorageState();
    }

    private boolean refreshCameraState() {
        // Queries the grant state, then dims the icon and label and swaps the status icon to
        // match; the microphone and storage methods repeat this with their own permission set.
        cameraGranted = PermissionsChecker.hasPermissions((Context) this, PermissionHelper.CAMERA_PERMISSIONS);
        cameraIcon.setAlpha(alphaForState(cameraGranted));
        cameraText.setAlpha(alphaForState(cameraGranted));
        cameraStateIcon.setImageResource(iconForState(cameraGranted));
        return cameraGranted;
    }

    private boolean refreshMicState() {
        micGranted = PermissionsChecker.hasPermissions((Context) this, PermissionHelper.MIC_PERMISSIONS);
        micIcon.setAlpha(alphaForState(micGranted));
        micText.setAlpha(alphaForState(micGranted));
        micStateIcon.setImageResource(iconForState(micGranted));
        return micGranted;
    }

    private boolean refreshStorageState() {
        storageGranted = PermissionsChecker.hasPermissions((Context) this, PermissionHelper.STORAGE_PERMISSIONS);
        storageIcon.setAlpha(alphaForState(storageGranted));
        storageText.setAlpha(alphaForState(storageGranted));
        storageStateIcon.setImageResource(iconForState(storageGranted));
        return storageGranted;
    }

    private int iconForState(boolean granted) {
        return granted ? R.drawable.creation_icon_tick: R.drawable.creation_icon_folder;
    }

    // Permissions are requested one after another: camera, microphone, storage.
    private void requestPermissions() {
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // Each group passes its own request code (17 here, 19 for microphone, 16 for storage) and
        // a string resource, the same one its toast shows when the chain stops.
        PermissionsChecker.grantPermissions(this,
                PermissionHelper.CAMERA_PERMISSIONS,
                17,
                R.string.creation_permission_request_camera)
                .a(task -> {
                    // The row is refreshed before branching, so it shows the outcome whichever way
                    // the chain goes.
                    refreshCameraState();
                    // Only when neither d() nor e() is true does the chain advance; any other
                    // outcome ends it here, so the later groups are not asked.
                    if (!task.d() && !task.e()) {
                        requestMicPermission();
                    } else {
                        // A repeated denial leads to the settings guide, the first one is only remembered.
                        SharedPreferences preferences = PreferencesProvider.getDefault(AppContextHolder.getContext());
                        // Trace: on the first stop the key is absent and reads false, so the toast
                        // shows and the key is set to true; on the next stop it reads true, so the
                        // toast shows and the settings guide opens. Nothing in this class clears
                        // the key.
                        boolean dialogued = preferences.getBoolean("forbid_camera_permission", false);
                        ToastUtils.show(this, R.string.creation_permission_request_camera);
                        if (dialogued) {
                            PermissionHelper.showSettingsGuide(this);
                        } else {
                            preferences
                                    .edit()
                                    .putBoolean("forbid_camera_permission", true)
                                    .apply();
                        }
                    }
                    return null;
                }, g.b);
    }

    private void requestMicPermission() {
        PermissionsChecker.grantPermissions(this,
                PermissionHelper.MIC_PERMISSIONS,
                19,
                R.string.creation_permission_request_mic)
                .a(task -> {
                    refreshMicState();
                    if (!task.d() && !task.e()) {
                        requestStoragePermission();
                    } else {
                        SharedPreferences preferences = PreferencesProvider.getDefault(AppContextHolder.getContext());
                        // Same two-step handling as the camera group, keyed by
                        // forbid_mic_permission.
                        boolean dialogued = preferences.getBoolean("forbid_mic_permission", false);
                        ToastUtils.show(this, R.string.creation_permission_request_mic);
                        if (dialogued) {
                            PermissionHelper.showSettingsGuide(this);
                        } else {
                            preferences
                                    .edit()
                                    .putBoolean("forbid_mic_permission", true)
                                    .apply();
                        }
                    }
                    return null;
                }, g.b);
    }

    private void requestStoragePermission() {
        PermissionsChecker.grantPermissions(this,
                PermissionHelper.STORAGE_PERMISSIONS,
                16,
                R.string.creation_permission_request_storage)
                .a(task -> {
                    refreshStorageState();
                    if (!task.d() && !task.e()) {
                        // Storage is the last group; here the chain retries the editor launch, and
                        // if hasAllPermissions still fails the activity stays open with its rows
                        // refreshed.
                        launchEditorIfAllowed();
                    } else {
                        SharedPreferences preferences = PreferencesProvider.getDefault(AppContextHolder.getContext());
                        boolean dialogued = preferences.getBoolean("forbid_storage_permission", false);
                        ToastUtils.show(this, R.string.creation_permission_request_storage);
                        if (dialogued) {
                            PermissionHelper.showSettingsGuide(this);
                        } else {
                            preferences
                                    .edit()
                                    .putBoolean("forbid_storage_permission", true)
                                    .apply();
                        }
                    }
                    return null;
                }, g.b);
    }

    private boolean launchEditorIfAllowed() {
        // Called from onCreate and at the end of the request chain; returning true tells onCreate
        // to stop before inflating the layout.
        if (PermissionHelper.hasAllPermissions(this)) {
            PermissionHelper.startEditor(this, target, musicPolymerization, bgmSid, bgmName);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the platform result to PermissionsChecker as well as to the superclass.
        PermissionsChecker.onPermissionRequestResult(requestCode, permissions, grantResults);
    }

    @Override
    public String[] getRequiredPermissions() {
        // Declares no permissions to ActivityPageHost; this screen asks for them itself through
        // the request chain.
        return new String[0];
    }

    private float alphaForState(boolean granted) {
        // Granted rows fade to 40 percent opacity while missing ones stay fully opaque.
        return granted ? 0.4f : 1f;
    }

    @NonNull
    @Override
    public String getPvName() {
        // Page identifiers returned to ActivityPageHost; isReportEnabled answers true.
        return "bbq.creation-permission.0.0.pv";
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "creation-permission";
    }

    @Override
    public boolean isReportEnabled() {
        return true;
    }
}
