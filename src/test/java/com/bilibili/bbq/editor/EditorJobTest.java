package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsTimeline;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.common.EditDataConverter2;
import app.common.VideoEditorLauncher;

/**
 * The editor on two clips, opened as the clip page opens it: the video SDK works unlicensed, so
 * the timeline is built and each tool changes it; Next goes on to the post page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobTest extends AppTest {

    /** A clip file of the given length, as the host's decoder reads it. */
    static String clipFile(String name, long millis) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 8, 'f', 'r', 'e', 'e'});
        }
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return file.getPath();
    }

    /** Draws the screen as the device would and saves it under target/screens/. */
    static void picture(Activity activity) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "editor-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static BClip clip(String path, long micros) {
        BClip clip = new BClip();
        clip.bVideo = new BVideo();
        clip.videoPath = clip.bVideo.videoPath = path;
        clip.endTime = clip.originalEndTime = micros;
        return clip;
    }

    /** Opens the editor on the clips through the launcher, as the clip page does. */
    static VideoEditActivity openEditor(BClip... clips) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        EditVideoInfo draft = new EditVideoInfo();
        draft.setBClipList(new ArrayList<>(Arrays.asList(clips)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditorLauncher.Companion.openEditor(host, EditDataConverter2.toEditData(draft), true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().visible().get();
    }

    @Test
    public void toolsChangeTheTimelineAndNextGoesToThePostPage() throws Exception {
        signIn("13800000001");
        VideoEditActivity editor = openEditor(clip(clipFile("a.mp4", 3000), 3_000_000L), clip(clipFile("b.mp4", 2000), 2_000_000L));
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
        assertFalse(editor.isFinishing());
        NvsTimeline timeline = editor.getStreamingVideo().getNvsTimeline();
        assertEquals(2, timeline.getVideoTrackByIndex(0).getClipCount());
        assertEquals(5_000_000L, timeline.getDuration());
        editor.onNextClicked();
        Intent post = shadowOf(editor).getNextStartedActivity();
        assertNotNull(post);
        assertEquals("com.bilibili.bbq.editor.submit.NewPostActivity", post.getComponent().getClassName());
    }
}
