/*
 * Runs the video recording screen. onCreate starts the CaptureManager singleton and picks its
 * launch arguments: from a saved EditData draft whose stage is 1, otherwise from the fragment
 * arguments after clearing the record cache. It then fetches view models scoped to the host
 * activity. initViews binds the views, click, record-button and gesture listeners, and
 * observeViewModels connects each observed LiveData to a method that redraws part of the screen.
 * User actions go into the view models, their LiveData changes come back as UI updates, and
 * captureMode (changed only by setCaptureMode) decides which controls are visible and which
 * gestures are accepted. While recorded clips exist, clip, filter and countdown changes rebuild
 * EditData and save it as a draft; onPause and onResume stop and restart recording, the countdown
 * and the preview.
 */
package com.bilibili.bbq.editor.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AudioViewModel;
import app.common.CaptureResultViewModel;
import app.common.DelayViewModel;
import app.common.DensityUtils;
import app.common.FilterViewModel;
import app.common.FocusViewModel;
import app.common.MaterialItemViewModel;
import app.common.MaterialLoader;
import app.common.NetworkFragment;
import app.common.PageLoadTracker;
import app.common.PreviewViewModel;
import com.bilibili.qing.R;
import app.common.SwitchViewModel;
import app.common.TimelineViewModel;
import app.common.ToastUtils;
import app.common.TorchViewModel;
import app.common.VideoEditorLauncher;
import app.common.EditorUtils;
import app.common.ZoomViewModel;
import app.common.ZoomViewModel2;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bgm.BgmHomeActivity;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.widget.CircleProgressView;
import com.bilibili.bbq.editor.capture.widget.FilterListRecyclerView;
import com.bilibili.bbq.editor.capture.widget.FocusView;
import com.bilibili.bbq.editor.capture.widget.GestureView;
import com.bilibili.bbq.editor.capture.widget.RecordView;
import com.bilibili.bbq.editor.capture.widget.TimeSelectRecyclerView;
import com.bilibili.bbq.editor.capture.widget.VideoSpeedView;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;

import java.util.HashMap;
import java.util.List;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.view.StaticImageView;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 录制主界面Fragment
 */
public class CaptureFragment extends NetworkFragment {

    /**
     * 预览播放器Viewmodel
     */
    private PreviewViewModel liveWindowViewModel;
    /**
     * 闪光灯相关配置Viewmodel
     */
    private SwitchViewModel flashViewModel;
    /**
     * 前后摄像头相关配置Viewmodel
     */
    private TorchViewModel cameraViewModel;
    /**
     * 倒计时相关配置Viewmodel
     */
    private DelayViewModel countdownViewModel;
    /**
     * 焦距相关配置Viewmodel
     */
    private ZoomViewModel2 zoomViewModel;
    /**
     * 焦点相关配置Viewmodel
     */
    private FocusViewModel focusViewModel;
    /**
     * 焦点曝光配置Viewmodel
     */
    private ZoomViewModel exposureViewModel;
    /**
     * 音乐相关配置Viewmodel
     */
    private AudioViewModel musicViewModel;
    /**
     * 相册入口封面相关配置Viewmodel
     */
    private CaptureResultViewModel stickerViewModel;
    /**
     * 时间线相关配置Viewmodel
     */
    private TimelineViewModel recordViewModel;
    /**
     * 滤镜相关配置Viewmodel
     */
    private FilterViewModel filterViewModel;
    /**
     * 素材相关配置Viewmodel
     */
    private MaterialItemViewModel itemViewModel;

    /**
     * Built from the host activity in onCreate, so every view model it returns is scoped to that
     * activity rather than to this fragment.
     */
    private ViewModelProvider viewModelProvider;

    /**
     * 美颜弹窗
     */
    private BeautyDialogFragment beautyFragment;
    /**
     * 素材列表弹窗
     */
    private CapturePanelFragment itemPanelFragment;

    /**
     * 界面动画相关
     */
    private FocusAnimator captureAnimations = new FocusAnimator();

    /**
     * 埋点逻辑封装
     */
    private ShotEventTracker eventTracker = new ShotEventTracker();

    /**
     * 当前记录的时间块个数，和{@link #onProgressesChanged(float[])}配合使用
     */
    private int recordedClipCount = 0;
    /**
     * 当前录制页面模式：
     * <ul>
     * <li>普通{@link #CAPTURE_MODE_NORMAL}</li>
     * <li>录制中{@link #CAPTURE_MODE_RECORD}</li>
     * <li>倒计时中{@link #CAPTURE_MODE_COUNTER}</li>
     * <li>素材列表弹窗打开中{@link #CAPTURE_MODE_ITEM}</li>
     * </ul>
     */
    private int captureMode = CAPTURE_MODE_NORMAL;

    /**
     * Mode values are only compared for equality, and captureMode changes only inside
     * setCaptureMode, which ignores a request for the mode that is already set.
     */
    private static final int CAPTURE_MODE_NORMAL = 1; /**普通模式*/
    private static final int CAPTURE_MODE_RECORD = 2; /**录制中*/
    private static final int CAPTURE_MODE_COUNTER = 3; /**倒计时中*/
    private static final int CAPTURE_MODE_ITEM = 4; /**素材列表弹窗打开中*/

    /**
     * 页面启动参数，可能会携带草稿信息
     */
    private Bundle arguments = null;
    /**
     * 标记页面是否暂停过
     */
    private Boolean wasPaused = false;
    /**
     * 是否从草稿恢复
     */
    private Boolean isDraftRestore = false;

    /**
     * 是否使用变速
     */
    private boolean speedEnabled = false;

    /**
     * 是否因达到时长上限自动确认
     */
    private boolean forwardRequested = false;

    /**
     * Pattern "0.0" with RoundingMode.DOWN, so 12.37 seconds shows as 12.3 rather than 12.4; built
     * in onCreate and used by both updateRecordTimer and updateConfirmTimer.
     */
    private DecimalFormat durationFormat;

