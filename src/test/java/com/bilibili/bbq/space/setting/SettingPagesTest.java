/*
 * Opens the settings page, taps one of its rows and builds whatever page that row starts,
 * resolving its class through the manifest. settings() waits for the logout row before any tap, so
 * open() always taps a loaded page. Tests then change a choice there, wait for it to land in the
 * test server's store or in the settings prefs, and open the same row a second time to see it read
 * back. Some tests share process-wide state, such as the signed-in account, GlobalConfigHelper's
 * cached instance and the prefs, and put back what they changed so later tests start from the
 * defaults.
 */
package com.bilibili.bbq.space.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.freedata.FreeDataEntranceActivity;
import com.bilibili.bbq.freedata.FreeDataHelper;
import com.bilibili.bbq.freedata.unicom.UnicomActivateActivity;
import com.bilibili.bbq.utils.misc.GlobalConfigHelper;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.space.SpaceActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.bbq.space.privacy.PrivacySettingActivity;
import com.bilibili.bbq.web.ParentalWebActivity;
import com.bilibili.qing.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.common.BackgroundExecutor;
import app.common.FreeDataStorage;
import app.common.SettingsPrefs;
import com.bilibili.danmaku.widget.DanmakuBlockDialog;

/**
 * The pages the settings screen opens, each from its row: a choice made there is kept (on the
 * backend or in the settings prefs) and shown again when the page is opened anew; and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends AppTest {
    /**
     * The logout row is the sign awaited here that the page has bound its rows; open() and the
     * tests tap rows only after it.
     */
    private static Activity settings() throws InterruptedException {
        Activity settings = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        await(() -> settings.findViewById(R.id.logout_prefix) != null);
        return settings;
    }

    /** Taps the settings row and starts the page it opens. */
    private static Activity open(int row) throws InterruptedException {
        Activity settings = settings();
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The cast is unchecked: classOf yields whatever class the manifest maps the intent to.
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
    }

    /** Resolved through the manifest, as the system does: a page the manifest lacks fails here. */
    private static Class<?> classOf(Intent intent) {
        // resolveActivity with flags 0 finds the activity entry the manifest maps to the intent,
        // and that class is loaded by its name.
        try {
            return Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            // Wrapping the exception in an AssertionError makes a missing class fail the test
            // without a checked exception in the signature.
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutAsksAndSignsOut() throws Exception {
        signIn("13800000001");
        Activity settings = settings();
        // Tapping logout asks first, and btn1 of the latest dialog confirms.
        settings.findViewById(R.id.logout_prefix).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        await(() -> settings.isFinishing());
        // Once the page is finishing, no access token may remain.
        assertNull(AccountService.getInstance().getAccessToken());
    }

    @Test
    public void notificationSwitchIsKeptOnTheBackendForItsUser() throws Exception {
        signIn("13800000001");
        Activity page = open(R.id.notice_layout);
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> list.getChildCount() > 0);
        // Row 0 is the row that the store check below ties to notice_type 1; it starts checked.
        SwitchCompat like = list.getChildAt(0).findViewById(R.id.sc_switch);
        assertTrue(like.isChecked());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) inside the switch is dispatched with no ACTION_UP; the
        // await below is what shows the switch toggled.
        like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Exactly one push_settings row for mid 1001 and notice_type 1 with allow_push false must
        // exist, so a duplicate row would fail the count.
        await(() -> server.store().filter("push_settings", p -> p.getLongValue("mid") == 1001 && p.getIntValue("notice_type") == 1
                && !p.getBooleanValue("allow_push")).size() == 1);
        // the row is rebound on the next frame, which needs the clock to move
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !((SwitchCompat) list.getChildAt(0).findViewById(R.id.sc_switch)).isChecked();
        });

        // A new page reads the switch from the backend, so an unchecked switch here means the
        // change was stored and not only drawn.
        RecyclerView again = open(R.id.notice_layout).findViewById(R.id.list);
        await(() -> again.getChildCount() > 0);
        assertFalse(((SwitchCompat) again.getChildAt(0).findViewById(R.id.sc_switch)).isChecked());

        // another user keeps the switches of the data
        signOutAfterTest();
        // After switching accounts the page loads the second user's rows, which must still show
        // the checked default.
        signIn("13800000002");
        RecyclerView other = open(R.id.notice_layout).findViewById(R.id.list);
        await(() -> other.getChildCount() > 0);
        assertTrue(((SwitchCompat) other.getChildAt(0).findViewById(R.id.sc_switch)).isChecked());
    }

    @Test
    public void notificationsOffInTheSystemAskToTurnThemOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With system notifications off for the app, opening the notice page shows a prompt.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Activity page = open(R.id.notice_layout);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(shows(ask.getWindow().getDecorView(), app.getString(R.string.notification_setting_dialog_title)));
        // btn1 of the prompt leads to the app's details screen in system settings, checked by its
        // action string.
        ask.findViewById(R.id.alert_dialog_btn1).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // the page still loads its rows: a late answer would bind them in the next test
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> list.getChildCount() > 0);
    }

    @Test
    public void playerSettingIsKeptInPrefs() throws Exception {
        // The non-Wi-Fi switch starts unchecked, and the click stores its new state in the
        // settings prefs.
        SwitchCompat nonWifi = open(R.id.player_setting_layout).findViewById(R.id.switch_non_wifi_network);
        assertFalse(nonWifi.isChecked());
        nonWifi.performClick();
        // A second page built from the same row reads the prefs, so this switch shows checked.
        assertTrue(((SwitchCompat) open(R.id.player_setting_layout).findViewById(R.id.switch_non_wifi_network)).isChecked());
        // Removing the key puts the prefs back, so a later read sees no stored value and the
        // unchecked default.
        SettingsPrefs.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit().remove("non_wifi_network_enable").apply();
    }

    @Test
    public void authorizeSwitchIsKeptOnTheBackend() throws Exception {
        signIn("13800000001");
        SwitchCompat bili = open(R.id.authorize_layout).findViewById(R.id.auth_bili_switch);
        // The switch becomes visible only once the page has loaded its grant state, so its checked
        // state is read after that.
        await(() -> bili.isShown());
        assertFalse(bili.isChecked());
        bili.performClick();
        // The tap must create a grant of type 5 for the signed-in user in the store.
        await(() -> server.store().has("grants", AccountService.getInstance().getUserId(), 5));
        SwitchCompat again = open(R.id.authorize_layout).findViewById(R.id.auth_bili_switch);
        await(() -> again.isShown());
        // The reopened page reads the grant back from the backend and shows the switch on.
        assertTrue(again.isChecked());
    }

    @Test
    public void aboutPageShowsTheBackendsRows() throws Exception {
        // The about page's rows come from the backend, so the test polls the decor view until the
        // expected contact line appears.
        Activity about = open(R.id.rl_aboutme_layout);
        await(() -> shows(about.getWindow().getDecorView(), "help@qing.example"));
    }

    @Test
    public void danmakuBlockWordIsKeptOnTheBackend() throws Exception {
        signIn("13800000001");
        Activity page = open(R.id.danmaku_block_setting_layout);
        // the switch row and the empty-list row, once the page has loaded
        await(() -> ((RecyclerView) page.findViewById(R.id.list)).getAdapter().getItemCount() == 2);
        // Tapping the word input opens a DanmakuBlockDialog, whose edit field and send button are
        // reached through its input view.
        page.findViewById(R.id.wordInputView).performClick();
        DanmakuBlockDialog dialog = (DanmakuBlockDialog) ShadowDialog.getLatestDialog();
        dialog.mInput.editView.setText("剧透");
        dialog.mInput.send.performClick();
        // The sent word must appear in the bullet_filter_words table, found by its content.
        await(() -> server.store().find("bullet_filter_words", "content", "剧透") != null);
        Activity again = open(R.id.danmaku_block_setting_layout);
        // A fresh page must list the word, read back from the backend.
        await(() -> shows(again.getWindow().getDecorView(), "剧透"));
    }

    @Test
    public void freeDataRowOpensTheEntrancePageWhoseScriptReachesItsBridge() throws Exception {
        // The row shows when the backend's config turns free data on: the config is read anew, as at a start.
        com.alibaba.fastjson.JSONObject freeData = server.store().object("setting").getJSONObject("public").getJSONObject("free_data");
        // Editing the stored config object changes what the server answers from now on.
        freeData.put("android", true);
        // Clearing the singleton makes getInstance build a new helper that fetches the config
        // again; the await polls until it reports free data on.
        ReflectionHelpers.setStaticField(GlobalConfigHelper.class, "instance", null);
        try {
            await(GlobalConfigHelper.getInstance()::isFreeData);
            Application app = RuntimeEnvironment.getApplication();
            // The stored service info makes the page see an already activated card, whose user id
            // the bridge must return.
            FreeDataStorage.saveServiceInfo(app, "u18612340001", "18612340001", "sid", "1"); // a card activated before
            Activity page = open(R.id.free_data_layout);
            assertTrue(page instanceof FreeDataEntranceActivity);
            // the page's script: biliInject.invoke("biliapp.getUnicomInfo", {...}), then switchUnicomService
            ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
            // The page's WebView registers a JavaScript interface under biliInject; the test calls
            // its invoke(String, String) by reflection, made accessible because the class need not
            // be public.
            Object bridge = web.getJavascriptInterface("biliInject");
            java.lang.reflect.Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class);
            invoke.setAccessible(true);
            invoke.invoke(bridge, "biliapp.getUnicomInfo", "{\"callbackId\":\"cb1\"}");
            // Answers come back as evaluated JavaScript that names the callback id, so the test
            // waits for 'cb1' and then checks for the user id saved above.
            await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb1',{"));
            assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("\"userid\":\"u18612340001\""));
            // Switching the service off must answer cb2 with code 0 and leave free data inactive.
            invoke.invoke(bridge, "biliapp.switchUnicomService", "{\"callbackId\":\"cb2\",\"status\":false}");
            await(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("'cb2',{\"code\":0}"));
            assertFalse(FreeDataHelper.isFreeDataActive(app));
            java.util.concurrent.atomic.AtomicBoolean settled = new java.util.concurrent.atomic.AtomicBoolean(); // the status change's two rounds on handler 2
            // The inner task is posted only once the outer one has run on executor 2; waiting for
            // it gives the status change time to finish before the next step.
            BackgroundExecutor.post(2, () -> BackgroundExecutor.post(2, () -> settled.set(true)));
            await(settled::get);
            // A scheme opened through the bridge must start UnicomActivateActivity for a result.
            invoke.invoke(bridge, "biliapp.openScheme", "{\"url\":\"qing://unicom/activate\"}"); // the page's activate button
            assertEquals(UnicomActivateActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        } finally { // read anew with free data off (the cached config says on until the answer comes)
            freeData.put("android", false);
            ReflectionHelpers.setStaticField(GlobalConfigHelper.class, "instance", null);
            // Waiting until the reloaded helper reports free data off keeps the on state from
            // reaching the next test.
            await(() -> !GlobalConfigHelper.getInstance().isFreeData());
        }
    }

    @Test
    public void teenagerRowOpensTheYouthPage() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.teenager_mode_layout).performClick();
        Intent youth = shadowOf(settings).getNextStartedActivity();
        // The teenager row must start an intent whose data equals the youth page constant exactly.
        assertEquals(ParentalWebActivity.YOUTH_URL, youth.getData().toString());
    }

    @Test
    public void privacyRowShowsAPermissionGrantedInSystemSettings() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.privacy_setting_layout).performClick();
        ActivityController<?> page = Robolectric.buildActivity(PrivacySettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        View decor = page.get().getWindow().getDecorView();
        String granted = page.get().getString(R.string.privacy_setting_has_open);
        // Before any grant, the granted label must be absent.
        assertFalse(shows(decor, granted));
        RecyclerView rows = (RecyclerView) ((ViewGroup) page.get().findViewById(R.id.content_layout)).getChildAt(0);
        // The first row of the page's list opens the app's details screen in system settings.
        rows.getChildAt(0).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(page.get()).getNextStartedActivity().getAction());
        // The grant happens while the page is away; pausing and resuming makes the page check its
        // permissions again, and then the label must show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        page.pause().resume();
        await(() -> shows(decor, granted));
    }

    /** The settings pages' toolbar back button says 返回 over its shape, and a tap on the word reaches the button. */
    @Test
    public void backButtonSaysItsWordAndATapOnTheWordGoesBack() throws Exception {
        Activity settings = settings();
        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The toolbar's children are scanned for the navigation ImageButton and for the TextView
        // reading 返回.
        View word = null, button = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) button = child;
            if (child instanceof TextView && "返回".contentEquals(((TextView) child).getText())) word = child;
        }
        int[] at = new int[2], buttonAt = new int[2];
        word.getLocationOnScreen(at);
        button.getLocationOnScreen(buttonAt);
        // The word's center is measured from the button's top left on screen. For example, a word
        // at x 40 with width 60 and a button at x 0 with width 120 give x0 70, which lies inside 0
        // to 120, so the word is over the button.
        int x0 = at[0] + word.getWidth() / 2 - buttonAt[0], y0 = at[1] + word.getHeight() / 2 - buttonAt[1];
        assertTrue(x0 > 0 && x0 < button.getWidth() && y0 > 0 && y0 < button.getHeight());
        // getX and getY are relative to the toolbar, so the touch is dispatched to the toolbar at
        // the word's center in its own coordinates.
        float x = word.getX() + word.getWidth() / 2f, y = word.getY() + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, which makes a tap; idling the main
        // looper runs the resulting click, which must finish the page.
        toolbar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void mySpaceMenuOpensTheSettings() throws Exception {
        signIn("13800000001");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The space route is started from a plain activity with the signed-in user's own mid, so
        // no NEW_TASK flag is needed.
        Router.getGlobal().with(from).withLong("mid", AccountService.getInstance().getUserId()).open("activity://bbq/space");
        Activity space = Robolectric.buildActivity(SpaceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        await(() -> space.findViewById(R.id.management_list) != null);
        RecyclerView menu = space.findViewById(R.id.management_list);
        String setup = space.getString(R.string.space_manage_setup);
        // && binds before ||, so while the setup row is not shown, scrollDown moves the list 200
        // pixels and returns false; each poll scrolls further until the row is bound.
        await(() -> menu.getAdapter() != null && shows(menu, setup) || scrollDown(menu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the rows take no tap within a second of the last
        // Only the child showing the setup label is clicked, and the space must then start
        // SettingActivity.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), setup)) {
                menu.getChildAt(i).performClick();
            }
        }
        assertEquals(SettingActivity.class.getName(), shadowOf(space).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * This method always returns false, so it can sit in a polling condition only for the scroll
     * it performs.
     */
    private static boolean scrollDown(RecyclerView list) {
        list.scrollBy(0, 200);
        return false;
    }
}
