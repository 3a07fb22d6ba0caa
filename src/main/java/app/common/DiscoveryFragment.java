/*
 * Shows the discovery feed in a pull-to-refresh list: an optional banner followed by topic items,
 * loaded page by page through a DiscoveryPresenter. onViewReady either loads the first page or,
 * after a restore, only settles the refresh indicator. Pull-to-refresh scrolls to the top, clears
 * paging state and asks the presenter for fresh data 250 ms later. The presenter reports back
 * through onDataLoaded, onNoData, onNoMore and onError, which fill the SearchSection adapter and
 * drive the state layout and refresh indicator. Page-view statistics are reported on show and
 * hide, and a parent page-load tracker is signalled when the fragment sits inside a
 * DiscoveryChildFragment.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.search.bean.DiscoveryBean;
import com.bilibili.bbq.search.bean.BlankResult;
import com.bilibili.bbq.search.bean.DiscoveryBannerResult;
import com.bilibili.bbq.searchv2.fragment.discovery.DiscoveryChildFragment;
import com.bilibili.bbq.searchv2.widget.RefreshLayout;
import com.bilibili.bbq.widget.RecyclerViewHelper;
import com.bilibili.qing.R;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DiscoveryFragment extends PresenterFragment implements DiscoveryContract.DiscoveryView,SearchDataSource,PageStatsProvider, DownloadHost.DownloadResultListener{

    private SearchSection adapter;

    private EndlessScrollListener scrollListener;

    private RefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private RecyclerViewHelper loadingView;

    private LinearLayoutManager layoutManager;

    /**
     * True when the view is rebuilt from saved state carrying the save_discover_info flag;
     * onViewReady then makes no first-page request.
     */
    private boolean restored = false;

    /**
     * Set when a refresh puts a banner at position 0; the item decoration reads it to drop that
     * item's left inset.
     */
    private boolean hasBanner;

    public static DiscoveryFragment newInstance()
    {
        Bundle args = new Bundle();

        DiscoveryFragment fragment = new DiscoveryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.bbq_layout_basic_state_list;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState)
    {

        super.initViews(rootView, savedInstanceState);

        // Any saved state marks the view as restored; a restored fragment keeps an existing
        // adapter, and otherwise a new SearchSection is created and the first page loaded.
        if (savedInstanceState != null )
            restored = savedInstanceState.getBoolean("save_discover_info");
        stateLayout.setOnRetryClickListener(v -> onRetryClicked(v));

        stateLayout.showContent(R.layout.bbq_layout_discovery_refresh_list);

        recyclerView = (RecyclerView) stateLayout.findViewById(R.id.list);
        refreshLayout = (RefreshLayout) stateLayout.findViewById(R.id.refresh);

        if(!restored || adapter == null) {
            restored = false;
            adapter = new SearchSection();
        }

        layoutManager = new LinearLayoutManager(getContext());

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView recyclerView) {
                ((DiscoveryPresenter) presenter).loadMore();
            }
        };

        loadingView = new RecyclerViewHelper();

        // 12 dp is converted to pixels here and becomes each item's left inset in the decoration
        // below.
        int padding = DensityUtils.dpToPx(getContext(),12.0F);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // hasBanner is cleared only in onRefresh, so position 0 stays unindented until
                // that runs.
                if(parent.getChildLayoutPosition(view) == 0 && hasBanner){
                    //第一个item是banner且左右没有padding
                    outRect.left = 0;
                }else {
                    // Only the left side is inset; the other offsets keep what the superclass call
                    // set.
                    outRect.left = padding;
                }
            }
        });
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(loadingView);
        // Keeps up to 16 off-screen item views cached before they go back to the shared pool.
        recyclerView.setItemViewCacheSize(16);

        // Pull gestures reach onRefresh on this fragment.
        refreshLayout.setOnRefreshListener(this);

    }

    private void onRetryClicked(View v)
    {
        stateLayout.showLoading();
        ((DiscoveryPresenter) presenter).refresh(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Statistics.getInstance().onFragmentShow(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return obtainPresenter();
    }

    /**
     * Reuses a presenter that is already set, so rebuilding the view keeps the same presenter and
     * its state.
     */
    protected DiscoveryPresenter obtainPresenter() {
        if (presenter != null) {
            return (DiscoveryPresenter) presenter;
        }
        return new DiscoveryPresenter();
    }

    @Override
    protected void onViewReady()
    {
        // A restored view makes no request. It shows the empty view only when the adapter holds
        // nothing, and turns the refresh indicator off.
        if (restored)
        {

            if (adapter.getItemCount() <= 0)
                stateLayout.showEmpty();
            refresh(false);
        }
        else
            loadFirstPage();
    }

    @Override
    public void onDataLoaded(boolean isRefresh,DiscoveryBean bean) {

        if(isRefresh){
            // On a refresh result the parent tracker, if any, is told to stop before the list is
            // rebuilt.
            if(getParentListener() != null){
                getParentListener().stop();
            }
            // Read before reset: true when old items were on screen, which selects the fade
            // transition below. On a first load there is nothing to fade, so the indicator is
            // simply turned off.
            boolean replace = adapter.getItemCount() > 0;
            stateLayout.initContent();
            // Old items are removed before the banner and topics are added, so the banner always
            // lands at position 0.
            adapter.reset();

            if(bean.BannerList != null && !bean.BannerList.isEmpty()){
                hasBanner = true;
                adapter.addItem(new DiscoveryBannerResult(bean.BannerList));
            }
            adapter.addItems(bean.topicList);

            if (replace)
            {
                // Fades out over 150 ms and then back in over 300 ms. The indicator is turned off
                // after 450 ms, the sum of the two, so it goes away as the fade-in ends.
                recyclerView.animate().alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recyclerView.animate().alpha(1.0f).setDuration(300).setInterpolator(new AccelerateInterpolator()).start();
                    }
                }).setInterpolator(new DecelerateInterpolator()).start();
                new Handler().postDelayed(() -> stopRefreshAnimation(),450);
            }
            else
                refresh(false);
        }else {
            // A later page is appended after the existing topics and never adds a banner.
            refresh(false);
            adapter.addItems(bean.topicList);
        }
    }

    private void stopRefreshAnimation()
    {
        refresh(false);
    }


    @Override
    public void onNoData() {
        // With no data, items are cleared and the empty view gets the discovery-specific image and
        // hint.
        refresh(false);
        adapter.reset();
        stateLayout.showEmpty();

        ImageView imageView = (ImageView) stateLayout.findViewById(R.id.empty_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.bbq_empty_empty));
        TextView textView = (TextView) stateLayout.findViewById(R.id.empty_hint_2);
        textView.setText(R.string.explore_find_nothing);
    }

    @Override
    public void onNoMore() {
        refresh(false);
        // After the last page a BlankResult is appended as a trailing entry.
        adapter.addItem(new BlankResult());
    }

    @Override
    public void onError(boolean isRefresh,String msg) {
        refresh(false);

        if(getParentListener() != null){
            // On error the tracker is cancelled, whereas a refresh result stops it.
            getParentListener().cancel();
        }
        scrollListener.markBusy();

        if (!TextUtils.isEmpty(msg))
            ToastUtils.show(getContext(),msg,Toast.LENGTH_SHORT);

        // The error view replaces the list only when isRefresh is false; when it is true, the
        // current items stay and only the toast shows.
        if(!isRefresh){
            stateLayout.showError();
        }
    }

    @Override
    public void onRefresh() {
        // Jumps to the top before reloading, so the new first items are in view.
        RecyclerScrollHelper.Companion.scrollToPosition(recyclerView,0);
        if(presenter != null){
            refresh(true);
            // hasBanner is cleared before new data arrives, so position 0 is indented until a
            // refresh adds a banner again.
            hasBanner = false;
            if(scrollListener != null){
                scrollListener.reset();
            }
            // The presenter request is sent 250 ms after the indicator is shown.
            new Handler().postDelayed(() -> refreshAfterDelay(),250);
        }
    }

    private void refreshAfterDelay()
    {
        ((DiscoveryPresenter) presenter).refresh(true);
    }

    private void setRefreshing(boolean loadMore)
    {
        refreshLayout.setRefreshing(loadMore);
    }

    /**
     * The flag turns the refresh indicator on or off. Posting through refreshLayout runs the
     * change later on the UI thread rather than at once.
     */
    public void refresh(boolean loadMore) {
        refreshLayout.post(() -> setRefreshing(loadMore));
    }

    /**
     * Does nothing until a presenter exists; otherwise shows the loading view and asks for the
     * first page.
     */
    public void loadFirstPage() {
        if(presenter != null){
            stateLayout.showLoading();
            ((DiscoveryPresenter) presenter).refresh(false);
        }
    }

    public PageLoadTracker getParentListener(){
        // A tracker exists only when this fragment is nested in DiscoveryChildFragment; otherwise
        // null is returned and callers skip it.
        if(getParentFragment() instanceof DiscoveryChildFragment){
            return ((DiscoveryChildFragment) getParentFragment()).getTracker();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any saved state makes the next view count as restored.
        outState.putBoolean("save_discover_info",true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A show is reported only while the fragment is added. A hide is reported only when
        // statistics' current page is this one, so hiding does not end another page's view.
        if (isVisibleToUser && isAdded()) {
            Statistics.getInstance().onFragmentShow(this);
        } else if (!isVisibleToUser && getPageName().equals(Statistics.getInstance().getCurrentPageName())) {
            Statistics.getInstance().onFragmentHide(this);
        }
    }

    @Override
    public void updateParams(@NotNull Map<String, ?> map) {
        // The map is ignored; the call only reports the page as shown.
        Statistics.getInstance().onFragmentShow(this);
    }

    @Override
    public void refresh() {
        // Only reports the page as hidden; unlike refresh(boolean), it does not touch the feed or
        // the indicator.
        Statistics.getInstance().onFragmentHide(this);
    }

    @Override
    public void release() {
        // Release restarts the feed from the top through onRefresh.
        onRefresh();
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    /**
     * The event id and page name below identify this page's view events in Statistics.
     */
    @Override
    public String getEventId() {
        return "bbq.discover.0.0.pv";
    }

    @Override
    public String getPageName() {
        return "discover";
    }

    @Override
    public boolean isTrack() {
        return true;
    }
}
