/*
 * Shows one tab of search results in a single-column list. It asks the presenter for pages of the
 * parent tabs' query and feeds them into a SearchSection adapter. onShow and reload reset the
 * adapter, presenter and scroll listener before a refresh search, and the scroll listener asks for
 * further pages of lastQuery as the list nears its end. The presenter answers through onResult,
 * onEnd, onEmpty or onError. These update the state layout, replace or append items, and push
 * match counts into the parent SearchTabsFragment's tab labels. The query is read from that
 * parent, and is empty when there is none.
 */
package app.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.search.bean.BlankResult;
import com.bilibili.bbq.search.bean.SearchResult;
import com.bilibili.bbq.search.bean.SearchResultBean;
import com.bilibili.qing.R;

import java.util.List;

public abstract class BaseSearchResultFragment<T extends SearchResult> extends PresenterFragment<SearchResultContract.SearchResultView<T>,SearchResultPresenter<T>> implements SearchResultContract.SearchResultView<T>
{
    protected EndlessScrollListener scrollListener;

    protected SearchSection adapter;

    protected RecyclerView recyclerView;

    /**
     * The query the current list was loaded for. onShow compares it with the parent's query to
     * decide whether to search again, and every further page is requested with it.
     */
    private String lastQuery;

    @Override
    public void onResult(boolean isRefresh, SearchResultBean<T> result,String query,SearchResultBean.MatchNumber matchNumber)
    {
        // An empty or missing list returns before the content view is shown or the keyword and tab
        // counts are touched.
        if(result == null || result.list == null || result.list.isEmpty()){
            return;
        }
        List<T> resultList = result.list;
        stateLayout.initContent();
        // A refresh replaces all items, while a later page is appended after the ones already
        // shown.
        if(isRefresh){
            adapter.setItems(resultList);
        }else{
            adapter.addItems(resultList);
        }

        if(adapter != null){
            // The highlight keyword is the parent's current query, not the query argument passed
            // in with the result.
            adapter.setKeyword(getQuery());
        }

        if(matchNumber != null){
            // Tab index 0 takes the video match count and index 1 the user match count.
            getTabFragment().updateTabCount(0,matchNumber.videoNum);
            getTabFragment().updateTabCount(1,matchNumber.userNum);
        }

    }

    @Override
    protected void onShow() {
        // A new search runs when the list is empty, when nothing has been searched yet, or when
        // the parent's query differs from lastQuery. Example: showing the tab again with 20 items
        // loaded and the query unchanged skips the search and keeps the list.
        if(adapter.getItemCount() <=0 || TextUtils.isEmpty(lastQuery) || !getQuery().equals(lastQuery) ){
            lastQuery = getQuery();
            stateLayout.showLoading();
            // Resetting before the refresh clears old items and the paging state of both presenter
            // and scroll listener, so the search starts again from the first page.
            resetAdapter();
            presenter.search(true,false,getQuery());
        }
    }

    /**
     * Clears all three together, so the item list, the presenter's paging and the scroll
     * listener's page count start over in step.
     */
    private void resetAdapter(){
        adapter.reset();
        presenter.reset();
        scrollListener.reset();
    }

    @Override
    public void onEnd(){
        // After the last page a BlankResult is appended as a trailing entry.
        adapter.addItem(new BlankResult());
    }

    @Override
    public void onEmpty(SearchResultBean.MatchNumber matchNumber) {
        stateLayout.showEmpty();
        // After showEmpty, the empty layout's hint text and image are replaced with
        // search-specific ones.
        TextView emptyHint = (TextView) stateLayout.findViewById(R.id.empty_hint_2);
        emptyHint.setText(R.string.find_nothing);
        ImageView emptyImage = (ImageView) stateLayout.findViewById(R.id.empty_image);
        Drawable emptyDrawable = ContextCompat.getDrawable(getContext(),R.drawable.bbq_empty_empty);
        emptyImage.setImageDrawable(emptyDrawable);
        if(matchNumber != null){
            getTabFragment().updateTabCount(0,matchNumber.videoNum);
            getTabFragment().updateTabCount(1,matchNumber.userNum);
        }

    }

    @Override
    public void onError(boolean isRefresh, String msg) {
        if(scrollListener != null){
            scrollListener.markBusy();
        }
        if (!TextUtils.isEmpty(msg))
            ToastUtils.show(getContext(),msg,Toast.LENGTH_SHORT);
        // The error view replaces the list only when nothing is loaded yet. With items already
        // shown, a failed later page only shows the toast and keeps them.
        if(adapter.getItemCount() <= 0){
            stateLayout.showError();
        }
        // Any error resets both tab labels to a count of zero.
        getTabFragment().updateTabCount(0,0);
        getTabFragment().updateTabCount(1,0);
    }

    /**
     * Unlike onShow, this always resets and searches again, whatever lastQuery holds.
     * SearchTabsFragment calls it on the current tab when the tabs are shown again.
     */
    public void reload()
    {
        stateLayout.showLoading();
        resetAdapter();

        lastQuery = getQuery();
        presenter.search(true,false,lastQuery);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_layout_basic_state_list;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState)
    {

        super.initViews(rootView, savedInstanceState);

        stateLayout.setOnRetryClickListener(v -> onRetryClicked(v));

        stateLayout.showContent(R.layout.bbq_layout_basic_list);

        recyclerView = (RecyclerView) stateLayout.findViewById(R.id.list);

        adapter = new SearchSection();

        recyclerView.setAdapter(adapter);

        // Both result tabs list one column and ask for the next page at the list's end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView view) {
                // Later pages use lastQuery rather than the parent's live query, so editing the
                // search box does not change what is appended to this list.
                presenter.search(false, false, lastQuery);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.feed_flow_padding);
        // The padding is applied only on the left and right, leaving top and bottom at zero.
        recyclerView.setPadding(padding,0,padding,0);

        // Runs once after the first layout: it zeroes the list's top margin and then removes
        // itself.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                vlp.topMargin = 0;

                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }


    /**
     * Retry re-reads the query and searches again without resetting the adapter or paging state.
     */
    private void onRetryClicked(View v)
    {
        stateLayout.showLoading();
        lastQuery = getQuery();
        presenter.search(true,false,lastQuery);
    }

    /**
     * Returns an empty string when the fragment has no parent tabs fragment.
     */
    protected String getQuery()
    {
        SearchTabsFragment tabs = getTabFragment();

        if(tabs == null)
            return "";
        else
            return tabs.getQuery();

    }

    protected SearchTabsFragment getTabFragment()
    {
        return (SearchTabsFragment) getParentFragment();
    }
}
