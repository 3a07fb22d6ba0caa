/*
 * Walks the template flow with Robolectric, from the route to the clip page. The first test opens
 * the template page through the router, waits for its pager adapter, and checks the count, title
 * and index. It then routes a hand-built theme to the media picker. The second test taps apply
 * before the adapter exists. The third serves one video through a fake MediaStore provider and
 * shadow metadata, picks it, chooses the fourth frame as cover, and checks the cut and timeline
 * lengths on the clip page. The last test checks where a template sticker lands on portrait
 * videos.
 */
package com.bilibili.bbq.editor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.editor.clip.MediaClipActivity;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.FileInfo;
import com.bilibili.bbq.editor.videoeditor.editdata.PointF;
import com.bilibili.bbq.editor.template.thumb.TemplateEditThumbActivity;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.AppTest;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsTimeline;
import com.bilibili.bbq.editor.material.bean.TemplateStickerBean;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity;
import com.bilibili.bbq.editor.template.view.TemplateChooseListActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The template page (activity://editor/theme/template, as CaptureNavigator opens it) lists the
 * backend's templates (materials of type 7) in its pager and shows the current one's name and index;
 * a chosen theme opens the template's media picker (activity://editor/theme/template/picker).
 * The picker lists the device's videos; a picked one goes to the cover page, whose chosen frame
 * goes with it to the clip page.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest extends AppTest {
    @Test
    public void templateRouteListsTheBackendsTemplates() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The router resolves the route to an intent started from home; the page is then built
        // from that intent, not launched.
        Router.getGlobal().with(home).open("activity://editor/theme/template");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateChooseListActivity.class.getName(), intent.getComponent().getClassName());

        TemplateChooseListActivity page = Robolectric.buildActivity(TemplateChooseListActivity.class, intent).setup().get();
        // A non-null adapter marks that the backend's answer has been taken in; before that it is
        // null, as the apply test below shows.
        await(() -> page.findViewById(R.id.themeViewPager) != null
                && ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter().getCount());
        assertEquals("旅行日记", ((TextView) page.findViewById(R.id.themeTitleView)).getText().toString());
        // The index reads current/count with a 1-based current, so the first of two templates
        // shows 1/2.
        assertEquals("1/2", ((TextView) page.findViewById(R.id.indicatorView)).getText().toString());

        // a downloaded theme opens the template's media picker through its route
        TemplateThemeBean theme = new TemplateThemeBean();
        // The theme is built by hand, not downloaded; only its id and title are set.
        theme.id = 801;
        theme.title = "#旅行日记";
        Bundle extras = new Bundle();
        extras.putSerializable(TemplateMediaPickActivity.Companion.getThemeInfoKey(), theme);
        // withExtras carries the theme bundle onto the route's intent, and the picker finds it
        // there under getThemeInfoKey.
        Router.getGlobal().with(page).withExtras(extras).open("activity://editor/theme/template/picker");
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplateMediaPickActivity.class.getName(), pick.getComponent().getClassName());
        TemplateMediaPickActivity picker = Robolectric.buildActivity(TemplateMediaPickActivity.class, pick).setup().get();
        // The picker's first arg is the theme id as text, so 801 becomes "801".
        assertEquals("801", picker.getArgs()[0]);
    }

    @Test
    public void applyBeforeTheTemplatesHaveLoadedOpensNothing() throws Exception {
        // the page is created and its request sent; the backend's answer has not been taken in yet
        TemplateChooseListActivity page = Robolectric.buildActivity(TemplateChooseListActivity.class).create().get();
        assertNull(((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter());
        page.findViewById(R.id.applyView).performClick();
        // Tapping apply with no adapter starts no activity; the null here means nothing was
        // queued.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The device's one video, as MediaStore answers the picker's query. */
    public static class Videos extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes whatever columns the picker asked for, so the row below must list
            // its values in that same order.
            MatrixCursor cursor = new MatrixCursor(columns);
            String path = new File(getContext().getFilesDir(), "trip.mp4").getPath();
            // The path points at the file the test writes, and the size 2048 matches the bytes
            // written. The 8 by 8 size and the 8000 ms duration match the shadow metadata
            // registered for that path.
            cursor.addRow(new Object[]{"trip.mp4", path, 2048L, 8, 8, "video/mp4", 1L, 8000L});
            return cursor;
        }
        /**
         * Writes are not served: getType and insert give null, and delete and update report zero
         * rows.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aPickedVideoGetsItsCoverAndGoesToTheClipPage() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mp4");
        // The file holds 2048 zero bytes, the same size the provider reports for it.
        Files.write(video.toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        // One frame a second for the 8 s video, keyed in microseconds (0, 1_000_000 up to
        // 7_000_000), eight frames in all.
        for (long second = 0; second < 8; second++) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), second * 1_000_000L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        // The provider is registered under the media authority, where MediaStore content URIs
        // point, so the picker's query reaches Videos.
        Robolectric.setupContentProvider(Videos.class, "media");
        TemplateThemeBean theme = new TemplateThemeBean();
        theme.id = 801;
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemplateMediaPickActivity.class);
        open.putExtra(TemplateMediaPickActivity.Companion.getThemeInfoKey(), theme);
        // The picker is opened directly with an intent holding only the theme id, skipping the
        // template page.
        TemplateMediaPickActivity picker = Robolectric.buildActivity(TemplateMediaPickActivity.class, open).setup().get();
        View root = picker.getWindow().getDecorView();
        await(() -> {
            // Each poll measures and lays out at 720 by 1280, since a RecyclerView creates no
            // child views until it is laid out. Exactly one cell means the one video is listed.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            RecyclerView grid = root.findViewById(R.id.rv_media_list);
            return grid != null && grid.getChildCount() == 1;
        });
        ((RecyclerView) root.findViewById(R.id.rv_media_list)).getChildAt(0).performClick();
        picker.findViewById(R.id.nextButton).performClick();
        Intent cover = shadowOf(picker).getNextStartedActivity();
        assertEquals(TemplateEditThumbActivity.class.getName(), cover.getComponent().getClassName());

        TemplateEditThumbActivity thumb = Robolectric.buildActivity(TemplateEditThumbActivity.class, cover).setup().get();
        // The preview's drawable being non-null shows that a frame has been put into it.
        await(() -> ((ImageView) thumb.findViewById(R.id.thumb_preview)).getDrawable() != null);
        // the strip's fourth frame (one a second) is the chosen cover
        RecyclerView frames = thumb.findViewById(R.id.thumb_frames);
        View page = thumb.getWindow().getDecorView();
        // The strip is laid out again on each poll until at least four frame cells exist.
        await(() -> {
            page.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 720, 1280);
            return frames.getChildCount() >= 4;
        });
        frames.getChildAt(3).performClick();
        thumb.findViewById(R.id.nextStepView).performClick();
        await(() -> shadowOf(thumb).peekNextStartedActivity() != null);
        Intent clip = shadowOf(thumb).getNextStartedActivity();
        assertEquals(MediaClipActivity.class.getName(), clip.getComponent().getClassName());
        // the picked video, cut at the chosen frame's time (3 s), then the chosen frame's picture
        java.util.List<?> media = (java.util.List<?>) clip.getSerializableExtra("mediaList");
        // The list has two items: the video and the picture made from the chosen frame.
        assertEquals(2, media.size());
        // Units differ by object. ImageItem durations are in milliseconds, so 3 s is 3000, while
        // the FileInfo cut below is in microseconds, so 3 s is 3_000_000.
        assertEquals(3000L, ((ImageItem) media.get(0)).duration);
        FileInfo cut = ((EditVideoInfo) clip.getSerializableExtra("editInfo")).getVideoList().get(0);
        assertTrue(cut.isCut);
        assertEquals(3_000_000L, cut.duration);
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, clip).setup().get();
        // The label starting with its selected-length prefix shows that the clip screen has built
        // its selection.
        await(() -> ((android.widget.TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        // the clip screen's timeline: the 3 s cut, then the picture for as long as asked (6.5 s)
        assertEquals(6500L, ((ImageItem) media.get(1)).duration);
        // The live window keeps its timeline in a private field, which is read here by reflection.
        java.lang.reflect.Field timeline = NvsLiveWindow.class.getDeclaredField("timeline");
        timeline.setAccessible(true);
        View preview = ((android.view.ViewGroup) clipScreen.findViewById(R.id.videoViewWrapper)).getChildAt(0);
        // The 3 s cut plus the 6.5 s picture gives 9.5 s, which the timeline holds in microseconds
        // as 9_500_000.
        assertEquals(9_500_000L, ((NvsTimeline) timeline.get(preview)).getDuration());
    }

    @Test
    public void aTemplateStickerIsLiftedByCellHeightsOnATallVideo() throws Exception {
        EditVideoInfo info = new EditVideoInfo();
        java.util.ArrayList<FileInfo> videos = new java.util.ArrayList<>();
        // Two 8 s portrait videos, 720 wide and 1280 high, so a cell's height and width differ.
        for (String name : new String[]{"tall1.mp4", "tall2.mp4"}) {
            File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            Files.write(video.toPath(), new byte[2048]);
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            videos.add(new FileInfo(video.getPath()));
        }
        info.setVideoList(videos);
        // the template's one sticker sits in the middle cell, half a cell up
        TemplateStickerBean sticker = new TemplateStickerBean();
        sticker.sudoku = 4;
        // transX 0 adds no sideways shift, so x is expected at 0; transY 0.5 is the half cell.
        sticker.transX = 0;
        sticker.transY = 0.5f;
        sticker.timeSide = 1;
        sticker.name = "sticker-101";
        TemplateThemeBean theme = new TemplateThemeBean();
        theme.id = 801;
        theme.stickerList = java.util.Arrays.asList(sticker);
        java.util.ArrayList<ImageItem> media = new java.util.ArrayList<>();
        // The media list is empty, so only the video info and the theme carry data into the clip
        // screen.
        Intent open = MediaClipActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), info, media, null, null, "", theme);
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, open).setup().get();
        await(() -> ((TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        // The clip screen's applied edit info is private, so it is read by reflection once the
        // screen has finished setting up.
        java.lang.reflect.Field field = MediaClipActivity.class.getDeclaredField("editVideoInfo");
        field.setAccessible(true);
        EditVideoInfo applied = (EditVideoInfo) field.get(clipScreen);
        // half of a 1280 / 3 high cell up from the video's centre, not half of a 720 / 3 wide one
        PointF pos = applied.getEditFxStickerClipList().get(0).getTranslationPointF();
        assertEquals(0f, pos.x, 0.01f);
        // Worked: 1280 / 3 = 426.67, and half of that is 213.33. A width-based cell would give 720
        // / 3 / 2 = 120, which this assertion rules out.
        assertEquals(1280 / 3f / 2, pos.y, 0.01f);
    }
}
