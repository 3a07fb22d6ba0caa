/*
 * Drives the danmaku list sheet under Robolectric. Each test builds a bare AppCompatActivity,
 * opens a DanmakuView's dialog for video 5001, and waits on the dialog's RecyclerView. Results are
 * read back through server.store(). The second test signs in as the uploader first, then likes the
 * first row and deletes an added row by long press.
 */
package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DanmakuView;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The danmaku list: the danmaku view over a video opens its list sheet, which pages the video's
 * danmaku from the backend stand-in; the video's uploader likes one (/bbq/bullet/like/add) and deletes
 * one through a row's long-press options (/bbq/bullet/content/del).
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuListTest extends AppTest {
    @Test
    public void danmakuViewOpensListOfTheVideosDanmaku() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, false).showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.danmaku_list);
        // The page loads asynchronously, so await polls until rows arrive before the count is
        // checked.
        await(() -> list.getAdapter().getItemCount() > 0);
        // video 5001 has three danmaku in the stand-in's seed
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void videoOwnerLikesAndDeletesDanmakuFromTheList() throws Exception {
        // Adds a fourth danmaku to the seeded three; it is the row deleted later.
        server.store().add("bullets", "id", JSONObject.parseObject("{oid:5001,mid:1003,offset_ms:3000,content:'浪花',likes:0}"));
        signIn("13800000002"); // 1002 uploaded video 5001
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, true).showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.danmaku_list);
        // Waits on laid-out child views rather than the adapter count, because getChildAt needs
        // the rows attached before they can be clicked.
        await(() -> list.getChildCount() == 4);

        list.getChildAt(0).findViewById(R.id.danmaku_like_wrapper).performClick();
        // The like is confirmed by the stored counter reaching 1, not by anything the row shows.
        await(() -> server.store().find("bullets", "content", "好美的海").getIntValue("likes") == 1);

        // Only ACTION_DOWN is sent, so no click fires and the press can become a long press; the
        // third row is expected to hold the added danmaku.
        list.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the row's long press
        dialog.findViewById(R.id.deleteView).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        // The row leaving the adapter is not enough: the record must also be gone from the store.
        assertNull(server.store().find("bullets", "content", "浪花"));
    }
}
