/*
 * Runs the video editing screen. It restores the shared EditVideoInfo or creates one, loads the
 * clips and builds a timeline that is shown in the LiveWindow. It then swaps editing panels in and
 * out of bottom_layout (preview, clip edit, speed, picture, filter, caption, sticker, theme,
 * music, record, transition). Panels are found by fixed tags and switched through animated
 * transitions; the isTransitioning flag lets only one run at a time, and the live window is
 * covered by a screenshot while heights change. Playback state and progress arrive through
 * CameraManager callbacks, and a ValueAnimator fills in progress between SDK reports. Delayed or
 * asynchronous work checks isActive, which onDestroy clears.
 */
package com.bilibili.bbq.editor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.EditPreviewApi;
import b.InteractiveVideoCallback;
import b.InteractiveVideoManager;
import b.CameraManager;
import b.PlaybackController;
import b.VideoResolution;
import b.ActivityPageHost;
import b.VideoClipLoader;
import b.ResourceCleaner;
import b.TrackMaskListener;
import b.VideoControlListener;
import app.common.ErrorLogger;
import app.common.StringUtils;
import b.EventBus;
import com.bilibili.bbq.editor.draft.DraftManager;
import b.ResourceInitializer;
import b.FinishEvent;
import b.StickerFragment;
import b.ThemeFragment;
import b.InteractiveExporter;
import b.DeviceInfo;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.CommonDialog;
import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.bean.Bgm;
import com.bilibili.bbq.bean.PreviewDataEdit;
import com.bilibili.bbq.bean.SelectVideo;
import com.bilibili.bbq.caption.CaptionInfo;
import com.bilibili.bbq.caption.CaptionRect;
import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editdata.EditVideoTimeControl;
import com.bilibili.bbq.editdata.FileInfo;
import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.editor.editor.theme.ThemeManager;
import com.bilibili.bbq.editor.ms.filter.FilterInitializer;
import com.bilibili.bbq.editor.service.VideoEditServiceImpl;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.eidtor.sticker.EditFxStickerClip;
import com.bilibili.bbq.ms.record.RecordInfo;
import com.bilibili.bbq.mux.MuxInfo;
import com.bilibili.bbq.mux.MuxManager;
import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.bilibili.bbq.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.bbq.nvsstreaming.TimelinePlayer;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.EventTracker;
import com.bilibili.bbq.util.StickerCache;
import com.bilibili.bbq.util.LogConfig;
import com.bilibili.bbq.util.TimeUtils;
import com.bilibili.bbq.util.AppInitializer;
import com.bilibili.bbq.util.DimenUtils;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.DraftSaver;
import com.bilibili.bbq.util.EditorReporter;
import com.bilibili.lib.ui.ActivityStyleHelper;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.okretro.BiliApi;
import com.bilibili.okretro.BiliApiDataCallback;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVolume;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class VideoEditActivity extends BaseAppCompatActivity implements ActivityPageHost, VideoControlListener {
    /**
     * Toolbar height in pixels, converted from 48dp. animateFragmentSwitch scales the toolbar
     * between 0 and this value while a panel slides.
     */
    public static final int TOOLBAR_HEIGHT = DimenUtils.dp2px(48);
    private static final String TAG = VideoEditActivity.class.getSimpleName();
    RelativeLayout fatherLayout;
    RelativeLayout liveWindowContainer;
    LiveWindow liveWindow;
    Toolbar toolbar;
    TextView nextButton;
    TextView svTipText;
    View svTipLayout;
    View closeSvTipButton;
    /**
     * Holds the last PreviewFragment that was created or looked up. refreshPreviewFragment
     * reassigns it from the fragment manager by tag, so it can differ from the fragment
     * showPreviewFragment created.
     */
    PreviewFragment previewFragment;
    RelativeLayout bottomLayout;
    /**
     * The activity's own copy of the edit data. buildPostIntent and the export callback replace it
     * with InteractiveVideoManager's current info, so between those points it can differ from the
     * manager's task.
     */
    private EditVideoInfo editVideoInfo;
    EventBus.Subscription eventSubscription;
    private PreviewDataEdit.EditFaq editFaq;
    private ImageView faqButton;
    private ImageButton playButton;
    private TextView draftMenu;
    private boolean returnEditData;
    /**
     * Set when a panel switch or the clip edit animation starts. It is cleared only when that
     * animation's last step or commit callback runs, or on an early return. While it is set, every
     * show, hide and switch call returns without doing anything.
     */
    private boolean isTransitioning;
    /**
     * Weak reference to this activity, used for error dialogs and as the context of a restored
     * customise object.
     */
    private WeakReference<VideoEditActivity> activityRef;
    private TimelinePlayer streamingController;
    /**
     * Receives play start, pause, stop, end, progress and time-change events.
     * refreshPreviewFragment points it at the preview panel.
     */
    private TrackMaskListener playStatusListener;
    /**
     * True when the edit type is "small_video". Closing the tip clears it, and after that
     * updateDurationTip never shows the tip again.
     */
    private boolean isSmallVideo;
    private CaptionRect captionRect;
    private ImageView frontImage;
    private int sourceType;
    /**
     * Saved gains from closeAllVolumeGain, in this order: all video tracks, then all audio tracks,
     * then theme music. null means no snapshot is held.
     */
    private ArrayList<NvsVolume> volumeGains;
    /**
     * Becomes true only after the timeline has been built in loadClips, which can happen
     * asynchronously after onCreate returns.
     */
    private boolean isTimelineReady;

    /**
     * Removes every fragment depth-first: a fragment's children are removed before the fragment
     * itself, and each removal is committed at once with state loss allowed. onCreate calls it on
     * recreation, so the manager starts empty and loadClips later adds a fresh preview panel
     * instead of relying on restored panels.
     */
    private void removeAllFragments(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getChildFragmentManager().getFragments().size() > 0) {
                removeAllFragments(fragment.getChildFragmentManager());
            }
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Adds the slide-right exit animation to every finish path, including the FinishEvent
     * subscription, the discard dialog and the interactive export result.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before anything else so isTimelineLoaded reports false until loadClips finishes,
        // even when the build completes later in an asynchronous callback.
        isTimelineReady = false;
        super.onCreate(savedInstanceState);
        BLog.e(TAG, "onCreate start");
        // A non-null bundle means the activity is being recreated; the panels the framework
        // restored are dropped here.
        if (savedInstanceState != null) {
            removeAllFragments(getSupportFragmentManager());
        }
        activityRef = new WeakReference<>(this);
        ActivityStyleHelper.apply(this);
        // Must be set before any asynchronous work starts, because the clip loader callback,
        // posted runnables, the FAQ request and the player callbacks all return early while it is
        // false.
        isActive = true;
        // On an unsupported CPU this shows an error dialog and returns before the views, the
        // timeline, the player callbacks or editService are set up.
        if (!CameraManager.isSupported(DeviceInfo.getCpuInfo())) {
            LogConfig.showErrorDialog(this, R.string.video_edit_failed_dlg_msg_cpu_not_supported);
            return;
        }

        CameraManager cameraManager = CameraManager.getInstance();
        // Runs after activityRef is assigned, because a restored customise object gets its context
        // from that reference.
        restoreCustomise(savedInstanceState);
        initViews();
        FilterInitializer.init(getApplicationContext());
        ResourceInitializer.init(getApplicationContext());
        ThemeManager.init(getApplicationContext());
        StickerCache.init(getApplicationContext());
        // Needs initViews to have run first: initTimeline resizes liveWindow and
        // showPreviewFragment writes bottomLayout's height. It also runs after the filter,
        // resource, theme and sticker initializers.
        initStreaming(savedInstanceState);
        // Placed after initStreaming because it reads editVideoInfo, which restoreEditInfo fills
        // in.
        initDraftButton();
        BLog.e(TAG, NvsStreamingContext.getInstance().getSdkVersion().majorVersion + "");
        BLog.e(TAG, NvsStreamingContext.getInstance().getSdkVersion().minorVersion + "");
        BLog.e(TAG, NvsStreamingContext.getInstance().getSdkVersion().revisionNumber + "");
        isSmallVideo = "small_video".equals(EditTypeManager.getInstance().getEditType());
        // Any FinishEvent posted on the EventBus closes this screen. onDestroy releases the
        // subscription.
        eventSubscription = EventBus.getInstance().subscribe(FinishEvent.class, new EventBus.Callback<FinishEvent>() {
            @Override
            public void onEvent(FinishEvent finishEvent) {
                VideoEditActivity.this.finish();
            }
        });
        returnEditData = getIntent().getBooleanExtra("return_edit_data", false);
        // Stored as the ordinal of VideoEditServiceImpl.sourceType, with PICKER as the default.
        // onNextClicked compares it with INTERACTIVEVIDEEDIT and buildPostIntent with CAPTURE.
        sourceType = getIntent().getIntExtra("sourceType", VideoEditServiceImpl.sourceType.PICKER.ordinal());
        AppInitializer.init(getApplicationContext());

        // Registers the playback callbacks. startTimelinePlayback registers them again before
        // every play.
        cameraManager.setStateCallback(timelineListener);
        cameraManager.setProgressCallback(playbackListener);
        // The animator runs from 0 to 1 linearly, but progressUpdateListener uses only its elapsed
        // play time, so its duration must equal the remaining timeline time in milliseconds.
        progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(progressUpdateListener);

        BLog.e(TAG, "onCreate end");
        // Created last; buildPostIntent uses it for the size, bitrate, resolution and frame-rate
        // decisions.
        editService = new VideoEditServiceImpl();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        U();
    }

    /**
     * Inflates the layout, binds the views, wires their listeners and starts the FAQ request. The
     * navigation click goes through onBackPressed, so the discard confirmation also appears for
     * the toolbar arrow.
     */
    private void initViews() {
        setContentView(R.layout.bili_app_activity_upper_editor_video_edit);
        toolbar = (Toolbar) findViewById(R.id.nav_top_bar);
        a(toolbar);
        b().b(true);
        b().a(true);
        b().a("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fatherLayout = (RelativeLayout) findViewById(R.id.father);
        liveWindowContainer = (RelativeLayout) findViewById(R.id.live_window_container);
        svTipText = (TextView) findViewById(R.id.tv_sv_tip);
        svTipLayout = findViewById(R.id.rl_sv_tip);
        closeSvTipButton = findViewById(R.id.iv_close);
        // Closing the tip hides it and clears isSmallVideo, which turns off later
        // updateDurationTip calls for this activity.
        closeSvTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSmallVideo = false;
                svTipLayout.setVisibility(View.GONE);
            }
        });
        liveWindow = (LiveWindow) findViewById(R.id.live_window);
        frontImage = (ImageView) findViewById(R.id.ivFront);
        captionRect = (CaptionRect) findViewById(R.id.caption_rect);
        // Must come after liveWindow is bound, because initPlayButton also sets the live window's
        // click listener.
        initPlayButton();
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(view -> onNextClicked());
        faqButton = (ImageView) findViewById(R.id.iv_faq);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        loadEditFaq(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the draft menu's layout space when DraftManager disables
     * drafts for this edit info. The click listener is attached in both cases.
     */
    private void initDraftButton() {
        draftMenu = (TextView) findViewById(R.id.menu_draft);
        if (DraftManager.isDraftDisabled(editVideoInfo)) {
            draftMenu.setVisibility(View.INVISIBLE);
        }
        draftMenu.setOnClickListener(view -> saveDraft());
    }

    /**
     * Debounce flag for the next button. A click sets it; it is cleared after five seconds or in
     * onResume.
     */
    private boolean isNextClickPending = false;

    /**
     * Guarded by isNextClickPending, so repeat taps within five seconds are ignored. It validates
     * duration through the manager's current edit info, then either exports for an
     * interactive-video source and returns the result to the caller, or starts NewPostActivity.
     */
    private void onNextClicked() {
        if (isNextClickPending) {
            return;
        }
        isNextClickPending = true;
        // The reset is posted on playButton only as a convenient handler; any view attached to
        // this window would do.
        playButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextClickPending = false;
            }
        }, 5000);
        BLog.e(TAG, "onBtnNextClicked start");
        // This local shadows the field: validation reads InteractiveVideoManager's current info,
        // not the activity's copy.
        EditVideoInfo editVideoInfo = InteractiveVideoManager.getInstance().getEditVideoInfo();
        // The toast and early return happen only when the controller reports ready and the upload
        // limits are not both met. The debounce flag stays set after this return.
        if (streamingController.isReady() && !(editVideoInfo.supportUpload() && editVideoInfo.supportMaxUpload())) {
            Toast.makeText(this,
                    getResources().getString(R.string.video_editor_dialog_duration_during_5_between_60),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        returnEditData = true;
        // Interactive source: export the timeline with InteractiveExporter and return the result.
        // Any other source: go to the post screen.
        if (sourceType == VideoEditServiceImpl.sourceType.INTERACTIVEVIDEEDIT.ordinal()) {
            if (!isFinishing()) {
                NvsTimeline nvsTimeline = streamingController.getTimeline();
                // The completion Runnable is handed to the exporter, and its work is posted with
                // runOnUiThread so the view and result calls happen on the main thread.
                InteractiveExporter.export(getApplicationContext(), this.editVideoInfo, 0L, nvsTimeline, new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The cover path from the activity's copy is read before that copy
                                // is replaced by the manager's info, then written back if it is
                                // non-blank, so a cover chosen here survives the swap.
                                String path=VideoEditActivity.this.editVideoInfo.getmCoverPath();
                                VideoEditActivity.this.editVideoInfo = InteractiveVideoManager.getInstance().getEditVideoInfo();
                                if(StringUtils.isNotBlank(path)){
                                    VideoEditActivity.this.editVideoInfo.setmCoverPath(path);
                                }
                                Intent data = new Intent();
                                // The caller receives the refreshed edit info under this key with
                                // RESULT_OK.
                                data.putExtra("BEAN_EXTRA_EDITVIDEOINFO",VideoEditActivity.this.editVideoInfo);
                                setResult(RESULT_OK,data);
                                finish();
                            }
                        });
                    }
                });
            }
            BLog.e(TAG, "onBtnNextClicked end");
        } else {
            startActivity(buildPostIntent());
        }
    }

    /**
     * Measures the local source files to decide how the post screen gets its video. Edit type 2
     * means a new file must be muxed: MuxManager's export starts here with an adjusted bitrate,
     * resolution and fps. Edit type 1 passes the first source file's path as is. Example: a
     * CAPTURE source is always type 2, whatever its size.
     */
    private Intent buildPostIntent() {
        List<String> localVideos = editService.getLocalVideoPaths(editVideoInfo.getEditVideoClip());
        double bitsNow = editService.getVideoBits(localVideos);
        boolean overSize = editService.isOverSize(bitsNow);
        boolean isFromCapture = sourceType == VideoEditServiceImpl.sourceType.CAPTURE.ordinal();
        // The field is refreshed from the manager only after the local paths were taken from the
        // previous copy, so the size check and the serialized info can come from different
        // objects.
        editVideoInfo = InteractiveVideoManager.getInstance().getEditVideoInfo();
        // Type 2 when the video came from capture, or when needMakeVideo says so given whether the
        // measured bits are over the size limit; type 1 otherwise.
        int editType = isFromCapture || editVideoInfo.needMakeVideo(overSize) ? 2 : 1;
        Intent intent = new Intent(this, NewPostActivity.class);
        intent.putExtra("edit_type", editType);
        intent.putExtra("edit_video_info", JSON.toJSONString(editVideoInfo));
        if (2 == editType) {
            MuxInfo muxInfo = editVideoInfo.getMuxInfo(getApplicationContext());
            int bitrate = editVideoInfo.getEditNvsTimelineInfoBase().getVideoBitrate();
            // The first argument is always true inside this branch. The final bitrate depends on
            // the capture flag, the measured bits and the timeline's configured bitrate.
            muxInfo.videoBitrate = editService.getVideoBitrate(editType == 2, isFromCapture, bitsNow, bitrate);
            // Width and height are replaced together from editService's resolution result, so the
            // mux never uses a mix of old and new dimensions.
            VideoResolution report = editService.getVideoResolution(muxInfo.videoWidth,muxInfo.videoHeight);
            muxInfo.videoWidth = report.width;
            muxInfo.videoHeight = report.height;
            muxInfo.videoFps = editService.getVideoFps(muxInfo.videoFps);
            MuxManager.getInstance(getApplicationContext()).setMuxInfo(muxInfo).export();
        } else {
            // Type 1 uploads the first entry of the video list directly, cast to FileInfo for its
            // path.
            intent.putExtra("edit_video_file", ((FileInfo) editVideoInfo.getVideoList().get(0)).getFilePath());
        }
        intent.putExtra("edit_video_info", JSON.toJSONString(editVideoInfo));
        return intent;
    }

    /**
     * The controller must exist before restoreEditInfo, which may call setReady(false) on it. Clip
     * loading comes last, once the edit info is known.
     */
    private void initStreaming(Bundle savedInstanceState) {
        streamingController = new TimelinePlayer(this);
        restoreEditInfo(savedInstanceState);
        loadClips();
    }

    /**
     * Picks the edit info in this priority: the saved-state JSON, then the manager's current task,
     * then a new empty EditVideoInfo. A bundle that exists but has no parseable info skips the
     * manager's task and falls through to the empty case.
     */
    private void restoreEditInfo(Bundle savedInstanceState) {
        InteractiveVideoCallback videoCallback = InteractiveVideoManager.getInstance().getTask();
        if (savedInstanceState != null) {
            String editVideoInfoStr = savedInstanceState.getString("edit_video_info", null);
            // An empty or missing string leaves editVideoInfo unset, so the null check below
            // creates a new one.
            if (!TextUtils.isEmpty(editVideoInfoStr)) {
                EditVideoInfo videoInfo = JSON.parseObject(editVideoInfoStr, EditVideoInfo.class);
                BLog.e(TAG, "EditVideoInfo: " + editVideoInfoStr);
                // Recovered info is wrapped in a new "task_recover" task, so the manager and this
                // activity share the same object.
                if (videoInfo != null) {
                    videoCallback = new InteractiveVideoCallback("task_recover");
                    videoCallback.setEditVideoInfo(videoInfo);
                    InteractiveVideoManager.getInstance().setTask(videoCallback);
                    editVideoInfo = videoInfo;
                    BLog.e(TAG, "video edit data recover from saved instance");
                }
            }
        } else if (videoCallback != null) {
            // Fresh start: the activity shares the info object held by the task the previous
            // screen set.
            editVideoInfo = videoCallback.getEditVideoInfo();
        }
        // With no usable info, an empty one is installed under a "task_edit_info_null" task and
        // the controller is marked not ready. initTimeline will then show the error dialog instead
        // of building.
        if (editVideoInfo == null) {
            editVideoInfo = new EditVideoInfo();
            videoCallback = new InteractiveVideoCallback("task_edit_info_null");
            videoCallback.setEditVideoInfo(editVideoInfo);
            InteractiveVideoManager.getInstance().setTask(videoCallback);
            streamingController.setReady(false);
            BLog.e(TAG, "create new edit video info");
        }
        // A failed prepare also marks the controller not ready, with the same effect on
        // initTimeline.
        if (!editVideoInfo.prepare()) {
            streamingController.setReady(false);
        }
    }

    /**
     * Builds the timeline from the clips. The fast path applies when the first clip already has
     * frames extracted; otherwise VideoClipLoader loads the selected videos asynchronously. Both
     * paths end with initTimeline, loadEditInfoFromClips, isTimelineReady and showPreviewFragment.
     * The loader's error paths still show the preview panel, with the controller marked not ready.
     */
    private void loadClips() {
        List<BClip> allClips = editVideoInfo.getBClipList();
        if (!CollectionUtils.isEmpty(allClips) && !CollectionUtils.isEmpty(allClips.get(0).frameListInVideo) && allClips.get(0).haveFrameInClip()) {
            initTimeline();
            loadEditInfoFromClips();
            isTimelineReady = true;
            showPreviewFragment();
        } else {
            VideoClipLoader loader = new VideoClipLoader(null, editVideoInfo.getSingleSelectVideoList());
            loader.load(new VideoClipLoader.Callback() {
                @Override
                public void onLoaded(List<BClip> clips) {
                    // The loader can call back after onDestroy; in that case the result is
                    // dropped.
                    if (!isActive) return;
                    // No clips, or a first clip without a video path, shows the error dialog. The
                    // preview panel is still shown, so the screen does not stay empty.
                    if (clips == null || clips.size() == 0) {
                        LogConfig.showErrorDialog(activityRef.get());
                        streamingController.setReady(false);
                        showPreviewFragment();
                        return;
                    }

                    BClip bClip = clips.get(0);
                    if (bClip == null || TextUtils.isEmpty(bClip.videoPath)) {
                        LogConfig.showErrorDialog(activityRef.get());
                        streamingController.setReady(false);
                        showPreviewFragment();
                        return;
                    }
                    // When drafts exist, the clip list is rebuilt in draft order from the loaded
                    // clips with matching paths, and each match gets the draft's id, rate, trim
                    // and rotation. Example: drafts A, B, A with loaded clips A and B give three
                    // clips. A loaded clip that no draft names is dropped.
                    if (!CollectionUtils.isEmpty(editVideoInfo.getBClipDraftList())) {
                        List<BClip> list = new ArrayList<>();
                        for (BClipDraft draft : editVideoInfo.getBClipDraftList()) {
                            for (BClip tmpClip : clips) {
                                if (TextUtils.isEmpty(tmpClip.videoPath)) {
                                    continue;
                                }
                                if (tmpClip.videoPath.equals(draft.getFilePath())) {
                                    // Cloned so two drafts of the same file get separate trim and
                                    // rate values instead of sharing one loaded clip.
                                    tmpClip = tmpClip.clone();
                                    tmpClip.id = draft.getId();
                                    tmpClip.playRate = draft.getPlayRate();
                                    tmpClip.startTime = draft.getTrimIn();
                                    tmpClip.endTime = draft.getTrimOut();
                                    tmpClip.setRotation(draft.getRotation());
                                    list.add(tmpClip);
                                }
                            }
                        }
                        editVideoInfo.getEditVideoClip().setBClipList(list);
                    } else {
                        // Without drafts, the loaded order is kept, and each clip takes its
                        // playRate from the selected video with the same path. If several selected
                        // videos match, the last one wins.
                        for (int i = 0; i < clips.size(); i++) {
                            BClip clip = clips.get(i);
                            for (int j = 0; j < editVideoInfo.getSelectVideoList().size(); j++) {
                                if (clip.videoPath.equals(((SelectVideo) editVideoInfo.getSelectVideoList().get(j)).videoPath)) {
                                    clip.playRate = ((SelectVideo) editVideoInfo.getSelectVideoList().get(j)).playRate;
                                }
                            }
                        }
                        editVideoInfo.getEditVideoClip().setBClipList(clips);
                    }
                    initTimeline();
                    loadEditInfoFromClips();
                    isTimelineReady = true;
                    showPreviewFragment();
                }
            });
        }
    }

    /**
     * Lets panels check whether loadClips has finished building the timeline.
     */
    public boolean isTimelineLoaded() {
        return isTimelineReady;
    }

    /**
     * Uses the edit info's timeline settings with the activity's controller and edit info.
     */
    public boolean initTimeline() {
        return initTimeline(editVideoInfo.getEditNvsTimelineInfoBase());
    }

    /**
     * loadClips calls this right after initTimeline, so buildTimeline runs whether or not
     * initTimeline succeeded.
     */
    private void loadEditInfoFromClips() {
        streamingController.buildTimeline(editVideoInfo, true);
    }

    public boolean initTimeline(EditNvsTimelineInfoBase editNvsTimelineInfoBase) {
        return initTimeline(editNvsTimelineInfoBase, streamingController, editVideoInfo);
    }

    /**
     * Fits the live window to the video size first, then creates the timeline bound to liveWindow.
     * The timeline is built only when the controller is ready, the info is non-null and creation
     * succeeded; otherwise the error dialog is shown and false is returned. This includes the case
     * where restoreEditInfo marked the controller not ready.
     */
    public boolean initTimeline(EditNvsTimelineInfoBase timelineInfoBase, TimelinePlayer controller,
            EditVideoInfo editVideoInfo) {
        resizeLiveWindow(timelineInfoBase.getVideoSize());
        boolean ret = controller.createTimeline(liveWindow, timelineInfoBase);
        if (controller.isReady() && editVideoInfo != null && ret) {
            return controller.buildTimeline(editVideoInfo, true);
        }
        LogConfig.showErrorDialog(activityRef.get());
        return false;
    }

    /**
     * Always saves through DraftManager. When the video source is "2", a clone of the selected
     * video list is also saved first under the draft id.
     */
    private void saveDraft() {
        BLog.e(TAG, "on save draft clicked");
        EditVideoInfo videoInfo = InteractiveVideoManager.getInstance().getEditVideoInfo();
        if ("2".equals(videoInfo.getVideoSrc())) {
            DraftSaver.save(getApplicationContext(), videoInfo.getSelectVideoListClone(), videoInfo.getDraftId());
        }
        DraftManager.saveDraft(getApplicationContext(), videoInfo);
    }

    /**
     * Writes the two keys that restoreEditInfo and restoreCustomise read back on recreation: the
     * manager's current info as JSON, and the class name of the installed customise object.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BLog.e(TAG, "onSaveInstanceState");
        outState.putString("edit_video_info", JSON.toJSONString(InteractiveVideoManager.getInstance().getEditVideoInfo()));
        outState.putString("edit_customize", CaptureFactory.getInstance().getCustomise().getClass().getName());
    }

    /**
     * isActive is cleared first, so runnables and callbacks still pending return early. After that
     * the bus subscription, the controller and the shared resources are released.
     */
    @Override
    protected void onDestroy() {
        BLog.e(TAG, "onDestroy");
        isActive = false;
        if (eventSubscription != null) {
            eventSubscription.unsubscribe();
        }
        if (streamingController != null) {
            streamingController.release();
        }
        ResourceCleaner.clear();
        super.onDestroy();
    }

    /**
     * Never calls super, so back leaves only through the dialog's positive button. That path
     * reports the discard, stops CameraManager, releases the recorder and the controller, and
     * finishes. The negative button only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new CommonDialog.ConfirmDialogBuilder(this)
                .setMessage("你确定放弃视频编辑吗？")
                .setCancelable(true)
                .setNegativeButton("取消", null)
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditorReporter.reportDiscard();
                        CameraManager cameraManager = CameraManager.getInstance();
                        if (cameraManager != null) {
                            cameraManager.stop();
                        }
                        clearRecordResource();
                        if (streamingController != null) {
                            streamingController.release();
                        }
                        dialog.dismiss();
                        finish();
                    }
                })
                .build()
                .show();
    }

    /**
     * Resets bottomLayout to wrap-content, because a panel switch leaves it pinned to a fixed
     * height. It then replaces the whole container with a new preview panel tagged
     * "VideoPreviewFragment". After the commit it waits 100 ms and refits the live window, so the
     * container size is read after the new panel has been laid out.
     */
    private void showPreviewFragment() {
        bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());

        InteractiveVideoManager.getInstance().commit();
        previewFragment = PreviewFragment.newInstance(sourceType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.bottom_layout, previewFragment, "VideoPreviewFragment")
                .runOnCommit(new Runnable() {
                    @Override
                    public void run() {
                        liveWindow.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isActive) return;
                                // The delayed resize is skipped if the preview panel has no edit
                                // info or timeline settings yet.
                                if (previewFragment.editVideoInfo == null) return;
                                if (previewFragment.editVideoInfo.getEditNvsTimelineInfoBase() == null) return;
                                resizeLiveWindow(previewFragment.editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize());
                            }
                        }, 100);
                    }
                })
                .commitAllowingStateLoss();
    }

    /**
     * The show methods follow one pattern: install a fresh named task on InteractiveVideoManager,
     * create the panel, and switch to it from the preview panel. The preview panel stays added,
     * with its view GONE, so the matching hide method can reveal it again.
     */
    public void showTransitionFragment(int source) {

        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_transition"));
        TransitionFragment transitionFragment = TransitionFragment.newInstance(source);
        switchFragment(getPreviewFragment(), transitionFragment, "VideoTransitionFragment", null);
    }

    public void showMusicFragment(Bgm bgm, String currentVideoShow, long currentTime, long maxTime) {
        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_music"));
        MusicFragment musicFragment = MusicFragment.newInstance(bgm, currentVideoShow, currentTime, maxTime);
        switchFragment(getPreviewFragment(), musicFragment, "VideoMusicFragment", null);
    }

    /**
     * Unlike the other hide methods, this one does not call refreshPreviewFragment before
     * switching back.
     */
    public void hideTransitionFragment() {
        TransitionFragment transitionFragment = findTransitionFragment();
        if (transitionFragment != null) {
            switchFragment(transitionFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * Hide methods refresh the preview panel against the manager's current task, then switch back
     * with replace set to true, so the closing panel is removed when the animation ends.
     */
    public void hideMusicFragment() {
        refreshPreviewFragment();
        MusicFragment musicFragment = findMusicFragment();
        if (musicFragment != null) {
            switchFragment(musicFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * Speed opens from the clip edit panel, not the preview, and keeps the current task.
     * switchFragment collapses the toolbar for speed and picture panels.
     */
    public void showSpeedFragment(int currentPostion) {
        SpeedFragment speedFragment = SpeedFragment.newInstance(currentPostion);
        switchFragment(findClipEditFragment(), speedFragment, "ClipSpeedFragment", null);
    }

    public void hideSpeedFragment() {
        SpeedFragment speedFragment = findSpeedFragment();
        if (speedFragment != null) {
            switchFragment(speedFragment, findClipEditFragment(), "ClipEditFragment", true, null);
        }
    }

    /**
     * Like speed, the picture panel opens over the clip edit panel and keeps the current task.
     */
    public void showPictureFragment() {
        PictureFragment pictureFragment = PictureFragment.newInstance();
        switchFragment(findClipEditFragment(), pictureFragment, "VideoPictureFragment", false, null);
    }

    public void hidePictureFragment() {
        PictureFragment pictureFragment = findPictureFragment();
        if (pictureFragment != null) {
            switchFragment(pictureFragment, findClipEditFragment(), "ClipEditFragment", true, null);
        }
    }

    /**
     * Uses its own animation instead of switchFragment. It dims the preview tools to 0.2 alpha
     * over 150 ms, hides the live window, adds the clip edit panel on top of the preview, and
     * clears isTransitioning when the panel's enter animation finishes.
     */
    public void showClipEditFragment(boolean bgm) {
        if (isTransitioning) {
            return;
        }
        isTransitioning = true;
        final ClipEditFragment clipEditFragment = ClipEditFragment.newInstance(bgm);
        // The task is replaced before the preview checks below, so it changes even when the method
        // returns early.
        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_edit_clip"));
        if (getPreviewFragment() == null || getPreviewFragment().getView() == null || getPreviewFragment().getToolsView() == null) {
            isTransitioning = false;
            return;
        }
        getPreviewFragment().getToolsView().animate().alpha(0.2f).setDuration(150).start();
        hideLiveWindow(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.bottom_layout, clipEditFragment, "ClipEditFragment")
                        .commitNowAllowingStateLoss();
                // The preview panel is looked up again here, 100 ms after hideLiveWindow started,
                // instead of being captured beforehand.
                clipEditFragment.animateIn(toolbar, bottomLayout, getPreviewFragment().getView(), new Runnable() {
                    @Override
                    public void run() {
                        isTransitioning = false;
                        showLiveWindow(null);
                    }
                });
            }
        });
    }

    /**
     * Mirror of showClipEditFragment. Tool alpha is restored right away, the panel animates out,
     * and it is then removed. The preview is refreshed only in the commit callback, and
     * isTransitioning is cleared there too.
     */
    public void hideClipEditFragment() {
        if (isTransitioning) {
            return;
        }
        isTransitioning = true;
        refreshPreviewFragment();
        ClipEditFragment clipEditFragment = findClipEditFragment();
        if (clipEditFragment == null || getPreviewFragment() == null || getPreviewFragment().getView() == null) {
            isTransitioning = false;
            return;
        }
        // The guard above does not check getToolsView, unlike showClipEditFragment.
        getPreviewFragment().getToolsView().setAlpha(1.0f);
        final ClipEditFragment finalClipEditFragment = clipEditFragment;
        hideLiveWindow(new Runnable() {
            @Override
            public void run() {
                finalClipEditFragment.animateOut(toolbar, bottomLayout, getPreviewFragment().getView(), new Runnable() {
                    @Override
                    public void run() {
                        getSupportFragmentManager().beginTransaction().remove(finalClipEditFragment)
                                .runOnCommit(new Runnable() {
                                    @Override
                                    public void run() {
                                        getPreviewFragment().refresh();
                                        isTransitioning = false;
                                        showLiveWindow(null);
                                    }
                                })
                                .commitAllowingStateLoss();
                    }
                });
            }
        });
    }

    /**
     * Playback stops before the filter panel opens, so the filter is previewed on a still frame.
     */
    public void showFilterFragment(int filterItem) {
        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_filter"));
        streamingController.stop();
        FilterFragment filterFragment = new FilterFragment(filterItem);
        switchFragment(getPreviewFragment(), filterFragment, "VideoFilterFragment", null);
    }

    public void hideFilterFragment() {
        refreshPreviewFragment();
        FilterFragment filterFragment = findFilterFragment();
        if (filterFragment != null) {
            switchFragment(filterFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * Re-finds the preview panel by tag, re-applies its current position, gives it the edit info
     * of the manager's current task, and makes it the target of play status events. Hide methods
     * call this so edits made in a panel show up in the preview.
     */
    private void refreshPreviewFragment() {
        previewFragment = getPreviewFragment();
        if (previewFragment != null) {
            previewFragment.setCurrentPosition(previewFragment.getCurrentPosition());
            previewFragment.setEditVideoInfo(InteractiveVideoManager.getInstance().getTask().getEditVideoInfo());
            setPlayStatusListener(previewFragment);
        }
    }

    /**
     * The Runnable runs only after the whole switch animation and showLiveWindow finish. Only then
     * are the caption rectangle and the panel's onShown activated.
     */
    public void showCaptionFragment(CaptionInfo caption) {
        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_caption"));
        final CaptionFragment captionFragment = CaptionFragment.newInstance(caption != null);
        switchFragment(getPreviewFragment(), captionFragment, "VideoCaptionFragment", new Runnable() {
            @Override
            public void run() {
                captionRect.setShowRect(true);
                captionFragment.onShown();
            }
        });
    }

    public void hideCaptionFragment() {
        refreshPreviewFragment();
        CaptionFragment captionFragment = findCaptionFragment();
        if (captionFragment != null) {
            switchFragment(captionFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * Only whether a record info exists is passed on, not the info itself.
     */
    public void showRecordFragment(int mirrorState, RecordInfo info) {

        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_record"));
        RecordFragment recordFragment = RecordFragment.newInstance(mirrorState, info != null);
        switchFragment(getPreviewFragment(), recordFragment, "VideoRecordFragment", null);
    }

    public void hideRecordFragment() {
        refreshPreviewFragment();
        RecordFragment recordFragment = findRecordFragment();
        if (recordFragment != null) {
            switchFragment(recordFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * Stops playback and closes any open sticker panel first. Because the closing switch removes
     * the panel only when its animation ends, findStickerFragment is still non-null right after.
     * So a call made while a sticker panel is open just closes it, and another call is needed to
     * open a new one.
     */
    public void showStickerFragment(EditFxStickerClip addStickerInfo) {

        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_sticker"));
        streamingController.stop();
        hideStickerFragment();
        if (findStickerFragment() != null) {
            return;
        }
        final StickerFragment stickerFragment = new StickerFragment(addStickerInfo != null,
                streamingController.getStickerConfig());
        switchFragment(getPreviewFragment(), stickerFragment, "sticker", new Runnable() {
            @Override
            public void run() {
                captionRect.setShowRect(true);
                stickerFragment.onShown();
            }
        });
    }

    /**
     * When the switch back completes, the caption rectangle is hidden and its touch listener
     * detached, undoing what showStickerFragment and showCaptionFragment enabled.
     */
    public void hideStickerFragment() {
        refreshPreviewFragment();
        StickerFragment stickerFragment = findStickerFragment();
        if (stickerFragment != null) {
            switchFragment(stickerFragment, getPreviewFragment(), "VideoPreviewFragment", true, new Runnable() {
                @Override
                public void run() {
                    captionRect.setOnCaptionTouchListener(null);
                    captionRect.setVisibility(View.GONE);
                    captionRect.setShowRect(false);
                }
            });
        }
    }

    /**
     * Same close-then-check pattern as showStickerFragment: a call made while a theme panel is
     * open only closes it.
     */
    public void showThemeFragment(int clipIndex, boolean isFromEdit) {
        InteractiveVideoManager.getInstance().setTask(new InteractiveVideoCallback("task_theme"));
        streamingController.stop();
        hideThemeFragment();
        if (findThemeFragment() != null) {
            return;
        }
        ThemeFragment themeFragment = ThemeFragment.newInstance(clipIndex, isFromEdit);
        switchFragment(getPreviewFragment(), themeFragment, "edit_theme", null);
    }

    public void hideThemeFragment() {
        refreshPreviewFragment();
        ThemeFragment themeFragment = findThemeFragment();
        if (themeFragment != null) {
            switchFragment(themeFragment, getPreviewFragment(), "VideoPreviewFragment", true, null);
        }
    }

    /**
     * The finders look panels up by tag and return null when no panel with that tag is added. Each
     * tag must match the one passed to switchFragment or add.
     */
    public TransitionFragment findTransitionFragment() {
        return (TransitionFragment) getSupportFragmentManager().findFragmentByTag("VideoTransitionFragment");
    }

    public CaptionFragment findCaptionFragment() {
        return (CaptionFragment) getSupportFragmentManager().findFragmentByTag("VideoCaptionFragment");
    }

    public RecordFragment findRecordFragment() {
        return (RecordFragment) getSupportFragmentManager().findFragmentByTag("VideoRecordFragment");
    }

    public MusicFragment findMusicFragment() {
        return (MusicFragment) getSupportFragmentManager().findFragmentByTag("VideoMusicFragment");
    }

    public ClipEditFragment findClipEditFragment() {
        return (ClipEditFragment) getSupportFragmentManager().findFragmentByTag("ClipEditFragment");
    }

    public FilterFragment findFilterFragment() {
        return (FilterFragment) getSupportFragmentManager().findFragmentByTag("VideoFilterFragment");
    }

    public PreviewFragment getPreviewFragment() {
        return (PreviewFragment) getSupportFragmentManager().findFragmentByTag("VideoPreviewFragment");
    }

    public SpeedFragment findSpeedFragment() {
        return (SpeedFragment) getSupportFragmentManager().findFragmentByTag("ClipSpeedFragment");
    }

    public PictureFragment findPictureFragment() {
        return (PictureFragment) getSupportFragmentManager().findFragmentByTag("VideoPictureFragment");
    }

    public StickerFragment findStickerFragment() {
        return (StickerFragment) getSupportFragmentManager().findFragmentByTag("sticker");
    }

    public ThemeFragment findThemeFragment() {
        return (ThemeFragment) getSupportFragmentManager().findFragmentByTag("edit_theme");
    }

    /**
     * Enables or disables the live window, and with it the tap-to-play listener.
     */
    public void setLiveWindowEnabled(boolean enable) {
        liveWindow.setEnabled(enable);
    }

    /**
     * Clears the next-button debounce, so the button works right after returning from
     * NewPostActivity without waiting five seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isNextClickPending = false;
    }

    /**
     * Leaving the foreground releases the record panel's recorder, if that panel is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BLog.e(TAG, "onPause");
        clearRecordResource();
    }

    private void clearRecordResource() {
        BLog.e(TAG, "clear record resource");
        RecordFragment recordFragment = findRecordFragment();
        if (recordFragment != null) {
            recordFragment.releaseRecorder();
        }
    }

    /**
     * Requests the preview data with the account's access token. isCancel is tied to isActive, so
     * responses that arrive after onDestroy are ignored. Errors are only logged. When the response
     * has FAQ data, it is kept in editFaq.
     */
    public void loadEditFaq(Context context) {
        String access_key = AccountService.getInstance().getAccessToken();
        BiliApi.create(EditPreviewApi.class)
                .getPreviewData(access_key).enqueue(new BiliApiDataCallback<PreviewDataEdit>() {
            @Override
            public void onDataSuccess(@Nullable PreviewDataEdit data) {
                if (faqButton == null) {
                    return;
                }
                if (data == null || data.faq == null || data.faq.editFaq == null) {
                    return;
                }
                editFaq = data.faq.editFaq;
                if (editFaq.state && !TextUtils.isEmpty(editFaq.url)) {
                    faqButton.setVisibility(View.GONE);
                } else {
                    faqButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable t) {
                ErrorLogger.log(t);
            }

            @Override
            public boolean isCancel() {
                return !isActive;
            }
        });
    }

    /**
     * Only active while isSmallVideo is set. The microsecond boundary is turned into whole seconds
     * by integer division, and the current duration by rounding. Example: a boundary of 60,000,000
     * gives 60; a duration of 60,400,000 rounds to 60 and hides the tip; 60,600,000 rounds to 61,
     * which is over 60, so the tip shows with 60 in its text.
     */
    public void updateDurationTip(long duration) {
        if (isSmallVideo) {
            EditVideoTimeControl control = InteractiveVideoManager.getInstance().getTask().getEditVideoInfo().getEditVideoTimeControl();
            if (control != null) {
                long maxDuration = control.getVideoDurationMicrosecondsBoundary() / 1000 / 1000;
                long current = Math.round(duration * 1.0f / 1000 / 1000);
                if (current > maxDuration) {
                    svTipLayout.setVisibility(View.VISIBLE);
                    svTipText.setText(String.format(
                            getString(R.string.fragment_video_preview_sv_tips), maxDuration));
                } else {
                    svTipLayout.setVisibility(View.GONE);
                }
            } else {
                svTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills in playback progress between SDK reports when no clip is sped up; see
     * playbackListener.
     */
    private ValueAnimator progressAnimator;
    private VideoEditServiceImpl editService;
    /**
     * Timeline position, in microseconds, at which progressAnimator was last started.
     */
    private long playbackOffset;
    /**
     * False until the first progress report after a stop or end. That first report decides whether
     * the animator is used.
     */
    private boolean isFirstFrame = false;
    /**
     * True when any clip on the video track has a speed other than 1. Raw SDK positions are then
     * forwarded instead of animated ones.
     */
    private boolean hasSpeedClip = false;
    private boolean isActive = false;
    /**
     * Reports offset plus elapsed animator time. Example: offset 2,000,000 µs becomes 2000 ms;
     * after 500 ms of animation that is 2500 ms, reported as 2,500,000 µs. Sub-millisecond parts
     * of the offset are lost in the division.
     */
    private ValueAnimator.AnimatorUpdateListener progressUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!isActive) return;
            long playTime = (playbackOffset / 1000) + animation.getCurrentPlayTime();
            playTime = playTime * 1000;
            if (playStatusListener != null) {
                playStatusListener.onPlayProgress(playTime);
            }
        }
    };

    // for player
    private final PlaybackController.ProgressCallback playbackListener = new PlaybackController.ProgressCallback<NvsTimeline>() {
        // On the first report after a stop, it scans the clips for non-unit speed. With none, it
        // starts the animator from the current position for the remaining time in milliseconds.
        // Example: duration 10,000,000 µs at 1,000,000 gives a 9000 ms animation. Later reports
        // restart it only when it drifts from playbackOffset by more than 300,000 µs.
        @Override
        public void onProgress(NvsTimeline sender, long currentPosition) {
            if (!isActive) return;
            if (!isFirstFrame && progressAnimator != null) {
                hasSpeedClip = false;
                NvsVideoTrack videoTrack = getStreamingController().getVideoTrack();
                if (videoTrack != null) {
                    // One sped-up clip is enough to switch to raw positions for this whole
                    // playback run.
                    for (int i = 0; i < videoTrack.getClipCount(); i++) {
                        if (videoTrack.getClipByIndex(i).getSpeed() != 1) {
                            hasSpeedClip = true;
                            break;
                        }
                    }
                }

                if (!hasSpeedClip) {
                    playbackOffset = currentPosition;
                    progressAnimator.setDuration((sender.getDuration() - playbackOffset) / 1000);
                    progressAnimator.start();
                }
            } else if (!hasSpeedClip && progressAnimator != null
                    && Math.abs(playbackOffset - currentPosition) > 300000) {
                // A jump of more than 0.3 s, such as a seek, restarts the animator from the
                // reported position, so the interpolated time stays close to the real one.
                progressAnimator.cancel();
                playbackOffset = currentPosition;
                progressAnimator.setDuration((sender.getDuration() - playbackOffset) / 1000);
                progressAnimator.start();
            }
            // Set after the first report, so the clip scan runs only once per playback run until a
            // stop or end resets it.
            isFirstFrame = true;
            if (hasSpeedClip && playStatusListener != null) {
                playStatusListener.onPlayProgress(currentPosition);
            }
        }
    };

    /**
     * Stop and end are handled alike: reset isFirstFrame so the next playback rescans, cancel the
     * animator, restore the play icon, and send onPlayStopped or onPlayEnd respectively. The
     * prepared event does nothing.
     */
    private final PlaybackController.StateCallback timelineListener = new PlaybackController.StateCallback() {
        @Override
        public void onPlaybackEnd(Object sender) {
            handlePlaybackEnd((NvsTimeline) sender);
        }

        @Override
        public void onPlaybackStopped(Object sender) {
            handlePlaybackStopped((NvsTimeline) sender);
        }

        @Override
        public void onPlaybackPrepared(Object sender) {
            handlePlaybackPrepared((NvsTimeline) sender);
        }

        public void handlePlaybackPrepared(NvsTimeline sender) {}

        public void handlePlaybackStopped(NvsTimeline sender) {
            if (!isActive) return;
            isFirstFrame = false;
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            showPlayButton();
            if (playStatusListener != null) {
                playStatusListener.onPlayStopped();
            }
        }

        public void handlePlaybackEnd(NvsTimeline sender) {
            if (!isActive) return;
            isFirstFrame = false;
            if (progressAnimator != null) {
                progressAnimator.cancel();
            }
            showPlayButton();
            if (playStatusListener != null) {
                playStatusListener.onPlayEnd();
            }
        }
    };

    /**
     * The button's tag is its state: "play" means idle and "pause" means playing. The icon is
     * cleared while playing, and the change is applied only from the opposite state.
     */
    public void showPauseButton() {
        if (playButton.getTag().equals("play")) {
            playButton.setTag("pause");
            playButton.setImageDrawable(new ColorDrawable(0x00000000));
        }
    }

    /**
     * Counterpart of showPauseButton: it returns the tag to "play" and restores the play icon.
     */
    private void showPlayButton() {
        if (playButton.getTag().equals("pause")) {
            playButton.setTag("play");
            playButton.setImageResource(R.drawable.ic_upper_video_play2);
        }
    }

    /**
     * The controller's timeline. Callers check it for null, because it is unset before the
     * timeline has been created.
     */
    public NvsTimeline getNvsTimeline2() {
        return streamingController.getTimeline();
    }

    public void setPlayStatusListener(TrackMaskListener playStatusListener) {
        BLog.e(TAG, "setVideoPlayStatusListener: " + playStatusListener);
        this.playStatusListener = playStatusListener;
    }

    /**
     * The play button and a tap on the live window behave the same. When idle, an open speed panel
     * plays on its own, otherwise startPlayback runs; when playing, pausePlayback runs.
     */
    public void initPlayButton() {
        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playButton.getTag().equals("play")) {
                    SpeedFragment speedFragment = findSpeedFragment();
                    if (speedFragment != null) {
                        speedFragment.play();
                    } else {
                        startPlayback();
                    }
                } else if (playButton.getTag().equals("pause")) {
                    pausePlayback();
                }
            }
        });
        liveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playButton.getTag().equals("play")) {
                    SpeedFragment speedFragment = findSpeedFragment();
                    if (speedFragment != null) {
                        speedFragment.play();
                    } else {
                        startPlayback();
                    }
                } else if (playButton.getTag().equals("pause")) {
                    pausePlayback();
                }
            }
        });
    }

    /**
     * Reports a click with status 1. It returns without playing if there is no timeline or
     * CameraManager's state is 3. Otherwise it resumes from the current position, rewinding to 0
     * when that is within 100,000 µs of the end. Example: duration 8,000,000 at position 7,950,000
     * restarts from 0.
     */
    private void startPlayback() {
        new EventTracker.ActionTrackBuilder().setEventId("bbq.video-edit.video.play-pause.click")
                .setEventType(EventType.EVENT_TYPE_CLICK).setStatus(1).build().report();
        if (getNvsTimeline2() == null) return;
        NvsTimeline nvsTimeline = getNvsTimeline2();
        CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager.getState() == 3) {
            return;
        }
        showPauseButton();
        long startPos = cameraManager.getPosition(getNvsTimeline2());
        if (Math.abs(nvsTimeline.getDuration() - startPos) <= 100000) {
            startPos = 0;
        }
        if (playStatusListener != null) {
            playStatusListener.onPlayStart(startPos);
        }
        startTimelinePlayback(startPos, nvsTimeline.getDuration());
    }

    /**
     * Callbacks are set again on every play, so this activity receives state and progress even if
     * they changed since onCreate. Playback is then stopped, looping is turned off, and the range
     * is played.
     */
    private void startTimelinePlayback(long startTime, long endTime) {
        NvsTimeline nvsTimeline = getNvsTimeline2();
        CameraManager cameraManager = CameraManager.getInstance();
        cameraManager.setStateCallback(timelineListener);
        cameraManager.setProgressCallback(playbackListener);
        BLog.e(TAG, "start time: " + startTime + " end time: " + endTime);
        cameraManager.stop();
        cameraManager.setLooping(false);
        cameraManager.playTimeline(nvsTimeline, startTime, endTime,
                1, true, 0);
    }

    /**
     * Reports a click with status 2. It stops through the activity's controller rather than
     * CameraManager, then restores the play icon and tells the listener.
     */
    private void pausePlayback() {
        new EventTracker.ActionTrackBuilder().setEventId("bbq.video-edit.video.play-pause.click")
                .setEventType(EventType.EVENT_TYPE_CLICK).setStatus(2).build().report();
        if (getNvsTimeline2() == null) {
            return;
        }
        showPlayButton();
        streamingController.stop();
        if (playStatusListener != null) {
            playStatusListener.onPlayPause();
        }
    }

    /**
     * play and pause are the VideoControlListener entry points for panels, routed through the same
     * paths as the button.
     */
    @Override
    public void play() {
        startPlayback();
    }

    /**
     * Plays a given range without the click report or the rewind-near-end rule that startPlayback
     * applies.
     */
    public void playRange(long startTime, long endTime) {
        showPauseButton();
        startTimelinePlayback(startTime, endTime);
    }

    @Override
    public void pause() {
        pausePlayback();
    }

    /**
     * Passes the listener both the timeline time and that time mapped back through the clip list
     * by TimeUtils.toOriginalTime.
     */
    @Override
    public void updatePlayTime(long currentTime) {
        long newCurrentTime = TimeUtils.toOriginalTime(currentTime, editVideoInfo.getBClipList());
        if (playStatusListener != null) {
            playStatusListener.onTimeChanged(currentTime, newCurrentTime);
        }
    }

    public void setPlayButtonEnabled(boolean enable) {
        playButton.setEnabled(enable);
    }

    public TimelinePlayer getStreamingController() {
        return streamingController;
    }

    /**
     * Returns silently when the current panel has no view, the destination is null, or a switch is
     * already running. Otherwise it pins bottomLayout to the current panel's height so adding the
     * destination cannot resize it. It adds the destination if needed, keeps it invisible, covers
     * the live window with a screenshot, and hands off to animateFragmentSwitch.
     */
    private void switchFragment(Fragment currentFragment, Fragment destFragment, String tag, boolean replace,
            Runnable runnable) {
        if (currentFragment == null || currentFragment.getView() == null || destFragment == null) {
            return;
        }
        if (isTransitioning) {
            return;
        }
        isTransitioning = true;
        // A switch back to the preview hides the caption rectangle at the start and refreshes the
        // preview before it becomes visible.
        boolean isToPreviewAnimation = destFragment instanceof PreviewFragment;
        if (isToPreviewAnimation) {
            captionRect.setShowRect(false);
        }
        // A speed or picture panel on either side keeps the toolbar at zero height for the whole
        // switch.
        final boolean noToolbar = destFragment instanceof PictureFragment
                || currentFragment instanceof PictureFragment
                || destFragment instanceof SpeedFragment
                || currentFragment instanceof SpeedFragment;
        final View currentView = currentFragment.getView();
        final int startHeight = currentView.getHeight();
        bottomLayout.getLayoutParams().height = startHeight;
        bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
        // Panels kept from earlier switches, such as the preview, are already added and only need
        // to be revealed. New panels are added synchronously, so their view exists on the next
        // line.
        if (!destFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bottom_layout, destFragment, tag).commitNowAllowingStateLoss();
        }
        final View destView = destFragment.getView();
        destView.setVisibility(View.INVISIBLE);
        if (isToPreviewAnimation) {
            getPreviewFragment().refresh();
        }
        final Fragment finalCurrentFragment = currentFragment;
        final Runnable finalRunnable = runnable;
        hideLiveWindow(new Runnable() {
            @Override
            public void run() {
                animateFragmentSwitch(finalCurrentFragment, replace, currentView, destView, startHeight,
                        isToPreviewAnimation, noToolbar, finalRunnable);
            }
        });
    }

    /**
     * Defaults replace to false, so the source panel stays added with its view GONE and can be
     * revealed later.
     */
    private void switchFragment(Fragment currentFragment, Fragment destFragment, String tag, Runnable runnable) {
        switchFragment(currentFragment, destFragment, tag, false, runnable);
    }

    /**
     * Returns an unstarted animator from 0 to 1 over the given milliseconds; a null listener is
     * allowed.
     */
    public ValueAnimator createAnimator(long duration, final ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onAnimationUpdate(animation);
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Ignores a null size or a zero width or height. Otherwise it fits the live window into the
     * container's current size, then sets the live window's LayoutParams object on the caption
     * rectangle and the front image, so both overlays cover the same area.
     */
    public void resizeLiveWindow(@Nullable Size size) {
        if (size == null) {
            return;
        }
        float width = size.getWidth();
        float height = size.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        liveWindow.fitVideoSize(width, height, liveWindowContainer.getWidth(), liveWindowContainer.getHeight());
        ViewGroup.LayoutParams layoutParams = liveWindow.getLayoutParams();
        captionRect.setLayoutParams(layoutParams);
        frontImage.setLayoutParams(layoutParams);
    }

    public CaptionRect getCaptionRect() {
        return captionRect;
    }

    public LiveWindow getLiveWindow() {
        return liveWindow;
    }

    public ImageButton getPlayButton() {
        return playButton;
    }

    /**
     * Only acts on recreation. It creates the saved customise class by reflection and gives it
     * this activity as context. If class lookup, access or instantiation fails, it falls back to
     * DefaultEditorCustomise. The result is installed in CaptureFactory.
     */
    private void restoreCustomise(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String customiseName = savedInstanceState.getString("edit_customize");
            Object customiseObj = null;
            BaseEditorCustomise customise = null;
            try {
                customiseObj = Class.forName(customiseName).newInstance();
                if (customiseObj != null) {
                    customise = (BaseEditorCustomise) customiseObj;
                    customise.setContext(activityRef.get());
                }
            } catch (ClassNotFoundException e) {
                ErrorLogger.log(e);
            } catch (IllegalAccessException e) {
                ErrorLogger.log(e);
            } catch (InstantiationException e) {
                ErrorLogger.log(e);
            }
            if (customise == null) {
                customise = new DefaultEditorCustomise(activityRef.get());
            }
            CaptureFactory.getInstance().setCustomise(customise);
        }
    }

    /**
     * Reapplies the snapshot from closeAllVolumeGain by walking the tracks in the same order.
     * Example: one video and two audio tracks use indices 0, 1 and 2, and theme music uses 3. The
     * track counts must be the same as when the snapshot was taken. The snapshot is then dropped.
     */
    public void restoreAllVolumeGain() {
        BLog.e(TAG, "restoreAllVolumeGain getNvsTimeline() is " + getNvsTimeline2() + " ; mAllVolumeGains is " + volumeGains);
        if (getNvsTimeline2() == null || volumeGains == null) return;
        int index = -1;
        for (int i = 0; i < getNvsTimeline2().videoTrackCount(); i++) {
            index++;
            NvsVideoTrack track = getNvsTimeline2().getVideoTrackByIndex(i);
            NvsVolume volume = volumeGains.get(index);
            track.setVolumeGain(volume.leftVolume, volume.rightVolume);
        }
        for (int i = 0; i < getNvsTimeline2().audioTrackCount(); i++) {
            index++;
            NvsAudioTrack track = getNvsTimeline2().getAudioTrackByIndex(i);
            NvsVolume volume = volumeGains.get(index);
            track.setVolumeGain(volume.leftVolume, volume.rightVolume);
        }
        index++;
        getNvsTimeline2().setThemeMusicVolumeGain(volumeGains.get(index).leftVolume, volumeGains.get(index).rightVolume);
        // Clearing the snapshot lets the next closeAllVolumeGain take a fresh one.
        volumeGains = null;
    }

    /**
     * Does nothing while a snapshot is held, so repeated mute calls cannot overwrite the saved
     * gains with zeros. Otherwise it records each video track, each audio track and the theme
     * music gain, in that order, and sets each of them to 0.
     */
    public void closeAllVolumeGain() {
        if (volumeGains != null || activityRef == null || getNvsTimeline2() == null)
            return;
        volumeGains = new ArrayList<>();
        for (int i = 0; i < getNvsTimeline2().videoTrackCount(); i++) {
            NvsVideoTrack track = getNvsTimeline2().getVideoTrackByIndex(i);
            volumeGains.add(track.getVolumeGain());
            track.setVolumeGain(0, 0);
        }
        for (int i = 0; i < getNvsTimeline2().audioTrackCount(); i++) {
            NvsAudioTrack track = getNvsTimeline2().getAudioTrackByIndex(i);
            volumeGains.add(track.getVolumeGain());
            track.setVolumeGain(0, 0);
        }
        volumeGains.add(getNvsTimeline2().getThemeMusicVolumeGain());
        getNvsTimeline2().setThemeMusicVolumeGain(0, 0);
        BLog.e(TAG, "closeAllVolumeGain data is " + volumeGains + ";size is " + volumeGains.size());
    }

    /**
     * Puts a screenshot of the live window in frontImage, so the user sees a still frame. After
     * 100 ms it hides the live window and runs the callback. If the activity is destroyed during
     * the delay, the callback never runs.
     */
    public void hideLiveWindow(@Nullable Runnable runnable) {
        frontImage.setVisibility(View.VISIBLE);
        frontImage.setImageBitmap(liveWindow.takeScreenshot());
        frontImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;
                liveWindow.setVisibility(View.INVISIBLE);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, 100);
    }

    /**
     * Reverse of hideLiveWindow. The live window is shown first; 100 ms later the screenshot
     * overlay is hidden and its bitmap released, then the callback runs.
     */
    public void showLiveWindow(@Nullable Runnable runnable) {
        liveWindow.setVisibility(View.VISIBLE);
        liveWindow.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isActive) return;
                frontImage.setVisibility(View.GONE);
                frontImage.setImageBitmap(null);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, 100);
    }

    /**
     * Runs two 300 ms phases. Phase one resizes bottomLayout from the start height to the end
     * height, grows or shrinks the toolbar, and slides the old panel down. Phase two slides the
     * new panel up from its own height to 0. Example: start 400, end 600; halfway through phase
     * one the layout is 500 and the old view's y is 300.
     */
    public void animateFragmentSwitch(Fragment currentFragment, boolean replace, View currentView,
            View destView, int startHeight, boolean isToPreviewAnimation, boolean noToolbar, Runnable runnable) {
        // The destination is invisible and may not have been laid out yet, so it is measured
        // explicitly to get its target height.
        DimenUtils.measure(destView);
        int endHeight = destView.getMeasuredHeight();
        final int maxHeight = Math.max(startHeight, endHeight);
        // Captured once before animating, so the preview panel must be present here even when the
        // switch does not involve it.
        EditVideoInfo videoInfo = getPreviewFragment().editVideoInfo;
        createAnimator(300, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float percentage = (Float) valueAnimator.getAnimatedValue();
                int height = (int) ((endHeight - startHeight) * percentage);
                bottomLayout.getLayoutParams().height = startHeight + height;
                bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
                if (!noToolbar) {
                    // The toolbar grows from 0 to full height when returning to the preview, and
                    // shrinks from full height to 0 when leaving it.
                    int toolbarHeight = (int) (TOOLBAR_HEIGHT * (isToPreviewAnimation ? percentage : 1 - percentage));
                    toolbar.getLayoutParams().height = toolbarHeight;
                    toolbar.setLayoutParams(toolbar.getLayoutParams());
                } else {
                    toolbar.getLayoutParams().height = 0;
                    toolbar.setLayoutParams(toolbar.getLayoutParams());
                }
                if (videoInfo != null && videoInfo.getEditNvsTimelineInfoBase() != null) {
                    resizeLiveWindow(videoInfo.getEditNvsTimelineInfoBase().getVideoSize());
                }
                currentView.setY(maxHeight * percentage);
                // ValueAnimator delivers exactly 1.0 on its final frame, which starts the second
                // phase exactly once.
                if (percentage == 1.0f) {
                    currentView.setVisibility(View.GONE);
                    destView.setVisibility(View.VISIBLE);
                    createAnimator(300, new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float percentage = (Float) valueAnimator.getAnimatedValue();
                            destView.setY(endHeight * (1 - percentage));
                            if (percentage == 1.0f) {
                                isTransitioning = false;
                                // Only hide calls pass replace as true, so only closing panels are
                                // removed; panels left behind by show calls stay for reuse.
                                if (replace) {
                                    getSupportFragmentManager().beginTransaction()
                                            .remove(currentFragment).commitAllowingStateLoss();
                                }
                                if (isToPreviewAnimation) {
                                    getPreviewFragment().refresh();
                                }
                                // Returns the container to wrap-content once the switch is done,
                                // undoing the fixed height set in switchFragment.
                                bottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());
                                // Posted so the live window and the caller's Runnable run after
                                // this animation frame, when the layout change has been applied.
                                liveWindow.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLiveWindow(null);
                                        if (runnable != null) {
                                            runnable.run();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        }).start();
    }

    /**
     * Page reporting hooks: no sub-pages, fixed page-view and module names, and page views always
     * enabled.
     */
    @Override
    public String[] getPages() {
        return new String[0];
    }

    @NonNull
    @Override
    public String getPvName() {
        return "bbq.video-edit.0.0.pv";
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "video-edit";
    }

    @Override
    public boolean isPvEnabled() {
        return true;
    }
}
