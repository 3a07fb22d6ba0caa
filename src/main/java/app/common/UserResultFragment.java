package app.common;

import android.os.Bundle;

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
}
