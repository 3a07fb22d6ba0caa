package com.bilibili.bbq.bbq_biz_aggregation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.capture.PermissionActivity;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.bbq_biz_aggregation.effect.EffectVideoListActivity;
import com.bilibili.bbq.bbq_biz_aggregation.music.MusicVideoListActivity;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.bbq.bbq_biz_aggregation.topic.TopicListActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The topic, music and effect pages: each route opens its page, which loads its header and its
 * video list from the backend stand-in and shows them; the music page's button downloads the track
 * and opens capture with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AggregationPagesTest extends AppTest {
    /** Opens the route as the app does. */
    private static Activity open(String uri, String key, long id, Class<? extends Activity> page) {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong(key, id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open(uri);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static int listed(Activity activity) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Opens the page's route and waits until it shows the header's title and the videos. */
    private static Activity showPage(String uri, String key, long id, Class<? extends Activity> page,
                                     int titleView, String title) throws Exception {
        Activity activity = open(uri, key, id, page);
        await(() -> listed(activity) > 0
                && title.equals(((TextView) activity.findViewById(titleView)).getText().toString()));
        return activity;
    }

    @Test
    public void topicPageShowsTopicAndItsVideos() throws Exception {
        Activity page = showPage("activity://bbq/topic_detail", "topic_id", 301, TopicListActivity.class,
                R.id.desc_title, "旅行");
        // the topic's two videos and the ending row (no more pages)
        assertEquals(3, listed(page));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real fonts measure the header and the cards' titles
    public void musicPageShowsMusicAndItsVideos() throws Exception {
        Activity page = showPage("activity://bbq/music_list", "music_id", 401, MusicVideoListActivity.class,
                R.id.music_title, "夏日海风");
        assertEquals(2, listed(page));
        View title = ((RecyclerView) page.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.title), button = page.findViewById(R.id.to_product);
        int[] at = new int[2], by = new int[2]; // a card's title shows above 使用这首音乐
        title.getLocationOnScreen(at);
        button.getLocationOnScreen(by);
        assertTrue(at[1] + title.getHeight() <= by[1]);
        // the author row opens the music's author's space through the app's own link
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click debounce
        page.findViewById(R.id.author_wrapper).performClick();
        Intent link = shadowOf(page).getNextStartedActivity();
        Intent space = RedirectActivityTest.follow(link.getDataString(), SpaceActivity.class);
        assertEquals(1002L, space.getLongExtra("mid", 0));
    }

    @Test
    public void useThisMusicOpensCaptureWithTheDownloadedTrack() throws Exception {
        Activity page = showPage("activity://bbq/music_list", "music_id", 401, MusicVideoListActivity.class,
                R.id.music_title, "夏日海风");
        AudioRes music = tapToProduct(page).getBundleExtra("params").getParcelable("audioRes");
        assertEquals(401, music.bgmId);
        assertTrue(new File(music.path).length() > 0);
    }

    @Test
    public void effectPageShowsEffectAndItsVideos() throws Exception {
        Activity page = showPage("activity://bbq/effect_list", "effectID", 201, EffectVideoListActivity.class,
                R.id.effect_title, "星光滤镜");
        // the videos shot with the prop
        assertEquals(server.store().find("props", "id", 201).getJSONArray("svids").size(), listed(page));
    }

    @Test
    public void useThisEffectDownloadsItAndOpensCaptureWithIt() throws Exception {
        Activity page = showPage("activity://bbq/effect_list", "effectID", 201, EffectVideoListActivity.class,
                R.id.effect_title, "星光滤镜");
        ItemListEntryBean effect = tapToProduct(page).getBundleExtra("params").getParcelable("itemRes");
        assertEquals(201, (int) effect.id);
        assertTrue(new File(effect.basePath, "config.json").exists());
    }

    @Test
    public void effectDownloadCancelledLeavesUseThisEffectUsable() throws Exception {
        FragmentActivity page = (FragmentActivity) showPage("activity://bbq/effect_list", "effectID", 201,
                EffectVideoListActivity.class, R.id.effect_title, "星光滤镜");
        View button = page.findViewById(R.id.to_product);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button drops taps in its first second
        button.performClick();
        page.getSupportFragmentManager().executePendingTransactions(); // the dialog shows before the download can end
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("EffectDialog");
        dialog.requireView().findViewById(R.id.btn_cancel_save).performClick(); // 取消
        await(button::isClickable); // the download ends and gives the button back
        assertNull(shadowOf(page).getNextStartedActivity()); // capture stays closed
        ItemListEntryBean effect = tapToProduct(page).getBundleExtra("params").getParcelable("itemRes");
        assertEquals(201, (int) effect.id);
    }

    /** Signed in with storage granted, taps the page's 使用这首音乐 / 使用这个道具 and returns the capture screen it opens. */
    private static Intent tapToProduct(Activity page) throws InterruptedException {
        signIn("13800000001");
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the button drops taps in its first second
        page.findViewById(R.id.to_product).performClick();
        AtomicReference<Intent> capture = new AtomicReference<>();
        idleUntil(() -> { capture.compareAndSet(null, shadowOf(page).getNextStartedActivity()); return capture.get() != null; });
        assertEquals(PermissionActivity.class.getName(), capture.get().getComponent().getClassName());
        return capture.get();
    }
}
