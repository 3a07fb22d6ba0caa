/*
 * Opens the video preview through its createIntent with a local video item. The first test checks
 * that the page's player is loaded with the item's path and that the check mark returns the item
 * with RESULT_OK. The second checks that tearing the page down removes every network callback it
 * added. It does this by snapshotting the ConnectivityManager shadow's callbacks before the page
 * exists and comparing them after destroy.
 */
package com.bilibili.bbq.editor.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.FrameLayout;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.VideoPreviewActivity;
import com.bilibili.qing.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        // The player is the first child of the videoView frame; the cast fails if the page puts
        // anything else there first.
        PagePlayerView player = (PagePlayerView) ((FrameLayout) page.findViewById(R.id.videoView)).getChildAt(0);
        // The local path must reach the player unchanged, as the first file URL of the page bean's
        // video.
        assertEquals("/sdcard/DCIM/sea.mp4", player.getCurrentBBQPageBean().originParam.videoUrl.fileInfos.get(0).url);

        page.findViewById(R.id.selectedView).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("/sdcard/DCIM/sea.mp4",
                ((ImageItem) shadowOf(page).getResultIntent().getSerializableExtra("selectResult")).path);
    }

    @Test
    public void closingThePreviewLeavesNoNetworkCallbackBehind() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callbacks are copied into a set, so later registrations do not change this snapshot
        // and order does not matter in the comparison.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(connectivity).getNetworkCallbacks());
        ImageItem item = new ImageItem();
        item.path = "/sdcard/DCIM/sea.mp4";
        item.name = "sea.mp4";
        item.isVideo = true;
        ActivityController<VideoPreviewActivity> preview = Robolectric.buildActivity(VideoPreviewActivity.class,
                VideoPreviewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), item, false, 2)).setup();
        // the player and the page listen to the network while the preview is open
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().size() >= before.size() + 2);
        // pause, stop and destroy run in lifecycle order, as they do for a page being left.
        preview.pause().stop().destroy();
        // Set equality means every callback added while the preview was open is gone, and none of
        // those present before was removed.
        assertEquals(before, new HashSet<>(shadowOf(connectivity).getNetworkCallbacks()));
    }
}
