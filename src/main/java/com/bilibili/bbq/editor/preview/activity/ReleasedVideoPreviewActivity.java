/*
 * Shows a full-screen preview of a released video, built on a shared CameraManager streaming
 * engine and a TimelinePlayer that renders into a LiveWindow. onCreate initialises the engine,
 * restores edit data from saved state or the intent, binds views, and loads the selected clips
 * asynchronously. Once loaded, the timeline is configured and playback toggles on. Timeline seek
 * and state callbacks drive a ValueAnimator that interpolates progress between engine reports, or
 * forward raw times when any clip plays at a non-1.0 speed. The play button's tag is the single
 * record of play/pause state shared by every control path, and the alive flag makes late callbacks
 * after onDestroy do nothing.
 */
package com.bilibili.bbq.editor.preview.activity;

import com.bilibili.qing.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.PreviewApi;
import common.InteractiveVideoCallback;
import common.InteractiveVideoManager;
import common.CameraManager;
import common.ClipLoader;
import common.TrackMaskListener;
import common.VideoControlListener;
import app.common.ErrorLogger;
import app.common.StatusBarUtils;
import common.EventBus;
import common.CloseEvent;
import common.TimelineCallbacks;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClipDraft;
import com.bilibili.bbq.bean.PreviewDataEdit;
import com.bilibili.bbq.editdata.EditVideoInfo;
import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.editor.BaseEditorCustomise;
import com.bilibili.bbq.editor.DefaultEditorCustomise;
import com.bilibili.bbq.editor.CaptureFactory;
import com.bilibili.bbq.editor.preview.ui.draggableView.DragListener;
import com.bilibili.bbq.editor.preview.ui.draggableView.DraggableLayout;
import com.bilibili.bbq.editor.ClipSpeedFragment;
import com.bilibili.bbq.nvs.ui.LiveWindow;
import com.bilibili.bbq.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.bbq.nvsstreaming.TimelinePlayer;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.StickerCache;
import com.bilibili.bbq.util.DialogUtils;
import com.bilibili.bbq.util.TimeUtils;
import com.bilibili.bbq.util.AppInitializer;
import com.bilibili.lib.ui.BaseActivity;
import com.bilibili.lib.ui.UiHelper;
import com.bilibili.okretro.ApiDataCallback;
import com.bilibili.okretro.ServiceFactory;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 发布视频 的预览界面
 */

public class ReleasedVideoPreviewActivity extends BaseActivity implements VideoControlListener {

    /**
     * Bundle key for the class name of the editor customise object; written in onSaveInstanceState
     * and read back by restoreCustomizeHandler.
     */
    public static final String EDIT_CUSTOMIZE = "edit_customize";
    private static final String TAG = "VideoEditActivity";
    /**
     * Tag values for playButton: PLAY means the button currently offers play (playback is
     * stopped), PAUSE means it offers pause (playback is running); every play/pause path branches
     * on this tag.
     */
    private static final String PLAY = "play";
    private static final String PAUSE = "pause";
    /**
     * Key used both for the JSON string in the saved-instance Bundle and for the Serializable
     * extra in the launching intent.
     */
    private static final String EDIT_VIDEO_INFO = "edit_video_info";

    /**
     * Passed to dialogs and the customise object from callbacks instead of capturing the activity
     * directly.
     */
    private WeakReference<ReleasedVideoPreviewActivity> activityRef;
    EventBus.Subscription eventSubscription;

    RelativeLayout fatherLayout;
    LiveWindow liveWindow;
    private TimelinePlayer timelineController;
    /**
     * Set to false at the start of onCreate and to true only after the clip load callback has
     * finished building the timeline.
     */
    private boolean clipLoaded = false;
    /**
     * True after the first seek report of a playback run; reset by the pause and stop callbacks so
     * the next run re-checks clip speeds and restarts the progress animator.
     */
    private boolean seeking = false;
    /**
     * Timeline position in microseconds at which progressAnimator was last started; the animator's
     * elapsed milliseconds are added to it to estimate the current position.
     */
    private long seekTimeBase;
    private ValueAnimator progressAnimator;
    /**
     * Set true in onCreate and false first thing in onDestroy; async callbacks check it so they do
     * nothing once the activity is gone.
     */
    private boolean alive;
    /**
     * True when some clip in the video track has speed other than 1.0; then progress comes from
     * the engine's seek reports instead of the linear animator, since elapsed wall time no longer
     * maps one-to-one onto timeline time.
     */
    private boolean hasVariableSpeed = false;
    private TrackMaskListener playbackCallback;
    private EditVideoInfo editVideoInfo;
    private ImageView frontImage;

