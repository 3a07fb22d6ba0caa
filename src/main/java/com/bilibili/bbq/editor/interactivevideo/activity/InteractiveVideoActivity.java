/*
 * Opens the interactive-video flow by hosting InteractiveVideoFragment and reacting to its
 * callback. The launch extras (source, background music id and name) are read first, and
 * InteractiveVideoHelper is initialized with this activity. On next it starts video picking with
 * those extras and finishes with type_result 8. On close or back it asks for confirmation and
 * finishes with type_result 4.
 */
package com.bilibili.bbq.editor.interactivevideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;

import common.InteractiveVideoFragment;
import common.InteractiveVideoHelper;

import com.bilibili.bbq.baseui.widget.dialog.CommonDialog;
import com.bilibili.bbq.editor.PermissionHelper;
import com.bilibili.bbq.editor.R;

public class InteractiveVideoActivity extends AppCompatActivity {

    private int from;
    private long bgmSid;
    private String bgmName;

    /**
     * These extra keys must match the ones read in loadExtras.
     */
    public static Intent createIntent(Context context, int from, long bgmSid, String bgmName) {
        Intent intent = new Intent(context, InteractiveVideoActivity.class);
        intent.putExtra("Music_Polymerization", from);
        intent.putExtra("key_bgm_sid", bgmSid);
        intent.putExtra("key_bgm_name", bgmName);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_layout_activity_interactivevideo);
        // Extras are loaded before the callback is built, because onNext passes from, bgmSid and
        // bgmName on to the picker.
        loadExtras();
        InteractiveVideoFragment manager = InteractiveVideoFragment.newInstance();
        InteractiveVideoHelper.init(this);
        manager.setCallback(new InteractiveVideoFragment.Callback() {
            @Override
            public void onNext() {
                if (isFinishing()) {
                    return;
                }
                // The picker is started before this activity finishes, and the overridden
                // transition animates its arrival.
                PermissionHelper.startVideoPick(InteractiveVideoActivity.this, 1, 1, -1, from, bgmSid, bgmName);
                overridePendingTransition(R.anim.slide_videopick_bottom_in,
                        R.anim.slide_videopick_no);
                Intent intent = new Intent();
                intent.putExtra("type_result", 8);
                setResult(Activity.RESULT_OK, intent);
                // The result is set before finish so the caller sees type_result 8.
                finish();
            }

            @Override
            public void onClose() {
                showCloseDialog();
            }
        });
        showFragment(manager);
    }

    private void loadExtras() {
        // Missing extras fall back to a from of 2, a sid of 0 and a null name.
        from = getIntent().getIntExtra("Music_Polymerization", 2);
        bgmSid = getIntent().getLongExtra("key_bgm_sid", 0);
        bgmName = getIntent().getStringExtra("key_bgm_name");
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; it always goes through the confirmation dialog.
        showCloseDialog();
    }

    private void showCloseDialog() {
        new CommonDialog.Builder(this)
                .setMessage(R.string.video_editor_tips_close_interative_video)
                .setCancelable(false)
                .setNegativeButton(R.string.edit_bgm_search_bar_cancel_text, null)
                .setPositiveButton(R.string.video_editor_button_give_up, (dialog, which) -> finishWithResult()).create()
                .show();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void finishWithResult() {
        // The isFinishing guard keeps a late dialog tap from overwriting a result already set by
        // onNext.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("type_result", 4);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
