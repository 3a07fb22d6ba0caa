/*
 * Activity whose only job is to host QuickLoginDialog, a dialog fragment built from the operator,
 * phone number, extra bundle and source in the launch intent. start builds that intent and opens
 * it with a slide-in animation. finish plays the matching slide-out.
 */
package com.bilibili.bbq.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import app.common.NetworkActivity;

import com.bilibili.qing.R;

public class QuickLoginDialogActivity extends NetworkActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_activity_quick_login;
    }

    /**
     * These extras keys must match the ones read back in onCreate.
     */
    private static Intent createIntent(Context context, String phoneNum, String operator, Bundle bundle, String from) {
        Intent intent = new Intent(context, QuickLoginDialogActivity.class);
        intent.putExtra("operator", operator);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("extra", bundle);
        intent.putExtra("from", from);
        return intent;
    }

    public static void start(Context context, String phoneNum, String operator, Bundle bundle,
                             int requestCode, String from) {
        // With a null context nothing is launched.
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context, phoneNum, operator, bundle, from);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // When launched from an activity, the result comes back to that activity under
            // requestCode.
            activity.startActivityForResult(intent, requestCode);
            // 增加一个弹入的动画
            activity.overridePendingTransition(
                    R.anim.slide_bottom_in, 0);
        } else {
            // A non-activity context has no task of its own, so NEW_TASK is required. requestCode
            // is unused here, and no result comes back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this exit animation replaces the default close transition.
        overridePendingTransition(0, R.anim.slide_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the fragment manager from restoring an earlier dialog, so only the
        // one shown below is present.
        super.onCreate(null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.hide();
        }
        Intent intent = getIntent();
        QuickLoginDialog.newInstance(intent.getStringExtra("operator"), intent.getStringExtra("phoneNum"), intent.getBundleExtra("extra"), intent.getStringExtra("from"))
                .show(getSupportFragmentManager(), "QuickLoginDialogFragment");
    }

}
