/*
 * Final publishing screen for an edited video. onCreate requires a logged-in user and an EditData,
 * taken in order from the intent's parcelable, a saved draft id, or CaptureNavigator. It then
 * builds the toolbar and the NewPostFragment for the caption, and starts a mux through
 * PostMuxHelper, whose ExportCallback drives the shared EditorViewModel's step index and progress
 * alpha. The view-model listener carries the user actions: upload with an optional copy to the
 * gallery, re-running the mux, opening a preview player, and saving a draft. A successful upload,
 * or a draft save outside stage 3, clears the temporary edit data and routes to the home page.
 */
package com.bilibili.bbq.editor.submit;

import com.bilibili.qing.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import app.common.ToastUtils;
import app.common.VideoEditorLauncher;
import app.common.VideoEngine;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.LoadingDialog;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.draft.DraftManager;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.ActivityStyleUtils;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;

import tv.danmaku.android.log.BLog;

public class NewPostActivity extends NetworkActivity implements PageStatsProvider {

    private static final String TAG = "NewPostActivity";
    /**
     * In this class the title value carries the cover path, while toolbarVisible and bottomVisible
     * carry metadata.saveVideoFile and metadata.postToBilibili. onCreate copies them in, and the
     * draft-save path copies them back.
     */
    private EditorViewModel viewModel;
    private EditorViewModel.ViewStateListener viewStateListener;
    private NewPostFragment postFragment;
    private PostMuxHelper submitController;
    private PostFileHelper publisher;
    private EditData editData;
    /**
     * Read from editData.property.stage. Stage 3 changes the back label, shows Cancel, reopens the
     * editor on back, and sends 2 instead of 1 as the tracking argument.
     */
    private int stage;
    private long propertyId;

    private ViewGroup toolbarLayout;
    private View contentContainer;

    @Override
    public void finish() {
        super.finish();
        // Applied after every finish call, so each exit slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_new_post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(EditorViewModel.class);

        long uid = AccountService.getInstance().getUserId();
        // Without a positive user id nothing is loaded or uploaded, so the screen closes before
        // any views are bound.
        if (uid <= 0) {
            finish();
            return;
        }
        editData = null;
        Intent intent = getIntent();
        if (intent != null) {
            editData = intent.getParcelableExtra("edit_video_info");
            // A draft id is consulted only when no parcelable EditData was passed; a missing or
            // zero id skips it.
            if (editData == null) {
                long draftId = intent.getLongExtra("edit_draft_id", 0);
                if (draftId > 0) {
                    editData = DraftManager.getInstance(this).loadEditData(uid, draftId);
                }
            }
        }
        // The last fallback is the temporary edit data stored by CaptureNavigator. If that is also
        // missing, the activity finishes.
        if (editData == null) {
            editData = CaptureNavigator.loadEditData(this);
        }
        if (editData == null) {
            finish();
            return;
        }
        // Kept so that the draft with this property id can be deleted after a successful upload.
        propertyId = editData.property.id;
        contentContainer = findViewById(R.id.content_container);
        //标题栏
        toolbarLayout = (ViewGroup) findViewById(R.id.toolbar);
        TextView backView = toolbarLayout.findViewById(R.id.toolbar_back);
        stage = editData.property.stage;

        if (stage == 3) {
            backView.setText(R.string.bbq_new_post_edit);
        } else {
            backView.setText("");
        }
        //返回点击
        backView.setOnClickListener(this::onBackClick);

        TextView cancelView = toolbarLayout.findViewById(R.id.toolbar_cancel);
        if (stage == 3) {
            cancelView.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
        }
        cancelView.setOnClickListener(this::onCancelClick);

        TextView titleView = toolbarLayout.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.bbq_new_post);

        ActivityStyleUtils.applyStatusBarStyle(this);
        ActivityStyleUtils.applyToolbarStyle(this, toolbarLayout);

