package com.bilibili.bbq.editor.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.AppTest;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music picker's category cards: tapping the backend's category "轻快" opens
 * BgmCategoryListActivity, which lists that category's music; the heart of a row adds it to the
 * signed-in user's music favourites, which the picker's "我的收藏" tab lists; its heart there removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmCategoryTest extends AppTest {
    /** The view with id in the nearest card or row around a TextView showing text. */
    private static View near(View view, String text, int id) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
                if (up.findViewById(id) != null) {
                    return up.findViewById(id);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = near(((ViewGroup) view).getChildAt(i), text, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View laidOut(FragmentActivity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        return root;
    }

    @Test
    public void categoryCardListsItsMusicAndTheHeartFavouritesIt() throws Exception {
        signIn("13800000002");
        BgmHomeActivity home = BgmPickerTest.openPicker();
        await(() -> near(laidOut(home), "轻快", R.id.iv_cover) != null);
        near(laidOut(home), "轻快", R.id.iv_cover).performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BgmCategoryListActivity.class.getName(), open.getComponent().getClassName());
        BgmCategoryListActivity page = Robolectric.buildActivity(BgmCategoryListActivity.class, open).setup().get();
        assertEquals("轻快", ((TextView) page.findViewById(R.id.actionbar_title)).getText().toString());
        await(() -> near(laidOut(page), "午后时光", R.id.iv_collect) != null);
        assertTrue(near(laidOut(page), "夏日海风", R.id.iv_collect) != null);
        assertTrue(near(laidOut(page), "律动", R.id.iv_collect) == null);

        // the heart drops a click within a second of device start, as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        near(laidOut(page), "午后时光", R.id.iv_collect).performClick();
        await(() -> server.store().has("bgm_favorites", 1002L, 403L));
        await(() -> "已收藏".contentEquals(((TextView) near(laidOut(page), "午后时光", R.id.tv_collect_label)).getText()));
    }

    @Test
    public void theFavouritesTabListsTheUsersMusicAndTheHeartRemovesIt() throws Exception {
        signIn("13800000002");
        server.store().set("bgm_favorites", 1002L, 403L, true);
        BgmHomeActivity home = BgmPickerTest.openPicker();
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        // only the favourites list holds this one (it is no hot music)
        await(() -> near(laidOut(home), "午后时光", R.id.iv_collect) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        near(laidOut(home), "午后时光", R.id.iv_collect).performClick();
        await(() -> !server.store().has("bgm_favorites", 1002L, 403L));
    }
}