    /**
     * 带控件ID标识的点击事件统一处理逻辑
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Every click first cancels the focus animation and hides the filter panel, then
        // dispatches on the view id; an id that matches no branch gets only those two steps.
        @Override
        public void onClick(View view) {
            captureAnimations.cancelFocus(focusView);
            hideFilterPanel();
            int id = view.getId();
            if (id == R.id.close_button) {
                closeSpeedPanel();
                // The activity can be null after detach or already finishing, and onBackPressed is
                // skipped in either case.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().onBackPressed();
                }
            } else if (id == R.id.flash_button) {
                flashViewModel.toggleEnabled();
                // Read after toggleEnabled, so the report carries the new state: 1 when the flash
                // is now enabled, 0 when it is off.
                eventTracker.reportClick("bbq.video-shot.tool.flash-switch.click", flashViewModel.getEnabled().getValue() ? 1 : 0);
            } else if (id == R.id.change_camera_button) {
                // Flash sync and the focus, exposure and zoom resets run only when toggleTorch
                // returns true; a false result leaves those view models as they were.
                if (cameraViewModel.toggleTorch()) {
                    flashViewModel.syncWithController();
                    focusViewModel.clearFocus();
                    exposureViewModel.resetZoom();
                    zoomViewModel.resetZoom();
                }
                // Reports 2 when getTorchOn is false and 1 when it is true, read after the toggle
                // above.
                eventTracker.reportClick("bbq.video-shot.tool.camera-switch.click", !cameraViewModel.getTorchOn().getValue() ? 2 : 1);
            } else if (id == R.id.delay_button) {
                countdownViewModel.cycleDuration();
                // The new countdown duration in milliseconds goes through eventTracker.speedToCode
                // before it is reported.
                eventTracker.reportClick("bbq.video-shot.tool.countdown-select.click", eventTracker.speedToCode(countdownViewModel.getDurationMs().getValue()));
            } else if (id == R.id.filter_button) {
                // 关闭变速进度条
                closeSpeedPanel();
                toggleFilterPanel();
            } else if (id == R.id.fx_button) {
                // 关闭变速进度条
                closeSpeedPanel();
                // The isAdded check keeps a second tap from showing the same dialog instance
                // twice, and executePendingTransactions applies the show at once so that a quick
                // repeat tap already sees isAdded as true.
                if (!beautyFragment.isAdded()) {
                    beautyFragment.show(getChildFragmentManager(), "beauty");
                    getChildFragmentManager().executePendingTransactions();
                }
            } else if (id == R.id.item_button) {
                // The item panel opens only from normal mode, so taps during recording, during a
                // countdown or while the panel is already open are ignored and not reported.
                if (captureMode == CAPTURE_MODE_NORMAL) {
                    showItemPanel();
                    eventTracker.reportClick("bbq.video-shot.tool.item.click", recordedClipCount, cameraViewModel.getTorchOn().getValue() ? 1 : 2);
                }
            } else if (id == R.id.music_button) {
                // 跳转到音乐选择页面
                BgmHomeActivity.Companion.start(CaptureFragment.this,
                        101, musicViewModel.getCurrentAudio());

                // Reports 1 when an audio is already set and 0 when none is.
                eventTracker.reportClick("bbq.video-shot.entrance.music.click", musicViewModel.getCurrentAudio() == null ? 0 : 1);
            } else if (id == R.id.confirm_button) {
                // 确认合成
                eventTracker.reportClick("bbq.video-shot.shot.finish.click",
                        recordViewModel.getDuration().getValue() / 1000f, recordedClipCount,
                        itemViewModel.getSelectedId(), recordViewModel.getSpeedData().getValue() == 1F ? 0 : 1,
                        forwardRequested ? 1 : 0,
                        recordViewModel.getFrameRate().getValue() == 15 ? 0 : 1);
                // Cleared right after the report so that a later manual tap is not counted as an
                // automatic confirm.
                forwardRequested = false;
                // While recordViewModel.isSeeking() is true the editor is not opened and only the
                // toast is shown; otherwise the EditData is saved as a draft first and then handed
                // to the editor, so the draft holds the same data the editor starts with.
                if (!recordViewModel.isSeeking()) {
                    EditData data = CaptureManager.getInstance().buildEditData(getContext(), arguments);
                    CaptureNavigator.saveEditData(getContext(), data);
                    VideoEditorLauncher.Companion.openEditor(view.getContext(), data, false);
                } else {
                    ToastUtils.showToast(view.getContext(), R.string.capture_error_invalid_total_time, 0);
                }
            } else if (id == R.id.delete_button) {
                // 删除录制片段
                eventTracker.reportClick("bbq.video-shot.shot.delete.click");
                // Only the positive button has an action; cancelling the dialog leaves the
                // recorded clips untouched.
                new BaseAlertDialog.Builder(getContext())
                        .setMessage(R.string.capture_confirm_remove_clip)
                        .setPositiveButton(R.string.capture_confirm, (dialog, which) -> onDeleteConfirmed(dialog, which))
                        .createAndShow();
            } else if (id == R.id.album_button) {
                // 跳转到相册选择页面
                AudioRes audioRes = null;
                // The launch argument is only checked for presence: when it is non-null the value
                // actually sent is musicViewModel.getCurrentAudio(), and with no arguments or a
                // draft restore null is sent.
                if (arguments != null && !isDraftRestore) {
                    // 草稿恢复场景不使用启动参数中的音乐
                    audioRes = arguments.getParcelable("audioRes");
                    if (audioRes != null) {
                        audioRes = musicViewModel.getCurrentAudio();
                    }
                }
                // Reads null when there are no arguments or the key is missing; the same null
                // handling applies to the statistics bundle below.
                String topicString = arguments != null ? arguments.getString("topicString", null) : null;
                // Opens the media picker through the global router, passing the audio, topic
                // string and statistics bundle chosen above.
                Router.getGlobal()
                        .with(getContext())
                        .withParcelable("audioRes", audioRes)
                        .withString("topicString", topicString)
                        .withBundle("statistics", arguments != null ? arguments.getBundle("statistics") : null)
                        .open("activity://editor/media-picker/");
                if (getActivity() != null) {
                    // Replaces the default activity transition with a slide-in from the bottom;
                    // skipped when the fragment is detached.
                    getActivity().overridePendingTransition(R.anim.slide_bottom_in, 0);
                }
                eventTracker.reportClick("bbq.video-shot.entrance.album.click");
            }
        }

        // Both callback parameters are ignored; the only effect of confirming is
        // recordViewModel.refreshWaveform().
        private void onDeleteConfirmed(DialogInterface dialog, int which) {
            recordViewModel.refreshWaveform();
        }
    };

    /**
     * All view references below are looked up in initViews and stay null when onCreate finished
     * the activity early, which is why the lifecycle methods test liveWindowViewModel before using
     * them.
     */
    private ViewGroup recordTimeWrapper;
    private View closeButton;
    private ImageView flashButton;
    private View flashLabel;
    private ImageView changeCameraButton;
    private ImageView delayButton;
    private View filterButton;
    private View fxButton;
    private View albumButton;
    private View musicButton;
    private StaticImageView musicCover;
    private StaticImageView albumCover;
    private View musicPlaceholder;
    private ViewGroup leftButtonWrapper;
    private ViewGroup rightButtonWrapper;
    private ViewGroup recordButtonWrapper;
    private ViewGroup counterWrapper;
    private RecordView  recordButton;
    private CircleProgressView  recordProgressView;
    private TextView counterText;
    private FilterListRecyclerView filterListView;
    private TimeSelectRecyclerView timeSelectView;
    private GestureView gestureView;
    private FocusView focusView;
    private ViewGroup itemHintWrapper;

    private View itemButton;
    private StaticImageView itemCover;
    private StaticImageView itemPlaceholder;
    private View deleteButton;
    private View confirmButton;
    private TextView recordTimeHint;
    private TextView recordTimeTimer;
    private ImageView itemHintImage;
    private ImageView itemHintText;
    private ViewGroup itemPanelWrapper;
    /**
     * The single pending one-second countdown step; onCountdownTick and onPause remove it before
     * clearing or replacing it, so at most one step is queued.
     */
    private Runnable counterRunnable;
    /**
     * The pending auto-hide of the filter list, posted on leftPanelWrapper with a 3000 ms delay;
     * showFilterList, the list scroll listener and onPause remove it before replacing or clearing
     * it.
     */
    private Runnable filterHideRunnable;

    private View bottomPaddingView;
    private View topPaddingView;

    // 预览播放器
    private ViewGroup liveWindowWrapper;
    /**
     * Created once by addLiveWindow and then passed to liveWindowViewModel.handleTouch.
     */
    private View liveWindowView;

    private TextView speedOpenText;
    private VideoSpeedView speedView;
    private ViewGroup recordTimeSelectWrapper;

    // 滤镜列表容器
    private ViewGroup leftPanelWrapper;

    /**
     * Created lazily by getPageTracker, so stop, cancel and pause all act on the same tracker.
     */
    private PageLoadTracker pageTracker;

    /**
     * The bundle becomes the fragment arguments, which onCreate uses only when no stage-1 draft is
     * found.
     */
    public static CaptureFragment newInstance(Bundle bundle) {
        CaptureFragment fragment = new CaptureFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: cache dirs and CaptureManager come first, then arguments are chosen (which
     * may need the draft), then view models are fetched, so that observeViewModels later has both
     * arguments and view models.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // 初始化缓存目录
        EditorUtils.initCacheDirs(activity);
        // When init fails the activity finishes and onCreate returns before any view model is
        // assigned; initViews, onResume and onPause detect this case through a null
        // liveWindowViewModel.
        if (!CaptureManager.getInstance().init(getAppContext())) {
            getActivity().finish();
            return;
        }
        EditData lastTask = CaptureNavigator.loadEditData(getContext());
        // A saved draft with stage 1 replaces the launch arguments entirely and sets
        // isDraftRestore, which later stops launch-argument music from overriding the restored
        // audio.
        if (lastTask != null && lastTask.property.stage == 1) {
            // 从草稿恢复，启动参数由草稿编辑数据生成
            arguments = CaptureManager.getInstance().toBundle(activity, lastTask);
            isDraftRestore = true;
        } else {
            // 清除上一次录制的视频缓存
            File recordCacheDir = new File(EditorUtils.getRecordVideoCacheDir());
            if (recordCacheDir.isDirectory()) {
                // Deletes each entry inside the record cache directory while keeping the directory
                // itself.
                for (File child : recordCacheDir.listFiles()) {
                    EditorUtils.deleteRecursively(child);
                }
            }
            arguments = getArguments();
        }
        // Paired with CaptureManager.getInstance().begin() in onPause.
        CaptureManager.getInstance().end();

        // Every get below returns the activity-scoped instance, so another fragment of the same
        // activity that asks for the same class receives the same object.
        viewModelProvider = new ViewModelProvider(activity);
        flashViewModel = viewModelProvider.get(SwitchViewModel.class);
        cameraViewModel = viewModelProvider.get(TorchViewModel.class);
        countdownViewModel = viewModelProvider.get(DelayViewModel.class);
        liveWindowViewModel = viewModelProvider.get(PreviewViewModel.class);
        zoomViewModel = viewModelProvider.get(ZoomViewModel2.class);
        focusViewModel = viewModelProvider.get(FocusViewModel.class);
        exposureViewModel = viewModelProvider.get(ZoomViewModel.class);
        musicViewModel = viewModelProvider.get(AudioViewModel.class);
        stickerViewModel = viewModelProvider.get(CaptureResultViewModel.class);
        recordViewModel = viewModelProvider.get(TimelineViewModel.class);
        filterViewModel = viewModelProvider.get(FilterViewModel.class);
        itemViewModel = viewModelProvider.get(MaterialItemViewModel.class);

        // Both panels are built once per fragment and reused for each later show, so state kept in
        // their arguments survives between openings.
        beautyFragment = BeautyDialogFragment.newInstance(null);
        itemPanelFragment = CapturePanelFragment.newInstance(null);

        wasPaused = false;
        durationFormat = new DecimalFormat("0.0");
        durationFormat.setRoundingMode(RoundingMode.DOWN);
    }

