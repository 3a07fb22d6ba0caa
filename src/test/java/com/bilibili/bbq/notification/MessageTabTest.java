package com.bilibili.bbq.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.storage.InvokerRouterParam;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.notification.api.NotificationApis;
import com.bilibili.bbq.notification.api.bean.NotificationTabBean;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.report.ReportActivity;
import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's message tab of a signed-in user: its red dot lights while the backend holds
 * notices (red_dot); tapping it shows the notice center, whose comments list shows a comment that
 * another user left on this account's work on the backend; the row opens the video at that comment
 * (its jump_url, a qing:// link), and a long press deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest extends AppTest {
    @Test
    public void messageTabListsCommentsOnTheUsersWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = openMessageTab("13800000001");

        String comment = server.store().find("comments", "rpid", 806L).getString("content");
        await(() -> shows(home.getWindow().getDecorView(), comment));
        TabLayout tabs = home.findViewById(R.id.notification_tabs); // the strip on the screen, its titles in it
        assertTrue(inside(tabs, home.getWindow().getDecorView()) && inside(tabs.getTabAt(0).getCustomView().findViewById(android.R.id.text1), tabs));

        // The row opens the commented video at the comment.
        RecyclerView rows = home.findViewById(R.id.notification_recycler);
        rows.getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        Intent page = RedirectActivityTest.follow(link.getDataString(), CommonVideoActivity.class);
        InvokerRouterParam video = page.getParcelableExtra("invoker_video_data");
        assertEquals(5003L, video.routeId);
        assertEquals(806L, ((InvokerRouterParam.RouterComment) video.router).endPos);
        // The video page opens its comment panel on that comment.
        Robolectric.buildActivity(CommonVideoActivity.class, page).setup();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.comment_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment_content)).getText().toString().startsWith(comment));

        // A long press offers delete (after 举报); deleting removes the notice on the backend and from the list.
        RecyclerView list = home.findViewById(R.id.notification_recycler);
        list.getChildAt(0).performLongClick();
        ViewGroup sheet = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        sheet.getChildAt(1).performClick();
        await(() -> !shows(home.getWindow().getDecorView(), comment));
        assertTrue(server.store().has("notices_deleted", 1001L, 100806L));
    }

    /**
     * The comments list shows the newest notice first: 阿木's comment on 跳跳糖's work above 小青's older one, each under
     * who commented; the list reaches its page's end (the bottom bar), nothing of the empty state below it.
     */
    @Test
    public void commentsListShowsTheNewestNoticeFirstDownToThePagesEnd() throws Exception {
        RecyclerView list = noticeListSignedInAs1003(2);
        assertTrue(shows(list.getChildAt(0), "求教程") && shows(list.getChildAt(1), "跳得真好"));
        assertTrue(NotificationRowsTest.find(list.getChildAt(0), "评论了你的作品").getTop() < NotificationRowsTest.find(list.getChildAt(0), "求教程").getTop());
        assertEquals(((View) list.getParent()).getHeight(), list.getBottom());
    }

    /** A like made now (阿木's of 跳跳糖's 街舞挑战) is listed first in 点赞 and dated now, above the data's older like. */
    @Test
    public void likesListShowsANewLikeFirstAtItsTime() throws Exception {
        server.store().set("likes", 1002L, 5005L, true);
        try {
            RecyclerView list = noticeListSignedInAs1003(1);
            assertTrue(shows(list.getChildAt(0), "阿木") && shows(list.getChildAt(0), "刚刚") && shows(list.getChildAt(1), "小青"));
        } finally {
            server.store().set("likes", 1002L, 5005L, false);
        }
    }

    /**
     * 回复 on 阿木's comment notice (求教程, 805 on 跳跳糖's 新学的舞) opens the reply dialog to 阿木: an empty
     * reply sends nothing, a typed one is stored as a reply to that comment.
     */
    @Test
    public void replyOnACommentNoticeIsStoredUnderThatComment() throws Exception {
        RecyclerView list = noticeListSignedInAs1003(2);
        View reply = NotificationRowsTest.find(list.getChildAt(0), "回复");
        assertTrue(reply.isShown());
        reply.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("回复 @阿木", input.getHint().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // empty: nothing is sent
        reply.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("下周发");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> replies = server.store().filter("comments", c -> c.getLongValue("root") == 805);
        server.store().remove("comments", "rpid", replies.get(0).getLongValue("rpid"));
        server.store().bump(server.store().find("videos", "svid", 5002L), "reply", -1);
        assertEquals(1, replies.size());
        assertEquals("下周发", replies.get(0).getString("content"));
        assertEquals(5002L, replies.get(0).getLongValue("oid"));
        assertEquals(1003L, replies.get(0).getLongValue("mid"));
    }

    /** 举报 on a comment notice opens the report page for that comment; a like notice offers 删除 only. */
    @Test
    public void reportOnACommentNoticeOpensItsReportPageAndLikesOfferDeleteOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView comments = noticeListSignedInAs1003(2);
        comments.getChildAt(0).performLongClick();
        ViewGroup sheet = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(shows(sheet.getChildAt(0), "举报") && shows(sheet.getChildAt(1), "删除"));
        sheet.getChildAt(0).performClick();
        Intent report = shadowOf((Activity) comments.getContext()).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(805L, report.getLongExtra("rpid", 0));

        RecyclerView likes = noticeListSignedInAs1003(1);
        likes.getChildAt(0).performLongClick();
        ViewGroup likeSheet = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(1, likeSheet.getChildCount());
        assertTrue(shows(likeSheet.getChildAt(0), "删除"));
    }

    /**
     * 阿木's likes of two of 跳跳糖's works whose svids end alike (5005, 5105) are two notices: deleting one
     * leaves the other.
     */
    @Test
    public void deletingOneLikeNoticeLeavesAnotherOfTheSameUser() throws Exception {
        server.store().add("videos", "svid", JSONObject.parseObject("{svid:5105,mid:1003,title:'街舞挑战二',cover:'/media/cover-5005.png',pubtime:1700000550}"));
        server.store().set("likes", 1002L, 5005L, true);
        server.store().set("likes", 1002L, 5105L, true);
        try {
            RecyclerView list = noticeListSignedInAs1003(1);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), "赞了你的作品：街舞挑战")) {
                    list.getChildAt(i).performLongClick();
                }
            }
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
            await(() -> !shows(list, "赞了你的作品：街舞挑战"));
            RecyclerView again = noticeListSignedInAs1003(1);
            assertTrue(shows(again, "赞了你的作品：街舞挑战二"));
        } finally {
            server.store().set("likes", 1002L, 5005L, false);
            server.store().set("likes", 1002L, 5105L, false);
            server.store().remove("videos", "svid", 5105L);
            server.store().related("notices_deleted", 1003L).forEach(id -> server.store().set("notices_deleted", 1003L, id, false));
        }
    }

    /**
     * A delete that the backend refuses (the session ended there) after the user went on two tabs, so the comments
     * page is gone, is still told in a toast.
     */
    @Test
    public void deleteRefusedAfterTheUserWentOnIsToldInAToast() throws Exception {
        RecyclerView list = noticeListSignedInAs1003(2);
        list.getChildAt(0).performLongClick();
        JSONObject user = server.store().find("users", "mid", 1003L);
        String key = user.getString("access_key");
        user.put("access_key", "ak-ended");
        try {
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
            ((ViewPager) ((Activity) list.getContext()).findViewById(R.id.notification_pager)).setCurrentItem(3, false);
            await(() -> "账号未登录".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            user.put("access_key", key);
        }
    }

    /** Signs 跳跳糖 (1003) in and opens the message tab's list of that type through its link, once it shows two rows. */
    private static RecyclerView noticeListSignedInAs1003(int type) throws Exception {
        signIn("13800000003");
        Activity home = Robolectric.buildActivity(HomeActivity.class, RedirectActivityTest.follow("qing://notification?type=" + type, HomeActivity.class)).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView list = list(((FragmentActivity) home).getSupportFragmentManager(), type);
            return list != null && list.isShown() && list.getChildCount() > 1;
        });
        return list(((FragmentActivity) home).getSupportFragmentManager(), type);
    }

    /**
     * A reply's notice opens the video's comments with its root first and the reply under it, though 25 comments
     * newer than the root came after it; of the 28 notices only the pages the list asked for are read.
     */
    @Test
    public void commentNoticeOpensItsCommentFirstAndOnlyShownNoticesAreRead() throws Exception {
        server.store().add("comments", "rpid", JSONObject.parseObject("{oid:5001,mid:1003,root:801,parent:801,content:'我也想去',ctime:1700002100}"));
        for (int i = 0; i < 25; i++) {
            server.store().add("comments", "rpid", JSONObject.parseObject("{oid:5001,mid:1003,root:0,parent:0,content:'第" + i + "条',ctime:" + (1700002001 + i) + "}"));
        }
        Activity home = openMessageTab("13800000002");
        await(() -> home.findViewById(R.id.notification_recycler) != null);
        RecyclerView rows = home.findViewById(R.id.notification_recycler);
        await(() -> {
            rows.scrollToPosition(0); // the reply's notice, the newest, once the list has loaded
            return rows.getLayoutManager().findViewByPosition(0) != null && shows(rows.getLayoutManager().findViewByPosition(0), "我也想去")
                    && rows.getAdapter().getItemCount() >= 20; // and its second page came
        });
        NotificationTabBean tabs = ApiServiceFactory.create(NotificationApis.class).getNotificationTabs().execute().body().data;
        assertEquals(28 - 20, tabs.notices.get(0).unread); // the list asked for two pages of 10 (the next while < 11 rows lie below)

        rows.getLayoutManager().findViewByPosition(0).performClick();
        Intent page = RedirectActivityTest.follow(shadowOf(home).getNextStartedActivity().getDataString(), CommonVideoActivity.class);
        Robolectric.buildActivity(CommonVideoActivity.class, page).setup();
        String root = server.store().find("comments", "rpid", 801L).getString("content");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recycler) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler)).getChildCount() > 1);
        RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
        assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString().startsWith(root));
        assertTrue(((TextView) comments.getChildAt(1).findViewById(R.id.comment_content)).getText().toString().startsWith("我也想去"));
        // the added comments go: newest first, they would lie above the data's notices in the class's later tests
        server.store().filter("comments", c -> c.getLongValue("ctime") > 1700002000).forEach(c -> server.store().remove("comments", "rpid", c.getLongValue("rpid")));
    }

    /** A second notice on the same video (802's, then 801's) opens the comment panel at its own comment too. */
    @Test
    public void secondCommentNoticeOnTheSameVideoOpensAtItsComment() throws Exception {
        Activity home = openMessageTab("13800000002");
        await(() -> home.findViewById(R.id.notification_recycler) != null);
        RecyclerView rows = home.findViewById(R.id.notification_recycler);
        await(() -> rows.getChildCount() > 1);
        for (int row : new int[] {0, 1}) { // newest first: 802's notice, then 801's
            rows.getChildAt(row).performClick();
            Intent page = RedirectActivityTest.follow(shadowOf(home).getNextStartedActivity().getDataString(), CommonVideoActivity.class);
            ActivityController<CommonVideoActivity> video = Robolectric.buildActivity(CommonVideoActivity.class, page).setup();
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.recycler) != null
                    && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler)).getChildCount() > 1);
            RecyclerView comments = ShadowDialog.getLatestDialog().findViewById(R.id.recycler);
            String comment = server.store().find("comments", "rpid", 802L - row).getString("content");
            assertTrue(((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString().startsWith(comment));
            ShadowDialog.getLatestDialog().onBackPressed(); // back: the panel closes, then the page
            video.get().onBackPressed();
            video.pause().stop().destroy();
        }
    }

    /**
     * The 通知 tab lists the data's system notices; once each tab's list was shown, its notices are
     * read: the tabs' and the home's counts leave them out, and the next home start lights no dot.
     */
    @Test
    public void shownNoticesAreReadAndSystemNoticesHaveTheirTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = openMessageTab("13800000003");
        await(() -> home.findViewById(R.id.notification_pager) != null);
        ViewPager pager = home.findViewById(R.id.notification_pager);
        String system = server.store().find("notices", "id", 400001L).getString("text");
        for (int tab = 0; tab < 4; tab++) { // 评论, 点赞, 粉丝, 通知: each list loads as it shows
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
            pager.setCurrentItem(tab, false);
            int shown = tab;
            await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                RecyclerView list = list(((FragmentActivity) home).getSupportFragmentManager(), new int[] {2, 1, 3, 4}[shown]); // the tabs' types
                if (list != null) {
                    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1080, 1920);
                }
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && (shown < 3 || shows(list, system));
            });
        }

        NotificationTabBean tabs = ApiServiceFactory.create(NotificationApis.class).getNotificationTabs().execute().body().data;
        for (NotificationTabBean.Notice tab : tabs.notices) {
            assertEquals(tab.title, 0, tab.unread);
        }
        String token = AccountService.getInstance().getAccessToken();
        assertEquals(0, ApiServiceFactory.create(SpaceUserApiService.class).getNotice(token).execute().body().data.redDot);
        Activity again = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ViewGroup bar2 = again.findViewById(R.id.bottomTabView);
        await(() -> bar2.getChildCount() > 0 && ((ViewGroup) bar2.getChildAt(0)).getChildCount() == 5);
        idleUntil(() -> false);
        assertNotEquals(View.VISIBLE, ((ViewGroup) bar2.getChildAt(0)).getChildAt(3).findViewById(R.id.oval).getVisibility());
    }

    /**
     * A qing://notification link (a push's scheme or a page's link) opens the home on the message
     * tab at the list of the link's type: 通知 (4) lists the data's system notice.
     */
    @Test
    public void notificationLinkOpensThatTypesList() throws Exception {
        signIn("13800000003");
        Intent link = RedirectActivityTest.follow("qing://notification?type=4", HomeActivity.class);
        assertEquals(4, link.getIntExtra("type", 0));
        Activity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        String system = server.store().find("notices", "id", 400001L).getString("text");
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView list = list(((FragmentActivity) home).getSupportFragmentManager(), 4);
            return list != null && list.isShown() && shows(list, system);
        });
        ViewPager pager = home.findViewById(R.id.notification_pager);
        assertEquals("通知", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    /** The list of the notice tab of that type, when its page is made. */
    private static RecyclerView list(FragmentManager fragments, int type) {
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof NotificationFragment2 && fragment.getArguments().getInt("type") == type && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.notification_recycler);
            }
            RecyclerView list = fragment.isAdded() ? list(fragment.getChildFragmentManager(), type) : null;
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** A signed-in user without notices sees the comments page's empty view, not a spinner. */
    @Test
    public void noNoticesShowsTheEmptyState() throws Exception {
        boolean hidden = server.store().set("notices_deleted", 1001L, 100806L, true); // 1001's only comment notice
        try {
            signIn("13800000001");
            Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
            ViewGroup bar = home.findViewById(R.id.bottomTabView);
            await(() -> bar.getChildCount() > 0 && ((ViewGroup) bar.getChildAt(0)).getChildCount() == 5);
            Thread.sleep(500); // the tab strip drops a switch within 450 ms (of the wall clock) of the last
            ((ViewGroup) bar.getChildAt(0)).getChildAt(3).performClick();
            await(() -> home.findViewById(R.id.state_empty_view) != null && home.findViewById(R.id.state_empty_view).isShown());
            View empty = home.findViewById(R.id.state_empty_view);
            assertEquals("没有坏消息就是好消息", ((TextView) empty.findViewById(R.id.empty_hint_2)).getText().toString());
            assertEquals(R.drawable.bbq_empty_notification, shadowOf(((ImageView) empty.findViewById(R.id.empty_image)).getDrawable()).getCreatedFromResId());
        } finally {
            if (hidden) {
                server.store().set("notices_deleted", 1001L, 100806L, false);
            }
        }
    }

    /** The user goes on two tabs before the comments page's empty list came: the list comes to a page that is gone. */
    @Test
    public void emptyListForAPageAlreadyLeftIsDropped() throws Exception {
        boolean hidden = server.store().set("notices_deleted", 1001L, 100806L, true); // 1001's only comment notice
        try {
            Activity home = openMessageTab("13800000001");
            FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
            long end = System.currentTimeMillis() + 20_000;
            while (list(fragments, 2) == null && System.currentTimeMillis() < end) { // the page asks for its list as it is made
                Thread.sleep(1);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ((ViewPager) home.findViewById(R.id.notification_pager)).setCurrentItem(2, false);
            long settled = System.currentTimeMillis() + 1000;
            idleUntil(() -> System.currentTimeMillis() > settled); // the list's answer comes meanwhile
            assertEquals(null, list(fragments, 2));
        } finally {
            if (hidden) {
                server.store().set("notices_deleted", 1001L, 100806L, false);
            }
        }
    }

    /** Signs in, starts the home and taps its message tab once the tab's dot shows. */
    private static Activity openMessageTab(String tel) throws InterruptedException {
        signIn(tel);
        Application app = RuntimeEnvironment.getApplication();
        Activity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ViewGroup bar = home.findViewById(R.id.bottomTabView);
        await(() -> bar.getChildCount() > 0 && ((ViewGroup) bar.getChildAt(0)).getChildCount() == 5);
        View messages = ((ViewGroup) bar.getChildAt(0)).getChildAt(3);
        await(() -> messages.findViewById(R.id.oval).getVisibility() == View.VISIBLE);
        Thread.sleep(500); // the tab strip drops a switch within 450 ms (of the wall clock) of the last
        messages.performClick();
        return home;
    }
}
