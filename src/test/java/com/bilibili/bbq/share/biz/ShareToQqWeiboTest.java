/*
 * Tests that share videos and users to QQ, QQ zone and Weibo through panel items. install makes
 * the ShadowPackageManager report those apps, each with an activity that accepts ACTION_SEND. A
 * shared outcomes list is appended to by the Outcomes callback. shareToEach launches one panel per
 * item, taps it, and waits for that outcome to grow. It then pops the intent the panel started, so
 * the tests can match each intent's package and extras against the shared content.
 */
package com.bilibili.bbq.share.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.ShareResult;
import app.common.UserCardItem;
import app.common.VideoCardItem;

import com.bilibili.bbq.AppTest;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The share panel with QQ and Weibo installed: a video's and a user's share to QQ, QQ zone and
 * Weibo hands the content to that app, whose answer reaches the panel's caller (and a video's
 * share is counted at the backend); a share to an app that is gone fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToQqWeiboTest extends AppTest {
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WEIBO = "com.sina.weibo";

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test. Entries
     * read like "QQ success", in the order the callbacks fire.
     */
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Inner (non-static) so its callbacks can append to the enclosing test's outcomes list.
     */
    private class Outcomes extends SharePanelConfig.ShareCallbackWrapper {
        Outcomes(VideoCardItem video) {
            super(video);
        }

        Outcomes(UserCardItem user) {
            super(user);
        }

        @Override
        public void onShareSuccess(String platform, ShareResult result) {
            outcomes.add(platform + " success");
        }

        @Override
        public void onShareFail(String platform, ShareResult result) {
            outcomes.add(platform + " fail");
        }
    }

    /**
     * Each package gets a PackageInfo, plus an activity named package + ".ShareActivity" with an
     * ACTION_SEND/DEFAULT filter, so send intents aimed at the package resolve. The shadow is
     * returned so a caller can remove the package later.
     */
    private static ShadowPackageManager install(String... packages) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String pkg : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "8.9";
            info.versionCode = 890;
            pm.installPackage(info);
            ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(share, filter);
        }
        return pm;
    }

    /** Shares through each of the three items of a fresh panel; returns the intents the apps got. */
    private List<Intent> shareToEach(AppCompatActivity activity, SharePanelConfig.ShareCallbackWrapper content,
                                     VideoCardItem counted, List<Integer> totals) throws Exception {
        List<Intent> sent = new ArrayList<>();
        int[] labels = {R.string.bbq_socialize_text_qq_key, R.string.bbq_socialize_text_qzone_key, R.string.bbq_socialize_text_sina_key};
        for (int label : labels) {
            // A fresh panel is launched for every label; clickPanelItem always taps the most
            // recently shown dialog.
            SharePanelConfig config = new SharePanelConfig(activity).setShareCallback(content);
            // With no counted video (user shares), no result callback is set, so totals may be
            // null.
            if (counted != null) {
                config.setOperateCallback(counted).setShareResultCallback((type, platform, total) -> totals.add(total));
            }
            SharePanelLauncher.launch(config);
            // The size is taken before the tap so the wait below is for this share's outcome, not
            // an earlier one.
            int before = outcomes.size();
            SharePanelLauncherTest.clickPanelItem(activity.getString(label));
            await(() -> outcomes.size() > before);
            // This pops the next started intent; it is null if the share started no activity.
            sent.add(shadowOf(activity).getNextStartedActivity());
        }
        return sent;
    }

    /**
     * Missing keys give null, which concatenation prints as "null". imageUrl and imageLocalUrl
     * have no separator between them, so a share with neither ends in "nullnull".
     */
    private static String content(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras.getString("title") + "|" + extras.getString("summary") + "|" + extras.getString("targetUrl")
                + "|" + extras.getString("text") + "|" + extras.getString("imageUrl") + extras.getString("imageLocalUrl");
    }

    @Test
    public void videoAndUserSharesReachQqQzoneAndWeibo() throws Exception {
        install(QQ, WEIBO);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> succeeded = Arrays.asList("QQ success", "QZONE success", "SINA success");

        // The cover sits on the test server so image extras contain cover-5001. The 1520 passed
        // here reappears in the QQ summary "和1520个小伙伴一起观看吧".
        VideoCardItem video = new VideoCardItem(5001, "海边的日落", "", server.url() + "/media/cover-5001.png", 1520, "q1", 1002, "阿木");
        int before = server.store().find("videos", "svid", 5001).getIntValue("share");
        List<Integer> totals = new ArrayList<>();
        List<Intent> sent = shareToEach(activity, new Outcomes(video), video, totals);
        assertEquals(succeeded, outcomes);
        idleUntil(() -> totals.size() == 3);
        totals.sort(null); // the three counts are answered in any order
        // Three counted shares from a count of before must report before+1, before+2 and before+3.
        assertEquals(Arrays.asList(before + 1, before + 2, before + 3), totals);
        // The QQ and QQ zone items both hand off to the QQ app.
        assertEquals(Arrays.asList(QQ, QQ, WEIBO), Arrays.asList(sent.get(0).getPackage(), sent.get(1).getPackage(), sent.get(2).getPackage()));
        assertTrue(content(sent.get(0)), content(sent.get(0)).matches("海边的日落\\|和1520个小伙伴一起观看吧\\|http.*/video/\\?id=5001\\|null\\|.*cover-5001.*"));
        assertTrue(content(sent.get(1)), content(sent.get(1)).matches("海边的日落\\|海边的日落\\|http.*/video/\\?id=5001\\|null\\|.*cover-5001.*"));
        // Weibo gets only a text extra: the title, the uploader's name, a link and a tag. Its
        // title extra is set, but summary, targetUrl and both image extras are absent.
        assertTrue(content(sent.get(2)), content(sent.get(2)).matches("(?s)海边的日落\\|null\\|null\\|海边的日落 UP主: 阿木 \n\\S*/video/\\?id=5001 #轻视频App# .*\\|nullnull"));

        // The outcomes are cleared so the user shares are compared on their own.
        outcomes.clear();
        UserCardItem user = new UserCardItem(1002, "阿木", server.url() + "/media/face-1002.png", "旅行和美食", 2, 10, 88, null, "");
        sent = shareToEach(activity, new Outcomes(user), null, null);
        assertEquals(succeeded, outcomes);
        // The 10 given to the UserCardItem shows up in the QQ summary as "我在轻视频有10个粉丝啦".
        assertTrue(content(sent.get(0)), content(sent.get(0)).matches("快来阿木的轻视频主页看看吧\\|我在轻视频有10个粉丝啦\\|http.*/user/\\?id=1002\\|null\\|.*face-1002.*"));
        assertTrue(content(sent.get(1)), content(sent.get(1)).startsWith("快来阿木的轻视频主页看看吧|快来阿木的轻视频主页看看吧|http"));
        assertTrue(content(sent.get(2)), content(sent.get(2)).matches("(?s)快来阿木的轻视频主页看看吧\\|null\\|null\\|快来阿木的轻视频主页看看吧 \n\\S*/user/\\?id=1002 .*"));
    }

    @Test
    public void aShareToAnAppThatIsGoneFails() throws Exception {
        // Nothing is installed up front; each pass installs a single app for its own share.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VideoCardItem video = new VideoCardItem(5001, "海边的日落", "", "", 1520, "q1", 1002, "阿木");
        String[][] shares = {{QQ, activity.getString(R.string.bbq_socialize_text_qq_key)}, {WEIBO, activity.getString(R.string.bbq_socialize_text_sina_key)}};
        for (String[] share : shares) {
            ShadowPackageManager pm = install(share[0]);
            SharePanelLauncher.launch(new SharePanelConfig(activity).setShareCallback(new Outcomes(video)));
            // The app is removed only after the panel is launched, so the panel is built while the
            // app is present but the tap finds it gone.
            pm.removePackage(share[0]);
            int before = outcomes.size();
            SharePanelLauncherTest.clickPanelItem(share[1]);
            await(() -> outcomes.size() > before);
        }
        assertEquals(Arrays.asList("QQ fail", "SINA fail"), outcomes);
        // A failed share starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
