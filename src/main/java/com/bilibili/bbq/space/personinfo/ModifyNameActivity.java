/*
 * Hosts ModifyNameFragment under a toolbar with a save action for editing the nickname. The name
 * arrives in the "name" extra and is handed to the fragment. On save, the fragment's text goes
 * through ProfileManager.updateUserName: success returns RESULT_OK and finishes, and failure shows
 * the server message. The fragment turns the save action on and off through the SaveStateListener
 * methods implemented here.
 */
package com.bilibili.bbq.space.personinfo;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.ForegroundTracker;
import app.common.NetworkActivity;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.lib.ui.PermissionHelper;

public class ModifyNameActivity extends NetworkActivity implements View.OnClickListener, SaveStateListener {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView saveView;
    private ModifyNameFragment nameFragment;

    /**
     * The discard dialog's positive button clears this and then calls onBackPressed again. That
     * second call skips the check and leaves the screen.
     */
    public boolean confirmDiscard = true;

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        saveView = ((TextView) findViewById(R.id.toolbar_save));
        saveView.setText(R.string.person_info_save);
        saveView.setOnClickListener(this);
        saveView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.person_info_name_title);
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, because onBackPressed may open the discard dialog
                // instead of leaving.
                nameFragment.hideKeyboard();
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A first launch creates the fragment from the intent extra. After recreation the
        // framework has already restored it into content_layout, so it is only looked up, and no
        // second copy is added.
        if (savedInstanceState == null) {
            nameFragment = ModifyNameFragment.newInstance(getIntent().getStringExtra("name"));
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, nameFragment).commit();
        } else {
            nameFragment = (ModifyNameFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        }
    }

    /**
     * The result is RESULT_OK only after a successful save; leaving any other way sets no result.
     */
    public static Intent createIntent(Context context, String name) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra("name", name);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // For example, editing "abc" to "abd" shows the dialog, while editing it back to "abc"
        // leaves at once.
        if (confirmDiscard && nameFragment.isModified()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_save) {
            nameFragment.hideKeyboard();
            // Unchanged text makes no network call and just closes the screen.
            if (nameFragment.isModified()) {
                ProfileManager.getInstance().updateUserName(nameFragment.getName(), new ProfileManager.ProfileCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the screen stays open with the typed name intact, so the user
                        // can save again.
                        Toast.makeText(ModifyNameActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                finish();
            }
        }
    }

    private void showDiscardDialog() {
        new BaseAlertDialog.Builder(this)
                .setTitle("放弃修改")
                .setMessage("内容未保存，是否要放弃修改")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDiscard = false;
                        onBackPressed();
                    }
                }).createAndShow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to PermissionHelper, not only to the default dispatch.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveEnabled() {
        saveView.setClickable(true);
        saveView.setTextColor(ForegroundTracker.getAppContext().getResources().getColor(R.color.bbq_text_color_primary_dark));
    }

    @Override
    public void onSaveDisabled() {
        // Called for empty text: the save action stops taking clicks and is drawn in the secondary
        // colour.
        saveView.setClickable(false);
        saveView.setTextColor(ForegroundTracker.getAppContext().getResources().getColor(R.color.bbq_text_color_secondary_light));
    }
}
