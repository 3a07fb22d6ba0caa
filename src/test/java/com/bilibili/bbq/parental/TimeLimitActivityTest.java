package com.bilibili.bbq.parental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.web.ParentalWebActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The page teen mode shows once today's time is used up: it says so, back does not leave it, and
 * its button opens the youth page where teen mode is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitActivityTest extends AppTest {
    @Test
    public void usedUpTimeBlocksUntilTeenModeIsClosed() {
        ActivityController<TimeLimitActivity> controller = Robolectric.buildActivity(TimeLimitActivity.class,
                TimeLimitActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup();
        Activity page = controller.get();
        assertEquals(page.getString(R.string.time_limit_content),
                ((TextView) page.findViewById(R.id.content_text)).getText().toString());
        page.onBackPressed();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.forward_button).performClick();
        Intent close = shadowOf(page).getNextStartedActivity();
        assertEquals(ParentalWebActivity.class.getName(), close.getComponent().getClassName());
        Activity youth = Robolectric.buildActivity(ParentalWebActivity.class, close).setup().get();
        assertEquals(ParentalWebActivity.YOUTH_CLOSE_URL, youth.getIntent().getData().toString());
        controller.destroy();
    }
}
