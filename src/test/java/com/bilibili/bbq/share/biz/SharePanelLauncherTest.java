/*
 * Robolectric tests for the share panel. Each test launches a panel from a SharePanelConfig built
 * on a fresh activity and taps one item by its visible label. It then waits for the config's
 * callbacks and checks the test backend's store, and the clipboard for copy link. clickPanelItem
 * is public static so other share tests can tap panel items the same way.
 */
package com.bilibili.bbq.share.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.VideoCardItem;

import com.bilibili.bbq.share.biz.item.operate.CollectOperateItem;

import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The share panel of a video: tapping "copy link" puts the video's link on the clipboard (through
 * the router's share action) and reports the share to the backend, whose new share count comes
 * back to the panel's caller; the collect item of the operate row favorites the video for the
 * signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelLauncherTest extends AppTest {
    /**
     * Depth-first search of the view tree in child index order: returns the first TextView whose
     * text equals label exactly, or null if no view in the subtree carries it.
     */
    private static View findLabel(View view, String label) {
        // contentEquals compares against the CharSequence, so styled text with the same characters
        // still matches.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of the shown share panel that carries label. */
    public static void clickPanelItem(String label) {
        // The panel is whichever dialog was shown last, so a launch must come right before this
        // call; the assertion fails when no dialog has been shown.
        Dialog panel = ShadowDialog.getLatestDialog();
        assertNotNull(panel);
        View root = panel.getWindow().getDecorView();
        // The decor view is measured 1080 px wide and at most 1920 px tall, then laid out at its
        // measured height, so views that create their children during layout have them before the
        // search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View item = findLabel(root, label);
        assertNotNull(item);
        // The label is usually a TextView inside the clickable item, so climb parents until one
        // has a click listener or the parent is no longer a View.
        while (!item.hasOnClickListeners() && item.getParent() instanceof View) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    @Test
    public void copyLinkCopiesTheVideoLinkAndCountsTheShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        VideoCardItem video = new VideoCardItem(5001, "海边的日落", "", "", 0, "q1", 1002, "阿木");
        // The count is read first so the check is relative: if the backend holds 7 shares, the
        // callback must report 8.
        int before = server.store().find("videos", "svid", 5001).getIntValue("share");
        List<Integer> totals = new ArrayList<>();
        SharePanelLauncher.launch(new SharePanelConfig(activity)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(video))
                .setOperateCallback(video)
                .setShareResultCallback((result, channel, total) -> totals.add(total)));

        clickPanelItem(activity.getString(R.string.bbq_socialize_text_copy_url));

        // The share report reaches the backend asynchronously; the result callback fires only once
        // its answer arrives.
        idleUntil(() -> !totals.isEmpty());
        // Exactly one total means one tap reports one share.
        assertEquals(1, totals.size());
        assertEquals(before + 1, (int) totals.get(0));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must contain the video's link path with its id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("/video/?id=5001"));
    }

    @Test
    public void collectItemOfTheOperateRowFavoritesTheVideo() throws Exception {
        // The collect item needs a signed-in user; this number signs in user 1001, whose favorite
        // is checked at the end.
        signIn("13800000001");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoCardItem video = new VideoCardItem(5001, "海边的日落", "", "", 0, "q1", 1002, "阿木");
        // Stays null until the collect callback stores its success flag.
        AtomicReference<Boolean> done = new AtomicReference<>();
        SharePanelLauncher.launch(new SharePanelConfig(activity)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(video))
                .addShareItem(30, new CollectOperateItem(activity, video, (success, bean) -> done.set(success))));

        clickPanelItem(activity.getString(R.string.bbq_socialize_text_collect));

        assertTrue(await(done));
        // A successful collect marks the video card as selected as well as writing the backend
        // row.
        assertTrue(video.isSelected());
        assertTrue(server.store().has("favorites", 1001, 5001));
    }
}
