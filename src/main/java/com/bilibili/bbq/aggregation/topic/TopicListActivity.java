/*
 * Shows one topic's videos as a two-column grid under a collapsing header, fetched page by page.
 * loadNextPage is the single loader for the first page, the retry button and endless scrolling;
 * the loading and hasMore flags gate it, and each page's last item supplies the cursor for the
 * next request. App bar offset changes and list scrolling both fade a footer in or out through
 * setFooterVisible.
 */
package com.bilibili.bbq.aggregation.topic;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import b.ActivityPageHost;
import app.common.BaseActivity;
import app.common.EndlessScrollListener;
import app.common.GridSpacingDecoration;
import b.ReportHelper;
import app.common.ToolbarHelper;
import b.TopicService;

import com.bilibili.bbq.aggregation.topic.bean.EndingTopic;
import com.bilibili.bbq.aggregation.topic.bean.TopicDetailBean;
import com.bilibili.bbq.editor.PermissionHelper;
import com.bilibili.bbq.helper.ActivityHelper;
import com.bilibili.bbq.jplayer.util.share.SharePanelConfig;
import com.bilibili.bbq.jplayer.util.share.ShareHelper;
import com.bilibili.bbq.search.bean.TopicResult;
import com.bilibili.bbq.web.bean.ShareBridgeBean;
import com.bilibili.okretro.ApiDataCallback;
import com.bilibili.qing.R;

public class TopicListActivity extends BaseActivity implements ActivityPageHost {

    private long topicId;
    /**
     * Pixels the app bar can collapse: its height minus the toolbar's, measured after the first
     * layout and used to scale the title's alpha.
     */
    private float collapseRange;
    /**
     * Paging cursor taken from the last loaded item; empty until the first page arrives, which is
     * how callbacks tell a first-page result from a later one.
     */
    private String cursor;

    private boolean hasMore = true;

    private boolean loading = false;
    private boolean footerVisible = true;
    /**
     * Last app bar offset seen; Integer.MAX_VALUE means none yet, so the first callback only
     * records the value.
     */
    private int lastOffset = Integer.MAX_VALUE;

    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private EndlessScrollListener loadMoreListener;
    private AppBarLayout appBarLayout;
    private ObjectAnimator footerAnimator;
    private View footerView;
    private View titleWrapper;
    private TextView titleView;

    private TopicResult.TopicInfo topicInfo;
    private String fromSource;

    /**
     * No "topic_id" extra is set here, so the id comes from topicInfo; a null topicInfo makes the
     * screen close.
     */
    public static Intent newIntent(Context context, TopicResult.TopicInfo topicInfo, String from) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("topicInfo", topicInfo);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    protected void readIntentExtras(Bundle savedInstanceState) {
        topicInfo = getIntent().getParcelableExtra("topicInfo");
        // An explicit "topic_id" extra wins over topicInfo.id; with neither, the default -1 makes
        // the check below finish the screen.
        topicId = getIntent().getLongExtra("topic_id",
                topicInfo == null ? -1 : topicInfo.id);
        if (topicId <= 0) {
            finish();
        }
        fromSource = getIntent().getStringExtra("from");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_topic_list;
    }

    @Override
    protected void loadContent(Bundle saveInstanceState) {
        loadNextPage();
    }

    @Override
    protected Toolbar buildToolbar() {
        return new ToolbarHelper.Builder(this)
                .setImmersive(true)
                .addClickListener(R.id.toolbar_back, view -> onBackPressed())
                .addClickListener(R.id.toolbar_share_icon, view -> {
                    // Sharing is ignored until topic info is known, either from the intent or from
                    // a loaded page.
                    if (topicInfo != null) {
                        shareTopic();
                    }
                })
                .build();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        appBarLayout = findViewById(R.id.app_bar);
        titleView = findViewById(R.id.toolbar_title);
        titleWrapper = findViewById(R.id.tool_bar_text_wrapper);
        stateLayout = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.list);
        footerView = findViewById(R.id.footer);

