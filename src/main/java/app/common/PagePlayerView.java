/*
 * Android view that plays one page of a paged video feed. setVideoBeans takes a three-slot window
 * of previous, current and next beans and checks the current one. A rejected bean stops playback.
 * An accepted bean gets its playUrl rewritten as a tag label, its params handed to the
 * MediaPlayerContext, and then the player is replayed or released. The outer listener and
 * playerTag decide, through updateTag and isFinished, whether playback is paused at start and
 * whether progress and stop events reach NotifyHub with the listener's type.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.jplayer.bean.AbsVideoBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.longvideo.bean.BiliPageBean;

/**
 * Player view for paged videos. Holds the current bean and pushes the params of the
 * previous, current and next videos into its media context.
 */
@SuppressLint("ViewConstructor")
public class PagePlayerView extends AbstractPagePlayerView {
    /**
     * String.hashCode() is a method call, so VIEW_TAG is set at class initialisation and is not a
     * compile-time constant.
     */
    public final static String VIEW_TAG = "BBQPagePlayerView" + "BBQPagePlayerView".hashCode();
    /**
     * Non-null makes isReady true; it is also set when checkBean rejects the bean, just before
     * stop.
     */
    private AbsVideoBean currentBean;
    /**
     * getCurrentContext falls back to the superclass context while this is null.
     */
    private Context currentContext; // record the current context
    /**
     * Starts as a boxed Integer 0, and prefixes the playUrl label built in updateVideoTag.
     */
    private Object playerTag = 0;   // identifies this player to the outer listener
    /**
     * Read only through initViews; while false, checkBean rejects BBQ beans whose mSvType is 1.
     */
    private boolean supportInteractiveVideo = false;
    /**
     * setVideoBeans and updateMediaParams ignore arrays of any other length.
     */
    private int beanCount = 3; // {prev, current, next}

    /**
     * Builds a new MediaPlayerContext with fresh adapters and a danmaku controller bound to this
     * view's danmakuContainer, then attaches it.
     */
    public PagePlayerView(Context context, PlaybackOptions playerconfig) {
        super(context, null);
        MediaPlayerContext mediaContext = new MediaPlayerContext(this.getContext(), playerconfig, new FreeDataAdapter(), new StatsAdapter(), new ProgressAdapter());
        mediaContext.setDanmakuController(new DanmakuController(new PlaybackStateProvider(), this.danmakuContainer));
        this.attachPlayer(context, mediaContext);
    }

    /**
     * Attaches a caller-built context as is, without adding a danmaku controller.
     */
    public PagePlayerView(Context context, MediaPlayerContext VdPageParams) {
        super(context, null);
        this.attachPlayer(context, VdPageParams);
    }

    /**
     * setCurrentContext runs before attachContext, so it reaches a danmaku view only if
     * this.mediaContext is already set at that point.
     */
    private void attachPlayer(Context context, MediaPlayerContext mediaContext) {
        mediaContext.setListener(this);
        this.setCurrentContext(context);
        attachContext(mediaContext);
    }

    public Object getPlayerTag() {
        return this.playerTag;
    }

    /**
     * Returns the tag it was given, so the call can be used inside an expression.
     */
    public Object setPlayerTag(Object playerTag) {
        this.playerTag = playerTag;
        return playerTag;
    }

    /**
     * Sets up no views; it only returns supportInteractiveVideo for checkBean.
     */
    public boolean initViews() {
        return this.supportInteractiveVideo;
    }

    public void setSupportInteractiveVideo(boolean supportInteractiveVideo) {
        this.supportInteractiveVideo = supportInteractiveVideo;
    }

    @Override
    public boolean isReady() {
        return this.currentBean != null;
    }

    /**
     * Clears this media context's flag in BitFlagStore, then pauses with flag 0.
     */
    public void showPlayError() {
        BitFlagStore.getInstance().clearFlag(this.mediaContext);
        this.pause(0);
    }

    /**
     * Puts the bean in the middle slot with null neighbours, so setVideoBeans treats it as the
     * current page.
     */
    public void setVideoBean(AbsVideoBean bean) {
        AbsVideoBean[] items = new AbsVideoBean[]{null, bean, null};
        this.setVideoBeans(items);
    }