        // 标题或话题作为默认内容
        if (savedInstanceState == null) {
            // On first creation the caption starts with the saved title. If there is none, it
            // starts with each topic followed by a space, so topics [#a, #b] give "#a #b ".
            StringBuilder sb = new StringBuilder();
            if (editData.metadata.title != null) {
                sb.append(editData.metadata.title);
            } else if (editData.metadata.topics != null) {
                for (String topic : editData.metadata.topics) {
                    sb.append(topic);
                    sb.append(" ");
                }
            }
            postFragment = NewPostFragment.newInstance(stage, sb.toString());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.new_post_main_content, postFragment, "fragment")
                    .commit();
        } else {
            // After recreation the fragment manager has restored the fragment, so it is looked up
            // by the same tag instead of being added a second time.
            postFragment = (NewPostFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        }

        // 沿用已保存的封面
        if (!TextUtils.isEmpty(editData.metadata.cover)) {
            // A non-empty saved cover is stored first so that onResult, which fills the cover only
            // when it is empty, does not replace it.
            viewModel.setTitle(editData.metadata.cover);
        }
        viewModel.setToolbarVisible(editData.metadata.saveVideoFile);
        viewModel.setBottomVisible(editData.metadata.postToBilibili);

        viewModel.addListener(viewStateListener = new EditorViewModel.ViewStateListener() {
            @Override public void onBindView(View view) {
                //获取上传信息
                PreUploadRequestBean bean = submitController.buildPreUploadRequest(NewPostActivity.this);
                PreUploadBean preBean = bean.preInfos.get(0);
                preBean.title = postFragment.getTitleText();
                preBean.extension = postFragment.getTitleJson();
                //文件处理上传
                publisher.upload(NewPostActivity.this, bean, viewModel.getTitle().getValue(), viewModel.getBottomVisible().getValue(),
                        (code, message) -> handleUploadResult(code, message));
                //文件另存到相册
                if (viewModel.getToolbarVisible().getValue()) {
                    // The gallery copy runs independently of the upload; a failed copy only shows
                    // a centred toast and writes a log entry.
                    if (!publisher.saveToCamera(NewPostActivity.this, submitController.getVideoPath())) {
                        Toast toast = Toast.makeText(NewPostActivity.this, R.string.bbq_new_post_copy_fail,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.show(toast);
                        tv.danmaku.android.log.BLog.e(TAG, "拷贝失败");
                    }
                }
            }

            private void handleUploadResult(int code, String msg) {
                // The upload may report back while the screen is finishing; results are ignored in
                // that case.
                if (isFinishing()) {
                    return;
                }
                //0 表示成功
                if (code == 0) {
                    //删除草稿
                    DraftManager.getInstance(NewPostActivity.this)
                                .deleteDraft(AccountService.getInstance().getUserId(), propertyId);
                    //删除临时草稿
                    CaptureNavigator.clearEditData(NewPostActivity.this);
                    openHomePage(true);
                } else {
                    Toast.makeText(NewPostActivity.this, msg, Toast.LENGTH_SHORT).show();
                    // On failure the message is shown and the step index goes back to 19, the same
                    // value onResult sets after a finished mux.
                    viewModel.setStepIndex(19);
                }
            }

            @Override public void onShowView(View view) {
                new TrackEvent.Builder()
                        .setEventId("bbq.post.compose.redo-button.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send();
                // Re-runs the mux with the same callback, so progress and result flow through
                // uploadListener again.
                submitController.startMux(NewPostActivity.this, uploadListener);
            }

            @Override public void onHideView(View view) {
                //点击视频预览
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.preview.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .build().send();
                if (submitController != null) {
                    //独立的信息获取
                    PreUploadRequestBean preUploadRequestBean = submitController.buildPreUploadRequest(NewPostActivity.this);
                    if (null != preUploadRequestBean && null != preUploadRequestBean.preInfos &&
                            preUploadRequestBean.preInfos.size() > 0) {
                        PreUploadBean preUploadBean = preUploadRequestBean.preInfos.get(0);
                        if (null != preUploadBean) {
                            preUploadBean.title = postFragment.getTitleText();
                        }
                    }
                    Router.getGlobal().with(NewPostActivity.this)
                          .withParcelable("singlePlayerDataBean", preUploadRequestBean)
                          .withBoolean("singlePlayerHasUserInfo", false)
                          .open("activity://bbq/single_player");
                }
            }

            @Override public void onDestroyView(View view) {
                //草稿保存点击
                new TrackEvent.Builder()
                        .setEventId("bbq.post.edit.draft-btn.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArgs(stage == 3 ? 2 : 1)
                        .build().send();
                // Copies the current UI state back into editData before saving. Topics are rebuilt
                // from the caption by splitting on single spaces and keeping the words that start
                // with #, so "hi #a  #b" gives [#a, #b] because the empty piece is skipped.
                editData.metadata.title = postFragment.getTitleText();
                editData.metadata.cover = viewModel.getTitle().getValue();
                editData.metadata.saveVideoFile = viewModel.getToolbarVisible().getValue();
                editData.metadata.postToBilibili = viewModel.getBottomVisible().getValue();
                editData.metadata.topics = new ArrayList<>();
                for(String topic : editData.metadata.title.split(" ")) {
                    if (!TextUtils.isEmpty(topic) && topic.startsWith("#")) {
                        editData.metadata.topics.add(topic);
                    }
                }
                DraftManager.getInstance(NewPostActivity.this).saveDraft(editData, new DraftManager.SaveCallback() {
                    @Override public void onFailure(String msg) {
                        Toast t = Toast.makeText(NewPostActivity.this, msg, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.show(t);
                        saveDialog.dismiss();
                    }

                    @Override public void onSuccess() {
                        Toast t = Toast.makeText(NewPostActivity.this, R.string.bbq_new_post_save_complete, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        ToastUtils.show(t);
                        CaptureNavigator.clearEditData(NewPostActivity.this);
                        if (saveDialog != null) {
                            saveDialog.dismiss();
                        }
                        // A save in stage 3 just closes this screen; other stages go home without
                        // the release animation.
                        if (stage == 3) {
                            finish();
                        } else {
                            openHomePage(false);
                        }
                    }
                });
                // The loading dialog is created and shown after the save is requested, and only
                // when none exists yet; the save callbacks dismiss it.
                if (saveDialog == null) {
                    saveDialog = new LoadingDialog(NewPostActivity.this);
                    saveDialog.show();
                }
            }
        });
        submitController = new PostMuxHelper();
        publisher = new PostFileHelper();
        submitController.init(this, editData);
        if (!submitController.startMux(this, uploadListener)) {
            viewModel.setStepIndex(10);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onCancelClick(View view) {
        new TrackEvent.Builder()
                .setEventId("bbq.post.edit.cancel-btn.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build().send();
        finish();
    }

    private LoadingDialog saveDialog;

    private void openHomePage(boolean hasReleaseAnimation) {
        // Releases the capture session before routing home. The route selects index 4 and page 0,
        // clears the activities above home, and suppresses the transition.
        CaptureManager.getInstance().release();
        Router.getGlobal()
              .with(this)
              .withInt("selectedIndex", 4)
              .withInt("selectedPage", 0)
              .withBoolean("hasNewPostReleaseAnimation", hasReleaseAnimation)
              .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
              .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
              .resolve("action://openPage/home");
        overridePendingTransition(0, 0);

        // Detaches the progress, capture and hardware-error listeners from the shared video engine
        // and mutes it.
        if (VideoEngine.getInstance() != null) {
            VideoEngine.getInstance().setProgressCallback(null);
            VideoEngine.getInstance().setCaptureListener(null);
            VideoEngine.getInstance().setHardwareErrorListener(null);
            VideoEngine.getInstance().setMuted(true);
        }
    }

    @Override public void onBackPressed() {
        // Stage 3 reopens the editor with the same editData and closes this screen; other stages
        // use the normal back handling. Both paths log the back click, with argument 2 or 1.
        if (stage == 3) {
            new TrackEvent.Builder()
                    .setEventId("bbq.post.edit.back-btn.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(2)
                    .build().send();
            VideoEditorLauncher.Companion.openEditor(this, editData, false);
            finish();
        } else {
            new TrackEvent.Builder()
                    .setEventId("bbq.post.edit.back-btn.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(1)
                    .build().send();
            super.onBackPressed();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        viewModel.removeListener(viewStateListener);
        if (submitController != null) {
            // Cancels any mux that is still running for this activity.
            submitController.cancel(this);
        }
    }

    @Override public String[] getArgs() {
        // The page-view argument mirrors the click tracking: 2 for stage 3, otherwise 1.
        return new String[]{(stage == 3 ? "2" : "1")};
    }

    @Override public String getEventId() {
        return "bbq.post.0.0.pv";
    }

    @Override public String getPageName() {
        return "post";
    }

    @Override public boolean isTrack() {
        return true;
    }

    /**
     * On start the callback sets step 6 and resets alpha to 0, and each progress report writes its
     * fraction into alpha. Success sets step 19, fills the cover only if none is set yet, and
     * stores the captions. Failure sets step 10, the same step used when startMux refuses to
     * start.
     */
    private PostMuxHelper.ExportCallback uploadListener = new PostMuxHelper.ExportCallback() {

        @Override public void onStart() {
            viewModel.setStepIndex(6);
            viewModel.setAlpha(0);
        }

        @Override public void onProgress(float progress) {
            viewModel.setAlpha(progress);
        }

        @Override public void onResult(String cover, String captions) {
            viewModel.setAlpha(0);
            viewModel.setStepIndex(19);

            if(TextUtils.isEmpty(viewModel.getTitle().getValue())) {
                viewModel.setTitle(cover);
            }
            viewModel.setDescription(captions);
        }

        @Override public void onFailed() {
            viewModel.setAlpha(0);
            viewModel.setStepIndex(10);
        }
    };
}
