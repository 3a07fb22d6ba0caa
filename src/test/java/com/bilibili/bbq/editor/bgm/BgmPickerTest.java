package com.bilibili.bbq.editor.bgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MusicPlayerManager;

import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.qing.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.bilibili.bbq.AppTest;

/**
 * The music picker as the capture and editor screens open it: BgmHomeActivity lists the backend's
 * hot music; tapping a row auditions it (play info), "use" downloads it to the music folder and
 * the page returns it to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmPickerTest extends AppTest {
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.getHeight() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View firstRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            rows += list.getChildAt(i).findViewById(R.id.tv_name) != null ? 1 : 0;
        }
        return rows;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Opens the music picker as the capture and editor screens do: from a fragment, for a result. */
    static BgmHomeActivity openPicker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment caller = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        BgmHomeActivity.Companion.start(caller, 702, null);
        return Robolectric.buildActivity(BgmHomeActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void hotMusicIsListedAndTheUsedOneIsDownloadedAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        BgmHomeActivity page = openPicker();

        View root = page.getWindow().getDecorView();
        idleUntil(() -> {
            layout(root);
            RecyclerView list = findList(root);
            return list != null && rows(list) > 0;
        });
        RecyclerView list = findList(root);
        assertNotNull(list);
        assertEquals(server.store().filter("music", m -> m.getBooleanValue("hot")).size(), rows(list));

        // The host's media player plays what the backend serves.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        firstRow(list).findViewById(R.id.root).performClick();
        // The audition asks the backend for the play info that the download then uses.
        idleUntil(() -> MusicPlayerManager.getInstance().getRawPlayer() != null);
        layout(root);
        // The use button drops a click within a second of device start, as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        firstRow(list).findViewById(R.id.iv_use).performClick();
        idleUntil(page::isFinishing);

        assertTrue(page.isFinishing());
        AudioRes audio = shadowOf(page).getResultIntent().getParcelableExtra("key_bgm_instance");
        assertNotNull(audio);
        File file = new File(audio.path);
        assertEquals(new File("stubs/server/media/m401.mp3").length(), file.length());
    }
}
