/*
 * Shows one piece of music: a collapsing header with title, author and a spinning cover that plays
 * a preview; a two-column grid of videos using it, with refresh and endless paging; and an entry
 * that downloads the track and opens capture with it. The music id comes from the intent.
 * MusicPresenter loads the video pages, BGM download data and detail, and answers through the
 * MusicView methods. showMusicDetail copies the detail into musicInfo for later sharing and
 * capture. App bar offsets fade the title and, together with list scrolling, fade a footer in and
 * out; playback stops on pause and destroy.
 */
package com.bilibili.bbq.bbq_biz_aggregation.music;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.BasePresenter;
import app.common.DebouncedClickListener2;
import app.common.DownloadHost;
import app.common.BgmUtil;
import app.common.EndlessScrollListener;
import app.common.MusicCardItem;
import app.common.PageStatsProvider;
import app.common.PresenterCompatActivity;
import app.common.R;
import app.common.ToastUtils;
import app.common.ToolbarHelper;

import com.bilibili.bbq.baseui.widget.refreshview.RefreshLayout;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.BgmBean;
import com.bilibili.bbq.bbq_biz_aggregation.music.bean.MusicDetailInfo;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.DensityUtils;
import com.bilibili.lib.image.ImageLoader;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MusicVideoListActivity extends PresenterCompatActivity implements PageStatsProvider, DownloadHost.DownloadResultListener, MusicContract.MusicView {

    private AppBarLayout appBar;
    private TextView titleView;
    private RefreshLayout refreshLayout;
    private RecyclerView list;
    private View authorWrapper;
    private TextView authorView, musicTitle;
    private ImageView playIcon, cover;
    private View footer;
    private View authorSymbol;
    /**
     * Starts from the intent and is filled in by showMusicDetail; its muid keys the presenter, the
     * adapter and the tracking events.
     */
    private BBQVideoUrlBean.MusicInfo musicInfo;
    private MusicDetailInfo musicDetail;
    /**
     * Set only when a BGM response has at least one CDN URL, so playMusic can read cdns.get(0).
     */
    private BgmBean bgmBean;
    /**
     * Height the app bar can collapse by, measured once after the first layout; the title alpha is
     * the collapsed fraction of it.
     */
    private float scrollRange;
    private boolean footerVisible = true;
    /**
     * Integer.MAX_VALUE means no app bar offset has been seen yet; real offsets are zero or
     * negative.
     */
    private int lastOffset = Integer.MAX_VALUE;
    private ObjectAnimator footerAnimator;
    private EndlessScrollListener loadMoreListener;
    private MusicListAdapter adapter;
    private MusicPlayer player = new MusicPlayer();
    private boolean playing = false;
    private ObjectAnimator coverAnimator;

    @Override
    protected BasePresenter createPresenter() {
        return createMusicPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_music_list;
    }

    @Override
    protected void onExtrasRead(Bundle extras) {
        // Accepts either a full MusicInfo parcelable or just a numeric music_id. An id that is 0
        // or absent counts as missing, and with neither the activity finishes.
        musicInfo = getIntent().getParcelableExtra("musicInfo");
        if (musicInfo == null) {
            final long id = getIntent().getLongExtra("music_id", 0);
            if (id != 0) {
                musicInfo = new BBQVideoUrlBean.MusicInfo();
                musicInfo.muid = id;
            }
        }
        if (musicInfo == null) {
            finish();
        }
    }

    protected MusicPresenter createMusicPresenter() {
        return new MusicPresenter(this, musicInfo.muid);
    }

    @Override
    protected void initData(Bundle extras) {
        // Loads the first video page, the BGM download data and the music detail; each result
        // arrives through the MusicView callbacks below.
        super.initData(extras);
        loadData(true);
        ((MusicPresenter) presenter).loadBgm();
        ((MusicPresenter) presenter).loadMusicDetail();
    }

    @Override
    protected Toolbar createToolbar() {
        return new ToolbarHelper.Builder(this)
                .setHideNavigation(true)
                .addClickListener(R.id.toolbar_back, new DebouncedClickListener2() {
                    @Override
                    public void onSingleClick(View v) {
                        onBackPressed();
                    }
                })
                .addClickListener(R.id.toolbar_share_icon, new DebouncedClickListener2() {
                    @Override
                    public void onSingleClick(View v) {
                        // Sharing needs the loaded detail, so taps before showMusicDetail are
                        // ignored.
                        if (musicDetail != null) {
                            shareMusic();
                        }
                    }
                })
                .build();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        appBar = findViewById(R.id.app_bar);
        titleView = findViewById(R.id.toolbar_title);
        stateLayout = findViewById(R.id.status_view);
        list = findViewById(R.id.list);
        footer = findViewById(R.id.footer);
        cover = findViewById(R.id.music_cover);
        musicTitle = findViewById(R.id.music_title);
        authorView = findViewById(R.id.music_author);
        playIcon = findViewById(R.id.music_play_icon);
        authorWrapper = findViewById(R.id.author_wrapper);
        authorSymbol = findViewById(R.id.music_author_symbol);
        refreshLayout = findViewById(R.id.refresh);
        View musicCoverWrapper = findViewById(R.id.music_cover_wrapper);
        titleView.setSelected(true);
        musicTitle.setSelected(true);
        // Retry reloads from the first page.
        stateLayout.setOnRetryClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                loadData(true);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setCanScrollUpCallback(this::canScrollUp);
        authorWrapper.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                // Opens the author's jump URL with an ACTION_VIEW intent, only when the detail has
                // one.
                if (musicDetail != null && !TextUtils.isEmpty(musicDetail.jumpUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(musicDetail.jumpUrl));
                    startActivity(intent);
                }
            }
        });
        musicCoverWrapper.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                String status;
                // Toggles playback and tracks the new state as on or off together with the music
                // id.
                if (playing) {
                    stopMusic();
                    status = "off";
                } else {
                    playMusic();
                    status = "on";
                }
                new TrackEvent.Builder()
                        .setEventId("bbq.music.music-player.0.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(musicInfo.muid)
                        .withArg6(status)
                        .build()
                        .send();
            }
        });
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first so the range is measured only once. Example: an app bar of
                // 600 px and a toolbar of 150 px give a scrollRange of 450.
                appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollRange = appBar.getHeight() - toolbar.getHeight();
            }
        });
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onOffsetChanged);
        View descWrapper = findViewById(R.id.desc_wrapper);
        ((FrameLayout.LayoutParams) descWrapper.getLayoutParams()).setMargins(0, DensityUtils.getScreenWidth(this) / 2, 0, 0);
        bindMusicInfo();
        setupList();
        final View toProduct = findViewById(R.id.to_product);
        // Downloads the track to the BGM directory and opens capture with it; the click does
        // nothing until bgmBean supplies a non-empty first CDN URL.
        toProduct.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                if (musicInfo == null) {
                    return;
                }
                String bgmDir = BgmUtil.INSTANCE.getBgmDir().getAbsolutePath();
                String bgmName = BgmUtil.INSTANCE.getBgmFileName(musicInfo.name);
                String downloadUrl = "";
                // The size defaults to "0" and is replaced by the BGM size when one is given.
                String size = "0";
                if (bgmBean != null) {
                    if (bgmBean.cdns != null && bgmBean.cdns.size() > 0) {
                        String url = bgmBean.cdns.get(0);
                        if (!TextUtils.isEmpty(url)) {
                            downloadUrl = url;
                        }
                    }
                    if (!TextUtils.isEmpty(bgmBean.size)) {
                        size = bgmBean.size;
                    }
                }
                // Any empty piece aborts before the tracking event is sent, so only downloads that
                // start are tracked.
                if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(bgmDir)
                        || TextUtils.isEmpty(bgmName) || TextUtils.isEmpty(size)) {
                    return;
                }
                new TrackEvent.Builder().setEventId("bbq.music.btns.enter-post.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(musicInfo.muid)
                        .build().send();
                BgmUtil.INSTANCE.downloadBgm(MusicVideoListActivity.this, downloadUrl, bgmDir, bgmName,size, new BgmUtil.Callback() {
                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onSuccess(@NotNull File file) {
                        // Both completion callbacks build the same AudioRes from musicInfo with
                        // the downloaded file's path and open capture; toAudioRes returns null
                        // only when musicInfo is null.
                        AudioRes bgm = toAudioRes(musicInfo);
                        if (bgm != null) {
                            bgm.path = file.getAbsolutePath();
                        }
                        CaptureNavigator.openCaptureWithMusic(MusicVideoListActivity.this, bgm);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(@NotNull Throwable t) {

                    }

                    @Override
                    public void onFileReady(@NotNull File file) {
                        AudioRes bgm = toAudioRes(musicInfo);
                        if (bgm != null) {
                            bgm.path = file.getAbsolutePath();
                        }
                        CaptureNavigator.openCaptureWithMusic(MusicVideoListActivity.this, bgm);
                    }
                });
            }
        });
    }

    /**
     * True once the app bar has collapsed by any amount; false while it is fully expanded or
     * before the first offset callback.
     */
    private boolean canScrollUp() {
        return lastOffset < 0;
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: with a scrollRange of 450, an offset of -225 gives alpha 0.5 and -450 gives 1.
        // The first callback only records the offset, since the alpha step is skipped and neither
        // comparison with the sentinel passes.
        if (lastOffset != Integer.MAX_VALUE) {
            titleView.setAlpha(-verticalOffset / scrollRange);
        }
        // A rising offset (header expanding) shows the footer and a falling one (collapsing) hides
        // it; an equal offset changes nothing.
        if (verticalOffset > lastOffset) {
            setFooterVisible(true);
        } else if (verticalOffset < lastOffset && lastOffset != Integer.MAX_VALUE) {
            setFooterVisible(false);
        }
        lastOffset = verticalOffset;
    }

    /**
     * Maps the fields capture needs; the caller sets the path after the download.
     */
    private AudioRes toAudioRes(BBQVideoUrlBean.MusicInfo musicInfo) {
        if (musicInfo != null) {
            AudioRes audioRes = new AudioRes();
            audioRes.bgmId = musicInfo.muid;
            audioRes.name = musicInfo.name;
            audioRes.singer = musicInfo.singer;
            audioRes.cover = musicInfo.cover;
            audioRes.duration = musicInfo.duration;
            return audioRes;
        }
        return null;
    }

    @Override
    public void showError(String error) {
        // Stops the refresh spinner, calls markBusy on the load-more listener, toasts any message
        // and collapses the app bar without animation. The full error state is shown only when the
        // list has no items, so a failed next page keeps the loaded videos on screen.
        refreshLayout.setRefreshing(false);
        loadMoreListener.markBusy();
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(this, error, Toast.LENGTH_SHORT);
        }
        appBar.setExpanded(false, false);
        if (adapter == null || adapter.getItemCount() <= 0) {
            super.showError();
        }
    }

    @Override
    public void showEmptyState() {
        refreshLayout.setRefreshing(false);
        // The empty state, with its replaced second hint text, appears only when no videos are
        // loaded.
        if (adapter == null || adapter.getItemCount() <= 0) {
            super.showEmptyState();
            TextView hint = stateLayout.findViewById(R.id.empty_hint_2);
            hint.setText(R.string.bbq_view_state_layout_hint_empty);
        }
    }

    @Override
    public void showVideos(boolean clear, List<BBQVideoUrlBean.VideoData> rows) {
        refreshLayout.setRefreshing(false);
        showEmpty();
        // A clearing load replaces all items and expands the header; otherwise the page is
        // appended.
        if (clear) {
            adapter.setVideos(rows);
            appBar.setExpanded(true);
        } else {
            adapter.addVideos(rows);
        }
    }

    @Override
    public void scrollToPage(int position) {
        // Ignores positions outside the adapter, e.g. position 10 with 8 items.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            list.scrollToPosition(position);
        }
    }

    @Override
    public Rect getPageRect(BBQPageBean page) {
        // Finds the grid item whose svid matches the page and returns its rectangle in the window;
        // returns null when the page carries no originParam.
        if (page == null || page.originParam == null) {
            return null;
        }
        final int position = adapter.findPositionBySvid(page.originParam.mSvid);
        return adapter.getItemRectInWindow(list, position);
    }

    @Override
    public void showMusicDetail(MusicDetailInfo detailInfo) {
        this.musicDetail = detailInfo;
        if (detailInfo != null) {
            // Copies the detail into musicInfo, so the title, the share card and the AudioRes
            // built for capture use the loaded values.
            musicInfo.name = detailInfo.name;
            // authorId is parsed only when non-empty; a duration that fails to parse is logged and
            // leaves the previous duration.
            if (!TextUtils.isEmpty(detailInfo.authorId)) {
                musicInfo.authorId = Long.valueOf(detailInfo.authorId);
            }
            musicInfo.cover = detailInfo.coverUrl;
            try {
                musicInfo.duration = Long.valueOf(detailInfo.duration);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            musicInfo.singer = detailInfo.authorName;
            bindMusicInfo();
        }
        // Hides the whole author row when there is no author name; the arrow symbol shows only
        // when a jump URL exists, matching the author row's click handler.
        if (!TextUtils.isEmpty(detailInfo.authorName)) {
            authorView.setText(detailInfo.authorName);
        } else {
            authorWrapper.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(musicDetail.jumpUrl)) {
            authorSymbol.setVisibility(View.GONE);
        } else {
            authorSymbol.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().load(detailInfo.coverUrl, cover);
    }

    @Override
    public void showBgm(BgmBean bgmBean) {
        // A response without CDN URLs is dropped, leaving any earlier bgmBean in place.
        if (bgmBean.cdns != null && !bgmBean.cdns.isEmpty()) {
            this.bgmBean = bgmBean;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stopping here keeps the preview from playing while the screen is paused.
        super.onPause();
        stopMusic();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMusic();
    }

    @Override
    public void onRefresh() {
        // Resets paging on the load-more listener, then reloads the first page after 250 ms.
        refreshLayout.setRefreshing(true);
        if (loadMoreListener != null) {
            loadMoreListener.reset();
        }
        new Handler().postDelayed(this::reloadData, 250);
    }

    private void reloadData() {
        loadData(true);
    }

    private void loadData(boolean initial) {
        ((MusicPresenter) presenter).loadVideoList(initial);
    }

    private void setupList() {
        getResources().getDimensionPixelSize(R.dimen.decoration_opus);
        // Two-column vertical staggered grid; reaching the end of the list requests the next page
        // with loadData(false).
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {
                loadData(false);
            }
        };
        adapter = new MusicListAdapter(this, musicInfo.muid, null);
        list.setAdapter(adapter);
        list.setLayoutManager(layoutManager);
        list.addOnScrollListener(loadMoreListener);
        list.addOnScrollListener(new ScrollListener());
    }

    private void bindMusicInfo() {
        if (musicInfo != null) {
            musicTitle.setText(musicInfo.name);
            titleView.setText(musicInfo.name);
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // After scrolling stops, the footer reappears 200 ms later.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                footer.postDelayed(this::showFooter, 200);
            }
        }

        private void showFooter() {
            setFooterVisible(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling down (dy > 0) hides the footer; scrolling up, or no vertical movement,
            // shows it.
            if (dy > 0) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }
        }
    }

    private void setFooterVisible(boolean visible) {
        // Runs a 200 ms alpha fade only when the state changes. A request made while a fade is
        // running is dropped, not queued, and footerVisible keeps its old value.
        if (footerVisible != visible) {
            if (footerAnimator != null && footerAnimator.isRunning()) {
                return;
            }
            footerVisible = visible;
            footerAnimator = ObjectAnimator.ofFloat(footer, View.ALPHA, visible ? 1.0f : 0.0f);
            footerAnimator.setDuration(200);
            footerAnimator.start();
        }
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    @Override
    public String getEventId() {
        return "bbq.music.0.0.pv";
    }


    @Override
    public String getPageName() {
        return "music";
    }


    @Override
    public String[] getArgs() {
        // The tracking argument is the music id, or 0 when musicInfo is null.
        return new String[]{String.valueOf(musicInfo != null ? musicInfo.muid : 0L)};
    }

    private void shareMusic() {
        final MusicCardItem item = new MusicCardItem(musicDetail.muid, musicDetail.name, musicDetail.authorName, musicDetail.coverUrl);
        SharePanelLauncher.launch(
                new SharePanelConfig(this)
                        .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(item))
                        .applyReportData(musicDetail.muid, musicDetail.name)
        );
    }

    private void setCoverSpinning(boolean spinning) {
        // Created once: one full turn every 30 s, repeating without end; stopping cancels it.
        if (coverAnimator == null) {
            coverAnimator = ObjectAnimator.ofFloat(cover, View.ROTATION, 360.0f);
            coverAnimator.setRepeatMode(ValueAnimator.RESTART);
            coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
            coverAnimator.setDuration(30 * 1000);
        }
        if (spinning) {
            coverAnimator.start();
        } else {
            coverAnimator.cancel();
        }
    }

    private void playMusic() {
        // Without a BGM there is nothing to play; otherwise it streams the first CDN URL, shows
        // the pause icon and spins the cover.
        if (bgmBean == null) {
            return;
        }
        player.play(this, Uri.parse(bgmBean.cdns.get(0)));
        playIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bbq_ic_cd_pause));
        setCoverSpinning(true);
        playing = true;
    }

    private void stopMusic() {
        // Does nothing when no BGM was loaded, since playMusic cannot have started playback in
        // that case.
        if (bgmBean == null) {
            return;
        }
        player.stop();
        playIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bbq_ic_cd_play));
        setCoverSpinning(false);
        playing = false;
    }
}
