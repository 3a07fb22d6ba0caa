package com.bilibili.bbq.share.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ShareLinkFactory;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.main.home.HomeVideoFragment;
import com.bilibili.bbq.share.qrcode.activity.PersonalQrCodeActivity;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The operate items of a video reached from the app's own screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OperateItemsTest extends AppTest {

    /** Opens a user's space through its route, as a tapped avatar does. */
    private static FragmentActivity openSpace(long mid) {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).withLong("mid", mid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/space");
        return Robolectric.buildActivity(SpaceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** A long press on the home feed's video offers "not interested": the backend hears of it and the feed drops the video. */
    @Test
    public void notInterestedOnTheHomeFeedDropsTheVideo() throws Exception {
        signIn("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment() != null);
        HomeVideoFragment feed = home.getHomeFragment().getDiscoveryFragment().getRecommendFragment();
        long svid = feed.getCurrentVideoFragment().getPageBean().originParam.mSvid;
        int pages = feed.getAdapter().getCount();

        feed.getView().performLongClick();
        View unlike = home.findViewById(R.id.unlikeView);
        assertEquals(View.VISIBLE, ((View) unlike.getParent()).getVisibility());
        unlike.performClick();
        long mid = AccountService.getInstance().getUserId();
        await(() -> server.store().has("unlikes", mid, svid));
        assertEquals(pages - 1, feed.getAdapter().getCount());
    }

    /** The share panel of a user's space offers the QR code: its page draws the space's link as a QR code (zxing). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeItemOfASpaceShowsItsLinkAsQrCode() throws Exception {
        FragmentActivity space = openSpace(1002L);
        await(() -> shows(space.getWindow().getDecorView(), "阿木"));
        space.findViewById(R.id.toolbar_share_white).performClick();
        SharePanelLauncherTest.clickPanelItem(space.getString(R.string.bbq_socialize_text_qrcode));

        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(PersonalQrCodeActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(PersonalQrCodeActivity.class, intent).setup().get();
        ImageView qr = page.findViewById(R.id.iv_qrcode);
        await(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(ShareLinkFactory.buildUserUrl(1002L, ""), text);

        // 保存本地 saves the card, the small logo under it, in the camera folder (which a device has, with room)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.io.File camera = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera");
        camera.getParentFile().mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(camera.getParentFile(), 100000, 100000, 100000);
        RecyclerView targets = page.findViewById(R.id.rv_share_list);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (shows(targets.getChildAt(i), page.getString(R.string.bbq_socialize_text_savelocal))) {
                targets.getChildAt(i).performClick();
            }
        }
        await(() -> page.getString(R.string.save_video).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, camera.list().length);
    }

    /** In one's own space a work's page offers "delete" in its share panel: confirmed, the backend deletes the video. */
    @Test
    public void deleteItemOfOwnVideoDeletesIt() throws Exception {
        signIn("13800000001");
        FragmentActivity space = openSpace(1001L);
        RecyclerView works = space.findViewById(R.id.opus_list);
        await(() -> works.getAdapter() != null && works.getAdapter().getItemCount() > 0);
        // the list shows after its half-second loading view; the card drops taps in the clock's first second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        works.findViewHolderForAdapterPosition(0).itemView.performClick();

        CommonVideoActivity page = Robolectric.buildActivity(CommonVideoActivity.class, shadowOf(space).getNextStartedActivity()).setup().get();
        await(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommonVideoFragment));
        CommonVideoFragment pages = (CommonVideoFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonVideoFragment).findFirst().get();
        await(() -> pages.getCurrentVideoFragment() != null && pages.getCurrentVideoFragment().getPanel() != null
                && pages.getCurrentVideoFragment().getPanel().getView() != null);
        long svid = pages.getCurrentVideoFragment().getPageBean().originParam.mSvid;
        pages.getCurrentVideoFragment().getPanel().getView().findViewById(R.id.fl_share).performClick();
        SharePanelLauncherTest.clickPanelItem(page.getString(R.string.bbq_socialize_text_delete_url));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        await(() -> server.store().find("videos", "svid", svid) == null);
    }

    /** Signed in, another user's space offers "block" in its share panel: confirmed, the backend blocks that user. */
    @Test
    public void blockItemOfAnotherSpaceBlocksTheUser() throws Exception {
        signIn("13800000001");
        FragmentActivity space = openSpace(1002L);
        await(() -> shows(space.getWindow().getDecorView(), "阿木"));
        space.findViewById(R.id.toolbar_share_white).performClick();
        SharePanelLauncherTest.clickPanelItem(space.getString(R.string.bbq_socialize_text_blacklist_key));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        await(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast())); // the panel's shield route is released then
        assertTrue(server.store().has("blacks", 1001L, 1002L));
    }
}
