package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.util.ReflectionHelpers;

import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bgm.BgmHomeActivity;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.editor.videoeditor.home.fragment.ControlPanelFragment;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoClip;
import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.qing.R;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import app.common.EditDataConverter2;
import app.common.EditTaskManager;
import app.common.VideoEditorLauncher;

/**
 * The editor on two clips, opened as the capture screen's Next opens it: the video SDK works unlicensed, so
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

    /** Opens the editor on the clips through the launcher, as the capture screen's Next does. */
    static VideoEditActivity openEditor(BClip... clips) {
        return editorScreen(clips).get();
    }

    /** The editor's screen, opened as openEditor does, to be driven through its life. */
    static ActivityController<VideoEditActivity> editorScreen(BClip... clips) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        EditVideoInfo draft = new EditVideoInfo();
        draft.setBClipList(new ArrayList<>(Arrays.asList(clips)));
        // as the capture screen's Next hands its clips on (EditDataBuilder's stage 1)
        draft.property.stage = 1;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoEditorLauncher.Companion.openEditor(host, EditDataConverter2.toEditData(draft), true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().visible();
    }

    /** Picks the backend's track 海风 in the music picker that the panel's music button opens. */
    static AudioRes pickTrack(VideoEditActivity editor) {
        editor.getContentFragment().getView().findViewById(R.id.music_cover_wrapper).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(BgmHomeActivity.class.getName(), picker.getComponent().getClassName());
        AudioRes track = new AudioRes();
        track.bgmId = 401;
        track.name = "海风";
        track.duration = 30_000L;
        track.path = new File("stubs/server/media/m401.mp3").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(track.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("key_bgm_instance", track));
        shadowOf(Looper.getMainLooper()).idle();
        return track;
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
        View decor = editor.getWindow().getDecorView();

        // filter: the filter tab lists the backend's filters; the chosen one is downloaded and put on each clip
        click(decor, editor.getString(R.string.upper_l_filter));
        settle(() -> layout(decor) && find(decor, "晚霞") != null, decor);
        // the list is tall enough to show its items, side by side
        assertTrue(find(decor, "晚霞").getHeight() > 0 && find(decor, "原图").getHeight() > 0);
        click(decor, "晚霞");
        settle(() -> lut(editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipByIndex(0)) != null);
        assertTrue(lut(editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipByIndex(0)).endsWith("filter-301.png"));
        editor.findViewById(R.id.imv_bottom_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // music: the picker's chosen track goes on the timeline; the volume sheet's bars (0-10) set the original
        // sound's level on the video track and the music's on its clip
        ControlPanelFragment panel = editor.getContentFragment();
        AudioRes track = pickTrack(editor);
        Dialog volume = ShadowDialog.getLatestDialog();
        settle(() -> volume.findViewById(R.id.seek_bar_edit_music_volume).getWidth() > 0);
        NvsTimeline withMusic = editor.getStreamingVideo().getNvsTimeline();
        NvsAudioClip music = withMusic.getAudioTrackByIndex(0).getClipByIndex(0);
        assertEquals(track.path, music.getFilePath());
        slide(volume.findViewById(R.id.seek_bar_edit_origin_volume), 0.2f);
        assertEquals("20", ((TextView) volume.findViewById(R.id.originVolumeProcessValue)).getText().toString());
        assertEquals(0.2f, withMusic.getVideoTrackByIndex(0).getVolumeGain().leftVolume, 0.001);
        assertEquals(0.5f, music.getVolumeGain().leftVolume, 0.001);
        slide(volume.findViewById(R.id.seek_bar_edit_music_volume), 0.3f);
        assertEquals("30", ((TextView) volume.findViewById(R.id.musicVolumeProcessValue)).getText().toString());
        assertEquals(0.3f, music.getVolumeGain().leftVolume, 0.001);
        assertEquals(0.2f, withMusic.getVideoTrackByIndex(0).getVolumeGain().leftVolume, 0.001);
        assertEquals(0.3f, EditTaskManager.getInstance().getCurrentVideoInfo().getEditorMusicInfo().bMusicList.get(0).ratioMusic, 0.001);

        // caption: the caption tab's editor takes typed text (the panel shows again once the filter panel's slide ends)
        settle(() -> layout(decor) && find(decor, editor.getString(R.string.upper_l_caption)) != null, decor);
        click(decor, editor.getString(R.string.upper_l_caption));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog captionDialog = ShadowDialog.getLatestDialog();
        EditText captionText = captionDialog.findViewById(R.id.caption_text);
        captionText.setText("海边");
        // done sends the text as laid out, so the sheet is drawn before it is tapped
        settle(() -> layout(captionDialog.getWindow().getDecorView()) && captionText.getLayout() != null);
        captionDialog.findViewById(R.id.tv_caption_done).performClick();
        settle(() -> editor.getStreamingVideo().getNvsTimeline().getFirstCaption() != null);
        assertEquals("海边", editor.getStreamingVideo().getNvsTimeline().getFirstCaption().getText());
        picture(editor);

        // Next: the post page muxes the edited video and posts it to the backend
        panel.getView().findViewById(R.id.nextStepView).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), next.getComponent().getClassName());
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        ((EditText) post.findViewById(R.id.new_post_title)).setText("剪辑过的");
        // the post button takes the post once the mux is done (its cover cut from the muxed file)
        Fragment form = post.getSupportFragmentManager().findFragmentByTag("fragment");
        settle(() -> ((int) ReflectionHelpers.getField(form, "stateFlags") & 1) > 0);
        post.findViewById(R.id.new_post_submmit_button).performClick();
        await(() -> server.store().find("uploads", "title", "剪辑过的") != null);

        // the posted page goes home, clearing the engine's playback callback; a second edit plays as it opens, and
        // its play switch pauses (stops the engine) and plays again
        await(() -> shadowOf(post).peekNextStartedActivity() != null);
        VideoEditActivity again = openEditor(clip(clipFile("e.mp4", 2000), 2_000_000L));
        await(() -> again.getStreamingVideo() != null && again.getStreamingVideo().getNvsTimeline() != null && again.getActivityReady());
        View playSwitch = again.getContentFragment().getView().findViewById(R.id.video_play_switch);
        settle(() -> again.getStreamingVideo().isPlaying());
        playSwitch.performClick();
        assertFalse(again.getStreamingVideo().isPlaying());
        playSwitch.performClick();
        settle(() -> again.getStreamingVideo().isPlaying());
    }

    /** Draws a bar's thumb with the finger to the given share of its track. */
    private static void slide(SeekBar bar, float share) {
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterBarSetsTheChosenFilterStrength() throws Exception {
        VideoEditActivity editor = openEditor(clip(clipFile("f.mp4", 2000), 2_000_000L));
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
        View decor = editor.getWindow().getDecorView();
        click(decor, editor.getString(R.string.upper_l_filter));
        settle(() -> layout(decor) && find(decor, "晚霞") != null, decor);
        click(decor, "晚霞");
        settle(() -> lut(editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipByIndex(0)) != null);
        SeekBar bar = editor.findViewById(R.id.seek_bar_edit_filter);
        settle(() -> layout(decor) && bar.getWidth() > 0);

        // the bar's 0-10 steps: 3 shows "30" and puts the filter on at 0.3 of its strength
        slide(bar, 0.3f);
        assertEquals("30", ((TextView) editor.findViewById(R.id.tv_filter_process)).getText().toString());
        NvsVideoClip first = editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipByIndex(0);
        for (int i = 0; i < first.getFxCount(); i++) {
            if ("Lut".equals(first.getFxByIndex(i).getBuiltinVideoFxName())) {
                assertEquals(0.3f, first.getFxByIndex(i).getFilterIntensity(), 0.001);
            }
        }
    }

    @Test
    public void cutStickerEffectAndTransitionChangeTheTimeline() throws Exception {
        VideoEditActivity editor = openEditor(clip(clipFile("c.mp4", 6000), 6_000_000L), clip(clipFile("d.mp4", 4000), 4_000_000L));
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
        View decor = editor.getWindow().getDecorView();

        // clip duration: the cut sheet's end handle drawn in shortens the clips on the timeline
        editor.getContentFragment().getView().findViewById(R.id.edit_video_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog cut = ShadowDialog.getLatestDialog();
        View crop = cut.findViewById(R.id.cropView);
        settle(() -> crop.getWidth() > 0 && (float) ReflectionHelpers.getField(crop, "selectedEndPos") > 0);
        float end = ReflectionHelpers.getField(crop, "selectedEndPos");
        long t = android.os.SystemClock.uptimeMillis();
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, end - 2, 10, 0));
        // 2.5 s at the bar's scale
        float in = (float) (2_500_000 * (double) ReflectionHelpers.getField(crop, "pixelPerMS"));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, end - 2 - in, 10, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, end - 2 - in, 10, 0));
        cut.findViewById(R.id.imv_bottom_done).performClick();
        settle(() -> !cut.isShowing());
        long cutDuration = editor.getStreamingVideo().getNvsTimeline().getDuration();
        assertTrue(String.valueOf(cutDuration), cutDuration < 9_000_000L && cutDuration > 6_000_000L);
        assertEquals(2, editor.getStreamingVideo().getNvsTimeline().getVideoTrackByIndex(0).getClipCount());
        picture(editor);

        // sticker: the sheet lists the backend's stickers; a tap downloads one and puts it on the timeline
        click(decor, editor.getString(R.string.bbq_editor_sticker));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View sheetDecor = sheet.getWindow().getDecorView();
        RecyclerView stickers = sheet.findViewById(R.id.list);
        settle(() -> layout(sheetDecor) && stickers.getChildCount() > 0, sheetDecor);
        stickers.getChildAt(0).findViewById(R.id.sticker_image).performClick();
        settle(() -> editor.getStreamingVideo().getNvsTimeline().getFirstAnimatedSticker() != null);
        assertFalse(sheet.isShowing());
        assertEquals("sticker-101", editor.getStreamingVideo().getNvsTimeline().getFirstAnimatedSticker().getAnimatedStickerPackageId());

        // effect: a tap downloads the backend's effect; holding it lays the effect over the timeline until release
        click(decor, editor.getString(R.string.upper_l_fx));
        settle(() -> layout(decor) && find(decor, "闪光") != null, decor);
        touch(find(decor, "闪光"), MotionEvent.ACTION_DOWN);
        touch(find(decor, "闪光"), MotionEvent.ACTION_UP);
        settle(() -> installed("effect-201", NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX));
        settle(() -> layout(decor));
        touch(find(decor, "闪光"), MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(find(decor, "闪光"), MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.imv_bottom_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        NvsTimelineVideoFx held = editor.getStreamingVideo().getNvsTimeline().getFirstTimelineVideoFx();
        assertEquals("effect-201", held.getVideoFxPackageId());
        // the timeline played while the finger was down: the effect covers the time held after the long press
        long heldFor = held.getOutPoint() - held.getInPoint();
        assertTrue(String.valueOf(heldFor), heldFor >= 500_000L && heldFor <= 1_500_000L);
        assertEquals(1, EditTaskManager.getInstance().getCurrentVideoInfo().getEffectClipList().size());

        // transition: a tap downloads the backend's transition, the next one puts it between the two clips
        settle(() -> layout(decor) && find(decor, editor.getString(R.string.upper_l_trans)) != null, decor);
        click(decor, editor.getString(R.string.upper_l_trans));
        settle(() -> layout(decor) && find(decor, "叠化") != null, decor);
        click(decor, "叠化");
        settle(() -> installed("transition-501", NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOTRANSITION));
        settle(() -> layout(decor));
        click(decor, "叠化");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("transition-501", editor.getStreamingVideo().getVideoTrack().getTransitionBySourceClipIndex(0).getVideoFxPackageId());
        picture(editor);
        editor.findViewById(R.id.imv_bottom_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turningTheScreenWithTheMusicTrimSheetOpenRebuildsTheEditor() throws Exception {
        ActivityController<VideoEditActivity> screen = editorScreen(clip(clipFile("r.mp4", 3000), 3_000_000L));
        VideoEditActivity editor = screen.get();
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());

        // a picked track opens the volume sheet; its edit button opens the trim sheet
        pickTrack(editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_music_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getContentFragment().getChildFragmentManager().findFragmentByTag("EditMusicTrackFragment"));

        // the screen turns: the editor is built again with its panel, and no music sheet is opened while it is
        Configuration turned = new Configuration(editor.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned).visible();
        VideoEditActivity again = screen.get();
        await(() -> again.getActivityReady() && again.getContentFragment() != null && again.getContentFragment().getView() != null);
        assertFalse(again.isFinishing());
        assertEquals(null, again.getContentFragment().getChildFragmentManager().findFragmentByTag("EditorMusicFragment"));
    }

    @Test
    public void theMusicTrimSheetFitsTheVideosLengthToTheScreen() throws Exception {
        VideoEditActivity editor = openEditor(clip(clipFile("t.mp4", 3000), 3_000_000L));
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
        pickTrack(editor);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_music_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the 3 s video spans one screen, so the 30 s track is ten screens long
        com.bilibili.bbq.editor.videoeditor.music.weiget.MusicTrackImplView track = ShadowDialog.getLatestDialog().findViewById(R.id.music_crop_view);
        assertEquals(10.0 * editor.getResources().getDisplayMetrics().widthPixels, track.getSequenceWidth(), 1.0);
    }

    @Test
    public void captionEditorListsTheBackendsFonts() throws Exception {
        // the backend offers one caption font (materials of type 6)
        server.store().add("material_categories", "id", JSONObject.parseObject("{id:61,type:6,name:'字体',rank:1}"));
        server.store().add("materials", "id", JSONObject.parseObject(
                "{id:901,type:6,category:61,name:'圆体',cover:'/media/sticker-101.png',download_url:'/media/font-901.zip',rank:1}"));
        try {
            VideoEditActivity editor = openEditor(clip(clipFile("f.mp4", 3000), 3_000_000L));
            await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
            View decor = editor.getWindow().getDecorView();
            settle(() -> layout(decor) && find(decor, editor.getString(R.string.upper_l_caption)) != null, decor);
            click(decor, editor.getString(R.string.upper_l_caption));
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.font_type_rv);
            // the built-in font first, then the backend's
            settle(() -> fonts.getAdapter().getItemCount() == 2);
        } finally {
            server.store().remove("materials", "id", 901);
            server.store().remove("material_categories", "id", 61);
        }
    }

    @Test
    public void aTapOnTheClipTrackSelectsTheClipUnderIt() {
        app.common.TimelineClip clip = new app.common.TimelineClip();
        clip.setTrackOutPoint(1000);
        clip.setTimelineOutPoint(1000);
        app.common.TrackClipPresenter track = new app.common.TrackClipPresenter(
                new app.common.ClipTrackView(RuntimeEnvironment.getApplication()), new ArrayList<>(Arrays.asList(clip)));
        track.selectClipAt(500);
        assertTrue(track.hasSelection());
        assertEquals(clip, track.getSelectedClip());
    }

    @Test
    public void nextMakesTheVideoAnewWhenItsFilesPassTheBackendsSizeLimit() throws Exception {
        // the backend's creator config sets a 1 MB limit: the config is read anew, as at a start
        server.store().object("setting").put("creator", JSONObject.parseObject(
                "{video:{config:{resolution:720,fps:30,bit_rate:4000000,min_muxvideo_value:1}}}"));
        ReflectionHelpers.setStaticField(GlobalConfigHelper.class, "instance", null);
        try {
            await(() -> GlobalConfigHelper.getInstance().getCreator() != null);
            String path = clipFile("big.mp4", 3000);
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(new byte[2 << 20]);
            }
            VideoEditActivity editor = openEditor(clip(path, 3_000_000L));
            await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
            editor.getContentFragment().getView().findViewById(R.id.nextStepView).performClick();
            // an unedited clip of 2 MB is over the limit, so the post page makes the video again
            assertEquals(2, shadowOf(editor).getNextStartedActivity().getIntExtra("edit_type", 0));
        } finally {
            server.store().object("setting").put("creator", null);
            ReflectionHelpers.setStaticField(GlobalConfigHelper.class, "instance", null);
            await(() -> GlobalConfigHelper.getInstance().getCreator() == null);
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void captionEditorRingsTheSelectedColorInsideItsSwatch() throws Exception {
        VideoEditActivity editor = openEditor(clip(clipFile("g.mp4", 3000), 3_000_000L));
        await(() -> editor.getStreamingVideo() != null && editor.getStreamingVideo().getNvsTimeline() != null && editor.getActivityReady());
        View decor = editor.getWindow().getDecorView();
        settle(() -> layout(decor) && find(decor, editor.getString(R.string.upper_l_caption)) != null, decor);
        click(decor, editor.getString(R.string.upper_l_caption));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView colors = ShadowDialog.getLatestDialog().findViewById(R.id.font_color_rv);
        settle(() -> layout(colors) && colors.getChildCount() > 0);
        // the first color (white) is taken: a 14dp swatch of a white ring, a gap of the panel's color and a white core
        View swatch = colors.getChildAt(0).findViewById(R.id.font_color_select);
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        swatch.draw(new android.graphics.Canvas(drawn));
        float dp = swatch.getResources().getDisplayMetrics().density;
        assertEquals(0xFF3B7D33, drawn.getPixel((int) (14 * dp), (int) (1.5f * dp)));
    }

    private static boolean installed(String id, int type) {
        return NvsStreamingContext.getInstance().getAssetPackageManager().getAssetPackageStatus(id, type) == NvsAssetPackageManager.ASSET_PACKAGE_STATUS_READY;
    }

    /** Sends a finger's press or lift to the list item that shows the view. */
    private static void touch(View label, int action) {
        View item = label;
        while (!(item instanceof com.bilibili.bbq.editor.videoeditor.effect.weiget.EffectItemView)) {
            item = (View) item.getParent();
        }
        long now = android.os.SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Runs the main looper with its clock (animations, delayed posts) until done holds, at most 20 s of it. */
    static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        settle(done, null);
    }

    static void settle(java.util.function.BooleanSupplier done, View shown) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shown == null ? "" : texts(shown, new StringBuilder()).toString(), done.getAsBoolean());
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            out.append(view.getClass().getSimpleName()).append('[');
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
            out.append("] ");
        }
        return out;
    }

    /** Lays the screen out as a frame would. */
    static boolean layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return true;
    }

    /** The shown view with that label (a panel left hidden behind another is passed over). */
    static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing label, or the nearest parent that takes taps. */
    static void click(View root, String label) {
        View item = find(root, label);
        assertNotNull(label, item);
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static String lut(NvsVideoClip clip) {
        for (int i = 0; i < clip.getFxCount(); i++) {
            if ("Lut".equals(clip.getFxByIndex(i).getBuiltinVideoFxName())) {
                return clip.getFxByIndex(i).getStringVal("Data File Path");
            }
        }
        return null;
    }
}