    /**
     * @param pages beans for the previous, current and next pages
     */
    public void setVideoBeans(AbsVideoBean[] pages) {
        // A null array or one of another length leaves the view unchanged.
        if (pages != null && pages.length == beanCount) {
            AbsVideoBean bean = pages[1];
            if (this.checkBean(bean)) {
                this.currentBean = bean;
                this.stop();
            } else {
                // Worked out before currentBean is replaced. It replays only when the new bean is
                // the same video as the old one and a player and view exist; otherwise the player
                // is released.
                boolean play = VideoResourceUtils.isSameVideo(bean, this.currentBean) && this.hasPlayerAndView();
                this.currentBean = bean;
                // The label and pending params are set before play or release is chosen.
                this.updateVideoTag(this.currentBean);
                this.updateMediaParams(pages);
                BitFlagStore.getInstance().clearFlag(this.mediaContext);
                if (play) {
                    this.play(0);
                } else {
                    this.releasePlayer();
                }
            }
        }
    }

    /**
     * Returns true when the bean can't be played by this view.
     */
    private boolean checkBean(AbsVideoBean bean) {
        // Accepts only a non-null bean with a play URL, and for BBQ beans a showLevel of at least
        // 0; any other bean goes to the toast path and returns true.
        if (bean != null && VideoResourceUtils.hasPlayUrl(bean.videoParam) && (!(bean instanceof BBQPageBean) || ((BBQPageBean) bean).originParam.showLevel >= 0)) {
            // interactive videos are rejected unless supported
            if (!this.initViews() && bean instanceof BBQPageBean) {
                BBQPageBean BBQPageBean = (BBQPageBean) bean;
                // Example: with supportInteractiveVideo false, a BBQ bean with mSvType 1 returns
                // true, and setVideoBeans stops the player.
                if (BBQPageBean.originParam != null && BBQPageBean.originParam.mSvType == 1) {
                    return true;
                }
            }
            return false;
        }
        // The data-error toast shows only when there is no listener or the listener accepts this
        // view's tag.
        if (this.updateTag()) {
            ToastUtils.show(this.getContext(), R.string.j_player_data_error, 0);
        }
        return true;
    }

    /**
     * BBQ beans push current, previous and next params; Bili beans push only the current params
     * and leave the pair as it was. Other bean types change nothing, and nothing is pushed without
     * a media context.
     */
    private void updateMediaParams(AbsVideoBean[] beans) {
        if (beans != null && beans.length == beanCount) {
            AbsVideoBean bean = beans[1];
            if (bean instanceof BBQPageBean) {
                VideoParams param = VideoResourceUtils.toVideoParams((BBQPageBean) bean);
                VideoParams prev = VideoResourceUtils.toVideoParams((BBQPageBean) beans[0]);
                VideoParams next = VideoResourceUtils.toVideoParams((BBQPageBean) beans[2]);
                MediaPlayerContext mdc = this.getMediaContext();
                if (mdc != null) {
                    mdc.setPendingParams(param);
                    mdc.setParamsPair(prev, next);
                }
            } else if (bean instanceof BiliPageBean) {
                VideoParams param = VideoResourceUtils.toVideoParamsFromPage((BiliPageBean) bean);
                MediaPlayerContext mdc = this.getMediaContext();
                if (mdc != null) {
                    mdc.setPendingParams(param);
                }
            }
        }
    }

    @Override
    public boolean updateTag() {
        // True with no listener or when the listener accepts playerTag; this gates the error toast
        // and the progress and stop notifications.
        return this.playerListener == null || this.playerListener.canHandle(this.playerTag);
    }

    @Override
    public Context getCurrentContext() {
        return this.currentContext == null ? super.getCurrentContext() : this.currentContext;
    }

    /**
     * Updates the context of this view and of its danmaku view.
     */
    public void setCurrentContext(Context mCurrentContext) {
        // Stores the context first. It is forwarded to the danmaku view only when the media
        // context, its controller and its view all exist.
        this.currentContext = mCurrentContext;
        if (this.mediaContext != null) {
            DanmakuController danmakuController = this.mediaContext.getDanmakuController();
            if (danmakuController != null) {
                DanmakuControl danmakuView = danmakuController.getDanmakuView();
                if (danmakuView != null) {
                    danmakuView.setCurrentContext(mCurrentContext);
                }
            }
        }
    }

