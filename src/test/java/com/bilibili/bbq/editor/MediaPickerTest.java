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
import android.view.View;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.clip.MediaClipActivity;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.bbq.editor.mediapicker.ui.MediaPickerActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The capture screen's album button opens the album (activity://editor/media-picker/), which lists
 * the device's videos; a picked one goes, with the capture screen's topic and statistics, to the clip screen,
 * which stops behind the video SDK's refused licence (its clip bars decoded under native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPickerTest extends AppTest {
    /** The device's one video and no pictures, as MediaStore answers the album's queries. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().contains("video")) {
                String path = new File(getContext().getFilesDir(), "walk.mp4").getPath();
                cursor.addRow(new Object[]{"walk.mp4", path, 2048L, 8, 8, "video/mp4", 1L, 8000L});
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
        // The capture screen's album button opens the album with its topic and statistics; here the
        // capture screen itself stops behind the video SDK's refused licence, so the test opens the
        // route as that button does.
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
}
