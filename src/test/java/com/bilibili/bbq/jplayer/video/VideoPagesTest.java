/*
 * Hosts the recommend-feed pager in a bare FragmentActivity and toggles the first page's like. The
 * fragment gets an InvokerRecomParam through its arguments and is committed at once. The test then
 * waits for the adapter's pages and for the current page's panel view. Each toggle is checked
 * three ways: the server store's like record, the page bean's isFavour flag and the label text.
 * Between the two taps the main looper clock is advanced until the like icon has settled on its
 * liked drawable.
 */
package com.bilibili.bbq.jplayer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.jplayer.storage.InvokerRecomParam;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/**
 * The video pager over the recommend feed (/sv/list, the home's invoker): each page is a
 * SingleVideoFragment with its control panel, whose like button likes and unlikes the video and
 * says which it is (赞, 已赞).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPagesTest extends AppTest {

    @Test
    public void feedPagesShowThePanelAndLikeAndUnlike() throws Exception {
        // Likes are recorded under the signed-in user's id, which is read below.
        signIn("13800000001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putParcelable("invoker_video_data", new InvokerRecomParam(2));
        CommonVideoFragment pages = CommonVideoFragment.Companion.newInstance(args);
        // commitNow attaches the fragment synchronously, so its view and adapter can be polled
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pages).commitNow();

        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);
        await(() -> pages.getCurrentVideoFragment() != null && pages.getCurrentVideoFragment().getPanel() != null
                && pages.getCurrentVideoFragment().getPanel().getView() != null);
        SingleVideoFragment video = pages.getCurrentVideoFragment();
        // The svid and the mid below key the store lookups for both toggles.
        long svid = video.getPageBean().originParam.mSvid;
        View like = video.getPanel().getView().findViewById(R.id.lottie_like);
        TextView likeWord = video.getPanel().getView().findViewById(R.id.like_label);
        // The page must start unliked; a video this user had already liked fails here before any
        // tap.
        assertEquals(host.getString(R.string.label_like), likeWord.getText().toString());

        long mid = AccountService.getInstance().getUserId();
        like.performClick();
        // The server's record and the client's flag are awaited separately, since each changes on
        // its own schedule.
        await(() -> server.store().has("likes", mid, svid));
        await(() -> video.getPageBean().originParam.isFavour);
        assertEquals(host.getString(R.string.label_liked), likeWord.getText().toString());
        // the like's animation (like_heart.json) plays and ends on the solid icon; taps wait for it to end
        for (int i = 0; i < 100 && shadowOf(((ImageView) like).getDrawable()).getCreatedFromResId() != R.drawable.bbq_ic_liked; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(R.drawable.bbq_ic_liked, shadowOf(((ImageView) like).getDrawable()).getCreatedFromResId());
        // This second tap must undo the like.
        like.performClick();
        await(() -> !server.store().has("likes", mid, svid));
        // The flag is checked once, without polling, right after the store shows the like gone.
        assertTrue(!video.getPageBean().originParam.isFavour);
        assertEquals(host.getString(R.string.label_like), likeWord.getText().toString());
    }
}
