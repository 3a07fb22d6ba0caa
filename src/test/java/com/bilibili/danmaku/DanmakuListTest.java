package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DanmakuView;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The danmaku list: the danmaku view over a video opens its list sheet, which pages the video's
 * danmaku from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuListTest extends AppTest {
    @Test
    public void danmakuViewOpensListOfTheVideosDanmaku() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, false).showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.danmaku_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // video 5001 has three danmaku in the stand-in's seed
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
