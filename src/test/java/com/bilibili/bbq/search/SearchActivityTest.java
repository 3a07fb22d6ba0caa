package com.bilibili.bbq.search;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search page opened empty: its history page shows the backend stand-in's hot words.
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
}
