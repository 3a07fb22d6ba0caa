package app.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.search.bean.VideoResult;

/**
 * The "Video" tab of SearchTabsFragment: video results for the search box's text, a page more when
 * the list reaches its end.
 */
public class VideoResultFragment extends BaseSearchResultFragment<VideoResult> {

    public static VideoResultFragment newInstance() {
        VideoResultFragment fragment = new VideoResultFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected SearchResultPresenter<VideoResult> createPresenter() {
        return new VideoSearchPresenter();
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
