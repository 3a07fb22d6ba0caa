/*
 * Drives the capture screen under Robolectric from permission grant to the editor, checking each
 * control against the effects it leaves on NvsStreamingContext. Both tests grant camera, audio and
 * storage permissions and register a back camera before opening CaptureActivity, the first through
 * the cloud page and the second directly. The first test works beauty, filter swipe, prop, speed,
 * music and countdown, then records clips. Their files are read through
 * ShadowMediaMetadataRetriever values the test registers itself, and it checks what
 * EditTaskManager hands the editor. The second test checks that a cancelled hold on the record
 * button ends recording. captureFx is the shared lookup for effects on the capture stream.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.SeekBar;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.meicam.sdk.NvsCaptureVideoFx;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import app.common.EditTaskManager;
import com.bilibili.bbq.editor.capture.CaptureActivity;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.capture.CloudVideoSelectActivity;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bgm.BgmHomeActivity;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.nvscontroller.RecordController;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.common.EditorUtils;
import app.common.VideoEngine;

/**
 * Capture from the home's publish page: the video SDK works unlicensed, so the capture screen
 * previews, records clips (each a watermarked file) and goes on to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobTest extends AppTest {

    /**
     * Dispatches ACTION_DOWN and then ACTION_UP 50 ms later in event time, both at (5, 5) in the
     * view's own coordinates and both with down time t, so the view sees one short gesture; the
     * recording test uses it to start and stop clips.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void recordAClipAndGoOnToTheEditor() throws Exception {
        signIn("13800000001");
        // With any of these four missing, the cloud page's capture button would start
        // PermissionActivity instead, and the class-name check on the started intent below would
        // fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Camera 0 is registered as back-facing in ShadowCamera so that the capture screen has a
        // camera to open for its preview.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureNavigator.openCloudWithItem(home, null, false);
        CloudVideoSelectActivity cloud = Robolectric.buildActivity(CloudVideoSelectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        cloud.findViewById(R.id.forward_capture).performClick();
        idleUntil(() -> shadowOf(cloud).peekNextStartedActivity() != null);
        // all granted: the capture screen opens at once
        Intent intent = shadowOf(cloud).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());

        // visible() attaches the window so views are laid out, and after that the engine is
        // expected to be previewing rather than idle.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().visible().get();
        assertFalse(capture.isFinishing());
        assertNotNull(VideoEngine.getInstance());
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());

        // beauty: the dialog's level reaches the engine's face effect
        capture.findViewById(R.id.fx_button).performClick();
        Dialog beauty = ShadowDialog.getLatestDialog();
        ((SeekBar) beauty.findViewById(R.id.capture_beauty_seekbar)).setProgress(7);
        // Level 7 on the seekbar is expected to arrive as 0.7 Whitening on the last effect named
        // "Face Effect2", within 0.001.
        assertEquals(0.7, captureFx(context, "Face Effect2").getFloatVal("Whitening"), 0.001);
        beauty.dismiss();
        // filter: a swipe across the preview moves to the next filter, a LUT effect on the engine
        View gestures = capture.findViewById(R.id.gesture_handler);
        // All events of the swipe share down time t so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 800, 0));
        // After the DOWN at x = 900, seven MOVEs at x = 800, 700, … 200 and y = 800 make a 700 px
        // leftward drag.
        for (int x = 800; x >= 200; x -= 100) {
            gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 800, 0));
        }
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 800, 0));
        // The path only has to start with the assets filter folder, so any filter the swipe lands
        // on passes.
        assertTrue(captureFx(context, "Lut").getStringVal("Data File Path").startsWith("assets:/filter/"));
        // props: the item panel lists the backend's props; a tap downloads one, its face sticker goes on the face effect
        capture.findViewById(R.id.item_button).performClick();
        View decor = capture.getWindow().getDecorView();
        // The prop list fills from the backend after the panel opens, so the window is laid out
        // repeatedly until the list exists and has at least one child.
        EditorJobTest.settle(() -> EditorJobTest.layout(decor) && capture.findViewById(R.id.rv_item_list) != null
                && ((ViewGroup) capture.findViewById(R.id.rv_item_list)).getChildCount() > 0);
        ((ViewGroup) capture.findViewById(R.id.rv_item_list)).getChildAt(0).findViewById(R.id.root).performClick();
        // The prop download is asynchronous, so the check waits until the face effect exists and
        // carries a Sticker Mode string before asserting on it.
        EditorJobTest.settle(() -> captureFx(context, "Face Effect2") != null && captureFx(context, "Face Effect2").getStringVal("Sticker Mode") != null);
        assertTrue(captureFx(context, "Face Effect2").getStringVal("Sticker Mode").endsWith("prop-601.facesticker"));
        // One second of main-looper time runs after Back so the panel's closing work finishes
        // before the speed bar is touched.
        capture.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // speed: the speed bar's "fast" (2x)
        capture.findViewById(R.id.speedOpenView).performClick();
        ViewGroup speeds = capture.findViewById(R.id.videoSpeedView);
        // Child 3 is the 2x choice; the first clip's playRate of 2.0 in the editor data confirms
        // it, and child 2, picked later, is 1x.
        speeds.getChildAt(3).performClick();
        // music: the picker opens for a result, and its chosen track comes back
        capture.findViewById(R.id.music_button).performClick();
        // The picker is never run; its result is delivered straight to the capture screen with
        // receiveResult.
        Intent picker = shadowOf(capture).getNextStartedActivity();
        assertEquals(BgmHomeActivity.class.getName(), picker.getComponent().getClassName());
        AudioRes track = new AudioRes();
        track.bgmId = 401;
        track.name = "海风";
        track.duration = 30_000_000L;
        // The path is relative to the test's working directory, and the registered metadata gives
        // this file a 30000 ms duration.
        track.path = new File("stubs/server/media/m401.mp3").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        shadowOf(capture).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_bgm_instance", track));
        // countdown: 3 s, then recording starts by itself
        capture.findViewById(R.id.delay_button).performClick();
        // A ViewModelProvider keyed on the activity returns the instance the screen itself uses,
        // so its duration reflects the delay button press.
        app.common.DelayViewModel delay = new androidx.lifecycle.ViewModelProvider(capture).get(app.common.DelayViewModel.class);
        assertEquals(3000L, (long) delay.getDurationMs().getValue());
        View record = capture.findViewById(R.id.record_button_icon);
        File cache = new File(EditorUtils.getRecordVideoCacheDir());
        // Files already in the cache are recorded so that the new clip can be found by difference;
        // the list is empty if the directory does not exist yet.
        java.util.List<File> before = cache.exists() ? Arrays.asList(cache.listFiles()) : Collections.emptyList();
        // This tap starts the countdown, not the recording: the engine stays in preview until the
        // 3 s pass.
        tap(record);
        assertTrue(delay.isCountdownActive());
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());
        // Four seconds is more than the 3000 ms countdown, so recording has begun by the time the
        // state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING, context.getStreamingEngineState());
        // Exactly one new .mp4 is expected, the clip being recorded.
        java.util.List<File> files = new java.util.ArrayList<>(Arrays.asList(cache.listFiles()));
        files.removeAll(before);
        files.removeIf(f -> !f.getName().endsWith(".mp4"));
        assertEquals(files.toString(), 1, files.size());
        String clip = files.get(0).getPath();
        // The recorded file's bytes end with the SDK's WATERMARK text.
        assertTrue(new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8).endsWith(NvsStreamingContext.WATERMARK));
        // the host's decoder: what the recorded file reads as
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        // Three more seconds of recording pass, then the second tap stops the clip; a
        // clip-progress array of length 1 means one finished clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(record);
        RecordController records = CaptureManager.getInstance().get(RecordController.class);
        idleUntil(() -> records.getClipProgress() != null && records.getClipProgress().length == 1);
        assertEquals(1, records.getClipProgress().length);
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());
        EditorJobTest.picture(capture);

        // Confirm hands the editor the recorded path, the 2x rate and the picked track's local
        // path through EditTaskManager's current video info.
        capture.findViewById(R.id.confirm_button).performClick();
        Intent editor = shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
        EditVideoInfo edit = EditTaskManager.getInstance().getCurrentVideoInfo();
        assertEquals(clip, edit.getBClipList().get(0).videoPath);
        assertEquals(2.0, edit.getBClipList().get(0).playRate, 0.001);
        assertEquals(track.path, edit.getEditorMusicInfo().bMusicList.get(0).localPath);

        // back on the capture screen, at 1x (after the 3 s countdown): 1.5 s of the 15 s limit are used; 9.2 s more leave time
        // for another clip, which stops by itself when no time remains and goes on to the editor
        capture.findViewById(R.id.speedOpenView).performClick();
        speeds.getChildAt(2).performClick();
        // Trace of the limit: the first 3000 ms clip at 2x counts 1.5 s, the 9200 ms clip brings
        // the total to 10.7 s, and 4300 ms fills the remaining 4.3 s of the 15 s. Each tap again
        // waits out the 3 s countdown before recording is checked.
        for (long millis : new long[]{9_200, 4_300}) {
            tap(record);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING, context.getStreamingEngineState());
            // The most recently modified file in the cache is the clip now recording, and it gets
            // this iteration's metadata.
            String path = Collections.max(Arrays.asList(cache.listFiles()), java.util.Comparator.comparing(File::lastModified)).getPath();
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            // Main-looper time runs for the clip's length plus 100 ms so that the 4300 ms clip
            // reaches the limit.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
            // Only the 9200 ms clip is stopped by hand; the 4300 ms clip has to end on its own,
            // which brings the count to 3.
            if (millis > 5_000) {
                tap(record);
            }
            int clips = millis > 5_000 ? 2 : 3;
            idleUntil(() -> records.getClipProgress() != null && records.getClipProgress().length == clips);
        }
        // Reaching the limit shows the forward hint and starts the editor without any tap on
        // confirm.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(capture.getString(R.string.capture_forward_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(VideoEditActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeldRecordButtonWhoseTouchIsCancelledStopsRecording() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // music an earlier case left on the capture screen is sought on a player not yet opened: an error, as on a device
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Opens CaptureActivity with a plain intent, skipping the cloud page and the permission
        // route.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class)).setup().visible().get();
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        View record = capture.findViewById(R.id.record_button_icon);
        // held down: recording starts; then a parent takes the touch stream over (ACTION_CANCEL)
        long t = SystemClock.uptimeMillis();
        // Only a DOWN is sent: after a second of idling the button is still held and recording has
        // started.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING, context.getStreamingEngineState());
        // The CANCEL at 1500 ms event time, with no UP, must return the engine to preview once the
        // looper has idled.
        record.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());
    }

    /**
     * Scans capture effects from the last index to the first and returns the newest one with a
     * matching builtin name, or null if none, so a later effect of the same name wins over an
     * earlier one.
     */
    private static NvsCaptureVideoFx captureFx(NvsStreamingContext context, String name) {
        for (int i = context.getCaptureVideoFxCount() - 1; i >= 0; i--) {
            if (name.equals(context.getCaptureVideoFxByIndex(i).getBuiltinVideoFxName())) {
                return context.getCaptureVideoFxByIndex(i);
            }
        }
        return null;
    }
}
