/*
 * Opens the notification screen for a signed-in account and checks what its rows show and what
 * their follow buttons do. Each test finds rows by laying a list out at a fixed 720×1280 size and
 * searching its views for text. The fans tests pick the fans page, find a fan's row and click its
 * follow button. They then check the server store for the new follow. The last test adds its own
 * fan with a mid above the int range and removes that data again in a finally block.
 */
package com.bilibili.bbq.notification;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.qing.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message tab of a signed-in user: its comment rows, bound through the app's binding mapper,
 * show who commented and what; its fans rows show when each fan followed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRowsTest extends AppTest {
    @Test
    public void commentRowsShowTheCommenter() throws Exception {
        NotificationHomeFragment home = openNotifications("13800000002");
        // The child fragment list must be non-empty before get(0), or the lookup throws
        // IndexOutOfBoundsException.
        idleUntil(() -> !home.getChildFragmentManager().getFragments().isEmpty());
        RecyclerView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.notification_recycler);
        await(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only during layout, so without an exact measure and
        // layout it has no rows for shows() to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        await(() -> shows(list, "小青") && shows(list, "好美的日落"));
    }

    @Test
    public void fanRowsShowWhenTheFanFollowedAndFollowBack() throws Exception {
        NotificationHomeFragment home = openNotifications("13800000002");
        ViewPager pager = home.getView().findViewById(R.id.notification_pager);
        // A count above 2 guarantees that index 2 exists before setCurrentItem selects it.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
        // Passing false switches the page without a smooth-scroll animation.
        pager.setCurrentItem(2, false); // 粉丝
        // Builds the same relative-time text the row should show, from the time the store records
        // for mid 1001 following 1002.
        String followed = CountFormatter.formatRelative(server.store().since("follows", 1001, 1002));
        AtomicReference<RecyclerView> fans = new AtomicReference<>();
        await(() -> {
            // The pager can keep several pages attached, so every child fragment's list is
            // searched for the one showing both texts.
            for (Fragment page : home.getChildFragmentManager().getFragments()) {
                RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.notification_recycler);
                if (list != null) {
                    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 720, 1280);
                    if (shows(list, "小青") && shows(list, followed)) {
                        fans.set(list);
                        return true;
                    }
                }
            }
            return false;
        });

        // 小青's row follows her back (the fan notice's button): the backend keeps it, the button says so
        View row = null;
        // Keeps the last child that matches, and row stays null if none does.
        for (int i = 0; i < fans.get().getChildCount(); i++) {
            row = shows(fans.get().getChildAt(i), "小青") ? fans.get().getChildAt(i) : row;
        }
        View follow = find(row, home.getString(R.string.follow)), name = find(row, "小青");
        // at and by receive each view's screen x and y.
        int[] at = new int[2], by = new int[2]; // 关注 on the name's row, at its end
        follow.getLocationOnScreen(at);
        name.getLocationOnScreen(by);
        // The button must start at or past the name's right edge and its top must be above the
        // name's bottom. For example, a name at x=100 with width 200 needs the button at x≥300.
        assertTrue(at[0] >= by[0] + name.getWidth() && at[1] < by[1] + name.getHeight());
        follow.performClick();
        // The signed-in account is 1002, so the click should record 1002 following 1001.
        await(() -> server.store().has("follows", 1002L, 1001L));
        // The lambda needs an effectively final variable, and row is reassigned in the loop above.
        View shown = row;
        await(() -> shows(shown, home.getString(R.string.follow_all)));
    }

    @Test
    public void followBackReachesAFanWhoseMidIsPastTheIntRange() throws Exception {
        // Integer.MAX_VALUE is 2,147,483,647, so casting this mid to int would wrap to
        // −1,294,967,295.
        long mid = 3_000_000_001L; // account numbers have long passed 2^31
        server.store().add("users", "mid", JSONObject.parseObject("{mid:" + mid + ",uname:'远山',face:'/media/face-1003.png',sex:1,level:2}"));
        // Makes the new user a fan of account 1002, so they appear on the fans page.
        server.store().set("follows", mid, 1002L, true);
        try {
            NotificationHomeFragment home = openNotifications("13800000002");
            ViewPager pager = home.getView().findViewById(R.id.notification_pager);
            await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 2);
            pager.setCurrentItem(2, false); // 粉丝
            AtomicReference<View> row = new AtomicReference<>();
            await(() -> {
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.notification_recycler);
                    if (list != null) {
                        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                        list.layout(0, 0, 720, 1280);
                        for (int i = 0; i < list.getChildCount(); i++) {
                            // Across every attached page, the last matching row found is kept.
                            row.set(shows(list.getChildAt(i), "远山") ? list.getChildAt(i) : row.get());
                        }
                    }
                }
                return row.get() != null;
            });

            // 远山's follow button follows 远山 back, not a user the cut-down number names
            find(row.get(), home.getString(R.string.follow)).performClick();
            // This passes only if the follow is stored under the full long mid.
            await(() -> server.store().has("follows", 1002L, mid));
        } finally {
            // These lines undo both follow records and the added user even when an assertion above
            // fails, because they run in finally.
            server.store().set("follows", 1002L, mid, false);
            server.store().set("follows", mid, 1002L, false);
            server.store().remove("users", "mid", mid);
        }
    }

    /** Signs the user in and shows the notifications in a plain activity. */
    static NotificationHomeFragment openNotifications(String tel) throws InterruptedException {
        signIn(tel);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationHomeFragment home = NotificationHomeFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists by the time the caller
        // uses it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    /**
     * Does a depth-first search for the first TextView whose text equals the given string, and
     * returns null when there is none.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
