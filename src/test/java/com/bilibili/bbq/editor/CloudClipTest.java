package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.clip.MediaClipActivity;
import com.bilibili.bbq.editor.cloudclip.view.CloudVideoClipActiviy;
import com.bilibili.bbq.editor.mediapicker.bean.ImageItem;
import com.bilibili.qing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The cloud clip screen lists the signed-in user's archives from the backend stand-in; opening an
 * archive lists its pages, and picking a page enables Next, which opens the clip screen
 * (activity://editor/cloud-media-clip/) on that page; it stops behind the video SDK's refused licence.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudClipTest extends AppTest {
    @After
    public void signOut() throws Exception {
        new CaptureEntryTest().signOut();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void archivesOpenToTheirPagesAndAPickedPageEnablesNext() throws Exception {
        signIn("13800000001");
        CloudVideoClipActiviy screen = Robolectric.buildActivity(CloudVideoClipActiviy.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // two archives of user 1001 and the list's end footer
        await(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        TextView next = screen.findViewById(R.id.nextButton);

        list.getChildAt(0).performClick();
        await(() -> list.getAdapter().getItemCount() == 4);
        layout(list);
        assertFalse(next.isEnabled());
        // the newest archive's one page, titled after the video (not its file's URL)
        View page = list.getChildAt(1);
        assertEquals("猫咪午睡", ((TextView) ((android.view.ViewGroup) page.findViewById(R.id.item_clip)).getChildAt(1)).getText().toString());
        page.performClick();
        assertTrue(next.isEnabled());
        assertEquals(1f, next.getAlpha(), 0f);

        // Next opens the clip screen through its route with the picked page as its media
        next.performClick();
        android.content.Intent clip = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaClipActivity.class.getName(), clip.getComponent().getClassName());
        ImageItem media = (ImageItem) ((java.util.List<?>) clip.getSerializableExtra("mediaList")).get(0);
        assertTrue(media.path.endsWith("/media/v5006.mp4"));
        // the clip screen loads the pick on the unlicensed engine and shows its selected length
        MediaClipActivity clipScreen = Robolectric.buildActivity(MediaClipActivity.class, clip).setup().get();
        await(() -> ((TextView) clipScreen.findViewById(R.id.selectedDurationView)).getText().toString().startsWith("已选取"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