    private DraggableLayout draggableLayout;
    private View backgroundColorView;
    private ImageView backIcon;
    private ImageButton playButton;
    RelativeLayout bottomLayout;
    RelativeLayout liveWindowContainer;
    private View liveWindowWrapper;

    private PreviewDataEdit.EditFaq editFaq;
    TextView svTipText;
    private ImageView faqIcon;

    /**
     * Walks the fragment tree depth first, clearing each fragment's children before removing the
     * fragment itself; commitNowAllowingStateLoss applies each removal synchronously and does not
     * throw if state has already been saved.
     */
    private void removeAllFragments(FragmentManager manager) {
        List<Fragment> fragments = manager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.getChildFragmentManager().getFragments().size() > 0) {
                removeAllFragments(fragment.getChildFragmentManager());
            }

            FragmentTransaction transaction = manager.beginTransaction().remove(fragment);
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reset before super.onCreate so a recreated instance never sees a loaded state from field
        // defaults.
        clipLoaded = false;
        super.onCreate(savedInstanceState);
        BLog.e(TAG, "onCreate start");

        // On recreation, fragments restored by the framework, including nested ones, are removed
        // so the screen starts without them.
        if (savedInstanceState != null) {
            removeAllFragments(getSupportFragmentManager());
        }

        activityRef = new WeakReference<>(this);

        UiHelper.setup(this);

        alive = true;

        // If the native engine cannot be initialised, an error dialog is shown and onCreate
        // returns early, leaving views, timelineController and listeners unset; onDestroy copes
        // because it null-checks timelineController.
        try {
            CameraManager.init(getApplicationContext());
        } catch (UnsatisfiedLinkError error) {
            DialogUtils.showErrorDialog(this, R.string.video_edit_failed_dlg_msg_cpu_not_supported);
            BLog.e(TAG, "onCreate start ms init sdk error: " + error.getLocalizedMessage());
            return;
        } catch (NullPointerException exception) {
            BLog.e(TAG, "onCreate start ms init sdk nvsStreamingContext null");
            DialogUtils.showErrorDialog(this, R.string.video_edit_failed_dlg_msg_need_upgrade);
            return;
        }

        CameraManager cameraManager = CameraManager.getInstance();

        // Must run after activityRef is assigned, because the restored customise object is given
        // activityRef.get() as its context.
        restoreCustomizeHandler(savedInstanceState);

        bindViews();

        // Runs after bindViews because the clip-load callback uses liveWindow, liveWindowWrapper
        // and playButton.
        initEditSession(savedInstanceState);

        // Any CloseEvent posted on the shared bus finishes this activity.
        eventSubscription = EventBus.getInstance().subscribe(CloseEvent.class, event -> finish());
        AppInitializer.init(getApplicationContext());

        // The listeners are field initializers, so they already exist here; playTimelineRange
        // registers them again before each playback.
        cameraManager.setStateCallback(this.timelineStateListener);
        cameraManager.setSeekCallback(this.timelineSeekListener);
        // Animates 0 to 1 linearly; only its elapsed play time is used, via
        // progressUpdateListener, not the animated value.
        this.progressAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.progressAnimator.setInterpolator(new LinearInterpolator());
        this.progressAnimator.addUpdateListener(this.progressUpdateListener);