    @Override
    protected int getLayoutId() {
        // Compares aspect ratios by cross-multiplying integers: 1080x1920 gives 1920*9 = 17280 <=
        // 1080*16 = 17280 and uses the small layout, while 1080x2340 gives 21060 > 17280 and uses
        // the regular one.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // 高宽比不超过16:9的屏幕使用小尺寸布局
        if (dm.heightPixels * 9 <= dm.widthPixels * 16) {
            return R.layout.bbq_editor_fragment_capture_small;
        }
        return R.layout.bbq_editor_fragment_capture;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The page tracker is stopped before the guard below, so it is stopped even when the
        // capture engine failed to start.
        getPageTracker().stop();

        // The capture engine did not start: onCreate finished the page and set no view models.
        if (liveWindowViewModel == null) {
            return;
        }

        // Each lookup below assumes the id exists in whichever layout getLayoutId chose; both
        // layouts are expected to provide the same ids.
        closeButton = view.findViewById(R.id.close_button);
        flashButton = (ImageView) view.findViewById(R.id.flash_button);
        flashLabel = view.findViewById(R.id.flash_label);
        changeCameraButton = (ImageView) view.findViewById(R.id.change_camera_button);
        delayButton = (ImageView) view.findViewById(R.id.delay_button);
        filterButton = view.findViewById(R.id.filter_button);
        fxButton = view.findViewById(R.id.fx_button);
        albumButton = view.findViewById(R.id.album_button);
        musicButton = view.findViewById(R.id.music_button);
        musicCover = (StaticImageView) view.findViewById(R.id.music_cover);
        albumCover = (StaticImageView) view.findViewById(R.id.album_cover);
        musicPlaceholder = view.findViewById(R.id.music_placeholder);
        itemButton = view.findViewById(R.id.item_button);
        itemCover = (StaticImageView) view.findViewById(R.id.item_cover);
        itemPlaceholder = (StaticImageView) view.findViewById(R.id.item_placeholder);
        deleteButton = view.findViewById(R.id.delete_button);
        confirmButton = view.findViewById(R.id.confirm_button);
        recordProgressView = (CircleProgressView) view.findViewById(R.id.record_button_progress);
        recordButton = (RecordView) view.findViewById(R.id.record_button_icon);
        gestureView = (GestureView) view.findViewById(R.id.gesture_handler);
        focusView = (FocusView) view.findViewById(R.id.gesture_focus);
        counterText = (TextView) view.findViewById(R.id.counter_text);
        recordTimeHint = (TextView) view.findViewById(R.id.record_time_hint);
        recordTimeTimer = (TextView) view.findViewById(R.id.record_time_timer);
        itemHintImage = (ImageView) view.findViewById(R.id.item_hint_image);
        itemHintText = (ImageView) view.findViewById(R.id.item_hint_text);
        leftButtonWrapper = (ViewGroup) view.findViewById(R.id.left_button_wrapper); // 控制左边组件是否显示
        rightButtonWrapper = (ViewGroup) view.findViewById(R.id.right_button_wrapper); // 控制右边组件是否显示
        recordButtonWrapper = (ViewGroup) view.findViewById(R.id.record_button_wrapper); // 控制下边录制按钮是否显示
        counterWrapper = (ViewGroup) view.findViewById(R.id.counter_wrapper);
        leftPanelWrapper = (ViewGroup) view.findViewById(R.id.filter_list_wrapper);
        itemPanelWrapper = (ViewGroup) view.findViewById(R.id.item_panel_wrapper);
        recordTimeWrapper = (ViewGroup) view.findViewById(R.id.record_time_wrapper);
        liveWindowWrapper = (ViewGroup) view.findViewById(R.id.live_window_wrapper);
        itemHintWrapper = (ViewGroup) view.findViewById(R.id.item_hint_wrapper);
        recordTimeSelectWrapper = (ViewGroup) view.findViewById(R.id.record_time_select_wrapper);

        speedOpenText = (TextView) view.findViewById(R.id.speedOpenView);
        speedView = (VideoSpeedView) view.findViewById(R.id.videoSpeedView);
        // All buttons share clickListener, which tells them apart by view id.
        closeButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        changeCameraButton.setOnClickListener(clickListener);
        delayButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        itemButton.setOnClickListener(clickListener);
        fxButton.setOnClickListener(clickListener);
        albumButton.setOnClickListener(clickListener);
        musicButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Must run before liveWindowViewModel.handleTouch below, which needs liveWindowView to
        // exist.
        addLiveWindow(view.getContext());
        bottomPaddingView = view.findViewById(R.id.capture_padding_bottom);
        topPaddingView = view.findViewById(R.id.capture_padding_top);

        // Keeps the preview at most 9:16 (width:height): when the root is taller, the preview
        // height is pinned and the extra height is split into top and bottom padding. Example:
        // width 1080 and height 2340 give expectHeight 1920 and padding 210.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // 去重的padding尺寸，该变量只有在onLayoutChange方法中使用
            private int lastPadding = -1;

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the height is at most width * 16 / 9 nothing is changed and the preview
                // keeps its layout size.
                int h = view.getMeasuredHeight();
                // 最大拍摄区域为9:16
                int expectHeight = view.getMeasuredWidth() * 16 / 9;
                if (h > expectHeight) {
                    // 确保拍摄区域高度
                    ViewGroup.LayoutParams layoutParams = liveWindowWrapper.getLayoutParams();
                    // setLayoutParams requests a new layout, so applying it only when the height
                    // differs keeps this listener from re-triggering itself on every pass.
                    if (layoutParams.height != expectHeight) {
                        layoutParams.height = expectHeight;
                        liveWindowWrapper.setLayoutParams(layoutParams);
                    }
                    // 控制拍摄区域上下的留白
                    int padding = (h - expectHeight) / 2;
                    // lastPadding skips repeat work when a layout pass gives the same padding; its
                    // initial -1 forces the first pass through.
                    if (lastPadding != padding) {
                        ViewGroup.LayoutParams bottomPaddingParams = bottomPaddingView.getLayoutParams();
                        bottomPaddingParams.height = padding;
                        bottomPaddingView.setLayoutParams(bottomPaddingParams);
                        ViewGroup.LayoutParams topPaddingParams = topPaddingView.getLayoutParams();
                        // Bottom padding always takes the full padding, but top padding gets it
                        // only while it is below 44 dp converted to pixels; for example with 132
                        // px for 44 dp, a padding of 210 leaves the top at 0.
                        if (padding < DensityUtils.dpToPx(view.getContext(), 44.0F)) {
                            topPaddingParams.height = padding;
                            topPaddingView.setLayoutParams(topPaddingParams);
                        } else {
                            topPaddingParams.height = 0;
                            topPaddingView.setLayoutParams(topPaddingParams);
                        }
                        lastPadding = padding;
                    }
                }
            }
        });
        // A false result is only logged; setup continues either way.
        boolean connected = liveWindowViewModel.handleTouch(liveWindowView);
        if (!connected) {
            Log.d("test", "attach livewindow failed");
        }
        // The returned value is not used.
        liveWindowViewModel.isRecording();

        timeSelectView = (TimeSelectRecyclerView) view.findViewById(R.id.record_time_select);
        // The selector offers the values from recordViewModel.getSamples(); the current choice
        // comes back through the getFrameRate observer.
        timeSelectView.setTimeSets(recordViewModel.getSamples());
        // Every snap updates the frame rate from getCurrentTime, but the click is reported only
        // once recordViewModel.isInitialized() is true.
        timeSelectView.setSnapChangeListener((pos, time) -> {
            recordViewModel.setFrameRate(timeSelectView.getCurrentTime());
            if (recordViewModel.isInitialized()) {
                eventTracker.reportClick("bbq.video-shot.time.select.click", time);
            }
        });
        filterListView = (FilterListRecyclerView) view.findViewById(R.id.filter_list);
        // Any scroll-state change cancels the pending hide, and reaching idle posts a fresh 3000
        // ms one, so the list stays open while it is dragged and hides three seconds after it
        // comes to rest.
        filterListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (filterHideRunnable != null) {
                    leftPanelWrapper.removeCallbacks(filterHideRunnable);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    filterHideRunnable = () -> autoHide();
                    leftPanelWrapper.postDelayed(filterHideRunnable, 3000L);
                }
            }

            private void autoHide() {
                hideFilterPanel();
            }
        });
        // Reports with source 2 only when the snapped index differs from the selected one, but
        // selects the filter in every case.
        filterListView.setSnapChangeListener((pos, id) -> {
            if (filterViewModel.getSelectedIndex().getValue() != id) {
                eventTracker.reportFilterSlide(id, filterViewModel.getFilters(), 2);
            }
            filterViewModel.selectFilter(id);
        });
        FilterListRecyclerView.FilterListAdapter filterListAdapter = new FilterListRecyclerView.FilterListAdapter();
        filterListAdapter.setFilterList(filterViewModel.getFilters());
        filterListView.setAdapter(filterListAdapter);

        // Tap toggles recording, long press records until release, and a drag on the button zooms.
        recordButton.addListener(new RecordView.RecordViewListener() {
            @Override
            public void onPress(RecordView notUsed) {

            }

            @Override
            public void onRelease(RecordView recordView) {
                // Ends long-press recording: pauses, then reports with value 2.
                eventTracker.cancelShotMove();
                recordViewModel.pause(recordView.getContext());
                eventTracker.reportScale(2);
            }

            @Override
            public void onTap(RecordView recordView) {
                // A true state means recording is running, so the tap pauses it; otherwise the
                // start path checks, in order, the time limit, then a positive countdown, and only
                // then starts recording directly.
                if (recordView.getState()) {
                    eventTracker.cancelShotMove();
                    recordViewModel.pause(recordView.getContext());
                } else {
                    eventTracker.recordShotStart(1, cameraViewModel.getTorchOn().getValue());
                    if (recordViewModel.isPaused()) {
                        // 已达到录制时长上限时不能再拍摄
                        ToastUtils.showToast(recordView.getContext(),
                                R.string.capture_error_time_limit_exceeded, 0);
                    } else if (countdownViewModel.getDurationMs().getValue() > 0) {
                        // Recording does not start here; onCountdownTick calls play once the tick
                        // reaches 0.
                        countdownViewModel.startCountdown();
                    } else {
                        // speedEnabled stays true, so setCaptureMode(CAPTURE_MODE_NORMAL) opens
                        // the speed panel again once recording stops.
                        if (speedEnabled) {
                            // 录制前收起变速进度条
                            speedView.toggle();
                        }
                        recordViewModel.play(getContext());
                    }
                }
            }

            @Override
            public void onLongPress(RecordView recordView) {
                // Unlike a tap, a long press ignores the countdown setting and starts recording at
                // once.
                eventTracker.recordShotStart(2, cameraViewModel.getTorchOn().getValue());
                if (recordViewModel.isPaused()) {
                    // 已达到录制时长上限时不能再拍摄
                    ToastUtils.showToast(recordView.getContext(),
                            R.string.capture_error_time_limit_exceeded, 0);
                } else {
                    if (speedEnabled) {
                        // 录制前收起变速进度条
                        speedView.toggle();
                    }
                    recordViewModel.play(recordView.getContext());
                }
            }

            @Override
            public void onDrag(RecordView recordView, float dragOffsetX, float dragOffsetY, float touchDownY) {
                // The touch-down Y value is passed as the zoom input, the same zoomBy that pinch
                // scaling uses.
                zoomViewModel.zoomBy(touchDownY);
                eventTracker.recordScale(touchDownY);
            }
        });
        // Taps, scrolls, flings and pinches on the preview area go to CaptureGestureListener.
        gestureView.setGestureListener(new CaptureGestureListener());
        // Runs after every view is bound, because each observer writes to views as soon as its
        // LiveData emits.
        observeViewModels();

        // 变速
        speedOpenText.setOnClickListener(view1 -> {
            toggleSpeedPanel(view1);
        });
        // The selected speed goes through onSpeedSelected into both the record and music view
        // models.
        speedView.setOnSelectedListener((type, value, showValue) -> onSpeedSelected(type, value, showValue));
        // 初始化当前速度
        speedView.setSpeed(recordViewModel.getSpeedValue());
    }

    /**
     * 选中视频速度后的埋点和ViewModel更新
     *
     * @param type 速档下标
     * @param value 视频速率
     * @param showValue 未使用
     * @return 始终为true
     */
    private Boolean onSpeedSelected(Integer type, Double value, Double showValue) {
        // The same rate goes to the record and music view models so the music keeps pace with the
        // recording.
        recordViewModel.setSpeed(value);
        musicViewModel.setSpeed(value);
        // 上报速度
        eventTracker.reportSpeedSelect(type);
        return Boolean.valueOf(true);
    }

    /**
     * 关闭或者打开速度面板
     * @param view button视图
     */
    private void toggleSpeedPanel(View view) {
        // Clicks while the panel animates are dropped, so speedEnabled cannot drift out of step
        // with the panel state.
        if (speedView.animating) {
            // 动画过程中不响应点击
            return;
        }
        hideFilterPanel();
        // speedEnabled comes from the visibility before toggling: a visible panel is about to
        // close, so it becomes false, and a hidden one becomes true.
        if (speedView.getVisibility() == View.VISIBLE) {
            speedEnabled = false;
            speedOpenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bbq_ic_speed_off, 0, 0);
        } else {
            speedEnabled = true;
            speedOpenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bbq_ic_speed_on, 0, 0);
        }
        speedView.toggle();
        // 上报进度条状态
        eventTracker.reportSpeedEntrance(speedEnabled ? 1 : 0);
    }

    /**
     * 素材列表打开时，返回键关闭素材列表
     * @return true：返回键事件被消费
     */
    public boolean handleBackPress() {
        // Consumes back only while the item panel is open; in every other mode the caller handles
        // back itself.
        if (captureMode == CAPTURE_MODE_ITEM) {
            hideItemPanel();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始化时根据ViewModel状态更新界面。
     */
    private void observeViewModels() {
        // 闪光灯状态监听
        flashViewModel.getEnabled().observe(this, on -> updateFlashIcon(on));

        // 倒计时设置监听
        countdownViewModel.getDurationMs().observe(this, countdown -> updateDelayIcon(countdown));
        // Each emitted tick goes to onCountdownTick, which schedules the next step.
        countdownViewModel.getCountdownSeconds().observe(this, tick -> onCountdownTick(tick));

        // 前置摄像头时，隐藏闪光灯
        cameraViewModel.getTorchOn().observe(this, on -> updateFlashVisibility(on));

        // 对焦位置监听
        focusViewModel.getFocusPoint().observe(this, point -> moveFocusTo(point));
        // 根据曝光变化更新焦点效果
        exposureViewModel.getZoomLevel().observe(this, value -> updateFocusProgress(value));

        // 背景音乐封面监听
        musicViewModel.getCoverData().observe(this, url -> updateMusicCover(url));
        // 相册入口封面监听
        stickerViewModel.getResultPath().observe(this, url -> updateAlbumCover(url));
        // 录制状态监听
        recordViewModel.isPlaying().observe(this, running -> onRecordingChanged(running));
        // The waveform array's length is taken as the number of recorded clips.
        recordViewModel.getWaveform().observe(this, progresses -> onProgressesChanged(progresses));
        // 监听录制时间变化，更新UI
        recordViewModel.getProgress().observe(this, progress -> updateRecordProgress(progress));
        recordViewModel.getPosition().observe(this, duration -> updateRecordTimer(duration));
        recordViewModel.getDuration().observe(this, duration -> updateConfirmTimer(duration));
        // 实现滤镜选择双向绑定
        filterViewModel.getSelectedIndex().observe(this, index -> onFilterChanged(index));
        itemViewModel.getCoverData().observe(this, url -> updateItemCover(url));
        itemViewModel.getHintImageData().observe(this, url -> updateItemHintImage(url));
        itemViewModel.getHintTextData().observe(this, url -> updateItemHintText(url));
        // 实现变速条双向绑定
        recordViewModel.getSpeedData().observe(this, speed -> updateSpeed(speed));
        // The getFrameRate value also serves as the maximum seconds in updateRecordTimer and is
        // compared with 15 in the finish report.
        recordViewModel.getFrameRate().observe(this, time -> setTimeSelection(time));

        // InitializeViewModel
        cameraViewModel.syncWithController();
        countdownViewModel.syncWithController();
        stickerViewModel.bindResultListener();
        musicViewModel.restoreAudio();
        // Launch-argument music is applied after restoreAudio, so it replaces any restored audio
        // except when restoring a draft.
        if (arguments != null && !isDraftRestore) {
            // 草稿恢复场景不使用启动参数中的音乐
            AudioRes audioRes = arguments.getParcelable("audioRes");
            if (audioRes != null) {
                musicViewModel.setAudio(audioRes);
            }
        }

        itemViewModel.restoreSelection();
        // Stays 0 when no item came with the arguments, which is then passed to loadItems.
        int pinnedItemId = 0;
        if (arguments != null) {
            ItemListEntryBean itemRes = arguments.getParcelable("itemRes");
            if (itemRes != null) {
                pinnedItemId = itemRes.id;
                Bundle itemArgument = new Bundle();
                itemArgument.putInt("pinned_id", pinnedItemId);
                // Set before showItemPanel first adds the panel fragment, so the pinned id is in
                // its arguments when it starts.
                itemPanelFragment.setArguments(itemArgument);
                // 非草稿恢复且素材为选中状态时，应用素材携带的音乐和素材包
                if (!isDraftRestore && itemRes.isSelected) {
                    if (itemRes.musicBean != null) {
                        // The second argument to applyAudio is true here; its meaning lies inside
                        // MaterialItemViewModel's peer AudioViewModel and is not used elsewhere in
                        // this class.
                        musicViewModel.applyAudio(itemRes.musicBean.toAudioRes(), true);
                    }
                    if (!TextUtils.isEmpty(itemRes.basePath) && itemRes.itemBean != null) {
                        // 同步设置到MaterialItemViewModel
                        itemViewModel.selectItem(itemRes);
                    }
                }
            }
        }
        // The explicit cast picks the loadItems overload that takes a load callback; passing null
        // means no result handler.
        itemViewModel.loadItems(pinnedItemId, (MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>>) null);

        // The filter sync is posted so it runs on a later main-thread pass, after initViews has
        // finished.
        recordViewModel.reset();
        filterListView.post(() -> refreshFilters());
    }

    private void updateFlashIcon(Boolean on) {
        if (on) {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_flash_on));
        } else {
            flashButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_flash_off));
        }
    }

    /**
     * 3000 and 10000 ms show their icon and the seconds digit (3000 gives "3"); any other value
     * shows the off icon. The flash and hide animations run only when the fragment is resumed and
     * the countdown view model is loaded.
     */
    private void updateDelayIcon(Long millis) {
        if (millis == 3000) {
            delayButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_delay_3s));
            counterText.setText(String.valueOf(millis / 1000));
            if (isResumed() && countdownViewModel.isLoaded()) {
                captureAnimations.flashView(counterText);
            }
        } else if (millis == 10000) {
            delayButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_delay_10s));
            counterText.setText(String.valueOf(millis / 1000));
            if (isResumed() && countdownViewModel.isLoaded()) {
                captureAnimations.flashView(counterText);
            }
        } else {
            delayButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_delay_off));
            if (isResumed() && countdownViewModel.isLoaded()) {
                captureAnimations.hideImmediately(counterText);
            }
        }

        // 已有录制片段时保存草稿
        if (isResumed() && countdownViewModel.isLoaded() && recordedClipCount > 0) {
            // A countdown change with clips already recorded rebuilds and saves the draft so the
            // setting is kept; a null EditData is skipped.
            EditData seriData = CaptureManager.getInstance().buildEditData(getContext(), arguments);
            if (seriData != null) {
                CaptureNavigator.saveEditData(getContext(), seriData);
            }
        }
    }

    /**
     * Removes the queued step first, so a tick from any source leaves at most one pending step.
     * Ticks arriving while no countdown is active and negative ticks do nothing.
     */
    private void onCountdownTick(Integer tick) {
        if (counterRunnable != null) {
            counterText.removeCallbacks(counterRunnable);
            counterRunnable = null;
        }
        if (countdownViewModel.isCountdownActive()) {
            // Cancelling before play leaves the countdown inactive, so a later tick of 0 cannot
            // start recording again.
            if (tick == 0) { // 倒计时结束
                countdownViewModel.cancelCountdown();
                recordViewModel.play(getContext());
            } else if (tick > 0) {
                // Each positive tick shows its number and queues advanceCountdown one second
                // later, which asks the view model for the next tick.
                setCaptureMode(CAPTURE_MODE_COUNTER);
                counterText.setText(String.valueOf(tick));
                captureAnimations.flashViewSlow(counterText);
                counterRunnable = () -> advanceCountdown();
                counterText.postDelayed(counterRunnable, 1000L);
            }
        }
    }

    private void advanceCountdown() {
        countdownViewModel.tickCountdown();
    }

    /**
     * Flash is hidden while getTorchOn is true, and the label always copies the button's
     * visibility.
     */
    private void updateFlashVisibility(Boolean on) {
        if (on) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
        flashLabel.setVisibility(flashButton.getVisibility());
    }

    /**
     * A null point falls back to the center of gestureView. The focus view is centered on the
     * point and setLeftLayout gets true when the point lies right of center; with a width of 1080
     * the center is 540, so a tap at x = 800 gives true.
     */
    private void moveFocusTo(PointF point) {
        int width = focusView.getWidth();
        int height = focusView.getHeight();
        int defaultX = gestureView.getMeasuredWidth() / 2;
        int defaultY = gestureView.getMeasuredHeight() / 2;
        if (point == null) {
            point = new PointF(defaultX, defaultY);
        }
        focusView.setX(point.x - width / 2F);
        focusView.setY(point.y - height / 2F);
        focusView.setLeftLayout(point.x > defaultX);
    }

    private void updateFocusProgress(Float value) {
        focusView.setProgress(value);
    }

    /**
     * An empty or null url shows the placeholder instead of the cover.
     */
    private void updateMusicCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            musicCover.setImageURI(Uri.parse(url));
            musicCover.setVisibility(View.VISIBLE);
            musicPlaceholder.setVisibility(View.INVISIBLE);
        } else {
            musicCover.setVisibility(View.INVISIBLE);
            musicPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader shows the album icon as the placeholder.
     */
    private void updateAlbumCover(String url) {
        ImageLoader.getInstance().loadWithPlaceholder(url, albumCover, R.drawable.icon_album);
    }

    /**
     * True starts the pulse, prepares music, passes the selected item id to setPosition and enters
     * record mode; false undoes these and returns to normal mode.
     */
    private void onRecordingChanged(Boolean recording) {
        recordButton.setState(recording);
        if (recording) {
            // 开始录制
            captureAnimations.startScalePulse(recordProgressView);
            musicViewModel.prepare(getContext());
            recordViewModel.setPosition(itemViewModel.getSelectedId());
            setCaptureMode(CAPTURE_MODE_RECORD);
            eventTracker.startShot();
        } else {
            // 结束录制
            captureAnimations.resetScalePulse(recordProgressView);
            musicViewModel.stopPlayback();
            setCaptureMode(CAPTURE_MODE_NORMAL);
            eventTracker.reportShotEnd();
        }
    }

    /**
     * Clip count is the array length, with null counted as 0. Album, confirm and delete buttons
     * and the music lock follow that count.
     */
    private void onProgressesChanged(float[] progresses) {
        recordedClipCount = progresses == null ? 0 : progresses.length;

        if (recordedClipCount > 0) {
            albumButton.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            musicViewModel.setLocked(true);
        } else {
            albumButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            musicViewModel.setLocked(false);
        }

        // The time hint and selector show only with no clips and in normal mode, so a clip count
        // of 0 during recording still shows the timer.
        if (recordedClipCount == 0 && captureMode == CAPTURE_MODE_NORMAL) {
            recordTimeHint.setVisibility(View.VISIBLE);
            recordTimeTimer.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            recordTimeSelectWrapper.setVisibility(View.VISIBLE);
        } else {
            recordTimeHint.setVisibility(View.INVISIBLE);
            recordTimeTimer.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            // 隐藏时长选择器
            recordTimeSelectWrapper.setVisibility(View.INVISIBLE);
        }

        // 更新圆环进度
        recordProgressView.setProgresses(progresses);

        // 有录制片段时保存草稿，否则清除草稿
        if (isResumed() && recordViewModel.isInitialized()) {
            if (recordedClipCount > 0) {
                EditData seriData = CaptureManager.getInstance().buildEditData(getContext(), arguments);
                if (seriData != null) {
                    CaptureNavigator.saveEditData(getContext(), seriData);
                }
            } else {
                CaptureNavigator.clearEditData(getContext());
            }
        }
    }

    private void updateRecordProgress(Float progress) {
        recordProgressView.setProgress(progress);
    }

    /**
     * Shown time is the finished duration plus the current clip, capped at the getFrameRate value:
     * 10000 ms + 2500 ms gives 12.5; with a cap of 15, 16.0 shows as 15.0.
     */
    private void updateRecordTimer(Long clip) {
        // 已完成片段时长加当前片段时长，不超过最大录制时长
        float time = (recordViewModel.getDuration().getValue() + clip) / 1000F;
        float max = recordViewModel.getFrameRate().getValue();
        if (time > max) {
            time = max;
        }
        recordTimeTimer.setText(String.format(getResources().getString(
                R.string.capture_button_timer), durationFormat.format(time)));
    }

    /**
     * Caps the shown total at 60 seconds, and the confirm button is dimmed to half alpha while
     * recordViewModel.isSeeking() is true.
     */
    private void updateConfirmTimer(Long clip) {
        // 最长60秒
        float time = clip / 1000F;
        if (time > 60.0F) {
            time = 60.0F;
        }
        // 确认按钮是否可用的提示色
        if (!recordViewModel.isSeeking()) {
            confirmButton.setAlpha(1F);
        } else {
            confirmButton.setAlpha(0.5F);
        }
        // When isPaused reports the limit, the confirm click is posted so that it runs after this
        // observer call returns.
        if (isResumed() && recordViewModel.isInitialized()) {
            if (recordViewModel.isPaused()) {
                confirmButton.post(() -> autoConfirmWithHint());
            }
        }
        // Writes the same recordTimeTimer text as updateRecordTimer; whichever observer fires last
        // sets the shown value.
        recordTimeTimer.setText(String.format(getResources().getString(
                R.string.capture_button_timer), durationFormat.format(time)));

        // seek到音乐相应的位置
        musicViewModel.seek(clip);
    }

    /**
     * forwardRequested is set before performClick so the finish report sends 1 for it; the click
     * handler then resets it.
     */
    private void autoConfirmWithHint() {
        forwardRequested = true;
        ToastUtils.showToast(getContext(), R.string.capture_forward_hint, 0);
        confirmButton.performClick();
    }

    /**
     * The list opens, with source 2, only when scrollToItemCentered returns true and the fragment
     * is resumed with filters loaded.
     */
    private void onFilterChanged(Integer index) {
        if (filterListView.scrollToItemCentered(index)) {
            if (isResumed() && filterViewModel.isLoaded()) {
                // 关闭变速进度条
                closeSpeedPanel();
                // 显示滤镜列表
                showFilterList(2);
            }
        }

        // 已有录制片段时保存草稿
        if (isResumed() && filterViewModel.isLoaded() && recordedClipCount > 0) {
            // A filter change with clips already recorded rebuilds and saves the draft; a null
            // EditData is skipped.
            EditData seriData = CaptureManager.getInstance().buildEditData(getContext(), arguments);
            if (seriData != null) {
                CaptureNavigator.saveEditData(getContext(), seriData);
            }
        }
    }

    private void updateItemCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            itemCover.setImageURI(Uri.parse(url));
            itemCover.setVisibility(View.VISIBLE);
            itemPlaceholder.setVisibility(View.INVISIBLE);
        } else {
            itemCover.setVisibility(View.INVISIBLE);
            itemPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any running fade is cancelled and the hint hidden first, so it shows again only when the new
     * path names an existing file.
     */
    private void updateItemHintImage(String url) {
        captureAnimations.cancelFadeAnimations();
        itemHintWrapper.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(url)) {
            File hintFile = new File(url);
            if (hintFile.exists()) {
                itemHintImage.setImageURI(Uri.fromFile(hintFile));
                captureAnimations.fadeInAndOut(itemHintWrapper);
            }
        }
    }

    /**
     * The text hint is hidden first and shown with the blink animation only when the path names an
     * existing file.
     */
    private void updateItemHintText(String url) {
        itemHintText.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(url)) {
            File hintFile = new File(url);
            if (hintFile.exists()) {
                itemHintText.setImageURI(Uri.fromFile(hintFile));
                captureAnimations.blink(itemHintText);
            }
        }
    }

    /**
     * Keeps the speed panel in step with getSpeedData when the speed is changed elsewhere.
     */
    private void updateSpeed(Float speed) {
        speedView.setSpeed(speed);
    }

    /**
     * Keeps the time selector in step with getFrameRate.
     */
    private void setTimeSelection(Integer time) {
        timeSelectView.setCurrentTime(time);
    }

    /**
     * Posted from observeViewModels so the sync runs after the filter list is set up.
     */
    private void refreshFilters() {
        filterViewModel.syncWithController();
    }

    /**
     * Resets focus, exposure and zoom and restarts the preview on every return. Counter and record
     * modes fall back to normal because onPause already paused recording and cancelled the
     * countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The capture engine did not start: onCreate finished the page and set no view models.
        if (liveWindowViewModel == null) {
            return;
        }
        liveWindowViewModel.resumeRecording();
        flashViewModel.syncWithController();
        focusViewModel.clearFocus();
        exposureViewModel.resetZoom();
        zoomViewModel.resetZoom();
        if (captureMode == CAPTURE_MODE_COUNTER || captureMode == CAPTURE_MODE_RECORD) {
            setCaptureMode(CAPTURE_MODE_NORMAL);
        }
        filterViewModel.reloadFilters();
        // 暂停后回到界面时，若已有录制片段但草稿丢失，则重新保存草稿
        if (wasPaused && recordedClipCount > 0 && CaptureNavigator.loadEditData(getContext()) == null) {
            EditData seriData = CaptureManager.getInstance().buildEditData(getContext(), arguments);
            if (seriData != null) {
                CaptureNavigator.saveEditData(getContext(), seriData);
            }
        }
    }

    /**
     * The page tracker is cancelled before the guard, so it is cancelled even when the engine did
     * not start.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPageTracker().cancel();
        // The capture engine did not start: onCreate finished the page and set no view models.
        if (liveWindowViewModel == null) {
            return;
        }
        // 如果正在录制，停止录制
        if (recordViewModel.isPlaying().getValue()) {
            recordViewModel.pause(getContext());
            musicViewModel.stopPlayback();
        }
        liveWindowViewModel.pauseRecording();
        // 停止倒计时
        if (countdownViewModel.isCountdownActive()) {
            if (counterRunnable != null) {
                counterText.removeCallbacks(counterRunnable);
                counterRunnable = null;
            }
            countdownViewModel.cancelCountdown();
        }
        // 取消自动隐藏滤镜列表定时任务
        if (filterHideRunnable != null) {
            leftPanelWrapper.removeCallbacks(filterHideRunnable);
            filterHideRunnable = null;
        }

        // The filter listener is cleared here, and onResume calls reloadFilters when the page
        // returns.
        filterViewModel.clearListener();
        CaptureManager.getInstance().begin();

        // Read by onResume to decide whether the draft may need saving again.
        wasPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker comes from getPageTracker, so it is created here if no earlier call made it.
        getPageTracker().pause();
    }

    /**
     * A request for the current mode returns at once. captureMode is assigned only after the
     * branch runs, so code called from a branch still sees the previous mode.
     */
    private void setCaptureMode(int mode) {
        if (captureMode == mode) {
            return;
        }
        if (mode == CAPTURE_MODE_NORMAL) {
            // normal capture ready to record
            closeButton.setVisibility(View.VISIBLE);
            // Same rule as updateFlashVisibility: flash is hidden while getTorchOn is true.
            flashButton.setVisibility(cameraViewModel.getTorchOn().getValue() ? View.INVISIBLE : View.VISIBLE);
            flashLabel.setVisibility(flashButton.getVisibility());
            changeCameraButton.setVisibility(View.VISIBLE);
            delayButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            fxButton.setVisibility(View.VISIBLE);
            leftButtonWrapper.setVisibility(View.VISIBLE);
            rightButtonWrapper.setVisibility(View.VISIBLE);
            recordButtonWrapper.setVisibility(View.VISIBLE);
            speedOpenText.setVisibility(View.VISIBLE);
            // With clips the timer replaces the hint and the time selector is hidden, because the
            // length choice applies only before the first clip.
            if (recordedClipCount > 0) {
                // 已经有一段或多段小视频
                recordTimeHint.setVisibility(View.INVISIBLE);
                recordTimeTimer.setVisibility(View.VISIBLE);
                recordTimeSelectWrapper.setVisibility(View.INVISIBLE);
            } else {
                // 尚未录制
                recordTimeHint.setVisibility(View.VISIBLE);
                recordTimeTimer.setVisibility(View.INVISIBLE);
                recordTimeSelectWrapper.setVisibility(View.VISIBLE);
            }
            // Reopens the speed panel that the record button or the countdown collapsed while
            // speedEnabled stayed true.
            if (speedEnabled) {
                if (!speedView.isShown()) {
                    speedView.toggle();
                }
            }
        } else if (mode == CAPTURE_MODE_RECORD) {
            // recording
            closeButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            changeCameraButton.setVisibility(View.INVISIBLE);
            delayButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            fxButton.setVisibility(View.INVISIBLE);
            leftButtonWrapper.setVisibility(View.INVISIBLE);
            rightButtonWrapper.setVisibility(View.INVISIBLE);
            recordButtonWrapper.setVisibility(View.VISIBLE);
            recordTimeHint.setVisibility(View.INVISIBLE);
            recordTimeTimer.setVisibility(View.VISIBLE);
            speedOpenText.setVisibility(View.INVISIBLE);
            recordTimeSelectWrapper.setVisibility(View.INVISIBLE);
            hideFilterPanel();
        } else if (mode == CAPTURE_MODE_COUNTER) {
            // counting before record
            closeButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            changeCameraButton.setVisibility(View.INVISIBLE);
            delayButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            fxButton.setVisibility(View.INVISIBLE);
            leftButtonWrapper.setVisibility(View.INVISIBLE);
            rightButtonWrapper.setVisibility(View.INVISIBLE);
            recordButtonWrapper.setVisibility(View.INVISIBLE);
            recordTimeHint.setVisibility(View.INVISIBLE);
            recordTimeTimer.setVisibility(View.INVISIBLE);
            speedOpenText.setVisibility(View.INVISIBLE);
            recordTimeSelectWrapper.setVisibility(View.INVISIBLE);
            // Collapses the speed panel only when speedEnabled is set; the normal branch reopens
            // it later.
            if (speedEnabled) {
                speedView.toggle();
            }
            hideFilterPanel();
        } else if (mode == CAPTURE_MODE_ITEM) {
            // capture popup for item list
            closeButton.setVisibility(View.INVISIBLE);
            // In item mode only the camera switch and, when getTorchOn is false, the flash button
            // remain; the flash label is not changed here.
            flashButton.setVisibility(cameraViewModel.getTorchOn().getValue() ? View.INVISIBLE : View.VISIBLE);
            changeCameraButton.setVisibility(View.VISIBLE);
            delayButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            fxButton.setVisibility(View.INVISIBLE);
            leftButtonWrapper.setVisibility(View.INVISIBLE);
            rightButtonWrapper.setVisibility(View.INVISIBLE);
            recordButtonWrapper.setVisibility(View.INVISIBLE);
            recordTimeHint.setVisibility(View.INVISIBLE);
            recordTimeTimer.setVisibility(View.INVISIBLE);
            speedOpenText.setVisibility(View.INVISIBLE);
            recordTimeSelectWrapper.setVisibility(View.INVISIBLE);
            hideFilterPanel();
        }
        captureMode = mode;
    }

    /**
     * 显示滤镜选择列表，3秒后自动隐藏
     * @param reason 显示来源，用于埋点
     */
    private void showFilterList(int reason) {
        // Reason 1 comes from the filter button and 2 from a filter change. The old timer is
        // removed first, so each call restarts the full 3000 ms.
        eventTracker.recordFilterStart(reason);
        if (filterHideRunnable != null) {
            leftPanelWrapper.removeCallbacks(filterHideRunnable);
            filterHideRunnable = null;
        }
        if (leftPanelWrapper.getVisibility() != View.VISIBLE) {
            // Slides in only when the panel is not already visible; the time wrapper is hidden
            // either way while the list shows.
            captureAnimations.slideInFromRight(leftPanelWrapper);
        }
        recordTimeWrapper.setVisibility(View.INVISIBLE);
        filterHideRunnable = () -> onFilterAutoHide();
        leftPanelWrapper.postDelayed(filterHideRunnable, 3000L);
    }

    /**
     * 滤镜列表定时隐藏
     */
    private void onFilterAutoHide() {
        hideFilterPanel();
    }

    /**
     * 隐藏滤镜选择列表
     */
    private void hideFilterPanel() {
        // Reports on every call, even when the panel is already hidden, and always makes the time
        // wrapper visible again.
        eventTracker.reportFilterList();
        if (leftPanelWrapper.getVisibility() == View.VISIBLE) {
            captureAnimations.slideOutToRight(leftPanelWrapper);
        }
        recordTimeWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing while the wrapper is visible. The panel is added only if not yet added, and
     * executePendingTransactions puts it in place before the slide-in starts.
     */
    private void showItemPanel() {
        if (itemPanelWrapper.getVisibility() != View.VISIBLE) {
            if (!itemPanelFragment.isAdded()) {
                getChildFragmentManager().beginTransaction().add(R.id.item_panel_wrapper, itemPanelFragment, "item").commit();
                getChildFragmentManager().executePendingTransactions();
                captureAnimations.slideInFromBottom(itemPanelWrapper);
            }
            setCaptureMode(CAPTURE_MODE_ITEM);
            eventTracker.startItemTimer();
        }
    }

    public void hideItemPanel() {
        if (itemPanelWrapper.getVisibility() == View.VISIBLE) {
            // The panel fragment is removed only when the slide-out ends, so it stays visible
            // throughout the animation.
            captureAnimations.slideOutToBottom(itemPanelWrapper, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getChildFragmentManager().beginTransaction().remove(itemPanelFragment).commit();
                    getChildFragmentManager().executePendingTransactions();
                }
            });
            setCaptureMode(CAPTURE_MODE_NORMAL);
            // 已有录制片段时隐藏音乐按钮
            if (recordViewModel.getWaveformLength() > 0) {
                musicButton.setVisibility(View.INVISIBLE);
            }
            // Sends 0 when no item is selected (id 0) otherwise 1, then the id, 1 or 2 from
            // getTorchOn, and the clip count.
            eventTracker.reportItemBack(itemViewModel.getSelectedId() == 0 ? 0 : 1,
                    itemViewModel.getSelectedId(), cameraViewModel.getTorchOn().getValue() ? 1 : 2, recordedClipCount);
        }
    }

    /**
     * 点击滤镜icon展开或收起滤镜列表
     */
    private void toggleFilterPanel() {
        // The list's current visibility decides between opening it with source 1 and hiding it.
        if (leftPanelWrapper.getVisibility() != View.VISIBLE) {
            showFilterList(1);
        } else {
            hideFilterPanel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 101 with RESULT_OK is handled; OK with null data clears the audio, and other
        // results leave it unchanged.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 处理音乐选择的返回值
                AudioRes bgm = data.getParcelableExtra("key_bgm_instance");
                musicViewModel.setAudio(bgm);
            } else {
                musicViewModel.setAudio((AudioRes) null);
            }
        }
    }

    /**
     * Created on first call. A start time more than 3000 ms older than elapsedRealtime is set to 0
     * in args (for example 14000 - 10000 = 4000), and the intent's own start value is set to 0 for
     * later reads.
     */
    public PageLoadTracker getPageTracker() {
        if (pageTracker == null) {
            Bundle args = null;
            if (getActivity() != null && getActivity().getIntent() != null) {
                Intent intent = getActivity().getIntent();
                args = intent.getExtras();
                intent.putExtra("_page_start", 0L);
                if (args != null && SystemClock.elapsedRealtime() - args.getLong("_page_start", 0L) > 3000L) {
                    args.putLong("_page_start", 0L);
                }
            }
            pageTracker = PageLoadTracker.start("video-shot", args);
        }
        return pageTracker;
    }

    /**
     * 变速模块
     */
    private boolean isSpeedPanelShown() {
        // View.isShown is true only when the view and all its ancestors are visible.
        return speedView.isShown();
    }

    /**
     * Closes through a click on speedOpenText, so toggleSpeedPanel updates speedEnabled, the icon
     * and the report just as a user tap would.
     */
    private void closeSpeedPanel() {
        if (isSpeedPanelShown()) {
            speedOpenText.performClick();
        }
    }

    /**
     * 添加录制预览窗口
     * @param context 用于创建预览窗口
     */
    private void addLiveWindow(Context context) {
        // Adds the preview once: the view from VideoLiveWindowSwitcher fills the wrapper,
        // centered, and later calls find liveWindowView set and add nothing.
        if (liveWindowWrapper != null) {
            if (liveWindowView == null) {
                View view = new VideoLiveWindowSwitcher(context).join().getView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                view.setLayoutParams(params);
                liveWindowWrapper.addView(view);
                liveWindowView = view;
            }
        }
    }

    /**
     * Keeps per-touch state: onDown sets touchStarted, and the first scroll then fixes the
     * direction and clears the accumulated filter scroll.
     */
    private class CaptureGestureListener implements GestureView.GestureListener {
        // 按下后的首次滑动需重新判断滑动方向
        private boolean touchStarted = false;

        // 是否为上下滑动
        private boolean verticalScroll = false;
        // 滤镜list移动累计距离
        private float accumulatedScroll = 0F;
        // 开始拖动的滤镜序号
        private int startFilterIndex = -1;

        @Override
        public boolean onSingleTapUp(float downX, float downY) {
            // Ignored in item mode. Otherwise the focus size and tap point go to focusViewModel
            // and the focus view is shown, which moves it through the getFocusPoint observer.
            if (captureMode == CAPTURE_MODE_ITEM) {
                return false;
            } else {
                eventTracker.reportClick("bbq.video-shot.tool.focus.click");
                focusViewModel.setFocusWidth(focusView.getFocusWidth());
                focusViewModel.setFocusHeight(focusView.getFocusHeight());
                focusViewModel.setFocusPoint(new PointF(downX, downY));
                captureAnimations.showFocus(focusView);
                hideFilterPanel();
                return true;
            }
        }

        @Override
        public boolean onScroll(float distanceX, float distanceY) {
            if (captureMode == CAPTURE_MODE_ITEM) {
                return false;
            }
            // The direction is decided once per touch, from the first scroll after onDown. Later
            // scrolls in the same touch keep that direction even if the finger turns.
            if (touchStarted) {
                // 2个distance绝对值的大小决定是水平还是垂直滑动
                verticalScroll = Math.abs(distanceY) > Math.abs(distanceX);
                // 重置count
                accumulatedScroll = 0F;
                startFilterIndex = -1;
                touchStarted = false;
            }
            // A vertical drag changes exposure only while the focus view is showing: the distance
            // as a fraction of the height is added to the current level, so 100 px on a 2000 px
            // view moves 0.5 to 0.55.
            if (verticalScroll) {
                if (focusView.isShowing()) {
                    float from = exposureViewModel.getZoomLevel().getValue();
                    float offset = distanceY / gestureView.getMeasuredHeight() + from;
                    exposureViewModel.setZoomLevel(offset);
                    captureAnimations.showFocusTemporarily(focusView);
                    eventTracker.recordBrightness(from, offset);
                }
            } else {
                // 切换滤镜
                if (captureMode == CAPTURE_MODE_NORMAL) {
                    // A value of -1 means not yet captured for this touch. The selected index is
                    // taken once, at the first horizontal scroll after onDown.
                    if (startFilterIndex == -1) {
                        startFilterIndex = filterViewModel.getSelectedIndex().getValue();
                    }
                    // A negative selected index disables swipe switching for the whole touch.
                    if (startFilterIndex >= 0) {
                        // The horizontal distance is added as a fraction of the width, and beyond
                        // 0.4 either way exactly one step is taken: 500 px in total on a 1080 px
                        // view gives 0.46, which selects the next filter.
                        float fraction =  distanceX / gestureView.getMeasuredWidth();
                        accumulatedScroll += fraction;
                        int result = startFilterIndex;
                        if (accumulatedScroll > 0.4F) {
                            result++;
                        } else if (accumulatedScroll < -0.4F) {
                            result--;
                        }
                        int filterListCount = filterListView.getAdapter().getItemCount();
                        // Results outside the adapter range are dropped, so a swipe past the first
                        // or last filter changes nothing.
                        if (result >= 0 && result < filterListCount) {
                            if (filterViewModel.getSelectedIndex().getValue() != result) {
                                eventTracker.reportFilterSlide(result, filterViewModel.getFilters(), 1);
                            }
                            filterViewModel.selectFilter(result);
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onFling(float velocityX, float velocityY) {
            if (captureMode == CAPTURE_MODE_ITEM) {
                return false;
            }
            // touchStarted still true means no scroll fixed the direction in this touch, so the
            // fling is not used.
            if (touchStarted) {
                return false;
            }
            if (!verticalScroll && captureMode == CAPTURE_MODE_NORMAL) {
                int minFling = filterListView.getMinFlingVelocity();
                // The fling's final X is computed from origin 0 and fed to onScroll negated,
                // matching onScroll's sign; it adds to this touch's accumulated scroll, so the
                // same 0.4 threshold decides the step.
                if (Math.abs(velocityX) > minFling) {
                    Scroller scroller = filterListView.getScrollerHelper();
                    scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                            Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    // 还原滑动的距离，转发到切换滤镜事件
                    onScroll(-scroller.getFinalX(), 0F);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScale(float scaleFactor) {
            // The factor goes to the same zoomBy that the record-button drag uses.
            zoomViewModel.zoomBy(scaleFactor);
            eventTracker.recordScale(scaleFactor);
            return true;
        }

        @Override
        public boolean onScaleBegin(float scaleFactor) {
            // Declined in item mode; otherwise focus is cancelled and the filter list hidden
            // before scaling.
            if (captureMode == CAPTURE_MODE_ITEM) {
                return false;
            } else {
                captureAnimations.cancelFocus(focusView);
                hideFilterPanel();
                return true;
            }
        }

        @Override
        public boolean onScaleEnd(float scaleFactor) {
            // Reports 1 when scaling ended during recording, 0 otherwise.
            eventTracker.reportScale(recordViewModel.isPlaying().getValue() ? 1 : 0);
            return false;
        }

        @Override
        public boolean onDown(float downX, float downY) {
            // In item mode touchStarted is left as it was, so direction state is not reset.
            if (captureMode != CAPTURE_MODE_ITEM) {
                touchStarted = true;
            }
            return true;
        }

        @Override
        public boolean onSingleTouchUp(float upX, float upY) {
            // In item mode a touch that ends here closes the item panel; otherwise
            // eventTracker.startShot is called.
            if (captureMode == CAPTURE_MODE_ITEM) {
                hideItemPanel();
            } else {
                eventTracker.startShot();
            }
            return false;
        }
    }

}
