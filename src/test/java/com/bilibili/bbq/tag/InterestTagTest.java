package com.bilibili.bbq.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import app.common.DialogQueue;
import app.common.DialogTask;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.core.switcher.SwitchSceneStoreKt;
import com.bilibili.bbq.core.switcher.SwitcherRegistry;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeFeedTest;
import com.bilibili.qing.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Interest tags: the home's InterestTagGuide startup step opens the tag page, which lists the tags
 * from the backend stand-in; a chosen tag is submitted and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestTagTest extends AppTest {
    /** Lets the debounced click listeners take the next click. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Answers the home's permission prompt (request code) as the system does: its screen pauses
     * the home, which resumes with the permissions given.
     */
    private static void allow(HomeActivity home, int requestCode) throws Exception {
        await(() -> shadowOf(home).getLastRequestedPermission() != null
                && shadowOf(home).getLastRequestedPermission().requestCode == requestCode);
        String[] permissions = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(requestCode, permissions, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "permission answered"));
    }

    /**
     * A fresh install in the new-user experiment's group A (the backend's switch): the home's
     * startup queue opens the tag page once its privacy notice and the permission prompts are
     * answered (each prompt pauses and resumes the home); the page shows the root
     * tags' names, and a chosen tag is submitted and the page closes; a dialog queued after it
     * shows.
     */
    @Test
    public void homeOpensTagPageAndChosenTagIsSubmitted() throws Exception {
        JSONObject groupA = new JSONObject();
        groupA.put("exp_id", 467439199320915968L);
        groupA.put("exp_subset_id", 467439199320903680L);
        server.store().object("switches").getJSONArray("exp_subsets").add(groupA);
        SwitcherRegistry.INSTANCE.reload();
        await(() -> SwitchSceneStoreKt.switchSceneManager().getSwitchScene(467439199320915968L) != null);

        HomeActivity home = HomeFeedTest.openHomeAndAnswerTheNotice(false);
        allow(home, 18);
        allow(home, 16);
        Intent intent = null;
        for (int step = 0; step < 100 && (intent == null || intent.getComponent() == null); step++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(home).getNextStartedActivity(); // past the permission prompts' intents
        }
        assertEquals(InterestTagActivity.class.getName(), intent.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(InterestTagActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv_list);
        await(() -> list.getAdapter().getItemCount() == 3 && page.findViewById(R.id.tag_wrapper) != null);
        String root = server.store().find("tags", "id", 1L).getString("name");
        assertTrue(shows(list, root));
        later();
        page.findViewById(R.id.tag_wrapper).performClick();
        later();
        page.findViewById(R.id.tv_submit).performClick();
        await(() -> server.store().related("user_tags", 0L).size() == 1 && page.isFinishing());
        // the startup queue goes on: a dialog queued after the tag page (as the home's restore or
        // mobile-data prompt is) shows
        DialogQueue.getInstance().enqueue(new DialogTask(3, new BaseAlertDialog.Builder(home).setMessage("next")));
        await(() -> ShadowDialog.getShownDialogs().size() == 2 && ShadowDialog.getLatestDialog().isShowing());
    }
}
