/*
 * Checks that an editor session left open is offered back when the home next starts. The test
 * opens the editor on two clips and lets its timeline build. It then opens the home without
 * closing the editor, finds the dialog showing the restore text and taps its first button. The
 * home must then start the editor, and an editor built from that intent must rebuild a timeline
 * holding both clips.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeFeedTest;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor keeps its session as a draft while it is open: left without finishing (the app
 * closed), the next start of the home offers to restore it, and the draft reopens the editor on
 * its clips.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDraftJobTest extends AppTest {
    @Test
    public void draftLeftInTheEditorReopensIntoTheEditor() throws Exception {
        signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The editor is never finished, so its session stays behind for the home to find. Each
        // file's length is in milliseconds and each clip's in microseconds.
        VideoEditActivity left = EditorJobTest.openEditor(EditorJobTest.clip(EditorJobTest.clipFile("a.mp4", 3000), 3_000_000L),
                EditorJobTest.clip(EditorJobTest.clipFile("b.mp4", 2000), 2_000_000L));
        await(() -> left.getStreamingVideo() != null && left.getStreamingVideo().getNvsTimeline() != null);

        HomeActivity home = HomeFeedTest.openHomeAndAnswerTheNotice();
        String restore = home.getString(R.string.capture_confirm_restore_capture);
        // This only waits for the dialog to appear; the next line picks out that same dialog with
        // the same test.
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d.getWindow().getDecorView(), restore)));
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && shows(d.getWindow().getDecorView(), restore)).findFirst().get();
        dialog.findViewById(R.id.alert_dialog_btn1).performClick();
        // peek leaves the intent queued, so the next line can still take it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().visible().get();
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null);
        // The 3 s and 2 s clips opened above.
        assertEquals(2, editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipCount());
    }
}
