/*
 * Builds one-clip drafts for a signed-in user and drives the post page with them under
 * Robolectric, checking what the page sends to the backend, hands to the screens it starts and
 * keeps in the draft store. The draft helper writes clip.mp4 into the app's files directory,
 * registers a decodable frame for it and fixes the disk stats, so it must run before a test reads
 * that file or builds the page. Drafts are keyed by the user's mid and the draft id, so each test
 * uses its own id (9, 11, 12, 13). Each test ends signed out, and the one that keeps a draft
 * deletes it again.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.draft.DraftManager;
import com.bilibili.bbq.editor.draft.EditDraftListActivity;
import com.bilibili.bbq.editor.submit.EditThumbActivity;
import com.bilibili.bbq.editor.submit.EditorViewModel;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BClip;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BVideo;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.common.EditDataConverter2;

/**
 * Publishing a saved draft: the draft box opens the post page on it, which offers the backend's
 * topics; an unedited video needs no mux, so its cover is cut from the clip, opens the preview, and
 * the post button sends the pre-upload to the backend,
 * which records the upload; the draft is then dropped. (An edited video is muxed first: EditorJobTest.) The cover picker cuts the chosen frame for the post.
 * A '#' typed in the title searches the backend's topics; a found one completes the title.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends AppTest {
    /**
     * Runs after each test, because the draft helper signs a user in and that account would
     * otherwise still be signed in for the next test.
     */
    @org.junit.After
    public void signOut() throws Exception {
        // Reuses the sign-out steps of CaptureEntryTest rather than repeating them here.
        new CaptureEntryTest().signOut();
    }

    /** A signed-in user's draft of one 5 s clip, as the editor converts it. */
    private static EditData draft(String title, long id, boolean edited) throws Exception {
        // Makes StatFs on "/" report 100000 blocks in total, free and available, so the page finds
        // the disk has room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // Has to come before the mid is read below, since the draft's mid is taken from the
        // account that is signed in here.
        signIn("13800000001");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // These 2048 zero bytes are the size the backend records for the upload, checked as "2048"
        // in the draft-box test.
        Files.write(video.toPath(), new byte[2048]);
        // Registers a blank 8×8 frame at 500 000 µs (half a second into the 5 s clip), so the
        // cover has a frame to cut from the file.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 500_000L,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        BClip clip = new BClip();
        clip.bVideo = new BVideo();
        clip.videoPath = clip.bVideo.videoPath = video.getPath();
        // Clip times are in microseconds, so 5_000_000 is the 5 s of the clip, and the original
        // end matches it because nothing has been trimmed.
        clip.endTime = clip.originalEndTime = 5_000_000L;
        EditVideoInfo info = new EditVideoInfo();
        info.setBClipList(new ArrayList<>(Collections.singletonList(clip)));
        // Goes through the editor's own converter, so the draft has the same shape as one the
        // editor would save.
        EditData draft = EditDataConverter2.toEditData(info);
        draft.metadata.mid = AccountService.getInstance().getUserId();
        draft.metadata.title = title;
        // The id and the mid together key the draft in DraftManager, which is how
        // loadEditData(mid, id) later finds or misses it.
        draft.property.id = id;
        draft.property.isEdit = edited;
        return draft;
    }

    @Test
    public void aDraftIsPostedFromTheDraftBox() throws Exception {
        EditData draft = draft("海边的日落", 9, false);
        long mid = draft.metadata.mid;
        // The save reports through a callback: the reference receives "ok" on success or the
        // failure message, and await returns it, so a failed save shows its message in the
        // assertion.
        AtomicReference<String> saved = new AtomicReference<>();
        DraftManager.getInstance(RuntimeEnvironment.getApplication()).saveDraft(draft, new DraftManager.SaveCallback() {
            public void onSuccess() { saved.set("ok"); }
            public void onFailure(String msg) { saved.set(msg); }
        });
        assertEquals("ok", await(saved));

        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(space).open("activity://bbq/editor/draft");
        EditDraftListActivity box = Robolectric.buildActivity(EditDraftListActivity.class,
                shadowOf(space).getNextStartedActivity()).setup().get();
        ListView list = box.findViewById(R.id.editor_draft_list);
        // Once loaded, the list's adapter holds two entries, and position 1 is the one the click
        // then opens on the post page.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(box).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), open.getComponent().getClassName());

        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, open).setup().get();
        // The backend's topics are offered under the title.
        await(() -> shows(post.getWindow().getDecorView(), "#旅行 "));
        await(() -> post.findViewById(R.id.new_post_submmit_button).isEnabled());
        // The cover opens the preview of the video to post.
        post.findViewById(R.id.new_post_cover).performClick();
        // The cover starts the preview with a PreUploadRequestBean under "singlePlayerDataBean";
        // its title shows the draft was carried into it.
        PreUploadRequestBean preview = shadowOf(post).getNextStartedActivity().getParcelableExtra("singlePlayerDataBean");
        assertEquals("海边的日落", preview.preInfos.get(0).title);
        post.findViewById(R.id.new_post_submmit_button).performClick();
        // Waits for the backend's store to hold an upload under the draft's title, since the post
        // is sent asynchronously.
        await(() -> server.store().find("uploads", "title", "海边的日落") != null);
        JSONObject upload = server.store().find("uploads", "title", "海边的日落");
        assertEquals(mid, upload.getLongValue("mid"));
        assertEquals("2048", upload.getString("size"));
        // The backend took the post: the draft is dropped.
        await(() -> DraftManager.getInstance(post).loadEditData(mid, 9) == null);
    }

    @Test
    public void theCoverPickerCutsTheChosenFrameForThePost() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
        next.putExtra("edit_type", 2);
        // Building the draft comes first, because it writes clip.mp4, whose path is registered
        // with the metadata retriever below.
        next.putExtra("edit_video_info", (Parcelable) draft("选封面", 11, false));
        String video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        // Gives the same file a length of 5000 ms, an 8×8 size and a frame at time 0, so the cover
        // picker can read the video and decode a frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "8");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "8");
        ShadowMediaMetadataRetriever.addFrame(video, 0L, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        await(() -> post.findViewById(R.id.new_post_choose_cover).getVisibility() == View.VISIBLE);
        post.findViewById(R.id.new_post_choose_cover).performClick();
        Intent pick = shadowOf(post).getNextStartedActivity();
        assertEquals(EditThumbActivity.class.getName(), pick.getComponent().getClassName());

        EditThumbActivity thumb = Robolectric.buildActivity(EditThumbActivity.class, pick).setup().get();
        await(() -> ((ImageView) thumb.findViewById(R.id.thumb_preview)).getDrawable() != null);
        thumb.findViewById(R.id.tv_next).performClick();
        // The result intent is only read once the thumb screen is finishing, because that is when
        // it has set its result.
        await(thumb::isFinishing);
        Intent result = shadowOf(thumb).getResultIntent();
        String cover = EditThumbActivity.getThumbPath(result);
        assertTrue(new File(cover).length() > 0);
        // Hands the thumb screen's result back to the post page, as the return from the activity
        // it started for a result would.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, result);
        // After the result, the view model's getTitle() value is the path of the frame that was
        // cut.
        assertEquals(cover, new ViewModelProvider(post).get(EditorViewModel.class).getTitle().getValue());
    }

    @Test
    public void savingADraftFromTheEditedPostClosesItsLoadingDialog() throws Exception {
        EditData draft = draft("存草稿", 13, false);
        draft.property.stage = 3;
        long mid = draft.metadata.mid;
        Intent next = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
        next.putExtra("edit_video_info", (Parcelable) draft);
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        // The finally block deletes the draft even when an assertion fails, so it does not remain
        // in the store for later tests.
        try {
            post.findViewById(R.id.new_post_draft_button).performClick();
            // Taken right after the click, the latest dialog is the one the save opens.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // the draft is kept and the page closes, its loading dialog with it
            await(post::isFinishing);
            // The draft stays stored under the user's mid and id 13 after the page has closed.
            assertTrue(DraftManager.getInstance(post).loadEditData(mid, 13) != null);
            assertFalse(loading.isShowing());
        } finally {
            DraftManager.getInstance(post).deleteDraft(mid, 13);
        }
    }

    /** The TextView showing text in view, or null. */
    private static View showing(View view, String text) {
        // contentEquals compares the view's CharSequence with the text exactly, so a match must
        // have the same text character for character.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        // Searches depth-first in child order and returns the first match; a view that is not a
        // ViewGroup has no children to search.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = showing(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when no TextView anywhere under the view shows the text.
        return null;
    }

    @Test
    public void aHashInTheTitleSearchesTopicsAndAFoundOneCompletesIt() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
        next.putExtra("edit_type", 2);
        next.putExtra("edit_video_info", (Parcelable) draft("跳舞", 12, false));
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, next).setup().get();
        View root = post.getWindow().getDecorView();
        // the recommended topics stand in a row, one beside the other
        android.view.ViewGroup chips = post.findViewById(R.id.submit_tag_topic_container);
        // Measuring and laying out at 720×1280 inside the wait lets the topic chips, which arrive
        // asynchronously, get positions before they are compared.
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            return chips.getChildCount() >= 2;
        });
        // The second chip starts at or after the right edge of the first, so the two sit side by
        // side rather than stacked.
        assertTrue(chips.getChildAt(1).getLeft() >= chips.getChildAt(0).getRight());
        android.widget.EditText title = post.findViewById(R.id.new_post_title);
        title.requestFocus();
        post.findViewById(R.id.new_post_hint).performClick();
        // The text after the draft's title 跳舞 is the search term; the final text 跳舞#舞蹈 shows that
        // the typed part became the found topic followed by a space.
        title.append("舞");
        await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            return showing(root, "#舞蹈") != null;
        });
        ((View) showing(root, "#舞蹈").getParent()).performClick();
        assertEquals("跳舞#舞蹈 ", title.getText().toString());
    }
}
