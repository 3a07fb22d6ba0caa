/*
 * Submits a query in one SearchActivity, finishes it, and opens a fresh SearchActivity of the same
 * kind. It then waits until the new page's view tree holds a TextView showing that query. AppTest
 * supplies the backend server, the sign-out after each test and await.
 */
package com.bilibili.base;

import android.app.Application;

import androidx.appcompat.widget.SearchView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.search.SearchActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A submitted search is stored (BasePreferences) and read back into the history of the next search page. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStorageTest extends AppTest {
    @Test
    public void submittedQueryIsInTheNextSearchPagesHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SearchActivity first = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app, 1)).setup().get();
        ((SearchView) first.findViewById(R.id.search_bar)).setQuery("雪山", true);
        first.finish();
        SearchActivity next = Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent(app, 1)).setup().get();
        // await keeps running the main looper until the text appears, and fails after twenty
        // seconds if it never does.
        await(() -> shows(next.getWindow().getDecorView(), "雪山"));
    }
}
