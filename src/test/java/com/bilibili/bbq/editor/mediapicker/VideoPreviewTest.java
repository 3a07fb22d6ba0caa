package com.bilibili.bbq.editor.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.VideoPreviewActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.PagePlayerView;

/**
 * The picker's video preview (opened through its createIntent, as the picker grid does) plays the
 * local video in the page's player; tapping the check mark selects it and returns it to the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest extends AppTest {
    @Test
    public void theVideoPlaysAndCheckingItSelectsItForThePicker() {
        ImageItem item = new ImageItem();
        item.path = "/sdcard/DCIM/sea.mp4";
        item.name = "sea.mp4";
        item.isVideo = true;
        VideoPreviewActivity page = Robolectric.buildActivity(VideoPreviewActivity.class,
                VideoPreviewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), item, false, 2)).setup().get();
        PagePlayerView player = (PagePlayerView) ((FrameLayout) page.findViewById(R.id.videoView)).getChildAt(0);
        assertEquals("/sdcard/DCIM/sea.mp4", player.getCurrentBBQPageBean().originParam.videoUrl.fileInfos.get(0).url);

        page.findViewById(R.id.selectedView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("/sdcard/DCIM/sea.mp4",
                ((ImageItem) shadowOf(page).getResultIntent().getSerializableExtra("selectResult")).path);
    }
}
