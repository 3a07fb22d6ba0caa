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

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.capture.CaptureActivity;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.capture.CloudVideoSelectActivity;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.nvscontroller.RecordController;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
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

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void recordAClipAndGoOnToTheEditor() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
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

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        assertFalse(capture.isFinishing());
        assertNotNull(VideoEngine.getInstance());
        NvsStreamingContext context = NvsStreamingContext.getInstance();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());

        View record = capture.findViewById(R.id.record_button_icon);
        tap(record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTURERECORDING, context.getStreamingEngineState());
        File[] files = new File(EditorUtils.getRecordVideoCacheDir()).listFiles();
        assertEquals(1, files.length);
        String clip = files[0].getPath();
        // the host's decoder: what the recorded file reads as
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(clip), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(record);
        RecordController records = CaptureManager.getInstance().get(RecordController.class);
        idleUntil(() -> records.getClipProgress() != null && records.getClipProgress().length == 1);
        assertEquals(1, records.getClipProgress().length);
        assertEquals(NvsStreamingContext.STREAMING_ENGINE_STATE_CAPTUREPREVIEW, context.getStreamingEngineState());

        capture.findViewById(R.id.confirm_button).performClick();
        Intent editor = shadowOf(capture).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
    }
}
