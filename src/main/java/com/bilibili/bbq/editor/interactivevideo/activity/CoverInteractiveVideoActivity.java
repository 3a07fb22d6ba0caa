/*
 * Runs the interactive-video cover setup screen. On recreation it rebuilds the shared
 * EditVideoInfoManager list from saved JSON. It then takes the current edit info from the
 * InteractiveVideoManager callback, creating and registering an empty one if there is none, and
 * shows a CoverInteractiveVideoFragment only when launched with from 1. Public methods let other
 * code gate and hide the next button, relay clip changes to the fragment, and play or hide the
 * publish tip. Next turns every managed edit info into a MuxInfo, moves the index-0 clip to the
 * front, stores the list in MuxInfoStore and opens NewPostActivity.
 */
package com.bilibili.bbq.editor.interactivevideo.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import common.CameraManager;
import app.common.CollectionUtils;
import common.CoverInteractiveVideoFragment;
import common.EditVideoInfoManager;
import common.InteractiveVideoCallback;
import common.InteractiveVideoManager;
import common.MuxInfoStore;
import app.common.ToastUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.baseui.widget.dialog.CommonDialog;
import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.R;
import com.bilibili.bbq.editor.service.VideoEditServiceImpl;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.mux.MuxInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 交互视频设置页
 */
