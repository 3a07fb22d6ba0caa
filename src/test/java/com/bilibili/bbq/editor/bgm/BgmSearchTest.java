package com.bilibili.bbq.editor.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.bgm.search.BgmSearchActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Music search as the music picker opens it: tapping the picker's search bar opens
 * BgmSearchActivity, which offers the backend's hot words; a submitted word lists the backend's
 * music whose name or singer holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmSearchTest extends AppTest {
    private static int rows(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        RecyclerView list = root.findViewById(R.id.rv_bgm_list);
        int rows = 0;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.tv_name) != null ? 1 : 0;
        }
        return rows;
    }

    @Test
    public void theSearchBarOpensTheSearchWhichListsMatchingMusic() throws Exception {
        BgmHomeActivity home = BgmPickerTest.openPicker();

        home.findViewById(R.id.bgm_search_bar).findViewById(R.id.search_src_text).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BgmSearchActivity.class.getName(), open.getComponent().getClassName());
        BgmSearchActivity search = Robolectric.buildActivity(BgmSearchActivity.class, open).setup().get();

        // the backend's hot words are offered first
        await(() -> shows(search.getWindow().getDecorView(), "钢琴"));
        ((SearchView) search.findViewById(R.id.bgm_search_bar)).setQuery("律动", true);
        View root = search.getWindow().getDecorView();
        idleUntil(() -> rows(root) > 0);
        assertEquals(1, rows(root));
        assertTrue(shows(root, "律动"));
    }

    /** A word submitted while the previous word's search is still on its way lists its own music, not the previous word's. */
    @Test
    public void aWordSubmittedBeforeThePreviousAnswersListsItsOwnMusic() throws Exception {
        BgmHomeActivity home = BgmPickerTest.openPicker();
        home.findViewById(R.id.bgm_search_bar).findViewById(R.id.search_src_text).performClick();
        BgmSearchActivity search = Robolectric.buildActivity(BgmSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> shows(search.getWindow().getDecorView(), "钢琴"));

        SearchView bar = search.findViewById(R.id.bgm_search_bar);
        bar.setQuery("律动", true);
        bar.setQuery("午后", true);
        View root = search.getWindow().getDecorView();
        idleUntil(() -> rows(root) > 0);
        assertEquals(1, rows(root));
        assertTrue(shows(root.findViewById(R.id.rv_bgm_list), "午后时光"));
    }
}
