/*
 * Hosts SignatureEditFragment under a toolbar with a save action for editing the profile
 * signature. The starting text comes from the "sign" extra. Saving sends the fragment's text
 * through ProfileManager.updateUserSign and returns RESULT_OK once the server accepts it. Unlike
 * the name screen, this activity implements no save-state callback, so nothing here changes
 * whether the save action takes clicks.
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

import app.common.NetworkActivity;

import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.lib.ui.PermissionHelper;

public class ModifySignActivity extends NetworkActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView saveView;

    private SignatureEditFragment signFragment;

    /**
     * While true, back navigation with unsaved changes asks first. The dialog's positive button
     * clears it so the repeated back press goes through.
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
        titleView.setText(R.string.person_info_signature_title);
    }

    @Override
    protected Toolbar createToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before back handling, which may stop on the discard
                // dialog rather than leave.
                signFragment.hideKeyboard();
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // A saved state means the fragment was restored into content_layout, so it is fetched
        // rather than added a second time.
        if (savedInstanceState == null) {
            signFragment = SignatureEditFragment.newInstance(getIntent().getStringExtra("sign"));
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, signFragment).commit();
        } else {
            signFragment = (SignatureEditFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
        }
    }

    /**
     * The current signature travels in the "sign" extra and becomes the fragment's starting text.
     */
    public static Intent createIntent(Context context, String sign) {
        Intent intent = new Intent(context, ModifySignActivity.class);
        intent.putExtra("sign", sign);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Besides the default handling, each permission result is forwarded to PermissionHelper.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Only unsaved changes trigger the confirmation; otherwise default back handling closes
        // the screen.
        if (confirmDiscard && signFragment.hasChanged()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_save) {
            signFragment.hideKeyboard();
            // Without changes there is no request, and the screen closes with no result set.
            if (signFragment.hasChanged()) {
                ProfileManager.getInstance().updateUserSign(signFragment.getSignatureText(), new ProfileManager.ProfileCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // A failed update keeps the screen and the text open so the user can
                        // retry.
                        Toast.makeText(ModifySignActivity.this, msg, Toast.LENGTH_LONG).show();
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
                        // The flag is cleared before calling onBackPressed, otherwise the same
                        // check would show this dialog again.
                        confirmDiscard = false;
                        onBackPressed();

                    }
                }).createAndShow();
    }
}
