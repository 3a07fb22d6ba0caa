package com.bilibili.bbq.share.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ShareLinkFactory;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.commonvideo.CommonVideoActivity;
import com.bilibili.bbq.commonvideo.CommonVideoFragment;
import com.bilibili.bbq.jplayer.video.SingleVideoFragment;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The operate items of a video reached from the app's own screens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OperateItemsTest extends AppTest {

    /** Opens a user's space through its route, as a tapped avatar does. */
    public static FragmentActivity openSpace(long mid) {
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

    /** A block the backend refuses (the user has closed the account meanwhile) tells its error, not a success. */
    @Test
    public void refusedBlockTellsNoSuccess() throws Exception {
        signIn("13800000001");
        FragmentActivity space = openSpace(1003L);
        await(() -> shows(space.getWindow().getDecorView(), "跳跳糖"));
        JSONObject user = server.store().find("users", "mid", 1003);
        server.store().remove("users", "mid", 1003);
        try {
            space.findViewById(R.id.toolbar_share_white).performClick();
            SharePanelLauncherTest.clickPanelItem(space.getString(R.string.bbq_socialize_text_blacklist_key));
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
            await(() -> "users 1003 not found".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowToast.showedToast("拉黑成功"));
        } finally {
            server.store().add("users", "mid", user);
        }
    }

    private static final String PLUGIN = "com.bilibili.qing.wallpaperplugin";

    /** The plugin's command provider, as the plugin app answers wp_change: it reads the video through the uri it is handed. */
    public static class PluginCommands extends ContentProvider {
        byte[] video;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(extras.getString("uri")))) {
                if ("wp_change".equals(method)) {
                    video = in.readAllBytes();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * The host's wallpaper service, telling which live wallpaper is set (Robolectric's own shadow of it names a class that
     * the SDK 35 host lacks, android.app.wallpaper.WallpaperDescription, and fails to load).
     */
    @Implements(WallpaperManager.class)
    public static class PluginWallpaper {
        static WallpaperInfo current;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return current;
        }
    }

    /** FileProvider keeps the storage roots of its first use, a test's own temporary folders. */
    @After
    public void forgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Opens the home feed, storage allowed, and returns its first video once its chips take taps. */
    private static SingleVideoFragment openHomeFeed(boolean pluginInstalled) throws Exception {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (pluginInstalled) {
            PackageInfo plugin = new PackageInfo();
            plugin.packageName = PLUGIN;
            plugin.versionCode = 109;
            shadowOf(app.getPackageManager()).installPackage(plugin);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        await(() -> home.getHomeFragment() != null && home.getHomeFragment().getDiscoveryFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment().getPanel() != null
                && home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment().getPanel().getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chips drop taps in the clock's first second
        return home.getHomeFragment().getDiscoveryFragment().getRecommendFragment().getCurrentVideoFragment();
    }

    private static void shareAsLiveWallpaper(SingleVideoFragment video) {
        video.getPanel().getView().findViewById(R.id.fl_share).performClick();
        SharePanelLauncherTest.clickPanelItem(video.getString(R.string.bbq_socialize_text_dynamicallpaper));
    }

    /**
     * 动态壁纸 with the wallpaper plugin installed: the video downloads and the app asks the system to make the plugin the
     * live wallpaper, which then asks the app's wallpaper provider for the video's uri and reads the video through it. With
     * the plugin the current wallpaper (the system hands its WallpaperInfo over as a parcel), 动态壁纸 hands the plugin the
     * uri itself (wp_change) and the user hears of it. The backend hears of each.
     */
    @Test
    @Config(shadows = PluginWallpaper.class)
    public void liveWallpaperHandsTheVideoToThePlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginCommands plugin = Robolectric.setupContentProvider(PluginCommands.class, PLUGIN + ".wallpapercommand");
        SingleVideoFragment video = openHomeFeed(true);
        long svid = video.getPageBean().originParam.mSvid;
        File file = new File(app.getFilesDir(), "wallpaper_video/video.mp4");

        shareAsLiveWallpaper(video);
        AtomicReference<Intent> change = new AtomicReference<>();
        await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER.equals(next.getAction())) {
                change.set(next);
            }
            return change.get() != null;
        });
        ComponentName wallpaper = change.get().getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(PLUGIN, wallpaper.getPackageName());
        try (Cursor asked = app.getContentResolver().query(Uri.parse("content://com.bilibili.qing.provider.wallpaper/video"), null, null, null, null)) {
            assertTrue(asked.moveToFirst());
            try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(asked.getString(0)))) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
            }
        }

        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = PLUGIN;
        service.serviceInfo.name = wallpaper.getClassName();
        service.serviceInfo.applicationInfo = new ApplicationInfo();
        service.serviceInfo.applicationInfo.packageName = PLUGIN;
        Parcel parcel = Parcel.obtain();
        parcel.writeString(null);
        for (int i = 0; i < 7; i++) {
            parcel.writeInt(0);
        }
        parcel.writeString(null);
        parcel.writeInt(0);
        parcel.writeInt(0);
        service.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PluginWallpaper.current = WallpaperInfo.CREATOR.createFromParcel(parcel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shareAsLiveWallpaper(video);

        String done = app.getString(R.string.bbq_wallpaper_success);
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(plugin.video.length > 0);
        assertArrayEquals(Files.readAllBytes(file.toPath()), plugin.video);
        await(() -> server.store().list("download_reports").stream()
                .filter(r -> r.getLongValue("svid") == svid && r.getIntValue("action") == 2).count() == 2);
    }

    /** 动态壁纸 of a video whose file the backend lacks (404): the download fails with 网络不佳 and no wallpaper is set. */
    @Test
    @Config(shadows = PluginWallpaper.class)
    public void liveWallpaperOfAMissingVideoFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<JSONObject> videos = server.store().list("videos");
        List<String> urls = new ArrayList<>();
        for (JSONObject video : videos) {
            urls.add(video.getString("url"));
            video.put("url", "/media/gone-" + video.getString("svid") + ".mp4");
        }
        try {
            shareAsLiveWallpaper(openHomeFeed(true));
            String bad = app.getString(R.string.wallpaper_network_bad);
            await(() -> bad.equals(ShadowToast.getTextOfLatestToast()));
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                assertNotEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, next.getAction());
            }
        } finally {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).put("url", urls.get(i));
            }
        }
    }

    /** 动态壁纸 without the plugin: 立即安装 copies the plugin's package out of the assets and hands it to the installer. */
    @Test
    public void liveWallpaperWithoutThePluginOffersItsInstall() throws Exception {
        shareAsLiveWallpaper(openHomeFeed(false));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData());
             InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("WallpaperPlugin.apk")) {
            assertArrayEquals(asset.readAllBytes(), apk.readAllBytes());
        }
    }

    /** 立即安装 keeps the plugin's package in the app's own files, not on shared storage where other apps may write. */
    @Test
    public void pluginPackageIsNotStagedOnSharedStorage() throws Exception {
        shareAsLiveWallpaper(openHomeFeed(false));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();

        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaper_video/WallpaperPlugin.apk").exists());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "com.bilibili.qing/WallpaperPlugin.apk").exists());
    }
}