    public BBQPageBean getCurrentBBQPageBean() {
        AbsVideoBean bean = this.currentBean;
        return bean instanceof BBQPageBean ? (BBQPageBean) bean : null;
    }

    public BiliPageBean getCurrentBiliPageBean() {
        AbsVideoBean bean = this.currentBean;
        return bean instanceof BiliPageBean ? (BiliPageBean) bean : null;
    }

    /**
     * Overwrites playUrl with a label: the tag, then author name and title, or the id when there
     * is no author. Example: tag 2, no userInfo and mSvid 42 gives "2( 42 )". An exception is
     * printed and leaves playUrl unchanged.
     */
    private void updateVideoTag(AbsVideoBean bean) {
        try {
            if (bean instanceof BBQPageBean) {
                BBQPageBean page = (BBQPageBean) bean;
                page.videoParam.playUrl = this.playerTag + "( " + (page.originParam.userInfo == null ? page.originParam.mSvid : page.originParam.userInfo.mName + "," + page.originParam.mTitle) + " )";
            } else if (bean instanceof BiliPageBean) {
                BiliPageBean page = (BiliPageBean) bean;
                page.videoParam.playUrl = this.playerTag + "( " + (page.author == null ? page.page.cid : page.author.uname + "," + page.page.title) + " )";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasPlayerAndView() {
        return super.hasPlayerAndView();
    }

    @Override
    public void onVideoProgress(VideoParams param, int start) {
        // Null params report nothing. The type defaults to 0 without a listener, and if the stats
        // adapter can't be fetched the report still goes out with a null adapter.
        if (param != null) {
            try {
                int from = 0;
                if (this.playerListener != null) {
                    from = this.playerListener.getType();
                }
                StatsAdapter statsAdapter = null;
                try {
                    statsAdapter = this.getMediaContext().getPlayer().getReportAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlaybackStatsReporter.getInstance().reportParams(param, statsAdapter, from, start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayStarted() {
        // Sends the stored context to the danmaku view again, which may not have existed when the
        // view was attached.
        super.onPlayStarted();
        this.setCurrentContext(this.currentContext);
        // A listener that reports this tag as unfinished has playback paused right after it
        // starts; with no listener, playback continues.
        if (this.playerListener != null && !this.playerListener.isFinished(this.playerTag)) {
            this.pause(0);
        }

    }

    @Override
    public void onProgressReport(long current, int percent, long liveTime, long img, boolean paused) {
        super.onProgressReport(current, percent, liveTime, img, paused);
        // Negative positions are ignored. When updateTag passes, the position is saved on the
        // current resource and is sent to NotifyHub only if the resource id is above 0.
        if (current >= 0L) {
            try {
                if (this.updateTag()) {
                    int from = 0;
                    if (this.playerListener != null) {
                        from = this.playerListener.getType();
                    }

                    long id = -1L;
                    VideoParams param = this.mediaContext.getParams();
                    if (param != null) {
                        if (param.mediaResource != null) {
                            param.mediaResource.setLastPosition(current);
                            id = param.mediaResource.getId();
                        }
                    }

                    // id stays -1 when there are no params or no resource, so nothing is sent.
                    if (id > 0L) {
                        NotifyHub.getInstance().notifyProgressDetailed(from, id, current, liveTime, img, paused);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onStopped() {
        // After the superclass handles the stop, it sends a final NotifyHub progress under the
        // same tag and positive-id rules as onProgressReport, without storing a position.
        super.onStopped();

        try {
            if (this.updateTag()) {
                int from = 0;
                if (this.playerListener != null) {
                    from = this.playerListener.getType();
                }

                long id = -1L;
                VideoParams param = this.mediaContext.getParams();
                if (param != null && param.mediaResource != null) {
                    id = param.mediaResource.getId();
                }

                if (id > 0L) {
                    NotifyHub.getInstance().notifyProgress(from, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
