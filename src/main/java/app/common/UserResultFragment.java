package app.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.search.bean.UserResult;

/**
 * The "User" tab of SearchTabsFragment: user results for the search box's text, a page more when
 * the list reaches its end.
 */
public class UserResultFragment extends BaseSearchResultFragment<UserResult> {

    public static UserResultFragment newInstance() {
        UserResultFragment fragment = new UserResultFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected SearchResultPresenter<UserResult> createPresenter() {
        return new UserSearchPresenter();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, RecyclerView view) {
                presenter.search(false, false, getQuery());
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }
}
