package app.common;

import android.os.Bundle;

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
}
