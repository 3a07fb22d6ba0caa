package com.bilibili.bbq.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The search page opened empty: its history page shows the backend stand-in's hot words, and typed
 * text brings the stand-in's suggestions; opened with a query (as a hot tag opens it), the
 * stand-in's matching video is listed in the result tabs and opens the video page; a matching
 * user's row opens their space, shows their fans, and follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void emptySearchShowsHotWords() throws Exception {
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "舞蹈") != null);
    }

    @Test
    public void typingShowsSuggestions() throws Exception {
        Intent intent = SearchActivity.createIntent(RuntimeEnvironment.getApplication(), 1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_bar);
        // typed a character at a time: the first one opens the suggestion page
        searchView.setQuery("日", false);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500); // a user's pause between keys: the page's presenter subscribes to the keys on a background thread
        searchView.setQuery("日落", false);
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "海边的日落") != null);
    }

    /** The box's clear says 清除 while there is text; a tap on the word empties the box, and the word goes with the clear. */
    @Test
    public void clearSaysItsWordWhileItShows() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_bar);
        searchView.setQuery("日落", false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView word = findText(searchView, "清除");
        ViewGroup plate = (ViewGroup) word.getParent();
        float x = word.getX() + word.getWidth() / 2f, y = word.getY() + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        plate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", searchView.getQuery().toString());
        assertNull(findText(searchView, "清除"));
    }

    @Test
    public void queryListsMatchingVideo() throws Exception {
        Intent intent = SearchActivity.createQueryIntent(RuntimeEnvironment.getApplication(), "日落", 2);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "海边的日落") != null);
        // tapping its cover opens the video page
        root.findViewById(R.id.rr_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the cover's debounced listener enables taps again (a static flag)
        assertEquals(CommonVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userRowOpensTheirSpace() throws Exception {
        Intent intent = SearchActivity.createQueryIntent(RuntimeEnvironment.getApplication(), "阿木", 2);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "用户") != null);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        await(() -> root.findViewById(R.id.user_wrapper) != null);
        root.findViewById(R.id.user_wrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent space = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(1002L, space.getLongExtra("mid", 0));
    }

    /** Deleting a word of the history removes its row only, and a remaining row still searches its own word. */
    @Test
    public void deletedHistoryWordLeavesTheOthersSearchable() throws Exception {
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        for (String word : new String[]{"雪山", "海边", "日落"}) {
            ((SearchView) first.findViewById(R.id.search_bar)).setQuery(word, true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        first.finish();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        RecyclerView history = activity.findViewById(R.id.history_list);
        await(() -> history.getChildCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // a tap within the clock's first second is dropped
        history.getChildAt(0).findViewById(R.id.tag_delete).performClick(); // 日落, the newest
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, history.getAdapter().getItemCount());
        await(() -> history.getChildCount() == 2 && findText(history, "海边") != null);
        View snow = findText(history, "雪山");
        while (!snow.hasOnClickListeners()) {
            snow = (View) snow.getParent();
        }
        snow.performClick();
        SearchView searchView = activity.findViewById(R.id.search_bar);
        await(() -> "雪山".contentEquals(searchView.getQuery()));
    }

    /** Signed in as 小青 (1001), the results of a search, on their 用户 tab. */
    private static SearchActivity usersFound(String query) throws Exception {
        signIn("13800000001");
        Intent intent = SearchActivity.createQueryIntent(RuntimeEnvironment.getApplication(), query, 2);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        await(() -> findText(activity.getWindow().getDecorView(), "用户") != null);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        return activity;
    }

    @Test
    public void userRowShowsFansAndTheFollow() throws Exception {
        SearchActivity activity = usersFound("跳跳糖");
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "粉丝 1") != null); // 1002 follows 1003 in the data
        TextView follow = root.findViewById(R.id.user_follow_button);
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
        follow.performClick();
        await(() -> { // the row binds again in the next frame
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return findText(root, "粉丝 2") != null;
        });
        assertTrue(server.store().has("follows", 1001L, 1003L));
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());
    }

    /**
     * A row's space hands back the follow changed there: on 返回 the row shows it at once (the same row, bound again), and its
     * button then does the opposite. 阿木 (followed in the data) is unfollowed on the space, 跳跳糖 (not) followed.
     */
    @Test
    public void followChangedOnARowsSpaceShowsOnTheRowBack() throws Exception {
        server.store().set("follows", 1001L, 1003L, false); // as in the data (userRowShowsFansAndTheFollow follows 跳跳糖)
        for (String name : new String[] {"阿木", "跳跳糖"}) {
            long mid = server.store().find("users", "uname", name).getLongValue("mid");
            boolean followed = server.store().has("follows", 1001L, mid);
            SearchActivity activity = usersFound(name);
            View root = activity.getWindow().getDecorView();
            await(() -> root.findViewById(R.id.user_wrapper) != null);
            root.findViewById(R.id.user_wrapper).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            SpaceActivity space = Robolectric.buildActivity(SpaceActivity.class, opened).setup().get();
            View button = space.findViewById(followed ? R.id.space_followed_button : R.id.space_follow_button);
            await(() -> button.isShown() && shows(space.getWindow().getDecorView(), name)); // its profile came
            button.performClick();
            if (followed) { // 取消关注 asks first
                ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
            }
            View other = space.findViewById(followed ? R.id.space_follow_button : R.id.space_followed_button);
            await(() -> server.store().has("follows", 1001L, mid) != followed && other.isShown());
            space.findViewById(R.id.toolbar_back_white).performClick();
            shadowOf(activity).receiveResult(opened, shadowOf(space).getResultCode(), shadowOf(space).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the row binds again in the next frame
            TextView follow = root.findViewById(R.id.user_follow_button);
            assertEquals(activity.getString(followed ? R.string.follow : R.string.followed), follow.getText().toString());

            follow.performClick();
            if (!followed) {
                ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
            }
            await(() -> server.store().has("follows", 1001L, mid) == followed);
            activity.finish();
        }
    }

    /** One's own row in the results can't follow oneself: the backend's refusal shows, the fans and 关注 stay. */
    @Test
    public void ownRowRefusesFollowingOneself() throws Exception {
        SearchActivity activity = usersFound("小青");
        View root = activity.getWindow().getDecorView();
        await(() -> findText(root, "粉丝 0") != null);
        TextView follow = root.findViewById(R.id.user_follow_button);
        follow.performClick();
        await(() -> "不能关注自己".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(findText(root, "粉丝 0") != null && !server.store().has("follows", 1001L, 1001L));
        assertEquals(activity.getString(R.string.follow), follow.getText().toString());
    }
}
