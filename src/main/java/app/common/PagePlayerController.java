/*
 * Keeps a pager of players in step with a VideoPlaylist: for a page index it finds the page bean
 * and fragment of that page and its two neighbours and hands them to a PlayerAdapter as three
 * slots. showPage reports playback of the outgoing player and records the new position;
 * switchViewContent then either retries through refreshTask every 50 until the current fragment
 * has a video view, or updates the pages and, on a later posted turn, starts playback if no ready
 * player existed before. Player events are relayed by svid to the matching fragment's
 * PanelCallback, and progress to the playlist's current fragment and the PlayerControl.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.player.adapter.ControllerAdapter;
import com.bilibili.bbq.jplayer.player.adapter.Page;
import com.bilibili.bbq.jplayer.player.adapter.PlayerAdapter;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.video.PanelCallback;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;

public class PagePlayerController extends PagePlayerAdapter implements PageController {
    private int type;
    private Context context;
    private String currentPageKey;
    private InvokerParam param;
    /**
     * Index last shown, -1 when none, so seekTo to any index goes ahead.
     */
    private int currentPosition = -1;
    private PlayerControl listener;
    private Bundle bundle;
    private PlaybackOptions config;
    private VideoPlaylist pageList;
    /**
     * True from updatePages until the posted onSwitchDone; progress is not passed to the fragment
     * meanwhile.
     */
    private boolean switching = false;
    private PlayerAdapter adapter;
    /**
     * Retry task; start() re-reads the playlist's current index, so a retry follows whichever page
     * is current by then.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    public PagePlayerController(Context context, Bundle bundle, InvokerParam param, VideoPlaylist pageList, PlayerControl listener, PlaybackOptions config) {
        this(context, bundle, param, pageList, listener, null, config);
    }

    public PagePlayerController(Context context, Bundle bundle, InvokerParam param, VideoPlaylist pageList, PlayerControl listener, Page[] pages, PlaybackOptions config) {
        this.context = context;
        this.bundle = bundle;
        this.pageList = pageList;
        this.listener = listener;
        this.param = param;
        this.type = param.type;
        this.config = config;
        if (this.config == null) {
            this.config = new PlaybackOptions();
        }
        // The adapter must exist before start(), since showPage uses it at once.
        this.adapter = ControllerAdapter.Companion.create(context, this.config, this, pages);
        start();
    }

    public static Page[] createPlayers(Context context, PlaybackOptions config, PagePlayerView view) {
        // The page count comes from the config; with one page the given view is the only page,
        // otherwise it takes the middle slot 1 and new PagePlayerViews fill slots 0 and 2.
        Page[] pages = new Page[ControllerAdapter.Companion.getPageCount(config)];
        if (pages.length == 1) {
            pages[0] = new Page(view);
        } else {
            for (int i = 0; i < 3; i++) {
                if (i == 1) {
                    pages[i] = new Page(view);
                } else {
                    pages[i] = new Page(new PagePlayerView(context, config));
                }
            }
        }
        return pages;
    }

    @Override
    public void seekTo(int position) {
        Log.d("BBQPagePlayerController", "onPageSelected==position:" + position);
        // The index already shown is ignored, so repeated page-selected events don't rebuild the
        // pages.
        if (position == this.currentPosition) {
            return;
        }
        showPage(position);
    }

    @Override
    public void start() {
        VideoPlaylist pageList = this.pageList;
        if (pageList != null) {
            showPage(pageList.getCurrentPageIndex());
        }
    }

    synchronized private void showPage(int index) {
        if (this.pageList == null || index < 0) {
            return;
        }
        BBQPageBean pageBean = this.pageList.getPageBean(index);
        String viewPageKey = pageBean == null ? "" : pageBean.originParam.getViewPageKey();
        SingleVideoFragment videoByKey = this.pageList.getVideoByKey(viewPageKey);
        BBQPageBean firstNeighbourBean = this.pageList.getPageBean(index - 1);
        BBQPageBean secondNeighbourBean = this.pageList.getPageBean(index + 1);
        String previousPageKey = firstNeighbourBean == null ? "" : firstNeighbourBean.originParam.getViewPageKey();
        String nextPageKey = secondNeighbourBean == null ? "" : secondNeighbourBean.originParam.getViewPageKey();
        SingleVideoFragment firstNeighbourVideo = this.pageList.getVideoByKey(previousPageKey);
        SingleVideoFragment secondNeighbourVideo = this.pageList.getVideoByKey(nextPageKey);
        // put the neighbour that already has a player into the first slot
        if (!this.adapter.isPlayerAttached(firstNeighbourVideo) && this.adapter.isPlayerAttached(secondNeighbourVideo)) {
            // Example: at index 5, if page 4's fragment has no player but page 6's has one, page 6
            // moves to slot 0 and page 4 to slot 2.
            BBQPageBean tempBean = secondNeighbourBean;
            secondNeighbourBean = firstNeighbourBean;
            firstNeighbourBean = tempBean;
            SingleVideoFragment tempVideo = secondNeighbourVideo;
            secondNeighbourVideo = firstNeighbourVideo;
            firstNeighbourVideo = tempVideo;
        }
        try {
            // The outgoing player's page is reported with this controller's type and 2 only if it
            // has a play URL; failures here are swallowed so the switch still happens.
            PagePlayerView current = getCurrent();
            if (current != null) {
                BBQPageBean currentBBQPageBean = current.getCurrentBBQPageBean();
                if (currentBBQPageBean != null && VideoResourceUtils.hasPlayUrl(currentBBQPageBean.videoParam)) {
                    StatsAdapter statsAdapter = null;
                    try {
                        statsAdapter = current.getMediaContext().getPlayer().getReportAdapter();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PlaybackStatsReporter.getInstance().reportPlayback(currentBBQPageBean, statsAdapter, getType(), 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Key and position are set before switchViewContent, which may reset the position to -1.
        this.currentPageKey = viewPageKey;
        this.currentPosition = index;
        switchViewContent(new SingleVideoFragment[]{firstNeighbourVideo, videoByKey, secondNeighbourVideo}, new BBQPageBean[]{firstNeighbourBean, pageBean, secondNeighbourBean});
    }

    synchronized private void switchViewContent(SingleVideoFragment[] videoViews, BBQPageBean[] pageBeans) {
        if (videoViews == null || pageBeans == null || videoViews[1] == null) {
            // Without a current fragment the position is cleared, so a later seekTo to the same
            // index is tried again.
            this.currentPosition = -1;
        } else if (videoViews[1].getVideoView() == null) {
            // Cancel before posting keeps at most one pending retry.
            ForegroundTracker.cancel(this.refreshTask);
            ForegroundTracker.postDelayed(this.refreshTask, 50L);
            Log.i("BBQPagePlayerController", "switchViewContent waiting....");
        } else {
            // Taken before updatePages, which may already give the adapter a current player.
            final boolean noPlayerBefore = getCurrent() == null;
            this.listener.setVideoList(videoViews);
            this.switching = true;
            this.adapter.updatePages(videoViews, pageBeans);
            // Posted, so switching stays true for the rest of this turn.
            ForegroundTracker.post(() -> {
                onSwitchDone(noPlayerBefore);
            });
        }
    }

    private void onSwitchDone(boolean noPlayerBefore) {
        this.switching = false;
        if (noPlayerBefore) {
            // Playback is started here only when no ready player existed before the switch.
            this.listener.startPlayback();
        }
    }

    @Override
    public void pause(int flag) {
        // Passes flag on to the current player's pause; nothing happens when there is no ready
        // player.
        PagePlayerView current = getCurrent();
        if (current != null) {
            current.pause(flag);
        }
    }

    @Override
    public void setMode(int i) {
        PagePlayerView current = getCurrent();
        if (current != null) {
            // i is passed as the flag to play, which clears it and starts only if no other pause
            // flag remains.
            current.play(i);
        }
    }

    @Override
    public void notifyPageEnd() {
        if (this.listener != null) {
            this.listener.stopPlayback();
        }
    }

    @Override
    public void onPlayProgress(long position, int status, long totalSec, long totalLength) {
        try {
            if (this.pageList != null) {
                SingleVideoFragment currentVideo = this.pageList.getCurrentVideo();
                if (currentVideo != null && !this.switching) {
                    currentVideo.updatePlayerProgress(status, position, totalSec, totalLength);
                }
            }
            if (this.listener != null) {
                this.listener.updateProgress(position, status, totalSec, totalLength);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canHandle(Object tag) {
        return this.adapter.isPlayerTag(tag);
    }

    @Override
    public boolean isFinished(Object tag) {
        return this.listener == null || this.listener.isPlaying();
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public void onVideoStart(long svid) {
        PanelCallback findFragment = this.adapter.getFragmentBySvid(svid);
        if (findFragment != null) {
            findFragment.onShow();
        }
    }

    @Override
    public void onVideoPause(long svid) {
        super.onVideoPause(svid);
        PanelCallback findFragment = this.adapter.getFragmentBySvid(svid);
        if (findFragment != null) {
            findFragment.onPause();
        }
    }

    @Override
    public void onVideoStop(long svid) {
        PanelCallback findFragment = this.adapter.getFragmentBySvid(svid);
        if (findFragment != null) {
            findFragment.onHide();
        }
    }

    @Override
    public void onVideoEnd(long svid) {
        PanelCallback findFragment = this.adapter.getFragmentBySvid(svid);
        if (findFragment != null) {
            findFragment.onResume();
        }
    }

    @Override
    public PagePlayerView getCurrent() {
        PagePlayerView currentPlayer = this.adapter.getCurrentPlayer();
        // Null unless the adapter's player exists and passes updateTag() and isReady(), in which
        // case pause and setMode do nothing.
        if (currentPlayer == null || !currentPlayer.updateTag() || !currentPlayer.isReady()) {
            return null;
        }
        return currentPlayer;
    }

    @Override
    public PagePlayerView getPlayerBySvid(long svid) {
        return this.adapter.getPlayerBySvid(svid);
    }

    @Override
    public PagePlayerView getNext() {
        // Returns the player the adapter detaches from its current slot.
        return this.adapter.detachCurrentPlayer();
    }

    @Override
    public void stop() {
        // The pending retry is cancelled first so it cannot call start() after the adapter is
        // released.
        ForegroundTracker.cancel(this.refreshTask);
        this.adapter.release();
    }
}
