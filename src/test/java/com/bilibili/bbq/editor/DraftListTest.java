/*
 * Saves drafts through DraftManager and reads them back through the draft route. save builds a
 * minimal EditData with owner mid, title, draft id, edit flag and empty timelines, then waits for
 * saveDraft's callback and returns "ok" or the failure message. The test first checks that a draft
 * owned by mid 0 is refused, then saves one for the signed-in user. It opens the route, finds the
 * title in the list and follows the draft through the post page back into the editor. The after
 * method deletes draft 7 before logging out, so later tests find no leftover draft.
 */
package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.editor.bean.EditData;
import com.bilibili.bbq.editor.bean.EditMetadata;
import com.bilibili.bbq.editor.bean.EditProperty;
import com.bilibili.bbq.editor.draft.DraftManager;
import com.bilibili.bbq.editor.draft.EditDraftListActivity;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.editor.videoeditor.home.VideoEditActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import app.common.EditTaskManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The draft box (activity://bbq/editor/draft, as the space's management panel opens it) lists the
 * signed-in user's saved drafts; a draft saved without a user is refused. A draft opens on the post
 * page, whose "编辑" takes it back into the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftListTest extends AppTest {
    @org.junit.After
    public void signOut() throws Exception {
        // The user id is null when no one is signed in, for example if the test failed before
        // signIn, and then there is no draft to delete.
        Long mid = AccountService.getInstance().getUserId();
        if (mid != null) {
            DraftManager.getInstance(RuntimeEnvironment.getApplication()).deleteDraft(mid, 7);
        }
        new CaptureEntryTest().signOut();
    }

    /**
     * Each save result is the string the callback stored: "ok" on success, otherwise the message
     * passed to onFailure.
     */
    private static String save(long mid, long id, String title) throws Exception {
        EditData data = new EditData();
        data.metadata = new EditMetadata();
        data.metadata.mid = mid;
        data.metadata.title = title;
        data.property = new EditProperty();
        data.property.id = id;
        data.property.isEdit = true;
        data.timelines = new ArrayList<>();
        AtomicReference<String> result = new AtomicReference<>();
        DraftManager.getInstance(RuntimeEnvironment.getApplication()).saveDraft(data, new DraftManager.SaveCallback() {
            public void onSuccess() { result.set("ok"); }
            public void onFailure(String msg) { result.set(msg); }
        });
        return await(result);
    }

    @Test
    public void draftRouteListsTheUsersDrafts() throws Exception {
        // Registers the root filesystem as having 100000 blocks, all free and available, so any
        // StatFs query on it during a save reports space.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        // With mid 0 as the owner, the save fails with "保存失败".
        assertEquals("保存失败", save(0, 7, "无主"));
        signIn("13800000001");
        assertEquals("ok", save(AccountService.getInstance().getUserId(), 7, "海边的日落"));

        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(space).open("activity://bbq/editor/draft");
        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(EditDraftListActivity.class.getName(), intent.getComponent().getClassName());
        EditDraftListActivity box = Robolectric.buildActivity(EditDraftListActivity.class, intent).setup().get();
        ListView list = box.findViewById(R.id.editor_draft_list);
        // The adapter is expected to report two items, and the saved title is read from the second
        // row.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // measure(0, 0) leaves both dimensions unspecified; the layout then gives the list
        // 1080x1920 so that its rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildCount() >= 2);
        assertEquals("海边的日落", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Position 1 is the row holding the saved title.
        list.performItemClick(null, 1, 0);
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, shadowOf(box).getNextStartedActivity()).setup().get();
        TextView edit = post.findViewById(R.id.toolbar_back);
        assertEquals(post.getString(R.string.bbq_new_post_edit), edit.getText().toString());
        edit.performClick();
        assertEquals(VideoEditActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        assertEquals("海边的日落", EditTaskManager.getInstance().getCurrentVideoInfo().getTitle());
        // clearTasks drops the current video info so it does not carry over into later tests.
        EditTaskManager.getInstance().clearTasks();
    }
}
