/*
 * Shows one topic's header and a two-column staggered grid of its videos, loads pages by cursor,
 * and links the grid with the full-screen player. Topic info comes from the intent and is replaced
 * by whatever topic info each response carries. loadTopicVideos is the single entry point for the
 * first load, retries, scroll-triggered pages and pages the player pulls, and the loading and
 * hasMore flags keep those calls from overlapping or going past the end. The player is linked
 * through FragmentPageCache under the adapter's invoker id: a data source it can pull from, and a
 * callback that scrolls the grid and reports card bounds. Both are removed in onDestroy.
 */
package com.bilibili.bbq.bbq_biz_aggregation.topic;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.CachedDataListSource;
import app.common.DebouncedClickListener2;
import app.common.EndlessScrollListener;
import app.common.FeedDataSource;
import app.common.FragmentPageCache;
import app.common.PageStatsProvider;
import app.common.StateActivity;
import app.common.TopicApiClient;
import app.common.TopicCardItem;
import app.common.ToolbarHelper;
import app.common.VideoResourceUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.EndingTopic;
import com.bilibili.bbq.bbq_biz_aggregation.topic.bean.TopicDetailBean;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.bean.BBQVideoUrlBean;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import app.common.StatusBarUtils;
import app.common.ApiCallback;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class TopicListActivity extends StateActivity implements PageStatsProvider {

    private RecyclerView recyclerView;


    /**
     * Holds the cursor value of the last item in the latest page. While it is empty, no page has
     * loaded yet, which decides how empty and error results are shown.
     */
    private String cursor;
    /**
     * Turns false once a response says there is no more, or a later page comes back empty; after
     * that every load call returns at once.
     */
    private boolean hasMore = true;
    /**
     * Set before a request and cleared in either callback, so scroll and player pulls cannot start
     * a second request.
     */
    private boolean loading = false;
    private EndlessScrollListener loadMoreListener;
    private TopicAdapter adapter;
    private long topicId;
    private TopicDetailBean.TopicInfo topicInfo;
    private AppBarLayout appBarLayout;
    /**
     * Holds the target state of the last fade, not the current alpha of the footer view.
     */
    private boolean footerVisible = true;
    private View footer;
    /**
     * App bar height minus toolbar height, measured once after layout and used to fade the toolbar
     * text.
     */
    private float toolbarScrollRange;
    private TextView toolbarTitle;
    private View toolbarTextWrapper;

    private String sourceFrom;

    /**
     * The info string is parsed from JSON into a TopicInfo. The Parcelable cast means the parsed
     * object must be Parcelable at runtime.
     */
    public static Intent newIntent(Context context, String info, String from) {
        Intent intent = new Intent(context, TopicListActivity.class);
        TopicDetailBean.TopicInfo topicInfo = JSON.parseObject(info, TopicDetailBean.TopicInfo.class);
        intent.putExtra("topicInfo", (Parcelable) topicInfo);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_topic_list;
    }

    @Override
    protected void onExtrasRead(Bundle extras) {
        topicInfo = getIntent().getParcelableExtra("topicInfo");
        // A topic_id extra takes priority, then the parsed info's id, then -1. Any id of 0 or
        // below finishes the activity.
        topicId = getIntent().getLongExtra("topic_id", topicInfo == null ? -1 : topicInfo.id);
        if (topicId <= 0) {
            finish();
        }
        sourceFrom = getIntent().getStringExtra("from");
    }

    @Override
    protected void initData(Bundle extras) {
        loadTopicVideos();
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
                        // Sharing needs the topic's name and cover, so the click does nothing
                        // until info is known.
                        if (null != topicInfo) {
                            share();
                        }
                    }
                })
                .build();
    }

    @Override
    protected void initContent(Bundle extras) {
        super.initContent(extras);
        appBarLayout = findViewById(R.id.app_bar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTextWrapper = findViewById(R.id.tool_bar_text_wrapper);
        stateLayout = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.list);
        footer = findViewById(R.id.footer);

        stateLayout.setOnRetryClickListener(v -> onRetryClick(v));

        // The listener removes itself on its first call, so the range is computed once, after real
        // sizes exist. A 600 px bar with a 150 px toolbar gives 450.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                toolbarScrollRange = appBarLayout.getHeight() - toolbar.getHeight();
            }
        });
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> onOffsetChanged(appBarLayout, offset));
        // Pushes the description block down by half the status bar height.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.desc_wrapper).getLayoutParams();
        layoutParams.setMargins(0, StatusBarUtils.getStatusBarHeight(this) / 2, 0, 0);
        // The header is bound first. setupRecyclerView must run before registerTrackingListeners,
        // which reads the adapter's invoker id.
        bindTopicInfo();
        setupRecyclerView();
        findViewById(R.id.to_product).setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                if (topicInfo == null || TextUtils.isEmpty(topicInfo.name)) {
                    return;
                }
                // A topic named cats gives the tag "#cats " with its trailing space, ready for
                // more text to follow.
                String tag = String.format("#%s ", topicInfo.name);

                CaptureNavigator.openCaptureWithTopic(TopicListActivity.this, tag, topicInfo.id);
            }
        });
        registerTrackingListeners();
    }

    private void onRetryClick(View v) {
        loadTopicVideos();
    }

    /**
     * Integer.MAX_VALUE means no offset has arrived yet. The first callback only records the
     * offset and changes no alpha or footer state.
     */
    private int lastOffset = Integer.MAX_VALUE;

    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (lastOffset != Integer.MAX_VALUE) {
            // The offset is 0 when the bar is expanded and grows negative as it collapses, so -225
            // over a 450 range gives alpha 0.5, and full collapse gives 1.
            float alpha = (float) -offset / toolbarScrollRange;
            toolbarTextWrapper.setAlpha(alpha);
        }

        // A rising offset means the header is expanding again, which shows the footer. A falling
        // offset hides it.
        if (offset > lastOffset) {
            setFooterVisible(true);
        } else if (offset < lastOffset && lastOffset != Integer.MAX_VALUE) {
            setFooterVisible(false);
        }

        lastOffset = offset;
    }

    private void bindTopicInfo() {
        // With no info yet, only a loading title is shown; the header is bound again when a
        // response brings topic info.
        if (null != topicInfo) {
            ((TextView) findViewById(R.id.desc_title)).setText(topicInfo.name);
            ((TextView) findViewById(R.id.desc_content)).setText(topicInfo.description);
            View llJump = findViewById(R.id.ll_jump);
            // The jump row shows only for a non-empty URL. resolveActivity skips the start when no
            // app handles the URI, and parse errors are caught.
            if (!TextUtils.isEmpty(topicInfo.jumpUrl)) {
                llJump.setOnClickListener(new DebouncedClickListener2() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(topicInfo.jumpUrl));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                llJump.setVisibility(View.VISIBLE);
            } else {
                // Clearing the listener matters on rebinds, where a newer topic info may have lost
                // its URL.
                llJump.setOnClickListener(null);
                llJump.setVisibility(View.GONE);
            }
            toolbarTitle.setText(topicInfo.name);
        } else {
            ((TextView) findViewById(R.id.desc_title)).setText(getString(R.string.loading_topic));
        }

    }

    private void setupRecyclerView() {

        getResources().getDimensionPixelSize(R.dimen.decoration_opus);

        // Two spans, matching the adapter's half-screen cover width.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // The endless listener may call this more than once near the end; the guard in
        // loadTopicVideos turns extra calls into no-ops.
        loadMoreListener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView view) {
                loadTopicVideos();
            }
        };
        // A null list makes the adapter start from its own empty list, which each loaded page then
        // grows.
        adapter = new TopicAdapter(this, topicId, null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(new ScrollListener());
        recyclerView.setBackgroundColor(Color.WHITE);
    }

    private void loadTopicVideos() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        TopicApiClient.loadTopicDetail(topicId, cursor, new ApiCallback<TopicDetailBean>() {
            @Override
            public void onDataSuccess(TopicDetailBean topicDetailBean) {
                onDataLoaded(topicDetailBean);
            }

            public void onDataLoaded(TopicDetailBean topicDetailBean) {

                // Responses arriving after the activity closes are dropped before they touch any
                // views.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                loading = false;
                // An empty result on the first page shows the empty state but still binds any
                // topic info it carries. A waiting player pull gets an empty list.
                if (TextUtils.isEmpty(cursor) && (topicDetailBean == null || topicDetailBean.list == null || topicDetailBean.list.isEmpty())) {
                    //EMPTY VIEW SHOW
                    stateLayout.showEmpty();
                    TextView textView2 = stateLayout.findViewById(R.id.empty_hint_2);
                    textView2.setText(R.string.find_nothing);
                    if (null != topicDetailBean && null != topicDetailBean.topicInfo) {
                        topicInfo = topicDetailBean.topicInfo;
                        bindTopicInfo();
                    }
                    if (dataCallback != null) {
                        dataCallback.onSuccess(new ArrayList<>());
                    }
                    return;
                }
                // An empty later page ends paging, and any waiting player pull gets an empty list.
                if (topicDetailBean == null || topicDetailBean.list == null || topicDetailBean.list.isEmpty()) {
                    hasMore = false;
                    if (dataCallback != null) {
                        dataCallback.onSuccess(new ArrayList<>());
                    }
                    return;
                }
                // Re-expands the header when the state layout reports a status other than 0; the
                // first-page error path collapses it.
                if (stateLayout.getViewStatus() != 0) {
                    appBarLayout.setExpanded(true);
                }
                stateLayout.initContent();
                // Items are added before the sentinel, so the closing row always sits after every
                // video.
                adapter.addItems(topicDetailBean.list);
                if (null != topicDetailBean.topicInfo) {
                    topicInfo = topicDetailBean.topicInfo;
                    bindTopicInfo();
                }
                if (!topicDetailBean.hasMore) {
                    adapter.addItem(new EndingTopic());
                }
                hasMore = topicDetailBean.hasMore;
                // The next request continues from the last item of this page, e.g. item 19's
                // cursor value for a page of 20.
                cursor = topicDetailBean.list.get(topicDetailBean.list.size() - 1).mCursorValue;

                // A player pull receives only this page, converted to pages in the same order, and
                // the callback stays set for later pulls.
                if (dataCallback != null) {
                    List<BBQPageBean> pageBeans = new ArrayList<>();
                    for (BBQVideoUrlBean.VideoData data : topicDetailBean.list) {
                        pageBeans.add(VideoResourceUtils.toPageBean(data));
                    }
                    dataCallback.onSuccess(pageBeans);
                }
            }

            @Override
            public void onError(Throwable t) {

                if (isDestroyed() || isFinishing()) {
                    return;
                }

                loading = false;
                loadMoreListener.markBusy();


                // Only a first-page failure collapses the header and replaces the screen with the
                // error state; later failures keep the videos already shown.
                if (TextUtils.isEmpty(cursor)) {
                    appBarLayout.setExpanded(false, false);

                    stateLayout.showError();
                }

                if (errorCallback != null) {
                    errorCallback.onError(t);
                }
                // Both callbacks are cleared after an error, so the failure is reported once; the
                // next player pull sets them again.
                dataCallback = null;
                errorCallback = null;
            }

        });
    }

    @Override
    public String[] getArgs() {
        // Page stats get the source and the topic id, in that order.
        return new String[]{sourceFrom, String.valueOf(topicId)};
    }

    /**
     * Hides the footer while the list moves toward its end (dy > 0), shows it for other scroll
     * steps, and shows it again 200 ms after scrolling stops.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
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

            if (dy > 0) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }
        }
    }

    private void share() {
        // Callers check topicInfo for null first; the card takes its name, description and cover
        // URL from that info.
        TopicCardItem cardItem = new TopicCardItem(topicId, topicInfo.name, topicInfo.description, topicInfo.cover_url);
        SharePanelLauncher.launch(new SharePanelConfig(this)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(cardItem))
                .applyReportData(topicInfo.id, topicInfo.name));
    }

    private ObjectAnimator alphaAnimator;

    private void setFooterVisible(boolean visible) {
        // A request for the current state, or one made while a fade is still running, is dropped.
        // footerVisible changes only when a new fade starts.
        if (footerVisible != visible && (null == alphaAnimator || !alphaAnimator.isRunning())) {
            footerVisible = visible;
            float finalAlpha = visible ? 1 : 0;
            alphaAnimator = ObjectAnimator.ofFloat(footer, View.ALPHA, finalAlpha);
            alphaAnimator.setDuration(200);
            alphaAnimator.start();
        }
    }

    private void registerTrackingListeners() {
        // Lets the player pull more pages: the callbacks are stored in fields that the load
        // callbacks read, then the normal guarded load runs.
        FragmentPageCache.getInstance().setInteractive(adapter.getInvokerId(), new CachedDataListSource(new InvokerDataListParam(128, adapter.getInvokerId())) {
            @Override
            public void loadFromSource(FeedDataSource.SuccessCallback callback, FeedDataSource.ErrorCallback errorCallback) {
                dataCallback = callback;
                TopicListActivity.this.errorCallback = errorCallback;
                loadTopicVideos();
            }
        });
        FragmentPageCache.getInstance().addCallback(adapter.getInvokerId(), new FragmentPageCache.PageCallback() {
            @Override
            public void onPageSelected(int currentIndex, BBQPageBean focusedPage) {
                BLog.e("xxx", "onPositionChanged");
                // Keeps the grid in step with the player by scrolling to its current index, after
                // checking that index against the item count.
                if (adapter != null && currentIndex >= 0 && currentIndex < adapter.getItemCount()) {
                    recyclerView.scrollToPosition(currentIndex);
                }
            }

            @Override
            public void onPageUpdated(int currentIndex, BBQPageBean focusedPage) {
                BLog.e("xxx", "onDataChanged");
            }

            @Override
            public boolean consumePageRect(BBQPageBean page, Rect viewRect) {
                BLog.e("xxx", "calcViewLocation");
                // Matches the page by svid against visible cards and writes the window bounds of
                // the matching card into viewRect.
                long svid = page.originParam.mSvid;
                if (recyclerView != null) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.getChildCount() > 0) {
                        // One slot per span. The smallest first and largest last positions give
                        // the whole visible range, e.g. firsts {4,5} and lasts {11,10} give 4 to
                        // 11.
                        int firstVisible[] = new int[2];

                        int lastVisible[] = new int[2];
                        layoutManager.findFirstVisibleItemPositions(firstVisible);
                        layoutManager.findLastVisibleItemPositions(lastVisible);
                        int firstPos = Math.min(firstVisible[0], firstVisible[1]);
                        int lastPos = Math.max(lastVisible[0], lastVisible[1]);
                        // A span with no visible item reports -1, so both spans must report
                        // positions before the range is scanned.
                        if (firstPos > -1 && lastPos > -1) {
                            // report the window bounds of the visible card showing this video
                            for (int i = firstPos; i <= lastPos; i++) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                if (holder instanceof VideoViewHolder) {
                                    VideoViewHolder viewHolder = (VideoViewHolder) holder;
                                    BBQVideoUrlBean.VideoData data = adapter.getVideos().get(i);
                                    if (data.mSvid == svid) {

                                        int[] locs = new int[2];
                                        viewHolder.itemView.getLocationInWindow(locs);
                                        viewRect.left = locs[0];
                                        viewRect.top = locs[1];
                                        viewRect.right = viewRect.left + viewHolder.itemView.getWidth();
                                        viewRect.bottom = viewRect.top + viewHolder.itemView.getHeight();
                                        return true;
                                    }
                                }
                            }
                            return true;
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance's data source and page callbacks from the shared cache, keyed by
        // the same invoker id used to register them.
        unregisterListeners();
    }

    private void unregisterListeners() {
        if (adapter != null) {
            FragmentPageCache.getInstance().removeInteractive(adapter.getInvokerId());
            FragmentPageCache.getInstance().removeCallbacks(adapter.getInvokerId());
        }
    }

    @Override
    public String getEventId() {
        return "bbq.topic.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "topic";
    }

    @Override
    public boolean isTrack() {
        return true;
    }

    @Override
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    /**
     * Set by the player's data source when it pulls pages, and read by the load callbacks; null
     * when no pull is waiting.
     */
    private FeedDataSource.SuccessCallback dataCallback = null;
    private FeedDataSource.ErrorCallback errorCallback = null;
}
