package com.bilibili.bbq.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ApiCallback;
import app.common.CommentFragment;
import app.common.CommentRouter;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.comment.comments.CommentContext;
import com.bilibili.bbq.comment.comments.api.CommentRepository;
import com.bilibili.bbq.comment.comments.model.CommentListBean;
import com.bilibili.bbq.comment.comments.model.CommentRidBean;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The comment panel: action://comment/main gives the panel's fragment, and its repository lists a
 * video's comments from the backend stand-in; posting without a signed-in user is refused, and a
 * signed-in user's post from the panel's input bar lands in the list (without a bound phone, the
 * user is asked to bind one); action://comment/dialog shows
 * the panel in a bottom sheet, whose cached list action://comment/main/recycle drops; scrolling to
 * the list's end loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentPanelTest extends AppTest {
    /** The route's panel for the video oid, shown in an activity as its hosts show it. */
    static Fragment showPanel(long oid) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment panel = (Fragment) CommentRouter.navigate(activity, new CommentRouter.Builder().setOid(oid).build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        return panel;
    }

    @Test
    public void routeOpensPanelAndListsComments() throws Exception {
        Bundle args = new CommentRouter.Builder().setOid(5001).build();
        Object fragment = CommentRouter.navigate(RuntimeEnvironment.getApplication(), args);
        assertTrue(fragment instanceof CommentFragment);

        AtomicReference<Object> out = new AtomicReference<>();
        new CommentRepository().loadPrimaryComments(new CommentContext(5001, 1, 0, 0, 0), 0, 0, 20, 3,
                new ApiCallback<CommentListBean>() {
                    @Override
                    public void onDataSuccess(CommentListBean data) {
                        out.set(data);
                    }

                    @Override
                    public void onError(Throwable t) {
                        out.set(t);
                    }
                });
        Object result = await(out);
        assertTrue(String.valueOf(result), result instanceof CommentListBean);
        CommentListBean list = (CommentListBean) result;
        assertTrue(list.replies.size() > 0);
        assertEquals(5001, list.replies.get(0).oid);
    }

    @Test
    public void postWithoutSignInIsRefused() throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        new CommentRepository().addComment(new CommentContext(5001, 1, 0, 0, 0), "你好", 0, 0,
                new ApiCallback<CommentRidBean>() {
                    @Override
                    public void onDataSuccess(CommentRidBean data) {
                        out.set("posted");
                    }

                    @Override
                    public void onError(Throwable t) {
                        out.set(t);
                    }
                });
        assertTrue(String.valueOf(await(out)), await(out) instanceof Throwable);
    }

    @Test
    public void signedInPostLandsInTheList() throws Exception {
        signIn("13800000001");
        Fragment panel = showPanel(5003);
        RecyclerView list = panel.getView().findViewById(R.id.recycler);
        // video 5003 has one comment in the stand-in's seed, shown above the end row
        await(() -> list.getAdapter().getItemCount() == 2);

        EditText input = panel.getView().findViewById(R.id.comment_input_edit);
        input.setText("海风很舒服");
        panel.getView().findViewById(R.id.comment_input_send).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(1001, server.store().find("comments", "content", "海风很舒服").getLongValue("mid"));

        // an account without a bound phone is asked to bind one (code 5000005)
        JSONObject user = server.store().find("users", "mid", 1001);
        Object tel = user.remove("tel");
        try {
            input.setText("再说一句");
            panel.getView().findViewById(R.id.comment_input_send).performClick();
            String bind = panel.getString(R.string.phone_binding_title);
            await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bind));
        } finally {
            user.put("tel", tel);
        }
    }

    @Test
    public void dialogRouteShowsTheVideosComments() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putLong("svid", 5002);
        extras.putInt("commentData", 2);
        DialogFragment dialog = (DialogFragment) Router.getGlobal().with(activity).withExtras(extras).resolve("action://comment/dialog");
        dialog.show(activity.getSupportFragmentManager(), "comments");
        await(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(R.id.recycler) != null);
        RecyclerView list = dialog.getDialog().findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 3); // video 5002's two comments and the end row
        assertTrue(shows(dialog.getDialog().getWindow().getDecorView(), "2条评论"));
        // the list outlives the dialog until the recycle route drops it
        Router.getGlobal().with(activity).open("action://comment/main/recycle");
    }

    /** The comment input opened and closed again while the sheet still grows: the sheet ends at its opening height. */
    @Test
    public void inputClosedWhileTheSheetGrowsLeavesItAtItsOpeningHeight() throws Exception {
        signIn("13800000001");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putLong("svid", 5002);
        DialogFragment dialog = (DialogFragment) Router.getGlobal().with(activity).withExtras(extras).resolve("action://comment/dialog");
        dialog.show(activity.getSupportFragmentManager(), "comments");
        await(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(R.id.recycler) != null
                && ((RecyclerView) dialog.getDialog().findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
        View sheet = dialog.getDialog().findViewById(R.id.design_bottom_sheet);
        int opening = sheet.getLayoutParams().height;
        dialog.getDialog().findViewById(R.id.comment_input_edit).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(opening, sheet.getLayoutParams().height);
        Router.getGlobal().with(activity).open("action://comment/main/recycle");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 22; i++) {
            server.store().add("comments", "rpid", JSONObject.parseObject(
                    "{oid:5004,mid:1002,root:0,parent:0,like:0,content:'第" + i + "条',ctime:" + (1700002000 + i) + "}"));
        }
        Fragment panel = showPanel(5004);
        RecyclerView list = panel.getView().findViewById(R.id.recycler);
        await(() -> list.getAdapter().getItemCount() == 21); // the first page of twenty and the loading row
        list.scrollToPosition(20);
        await(() -> list.getAdapter().getItemCount() == 23);
    }
}
