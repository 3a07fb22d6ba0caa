/*
 * Drives the home screen's first tab under Robolectric with a paused main looper, in three account
 * states: signed out, signed in, and signed in with young mode on. Each test builds a HomeActivity
 * and waits with await for its home and discovery fragments. It then selects tab 0 and waits until
 * the feed wrapper's current child is the expected fragment with an inflated view. Only then does
 * it click a view and read the intent the shadow activity recorded. Sign-in state outlives a test
 * through the AccountService singleton, so the first test signs out before starting, and the
 * second restores the store row it changes in a finally block.
 */
package com.bilibili.bbq.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.feed.fragment.FeedWrapperFragment;
import com.bilibili.bbq.feed.fragment.FollowNotLoginFragment;
import com.bilibili.bbq.feed.fragment.NewFeedVideoFragment;
import com.bilibili.bbq.feed.fragment.RecommendFeedFragment;
import com.bilibili.bbq.feed.fragment.YoungModeFragment;
import com.bilibili.bbq.login.LoginActivity;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeFirstTabFragment;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.bbq.web.ParentalWebActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The home's follow tab: signed out it shows the login prompt, whose button opens the login; signed
 * in it pages the followed users' videos, newest first (/qing/feed/follow_page_exp), whose author
 * avatar opens the author's space; following nobody it lists users to follow, each with the reason
 * (/qing/feed/follow_page/rcmd_user). In young mode the tab shows the young-mode page, whose button
 * opens the parental page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FollowFeedTest extends AppTest {
    /**
     * Walks one account through both states: signed out, the prompt's button starts LoginActivity;
     * signed in, the tab pages two videos and the author avatar opens the author's space.
     */
    @Test
    public void followTabPromptsLoginThenPagesFollowedVideos() throws Exception {
        AccountService.getInstance().logout(new AccountService.ResultCallback() { // an earlier test's sign-in
            public void onSuccess() { }
            public void onError(String err) { }
        });
        // The logout callbacks ignore the outcome, so the test waits on the user id instead; an id
        // of 0 or below means no one is signed in.
        await(() -> AccountService.getInstance().getUserId() <= 0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The home and discovery fragments come into being after setup() returns, so their getters
        // are polled rather than read once.
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null);
        HomeFirstTabFragment tabs = home.getHomeFragment().getDiscoveryFragment();
        tabs.selectTab(0);
        // The view must be non-null as well, because the click below calls findViewById on it.
        await(() -> tabs.getFeedFragment() != null && tabs.getFeedFragment().getCurrentFragment() instanceof FollowNotLoginFragment
                && ((FollowNotLoginFragment) tabs.getFeedFragment().getCurrentFragment()).getView() != null);
        FeedWrapperFragment feed = tabs.getFeedFragment();
        ((FollowNotLoginFragment) feed.getCurrentFragment()).getView().findViewById(R.id.tv_not_login_mode_button).performClick();
        // getNextStartedActivity pops the intent the click recorded; only its target class is
        // checked.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        signIn("13800000001");
        // Switching to tab 1 and back re-selects tab 0 after sign-in; the await below then
        // requires the wrapper's child to have become NewFeedVideoFragment with a current video
        // page.
        tabs.selectTab(1);
        tabs.selectTab(0);
        await(() -> feed.getCurrentFragment() instanceof NewFeedVideoFragment
                && ((NewFeedVideoFragment) feed.getCurrentFragment()).getCurrentVideoFragment() != null);
        NewFeedVideoFragment videos = (NewFeedVideoFragment) feed.getCurrentFragment();
        // Two videos are served for this feed, and the first one shown is svid 5004.
        assertEquals(2, videos.getAdapter().getCount());
        assertEquals(5004L, videos.getCurrentVideoFragment().getPageBean().originParam.mSvid);

        // The video's author avatar opens the author's space (activity://bbq/space).
        await(() -> videos.getCurrentVideoFragment().getPanel() != null && videos.getCurrentVideoFragment().getPanel().getView() != null);
        videos.getCurrentVideoFragment().getPanel().getView().findViewById(R.id.iv_avatar).performClick();
        Intent space = shadowOf(home).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing mid extra fails as 0 rather than matching
        // 1002.
        assertEquals(1002L, space.getLongExtra("mid", 0));
    }

    @Test
    public void followTabOfAUserWhoFollowsNobodyListsUsersToFollow() throws Exception {
        signIn("13800000001");
        server.store().set("follows", 1001, 1002, false);
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
            await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null);
            HomeFirstTabFragment tabs = home.getHomeFragment().getDiscoveryFragment();
            tabs.selectTab(0);
            // The recommend list is found by scanning child fragments (see recommended) rather
            // than through getCurrentFragment.
            await(() -> tabs.getFeedFragment() != null && recommended(tabs.getFeedFragment()) != null);
            RecyclerView list = recommended(tabs.getFeedFragment()).getView().findViewById(R.id.list);
            // The expected row count is the store's users list size minus one, plus one header
            // cell: with 4 users stored, the adapter must hold 1 + 3 = 4 items.
            int users = server.store().list("users").size() - 1;
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + users
                    && list.findViewHolderForAdapterPosition(1) != null); // position 0 is the header cell
            View header = list.findViewHolderForAdapterPosition(0).itemView, titles = home.findViewById(R.id.tabs);
            int[] at = new int[2], by = new int[2]; // the header's words start below the 关注/推荐 titles
            header.getLocationOnScreen(at);
            titles.getLocationOnScreen(by);
            // getLocationOnScreen fills [x, y]. If the tabs sit at y 0 with height 120, the
            // header's top plus its top padding must reach at least 120.
            assertTrue(at[1] + header.getPaddingTop() >= by[1] + titles.getHeight());
            TextView reason = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.upper_desc);
            // The row at position 1 must show a non-empty follow reason.
            assertEquals(false, reason.getText().toString().isEmpty());
        } finally {
            server.store().set("follows", 1001, 1002, true);
        }
    }

    /**
     * Returns the first RecommendFeedFragment whose view exists, or null, which the caller's await
     * treats as not ready yet.
     */
    private static RecommendFeedFragment recommended(FeedWrapperFragment feed) {
        for (androidx.fragment.app.Fragment f : feed.getChildFragmentManager().getFragments()) {
            if (f instanceof RecommendFeedFragment && f.getView() != null) {
                return (RecommendFeedFragment) f;
            }
        }
        return null;
    }

    /**
     * With young mode on, the tab shows YoungModeFragment, whose exit button starts
     * ParentalWebActivity.
     */
    @Test
    public void youngModeShowsItsPageWhoseButtonOpensTheParentalPage() throws Exception {
        signIn("13800000001");
        TeensModeManager.getInstance().setTeensEnabled(true); // sign-out turns it off again
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null);
        HomeFirstTabFragment tabs = home.getHomeFragment().getDiscoveryFragment();
        tabs.selectTab(0);
        await(() -> tabs.getFeedFragment() != null && tabs.getFeedFragment().getCurrentFragment() instanceof YoungModeFragment
                && ((YoungModeFragment) tabs.getFeedFragment().getCurrentFragment()).getView() != null);
        ((YoungModeFragment) tabs.getFeedFragment().getCurrentFragment()).getView().findViewById(R.id.young_mode_exit).performClick();
        assertEquals(ParentalWebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
