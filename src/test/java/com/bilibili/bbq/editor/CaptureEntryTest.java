package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.api.BiliConfig;
import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.editor.capture.CaptureNavigator;
import com.bilibili.bbq.editor.capture.CloudVideoSelectActivity;
import com.bilibili.bbq.editor.capture.PermissionActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.bilibili.bbq.AppTest;

/**
 * The capture button's entry: CaptureNavigator signs the user in, asks the backend stand-in's
 * upload check, then goes through PermissionActivity when camera, microphone or storage is missing.
 * A user the backend bars from uploading gets its message and no screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

    private static void signIn() throws Exception {
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            public String getAppKey() { return "Mozilla/5.0 BBQDroid/3.3.0.00 "; }
            public String getAppSecret() { return "test"; }
            public String getSignSeed() { return "android_bbq"; }
            public int getVersionCode() { return 30300000; }
            public String getHost() { return "online"; }
            public String getChannel() { return "3.3.0.00"; }
        });
        // What the app's start (BaseInitDelegate, MainInitDelegate) sets up for these screens:
        // the switchers' context and the click reports.
        com.bilibili.bbq.core.switcher.SwitcherRegistry.INSTANCE.init(RuntimeEnvironment.getApplication());
        app.common.ForegroundTracker.getInstance(RuntimeEnvironment.getApplication());
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            com.facebook.drawee.backends.pipeline.Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        app.common.NeuronLogger.init(RuntimeEnvironment.getApplication(), new app.common.NeuronManager2.NeuronDelegate() {
            public String getAppId() { return "qing"; }
            public void log(int priority, String message) { }
            public String getDeviceId() { return "device-1"; }
            public String getMid() { return "1001"; }
            public int getAppState() { return 10; }
            public long getTimeOffset() { return 0; }
            public app.common.NeuronConfig getTrafficConfig() { return new app.common.NeuronConfig.Builder().build(); }
            public String getAppVersion() { return "3.3.0"; }
            public String getChannel() { return "master"; }
            public int getBuild() { return 30300000; }
            public int getPlatform() { return 3; }
            public String getOsVersion() { return "15"; }
        });
        AccountService service = AccountService.getInstance();
        service.init(RuntimeEnvironment.getApplication());
        com.bilibili.bbq.account.ProfileManager.getInstance().init(RuntimeEnvironment.getApplication());
        AtomicReference<String> sent = new AtomicReference<>();
        service.login("13800000001", "86", new AccountService.FailureCallback() {
            public void onError(String err) { sent.set("sent"); }
            public void onFailure(int errId, String err) { sent.set("failed"); }
        });
        idleUntil(() -> sent.get() != null);
        String code = server.store().find("sms_codes", "tel", "13800000001").getString("code");
        AtomicReference<String> in = new AtomicReference<>();
        service.loginByTicket("13800000001", "86", code, new AccountService.AccountCallback() {
            public void onSuccess() { in.set("ok"); }
            public void onVerifyRequired(int type, Bundle extras) { in.set("verify"); }
            public void onError(String err) { in.set(err); }
        });
        idleUntil(() -> in.get() != null);
        assertEquals("ok", in.get());
        // The signed-in user's key goes on every request, as the app's start (BaseInitDelegate) registers it.
        com.bilibili.okretro.ApiServiceFactory.REGISTRY.put(app.common.BaseParamsProvider.class.hashCode(),
                new com.bilibili.bbq.account.AccessKeyParams());
    }

    @Test
    public void captureButtonGoesThroughUploadCheckAndPermissionGate() throws Exception {
        signIn();
        // What the app's MainInitDelegate sets up for these screens.
        app.common.NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        com.bilibili.lib.router.Router.getGlobal().init(RuntimeEnvironment.getApplication());
        com.bilibili.lib.router.Router.getGlobal().installModuleClasses(com.bilibili.lib.router.ModuleEditorv2.class);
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
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("你暂时无法投稿", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cloudPageFromTheHomeLeadsToCaptureOrCloses() throws Exception {
        signIn();
        app.common.NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        com.bilibili.lib.router.Router.getGlobal().init(RuntimeEnvironment.getApplication());
        com.bilibili.lib.router.Router.getGlobal().installModuleClasses(com.bilibili.lib.router.ModuleEditorv2.class);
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

        page.findViewById(com.bilibili.qing.R.id.forward_close).performClick();
        assertTrue(page.isFinishing());
    }
}
