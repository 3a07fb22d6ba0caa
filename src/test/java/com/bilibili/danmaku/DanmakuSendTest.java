/*
 * Opens the first video of music 401 signed in, then sends two danmaku through the input dialog
 * that the video panel's entry opens. The first must be stored under the signed-in account's mid.
 * The second is sent with the account's phone removed and must bring up the phone-binding dialog.
 * The video helper finds the current page, and send fills and submits a fresh dialog, so both
 * sends reuse one entry view.
 */
package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
import com.bilibili.bbq.jplayer.video.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputBar;
import com.bilibili.bbq.jplayer.widget.player.DanmakuInputDialog;
import com.bilibili.qing.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Danmaku sent from the player's danmaku entry (a video opened from the music page), signed in
 * (/bbq/bullet/content/post);
 * an account without a bound phone is asked to bind one (code 5000005).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DanmakuSendTest extends AppTest {
    @Test
    public void sendFromThePlayersDanmakuEntry() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        CommonVideoActivity pager = VideoPlaysTest.openFirstVideoOfMusic(401);
        // The page fragment and its item appear after the activity is set up, so this polls until
        // both exist before looking up the entry view.
        await(() -> video(pager) != null && video(pager).getVideoItem() != null);
        View entry = video(pager).getView().findViewById(R.id.danmaku_input_wrapper);

        DanmakuInputDialog dialog = send(entry, "浪花好大");
        await(() -> !dialog.isShowing());
        // 1001 is the mid this test expects for the account signed in above; it shows the post
        // carried the session.
        assertEquals(1001, server.store().find("bullets", "content", "浪花好大").getLongValue("mid"));

        JSONObject user = server.store().find("users", "mid", 1001);
        // Removing tel from the stored user makes the server see an account with no bound phone on
        // the second send. The finally block puts it back so later tests see the seeded user.
        Object tel = user.remove("tel");
        try {
            send(entry, "再来一条");
            String bind = app.getString(R.string.phone_binding_title);
            // The prompt is matched by its title resource on whichever dialog is latest.
            await(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), bind));
        } finally {
            user.put("tel", tel);
        }
    }

    /**
     * Returns null while no VideoViewPageFragment is attached, which the await above relies on.
     */
    private static SingleVideoFragment video(CommonVideoActivity pager) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoViewPageFragment) {
                return ((VideoViewPageFragment) f).getCurrentVideoFragment();
            }
        }
        return null;
    }

    /**
     * Returns without waiting for the send to finish; callers await the outcome themselves. The
     * cast assumes the click opened the input dialog synchronously.
     */
    private static DanmakuInputDialog send(View entry, String text) {
        entry.performClick();
        DanmakuInputDialog dialog = (DanmakuInputDialog) ShadowDialog.getLatestDialog();
        DanmakuInputBar bar = dialog.findViewById(R.id.danmaku_input_window_edit);
        bar.getEditView().setText(text);
        bar.getSend().performClick();
        return dialog;
    }
}
