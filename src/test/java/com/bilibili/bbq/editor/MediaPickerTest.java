package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.clip.MediaClipActivity;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.MediaPickerActivity;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.lib.neuron.model.NeuronEvent;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture screen's album button opens the album (activity://editor/media-picker/), which lists
 * the device's videos; a picked one goes, with the capture screen's topic and statistics, to the clip screen,
 * which loads it on the video SDK working unlicensed (its clip bars decoded under native graphics).
 * Two picks are put in order in the clip screen's strip before the editor opens on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickerTest extends AppTest {
    /** The device's videos (the test's .mp4 files, by name) and no pictures, as MediaStore answers the album's queries. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            String[] names = getContext().getFilesDir().list((dir, name) -> name.endsWith(".mp4"));
            java.util.Arrays.sort(names);
            for (int i = 0; uri.getPath().contains("video") && i < names.length; i++) {
                String path = new File(getContext().getFilesDir(), names[i]).getPath();
                cursor.addRow(new Object[]{names[i], path, 2048L, 8, 8, "video/mp4", 1L, 8000L});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void albumButtonPicksAVideoForTheClipScreen() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[2048]);
        Robolectric.setupContentProvider(Media.class, "media");
        // The capture screen's album button opens the album with the topic and statistics the capture
        // screen was given; the test opens the route as that button does, with a topic and statistics.
        Activity capture = Robolectric.buildActivity(Activity.class).setup().get();
        android.os.Bundle statistics = new android.os.Bundle();
        statistics.putString("entrance", "normal");
        Router.getGlobal().with(capture).withParcelable("audioRes", null).withString("topicString", "#散步")
                .withBundle("statistics", statistics).open("activity://editor/media-picker/");
        Intent open = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), open.getComponent().getClassName());

        MediaPickerActivity album = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        View root = album.getWindow().getDecorView();
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            RecyclerView grid = root.findViewById(R.id.rv_media_list);
            return grid != null && grid.getChildCount() == 1;
        });
        assertFalse(album.findViewById(R.id.nextButton).isEnabled());
        RecyclerView grid = root.findViewById(R.id.rv_media_list);
        grid.getChildAt(0).findViewById(R.id.cvn_selected).performClick();
        assertTrue(album.findViewById(R.id.nextButton).isEnabled());
        assertEquals(1, ((RecyclerView) album.findViewById(R.id.selected_list_view)).getAdapter().getItemCount());

        album.findViewById(R.id.nextButton).performClick();
        Intent clip = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaClipActivity.class.getName(), clip.getComponent().getClassName());
        List<?> picked = (List<?>) clip.getSerializableExtra("mediaList");
        assertEquals(video.getPath(), ((ImageItem) picked.get(0)).path);
        assertEquals("#散步", clip.getStringExtra("topicString"));
        assertEquals("normal", clip.getBundleExtra("statistics").getString("entrance"));
        // the clip screen loads the pick on the unlicensed engine and shows its selected length
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, clip).setup().get();
        await(() -> ((TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Two picks go to the clip screen in the order they were picked; dragging the first past the second in
     * its strip swaps them, and Next opens the editor on the clips in the new order. The speed button shows
     * and hides the speed bar; a speed chosen there goes to the editor with the clips.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void draggingInTheClipStripReordersTheClipsForTheEditor() throws Exception {
        String first = EditorJobTest.clipFile("a.mp4", 6000);
        String second = EditorJobTest.clipFile("b.mp4", 8000);
        Robolectric.setupContentProvider(Media.class, "media");
        MediaPickerActivity album = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        View root = album.getWindow().getDecorView();
        RecyclerView grid = root.findViewById(R.id.rv_media_list);
        await(() -> EditorJobTest.layout(root) && grid.getChildCount() == 2);
        grid.getChildAt(0).findViewById(R.id.cvn_selected).performClick();
        EditorJobTest.layout(root);
        grid.getChildAt(1).findViewById(R.id.cvn_selected).performClick();
        album.findViewById(R.id.nextButton).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, open).setup().visible().get();
        await(() -> ((TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        // the speed button shows the speed bar over the preview; 快 plays each whole clip at twice its speed (each
        // rescaled by the new speed over the previous one); the button hides the bar
        View speeds = clipScreen.findViewById(R.id.chooseSpeedView);
        clipScreen.findViewById(R.id.toSpeedView).performClick();
        assertEquals(View.VISIBLE, speeds.getVisibility());
        assertEquals("速度 开", ((TextView) clipScreen.findViewById(R.id.toSpeedLabel)).getText().toString());
        List<BClip> clips = ((EditVideoInfo) ReflectionHelpers.getField(clipScreen, "editVideoInfo")).getEditVideoClip().getBClipList();
        EditorJobTest.click(speeds, "快");
        assertEquals(2f, clips.get(0).playRate, 0.001);
        assertEquals(2f, clips.get(1).playRate, 0.001);
        assertEquals(8_000_000L, clips.get(1).endTime - clips.get(1).startTime);
        clipScreen.findViewById(R.id.toSpeedView).performClick();
        EditorJobTest.settle(() -> speeds.getVisibility() == View.GONE);
        // opened again, the bar still holds 快: a second tap on it changes nothing
        clipScreen.findViewById(R.id.toSpeedView).performClick();
        EditorJobTest.click(speeds, "快");
        assertEquals(2f, clips.get(0).playRate, 0.001);
        clipScreen.findViewById(R.id.toSpeedView).performClick();
        EditorJobTest.settle(() -> speeds.getVisibility() == View.GONE);

        RecyclerView strip = clipScreen.findViewById(R.id.selectedMediaListView);
        await(() -> EditorJobTest.layout(clipScreen.getWindow().getDecorView()) && strip.getChildCount() == 2);

        // a long press on the first pick, a move past the second, and the lift
        View item = strip.getChildAt(0);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float to = x + 2.5f * item.getWidth();
        for (float step = x; step <= to; step += item.getWidth() / 4f) {
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, step, y, 0));
            EditorJobTest.layout(clipScreen.getWindow().getDecorView());
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
        // the drop's settling animation, after which the screen rebuilds its timeline in the new order
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        EditorJobTest.layout(clipScreen.getWindow().getDecorView());
        EditorJobTest.picture(clipScreen);

        clipScreen.findViewById(R.id.nextStepView).performClick();
        Intent editor = shadowOf(clipScreen).getNextStartedActivity();
        // the editor asks for storage first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoEditActivity editScreen = Robolectric.buildActivity(VideoEditActivity.class, editor).setup().visible().get();
        await(() -> editScreen.getStreamingVideo() != null && editScreen.getStreamingVideo().getNvsTimeline() != null);
        NvsVideoTrack track = editScreen.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0);
        assertEquals(second, track.getClipByIndex(0).getFilePath());
        assertEquals(first, track.getClipByIndex(1).getFilePath());
        // each whole clip at twice its speed
        assertEquals(2.0, track.getClipByIndex(0).getSpeed(), 0.001);
        assertEquals(8_000_000L, track.getClipByIndex(0).getTrimOut() - track.getClipByIndex(0).getTrimIn());
        assertEquals(2.0, track.getClipByIndex(1).getSpeed(), 0.001);
        // about 7 s, not the half (each clip was cut to half its length at 1.0)
        long length = editScreen.getStreamingVideo().getNvsTimeline().getDuration();
        assertTrue(String.valueOf(length), length > 6_500_000L && length <= 7_000_000L);
    }

    /** A tap on the clip screen's player is reported when it is made. */
    @Test
    public void eachTapOnTheClipScreensPlayerIsReported() throws Exception {
        EditorJobTest.clipFile("a.mp4", 6000);
        Robolectric.setupContentProvider(Media.class, "media");
        MediaPickerActivity album = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
        View root = album.getWindow().getDecorView();
        RecyclerView grid = root.findViewById(R.id.rv_media_list);
        await(() -> EditorJobTest.layout(root) && grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.cvn_selected).performClick();
        album.findViewById(R.id.nextButton).performClick();
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        await(() -> ((TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        // what the screen's opening sent goes out first
        reported();
        clipScreen.findViewById(R.id.videoViewWrapper).performClick();
        assertTrue(reported().contains("bbq.video-cut.player.cover.click"));
    }

    /** The ids of the events the app's reporter sends out within the next two seconds. */
    private static String reported() throws InterruptedException {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                NeuronEvent one = sent.getParcelableExtra("com.bilibili.EXTRA_NEURON_DATA");
                List<NeuronEvent> many = sent.getParcelableArrayListExtra("com.bilibili.EXTRA_NEURON_ARRAY_DATA");
                for (NeuronEvent event : one != null ? List.of(one) : many != null ? many : List.<NeuronEvent>of()) {
                    ids.append(event.eventId).append(' ');
                }
            }
        }
        return ids.toString();
    }
}
