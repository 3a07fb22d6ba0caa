package com.bilibili.bbq.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bilibili.bbq.AppTest;

/**
 * The update check against /bbq/app-bbq/setting: an offered newer build shows its dialog once on
 * the automatic check, "update now" starts UpdateService with the offer; a manual check shows it
 * again, and "up to date" is told only on a manual check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHelperTest extends AppTest {
    private static Dialog awaitDialog(Dialog previous) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d != previous && d.isShowing()) return d;
            Thread.sleep(10);
        }
        return null;
    }

    private static void offer(int newVersion, int versionCode) {
        JSONObject info = new JSONObject();
        info.put("title", "新版本 3.4.0");
        info.put("content", "修复了一些问题");
        info.put("version", versionCode);
        info.put("force", 0);
        info.put("download", server.url() + "/media/qing-3.4.0.apk");
        JSONObject update = new JSONObject();
        update.put("new_version", newVersion);
        update.put("info", info);
        server.store().object("setting").put("update", update);
    }

    @Test
    public void offeredUpdateIsShownOnceAndStartsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        offer(1, 30400000);

        new UpdateHelper().checkUpdate(activity, false);
        Dialog dialog = awaitDialog(null);
        assertNotNull(ShadowToast.getTextOfLatestToast(), dialog);
        assertEquals("新版本 3.4.0", ((TextView) dialog.findViewById(R.id.alert_dialog_primary_title)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_btn1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other services (the event reporter's) may have started too: take the update's.
        Intent service = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> UpdateService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        assertEquals(30400000, ((UpdateBean) service.getParcelableExtra("EXTRA_UPDATE_INFO")).versionCode);
        dialog.dismiss();

        // The same build is not offered again on its own, only when asked for.
        new UpdateHelper().checkUpdate(activity, false);
        assertNull(awaitDialog(dialog));
        new UpdateHelper().checkUpdate(activity, true);
        Dialog manual = awaitDialog(dialog);
        assertNotNull(manual);
        manual.dismiss();

        // No newer build: only a manual check says so.
        offer(0, 30300000);
        new UpdateHelper().checkUpdate(activity, true);
        Dialog latest = awaitDialog(manual);
        assertEquals("版本更新", ((TextView) latest.findViewById(R.id.alert_dialog_primary_title)).getText().toString());
        assertEquals(app.getString(R.string.update_is_last), ((TextView) latest.findViewById(R.id.alert_dialog_secondary_title)).getText().toString());
        // its one button: those given no text stay hidden
        assertEquals(View.GONE, latest.findViewById(R.id.alert_dialog_btn2).getVisibility());
        assertEquals(View.GONE, latest.findViewById(R.id.alert_dialog_btn3).getVisibility());
    }
}
