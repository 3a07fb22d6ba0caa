/*
 * Checks that the video editor, reached through its launcher with a one-clip draft, finishes on a
 * back press and keeps no saved edit data. openEditor builds the draft and lets
 * VideoEditorLauncher start the editor. It then checks the started intent and the draft held by
 * EditTaskManager, and only after that builds VideoEditActivity from that same intent. The test
 * reads CaptureNavigator's saved data after the back press.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.EditDataConverter2;
import app.common.EditTaskManager;
import app.common.VideoEditorLauncher;
import app.common.VideoEngine;

/**
 * The editor's entry: VideoEditorLauncher puts a prepare task up and routes
 * activity://editor/video-editor/ to VideoEditActivity. Leaving an unedited video drops its draft.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest extends AppTest {

    /** Opens the editor on a draft of one 5 s clip through the launcher, as the clip page does. */
    private VideoEditActivity openEditor() {
        BClip clip = new BClip();
        clip.bVideo = new BVideo();
        clip.videoPath = clip.bVideo.videoPath = "/sdcard/DCIM/clip.mp4";
        // Times are in microseconds here, so 5_000_000 is the 5 s clip; the end and the original
        // end are set to the same value.
        clip.endTime = clip.originalEndTime = 5_000_000L;
        EditVideoInfo draft = new EditVideoInfo();
        // Collections.singletonList is fixed-size, so it is copied into an ArrayList before it
        // becomes the draft's clip list.
        draft.setBClipList(new ArrayList<>(Collections.singletonList(clip)));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditorLauncher.Companion.openEditor(host, EditDataConverter2.toEditData(draft), true);

        // getNextStartedActivity takes the intent off the shadow's queue, so it is read once here
        // and reused below to build the editor.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(VideoEditActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("fromClipPage", false));
        // The launch itself has already put the draft into EditTaskManager, before any editor page
        // exists.
        assertEquals("/sdcard/DCIM/clip.mp4",
                EditTaskManager.getInstance().getCurrentVideoInfo().getBClipList().get(0).videoPath);
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    @Test
    public void backOnAnUneditedVideoDropsTheDraft() {
        VideoEditActivity editor = openEditor();
        editor.onBackPressed();
        // A null from loadEditData means no edit data was kept for the editor's context.
        assertNull(CaptureNavigator.loadEditData(editor));
        assertTrue(editor.isFinishing());
    }
}
