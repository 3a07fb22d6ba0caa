/*
 * Builds the picture preview from its createIntent with one picture and checks the result it hands
 * back when the check mark is tapped. It does this twice: once with the picture starting
 * unselected and once with it starting selected.
 */
package com.bilibili.bbq.editor.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.PicturePreviewActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The picker's picture preview (opened through its createIntent, as the picker grid does): tapping
 * the check mark selects the picture and returns it to the picker; leaving without it returns it
 * unselected.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewTest extends AppTest {
    private static Intent preview(boolean selected) {
        ImageItem item = new ImageItem();
        item.path = "/sdcard/DCIM/beach.png";
        item.uri = server.url() + "/media/beach.png";
        // The boolean is the preview's starting check state. The picture has both a device path
        // and a backend URL, and only the path is compared on the way back.
        return PicturePreviewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), item, selected, 3);
    }

    @Test
    public void checkingThePictureSelectsItForThePicker() {
        PicturePreviewActivity page = Robolectric.buildActivity(PicturePreviewActivity.class, preview(false)).setup().get();
        page.findViewById(R.id.selectedView).performClick();
        assertTrue(page.isFinishing());
        // Starting unchecked, one tap finishes the page with RESULT_OK and puts the item under
        // selectResult.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ImageItem back = (ImageItem) shadowOf(page).getResultIntent().getSerializableExtra("selectResult");
        assertEquals("/sdcard/DCIM/beach.png", back.path);

        PicturePreviewActivity again = Robolectric.buildActivity(PicturePreviewActivity.class, preview(true)).setup().get();
        again.findViewById(R.id.selectedView).performClick();
        // Starting checked, the same tap unchecks the picture, and that comes back as
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }
}