        stateLayout.setOnRetryClickListener((v) -> loadNextPage());
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The listener removes itself, so the range is taken from the first layout
                        // only.
                        collapseRange = appBarLayout.getHeight() - toolbar.getHeight();
                    }
                });
        // The offset is 0 when fully expanded and grows negative while collapsing, so the title
        // fades in; e.g. with a range of 300 px, i = -150 gives alpha 0.5.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, i) -> {
            if (lastOffset != Integer.MAX_VALUE) {
                titleWrapper.setAlpha(-i / collapseRange);
            }
            // A rising offset (header expanding) shows the footer and a falling one hides it; the
            // sentinel check keeps the first callback from hiding it.
            if (i > lastOffset) {
                setFooterVisible(true);
            } else if (i < lastOffset && lastOffset != Integer.MAX_VALUE) {
                setFooterVisible(false);
            }
            lastOffset = i;
        });
        View titleDesc = findViewById(R.id.desc_wrapper);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                titleDesc.getLayoutParams();
        // Pushes the description down by half the screen width, e.g. a top margin of 540 px on a
        // 1080 px wide screen.
        layoutParams.setMargins(0, ActivityHelper.getScreenWidth((Context) this) / 2, 0, 0);

        // Fills the header from intent data now, or shows the loading text until a page supplies
        // topic info.
        refreshTitle();
        setupRecycler();

        findViewById(R.id.to_product).setOnClickListener((v) -> {
            if (topicInfo != null && !TextUtils.isEmpty(topicInfo.name)) {
                // Opens the editor with the topic as a hashtag and a trailing space, e.g. "#cats "
                // for a topic named cats; a topic without a name does nothing.
                PermissionHelper.openEditor(this, String.format("#%s ", topicInfo.name));
                ReportHelper.reportPublishClick(topicInfo.id);
            }
        });
    }

    private void refreshTitle() {
        if (topicInfo != null) {
            ((TextView)findViewById(R.id.desc_title)).setText(topicInfo.name);
            ((TextView)findViewById(R.id.desc_content)).setText(topicInfo.description);
            titleView.setText(topicInfo.name);
        } else {
            ((TextView)findViewById(R.id.desc_title)).setText(getString(R.string.loading_topic));
        }
    }

    private void setupRecycler() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.decoration_opus);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // The ending marker spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Read on each layout pass through the adapter field, which is assigned below
                // before the list is laid out; every video takes one of the two columns.
                return adapter.getItems().get(position) instanceof EndingTopic ?
                        layoutManager.getSpanCount() : 1;
            }
        });
        loadMoreListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, RecyclerView view) {
                loadNextPage();
            }
        };
        adapter = new TopicAdapter(this, topicId, null);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.addOnScrollListener(new ScrollListener());
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacing, false));
    }

    private void loadNextPage() {
        // Calls made while a request is in flight, or after the last page, are dropped.
        if (!loading && hasMore) {
            loading = true;
            TopicService.loadTopicDetail(topicId, cursor, new ApiDataCallback<TopicDetailBean>() {
                @Override
                public void onDataSuccess(@Nullable TopicDetailBean result) {
                    // Results arriving after the screen starts closing are discarded without
                    // touching views.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    loading = false;
                    // An empty first page shows the empty state but still takes topic info so the
                    // header can show the name; hasMore stays true.
                    if (TextUtils.isEmpty(cursor) &&
                            (result == null || result.list == null ||
                                    result.list.isEmpty())) {
                        stateLayout.showEmpty();
                        ((TextView) stateLayout.findViewById(R.id.empty_hint_2))
                                .setText(R.string.find_nothing);
                        if (result != null && result.topicInfo != null) {
                            topicInfo = result.topicInfo;
                            refreshTitle();
                        }
                        return;
                    }
                    // An empty later page just stops paging; no ending marker is added in this
                    // case.
                    if (result == null || result.list == null || result.list.isEmpty()) {
                        hasMore = false;
                        return;
                    }
                    stateLayout.showContent();
                    adapter.addItems(result.list);
                    // Topic info from the intent is kept; a server copy is used only when none was
                    // passed.
                    if (topicInfo == null && result.topicInfo != null) {
                        topicInfo = result.topicInfo;
                        refreshTitle();
                    }
                    if (!result.hasMore) {
                        // The ending marker goes after the last page's items and fills a whole row
                        // through the span lookup.
                        adapter.addItem(new EndingTopic());
                    }
                    hasMore = result.hasMore;
                    // The checks above guarantee at least one item, so its cursor value seeds the
                    // next request.
                    cursor = result.list.get(result.list.size() - 1).mCursorValue;
                }

                @Override
                public void onError(Throwable error) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    loading = false;
                    // Tells the endless scroll listener the load failed. Only a failed first page
                    // shows the error screen with its retry; later failures leave the grid as is.
                    loadMoreListener.onLoadError();
                    if (TextUtils.isEmpty(cursor)) {
                        stateLayout.showError();
                    }
                }
            });
        }
    }

    @Override
    public boolean isStatEnabled() {
        return true;
    }

    @NonNull
    @Override
    public String getPageType() {
        return "topic";
    }

    @NonNull
    @Override
    public String getPageId() {
        return "bbq.topic.0.0.pv";
    }

    @Override
    public String[] getStatParams() {
        return new String[]{fromSource, String.valueOf(topicId)};
    }

    /**
     * Called only after the share click checks topicInfo for null. An empty description is
     * replaced by a fixed promotional line.
     */
    private void shareTopic() {
        ShareBridgeBean shareBridgeBean = new ShareBridgeBean();
        shareBridgeBean.title = topicInfo.name;
        String shareContent = TextUtils.isEmpty(topicInfo.description) ?
                "哇！精彩有趣的小视频都在这里呀~" :
                topicInfo.description;
        shareBridgeBean.content = shareContent;
        shareBridgeBean.pic = topicInfo.cover_url;
        shareBridgeBean.url = String.format("https://video-share.example/topic/?id=%s", topicId);
        ShareHelper.showSharePanel(new SharePanelConfig(this)
                .setShareCallback(new SharePanelConfig.ShareContentCallback(shareBridgeBean))
                .applyReportData(topicInfo.id, topicInfo.name));
    }

    private void setFooterVisible(boolean visible) {
        // A request is ignored when the footer already has that target state or a fade is still
        // running; it is dropped, not queued.
        if (footerVisible != visible && (footerAnimator == null || !footerAnimator.isRunning())) {
            footerVisible = visible;
            float endValue = visible ? 1f : 0f;
            footerAnimator = ObjectAnimator.ofFloat(footerView, View.ALPHA, endValue);
            footerAnimator.setDuration(200);
            footerAnimator.start();
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Scrolling toward later items (dy > 0) hides the footer; any other move, including dy
            // = 0, shows it.
            if (dy > 0) {
                setFooterVisible(false);
            } else {
                setFooterVisible(true);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // After scrolling stops, the footer is asked to reappear after 200 ms, the same
                // length as a fade, so a hide fade begun by the last scroll has normally ended.
                footerView.postDelayed(() -> setFooterVisible(true), 200);
            }
        }
    }
}
