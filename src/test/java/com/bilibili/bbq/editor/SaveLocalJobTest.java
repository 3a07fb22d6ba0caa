/*
 * Saves a video locally starting from a user's space page: a signed-in user with storage
 * permissions opens the space of mid 1002, opens its first work, and uses the save-local item in
 * the video's share panel. Metadata for the download's cache path is registered before the save
 * starts, so the file the app downloads reads as a 15000 ms video. The test waits for the saved
 * toast and then checks that DCIM/Camera holds one MP4 file ending in the SDK's watermark.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.share.biz.SharePanelLauncherTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * "Save locally" from a video's share panel: the video is downloaded from the backend stand-in and
 * exported through the video SDK, unlicensed, with the app's uid mark on its timeline: the file in
 * DCIM/Camera carries the SDK's watermark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveLocalJobTest extends AppTest {

    @Test
    public void saveLocallyWritesTheWatermarkedVideo() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Needs FLAG_ACTIVITY_NEW_TASK because the route is opened from the Application rather
        // than from an activity.
        Router.getGlobal().with(app).withLong("mid", 1002L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        FragmentActivity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView works = space.findViewById(R.id.opus_list);
        await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() > 0);
        // Lets two seconds of pending main-looper work run after the list has items, before its
        // first item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        works.findViewHolderForAdapterPosition(0).itemView.performClick();
        CommonVideoActivity page = Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        await(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommonVideoFragment));
        CommonVideoFragment pages = (CommonVideoFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonVideoFragment).findFirst().get();
        // The fragment, its current video fragment and its panel attach one after another, so each
        // link is checked before the share button is reached.
        await(() -> pages.getCurrentVideoFragment() != null && pages.getCurrentVideoFragment().getPanel() != null
                && pages.getCurrentVideoFragment().getPanel().getView() != null);
        // the host's decoder: what the downloaded file reads as
        DataSource cache = DataSource.toDataSource(app.getFilesDir().getPath() + "/downloaded_video/cache.mp4");
        ShadowMediaMetadataRetriever.addMetadata(cache, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        ShadowMediaMetadataRetriever.addMetadata(cache, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        pages.getCurrentVideoFragment().getPanel().getView().findViewById(R.id.fl_share).performClick();
        SharePanelLauncherTest.clickPanelItem(page.getString(R.string.bbq_socialize_text_savelocal));
        String saved = "已保存到相册";
        await(() -> saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        File[] files = camera.listFiles();
        // The save writes exactly one file into Camera.
        assertEquals(1, files.length);
        // ISO-8859-1 maps each byte to one character, so the raw bytes can be compared as strings.
        String bytes = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.ISO_8859_1);
        // An MP4 starts with a box header: a 4-byte big-endian size (16) and the type "ftyp".
        assertTrue(bytes.startsWith(new String(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p'}, StandardCharsets.ISO_8859_1)));
        // The file ends with a "free" box whose content is the SDK's watermark text.
        assertTrue(bytes.endsWith("free" + NvsStreamingContext.WATERMARK));
    }
}
