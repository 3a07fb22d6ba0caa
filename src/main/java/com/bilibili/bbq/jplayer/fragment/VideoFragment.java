/*
 * Shows one video page inside the pager. It lays out a cover image and a video container from the
 * page bean in its arguments, and hosts a child control panel fragment chosen by the invoker
 * param's type. The parent VideoViewPageFragment owns the player, and this fragment reaches it
 * through getParentPage. Visibility, progress, danmaku and stop calls are forwarded to the control
 * panel. The panel exists only after onViewCreated has found complete data, so every forwarding
 * method checks controlFragment for null first.
 */
package com.bilibili.bbq.jplayer.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.DefaultControlFragment;
import app.common.ErrorLogger;
import core.PlayerControlFragment;
import com.bilibili.bbq.editor.capture.nvscontroller.PlayerController;
import com.bilibili.qing.R;
import core.SpaceControlFragment;
import core.TabListener;
import core.VisibleFragment;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerSpaceParam;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.report.ActionTrackBuilder;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.drawable.n;
import com.facebook.drawee.view.StaticImageView;

public class VideoFragment extends VisibleFragment {

    //显示弹幕
    public static boolean showDanmaku = true;

    // 竖视频比例 9:14
    private static final float CRITICAL_RATIO = 9.0f / 14;

    /**
     * Read from the "currentVideoData" argument. Its type sets videoType, and for type 1 its
     * pageType can select the space control panel.
     */
    protected InvokerParam currentParam;
    protected ViewGroup mVideoContainer;
    protected BBQPageBean pageBean;
    /**
     * Assigned only by createControlFragment during onViewCreated. It stays null when the
     * arguments or page data are missing, which is why every forwarding call checks it.
     */
    protected PlayerControlFragment controlFragment;

    /**
     * 视频资源类型
     */
    private int videoType;

    protected StaticImageView mCoverView;

    /**
     * 播放控制栏
     */
    private View mPlayerControllerView;

    /**
     * Copies the caller's bundle so that adding "videoData" leaves the original untouched. The
     * copy keeps the other entries, such as "currentVideoData", which onViewCreated reads back.
     */
    public static VideoFragment newInstance(Bundle rawBundle, BBQPageBean pageBean) {
        Bundle bundle = new Bundle(rawBundle);
        bundle.putParcelable("videoData", pageBean);
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_fragment_video_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Without arguments, no views are bound and no control panel is created, so the view
        // getters return null.
        if (getArguments() == null) {
            return;
        }
        pageBean = getArguments().getParcelable("videoData");
        currentParam = getArguments().getParcelable("currentVideoData");
        if (currentParam != null) {
            videoType = currentParam.type;
        }
        // Missing page data also returns before any view lookup or panel creation, although
        // videoType may already have been set from currentParam.
        if (pageBean == null || pageBean.originParam == null) {
            return;
        }
        mVideoContainer = contentView.findViewById(R.id.video_view);
        mCoverView = (StaticImageView) contentView.findViewById(R.id.video_cover);

        mPlayerControllerView = contentView.findViewById(R.id.player_controller);

        float ratio = 0f;
        // A zero height does not throw here. Float division gives Infinity, which takes the first
        // scale branch, or NaN for 0/0, which fails the comparison and takes the second.
        try {
            ratio = pageBean.originParam.coverWidth * 1.0f / pageBean.originParam.coverHeight;
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // A ratio of 0, from a zero width or a caught failure, goes to the else branch; for
        // example, a 1080x1080 cover gives 1.0, which is above 0.643 and takes the first branch.
        if (ratio != 0f && ratio > CRITICAL_RATIO) {
            mCoverView.getHierarchy().a(n.b_2.d_3);
        } else {
            mCoverView.getHierarchy().a(n.b_2.h_2);
        }

        String cover = pageBean.originParam.coverUrl;
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.getInstance().displayImage(cover, mCoverView, R.drawable.bbq_default_recommend_cover_bg);
        } else {
            ImageLoader.getInstance().displayImage(cover, mCoverView, R.drawable.bbq_default_recommend_cover_bg);
        }

        // Replacing into the player_controller container under the tag "controlPanel" means a
        // recreated view swaps out any earlier panel. createControlFragment also stores the new
        // panel in controlFragment.
        getChildFragmentManager().beginTransaction().replace(R.id.player_controller, createControlFragment(), "controlPanel").commit();
    }

    public ViewGroup getVideoContainer() {
        return mVideoContainer;
    }

    public View getPlayerController() {
        return mPlayerControllerView;
    }

