package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.capture.CloudVideoSelectActivity;
import com.bilibili.bbq.editor.capture.PermissionActivity;
import com.bilibili.bbq.redirect.RedirectActivityTest;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.ParentalWebActivityTest;
import com.bilibili.qing.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.bilibili.bbq.AppTest;

/**
 * The capture button's entry: CaptureNavigator signs the user in, asks the backend stand-in's
 * upload check, then goes through PermissionActivity when camera, microphone or storage is missing.
 * A user the backend bars from uploading gets its message and no screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureEntryTest extends AppTest {
    @org.junit.After
    public void signOut() throws Exception {
        AtomicReference<String> out = new AtomicReference<>();
        AccountService.getInstance().logout(new AccountService.ResultCallback() {
            public void onSuccess() { out.set("ok"); }
            public void onError(String err) { out.set(err); }
        });
        idleUntil(() -> out.get() != null);
    }

    @Test
    public void captureButtonGoesThroughUploadCheckAndPermissionGate() throws Exception {
        signIn("13800000001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        CaptureNavigator.openCaptureNormal(home, null);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent gate = shadowOf(home).getNextStartedActivity();
        assertNotNull(gate);
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("activity://editor/capture/", gate.getStringExtra("path"));
        assertEquals("normal", gate.getBundleExtra("params").getBundle("statistics").getString("entrance"));

        // Nothing granted: the gate shows itself and stays.
        PermissionActivity shown = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        assertFalse(shown.isFinishing());
        assertEquals("未开启", ((TextView) shown.findViewById(R.id.tv_camera_state)).getText().toString());
        int[] close = new int[2]; // its 关闭 sits below the status bar, which the page is pulled up under
        shown.findViewById(R.id.wrapper_close).getLocationOnScreen(close);
        assertTrue(close[1] >= app.common.StatusBarUtils2.getStatusBarHeight(shown));
        // All granted: it forwards to the target at once and closes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionActivity forwarding = Robolectric.buildActivity(PermissionActivity.class, gate).setup().get();
        assertTrue(forwarding.isFinishing());
        // The router resolves the capture route to the capture screen.
        Intent capture = shadowOf(forwarding).getNextStartedActivity();
        assertEquals(com.bilibili.bbq.editor.capture.CaptureActivity.class.getName(), capture.getComponent().getClassName());

        // A user the backend bars from uploading gets its message and no screen.
        server.store().find("users", "mid", 1001).put("upload_banned", true);
        CaptureNavigator.openCaptureNormal(home, null);
        // (an earlier test's upload, still ticking on the main looper, may toast its own message meanwhile)
        await(() -> "你暂时无法投稿".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cancelOnTheCameraRationaleSaysTheCameraIsNeeded() throws Exception {
        signIn("13800000001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureNavigator.openCaptureNormal(home, null);
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionActivity gate = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        gate.findViewById(R.id.btn_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btn2).performClick(); // 取消
        String needed = gate.getString(R.string.capture_permission_request_camera);
        await(() -> needed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cloudPageFromTheHomeLeadsToCaptureOrCloses() throws Exception {
        signIn("13800000001");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // The home's publish button opens the cloud page through the router.
        CaptureNavigator.openCloudWithItem(home, null, false);
        Intent cloud = shadowOf(home).getNextStartedActivity();
        assertEquals(CloudVideoSelectActivity.class.getName(), cloud.getComponent().getClassName());

        CloudVideoSelectActivity page = Robolectric.buildActivity(CloudVideoSelectActivity.class, cloud).setup().get();
        page.findViewById(com.bilibili.qing.R.id.forward_capture).performClick();
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent gate = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("activity://editor/capture/", gate.getStringExtra("path"));

        // 上传 opens the upload page, which the stand-in serves, in the web screen
        page.findViewById(com.bilibili.qing.R.id.forward_cloud).performClick();
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent web = RedirectActivityTest.follow(shadowOf(page).getNextStartedActivity().getDataString(), BBQWebActivity.class);
        BBQWebActivity upload = Robolectric.buildActivity(BBQWebActivity.class, web).setup().get();
        String url = shadowOf((android.webkit.WebView) upload.findViewById(com.bilibili.qing.R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiHosts.API_BASE_URL + "/cloud-editor/"));
        assertTrue(ParentalWebActivityTest.fetch(url, null).contains("func.cloud-editor.sync"));

        page.findViewById(com.bilibili.qing.R.id.forward_close).performClick();
        assertTrue(page.isFinishing());
    }
}
