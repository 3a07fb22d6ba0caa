package com.bilibili.bbq.space.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.web.ParentalWebActivity;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.common.SettingsPrefs;
import com.bilibili.danmaku.widget.DanmakuBlockDialog;

/**
 * The pages the settings screen opens, each from its row: a choice made there is kept (on the
 * backend or in the settings prefs) and shown again when the page is opened anew; and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends AppTest {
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
        return Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void logoutAsksAndSignsOut() throws Exception {
        signIn("13800000001");
        Activity settings = settings();
        settings.findViewById(R.id.logout_prefix).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn1).performClick();
        await(() -> settings.isFinishing());
        assertNull(AccountService.getInstance().getAccessToken());
    }

    @Test
    public void notificationSwitchIsKeptOnTheBackend() throws Exception {
        Activity page = open(R.id.notice_layout);
        RecyclerView list = page.findViewById(R.id.list);
        await(() -> list.getChildCount() > 0);
        SwitchCompat like = list.getChildAt(0).findViewById(R.id.sc_switch);
        assertTrue(like.isChecked());
        long now = SystemClock.uptimeMillis();
        like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> !server.store().find("push_config", "notice_type", 1).getBooleanValue("allow_push"));
        await(() -> !like.isChecked());

        RecyclerView again = open(R.id.notice_layout).findViewById(R.id.list);
        await(() -> again.getChildCount() > 0);
        assertFalse(((SwitchCompat) again.getChildAt(0).findViewById(R.id.sc_switch)).isChecked());
    }

    @Test
    public void playerSettingIsKeptInPrefs() throws Exception {
        SwitchCompat nonWifi = open(R.id.player_setting_layout).findViewById(R.id.switch_non_wifi_network);
        assertFalse(nonWifi.isChecked());
        nonWifi.performClick();
        assertTrue(((SwitchCompat) open(R.id.player_setting_layout).findViewById(R.id.switch_non_wifi_network)).isChecked());
        SettingsPrefs.getSettingsPrefs(RuntimeEnvironment.getApplication()).edit().remove("non_wifi_network_enable").apply();
    }

    @Test
    public void authorizeSwitchIsKeptOnTheBackend() throws Exception {
        signIn("13800000001");
        SwitchCompat bili = open(R.id.authorize_layout).findViewById(R.id.auth_bili_switch);
        await(() -> bili.isShown());
        assertFalse(bili.isChecked());
        bili.performClick();
        await(() -> server.store().has("grants", AccountService.getInstance().getUserId(), 5));
        SwitchCompat again = open(R.id.authorize_layout).findViewById(R.id.auth_bili_switch);
        await(() -> again.isShown());
        assertTrue(again.isChecked());
    }

    @Test
    public void aboutPageShowsTheBackendsRows() throws Exception {
        Activity about = open(R.id.rl_aboutme_layout);
        await(() -> shows(about.getWindow().getDecorView(), "help@qing.example"));
    }

    @Test
    public void danmakuBlockWordIsKeptOnTheBackend() throws Exception {
        signIn("13800000001");
        Activity page = open(R.id.danmaku_block_setting_layout);
        await(() -> page.findViewById(R.id.inputViewWrapper).isShown());
        page.findViewById(R.id.wordInputView).performClick();
        DanmakuBlockDialog dialog = (DanmakuBlockDialog) ShadowDialog.getLatestDialog();
        dialog.mInput.editView.setText("剧透");
        dialog.mInput.send.performClick();
        await(() -> server.store().find("bullet_filter_words", "content", "剧透") != null);
        Activity again = open(R.id.danmaku_block_setting_layout);
        await(() -> shows(again.getWindow().getDecorView(), "剧透"));
    }

    @Test
    public void teenagerRowOpensTheYouthPage() throws Exception {
        Activity settings = settings();
        settings.findViewById(R.id.teenager_mode_layout).performClick();
        Intent youth = shadowOf(settings).getNextStartedActivity();
        assertEquals(ParentalWebActivity.YOUTH_URL, youth.getData().toString());
    }
}
