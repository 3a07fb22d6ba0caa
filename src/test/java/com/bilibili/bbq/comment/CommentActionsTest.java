package com.bilibili.bbq.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.CommentRouter;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The comment panel's row actions, signed in: unfolding a comment's further replies (/sublist),
 * liking another's comment (/like) and deleting one's own through its long-press menu (/del);
 * replying from a comment's row posts under that comment (/add with its root).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CommentActionsTest extends AppTest {
    @Test
    public void unfoldRepliesLikeAndDeleteFromThePanel() throws Exception {
        JSONObject reply = JSONObject.parseObject("{oid:5001,mid:1003,root:801,parent:801,content:'真的很美',like:0,ctime:1700009000}");
        server.store().add("comments", "rpid", reply);
        signIn("13800000001");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment panel = (Fragment) CommentRouter.navigate(activity, new CommentRouter.Builder().setOid(5001).build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        RecyclerView list = panel.getView().findViewById(R.id.recycler);
        await(() -> shows(list, "更多1条回复▼"));

        list.findViewById(R.id.comment_more_replies).performClick();
        await(() -> row(list, "真的很美") != null);
        assertEquals(5, list.getAdapter().getItemCount()); // two comments, their two replies shown once each, the end row

        row(list, "想去").findViewById(R.id.comment_like).performClick();
        await(() -> server.store().find("comments", "rpid", 802).getIntValue("like") == 2);

        row(list, "好美的日落").findViewById(R.id.comment_reply_mask).performLongClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView delete = (TextView) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        await(() -> row(list, "好美的日落") == null);
        assertNull(server.store().find("comments", "rpid", 801));
        assertNull(row(list, "真的很美"));
    }

    @Test
    public void replyFromACommentsRowLandsUnderIt() throws Exception {
        signIn("13800000002");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment panel = (Fragment) CommentRouter.navigate(activity, new CommentRouter.Builder().setOid(5002).build());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        RecyclerView list = panel.getView().findViewById(R.id.recycler);
        await(() -> row(list, "跳得真好") != null);

        row(list, "跳得真好").findViewById(R.id.comment_reply_mask).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.comment_input_edit)).setText("谢谢夸奖");
        input.findViewById(R.id.comment_input_send).performClick();
        await(() -> row(list, "谢谢夸奖") != null);
        assertEquals(804, server.store().find("comments", "content", "谢谢夸奖").getLongValue("root"));
    }

    /** The list row whose comment text starts with text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.comment_content);
            if (content != null && content.getText().toString().startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
