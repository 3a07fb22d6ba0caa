package com.bilibili.bbq.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.common.InterestTagGuide;
import app.common.InterestTagManager;

import com.bilibili.bbq.AppTest;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Interest tags: the InterestTagGuide startup step opens the tag page, which lists the tags from the
 * backend stand-in; a chosen tag is submitted and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestTagTest extends AppTest {
    /** Lets the debounced click listeners take the next click. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void guideOpensTagPageAndChosenTagIsSubmitted() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterestTagManager.INSTANCE.setSelected(true);
        new InterestTagGuide(host).show();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InterestTagActivity.class.getName(), intent.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(InterestTagActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == 3 && page.findViewById(R.id.tag_wrapper) != null);
        later();
        page.findViewById(R.id.tag_wrapper).performClick();
        later();
        page.findViewById(R.id.tv_submit).performClick();
        await(() -> server.store().related("user_tags", 0L).size() == 1 && page.isFinishing());
    }
}