    public StaticImageView getCoverView() {
        return mCoverView;
    }

    public String getPageKey() {
        if (pageBean == null || pageBean.originParam == null) {
            return "";
        }
        // Both pageBean and originParam are checked for null here.
        return pageBean.originParam.getViewPageKey();
    }

    /**
     * Returns the controller owned by the parent page, or null when this fragment has no parent
     * page or the parent has not yet created its player.
     */
    public PlayerController getMediaPlayer() {
        VideoViewPageFragment pageFragment = getParentPage();
        if (pageFragment != null) {
            PlayerController mediaPlayer = pageFragment.getMediaPlayer();
            return mediaPlayer != null ? mediaPlayer : null;
        }
        return null;
    }

    /**
     * @return 父控件 VideoViewPageFragment
     */
    @Nullable
    public VideoViewPageFragment getParentPage() {
        // Returns null when there is no parent fragment, and the cast throws if the parent is of
        // another type.
        return (VideoViewPageFragment) getParentFragment();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // 重置进度控制杆
        updateProgress(0, 0L);
        if (isVisible) {
            resumeControl();
        } else {
            pauseControl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible page resumes here, so pages kept offscreen by the pager do not start
        // their controls.
        if (isVisible()) {
            resumeControl();
        }
    }

    /**
     * Visibility is checked again so that callers such as the parent's slide-hide handler cannot
     * resume a page that is not visible.
     */
    public void resumeControl() {
        if (isVisible() && controlFragment != null) {
            controlFragment.resume();
        }
    }

    protected void pauseControl() {
        if (controlFragment != null) {
            controlFragment.pause();
        }
    }

    public void collapseParent() {
        final VideoViewPageFragment fragment = getParentPage();
        if (fragment != null) {
            fragment.collapseSlide();
        }
    }

    /**
     * 全局控制是否显示弹幕
     */
    public void setShowDanmaku(boolean showDanmaku) {
        // The field is static, so this write changes the value for every VideoFragment and for
        // control panels created later by createControlFragment.
        this.showDanmaku = showDanmaku;
        if (controlFragment != null) {
            controlFragment.setShowDanmaku(showDanmaku);
        }
        // The show event is reported only when danmaku is switched off on a visible page that has
        // page data; switching it on reports nothing.
        if (!showDanmaku && isVisible() && pageBean != null && pageBean.originParam != null) {
            new ActionTrackBuilder()
                    .eventId("bbq.general.general.danmu-view.show")
                    .eventType(EventType.EVENT_TYPE_SHOW)
                    .svid(pageBean.originParam.mSvid)
                    .build()
                    .report();
        }
    }

    public void stopControl() {
        if (controlFragment != null) {
            controlFragment.stop();
        }
    }

    /**
     * Picks the panel by videoType. Type 2 gets the TabListener panel, and type 1 gets the space
     * panel when currentParam is a space param with pageType 3. Every other value, including type
     * 1 without that match, gets the default panel.
     */
    private PlayerControlFragment createControlFragment() {
        // Copies this fragment's arguments, page bean included, so the panel sees the same data.
        // It is called only from onViewCreated after the arguments were found non-null.
        final Bundle params = new Bundle(getArguments());
        switch (videoType) {
            case 2: {
                controlFragment = TabListener.newInstance();
                break;
            }
            case 1: {
                boolean isSpaceType = currentParam instanceof InvokerSpaceParam
                        && ((InvokerSpaceParam) currentParam).pageType == 3;
                // When this does not match there is no break, so control falls through to case 4
                // and the default panel.
                if (isSpaceType) {
                    controlFragment = new SpaceControlFragment();
                    break;
                }
            }
            case 4:
            case 32:
            default: {
                controlFragment = new DefaultControlFragment();
                break;
            }
        }
        // The current static danmaku flag travels into the panel under "showDanmaku".
        params.putBoolean("showDanmaku", showDanmaku);
        // A panel from a factory can already carry arguments, and putAll adds these entries
        // without dropping the existing ones.
        if (controlFragment.getArguments() != null) {
            controlFragment.getArguments().putAll(params);
        } else {
            controlFragment.setArguments(params);
        }
        return controlFragment;
    }

    /**
     * 更新当前播放视频控制栏进度。将实时进度同步到控制面板。
     *
     * @param mode     播放mode
     * @param progress 进度
     */
    public void updateProgress(int mode, long progress) {
        if (controlFragment != null) {
            controlFragment.updateProgress(mode, progress);
        }
    }

    public PlayerControlFragment getControlFragment() {
        return controlFragment;
    }

}