public class CoverInteractiveVideoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "CoverInteractiveVideoActivity";

    /**
     * Key under which the whole EditVideoInfoManager list is saved as a JSON array; onCreate
     * parses it back into EditVideoInfo objects.
     */
    private static final String
            EXTRA_COVER_VIDEO_LIST = "extra_cover_video_list";

    /**
     * Key for the current editVideoInfo, serialized as JSON in onSaveInstanceState.
     */
    private static final String
            EXTRA_EDIT_VIDEO_INFO = "extra_cover_video_info";

    /**
     * Current edit info handed to the fragment. It may come first from restored state, but
     * loadEditInfo replaces it with the callback's info when a callback exists, and is never left
     * null after loadEditInfo.
     */
    private EditVideoInfo editVideoInfo;
    private Fragment fragment;
    /**
     * File path of the first video in editVideoInfo; stays null when that video list is null or
     * empty.
     */
    private String filePath;

    /**
     * Launch source read from the INTERACTIVEVIDEO_FROM extra, defaulting to 2; only the value 1
     * creates the fragment.
     */
    private int from;
    private View backView;
    private TextView nextView;
    private LottieAnimationView publishTipView;

    /**
     * Set only by updateNextButton and false until it is first called, so tapping next before then
     * only shows the two-branch toast.
     */
    private boolean nextEnabled;

    private VideoEditServiceImpl editService;

    /**
     * The extra key written here must match the one read in onCreate.
     */
    public static Intent createIntent(Context context, int from) {
        Intent intent = new Intent(context, CoverInteractiveVideoActivity.class);
        intent.putExtra("INTERACTIVEVIDEO_FROM", from);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_layout_activity_coverinteractivevideoo);
        // When CameraManager reports unavailable during recreation, onCreate returns right after
        // setContentView, so no views are bound and no fragment is shown.
        if (savedInstanceState != null) {
            if (!CameraManager.isAvailable(getApplicationContext())) {
                return;
            }
            String extra_cover_video_list = savedInstanceState.getString(EXTRA_COVER_VIDEO_LIST, null);
            if (!TextUtils.isEmpty(extra_cover_video_list)) {
                List<EditVideoInfo> editVideoInfoList = JSON.parseArray(extra_cover_video_list, EditVideoInfo.class);
                // Clearing first makes the restored list replace whatever the singleton still
                // holds instead of appending duplicates.
                EditVideoInfoManager.getInstance().clear();
                if (CollectionUtils.isNotEmpty(editVideoInfoList)) {
                    for (EditVideoInfo mEditVideoInfo : editVideoInfoList) {
                        EditVideoInfoManager.getInstance().add(mEditVideoInfo);
                        BLog.e(TAG, mEditVideoInfo.toString());
                    }
                    // The first restored entry becomes current, but loadEditInfo may still replace
                    // it with the callback's info.
                    this.editVideoInfo = EditVideoInfoManager.getInstance().get(0);
                }
            }
        }
        from = getIntent().getIntExtra("INTERACTIVEVIDEO_FROM", 2);
        backView = findViewById(R.id.iv_back);
        nextView = (TextView) findViewById(R.id.tv_next);
        publishTipView = (LottieAnimationView) findViewById(R.id.publish_tip_view);
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // Must run before the fragment is built, because it sets the editVideoInfo and filePath
        // passed to newInstance.
        loadEditInfo();
        // For any other from value the fragment stays null and the content area stays empty.
        if (from == 1) {
            this.fragment = CoverInteractiveVideoFragment.newInstance(editVideoInfo, filePath, from);
        }
        editService = new VideoEditServiceImpl();
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    private void loadEditInfo() {
        // The callback's edit info takes priority over anything restored from saved state.
        InteractiveVideoCallback oldCallback = InteractiveVideoManager.getInstance().getCallback();
        if (oldCallback != null) {
            editVideoInfo = oldCallback.getEditVideoInfo();
        }
        if (editVideoInfo == null) {
            // No edit info available: register an empty one so the page still has data to work with
            editVideoInfo = new EditVideoInfo();
            InteractiveVideoCallback callback = new InteractiveVideoCallback("task_edit_info_null");
            callback.setEditVideoInfo(editVideoInfo);
            InteractiveVideoManager.getInstance().setCallback(callback);
            BLog.e(TAG, "create new edit video info");
        }

        // Example: a video list of two clips yields the first clip's path; an empty list leaves
        // filePath null.
        if (editVideoInfo != null && editVideoInfo.getVideoList() != null && editVideoInfo.getVideoList().size() > 0) {
            filePath = editVideoInfo.getVideoList().get(0).getFilePath();
            BLog.e(TAG, "mPath=" + filePath);
        }
    }

    private void showFragment(Fragment fragment) {
        // Uses replace, so a second call swaps out whatever fragment is already in the content
        // container.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.content, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BLog.e(TAG, "onSaveInstanceState");
        // Saved as JSON text so onCreate can rebuild it with JSON.parseArray.
        outState.putString(EXTRA_COVER_VIDEO_LIST, JSON.toJSONString(EditVideoInfoManager.getInstance().getList()));
        outState.putString(EXTRA_EDIT_VIDEO_INFO, JSON.toJSONString(editVideoInfo));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            showCloseDialog();
        } else if (v.getId() == R.id.tv_next) {
            // nextEnabled is false when the last interactive state passed to updateNextButton was
            // 4, or when it was never called.
            if (nextEnabled) {
                hidePublishTip();
                submitPost();
            } else {
                ToastUtils.show(this, R.string.video_editor_video_must_two_branch);
            }
        }
    }

    private void showCloseDialog() {
        new CommonDialog.Builder(this)
                .setMessage(R.string.video_editor_tips_close_interative_video)
                .setCancelable(false)
                .setNegativeButton(R.string.edit_bgm_search_bar_cancel_text, null)
                .setPositiveButton(R.string.video_editor_button_give_up, (dialog, which) -> {
                    // Guards against acting on a second tap once finishing has already begun.
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with type_close_dialog set to 189, the same
                    // result onBackPressed produces.
                    intent.putExtra("type_close_dialog", 189);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }).create()
                .show();
    }

    private void submitPost() {
        List<EditVideoInfo> editVideoInfoList = EditVideoInfoManager.getInstance().getList();
        BLog.e(TAG, editVideoInfoList.toString());

        List<MuxInfo> muxInfoList = new ArrayList<>();

        // For each clip, the total duration of its file paths feeds checkDuration; mediaType
        // becomes 1 if the clip was captured or needMakeVideo accepts that check.
        for (EditVideoInfo videoInfo : editVideoInfoList) {
            List<String> filePaths = editService.getFilePaths(videoInfo.getEditVideoClip());
            double totalDuration = editService.getTotalDuration(filePaths);
            boolean needMakeVideo = editService.checkDuration(totalDuration);
            int mediaType = videoInfo.isCapture() || videoInfo.needMakeVideo(needMakeVideo) ? 1 : 0;
            MuxInfo muxInfo = videoInfo.getMuxInfo(getApplicationContext());
            // isNeedMake is only ever set to true here, so a MuxInfo already flagged stays
            // flagged.
            if (mediaType != 0) {
                muxInfo.isNeedMake = true;
            }
            muxInfoList.add(muxInfo);
        }

        // The clip with index 0 goes first, the others keep their order
        LinkedList<MuxInfo> desMuxInfoList = new LinkedList<>();
        // Example: idx values 2, 0, 1 give the order 0, 2, 1. If several entries have idx 0, the
        // last one seen ends up first.
        if (CollectionUtils.isNotEmpty(muxInfoList)) {
            for (MuxInfo info : muxInfoList) {
                if (info.idx == 0) {
                    desMuxInfoList.addFirst(info);
                } else {
                    desMuxInfoList.add(info);
                }
            }
        }
        Intent intent = new Intent(this, NewPostActivity.class);
        intent.putExtra("edit_type", 3);
        // The mux list is handed over through MuxInfoStore rather than the intent, which carries
        // only edit_type 3. It is saved before startActivity, and this activity stays open.
        MuxInfoStore.with(this)
                .setMuxInfoList(desMuxInfoList)
                .save();
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BLog.e(TAG, "onActivityResult");
    }

    /**
     * State 4 dims the button to half alpha and disables next; any other value makes it fully
     * opaque and enabled. The button is made visible in both cases.
     */
    public void updateNextButton(int interactiveState) {
        nextView.setVisibility(View.VISIBLE);
        if (nextView != null) {
            if (interactiveState == 4) {
                nextView.setAlpha(0.5f);
                nextEnabled = false;
            } else {
                nextView.setAlpha(1f);
                nextEnabled = true;
            }
        }
    }

    /**
     * INVISIBLE keeps the button's layout space, so the toolbar does not shift.
     */
    public void hideNextButton() {
        nextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Same confirmation dialog and result as showCloseDialog; super.onBackPressed is not
        // called, so back only closes through the give-up button.
        new CommonDialog.Builder(this)
                .setMessage(R.string.video_editor_tips_close_interative_video)
                .setCancelable(false)
                .setNegativeButton(R.string.edit_bgm_search_bar_cancel_text, null)
                .setPositiveButton(R.string.video_editor_button_give_up, (dialog, which) -> {
                    if (isFinishing()) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("type_close_dialog", 189);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }).create()
                .show();
    }

    public void showPublishGuide() {
        BLog.e(TAG, "showPublishGuide");
        // At the end of the first run, the listener loads the tips05_disappear.json animation into
        // the same view.
        publishTipView.a(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                publishTipView.c();
                publishTipView.setAnimation("tips05_disappear.json");
                publishTipView.b();
            }
        });
        publishTipView.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tip is hidden whenever the screen pauses, including when NewPostActivity opens on
        // top.
        hidePublishTip();
    }

    public void hidePublishTip() {
        // Acts only when the tip view exists and d() returns true, then removes the view from
        // layout with GONE.
        if (publishTipView != null && publishTipView.d()) {
            publishTipView.e();
            publishTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Applying the transition after super.finish makes it cover every finish path, including
        // both close dialogs.
        super.finish();
        overridePendingTransition(R.anim.slide_videopick_no,
                R.anim.slide_videopick_bottom_out);
    }

    public void forwardClipUpdate(int branchIdx, int isThumbnail){
        // Forwards only when the fragment is a CoverInteractiveVideoFragment; when from is not 1
        // the fragment is null and the call does nothing.
        if(fragment instanceof CoverInteractiveVideoFragment){
            ((CoverInteractiveVideoFragment) fragment).updateClip(branchIdx,isThumbnail);
        }
    }

    public void forwardClipRefresh(){
        if(fragment instanceof CoverInteractiveVideoFragment){
            ((CoverInteractiveVideoFragment) fragment).refreshClips();
        }
    }
}
