package com.bilibili.bbq.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.SpaceOpusFragment;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.ParentalWebActivityTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Another user's space from activity://bbq/space: the profile's name shows, the works tab lists
 * that user's videos from the backend and the likes tab the videos the user liked; signed in,
 * the header opens the dress page, and a work's menu on one's own space deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceActivityTest extends AppTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts measure the header above the works
    public void spaceShowsTheUsersNameWorksAndLikesThroughTheRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1003L)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), intent.getComponent().getClassName());
        SpaceActivity activity = Robolectric.buildActivity(SpaceActivity.class, intent).setup().get();

        String name = server.store().find("users", "mid", 1003L).getString("uname");
        await(() -> {
            TextView title = activity.findViewById(R.id.toolbar_name);
            return title != null && name.contentEquals(title.getText());
        });
        TextView header = activity.findViewById(R.id.space_user_name); // the expanded header's name reads on its background
        assertTrue(name.contentEquals(header.getText()) && header.isShown());
        assertNotEquals(((ColorDrawable) ((View) header.getParent()).getBackground()).getColor(), header.getCurrentTextColor());
        long works = server.store().filter("videos", v -> v.getLongValue("mid") == 1003L).size();
        await(() -> count(activity.spaceFragment.videoTabFragment) >= works);
        for (int id : new int[] {R.id.toolbar_back_white, R.id.toolbar_share_white}) { // in the toolbar at the top
            assertTrue(activity.findViewById(id).isShown() && inside(activity.findViewById(id), activity.findViewById(R.id.space_toolbar)));
        }
        RecyclerView cells = activity.spaceFragment.videoTabFragment.getRecyclerView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list shows after its loading
        assertTrue(inside(cells.getChildAt(0).findViewById(R.id.title), activity.findViewById(R.id.view_pager))); // a work's title, below the header

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        long likes = server.store().related("likes", 1003L).size();
        await(() -> count(activity.spaceFragment.likeTabFragment) >= likes);
    }

    /** The space of a mid the backend doesn't hold (a link's): the backend's answer 用户不存在 shows, and no works. */
    @Test
    public void spaceOfAnUnknownUserShowsTheBackendsAnswer() throws Exception {
        Intent link = RedirectActivityTest.follow("qing://profile?mid=9999", SpaceActivity.class);
        SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, link).setup().get();
        // both tabs' lists (作品, 点赞) answer; a toast left to come would reach the next test's setup
        await(() -> ShadowToast.shownToastCount() == 2 && "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(space.spaceFragment.videoTabFragment));
    }

    /** Signs 小青 (1001) in and opens the space of mid through the app's route. */
    private static SpaceActivity spaceSignedIn(long mid) throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", mid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        return Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The user drags view (where it shows) up by dy px, as touches through the window. */
    private static void dragUp(View view, int dy) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, shown.centerX(), shown.centerY() - dy * i / 10f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int count(SpaceOpusFragment page) {
        RecyclerView list = page == null ? null : page.getRecyclerView();
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void headerOpensTheDressPageWhosePickTheSpaceShows() throws Exception {
        SpaceActivity space = spaceSignedIn(1001L);
        await(() -> shows(space.getWindow().getDecorView(), "小青")); // her own name, set long ago
        for (int id : new int[] {R.id.space_follow_button, R.id.space_followed_button, R.id.space_rmd_close}) {
            assertFalse(space.findViewById(id).isShown()); // no follow, nor its recommendations, on one's own space
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the header drops taps in a second's debounce
        space.findViewById(R.id.space_background_wrapper).performClick();
        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(PersonalDressActivity.Companion.getUrl(), intent.getDataString());
        BBQWebActivity dress = Robolectric.buildActivity(BBQWebActivity.class, intent).setup().get();
        WebView page = dress.findViewById(R.id.webview);
        assertEquals(PersonalDressActivity.Companion.getUrl(), shadowOf(page).getLastLoadedUrl());

        // the page, as the stand-in serves it, offers the data's backgrounds; it posts the pick and
        // closes through the bridge; back on the space, the profile loads the picked background
        String html = ParentalWebActivityTest.fetch(PersonalDressActivity.Companion.getUrl(), null);
        assertTrue(html, html.contains("星空") && html.contains("view.closeBrowser"));
        ParentalWebActivityTest.fetch(PersonalDressActivity.Companion.getUrl(), "space_bg=2&access_key=" + AccountService.getInstance().getAccessToken());
        ParentalWebActivityTest.call(page, "view.closeBrowser", "cb_1");
        assertTrue(dress.isFinishing());
        shadowOf(space).receiveResult(intent, Activity.RESULT_CANCELED, null);
        AuthorSpaceFragment own = space.spaceFragment;
        await(() -> own.userInfo.dress != null && own.userInfo.dress.spaceBg != null
                && own.userInfo.dress.spaceBg.imgUrl.endsWith("/media/dress-bg-2.png"));
    }

    /**
     * A follow on another user's space shows its recommendations: users that user follows, not the user nor the viewer;
     * the toolbar's 返回 then closes the space, handing back that user's follow state.
     */
    @Test
    public void followOnASpaceRecommendsOtherUsersAndBackHandsTheStateBack() throws Exception {
        SpaceActivity space = spaceSignedIn(1003L);
        await(() -> space.findViewById(R.id.space_follow_button).isShown());
        space.findViewById(R.id.space_follow_button).performClick();
        RecyclerView row = space.findViewById(R.id.space_rmd_list);
        await(() -> row.isShown() && row.getChildCount() > 0);
        assertTrue(shows(row, "阿木")); // 跳跳糖 follows 阿木 in the data
        assertFalse(shows(row, "跳跳糖") || shows(row, "小青"));

        space.findViewById(R.id.toolbar_back_white).performClick();
        assertTrue(space.isFinishing());
        Intent result = shadowOf(space).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(space).getResultCode());
        assertEquals(1003L, result.getLongExtra("userId", 0));
        assertEquals(1, result.getIntExtra("followState", 0) & 1); // followed
        server.store().set("follows", 1001L, 1003L, false);
    }

    /** A recommended user whom the viewer already follows shows 已关注 on the card's button: 小青 follows 阿木 in the data. */
    @Test
    public void recommendedUserTheViewerFollowsShowsFollowed() throws Exception {
        SpaceActivity space = spaceSignedIn(1003L);
        await(() -> space.findViewById(R.id.space_follow_button).isShown());
        space.findViewById(R.id.space_follow_button).performClick();
        RecyclerView row = space.findViewById(R.id.space_rmd_list);
        await(() -> row.isShown() && shows(row, "阿木"));
        TextView follow = row.getChildAt(0).findViewById(R.id.upper_follow);
        assertEquals("已关注", follow.getText().toString());
        server.store().set("follows", 1001L, 1003L, false);
    }

    /** The space turned (recreated): its 返回 still hands back the user whose space it is. */
    @Test
    public void recreatedSpaceBackHandsTheUserBack() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", 1003L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        ActivityController<SpaceActivity> controller = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> controller.get().findViewById(R.id.space_follow_button).isShown());
        SpaceActivity space = controller.recreate().get();
        AuthorSpaceFragment restored = (AuthorSpaceFragment) space.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        await(() -> restored.getUserInfo() != null);
        space.findViewById(R.id.toolbar_back_white).performClick();
        assertEquals(1003L, shadowOf(space).getResultIntent().getLongExtra("userId", 0));
    }

    /**
     * Dragging the works up scrolls the header away under the black toolbar: the user's name, 分享 opens the share panel,
     * 关注 follows, and 返回 closes the space handing back the follow state.
     */
    @Test
    public void worksDraggedUpShowTheBlackToolbarWhoseFollowFollowsAndBackHandsTheStateBack() throws Exception {
        SpaceActivity space = spaceSignedIn(1003L);
        await(() -> count(space.spaceFragment.videoTabFragment) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list shows after its loading
        dragUp(space.spaceFragment.videoTabFragment.getRecyclerView(), 200);
        TextView name = space.findViewById(R.id.toolbar_name), follow = space.findViewById(R.id.toolbar_follow);
        assertTrue(name.isShown() && "跳跳糖".contentEquals(name.getText()) && "关注".contentEquals(follow.getText()));
        space.findViewById(R.id.toolbar_share_black).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        follow.performClick();
        await(() -> server.store().has("follows", 1001L, 1003L) && "已关注".contentEquals(follow.getText()));
        space.findViewById(R.id.toolbar_back_black).performClick();
        assertTrue(space.isFinishing());
        assertEquals(1, shadowOf(space).getResultIntent().getIntExtra("followState", 0) & 1);
        server.store().set("follows", 1001L, 1003L, false);
    }

    /** On the default screen the recommendations 关注 adds push the works below its edge: dragging the header up brings them, and a work opens. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts measure the header
    public void afterFollowTheHeaderDraggedUpBringsTheWorksAndOneOpens() throws Exception {
        SpaceActivity space = spaceSignedIn(1003L);
        await(() -> space.findViewById(R.id.space_follow_button).isShown() && count(space.spaceFragment.videoTabFragment) > 0);
        space.findViewById(R.id.space_follow_button).performClick();
        await(() -> space.findViewById(R.id.space_rmd_list).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dragUp(space.findViewById(R.id.space_fragment_author_detail), 300);
        View work = space.spaceFragment.videoTabFragment.getRecyclerView().getChildAt(0);
        assertTrue(work != null && inside(work, space.getWindow().getDecorView()));
        work.performClick();
        assertEquals(CommonVideoActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
        server.store().set("follows", 1001L, 1003L, false);
    }

    /** The management sheet of one's own space offers 作品管理 while the backend holds uploads not yet published. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts measure the header
    public void ownSpaceOffersWorksManagementForServerDrafts() throws Exception {
        JSONObject upload = new JSONObject(true);
        upload.put("mid", 1001L);
        upload.put("title", "转码中的作品");
        server.store().add("uploads", "svid", upload);
        Application app = RuntimeEnvironment.getApplication();
        SpaceActivity space = spaceSignedIn(1001L);
        await(() -> shows(space.getWindow().getDecorView(), app.getString(R.string.space_manage_opus)));
        int[] likes = new int[2], sheet = new int[2]; // the expanded sheet sits below the header's 获赞
        View wrapper = space.findViewById(R.id.space_favour_count_wrapper);
        wrapper.getLocationOnScreen(likes);
        space.findViewById(R.id.space_fragment_bottom_sheet).getLocationOnScreen(sheet);
        assertTrue(wrapper.isShown() && likes[1] + wrapper.getHeight() <= sheet[1]);
    }

    /** On one's own space 关闭 slides the management sheet down off the works and shows 管理, whose tap brings the sheet back. */
    @Test
    public void ownSpaceSheetClosesToTheManageBandThatOpensItAgain() throws Exception {
        SpaceActivity space = spaceSignedIn(1001L);
        await(() -> shows(space.getWindow().getDecorView(), "小青"));
        View sheet = space.findViewById(R.id.space_fragment_bottom_sheet), manage = space.findViewById(R.id.space_panel_switch);
        int bottom = ((View) sheet.getParent()).getHeight(); // where the works pager ends
        space.findViewById(R.id.management_close).performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the sheet slides
            return manage.isShown() && sheet.getTop() >= bottom
                    && space.spaceFragment.videoTabFragment.getRecyclerView().isShown(); // the works came, not the loading view
        });
        dragUp(space.spaceFragment.videoTabFragment.getRecyclerView(), 200); // the works scroll the header away
        assertTrue(space.findViewById(R.id.toolbar_name).isShown());
        manage.performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !manage.isShown() && sheet.getTop() < bottom && space.findViewById(R.id.management_close).isShown();
        });
    }

    @Test
    @Config(qualifiers = "h1200dp") // the space header leaves the list no room on the default 470dp screen
    public void ownWorkIsDeletedFromItsMenu() throws Exception {
        SpaceActivity space = spaceSignedIn(1001L);
        await(() -> count(space.spaceFragment.videoTabFragment) == 2);
        SpaceOpusFragment works = space.spaceFragment.videoTabFragment;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the list shows after its loading, taps after the debounce
        works.getRecyclerView().getChildAt(0).findViewById(R.id.space_opus_more).performClick();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.bili_list);
        await(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).performClick(); // 删除
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick(); // 删除
        await(() -> count(works) == 1);
        assertEquals(1, server.store().filter("videos", v -> v.getLongValue("mid") == 1001L).size());
    }
}
