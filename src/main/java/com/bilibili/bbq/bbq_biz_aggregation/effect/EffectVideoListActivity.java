/*
 * Shows one effect: a collapsing header with its cover, name and hot degree, a two-column video
 * grid, and a button that opens capture with the effect. onExtrasRead takes effectId and
 * effectName from the intent, initContent wires the views and listeners, and initData asks
 * EffectPresenter for the first page and the effect detail. The presenter reports back through the
 * EffectListView methods, and pull-to-refresh and endless scrolling reload or append pages. The
 * button path may first download background music through the presenter, then either reuses a
 * cached material or downloads it behind a progress dialog before opening capture. The button is
 * disabled while this runs and is re-enabled when the path ends or on resume.
 */
package com.bilibili.bbq.bbq_biz_aggregation.effect;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.CollectionCardItem;
import app.common.DebouncedClickListener2;
import app.common.DownloadHost;
import app.common.DownloadTypes;
import app.common.EndlessScrollListener;
import app.common.MaterialDownloader;
import app.common.PageStatsProvider;
import app.common.PresenterCompatActivity;
import app.common.ToastUtils;
import app.common.ToolbarHelper;
import app.common.VideoEngine;
import app.common.WeakRefHolder;

import com.bilibili.bbq.baseui.widget.dialog.DownloadProgressDialog;
import com.bilibili.bbq.baseui.widget.refreshview.RefreshLayout;
import com.bilibili.bbq.bbq_biz_aggregation.effect.bean.EffectDetailInfo;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.image.ImageLoader;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EffectVideoListActivity extends PresenterCompatActivity
        implements PageStatsProvider, DownloadHost.DownloadResultListener, EffectVideoListContract.EffectListView {

    private EffectVideoAdapter adapter;
    private View footer;
    private RecyclerView recyclerView;
    private AppBarLayout appBar;
    private TextView toolbarTitle;
    private TextView effectTitle;
    private ImageView effectCover;
    private TextView effectHotTitle;
    private View toProductButton;
    private RefreshLayout refreshLayout;
    private EndlessScrollListener loadMoreListener;

    /**
     * Starts at -1; onExtrasRead replaces it with the intent extra, or 0 when missing, and 0
     * finishes the screen.
     */
    private long effectId = -1;
    private String effectName;
    /**
     * Tracks the state the footer is animating toward, so setFooterVisible can skip repeat
     * requests.
     */
    private boolean footerVisible = true;
    /**
     * Integer.MAX_VALUE marks that no app bar offset has been seen yet; afterwards it holds the
     * last offset, which is 0 or negative.
     */
    private int lastOffset = Integer.MAX_VALUE;
    /**
     * Distance the app bar can collapse before only the toolbar remains, measured once after the
     * first layout.
     */
    private float scrollRange;
    private ObjectAnimator fadeAnimator;

    private EffectDetailInfo effectDetail;
    /**
     * Holds only an id (set on each button tap) and is used by every fallback path that opens
     * capture without a downloaded material.
     */
    ItemListEntryBean entryBean = new ItemListEntryBean();
    private String musicPath;
    /**
     * Non-null only while a download dialog exists; its dismiss listener sets it back to null.
     */
    DownloadProgressDialog downloadDialog;

    @Override
    protected WeakRefHolder createPresenter() {
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_effect_list;
    }

    @Override
    protected void onExtrasRead(Bundle extras) {
        // A missing extra reads as 0, which closes the screen just below.
        effectId = getIntent().getLongExtra("effectID", 0);
        effectName = getIntent().getStringExtra("effectName");
        if (TextUtils.isEmpty(effectName)) {
            effectName = "";
        }
        if (effectId == 0) {
            finish();
        }
    }

    /**
     * Reads effectId, so it yields the intended id only if the extras were read before the
     * presenter is created.
     */
    protected EffectPresenter newPresenter(){
        return new EffectPresenter(this, effectId);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // true asks for a replacing load, so the first page fills the grid through setVideos.
        loadVideos(true);
        ((EffectPresenter) presenter).loadDetail();
    }

    @Override
    protected Toolbar createToolbar(){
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
                        // Sharing needs the detail from showEffectDetail; taps before it arrives
                        // do nothing.
                        if (effectDetail != null) {
                            shareEffect();
                        }
                    }
                })
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button can stay disabled after capture opens from a cached material, so coming back
        // to this screen makes it tappable again.
        if (toProductButton != null) {
            toProductButton.setClickable(true);
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        appBar = findViewById(R.id.app_bar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        stateLayout = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.list);
        footer = findViewById(R.id.footer);
        effectCover = findViewById(R.id.effect_cover);
        effectTitle = findViewById(R.id.effect_title);
        effectHotTitle = findViewById(R.id.effect_hot_title);
        refreshLayout = findViewById(R.id.refresh);
        toProductButton = findViewById(R.id.to_product);

        toolbarTitle.setSelected(true);
        effectTitle.setSelected(true);
        recyclerView.setPadding(0, 0, 0, 0);
        stateLayout.setOnRetryClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                loadVideos(true);
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // The list counts as scrollable upward whenever the app bar is not fully expanded, that
        // is, while its offset is below 0.
        refreshLayout.setCanScrollUpCallback(() -> canScrollUp());
        appBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so scrollRange is measured once; an app bar of 600 px
                // with a 150 px toolbar gives 450.
                appBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollRange = appBar.getHeight() - toolbar.getHeight();
            }
        });
        appBar.addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> onAppBarOffsetChanged(layout, verticalOffset));

        bindTitle();
        setupRecyclerView();

        toProductButton.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                boolean showInput = false;
                if (null != effectDetail && !TextUtils.isEmpty(effectDetail.downUrl)) {
                    showInput = true;
                }
                // The loaded detail's id is used only when it carries a download URL; otherwise
                // the id from the intent is used.
                entryBean.id = (int) (showInput ? effectDetail.id : effectId);
                if (showInput) {
                    // Without a version match the user gets a toast and capture opens with only
                    // the id.
                    if (effectDetail.matchVer) {
                        // Disabled so repeated taps do not start a second music or material load
                        // while this one runs.
                        toProductButton.setClickable(false);
                        // With music, the presenter loads it first; onMusicDownloaded then
                        // continues into startDownloadOrOpen, while onFallbackToEntry opens
                        // capture with only the id.
                        if (effectDetail.music != null) {
                            ((EffectPresenter) presenter).loadBgm(effectDetail.music);
                        } else {
                            startDownloadOrOpen();
                        }
                    } else {
                        ToastUtils.show(EffectVideoListActivity.this, "请升级到新版客户端使用哦", Toast.LENGTH_LONG);
                        CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
                    }
                } else {
                    CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
                }

                // The click event is sent on every tap, whichever branch ran above.
                new TrackEvent.Builder()
                        .setEventId("bbq.item.btn.enter-post.click")
                        .setType(EventType.EVENT_TYPE_CLICK)
                        .withArg5(effectId)
                        .build()
                        .send();
            }
        });
    }

    private boolean canScrollUp() {
        return lastOffset < 0;
    }

    // Fades the toolbar title with the collapse and shows the footer while the app bar expands
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title alpha follows the collapse: offset -225 with a range of 450 gives 0.5, fully
        // expanded gives 0, fully collapsed gives 1.
        if (lastOffset != Integer.MAX_VALUE) {
            toolbarTitle.setAlpha(-verticalOffset / scrollRange);
        }
        // A rising offset (expanding) shows the footer and a falling one hides it; the first
        // callback only records the offset, since nothing exceeds Integer.MAX_VALUE.
        if (verticalOffset > lastOffset) {
            setFooterVisible(true);
        } else if (verticalOffset < lastOffset && lastOffset != Integer.MAX_VALUE) {
            setFooterVisible(false);
        }
        lastOffset = verticalOffset;
    }

    /**
     * Receives the result of the material download started in startDownloadOrOpen; on failure or
     * cancel it falls back to capture with the id-only entry.
     */
    private DownloadTypes.DownloadObserver downloadCallback = new DownloadTypes.DownloadObserver() {
        @Override
        public void onSuccess(@NotNull String basePath) {
            if (null != downloadDialog) {
                downloadDialog.dismissAllowingStateLoss();
            }
            // A dialog cancelled mid-download is gone (its dismiss cleared the field): capture stays
            // closed and the button usable.
            if (null == downloadDialog || downloadDialog.isCancelled()) {
                toProductButton.setClickable(true);
                return;
            }

            // A new local entry, separate from the id-only field, carries the downloaded
            // material's base path and the detail's metadata into capture.
            ItemListEntryBean entryBean = new ItemListEntryBean();
            entryBean.id = (int) effectDetail.id;
            entryBean.name = effectDetail.name;
            entryBean.cover = effectDetail.coverUrl;
            entryBean.rank = effectDetail.rank;
            entryBean.downloadUrl = effectDetail.downUrl;
            entryBean.downloaded = true;
            entryBean.basePath = basePath;
            entryBean.setItemBean();

            if (effectDetail.music != null) {
                entryBean.musicBean = effectDetail.music;
                // musicPath is whatever onMusicDownloaded stored earlier.
                entryBean.musicBean.path = musicPath;
            }
            CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
            toProductButton.setClickable(true);
        }

        @Override
        public void onProgress(int progress) {
            if (null != downloadDialog) {
                downloadDialog.setProgress(progress);
            }
        }

        @Override
        public void onError(@NotNull String nativeMessage) {
            if (null != downloadDialog) {
                downloadDialog.dismissAllowingStateLoss();
            }
            CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
            toProductButton.setClickable(true);
        }

        @Override
        public void onCancel(@NotNull String nativeMessage) {
            if (null != downloadDialog) {
                downloadDialog.dismissAllowingStateLoss();
            }
            CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
            toProductButton.setClickable(true);
        }
    };

    @Override
    public void onMusicDownloaded(String musicPath) {
        // Kept so the music bean attached to the capture entry can point at the downloaded file.
        this.musicPath = musicPath;
        startDownloadOrOpen();
    }

    @Override
    public void onFallbackToEntry() {
        CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, entryBean);
        toProductButton.setClickable(true);
    }

    private void startDownloadOrOpen() {
        // A cached material for the same download URL skips the download entirely.
        ItemListEntryBean localEntry = MaterialDownloader.INSTANCE.findCachedItem(effectDetail.downUrl);

        if (null == localEntry) {
            // If the video engine cannot start, the button is re-enabled and capture is not
            // opened.
            if (!VideoEngine.initialize(this)) {
                toProductButton.setClickable(true);
                return;
            }

            toProductButton.setClickable(false);
            downloadDialog = new DownloadProgressDialog();
            downloadDialog.setLayoutResId(R.layout.bbq_view_effect_download_dialog);
            // Not cancelable by back or outside touch; the dialog's own cancel reaches onCancel
            // below, which dismisses it.
            downloadDialog.setCancelable(false);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(downloadDialog, "EffectDialog");
            // commitAllowingStateLoss lets the dialog be added even if the activity state was
            // already saved.
            ft.commitAllowingStateLoss();

            downloadDialog.setProgressListener(new DownloadProgressDialog.ProgressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCancel(DownloadProgressDialog dialog) {
                    dialog.dismissAllowingStateLoss();
                }
            });
            downloadDialog.setDismissListener(new DownloadProgressDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the field makes the download callbacks stop updating a dialog that
                    // is gone.
                    downloadDialog = null;
                }
            });

            // Progress and the final result arrive in downloadCallback.
            MaterialDownloader.INSTANCE.downloadWithConfig(effectDetail.downUrl, downloadCallback);
        } else {
            // The cached entry's metadata is overwritten with the current detail, and its music
            // bean is replaced even when the detail has none.
            localEntry.id = (int) effectDetail.id;
            localEntry.name = effectDetail.name;
            localEntry.cover = effectDetail.coverUrl;
            localEntry.rank = effectDetail.rank;
            localEntry.downloadUrl = effectDetail.downUrl;
            localEntry.downloaded = true;
            localEntry.musicBean = effectDetail.music;
            if (localEntry.musicBean != null) {
                localEntry.musicBean.path = musicPath;
            }
            // The button is not re-enabled on this path; onResume does it once the user returns.
            CaptureNavigator.openCaptureWithItem(EffectVideoListActivity.this, localEntry);
        }
    }

    @Override
    public void onLoadError(String msg) {
        refreshLayout.setRefreshing(false);
        loadMoreListener.markBusy();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
        }
        // Collapses the app bar at once, without animation.
        appBar.setExpanded(false, false);
        // The full error state replaces the grid only when nothing is shown yet; with videos on
        // screen the toast alone reports the failure.
        if (adapter == null || adapter.getItemCount() <= 0) {
            super.showError();
        }
    }

    @Override
    public void showEmptyState() {
        refreshLayout.setRefreshing(false);
        if (adapter == null || adapter.getItemCount() <= 0) {
            super.showEmptyState();
            // Replaces the second hint line of the shared empty layout with this screen's text.
            TextView emptyString = stateLayout.findViewById(R.id.empty_hint_2);
            emptyString.setText(R.string.bbq_view_state_layout_hint_empty);
        }
    }

    @Override
    public void onVideoListLoaded(boolean isRefresh, List<BBQVideoUrlBean.VideoData> videoDatas) {
        refreshLayout.setRefreshing(false);
        showEmpty();
        // A refresh replaces the list and expands the app bar; a later page is appended at the
        // end.
        if (isRefresh) {
            adapter.setVideos(videoDatas);
            appBar.setExpanded(true);
        } else {
            adapter.appendVideos(videoDatas);
        }
    }

    @Override
    public void scrollToPosition(int targetPosition) {
        // Out-of-range positions are ignored.
        if (adapter != null && targetPosition >= 0 && targetPosition < adapter.getItemCount()) {
            recyclerView.scrollToPosition(targetPosition);
        }
    }

    @Override
    public Rect getItemRect(BBQPageBean bbqPageBean) {
        // Finds the card by the page bean's origin mSvid; null comes back when the bean lacks it,
        // the video is not in the list, or its card is off screen.
        if (bbqPageBean != null && bbqPageBean.originParam != null) {
            int targetIndex = adapter.indexOfVideo(bbqPageBean.originParam.mSvid);
            return adapter.getItemRect(recyclerView, targetIndex);
        }
        return null;
    }

    @Override
    public void showEffectDetail(EffectDetailInfo result) {
        effectDetail = result;
        // An empty name hides the title view, including the name bindTitle put there from the
        // intent.
        if (!TextUtils.isEmpty(effectDetail.name)) {
            effectTitle.setText(effectDetail.name);
        } else {
            effectTitle.setVisibility(View.GONE);
        }
        String hotTitle = getResources().getString(R.string.bbq_effect_hot_degree)
                + CountFormatter.formatCount((int) effectDetail.hotDegree);
        effectHotTitle.setText(hotTitle);
        ImageLoader.getInstance().load(result.coverUrl, effectCover);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        if (loadMoreListener != null) {
            // Resetting the load-more listener lets paging start over after the refreshed first
            // page.
            loadMoreListener.reset();
        }
        // The reload runs 250 ms later on a handler for the calling thread, while the refresh
        // indicator is already showing.
        new Handler().postDelayed(() -> reload(), 250);
    }

    private void reload() {
        loadVideos(true);
    }

    private void loadVideos(boolean isReplace) {
        ((EffectPresenter) presenter).loadVideos(isReplace);
    }

    private void setupRecyclerView() {
        getResources().getDimensionPixelSize(R.dimen.decoration_opus_max);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Each load-more asks for a non-replacing page, which onVideoListLoaded appends.
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView view) {
                loadVideos(false);
            }
        };
        // Starts with an empty list; effectId goes into the adapter's tracking events.
        adapter = new EffectVideoAdapter(this, effectId, null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(new RecyclerScrollListener());
    }

    private void bindTitle() {
        effectTitle.setText(effectName);
        toolbarTitle.setText(effectName);
    }

    private void setFooterVisible(boolean visible) {
        // Requests matching the current target, or arriving while a fade runs, are dropped, not
        // queued; for example, a hide during a 200 ms show fade leaves the footer visible until
        // the next scroll event.
        if (footerVisible != visible) {
            if (fadeAnimator == null || !fadeAnimator.isRunning()) {
                footerVisible = visible;
                final float alpha = visible ? 1 : 0;
                fadeAnimator = ObjectAnimator.ofFloat(footer, View.ALPHA, alpha);
                fadeAnimator.setDuration(200);
                fadeAnimator.start();
            }
        }
    }

    @Override
    public String[] getArgs() {
        // The effect id is the only page argument reported for stats.
        return new String[]{String.valueOf(effectId)};
    }

    private void shareEffect() {
        // The share card is built from the loaded detail, which the toolbar click checks for
        // before calling here.
        CollectionCardItem effect = new CollectionCardItem(effectDetail.id, effectDetail.name, effectDetail.coverUrl);
        SharePanelLauncher.launch(new SharePanelConfig(this)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(effect))
                .applyReportData(effectDetail.id, effectDetail.name));
    }

    @Override
    public String getEventId() {
        return "bbq.item.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "item";
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    @Override
    protected boolean shouldUseLightStatusBar(){
        return true;
    }

    /**
     * Hides the footer while the list scrolls down and shows it when it scrolls up or stops; when
     * scrolling settles it shows again after 200 ms.
     */
    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                footer.postDelayed(() -> showFooter(), 200);
            }
        }

        private void showFooter() {
            setFooterVisible(true);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 counts as not scrolling down, so it shows the footer.
            if (dy > 0) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }
        }
    }
}