        BLog.e(TAG, "onCreate end");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        afterCreated();
    }

    private void bindViews() {
        setContentView(R.layout.bbq_activity_editor_preview);
        fatherLayout = (RelativeLayout) findViewById(R.id.father);
        liveWindowContainer = (RelativeLayout) findViewById(R.id.live_window_container);
        svTipText = (TextView) findViewById(R.id.tv_sv_tip);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        liveWindow = (LiveWindow) findViewById(R.id.live_window);
        liveWindowWrapper = findViewById(R.id.ll_liveWindowContainer);
        frontImage = (ImageView) findViewById(R.id.ivFront);
        draggableLayout = (DraggableLayout) findViewById(R.id.draggablelayout_root);
        backgroundColorView = findViewById(R.id.background_color);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        faqIcon = (ImageView) findViewById(R.id.iv_faq);
        // The FAQ icon's click listener does nothing.
        faqIcon.setOnClickListener((v) -> {
        });
        initPlayControls();

        applyStatusBarInset();
        backIcon.setOnClickListener((v) -> {
            onBackPressed();
        });
        // Starts an async request; its result only touches faqIcon, which has just been bound
        // above.
        loadEditFaq(this);
        initDragListener();
    }

    private void applyStatusBarInset() {
        StatusBarUtils.applyStatusBarColor(this);
        StatusBarUtils.applyStatusBarMode(this);
        // Adds the status bar height to the back icon's existing top margin, so calling this more
        // than once would push the icon down again each time.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backIcon.getLayoutParams();
        backParams.topMargin = backParams.topMargin + StickerCache.getStatusBarHeight(this);
    }

    /**************************************************************
     * 代码流程相关设置
     * start
     **************************************************************/
    private void initEditSession(Bundle savedInstanceState) {
        // Created before restoreEditVideoInfo, which calls setEditable on it.
        timelineController = new TimelinePlayer(this);
        restoreEditVideoInfo(savedInstanceState);
        loadSelectedClips();
    }

    private void restoreEditVideoInfo(Bundle savedInstanceState) {
        // 优先从session存储恢复，其次从intent中恢复。
        if (savedInstanceState != null) {
            String videoInfoStr = savedInstanceState.getString(EDIT_VIDEO_INFO, null);
            if (!TextUtils.isEmpty(videoInfoStr)) {
                EditVideoInfo obj = JSON.parseObject(videoInfoStr, EditVideoInfo.class);
                BLog.e(TAG, "EditVideoInfo: " + videoInfoStr);
                if (obj != null) {
                    InteractiveVideoCallback callback = new InteractiveVideoCallback("task_recover");
                    callback.setEditVideoInfo(obj);
                    InteractiveVideoManager.getInstance().addTask(callback);
                    editVideoInfo = obj;
                    BLog.e(TAG, "video edit data recover from saved instance");
                }
            }
        }
        // Reached on a fresh launch, or when the saved JSON was empty or parsed to null; data
        // coming from the intent always makes the timeline non-editable.
        if (editVideoInfo == null) {
            editVideoInfo = (EditVideoInfo) getIntent().getSerializableExtra(EDIT_VIDEO_INFO);
            // intent 传入的情况下使用传入的数据
            timelineController.setEditable(false);
            BLog.e(TAG, "create new edit video info");
        }
        // Whichever source was used, a failed prepare() also makes the timeline non-editable.
        if (!editVideoInfo.prepare()) {
            timelineController.setEditable(false);
        }
    }

    /**
     * 加载源数据
     */
    private void loadSelectedClips() {
        // Loading is asynchronous; the callback may arrive after onDestroy, hence the alive check
        // before any view or timeline work.
        new ClipLoader(null, editVideoInfo.getSingleSelectVideoList()).load(new ClipLoader.ClipLoadCallback() {
            @Override
            public void onClipsLoaded(List<BClip> clipList) {
                if (!alive) {
                    return;
                }

                // Only the first clip is validated: a null or empty list, a null first clip, or a
                // first clip without a video path shows the load-failed dialog and aborts.
                if (clipList == null || clipList.size() == 0 || clipList.get(0) == null
                        || TextUtils.isEmpty(clipList.get(0).videoPath)) {
                    DialogUtils.showLoadFailedDialog(activityRef.get());
                    timelineController.setEditable(false);
                    return;
                }
                // 首先 找到之前保存的
                if (!CollectionUtils.isEmpty(editVideoInfo.getBClipDraftList())) {
                    List<BClip> lastBClipList = new ArrayList<>();
                    //不是第一次进来
                    for (BClipDraft draft : editVideoInfo.getBClipDraftList()) {
                        for (BClip clip : clipList) {
                            if (!TextUtils.isEmpty(clip.videoPath) &&
                                    clip.videoPath.equals(draft.getFilePath())) {
                                BClip bClip = clip.clone();
                                bClip.id = draft.getId();
                                bClip.playRate = draft.getPlayRate();
                                bClip.startTime = draft.getTrimIn();
                                bClip.endTime = draft.getTrimOut();
                                bClip.setRotation(draft.getRotation());
                                lastBClipList.add(bClip);
                            }
                        }
                    }
                    editVideoInfo.getEditVideoClip().setBClipList(lastBClipList);
                } else {
                    //首次进来
                    for (int clipIndex = 0; clipIndex < clipList.size(); clipIndex++) {
                        BClip sourceBClip = clipList.get(clipIndex);
                        for (int selectVideoIndex = 0; selectVideoIndex < editVideoInfo.getSelectVideoList().size(); selectVideoIndex++) {
                            if (sourceBClip.videoPath.equals(editVideoInfo.getSelectVideoList().get(selectVideoIndex).videoPath)) {
                                sourceBClip.playRate = editVideoInfo.getSelectVideoList().get(selectVideoIndex).playRate;
                            }
                        }
                    }
                    editVideoInfo.getEditVideoClip().setBClipList(clipList);
                }

                // Timeline built and bound, then rewound to zero before togglePlayback starts or
                // stops playback according to the play button's current tag.
                applyEditTimeline();
                bindEditInfo();
                timelineController.seekTo(0);
                clipLoaded = true;
                togglePlayback();
            }
        });
    }

    /**
     * Builds the timeline from the edit info's own timeline description; returns false if
     * configuring failed.
     */
    public boolean applyEditTimeline() {
        return this.applyTimelineInfo(this.editVideoInfo.getEditNvsTimelineInfoBase());
    }

    /**
     * Binds edit info with the same true flag that applyTimelineInfoWith passes, so after loading
     * the binding call is made twice in a row.
     */
    private void bindEditInfo() {
        timelineController.bindEditVideoInfo(editVideoInfo, true);
    }

    public boolean applyTimelineInfo(EditNvsTimelineInfoBase timelineInfo) {
        return this.applyTimelineInfoWith(timelineInfo, timelineController, this.editVideoInfo);
    }

    public boolean applyTimelineInfoWith(EditNvsTimelineInfoBase timelineInfo, TimelinePlayer controller, EditVideoInfo editVideoInfo) {
        // The live window is resized to the video's aspect before the timeline is configured into
        // it. Any failure (config false, timeline not ready, or null edit info) shows the
        // load-failed dialog and returns false without binding.
        applyVideoSize(timelineInfo.getVideoSize());
        boolean config = controller.configTimeline(liveWindow, timelineInfo);
        if (!controller.isTimelineReady() || editVideoInfo == null || !config) {
            DialogUtils.showLoadFailedDialog(activityRef.get());
            return false;
        }
        return controller.bindEditVideoInfo(editVideoInfo, true);
    }

    /**************************************************************
     * 生命周期
     * start
     **************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BLog.e(TAG, "onSaveInstanceState");
        // Saves the edit info held by InteractiveVideoManager, not this activity's field, as JSON;
        // restoreEditVideoInfo parses it back on recreation.
        outState.putString(EDIT_VIDEO_INFO, JSON.toJSONString(InteractiveVideoManager.getInstance().getEditVideoInfo()));
        // Only the customise object's class name is stored; it is re-created by reflection, so it
        // must have an accessible no-argument constructor.
        outState.putString(EDIT_CUSTOMIZE, CaptureFactory.getInstance().getCustomise().getClass().getName());
    }

    @Override
    protected void onDestroy() {

        BLog.e(TAG, "onDestroy");
        // Cleared first so pending clip-load, FAQ, animator and timeline callbacks stop acting on
        // views that are being torn down.
        alive = false;

        if (timelineController != null) {
            timelineController.release();
        }
        super.onDestroy();
        CameraManager cameraManager = CameraManager.getInstance();
        if (cameraManager != null) {
            cameraManager.stop();
        }
    }

    public ClipSpeedFragment findSpeedFragment() {
        // Looks the speed fragment up by tag each time; returns null when none is attached, and
        // the play handlers then fall back to startPlayback.
        return (ClipSpeedFragment) getSupportFragmentManager().findFragmentByTag("ClipSpeedFragment");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BLog.e(TAG, "onPause");
        // releaseRecordResource only logs, so pausing the activity does not by itself stop
        // playback.
        releaseRecordResource();
    }

    private void releaseRecordResource() {
        BLog.e(TAG, "clear record resource");
    }
    /**************************************************************
     * 生命周期
     * end
     **************************************************************/

    /**************************************************************
     * EditFaq相关
     * start
     **************************************************************/
    public void loadEditFaq(Context context) {
        // The request sends the current access token; isCancel ties the callback's life to alive,
        // so a result that arrives after destroy is discarded.
        String token = AccountService.getInstance().getAccessToken();
        ServiceFactory.create(PreviewApi.class).getPreviewData(token).enqueue(new ApiDataCallback<PreviewDataEdit>() {
            @Override
            public boolean isCancel() {
                return !alive;
            }

            @Override
            public void onDataSuccess(@Nullable PreviewDataEdit previewDataEdit) {
                showFaq(previewDataEdit);
            }

            @Override
            public void onError(Throwable throwable) {
                ErrorLogger.report(throwable);
            }

            // Returns early if views are not bound or if any level of the response (data, faq,
            // editFaq) is null; otherwise it keeps editFaq and sets the icon's visibility.
            private void showFaq(@Nullable PreviewDataEdit previewDataEdit) {
                if (faqIcon == null)
                    return;
                if (previewDataEdit == null || previewDataEdit.faq == null || previewDataEdit.faq.editFaq == null) {
                    return;
                }

                editFaq = previewDataEdit.faq.editFaq;
                if (editFaq.state && !TextUtils.isEmpty(editFaq.url)) {
                    faqIcon.setVisibility(View.GONE);
                } else {
                    faqIcon.setVisibility(View.GONE);
                }
            }
        });
    }
    /**************************************************************
     * EditFaq相关
     * end
     **************************************************************/

    /**************************************************************
     * av filePage播放及时间顺编辑相关
     * start
     **************************************************************/
    @SuppressWarnings("WeakerAccess")
    public NvsTimeline getTimeline() {
        return timelineController.getTimeline();
    }

    @SuppressWarnings("WeakerAccess")
    public void hidePlayIcon() {
        // Requires the button to carry a non-null tag; the icon switches only on a PLAY to PAUSE
        // transition, so repeated calls are no-ops.
        if (playButton.getTag().equals(PLAY)) {
            playButton.setTag(PAUSE);
            playButton.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void showPlayIcon() {
        // Mirror of hidePlayIcon: only a PAUSE to PLAY transition restores the play image.
        if (playButton.getTag().equals(PAUSE)) {
            playButton.setTag(PLAY);
            playButton.setImageResource(R.drawable.ic_upper_video_play2);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void initPlayControls() {
        playButton = (ImageButton) findViewById(R.id.btn_play);
        playButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When a ClipSpeedFragment is attached, play is delegated to its own
                        // preview; pause always goes through stopPlayback.
                        if (playButton.getTag().equals(PLAY)) {
                            ClipSpeedFragment fragment = findSpeedFragment();
                            if (fragment != null) {
                                fragment.playPreview();
                            } else {
                                startPlayback();
                            }
                        } else if (playButton.getTag().equals(PAUSE)) {
                            stopPlayback();
                        }
                    }
                });
        // Tapping the video surface behaves exactly like the play button.
        liveWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playButton.getTag().equals(PLAY)) {
                    ClipSpeedFragment fragment = findSpeedFragment();
                    if (fragment != null) {
                        fragment.playPreview();
                    } else {
                        startPlayback();
                    }
                } else if (playButton.getTag().equals(PAUSE)) {
                    stopPlayback();
                }
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public void togglePlayback() {

        // Any other tag value, including one that is not PLAY or PAUSE, does nothing.
        if (playButton.getTag().equals(PLAY)) {
            startPlayback();
        } else if (playButton.getTag().equals(PAUSE)) {
            stopPlayback();
        }
    }

    private void startPlayback() {
        // No timeline means clips have not loaded yet, so the call is ignored.
        if (getTimeline() == null) {
            return;
        }
        NvsTimeline timeline = getTimeline();
        CameraManager cameraManager = CameraManager.getInstance();
        // When the shared engine reports state 3, the call returns before touching the icon or
        // starting playback.
        if (cameraManager.getState() == 3) {
            return;
        }
        hidePlayIcon();
        long currentPos = cameraManager.getPosition(getTimeline());
        // 接近结尾时从头开始播放
        if (Math.abs(timeline.getDuration() - currentPos) <= 100000L) {
            currentPos = 0L;
        }
        if (playbackCallback != null) {
            playbackCallback.onPlayStarted(currentPos);
        }
        // Always plays to the end of the timeline, starting from the chosen position.
        playTimelineRange(currentPos, timeline.getDuration());
    }

    private void playTimelineRange(long start, long end) {
        NvsTimeline timeline = getTimeline();
        CameraManager cameraManager = CameraManager.getInstance();
        // Listeners are registered again on the shared engine before each playback, so this
        // activity receives the callbacks even if the engine's listeners were replaced since
        // onCreate.
        cameraManager.setStateCallback(this.timelineStateListener);
        cameraManager.setSeekCallback(this.timelineSeekListener);
        BLog.e(TAG, "start time: " + start + " end time: " + end);
        // Stops any current playback first, and disables looping so reaching the end fires the
        // stop callback.
        cameraManager.stop();
        cameraManager.setLoop(false);
        cameraManager.play(
                timeline,
                start,
                end,
                1,
                true, 0);
    }

    private void stopPlayback() {
        if (getTimeline() == null) {
            return;
        }
        // The play icon is shown at once instead of waiting for the engine's pause callback, which
        // also calls showPlayIcon harmlessly.
        showPlayIcon();
        timelineController.pause();
        if (playbackCallback != null) {
            playbackCallback.onPlayPaused();
        }
    }

    @Override
    public void onPlayClicked() {
        startPlayback();
    }

    @Override
    public void onPauseClicked() {
        stopPlayback();
    }

    @Override
    public void seekTo(long time) {
        // Converts a timeline time into a time within the clip list via TimeUtils, then reports
        // both values; nothing seeks the engine here.
        long clipTime = TimeUtils.getClipTime(time, editVideoInfo.getBClipList());
        if (playbackCallback != null) {
            playbackCallback.onSeek(time, clipTime);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public TimelinePlayer getTimelineController() {
        return timelineController;
    }

    public void applyVideoSize(@Nullable Size videoSize) {
        // A null size or a zero width or height leaves the layout unchanged.
        if (videoSize == null) {
            return;
        }
        float f1 = videoSize.getWidth();
        float f2 = videoSize.getHeight();
        if (f1 == 0 || f2 == 0) {
            return;
        }
        // Fits the live window to the video's aspect inside the wrapper's current size; the cover
        // image then takes the same layout params so it lines up over the video.
        liveWindow.fitVideoSize(f1, f2, liveWindowWrapper.getWidth(), liveWindowWrapper.getHeight());
        ViewGroup.LayoutParams params = liveWindow.getLayoutParams();
        frontImage.setLayoutParams(params);
    }
    /**************************************************************
     * av filePage播放及时间顺编辑相关
     * end
     **************************************************************/

    private void restoreCustomizeHandler(Bundle savedInstanceState) {
        // Only on recreation: the saved class name is instantiated by reflection and given the
        // activity as context. If that fails, DefaultEditorCustomise is used instead; either way
        // the result is installed on CaptureFactory.
        if (savedInstanceState != null) {
            String customizeHandlerClassName = savedInstanceState.getString(EDIT_CUSTOMIZE);
            BaseEditorCustomise customise = null;
            try {
                customise = (BaseEditorCustomise) Class.forName(customizeHandlerClassName).newInstance();
                if (customise != null) {
                    customise.setContext(activityRef.get());
                }
            } catch (ClassNotFoundException e) {
                ErrorLogger.report(e);
            } catch (IllegalAccessException e) {
                ErrorLogger.report(e);
            } catch (InstantiationException e) {
                ErrorLogger.report(e);
            }
            if (customise == null) {
                customise = new DefaultEditorCustomise(activityRef.get());
            }
            CaptureFactory.getInstance().setCustomise(customise);
        }
    }

    private ValueAnimator.AnimatorUpdateListener progressUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (!alive) {
                        return;
                    }
                    // Estimates position in microseconds by adding the animator's elapsed
                    // milliseconds to the anchor. Example: seekTimeBase 2,500,700 and 1,200 ms
                    // elapsed give (2,500 + 1,200) * 1000 = 3,700,000, because integer division
                    // drops the sub-millisecond part.
                    long ts = (ReleasedVideoPreviewActivity.this.seekTimeBase / 1000L + animation.getCurrentPlayTime()) * 1000L;
                    if (playbackCallback != null) {
                        playbackCallback.onProgress(ts);
                    }
                }
            };

    private final TimelineCallbacks.SeekCallback timelineSeekListener =
            new TimelineCallbacks.SeekCallback<NvsTimeline>() {
                @Override
                public void onTimelineSeek(NvsTimeline timeline, long time) {
                    if (!alive) {
                        return;
                    }
                    // The first report of a run scans clip speeds. If all clips play at 1.0, the
                    // animator is anchored at this time and runs for the remaining duration in
                    // milliseconds. Example: duration 10,000,000 and time 4,000,000 give 6,000 ms.
                    if (!seeking && progressAnimator != null) {
                        hasVariableSpeed = false;
                        NvsVideoTrack videoTrack = getTimelineController().getVideoTrack();
                        if (videoTrack != null) {
                            for (int i = 0; i < videoTrack.getClipCount(); i++) {
                                if (videoTrack.getClipByIndex(i).getSpeed() != 1.0) {
                                    hasVariableSpeed = true;
                                    //播放变速部分时候 用timeline 中的进行处理
                                    break;
                                }
                            }
                        }
                        if (!hasVariableSpeed) {
                            seekTimeBase = time;
                            progressAnimator.setDuration((timeline.getDuration() - time) / 1000L);
                            progressAnimator.start();
                        }
                    } else if (!hasVariableSpeed && progressAnimator != null) {
                        // 偏差超过300ms时重新同步进度动画
                        if (Math.abs(seekTimeBase - time) > 300000L) {
                            progressAnimator.cancel();
                            seekTimeBase = time;
                            progressAnimator.setDuration(
                                    (timeline.getDuration() - time) / 1000L);
                            progressAnimator.start();
                        }
                    }
                    seeking = true;

                    // With variable speed the animator is never started, so each engine report is
                    // passed on as the progress value.
                    if (hasVariableSpeed && playbackCallback != null) {
                        playbackCallback.onProgress(time);
                    }
                }
            };

    private final TimelineCallbacks.StateCallback timelineStateListener =
            new TimelineCallbacks.StateCallback() {
                @Override
                public void onStart(Object obj) {

                    handleStart((NvsTimeline) obj);
                }

                @Override
                public void onPause(Object obj) {
                    handlePause((NvsTimeline) obj);
                }

                @Override
                public void onStop(Object obj) {
                    handleStop((NvsTimeline) obj);
                }

                public void handleStart(NvsTimeline timeline) {
                }

                public void handlePause(NvsTimeline timeline) {

                    // Pause and stop both cancel the animator, clear seeking so the next run
                    // re-scans speeds, and restore the play icon.
                    if (!alive) {
                        return;
                    }

                    seeking = false;
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    showPlayIcon();
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackPaused();
                    }
                }

                public void handleStop(NvsTimeline timeline) {
                    if (!alive) {
                        return;
                    }

                    seeking = false;
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                    }
                    showPlayIcon();
                    if (playbackCallback != null) {
                        playbackCallback.onPlaybackStopped();
                    }
                    // showPlayIcon has just set the tag to PLAY, so this calls startPlayback; at
                    // the end of the timeline that restarts from zero, making the preview replay.
                    togglePlayback();
                }
            };

    /**************************************************************
     * 自定义的一些设置
     * start
     **************************************************************/

    private void initDragListener() {
        draggableLayout.setDragListener(new DragListener() {
            @Override
            public void onDraggingStart() {
                BLog.e(TAG, "onDraggingStart");
            }

            @Override
            public void onDraggingEnd() {
                BLog.e(TAG, "onDraggingEnd");
            }

            @Override
            public void onDraggingRebound() {
                BLog.e(TAG, "onDraggingRebound");
            }

            @Override
            public void onVerticalDrag(float verticalDragOffset) {
                BLog.e(TAG, "verticalDragOffset:" + verticalDragOffset);
                // The background fades four times faster than the drag offset and is clamped at
                // fully transparent, while the back icon fades in step with the offset. Example:
                // offset 0.1 gives background alpha 0.6 and icon alpha 0.9; offset 0.3 gives
                // background alpha 0 and icon alpha 0.7.
                float progress = verticalDragOffset * 4f;
                progress = progress > 1 ? 1 : progress;
                backgroundColorView.setAlpha(1 - progress);
                if (backIcon != null) {
                    backIcon.setAlpha(1 - verticalDragOffset);
                }
            }

            @Override
            public void onDraggingClose(DraggableLayout draggableLayout, View dragView, int left, int top) {
                BLog.e(TAG, "onDraggingClose---->left:" + left + " , top:" + top);
                // Closing is left to the DragListener base behaviour after logging the final
                // position.
                super.onDraggingClose(draggableLayout, dragView, left, top);
            }
        });
    }
}
