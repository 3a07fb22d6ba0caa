/*
 * Drafts are put into the UploadManager singleton, and some tests also add backend "uploads" rows
 * through the inherited server store. The test then opens DraftListActivity by its route or starts
 * HomeActivity, and polls with the inherited await until the views or the manager reach the
 * expected state. Each test signs in, seeds its data, and only then builds the activity, so the
 * screen finds the drafts when it first loads.
 */
package com.bilibili.bbq.space.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.common.DraftEntity;
import app.common.UploadManager;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The signed-in user's drafts from activity://bbq/draft: a draft stored by the upload manager is
 * listed with its title.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftListActivityTest extends AppTest {
    @Test
    public void storedDraftIsListed() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        DraftEntity draft = new DraftEntity();
        draft.svid = 88001L;
        draft.mid = 1001L;
        draft.title = "海边草稿";
        draft.status = 4; // its upload failed: kept on the device, not asked of the backend
        draft.localTime = System.currentTimeMillis();
        // The draft list reads from this manager, so the draft must be added before the activity
        // is built.
        UploadManager.getInstance(app).addTask(draft);

        // The route is opened from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
        // needed; Robolectric records the resulting intent instead of launching it.
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/draft");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DraftListActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its first load of
        // drafts has begun when get() returns.
        Activity activity = Robolectric.buildActivity(DraftListActivity.class, intent).setup().get();
        // The view tree may not show the title straight after setup, so await polls the decor view
        // until it holds it.
        await(() -> shows(activity.getWindow().getDecorView(), "海边草稿"));
    }

    /**
     * The home's start asks the backend for the state of the drafts in transcoding: one that the
     * backend published leaves the drafts, one whose transcoding failed shows so in the list.
     */
    @Test
    public void homeStartRefreshesTheDraftsState() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Each entry is {svid, title, backend state}. Both rows carry upload_status -1. 88002 has
        // no state and should end as a local draft with status -1; 88003 is "published" and should
        // leave the manager.
        for (Object[] upload : new Object[][]{{88002L, "转码草稿", null}, {88003L, "已发布草稿", "published"}}) {
            // The true flag gives fastjson's ordered map, so the fields keep this insertion order.
            JSONObject kept = new JSONObject(true);
            kept.put("svid", upload[0]);
            kept.put("mid", 1001L);
            kept.put("title", upload[1]);
            kept.put("upload_status", -1);
            kept.put("state", upload[2]);
            // The backend row is keyed by the same svid as the local draft, which lets the home's
            // query match the two.
            server.store().add("uploads", "svid", kept);
            DraftEntity draft = new DraftEntity();
            draft.svid = (Long) upload[0];
            draft.mid = 1001L;
            draft.title = (String) upload[1];
            draft.status = 0; // sent, in transcoding
            draft.localTime = System.currentTimeMillis();
            UploadManager.getInstance(app).addTask(draft);
        }

        // Only HomeActivity is built here; its start schedules the drafts query, and no draft
        // screen exists yet.
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        await(() -> {
            // Robolectric's main looper does not move on by itself, so each poll advances it 100
            // ms; about ten polls reach the delayed request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the home asks a second after its start
            return UploadManager.getInstance(app).getTask(88003L) == null;
        });
        // The draft still being transcoded stays in the manager and takes the backend's
        // upload_status of -1.
        assertEquals(-1, UploadManager.getInstance(app).getTask(88002L).status);

        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/draft");
        Activity drafts = Robolectric.buildActivity(DraftListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View list = drafts.getWindow().getDecorView();
        // The remaining draft's row must show both its title and the transcode-failed label.
        await(() -> shows(list, "转码草稿") && shows(list, app.getString(R.string.draft_status_transcode_failed)));
        // This check runs only after the await has seen the list, so it does not pass just because
        // the list is still empty.
        assertFalse(shows(list, "已发布草稿"));
    }

    /** A draft row that the user drags to the left opens its 删除 menu, whose tap asks to confirm. */
    @Test
    public void draftRowSwipedLeftOpensItsDeleteMenu() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        DraftEntity draft = new DraftEntity();
        draft.svid = 88004L;
        draft.mid = 1001L;
        draft.title = "滑动草稿";
        draft.status = 4;
        draft.localTime = System.currentTimeMillis();
        UploadManager.getInstance(app).addTask(draft);
        // The finally block removes the draft from the manager even when an assertion fails.
        try {
            Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/draft");
            Activity activity = Robolectric.buildActivity(DraftListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ListView list = activity.findViewById(R.id.draft_list);
            // The touch coordinates come from row geometry, so the test waits until the first row
            // has been laid out with a real height.
            await(() -> shows(list, "滑动草稿") && list.getChildAt(0).getHeight() > 0);
            ViewGroup row = (ViewGroup) list.getChildAt(0);
            // Child 0 was checked by the await, so the search starts at 1 and stops at the row
            // that holds this draft's title.
            for (int i = 1; !shows(row, "滑动草稿"); i++) {
                row = (ViewGroup) list.getChildAt(i);
            }
            // The touch starts 10 px inside the list's right edge, at the row's vertical middle.
            float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten moves of 40 px each, spaced 16 ms apart, drag the finger 400 px left by
                // t=160 ms; the up event at 176 ms ends the drag there.
                list.dispatchTouchEvent(MotionEvent.obtain(0, i * 16, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(0, 176, MotionEvent.ACTION_UP, x - 400, y, 0));
            View menu = row.getChildAt(1);
            // A fully opened row is scrolled by exactly the menu's width.
            assertEquals(menu.getWidth(), row.getScrollX());
            ((ViewGroup) menu).getChildAt(0).performClick();
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除作品"));
        } finally {
            UploadManager.getInstance(app).removeTask(draft);
        }
    }
}
