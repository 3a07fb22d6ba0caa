package app.common;

import android.app.Activity;
import android.content.Intent;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2233 is the space a row opened (UserBaseBinder): the row of that user takes the follow
        // state it hands back, as the row's own follow button sets it, and binds it again.
        if (2233 == requestCode && Activity.RESULT_OK == resultCode && data != null && adapter != null) {
            long uid = data.getLongExtra("userId", -1L);
            int followState = data.getIntExtra("followState", -1);
            if (uid != -1L && followState != -1) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i) instanceof UserResult) {
                        UserResult result = (UserResult) adapter.getItem(i);
                        if (result.mid == uid && result.statistics != null) {
                            result.statistics.followState = followState;
                            adapter.notifyItemChanged(i, "UresultBindingModel.isFollow");
                            adapter.notifyItemChanged(i, "UresultBindingModel.topicUserFollowString");
                            break;
                        }
                    }
                }
            }
        }
    }
}
